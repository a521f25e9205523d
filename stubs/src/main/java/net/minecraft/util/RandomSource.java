// Stand-in for Minecraft's net.minecraft.util.RandomSource (plain, for building and running the mod here).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt() { return random.nextInt(); }

            public int nextInt(int bound) { return random.nextInt(bound); }

            public long nextLong() { return random.nextLong(); }

            public boolean nextBoolean() { return random.nextBoolean(); }

            public float nextFloat() { return random.nextFloat(); }

            public double nextDouble() { return random.nextDouble(); }

            public double nextGaussian() { return random.nextGaussian(); }

            public void setSeed(long seed) { random.setSeed(seed); }
        };
    }

    int nextInt();

    int nextInt(int bound);

    /**
     * An empty or reversed range returns origin here, whereas the game throws
     * IllegalArgumentException; e.g. nextInt(5, 5) gives 5.
     */
    default int nextInt(int origin, int bound) { return origin >= bound ? origin : origin + nextInt(bound - origin); }


    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    void setSeed(long seed);
}
