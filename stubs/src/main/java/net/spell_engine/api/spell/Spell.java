// Stand-in for Spell Engine (1.21.1)'s net.spell_engine.api.spell.Spell.
package net.spell_engine.api.spell;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.spell_engine.api.spell.fx.Fx;
import net.spell_engine.api.spell.fx.ParticleGroup;
import net.spell_engine.api.spell.fx.Sound;

/** A spell as read from a data pack: plain public fields, the parts Renegades reads for the look of its casts. */
public class Spell {
    public float range;
    @Nullable
    public Active active;
    public Release release = new Release();
    @Nullable
    public Delivery deliver;
    public List<Impact> impacts = new ArrayList<>();

    public static class Active {
        public Cast cast = new Cast();

        public static class Cast {
            public List<ParticleGroup> particles = new ArrayList<>();
            @Nullable
            public Sound start_sound;
            @Nullable
            public Sound sound;
        }
    }

    public static class Release {
        @Nullable
        public Fx.Visuals visuals;
        @Nullable
        public Sound sound;
    }

    public static class Delivery {
        public Type type = Type.DIRECT;
        @Nullable
        public ShootProjectile projectile;
        @Nullable
        public Meteor meteor;

        public enum Type {
            DIRECT,
            PROJECTILE,
            METEOR
        }

        public static class ShootProjectile {
            public LaunchProperties launch_properties = new LaunchProperties();
            public ProjectileData projectile = new ProjectileData();
        }

        public static class LaunchProperties {
            @Nullable
            public Sound sound;
        }

        public static class Meteor {
            public ProjectileData projectile = new ProjectileData();
        }
    }

    public static class Impact {
        @Nullable
        public Fx.Visuals visuals;
        @Nullable
        public Sound sound;
    }

    public static class ProjectileData {
        @Nullable
        public Client client_data;
        @Nullable
        public Sound travel_sound;
        public int travel_sound_interval;

        public static class Client {
            @Nullable
            public ProjectileModel composite_model;
            public List<ParticleGroup> travel_particles = new ArrayList<>();
        }
    }

    /** The models a flying projectile is drawn with. */
    public static class ProjectileModel {
        public List<Model> models = new ArrayList<>();

        public static class Model {
            /** An item id whose model is drawn. */
            @Nullable
            public String model_id;
            public float scale = 1.0F;
            public float rotate_degrees_per_tick;
        }
    }
}
