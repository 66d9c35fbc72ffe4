// Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft.
package net.minecraft.client;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The client. The stand-in client comes up the first time client code asks for it, and holds
 * the item renderer, the entity model layers and the client resources (every {@code assets/}
 * folder on the classpath). The stand-in renderers draw no pixels: they report what they would
 * draw to {@link #reportDraw}, which passes it on while the host has asked for a frame.
 */
public class Minecraft {
    private static Minecraft instance;

    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private ResourceManager resourceManager;
    @Nullable
    private Consumer<String> drawOutput;
    @Nullable
    private String drawBone;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        // In the game getInstance only returns the instance the client's constructor stored, so it
        // is null where no client exists; here the first call builds one, so server-side callers
        // get a client too.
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

    public ResourceManager getResourceManager() {
        if (this.resourceManager == null) {
            this.resourceManager = new ClasspathResourceManager("assets", Minecraft.class.getClassLoader());
        }
        return this.resourceManager;
    }

    /** Stand-in host hook: where the draw reports go while a frame is rendered; null (no reports) otherwise. */
    public void setDrawOutput(@Nullable Consumer<String> output) {
        this.drawOutput = output;
    }

    /** Stand-in hook: the geo bone the stand-in GeckoLib renderer is drawing at, or null. */
    public void setDrawBone(@Nullable String bone) {
        this.drawBone = bone;
    }

    /** Stand-in hook: one thing a stand-in renderer would draw, e.g. {@code minecraft:iron_sword in third_person_right_hand}. */
    public void reportDraw(String what) {
        if (this.drawOutput != null) {
            this.drawOutput.accept("draw " + what + (this.drawBone == null ? "" : " on bone " + this.drawBone));
        }
    }
}
