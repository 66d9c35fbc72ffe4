// Part of the stand-in host, not a Minecraft class: the host's output lines (spawn, hurt, death, drop,
// message to the player, command answer), printed one a line to standard output.
package host;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class Output {
    @Nullable
    private static volatile Consumer<String> recorder;

    private Output() {
    }

    /** Prints one host line (and hands it to the recorder a test has set). */
    public static void line(String text) {
        System.out.println(text);
        Consumer<String> current = recorder;
        if (current != null) {
            current.accept(text);
        }
    }

    /** Sets (or with null clears) where the lines are also handed. */
    public static void setRecorder(@Nullable Consumer<String> lines) {
        recorder = lines;
    }

    /** How a line names an entity: its number and type, e.g. {@code #2 renegades:warrior}. */
    public static String name(@Nullable Entity entity) {
        return entity == null ? "nobody" : "#" + entity.getId() + " " + EntityType.getKey(entity.getType());
    }
}
