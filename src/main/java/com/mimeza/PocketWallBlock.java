/*
 * Defines the plain pocket wall block and a static rule for which blocks may stand in as wall
 * skins. canReskinWith first rejects the pocket's own blocks, then applies the two block tags,
 * then excludes several block classes, and finally asks whether the block's skin state fills the
 * full collision shape at the given level and position. skinState supplies the state used for that
 * check.
 */
package com.mimeza;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Plain pocket wall block, plus the rules for which blocks may reskin the walls.
 */
public class PocketWallBlock extends Block {

    /**
     * Both tags are matched against the block's default state; the denied tag is checked first, so
     * a block in both tags is refused.
     */
    public static final TagKey<Block> RESKIN_ALLOWED = TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
            Identifier.fromNamespaceAndPath(MimeZa.MODID, "reskin_allowed"));
    public static final TagKey<Block> RESKIN_DENIED = TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
            Identifier.fromNamespaceAndPath(MimeZa.MODID, "reskin_denied"));

    public PocketWallBlock(Properties props) { super(props); }

    /** Whether a block may be used to reskin pocket walls. Pocket blocks never qualify; then the
     *  denied and allowed tags decide; gravity, ice, TNT, block-entity, chorus flower, respawn
     *  anchor, piston and carved pumpkin blocks are out; everything else needs a full collision
     *  shape. */
    public static boolean canReskinWith(Block block, net.minecraft.world.level.BlockGetter level,
                                        net.minecraft.core.BlockPos pos) {
        // This check comes before the tags, so no tag entry can allow the pocket's own wall or
        // door.
        if (block instanceof PocketWallBlock || block instanceof PocketDoorBlock) return false;
        net.minecraft.world.level.block.state.BlockState def = block.defaultBlockState();
        if (def.is(RESKIN_DENIED)) return false;
        if (def.is(RESKIN_ALLOWED)) return true;
        if (block instanceof net.minecraft.world.level.block.FallingBlock
                || block instanceof net.minecraft.world.level.block.IceBlock
                || block instanceof net.minecraft.world.level.block.TntBlock
                || block instanceof net.minecraft.world.level.block.EntityBlock
                || block instanceof net.minecraft.world.level.block.ChorusFlowerBlock
                || block instanceof net.minecraft.world.level.block.RespawnAnchorBlock
                || block instanceof net.minecraft.world.level.block.piston.PistonBaseBlock
                || block instanceof net.minecraft.world.level.block.CarvedPumpkinBlock) return false;
        // Only blocks whose skin state has a full collision shape qualify.
        return skinState(block).isCollisionShapeFullBlock(level, pos);
    }

    /** The default state, with PERSISTENT set where the block has that property. */
    public static net.minecraft.world.level.block.state.BlockState skinState(Block block) {
        // Using the same state here and in the collision test keeps the check consistent with
        // whatever state callers place.
        net.minecraft.world.level.block.state.BlockState s = block.defaultBlockState();
        // Leaves carry PERSISTENT; setting it keeps them from decaying once used as a wall.
        if (s.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.PERSISTENT)) {
            s = s.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.PERSISTENT, true);
        }
        return s;
    }
}
