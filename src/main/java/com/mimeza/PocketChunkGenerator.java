package com.mimeza;

import java.util.Collections;
import java.util.List;

import net.minecraft.entity.EnumCreatureType;
import net.minecraft.init.Biomes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.IChunkGenerator;

/**
 * Generates empty pocket-dimension terrain: every column is one uniform biome, and
 * population, structures and mob spawns are all no-ops.
 */
public class PocketChunkGenerator implements IChunkGenerator {

    private final World world;

    public PocketChunkGenerator(World world) {
        this.world = world;
    }

    @Override
    public Chunk func_185932_a(int chunkX, int chunkZ) {
        // A fresh primer holds only air, so every pocket chunk starts empty.
        Chunk chunk = new Chunk(world, new ChunkPrimer(), chunkX, chunkZ);
        byte[] biomes = chunk.func_76605_m();
        // The one biome id is written into every column of the chunk's biome array.
        byte id = (byte) Biome.func_185362_a(Biomes.field_185440_P);
        for (int i = 0; i < biomes.length; i++) {
            biomes[i] = id;
        }
        // Must run after the chunk is built so heightmap and sky light match the empty primer.
        chunk.func_76603_b(); // re-derive heightmaps and sky-light
        return chunk;
    }

    @Override
    public void func_185931_b(int chunkX, int chunkZ) {
        // No terrain population.
    }

    /**
     * Returning false means no structure generation runs on this chunk.
     */
    @Override
    public boolean func_185933_a(Chunk chunk, int x, int z) {
        return false; // nothing to generate
    }

    @Override
    public List<Biome.SpawnListEntry> func_177458_a(EnumCreatureType type, BlockPos pos) {
        return Collections.emptyList();
    }

    @Override
    public BlockPos func_180513_a(World world, String structure, BlockPos pos, boolean startFinding) {
        // Null tells callers no structure of any kind can be found.
        return null; // no natural structures exist in a pocket
    }

    @Override
    public void func_180514_a(Chunk chunk, int x, int z) {
    }

    @Override
    public boolean func_193414_a(World world, String structure, BlockPos pos) {
        return false;
    }
}
