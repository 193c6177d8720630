// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.util;

/** A source of random numbers. */
public class RandomSource {
    private final java.util.Random random = new java.util.Random();

    public static RandomSource create() { return new RandomSource(); }

    public double nextDouble() { return random.nextDouble(); }

    public int nextInt(int bound) { return random.nextInt(bound); }
}
