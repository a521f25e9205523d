// Stand-in for Minecraft's net.minecraft.util.Util (plain, for building and running the mod here).
package net.minecraft.util;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

}
