package com.stone.createinterdimensional.client;

import com.stone.createinterdimensional.CreateInterdimensional;
import com.stone.createinterdimensional.config.ClientConfigs;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Decides whether portals are drawn in safe mode (without the glow halo): forced by the config, or chosen when Veil is
 * loaded or a shader pack is in use.
 *
 * <p>Iris is reached with Class.forName (and any reflection error is caught) so this runs with no shader mod installed.
 * If it can't be told whether shaders are on, safe mode is assumed.
 */
public final class PortalSafeMode {
    /**
     * The last mode that was logged; a message is written only when the mode changes.
     */
    private static String loggedMode;
    private static Method irisInstance;
    private static Method irisInUse;
    /**
     * Set on the first call so the lookup by reflection happens only once.
     */
    private static boolean irisLooked;
    /**
     * Set when Iris or Oculus is loaded but its API could not be found; every later call then
     * answers true.
     */
    private static boolean irisUnknown;

    private PortalSafeMode() {
    }

    public static boolean active() {
        SafeModeRule.Setting setting = ClientConfigs.get(ClientConfigs.PORTAL_SAFE_MODE);
        boolean veil = ModList.get().isLoaded("veil");
        boolean shaders = shaderPackInUse();
        // Only SafeModeRule decides the mode; the string below just explains which reason won, in
        // the order config, Veil, shaders.
        boolean safe = SafeModeRule.choose(setting, veil, shaders);

        String mode = !safe ? "normal"
                : setting == SafeModeRule.Setting.ON ? "safe (render.portalSafeMode is ON)"
                : veil ? "safe (Veil is loaded)"
                : shaders ? "safe (a shader pack is in use)"
                : "safe";
        if (!mode.equals(loggedMode)) {
            loggedMode = mode;
            CreateInterdimensional.LOGGER.info("Portals are drawn: {}", mode);
        }
        return safe;
    }

    /**
     * Whether entities may be clipped at the portal: not when safe mode is forced ON in the config, nor while a shader
     * pack is in use.
     */
    public static boolean clipAllowed() {
        return ClientConfigs.get(ClientConfigs.PORTAL_SAFE_MODE) != SafeModeRule.Setting.ON && !shaderPackInUse();
    }

    /**
     * Is an Iris (or Oculus) shader pack running? The API is looked up once by reflection; if it is installed but can't
     * be reached, this answers true.
     */
    public static boolean shaderPackInUse() {
        if (!irisLooked) {
            irisLooked = true;
            // Without either mod the methods stay null, and every later call answers false.
            if (ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus")) {
                try {
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    irisInstance = api.getMethod("getInstance");
                    irisInUse = api.getMethod("isShaderPackInUse");
                } catch (ReflectiveOperationException e) {
                    CreateInterdimensional.LOGGER.warn(
                            "Iris is installed but its API wasn't found; drawing portals in safe mode");
                    irisInUse = null;
                    irisInstance = null;
                    irisUnknown = true;
                    return true;
                }
            }
        }
        if (irisUnknown) {
            return true;
        }
        // Reached when no shader mod is loaded, so no shader pack can be in use.
        if (irisInstance == null || irisInUse == null) {
            return false;
        }
        try {
            // getInstance is static, so it is invoked with a null receiver.
            return (boolean) irisInUse.invoke(irisInstance.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return true;
        }
    }
}
