// Stand-in for Minecraft's RandomSource: random numbers backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Wraps java.util.Random; the game returns its own RandomSource implementation here.
     */
    static RandomSource create() {
        return new Backed(new Random());
    }

    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();

    record Backed(Random random) implements RandomSource {
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
    }
}
