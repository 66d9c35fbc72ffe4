// Part of the stand-in host, not a NeoForge class: constructs the stand-ins of the other mods that --mods marks as
// loaded, as NeoForge constructs each loaded mod before the registries freeze, and keeps the attributes those
// mods give every living entity (their mixins into LivingEntity.createLivingAttributes). For the class mods
// (berserker_rpg, bards_rpg, elemental_wizards_rpg, and mrpg_lib) it registers the effects the renegades look up, as
// plain effects without those mods' own logic.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.shadowsoffire.apotheosis.Apotheosis;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.fml.ModList;
import net.spell_engine.SpellEngineMod;
import net.spell_power.SpellPowerMod;

public final class StandInMods {
    private static final List<Holder<Attribute>> LIVING_ATTRIBUTES = new ArrayList<>();
    /** Per class mod, the effects of its that the renegades look up, and whether each harms or helps. */
    private static final Map<String, Map<String, MobEffectCategory>> CLASS_MOD_EFFECTS = Map.of(
            "berserker_rpg", Map.of("blood_sacrifice", MobEffectCategory.BENEFICIAL, "apprehend", MobEffectCategory.HARMFUL,
                    "blood_reckoning", MobEffectCategory.BENEFICIAL),
            "bards_rpg", Map.of("vicious_mockery", MobEffectCategory.HARMFUL, "crescendo", MobEffectCategory.HARMFUL,
                    "tale_of_the_dragonslayer", MobEffectCategory.BENEFICIAL, "troubadours_minuet", MobEffectCategory.BENEFICIAL),
            "elemental_wizards_rpg", Map.of("cleansing_water", MobEffectCategory.BENEFICIAL, "impaled", MobEffectCategory.HARMFUL,
                    "stone_flesh", MobEffectCategory.BENEFICIAL),
            "mrpg_lib", Map.of("soaked", MobEffectCategory.HARMFUL));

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
        CLASS_MOD_EFFECTS.forEach((mod, effects) -> {
            if (ModList.get().isLoaded(mod)) {
                effects.forEach((path, category) -> Registry.register(BuiltInRegistries.MOB_EFFECT,
                        ResourceLocation.fromNamespaceAndPath(mod, path), new MobEffect(category, 0x808080) {
                        }));
            }
        });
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
