// Stand-in for Minecraft's MinecraftServer: one overworld, its players, the commands and data the mods register,
// driven by console actions (see Main). What players would see on screen is printed.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.fabricmc.loader.api.FabricLoader;
import net.impactdev.impactor.api.Impactor;
import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.fabric.ImpactorFabric;
import net.milkbowl.vault.VaultEconomyMod;
import net.milkbowl.vault.economy.Economy;
import net.minecraft.*;
import org.bukkit.Bukkit;
import tech.sethi.pebbleseconomy.PebblesEconomyInitializer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

/**
 * Runs one overworld from console lines. start initialises the economy mods, then each main
 * entrypoint named in a fabric.mod.json found on the classpath, keeps recipe JSON whose resource
 * conditions hold, and registers the mods' commands. Each input call resets the capture list and
 * dispatches the line: a leading slash runs a level-4 command, a name followed by a slash runs it
 * as that player, and anything else is a keyword action. Errors are printed rather than thrown,
 * queued tasks are drained afterwards, and the lines printed on the server thread are returned.
 * pay and balance reach four economy backends through the offline UUID of a name.
 */
public class MinecraftServer implements Executor {
    private final Path gameDir;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache = new class_3312();
    private final class_2170 commandManager = new class_2170();
    private final Map<UUID, BigInteger> cobbleDollars = new HashMap<>();
    private final Map<String, JsonObject> recipes = new TreeMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private List<String> capture = new ArrayList<>();
    private boolean running;

    public MinecraftServer(Path gameDir) throws Exception {
        class_1802.field_8162.method_8389(); // Bootstrap : les blocs et objets entrent dans les registres
        this.gameDir = gameDir;
        this.overworld = new class_3218(this, gameDir.resolve("world"));
    }

