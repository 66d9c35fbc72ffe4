/*
 * Wires the mod into the loader: the constructor registers the entity and item registries, the
 * server config and every event listener, and it must do so before the loader starts firing those
 * events. Startup events on the mod bus set up attributes, spawn placements and spawn eggs.
 * Game-bus events then drive runtime behaviour. On each data reload, four JSON loaders refill the
 * equipment, rare item, visual and spawn group data, and once tags are bound after a server data
 * load, the equipment and rare item tables are checked against them. Server ticks feed the
 * spawner, and projectile impacts go to the renegade projectile handler.
 */
package com.selberio.renegades;

import com.selberio.renegades.command.RenegadesCommand;
import com.selberio.renegades.compat.dynamicdifficulty.DynamicDifficultyCompat;
import com.selberio.renegades.compat.dynamicdifficulty.DynamicDifficultyLevelProvider;
import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.ArcherRenegade;
import com.selberio.renegades.entity.BardRenegade;
import com.selberio.renegades.entity.BerserkerRenegade;
import com.selberio.renegades.entity.ElementalWizardRenegade;
import com.selberio.renegades.entity.ForcemasterRenegade;
import com.selberio.renegades.entity.PaladinRenegade;
import com.selberio.renegades.entity.PriestRenegade;
import com.selberio.renegades.entity.RenegadeClasses;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.entity.RenegadeProjectiles;
import com.selberio.renegades.entity.RogueRenegade;
import com.selberio.renegades.entity.WarriorRenegade;
import com.selberio.renegades.entity.WizardRenegade;
import com.selberio.renegades.equipment.EquipmentPoolLoader;
import com.selberio.renegades.equipment.EquipmentPools;
import com.selberio.renegades.equipment.RareItemLoader;
import com.selberio.renegades.equipment.RareItems;
import com.selberio.renegades.group.RenegadeSpawner;
import com.selberio.renegades.group.SpawnGroupLoader;
import com.selberio.renegades.group.SpawnStats;
import com.selberio.renegades.level.RenegadeLevels;
import com.selberio.renegades.magic.TickScheduler;
import com.selberio.renegades.registry.ModEntityTypes;
import com.selberio.renegades.registry.ModItems;
import com.selberio.renegades.visual.CasterVisualsLoader;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

/**
 * The loader builds this class through the constructor below, passing the mod's own event bus and
 * container.
 */
@Mod(Renegades.MODID)
public class Renegades
{
    /**
     * This namespace is also the one the model resources are looked up under, so it must match the
     * asset folder name.
     */
    public static final String MODID = "renegades";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registries and mod-bus listeners have to be attached here, during construction, because the
     * registry and attribute events they answer fire right after mod loading.
     */
    public Renegades(IEventBus modEventBus, ModContainer modContainer)
    {
        ModEntityTypes.ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        // A SERVER config is loaded per world when a server starts, so its values are not
        // available during this constructor.
        modContainer.registerConfig(ModConfig.Type.SERVER, RenegadesConfig.SPEC);

        modEventBus.addListener(Renegades::registerAttributes);
        modEventBus.addListener(Renegades::registerSpawnPlacements);
        modEventBus.addListener(Renegades::addCreativeTabContents);
        NeoForge.EVENT_BUS.addListener(Renegades::addReloadListeners);
        NeoForge.EVENT_BUS.addListener(Renegades::onTagsUpdated);
        NeoForge.EVENT_BUS.addListener(Renegades::registerCommands);
        // Server start resets the spawn statistics, using the current tick count as the new
        // baseline, so figures never carry over from an earlier world in the same session.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) ->
        {
            SpawnStats.reset(event.getServer().getTickCount());
            warnIfFlightDisabled(event.getServer());
        });
        NeoForge.EVENT_BUS.addListener(RenegadeSpawner::onServerTick);
        NeoForge.EVENT_BUS.addListener(RenegadeProjectiles::onProjectileImpact);
        TickScheduler.register();

