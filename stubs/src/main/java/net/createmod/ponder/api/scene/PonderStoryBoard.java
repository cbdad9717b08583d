// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.scene;

@FunctionalInterface
public interface PonderStoryBoard { void program(SceneBuilder scene, SceneBuildingUtil util); }
