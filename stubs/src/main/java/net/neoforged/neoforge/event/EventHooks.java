// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.EventHooks.
package net.neoforged.neoforge.event;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import dev.shadowsoffire.apotheosis.Apotheosis;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** NeoForge's hooks the game (here: the stand-in host) calls at its event points. */
public final class EventHooks {
    private EventHooks() {
    }

    /** Whether the mob may spawn where it stands: its spawn rules and no obstruction. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        // No event is posted here; NeoForge first posts MobSpawnEvent.PositionCheck, whose
        // listeners can allow or deny the spawn regardless of these two checks.
        return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
    }

    /** Finishes a spawn the way the game does: the mob's own {@code finalizeSpawn}. */
    @Nullable
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // NeoForge posts FinalizeSpawnEvent here; of the listeners only Apotheosis's spawn augment is stood in.
        if (ModList.get().isLoaded(Apotheosis.MODID)) {
            Apotheosis.augment(mob, level.getLevel());
        }
        return mob.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    /** Posts {@link ProjectileImpactEvent}; true when a listener cancelled the hit. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
    }

    public static void fireLevelTickPre(Level level, BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, level));
    }

    public static void fireLevelTickPost(Level level, BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, level));
    }

    public static void fireServerTickPre(BooleanSupplier haveTime, MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, server));
    }

    public static void fireServerTickPost(BooleanSupplier haveTime, MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, server));
    }
}
