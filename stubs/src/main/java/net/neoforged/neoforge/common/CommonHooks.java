// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.CommonHooks: the attribute sets that
// EntityAttributeCreationEvent gave the mods' entity types.
package net.neoforged.neoforge.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public class CommonHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();

    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        // Returns the mutable map itself; NeoForge returns an unmodifiable view.
        return FORGE_ATTRIBUTES;
    }
}
