// Stand-in for Minecraft 1.21.1: only what this mod calls; not the real code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The server's player. Teleports within its level go through its connection; a dimension change
 * moves this same object to the other level and posts PlayerChangedDimensionEvent. Sounds played
 * to it alone (playNotifySound) are kept in {@link #notifySounds}.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private ClientInformation clientInformation;
    private GameType gameMode = GameType.SURVIVAL;
    public record NotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public final List<NotifySound> notifySounds = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = info;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    public ClientInformation clientInformation() { return clientInformation; }
    @Override public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    public GameType gameMode() { return gameMode; }
    /**
     * Posts no game-mode change event, unlike NeoForge's player, so listeners can neither see nor
     * cancel the change.
     */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().mayfly = getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().flying = mode == GameType.SPECTATOR || getAbilities().flying && getAbilities().mayfly;
        getAbilities().mayBuild = !mode.isBlockPlacingRestricted();
        return true;
    }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { notifySounds.add(new NotifySound(sound, source, volume, pitch)); }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relatives, float yRot, float xRot) {
        // Adds no POST_TELEPORT chunk ticket and does not wake a sleeping player, both of which
        // the game does before moving.
        stopRiding();
        if (level == level()) connection.teleport(x, y, z, yRot, xRot, relatives);
        else teleportTo(level, x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        return true;
    }
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING));
    }
    @Override public void teleportTo(double x, double y, double z) { connection.teleport(x, y, z, getYRot(), getXRot(), Set.of()); }

    /**
     * Within the level this is a teleport through the connection; to another level this same object
     * leaves the old level and joins the new one, and PlayerChangedDimensionEvent is posted. The
     * client owns a player's motion, so the transition's speed is not applied.
     */
    @Override
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        // Posts no EntityTravelToDimensionEvent before leaving, so no listener can cancel the move
        // as it can in NeoForge.
        if (isRemoved()) return null;
        ServerLevel from = serverLevel();
        ServerLevel to = transition.newLevel();
        ResourceKey<Level> fromKey = from.dimension();
        if (to.dimension() == fromKey) {
            connection.teleport(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            transition.postDimensionTransition().onTransition(this);
            return this;
        }
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setServerLevel(to);
        connection.teleport(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        to.addDuringTeleport(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, to.dimension()));
        transition.postDimensionTransition().onTransition(this);
        return this;
    }
    public void setServerLevel(ServerLevel level) { setLevel(level); }

    /** Takes over what a respawned player keeps from the old one, then posts PlayerEvent.Clone. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // Ignores the keepInventory game rule: without keepEverything, inventory and experience
        // are never carried over, while the game copies them when that rule is on or the old
        // player was a spectator.
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i));
            getInventory().selected = old.getInventory().selected;
            setHealth(old.getHealth());
            experienceLevel = old.experienceLevel;
        }
        setGameMode(old.gameMode);
        CompoundTag oldData = old.getPersistentData();
        if (oldData.contains(PERSISTED_NBT_TAG)) getPersistentData().put(PERSISTED_NBT_TAG, oldData.getCompound(PERSISTED_NBT_TAG).copy());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    @Override public void tick() { super.tick(); }
}
