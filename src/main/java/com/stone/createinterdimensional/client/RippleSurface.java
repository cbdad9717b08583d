package com.stone.createinterdimensional.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.stone.createinterdimensional.config.ClientConfigs;
import com.stone.createinterdimensional.content.portal.PortalRipples;

import java.util.List;

import javax.annotation.Nullable;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * A snapshot of one face's active ripples, in face-local coordinates, that
 * answers surface height queries.
 */
public final class RippleSurface {

	/** A surface with no ripples; its height is zero everywhere. */
	public static final RippleSurface FLAT =
			new RippleSurface(null, 0, new double[0], new double[0], new double[0], 0, 0, 1);

	private final @Nullable PortalRipples ripples;
	private final double time;
	private final double[] local;
	private final double[] ages;
	private final double[] power;
	private final int count;
	private final float strength;
	private final float radius;

	private RippleSurface(
			@Nullable PortalRipples ripples,
			double time,
			double[] local,
			double[] ages,
			double[] power,
			int count,
			float strength,
			float radius
	) {
		this.ripples = ripples;
		this.time = time;
		this.local = local;
		this.ages = ages;
		this.power = power;
		this.count = count;
		this.strength = strength;
		this.radius = radius;
	}

	public static RippleSurface of(@Nullable PortalRipples ripples, PoseStack.Pose pose, float radius, double time) {
		return of(ripples, pose, radius, time, 1.0F);
	}

	/**
	 * {@code scale} multiplies the configured ripple strength.
	 */
	public static RippleSurface of(@Nullable PortalRipples ripples, PoseStack.Pose pose, float radius, double time, float scale) {
		// A configured strength of zero or below, after scaling, yields FLAT with no ripple
		// snapshot at all.
		float strength = ClientConfigs.rippleStrength() * scale;
		if (ripples == null || strength <= 0)
			return FLAT;
		List<PortalRipples.Splash> active = ripples.active(time);
		int n = active.size();
		double[] local = new double[n * 2];
		double[] ages = new double[n];
		double[] power = new double[n];
		// World offsets into face-local coordinates through the transpose of the
		// pose's normal matrix.
		Matrix3f rotation = pose.normal();
		for (int i = 0; i < n; i++) {
			PortalRipples.Splash splash = active.get(i);
			Vector3f v = new Vector3f((float) splash.offset().x, (float) splash.offset().y, (float) splash.offset().z);
			// Multiplying by the transpose applies the inverse rotation, taking world-space
			// offsets into the face's frame.
			rotation.transformTranspose(v);
			local[2 * i] = v.x / radius;
			local[2 * i + 1] = v.y / radius;
			// Ages are measured from the snapshot time, so every query on this surface sees the
			// ripples frozen at that moment.
			ages[i] = time - splash.start();
			power[i] = splash.strength();
		}
		return new RippleSurface(ripples, time, local, ages, power, n, strength, radius);
	}

	/** True when there are no ripples to apply. */
	public boolean isFlat() {
		// Only FLAT has no ripples object, so a snapshot with zero active splashes still counts as
		// not flat.
		return ripples == null;
	}

	/** Face-local surface height at the given point. */
	public float height(float x, float y) {
		if (ripples == null)
			return 0;
		// Height comes from the ripple model in radius units and is then scaled by the effective
		// strength.
		return (float) (ripples.height(x / radius, y / radius, time, local, ages, power, count) * strength);
	}
}
