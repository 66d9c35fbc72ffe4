package com.selberio.renegades.combat.brain;

/**
 * A state a {@link MobBrain} can be in; brains declare their states as enums implementing this interface.
 */
public interface BrainState {

	String id();

	/** Whether this state is terminal. */
	default boolean isTerminal() {
		// States are non-terminal unless an enum overrides this.
		return false;
	}
}
