package com.selberio.renegades.group;

/**
 * Counts what the spawner's attempts ended in, over a measurement window started by {@link #reset}.
 */
public final class SpawnStats {
    /** How one attempt ended. */
    public enum Result { FAILED_CHANCE, NO_POSITION, NO_BIOME, CAPPED, IN_COLONY, SPAWNED }

    /**
     * These are plain static fields with no synchronization, so the counts are only consistent
     * when every call comes from one thread.
     */
    private static long startTick;
    private static long attempts;
    private static long failedChance;
    private static long noPosition;
    private static long noBiome;
    private static long capped;
    private static long inColony;
    private static long membersInColony;
    private static long leaders;
    private static long members;

    private SpawnStats() {}

    /** Starts a fresh measurement window at {@code now}, clearing every count. */
    public static void reset(long now) {
        startTick = now;
        attempts = failedChance = noPosition = noBiome = capped = inColony = 0;
        membersInColony = leaders = members = 0;
    }

    public static void recordAttempt(Result result) {
        // Every result counts as one attempt, so the six result counters always add up to
        // attempts. A SPAWNED result counts as one leader.
        attempts++;
        switch (result) {
            case FAILED_CHANCE -> failedChance++;
            case NO_POSITION -> noPosition++;
            case NO_BIOME -> noBiome++;
            case CAPPED -> capped++;
            case IN_COLONY -> inColony++;
            case SPAWNED -> leaders++;
        }
    }

    /** Counts a group member that ended up inside a colony. */
    public static void recordMemberInColony() {
        // This is not an attempt. It is counted apart from inColony, which counts attempts refused
        // for a colony.
        membersInColony++;
    }

    public static void recordMembers(int count) {
        // Members are added in bulk and kept apart from leaders.
        members += count;
    }

    /** A point-in-time read, with the window's age so the others can be turned into rates. */
    public static Snapshot snapshot(long now) {
        // The age is negative if now is earlier than the reset tick; perHour guards against that.
        return new Snapshot(now - startTick,
                attempts, failedChance, noPosition, noBiome, capped, inColony, membersInColony, leaders, members);
    }

    /** One measurement window's counts. {@code ticks} is its age; everything else accumulates inside it. */
    public record Snapshot(
            long ticks, long attempts, long failedChance, long noPosition, long noBiome, long capped,
            long inColony, long membersInColony, long leaders, long members) {

        /** A count scaled to an hour (72000 ticks). */
        public double perHour(long count) {
            // Example: 30 over 36000 ticks gives 60 per hour. An age of zero or less gives 0
            // instead of dividing by it.
            return ticks <= 0 ? 0 : count * 72_000.0 / ticks;
        }
    }
}
