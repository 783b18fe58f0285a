package com.selvalix.triggers;

import com.selvalix.api.CustomEffect;
import com.selvalix.api.SelvaLixAPI;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import com.selvalix.gui2.SelvaLixScreen;
import com.selvalix.render.PostProcessor;
import com.selvalix.studio.GeneratedEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Client-side evaluator. Once per tick it turns game state into edge-triggered
 * events and fires the matching rules. Effects are applied through the live
 * FilterConfig and reverted when the rule's duration expires.
 *
 * Presets are reference-counted, so overlapping preset triggers restore the
 * original config only once the last of them has expired.
 */
public final class TriggerEngine {

    // ---- timed (deferred) action -------------------------------------------
    private static final class Pending {
        /**
         * Deferred actions are kept in PENDING until dueTick. A continuous entry came from a
         * "while" rule and is dropped if that rule stops holding first.
         */
        TriggerRule rule;
        TriggerRule.Act act;
        long dueTick;
        boolean continuous;
    }

    // ---- a currently-running time-based effect -----------------------------
    private static final class Running {
        TriggerRule rule;
        TriggerRule.Act act;
        long untilTick;
        boolean continuous;       // held while the rule's condition holds (no timer)
        boolean prevEffectEnabled;
        boolean prevMasterEnabled;
        float prevBuiltinValue;
        String resolvedTarget;   // the concrete built-in id for a "random" action
        // sequence:
        List<TriggerBuiltin.Def> seq;
        /**
         * Parallel to seq: the value each step had before the sequence started.
         */
        float[] seqPrev;
        int seqIndex;
        // smooth fade (in/out)
        long startTick;
        int fadeInTicks, fadeOutTicks;
        boolean fadingOut;
        long outStartTick;
        float fadeLo, fadeHi;          // generic scalar lerp: v = lo + (hi-lo)*k
        FilterConfig fadeFrom, fadeTarget; // preset lerp
        GeneratedEffect effectRef; // studio effect intensity fade
    }

    // ---- a running "repeat" loop --------------------------------------------
    private static final class Repeat {
        TriggerRule rule;
        long nextTick;
        int remaining;
        float intervalSec;
    }

    /** A running "loop" action — iterated N times or infinitely while the rule holds. */
    private static final class LoopState {
        TriggerRule rule;
        TriggerRule.Act act;
        long nextTick;
        int remaining;       // iterations left; -1 = infinite
        boolean continuous; // a loop that repeats while its rule is active
    }

    private static final List<Pending> PENDING = new ArrayList<>();
    private static final List<Running> RUNNING = new ArrayList<>();
    private static final List<Repeat> REPEATS = new ArrayList<>();
    private static final List<LoopState> LOOPS = new ArrayList<>();

    // ---- live-player edge state (rebased on join, never fired as events) ----
    private static LocalPlayer lastPlayer;
    private static boolean everHadPlayer;
    private static int lastHurtTime;
    private static boolean wasDead;
    private static boolean lastOnGround = true;
    private static float lastFallDistance;
    private static int lastKills;
    private static int lastExpLevel;
    private static boolean lastSwinging;
    private static boolean lastEating;
    private static boolean lastUsing;
    private static boolean lastBlocking;
    private static boolean lastSprinting;
    private static boolean lastSneaking;
    private static boolean lastFallFlying;
    private static boolean lastInWater;
    private static boolean lastRiding;
    private static boolean lastDestroying;
    private static ResourceLocation lastDimension;
    private static boolean lastNight, lastRaining, lastThundering;

    // ---- additional edge / survival state -----------------------------------
    private static boolean lastLowHp, lastLowHunger, lastLowAir, lastHungerEmpty;
    private static int lastSelectedSlot = -1;
    private static CameraType lastCameraType;
    private static int lastMoonPhase = -1;
    private static boolean lastScreenOpen, lastSleeping;

    /** Per-item stat snapshots — polled to detect pickup / drop / placeblock /
     *  breakitem. */
    private static final Map<ResourceLocation, Integer> lastPicked = new HashMap<>();
    private static final Map<ResourceLocation, Integer> lastDropped = new HashMap<>();
    private static final Map<ResourceLocation, Integer> lastUsed = new HashMap<>();
    private static final Map<ResourceLocation, Integer> lastBroken = new HashMap<>();

    private static ResourceLocation lastBiome;
    private static final Set<String> lastStructures = new HashSet<>();

    /** Lazy-detection flags rebuilt every tick (see {@link #refreshNeeds}).
     *  The poll loops below iterate every item in the registry / every structure at
     *  the player's chunk. Each is gated on whether any enabled rule actually
     *  listens for / conditions on that edge family. */
    private static boolean needItemStats, needStructure, needBiome;

    /** True when at least one enabled rule could ever fire off the matching edge family. */
    private static void refreshNeeds() {
        // Rebuilt every tick, so enabling or disabling a rule changes the costly polls from the
        // next tick on. Disabled rules never count.
        boolean items = false, structs = false, biomes = false;
        for (TriggerRule r : TriggersCommon.rules()) {
            if (!r.enabled) continue;
            switch (r.eventId) {
                case "pickup", "drop", "placeblock", "breakitem" -> items = true;
                case "enterstructure", "instructure" -> structs = true;
                case "enterbiome", "inbiome" -> biomes = true;
            }
            for (TriggerRule.Cond c : r.conditions) {
                if ("structure".equals(c.type)) structs = true;
                else if ("biome".equals(c.type)) biomes = true;
            }
        }
        needItemStats = items;
        needStructure = structs;
        // Custom events may sample the biome themselves, so biome sampling also stays on for them.
        needBiome = biomes || CustomEventManager.needsBiome();
    }

    private TriggerEngine() {}

    /** Revert everything and drop all edge state. */
    public static void reset() {
        deactivateAll();
        // A null lastPlayer forces rebase() on the next tick with a player.
        lastPlayer = null;
        CustomEventManager.resetEdges();
    }

    /** Revert every running effect and clear all timed work. */
    public static void deactivateAll() {
        // Revert runs before the lists are cleared so each preset revert decrements the count. The
        // count and snapshot are then forced back to an empty state regardless. Each entry leaves
        // RUNNING before its revert, so the last of overlapping ones restores their value.
        for (Running r : new ArrayList<>(RUNNING)) { RUNNING.remove(r); revert(r); }
        RUNNING.clear();
        PENDING.clear();
        REPEATS.clear();
        LOOPS.clear();
        // Active flags are cleared so every "while" rule can start again on its next rising edge.
        for (TriggerRule r : new ArrayList<>(TriggersCommon.rules())) r.active = false;
        activePresetCount = 0;
        presetSnapshot = null;
    }

