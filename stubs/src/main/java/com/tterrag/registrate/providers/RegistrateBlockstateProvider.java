// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import com.tterrag.registrate.AbstractRegistrate;

import net.neoforged.neoforge.client.model.generators.BlockStateProvider;

/** Block states and models for a data run; registrate.genData(BLOCKSTATE, provider) fills it. */
public class RegistrateBlockstateProvider extends BlockStateProvider implements RegistrateProvider {
    public RegistrateBlockstateProvider(AbstractRegistrate<?> owner) { super(owner.getModid()); }
}
