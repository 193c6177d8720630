// Plain stand-in host for this build: a console server that does the loader's and the game's part and no more.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Starts the mod as the loader does, then reads one line at a time from standard input and does
 * what the game would do for it. Lines (block positions are whole numbers, dimensions ids):
 * <pre>
 * join NAME [op]                    leave NAME                     NAME /COMMAND LINE
 * NAME place BLOCK X Y Z [FACING]   NAME use X Y Z [sneak]         NAME break X Y Z
 * NAME attack X Y Z                 NAME hold ITEM|empty           NAME useitem ITEM [sneak]
 * NAME tp DIMENSION X Y Z           NAME sleep                     NAME die
 * NAME spawn pet|leashed|mount|stand|item X Y Z                    NAME shoot X Y Z
 * NAME jump                         spawnmob DIMENSION X Y Z [REASON]
 * explode DIMENSION X Y Z           tick [N]                       where NAME
 * block DIMENSION X Y Z             restart                        client /COMMAND LINE
 * team ..., carrier ...             (with the optional mods, see host.OptionalMods)
 * </pre>
 */
public final class ConsoleServer {
    private final Path dir;
    private final ModContainer container;
    /** What the mod put in the functional blocks creative tab. */
    public final List<Item> functionalBlocksTab;
    private final Map<UUID, Map.Entry<ResourceKey<Level>, Vec3>> respawn = new HashMap<>(), lastSeen = new HashMap<>();
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> commands, clientCommands;

