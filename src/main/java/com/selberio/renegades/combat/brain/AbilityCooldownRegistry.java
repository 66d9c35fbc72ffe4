package com.selberio.renegades.combat.brain;

import java.util.HashMap;
import java.util.Map;

public final class AbilityCooldownRegistry {

    private final Map<String, Integer> cooldownsInTicks = new HashMap<>();

    public boolean isReady(String id) {
        return cooldownsInTicks.getOrDefault(id, 0) <= 0;
    }

    public void trigger(String id, int durationTicks) {
        // At least 1, so a zero or negative duration still blocks until the next tick.
        cooldownsInTicks.put(id, Math.max(1, durationTicks));
    }

    public void tick() {
        cooldownsInTicks.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
    }

    public int remaining(String id) {
        return cooldownsInTicks.getOrDefault(id, 0);
    }

    /** Clears a cooldown outright. */
    public void clear(String id) {
        cooldownsInTicks.put(id, 0);
    }

    /**
     * Scales every running cooldown by {@code factor}, rounding down.
     * Zero stays zero, so nothing that is ready becomes not-ready.
     */
    public void scaleRunning(double factor) {
        // A running cooldown can become ready, e.g. 1 tick * 0.5 floors to 0, and 9 * 0.5 gives 4.
        cooldownsInTicks.replaceAll((id, ticks) -> ticks <= 0 ? 0 : (int) Math.floor(ticks * factor));
    }
}
