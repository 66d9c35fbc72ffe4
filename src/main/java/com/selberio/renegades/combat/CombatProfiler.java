package com.selberio.renegades.combat;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Opt-in cost meter for the combat AI. When disabled the hooks cost a single branch; while a report is
 * running they accumulate nanoseconds and call counts per named section.
 *
 * <p>The counters are plain statics without synchronisation.
 */
public final class CombatProfiler {
    /** The measured sections, from the whole entity tick down to the individual branches within it. */
    public enum Section {
        ENTITY_TICK("entity tick (vanilla AI, pathfinding, physics + brain)"),
        BRAIN("brain tick"),
        STIMULUS("stimulus (line of sight)"),
        DECIDE("decisions + movement"),
        ACTIONS("actions (swings, hits)"),
        HAZARD("hazard checks"),
        PATH("path checks (unreachable target)");

        private final String label;

        Section(String label) {
            this.label = label;
        }
    }

    private static boolean enabled;
    private static long startTick;
    /** Per-section: {@code [totalNanos, calls]}. */
    private static final Map<Section, long[]> TOTALS = new EnumMap<>(Section.class);

    private CombatProfiler() {}

    public static boolean enabled() {
        return enabled;
    }

    /** The timestamp to hand back to {@link #end}, or 0 when not measuring. */
    public static long start() {
        return enabled ? System.nanoTime() : 0L;
    }

    /** Closes a section opened with {@link #start}; does nothing when not measuring. */
    public static void end(Section section, long startNanos) {
        if (enabled) {
            // The {nanos, calls} pair is created on a section's first close after begin.
            long[] total = TOTALS.computeIfAbsent(section, key -> new long[2]);
            total[0] += System.nanoTime() - startNanos;
            total[1] += 1;
        }
    }

    /** Discards any previous totals and starts measuring at the given server tick. */
    public static void begin(long serverTick) {
        TOTALS.clear();
        startTick = serverTick;
        enabled = true;
    }

    /** Stops measuring and renders the summary. Means are per server tick since {@link #begin}. */
    public static String finish(long serverTick) {
        enabled = false;
        // The floor of one tick keeps the per-tick means from dividing by zero when finish runs in
        // the same tick as begin, or in an earlier one.
        long ticks = Math.max(1L, serverTick - startTick);

        StringJoiner report = new StringJoiner("\n");
        report.add(String.format(Locale.ROOT,
                "Renegade AI over %d ticks (ms per server tick | calls per tick | µs per call):", ticks));
        // Rows follow the enum's declaration order; sections never closed since begin have no
        // entry and are left out.
        for (Section section : Section.values()) {
            long[] total = TOTALS.get(section);
            if (total != null) {
                report.add(String.format(Locale.ROOT, "  %-55s %6.3f ms | %6.1f | %6.1f µs",
                        section.label,
                        total[0] / 1_000_000.0 / ticks,
                        (double) total[1] / ticks,
                        (total[0] / 1_000.0) / Math.max(1L, total[1])));
            }
        }
        return report.toString();
    }
}
