/*
 * Projectile thrown through throwAt. At construction it fixes its damage as the thrower's attack
 * damage times DAMAGE_FACTOR and shows a held dagger or an iron sword. It flies without gravity
 * and skips entities a renegade owner may not harm. On an entity hit it applies item enchantments
 * on the server. The server discards it after any hit or once it outlives LIFETIME ticks. The
 * damage value is written to and read from save data, because the registry constructor does not
 * compute it.
 */
package com.selberio.renegades.entity;

import com.selberio.renegades.registry.ModEntityTypes;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A knife thrown by a renegade. Its damage is a fraction of the thrower's attack damage.
 */
public class ThrowingKnife extends ThrowableItemProjectile {

	/**
	 * SPEED is in blocks per tick and LIFETIME in ticks. A knife lives 41 ticks, so it covers at
	 * most about 33 blocks before air drag.
	 */
	public static final float SPEED = 0.8f;
	public static final int LIFETIME = 40;
	/** Fraction of the rogue's attack damage carried by the thrown blade. */
	public static final float DAMAGE_FACTOR = 0.6f;
	/** Items counted as daggers. */
	public static final TagKey<Item> DAGGERS = TagKey.create(Registries.ITEM,
			ResourceLocation.fromNamespaceAndPath("rpg_series", "weapon_type/dagger"));

	/**
	 * Save-data key for the damage field.
	 */
	private static final String TAG_DAMAGE = "Damage";

	/**
	 * Zero for knives built through the registry constructor until readAdditionalSaveData restores
	 * it.
	 */
	private float damage;

	/**
	 * This is the constructor the entity type's factory uses, for example for loading or client
	 * copies. It leaves damage at zero.
	 */
	public ThrowingKnife(EntityType<? extends ThrowingKnife> type, Level level) {
		super(type, level);
	}

	public ThrowingKnife(RenegadeEntity thrower, Level level) {
		super(ModEntityTypes.THROWING_KNIFE.get(), thrower, level);
		// Example: a thrower with 5 attack damage makes a knife dealing 3.0 before enchantments.
		this.damage = (float) thrower.getAttributeValue(Attributes.ATTACK_DAMAGE) * DAMAGE_FACTOR;
		// Show a held dagger as the knife's item, an iron sword otherwise.
		ItemStack held = thrower.getMainHandItem().is(DAGGERS) ? thrower.getMainHandItem()
				: thrower.getOffhandItem();
		// A main-hand dagger takes priority over the off hand. copyWithCount(1) keeps the
		// thrower's own stack from being changed.
		setItem(held.is(DAGGERS) ? held.copyWithCount(1) : new ItemStack(Items.IRON_SWORD));
	}

	/** Throws a knife from {@code thrower} toward the centre of {@code target}. */
	public static void throwAt(RenegadeEntity thrower, LivingEntity target) {
		// The superclass constructor sets the thrower as owner and places the knife near the
		// thrower's eyes.
		ThrowingKnife knife = new ThrowingKnife(thrower, thrower.level());
		Vec3 origin = knife.position();
		Vec3 aim = target.getBoundingBox().getCenter();
		// The raw offset is not normalised here. shoot scales it to SPEED, and zero inaccuracy
		// gives no spread.
		knife.shoot(aim.x - origin.x, aim.y - origin.y, aim.z - origin.z, SPEED, 0.0f);
		thrower.level().addFreshEntity(knife);
		// The pitch falls between 1.4 and 1.6 so repeated throws sound slightly different.
		thrower.playSound(SoundEvents.TRIDENT_THROW.value(), 0.8f, 1.4f + thrower.getRandom().nextFloat() * 0.2f);
	}

	@Override
	protected Item getDefaultItem() {
		return Items.IRON_SWORD;
	}

	/** Knives fly straight. */
	@Override
	protected double getDefaultGravity() {
		return 0.0;
	}

	@Override
	public void tick() {
		super.tick();
		// Removal happens only on the server. Client copies disappear when the removal syncs.
		if (!level().isClientSide() && tickCount > LIFETIME) {
			discard();
		}
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		// Knives with no owner, or with an owner that is not a renegade, fall back to the vanilla
		// rule alone.
		return super.canHitEntity(target)
				&& (!(getOwner() instanceof RenegadeEntity thrower) || thrower.canHarm(target));
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		Entity target = result.getEntity();
		// If there is no living owner, the damage source carries no causing entity.
		LivingEntity thrower = getOwner() instanceof LivingEntity living ? living : null;
		DamageSource source = damageSources().mobProjectile(this, thrower);
		// Enchantments on the knife's item modify the damage on the server.
		float hit = level() instanceof ServerLevel serverLevel
				? EnchantmentHelper.modifyDamage(serverLevel, getItem(), target, source, damage) : damage;
		// Post-attack enchantment effects and the hit sound happen only when the target actually
		// accepted the damage.
		if (target.hurt(source, hit)) {
			if (level() instanceof ServerLevel serverLevel) {
				EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, target, source, getItem());
			}
			playSound(SoundEvents.TRIDENT_HIT, 1.0f, 1.2f);
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		super.onHitBlock(result);
		playSound(SoundEvents.TRIDENT_HIT_GROUND, 0.8f, 1.3f);
	}

	@Override
	protected void onHit(HitResult result) {
		// super.onHit dispatches to onHitEntity or onHitBlock first, so damage and sounds run
		// before the discard.
		super.onHit(result);
		if (!level().isClientSide()) {
			discard();
		}
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Saving the damage lets a reloaded knife keep the value computed from its thrower.
		tag.putFloat(TAG_DAMAGE, damage);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		damage = tag.getFloat(TAG_DAMAGE);
	}
}
