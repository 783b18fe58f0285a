// Stand-in for the game's start (not the game): loads the mod the way Forge does on the client,
// then plays the player's part from a script or stdin, one line at a time, printing what the
// game would show. Lines: /cmd, server /cmd, suggest /partial, key <letter>, tick [n], join,
// leave, set player.<field>|level.<field> <value>, look x y z|none (block under the crosshair),
// target <entity id>|none (entity under the crosshair), click x y [button], drag x y,
// release x y, scroll x y amount, type text, keycode n, shift on|off, ctrl on|off, lang code,
// size w h, reload, screenshot file.png. Lines starting with # are comments.
package net.minecraft.client.main;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.api.distmarker.Dist;

public class Main {
    public final Minecraft mc = Minecraft.m_91087_();
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    public final List<KeyMapping> keys = new ArrayList<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public final CommandSourceStack source = new CommandSourceStack();
    private int mouseX, mouseY;

    /** Constructs the mod class on the client dist and posts the registration events, as Forge does. */
    public Main(String modClass) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        Class.forName(modClass).getConstructor().newInstance();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        modBus.post(keyEvent);
        keys.addAll(keyEvent.mappings);
        RegisterClientReloadListenersEvent reloadEvent = new RegisterClientReloadListenersEvent();
        modBus.post(reloadEvent);
        reloadListeners.addAll(reloadEvent.listeners);
        // Both command events are posted just once, here, before any world is joined. In Forge the
        // client event comes when the client receives the server's commands, and the server event
        // when a server loads its commands.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(serverCommands));
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main("com.selvalix.forge.SelvaLixForge");
        System.out.println("[game] loaded; game dir " + new File(System.getProperty("selvalix.gameDir", "run")).getAbsolutePath());
        try (BufferedReader in = new BufferedReader(args.length > 0
                ? new FileReader(args[0]) : new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.stripLeading();
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    game.run(line);
                } catch (Exception e) {
                    System.out.println("[error] " + e);
                }
            }
        }
    }

    /** Runs one input line. */
    public void run(String line) throws Exception {
        String[] w = line.split(" +");
        if (line.startsWith("/")) {
            command(clientCommands, line.substring(1));
            return;
        }
        Screen screen = mc.f_91080_;
        switch (w[0]) {
            case "server" -> command(serverCommands, line.substring(line.indexOf('/') + 1));
            case "suggest" -> {
                String partial = line.substring(line.indexOf('/') + 1);
                var parse = clientCommands.parse(partial, source);
                List<String> s = clientCommands.getCompletionSuggestions(parse).get().getList().stream()
                        .map(Suggestion::getText).collect(Collectors.toList());
                System.out.println("[suggest] " + s);
            }
            case "key" -> {
                int code = Character.toUpperCase(w[1].charAt(0));
                if (screen != null) {
                    screen.m_7933_(code, 0, 0);
                } else {
                    for (KeyMapping k : keys) if (k.getKeyCode() == code) k.click();
                }
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "join" -> {
                mc.f_91074_ = new LocalPlayer();
                mc.f_91073_ = new ClientLevel();
                mc.f_91072_ = new MultiPlayerGameMode();
                System.out.println("[game] joined a world");
            }
            case "leave" -> {
                mc.m_91152_(null);
                mc.f_91074_ = null;
                mc.f_91073_ = null;
                mc.f_91072_ = null;
                System.out.println("[game] left the world");
            }
            case "look" -> mc.f_91077_ = w[1].equals("none") ? null
                    : new BlockHitResult(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "target" -> mc.f_91076_ = w[1].equals("none") ? null
                    : new Entity(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(w[1])));
            case "set" -> set(w[1], line.substring(line.indexOf(w[1]) + w[1].length()).strip());
            case "click" -> {
                move(w);
                if (screen != null) screen.m_6375_(mouseX, mouseY, w.length > 3 ? Integer.parseInt(w[3]) : 0);
            }
            case "drag" -> {
                int ox = mouseX, oy = mouseY;
                move(w);
                if (screen != null) screen.m_7979_(mouseX, mouseY, 0, mouseX - ox, mouseY - oy);
            }
            case "release" -> {
                move(w);
                if (screen != null) screen.m_6348_(mouseX, mouseY, 0);
            }
            case "scroll" -> {
                move(w);
                if (screen != null) screen.m_6050_(mouseX, mouseY, Double.parseDouble(w[3]));
            }
            case "type" -> {
                if (screen != null) line.substring(5).chars().forEach(c -> screen.m_5534_((char) c, 0));
            }
            case "keycode" -> { if (screen != null) screen.m_7933_(Integer.parseInt(w[1]), 0, 0); }
            case "shift" -> Screen.shiftDown = w[1].equals("on");
            case "ctrl" -> Screen.controlDown = w[1].equals("on");
            case "lang" -> mc.m_91102_().selected = w[1];
            case "size" -> {
                mc.m_91385_().m_83941_(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Minecraft.f_91002_);
                if (screen != null) screen.m_6575_(mc, mc.m_91385_().f_83915_, mc.m_91385_().f_83916_);
            }
            case "reload" -> reload();
            case "screenshot" -> {
                File f = new File(w[1]);
                ImageIO.write(mc.m_91385_().image, "png", f);
                System.out.println("[screenshot] " + f.getAbsolutePath());
            }
            default -> System.out.println("[error] unknown input: " + line);
        }
    }

    private void move(String[] w) {
        mouseX = Integer.parseInt(w[1]);
        mouseY = Integer.parseInt(w[2]);
    }

    private void command(CommandDispatcher<CommandSourceStack> dispatcher, String input) {
        try {
            dispatcher.execute(input, source);
        } catch (Exception e) {
            System.out.println("[error] " + e.getMessage());
        }
    }

    /** n client ticks, each followed by a frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            mc.runTasks();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            if (mc.f_91073_ != null) mc.f_91073_.tick();
            if (mc.f_91074_ != null) mc.f_91074_.tick();
            // Each tick is followed by exactly one frame with a fixed partial tick of 0.5. The
            // game instead renders frames at its own rate, independent of its 20 ticks per second.
            frame(0.5f);
        }
    }

    /** One frame: the level stage event (in a world), recorded render calls, then the open screen. */
    public void frame(float partialTick) {
        RenderTarget window = mc.m_91385_();
        BufferedImage image = window.image;
        var g2 = image.createGraphics();
        // No world is drawn. Each frame starts as a flat colour fill, and only the level-stage
        // event, the replayed render calls and the open screen paint over it.
        g2.setColor(new java.awt.Color(0x6A8FC8));
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.dispose();
        if (mc.f_91073_ != null) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, partialTick));
        }
        RenderSystem.replayQueue();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(new GuiGraphics(mc), mouseX, mouseY, partialTick);
    }

    /** A resource reload through the registered listeners. */
    public void reload() {
        for (PreparableReloadListener l : reloadListeners) {
            // Only SimplePreparableReloadListener instances are reloaded here, one after another
            // on the calling thread, and other kinds of listener are skipped. The game runs every
            // listener through separate prepare and apply stages on its executors.
            if (l instanceof SimplePreparableReloadListener<?> s) s.reload(mc.m_91098_(), ProfilerFiller.f_18554_);
        }
        System.out.println("[game] resources reloaded");
    }

    /** set player.<field>[.<field>] <value> / set level.<field> <value>: a public field of the stand-in state. */
    private void set(String target, String value) throws Exception {
        String[] parts = target.split("\\.", 2);
        Object holder = switch (parts[0]) {
            case "player" -> mc.f_91074_;
            case "level" -> mc.f_91073_;
            case "gameMode" -> mc.f_91072_;
            case "options" -> mc.f_91066_;
            default -> throw new IllegalArgumentException("unknown target " + parts[0]);
        };
        String[] path = parts[1].split("\\.");
        for (int i = 0; i < path.length - 1 && holder != null; i++) holder = holder.getClass().getField(path[i]).get(holder);
        if (holder == null) throw new IllegalStateException("not in a world");
        Field f = holder.getClass().getField(path[path.length - 1]);
        Class<?> t = f.getType();
        Object v;
        if (t == int.class) v = Integer.parseInt(value);
        else if (t == float.class) v = Float.parseFloat(value);
        else if (t == double.class) v = Double.parseDouble(value);
        else if (t == long.class) v = Long.parseLong(value);
        else if (t == boolean.class) v = Boolean.parseBoolean(value);
        else if (t.isEnum()) v = Enum.valueOf(t.asSubclass(Enum.class), value.toUpperCase());
        else v = value;
        f.set(holder, v);
        System.out.println("[game] " + target + " = " + v);
    }
}