    public static void main(String[] args) throws Exception {
        ConsoleServer host = new ConsoleServer(Path.of(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.run(line.trim());
        }
        host.stop();
    }

    /** Loads the mod from the class path as the loader would, then starts a server in {@code dir/world}. */
    public ConsoleServer(Path dir) throws Exception {
        this.dir = dir;
        // One process plays the client and its integrated server, as in single player.
        FMLEnvironment.dist = Dist.CLIENT;
        Items.AIR.getDefaultMaxStackSize(); // the game's own blocks and items are registered first
        String modId = modId();
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(modId, modBus, dir.resolve("config"));
        // Only a constructor taking exactly the mod bus and the container is looked up; NeoForge
        // also accepts mod constructors that take fewer of these or the Dist.
        modClass(modId).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        // Register events go to the block and item registries only, and only the functional blocks
        // tab is filled; NeoForge covers every registry and tab.
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        functionalBlocksTab = modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                Identifier.withDefaultNamespace("functional_blocks")))).getContents();
        System.out.println("[host] functional blocks tab: " + functionalBlocksTab);
        start();
    }

    private static String modId() throws Exception {
        String toml = new String(ConsoleServer.class.getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes());
        var m = java.util.regex.Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml); // the first one is the mod's own
        return m.find() ? m.group(1) : null;
    }

    /** The class marked {@code @Mod(modId)} in the folder or jar that holds the mod's mods.toml. */
    private static Class<?> modClass(String modId) throws Exception {
        URI toml = ConsoleServer.class.getResource("/META-INF/neoforge.mods.toml").toURI();
        Path root = Path.of(toml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, ConsoleServer.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)) return c;
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
    }

    private void start() {
        server = new MinecraftServer(dir.resolve("world"), container.getModId());
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.println("[host] server started");
    }

    /** Players leave, the server saves and stops. */
    public void stop() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) leave(p);
        server.saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        System.out.println("[host] server stopped");
    }

    public MinecraftServer server() { return server; }

    /** Runs one input line; a bad line is reported, not fatal. */
    public void run(String line) {
        try {
            String[] w = line.split(" ");
            switch (w[0]) {
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "leave" -> leave(player(w[1]));
                case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick(); }
                case "where" -> {
                    ServerPlayer p = player(w[1]);
                    System.out.printf("[host] %s is in %s at %.1f %.1f %.1f, holding %s, advancements %s%n", w[1],
                            p.level().dimension().identifier(), p.getX(), p.getY(), p.getZ(), p.getInventory().getSelected(),
                            p.getAdvancements().granted);
                }
                case "block" -> System.out.println("[host] " + level(w[1]).getBlockState(pos(w, 2)));
                case "explode" -> explode(level(w[1]), pos(w, 2));
                case "spawnmob" -> spawnMob(level(w[1]), pos(w, 2), w.length > 5 ? EntitySpawnReason.valueOf(w[5]) : EntitySpawnReason.NATURAL);
                case "restart" -> { stop(); container.reloadConfigs(); start(); }
                case "client" -> client(line.substring(line.indexOf('/') + 1));
                case "team", "carrier" -> optional(line);
                default -> act(player(w[0]), w, line);
            }
        } catch (Exception e) {
            System.out.println("[host] " + line + ": " + e);
        }
    }

    private void act(ServerPlayer p, String[] w, String line) {
        switch (w[1].startsWith("/") ? "/" : w[1]) {
            case "/" -> command(p, line.substring(line.indexOf('/') + 1));
            case "place" -> place(p, BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[2])), pos(w, 3),
                    w.length > 6 ? Direction.valueOf(w[6].toUpperCase()) : p.getDirection().getOpposite());
            case "use" -> use(p, pos(w, 2), w.length > 5 && w[5].equals("sneak"));
            case "break" -> breakBlock(p, pos(w, 2));
            case "attack" -> attack(p, pos(w, 2));
            case "hold" -> hold(p, w[2]);
            case "useitem" -> {
                hold(p, w[2]);
                p.shiftKeyDown = w.length > 3 && w[3].equals("sneak");
                useItem(p);
                p.shiftKeyDown = false;
            }
            case "tp" -> p.teleportTo(level(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]),
                    Set.of(), p.getYRot(), p.getXRot(), true);
            case "sleep" -> {
                // The respawn point becomes the player's own position and waking follows at once;
                // in the game the bed sets the point and sleep takes time.
                respawn.put(p.getUUID(), Map.entry(p.level().dimension(), p.position()));
                NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(p, false, false));
            }
            case "die" -> die(p);
            case "spawn" -> spawn(p, w[2], pos(w, 3));
            case "shoot" -> shoot(p, pos(w, 2));
            case "jump" -> jump(p);
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    /** Lines for the optional mods' stand-ins, which join the class path only with the optional-mods profile. */
    private void optional(String line) throws Exception {
        Class<?> mods;
        try {
            mods = Class.forName("host.OptionalMods");
        } catch (ClassNotFoundException e) {
            System.out.println("[host] the optional mods are not installed");
            return;
        }
        mods.getMethod("run", MinecraftServer.class, String.class).invoke(null, server, line);
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private ServerLevel level(String id) {
        ServerLevel l = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id)));
        if (l == null) throw new IllegalArgumentException("no dimension " + id);
        return l;
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    public ServerPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        // A player who was here before comes back where they left.
        var seen = lastSeen.get(id);
        ServerPlayer p = new ServerPlayer(server, seen == null ? server.overworld() : server.getLevel(seen.getKey()), name, id);
        if (seen != null) p.setPos(seen.getValue().x, seen.getValue().y, seen.getValue().z);
        p.permissionLevel = op ? 4 : 0;
        server.getPlayerList().add(p);
        server.getProfileCache().add(new NameAndId(id, name));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        System.out.println("[host] " + name + " joined");
        return p;
    }

    private void leave(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        // Kept only in this map, so it outlives restart but not the process; the game stores it in
        // the player's saved data.
        lastSeen.put(p.getUUID(), Map.entry(p.level().dimension(), p.position()));
        server.getPlayerList().remove(p);
        p.discard();
        System.out.println("[host] " + p.getName().getString() + " left");
    }

    private void command(ServerPlayer p, String line) {
        try {
            commands.execute(line, p.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            p.tell("[error] " + e.getMessage());
        }
    }

    private void client(String line) throws CommandSyntaxException {
        if (clientCommands == null) {
            clientCommands = new CommandDispatcher<>();
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        }
        clientCommands.execute(line, new CommandSourceStack(server, null, 0));
    }

    private void hold(ServerPlayer p, String id) {
        Item item = id.equals("empty") ? Items.AIR : BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        p.getInventory().setItem(p.getInventory().selected, new ItemStack(item, item.getDefaultMaxStackSize()));
    }

    /** Places with the block's item in hand, as a player facing the given way would; a cancelled place is undone. */
    private void place(ServerPlayer p, Block block, BlockPos pos, Direction facing) {
        if (block == null) throw new IllegalArgumentException("no such block");
        ServerLevel level = p.level();
        Map<BlockPos, BlockState> before = new HashMap<>(level.blocks());
        ItemStack stack = new ItemStack(block.asItem() == null ? Items.AIR : block.asItem());
        p.getInventory().setItem(p.getInventory().selected, stack);
        BlockState old = level.getBlockState(pos);
        BlockState state = block.defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        // The block is set over whatever stands at pos with no check that it can stay; the game
        // refuses to place into a block that cannot be replaced.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        block.placed(state, level, pos, old);
        block.setPlacedBy(level, pos, state, p, stack);
        // The block below is passed as the one placed against, while the game passes the block
        // that was clicked.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.getBlockState(pos.below()), p)).isCanceled()) {
            for (BlockPos changed : new ArrayList<>(level.blocks().keySet())) if (!before.containsKey(changed)) level.removeBlock(changed, false);
            before.forEach((at, s) -> level.setBlock(at, s, Block.UPDATE_ALL));
            System.out.println("[host] placing was undone");
        } else if (!p.isCreative()) stack.shrink(1);
    }

    private Entity entityAt(ServerLevel level, BlockPos pos, ServerPlayer except) {
        List<Entity> found = level.getEntities(except, new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1),
                e -> !(e instanceof ServerPlayer));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Right-click: on an entity standing there, else on the block; sneaking with an item skips the block's own use. */
    private void use(ServerPlayer p, BlockPos pos, boolean sneak) {
        p.shiftKeyDown = sneak;
        try {
            Entity target = entityAt(p.level(), pos, p);
            if (target != null) {
                // A use that is not refused only prints; the entity's own interaction never runs,
                // as it would in the game.
                var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target));
                System.out.println("[host] " + (event.isCanceled() ? "refused: " + event.getCancellationResult() : "used " + target));
                return;
            }
            var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos));
            if (event.isCanceled()) {
                System.out.println("[host] use: " + event.getCancellationResult());
                return;
            }
            BlockState state = p.level().getBlockState(pos);
            // Only the selected slot is checked, and the held item is never tried on the block
            // afterwards; the game checks both hands, then the item's own use.
            if (!(sneak && !p.getInventory().getSelected().isEmpty()))
                System.out.println("[host] use: " + state.getBlock().use(state, p.level(), pos, p,
                        new BlockHitResult(Vec3.atBottomCenterOf(pos), Direction.UP, pos)));
        } finally {
            p.shiftKeyDown = false;
        }
    }

    private void useItem(ServerPlayer p) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
        if (event.isCanceled()) {
            System.out.println("[host] item use: " + event.getCancellationResult());
            return;
        }
        ItemStack stack = p.getItemInHand(InteractionHand.MAIN_HAND);
        InteractionResult result = stack.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        // An item used over time (eating, drinking) finishes here at once.
        if (p.getUsedItemHand() != null) {
            p.getInventory().setItem(p.getInventory().selected, stack.getItem().finishUsingItem(stack, p.level(), p));
            p.startUsingItem(null);
        }
        System.out.println("[host] item use: " + result);
    }

    /** Breaks the block unless a listener refuses; its drops go to the player, a door's other half goes too. */
    private void breakBlock(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.level();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, p)).isCanceled()) {
            System.out.println("[host] breaking was refused");
            return;
        }
        // Only the origin goes into the loot parameters; the game also passes the block state, the
        // tool and the breaking entity.
        List<ItemStack> drops = state.getBlock().drops(state, new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atBottomCenterOf(pos)));
        removeBlock(level, pos);
        if (state.getBlock() instanceof DoorBlock)
            removeBlock(level, state.getValue(DoorBlock.HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER ? pos.above() : pos.below());
        System.out.println("[host] broke " + state + ", drops " + drops);
        if (!p.isCreative()) drops.forEach(p.getInventory()::placeItemBackInInventory);
    }

    private static void removeBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        level.removeBlock(pos, false);
        state.getBlock().removed(state, level, pos);
    }

    private void attack(ServerPlayer p, BlockPos pos) {
        Entity target = entityAt(p.level(), pos, p);
        if (target == null) throw new IllegalArgumentException("nothing to attack there");
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(p, target)).isCanceled()) System.out.println("[host] attack was refused");
        else { target.discard(); System.out.println("[host] " + target + " was killed"); }
    }

    private void shoot(ServerPlayer p, BlockPos pos) {
        Entity target = entityAt(p.level(), pos, p);
        Projectile arrow = new Projectile("arrow", p.level(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, p);
        var hit = target != null ? new EntityHitResult(target) : new BlockHitResult(Vec3.atBottomCenterOf(pos), Direction.UP, pos);
        boolean refused = NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(arrow, hit)).isCanceled();
        arrow.discard();
        // Any arrow sets off TNT at once, and a hit entity is removed outright; in the game only a
        // burning arrow primes TNT, which blows after a fuse, and arrows deal damage.
        if (refused) System.out.println("[host] the arrow passed without effect");
        else if (target != null) { target.discard(); System.out.println("[host] the arrow killed " + target); }
        else if (p.level().getBlockState(pos).is(Blocks.TNT)) explode(p.level(), pos);
        else System.out.println("[host] the arrow hit " + p.level().getBlockState(pos));
    }

    /** Landing on farmland below tramples it into dirt unless refused. */
    private void jump(ServerPlayer p) {
        BlockPos below = p.blockPosition().below();
        BlockState state = p.level().getBlockState(below);
        if (!(state.getBlock() instanceof FarmBlock)) return;
        // Trampling happens on every jump here; in the game farmland is trampled only on a fall,
        // by a chance that grows with the fall distance.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(p.level(), below, state, p)).isCanceled())
            System.out.println("[host] the farmland held");
        else p.level().setBlock(below, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
    }

    private void spawn(ServerPlayer p, String kind, BlockPos pos) {
        ServerLevel level = p.level();
        double x = pos.getX() + 0.5, y = pos.getY(), z = pos.getZ() + 0.5;
        Entity e = switch (kind) {
            case "pet" -> { var t = new TamableAnimal("wolf", UUID.randomUUID(), level, x, y, z); t.tame(p); yield t; }
            case "leashed" -> { var t = new TamableAnimal("cow", UUID.randomUUID(), level, x, y, z); t.setLeashedTo(p, true); yield t; }
            case "mount" -> { var t = new LivingEntity("horse", UUID.randomUUID(), level, x, y, z); p.startRiding(t, true, false); yield t; }
            case "stand" -> new ArmorStand(UUID.randomUUID(), level, x, y, z);
            case "item" -> { var t = new ItemEntity(level, x, y, z, p.getInventory().getSelected().copy()); t.owner = p; yield t; }
            default -> throw new IllegalArgumentException("unknown entity kind " + kind);
        };
        System.out.println("[host] spawned " + e);
    }

    private void spawnMob(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        Entity mob = new LivingEntity("zombie", UUID.randomUUID(), level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, reason)).isSpawnCancelled()) {
            mob.discard();
            System.out.println("[host] the spawn was cancelled");
        } else System.out.println("[host] spawned " + mob);
    }

    /** Blocks within three of the centre that the blast can break (resistance under 1200) are listed, then removed. */
    private void explode(ServerLevel level, BlockPos centre) {
        List<BlockPos> affected = new ArrayList<>();
        // Unlike the game, which traces rays whose strength falls with distance and each block's
        // resistance, every such block in the radius is taken, and no entity is hurt.
        for (BlockPos at : new ArrayList<>(level.blocks().keySet()))
            if (at.distSqr(centre) <= 9 && level.getBlockState(at).getBlock().properties().explosionResistance < 1200) affected.add(at);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(at -> removeBlock(level, at));
        System.out.println("[host] the explosion removed " + affected);
    }

    /**
     * Death here keeps the inventory and posts only the respawn event, with no death event; in the
     * game items drop unless keepInventory is on.
     */
    private void die(ServerPlayer p) {
        var to = respawn.getOrDefault(p.getUUID(), Map.entry(Level.OVERWORLD, Vec3.atBottomCenterOf(server.overworld().getRespawnData().pos())));
        p.teleportTo(server.getLevel(to.getKey()), to.getValue().x, to.getValue().y, to.getValue().z, Set.of(), 0, 0, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        System.out.println("[host] " + p.getName().getString() + " respawned");
    }

    /** One server tick: entities touch the blocks they stand in and pick up items, then the tick listeners run. */
    public void tick() {
        server.tickCount();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only players, and only their feet and head cells, get the inside call; the game does
            // this for every entity and each block its box touches.
            for (BlockPos at : new BlockPos[] {p.blockPosition(), p.blockPosition().above()}) {
                BlockState state = p.level().getBlockState(at);
                if (!state.isAir()) state.getBlock().inside(state, p.level(), at, p);
            }
            for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(1), e -> e instanceof ItemEntity)) {
                var event = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(p, (ItemEntity) e));
                // Items are taken on the tick they come in reach, with none of the pickup delay
                // that the game's item entities have.
                if (event.canPickup() != TriState.FALSE && e.isAlive()) {
                    System.out.println("[host] " + p.getName().getString() + " picked up " + ((ItemEntity) e).getItem());
                    p.getInventory().placeItemBackInInventory(((ItemEntity) e).getItem());
                    e.discard();
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }
}
