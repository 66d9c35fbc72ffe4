// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluid (a fluid kind; this world has only the empty one).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public final FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }
}
