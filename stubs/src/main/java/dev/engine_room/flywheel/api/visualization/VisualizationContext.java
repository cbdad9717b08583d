// Stand-in for Flywheel 1.0: only what this mod calls; not the real code.
package dev.engine_room.flywheel.api.visualization;

/** Where visuals put their instances: nothing is drawn here. */
public interface VisualizationContext {}
