// Part of the stand-in host, not a Minecraft or NeoForge class: the launcher. It boots the mod as
// NeoForge and a dedicated server would (see Host), then runs console lines from standard input;
// at the end of the input it stops the server. With --client it also starts the client side (ClientHost).
//   host.Launcher [--mods id,id,...] [--client] [--colony x,z,radius]
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public final class Launcher {
    /** {@code --colony x,z,radius}: a MineColonies colony founded at start when {@code minecolonies} is loaded. */
    @Nullable
    static int[] colony;

    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        // The mod's log (slf4j-simple) goes to the same output as the host's lines.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Set<String> mods = new LinkedHashSet<>();
        boolean client = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--mods" -> mods.addAll(Set.of(value(args, ++i).split(",")));
                case "--client" -> client = true;
                case "--colony" -> {
                    String[] parts = value(args, ++i).split(",");
                    colony = new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
                }
                default -> throw new IllegalArgumentException("Unknown option " + args[i]
                        + "; options: --mods id,id,... --client --colony x,z,radius");
            }
        }
        Host host = Host.boot(mods, Path.of("run"), client);
        if (colony != null && ModList.get().isLoaded("minecolonies")) {
            ColonyManager.INSTANCE.createColony(host.level(), new BlockPos(colony[0], Level.GROUND_TOP + 1, colony[1]), colony[2]);
            Output.line("[host] MineColonies colony at " + colony[0] + " " + colony[1] + ", claiming " + colony[2] + " blocks around");
        } else if (colony != null) {
            Output.line("[host] --colony ignored: MineColonies is not loaded (--mods minecolonies)");
        }
        Output.line("[host] server started; console lines from standard input, end of input stops the server");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                // As a server console does, a failing command is reported and the server runs on.
                Output.line("[error] " + line + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        host.stop();
        Output.line("[host] server stopped");
    }

    private static String value(String[] args, int i) {
        if (i >= args.length) {
            throw new IllegalArgumentException(args[i - 1] + " needs a value");
        }
        return args[i];
    }
}
