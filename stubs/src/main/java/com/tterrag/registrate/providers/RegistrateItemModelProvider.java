// Stand-in for Registrate 1.3: only what this mod calls; not the real code.
package com.tterrag.registrate.providers;

import com.tterrag.registrate.AbstractRegistrate;

import net.neoforged.neoforge.client.model.generators.ItemModelProvider;

/** Item models for a data run; registrate.genData(ITEM_MODEL, provider) fills it. */
public class RegistrateItemModelProvider extends ItemModelProvider implements RegistrateProvider {
    public RegistrateItemModelProvider(AbstractRegistrate<?> owner) { super(owner.getModid()); }
}