        // The level provider is swapped only when Dynamic Difficulty is present; otherwise
        // RenegadeLevels keeps whatever provider it already has.
        if (DynamicDifficultyCompat.isLoaded()) {
            RenegadeLevels.setProvider(new DynamicDifficultyLevelProvider());
            LOGGER.info("Dynamic Difficulty found; mob levels are available for equipment pool conditions");
        }
    }

    /** Warns on dedicated servers without allow-flight, since some abilities can keep players
     *  in the air long enough for the server to kick them for flying. */
    private static void warnIfFlightDisabled(MinecraftServer server)
    {
        // The warning is limited to dedicated servers; integrated (singleplayer) servers do not
        // check it.
        if (server.isDedicatedServer() && !server.isFlightAllowed())
        {
            LOGGER.warn("allow-flight is false in server.properties: some renegade abilities "
                + "(knockbacks, lifts, pulls) and effects of the RPG mods can keep players in "
                + "the air for a moment, and the server may kick them with \"Flying is not "
                + "enabled on this server\". Setting allow-flight=true is recommended.");
        }
    }

    /**
     * Gives each of the ten renegade entity types the attribute set built by its own class;
     * projectile, cloud and trap types are not listed here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event)
    {
        event.put(ModEntityTypes.WARRIOR.get(), WarriorRenegade.createAttributes().build());
        event.put(ModEntityTypes.ROGUE.get(), RogueRenegade.createAttributes().build());
        event.put(ModEntityTypes.PALADIN.get(), PaladinRenegade.createAttributes().build());
        event.put(ModEntityTypes.ARCHER.get(), ArcherRenegade.createAttributes().build());
        event.put(ModEntityTypes.WIZARD.get(), WizardRenegade.createAttributes().build());
        event.put(ModEntityTypes.PRIEST.get(), PriestRenegade.createAttributes().build());
        event.put(ModEntityTypes.ELEMENTAL_WIZARD.get(), ElementalWizardRenegade.createAttributes().build());
        event.put(ModEntityTypes.BERSERKER.get(), BerserkerRenegade.createAttributes().build());
        event.put(ModEntityTypes.BARD.get(), BardRenegade.createAttributes().build());
        event.put(ModEntityTypes.FORCEMASTER.get(), ForcemasterRenegade.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event)
    {
        // REPLACE overrides any placement already registered for the type.
        // MOTION_BLOCKING_NO_LEAVES ignores leaf blocks, so a spawn position under a tree lands on
        // the ground beneath the canopy rather than on top of it. checkRenegadeSpawnRules then
        // makes the final accept or reject decision.
        for (RenegadeClasses.RenegadeClass renegadeClass : RenegadeClasses.all())
        {
            event.register(
                renegadeClass.entityType(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RenegadeEntity::checkRenegadeSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
            );
        }
    }

    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event)
    {
        // Eggs go only into the vanilla spawn-egg tab, and classes whose isAvailable returns false
        // are left out of it entirely.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS)
        {
            for (RenegadeClasses.RenegadeClass renegadeClass : RenegadeClasses.all())
            {
                if (renegadeClass.isAvailable())
                {
                    event.accept(renegadeClass.spawnEgg().get());
                }
            }
        }
    }

    /**
     * These loaders run on every data load, both at startup and on /reload, and each replaces the
     * data it handled before.
     */
    private static void addReloadListeners(AddReloadListenerEvent event)
    {
        event.addListener(new EquipmentPoolLoader());
        event.addListener(new RareItemLoader());
        event.addListener(new CasterVisualsLoader());
        event.addListener(new SpawnGroupLoader());
    }

    private static void onTagsUpdated(TagsUpdatedEvent event)
    {
        // The check runs only for SERVER_DATA_LOAD. Tag syncs received by a client are skipped, so
        // the check happens once per data load, after the loaders above have filled the pools.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD)
        {
            EquipmentPools.validateTagsAndLog(event.getRegistryAccess());
            RareItems.validateTagsAndLog(event.getRegistryAccess());
        }
    }

    private static void registerCommands(RegisterCommandsEvent event)
    {
        RenegadesCommand.register(event.getDispatcher());
    }
}
