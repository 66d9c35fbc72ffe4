// Part of the stand-in host, not a Minecraft or NeoForge class: the client side of the launcher
// (--client). It does what NeoForge and the client do for the mod's renderers: constructs the
// client mod class, posts EntityRenderersEvent.RegisterRenderers, creates every registered renderer,
// and renders one frame of an entity on request. The stand-in renderers draw no pixels; they report
// what they would draw (item or armor piece, and the geo bone), and those lines are printed.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selberio.renegades.RenegadesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.rpg_foundation.armor_api.client.ArmorOverrides;
import net.rpg_foundation.armor_api.client.ArmorRenderers;

public final class ClientHost {
    /** Full sky and block light, as LightTexture.FULL_BRIGHT packs it. */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** The buffers the renderers draw into: one that takes any geometry and keeps none. */
    private static final VertexConsumer BUFFER = new VertexConsumer() {
    };

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    private ClientHost() {
    }

    /**
     * Constructs RenegadesClient on the mod bus (its constructor asks only for the bus, not the
     * container), posts RegisterRenderers and creates every renderer registered there.
     */
    public static ClientHost start(IEventBus modBus, ModContainer container) {
        new RenegadesClient(modBus);
        if (ModList.get().isLoaded("armor_model_api")) {
            armorModelApiSetup();
        }
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        // Only RegisterRenderers is posted here, while NeoForge also posts
        // RegisterLayerDefinitions and AddLayers when it creates entity renderers. Neither is ever
        // posted here.
        modBus.post(new EntityRenderersEvent.RegisterRenderers(providers));
        Minecraft minecraft = Minecraft.getInstance();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new EntityRenderDispatcher(),
                minecraft.getItemRenderer(), new BlockRenderDispatcher(), new ItemInHandRenderer(),
                minecraft.getResourceManager(), minecraft.getEntityModels(), new Font());
        ClientHost client = new ClientHost();
        providers.forEach((type, provider) -> client.renderers.put(type, provider.create(context)));
        return client;
    }

    /**
     * The client setup of the armor_model_api stand-in mod, as an armor mod using the API does: a renderer for
     * the netherite pieces (the dispatcher reports what it draws; no geometry here), and overrides that take over
     * enchanted golden pieces.
     */
    private static void armorModelApiSetup() {
        ArmorRenderers.register((poseStack, buffers, stack, entity, slot, light, model) -> {
        }, Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS);
        for (Item golden : List.of(Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE, Items.GOLDEN_LEGGINGS, Items.GOLDEN_BOOTS)) {
            ArmorOverrides.register(golden, ItemStack::isEnchanted);
        }
    }

    /** The renderer created for the type, or null if none was registered. */
    public EntityRenderer<?> renderer(EntityType<?> type) {
        return this.renderers.get(type);
    }

    /**
     * Renders one frame of the entity through its renderer at the entity's current state, prints
     * what would be drawn and returns those lines ({@code draw <what> [on bone <bone>]}).
     */
    @SuppressWarnings("unchecked")
    public List<String> render(Entity entity) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) this.renderers.get(entity.getType());
        if (renderer == null) {
            throw new IllegalStateException("No renderer for " + EntityType.getKey(entity.getType()));
        }
        List<String> draws = new ArrayList<>();
        MultiBufferSource buffers = renderType -> BUFFER;
        Minecraft.getInstance().setDrawOutput(draws::add);
        try {
            // The renderer is called directly, with a fresh pose stack and a partial tick of 1,
            // and the entity render dispatcher is skipped. In the game that dispatcher moves the
            // pose to the entity relative to the camera and also draws the shadow and fire.
            renderer.render(entity, entity.getYRot(), 1.0f, new PoseStack(), buffers, FULL_BRIGHT);
        } finally {
            Minecraft.getInstance().setDrawOutput(null);
        }
        String name = Output.name(entity) + " (" + renderer.getClass().getSimpleName() + ")";
        if (draws.isEmpty()) {
            Output.line("[render] " + name + ": nothing drawn");
        }
        draws.forEach(draw -> Output.line("[render] " + name + ": " + draw));
        return draws;
    }
}
