// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.api.spell.fx.ParticleGroup.
package net.spell_engine.api.spell.fx;

import javax.annotation.Nullable;

/** One particle emission of a spell effect. */
public class ParticleGroup {
    @Nullable
    public Batch batch;

    public ParticleGroup copy() {
        ParticleGroup copy = new ParticleGroup();
        copy.batch = batch == null ? null : batch.copy();
        return copy;
    }

    /** What is emitted: particle type id, how many, how fast and how far spread. */
    public static class Batch {
        @Nullable
        public String particle_id;
        public Shape shape = Shape.SPHERE;
        public float count = 1.0F;
        public float min_speed;
        public float max_speed;
        public float extent;
        /** When true the extent is set to the range of the effect when the visuals are resolved. */
        public boolean extent_from_range;

        Batch copy() {
            Batch copy = new Batch();
            copy.particle_id = particle_id;
            copy.shape = shape;
            copy.count = count;
            copy.min_speed = min_speed;
            copy.max_speed = max_speed;
            copy.extent = extent;
            copy.extent_from_range = extent_from_range;
            return copy;
        }
    }

    /** How the particles are spread: a ball, an upright column, or a tube along the facing. */
    public enum Shape {
        SPHERE,
        PILLAR,
        PIPE
    }
}
