// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

/** The client: its level, player, screen and window, and the (inert) render and sound managers.
 *  The start-up fills level, player, the integrated server, the connection and the resource manager. */
public class Minecraft {
    /**
     * Fixed false here, unlike Minecraft, where it is true on macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    public final Font font = new Font();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    /** The integrated server; set by the start-up (the game keeps it private). */
    @Nullable public MinecraftServer singleplayerServer;
    /** The connection to the server; set by the start-up when the player joins. */
    @Nullable public ClientPacketListener connection;
    /** The client's resources; set by the start-up. */
    @Nullable public ResourceManager resourceManager;
    @Nullable public ServerData currentServer;

    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final DeltaTracker timer = DeltaTracker.ZERO;

    public Minecraft() { instance = this; }

    /**
     * Creates a client on first call; in Minecraft this returns the running client and never
     * creates one.
     */
    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Closes the open screen (removed) and opens the new one, sized to the window (init). */
    public void setScreen(@Nullable Screen next) {
        // A null screen just closes here; in Minecraft it opens the title screen when there is no
        // level.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick of what the client owns: the open screen and the playing sounds. */
    public void tick() {
        if (screen != null) screen.tick();
        soundManager.tick(isPaused());
    }

    /**
     * Read live from the screen here; in Minecraft it is a per-frame flag that also counts
     * overlays and is false for a world opened to LAN.
     */
    public boolean isPaused() { return singleplayerServer != null && screen != null && screen.isPauseScreen(); }
    public boolean isLocalServer() { return singleplayerServer != null; }
    @Nullable public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    @Nullable public ClientPacketListener getConnection() { return connection; }
    @Nullable public ServerData getCurrentServer() { return currentServer; }
    public ResourceManager getResourceManager() { return resourceManager; }

    public Window getWindow() { return window; }
    public DeltaTracker getTimer() { return timer; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public static boolean useShaderTransparency() { return false; }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return modelManager.getAtlas(atlas)::getSprite;
    }
}
