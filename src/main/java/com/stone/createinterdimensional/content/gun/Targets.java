package com.stone.createinterdimensional.content.gun;

import com.mojang.authlib.GameProfile;
import com.stone.createinterdimensional.content.PortalFluid;
import com.stone.createinterdimensional.content.cloud.CloudSync;
import com.stone.createinterdimensional.content.cloud.GunId;
import com.stone.createinterdimensional.content.cloud.Sharing;
import com.stone.createinterdimensional.content.gate.PublicGates;
import com.stone.createinterdimensional.content.vial.PortalVialItem;
import com.stone.createinterdimensional.network.TargetsPayload;
import com.stone.createinterdimensional.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player-gun targeting: finding a gun by designation, rough distances, and the {@link TargetsPayload}
 * sent to a player.
 */
public final class Targets {

	private Targets() {
	}

	/** A gun found by designation, with whoever currently holds it. */
	public record FoundGun(ServerPlayer holder, ItemStack gun) {
	}

	/**
	 * The held gun carrying {@code designation}, if its sharing settings make it visible to
	 * {@code viewer}; {@code null} otherwise.
	 */
	@Nullable
	public static FoundGun findGun(MinecraftServer server, String designation, ServerPlayer viewer) {
		// A one-element array lets findHeld report the holder alongside the returned stack.
		ServerPlayer[] holder = new ServerPlayer[1];
		ItemStack gun = CloudSync.findHeld(server, designation, holder);
		if (gun == null) {
			return null;
		}
		Sharing sharing = gun.getOrDefault(ModDataComponents.SHARING, Sharing.DEFAULT);
		// Visibility is decided by the sharing settings and ownership; a gun that is held but
		// hidden looks the same as one that is not found.
		return sharing.visibleTo(viewer, CloudSync.isOwner(gun, viewer))
				?	 new FoundGun(holder[0], gun)
				: null;
	}

	/**
	 * Rough distance, ±~5% by construction: {@code 10^(floor(log10 d) − 1)} is the second digit's
	 * place — 899 m → 900, 912 → 910, 5 180 → 5 200. Negative input means unknown and gives -1.
	 */
	public static int roughDistance(double distance) {
		if (distance < 0) {
			return -1;
		}
		// whole tens below 100, two significant figures above
		if (distance < 100) {
			// Below 100 the value rounds to the nearest ten, so 4 becomes 0 and 95 becomes 100.
			return (int) (Math.round(distance / 10) * 10);
		}
		double magnitude = Math.pow(10, Math.floor(Math.log10(distance)) - 1);
		// The sum rounds at the second significant figure; a result past int range is clamped by
		// the cast.
		return (int) (Math.round(distance / magnitude) * magnitude);
	}

	// ----- Push ----------------------------------------------------------------------------------

	/** Sends the player the status of the gun's bookmarked and targeted player guns and of visible gates. */
	public static void sendStatus(ServerPlayer player, ItemStack gun) {
		// bookmarked player guns plus the current target, each resolved through findGun
		Set<String> designations = new LinkedHashSet<>();
		for (Bookmark b : gun.getOrDefault(ModDataComponents.BOOKMARKS, List.of())) {
			if (b.isPlayerGun()) {
				designations.add(b.gun());
			}
		}
		Target target = gun.get(ModDataComponents.TARGET);
		if (target != null && target.kind() == Target.Kind.PLAYER_GUN) {
			designations.add(target.id());
		}
		List<TargetsPayload.FriendView> friends = new ArrayList<>();
		for (String designation : designations) {
			friends.add(view(player, designation));
		}

		GunId id = CloudSync.id(gun);
		List<TargetsPayload.GateView> gates = new ArrayList<>();
		for (PublicGates.Entry e : PublicGates.visibleTo(player.server, id == null ? null : id.designation())) {
			// Gates in another dimension, or whose portal entity isn't loaded, keep -1, which is
			// sent as unknown.
			double distance = -1;
			if (e.dimension().equals(player.level().dimension())) {
				ServerLevel level = player.server.getLevel(e.dimension());
				Entity portal = level == null ? null : level.getEntity(e.portal());
				if (portal != null) {
					distance = player.position().distanceTo(portal.position());
				}
			}
			gates.add(new TargetsPayload.GateView(
					e.key(), e.name(), e.owner(), e.dimension().location().toString(),
					roughDistance(distance), e.flat()
			));
		}
		PacketDistributor.sendToPlayer(player, new TargetsPayload(friends, gates));
	}

	/** One targeted player gun as {@code viewer} may see it, with only the fields its sharing allows. */
	private static TargetsPayload.FriendView view(ServerPlayer viewer, String designation) {
		FoundGun found = findGun(viewer.server, designation, viewer);
		if (found == null) {
			// A gun that can't be found or seen is sent with placeholder fields and -1s, with no
			// hint of why.
			return new TargetsPayload.FriendView(designation, false, "", "", "", -1, 0L, "", -1);
		}
		ItemStack gun = found.gun();
		Sharing sharing = gun.getOrDefault(ModDataComponents.SHARING, Sharing.DEFAULT);
		boolean owner = CloudSync.isOwner(gun, viewer);
		GunId id = CloudSync.id(gun);
		// Any missing step (no id, no profile cache, or an unknown profile) leads to an empty
		// name.
		String ownerName = id == null ? ""
				: viewer.server.getProfileCache() == null ? ""
				: viewer.server.getProfileCache().get(id.owner())
						.map(GameProfile::getName).orElse("");
		ItemStack vial = PortalGunItem.getVial(gun);
		PortalFluid fluid = PortalVialItem.getPortalFluid(vial);
		boolean fluidShown = owner || sharing.shareFluid();
		boolean dimensionShown = owner || sharing.shareDimension();
		boolean sameDimension = found.holder().level().dimension().equals(viewer.level().dimension());
		return new TargetsPayload.FriendView(
				designation, true, ownerName,
				gun.getOrDefault(ModDataComponents.NICKNAME, ""),
				fluidShown && fluid != null ? fluid.name() : "",
				fluidShown ? PortalVialItem.getAmount(vial) : -1,
				!owner && !sharing.shareLastUsed() ? 0L
						: gun.getOrDefault(ModDataComponents.LAST_USED, 0L),
				dimensionShown ? found.holder().level().dimension().location().toString() : "",
				dimensionShown && sameDimension
						? roughDistance(viewer.position().distanceTo(found.holder().position())) : -1
		);
	}
}
