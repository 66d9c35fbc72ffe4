// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items: the items the mod names and the gear the
// equipment pools use, registered in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these items are registered in this stub; any other vanilla item id is absent from the
 * registry.
 */
public class Items {
    /**
     * A plain Item here, where the game uses AirItem tied to the air block.
     */
    public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = registerItem("wooden_sword", sword(Tiers.WOOD));
    public static final Item STONE_SWORD = registerItem("stone_sword", sword(Tiers.STONE));
    public static final Item IRON_SWORD = registerItem("iron_sword", sword(Tiers.IRON));
    public static final Item GOLDEN_SWORD = registerItem("golden_sword", sword(Tiers.GOLD));
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", sword(Tiers.DIAMOND));
    /**
     * Netherite gear here lacks fireResistant, which the game's netherite items have, so nothing
     * in this stub marks them fire resistant.
     */
    public static final Item NETHERITE_SWORD = registerItem("netherite_sword", sword(Tiers.NETHERITE));
    public static final Item WOODEN_AXE = registerItem("wooden_axe", axe(Tiers.WOOD, 6.0F, -3.2F));
    public static final Item STONE_AXE = registerItem("stone_axe", axe(Tiers.STONE, 7.0F, -3.2F));
    public static final Item IRON_AXE = registerItem("iron_axe", axe(Tiers.IRON, 6.0F, -3.1F));
    public static final Item GOLDEN_AXE = registerItem("golden_axe", axe(Tiers.GOLD, 6.0F, -3.0F));
    public static final Item DIAMOND_AXE = registerItem("diamond_axe", axe(Tiers.DIAMOND, 5.0F, -3.0F));
    public static final Item NETHERITE_AXE = registerItem("netherite_axe", axe(Tiers.NETHERITE, 5.0F, -3.0F));
    public static final Item LEATHER_HELMET = registerItem("leather_helmet", armor(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, 5));
    public static final Item LEATHER_CHESTPLATE = registerItem("leather_chestplate", armor(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, 5));
    public static final Item LEATHER_LEGGINGS = registerItem("leather_leggings", armor(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, 5));
    public static final Item LEATHER_BOOTS = registerItem("leather_boots", armor(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, 5));
    public static final Item CHAINMAIL_HELMET = registerItem("chainmail_helmet", armor(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, 15));
    public static final Item CHAINMAIL_CHESTPLATE = registerItem("chainmail_chestplate", armor(ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15));
    public static final Item CHAINMAIL_LEGGINGS = registerItem("chainmail_leggings", armor(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, 15));
    public static final Item CHAINMAIL_BOOTS = registerItem("chainmail_boots", armor(ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, 15));
    public static final Item IRON_HELMET = registerItem("iron_helmet", armor(ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15));
    public static final Item IRON_CHESTPLATE = registerItem("iron_chestplate", armor(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15));
    public static final Item IRON_LEGGINGS = registerItem("iron_leggings", armor(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15));
    public static final Item IRON_BOOTS = registerItem("iron_boots", armor(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15));
    public static final Item GOLDEN_HELMET = registerItem("golden_helmet", armor(ArmorMaterials.GOLD, ArmorItem.Type.HELMET, 7));
    public static final Item GOLDEN_CHESTPLATE = registerItem("golden_chestplate", armor(ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE, 7));
    public static final Item GOLDEN_LEGGINGS = registerItem("golden_leggings", armor(ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS, 7));
    public static final Item GOLDEN_BOOTS = registerItem("golden_boots", armor(ArmorMaterials.GOLD, ArmorItem.Type.BOOTS, 7));
    public static final Item DIAMOND_HELMET = registerItem("diamond_helmet", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33));
    public static final Item DIAMOND_CHESTPLATE = registerItem("diamond_chestplate", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33));
    public static final Item DIAMOND_LEGGINGS = registerItem("diamond_leggings", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33));
    public static final Item DIAMOND_BOOTS = registerItem("diamond_boots", armor(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33));
    public static final Item NETHERITE_HELMET = registerItem("netherite_helmet", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37));
    public static final Item NETHERITE_CHESTPLATE = registerItem("netherite_chestplate", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37));
    public static final Item NETHERITE_LEGGINGS = registerItem("netherite_leggings", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, 37));
    public static final Item NETHERITE_BOOTS = registerItem("netherite_boots", armor(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, 37));
    public static final Item BOW = registerItem("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = registerItem("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    public static final Item SHIELD = registerItem("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item ARROW = registerItem("arrow", new ArrowItem(new Item.Properties()));
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = registerItem("blaze_rod", new Item(new Item.Properties()));
    /**
     * A plain Item here, so its enchantment value is 0; the game's BookItem returns 1.
     */
    public static final Item BOOK = registerItem("book", new Item(new Item.Properties()));

    private static Item sword(Tier tier) {
        return new SwordItem(tier, new Item.Properties().attributes(SwordItem.createAttributes(tier, 3, -2.4F)));
    }

    private static Item axe(Tier tier, float attackDamage, float attackSpeed) {
        return new AxeItem(tier, new Item.Properties().attributes(AxeItem.createAttributes(tier, attackDamage, attackSpeed)));
    }

    private static Item armor(Holder<ArmorMaterial> material, ArmorItem.Type type, int durabilityMultiplier) {
        return new ArmorItem(material, type, new Item.Properties().durability(type.getDurability(durabilityMultiplier)));
    }

    public static Item registerItem(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
