// Stand-in for Minecraft 1.21.1's net.minecraft.util.profiling.ProfilerFiller.
package net.minecraft.util.profiling;

/** Receives the named sections of work for timing; nothing here times anything. */
public interface ProfilerFiller {
    void startTick();

    void endTick();

    void push(String name);

    void pop();

    void popPush(String name);
}
