// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.EntityAnchorArgument (only the Anchor enum).
package net.minecraft.commands.arguments;

import java.util.function.BiFunction;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    private EntityAnchorArgument() {
    }

    public enum Anchor {
        FEET("feet", (position, entity) -> position),
        EYES("eyes", (position, entity) -> new Vec3(position.x, position.y + (double) entity.getEyeHeight(), position.z));

        private final String name;
        private final BiFunction<Vec3, Entity, Vec3> transform;

        Anchor(String name, BiFunction<Vec3, Entity, Vec3> transform) {
            this.name = name;
            this.transform = transform;
        }

        public static Anchor getByName(String name) {
            for (Anchor anchor : values()) {
                if (anchor.name.equals(name)) {
                    return anchor;
                }
            }
            return null;
        }

        public Vec3 apply(Entity entity) {
            return this.transform.apply(entity.position(), entity);
        }
    }
}
