/*
 * Gives the rogue a plain ground navigator built only from the mob itself.
 */
package com.selberio.renegades.entity.ai;

import com.selberio.renegades.entity.RogueRenegade;

import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

/**
 * The rogue's own ground path navigation, returned by {@link RogueRenegade#createNavigation}.
 * The game builds it from the mob's constructor, before the rogue's own fields are set, so it
 * takes nothing from them: only the mob and the level it already stands in.
 */
public class RogueNavigation extends GroundPathNavigation {

    public RogueNavigation(RogueRenegade rogue) {
        // The level comes from the mob, since the navigator is built before the rogue's own fields
        // are set.
        super(rogue, rogue.level());
    }
}
