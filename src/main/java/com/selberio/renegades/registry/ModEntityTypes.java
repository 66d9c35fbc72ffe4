/*
 * Declares every entity type of the mod in one deferred register. The ten renegade classes go
 * through a shared helper, so they all get the same humanoid box and the monster category. The
 * trap, magic projectile, magic cloud and throwing knife are miscellaneous types with their own
 * sizes. Each holder wraps a supplier, so an EntityType is built only when the register runs it
 * during registration. Before that, calling get on a holder cannot return a type.
 */
package com.selberio.renegades.registry;

import com.selberio.renegades.entity.ArcherRenegade;
import com.selberio.renegades.entity.ArcherTrap;
import com.selberio.renegades.entity.BardRenegade;
import com.selberio.renegades.entity.BerserkerRenegade;
import com.selberio.renegades.entity.ElementalWizardRenegade;
import com.selberio.renegades.entity.ForcemasterRenegade;
import com.selberio.renegades.entity.PaladinRenegade;
import com.selberio.renegades.entity.PriestRenegade;
import com.selberio.renegades.entity.RogueRenegade;
import com.selberio.renegades.entity.ThrowingKnife;
import com.selberio.renegades.entity.WarriorRenegade;
import com.selberio.renegades.entity.WizardRenegade;
import com.selberio.renegades.magic.entity.MagicCloud;
import com.selberio.renegades.magic.entity.MagicProjectile;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntityTypes {
    /**
     * The entity types are registered under the "renegades" namespace. Every type added here also
     * needs a renderer in RenegadesClient.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "renegades");

    /**
     * Static fields initialize in textual order. ENTITY_TYPES therefore has to be declared above
     * every holder that registers into it, or these calls would run on a null register.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WarriorRenegade>> WARRIOR =
            renegade("warrior", WarriorRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<RogueRenegade>> ROGUE =
            renegade("rogue", RogueRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PaladinRenegade>> PALADIN =
            renegade("paladin", PaladinRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<ArcherRenegade>> ARCHER =
            renegade("archer", ArcherRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<WizardRenegade>> WIZARD =
            renegade("wizard", WizardRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<PriestRenegade>> PRIEST =
            renegade("priest", PriestRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<ElementalWizardRenegade>> ELEMENTAL_WIZARD =
            renegade("elemental_wizard", ElementalWizardRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<BerserkerRenegade>> BERSERKER =
            renegade("berserker", BerserkerRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<BardRenegade>> BARD =
            renegade("bard", BardRenegade::new);
    public static final DeferredHolder<EntityType<?>, EntityType<ForcemasterRenegade>> FORCEMASTER =
            renegade("forcemaster", ForcemasterRenegade::new);

    // Traps, clouds and magic projectiles are never saved, so their types are not either.
    public static final DeferredHolder<EntityType<?>, EntityType<ArcherTrap>> ARCHER_TRAP = ENTITY_TYPES.register(
            "archer_trap",
            () -> EntityType.Builder.<ArcherTrap>of(ArcherTrap::new, MobCategory.MISC)
                    .sized(0.5F, 0.25F).noSave().build("archer_trap"));
    /**
     * The projectile's hitbox is a 0.5 by 0.5 cube, so hits are judged on that box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicProjectile>> MAGIC_PROJECTILE = ENTITY_TYPES.register(
            "magic_projectile",
            () -> EntityType.Builder.<MagicProjectile>of(MagicProjectile::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).noSave().build("magic_projectile"));
    /**
     * The cloud is twice as wide as it is tall, a flat 1.0 by 0.5 box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicCloud>> MAGIC_CLOUD = ENTITY_TYPES.register(
            "magic_cloud",
            () -> EntityType.Builder.<MagicCloud>of(MagicCloud::new, MobCategory.MISC)
                    .sized(1.0F, 0.5F).noSave().build("magic_cloud"));
    /**
     * Unlike the three types above, the knife does not call noSave. A knife still in flight is
     * written with its chunk and comes back on load.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrowingKnife>> THROWING_KNIFE = ENTITY_TYPES.register(
            "throwing_knife",
            () -> EntityType.Builder.<ThrowingKnife>of(ThrowingKnife::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).build("throwing_knife"));

    /**
     * Each renegade type gets width 0.6, height 1.8 and MobCategory.MONSTER. The same name serves
     * as the registry path and as the id passed to build. A class that needs a different size or
     * category has to be registered directly instead of through this helper.
     */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> renegade(
            String name, EntityType.EntityFactory<T> factory) {
        return ENTITY_TYPES.register(name,
                () -> EntityType.Builder.of(factory, MobCategory.MONSTER).sized(0.6F, 1.8F).build(name));
    }

    /**
     * Holder of static registrations only; never instantiated.
     */
    private ModEntityTypes() {
    }
}
