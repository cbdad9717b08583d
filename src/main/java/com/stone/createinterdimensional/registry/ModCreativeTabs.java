/*
 * Registers the mod's main creative tab through the shared registrate, with a translatable title
 * and an icon built from warp dust, and adds the title's English text. Calling the empty
 * register() loads the class so both happen.
 */
package com.stone.createinterdimensional.registry;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public class ModCreativeTabs {
    /**
     * The icon is a supplier, so ModItems.WARP_DUST is read only when the icon stack is built, not
     * when the tab is declared.
     */
    public static final RegistryEntry<CreativeModeTab, CreativeModeTab> MAIN = CreateInterdimensional
        .registrate()
        .defaultCreativeTab("main", b -> b
            .title(Component.translatable("itemGroup.create_interdimensional"))
            .icon(() -> ModItems.WARP_DUST.asStack()))
        .register();

    static {
        // English value for the tab title
        CreateInterdimensional.registrate()
            .addRawLang("itemGroup.create_interdimensional", "Create: Interdimensional Travel");
    }

    public static void register() {}
}
