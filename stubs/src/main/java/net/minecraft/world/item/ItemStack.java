// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack: item, count, damage and a data component patch.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    /**
     * Damage lives in this field rather than in a DAMAGE component, so get(DataComponents.DAMAGE)
     * gives null here, while the game returns the stack's damage.
     */
    private int damage;
    /**
     * Only components set on this stack are held here: unlike the game, the item's default
     * components are not merged in, so get and has see only the patch (a plain sword answers false
     * to has(ATTRIBUTE_MODIFIERS)).
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack split = copyWithCount(taken);
        shrink(taken);
        return split;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && a.getItem() == b.getItem() && a.damage == b.damage
                && Objects.equals(a.components, b.components);
    }

    /**
     * Read from the item's field, so a MAX_STACK_SIZE component set on the stack is ignored,
     * unlike the game; getMaxDamage below ignores MAX_DAMAGE the same way.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    // ---- durability ----

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getMaxDamage() {
        return getItem().getDefaultMaxDamage();
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /** Wears the item by {@code amount}; it breaks (the stack shrinks by one) at full damage. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Unlike the game, no Unbreaking reduction is applied, the slot is ignored and the entity
        // gets no broken-item callback; on a break the damage also goes back to 0.
        if (!isDamageableItem() || entity.hasInfiniteMaterials() || amount <= 0) {
            return;
        }
        int newDamage = damage + amount;
        if (newDamage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        } else {
            damage = newDamage;
        }
    }

    // ---- data components ----

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // The game also passes attribute effects from the stack's enchantments to the action; this
        // stub only walks the stack or item modifiers.
        ItemAttributeModifiers modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        (modifiers.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers() : modifiers).forEach(slot, action);
    }

    // ---- enchantments ----

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(getEnchantments());
        enchantments.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    // ---- use ----

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    /**
     * Unlike the game, a CUSTOM_NAME or ITEM_NAME component is not consulted, so the name always
     * comes from the item.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    // ---- NBT: id, count and the components this host knows (damage, enchantments, dye colour) ----

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        // Only damage, enchantments and dyed colour are written here, and parse reads back only
        // those, so any other component is lost in a save and load, where the game's codec keeps
        // the whole patch.
        CompoundTag patch = new CompoundTag();
        if (damage > 0) {
            patch.putInt("minecraft:damage", damage);
        }
        ItemEnchantments enchantments = getEnchantments();
        if (!enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
                levels.putInt(entry.getKey().getRegisteredName(), entry.getValue());
            }
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("levels", levels);
            patch.put("minecraft:enchantments", wrapper);
        }
        DyedItemColor dye = get(DataComponents.DYED_COLOR);
        if (dye != null) {
            CompoundTag color = new CompoundTag();
            color.putInt("rgb", dye.rgb());
            color.putBoolean("show_in_tooltip", dye.showInTooltip());
            patch.put("minecraft:dyed_color", color);
        }
        if (!patch.isEmpty()) {
            tag.put("components", patch);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty() || item.get() == Items.AIR) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(item.get(), compound.contains("count") ? compound.getInt("count") : 1);
        CompoundTag patch = compound.getCompound("components");
        stack.setDamageValue(patch.getInt("minecraft:damage"));
        CompoundTag levels = patch.getCompound("minecraft:enchantments").getCompound("levels");
        var enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT);
        for (String key : levels.getAllKeys()) {
            ResourceLocation enchantmentId = ResourceLocation.tryParse(key);
            if (enchantmentId != null) {
                enchantments.get(ResourceKey.create(Registries.ENCHANTMENT, enchantmentId))
                        .ifPresent(holder -> stack.enchant(holder, levels.getInt(key)));
            }
        }
        if (patch.contains("minecraft:dyed_color")) {
            CompoundTag color = patch.getCompound("minecraft:dyed_color");
            stack.set(DataComponents.DYED_COLOR,
                    new DyedItemColor(color.getInt("rgb"), color.getBoolean("show_in_tooltip")));
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
