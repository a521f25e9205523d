// Stand-in for Fabric Loader's launcher and Minecraft's main: loads the mods' entrypoints, starts an integrated
// server with the flat world in a run folder, joins one player, and takes one action a typed line from stdin.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

public final class StandInHost {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client;
    private static Minecraft booted;
    private static final Set<String> INSTALLED = new HashSet<>();
    private int chatSeen, clientChatSeen, soundsSeen, particlesSeen;
    private String barsSeen = "[]";

    /** Usage: StandInHost <run folder> [--op] [--with id,id] [--gui WIDTHxHEIGHT] */
    public static void main(String[] args) throws Exception {
        StandInHost host = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                if (!host.run(line.trim())) break;
            } catch (Exception failure) {
                System.out.println("! " + failure);
            }
            host.printChat();
        }
        host.quit();
        host.printChat();
    }

    /** Entrypoints run once a process; each call starts a new server on the run folder and joins the player. */
    public static StandInHost start(String... args) throws Exception {
        Path runDir = Path.of(args[0]).toAbsolutePath();
        boolean op = false;
        int width = 960, height = 540;
        FabricLoader.getInstance().setGameDir(runDir);
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--op")) op = true;
            else if (args[i].equals("--with")) for (String id : args[++i].split(",")) install(id);
            else if (args[i].equals("--gui")) {
                String[] size = args[++i].split("x");
                width = Integer.parseInt(size[0]);
                height = Integer.parseInt(size[1]);
            }
        }
        if (booted != null) return new StandInHost(runDir, op, booted);
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json")))
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        // Main entrypoints run before the client exists and client ones after it has started;
        // Fabric Loader runs both, main first, during the client's own start-up.
        for (JsonObject mod : mods) for (Object entry : entrypoints(mod, "main")) ((ModInitializer) entry).onInitialize();
        booted = Minecraft.start(width, height, 1);
        for (JsonObject mod : mods) for (Object entry : entrypoints(mod, "client")) ((ClientModInitializer) entry).onInitializeClient();
        return new StandInHost(runDir, op, booted);
    }

    /** An optional mod's stand-in jar (target/optional/<id>.jar) joins the class path only when the start names it. */
    private static void install(String id) throws Exception {
        // The id counts as loaded even when no jar exists, and an appended jar adds classes only:
        // the agent read mixin configs at launch, and its entrypoints run only if this is the
        // first start, whereas Fabric Loader knows only mods found at launch.
        FabricLoader.getInstance().addMod(id, id);
        Path jar = Path.of(System.getProperty("standin.optional", "target/optional"), id + ".jar");
        if (Files.exists(jar) && INSTALLED.add(id)) MixinAgent.instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar.toFile()));
    }

    /**
     * Each entry must be a plain class name built by its no-argument constructor; Fabric Loader
     * also accepts object entries with an adapter and method or field references.
     */
    private static List<Object> entrypoints(JsonObject mod, String key) throws Exception {
        List<Object> out = new ArrayList<>();
        JsonObject points = mod.getAsJsonObject("entrypoints");
        if (points != null && points.has(key))
            for (JsonElement name : points.getAsJsonArray(key)) out.add(Class.forName(name.getAsString()).getConstructor().newInstance());
        return out;
    }

    private StandInHost(Path runDir, boolean op, Minecraft client) {
        this.client = client;
        server = new MinecraftServer(runDir);
        server.start();
        player = server.addPlayer("Player", op ? 4 : 0);
        ClientPlayNetworking.connect(player);
        client.join(player);
        tick(1);
    }

    /**
     * Each count ticks the server and then the client on this thread; in the game the integrated
     * server ticks on its own thread, so here the two never overlap.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            client.tick();
        }
    }

    /** Runs one typed line; false on quit. */
    public boolean run(String line) throws Exception {
        String[] a = line.split(" ");
        switch (a[0]) {
            case "quit" -> { return false; }
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8));
            case "key" -> client.keyPress(Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0);
            case "type" -> client.type(line.substring(5));
            case "click" -> client.click(num(a[1]), num(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
            case "drag" -> client.drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]));
            case "scroll" -> client.scroll(num(a[1]), num(a[2]), num(a[3]));
            case "screen" -> printScreen();
            case "shot" -> client.shot(Path.of(a[1]));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "hold" -> player.setItemInHand(InteractionHand.MAIN_HAND, a[1].equals("air") ? ItemStack.EMPTY
                : new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "sneak" -> player.setShiftKeyDown(a.length < 2 || a[1].equals("on"));
            // Always uses the top face of the block containing the point; in the game the face
            // comes from where the player looks.
            case "use" -> System.out.println("use: " + player.useItemOn(InteractionHand.MAIN_HAND, pos(a), Direction.UP));
            case "break" -> System.out.println("break: " + player.destroyBlock(pos(a)));
            // Deals a fixed 1 damage straight through hurtServer to each entity within half a
            // block of the point, skipping the game's attack path with its weapon damage and
            // cooldown.
            case "attack" -> {
                for (Entity target : at(a)) System.out.println("attack " + target.getId() + ": " + target.hurtServer(player.level(), new DamageSources().playerAttack(player), 1));
            }
            case "interact" -> {
                Entity target = at(a).stream().findFirst().orElseThrow(() -> new IllegalArgumentException("no entity at " + pos(a)));
                System.out.println("interact " + target.getId() + ": " + player.interactOn(target, InteractionHand.MAIN_HAND, target.position()));
            }
            case "resize" -> client.resizeDisplay(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "keys" -> Stream.concat(Arrays.stream(client.keyMappings), KeyMappingHelper.MAPPINGS.stream()).sorted()
                .forEach(k -> System.out.println(k.getCategory().id() + " " + k.getName()));
            case "tp" -> player.teleportTo(num(a[1]), num(a[2]), num(a[3]));
            case "entities" -> {
                for (Entity e : player.level().getAllEntities()) {
                    TagValueOutput out = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
                    e.saveWithoutId(out);
                    System.out.printf("%d %s %.1f %.1f %.1f %s%n", e.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()), e.getX(), e.getY(), e.getZ(),
                        out.buildResult().getCompoundOrEmpty("SpawnControlData"));
                }
            }
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(1));
            }
        }
        // The game draws frames between a player's actions; screens lay out and enable widgets while drawing.
        if (client.gui.screen() != null) client.frame();
        return true;
    }

    public void quit() {
        client.disconnect();
        server.stop();
    }

    private void printScreen() {
        Screen screen = client.gui.screen();
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()));
        if (screen == null) return;
        for (GuiEventListener child : screen.children())
            if (child instanceof AbstractWidget w)
                System.out.printf("  %s %d %d %d %d \"%s\" %s%n", w.getClass().getSimpleName(), w.getX(), w.getY(), w.getWidth(), w.getHeight(), w.getMessage().getString(), w.active);
            else System.out.println("  " + child.getClass().getSimpleName());
    }

    private void printChat() {
        for (; chatSeen < player.messages.size(); chatSeen++) System.out.println("[chat] " + player.messages.get(chatSeen).getString());
        for (; soundsSeen < player.sounds.size(); soundsSeen++) System.out.println("[sound] " + player.sounds.get(soundsSeen).sound().location());
        for (; particlesSeen < player.particles.size(); particlesSeen++)
            System.out.println("[particles] " + player.particles.get(particlesSeen).particle().getType() + " x" + player.particles.get(particlesSeen).count());
        String bars = player.bossBars.stream().map(b -> b.getName().getString() + " " + b.getProgress()).toList().toString();
        if (!bars.equals(barsSeen)) System.out.println("[bossbar] " + (barsSeen = bars));
        if (client.player != null)
            for (; clientChatSeen < client.player.messages.size(); clientChatSeen++) System.out.println("[chat] " + client.player.messages.get(clientChatSeen).getString());
    }

    private List<Entity> at(String[] a) {
        AABB box = new AABB(pos(a)).inflate(0.5);
        return player.level().getAllEntities().stream().filter(e -> e != player && box.contains(e.position())).toList();
    }

    private static double num(String text) { return Double.parseDouble(text); }

    private static BlockPos pos(String[] a) { return BlockPos.containing(num(a[1]), num(a[2]), num(a[3])); }
}
