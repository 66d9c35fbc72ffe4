// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EquipmentSlotGroup (the groups that name one slot).
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND(EquipmentSlot.MAINHAND),
    OFFHAND(EquipmentSlot.OFFHAND),
    FEET(EquipmentSlot.FEET),
    LEGS(EquipmentSlot.LEGS),
    CHEST(EquipmentSlot.CHEST),
    HEAD(EquipmentSlot.HEAD),
    BODY(EquipmentSlot.BODY);

    private final EquipmentSlot slot;

    EquipmentSlotGroup(EquipmentSlot slot) {
        this.slot = slot;
    }

    public boolean test(EquipmentSlot slot) {
        return this.slot == slot;
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        // Works by ordinal, so each group must sit at its slot's position in EquipmentSlot.
        return values()[slot.ordinal()];
    }
}
