// Plain stand-in of the loader for this build: only what the mod and the console host call.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** A player leaves a bed; after a full night both flags are false. */
public class PlayerWakeUpEvent extends PlayerEvent {
    private final boolean wakeImmediately, updateLevel;

    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel) {
        super(player);
        this.wakeImmediately = wakeImmediately;
        this.updateLevel = updateLevel;
    }

    public boolean wakeImmediately() { return wakeImmediately; }
    public boolean updateLevel() { return updateLevel; }
}
