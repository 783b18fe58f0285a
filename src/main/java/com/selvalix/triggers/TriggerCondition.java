/*
 * Holds an ordered catalogue of trigger conditions and the evaluator that tests them against the
 * client player and level. Each entry has an id, a label, a parameter kind and a hint. evalAll
 * combines a rule's conditions with AND or OR and applies each condition's negate flag to the
 * result of eval. eval dispatches on the condition type to a direct comparison or to a private
 * helper. Exceptions inside eval and most helpers become false instead of propagating, and a type
 * with no matching case counts as satisfied. Label lookups mirror TriggerBuiltin and are
 * index-aligned with the list order.
 */
package com.selvalix.triggers;

import com.selvalix.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 触发条件：判定一个条件"此刻是否成立"，支持 NOT 取反（见 {@link TriggerRule.Cond#negate}）。
 */
public final class TriggerCondition {
    /**
     * In the entries below, paramKind is one of none, number, id, dimension, biome, structure or
     * gamemode.
     */
    public record CondDef(String id, String label, String paramKind, String paramHint) {}

    /**
     * labels() and ids() are built in this order, so the same index refers to the same condition
     * in both lists.
     */
    public static final List<CondDef> CONDITIONS = new ArrayList<>();

    private static void add(String id, String label, String paramKind, String paramHint) {
        CONDITIONS.add(new CondDef(id, label, paramKind, paramHint));
    }

    static {
        // The threshold is given in hearts and is doubled in eval, so the hint 3 compares against
        // a raw value of 6.
        add("health_below",   "血量低于（颗心）",     "number", "颗心，如 3");
        add("health_above",   "血量高于（颗心）",     "number", "颗心，如 6");
        add("health_full",    "血量是满的",       "none",   "");
        add("hunger_below",   "饥饿值低于",       "number", "0~20，如 6");
        add("hunger_above",   "饥饿值高于",       "number", "0~20，如 12");
        add("hunger_full",    "饥饿值是满的",     "none",   "");
        add("exp_above",      "经验等级 ≥",       "number", "等级，如 10");
        add("exp_below",      "经验等级 ≤",       "number", "等级，如 3");
        // The value is a percentage of the maximum and is scaled in eval by value/100.
        add("air_below",      "氧气低于（%）",    "number", "百分比，如 50");
        add("light_below",    "脚下亮度低于",     "number", "0~15，如 7");
        add("y_below",        "Y 坐标低于",       "number", "如 0");
        add("y_above",        "Y 坐标高于",       "number", "如 128");
        add("x_below",        "X 坐标低于",       "number", "如 -100");
        add("x_above",        "X 坐标高于",       "number", "如 100");
        add("z_below",        "Z 坐标低于",       "number", "如 -100");
        add("z_above",        "Z 坐标高于",       "number", "如 100");
        add("fall_distance",  "下落距离超过",     "number", "格，如 3");
        add("speed_above",    "移动速度超过",     "number", "格/秒，如 7");
        add("holding",        "主手拿着物品",     "id",     "物品 id，如 minecraft:bow");
        add("offhand",        "副手拿着物品",     "id",     "物品 id");
        add("mainhand_empty", "主手是空的",       "none",   "");
        add("offhand_empty",  "副手是空的",       "none",   "");
        add("has_item",       "背包里有物品",     "id",     "物品 id");
        add("inv_full",       "背包已满",         "none",   "");
        add("has_effect",     "身上有药水效果",   "id",     "效果 id，留空=任意");
        add("dimension",      "所在维度是",       "dimension", "");
        add("biome",          "所在群系是",       "biome",     "群系 id，如 minecraft:plains");
        // 玩家所在区块的结构起点中，包围盒包含玩家且 id 匹配即成立
        add("structure",      "在结构内",         "structure", "结构 id，如 minecraft:village_plains");
        add("gamemode",       "游戏模式是",       "gamemode", "");
        add("looking_block",  "准星指着方块",     "id",     "方块 id，留空=任意");
        add("looking_entity", "准星指着生物",     "id",     "实体 id，留空=任意");
        add("night",          "是夜晚",           "none",   "");
        add("day",            "是白天",           "none",   "");
        add("moon_full",      "是满月",           "none",   "");
        add("raining",        "正在下雨",         "none",   "");
        add("thundering",     "正在雷暴",         "none",   "");
        add("in_water",       "泡在水中",         "none",   "");
        add("underwater",     "头在水下",         "none",   "");
        add("in_lava",        "泡在岩浆中",       "none",   "");
        add("on_fire",        "身上着火",         "none",   "");
        add("sprinting",      "正在疾跑",         "none",   "");
        add("sneaking",       "正在潜行",         "none",   "");
        add("swimming",       "正在游泳",         "none",   "");
        add("gliding",        "正在滑翔",         "none",   "");
        add("riding",         "正在骑乘",         "none",   "");
        add("on_ground",      "站在地面",         "none",   "");
        add("falling",        "正在坠落",         "none",   "");
        add("frozen",         "被冰冻",           "none",   "");
        add("inventory_open", "背包打开着",       "none",   "");
        add("screen_open",    "有界面打开着",     "none",   "");
    }

    private TriggerCondition() {}

    public static CondDef find(String id) {
        for (CondDef d : CONDITIONS) if (d.id().equals(id)) return d;
        return null;
    }

    public static String labelOf(String id) {
        CondDef d = find(id);
        return d != null ? Lang.t(d.label()) : id;
    }

    public static String paramKind(String id) {
        CondDef d = find(id);
        // An unknown id reports none, so no parameter is expected for it.
        return d != null ? d.paramKind() : "none";
    }

    public static List<String> labels() {
        List<String> out = new ArrayList<>();
        for (CondDef d : CONDITIONS) out.add(Lang.t(d.label()));
        return out;
    }

    public static List<String> ids() {
        List<String> out = new ArrayList<>();
        for (CondDef d : CONDITIONS) out.add(d.id());
        return out;
    }

    public static String idOfLabel(String label) {
        for (CondDef d : CONDITIONS) if (d.label().equals(label) || Lang.t(d.label()).equals(label)) return d.id();
        // When nothing matches, falls back to the first condition, health_below.
        return CONDITIONS.get(0).id();
    }

    /** 求值单个条件（不含取反；取反由 evalAll 处理）。任何异常视为不成立。 */
    public static boolean eval(TriggerRule.Cond c, Minecraft mc, LocalPlayer p, ClientLevel level) {
        // The whole switch runs inside the try, so a failure in any case, such as missing world
        // state, makes the condition false.
        try {
            // c.type must equal one of the ids registered above. Any other string reaches default
            // and passes.
            return switch (c.type) {
                case "health_below" -> p.m_21223_() < c.value * 2f;
                case "health_above" -> p.m_21223_() > c.value * 2f;
                case "health_full" -> p.m_21223_() >= p.m_21233_();
                case "hunger_below" -> p.m_36324_().m_38702_() < c.value;
                case "hunger_above" -> p.m_36324_().m_38702_() > c.value;
                case "hunger_full" -> p.m_36324_().m_38702_() >= 20;
                // These two checks are inclusive (>=, <=), unlike the strict comparisons used by
                // most other thresholds.
                case "exp_above" -> p.f_36078_ >= c.value;
                case "exp_below" -> p.f_36078_ <= c.value;
                // The threshold is value percent of the maximum. For example, with a maximum of
                // 300 and value 50, the condition holds below 150.
                case "air_below" -> p.m_20146_() < p.m_6062_() * (c.value / 100f);
                case "light_below" -> level.m_46803_(p.m_20183_()) < c.value;
                case "y_below" -> p.m_20186_() < c.value;
                case "y_above" -> p.m_20186_() > c.value;
                case "x_below" -> p.m_20185_() < c.value;
                case "x_above" -> p.m_20185_() > c.value;
                case "z_below" -> p.m_20189_() < c.value;
                case "z_above" -> p.m_20189_() > c.value;
                case "fall_distance" -> p.f_19789_ > c.value;
                case "speed_above" -> horizontalSpeed(p) > c.value;
                // An empty param never matches. Without this guard it would match an empty hand,
                // because idOf returns an empty string for an empty stack.
                case "holding" -> !c.param.isEmpty() && idOf(p.m_21205_()).equals(c.param);
                case "offhand" -> !c.param.isEmpty() && idOf(p.m_21206_()).equals(c.param);
                case "mainhand_empty" -> p.m_21205_().m_41619_();
                case "offhand_empty" -> p.m_21206_().m_41619_();
                case "has_item" -> hasItem(p, c.param);
                case "inv_full" -> inventoryFull(p);
                case "has_effect" -> hasEffect(p, c.param);
                // dimId normalizes a bare or empty param before it is compared with the full key
                // string.
                case "dimension" -> p.m_9236_().m_46472_().m_135782_().toString().equals(dimId(c.param));
                case "biome" -> biomeAt(level, p.m_20183_()).equals(c.param);
                case "structure" -> insideStructure(level, p, c.param);
                case "gamemode" -> gamemode(mc).equals(c.param);
                case "looking_block" -> lookingBlock(mc, c.param);
                case "looking_entity" -> lookingEntity(mc, c.param);
                case "night" -> isNight(level);
                case "day" -> !isNight(level);
                // Only phase 0 counts as a full moon.
                case "moon_full" -> level.m_46941_() == 0;
                case "raining" -> level.m_46471_();
                case "thundering" -> level.m_46470_();
                case "in_water" -> p.m_20069_();
                case "underwater" -> p.m_5842_();
                case "in_lava" -> p.m_20077_();
                case "on_fire" -> p.m_6060_();
                case "sprinting" -> p.m_20142_();
                case "sneaking" -> p.m_6144_();
                case "swimming" -> p.m_6069_();
                case "gliding" -> p.m_21255_();
                case "riding" -> p.m_20202_() != null;
                case "on_ground" -> p.m_20096_();
                // Requires being off the ground with a fall distance of at least 2, so small hops
                // and steps do not count.
                case "falling" -> !p.m_20096_() && p.f_19789_ >= 2f;
                case "frozen" -> p.m_146888_() > 0;
                case "inventory_open" -> mc.f_91080_ instanceof InventoryScreen;
                case "screen_open" -> mc.f_91080_ != null;
                // An unrecognized type passes rather than blocking the rule.
                default -> true;
            };
        } catch (Throwable t) {
            // Throwable is caught, not just Exception, so even errors make the condition false
            // instead of propagating to the caller.
            return false;
        }
    }

    /** 所有条件「全成立」（AND，默认）或「任一成立」（OR）；每项 eval 后经 negate 取反再聚合。 */
    public static boolean evalAll(List<TriggerRule.Cond> conds, String logic, Minecraft mc, LocalPlayer p, ClientLevel level) {
        // An empty list passes under either logic.
        if (conds.isEmpty()) return true;
        if ("any".equals(logic)) {
            // eval != negate gives the result after negation: with negate set, a false eval counts
            // as satisfied. OR returns at the first satisfied condition.
            for (TriggerRule.Cond c : conds) if (eval(c, mc, p, level) != c.negate) return true;
            return false;
        }
        // Any logic value other than "any" uses AND. eval == negate means the condition fails
        // after negation, so AND stops at the first failure.
        for (TriggerRule.Cond c : conds) if (eval(c, mc, p, level) == c.negate) return false;
        return true;
    }

    public static boolean isNight(ClientLevel level) {
        // The value is reduced modulo 24000. For example, 37000 becomes 13000, the first value
        // counted as night, and the window ends before 23000.
        long t = level.m_46468_() % 24000L;
        return t >= 13000 && t < 23000;
    }

    /** 玩家所在区块的结构起点中，有包围盒包含玩家且 id 匹配（留空=任意）的即成立；任何失败返回 false。 */
    private static boolean insideStructure(ClientLevel level, LocalPlayer p, String id) {
        try {
            // The registry and the level to query both come from TriggerEngine. Without a registry
            // no key can be resolved, so the check fails.
            Registry<Structure> reg = TriggerEngine.structureRegistry(Minecraft.m_91087_(), level);
            if (reg == null) return false;
            Level src = TriggerEngine.structureLevel(Minecraft.m_91087_(), level);
            for (Map.Entry<Structure, StructureStart> e : src.m_46745_(p.m_20183_()).m_6633_().entrySet()) {
                StructureStart start = e.getValue();
                // Null starts, the empty placeholder start and starts whose bounding box does not
                // contain the player's position are skipped before any registry lookup.
                if (start != null && start != StructureStart.f_73561_
                        && start.m_73601_().m_71051_(p.m_20183_())) {
                    ResourceLocation k = reg.m_7981_(e.getKey());
                    // An empty id accepts whichever matching structure is found first.
                    if (k != null && (id.isEmpty() || k.toString().equals(id))) return true;
                }
            }
            return false;
        } catch (Throwable e) { return false; }
    }

    private static float horizontalSpeed(LocalPlayer p) {
        // Only the X and Z differences are used, so vertical motion is ignored. For example,
        // moving 0.35 on X in one step gives 0.35 × 20 = 7.0.
        double dx = p.m_20185_() - p.f_19854_, dz = p.m_20189_() - p.f_19856_;
        return (float) (Math.sqrt(dx * dx + dz * dz) * 20.0); // 每 tick 位移 ×20 = 每秒格数
    }

    private static boolean inventoryFull(LocalPlayer p) {
        // Only the 36 main slots (0-8 the hotbar) count; armor and offhand follow them.
        for (int i = 0; i < 36; i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            // A slot that is empty, or holds fewer items than its maximum stack size, still has
            // room, so the scan stops here.
            if (s.m_41619_() || s.m_41613_() < s.m_41741_()) return false;
        }
        return true;
    }

    private static String idOf(ItemStack s) {
        if (s.m_41619_()) return "";
        // Returns the full registry key string, such as minecraft:bow, which is the same form the
        // id parameters use.
        return BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString();
    }

    private static boolean hasItem(LocalPlayer p, String id) {
        if (id.isEmpty()) return false;
        // Scans every slot the inventory reports, not only the 36 counted by inventoryFull.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (idOf(p.m_150109_().m_8020_(i)).equals(id)) return true;
        return false;
    }

    private static boolean hasEffect(LocalPlayer p, String id) {
        // An empty id matches any active effect at all.
        if (id.isEmpty()) return !p.m_21220_().isEmpty();
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // A null parsed key fails the condition before the registry is consulted.
        if (rl == null) return false;
        MobEffect e = BuiltInRegistries.f_256974_.m_7745_(rl);
        return e != null && p.m_21023_(e);
    }

    /** 维度参数归一：裸 id（"the_nether"）补 minecraft: 前缀，与 ResourceKey.m_135782_() 串对齐；留空为主世界。 */
    private static String dimId(String param) {
        if (param == null || param.isEmpty()) return Level.f_46428_.m_135782_().toString();
        return param.contains(":") ? param : "minecraft:" + param;
    }

    private static String biomeAt(ClientLevel level, BlockPos pos) {
        try {
            Holder<Biome> h = level.m_204166_(pos);
            // Falls back to an empty string when the holder has no key or the lookup throws.
            return h.m_203543_().map(k -> k.m_135782_().toString()).orElse("");
        } catch (Exception e) { return ""; }
    }

    private static String gamemode(Minecraft mc) {
        try {
            // Any exception, such as a null f_91072_, yields an empty string, which only an empty
            // parameter would equal.
            return switch (mc.f_91072_.m_105295_()) {
                case SURVIVAL -> "survival";
                case CREATIVE -> "creative";
                case ADVENTURE -> "adventure";
                case SPECTATOR -> "spectator";
            };
        } catch (Exception e) { return ""; }
    }

    private static boolean lookingBlock(Minecraft mc, String id) {
        // Requires an actual block hit, not a miss. An empty id then accepts any block.
        if (mc.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
            if (id.isEmpty()) return true;
            BlockState st = mc.f_91073_.m_8055_(hit.m_82425_());
            return BuiltInRegistries.f_256975_.m_7981_(st.m_60734_()).toString().equals(id);
        }
        return false;
    }

    private static boolean lookingEntity(Minecraft mc, String id) {
        Entity e = mc.f_91076_;
        // No targeted entity means false, even when the id is empty.
        if (e == null) return false;
        if (id.isEmpty()) return true;
        return BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString().equals(id);
    }

    /** 主手物品 id；没有玩家或主手为空时返回空串。 */
    public static String mainHandId(Minecraft mc) {
        if (mc.f_91074_ == null) return "";
        return idOf(mc.f_91074_.m_21205_());
    }
}
