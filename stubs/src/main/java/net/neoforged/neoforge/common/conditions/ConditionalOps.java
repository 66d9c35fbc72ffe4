// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.conditions.ConditionalOps.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.DynamicOps;

/**
 * The ops a data-pack loader reads its files with, carrying the condition context. In NeoForge
 * it is a {@code RegistryOps}; here it is only handed to {@link ICondition#conditionsMatched},
 * which reads the JSON itself.
 */
public class ConditionalOps<T> {
    private final DynamicOps<T> ops;
    private final ICondition.IContext context;

    public ConditionalOps(DynamicOps<T> ops, ICondition.IContext context) {
        this.ops = ops;
        this.context = context;
    }
}
