// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.server;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** One player's progress: the advancements whose criteria are all done. */
public class PlayerAdvancements {
    private final Set<String> done = new LinkedHashSet<>();
    public final Set<Identifier> granted = new LinkedHashSet<>();

    public boolean award(AdvancementHolder holder, String criterion) {
        if (!holder.criteria().contains(criterion) || !done.add(holder.id() + "#" + criterion)) return false;
        if (holder.criteria().stream().allMatch(c -> done.contains(holder.id() + "#" + c))) granted.add(holder.id());
        return true;
    }
}
