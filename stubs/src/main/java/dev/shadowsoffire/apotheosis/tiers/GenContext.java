// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.tiers.GenContext.
package dev.shadowsoffire.apotheosis.tiers;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/** What a loot roll is made for: the random source, the player and the position. */
public record GenContext(RandomSource rand, Player player, BlockPos pos) {
    public static GenContext forPlayerAtPos(RandomSource rand, Player player, BlockPos pos) {
        return new GenContext(rand, player, pos);
    }
}
