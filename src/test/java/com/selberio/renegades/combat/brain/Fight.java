/*
 * Sets up one renegade fight for the brain tests and records which of its actions hurt the player.
 * The constructor writes the optional config file, boots the host, gives the player 1000 health,
 * runs the spawn command and picks the first renegade within 4 blocks along with its brain. tick
 * advances one tick at a time and adds an "action/direct entity" entry to landed whenever the
 * player's health drops. engage, stepAway and throughArmour let callers reach a target, set
 * distances and predict the damage a blow should do.
 */
package com.selberio.renegades.combat.brain;

import com.selberio.renegades.combat.CombatAction;
import com.selberio.renegades.entity.RenegadeEntity;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

/**
 * A fresh world with a player who lasts (max health 1000) and one renegade made by a console line;
 * it records what lands on the player: the running action (or "none") and the hit's direct entity.
 */
final class Fight {
    final Host host;
    final ServerPlayer player;
    final RenegadeEntity mob;
    final MobBrain brain;
    /**
     * A LinkedHashSet keeps each distinct hit once, in the order it first landed, so a test can
     * compare the whole toString.
     */
    final Set<String> landed = new LinkedHashSet<>();

    Fight(Path runDir, String spawn, String... config) throws Exception {
        this(Set.of(), runDir, spawn, config);
    }

    /** Boots with the mods {@code mods} and the server config lines {@code config} under [combat] (none: defaults) and runs {@code spawn}. */
    Fight(Set<String> mods, Path runDir, String spawn, String... config) throws Exception {
        // With no config lines no file is written and the defaults apply. Any file has to exist
        // before Host.boot.
        if (config.length > 0) {
            Files.createDirectories(runDir.resolve("serverconfig"));
            // For example, "enableParry = false" becomes "[combat]\nenableParry = false\n".
            Files.writeString(runDir.resolve("serverconfig/renegades-server.toml"), "[combat]\n" + String.join("\n", config) + "\n");
        }
        host = Host.boot(mods, runDir);
        player = host.player();
        // The base max health is raised first because health is capped at the maximum, so
        // setHealth(1000) would not hold otherwise.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        player.setHealth(1000.0F);
        host.run(spawn);
        // getFirst throws if the spawn command put no renegade within 4 blocks of the player.
        mob = host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(player.blockPosition()).inflate(4.0), e -> true).getFirst();
        brain = mob.getCombatBrain();
    }

    /** Ticks one at a time; each tick the player lost health adds "action/direct entity type". */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Health is compared around each single tick, so every drop is tied to the action that
            // is current just after that tick.
            float before = player.getHealth();
            host.tick(1);
            if (player.getHealth() < before) {
                // The action is read after the tick, so a hit that lands as its action ends, or
                // from a projectile arriving later, is recorded as "none".
                CombatAction action = brain.actions.current();
                landed.add((action == null ? "none" : action.id()) + "/"
                        + (player.getLastDamageSource().getDirectEntity() == null ? "-"
                        : EntityType.getKey(player.getLastDamageSource().getDirectEntity().getType()).getPath()));
            }
        }
    }

    /** Ticks until the renegade has found the player (it looks for a target at random ticks). */
    void engage() {
        // Gives up after 200 ticks and leaves the target null; nothing here checks that one was
        // found.
        for (int i = 0; i < 200 && mob.getTarget() == null; i++) {
            tick(1);
        }
    }

    /** What a player's blow of {@code damage} takes off the renegade through its armour. */
    float throughArmour(float damage) {
        // Runs the game's armour absorption on a player-attack source with the mob's armour and
        // toughness, so tests can compare a health drop with the exact expected loss.
        return CombatRules.getDamageAfterAbsorb(mob, damage, player.damageSources().playerAttack(player), mob.getArmorValue(),
                (float) mob.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    /** Moves the player {@code dx} blocks along x from the renegade. */
    void stepAway(double dx) {
        // Locale.ROOT keeps a decimal point in the numbers so the command parses. Y and z are
        // copied from the mob, so only the x gap changes.
        host.run(String.format(Locale.ROOT, "tp %.2f %.2f %.2f", mob.getX() + dx, mob.getY(), mob.getZ()));
    }
}
