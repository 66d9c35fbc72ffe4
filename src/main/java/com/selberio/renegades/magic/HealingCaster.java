package com.selberio.renegades.magic;

import net.minecraft.world.entity.LivingEntity;

/**
 * What a caster implements to be told its healing did something.
 *
 * <p>As an interface it is opt-in at the entity's declaration and costs nothing anywhere
 * else.
 */
public interface HealingCaster {

    /**
     * Called with the health actually restored, only when it is more than zero.
     */
    void onHealed(LivingEntity target, float amount);
}
