// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

/** The client's settings a server player carries (chat visibility left out). */
public record ClientInformation(String language, int viewDistance, boolean chatColors, int modelCustomisation, HumanoidArm mainHand,
                                boolean textFilteringEnabled, boolean allowsListing) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2, true, 0, HumanoidArm.RIGHT, false, false); }
}
