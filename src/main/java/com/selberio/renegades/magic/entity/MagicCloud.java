/*
 * Spawns a stationary, unsaved entity that repeatedly applies an ability's area effect around
 * itself and then removes itself. spawn() sets the server-side ability, cloud spec, impact context
 * and yaw. It also writes the school, radius and a particle flag into synced data for clients. On
 * the server, tick() pulses the area through AbilityExecutor with the cloud as direct causer and
 * then plays the pulse presentation. On the client, when the flag is off, tick() sprinkles school
 * dust over the radius.
 */
package com.selberio.renegades.magic.entity;

import com.selberio.renegades.compat.spellengine.SpellEngineCompat;
import com.selberio.renegades.magic.AbilityExecutor;
import com.selberio.renegades.magic.AbilityPresentation;
import com.selberio.renegades.magic.AbilitySpec;
import com.selberio.renegades.magic.Delivery;
import com.selberio.renegades.magic.ImpactContext;
import com.selberio.renegades.magic.MagicSchool;
import com.selberio.renegades.registry.ModEntityTypes;
import com.selberio.renegades.visual.VisualRef;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A timed ground cast. Every interval the cloud applies its area through
 * {@link AbilityExecutor#applyArea} with itself as the direct causer, until its duration runs out.
 */
public class MagicCloud extends Entity {

    /**
     * The school is synced as its enum ordinal packed into one byte, and school() turns it back
     * into a MagicSchool.
     */
    private static final EntityDataAccessor<Byte> SCHOOL =
        SynchedEntityData.defineId(MagicCloud.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> RADIUS =
        SynchedEntityData.defineId(MagicCloud.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> SPELL_LOOK =
        SynchedEntityData.defineId(MagicCloud.class, EntityDataSerializers.BOOLEAN);

    /**
     * ability, spec and context are set only by spawn() on the server and are never saved. They
     * stay null on clients, and a server-side cloud made any other way has them null too, so
     * tick() discards it.
     */
    @Nullable private AbilitySpec ability;
    @Nullable private VisualRef visual;
    @Nullable private Delivery.CloudSpec spec;
    @Nullable private ImpactContext context;
    private float yaw;

    public MagicCloud(EntityType<? extends MagicCloud> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the cloud fixed at the position given to spawn().
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Spawns a cloud that owns its own lifetime from here on. */
    public static MagicCloud spawn(ServerLevel level, LivingEntity caster, AbilitySpec ability,
                                   Delivery.CloudSpec spec, ImpactContext context, Vec3 at, float yaw) {
        MagicCloud cloud = new MagicCloud(ModEntityTypes.MAGIC_CLOUD.get(), level);
        cloud.ability = ability;
        cloud.spec = spec;
        cloud.context = context;
        cloud.yaw = yaw;
        cloud.getEntityData().set(SCHOOL, (byte) ability.lookSchool().ordinal());
        cloud.getEntityData().set(RADIUS, (float) spec.shape().extent());
        cloud.visual = AbilityPresentation.visual(caster, ability);
        // When the spell's own release particles are available, the client skips its fallback dust.
        cloud.getEntityData().set(SPELL_LOOK, cloud.visual != null && cloud.visual.particles()
            && SpellEngineCompat.hasReleaseParticles(level, cloud.visual.spell()));
        cloud.setPos(at);
        level.addFreshEntity(cloud);
        return cloud;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SCHOOL, (byte) 0);
        builder.define(RADIUS, 1.0f);
        builder.define(SPELL_LOOK, false);
    }

    public MagicSchool school() {
        MagicSchool[] all = MagicSchool.values();
        // floorMod keeps any byte, including a negative one, inside the enum's range instead of
        // throwing.
        return all[Math.floorMod(getEntityData().get(SCHOOL), all.length)];
    }

    public float radius() {
        return getEntityData().get(RADIUS);
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // Clouds are never persisted.
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel) {
            // Example: with a duration of 60 and an interval of 20, the cloud pulses at tickCount
            // 1, 21 and 41. At 61 this check comes first and discards the cloud before any pulse.
            if (ability == null || spec == null || context == null || tickCount > spec.durationTicks()) {
                discard();
                return;
            }
            // One pulse per interval, starting on the first tick.
            if ((tickCount - 1) % Math.max(1, spec.intervalTicks()) == 0) {
                // Each burst reuses the cloud's shape and height with a TARGET anchor, centred on
                // the cloud's own position.
                Delivery.Area burst = new Delivery.Area(spec.shape(), Delivery.Anchor.TARGET, spec.height());
                List<LivingEntity> struck = AbilityExecutor.applyArea(
                    serverLevel, ability, context.withDirect(this), burst, position(), yaw, null);
                AbilityPresentation.cloudPulse(serverLevel, context.caster(), ability, visual,
                    position(), (float) spec.shape().extent(), struck);
            }
        } else if (tickCount % 2 == 0 && !getEntityData().get(SPELL_LOOK)) {
            // Fallback look: school dust sampled uniformly over the cloud's disc.
            float reach = radius();
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root of a uniform value spreads points evenly by area; the raw value
            // would crowd them toward the centre.
            double range = Math.sqrt(random.nextDouble()) * reach;
            // Each particle starts between 0.2 and 1.2 blocks above the cloud and drifts slowly
            // upward.
            level().addParticle(school().dust(1.5f),
                getX() + Math.cos(angle) * range, getY() + 0.2d + random.nextDouble(), getZ() + Math.sin(angle) * range, 0, 0.02d, 0);
        }
    }

    /**
     * Nothing is read or written here, because shouldBeSaved() keeps the cloud out of saves.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
