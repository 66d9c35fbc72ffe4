// Part of the stand-in host, not a NeoForge class: constructs the stand-ins of the other mods that --mods marks as
// loaded, as NeoForge constructs each loaded mod before the registries freeze, and keeps the attributes those
// mods give every living entity (their mixins into LivingEntity.createLivingAttributes).
package host;

import java.util.ArrayList;
import java.util.List;

import dev.shadowsoffire.apotheosis.Apotheosis;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.fml.ModList;
import net.spell_engine.SpellEngineMod;
import net.spell_power.SpellPowerMod;

public final class StandInMods {
    private static final List<Holder<Attribute>> LIVING_ATTRIBUTES = new ArrayList<>();

    private StandInMods() {
    }

    static void construct() {
        if (ModList.get().isLoaded(Apotheosis.MODID)) {
            new Apotheosis();
        }
        if (ModList.get().isLoaded(SpellPowerMod.ID)) {
            new SpellPowerMod();
        }
        if (ModList.get().isLoaded(SpellEngineMod.ID)) {
            new SpellEngineMod();
        }
    }

    public static void addLivingAttribute(Holder<Attribute> attribute) {
        LIVING_ATTRIBUTES.add(attribute);
    }

    /** Adds the loaded mods' attributes, at their defaults, to a living entity's attributes. */
    public static AttributeSupplier.Builder addLivingAttributes(AttributeSupplier.Builder builder) {
        LIVING_ATTRIBUTES.forEach(builder::add);
        return builder;
    }
}