    // ---- preset reference counting (so overlapping presets don't lock config)
    private static FilterConfig presetSnapshot; // config captured before any preset fires
    private static int activePresetCount;

    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (p == null || level == null) {
            // Reset runs once, on the tick the player disappears. Clearing everHadPlayer lets the
            // next player fire joinworld again.
            if (lastPlayer != null) { reset(); everHadPlayer = false; }
            return;
        }
        long now = level.m_46467_();
        refreshNeeds();

        // A new LocalPlayer instance, including the first one after a reset, is only snapshotted
        // by rebase() so that stale deltas from the previous instance fire nothing. Edge detection
        // is skipped for this tick, but timers still advance.
        if (p != lastPlayer) {
            boolean firstEver = !everHadPlayer;
            rebase(mc, p, level);
            // joinworld fires only for the first player after a reset. Later instance changes
            // rebase silently, because everHadPlayer stays true until the player or level is gone.
            if (firstEver) fire(mc, p, level, "joinworld", "", now);
            tickTimers(mc, p, level, now);
            return;
        }

        // Built-in trigger primitives (custom events) run alongside the player
        // event detector; rebase() above keeps both quiet through a player change.
        CustomEventManager.tick(mc, p, level, now);

        // ---- discrete edges ----
        if (p.f_20916_ > 0 && lastHurtTime == 0) fire(mc, p, level, "hurt", "", now);
        boolean dead = p.m_21224_();
        if (dead && !wasDead) fire(mc, p, level, "death", "", now);
        if (!dead && wasDead) fire(mc, p, level, "respawn", "", now);
        // Jump is counted when the player left the ground since last tick while moving upward
        // faster than 0.08, excluding the elytra state used by the elytra events.
        if (!p.m_20096_() && lastOnGround && p.m_20184_().f_82480_ > 0.08
                && !p.m_150110_().f_35935_ && !p.m_21255_()) fire(mc, p, level, "jump", "", now);
        // lastFallDistance is the value from the tick before touching ground, so a landing after
        // at least 2 blocks of fall is still seen here.
        if (!lastOnGround && p.m_20096_() && lastFallDistance >= 2.0f) fire(mc, p, level, "land", "", now);
        int kills = stat(p, Stats.f_12936_);
        if (kills > lastKills) fire(mc, p, level, "kill", "", now);
        if (p.f_36078_ > lastExpLevel) fire(mc, p, level, "levelup", "", now);
        if (p.f_20911_ && !lastSwinging) {
            fire(mc, p, level, "attack", "", now);
            // attackentity — filtered by the hit entity's registry id (e.g. minecraft:zombie).
            Entity target = mc.f_91076_;
            if (target != null)
                fire(mc, p, level, "attackentity",
                        BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()).toString(), now);
        }
        boolean eating = isEating(p);
        if (eating && !lastEating) fire(mc, p, level, "eat", "", now);
        boolean using = p.m_6117_();
        if (using && !lastUsing) fire(mc, p, level, "useitem",
                BuiltInRegistries.f_257033_.m_7981_(p.m_21211_().m_41720_()).toString(), now);
        boolean destroying = mc.f_91072_ != null && mc.f_91072_.m_105296_();
        if (destroying && !lastDestroying) {
            String blockId = "";
            try {
                if (mc.f_91077_ instanceof BlockHitResult bhr)
                    blockId = BuiltInRegistries.f_256975_
                            .m_7981_(level.m_8055_(bhr.m_82425_()).m_60734_()).toString();
            } catch (Throwable ignored) {}
            fire(mc, p, level, "minestart", blockId, now);
        }
        boolean blocking = isBlocking(p);
        if (blocking && !lastBlocking) fire(mc, p, level, "blockstart", "", now);
        boolean sneaking = p.m_6144_();
        if (sneaking && !lastSneaking) fire(mc, p, level, "sneakstart", "", now);
        if (p.m_20142_() && !lastSprinting) fire(mc, p, level, "sprintstart", "", now);
        if (p.m_20069_() && !lastInWater) fire(mc, p, level, "enterwater", "", now);
        if (!p.m_20069_() && lastInWater) fire(mc, p, level, "exitwater", "", now);
        // biome transition (enterbiome) — detect the player's biome crossing a border.
        // When no rule listens for / conditions on a biome, skip the sample + crossing.
        ResourceLocation biome = needBiome ? currentBiome(p, level) : null;
        // Both samples must be non-null. While no rule needs biomes, biome is null and lastBiome
        // becomes null, so the first tick after a biome rule is enabled only seeds lastBiome.
        if (lastBiome != null && biome != null && !biome.equals(lastBiome))
            fire(mc, p, level, "enterbiome", biome.toString(), now);
        // structure polling (enterstructure) whenever a rule cares about structures.
        if (needStructure) pollStructures(mc, p, level, now);
        if (p.m_21255_() && !lastFallFlying) fire(mc, p, level, "elytrastart", "", now);
        boolean riding = p.m_20202_() != null;
        if (riding && !lastRiding) fire(mc, p, level, "mount", "", now);
        if (!p.m_9236_().m_46472_().m_135782_().equals(lastDimension)) fire(mc, p, level, "dimension", "", now);
        boolean night = TriggerCondition.isNight(level);
        if (night && !lastNight) fire(mc, p, level, "nightfall", "", now);
        if (!night && lastNight) fire(mc, p, level, "daybreak", "", now);
        if (level.m_46471_() && !lastRaining) fire(mc, p, level, "rainstart", "", now);
        if (level.m_46470_() && !lastThundering) fire(mc, p, level, "thunderstart", "", now);
        boolean lowHp = p.m_21223_() <= 4.0f;
        if (lowHp && !lastLowHp) fire(mc, p, level, "lowhp", "", now);
        boolean lowHunger = p.m_36324_().m_38702_() <= 6;
        if (lowHunger && !lastLowHunger) fire(mc, p, level, "lowhunger", "", now);
        boolean lowAir = p.m_5842_() && p.m_20146_() < p.m_6062_() * 0.3f;
        if (lowAir && !lastLowAir) fire(mc, p, level, "lowair", "", now);
        boolean hungerEmpty = p.m_36324_().m_38702_() <= 0;
        if (hungerEmpty && !lastHungerEmpty) fire(mc, p, level, "hungerempty", "", now);
        // per-item stat edges (pickup/drop/placeblock/breakitem)
        if (needItemStats) pollItemStats(mc, p, level, now);
        int slot = p.m_150109_().f_35977_;
        // Fires on any slot change after the first sample. The param is the id of the item now
        // held, not the slot number.
        if (lastSelectedSlot >= 0 && slot != lastSelectedSlot)
            fire(mc, p, level, "hotbar", BuiltInRegistries.f_257033_
                    .m_7981_(p.m_21205_().m_41720_()).toString(), now);
        CameraType cam = mc.f_91066_.m_92176_();
        if (lastCameraType != null && cam != lastCameraType) fire(mc, p, level, "camera", "", now);
        int moon = level.m_46941_();
        // Fires only when the phase changes to 0. lastMoonPhase stays -1 until the first sample,
        // which suppresses it.
        if (lastMoonPhase >= 0 && moon != lastMoonPhase && moon == 0) fire(mc, p, level, "fullmoon", "", now);
        boolean screenOpen = mc.f_91080_ != null;
        if (screenOpen && !lastScreenOpen) fire(mc, p, level, "screenopen", "", now);
        if (!screenOpen && lastScreenOpen) fire(mc, p, level, "screenclose", "", now);
        boolean sleeping = p.m_5803_();
        if (sleeping && !lastSleeping) fire(mc, p, level, "sleepstart", "", now);
        if (!sleeping && lastSleeping) fire(mc, p, level, "wakeup", "", now);

        // ---- level-driven "while" events (edge on condition becoming TRUE) ----
        eval(mc, p, level, "always", true, now);
        eval(mc, p, level, "lowhp_w", lowHp, now);
        eval(mc, p, level, "fire", p.m_6060_(), now);
        eval(mc, p, level, "underwater", p.m_5842_(), now);
        // while inwater (held presence, not the enter/exit edges above)
        eval(mc, p, level, "inwater", p.m_20069_(), now);
        eval(mc, p, level, "lava", p.m_20077_(), now);
        eval(mc, p, level, "sprint", p.m_20142_(), now);
        // while sneak (held)
        eval(mc, p, level, "sneak", sneaking, now);
        eval(mc, p, level, "elytra", p.m_21255_(), now);
        // while swim
        eval(mc, p, level, "swim", p.m_6069_(), now);
        // while fall (airborne and falling)
        eval(mc, p, level, "fall", !p.m_20096_() && p.f_19789_ >= 2.0f, now);
        eval(mc, p, level, "blocking", blocking, now);
        eval(mc, p, level, "riding", riding, now);
        eval(mc, p, level, "potion", !p.m_21220_().isEmpty(), now);
        eval(mc, p, level, "frozen", p.m_146888_() > 0, now);
        eval(mc, p, level, "night", night, now);
        eval(mc, p, level, "raining", level.m_46471_(), now);
        eval(mc, p, level, "thundering", level.m_46470_(), now);
        eval(mc, p, level, "overworld", p.m_9236_().m_46472_().equals(Level.f_46428_), now);
        eval(mc, p, level, "nether", p.m_9236_().m_46472_().equals(Level.f_46429_), now);
        eval(mc, p, level, "end", p.m_9236_().m_46472_().equals(Level.f_46430_), now);
        eval(mc, p, level, "inventory", mc.f_91080_ instanceof InventoryScreen, now);
        // while inbiome / instructure (filtered by the rule's eventParam id)
        eval(mc, p, level, "inbiome", biome != null ? biome.toString() : "", biome != null, now);
        // the first structure the player is currently inside, or "" when none
        String insideStructure = lastStructures.isEmpty() ? "" : lastStructures.iterator().next();
        eval(mc, p, level, "instructure", insideStructure, !insideStructure.isEmpty(), now);

        // ---- expire timed actions ----
        tickTimers(mc, p, level, now);

        // ---- reset edge/active state for rules toggled off while running ----
        for (TriggerRule r : new ArrayList<>(TriggersCommon.rules())) {
            if (!r.enabled && r.active) r.active = false;
        }

        // roll edge trackers
        lastHurtTime = p.f_20916_;
        wasDead = dead;
        lastOnGround = p.m_20096_();
        lastFallDistance = p.f_19789_;
        lastKills = kills;
        lastExpLevel = p.f_36078_;
        lastSwinging = p.f_20911_;
        lastEating = eating;
        lastUsing = using;
        lastBlocking = blocking;
        lastSprinting = p.m_20142_();
        lastSneaking = sneaking;
        lastFallFlying = p.m_21255_();
        lastInWater = p.m_20069_();
        lastRiding = riding;
        lastDestroying = destroying;
        lastDimension = p.m_9236_().m_46472_().m_135782_();
        lastNight = night;
        lastRaining = level.m_46471_();
        lastThundering = level.m_46470_();
        lastLowHp = lowHp;
        lastLowHunger = lowHunger;
        lastLowAir = lowAir;
        lastHungerEmpty = hungerEmpty;
        lastSelectedSlot = slot;
        lastCameraType = cam;
        lastMoonPhase = moon;
        lastScreenOpen = screenOpen;
        lastSleeping = sleeping;
        lastBiome = biome;
    }

    private static void rebase(Minecraft mc, LocalPlayer p, ClientLevel level) {
        lastPlayer = p;
        everHadPlayer = true;
        lastHurtTime = p.f_20916_;
        wasDead = p.m_21224_();
        lastOnGround = p.m_20096_();
        lastFallDistance = p.f_19789_;
        lastKills = stat(p, Stats.f_12936_);
        lastExpLevel = p.f_36078_;
        lastSwinging = p.f_20911_;
        lastEating = isEating(p);
        lastUsing = p.m_6117_();
        lastBlocking = isBlocking(p);
        lastSprinting = p.m_20142_();
        lastSneaking = p.m_6144_();
        lastFallFlying = p.m_21255_();
        lastInWater = p.m_20069_();
        lastRiding = p.m_20202_() != null;
        lastDestroying = mc.f_91072_ != null && mc.f_91072_.m_105296_();
        lastDimension = p.m_9236_().m_46472_().m_135782_();
        lastNight = TriggerCondition.isNight(level);
        lastRaining = level.m_46471_();
        lastThundering = level.m_46470_();
        lastLowHp = p.m_21223_() <= 4.0f;
        lastLowHunger = p.m_36324_().m_38702_() <= 6;
        // Low air is not sampled on rebase, so lowair can fire on the first tick after a rebase if
        // air is already low.
        lastLowAir = false;
        lastHungerEmpty = p.m_36324_().m_38702_() <= 0;
        lastSelectedSlot = p.m_150109_().f_35977_;
        lastCameraType = mc.f_91066_.m_92176_();
        lastMoonPhase = level.m_46941_();
        lastScreenOpen = mc.f_91080_ != null;
        lastSleeping = p.m_5803_();
        // Clearing the stat snapshots means the next poll re-seeds them without firing, so counts
        // gathered while away are not reported as fresh pickups.
        lastPicked.clear();
        lastDropped.clear();
        lastUsed.clear();
        lastBroken.clear();
        lastBiome = currentBiome(p, level);
        lastStructures.clear();
        CustomEventManager.resetEdges();
    }

    /** Fire matching, enabled, condition-passing rules for an edge event.
     *  @return how many rules fired. */
    private static int fire(Minecraft mc, LocalPlayer p, ClientLevel level, String eventId, String param, long now) {
        int fired = 0;
        for (TriggerRule r : new ArrayList<>(TriggersCommon.rules())) {
            if (!r.enabled || !r.eventId.equals(eventId)) continue;
            // An empty eventParam matches any param, including the "" passed by events that carry
            // none.
            if (!r.eventParam.isEmpty() && !r.eventParam.equals(param)) continue;
            if (!TriggerCondition.evalAll(r.conditions, r.condLogic, mc, p, level)) continue;
            runActions(r, now, false);
            fired++;
        }
        return fired;
    }

    /** Fire all enabled, condition-passing rules bound to {@code eventId} NOW
     *  (discrete edge — action delays still apply).
     *  @return how many rules fired. */
    public static int triggerManually(Minecraft mc, LocalPlayer p, ClientLevel level, String eventId) {
        return fire(mc, p, level, eventId, "", level.m_46467_());
    }

    /** Fire each enabled rule on the rising edge of its event condition. */
    private static void eval(Minecraft mc, LocalPlayer p, ClientLevel level, String eventId,
                             boolean condition, long now) {
        eval(mc, p, level, eventId, "", condition, now);
    }

    /** As above but also filtering an event's string param — for "while" events
     *  that have one (e.g. while inbiome / instructure filter by biome/structure id). */
    private static void eval(Minecraft mc, LocalPlayer p, ClientLevel level, String eventId,
                             String param, boolean condition, long now) {
        for (TriggerRule r : new ArrayList<>(TriggersCommon.rules())) {
            if (!r.enabled || !r.eventId.equals(eventId)) continue;
            // Inside overlapping structures, a rule filtering on any one of them holds.
            boolean paramOk = r.eventParam.isEmpty() || r.eventParam.equals(param)
                    || ("instructure".equals(eventId) && lastStructures.contains(r.eventParam));
            boolean ok = paramOk && condition
                    && TriggerCondition.evalAll(r.conditions, r.condLogic, mc, p, level);
            // Actions run only on the rising edge. On the falling edge only r.active is cleared,
            // and held effects, loops and continuous pendings watch that flag to end themselves.
            if (ok && !r.active) {
                r.active = true;
                runActions(r, now, true);
            } else if (!ok && r.active) {
                r.active = false;
            }
        }
    }

    // ---- built-in trigger primitives (custom events) -------------------------
    // Thin passthroughs so CustomEventManager drives the exact fire/eval path the
    // player-event detector uses.

    /** Fire this edge for the current frame. */
    static void fireCustom(Minecraft mc, LocalPlayer p, ClientLevel level, String eventId, long now) {
        fire(mc, p, level, eventId, "", now);
    }

    /** Level-driven event: actions run when the value turns true; held effects
     *  end once it turns false. */
    static void evalCustom(Minecraft mc, LocalPlayer p, ClientLevel level, String eventId,
                           boolean value, long now) {
        eval(mc, p, level, eventId, "", value, now);
    }

    private static void runActions(TriggerRule r, long now, boolean continuous) {
        for (TriggerRule.Act act : r.actions) {
            // A delay of 0.05 s or less runs immediately. Otherwise it becomes delay*20 ticks,
            // truncated: 1.5 s gives 30 ticks and 0.07 s gives 1.
            if (act.delay > 0.05f) {
                Pending pd = new Pending();
                pd.rule = r; pd.act = act;
                pd.dueTick = now + (long) (act.delay * 20);
                pd.continuous = continuous;
                PENDING.add(pd);
            } else {
                execute(r, act, now, continuous);
            }
        }
    }

    private static void tickTimers(Minecraft mc, LocalPlayer p, ClientLevel level, long now) {
        // delayed one-shots
        for (Pending pd : new ArrayList<>(PENDING)) {
            if (now < pd.dueTick) continue;
            PENDING.remove(pd);
            // A deferred action from a "while" rule is dropped if its rule stopped holding or was
            // disabled before it came due.
            if (pd.continuous && (!pd.rule.active || !pd.rule.enabled)) continue;
            execute(pd.rule, pd.act, now, pd.continuous);
        }
        // repeats
        for (Repeat rep : new ArrayList<>(REPEATS)) {
            if (!rep.rule.enabled) { REPEATS.remove(rep); continue; }
            if (now >= rep.nextTick) {
                runActionsSkipRepeat(rep.rule, now);
                rep.remaining--;
                // The interval is floored at 0.05 s, so the gap is at least one tick. For example,
                // 0.5 s gives 10 ticks.
                rep.nextTick = now + (long) (Math.max(0.05f, rep.intervalSec) * 20);
                if (rep.remaining <= 0) REPEATS.remove(rep);
            }
        }
        // loops (N times, or infinitely until their rule stops holding)
        for (LoopState ls : new ArrayList<>(LOOPS)) {
            // Continuous loops end as soon as their rule stops holding. Disabling the rule ends
            // any loop.
            if (!ls.rule.enabled || (ls.continuous && !ls.rule.active)) { LOOPS.remove(ls); continue; }
            if (now >= ls.nextTick) {
                runLoopIteration(ls, now);
                // Only positive counts are decremented, so -1 loops forever. A count of 3 runs
                // three iterations and is removed on the third.
                if (ls.remaining > 0) {
                    ls.remaining--;
                    if (ls.remaining == 0) { LOOPS.remove(ls); continue; }
                }
                ls.nextTick = now + (long) (Math.max(0.05f, ls.act.seconds) * 20);
            }
        }
        // expiring effects (timed, and sequences that have stepped to their end)
        for (Running rn : new ArrayList<>(RUNNING)) tickRunning(rn, now);
    }

    /** Advance a running effect: handle an in-progress fade (in or out) and, when
     *  the hold time ends, step a sequence or start fading out / revert. */
    private static void tickRunning(Running rn, long now) {
        // Fade-out progress t runs from 0 to 1 over fadeOutTicks, and k = 1 - ease(t) walks the
        // value back from fadeHi to fadeLo. With zero ticks it reverts at once.
        if (rn.fadingOut) {
            float t = rn.fadeOutTicks <= 0 ? 1f : (float) (now - rn.outStartTick) / rn.fadeOutTicks;
            // The entry is removed before revert, so revert never sees it still listed.
            if (t >= 1f) { RUNNING.remove(rn); revert(rn); }
            else applyFadeValue(rn, 1f - ease(t));
            return;
        }
        // Progress is capped at 1, so after the fade-in finishes the target value is re-applied
        // each tick until expiry.
        if (rn.fadeInTicks > 0) {
            float t = (float) (now - rn.startTick) / rn.fadeInTicks;
            applyFadeValue(rn, t >= 1f ? 1f : ease(t));
        }
        // Continuous effects have untilTick = Long.MAX_VALUE and end only when their rule stops
        // holding or is disabled.
        boolean expired = rn.continuous ? (!rn.rule.active || !rn.rule.enabled) : now >= rn.untilTick;
        if (!expired) return;

        // timed sequence: advance to the next step instead of reverting
        if (!rn.continuous && "sequence".equals(rn.act.type) && rn.seq != null && rn.seqIndex + 1 < rn.seq.size()) {
            // The current step is restored to its captured original before the next step is
            // applied, so only one step is ever live. Each step lasts act.seconds.
            revert(rn);
            rn.seqIndex++;
            TriggerBuiltin.Def next = rn.seq.get(rn.seqIndex);
            next.set().accept(ConfigManager.get(), Math.max(0f, Math.min(1f, rn.act.value)));
            rn.untilTick = now + (long) (Math.max(0.05f, rn.act.seconds) * 20);
            return;
        }
        // end of life: smooth fade-out if requested, else revert immediately
        if (rn.fadeOutTicks > 0) {
            rn.fadingOut = true;
            rn.outStartTick = now;
            captureFadeOut(rn);
        } else {
            RUNNING.remove(rn);
            revert(rn);
        }
    }

    /** smoothstep, so fades ease in/out instead of snapping. */
    private static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        // Smoothstep: 3t² - 2t³. For example, ease(0.25) = 0.15625 and ease(0.5) = 0.5.
        return t * t * (3f - 2f * t);
    }

    /**
     * Capture the live value an effect is currently at (resuming the actual state
     * mid-fade-in, not the full target) into fadeLo/fadeHi so the fade-out starts
     * from wherever the effect really is and tweens back to "off".
     */
    private static void captureFadeOut(Running rn) {
        switch (rn.act.type) {
            // For presets, the fade-out lerps from fadeFrom (the pre-preset snapshot) toward
            // fadeTarget, while k falls from 1 to 0.
            case "preset" -> rn.fadeFrom = presetSnapshot; // fading back to the pre-preset config
            case "builtin" -> {
                TriggerBuiltin.Def def = TriggerBuiltin.find(rn.act.target);
                if (def != null) {
                    // The value is read live, so a fade-out that starts mid fade-in begins from
                    // where the value actually is.
                    rn.fadeHi = def.get().apply(ConfigManager.get()); // live value (mid fade-in)
                    rn.fadeLo = rn.prevBuiltinValue;                  // fade to original
                }
            }
            case "sequence" -> {
                if (rn.seq != null && rn.seqIndex >= 0 && rn.seqIndex < rn.seq.size()) {
                    rn.fadeHi = rn.seq.get(rn.seqIndex).get().apply(ConfigManager.get());
                    rn.fadeLo = rn.seqPrev[rn.seqIndex];
                }
            }
            case "effect_on" -> {
                if (rn.effectRef != null) { rn.fadeHi = rn.effectRef.intensity(); rn.fadeLo = 0f; }
            }
            default -> {}
        }
    }

    /** Apply the effect's interpolated state at eased progress k (0→1 fading in,
     *  1→0 fading out — the same math either way since it's just lerp(fadeLo,fadeHi,k)). */
    private static void applyFadeValue(Running rn, float k) {
        // For example, lo 0.2, hi 1.0 and k 0.5 give v = 0.6.
        float v = rn.fadeLo + (rn.fadeHi - rn.fadeLo) * k;
        switch (rn.act.type) {
            case "preset" -> {
                if (rn.fadeFrom != null && rn.fadeTarget != null)
                    ConfigManager.get().lerpInto(rn.fadeFrom, rn.fadeTarget, k);
            }
            case "builtin" -> {
                TriggerBuiltin.Def def = TriggerBuiltin.find(rn.act.target);
                if (def != null) def.set().accept(ConfigManager.get(), v);
            }
            case "sequence" -> {
                if (rn.seq != null && rn.seqIndex >= 0 && rn.seqIndex < rn.seq.size())
                    rn.seq.get(rn.seqIndex).set().accept(ConfigManager.get(), v);
            }
            case "effect_on" -> { if (rn.effectRef != null) rn.effectRef.setIntensity(v); }
            default -> {}
        }
    }

    /** Seconds → ticks, never negative. */
    private static int fadeTicks(float seconds) {
        // Rounded to ticks: 0.3 s gives 6 ticks, and any negative value gives 0 (no fade).
        return Math.max(0, Math.round(seconds * 20f));
    }

    /** Re-run a rule's non-repeat actions for a repeat tick. */
    private static void runActionsSkipRepeat(TriggerRule r, long now) {
        for (TriggerRule.Act act : r.actions) {
            // Repeat and loop actions are skipped, so each repeat tick does not spawn further
            // repeats or loops.
            if ("repeat".equals(act.type) || "loop".equals(act.type)) continue;
            execute(r, act, now, false);
        }
    }

    /** One iteration of a loop: fire its children. In "sustained" mode each child
     *  runs as a copy whose duration is the loop's value, so effects stay on for
     *  the whole loop. */
    private static void runLoopIteration(LoopState ls, long now) {
        // Sustained children run as copies so that the rule's stored action is never changed. Each
        // copy lasts the loop's value, floored at 0.05 s.
        boolean sustained = "sustained".equals(ls.act.target);
        for (TriggerRule.Act child : ls.act.children) {
            // Nested loops and repeats inside a loop are ignored.
            if ("loop".equals(child.type) || "repeat".equals(child.type)) continue;
            TriggerRule.Act run = child;
            if (sustained) { // sustain: keep effects turned on for the WHOLE loop
                run = new TriggerRule.Act(child.type);
                run.target = child.target; run.seconds = Math.max(0.05f, ls.act.value);
                run.delay = child.delay; run.volume = child.volume; run.value = child.value;
                run.fadeIn = child.fadeIn; run.fadeOut = child.fadeOut;
            }
            // delayed children are deferred instead of run immediately
            if (run.delay > 0.05f) {
                Pending pd = new Pending();
                pd.rule = ls.rule; pd.act = run;
                pd.dueTick = now + (long) (run.delay * 20);
                pd.continuous = false;
                PENDING.add(pd);
            } else {
                execute(ls.rule, run, now, false);
            }
        }
    }

    private static void execute(TriggerRule rule, TriggerRule.Act act, long now, boolean continuous) {
        Minecraft mc = Minecraft.m_91087_();
        switch (act.type) {
            case "preset" -> {
                // Only the first overlapping preset snapshots the config. Later ones would
                // otherwise capture another preset's config as the "original".
                if (activePresetCount == 0) {
                    presetSnapshot = new FilterConfig();
                    presetSnapshot.copyFrom(ConfigManager.get());
                }
                FilterConfig targetCfg = ConfigManager.readPreset(act.target);
                if (targetCfg == null) {
                    TriggersCommon.LOGGER.warn("Trigger preset '{}' not found", act.target);
                    return;
                }
                // The count is raised only once the preset is found, matching the single decrement
                // in revert().
                activePresetCount++;
                Running rn = new Running();
                rn.rule = rule; rn.act = act; rn.continuous = continuous; rn.startTick = now;
                rn.fadeInTicks = fadeTicks(act.fadeIn); rn.fadeOutTicks = fadeTicks(act.fadeOut);
                rn.fadeTarget = targetCfg;
                if (rn.fadeInTicks > 0) {
                    rn.fadeFrom = new FilterConfig(); rn.fadeFrom.copyFrom(ConfigManager.get());
                    // With k = 0 the config starts exactly at the old values, and tickRunning
                    // moves it toward the target.
                    ConfigManager.get().lerpInto(rn.fadeFrom, rn.fadeTarget, 0f); // start at the old config
                } else {
                    ConfigManager.get().copyFrom(targetCfg);
                }
                PostProcessor.markForRebuild();
                // Durations are floored at 0.05 s, so a timed effect lasts at least one tick.
                rn.untilTick = continuous ? Long.MAX_VALUE : now + (long) (Math.max(0.05f, act.seconds) * 20);
                RUNNING.add(rn);
            }
            case "effect_on", "effect_off" -> {
                CustomEffect effect = findEffect(act.target);
                if (effect == null) {
                    TriggersCommon.LOGGER.warn("Trigger effect '{}' not found", act.target);
                    return;
                }
                boolean want = "effect_on".equals(act.type);
                Running rn = new Running();
                rn.rule = rule; rn.act = act;
                Running held = driving(drives(rn), null);
                rn.prevEffectEnabled = held != null ? held.prevEffectEnabled : effect.isEnabled();
                rn.continuous = continuous; rn.startTick = now;
                rn.fadeInTicks = fadeTicks(act.fadeIn); rn.fadeOutTicks = fadeTicks(act.fadeOut);
                // Only a one-shot "effect_on" has a timer (turn off after its seconds).
                // "effect_off" arms none: held while the rule holds, otherwise applied
                // once and not tracked.
                rn.untilTick = !continuous && !"effect_off".equals(act.type)
                        ? now + (long) (Math.max(0.05f, act.seconds) * 20)
                        : (continuous ? Long.MAX_VALUE : now);
                // A fade-in is possible only when the effect is wanted on and is currently off.
                boolean turningOn = want && !effect.isEnabled();
                // smooth fade-in only when turning ON a studio effect whose intensity
                // we can drive.
                if (turningOn && rn.fadeInTicks > 0 && effect instanceof GeneratedEffect ge) {
                    rn.effectRef = ge; rn.fadeLo = 0f; rn.fadeHi = 1f;
                    ge.setIntensity(0f); ge.setEnabled(true);
                    PostProcessor.markForRebuild();
                } else {
                    rn.fadeInTicks = 0;
                    // Nothing was switched on, so there is no state to fade out of.
                    if (!turningOn) rn.fadeOutTicks = 0; // no fade-out if there was nothing to fade out of
                    if (effect instanceof GeneratedEffect ge) rn.effectRef = ge;
                    if (effect.isEnabled() != want) {
                        effect.setEnabled(want);
                        PostProcessor.markForRebuild();
                    }
                }
                // A one-shot effect_off is not tracked, so its change stays after the rule ends.
                if ("effect_on".equals(act.type) || continuous) RUNNING.add(rn);
            }
            case "effect_toggle" -> {
                CustomEffect effect = findEffect(act.target);
                if (effect == null) {
                    TriggersCommon.LOGGER.warn("Trigger effect '{}' not found", act.target);
                    return;
                }
                effect.setEnabled(!effect.isEnabled());
                PostProcessor.markForRebuild();
            }
            case "builtin" -> {
                TriggerBuiltin.Def def = TriggerBuiltin.find(act.target);
                if (def == null) {
                    TriggersCommon.LOGGER.warn("Trigger builtin effect '{}' not found", act.target);
                    return;
                }
                FilterConfig cfg = ConfigManager.get();
                Running rn = new Running();
                rn.rule = rule; rn.act = act; rn.continuous = continuous;
                rn.prevBuiltinValue = prevValue(def, cfg);
                rn.startTick = now; rn.fadeInTicks = fadeTicks(act.fadeIn); rn.fadeOutTicks = fadeTicks(act.fadeOut);
                if (rn.fadeInTicks > 0) {
                    // Targets are clamped to 0..1. The fade starts from the value captured before
                    // this action.
                    rn.fadeLo = rn.prevBuiltinValue; rn.fadeHi = Math.max(0f, Math.min(1f, act.value));
                    def.set().accept(cfg, rn.fadeLo); // start at the original value
                } else {
                    def.set().accept(cfg, Math.max(0f, Math.min(1f, act.value)));
                }
                rn.untilTick = continuous ? Long.MAX_VALUE : now + (long) (Math.max(0.05f, act.seconds) * 20);
                RUNNING.add(rn);
            }
            case "master_on", "master_off" -> {
                FilterConfig cfg = ConfigManager.get();
                Running rn = new Running();
                rn.rule = rule; rn.act = act; rn.continuous = continuous;
                Running held = driving(drives(rn), null);
                rn.prevMasterEnabled = held != null ? held.prevMasterEnabled : cfg.enabled;
                cfg.enabled = "master_on".equals(act.type);
                rn.untilTick = continuous ? Long.MAX_VALUE : now + (long) (Math.max(0.05f, act.seconds) * 20);
                RUNNING.add(rn);
            }
            case "master_toggle" -> {
                FilterConfig cfg = ConfigManager.get();
                cfg.enabled = !cfg.enabled;
            }
            case "chat" -> {
                if (!act.target.isEmpty())
                    mc.f_91065_.m_93076_().m_93785_(Component.m_237113_(act.target));
            }
            case "toast" -> {
                if (!act.target.isEmpty())
                    mc.f_91065_.m_93063_(Component.m_237113_(act.target), false);
            }
            case "sound" -> {
                ResourceLocation id = ResourceLocation.m_135820_(act.target);
                if (id != null) {
                    // Volume is clamped to 0.05..2.0. Any failure to play is logged and swallowed.
                    float vol = Math.max(0.05f, Math.min(2f, act.volume));
                    try {
                        mc.m_91106_().m_120367_(new SimpleSoundInstance(id, SoundSource.MASTER,
                                vol, 1.0f, RandomSource.m_216327_(), false, 0,
                                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
                    } catch (Throwable t) {
                        TriggersCommon.LOGGER.warn("Failed to play sound {}", act.target, t);
                    }
                }
            }
            case "command" -> {
                // One leading slash is removed. A blank result sends nothing.
                String cmd = act.target.startsWith("/") ? act.target.substring(1) : act.target;
                if (!cmd.isBlank() && mc.f_91074_ != null) {
                    try { mc.f_91074_.f_108617_.m_246979_(cmd); }
                    catch (Throwable t) { TriggersCommon.LOGGER.warn("Failed to run command {}", cmd, t); }
                }
            }
            case "rebuild" -> {
                PostProcessor.markForRebuild();
                SelvaLixAPI.runReloaders();
            }
            case "clear_builtin" -> {
                FilterConfig cfg = ConfigManager.get();
                for (TriggerBuiltin.Def def : TriggerBuiltin.EFFECTS) def.set().accept(cfg, 0f);
            }
            case "random_builtin" -> {
                // pick one built-in effect at random and pulse it
                List<TriggerBuiltin.Def> all = TriggerBuiltin.EFFECTS;
                if (all.isEmpty()) return;
                TriggerBuiltin.Def def = all.get(ThreadLocalRandom.current().nextInt(all.size()));
                FilterConfig cfg = ConfigManager.get();
                Running rn = new Running();
                rn.rule = rule; rn.act = act; rn.continuous = continuous;
                // The chosen id is stored because revert() must restore that effect, not
                // act.target.
                rn.resolvedTarget = def.id();
                rn.prevBuiltinValue = prevValue(def, cfg);
                // Strength falls in 0.4..1.0. For example, nextFloat 0.5 gives 0.7.
                float strength = 0.4f + ThreadLocalRandom.current().nextFloat() * 0.6f;
                def.set().accept(cfg, strength);
                rn.untilTick = continuous ? Long.MAX_VALUE : now + (long) (Math.max(0.05f, act.seconds) * 20);
                RUNNING.add(rn);
            }
            case "save_preset" -> {
                // A blank name falls back to "trigger".
                String name = act.target.isBlank() ? "trigger" : act.target.trim();
                ConfigManager.savePreset(name);
            }
            case "open_filter" -> mc.m_91152_(new SelvaLixScreen());
            case "repeat" -> {
                Repeat rep = new Repeat();
                rep.rule = rule;
                // The count is round(seconds), with a minimum of 1. The interval is delay, or 0.5
                // s when delay is 0.05 s or less. For example, seconds 3 with no delay gives three
                // re-runs 10 ticks apart, the first one interval after now.
                rep.remaining = Math.max(1, Math.round(act.seconds));
                rep.intervalSec = act.delay > 0.05f ? act.delay : 0.5f;
                rep.nextTick = now + (long) (rep.intervalSec * 20);
                REPEATS.add(rep);
            }
            case "loop" -> {
                if (act.children.isEmpty()) return;
                LoopState ls = new LoopState();
                ls.rule = rule; ls.act = act; ls.continuous = continuous;
                // -1 (infinite) applies only to a continuous loop with times of 0 or less.
                // Otherwise at least one iteration runs.
                ls.remaining = (continuous && act.times <= 0) ? -1 : Math.max(1, act.times);
                ls.nextTick = now; // first iteration immediately, then every `seconds`
                LOOPS.add(ls);
            }
            case "sequence" -> {
                // target = built-in ids (or labels) joined by '>' or commas
                List<TriggerBuiltin.Def> seq = new ArrayList<>();
                // Steps may be separated by '>', ',', a full-width comma or an ideographic comma.
                // Unknown ids are dropped silently after a label lookup.
                for (String part : act.target.split("[>,，、]")) {
                    String id = part.trim(); if (id.isEmpty()) continue;
                    TriggerBuiltin.Def def = TriggerBuiltin.find(id);
                    if (def == null) for (TriggerBuiltin.Def d : TriggerBuiltin.EFFECTS) if (d.label().equals(id)) { def = d; break; }
                    if (def != null) seq.add(def);
                }
                if (seq.isEmpty()) { TriggersCommon.LOGGER.warn("Sequence action has no valid builtin effects: '{}'", act.target); return; }
                FilterConfig cfg = ConfigManager.get();
                Running rn = new Running();
                rn.rule = rule; rn.act = act; rn.continuous = continuous;
                rn.seq = seq; rn.seqPrev = new float[seq.size()];
                // Every step's original value is captured up front, before any step changes the
                // config, and each step is restored to it.
                for (int i = 0; i < seq.size(); i++) rn.seqPrev[i] = prevValue(seq.get(i), cfg);
                rn.seqIndex = 0;
                rn.startTick = now; rn.fadeInTicks = fadeTicks(act.fadeIn); rn.fadeOutTicks = fadeTicks(act.fadeOut);
                if (rn.fadeInTicks > 0) {
                    rn.fadeLo = rn.seqPrev[0]; rn.fadeHi = Math.max(0f, Math.min(1f, act.value));
                    seq.get(0).set().accept(cfg, rn.fadeLo); // start the first step at its original value
                } else {
                    seq.get(0).set().accept(cfg, Math.max(0f, Math.min(1f, act.value)));
                }
                rn.untilTick = continuous ? Long.MAX_VALUE : now + (long) (Math.max(0.05f, act.seconds) * 20);
                RUNNING.add(rn);
            }
            default -> {}
        }
    }

    private static void revert(Running rn) {
        // Another running entry on the same target restores it when it ends.
        boolean last = drives(rn) == null || driving(drives(rn), rn) == null;
        switch (rn.act.type) {
            case "preset" -> {
                // Guarded so that a revert with no counted preset cannot push the count negative.
                if (activePresetCount > 0) activePresetCount--;
                // only restore the pre-preset config once the LAST preset expires
                if (activePresetCount == 0 && presetSnapshot != null) {
                    ConfigManager.get().copyFrom(presetSnapshot);
                    presetSnapshot = null;
                    PostProcessor.markForRebuild();
                }
            }
            case "effect_on", "effect_off" -> {
                CustomEffect effect = findEffect(rn.act.target);
                // Intensity is reset to 1 so that a later non-fading enable is not stuck at a
                // partial value from a fade.
                if (effect instanceof GeneratedEffect ge) ge.setIntensity(1f); // restore for next use
                if (effect != null && effect.isEnabled() != rn.prevEffectEnabled && last) {
                    effect.setEnabled(rn.prevEffectEnabled);
                    PostProcessor.markForRebuild();
                }
            }
            case "builtin" -> {
                TriggerBuiltin.Def def = TriggerBuiltin.find(rn.act.target);
                if (def != null && last) def.set().accept(ConfigManager.get(), rn.prevBuiltinValue);
            }
            case "random_builtin" -> {
                TriggerBuiltin.Def def = TriggerBuiltin.find(rn.resolvedTarget != null ? rn.resolvedTarget : rn.act.target);
                if (def != null && last) def.set().accept(ConfigManager.get(), rn.prevBuiltinValue);
            }
            case "sequence" -> {
                if (rn.seq != null && rn.seqIndex >= 0 && rn.seqIndex < rn.seq.size() && last)
                    rn.seq.get(rn.seqIndex).set().accept(ConfigManager.get(), rn.seqPrev[rn.seqIndex]);
            }
            case "master_on", "master_off" -> { if (last) ConfigManager.get().enabled = rn.prevMasterEnabled; }
            default -> {} // sound / command / rebuild have nothing to undo
        }
    }

    /**
     * Overlapping firings on the same target share the value in force before the first of them,
     * and only the last one to end restores it.
     */
    private static Running driving(String key, Running except) {
        for (Running o : RUNNING) if (o != except && key.equals(drives(o))) return o;
        return null;
    }

    /** What a running entry changes: a built-in id, "effect:<id>" or "master"; null for presets. */
    private static String drives(Running o) {
        return switch (o.act.type) {
            case "builtin" -> o.act.target;
            case "random_builtin" -> o.resolvedTarget;
            case "sequence" -> o.seq.get(o.seqIndex).id();
            case "effect_on", "effect_off" -> "effect:" + o.act.target;
            case "master_on", "master_off" -> "master";
            default -> null;
        };
    }

    private static float prevValue(TriggerBuiltin.Def def, FilterConfig cfg) {
        Running o = driving(def.id(), null);
        if (o == null) return def.get().apply(cfg);
        return o.seq != null ? o.seqPrev[o.seqIndex] : o.prevBuiltinValue;
    }

    private static CustomEffect findEffect(String id) {
        for (CustomEffect e : SelvaLixAPI.getEffects()) if (e.id().equals(id)) return e;
        return null;
    }

    // --- per-item inventory / world edge detection via stat polling ---
    private static void pollItemStats(Minecraft mc, LocalPlayer p, ClientLevel level, long now) {
        try {
            for (Item item : BuiltInRegistries.f_257033_) {
                ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
                int picked = p.m_108630_().m_13015_(Stats.f_12984_.m_12902_(item));
                // getOrDefault(id, picked) makes the first sample after a clear only seed the map
                // and never fire. For example, a count of 12 on first sight stores 12, and only a
                // later 13 fires pickup.
                if (picked > lastPicked.getOrDefault(id, picked)) fire(mc, p, level, "pickup", id.toString(), now);
                lastPicked.put(id, picked);

                int dropped = p.m_108630_().m_13015_(Stats.f_12985_.m_12902_(item));
                if (dropped > lastDropped.getOrDefault(id, dropped)) fire(mc, p, level, "drop", id.toString(), now);
                lastDropped.put(id, dropped);

                int used = p.m_108630_().m_13015_(Stats.f_12982_.m_12902_(item));
                // Placeblock fires only for BlockItems, and its param is the placed block's id
                // rather than the item's id. The used count is still stored for every item.
                if (used > lastUsed.getOrDefault(id, used) && item instanceof BlockItem bi)
                    fire(mc, p, level, "placeblock", BuiltInRegistries.f_256975_
                            .m_7981_(bi.m_40614_()).toString(), now);
                lastUsed.put(id, used);

                int broken = p.m_108630_().m_13015_(Stats.f_12983_.m_12902_(item));
                if (broken > lastBroken.getOrDefault(id, broken)) fire(mc, p, level, "breakitem", id.toString(), now);
                lastBroken.put(id, broken);
            }
        } catch (Throwable ignored) {}
    }

    /** The player's current biome as a ResourceLocation, or null if unknown. */
    static ResourceLocation currentBiome(LocalPlayer p, ClientLevel level) {
        try {
            return level.m_204166_(p.m_20183_()).m_203543_()
                    .map(ResourceKey::m_135782_).orElse(null);
        } catch (Throwable t) { return null; }
    }

    /** The Structure registry to resolve ids against: the integrated server's
     *  registry in single-player, otherwise the client level's registry access. */
    public static Registry<Structure> structureRegistry(Minecraft mc, ClientLevel level) {
        try {
            IntegratedServer server = mc.m_91092_();
            // In single-player the integrated server's registry is tried first, then the client
            // level's registry access.
            if (server != null)
                return server.m_206579_().m_175515_(Registries.f_256944_);
        } catch (Throwable ignored) {}
        try {
            return level.m_9598_().m_175515_(Registries.f_256944_);
        } catch (Throwable t) { return null; }
    }

    /** The level whose chunks hold structure starts: the integrated server's level of the
     *  same dimension in single-player (client chunks carry none), otherwise the client level. */
    static Level structureLevel(Minecraft mc, ClientLevel level) {
        IntegratedServer server = mc.m_91092_();
        Level served = server != null ? server.m_129880_(level.m_46472_()) : null;
        return served != null ? served : level;
    }

    /** Detect entry into structures whose bounding box contains the player, using
     *  the structure starts of the player's chunk. Fires enterstructure once per
     *  newly entered structure. */
    private static void pollStructures(Minecraft mc, LocalPlayer p, ClientLevel level, long now) {
        try {
            Registry<Structure> registry = structureRegistry(mc, level);
            if (registry == null) return;          // no registry reachable → can't resolve ids
            Set<String> inside = new HashSet<>();
            for (Map.Entry<Structure, StructureStart> e
                    : structureLevel(mc, level).m_46745_(p.m_20183_()).m_6633_().entrySet()) {
                StructureStart start = e.getValue();
                if (start == null || start == StructureStart.f_73561_) continue;
                if (start.m_73601_().m_71051_(p.m_20183_())) {
                    ResourceLocation key = registry.m_7981_(e.getKey());
                    if (key != null) inside.add(key.toString());
                }
            }
            // Only ids not present last poll fire, so staying inside fires nothing, and leaving a
            // structure fires nothing either.
            for (String id : inside) if (!lastStructures.contains(id)) fire(mc, p, level, "enterstructure", id, now);
            lastStructures.clear();
            lastStructures.addAll(inside);
        } catch (Throwable ignored) {}
    }

    private static int stat(LocalPlayer p, ResourceLocation stat) {
        // Any failure reads as 0, so the kill edge never fires from an error.
        try { return p.m_108630_().m_13015_(Stats.f_12988_.m_12902_(stat)); } catch (Exception e) { return 0; }
    }

    private static boolean isEating(LocalPlayer p) {
        return p.m_6117_() && p.m_21211_().m_41720_().m_41472_();
    }

    private static boolean isBlocking(LocalPlayer p) {
        return p.m_6117_() && p.m_21211_().m_41720_() instanceof ShieldItem;
    }
}
