// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.enchantment.EnchantmentHelper: the static members the mod
// calls, computed from the enchantments on the stacks.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

public class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    @FunctionalInterface
    interface EnchantmentVisitor {
        void accept(Holder<Enchantment> enchantment, int level);
    }

    @FunctionalInterface
    interface EnchantmentInSlotVisitor {
        void accept(Holder<Enchantment> enchantment, int level, EnchantedItemInUse item);
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    private static void runIterationOnItem(ItemStack stack, EnchantmentVisitor visitor) {
        for (Map.Entry<Holder<Enchantment>, Integer> entry : stack.getEnchantments().entrySet()) {
            visitor.accept(entry.getKey(), entry.getValue());
        }
    }

    private static void runIterationOnItem(ItemStack stack, EquipmentSlot slot, LivingEntity owner,
            EnchantmentInSlotVisitor visitor) {
        if (stack.isEmpty()) {
            return;
        }
        for (Map.Entry<Holder<Enchantment>, Integer> entry : stack.getEnchantments().entrySet()) {
            if (entry.getKey().value().matchingSlot(slot)) {
                visitor.accept(entry.getKey(), entry.getValue(), new EnchantedItemInUse(stack, slot, owner));
            }
        }
    }

    private static void runIterationOnEquipment(LivingEntity entity, EnchantmentInSlotVisitor visitor) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            runIterationOnItem(entity.getItemBySlot(slot), slot, entity, visitor);
        }
    }

    /** Whether any enchantment on the stack has an effect of this kind. */
    public static boolean has(ItemStack stack, DataComponentType<?> effectType) {
        for (Holder<Enchantment> enchantment : stack.getEnchantments().keySet()) {
            if (enchantment.value().effects().containsKey(effectType)) {
                return true;
            }
        }
        return false;
    }

    /** The damage after the weapon's damage effects (sharpness and the like). */
    public static float modifyDamage(ServerLevel level, ItemStack tool, Entity target, DamageSource source, float damage) {
        float[] value = {damage};
        // Every DAMAGE effect applies, and level and source go unused; the game first tests each
        // effect's loot conditions against a context built from them and the target.
        runIterationOnItem(tool, (enchantment, lvl) -> {
            for (EnchantmentValueEffect effect : enchantment.value().getEffects(EnchantmentEffectComponents.DAMAGE)) {
                value[0] = effect.process(lvl, target.getRandom(), value[0]);
            }
        });
        return value[0];
    }

    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            doPostAttackEffectsWithItemSource(level, target, source, attacker.getWeaponItem());
        } else {
            doPostAttackEffectsWithItemSource(level, target, source, null);
        }
    }

    /** Post-attack effects of the victim's equipment, then of the attacking item. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source,
            @Nullable ItemStack itemSource) {
        if (target instanceof LivingEntity victim) {
            runIterationOnEquipment(victim, (enchantment, lvl, item) ->
                    doPostAttack(level, enchantment.value(), lvl, item, EnchantmentTarget.VICTIM, target, source));
        }
        if (itemSource != null && source.getEntity() instanceof LivingEntity attacker) {
            runIterationOnItem(itemSource, EquipmentSlot.MAINHAND, attacker, (enchantment, lvl, item) ->
                    doPostAttack(level, enchantment.value(), lvl, item, EnchantmentTarget.ATTACKER, target, source));
        }
    }

    private static void doPostAttack(ServerLevel level, Enchantment enchantment, int lvl, EnchantedItemInUse item,
            EnchantmentTarget target, Entity victim, DamageSource source) {
        for (TargetedConditionalEffect<EnchantmentEntityEffect> effect
                : enchantment.getEffects(EnchantmentEffectComponents.POST_ATTACK)) {
            if (effect.enchanted() != target) {
                continue;
            }
            Entity affected = switch (effect.affected()) {
                case ATTACKER -> source.getEntity();
                case DAMAGING_ENTITY -> source.getDirectEntity();
                case VICTIM -> victim;
            };
            if (affected != null) {
                effect.effect().apply(level, lvl, item, affected, affected.position());
            }
        }
    }

    /**
     * The equipment drop chance after the EQUIPMENT_DROPS effects (looting and the like): those of
     * {@code entity}'s own equipment aimed at itself, then those of the attacker's equipment.
     */
    public static float processEquipmentDropChance(ServerLevel level, LivingEntity entity, DamageSource source,
            float chance, EquipmentSlot slot) {
        float[] value = {chance};
        RandomSource random = entity.getRandom();
        runIterationOnEquipment(entity, (enchantment, lvl, item) -> {
            for (TargetedConditionalEffect<EnchantmentValueEffect> effect
                    : enchantment.value().getEffects(EnchantmentEffectComponents.EQUIPMENT_DROPS)) {
                if (effect.enchanted() == EnchantmentTarget.VICTIM && effect.affected() == EnchantmentTarget.VICTIM) {
                    value[0] = effect.effect().process(lvl, random, value[0]);
                }
            }
        });
        if (source.getEntity() instanceof LivingEntity attacker) {
            runIterationOnEquipment(attacker, (enchantment, lvl, item) -> {
                for (TargetedConditionalEffect<EnchantmentValueEffect> effect
                        : enchantment.value().getEffects(EnchantmentEffectComponents.EQUIPMENT_DROPS)) {
                    if (effect.enchanted() == EnchantmentTarget.ATTACKER
                            && effect.affected() == EnchantmentTarget.VICTIM) {
                        value[0] = effect.effect().process(lvl, random, value[0]);
                    }
                }
            });
        }
        return value[0];
    }

    /** Crossbow charge time in seconds after the CROSSBOW_CHARGE_TIME effects (quick charge). */
    public static float modifyCrossbowChargingTime(ItemStack stack, LivingEntity entity, float time) {
        float[] value = {time};
        runIterationOnItem(stack, (enchantment, lvl) -> {
            for (EnchantmentValueEffect effect
                    : enchantment.value().getEffects(EnchantmentEffectComponents.CROSSBOW_CHARGE_TIME)) {
                value[0] = effect.process(lvl, entity.getRandom(), value[0]);
            }
        });
        return Math.max(0.0F, value[0]);
    }

    /** Enchants the stack as an enchanting table would at {@code level}, from the given set or every enchantment. */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registries,
            Optional<? extends HolderSet<Enchantment>> options) {
        Stream<Holder<Enchantment>> possible = options.isPresent()
                ? options.get().stream()
                : registries.registryOrThrow(Registries.ENCHANTMENT).holders().map(holder -> holder);
        // A plain book is enchanted in place here; the game first turns it into an enchanted book
        // copy and returns that.
        for (EnchantmentInstance instance : selectEnchantment(random, stack, level, possible)) {
            stack.enchant(instance.enchantment, instance.level);
        }
        return stack;
    }

    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int level,
            Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> chosen = new ArrayList<>();
        int enchantability = stack.getItem().getEnchantmentValue();
        if (enchantability <= 0) {
            return chosen;
        }
        level += 1 + random.nextInt(enchantability / 4 + 1) + random.nextInt(enchantability / 4 + 1);
        float spread = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        level = Mth.clamp(Math.round((float) level + (float) level * spread), 1, Integer.MAX_VALUE);
        List<EnchantmentInstance> available = getAvailableEnchantmentResults(level, stack, possible);
        if (!available.isEmpty()) {
            pickWeighted(random, available).ifPresent(chosen::add);
            while (random.nextInt(50) <= level) {
                if (!chosen.isEmpty()) {
                    filterCompatibleEnchantments(available, chosen.getLast());
                }
                if (available.isEmpty()) {
                    break;
                }
                pickWeighted(random, available).ifPresent(chosen::add);
                level /= 2;
            }
        }
        return chosen;
    }

    public static void filterCompatibleEnchantments(List<EnchantmentInstance> instances, EnchantmentInstance chosen) {
        instances.removeIf(instance -> !Enchantment.areCompatible(chosen.enchantment, instance.enchantment));
    }

    /** For each enchantment that fits the stack, the highest level whose cost range holds {@code level}. */
    public static List<EnchantmentInstance> getAvailableEnchantmentResults(int level, ItemStack stack,
            Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> results = new ArrayList<>();
        // Books get no exception here; in the game a book passes this filter for every
        // enchantment, not only those whose primary items include it.
        possible.filter(holder -> holder.value().isPrimaryItem(stack)).forEach(holder -> {
            Enchantment enchantment = holder.value();
            for (int lvl = enchantment.getMaxLevel(); lvl >= enchantment.getMinLevel(); lvl--) {
                if (level >= enchantment.getMinCost(lvl) && level <= enchantment.getMaxCost(lvl)) {
                    results.add(new EnchantmentInstance(holder, lvl));
                    break;
                }
            }
        });
        return results;
    }

    private static Optional<EnchantmentInstance> pickWeighted(RandomSource random, List<EnchantmentInstance> instances) {
        int total = 0;
        for (EnchantmentInstance instance : instances) {
            total += instance.enchantment.value().getWeight();
        }
        if (total <= 0) {
            return Optional.empty();
        }
        int roll = random.nextInt(total);
        for (EnchantmentInstance instance : instances) {
            roll -= instance.enchantment.value().getWeight();
            if (roll < 0) {
                return Optional.of(instance);
            }
        }
        return Optional.empty();
    }
}
