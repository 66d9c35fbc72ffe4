// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft.
package net.minecraft.client;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.ItemRenderer;

/**
 * The client. The stand-in client comes up the first time client code asks for it, and holds
 * the item renderer and the entity model layers.
 */
public class Minecraft {
    private static Minecraft instance;

    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public ItemRenderer getItemRenderer() {
        return this.itemRenderer;
    }

    public EntityModelSet getEntityModels() {
        return this.entityModels;
    }
}
