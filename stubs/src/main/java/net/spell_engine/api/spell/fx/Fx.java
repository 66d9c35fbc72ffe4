// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.api.spell.fx.Fx.
package net.spell_engine.api.spell.fx;

import java.util.ArrayList;
import java.util.List;

public final class Fx {
    private Fx() {
    }

    /** The particles of one effect. */
    public static class Visuals {
        public List<ParticleGroup> particles = new ArrayList<>();

        /** A copy with the range-bound extents set to the context's range. */
        public Visuals resolved(Context context) {
            Visuals resolved = new Visuals();
            for (ParticleGroup group : particles) {
                ParticleGroup copy = group.copy();
                if (copy.batch != null && copy.batch.extent_from_range) {
                    copy.batch.extent = context.range();
                }
                resolved.particles.add(copy);
            }
            return resolved;
        }
    }

    /** What visuals are resolved against. */
    public record Context(float range) {
        public static Context ofRange(float range) {
            return new Context(range);
        }
    }
}
