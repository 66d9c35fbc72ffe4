// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import host.Output;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds an entity's identity, position, rotation, motion, synced data, fire timer, removal reason
 * and NBT data in plain fields, and subclasses extend these through the abstract synced-data and
 * save hooks. Unlike Minecraft, moving only replaces the position vector and box, with no chunk or
 * level bookkeeping, and removal only records a reason, so the level learns of neither through
 * this class.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String UUID_TAG = "UUID";

    protected static final int FLAG_INVISIBLE = 5;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    protected static final EntityDataAccessor<Pose> DATA_POSE = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.POSE);

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected UUID uuid;
    private final Set<String> tags = new HashSet<>();

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    /**
     * Taken once from the type in the constructor and never resized by pose here, whereas
     * Minecraft refreshes the box and eye height when the pose changes.
     */
    private EntityDimensions dimensions;
    private boolean onGround;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks = -this.getFireImmuneTicks();
    private boolean invulnerable;
    public boolean noPhysics;
    public boolean hasImpulse;
    public boolean hurtMarked;
    protected boolean firstTick = true;
    @Nullable
    private Entity vehicle;
    @Nullable
    private Entity.RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.uuid = createInsecureUUID(this.random);
        this.bb = this.dimensions.makeBoundingBox(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_SILENT, false);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_POSE, Pose.STANDING);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    private static UUID createInsecureUUID(RandomSource random) {
        long most = random.nextLong() & -61441L | 16384L;
        long least = random.nextLong() & 4611686018427387903L | Long.MIN_VALUE;
        return new UUID(most, least);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /**
     * Empty in this stub, whereas Minecraft refreshes the dimensions when DATA_POSE changes, so
     * here a crouching pose keeps the standing box and eye height.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    /* ------------------------------------------------------------ identity */

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public DamageSources damageSources() {
        return level().damageSources();
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    /**
     * Always the type name here, whereas Minecraft returns a custom name first when one is set.
     */
    public Component getName() {
        return this.getTypeName();
    }

    public boolean isAlliedTo(Entity entity) {
        // No scoreboard teams exist here, so no entity is on a team with another.
        return false;
    }

    /* ------------------------------------------------------------ position */

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double scale) {
        return position.y + this.getBbHeight() * scale;
    }

    public int getBlockX() {
        return Mth.floor(position.x);
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public int getBlockZ() {
        return Mth.floor(position.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public double getEyeY() {
        return position.y + this.getEyeHeight();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        this.setPosRaw(x, y, z);
        this.bb = this.dimensions.makeBoundingBox(x, y, z);
    }

    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPosRaw(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.setPos(x, y, z);
    }

    public void moveTo(Vec3 pos) {
        this.moveTo(pos.x, pos.y, pos.z, this.getYRot(), this.getXRot());
    }

    /** Remembers this tick's start position and rotation (the level calls it before each tick). */
    public void setOldPosAndRot() {
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float distanceTo(Entity entity) {
        float dx = (float) (this.getX() - entity.getX());
        float dy = (float) (this.getY() - entity.getY());
        float dz = (float) (this.getZ() - entity.getZ());
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity entity) {
        return this.distanceToSqr(entity.position());
    }

    public double distanceToSqr(Vec3 vec) {
        return this.distanceToSqr(vec.x, vec.y, vec.z);
    }

    /* ------------------------------------------------------------ rotation */

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public Vec3 getLookAngle() {
        return this.calculateViewVector(this.getXRot(), this.getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.setXRot(Mth.wrapDegrees((float) (-(Math.atan2(dy, horizontal) * 180.0F / (float) Math.PI))));
        this.setYRot(Mth.wrapDegrees((float) (Math.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        this.setYHeadRot(this.getYRot());
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }

    /* ------------------------------------------------------------ motion */

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 addend) {
        this.setDeltaMovement(this.getDeltaMovement().add(addend));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.getDeltaMovement().add(x, y, z));
        this.hasImpulse = true;
    }

    public void markHurt() {
        this.hurtMarked = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean isNoGravity() {
        return this.entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        this.entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = this.getGravity();
        if (gravity != 0.0) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    /**
     * Moves by the given amount. Without noPhysics a downward move stops on top of the first
     * block with a collision shape below the feet, which lands the entity.
     */
    public void move(MoverType type, Vec3 movement) {
        double x = this.getX() + movement.x;
        double y = this.getY() + movement.y;
        double z = this.getZ() + movement.z;
        if (this.noPhysics) {
            this.setPos(x, y, z);
            return;
        }
        boolean landed = false;
        // Unlike Minecraft, sideways and upward moves never collide with anything here, and the
        // downward scan checks only the destination column, so walls, ceilings and block edges are
        // passed through.
        if (movement.y <= 0.0) {
            int top = Mth.floor(this.getY() - 1.0E-7);
            int bottom = Mth.floor(y - 1.0E-7);
            for (int blockY = top; blockY >= bottom; blockY--) {
                BlockPos pos = BlockPos.containing(x, blockY, z);
                if (!this.level().getBlockState(pos).getCollisionShape(this.level(), pos).isEmpty()) {
                    y = blockY + 1.0;
                    landed = true;
                    break;
                }
            }
        }
        if (landed && movement.y < 0.0) {
            this.checkFallDamage();
        } else if (movement.y < 0.0) {
            this.fallDistance -= (float) movement.y;
        }
        this.setOnGround(landed);
        this.setPos(x, y, z);
        if (landed) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(1.0, 0.0, 1.0));
        }
    }

    private void checkFallDamage() {
        if (this.fallDistance > 0.0F) {
            this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
        }
        this.resetFallDistance();
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public int getMaxFallDistance() {
        return 3;
    }

    /** Whether the block at the feet holds any fluid. */
    public boolean isInLiquid() {
        return !this.level().getFluidState(this.blockPosition()).isEmpty();
    }

    /* ------------------------------------------------------------ pose and state */

    public Pose getPose() {
        return this.entityData.get(DATA_POSE);
    }

    public void setPose(Pose pose) {
        this.entityData.set(DATA_POSE, pose);
    }

    public boolean hasPose(Pose pose) {
        return this.getPose() == pose;
    }

    public boolean isCrouching() {
        return this.hasPose(Pose.CROUCHING);
    }

    protected boolean getSharedFlag(int flag) {
        return (this.entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = this.entityData.get(DATA_SHARED_FLAGS_ID);
        this.entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    public boolean isInvisible() {
        return this.getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        this.setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isSilent() {
        return this.entityData.get(DATA_SILENT);
    }

    public void setSilent(boolean silent) {
        this.entityData.set(DATA_SILENT, silent);
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return this.getVehicle() != null;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Minecraft also refuses fire damage to fire-immune entities, fall damage to fall-immune types
     * and creative-player damage to invulnerable ones, while this stub checks only removal and the
     * invulnerable flag with its bypass tag.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return this.isRemoved()
                || this.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean fireImmune() {
        return this.getType().fireImmune();
    }

    protected int getFireImmuneTicks() {
        return 1;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return !this.fireImmune() && this.remainingFireTicks > 0;
    }

    public void igniteForTicks(int ticks) {
        if (this.remainingFireTicks < ticks) {
            this.setRemainingFireTicks(ticks);
        }
    }

    public void igniteForSeconds(float seconds) {
        this.igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void clearFire() {
        this.setRemainingFireTicks(0);
    }

    /** Called on the killer when it kills an entity; false stops the victim's drops. */
    public boolean killedEntity(net.minecraft.server.level.ServerLevel level, LivingEntity entity) {
        return true;
    }

    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return false;
        }
        this.markHurt();
        return false;
    }

    /* ------------------------------------------------------------ ticking and removal */

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        // Fire only burns down with time here, whereas Minecraft also puts it out in water, skips
        // the burn damage while in lava, and clears fire every tick on the client.
        if (!this.level().isClientSide() && this.remainingFireTicks > 0) {
            if (this.fireImmune()) {
                this.setRemainingFireTicks(this.remainingFireTicks - 4);
                if (this.remainingFireTicks < 0) {
                    this.clearFire();
                }
            } else {
                if (this.remainingFireTicks % 20 == 0) {
                    this.hurt(this.damageSources().onFire(), 1.0F);
                }
                this.setRemainingFireTicks(this.remainingFireTicks - 1);
            }
        }
        this.firstTick = false;
    }

    /** Despawn check, run by the level before the entity ticks. */
    public void checkDespawn() {
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public final boolean isRemoved() {
        return this.removalReason != null;
    }

    @Nullable
    public Entity.RemovalReason getRemovalReason() {
        return removalReason;
    }

    /**
     * Only the first reason sticks and nothing else happens here, whereas Minecraft also dismounts
     * the entity and its passengers and tells the level's entity callback, which is how the entity
     * leaves the level.
     */
    public void setRemoved(Entity.RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void remove(Entity.RemovalReason reason) {
        this.setRemoved(reason);
    }

    public final void discard() {
        this.remove(Entity.RemovalReason.DISCARDED);
    }

    public void kill() {
        this.remove(Entity.RemovalReason.KILLED);
    }

    public boolean shouldBeSaved() {
        return (this.removalReason == null || this.removalReason.shouldSave()) && !this.isPassenger();
    }

    /* ------------------------------------------------------------ sound and drops */

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!this.isSilent()) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
        }
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return this.spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        if (stack.isEmpty() || this.level().isClientSide()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getY() + offsetY, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        this.level().addFreshEntity(item);
        // Minecraft has no such line, but here every drop is also reported as a [drop] line
        // through Output.
        Output.line("[drop] " + Output.name(this) + " dropped " + stack.getCount() + " "
                + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " as " + Output.name(item));
        return item;
    }

    /* ------------------------------------------------------------ saving */

    @Nullable
    protected final String getEncodeId() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this.type);
        return this.type.canSerialize() && key != null ? key.toString() : null;
    }

    /** Writes the "id" and everything else; false when this entity is not to be saved. */
    public boolean save(CompoundTag tag) {
        // Minecraft also refuses to save a passenger here, leaving it to be written under its
        // vehicle, but this method does not check isPassenger, though shouldBeSaved does.
        if (this.removalReason != null && !this.removalReason.shouldSave()) {
            return false;
        }
        String id = this.getEncodeId();
        if (id == null) {
            return false;
        }
        tag.putString("id", id);
        this.saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Air, portal cooldown, custom name, glowing, visual fire, frozen ticks and passengers are
        // not written here as Minecraft writes them, so they reset on reload.
        tag.put("Pos", newDoubleList(this.getX(), this.getY(), this.getZ()));
        Vec3 motion = this.getDeltaMovement();
        tag.put("Motion", newDoubleList(motion.x, motion.y, motion.z));
        tag.put("Rotation", newFloatList(this.getYRot(), this.getXRot()));
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putShort("Fire", (short) this.remainingFireTicks);
        tag.putBoolean("OnGround", this.onGround());
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID(UUID_TAG, this.getUUID());
        if (this.isSilent()) {
            tag.putBoolean("Silent", true);
        }
        if (this.isNoGravity()) {
            tag.putBoolean("NoGravity", true);
        }
        if (!this.tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String entry : this.tags) {
                list.add(StringTag.valueOf(entry));
            }
            tag.put("Tags", list);
        }
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Kept as stored, whereas Minecraft replaces any motion component larger than 10 in
        // magnitude with 0.
        if (motion.size() == 3) {
            this.setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        // Kept as stored, whereas Minecraft clamps x and z to about 30 million and y to 20
        // million.
        if (pos.size() == 3) {
            this.setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
            this.xo = this.getX();
            this.yo = this.getY();
            this.zo = this.getZ();
        }
        if (rotation.size() == 2) {
            // A non-finite stored angle is silently skipped by the setters, keeping the previous
            // rotation, whereas Minecraft's load throws on an invalid rotation.
            this.setYRot(rotation.getFloat(0));
            this.setXRot(rotation.getFloat(1));
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();
            this.setYHeadRot(this.getYRot());
            this.setYBodyRot(this.getYRot());
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID(UUID_TAG)) {
            this.uuid = tag.getUUID(UUID_TAG);
        }
        this.setSilent(tag.getBoolean("Silent"));
        this.setNoGravity(tag.getBoolean("NoGravity"));
        this.tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size() && i < 1024; i++) {
            this.tags.add(tagList.getString(i));
        }
        this.readAdditionalSaveData(tag);
        this.setPos(this.getX(), this.getY(), this.getZ());
    }

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    protected ListTag newFloatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.valueOf(value));
        }
        return list;
    }

    @Override
    public String toString() {
        String levelName = this.level() == null ? "~NULL~" : this.level().toString();
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, l='%s', x=%.2f, y=%.2f, z=%.2f]",
                this.getClass().getSimpleName(), this.getName().getString(), this.id, levelName,
                this.getX(), this.getY(), this.getZ());
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
