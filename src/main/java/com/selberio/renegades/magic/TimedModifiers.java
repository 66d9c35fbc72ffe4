/*
 * Adds an attribute modifier to a living entity and removes it after a number of ticks through
 * TickScheduler. EXPIRY holds the latest expiry tick for each entity and modifier id. Each
 * scheduled removal checks that tick and gives up if a later apply has pushed it further out, so
 * repeated applies extend the effect rather than cut it short.
 */
package com.selberio.renegades.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Temporary attribute modifiers for abilities that need duration rather than instant damage.
 *
 * <p>Expirations are scheduled explicitly; a re-applied modifier extends its expiry, and only
 * the latest scheduled removal takes effect.
 */
public final class TimedModifiers {

    /**
     * Weak keys stop this table from holding on to entities that are otherwise gone. Each inner
     * map goes from modifier id to the game tick at which that modifier expires.
     */
    private static final Map<LivingEntity, Map<ResourceLocation, Long>> EXPIRY = new WeakHashMap<>();

    private TimedModifiers() {}

    public static boolean apply(ServerLevel level,
                                LivingEntity target,
                                ResourceLocation attributeId,
                                ResourceLocation modifierId,
                                double amount,
                                AttributeModifier.Operation operation,
                                int durationTicks) {
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(attributeId).map(holder -> holder).orElse(null);
        AttributeInstance instance = attribute == null ? null : target.getAttribute(attribute);
        // Returns false without scheduling anything when the attribute id is not registered or the
        // target has no instance of that attribute.
        if (instance == null) {
            return false;
        }

        // Removing first lets a re-apply replace an existing modifier with the same id, possibly
        // with a new amount or operation.
        instance.removeModifier(modifierId);
        instance.addTransientModifier(new AttributeModifier(modifierId, amount, operation));

        long until = level.getGameTime() + durationTicks;
        EXPIRY.computeIfAbsent(target, ignored -> new HashMap<>()).put(modifierId, until);
        TickScheduler.schedule(level, durationTicks, () -> {
            Map<ResourceLocation, Long> modifiers = EXPIRY.get(target);
            Long expiry = modifiers == null ? null : modifiers.get(modifierId);
            // Example: applied at tick 100 for 40 ticks (expiry 140), then re-applied at 120 for
            // 40 (expiry 160). The first removal fires at 140, sees 160 and returns. The second
            // fires at 160 and removes the modifier.
            if (expiry == null || expiry > level.getGameTime()) {
                return;
            }

            modifiers.remove(modifierId);
            instance.removeModifier(modifierId);
        });
        return true;
    }
}
