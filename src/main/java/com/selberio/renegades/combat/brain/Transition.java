package com.selberio.renegades.combat.brain;

import java.util.function.Predicate;

/**
 * A switch from one brain state to another once {@code condition} has held for {@code ticks}
 * brain ticks in a row.
 */
public record Transition(BrainState from, Predicate<AIStimulus> condition, BrainState to, int ticks) {
}
