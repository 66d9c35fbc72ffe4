// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.UseAnim.
package net.minecraft.world.item;

/**
 * Only four of the game's values; EAT, DRINK, SPEAR and the others are absent, so ordinals differ
 * from the game.
 */
public enum UseAnim {
    NONE,
    BLOCK,
    BOW,
    CROSSBOW
}
