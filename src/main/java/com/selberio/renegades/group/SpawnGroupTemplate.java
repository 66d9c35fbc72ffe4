package com.selberio.renegades.group;

import com.selberio.renegades.equipment.EquipmentConditions;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * A group as loaded from data/&lt;namespace&gt;/renegades/spawn_groups/*.json:
 * a leader, the probability weight and any escort members. Each member has an own count range.
 */
public record SpawnGroupTemplate(ResourceLocation id, EntityType<?> leader, int weight,
                                 EquipmentConditions conditions,
                                 List<Member> members)
{
    /** Between {@code min} and {@code max} members of one entity type. */
    public record Member(EntityType<?> entity, int min, int max)
    {
    }
}
