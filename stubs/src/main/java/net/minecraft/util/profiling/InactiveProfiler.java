// Stand-in for Minecraft 1.21.1's net.minecraft.util.profiling.InactiveProfiler.
package net.minecraft.util.profiling;

/** The profiler the game uses when profiling is off: it records nothing. */
public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {
    }

    @Override
    public void startTick() {
    }

    @Override
    public void endTick() {
    }

    @Override
    public void push(String name) {
    }

    @Override
    public void pop() {
    }

    @Override
    public void popPush(String name) {
    }
}
