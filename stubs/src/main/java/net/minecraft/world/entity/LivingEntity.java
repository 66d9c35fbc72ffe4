// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import host.Output;
import host.StandInMods;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    protected static final int LIVING_ENTITY_FLAG_IS_USING = 1;
    protected static final int LIVING_ENTITY_FLAG_OFF_HAND = 2;
    public static final int SWING_DURATION = 6;
    private static final ResourceLocation DAMAGE_TAKEN = ResourceLocation.fromNamespaceAndPath("spell_engine", "damage_taken");

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    protected int noActionTime;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable
    protected Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private float speed;
    private float absorptionAmount;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private DamageSource lastDamageSource;
    private long lastDamageStamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.setHealth(this.getMaxHealth());
        this.yRotO = (float) (Math.random() * (float) (Math.PI * 2));
        this.yHeadRot = this.getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Fewer attributes than in the game: gravity, jump strength, safe fall distance, fall
        // damage multiplier, step height and others are not added here, and this stub uses fixed
        // values where the game reads them.
        return StandInMods.addLivingAttributes(AttributeSupplier.builder())
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Only the flags and health are synced in this stub; the game also defines effect
        // particles, arrow and stinger counts and the sleeping position.
        builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    /* ------------------------------------------------------------ health and attributes */

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, this.getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // Unlike NeoForge, no heal event is posted first, so nothing can change or cancel the
        // amount.
        float health = this.getHealth();
        if (health > 0.0F) {
            this.setHealth(health + amount);
            if (this.getHealth() != health && !this.level().isClientSide()) {
                Output.line("[heal] " + Output.name(this) + " +" + (this.getHealth() - health) + ", health " + this.getHealth()
                        + "/" + this.getMaxHealth());
            }
        }
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    public final void setAbsorptionAmount(float amount) {
        this.internalSetAbsorptionAmount(Mth.clamp(amount, 0.0F, this.getMaxAbsorption()));
    }

    protected void internalSetAbsorptionAmount(float amount) {
        this.absorptionAmount = amount;
    }

    public float getMaxAbsorption() {
        return (float) this.getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return this.attributes.getBaseValue(attribute);
    }

    public int getArmorValue() {
        return Mth.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    protected void refreshDirtyAttributes() {
        for (AttributeInstance instance : new ArrayList<>(this.attributes.getAttributesToUpdate())) {
            this.onAttributeUpdated(instance.getAttribute());
        }
        this.attributes.getAttributesToUpdate().clear();
    }

    private void onAttributeUpdated(Holder<Attribute> attribute) {
        // A changed SCALE attribute does not refresh the entity's size here, as it does in the
        // game.
        if (attribute.equals(Attributes.MAX_HEALTH)) {
            float max = this.getMaxHealth();
            if (this.getHealth() > max) {
                this.setHealth(max);
            }
        } else if (attribute.equals(Attributes.MAX_ABSORPTION)) {
            float max = this.getMaxAbsorption();
            if (this.getAbsorptionAmount() > max) {
                this.setAbsorptionAmount(max);
            }
        }
    }

    public boolean isBaby() {
        return false;
    }

    public final float getScale() {
        return (float) this.getAttributeValue(Attributes.SCALE);
    }

    public float getAgeScale() {
        return this.isBaby() ? 0.5F : 1.0F;
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    /* ------------------------------------------------------------ equipment */

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getWeaponItem() {
        return this.getMainHandItem();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        if (hand == InteractionHand.MAIN_HAND) {
            return this.getItemBySlot(EquipmentSlot.MAINHAND);
        } else if (hand == InteractionHand.OFF_HAND) {
            return this.getItemBySlot(EquipmentSlot.OFFHAND);
        }
        throw new IllegalArgumentException("Invalid hand " + hand);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getProjectile(ItemStack weapon) {
        return ItemStack.EMPTY;
    }

    /** As the game: a changed slot takes the old stack's modifiers off and puts the new stack's on (transient). */
    private void collectEquipmentChanges() {
        // Unlike the game, no equipment change event is posted, nothing is sent to clients, and
        // enchantment effects tied to a slot are neither started nor stopped.
        Map<EquipmentSlot, ItemStack> changes = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = this.getItemBySlot(slot);
            if (!ItemStack.matches(old, now)) {
                changes.put(slot, now);
                old.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = this.attributes.getInstance(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier);
                    }
                });
            }
        }
        changes.forEach((slot, now) -> {
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = this.attributes.getInstance(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            this.lastEquipment.put(slot, now.copy());
        });
    }


    /* ------------------------------------------------------------ using items and swinging */

    public boolean isUsingItem() {
        return (this.entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_IS_USING) > 0;
    }

    public InteractionHand getUsedItemHand() {
        return (this.entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_OFF_HAND) > 0
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    public int getTicksUsingItem() {
        return this.isUsingItem() ? this.useItem.getUseDuration(this) - this.useItemRemaining : 0;
    }

    protected void setLivingEntityFlag(int flag, boolean set) {
        int flags = this.entityData.get(DATA_LIVING_ENTITY_FLAGS);
        flags = set ? flags | flag : flags & ~flag;
        this.entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) flags);
    }

    public void startUsingItem(InteractionHand hand) {
        // NeoForge posts a use-start event here that can change the duration or cancel the use;
        // this stub posts none and always takes the stack's own duration.
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && !this.isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            if (!this.level().isClientSide()) {
                this.setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, true);
                this.setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
            }
        }
    }

    public void stopUsingItem() {
        if (!this.level().isClientSide()) {
            this.setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, false);
        }
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    private void updatingUsingItem() {
        // Unlike the game, the used stack gets no per-tick use callback and no use-tick event is
        // posted.
        if (this.isUsingItem()) {
            if (this.getItemInHand(this.getUsedItemHand()).getItem() != this.useItem.getItem()) {
                this.stopUsingItem();
            } else if (--this.useItemRemaining == 0 && !this.level().isClientSide()) {
                // No item used by mobs here finishes on its own; a run-out use just ends.
                this.stopUsingItem();
            }
        }
    }

    public boolean isBlocking() {
        return this.isUsingItem() && !this.useItem.isEmpty()
                && this.useItem.getUseAnimation() == UseAnim.BLOCK
                && this.getTicksUsingItem() >= 5;
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        // The game lets an arrow with the Piercing enchantment pass a raised shield; here any
        // source without the bypasses_shield tag is blocked when it comes from in front.
        if (!source.is(DamageTypeTags.BYPASSES_SHIELD) && this.isBlocking()) {
            Vec3 from = source.getSourcePosition();
            if (from != null) {
                Vec3 view = this.calculateViewVector(0.0F, this.getYHeadRot());
                Vec3 toSelf = this.position().subtract(from);
                toSelf = new Vec3(toSelf.x, 0.0, toSelf.z).normalize();
                return toSelf.dot(view) < 0.0;
            }
        }
        return false;
    }

    protected void blockUsingShield(LivingEntity attacker) {
        attacker.blockedByShield(this);
    }

    protected void blockedByShield(LivingEntity defender) {
        defender.knockback(0.5, defender.getX() - this.getX(), defender.getZ() - this.getZ());
    }

    public boolean canDisableShield() {
        return this.getWeaponItem().getItem() instanceof AxeItem;
    }

    public void swing(InteractionHand hand) {
        // The swing length is fixed at SWING_DURATION here; the game shortens it with Haste,
        // lengthens it with Mining Fatigue, and sends the swing to nearby clients.
        if (!this.swinging || this.swingTime >= SWING_DURATION / 2 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (this.swinging) {
            this.swingTime++;
            if (this.swingTime >= SWING_DURATION) {
                this.swingTime = 0;
                this.swinging = false;
            }
        } else {
            this.swingTime = 0;
        }
    }

    /* ------------------------------------------------------------ effects */

    public boolean canBeAffected(MobEffectInstance instance) {
        // Always true in this stub; the game turns away some effects by entity type tag, such as
        // poison and regeneration for types that ignore them, and NeoForge posts an applicable
        // event.
        return true;
    }

    public boolean addEffect(MobEffectInstance instance) {
        return this.addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!this.canBeAffected(instance)) {
            return false;
        }
        MobEffectInstance previous = this.activeEffects.get(instance.getEffect());
        boolean changed = false;
        int amplifier = previous == null ? -1 : previous.getAmplifier();
        if (previous == null) {
            this.activeEffects.put(instance.getEffect(), instance);
            this.onEffectAdded(instance, source);
            changed = true;
        } else if (previous.update(instance)) {
            this.onEffectUpdated(previous, true, source);
            changed = true;
        }
        if (instance.getAmplifier() > amplifier && !this.level().isClientSide()) {
            Output.line("[effect] " + Output.name(this) + " gets " + instance + " (by " + Output.name(source) + ")");
        }
        instance.onEffectStarted(this);
        return changed;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return this.activeEffects;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // NeoForge posts a cancellable remove event first; here a present effect is always
        // removed.
        MobEffectInstance instance = this.activeEffects.remove(effect);
        if (instance != null) {
            this.onEffectRemoved(instance);
            return true;
        }
        return false;
    }

    public boolean removeAllEffects() {
        if (this.level().isClientSide()) {
            return false;
        }
        boolean removed = false;
        for (Holder<MobEffect> effect : new ArrayList<>(this.activeEffects.keySet())) {
            removed |= this.removeEffect(effect);
        }
        return removed;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!this.level().isClientSide()) {
            instance.getEffect().value().addAttributeModifiers(this.getAttributes(), instance.getAmplifier());
        }
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean forced, @Nullable Entity source) {
        if (forced && !this.level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(this.getAttributes());
            effect.addAttributeModifiers(this.getAttributes(), instance.getAmplifier());
            this.refreshDirtyAttributes();
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!this.level().isClientSide()) {
            instance.getEffect().value().removeAttributeModifiers(this.getAttributes());
            this.refreshDirtyAttributes();
        }
    }

    protected void tickEffects() {
        for (Holder<MobEffect> effect : new ArrayList<>(this.activeEffects.keySet())) {
            MobEffectInstance instance = this.activeEffects.get(effect);
            if (instance == null) {
                continue;
            }
            if (!instance.tick(this, () -> this.onEffectUpdated(instance, true, null))) {
                if (!this.level().isClientSide() && this.activeEffects.get(effect) == instance) {
                    this.activeEffects.remove(effect);
                    this.onEffectRemoved(instance);
                }
            }
        }
    }

    /* ------------------------------------------------------------ combat */

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return this.lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return this.lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = this.tickCount;
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        if (this.level().getGameTime() - this.lastDamageStamp > 40L) {
            this.lastDamageSource = null;
        }
        return this.lastDamageSource;
    }

    public int getNoActionTime() {
        return this.noActionTime;
    }

    public void setNoActionTime(int noActionTime) {
        this.noActionTime = noActionTime;
    }

    public boolean canAttack(LivingEntity target) {
        return target instanceof Player && this.level().getDifficulty() == Difficulty.PEACEFUL
                ? false : target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !this.isInvulnerable() && this.canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !this.isSpectator() && this.isAlive();
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != this.level()) {
            return false;
        }
        Vec3 from = new Vec3(this.getX(), this.getEyeY(), this.getZ());
        Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        if (to.distanceToSqr(from) > 128.0 * 128.0) {
            return false;
        }
        return this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    protected float getKnockback(Entity target, DamageSource source) {
        // The game then lets the weapon's enchantments change this value on a server level; here
        // the attribute value is returned as is.
        float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        return knockback;
    }

    public void knockback(double strength, double x, double z) {
        // NeoForge posts a knockback event that can change the strength or cancel it; none is
        // posted here.
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            this.hasImpulse = true;
            Vec3 motion = this.getDeltaMovement();
            while (x * x + z * z < 1.0E-5F) {
                x = (Math.random() - Math.random()) * 0.01;
                z = (Math.random() - Math.random()) * 0.01;
            }
            Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
            this.setDeltaMovement(motion.x / 2.0 - push.x,
                    this.onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                    motion.z / 2.0 - push.z);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The game also returns false here for fire damage while the entity has Fire Resistance;
        // this stub has no such check.
        if (this.isInvulnerableTo(source) || this.level().isClientSide() || this.isDeadOrDying()) {
            return false;
        }
        this.noActionTime = 0;
        // Spell Engine's mixin: damage taken is scaled by its damage_taken attribute.
        AttributeInstance damageTaken = BuiltInRegistries.ATTRIBUTE.getHolder(DAMAGE_TAKEN).map(this::getAttribute).orElse(null);
        if (damageTaken != null) {
            amount *= (float) damageTaken.getValue();
        }
        float blockedAmount = 0.0F;
        boolean blocked = false;
        if (amount > 0.0F && this.isDamageSourceBlocked(source)) {
            blockedAmount = amount;
            amount = 0.0F;
            if (!source.is(DamageTypeTags.IS_PROJECTILE) && source.getDirectEntity() instanceof LivingEntity attacker) {
                this.blockUsingShield(attacker);
            }
            blocked = true;
        }
        boolean fresh = true;
        float dealt = amount;
        if ((float) this.invulnerableTime > 10.0F && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= this.lastHurt) {
                return false;
            }
            dealt = amount - this.lastHurt;
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fresh = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.actuallyHurt(source, amount);
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
        }
        Output.line("[hurt] " + Output.name(this) + " by " + Output.name(source.getEntity()) + " (" + source.getMsgId()
                + (blocked ? ", blocked" : "") + "): " + dealt + ", health " + this.getHealth() + "/" + this.getMaxHealth());
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) {
                this.setLastHurtByMob(living);
            }
            if (attacker instanceof Player player) {
                this.lastHurtByPlayerTime = 100;
                this.lastHurtByPlayer = player;
            }
        }
        if (fresh) {
            if (blocked) {
                this.level().broadcastEntityEvent(this, (byte) 29);
            } else {
                this.level().broadcastEntityEvent(this, (byte) 2);
            }
            if (!blocked || amount > 0.0F) {
                this.markHurt();
            }
            if (!source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = 0.0;
                double dz = 0.0;
                if (source.getDirectEntity() instanceof Projectile projectile) {
                    Vec3 motion = projectile.getDeltaMovement();
                    dx = -motion.x;
                    dz = -motion.z;
                } else if (source.getSourcePosition() != null) {
                    dx = source.getSourcePosition().x - this.getX();
                    dz = source.getSourcePosition().z - this.getZ();
                }
                this.knockback(0.4F, dx, dz);
            }
        }
        // No Totem of Undying check comes before death here, and neither a hurt nor a death sound
        // is played.
        if (this.isDeadOrDying()) {
            this.die(source);
        }
        boolean hurt = !blocked || amount > 0.0F;
        if (hurt) {
            this.lastDamageSource = source;
            this.lastDamageStamp = this.level().getGameTime();
        }
        return hurt;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return;
        }
        // NeoForge's damage events are not posted and no combat tracker records the hit, so only
        // armor, Resistance and absorption change the amount.
        amount = this.getDamageAfterArmorAbsorb(source, amount);
        amount = this.getDamageAfterMagicAbsorb(source, amount);
        float afterAbsorption = Math.max(amount - this.getAbsorptionAmount(), 0.0F);
        this.setAbsorptionAmount(this.getAbsorptionAmount() - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) {
            this.setHealth(this.getHealth() - afterAbsorption);
            this.setAbsorptionAmount(this.getAbsorptionAmount() - afterAbsorption);
        }
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // The game damages the worn armor before reducing the amount; this stub leaves armor
        // durability untouched.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, (float) this.getArmorValue(),
                    (float) this.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        return amount;
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) {
            return amount;
        }
        MobEffectInstance resistance = this.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int reduction = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
        }
        // The game goes on to reduce the amount by protection enchantments unless the source
        // bypasses enchantments; this stub stops after Resistance.
        return Math.max(amount, 0.0F);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 blocks here, where the game reads the safe_fall_distance
        // and fall_damage_multiplier attributes; a fall of 5.5 with multiplier 1 gives ceil(2.5) =
        // 3. No fall sounds play and no fall event is posted.
        int damage = Mth.ceil((fallDistance - 3.0F) * multiplier);
        if (damage > 0) {
            this.hurt(source, (float) damage);
            return true;
        }
        return false;
    }

    @Override
    public void kill() {
        this.hurt(this.damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        // NeoForge posts a cancellable death event before this; none is posted here, so nothing
        // can stop the death.
        if (this.isRemoved() || this.dead) {
            return;
        }
        Entity killer = source.getEntity();
        this.dead = true;
        Output.line("[death] " + Output.name(this) + " (" + source.getMsgId() + ", by " + Output.name(killer) + ")");
        if (this.level() instanceof ServerLevel serverLevel) {
            if (killer == null || killer.killedEntity(serverLevel, this)) {
                this.dropAllDeathLoot(serverLevel, source);
            }
            serverLevel.broadcastEntityEvent(this, (byte) 3);
        }
        this.setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = this.lastHurtByPlayerTime > 0;
        // Unlike the game, nothing drops from the entity's loot table, no experience drops, and
        // drops are not gathered for NeoForge's drops event.
        if (this.shouldDropLoot() && level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            this.dropCustomDeathLoot(level, source, recentlyHit);
        }
        this.dropEquipment();
    }

    protected boolean shouldDropLoot() {
        return !this.isBaby();
    }

    protected void dropEquipment() {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.level().isClientSide() && !this.isRemoved()) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    /* ------------------------------------------------------------ sound */

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return this.isBaby()
                ? (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.5F
                : (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    public void makeSound(@Nullable SoundEvent sound) {
        if (sound != null) {
            this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
        }
    }

    /* ------------------------------------------------------------ rotation and movement */

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        // Fixed at 0.42, the default jump strength; the game reads the jump_strength attribute,
        // scales it by the block's jump factor and adds Jump Boost.
        return 0.42F;
    }

    public void jumpFromGround() {
        Vec3 motion = this.getDeltaMovement();
        // The game also adds a forward boost while sprinting and posts a jump event; neither
        // happens here.
        this.setDeltaMovement(motion.x, Math.max(this.getJumpPower(), motion.y), motion.z);
        this.hasImpulse = true;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    public float getMaxHeadRotationRelativeToBody() {
        return 50.0F;
    }

    protected float tickHeadTurn(float yRot, float animStep) {
        float bodyTurn = Mth.wrapDegrees(yRot - this.yBodyRot);
        this.yBodyRot += bodyTurn * 0.3F;
        float headOffset = Mth.wrapDegrees(this.getYRot() - this.yBodyRot);
        float max = this.getMaxHeadRotationRelativeToBody();
        if (Math.abs(headOffset) > max) {
            this.yBodyRot += headOffset - Math.signum(headOffset) * max;
        }
        if (headOffset < -90.0F || headOffset >= 90.0F) {
            animStep *= -1.0F;
        }
        return animStep;
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    public boolean isEffectiveAi() {
        return !this.level().isClientSide();
    }

    protected void serverAiStep() {
    }

    public void aiStep() {
        if (this.isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (this.isEffectiveAi()) {
            this.serverAiStep();
        }
        // The game waits 10 ticks between ground jumps and rises in small steps in water and lava;
        // here a held jump fires every tick the entity is on ground or in a liquid.
        if (this.jumping && (this.onGround() || this.isInLiquid())) {
            this.jumpFromGround();
        }
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        this.travel(new Vec3(this.xxa, this.yya, this.zza));
    }

    /**
     * Plain walking: the input turned by the yaw and scaled by the speed is added to the motion,
     * the entity moves, then ground friction and gravity apply.
     */
    public void travel(Vec3 input) {
        this.setDeltaMovement(this.getDeltaMovement().add(getInputVector(input, this.getSpeed(), this.getYRot())));
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement();
        // Friction is always that of a plain block here; the game uses the block underfoot, scales
        // ground speed by 0.216 over friction cubed, uses a smaller air speed, and handles fluids,
        // climbing and gliding apart. Vertical motion is zeroed on ground rather than given
        // gravity and drag.
        double friction = this.onGround() ? 0.6 * 0.91 : 0.91;
        double y = this.onGround() ? 0.0 : (motion.y - this.getGravity()) * 0.98;
        this.setDeltaMovement(motion.x * friction, y, motion.z * friction);
    }

    private static Vec3 getInputVector(Vec3 input, float speed, float yRot) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return Vec3.ZERO;
        }
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale((double) speed);
        float sin = Mth.sin(yRot * (float) (Math.PI / 180.0));
        float cos = Mth.cos(yRot * (float) (Math.PI / 180.0));
        return new Vec3(scaled.x * (double) cos - scaled.z * (double) sin, scaled.y,
                scaled.z * (double) cos + scaled.x * (double) sin);
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        // The game also refuses pushing while the entity is on a climbable block.
        return this.isAlive() && !this.isSpectator();
    }

    /* ------------------------------------------------------------ ticking */

    @Override
    public void baseTick() {
        super.baseTick();
        // Unlike the game, no suffocation, drowning or world border damage is dealt here, and air
        // supply is not tracked.
        if (this.isAlive() && this.isInLiquid() && this.getRemainingFireTicks() > 0) {
            this.clearFire();
        }
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.isDeadOrDying()) {
            this.tickDeath();
        }
        if (this.lastHurtByPlayerTime > 0) {
            this.lastHurtByPlayerTime--;
        } else {
            this.lastHurtByPlayer = null;
        }
        if (this.lastHurtMob != null && !this.lastHurtMob.isAlive()) {
            this.lastHurtMob = null;
        }
        if (this.lastHurtByMob != null) {
            if (!this.lastHurtByMob.isAlive()) {
                this.setLastHurtByMob(null);
            } else if (this.tickCount - this.lastHurtByMobTimestamp > 100) {
                this.setLastHurtByMob(null);
            }
        }
        this.tickEffects();
        this.yHeadRotO = this.yHeadRot;
        this.yBodyRotO = this.yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        this.updatingUsingItem();
        if (!this.level().isClientSide()) {
            this.collectEquipmentChanges();
        }
        if (!this.isRemoved()) {
            this.aiStep();
        }
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        float moved = (float) (dx * dx + dz * dz);
        float bodyTarget = this.yBodyRot;
        float animStep = 0.0F;
        if (moved > 0.0025000002F) {
            animStep = (float) Math.sqrt(moved) * 3.0F;
            // The game turns this target by 180 degrees when the walking direction is more than 95
            // degrees off the facing, so a mob walking backwards keeps looking ahead; this stub
            // does not.
            bodyTarget = (float) (Math.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        }
        if (this.swinging) {
            bodyTarget = this.getYRot();
        }
        this.tickHeadTurn(bodyTarget, animStep);
        this.updateSwingTime();
        this.refreshDirtyAttributes();
    }

    /* ------------------------------------------------------------ saving */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", this.getHealth());
        tag.putShort("HurtTime", (short) this.hurtTime);
        tag.putInt("HurtByTimestamp", this.lastHurtByMobTimestamp);
        tag.putShort("DeathTime", (short) this.deathTime);
        tag.putFloat("AbsorptionAmount", this.getAbsorptionAmount());
        tag.put("attributes", this.getAttributes().save());
        if (!this.activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : this.activeEffects.values()) {
                effects.add(instance.save());
            }
            tag.put("active_effects", effects);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST) && this.level() != null && !this.level().isClientSide()) {
            this.getAttributes().load(tag.getList("attributes", Tag.TAG_COMPOUND));
        }
        this.internalSetAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
                if (instance != null) {
                    this.activeEffects.put(instance.getEffect(), instance);
                }
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            this.setHealth(tag.getFloat("Health"));
        }
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
        this.lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
    }
}
