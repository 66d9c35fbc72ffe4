// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ShieldItem.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

/**
 * use is not overridden, so it passes as Item.use does, while the game's shield starts being used
 * so the holder can block.
 */
public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }
}
