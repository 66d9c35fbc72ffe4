// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.dimension.DimensionType (only the parts this world uses:
// sky light, ceiling, build height; the moon phases for local difficulty).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, int minY, int height, int logicalHeight) {
    public static final float[] MOON_BRIGHTNESS_PER_PHASE = new float[]{1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    public int moonPhase(long dayTime) {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    /** Sun angle as a fraction of a turn (0 at noon, 0.5 at midnight), as the game computes it. */
    public float timeOfDay(long dayTime) {
        // The game's version uses a set fixed time instead; here day time always applies.
        double fraction = (double) dayTime / 24000.0 - 0.25;
        fraction -= Math.floor(fraction);
        double eased = 0.5 - Math.cos(fraction * Math.PI) / 2.0;
        return (float) (fraction * 2.0 + eased) / 3.0F;
    }
}
