// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's text and wax. */
public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText(), back = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public boolean setText(SignText text, boolean isFront) {
        if (isFront) front = text;
        else back = text;
        return true;
    }

    public SignText getFrontText() { return front; }

    public SignText getBackText() { return back; }

    public boolean setWaxed(boolean waxed) {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }

    public boolean isWaxed() { return waxed; }
}
