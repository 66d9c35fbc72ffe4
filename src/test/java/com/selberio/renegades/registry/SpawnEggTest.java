/*
 * Checks the spawn eggs on one shared host. The player holds two eggs and clicks the top face of
 * the ground block at (0, 63, 6), then the result and any renegades just above are read back.
 * Output's recorder captures the messages sent to the player. It is set just before each use and
 * cleared after each test, so messages do not carry over.
 */
package com.selberio.renegades.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.selberio.renegades.TestServer;
import com.selberio.renegades.entity.RenegadeEntity;

import host.Host;
import host.Output;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnEggTest {
    private static final BlockPos GROUND = new BlockPos(0, 63, 6);

    static Host host;
    /**
     * Collects, in order, each line Output passes to the recorder. It belongs to the test
     * instance, so each test starts with it empty.
     */
    private final List<String> lines = new ArrayList<>();

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        host = TestServer.boot(runDir, "");
    }

    @AfterEach
    void stopRecording() {
        Output.setRecorder(null);
    }

    /** The player clicks the top of the ground block with two eggs in the main hand. */
    private InteractionResult useOnGround(Item egg) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg, 2));
        Output.setRecorder(lines::add);
        // The centre of the block raised by 0.5 is the middle of its top face, and Direction.UP
        // makes the egg act on that face.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(GROUND).add(0, 0.5, 0), Direction.UP, GROUND, false);
        return egg.useOn(new UseOnContext(host.player(), InteractionHand.MAIN_HAND, hit));
    }

    private List<RenegadeEntity> renegadesAbove() {
        // Covers the block above the ground, grown by one block each way, so a renegade placed
        // slightly off-centre is still found.
        return host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(GROUND.above()).inflate(1), e -> true);
    }

    @Test
    void anEggSpawnsItsAvailableClassOnTheClickedBlock() {
        // CONSUME, together with the stack dropping from 2 to 1, shows that one egg was used.
        assertEquals(InteractionResult.CONSUME, useOnGround(ModItems.WARRIOR_SPAWN_EGG.get()));

        RenegadeEntity warrior = renegadesAbove().getFirst();
        assertEquals(ModEntityTypes.WARRIOR.get(), warrior.getType());
        assertEquals(1, host.player().getMainHandItem().getCount());
        // An egg-spawned warrior is equipped from its pool, so its main hand is not empty.
        assertFalse(warrior.getMainHandItem().isEmpty(), "equipped from its pool");
        // Discarded so the other test, which expects the space above the ground to be empty, finds
        // nothing left over.
        warrior.discard();
    }

    @Test
    void anEggOfAnUnavailableClassSpawnsNothingAndTellsThePlayerWhy() {
        assertEquals(InteractionResult.CONSUME, useOnGround(ModItems.BARD_SPAWN_EGG.get()));
        // Using the egg in the air goes through use rather than useOn, and it must refuse in the
        // same way.
        var inAir = ModItems.BARD_SPAWN_EGG.get().use(host.level(), host.player(), InteractionHand.MAIN_HAND);

        assertEquals(InteractionResult.CONSUME, inAir.getResult());
        assertEquals(List.of(), renegadesAbove());
        // Both uses return CONSUME, yet no bard appears and no egg is taken, so the count stays at
        // 2.
        assertEquals(2, host.player().getMainHandItem().getCount());
        String why = "[message to Player] Renegade Bard is not available: it needs the mod(s) bards_rpg";
        // One message per use, naming the missing mod.
        assertEquals(List.of(why, why), lines);
    }
}
