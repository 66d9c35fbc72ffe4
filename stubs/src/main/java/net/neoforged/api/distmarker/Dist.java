// Stand-in for NeoForge 21.1's net.neoforged.api.distmarker.Dist.
package net.neoforged.api.distmarker;

/** The physical side a mod class is loaded on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
