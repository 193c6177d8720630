// Plain stand-in of the game for this build: only what the mod and the console host call.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.Identifier;

/** An advancement read from data: its id and its criteria. */
public record AdvancementHolder(Identifier id, Set<String> criteria) {}
