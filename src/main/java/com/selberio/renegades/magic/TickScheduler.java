/*
 * Runs actions after a delay measured in each dimension's game time. schedule() appends a task
 * with an absolute due tick to that dimension's list. The listener installed by register() drains
 * that list after every server level tick, and server shutdown throws away whatever is still
 * pending. register() must be called once before any task can run.
 */
package com.selberio.renegades.magic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Minimal delayed-action queue, kept per dimension and drained on each server level tick.
 */
public final class TickScheduler {

    private static final Map<ResourceKey<Level>, List<Task>> PENDING = new HashMap<>();

    private TickScheduler() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
            if (event.getLevel() instanceof ServerLevel level) {
                drain(level);
            }
        });

        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> PENDING.clear());
    }

    /**
     * Negative delays are clamped to zero, so such a task is due at once. For example, game time
     * 100 with a delay of 20 gives due tick 120.
     */
    public static void schedule(ServerLevel level, int delayTicks, Runnable action) {
        PENDING.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
            .add(new Task(level.getGameTime() + Math.max(0, delayTicks), action));
    }

    private static void drain(ServerLevel level) {
        List<Task> tasks = PENDING.get(level.dimension());
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        long now = level.getGameTime();
        List<Task> due = new ArrayList<>();
        // Due tasks are collected first and run only after removeIf has finished. A task can then
        // schedule more work into this same list without changing it mid-iteration, and that new
        // work waits for a later drain.
        tasks.removeIf(task -> {
            if (task.dueTick() <= now) {
                due.add(task);
                return true;
            }
            return false;
        });

        for (Task task : due) {
            task.action().run();
        }
    }

    private record Task(long dueTick, Runnable action) {}
}
