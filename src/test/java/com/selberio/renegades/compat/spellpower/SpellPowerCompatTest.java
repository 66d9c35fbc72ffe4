/*
 * Checks that, with Spell Power loaded, the active magic backend reads a caster's school spell
 * power from its attributes. The test records the wizard's fire power first, then equips a staff
 * granting 10 fire spell power and sets the critical chance to certain. It then checks the power
 * added, that an unsupported school stays unchanged, the critical roll and the damage type. The
 * single tick between equipping and reading is needed so the staff's modifiers reach the
 * attributes.
 */
package com.selberio.renegades.compat.spellpower;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selberio.renegades.config.RenegadesConfig;
import com.selberio.renegades.entity.RenegadeEntity;
import com.selberio.renegades.magic.MagicBackend;
import com.selberio.renegades.magic.MagicBackends;
import com.selberio.renegades.magic.MagicSchool;

import host.Host;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellPowerCompatTest {
    /**
     * Shared by the class's only test; booted once with Spell Power compat.
     */
    private static Host host;

    @BeforeAll
    static void boot(@TempDir Path runDir) {
        host = Host.boot(Set.of(SpellPowerCompat.MOD_ID), runDir);
    }

    /**
     * Looks up a spell_power attribute by path; orElseThrow fails the test when that attribute is
     * not registered.
     */
    private static Holder<Attribute> attribute(String name) {
        return BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("spell_power", name)).orElseThrow();
    }

    @Test
    void aCastersFireSpellPowerAddsToItsSpellsWhichCritAndHitAsSpellPowerFire() {
        host.run("renegades spawn wizard");
        LivingEntity wizard = host.level().getEntitiesOfClass(RenegadeEntity.class, new AABB(-9, 0, -9, 9, 99, 9), e -> true)
                .getFirst();
        // The backend is whatever MagicBackends reports as active; the name assertion below
        // confirms it is the Spell Power one.
        MagicBackend backend = MagicBackends.active();
        // Baseline fire power before the staff, so the later check measures only what the staff
        // adds.
        double attack = backend.basePower(wizard, MagicSchool.FIRE);
        ItemStack staff = new ItemStack(Items.BLAZE_ROD);
        // The blaze rod gets a main-hand modifier adding 10.0 to the fire spell-power attribute.
        staff.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder().add(attribute("fire"), new AttributeModifier(
                ResourceLocation.fromNamespaceAndPath("test", "staff"), 10.0, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND).build());
        wizard.setItemSlot(EquipmentSlot.MAINHAND, staff);
        // Equipment changes reach the attributes during the entity's tick, so reading before this
        // tick would still give the baseline.
        host.tick(1);
        // A base critical chance of 1.0 makes every roll below a critical one.
        wizard.getAttribute(attribute("critical_chance")).setBaseValue(1.0);

        assertEquals("spell_power", backend.name());
        // The staff's 10 is scaled by the damage multiplier; with a multiplier of 1.5 the expected
        // value is the baseline plus 15.
        assertEquals(attack + 10.0 * RenegadesConfig.DAMAGE_MULTIPLIER.get(), backend.basePower(wizard, MagicSchool.FIRE), 1e-9);
        // Water is checked to stay at the baseline because Spell Power has no such school; the
        // backend then uses the vanilla value.
        assertEquals(attack, backend.basePower(wizard, MagicSchool.WATER), 1e-9, "a school Spell Power lacks stays vanilla");
        // With a sure critical, a base of 10.0 comes out as 15.0, a factor of 1.5; the last
        // argument is null.
        assertEquals(15.0, backend.roll(wizard, MagicSchool.FIRE, 10.0, null), 1e-9, "a sure critical strike at 150 %");
        // The damage source must use the spell_power:fire damage type key, so hits count as Spell
        // Power fire damage.
        assertEquals(ResourceLocation.fromNamespaceAndPath("spell_power", "fire"),
                backend.damageSource(wizard, MagicSchool.FIRE, null).typeHolder().unwrapKey().orElseThrow().location());
    }
}
