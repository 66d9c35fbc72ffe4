// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player (no inventory beyond the equipment slots).
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.moveTo((double) pos.getX() + 0.5, (double) (pos.getY() + 1), (double) pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The game's player attributes also include attack speed, luck and the block and entity
        // interaction ranges; this stub adds only attack damage 1 and movement speed 0.1.
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    public abstract boolean isCreative();

    @Override
    public boolean hasInfiniteMaterials() {
        return this.isCreative();
    }

    @Override
    public abstract boolean isSpectator();

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !this.isCreative() && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Creative mode stands in for the game's abilities.invulnerable test. The game also makes
        // players immune to drowning, fall, fire and freeze damage when the matching game rule is
        // off; those checks are absent here.
        return super.isInvulnerableTo(source)
                || this.isCreative() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source) || this.isDeadOrDying()) {
            return false;
        }
        this.noActionTime = 0;
        if (source.scalesWithDifficulty()) {
            Difficulty difficulty = this.level().getDifficulty();
            if (difficulty == Difficulty.PEACEFUL) {
                amount = 0.0F;
            } else if (difficulty == Difficulty.EASY) {
                amount = Math.min(amount / 2.0F + 1.0F, amount);
            } else if (difficulty == Difficulty.HARD) {
                amount = amount * 3.0F / 2.0F;
            }
        }
        return amount == 0.0F ? false : super.hurt(source, amount);
    }
}
