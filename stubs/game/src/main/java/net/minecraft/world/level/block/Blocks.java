// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluid;

/** A handful of the game's blocks, enough for the console host. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", AirBlock::new, Properties.of());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.6F));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, Properties.of().strength(0.2F).noOcclusion());
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block WHITE_WOOL = register("white_wool", Block::new, Properties.of().strength(0.8F).sound(SoundType.WOOL));
    public static final Block SAND = register("sand", FallingBlock::new, Properties.of().strength(0.5F));
    public static final Block ICE = register("ice", IceBlock::new, Properties.of().strength(0.5F));
    public static final Block TNT = register("tnt", TntBlock::new, Properties.of());
    public static final Block FARMLAND = register("farmland", FarmBlock::new, Properties.of().strength(0.6F));
    public static final Block SHORT_GRASS = register("short_grass", Block::new, Properties.of().noCollision().replaceable());
    /**
     * In the game BaseFireBlock is abstract and fire is a FireBlock; here the base class is built
     * directly.
     */
    public static final Block FIRE = register("fire", BaseFireBlock::new, Properties.of().noCollision().replaceable().noLootTable());
    /**
     * The game gives water and lava no collision, no loot table and makes them replaceable; here
     * they get Properties.of() alone.
     */
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluid.WATER, p), Properties.of());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluid.LAVA, p), Properties.of());
    public static final Block OAK_DOOR = register("oak_door", p -> new DoorBlock(BlockSetType.OAK, p), Properties.of().strength(3.0F).noOcclusion());
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", WallSignBlock::new, Properties.of().strength(1.0F));

    private static Block register(String name, Function<Properties, Block> factory, Properties props) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.BLOCK.register(id, factory.apply(props.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}
