// Part of the stand-in host, not a Minecraft or NeoForge class: it does NeoForge's and the dedicated
// server's part for the mod. It loads the mod (once a JVM, as a game start does), starts a server with
// one flat overworld and one player, and runs console lines, ticking only when told.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selberio.renegades.Renegades;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    public static final String PLAYER_NAME = "Player";
    private static final long SEED = 0L;
    private static final BooleanSupplier HAVE_TIME = () -> true;
    private static final List<GameRules.Key<GameRules.BooleanValue>> RULES = List.of(GameRules.RULE_DOMOBSPAWNING,
            GameRules.RULE_MOBGRIEFING, GameRules.RULE_DAYLIGHT, GameRules.RULE_DOMOBLOOT);
    /** The mods the mod was loaded with (and "client" with the client side); null until the first boot. */
    @Nullable
    private static Set<String> loadedWith;
    @Nullable
    private static ClientHost clientHost;
    @Nullable
    private static IEventBus modBus;

    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final CommandSourceStack console;
    private CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    @Nullable
    private List<String> answers;
    private boolean stopped;

    /** Boots without the client side, with the run folder {@code run/}. */
    public static Host boot(Set<String> mods) {
        return boot(mods, Path.of("run"), false);
    }

    /** Boots without the client side. */
    public static Host boot(Set<String> mods, Path runDir) {
        return boot(mods, runDir, false);
    }

    /**
     * Loads the mod with the further mods {@code mods} marked as loaded, and with {@code client} its client
     * side too (the first call in a JVM does; later calls must ask for the same), then starts a new server
     * whose server config lives in {@code <runDir>/serverconfig}, with its player at the world spawn.
     */
    public static synchronized Host boot(Set<String> mods, Path runDir, boolean client) {
        loadMod(mods, client);
        return new Host(runDir);
    }

    /** The client side (renderers) when booted with it, else null. */
    @Nullable
    public static ClientHost clientHost() {
        return clientHost;
    }

    /** The mod bus the mod was loaded with (for events NeoForge posts again later, e.g. a creative tab's contents); null before the first boot. */
    @Nullable
    public static IEventBus modBus() {
        return modBus;
    }

    /** What NeoForge does at game start: the mod's construction, then the registry and setup events. */
    private static void loadMod(Set<String> mods, boolean client) {
        Set<String> with = new TreeSet<>(mods);
        if (client) {
            with.add("client");
        }
        if (loadedWith != null) {
            if (!loadedWith.equals(with)) {
                throw new IllegalStateException("The mod is loaded once a JVM; it was loaded with " + loadedWith);
            }
            return;
        }
        loadedWith = with;
        mods.forEach(ModList.get()::addLoaded);
        Bootstrap.bootStrap();
        StandInMods.construct();
        IEventBus modBus = BusBuilder.builder().build();
        Host.modBus = modBus;
        ModContainer container = new ModContainer(Renegades.MODID);
        new Renegades(modBus, container);
        // Only the registry, attribute-creation, spawn-placement and spawn-egg tab events are
        // posted at load, whereas NeoForge also posts further events at game start, such as
        // FMLCommonSetupEvent and EntityAttributeModificationEvent.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registry.freeze();
        }
        modBus.post(new EntityAttributeCreationEvent(CommonHooks.getAttributesView()));
        Map<EntityType<?>, RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?>> placements = new LinkedHashMap<>();
        modBus.post(new RegisterSpawnPlacementsEvent(placements));
        placements.forEach(Host::registerPlacement);
        if (client) {
            clientHost = ClientHost.start(modBus, container);
        }
        // Only the spawn-eggs tab's contents are built, once at load, whereas NeoForge posts this
        // event for every creative tab.
        BuildCreativeModeTabContentsEvent tab = modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.SPAWN_EGGS));
        Output.line("[creative tab] " + CreativeModeTabs.SPAWN_EGGS.location() + ": " + String.join(", ",
                tab.getParentEntries().stream().map(stack -> itemId(stack.getItem())).toList()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> void registerPlacement(EntityType<?> type, RegisterSpawnPlacementsEvent.MergedSpawnPredicate<?> placement) {
        RegisterSpawnPlacementsEvent.MergedSpawnPredicate<T> typed = (RegisterSpawnPlacementsEvent.MergedSpawnPredicate<T>) placement;
        SpawnPlacements.register((EntityType<T>) type, typed.getSpawnType(), typed.getHeightmapType(), typed.build());
    }

    /** What the dedicated server does at start: config, data packs, commands, the level, then the player. */
    private Host(Path runDir) {
        ConfigTracker.INSTANCE.loadServerConfigs(runDir.resolve("serverconfig"));
        ResourceManager resources = dataPacks();
        this.server = new MinecraftServer(RegistryDataLoader.load(resources), true, true);
        this.level = new ServerLevel(server, Level.OVERWORLD, SEED);
        level.setDefaultSpawnPos(new BlockPos(0, Level.GROUND_TOP + 1, 0), 0.0F);
        server.addLevel(level);
        CommandSource answer = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                answer(message.getString());
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return true;
            }
        };
        this.console = new CommandSourceStack(answer, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), level, 4,
                "Server", Component.literal("Server"), server, null);
        loadData(resources);
        // Only ServerStartedEvent is posted here, while a NeoForge server posts
        // ServerAboutToStartEvent and ServerStartingEvent before it.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        this.player = new ServerPlayer(server, level, new GameProfile(id, PLAYER_NAME));
        player.moveTo(Vec3.atBottomCenterOf(level.getSharedSpawnPos()));
        // The player is put straight into the player list and the level with no connection or
        // login step, unlike a real join, which goes through the player list's login handling.
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
    }

    private static ResourceManager dataPacks() {
        return new ClasspathResourceManager("data", Host.class.getClassLoader());
    }

    /** The data packs' part of a start or reload: the mods' listeners, the tags, then a new command tree. */
    private void loadData(ResourceManager resources) {
        Executor now = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        // The barrier never waits, so each listener prepares and applies before the next one
        // starts. A real reload finishes every listener's preparation before any of them applies.
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(barrier, resources, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, now, now).join();
        }
        TagLoader.bindAll(resources, server.registryAccess());
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(server.registryAccess(), false));
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    /** The console's command source (at the world spawn, permission level 4). */
    public CommandSourceStack console() {
        return console;
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** Runs {@code n} server ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(HAVE_TIME);
        }
    }

    /** Stops the server (once): ServerStoppedEvent. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            // Only ServerStoppedEvent is posted, with no world save and no ServerStoppingEvent,
            // which a real server stop posts first.
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        }
    }

    private void answer(String text) {
        for (String line : text.split("\n", -1)) {
            Output.line(line);
            if (answers != null) {
                answers.add(line);
            }
        }
    }

    /** Runs one console line; prints the answer and returns it (its lines joined by newlines). */
    public String run(String line) {
        String command = line.strip().startsWith("/") ? line.strip().substring(1) : line.strip();
        List<String> collected = new ArrayList<>();
        answers = collected;
        try {
            if (!command.isEmpty()) {
                // The vanilla-command branches get the line split on whitespace, so an argument
                // containing spaces, such as a quoted string or a selector written with spaces
                // inside its brackets, is cut apart.
                console(command, command.split("\\s+"));
            }
        } catch (CommandSyntaxException | IllegalArgumentException e) {
            answer(e.getMessage());
        } finally {
            answers = null;
        }
        return String.join("\n", collected);
    }

    /** The vanilla-command stand-ins; every other line goes to the command tree (the mod's {@code renegades ...}). */
    private void console(String line, String[] a) throws CommandSyntaxException {
        switch (a[0]) {
            case "reload" -> {
                answer("Reloading!");
                loadData(dataPacks());
            }
            case "tick" -> {
                // Vanilla tick step unfreezes a frozen game for n ticks as they come. This runs
                // all n ticks at once, before answering.
                require(a.length <= 3 && a.length >= 2 && a[1].equals("step"), "Usage: tick step [<n>]");
                int n = a.length == 3 ? (int) number(a[2]) : 1;
                tick(n);
                answer("Stepped " + n + " tick(s); the server is at tick " + server.getTickCount());
            }
            case "summon" -> {
                require(a.length == 2 || a.length == 5, "Usage: summon <entity> [<x> <y> <z>]");
                EntityType<?> type = EntityType.byString(a[1]).orElseThrow(() -> new IllegalArgumentException("Unknown entity " + a[1]));
                Entity entity = type.canSummon() ? type.create(level) : null;
                require(entity != null, "Unable to summon entity");
                Vec3 pos = a.length == 5 ? position(a, 2, console.getPosition()) : console.getPosition();
                entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
                if (entity instanceof Mob mob) {
                    EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
                    require(!mob.isSpawnCancelled(), "Unable to summon entity");
                }
                level.addFreshEntityWithPassengers(entity);
                answer("Summoned new " + Output.name(entity));
            }
            case "damage" -> {
                // Only the generic damage type is used, and the by form takes no type. Vanilla
                // damage names an optional damage type, which its by form requires.
                require(a.length == 3 || a.length == 5 && a[3].equals("by"), "Usage: damage <target> <amount> [by <target>]");
                Entity target = target(a[1]);
                float amount = (float) number(a[2]);
                DamageSource source = a.length == 5 ? level.damageSources().source(DamageTypes.GENERIC, target(a[4]))
                        : level.damageSources().generic();
                require(target.hurt(source, amount), "Target is invulnerable to the given damage type");
                answer("Applied " + amount + " damage to " + Output.name(target));
            }
            case "kill" -> {
                require(a.length == 2, "Usage: kill <target>");
                Entity target = target(a[1]);
                target.kill();
                answer("Killed " + Output.name(target));
            }
            case "tp" -> {
                require(a.length == 4, "Usage: tp <x> <y> <z>");
                Vec3 pos = position(a, 1, player.position());
                // The host's one player is always moved. Vanilla tp with only a position moves the
                // command's source entity, which the console does not have.
                player.moveTo(pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
                player.setDeltaMovement(Vec3.ZERO);
                player.resetFallDistance();
                answer(String.format(Locale.ROOT, "Teleported %s to %.2f, %.2f, %.2f", Output.name(player), pos.x, pos.y, pos.z));
            }
            case "time" -> {
                require(a.length == 3 && a[1].equals("set"), "Usage: time set <day|night|noon|midnight|ticks>");
                long time = switch (a[2]) {
                    case "day" -> 1000L;
                    case "noon" -> 6000L;
                    case "night" -> 13000L;
                    case "midnight" -> 18000L;
                    default -> (long) number(a[2]);
                };
                server.getAllLevels().forEach(each -> each.setDayTime(time));
                answer("Set the time to " + time);
            }
            case "difficulty" -> {
                require(a.length <= 2, "Usage: difficulty [<name>]");
                if (a.length == 1) {
                    answer("The difficulty is " + level.getDifficulty().getKey());
                    return;
                }
                Difficulty difficulty = Difficulty.byName(a[1]);
                require(difficulty != null, "Unknown difficulty " + a[1]);
                require(difficulty != level.getDifficulty(), "The difficulty did not change; it is already set to " + a[1]);
                server.getAllLevels().forEach(each -> each.setDifficulty(difficulty));
                answer("The difficulty has been set to " + difficulty.getKey());
            }
            case "gamerule" -> {
                require(a.length == 2 || a.length == 3, "Usage: gamerule <rule> [<value>]");
                // Only these four boolean rules are known, unlike vanilla gamerule, which accepts
                // every rule and non-boolean values too.
                GameRules.Key<GameRules.BooleanValue> key = RULES.stream().filter(rule -> rule.getId().equals(a[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Unknown game rule " + a[1] + "; rules: " + RULES));
                GameRules.BooleanValue rule = level.getGameRules().getRule(key);
                if (a.length == 2) {
                    answer("Gamerule " + key + " is currently set to: " + rule.serialize());
                    return;
                }
                require(a[2].equals("true") || a[2].equals("false"), "Expected true or false, got " + a[2]);
                server.getAllLevels().forEach(each -> each.getGameRules().getRule(key).set(Boolean.parseBoolean(a[2]), server));
                answer("Gamerule " + key + " is now set to: " + a[2]);
            }
            case "give" -> {
                require(a.length == 2 || a.length == 3, "Usage: give <item> [<count>]");
                ResourceLocation id = ResourceLocation.tryParse(a[1]);
                Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("Unknown item " + a[1]));
                ItemStack stack = new ItemStack(item, a.length == 3 ? (int) number(a[2]) : 1);
                // This replaces whatever the main hand held, whereas vanilla give adds the stack
                // to the inventory.
                player.setItemSlot(EquipmentSlot.MAINHAND, stack);
                answer("Gave " + stack.getCount() + " " + itemId(item) + " to " + Output.name(player) + " (main hand)");
            }
            case "use" -> {
                require(a.length == 1 || a.length == 4, "Usage: use [<x> <y> <z>]");
                ItemStack held = player.getMainHandItem();
                require(!held.isEmpty(), Output.name(player) + " holds nothing in the main hand");
                if (a.length == 4) {
                    BlockPos pos = BlockPos.containing(position(a, 1, player.position()));
                    BlockHitResult hit = new BlockHitResult(Vec3.atBottomCenterOf(pos).add(0.0, 1.0, 0.0), Direction.UP, pos, false);
                    // The item's useOn is called directly with a hit on the top face of the block,
                    // so the block's own interaction never runs, unlike a player's right click on
                    // it.
                    answer("Used " + itemId(held.getItem()) + " on " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": "
                            + held.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
                } else {
                    var result = held.getItem().use(level, player, InteractionHand.MAIN_HAND);
                    player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
                    answer("Used " + itemId(held.getItem()) + ": " + result.getResult());
                }
            }
            case "data" -> {
                require(a.length == 4 && a[1].equals("get") && a[2].equals("entity"), "Usage: data get entity <target>");
                Entity target = target(a[3]);
                answer(Output.name(target) + " has the following entity data: " + target.saveWithoutId(new CompoundTag()));
            }
            case "render" -> {
                require(a.length == 2 && clientHost != null, "Usage: render <target> (needs --client)");
                clientHost.render(target(a[1]));
            }
            default -> dispatcher.execute(line, console);
        }
    }

    private Entity target(String token) throws CommandSyntaxException {
        return EntityArgument.entity().parse(new StringReader(token)).findSingleEntity(console);
    }

    /** Three coordinates from {@code a[from]} on; {@code ~} and {@code ~d} are relative to {@code base}. */
    private static Vec3 position(String[] a, int from, Vec3 base) {
        return new Vec3(coordinate(a[from], base.x), coordinate(a[from + 1], base.y), coordinate(a[from + 2], base.z));
    }

    private static double coordinate(String text, double base) {
        return text.startsWith("~") ? base + (text.length() == 1 ? 0.0 : number(text.substring(1))) : number(text);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Expected a number, got " + text);
        }
    }

    private static void require(boolean ok, String failure) {
        if (!ok) {
            throw new IllegalArgumentException(failure);
        }
    }

    private static String itemId(Item item) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item));
    }
}
