// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob (with NeoForge's spawn type and spawn cancel).
package net.minecraft.world.entity;

import net.minecraft.util.profiling.InactiveProfiler;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Imitates Minecraft's Mob. Both goal selectors run on a fixed inactive profiler. Equipment sits
 * in one map keyed by slot. The spawn type and the spawn-cancel flag follow NeoForge. Several
 * members do less than the real class, as noted at each.
 */
public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;
    private static final ResourceLocation RANDOM_SPAWN_BONUS_ID = ResourceLocation.withDefaultNamespace("random_spawn_bonus");

    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    private final BodyRotationControl bodyRotationControl;
    protected PathNavigation navigation;
    @Nullable
    private LivingEntity target;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];
    protected float bodyArmorDropChance;
    private boolean persistenceRequired;
    @Nullable
    private MobSpawnType spawnType;
    private boolean spawnCancelled;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Both selectors get the inactive profiler here, where Minecraft passes the level's
        // profiler supplier.
        this.goalSelector = new GoalSelector(() -> InactiveProfiler.INSTANCE);
        this.targetSelector = new GoalSelector(() -> InactiveProfiler.INSTANCE);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.bodyRotationControl = this.createBodyControl();
        this.navigation = this.createNavigation(level);
        Arrays.fill(this.armorDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        Arrays.fill(this.handDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        this.bodyArmorDropChance = DEFAULT_EQUIPMENT_DROP_CHANCE;
        if (!level.isClientSide()) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    /* ------------------------------------------------------------ controls */

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public JumpControl getJumpControl() {
        return this.jumpControl;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public GoalSelector getGoalSelector() {
        return this.goalSelector;
    }

    public GoalSelector getTargetSelector() {
        return this.targetSelector;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.setZza(speed);
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - this.getX();
        double dz = entity.getZ() - this.getZ();
        double dy;
        if (entity instanceof LivingEntity living) {
            dy = living.getEyeY() - this.getEyeY();
        } else {
            dy = (entity.getBoundingBox().minY + entity.getBoundingBox().maxY) / 2.0 - this.getEyeY();
        }
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) (Math.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float xRot = (float) (-(Math.atan2(dy, horizontal) * 180.0F / (float) Math.PI));
        this.setXRot(this.rotlerp(this.getXRot(), xRot, maxXRotIncrease));
        this.setYRot(this.rotlerp(this.getYRot(), yRot, maxYRotIncrease));
    }

    private float rotlerp(float from, float to, float max) {
        float delta = Mth.wrapDegrees(to - from);
        if (delta > max) {
            delta = max;
        }
        if (delta < -max) {
            delta = -max;
        }
        return from + delta;
    }

    @Override
    protected float tickHeadTurn(float yRot, float animStep) {
        this.bodyRotationControl.clientTick();
        return animStep;
    }

    /* ------------------------------------------------------------ target and flags */

    @Nullable
    public LivingEntity getTarget() {
        return this.target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    private boolean getMobFlag(int flag) {
        return (this.entityData.get(DATA_MOB_FLAGS_ID) & flag) != 0;
    }

    private void setMobFlag(int flag, boolean set) {
        byte flags = this.entityData.get(DATA_MOB_FLAGS_ID);
        this.entityData.set(DATA_MOB_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
    }

    public void setNoAi(boolean noAi) {
        this.setMobFlag(MOB_FLAG_NO_AI, noAi);
    }

    public boolean isNoAi() {
        return this.getMobFlag(MOB_FLAG_NO_AI);
    }

    public void setLeftHanded(boolean leftHanded) {
        this.setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    public boolean isLeftHanded() {
        return this.getMobFlag(MOB_FLAG_LEFTHANDED);
    }

    public void setAggressive(boolean aggressive) {
        this.setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    public boolean isAggressive() {
        return this.getMobFlag(MOB_FLAG_AGGRESSIVE);
    }

    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) {
        return false;
    }

    /* ------------------------------------------------------------ attacking */

    public boolean doHurtTarget(Entity target) {
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = this.damageSources().mobAttack(this);
        if (this.level() instanceof ServerLevel serverLevel) {
            damage = EnchantmentHelper.modifyDamage(serverLevel, this.getWeaponItem(), target, source, damage);
        }
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = this.getKnockback(target, source);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(this.getYRot() * (float) (Math.PI / 180.0)),
                        -Mth.cos(this.getYRot() * (float) (Math.PI / 180.0)));
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            if (this.level() instanceof ServerLevel serverLevel) {
                EnchantmentHelper.doPostAttackEffects(serverLevel, target, source);
            }
            this.setLastHurtMob(target);
            this.playAttackSound();
        }
        return hurt;
    }

    public void playAttackSound() {
    }

    /* ------------------------------------------------------------ equipment */

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // In this stub, setting a slot only stores the stack. Minecraft's Mob also runs its equip
        // handling here, calling onEquipItem, which can play the equip sound.
        this.equipment.put(slot, stack);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> this.handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> this.armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> this.bodyArmorDropChance = chance;
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> this.handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> this.armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> this.bodyArmorDropChance;
        };
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            float chance = this.getEquipmentDropChance(slot);
            if (chance != 0.0F) {
                boolean guaranteed = chance > 1.0F;
                if (source.getEntity() instanceof LivingEntity killer) {
                    chance = EnchantmentHelper.processEquipmentDropChance(level, killer, source, chance, slot);
                }
                if (!stack.isEmpty() && !EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)
                        && (recentlyHit || guaranteed) && this.random.nextFloat() < chance) {
                    if (!guaranteed && stack.isDamageableItem()) {
                        stack.setDamageValue(stack.getMaxDamage()
                                - this.random.nextInt(1 + this.random.nextInt(Math.max(stack.getMaxDamage() - 3, 1))));
                    }
                    this.spawnAtLocation(stack);
                    this.setItemSlot(slot, ItemStack.EMPTY);
                }
            }
        }
    }

    /* ------------------------------------------------------------ spawning and persistence */

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        RandomSource random = level.getLevel().getRandom();
        AttributeInstance followRange = Objects.requireNonNull(this.getAttribute(Attributes.FOLLOW_RANGE));
        if (!followRange.hasModifier(RANDOM_SPAWN_BONUS_ID)) {
            // A triangular draw around 0 with a spread of about 0.115.
            double bonus = 0.11485000000000001 * (random.nextDouble() - random.nextDouble());
            followRange.addPermanentModifier(new AttributeModifier(RANDOM_SPAWN_BONUS_ID, bonus,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        this.setLeftHanded(random.nextFloat() < 0.05F);
        this.spawnType = spawnType;
        return spawnGroupData;
    }

    @Nullable
    public MobSpawnType getSpawnType() {
        return this.spawnType;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    public boolean isSpawnCancelled() {
        return this.spawnCancelled;
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType,
                                             BlockPos pos, RandomSource random) {
        BlockPos below = pos.below();
        // Minecraft asks the block below isValidSpawn, which also rejects some sturdy blocks, such
        // as ones giving off strong light. This stub only checks that the top face is sturdy.
        return spawnType == MobSpawnType.SPAWNER || level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    /** No liquid in any block the bounding box touches. */
    public boolean checkSpawnObstruction(LevelReader level) {
        // Minecraft's version also fails when other entities obstruct the box, through
        // isUnobstructed. This stub checks for liquid only.
        AABB box = this.getBoundingBox();
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y < Mth.ceil(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++) {
                    if (!level.getFluidState(new BlockPos(x, y, z)).isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean requiresCustomPersistence() {
        return this.isPassenger();
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void checkDespawn() {
        if (this.level().getDifficulty() == Difficulty.PEACEFUL && this.shouldDespawnInPeaceful()) {
            this.discard();
        } else if (!this.isPersistenceRequired() && !this.requiresCustomPersistence()) {
            Player player = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), -1.0, false);
            if (player != null) {
                double distance = player.distanceToSqr(this);
                int despawn = this.getType().getCategory().getDespawnDistance();
                if (distance > (double) (despawn * despawn) && this.removeWhenFarAway(distance)) {
                    this.discard();
                }
                int noDespawn = this.getType().getCategory().getNoDespawnDistance();
                int noDespawnSqr = noDespawn * noDespawn;
                if (this.noActionTime > 600 && this.random.nextInt(800) == 0 && distance > (double) noDespawnSqr
                        && this.removeWhenFarAway(distance)) {
                    this.discard();
                } else if (distance < (double) noDespawnSqr) {
                    this.noActionTime = 0;
                }
            }
        } else {
            this.noActionTime = 0;
        }
    }

    /* ------------------------------------------------------------ ticking */

    @Override
    protected final void serverAiStep() {
        // Unlike Minecraft's Mob, this step runs no Sensing tick, so nothing refreshes a
        // line-of-sight cache before the goals run.
        this.noActionTime++;
        if (this.isNoAi()) {
            return;
        }
        int phase = this.tickCount + this.getId();
        if (phase % 2 != 0 && this.tickCount > 1) {
            this.targetSelector.tickRunningGoals(false);
            this.goalSelector.tickRunningGoals(false);
        } else {
            this.targetSelector.tick();
            this.goalSelector.tick();
        }
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void aiStep() {
        // Minecraft's Mob.aiStep also picks up nearby items when the mob can pick up loot. Here
        // only the LivingEntity step runs.
        super.aiStep();
    }

    /* ------------------------------------------------------------ saving */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The save leaves out fields that Minecraft's Mob also writes, such as CanPickUpLoot, the
        // leash and the death loot table. readAdditionalSaveData likewise skips them.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            armor.add(this.saveStack(this.getItemBySlot(slot)));
        }
        tag.put("ArmorItems", armor);
        ListTag hands = new ListTag();
        hands.add(this.saveStack(this.getItemBySlot(EquipmentSlot.MAINHAND)));
        hands.add(this.saveStack(this.getItemBySlot(EquipmentSlot.OFFHAND)));
        tag.put("HandItems", hands);
        tag.put("ArmorDropChances", this.newFloatList(this.armorDropChances[0], this.armorDropChances[1],
                this.armorDropChances[2], this.armorDropChances[3]));
        tag.put("HandDropChances", this.newFloatList(this.handDropChances[0], this.handDropChances[1]));
        if (!this.getItemBySlot(EquipmentSlot.BODY).isEmpty()) {
            tag.put("body_armor_item", this.getItemBySlot(EquipmentSlot.BODY).save(this.registryAccess()));
            tag.putFloat("body_armor_drop_chance", this.bodyArmorDropChance);
        }
        tag.putBoolean("LeftHanded", this.isLeftHanded());
        if (this.isNoAi()) {
            tag.putBoolean("NoAI", true);
        }
        if (this.spawnType != null) {
            tag.putString("neoforge:spawn_type", this.spawnType.name());
        }
    }

    private Tag saveStack(ItemStack stack) {
        return stack.isEmpty() ? new CompoundTag() : stack.save(this.registryAccess());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        EquipmentSlot[] armorSlots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        if (tag.contains("ArmorItems", Tag.TAG_LIST)) {
            ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
            for (int i = 0; i < armorSlots.length && i < armor.size(); i++) {
                this.setItemSlot(armorSlots[i], ItemStack.parseOptional(this.registryAccess(), armor.getCompound(i)));
            }
        }
        if (tag.contains("HandItems", Tag.TAG_LIST)) {
            ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
            if (hands.size() > 0) {
                this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.parseOptional(this.registryAccess(), hands.getCompound(0)));
            }
            if (hands.size() > 1) {
                this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.parseOptional(this.registryAccess(), hands.getCompound(1)));
            }
        }
        if (tag.contains("ArmorDropChances", Tag.TAG_LIST)) {
            ListTag chances = tag.getList("ArmorDropChances", Tag.TAG_FLOAT);
            for (int i = 0; i < chances.size() && i < this.armorDropChances.length; i++) {
                this.armorDropChances[i] = chances.getFloat(i);
            }
        }
        if (tag.contains("HandDropChances", Tag.TAG_LIST)) {
            ListTag chances = tag.getList("HandDropChances", Tag.TAG_FLOAT);
            for (int i = 0; i < chances.size() && i < this.handDropChances.length; i++) {
                this.handDropChances[i] = chances.getFloat(i);
            }
        }
        if (tag.contains("body_armor_item", Tag.TAG_COMPOUND)) {
            this.setItemSlot(EquipmentSlot.BODY, ItemStack.parseOptional(this.registryAccess(), tag.getCompound("body_armor_item")));
            this.bodyArmorDropChance = tag.getFloat("body_armor_drop_chance");
        }
        this.setLeftHanded(tag.getBoolean("LeftHanded"));
        this.setNoAi(tag.getBoolean("NoAI"));
        if (tag.contains("neoforge:spawn_type", Tag.TAG_STRING)) {
            try {
                this.spawnType = MobSpawnType.valueOf(tag.getString("neoforge:spawn_type"));
            } catch (IllegalArgumentException ignored) {
                this.spawnType = null;
            }
        }
    }
}
