// Stand-in for Minecraft's net.minecraft.util.ProblemReporter (plain, for building and running the mod here).
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = message -> {};

    void report(String message);
}
