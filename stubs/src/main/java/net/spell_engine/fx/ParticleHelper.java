// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.fx.ParticleHelper.
package net.spell_engine.fx;

import java.util.List;
import java.util.Locale;

import host.Output;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.spell_engine.api.spell.fx.ParticleGroup;

/** Emits spell particle groups: sent to the players from the server (printed here), or added directly on a client level. */
public final class ParticleHelper {
    private ParticleHelper() {
    }

    /** At the middle of the entity, facing as it faces. */
    public static void sendBatches(Entity trackedEntity, List<ParticleGroup> groups) {
        for (ParticleGroup group : groups) {
            emit(trackedEntity.level(), trackedEntity.getX(), trackedEntity.getY() + trackedEntity.getBbHeight() / 2.0,
                    trackedEntity.getZ(), trackedEntity.getYRot(), trackedEntity.getXRot(), group);
        }
    }

    /** At a point, facing as the caster faces. */
    public static void sendBatches(Vec3 position, LivingEntity caster, List<ParticleGroup> groups) {
        for (ParticleGroup group : groups) {
            emit(caster.level(), position.x, position.y, position.z, caster.getYRot(), caster.getXRot(), group);
        }
    }

    /** At the entity's position, facing the given yaw and pitch. */
    public static void play(Level level, Entity entity, float yaw, float pitch, ParticleGroup group) {
        emit(level, entity.getX(), entity.getY(), entity.getZ(), yaw, pitch, group);
    }

    private static void emit(Level level, double x, double y, double z, float yaw, float pitch, ParticleGroup group) {
        ParticleGroup.Batch batch = group.batch;
        if (batch == null || batch.particle_id == null) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(batch.particle_id);
        ParticleType<?> type = id == null ? null : BuiltInRegistries.PARTICLE_TYPE.get(id);
        // Only particles without options can be made from an id alone.
        if (!(type instanceof SimpleParticleType particle)) {
            return;
        }
        int count = Math.max(1, Math.round(batch.count));
        // Every particle gets the same speed here, the mean of min_speed and max_speed, while
        // Spell Engine picks a random speed between the two for each particle.
        double speed = (batch.min_speed + batch.max_speed) / 2.0;
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        Vec3 facing = new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
        double extent = batch.extent;
        Vec3 spread = switch (batch.shape) {
            case SPHERE -> new Vec3(extent, extent, extent);
            case PILLAR -> new Vec3(0.0, extent, 0.0);
            case PIPE -> new Vec3(Math.abs(facing.x) * extent, Math.abs(facing.y) * extent, Math.abs(facing.z) * extent);
        };
        if (level instanceof ServerLevel) {
            // The mod sends its own packet to the players near; there are no clients here, so it prints what it sends.
            Output.line(String.format(Locale.ROOT, "[spell particles] %s %s x %d, extent %.1f, at %.1f %.1f %.1f", id,
                    batch.shape.name().toLowerCase(Locale.ROOT), count, extent, x, y, z));
            return;
        }
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            level.addParticle(particle,
                    x + (random.nextDouble() * 2.0 - 1.0) * spread.x,
                    y + (random.nextDouble() * 2.0 - 1.0) * spread.y,
                    z + (random.nextDouble() * 2.0 - 1.0) * spread.z,
                    facing.x * speed, facing.y * speed, facing.z * speed);
        }
    }
}
