// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.world.level.saveddata;

/** Data kept with the world; marked dirty, it is written when the server saves. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { dirty = true; }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
