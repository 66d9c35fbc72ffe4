/*
 * Client-side entry point that tells the game how to draw each entity type. All ten renegade
 * classes share RenegadeRenderer. The archer trap, magic projectile and throwing knife each get a
 * dedicated renderer, while the magic cloud gets a NoopRenderer that draws no model.
 */
package com.selberio.renegades;

import com.selberio.renegades.client.renderer.ArcherTrapRenderer;
import com.selberio.renegades.client.renderer.MagicProjectileRenderer;
import com.selberio.renegades.client.renderer.RenegadeRenderer;
import com.selberio.renegades.client.renderer.ThrowingKnifeRenderer;
import com.selberio.renegades.registry.ModEntityTypes;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * With dist CLIENT, this class is loaded only on a physical client, which keeps the renderer
 * classes off dedicated servers.
 */
@Mod(value = Renegades.MODID, dist = Dist.CLIENT)
public class RenegadesClient
{
    public RenegadesClient(IEventBus modEventBus)
    {
        modEventBus.addListener(RenegadesClient::registerRenderers);
    }

    /**
     * ARCHER_TRAP sits between ARCHER and WIZARD in this list but uses its own renderer, unlike
     * the renegade types around it. Any new renegade type needs its own line here as well as in
     * the attribute registration.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(ModEntityTypes.WARRIOR.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ROGUE.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.PALADIN.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ARCHER.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ARCHER_TRAP.get(), ArcherTrapRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.WIZARD.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.PRIEST.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.ELEMENTAL_WIZARD.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BERSERKER.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BARD.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.FORCEMASTER.get(), RenegadeRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.MAGIC_PROJECTILE.get(), MagicProjectileRenderer::new);
        // NoopRenderer draws nothing, so the cloud entity has no visible model of its own.
        event.registerEntityRenderer(ModEntityTypes.MAGIC_CLOUD.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.THROWING_KNIFE.get(), ThrowingKnifeRenderer::new);
    }
}
