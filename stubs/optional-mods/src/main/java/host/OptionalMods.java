// Plain stand-in for this build: the console lines that make the optional mods' teams and carriers.
package host;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ryanhcode.sable.api.sublevel.SubLevel;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Lines the console server hands on when the optional mods are on the class path:
 * <pre>
 * team NAME PLAYER...                                      a party of these players
 * carrier sable|vs DIMENSION X1 Y1 Z1 X2 Y2 Z2             the blocks in the box become a carrier
 * carrier N move X Y Z YAW                                 its min corner now stands there, turned
 * carrier N remove
 * </pre>
 */
public final class OptionalMods {
    private static final List<Carrier> CARRIERS = new ArrayList<>();

    private OptionalMods() {}

    public static void run(MinecraftServer server, String line) {
        String[] w = line.split(" ");
        if (w[0].equals("team")) {
            Set<UUID> members = new LinkedHashSet<>();
            for (int i = 2; i < w.length; i++) members.add(server.getProfileCache().get(w[i]).id());
            TeamManager.createParty(w[1], members);
            System.out.println("[host] team " + w[1] + " made");
        } else if (w[1].equals("sable") || w[1].equals("vs")) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(w[2])));
            BlockPos min = pos(w, 3), max = pos(w, 6);
            CARRIERS.add(w[1].equals("vs") ? VSGameUtilsKt.createShip(level, min, max)
                    : SubLevelContainer.getContainer(level).add(new SubLevel(level, min, max)));
            System.out.println("[host] carrier " + CARRIERS.size() + " made");
        } else {
            Carrier c = CARRIERS.get(Integer.parseInt(w[1]) - 1);
            if (w[2].equals("remove")) c.remove();
            else c.moveTo(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]), Float.parseFloat(w[6]));
            System.out.println("[host] carrier " + w[1] + " " + w[2] + "d");
        }
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }
}