    // Démarrage : les mods d'économie, puis les mods du dossier (fabric.mod.json), les commandes et les données
    public void start() throws Exception {
        Event.clearAll();
        new ImpactorFabric().onInitialize();
        PebblesEconomyInitializer.INSTANCE.onInitialize();
        new VaultEconomyMod().onInitialize();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(r).getAsJsonObject();
            }
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                ((ModInitializer) Class.forName(name).getConstructor().newInstance()).onInitialize();
            }
            loadRecipes(url);
        }
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(commandManager.getDispatcher(), overworld.method_30349(), class_2170.class_5364.field_25421);
        }
        running = true;
        print("Done! Serveur prêt dans " + gameDir);
    }

    private void loadRecipes(URL modJson) throws Exception {
        URI uri = modJson.toURI();
        Path root = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent();
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("recipe")
                    && f.toString().endsWith(".json")).toList()) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                String namespace = data.relativize(file).getName(0).toString();
                String name = file.getFileName().toString().replace(".json", "");
                if (ResourceConditions.conditionsMet(json, overworld.method_30349())) recipes.put(namespace + ":" + name, json);
            }
        }
    }

    public void stop() {
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) leave(player.getProfileName());
        runTasks();
        try {
            overworld.save();
        } catch (IOException e) {
            System.err.println("Échec de la sauvegarde du monde : " + e.getMessage());
        }
        running = false;
        print("Serveur arrêté, monde sauvegardé.");
    }

    public boolean isRunning() {
        return running;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public Map<UUID, BigInteger> cobbleDollars() {
        return cobbleDollars;
    }

    // Les tâches confiées au serveur tournent sur son propre fil, entre deux actions
    @Override
    public void execute(Runnable task) {
        // Always queues, even when called on the server thread, and tasks run only when input,
        // stop or waitSeconds drain the queue; Minecraft's own server runs a task at once when it
        // is already on its thread.
        tasks.add(task);
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public synchronized void print(String line) {
        System.out.println(line);
        if (Thread.currentThread() == serverThread) capture.add(line);
    }

    // Une ligne de console ; rend ce qu'elle a affiché
    public List<String> input(String line) {
        capture = new ArrayList<>();
        String trimmed = line.strip();
        if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            try {
                handle(trimmed);
            } catch (IllegalArgumentException | IllegalStateException e) {
                print("Erreur : " + e.getMessage());
            } catch (RuntimeException e) {
                print("Erreur : " + e);
                e.printStackTrace();
            }
            runTasks();
        }
        return capture;
    }

    private void handle(String line) {
        String[] a = line.split("\\s+");
        if (line.startsWith("/")) {
            commandManager.execute(new class_2168(this, null, 4), line);
            return;
        }
        if (a.length >= 2 && a[1].startsWith("/")) {
            class_3222 p = player(a[0]);
            commandManager.execute(new class_2168(this, p, p.method_5687(4) ? 4 : 0), line.substring(line.indexOf('/')));
            return;
        }
        switch (a[0]) {
            case "join" -> join(a[1], List.of(a).contains("op"), List.of(a).contains("creative"));
            case "leave" -> leave(a[1]);
            case "give" -> give(player(a[1]), a[2], a.length > 3 ? Integer.parseInt(a[3]) : 1);
            case "hold" -> player(a[1]).method_31548().field_7545 = Integer.parseInt(a[2]);
            case "inv" -> showInventory(player(a[1]));
            case "cursor" -> pickUp(player(a[1]), Integer.parseInt(a[2]));
            case "use" -> use(player(a[1]));
            case "useon" -> useOn(player(a[1]), pos(a, 2), a.length > 5 && a[5].equals("sneak"));
            case "break" -> breakBlock(player(a[1]), pos(a, 2));
            case "setblock" -> overworld.method_8501(pos(a, 1), block(a[4]).getDefaultState());
            case "pickup" -> pickup(player(a[1]));
            case "gui" -> showGui(player(a[1]));
            case "click" -> click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 && a[3].equals("right"));
            case "type" -> type(player(a[1]), a.length > 2 ? line.split("\\s+", 3)[2] : "");
            case "close" -> player(a[1]).method_7346();
            case "entities" -> overworld.getEntities().forEach(e -> print(e.describe()));
            case "recipes" -> recipes.forEach((id, json) -> print(id + " -> " + json.get("result")));
            case "pay" -> pay(a[1], a[2], new BigDecimal(a[3]));
            case "balance" -> balance(a[1]);
            case "wait" -> waitSeconds(Double.parseDouble(a[1]));
            case "stop" -> stop();
            default -> print("Action inconnue : " + a[0]);
        }
    }

    private class_3222 player(String name) {
        class_3222 p = playerManager.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " n'est pas connecté");
        return p;
    }

    private static class_2338 pos(String[] a, int from) {
        return new class_2338(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static class_2248 block(String id) {
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_12829(id));
        if (block == class_2246.field_10124 && !id.endsWith("air")) throw new IllegalArgumentException("Bloc inconnu : " + id);
        return block;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void join(String name, boolean op, boolean creative) {
        if (playerManager.getPlayer(name) != null) {
            print(name + " est déjà connecté");
            return;
        }
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        class_3222 player = new class_3222(overworld, profile, op ? 4 : 0, creative);
        userCache.add(profile);
        playerManager.method_14571().add(player);
        print(name + " a rejoint la partie");
        EconomyService impactor = Impactor.instance().services().provide(EconomyService.class);
        impactor.account(impactor.currencies().primary(), profile.getId()).join(); // Impactor ouvre le compte à la connexion
        for (ServerPlayConnectionEvents.Join l : ServerPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(player.field_13987, player.field_13987, this);
    }

    private void leave(String name) {
        class_3222 player = player(name);
        player.disconnect();
        playerManager.method_14571().remove(player);
        print(name + " a quitté la partie");
    }

    private void give(class_3222 player, String id, int count) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(id));
        if (item == class_1802.field_8162) throw new IllegalArgumentException("Objet inconnu : " + id);
        player.method_31548().method_7398(new class_1799(item, count));
    }

    private static String describe(class_1799 stack) {
        return stack.method_7947() + "x " + class_5250.strip(stack.method_7964().getString()) + " (" + stack.method_7909() + ")"
                + (stack.method_57353().components().isEmpty() ? "" : " " + stack.method_57353());
    }

    private void showInventory(class_3222 player) {
        class_1661 inv = player.method_31548();
        print("Inventaire de " + player.getProfileName() + " (main : case " + inv.field_7545 + ")");
        for (int i = 0; i < inv.method_5439(); i++) {
            if (!inv.method_5438(i).method_7960()) print("  [" + i + "] " + describe(inv.method_5438(i)));
        }
        if (!player.field_7512.method_34255().method_7960()) print("  curseur : " + describe(player.field_7512.method_34255()));
    }

    // Prend la pile d'une case de l'inventaire au curseur (échange avec ce qu'il tenait)
    private void pickUp(class_3222 player, int slot) {
        openGui(player); // le curseur n'existe qu'écran ouvert
        class_1799 held = player.field_7512.method_34255();
        player.field_7512.method_34254(player.method_31548().method_5438(slot));
        player.method_31548().setStack(slot, held);
    }

    private void use(class_3222 player) {
        for (UseItemCallback l : UseItemCallback.EVENT.listeners()) {
            if (l.interact(player, overworld, class_1268.field_5808).result() != class_1269.field_5811) return;
        }
    }

    private void useOn(class_3222 player, class_2338 pos, boolean sneak) {
        if (overworld.method_8320(pos).isAir()) {
            print("Il n'y a pas de bloc à cliquer en " + pos);
            return;
        }
        player.setSneaking(sneak);
        try {
            class_3965 hit = new class_3965(pos);
            for (UseBlockCallback l : UseBlockCallback.EVENT.listeners()) {
                if (l.interact(player, overworld, class_1268.field_5808, hit) != class_1269.field_5811) return;
            }
            // Comportement vanilla : un objet de bloc se pose sur la face du dessus
            class_1799 stack = player.method_5998(class_1268.field_5808);
            class_2248 block = stack.method_7909().getBlock();
            class_1750 ctx = new class_1750(new class_1838(player, class_1268.field_5808, hit));
            if (block != null && ctx.method_7716()) {
                overworld.method_8501(ctx.method_8037(), block.getDefaultState());
                if (!player.method_7337()) stack.method_7934(1);
                print(player.getProfileName() + " pose " + block + " en " + ctx.method_8037());
            }
        } finally {
            player.setSneaking(false);
        }
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = overworld.method_8320(pos);
        if (state.isAir()) return;
        for (PlayerBlockBreakEvents.Before l : PlayerBlockBreakEvents.BEFORE.listeners()) {
            if (!l.beforeBlockBreak(overworld, player, pos, state, null)) return;
        }
        overworld.method_22352(pos, !player.method_7337());
        print(player.getProfileName() + " casse " + state.block() + " en " + pos);
    }

    private void pickup(class_3222 player) {
        for (class_1297 e : new ArrayList<>(overworld.getEntities())) {
            if (e instanceof class_1542 item) {
                item.method_31472();
                player.method_31548().method_7398(item.getStack());
                print(player.getProfileName() + " ramasse " + describe(item.getStack()));
            }
        }
    }

    private static SimpleGui openGui(class_3222 player) {
        if (player.field_7512 instanceof SimpleGui.GuiHandler h) return h.gui();
        throw new IllegalStateException(player.getProfileName() + " n'a pas d'interface ouverte");
    }

    private void showGui(class_3222 player) {
        SimpleGui gui = openGui(player);
        print(player.getProfileName() + " voit « " + class_5250.strip(gui.getTitle().getString()) + " » (" + gui.getSize() + " cases)");
        for (int i = 0; i < gui.getSize(); i++) {
            GuiElementInterface e = gui.getSlot(i);
            if (e == null || (e.getItemStack().method_7909() == class_1802.field_8871 && e.getName().getString().isEmpty())) continue;
            StringBuilder sb = new StringBuilder("  [" + i + "] " + class_5250.strip(e.getName().getString()) + " {"
                    + describe(e.getItemStack()) + "}");
            for (class_2561 lore : e.getLore()) sb.append(" | ").append(class_5250.strip(lore.getString()));
            print(sb.toString());
        }
        if (gui instanceof AnvilInputGui anvil) print("  saisie : " + anvil.getInput());
    }

    private void click(class_3222 player, int slot, boolean right) {
        openGui(player).click(slot, right ? ClickType.MOUSE_RIGHT : ClickType.MOUSE_LEFT);
    }

    private void type(class_3222 player, String text) {
        if (!(openGui(player) instanceof AnvilInputGui anvil)) throw new IllegalStateException("Pas d'enclume ouverte");
        anvil.input(text);
    }

    // Les commandes des mods d'économie : créditer un compte
    private void pay(String name, String economy, BigDecimal amount) {
        UUID uuid = offlineUuid(name);
        switch (economy) {
            case "IMPACTOR" -> {
                EconomyService s = Impactor.instance().services().provide(EconomyService.class);
                s.account(s.currencies().primary(), uuid).join().deposit(amount);
            }
            case "COBBLE_DOLLARS" -> cobbleDollars.merge(uuid, amount.toBigInteger(), BigInteger::add);
            case "PEBBLE_ECONOMY" -> PebblesEconomyInitializer.INSTANCE.getEconomy().deposit(uuid, amount.doubleValue());
            case "VAULT" -> vault().depositPlayer(Bukkit.getOfflinePlayer(uuid), amount.doubleValue());
            default -> throw new IllegalArgumentException("Économie inconnue : " + economy);
        }
        balance(name);
    }

    private static Economy vault() {
        return Bukkit.getServer().getServicesManager().getRegistration(Economy.class).getProvider();
    }

    private void balance(String name) {
        UUID uuid = offlineUuid(name);
        EconomyService s = Impactor.instance().services().provide(EconomyService.class);
        print(name + " : IMPACTOR=" + s.account(s.currencies().primary(), uuid).join().balance().stripTrailingZeros().toPlainString()
                + " COBBLE_DOLLARS=" + cobbleDollars.getOrDefault(uuid, BigInteger.ZERO)
                + " PEBBLE_ECONOMY=" + PebblesEconomyInitializer.INSTANCE.getEconomy().getBalance(uuid)
                + " VAULT=" + vault().getBalance(Bukkit.getOfflinePlayer(uuid)));
    }

    private void waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            runTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        runTasks();
    }

    public static MinecraftServer create() throws Exception {
        return new MinecraftServer(FabricLoader.getInstance().getGameDir());
    }
}
