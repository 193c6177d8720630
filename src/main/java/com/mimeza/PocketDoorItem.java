/*
 * Places a door the same way ItemDoor does. Then, on the server, for a real player outside the
 * pocket dimension, it stores the placer's UUID and name in PocketData, keyed by the door's
 * dimension and packed position. This happens only for instances built with recordsOwner true, and
 * only when the placed block is MimeZa.POCKET_DOOR. The no-argument constructor creates such an
 * instance.
 */
package com.mimeza;

import net.minecraft.block.BlockDoor;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemDoor;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Door item that records the placing player as owner of pocket doors placed outside the pocket dimension.
 */
public class PocketDoorItem extends ItemDoor
{
    private final boolean recordsOwner;

    public PocketDoorItem( )
    {
        this( MimeZa.POCKET_DOOR.get( ), true );
    }

    public PocketDoorItem( BlockDoor door, boolean recordsOwner )
    {
        super( door );
        this.recordsOwner = recordsOwner;
    }

    @Override
    public EnumActionResult func_180614_a(
        EntityPlayer player, World world, BlockPos pos, EnumHand hand,
        EnumFacing facing, float hitX, float hitY, float hitZ )
    {
        // The door position is worked out before the superclass call, because placing changes the
        // world. If the clicked block reports func_176200_f true, the door goes there; otherwise
        // it goes into the neighbour on the clicked face, so clicking the top of a block at y=64
        // gives y=65.
        final BlockPos pos1 = world.func_180495_p( pos ).func_177230_c( ).func_176200_f( world, pos ) ? pos : pos.func_177972_a( facing );

        final EnumActionResult result = super.func_180614_a( player, world, pos, hand, facing, hitX, hitY, hitZ );

        // Recording is skipped for failed placements, the client-side world, fake players, the
        // pocket dimension itself and a null func_73046_m.
        if( result == EnumActionResult.SUCCESS && !world.field_72995_K && player instanceof EntityPlayerMP && !( player instanceof FakePlayer ) && world
                .dimension( ) != MimeZa.POCKET_DIMENSION && world.func_73046_m( ) != null )
        {
            final IBlockState state = world.func_180495_p( pos1 );
            if( recordsOwner && state.func_177230_c( ) == MimeZa.POCKET_DOOR.get( ) )
            {
                final PocketData pocketData = PocketData.get( world.func_73046_m( ) );
                // The key is the dimension id plus pos1.func_177986_g(), the position packed into
                // a long.
                pocketData.setDoorOwner( world.field_73011_w.getDimension( ), pos1.func_177986_g( ), player.func_110124_au( ), player.func_70005_c_( ) );

                MimeZa.LOGGER.info( "Pocket Door placed by {} at {} in dimension {}", player.func_70005_c_( ), pos1, world.field_73011_w
                        .getDimension( ) );
            }
        }

        return result;
    }
}
