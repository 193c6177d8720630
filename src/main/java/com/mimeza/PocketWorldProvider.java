/*
 * Configures the pocket dimension on both sides: its biome source, chunk generator, save folder,
 * day test, weather, and the client's cloud and fog hooks. The game calls these overrides.
 * func_76572_b sets the single-biome provider and sets field_191067_f, and func_186060_c builds
 * a new PocketChunkGenerator over field_76579_a on each call. Cloud rendering follows
 * PocketConfig.customSky: when it is on, one shared handler with an empty render method is
 * returned.
 */
package com.mimeza;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Biomes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.biome.BiomeProviderSingle;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.IChunkGenerator;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * World provider for the pocket dimension: a single void biome with sky light, no weather and no void fog. Clouds are hidden when the custom sky
 * is enabled.
 */
public class PocketWorldProvider extends WorldProvider
{

    /**
     * Uses a single void biome and enables the sky.
     */
    @Override
    protected void func_76572_b( )
    {
        field_76578_c = new BiomeProviderSingle( Biomes.field_185440_P );
        field_191067_f = true;
    }

    @Override
    public DimensionType func_186058_p( )
    {
        return MimeZa.dimensionType;
    }

    @Override
    public IChunkGenerator func_186060_c( )
    {
        return new PocketChunkGenerator( field_76579_a );
    }

    @Override
    public String getSaveFolder( )
    {
        return "mimeza";
    }

    @Override
    public boolean func_76567_e( )
    {
        return true;
    }

    @Override
    public WorldSleepResult canSleepAt( EntityPlayer player, BlockPos pos )
    {
        return WorldSleepResult.ALLOW;
    }

    @Override
    public boolean func_76569_d( )
    {
        return true;
    }

    @Override
    public float func_76571_f( )
    {
        return 300f;
    }

    /**
     * Declared as Object, so the field does not refer to the client-only IRenderHandler type. Only
     * the client-only method below assigns it and casts it back, and on a dedicated server it
     * stays null.
     */
    private static Object noRender = null;

    /**
     * Generates and caches a single IRenderHandler instance that implements nothing.
     *
     * @return The cached IRenderHandler
     */
    @SideOnly( Side.CLIENT )
    private static IRenderHandler noRender( )
    {
        // Built on first use and then reused, so later calls return the same instance.
        if( noRender == null )
        {
            noRender = new IRenderHandler( )
            {
                @Override
                public void render( float partialTicks, WorldClient world, Minecraft mc )
                {
                }
            };
        }
        return (IRenderHandler) noRender;
    }

    @SideOnly( Side.CLIENT )
    @Override
    public IRenderHandler getCloudRenderer( )
    {
        // The setting is read on every call rather than cached here.
        return PocketConfig.customSky( ) ? noRender( ) : super.getCloudRenderer( );
    }

    /**
     * Verifies whether it's daytime according to the time of day relative to known limits.
     */
    @Override
    public boolean isDaytime( )
    {
        // Only the time within the current day counts. For example, 36000 % 24000 = 12000, which
        // is below 12542, so it is day; 13000 counts as night until 23460. A negative world time
        // gives a negative remainder, which also counts as day.
        final long worldTime = field_76579_a.func_72820_D( ) % 24000;
        return worldTime < 12542L || worldTime >= 23460L;
    }

    @Override
    public boolean canDoRainSnowIce( Chunk chunk )
    {
        return false;
    }

    @SideOnly( Side.CLIENT )
    @Override
    public boolean func_76568_b( int playerX, int playerZ )
    {
        return false;
    }
}
