// Stand-in for Apotheosis (1.21.1)'s dev.shadowsoffire.apotheosis.Apotheosis, its mod class: what the mod sets up
// when it is loaded (loot categories, its data-pack listeners), and its spawn augment that gives some monsters a
// random affix item as they spawn.
package dev.shadowsoffire.apotheosis;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootController;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.tiers.GenContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public class Apotheosis {
    public static final String MODID = "apotheosis";
    /** The items a spawn augment picks from. */
    private static final List<Item> AFFIX_ITEMS = List.of(Items.IRON_SWORD, Items.IRON_AXE, Items.BOW, Items.IRON_HELMET,
            Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS);
    /** The share of monster spawns that get a random affix item, from the {@code random_affix_item} augments. */
    private static float affixItemChance;

    public Apotheosis() {
        // Each category here carries a fixed list of affix ids built in code, so the affixes an
        // item can roll depend only on which category's validator accepts it. In Apotheosis,
        // affixes are loaded from data-pack files, and each affix's own definition names the
        // categories it applies to.
        category("sword", stack -> stack.getItem() instanceof SwordItem, "violent", "lacerating", "elusive", "giant_slaying", "piercing");
        category("heavy_weapon", stack -> stack.getItem() instanceof AxeItem, "murderous", "shredding", "berserking", "decimating", "infernal");
        category("bow", stack -> stack.getItem() instanceof ProjectileWeaponItem, "nimble", "elven", "windswept", "grievous", "ender");
        category("shield", stack -> stack.getItem() instanceof ShieldItem, "stalwart", "reinforced", "blocking", "psychic", "dazzling");
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            category(type.name().toLowerCase(Locale.ROOT), stack -> stack.getItem() instanceof ArmorItem armor && armor.getType() == type,
                    "ironforged", "blessed", "fortunate", "steel_touched", "windswept");
        }
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> {
            event.addListener(RarityRegistry.INSTANCE);
            event.addListener(new SimpleJsonResourceReloadListener(new Gson(), "apothic_augments") {
                @Override
                protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
                    affixItemChance = 0.0F;
                    for (JsonElement json : files.values()) {
                        JsonObject augment = json.getAsJsonObject();
                        if ("apotheosis:random_affix_item".equals(GsonHelper.getAsString(augment, "type"))) {
                            affixItemChance += (float) GsonHelper.getAsDouble(augment, "chance");
                        }
                    }
                }
            });
        });
    }

    private static void category(String name, Predicate<ItemStack> validator, String... affixes) {
        LootCategory.register(new LootCategory(name, validator, Arrays.stream(affixes)
                .map(affix -> ResourceLocation.fromNamespaceAndPath(MODID, name + "/" + affix)).toList()));
    }

    /**
     * The spawn augment, before the monster's own finalizeSpawn: at the augment rate, with a player in the world,
     * a random item becomes affix loot of a random rarity, marked {@link Apoth.Components#FROM_MOB}, in its slot.
     */
    public static void augment(Mob mob, ServerLevel level) {
        if (!(mob instanceof Monster) || level.getRandom().nextFloat() >= affixItemChance) {
            return;
        }
        Player player = level.getNearestPlayer(mob.getX(), mob.getY(), mob.getZ(), -1.0, false);
        if (player == null) {
            return;
        }
        GenContext ctx = GenContext.forPlayerAtPos(level.getRandom(), player, mob.blockPosition());
        ItemStack stack = new ItemStack(AFFIX_ITEMS.get(ctx.rand().nextInt(AFFIX_ITEMS.size())));
        LootController.createLootItem(stack, LootCategory.forItem(stack), LootRarity.random(ctx), ctx);
        stack.set(Apoth.Components.FROM_MOB, true);
        mob.setItemSlot(stack.getItem() instanceof ArmorItem armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND, stack);
    }
}
