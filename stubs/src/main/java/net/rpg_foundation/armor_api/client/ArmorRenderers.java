// Stand-in for the RPG armor API (1.21.1)'s net.rpg_foundation.armor_api.client.ArmorRenderers.
package net.rpg_foundation.armor_api.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The custom armor renderers by item. */
public final class ArmorRenderers {
    private static final Map<Item, ArmorRenderer> RENDERERS = new ConcurrentHashMap<>();

    private ArmorRenderers() {
    }

    /** Draws one armor piece, posed by the humanoid model of its wearer. */
    @FunctionalInterface
    public interface ArmorRenderer {
        void render(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, LivingEntity entity,
                EquipmentSlot slot, int light, HumanoidModel<LivingEntity> contextModel);
    }

    public static void register(ArmorRenderer renderer, Item... items) {
        for (Item item : items) {
            RENDERERS.put(item, renderer);
        }
    }

    @Nullable
    public static ArmorRenderer get(Item item) {
        return RENDERERS.get(item);
    }
}
