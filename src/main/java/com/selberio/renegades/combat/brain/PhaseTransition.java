package com.selberio.renegades.combat.brain;

import java.util.function.Predicate;

/**
 * A one-way step of a fight, such as an enrage: {@code onEnter} runs once, the first brain tick
 * {@code condition} holds.
 */
public record PhaseTransition(String id, Predicate<AIStimulus> condition, Runnable onEnter) {
}
