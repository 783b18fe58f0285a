/*
 * Swaps Chinese UI text for English on the client when the game's selected language code starts
 * with "en", and hands the text back untouched otherwise. A single static HashMap, keyed by the
 * exact Chinese string, holds the English replacements. The static block fills it once at class
 * initialization, and put can add or replace entries afterwards. Every t call asks en for the
 * current language, so a language switch in the options screen applies on the next lookup with no
 * reload. Text without an entry, and null, passes through unchanged, so untranslated labels still
 * show in Chinese instead of going blank.
 */
package com.selvalix;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * 超轻量中英切换 —— 只在客户端跟随「选项 → 语言」：
 * 语言代码以 "en" 开头时把命中的中文串换成英文，否则原样返回。
 * 不接入资源包，字典里没收录的中文保持原样（所以未翻译的地方不会丢字）。
 */
public final class Lang {
    /**
     * Private and empty because every member is static; callers only ever use Lang.t, Lang.en and
     * Lang.put, and no instance state exists to construct.
     */
    private Lang() {}

    /**
     * Maps exact Chinese source text to its English replacement. This field initializer sits above
     * the static block, so class initialization runs it first; with the order reversed, the first
     * put in the block would dereference a null map. Lookups use String equality, so a key matches
     * only when every character agrees. Full-width （）, ＋ and ： are different keys from ASCII (), +
     * and :, and leading or trailing spaces are part of the key.
     */
    private static final Map<String, String> EN = new HashMap<>();

    /** 当前玩家语言是英语吗（取不到时回退 false） */
    public static boolean en() {
        try {
            // Reads the language code afresh on every call, with no caching, because t calls en
            // each time it translates. Lowercasing with Locale.ROOT keeps the test independent of
            // the JVM's default locale. For example, "en_us" and "EN_GB" both pass, "zh_cn" fails,
            // and a null code returns false before toLowerCase could throw.
            String c = Minecraft.m_91087_().m_91102_().m_264236_();
            return c != null && c.toLowerCase(Locale.ROOT).startsWith("en");
        } catch (Throwable ignored) {
            // Catching Throwable instead of Exception means even an Error thrown from the client
            // call chain ends up here as false. t then returns the Chinese text instead of
            // propagating the failure into whatever UI code asked for a label.
            return false;
        }
    }

    /** 把中文原文译成当前语言（未收录则原样返回） */
    public static String t(String zh) { return (zh != null && en()) ? EN.getOrDefault(zh, zh) : zh; }

    /**
     * Adds an entry or, through HashMap.put, replaces the English of an existing key, so the last
     * put for a given Chinese string wins. The static block below depends on this: a key that
     * appears twice keeps the wording of its final occurrence. Because t reads the map on each
     * call, entries added here after startup apply to the next lookup. A key mapped to a null
     * value makes t return null for that key, since HashMap.getOrDefault only falls back when the
     * key is absent.
     */
    public static void put(String zh, String en) { EN.put(zh, en); }

    static {
        // Runs once during class initialization, before any caller can reach t, and starts with
        // generic button and unit words. Traced through t with code "en_us": t("确定") finds "OK".
        // With "zh_cn", en() is false, so t returns "确定" without reading the map. Single-character
        // keys such as 是 and 否 match only when the caller passes exactly that character, because
        // lookup is whole-string and never searches inside longer text.
        put("确定", "OK");
        put("取消", "Cancel");
        put("保存", "Save");
        put("删除", "Delete");
        put("编辑", "Edit");
        put("返回", "Back");
        put("关闭", "Close");
        put("复制", "Copy");
        put("是", "Yes");
        put("否", "No");
        put("任意", "Any");
        put("无", "None");
        // Unit words map to suffixes meant to follow a number. For example, 5 + t("秒") gives "5s"
        // in English and "5秒" otherwise, with no space added on either side.
        put("秒", "s");
        put("延迟", "Delay");
        put("音量", "Volume");
        put("强度", "Strength");
        put("次数", "Times");
        put("手持", "Held");
        // 已取反 here and 非 among the editor words below both become "NOT", so two different Chinese
        // labels look identical in English.
        put("已取反", "NOT");

        // The parentheses in the video-import key are full-width, so a caller must pass them
        // exactly as written here or t returns the Chinese unchanged.
        put("滤镜总开关", "Master Toggle");
        // The same key is put again among the built-in effect names with the same English, so the
        // later put leaves the map unchanged.
        put("黑白", "Black & White");
        put("打开贴图文件夹", "Open Textures Folder");
        put("导入视频（mp4/mov/webm）", "Import Video (mp4/mov/webm)");
        put("材质文件夹合并（所有功能共用 textures 文件夹）", "Merge texture folders (share one textures folder)");


        put("重载贴图文件夹", "Reload Textures Folder");

        // Names of instant events: each is phrased "…时" in Chinese and "On …" in English. The keys
        // carry no spaces, so callers pass the bare label with nothing around it.
        put("受伤时", "On Hurt");
        put("死亡时", "On Death");
        put("重生时", "On Respawn");
        put("进入世界时", "On Join World");
        put("跳跃时", "On Jump");
        put("落地时", "On Land");
        put("击杀生物时", "On Mob Kill");
        put("升级时", "On Level Up");
        put("攻击/挥拳时", "On Attack/Swing");
        put("攻击到生物时", "On Hitting Entity");
        put("开始进食时", "On Start Eating");
        put("使用物品时", "On Item Use");
        put("开始挖掘方块时", "On Start Mining");
        put("开始格挡时", "On Start Blocking");
        put("开始潜行时", "On Start Sneaking");
        put("开始疾跑时", "On Start Sprinting");

        // More instant events. These keys sit beside the "While …" keys further down that share
        // words with them; for example, 进入水中时 and 在水中时 are separate entries and translate
        // independently.
        put("进入水中时", "On Entering Water");
        put("离开水体时", "On Exiting Water");
        put("进入生物群系时", "On Entering Biome");
        put("进入结构时", "On Entering Structure");
        put("开始滑翔时", "On Start Gliding");
        put("开始骑乘时", "On Start Riding");
        put("切换维度时", "On Dimension Change");
        put("夜幕降临时", "On Nightfall");
        put("天亮时", "On Daybreak");
        put("开始下雨时", "On Rain Start");
        put("雷暴开始时", "On Thunder Start");
        put("进入低血量时", "On Low Health");
        put("饥饿过低时", "On Low Hunger");
        put("水下氧气不足时", "On Low Air");
        put("饥饿耗尽时", "On Starvation");
        put("拾取物品时", "On Item Pickup");
        put("丢出物品时", "On Item Drop");
        put("放置方块时", "On Block Place");
        put("切换手持物品时", "On Hotbar Switch");
        put("切换视角时", "On Camera Switch");
        put("满月升起时", "On Full Moon");
        put("打开界面时", "On Screen Open");
        put("关闭界面时", "On Screen Close");
        put("上床睡觉时", "On Sleep");
        put("起床时", "On Wake Up");
        put("工具损坏时", "On Tool Break");
        // From here on, the English switches from "On …" to "While …", separating one-off events
        // above from states that hold over time. The ≤ sign and the full-width parentheses are
        // part of this key and must match exactly.
        put("低血量时（≤2颗心）", "While Low Health (≤2 hearts)");
        put("着火时", "While On Fire");
        put("在水下时", "While Underwater");
        put("在水中时", "While In Water");
        put("在岩浆中时", "While In Lava");
        put("疾跑时", "While Sprinting");
        put("潜行时", "While Sneaking");
        put("滑翔时", "While Gliding");
        put("游泳时", "While Swimming");
        put("坠落时", "While Falling");
        put("格挡时", "While Blocking");
        put("骑乘时", "While Riding");
        put("有药水效果时", "While Has Potion Effects");
        put("冰冻时", "While Frozen");
        put("夜晚时", "While Night");
        put("下雨时", "While Raining");
        put("雷暴时", "While Thundering");
        put("在主世界时", "While In Overworld");
        put("在下界时", "While In Nether");
        put("在末地时", "While In End");
        put("打开背包时", "While Inventory Open");
        // The full-width parentheses around 持续检测 belong to the key; the English folds them into
        // "(continuous)" with ASCII parentheses.
        put("始终（持续检测）", "Always (continuous)");
        put("处于生物群系时", "While In Biome");
        put("处于结构中时", "While In Structure");
        // Action labels for rules. Each maps a whole Chinese phrase to an imperative English one,
        // so the caller's text must match the phrase exactly, with no added punctuation or spaces.
        put("应用预设", "Apply Preset");
        put("触发内置效果", "Trigger Builtin Effect");
        put("开启自制效果", "Enable Custom Effect");
        put("关闭自制效果", "Disable Custom Effect");
        put("切换自制效果", "Toggle Custom Effect");
        // The two timed switch actions differ only in 开启 or 关闭, and they map to separate English
        // strings; there is no shared prefix that t could reuse.
        put("限时开启滤镜总开关", "Enable Filters (Timed)");
        put("限时关闭滤镜总开关", "Disable Filters (Timed)");
        put("切换滤镜总开关", "Toggle Filters");
        put("屏幕显示文字", "Show Text Overlay");
        put("聊天栏显示消息", "Show Chat Message");
        put("播放音效", "Play Sound");
        put("执行命令", "Run Command");
        put("重新加载滤镜", "Reload Filter Shaders");
        put("关闭全部内置效果", "Clear All Builtin Effects");
        put("随机内置效果", "Random Builtin Effect");
        put("保存当前滤镜为预设", "Save Current Filters As Preset");
        put("打开滤镜设置界面", "Open Filter Settings");
        put("重复执行本规则动作", "Repeat Rule Actions");
        put("顺序播放内置效果", "Play Builtin Effects In Sequence");
        // Names of the built-in effects. 反色 here and 反相 among the node operations both map to
        // "Invert".
        put("反色", "Invert");
        put("怀旧褐色", "Sepia");
        // Repeats an earlier key with the same English, so this put replaces the value with an
        // identical one.
        put("黑白", "Black & White");
        put("老电影", "Old Film");
        put("故障干扰", "Glitch");
        put("像素化", "Pixelate");
        put("色调分离", "Posterize");
        put("画面模糊", "Blur");
        put("辉光", "Glow");
        put("暗角", "Vignette");
        put("浮雕", "Emboss");
        put("霓虹边缘", "Neon Edges");
        put("波浪扭曲", "Wave");
        // 漩涡扭曲 here and 旋涡扭曲 among the distortion sliders use different characters for the first
        // syllable. Both keys exist, and both give "Swirl".
        put("漩涡扭曲", "Swirl");
        put("鱼眼", "Fisheye");
        put("径向模糊", "Radial Blur");
        put("移轴模糊", "Tilt Shift");
        put("扫描线", "Scanlines");
        put("胶片颗粒", "Film Grain");
        put("色差", "Chromatic Aberration");
        put("双色调", "Duotone");

        // Condition labels. Those ending in 低于, 高于 or ≥ are headings placed before a numeric
        // value, and the English keeps the comparison word last so the value can follow.
        put("是夜晚", "Is Night");
        put("是白天", "Is Day");


        put("在下雨", "Is Raining");
        put("在打雷", "Is Thundering");
        put("血量低于", "Health Below");
        put("血量高于", "Health Above");
        put("血量全满", "Health Full");
        put("饥饿低于", "Hunger Below");
        put("饥饿高于", "Hunger Above");
        put("饥饿全满", "Hunger Full");
        put("经验等级≥", "XP Level \u2265");

        put("经验等级<", "XP Level <");
        // The % is plain text in both strings, not a format specifier, because t never formats; it
        // only swaps one whole string for another.
        put("氧气低于%", "Air Below %");
        put("着火中", "On Fire");
        put("在水中", "In Water");
        put("在水下", "Underwater");
        put("在岩浆中", "In Lava");
        put("疾跑中", "Sprinting");
        put("潜行中", "Sneaking");
        put("滑翔中", "Gliding");
        put("游泳中", "Swimming");
        put("骑乘中", "Riding");
        put("冰冻中", "Frozen");
        put("有药水效果", "Has Potion Effects");
        // Hand, inventory, dimension and game-mode condition headings. The item or id the player
        // picks is separate text and is not part of these keys.
        put("主手拿着", "Mainhand Holds");
        put("副手拿着", "Offhand Holds");
        put("主手为空", "Mainhand Empty");
        put("副手为空", "Offhand Empty");
        put("背包已满", "Inventory Full");
        put("处于维度", "In Dimension");
        put("游戏模式为", "Game Mode Is");
        put("在结构内", "Inside Structure");
        // Coordinate headings name the axis letter in both languages. Only the comparison word
        // changes, for example Y坐标低于 becomes "Y Below".
        put("Y坐标低于", "Y Below");
        put("Y坐标高于", "Y Above");
        put("X坐标低于", "X Below");
        put("X坐标高于", "X Above");
        put("Z坐标低于", "Z Below");
        put("Z坐标高于", "Z Above");
        put("屏幕打开中", "Screen Open");
        put("满月", "Full Moon");
        put("坠落距离≥", "Fall Distance \u2265");
        put("水平速度≥", "Horizontal Speed \u2265");
        put("处于群系", "In Biome");
        // Block-editor vocabulary: 当, 如果 and 就 head the three parts of a rule (When, If, Then),
        // and 事件, 条件 and 动作 name the block categories. The English keeps "Cond" and "Act" short to
        // match the brief Chinese labels.
        put("事件", "Event");
        put("条件", "Cond");
        put("动作", "Act");
        put("当", "When");
        put("如果", "If");
        put("就", "Then");
        // 全部 and 任一 choose how a rule's conditions combine. 任一 shares the English "Any" with 任意 at
        // the top, so both read the same in English.
        put("全部", "All");
        put("任一", "Any");
        put("非", "NOT");
        put("条件已取反", "Condition negated");
        put("已取消取反", "Negation removed");
        put("新建规则", "New Rule");
        put("事件触发器", "Event Triggers");
        // The key ends in a single ellipsis character, while the English uses three ASCII dots.
        // Replacing the ellipsis with dots in the key would break the match.
        put("搜索积木…", "Search blocks...");
        put("滚轮缩放 · 0 复位", "Wheel to zoom \u00b7 0 to reset");
        put("从列表选择，或点击「手持」抓取手中物品", "Pick from list, or click 'Held' to grab the item in hand");
        put("留空 = 任意", "Empty = any");
        // The registry id in the example is identical in both strings because it is an identifier,
        // not prose.
        put("输入注册名，如 minecraft:plains", "Enter registry id, e.g. minecraft:plains");
        put("节点编辑器", "Node Editor");

        // Editor mode and node-category labels. 节点教程 and the later 节点盒示例教程 both become "Node
        // Tutorial", and 自定义节点 and 自定义节点盒 both become "Custom Nodes".
        put("节点教程", "Node Tutorial");
        put("自定义节点", "Custom Nodes");
        put("手写 GLSL", "Hand-written GLSL");
        put("可视化", "Visual");
        put("输入", "Input");
        put("常量", "Constant");
        put("参数", "Params");
        put("转换", "Convert");
        put("运算", "Math");
        put("输出", "Output");
        put("自定义", "Custom");
        put("宏", "Macro");
        put("教程", "Tutorial");
        // Although the key reads 编辑事件, its English is "Edit Rule", matching the wording used for
        // 新建规则 above.
        put("编辑事件", "Edit Rule");
        put("事件名称（点击改名）", "Rule name (click to rename)");
        put("已启用", "Enabled");
        put("已停用", "Disabled");
        // 任一满足 and 全部满足 have their own entries. The similar keys 任一满足（or） and 全部满足（and） in the
        // custom-event section are different strings and get separate English text.
        put("任一满足", "Any matches");
        put("全部满足", "All match");

        // Dimension and game-mode display names. Only these exact labels are keys; ids such as
        // minecraft:plains have no entry and would pass through t unchanged.
        put("主世界", "Overworld");
        put("下界", "Nether");
        put("末地", "End");
        put("生存", "Survival");
        put("创造", "Creative");
        put("冒险", "Adventure");
        put("旁观", "Spectator");
        // Drop-zone hints. The 「 」 brackets inside these keys become plain words in English
        // because they are complete sentences, not fragments joined to a name.
        put("把「条件」积木拖到这里（可选）", "Drag a Cond block here (optional)");
        put("把「动作」积木拖到这里", "Drag an Act block here");
        put("点击或拖到脚本：更换触发事件", "Click or drag onto the script: change the trigger event");
        put("点击：加到末尾 · 拖动：插入到指定位置", "Click: append \u00b7 Drag: insert at a position");
        put("条件成立（右键积木删除 · 拖动排序）", "conditions hold (right-click deletes \u00b7 drag reorders)");
        put("（未知动作）", "(unknown action)");
        put("事件已启用", "Rule enabled");
        put("事件已停用", "Rule disabled");
        put("已删除条件", "Condition deleted");
        put("已删除动作", "Action deleted");
        // Toast messages shown after editor actions; each is a complete sentence with no
        // placeholder.
        put("主手没有拿着物品", "No item in main hand");
        // From here through 」 the keys are fragments joined around a dynamic value. The trailing
        // space in this key is part of it, and the English keeps one, so "Filled held item " + id
        // leaves a gap before the id.
        put("已填入手持物品 ", "Filled held item ");
        // 事件已换成「 opens a quote that 」 closes. t("事件已换成「") + name + t("」") gives "Event changed to
        // 'name'" in English, because the corner brackets become ASCII apostrophes at both ends.
        put("事件已换成「", "Event changed to '");
        put("已添加条件「", "Added condition '");
        put("已添加动作「", "Added action '");
        // Shared closing bracket for every fragment that opens with 「, so whichever fragment
        // opened the quote, passing 」 through t gives the matching apostrophe.
        put("」", "'");
        put("松手删除", "Release to delete");
        // Placeholders shown when a list has nothing to pick from. The full-width parentheses are
        // part of each key.
        put("（先去主界面保存预设）", "(save a preset in the main screen first)");
        put("（先去 Studio 保存效果）", "(save an effect in Studio first)");
        // Input hints. 留空=任意 is written without spaces inside the parentheses, while the English
        // adds spaces around "=", so the two strings are not character-for-character parallel.
        put("物品 id（留空=任意）", "Item id (empty = any)");
        put("方块 id（留空=任意）", "Block id (empty = any)");
        put("实体 id（留空=任意）", "Entity id (empty = any)");
        put("任意（留空）", "Any (empty)");
        // The sample sound id is copied verbatim into the English, since identifiers are not
        // translated.
        put("音效 id，如 minecraft:entity.player.levelup", "Sound id, e.g. minecraft:entity.player.levelup");
        put("要显示的文字", "Text to display");
        put("聊天栏消息", "Chat message");
        put("命令（不用带 /）", "Command (no leading /)");
        // The > separator is literal text in both languages, so the English hint names the same
        // character the Chinese does.
        put("内置效果，用 > 分隔", "Builtin effects, separated by >");
        put("预设名称", "Preset name");
        // Both strings keep the range as "0~1" with a tilde.
        put("强度 0~1", "Strength 0~1");
        put("数值", "Value");
        put("间隔", "Interval");
        // Suffix after a count: 3 + t("次") gives "3x" in English.
        put("次", "x");

        put("没有匹配的积木", "No matching blocks");
        // Extends the shorter zoom hint above with a third part. It is a separate key, so each
        // variant needs its own entry.
        put("滚轮缩放 · 0 复位 · 拖空白平移", "Wheel to zoom \u00b7 0 to reset \u00b7 drag empty space to pan");
        put("需要安装 SelvaLix Studio 才能使用 GLSL 编辑器", "SelvaLix Studio is required for the GLSL editor");

        // 所在群系是 here and 处于群系 earlier both map to "In Biome", so two condition labels share one
        // English name.
        put("所在群系是", "In Biome");
        put("群系 id，如 minecraft:plains", "Biome id, e.g. minecraft:plains");
        put("结构 id，如 minecraft:village_plains", "Structure id, e.g. minecraft:village_plains");
        // The full-width parenthetical is part of the key, so this entry is distinct from 条件已取反
        // above, which has a shorter English message.
        put("条件已取反（不满足才算通过）", "Condition negated (passes when NOT met)");

        put("SelvaLix 事件触发器", "SelvaLix Event Triggers");
        put("事件发生时自动应用滤镜：积木式编辑，规则自动保存", "Auto-apply filters on events: block editor, rules auto-saved");
        put("+ 新建事件", "+ New Rule");
        put("点击一条事件进入积木编辑界面 · 勾选框可临时停用", "Click a rule to open the block editor \u00b7 checkbox disables it");
        // The Chinese em-dash pair becomes a spaced hyphen in English, and the corner-bracketed
        // button name becomes single-quoted.
        put("还没有事件 —— 点击下方「+ 新建事件」，用积木搭一个触发器", "No rules yet - click '+ New Rule' below and build a trigger with blocks");
        // A worked example sentence. Its arrows become ASCII "->", and the quoted preset name is
        // rendered as 'Flash Red'.
        put("例如：当 受伤时 → 如果 是夜晚 → 就 应用预设「闪红」持续 1 秒", "Example: When Hurt -> If Is Night -> Then apply preset 'Flash Red' for 1s");
        put("已新建事件，点击「编辑」开始搭积木", "Rule created - click 'Edit' to start building");
        put("已删除事件", "Rule deleted");
        // 瞬间 and 持续 name the two trigger kinds, Instant and Continuous. They correspond to the
        // fire-once and stay-active wording used in the custom-event section.
        put("瞬间", "Instant");
        put("持续", "Continuous");

        // Settings tab names. 自制效果 becomes "Custom FX", while tutorial text later calls the same
        // tab "Custom Effects".
        put("调色", "Color");
        put("高级调色", "Advanced");
        put("光效", "Lighting");
        put("风格化", "Stylize");
        put("贴图叠加", "Overlays");
        put("自制效果", "Custom FX");
        put("界面", "UI");
        put("预设", "Presets");
        put("滤镜调节 \u00b7 后处理滤镜引擎", "SelvaLix \u00b7 Post-processing Filter Engine");
        put("一键重置", "Reset All");
        put("按住 Shift + 右键 重置", "Hold Shift + right-click to reset");
        put("中键查看教程", "Middle-click for tutorial");
        put("Shift+右键：重置选项 \u00b7 中键 \u24d8：查看教程 \u00b7 点击数值可直接输入", "Shift+RMB: reset option \u00b7 MMB \u24d8: tutorial \u00b7 click a value to type");
        put("曝光", "Exposure");
        // The ↔ arrow in these two keys becomes ASCII "<->" in the English.
        put("色温（冷 ↔ 暖）", "Temperature (cool <-> warm)");
        put("色调（绿 ↔ 品红）", "Tint (green <-> magenta)");
        put("对比度", "Contrast");
        put("亮度", "Brightness");
        put("高光", "Highlights");
        put("阴影", "Shadows");
        put("白色", "Whites");
        put("黑色", "Blacks");
        put("自然饱和度", "Vibrance");
        put("饱和度", "Saturation");
        put("色相偏移", "Hue Shift");
        // Heading for the three colour wheels. "Lift / Gamma / Gain" is kept verbatim in both
        // languages.
        put("Lift / Gamma / Gain 三向色轮（RGB 独立调节）", "Lift / Gamma / Gain wheels (per-channel RGB)");
        // The bare colour words have their own keys. Composite labels such as 单色染色·红 need separate
        // entries because t matches whole strings and never splits on the dot.
        put("红", "Red");
        put("绿", "Green");
        put("蓝", "Blue");
        // These keys end with a middle dot so a channel name can follow. The English drops the
        // Chinese region word and keeps only "Lift·", "Gamma·" or "Gain·".
        put("暗部 Lift\u00b7", "Lift\u00b7");
        put("中间调 Gamma\u00b7", "Gamma\u00b7");
        put("高光 Gain\u00b7", "Gain\u00b7");

        // Lighting and stylize slider labels.
        put("泛光强度", "Bloom Intensity");
        put("泛光阈值", "Bloom Threshold");
        put("泛光半径", "Bloom Radius");
        put("柔光辉光", "Soft Glow");
        put("高斯模糊", "Gaussian Blur");
        put("锐化", "Sharpen");
        // 色差 alone maps to "Chromatic Aberration" among the effect names; this longer key adds the
        // RGB-split note and has its own entry.
        put("色差（RGB 分离）", "Chromatic Aberration (RGB split)");
        put("暗角强度", "Vignette Strength");
        put("暗角柔和度", "Vignette Smoothness");
        put("胶片颗粒\u00b7强度", "Film Grain \u00b7 Strength");
        put("胶片颗粒\u00b7大小", "Film Grain \u00b7 Size");
        put("胶片颗粒\u00b7覆盖率", "Film Grain \u00b7 Coverage");
        put("扫描线\u00b7强度", "Scanlines \u00b7 Strength");
        put("扫描线\u00b7线条粗细", "Scanlines \u00b7 Line Width");
        put("扫描线\u00b7线条间隔", "Scanlines \u00b7 Line Gap");
        put("单色染色\u00b7强度", "Colorize \u00b7 Strength");
        put("单色染色\u00b7红", "Colorize \u00b7 Red");
        put("单色染色\u00b7绿", "Colorize \u00b7 Green");
        put("单色染色\u00b7蓝", "Colorize \u00b7 Blue");

        // The ranges and mode numbers in parentheses are display text belonging to the key. The
        // label without them would be a different key with no entry.
        put("通道交换（0~5）", "Channel Swap (0~5)");
        put("旋涡扭曲", "Swirl");
        put("鱼眼镜头", "Fisheye");
        put("镜像（0关 1左右 2上下 3四象限）", "Mirror (0 off \u00b7 1 horiz \u00b7 2 vert \u00b7 3 quad)");

        // Layer names, followed by layer-editor labels; the combined labels such as 图层一（已启用）
        // further down have their own entries.
        put("图层一", "Layer 1");
        put("图层二", "Layer 2");
        put("图层三", "Layer 3");
        put("图层四", "Layer 4");
        put("编辑图层", "Edit Layer");
        put("（已启用）", "(enabled)");
        put("启用", "Enable");
        put("贴图 / 视频", "Texture / Video");
        put("（无）", "(none)");
        // Blend-mode names, given in the standard English terms for these modes.
        put("混合模式", "Blend Mode");
        put("正常", "Normal");
        put("正片叠底", "Multiply");
        put("滤色", "Screen");
        put("叠加", "Overlay");
        put("柔光", "Soft Light");
        put("线性减淡", "Linear Dodge");
        put("叠加强度", "Blend Strength");
        // The middle dot in these keys separates the property from the axis. The English folds
        // them into forms like "Scale X (tiles)" with no dot.
        put("缩放·横向（平铺次数）", "Scale X (tiles)");
        put("缩放·纵向（平铺次数）", "Scale Y (tiles)");
        put("位置·横向偏移", "Offset X");
        put("位置·纵向偏移", "Offset Y");
        put("旋转角度", "Rotation");
        put("滚动·横向速度", "Scroll Speed X");
        put("滚动·纵向速度", "Scroll Speed Y");
        // Although the key says 播放速度, the English says "Playback FPS".
        put("播放速度（GIF/序列帧）", "Playback FPS (GIF/sequence)");
        put("染色·红", "Tint \u00b7 Red");
        put("染色·绿", "Tint \u00b7 Green");
        put("染色·蓝", "Tint \u00b7 Blue");
        // A complete instruction with no placeholders.
        put("重置本层参数（保留贴图与开关）", "Reset layer params (keep texture & toggle)");

        put("支持 PNG 静态图 · GIF 动图 · 帧序列文件夹（显示为 名字/）", "Supports PNG stills \u00b7 GIFs \u00b7 frame-sequence folders (shown as name/)");
        // The config path and the corner-bracketed button name become a verbatim path and a
        // single-quoted name in English.
        put("把文件放进 config/selvalix/textures/ 后点底部「重载贴图文件夹」", "Drop files into config/selvalix/textures/ then click 'Reload Textures Folder' below");

        // Both strings end on 位于 or "at" with nothing after, so any path displayed after them is
        // text outside this entry.
        put("由附属 Mod（SelvaLix Studio）提供，配置文件位于", "Provided by the SelvaLix Studio addon; config at");
        put("打开可视化效果编辑器", "Open Visual Effect Editor");
        put("可视化效果编辑器（需安装 SelvaLix Studio）", "Visual Effect Editor (requires SelvaLix Studio)");
        // Empty-list placeholder. The double em-dash becomes a spaced hyphen, as in the other
        // empty-state texts.
        put("（未检测到自制效果 —— 安装 Studio 附属 Mod 并放入效果文件）", "(no custom effects - install the Studio addon and add effect files)");
        put("重载自制效果", "Reload Custom Effects");
        put("由附属 Mod（SelvaLix Triggers）提供，规则保存在", "Provided by the SelvaLix Triggers addon; rules at");
        put("打开事件触发器", "Open Event Triggers");
        put("事件触发器（需安装 SelvaLix Triggers）", "Event Triggers (requires SelvaLix Triggers)");
        // The two → arrows in the key become ASCII "->" in the English.
        put("积木式编辑：当事件发生 → 若条件满足 → 执行动作", "Block editor: when an event -> if conditions -> run actions");
        put("受伤闪红 · 夜晚夜视 · 使用指定物品时触发预设 …", "Flash red on hurt \u00b7 night vision at night \u00b7 preset on item use ...");
        // Theme and main-UI customization labels; each colour-channel key carries its own channel
        // word instead of being built from parts.
        put("主题颜色", "Theme Color");
        put("主题/选项颜色·红", "Theme/Accent \u00b7 Red");
        put("主题/选项颜色·绿", "Theme/Accent \u00b7 Green");
        put("主题/选项颜色·蓝", "Theme/Accent \u00b7 Blue");
        put("字体颜色明暗", "Text Brightness");
        put("界面明暗", "UI Brightness");
        put("主界面自定义", "Customize Main UI");
        put("给设置窗口换一张背景图（PNG，放在 textures/ 文件夹）", "Set a background image for this window (PNG in textures/)");
        put("主界面背景贴图", "UI Background Texture");
        put("背景变暗", "Background Dim");
        put("背景模糊", "Background Blur");
        put("面板不透明度", "Panel Opacity");
        put("恢复默认主题与界面", "Restore Default Theme & UI");
        // The presets path is copied verbatim into the English.
        put("预设保存在 config/selvalix/presets/，可直接复制分享", "Presets live in config/selvalix/presets/ and can be shared directly");
        put("已有预设", "Saved Presets");
        put("保存当前参数为预设", "Save Current Params As Preset");
        put("删除选中预设", "Delete Selected Preset");
        // Ends in a single ellipsis character in the key and three ASCII dots in the English, like
        // the search hint above.
        put("输入预设名称…", "Enter preset name...");

        // Node names of the visual shader editor, listed by category.
        put("画面颜色", "Screen Color");
        put("纹理坐标", "Texture UV");
        put("时间", "Time");
        put("贴图采样", "Texture Sample");
        put("随机噪点", "Noise");
        put("常量数值", "Constant Value");
        put("常量颜色", "Constant Color");
        put("参数·数值", "Param \u00b7 Value");
        put("参数·颜色", "Param \u00b7 Color");
        put("拆分 RGB", "Split RGB");
        put("合并 RGB", "Merge RGB");
        put("灰度", "Grayscale");
        put("拆分坐标", "Split UV");
        put("合并坐标", "Merge UV");
        put("映射范围", "Map Range");
        put("HSV 颜色", "HSV Color");
        // 数值运算 here and 运算 among the categories both become "Math", so the two share one English
        // label.
        put("数值运算", "Math");
        put("颜色混合", "Mix Colors");
        put("颜色运算", "Color Math");
        put("反相", "Invert");
        put("色相旋转", "Hue Rotate");
        put("伽马", "Gamma");
        put("阈值", "Threshold");
        put("色温", "Temperature");
        put("索拉化", "Solarize");
        put("色差采样", "Chromatic Sample");
        put("万花筒", "Kaleidoscope");
        put("旋转坐标", "Rotate UV");
        put("波浪坐标", "Wave UV");
        // Macro port node names.
        put("宏输入", "Macro Input");
        put("宏输出", "Macro Output");

        // Socket and parameter labels on nodes. 值, 明度 and 数值 all map to "Value", so labels that
        // differ in Chinese read the same in English.
        put("输出颜色", "Output Color");
        put("值", "Value");
        put("颜色", "Color");
        put("坐标", "UV");
        put("密度", "Density");
        put("角度", "Angle");
        put("速度", "Speed");
        put("段数", "Segments");
        put("层数", "Levels");
        put("比例", "Ratio");
        // 甲 and 乙 name the two inputs of two-input nodes, rendered as A and B.
        put("甲", "A");
        put("乙", "B");
        // Range-mapping sockets. 入 and 出 become In and Out, and 低/高 become Low/High.
        put("入低", "In Low");
        put("入高", "In High");
        put("出低", "Out Low");
        put("出高", "Out High");
        put("色相", "Hue");
        put("明度", "Value");
        // Operator names, from the arithmetic ones through the unary functions.
        put("加", "Add");
        put("减", "Subtract");
        put("乘", "Multiply");
        put("除", "Divide");
        put("幂", "Power");
        put("正弦", "Sine");
        put("余弦", "Cosine");
        put("绝对值", "Absolute");
        put("最小", "Min");
        put("最大", "Max");
        put("取余", "Modulo");
        put("平方根", "Sqrt");
        put("取整", "Floor");
        put("钳制", "Clamp");


        // Node tooltips. Where a key contains \n, its English carries one at the matching place,
        // so each tooltip keeps its title line and hint line.
        put("当前像素处理前的画面颜色\n大多数效果的起点", "The pixel's color before processing\nThe starting point of most effects");
        put("当前像素的纹理坐标（0~1）\n配合时间可以做扭曲/滚动", "The pixel's texture coordinate (0~1)\nCombine with time for warps/scrolling");
        put("时间（秒）\n让效果随时间动起来", "Time (seconds)\nAnimates effects over time");

        // The textures path inside the tooltip is copied verbatim; only the surrounding prose is
        // translated.
        put("采样一张自定义贴图\n文件名填在节点上（PNG 放在 config/selvalix-studio/textures）", "Sample a custom texture\nSet the file name on the node (PNG in config/selvalix-studio/textures)");
        put("随机噪点：按 UV 和密度生成伪随机颗粒\n做噪点/雪花/老旧胶片的基础", "Noise: pseudo-random grains from UV and density\nBase for noise/snow/old-film looks");
        put("一个固定数值\n直接填在节点上", "A fixed value\nTyped right on the node");
        put("一个固定颜色\n点右侧色块打开调色器", "A fixed color\nClick the swatch to open the color picker");
        put("可在主界面拖动的数值参数\n「参数名称」会显示在滑块上", "A value adjustable in the main screen\n'Param name' labels the slider");
        put("可在主界面调节的颜色参数\n「参数名称」会显示在选项上", "A color adjustable in the main screen\n'Param name' labels the option");

        // Single-line converter tooltips; these keys and values contain no \n.
        put("把颜色拆成 R / G / B 三个数值", "Split a color into R / G / B values");
        put("把 R / G / B 三个数值合成颜色", "Combine R / G / B values into a color");
        put("把一个数值复制成灰色（RGB 相同）", "Copy a value to gray (same RGB)");
        put("取颜色的感知亮度（0~1 数值）", "Perceived luminance of a color (0~1)");
        put("把坐标拆成 X / Y 两个数值", "Split a UV into X / Y values");
        put("把 X / Y 两个数值合成坐标", "Combine X / Y values into a UV");
        // The range names in the key's corner brackets become bracketed lower-case names in
        // English: [in low, in high] and [out low, out high].
        put("把数值从「入低~入高」线性映射到「出低~出高」\n常用于把 0~1 变成任意区间", "Linearly map a value from [in low, in high] to [out low, out high]\nOften used to turn 0~1 into any range");
        // The hue examples 0, 0.33 and 0.66 appear identically in both strings; the English writes
        // "=" where the Chinese uses an arrow.
        put("用色相 / 饱和度 / 明度（0~1）合成颜色\n色相 0→红，0.33→绿，0.66→蓝", "Build a color from hue / saturation / value (0~1)\nHue 0=red, 0.33=green, 0.66=blue");
        put("两个数值的运算\n点击节点上的「运算」切换加减乘除等", "Math on two values\nClick 'Op' on the node to switch operators");
        put("按「比例」在甲、乙两种颜色之间插值\n0 = 甲，1 = 乙", "Interpolate between colors A and B by 'ratio'\n0 = A, 1 = B");
        put("两种颜色相加 / 相减 / 相乘\n点击节点上的「运算」切换", "Add / subtract / multiply two colors\nClick 'Op' on the node to switch");
        put("反相：输出 1 - 颜色", "Invert: outputs 1 - color");
        // "90 = quarter turn" appears in both languages, tying the angle unit to degrees.
        put("色相旋转：绕灰轴转动颜色\n「角度」单位是度，90 = 转四分之一圈", "Hue rotate: spin color around the gray axis\n'Angle' in degrees, 90 = quarter turn");
        put("对比度：>1 更鲜明，<1 更灰", "Contrast: >1 punchier, <1 duller");
        put("饱和度：>1 更鲜艳，0 = 黑白", "Saturation: >1 vivid, 0 = B&W");
        put("伽马校正：>1 提亮暗部，<1 压暗", "Gamma: >1 lifts shadows, <1 darkens");
        // Both lines of the posterize tooltip describe fewer levels as more poster-like.
        put("色调分离：把颜色量化成「层数」级\n层数越少越有海报感", "Posterize: quantize color into 'levels' steps\nFewer levels = more poster look");
        put("黑白：把颜色转成灰度\n「强度」0 = 原图，1 = 纯黑白", "B&W: convert color to grayscale\n'Strength' 0 = original, 1 = full B&W");
        // The ≥ in the key is spelled ">=" and its arrow "->" in the English.
        put("阈值：值 ≥ 阈值 输出 1，否则 0\n做硬切/描边/二值化", "Threshold: value >= threshold -> 1, else 0\nFor hard cuts / outlines / binarization");
        put("色温：正值偏暖（橙），负值偏冷（蓝）", "Temperature: positive warm (orange), negative cool (blue)");
        put("索拉化：超过阈值的通道反相\n产生底片般的迷幻效果", "Solarize: channels past the threshold invert\nGives a psychedelic film-negative look");
        // The sample strength 0.004 is the same number in both strings.
        put("色差采样：从原画面按 UV 错位采样 RGB\n「强度」约 0.004 就有镜头色散感", "Chromatic sample: RGB sampled with UV offsets\n'Strength' ~0.004 already feels like lens dispersion");
        put("万花筒：把 UV 折叠成「段数」瓣镜像\n配合贴图采样/噪点使用效果最佳", "Kaleidoscope: fold UV into 'segments' mirrored petals\nBest with texture sample / noise");
        put("把 UV 绕画面中心旋转「角度」度", "Rotate UV around the screen center by 'angle' degrees");
        put("让 UV 随时间波浪摆动\n「强度」控制幅度，「速度」控制快慢", "Wave UV over time\n'Strength' = amplitude, 'Speed' = rate");
        // slot and 类型 are quoted names of node fields; the English quotes 'slot' and 'type'.
        put("宏输入：可视化自定义节点的一个输入口\n「slot」填序号（0 起），「类型」点击切换", "Macro input: one input of a visual custom node\n'slot' = index (from 0), click 'type' to cycle");
        put("宏输出：可视化自定义节点的最终结果\n每个宏有且只有一个", "Macro output: the final result of a visual custom node\nExactly one per macro");
        put("自定义节点：在「自定义」里创建\n手写 GLSL 或可视化宏都可以", "Custom node: created under 'Custom'\nHand-written GLSL or visual macro");
        put("最终输出到屏幕的颜色\n每张图有且只有一个", "The final color written to the screen\nExactly one per graph");
        // Editor toolbar labels and tooltips. The toolbar keys that follow reappear in the block
        // of repeated entries further down.
        put("载入…", "Load...");
        put("+ 添加节点", "+ Add Node");
        put("添加节点（快捷键 A）", "Add node (hotkey A)");
        put("载入已保存的效果继续编辑", "Load a saved effect to keep editing");
        put("返回滤镜调节主界面", "Back to the SelvaLix main screen");
        // This key is put again further down with the wording "Clear the canvas (Ctrl+Z to undo)".
        // Since the later put replaces this value, t returns that later text.
        put("清空画布（可 Ctrl+Z 撤回）", "Clear canvas (Ctrl+Z to undo)");

        // Field labels for saving an effect. The English of the ID label keeps "english" in lower
        // case.
        put("效果ID(英文)", "Effect ID (english)");
        put("显示名称", "Display Name");
        put("参数名称", "Param name");
        // The key is a sample file name; the English keeps the .png extension and changes only the
        // stem.
        put("贴图文件.png", "texture.png");
        put("新", "New");
        put("旧", "Old");
        // #RRGGBB is hex notation kept as is in both strings.
        put("点画布选饱和度/明度 · 拖竖条选色相 · 可手输 #RRGGBB", "Click canvas for saturation/value \u00b7 drag bar for hue \u00b7 or type #RRGGBB");
        put("已清空画布", "Canvas cleared");
        // Status and validation messages. Most are full sentences, but the ones ending in a colon
        // below take appended text.
        put("无法连接（类型不匹配或会形成环路）", "Cannot connect (type mismatch or cycle)");
        put("没有可以撤回的操作", "Nothing to undo");
        put("已撤回（Ctrl+Z 撤回 / Ctrl+S 重做）", "Undone (Ctrl+Z undo / Ctrl+S redo)");
        put("没有可以重做的操作", "Nothing to redo");
        put("已重做", "Redone");
        put("历史记录损坏，无法恢复", "History corrupted, cannot restore");
        put("效果 ID 只能用小写英文/数字/下划线", "Effect ID: lowercase letters/digits/underscore only");
        // Keys ending in the full-width colon are followed by a name or error text. The English
        // ends with ": " so the appended text stays separated.
        put("已保存并重载：", "Saved & reloaded: ");
        put("保存失败：", "Save failed: ");
        put("节点 ID 只能用英文/数字/下划线，且不能以数字开头", "Node ID: letters/digits/underscore, no leading digit");
        put("缺少宏输出节点", "Missing a Macro Output node");
        put("宏输出节点只能有一个", "Only one Macro Output node allowed");
        put("至少需要一个宏输入节点", "At least one Macro Input node required");
        // Slot fragments wrap a number: t("宏输入序号 ") + 2 + t(" 重复了") gives "Macro input slot 2 is
        // duplicated". Both keys carry their spaces and must be passed as written.
        put("宏输入序号 ", "Macro input slot ");
        put(" 重复了", " is duplicated");
        put("已保存自定义节点：", "Saved custom node: ");
        put("读取失败：", "Load failed: ");
        // The key begins with the closing bracket 」, so a quoted name must come just before it. In
        // English that bracket becomes an apostrophe, matching the quote style of the other
        // fragments.
        put("」无节点数据（手写 JSON），无法载入", "' has no node data (hand-written JSON), cannot load");
        put("已载入：", "Loaded: ");
        put("节点数据损坏：", "Node data corrupted: ");
        put("自定义节点（已丢失）", "Custom node (missing)");
        put("宏模式：连好 宏输入→…→宏输出 后点保存 · slot 填输入序号 · 类型点击切换", "Macro mode: wire Macro In -> ... -> Macro Out, then Save \u00b7 slot = input index \u00b7 click type to cycle");
        put("拖动标题移动 · 拖空白平移 · 滚轮缩放 · 0 复位 · 点输出点再点输入点连线 · A 添加节点", "Drag title to move \u00b7 drag empty space to pan \u00b7 wheel to zoom \u00b7 0 resets \u00b7 click output then input to link \u00b7 A adds node");
        put("缩放", "Zoom");
        // Node header fragments: a separator-ended prefix, a "(click to cycle)" suffix, and
        // colon-ended labels that take a value after them.
        put("输出 · ", "Output \u00b7 ");
        put("（点击切换）", "(click to cycle)");
        put("运算：", "Op: ");
        put("类型：", "Type: ");
        put("可选：", "Options: ");
        put("点击切换运算方式", "Click to cycle operator");
        put("点击切换端口类型", "Click to cycle port type");

        // Tutorial and custom-node window titles.
        put("GLSL 教程", "GLSL Tutorial");
        put("手写 GLSL 教程", "Hand-written GLSL Tutorial");
        put("节点盒示例教程", "Node Tutorial");
        put("▲ 动画示例（实时演算）", "\u25b2 Animated example (live)");

        put("自定义节点盒", "Custom Nodes");
        put("新建（手写 GLSL）", "New (hand-written GLSL)");
        put("新建（可视化）", "New (visual)");
        put("先在列表里选中一个节点", "Select a node in the list first");
        // The arrow between 添加节点 and 自定义 becomes "Add Node -> Custom", naming the same menu path.
        put("保存在 config/selvalix-studio/nodes/，创建后在 添加节点 → 自定义 里使用", "Saved in config/selvalix-studio/nodes/ - use via Add Node -> Custom");
        put("（还没有自定义节点，点下方按钮创建一个吧）", "(no custom nodes yet - create one with the buttons below)");
        // Suffix after a count: 3 + t(" 个输入") gives "3 inputs". The key's leading space carries
        // over to the English.
        put(" 个输入", " inputs");
        put("自定义节点（手写 / 可视化宏）请在 节点编辑器 → 自定义 里创建", "Custom nodes (hand-written / visual macro) are created in Node Editor -> Custom");
        put("手写自定义节点", "Hand-written Custom Node");
        // $0~$3, $UV, $COLOR and $TIME are literal text in both strings; t never substitutes
        // anything.
        put("GLSL 表达式：$0~$3 = 输入，$UV / $COLOR / $TIME 也可用", "GLSL expression: $0~$3 = inputs, $UV / $COLOR / $TIME also available");
        put("输出类型", "Output Type");
        put("输入名", "Input name");
        put("默认表达式", "Default expr");
        put("输入插口（名称 · 类型 · 未连线时的默认表达式）", "Input sockets (name \u00b7 type \u00b7 default expr when unlinked)");
        put("表达式不能为空", "Expression cannot be empty");
        put("已保存！到 添加节点 → 自定义 里使用", "Saved! Use it via Add Node -> Custom");
        // These use the full-width ＋, a different character from the ASCII + in "+ 添加节点". Callers
        // must pass the exact character of each key; the English values all use ASCII +.
        put("＋添加输入", "+ Add Input");
        put("＋添加参数", "+ Add Param");
        put("＋添加贴图", "+ Add Texture");

        put("手写 GLSL 效果", "Hand-written GLSL Effect");
        // The GLSL identifiers color, uv, uTime and InSize are kept verbatim inside the English.
        put("GLSL 代码（操作 vec3 color，可用 uv / uTime / InSize）", "GLSL code (operates on vec3 color; uv / uTime / InSize available)");
        put("辅助函数（可选，置于 main 之上）", "Helper functions (optional, placed above main)");
        // min/max and #RRGGBB stay as written in both strings.
        put("参数（min/max/默认 或 #RRGGBB）", "Params (min/max/default or #RRGGBB)");
        put("标签", "Label");
        put("默认", "Default");
        // This key is put again in the custom-event section with the same English, so the later
        // put changes nothing.
        put("名称", "Name");
        put("代码不能为空", "Code cannot be empty");
        put("参数 ID 不合法：", "Invalid param ID: ");
        put("已保存并热重载！到 设置 → 自制效果 里开启", "Saved & hot-reloaded! Enable it in Settings -> Custom FX");
        // The next key differs only in its Chinese wording, yet both map to the same English
        // message.
        put("ID 只能包含字母、数字、下划线，且不能以数字开头", "ID: letters/digits/underscore only, no leading digit");
        put("ID 只能用英文/数字/下划线，且不能以数字开头", "ID: letters/digits/underscore only, no leading digit");
        put("已删除", "Deleted");

        // Video import screen.
        put("导入视频并转换为序列帧", "Import video & convert to frame sequence");
        put("把 mp4/mov/webm 等文件放入 config/selvalix/textures/ 后在此选择", "Put mp4/mov/webm files into config/selvalix/textures/, then pick them here");
        put("（textures 文件夹里还没有视频文件）", "(no video files in the textures folder yet)");
        put("帧率", "Frame rate");
        put("分辨率", "Resolution");
        put("开始转换", "Start Conversion");
        put("正在检测 ffmpeg…", "Probing ffmpeg...");
        // Progress fragments: t("转换中…（帧率 ") + 30 + t("，分辨率 ") + 720 gives "Converting... (fps 30,
        // resolution 720". The full-width comma at the start of the second key becomes ", ".
        put("转换中…（帧率 ", "Converting... (fps ");
        put("，分辨率 ", ", resolution ");
        // The name that follows comes after 选择 in Chinese and after "pick " in English, so the
        // same join order works in both languages.
        put(" 帧 → 在「贴图/视频」里选择 ", " frames -> pick ");
        // t("完成！已生成 ") + 120 + t(" 帧 → 在「贴图/视频」里选择 ") + name gives "Done! Generated 120 frames ->
        // pick name".
        put("完成！已生成 ", "Done! Generated ");
        // Ends right after "(exit code " so the code value can be appended directly.
        put("ffmpeg 转换失败（退出码 ", "ffmpeg conversion failed (exit code ");
        put("转换完成但没有生成任何帧", "Conversion finished but produced no frames");
        put("转换出错：", "Conversion error: ");
        put("请先选择一个视频文件", "Pick a video file first");
        // The numeric caps 240 frames and 64MB appear identically in both strings.
        put("预计上限 240 帧 / 64MB（与叠加层序列帧一致）", "Cap: 240 frames / 64MB (same as overlay sequences)");

        // Texture-storage prompt. The explanation of merging is split across two keys, and each
        // half is translated on its own.
        put("材质文件夹怎么存放？", "How should texture files be stored?");
        put("合并（共用一个 textures 文件夹）", "Merge (share one textures folder)");
        put("分开（各功能独立文件夹）", "Split (separate folder per feature)");
        // This line and the next form one sentence across two keys. The English is split at the
        // same point so each half still matches its Chinese half.
        put("合并：所有滤镜材质（叠加层 / 界面背景 / Studio 贴图）", "Merge: all filter textures (overlays / UI background / Studio)");
        put("统一放在 config/selvalix/textures，可以互相共用", "share config/selvalix/textures and can be reused");
        put("分开：不同用途的材质放在各自文件夹，互不通用", "Split: textures for different features stay in their own folders");
        put("之后可以在 设置 → 贴图叠加 里随时更改", "You can change this anytime in Settings -> Overlays");

        // Permission and missing-addon variants of the editor labels. Each variant has its own key
        // rather than being built from a shared label plus suffix.
        put("需要管理员（作弊）权限才能编辑", "Admin (cheat) permission required to edit");
        put("可视化效果编辑器（需管理员权限）", "Visual effect editor (admin only)");
        put("事件触发器（需管理员权限）", "Event triggers (admin only)");
        put("可视化效果编辑器（安装 Studio 附属 Mod 后可编辑）", "Visual effect editor (install the Studio addon to edit)");
        put("事件触发器（安装 Triggers 附属 Mod 后可编辑）", "Event triggers (install the Triggers addon to edit)");

        put("效果文件放在 config/selvalix-studio/effects/，主 Mod 会直接运行", "Effect files live in config/selvalix-studio/effects/ \u2014 the main mod runs them directly");
        put("规则保存在 config/selvalix-triggers/rules.json，主 Mod 会直接运行", "Rules live in config/selvalix-triggers/rules.json \u2014 the main mod runs them directly");
        // t("已加载 ") + 3 + t(" 条规则") gives "Loaded 3 rule(s)". The "(s)" lets one string cover both
        // one rule and several.
        put("已加载 ", "Loaded ");
        put(" 条规则", " rule(s)");
        put("（还没有自制效果 —— 用 Studio 编辑器创建，或手写 JSON 放入效果文件夹）", "(No custom effects yet \u2014 create one in the Studio editor, or drop a hand-written JSON into the effects folder)");
        put("搜索效果…", "Search FX...");
        put("淡入", "Fade in");
        put("淡出", "Fade out");
        put("显示名", "Display name");
        put("类型", "Type");
        // The escaped double quotes inside the Java literal render as straight quotes around the
        // button name.
        put("（还没有参数 —— 点右上角「＋添加参数」）", "(No parameters yet \u2014 click \"+ Add Param\" at the top right)");
        put("刷新列表", "Refresh");
        // The en dash in 1–60 becomes an ASCII hyphen in the English.
        put("帧率（1–60）", "Frame rate (1-60)");
        // The caps 600 frames and 512MB are identical in both strings.
        put("上限 600 帧 / 512MB；原始分辨率按源文件实际尺寸占内存", "Cap: 600 frames / 512MB; original resolution uses memory based on the source size");
        // Capacity fragments: t("约可装载 ") + 240 + t(" 帧 ≈ ") + 8 + t(" 秒（上限 600 帧 / 512MB）") gives
        // "Fits ~240 frames ~ 8s (cap 600 frames / 512MB)". The seconds key's English begins with
        // "s", so no space follows the number.
        put("约可装载 ", "Fits ~");
        put(" 帧 ≈ ", " frames ~ ");
        put(" 秒（上限 600 帧 / 512MB）", "s (cap 600 frames / 512MB)");
        // This instruction is split across two keys at the folder path, and each line has its own
        // English half.
        put("（把 mp4/mov/webm 等文件放入", "(Drop mp4/mov/webm files into");
        put("config/selvalix/textures/ 后点「刷新列表」）", "config/selvalix/textures/ then click \"Refresh\")");
        // Longer colour-wheel headings with a full-width parenthetical; they are separate keys
        // from the short "Lift·" prefixes.
        put("暗部 Lift（只影响阴影区域）", "Shadows Lift (shadow areas only)");
        put("中间调 Gamma（只影响中间亮度）", "Midtones Gamma (mid brightness only)");
        put("高光 Gain（只影响明亮区域）", "Highlights Gain (bright areas only)");
        // Tone-curve panel.
        put("曲线调色（整体 + RGB 分离）", "Tone Curves (master + RGB)");
        put("整体", "Master");
        put("启用曲线", "Enable curves");
        put("重置本曲线", "Reset this curve");

        // Custom event list screen.
        put("事件自定义", "Custom Events");
        put("SelvaLix 事件自定义", "SelvaLix Custom Events");
        put("用表达式定义自己的触发条件，可在事件规则里直接选用", "Define your own trigger conditions with expressions; usable directly in rules");
        put("还没有自定义事件 —— 点击下方按钮，手写表达式或用可视化条件搭一个", "No custom events yet \u2014 use the buttons below: hand-written expression or visual conditions");
        // The example expression health < 6 and night is copied verbatim; only the explanation
        // after the dash is translated.
        put("例如：health < 6 and night —— 夜晚且血量低于 6 时触发", "Example: health < 6 and night \u2014 fires at night with health below 6");
        put("+ 新建（手写表达式）", "+ New (Expression)");
        // New-event buttons. The ASCII "+" prefix is part of the key.
        put("新建（需管理员权限）", "New (Admin Only)");
        put("+ 新建（可视化）", "+ New (Visual)");
        put("自定义事件会出现在规则的事件下拉列表中", "Custom events appear in the rule event dropdown");
        put("已删除自定义事件", "Custom event deleted");
        put("需要管理员权限", "Admin permission required");
        put("编辑自定义事件", "Edit Custom Event");
        put("新建自定义事件", "New Custom Event");
        // Escaped quotes inside the literal. The quoted dimension id is code, so it is identical
        // in both strings.
        put("表达式为真时触发；字符串值请加引号，如 dimension == \"minecraft:the_nether\"", "Fires when the expression is true; quote strings, e.g. dimension == \"minecraft:the_nether\"");
        // Repeats an earlier key with the same English; 类型 a few entries below likewise repeats an
        // earlier key unchanged.
        put("名称", "Name");
        put("事件名称（如：夜晚低血）", "Event name (e.g. Night Low HP)");
        put("英文 id（如 night_lowhp）", "English id (e.g. night_lowhp)");
        put("（id 不可修改）", "(id cannot be changed)");
        put("（小写字母/数字/下划线）", "(lowercase letters/digits/underscore)");
        put("类型", "Type");
        // Descriptions of the two event kinds, sustained and instant, matching 持续 and 瞬间 above.
        put("条件成立期间一直生效", "Active while the condition holds");
        put("条件由假变真的瞬间触发一次", "Fires once when the condition turns true");
        put("手写表达式", "Expression");
        put("可视化条件", "Visual");
        put("如：health < 6 and night", "e.g. health < 6 and night");
        put("（表达式为空）", "(expression is empty)");
        put("✓ 表达式有效", "\u2713 Expression valid");
        put("可用变量", "Available Variables");
        put("条件关系", "Logic");
        // The full-width parentheses around and/or are part of these keys, which makes them
        // separate from 全部满足 and 任一满足 without the operator.
        put("全部满足（and）", "All (and)");
        put("任一满足（or）", "Any (or)");
        // A complete notice with no placeholders.
        put("注意：原表达式含括号或复杂结构已被条件列表覆盖", "Note: the original expression had parens/complex parts and was overwritten by the condition list");
        put("+ 添加条件", "+ Add Condition");
        put("生成的表达式：", "Generated expression: ");
        put("保存后即可在事件规则的事件列表中选用", "After saving, pick it in the rule event list");
        put("请填写事件名称", "Please enter an event name");
        put("id 无效或已被占用（小写字母/数字/下划线）", "Invalid or taken id (lowercase/digits/underscore)");
        put("表达式有误：", "Expression error: ");
        put("已保存自定义事件", "Custom event saved");
        // Variable descriptions for the expression cheat sheet. Ranges in the parentheses use "~"
        // in the key and "-" in the English.
        put("当前血量（0~20）", "Current health (0-20)");
        put("最大血量", "Max health");
        put("血量百分比（0~100）", "Health percent (0-100)");
        put("伤害吸收值", "Absorption");
        put("饥饿值（0~20）", "Food level (0-20)");
        // Repeats the colour-slider key with the same "Saturation" value, so the map entry stays
        // as it was.
        put("饱和度", "Saturation");
        put("剩余氧气", "Air left");
        put("最大氧气", "Max air");
        put("护甲值", "Armor");
        put("护甲韧性", "Armor toughness");
        put("经验条进度（0~1）", "XP bar progress (0-1)");
        put("经验等级", "XP level");
        // The numeric ranges and the note 0=满月 are copied into the English as they stand.
        put("一天内时间（0~24000）", "Time of day (0-24000)");
        put("月相（0~7，0=满月）", "Moon phase (0-7, 0=full)");
        put("脚下亮度（0~15）", "Light level at feet (0-15)");
        put("X 坐标", "X coordinate");
        put("Y 坐标", "Y coordinate");
        put("Z 坐标", "Z coordinate");
        put("坠落距离", "Fall distance");
        put("快捷栏选中格（0~8）", "Selected hotbar slot (0-8)");
        // The (1/0) keys describe toggles that read 1 for true and 0 for false, matching the
        // tutorial text further down.
        put("是否夜晚（1/0）", "Is night (1/0)");
        put("是否下雨（1/0）", "Is raining (1/0)");
        put("是否雷暴（1/0）", "Is thundering (1/0)");
        put("是否在地面（1/0）", "On ground (1/0)");
        put("是否疾跑（1/0）", "Sprinting (1/0)");
        put("是否潜行（1/0）", "Sneaking (1/0)");
        put("是否游泳（1/0）", "Swimming (1/0)");
        put("是否着火（1/0）", "On fire (1/0)");
        put("是否在水中（1/0）", "In water (1/0)");
        put("是否没入水下（1/0）", "Underwater (1/0)");
        put("是否在岩浆中（1/0）", "In lava (1/0)");
        put("是否骑乘（1/0）", "Riding (1/0)");
        put("是否滑翔（1/0）", "Gliding (1/0)");
        put("是否睡觉（1/0）", "Sleeping (1/0)");
        put("是否打开界面（1/0）", "Screen open (1/0)");
        put("是否创造模式（1/0）", "Creative mode (1/0)");
        put("是否旁观模式（1/0）", "Spectator mode (1/0)");
        // String-valued variables; each description ends with "(string)" in English.
        put("维度 id（字符串）", "Dimension id (string)");
        put("生物群系 id（字符串）", "Biome id (string)");
        put("主手物品 id（字符串）", "Main-hand item id (string)");
        put("副手物品 id（字符串）", "Off-hand item id (string)");
        put("游戏模式（字符串）", "Game mode (string)");
        // Parser messages. Keys ending in ": " are followed by the offending token or name.
        put("无效数字: ", "Invalid number: ");
        put("字符串缺少结束引号", "Unterminated string literal");
        put("无法识别的字符: ", "Unrecognized character: ");
        put("缺少右括号", "Missing closing parenthesis");
        put("意外的符号: ", "Unexpected token: ");
        put("表达式意外结束", "Unexpected end of expression");
        put("表达式为空", "Expression is empty");
        put("未知变量: ", "Unknown variable: ");
        // Comparison names, written in lower case in English.
        put("小于", "less than");
        put("小于等于", "less or equal");
        put("大于", "greater than");
        put("大于等于", "greater or equal");
        put("等于", "equals");
        put("不等于", "not equals");
        // Repeats an earlier key with the same English.
        put("教程", "Tutorial");
        // Custom variable list screen.
        put("自定义变量", "Custom Variables");
        put("SelvaLix 自定义变量", "SelvaLix Custom Variables");
        put("给表达式起名字，在手写事件表达式里当变量用（可视化条件不可用）", "Name an expression, use it as a variable in hand-written event expressions (not available in visual mode)");
        put("还没有自定义变量 —— 点下方「+ 新建变量」，给一个表达式起名字", "No custom variables yet \u2014 click \"+ New Variable\" below to name an expression");
        put("例如：danger = health < 6 or onfire —— 之后在事件表达式里直接写 danger", "Example: danger = health < 6 or onfire \u2014 then just write danger in event expressions");
        put("+ 新建变量", "+ New Variable");
        put("变量改名请先删除再重建；引用它的事件表达式不受影响", "To rename: delete and recreate; event expressions referencing it are unaffected");
        put("已删除自定义变量", "Custom variable deleted");
        put("编辑自定义变量", "Edit Custom Variable");
        put("新建自定义变量", "New Custom Variable");
        put("变量名 = 表达式；之后在手写事件表达式里当变量用", "name = expression; use the name as a variable in hand-written event expressions");
        put("变量名（如 danger）", "Variable name (e.g. danger)");
        put("表达式（如 health < 6 or onfire）", "Expression (e.g. health < 6 or onfire)");
        put("（变量名不可修改）", "(name cannot be changed)");
        put("规则", "Rules");
        // Rule lines begin with a middle dot in Chinese and a hyphen in English. Each line is its
        // own key.
        put("· 变量名：小写字母开头，只能用小写字母 / 数字 / 下划线，不能与内置变量重名", "- Name: starts with a lowercase letter; only lowercase/digits/underscore; must not shadow a built-in variable");
        put("· 表达式可以是常数（64）、计算公式（maxhealth / 2），也可以引用内置变量和其它自定义变量", "- Expression can be a constant (64), a formula (maxhealth / 2), and may reference built-in and other custom variables");
        put("· 自定义变量只在手写表达式里可用；保存后在所有自定义事件的手写表达式中直接写名字即可", "- Custom variables only work in hand-written expressions; once saved, write the name in any custom event expression");
        put("· 详细说明见右上角「教程」", "- See \"Tutorial\" at the top right for details");
        put("保存后立即在所有手写表达式中可用", "Usable in all hand-written expressions right after saving");
        // Validation messages for saving a variable.
        put("存在循环引用（变量直接或间接引用了自己）", "Reference cycle detected (the variable references itself directly or indirectly)");
        put("变量名无效、与内置变量重名或已被占用", "Invalid name, shadows a built-in variable, or already taken");
        put("已保存自定义变量", "Custom variable saved");
        // Tutorial window header. The slashes between topics are kept in English.
        put("自定义事件 · 表达式教程", "Custom Events - Expression Tutorial");
        put("比较符号 / 语法 / 变量 / 自定义变量 / 示例", "Operators / Syntax / Variables / Custom Variables / Examples");
        put("左键添加/拖动 · 右键删除", "Left-click add/drag \u00b7 Right-click delete");
        // Animation and preview settings.
        put("界面动画与预览", "UI Animations & Preview");
        put("界面动画（滑动 / 选项 / 过渡动画，含附属模组）", "UI animations (slide / options / transitions, addons included)");
        put("游戏画面预览（设置窗口内显示实时画面）", "Game preview (live view inside the settings window)");
        put("预览", "Preview");
        // Folder buttons and the failure message shown when a folder cannot be opened.
        put("打开预设文件夹", "Open Presets Folder");
        put("打开效果文件夹", "Open Effects Folder");
        put("打开触发器文件夹", "Open Triggers Folder");
        put("打开文件夹", "Open Folder");
        put("无法打开文件夹", "Could not open the folder");
        // Long slider tooltips: a description line, \n, then a usage line that the English starts
        // with "Usage:". Because the whole paragraph is one key, editing any character of the
        // Chinese, including the curly quotes, makes the lookup miss and the tooltip stays in
        // Chinese.
        put("整体提亮或压暗画面，以“档”为单位，+1 相当于相机开大一档光圈（亮度翻倍），-1 减半。\n用法：画面太暗就往右拉，太亮就往左拉。日常微调建议在 -1 到 +1 之间，拉满会很夸张。",
                "Brightens or darkens the whole image in stops: +1 doubles the light (like one camera f-stop), -1 halves it.\nUsage: drag right if too dark, left if too bright. Small tweaks within -1..+1 are safest; the extremes are dramatic.");
        put("让画面偏冷（蓝）或偏暖（黄）。\n用法：左拉变冷、右拉变暖。想营造雪地/夜晚氛围往左，夕阳/洞穴篝火感往右。0 为不改变。",
                "Shifts the image cool (blue) or warm (yellow).\nUsage: left = colder, right = warmer. Go left for snow/night moods, right for sunset/campfire warmth. 0 = no change.");
        put("在绿色和品红色之间偏移画面色调，通常配合色温一起微调白平衡。\n用法：大部分情况保持 0；画面发绿就向右拉一点，发品红就向左拉一点。",
                "Shifts the tint between green and magenta, usually fine-tuned together with temperature for white balance.\nUsage: keep 0 most of the time; nudge right if the image looks green, left if it looks magenta.");
        put("拉大亮部与暗部的差距。1 为原始画面，大于 1 更“硬朗”，小于 1 更灰、更平。\n用法：想让画面通透就加到 1.1~1.3；想要朦胧胶片感就降到 0.8~0.9。",
                "Widens the gap between bright and dark. 1 = original; >1 looks harder, <1 looks flatter and greyer.\nUsage: 1.1~1.3 for a crisp image; 0.8~0.9 for a hazy film look.");
        // The Java string literal continues on the next source line; the key is the first argument
        // and the English the second.
        put("直接按比例乘亮整个画面，1 为原始亮度。\n和曝光的区别：亮度是简单乘法，曝光是按“档”指数变化，曝光的变化更自然。优先用曝光，亮度做微调。",
                "Simply multiplies the brightness of the whole image; 1 = original.\nUnlike brightness, exposure changes exponentially in stops and feels more natural. Prefer exposure; use brightness for small tweaks.");
        put("只压暗或提亮画面中本来就亮的部分（天空、灯、岩浆），暗部不受影响。\n用法：天空过曝发白时往左拉找回细节；想让灯光更炸就往右拉。",
                "Only darkens or brightens the already-bright parts (sky, lamps, lava); shadows are untouched.\nUsage: drag left to recover blown-out skies; drag right to make lights pop harder.");
        put("只提亮或压暗画面中的暗部（洞穴、建筑背面），亮部不受影响。\n用法：晚上看不清就往右拉；想拍剪影效果就往左拉。",
                "Only lifts or darkens the dark parts (caves, unlit building sides); highlights are untouched.\nUsage: drag right to see at night; drag left for silhouettes.");
        put("把接近纯白的区域进一步推向纯白，控制画面最亮点的“顶”。\n用法：想让高光更干净刺眼就往右拉；一般配合高光一起调，幅度别太大。",
                "Pushes near-white areas closer to pure white, controlling the top end of the image.\nUsage: drag right for cleaner, punchier highlights; usually tuned together with highlights, in moderation.");
        put("把接近纯黑的区域进一步压向纯黑，控制画面最暗点的“底”。\n用法：往左拉黑沉下去、画面更有质感；往右抬则暗部发灰，模拟低对比胶片。",
                "Pushes near-black areas closer to pure black, controlling the bottom end of the image.\nUsage: left = deeper, moodier blacks; right = greyish shadows, like low-contrast film.");
        put("智能饱和度：颜色淡的地方加得多，颜色本来就艳的地方加得少，不容易溢色。\n用法：想让世界更鲜艳但又不想糊成一片，优先拉它而不是饱和度。",
                "Smart saturation: muted colors get boosted more, already-vivid colors less, so it rarely clips.\nUsage: prefer this over saturation when you want a livelier world without turning it into mush.");
        put("所有颜色统一增艳或减淡。1 为原始，0 为黑白，大于 1 更艳。\n用法：拉到 0 就是纯黑白画面；想更艳建议小幅度（1.1~1.4），太大颜色会结块。",
                "Boosts or mutes all colors uniformly. 1 = original, 0 = black & white, >1 = more vivid.\nUsage: 0 is pure monochrome; for extra punch keep it small (1.1~1.4) or colors will band.");
        put("把整幅画的颜色沿色环旋转指定的角度，绿草可变黄变红、蓝天可变紫。\n用法：做异世界/梦境效果时旋转 30°~120° 很出效果；0 为不改变。",
                "Rotates every color along the color wheel by the given angle: green grass can turn yellow/red, blue sky purple.\nUsage: 30-120 degrees works wonders for otherworld/dream effects; 0 = no change.");
        // The three colour-wheel tooltips describe per-channel control; their sliders' short
        // labels are the "Lift·R" style entries near the end.
        put("把暗部整体往某个颜色抬：值越高，阴影里掺入该颜色越多。三个滑块分别控制红、绿、蓝通道。\n用法：想让阴影发青就把红通道往左拉（或蓝/绿往右拉），电影感常用；全部 0 为不改变。",
                "Lifts the shadows towards a color: higher values mix more of it into dark areas. The three sliders control the red, green and blue channels.\nUsage: pull red left (or blue/green right) for teal shadows, a classic cinematic look; all 0 = no change.");
        put("调整中间亮度的响应曲线，主要影响不亮不暗的部分，对人脸、建筑墙面最明显。1 为原始。\n用法：大于 1 中间调变亮，小于 1 变暗；分通道微调可以给中间调染色。",
                "Adjusts the response curve of mid-tones - most visible on faces and walls. 1 = original.\nUsage: >1 brightens mid-tones, <1 darkens them; per-channel tweaks tint the mid-tones.");
        put("按比例放大亮部的各颜色通道，决定高光偏什么颜色。1 为原始。\n用法：想让夕阳的高光更橙就拉高红、绿通道略降蓝；和 Lift 一冷一暖搭配最有电影感。",
                "Scales the bright parts of each color channel, deciding what color the highlights lean towards. 1 = original.\nUsage: raise red/green and lower blue for orange sunset highlights; pairs beautifully with lift, one warm and one cool.");
        // Bloom tooltip group, for intensity, threshold and radius in that order.
        put("让亮的地方向周围发光晕（太阳、灯、岩浆、海晶灯）。0 为关闭。\n用法：0.3~0.8 比较自然；拉满整个画面会像梦境一样柔。",
                "Makes bright things glow (sun, lamps, lava, sea lanterns). 0 = off.\nUsage: 0.3~0.8 looks natural; maxed out the whole image turns dreamlike.");
        put("多亮才算“亮到能发光”。越低，参与发光的东西越多。\n用法：只想让太阳和灯发光就保持 0.8 左右；想让白天的水面都闪就降到 0.5~0.6。",
                "How bright is bright enough to glow. Lower values make more things participate.\nUsage: keep ~0.8 for just the sun and lamps; drop to 0.5~0.6 if you want daytime water to sparkle.");
        put("光晕扩散的范围。越大光晕越宽越柔，性能开销也略高。\n用法：1~2 适合大多数场景；做梦幻效果可以拉到 3~4。",
                "How far the glow spreads. Bigger = wider and softer, at a slightly higher performance cost.\nUsage: 1~2 fits most scenes; 3~4 for dreamy looks.");
        put("增强边缘对比，让画面看起来更清晰。0 为关闭。\n用法：0.2~0.4 最自然；拉太高边缘会出现白边光晕，别贪多。",
                "Enhances edge contrast so the image looks crisper. 0 = off.\nUsage: 0.2~0.4 is most natural; too high creates white halo fringes - don't overdo it.");
        put("模拟镜头色散：画面边缘的红绿蓝三色微微错开，越靠边越明显。\n用法：0.02~0.08 就有很强的“镜头感”；做故障/复古效果可以配合故障干扰一起用。",
                "Simulates lens dispersion: red, green and blue split slightly at the edges, stronger further out.\nUsage: 0.02~0.08 already gives a strong lens feel; pair with glitch for retro/broken-signal effects.");
        put("把画面四角压暗，把视线聚到画面中心。\n用法：0.2~0.4 适合截图构图；配合暗角柔和度控制过渡。",
                "Darkens the corners to draw the eye to the center.\nUsage: 0.2~0.4 for screenshot composition; control the transition with vignette smoothness.");
        put("暗角从多靠里的位置开始过渡。越高过渡越靠外、越柔和。\n用法：想要明显的隧道视觉就调低；想要若有若无的暗角就调高。",
                "How far in the vignette starts to fade in. Higher = further out and softer.\nUsage: lower for an obvious tunnel-vision look; higher for a subtle hint of vignette.");
        // Grain and scanline tooltips; each pair of sub-slider tooltips follows its main slider's
        // text.
        put("在画面上叠加动态噪点，模拟胶片/老式摄像机的颗粒感。0 为关闭。\n用法：0.05~0.15 最有味道；颗粒大小和覆盖率用下面两个滑块调。",
                "Overlays animated noise, mimicking film / old-camera grain. 0 = off.\nUsage: 0.05~0.15 tastes best; tune grain size and coverage with the two sliders below.");
        put("每个颗粒占多少像素。越大颗粒越粗糙。\n用法：细腻胶片用 1~2；复古监控画质用 4~8。",
                "How many pixels each grain covers. Bigger = coarser.\nUsage: 1~2 for fine film; 4~8 for retro surveillance footage.");
        put("画面里有多少比例的颗粒点真正显示出来。\n用法：100% 是均匀噪点；降到 50% 左右颗粒会稀稀拉拉，更像脏镜头。",
                "What fraction of the grain points actually shows up.\nUsage: 100% is uniform noise; ~50% looks sparse, like a dirty lens.");
        put("在屏幕上叠加横向暗线，模拟老式 CRT 显示器。0 为关闭。\n用法：0.3~0.6 最有复古味；线条粗细和间隔用下面两个滑块调。",
                "Overlays horizontal dark lines, mimicking an old CRT display. 0 = off.\nUsage: 0.3~0.6 for the best retro flavor; set line width and gap with the two sliders below.");
        put("每条暗线占多少像素。\n用法：细线（1px）最像高清 CRT；粗线配大间隔更有街机感。",
                "How many pixels each dark line takes.\nUsage: thin lines (1px) feel like a hi-res CRT; thick lines with wide gaps feel more arcade.");
        put("两条暗线之间间隔多少像素的亮区。\n用法：间隔越小线越密。粗细 1 + 间隔 2~3 是经典搭配。",
                "How many pixels of bright area sit between two dark lines.\nUsage: smaller gap = denser lines. Width 1 + gap 2~3 is the classic combo.");
        // Stylize effect tooltips; each states "0 = off" in both languages.
        put("把画面合并成大色块，数值就是每个色块的像素边长。0 为关闭。\n用法：4~8 是“我的世界里的我的世界”；配合饱和度拉高很有独立游戏海报感。",
                "Merges the image into large blocks; the value is the block edge in pixels. 0 = off.\nUsage: 4~8 is 'Minecraft inside Minecraft'; crank saturation with it for an indie-game poster look.");
        put("把颜色数量压缩到少数几档，画面变成色块海报风格。0 为关闭。\n用法：0.6~0.8 出波普艺术感；和像素化叠加效果更佳。",
                "Compresses colors into a few bands for a posterized, color-block style. 0 = off.\nUsage: 0.6~0.8 for pop art; stacks even better with pixelate.");
        put("随机横向撕扯画面条带，模拟信号故障。0 为关闭。\n用法：0.1~0.3 是“信号不好”；拉满基本没法玩，适合做转场。",
                "Randomly tears horizontal bands of the image, simulating signal failure. 0 = off.\nUsage: 0.1~0.3 is 'bad signal'; maxed out it's basically unplayable - great for transitions.");
        put("把画面染成老照片的褐色调。0 为关闭。\n用法：拉一半（0.5）是微微泛黄的记忆感；拉满就是完全的复古照片。",
                "Dyes the image in old-photo sepia tones. 0 = off.\nUsage: halfway (0.5) is a faint yellowed-memory feel; maxed out it's a full vintage photo.");
        put("把所有颜色变成它的补色（黑变白、蓝变黄）。0 为关闭。\n用法：拉一半会得到诡异的灰调世界；拉满就是底片效果。",
                "Turns every color into its complement (black to white, blue to yellow). 0 = off.\nUsage: halfway gives an eerie grey world; maxed out is the full negative.");
        put("只保留明暗边缘并把画面压成灰色浮雕，像石刻一样。0 为关闭。\n用法：0.5 左右可以和原图混合出“强化轮廓”的效果；拉满就是纯浮雕。",
                "Keeps only light/dark edges and presses the image into a grey relief, like stone carving. 0 = off.\nUsage: ~0.5 blends with the original for an 'edge boost'; maxed out is pure relief.");
        put("压暗画面并给所有轮廓描上缓慢流动的霓虹光边。0 为关闭。\n用法：拉满后建筑会变成线框灯光秀，夜晚最出效果。",
                "Darkens the image and traces every contour with slowly flowing neon edges. 0 = off.\nUsage: maxed out, buildings turn into a wireframe light show - best at night.");
        put("画面从中心向外放射状拖影，像高速冲刺/变焦镜头。0 为关闭。\n用法：0.2~0.4 模拟冲刺速度感；中心保持清晰，越靠边越糊。",
                "Streaks the image radially from the center, like sprinting at high speed or a zoom lens. 0 = off.\nUsage: 0.2~0.4 for a speed sensation; the center stays sharp, the edges blur.");
        put("画面中间一条保持清晰，上下逐渐模糊，把世界拍成微缩模型。0 为关闭。\n用法：从高处俯拍建筑时开 0.5~0.8，房子秒变沙盘模型。",
                "Keeps a central band sharp while the top and bottom blur, turning the world into a miniature model. 0 = off.\nUsage: 0.5~0.8 when shooting buildings from above - instant model-village look.");
        put("让整幅画面像水面一样缓慢波动。0 为关闭。\n用法：小数值（0.2~0.4）是“水下/热浪”感；大数值画面会扭得很晕。",
                "Makes the whole image undulate slowly like water. 0 = off.\nUsage: small values (0.2~0.4) feel underwater / heat-haze; large values get nauseating.");
        // Overlay tooltips for blend strength and the two scroll speeds. They note that negative
        // speeds reverse the direction.
        put("自定义贴图叠到画面上的不透明度。0 为不显示。\n用法：配合上面的混合模式使用——雨痕/灰尘贴图用 0.3~0.6 最自然。",
                "Opacity of the custom texture overlaid on the image. 0 = hidden.\nUsage: use with the blend mode above - 0.3~0.6 looks most natural for rain streaks / dust textures.");
        put("让叠加贴图水平方向持续滚动，数值为速度（可为负，反向滚动）。0 为静止。\n用法：做下落的雨、飘的雪时，给一个方向的速度再配合纵向速度。",
                "Scrolls the overlay horizontally at the given speed (negative = reverse). 0 = still.\nUsage: for falling rain or drifting snow, combine a horizontal speed with a vertical one.");
        put("让叠加贴图垂直方向持续滚动，数值为速度（可为负，反向滚动）。0 为静止。\n用法：下雪给正值，气泡上升给负值。",
                "Scrolls the overlay vertically at the given speed (negative = reverse). 0 = still.\nUsage: positive for falling snow, negative for rising bubbles.");
        // The example 1/0.5/0 is identical in both strings.
        put("主界面强调色（按钮描边、选中高亮等）的红色分量，0~1。\n用法：和红绿蓝三个滑块一起调出你喜欢的主题色，比如 1/0.5/0 是橙色主题。",
                "Red component of the UI accent color (button outlines, selection highlights, etc.), 0~1.\nUsage: combine the red/green/blue sliders for your favorite theme - e.g. 1/0.5/0 is orange.");
        put("主界面强调色的绿色分量，0~1。\n用法：配合红、蓝滑块调色。",
                "Green component of the UI accent color, 0~1.\nUsage: adjust together with the red and blue sliders.");
        put("主界面强调色的蓝色分量，0~1。\n用法：配合红、绿滑块调色。",
                "Blue component of the UI accent color, 0~1.\nUsage: adjust together with the red and green sliders.");
        put("主界面文字的亮度。调低文字变暗，调高更亮更清晰。\n用法：界面明暗拉高后如果觉得字太暗，就把它也拉高一点。",
                "Brightness of the main UI text. Lower = dimmer, higher = brighter and clearer.\nUsage: if text feels too dark after raising UI brightness, raise this too.");
        put("主界面面板的整体明暗，小于 1 更暗，大于 1 更亮。\n用法：夜间游戏可以调到 0.6~0.8 让设置界面不那么刺眼。",
                "Overall lightness of the UI panels; below 1 is darker, above 1 is brighter.\nUsage: 0.6~0.8 for night play so the settings screen is easier on the eyes.");
        // Background dim, blur and panel opacity tooltips. The recommended ranges are text only.
        put("在主界面背景图上盖一层黑色纱罩的程度。0 为原图，1 为全黑。\n用法：背景图太花看不清选项时拉高它，0.4~0.7 一般最舒服。",
                "How much black veil covers the UI background image. 0 = original image, 1 = fully black.\nUsage: raise it when a busy background makes options hard to read; 0.4~0.7 is usually comfortable.");
        put("给主界面背景图做高斯模糊的程度。0 为清晰原图。\n用法：模糊 0.3~0.6 + 变暗 0.5 是毛玻璃质感，最推荐。",
                "How much Gaussian blur is applied to the UI background image. 0 = sharp original.\nUsage: blur 0.3~0.6 + dim 0.5 gives a frosted-glass feel - highly recommended.");
        put("主界面面板的透明程度。1 为不透明，调低后面板会透出背景图/游戏画面。\n用法：配了背景图建议 0.7~0.85，既有玻璃感又不影响阅读。",
                "Transparency of the UI panels. 1 = opaque; lower values let the background image / game show through.\nUsage: with a background image, 0.7~0.85 keeps the glass feel without hurting readability.");
        // A generic tooltip for sliders defined by custom effects. It is one key, so every such
        // slider shows the same text.
        put("这个滑块由自制效果（SelvaLix Studio）定义，具体作用取决于效果作者写的着色器代码。\n用法：直接拖动看画面变化即可；在 Studio 的可视化编辑器里可以看到每个参数接在了哪个节点上。",
                "This slider is defined by a custom effect (SelvaLix Studio); its exact behavior depends on the shader code written by the effect's author.\nUsage: just drag it and watch the image change; Studio's visual editor shows which node each parameter feeds.");

        // Short group labels for the colour wheels and scroll speeds.
        put("暗部 Lift（红/绿/蓝）", "Shadows Lift (R/G/B)");
        put("中间调 Gamma（红/绿/蓝）", "Midtones Gamma (R/G/B)");
        put("高光 Gain（红/绿/蓝）", "Highlights Gain (R/G/B)");
        put("横向滚动速度", "Horizontal Scroll Speed");
        put("纵向滚动速度", "Vertical Scroll Speed");
        put("自制效果参数", "Custom Effect Parameter");

        // Node-editor extras.
        put("创建后在 添加节点 → 自定义 里使用", "After creating, use it via Add Node -> Custom");
        put("变量名", "Variable Name");
        put("输入：", "Inputs: ");
        put("输出：", "Output: ");
        put("删除此节点（可 Ctrl+Z 撤回）", "Delete this node (Ctrl+Z to undo)");
        put("效果 ID：小写英文/数字/下划线\n保存后作为效果的文件名", "Effect ID: lowercase letters/digits/underscores\nUsed as the file name after saving");
        put("显示名称：主界面「自制效果」里看到的名字\n留空则使用 ID", "Display name shown under Custom Effects in the main screen\nLeave empty to use the ID");
        // The next three keys repeat earlier node-editor entries with identical English, so these
        // puts leave the map unchanged.
        put("添加节点（快捷键 A）", "Add node (hotkey A)");
        put("载入已保存的效果继续编辑", "Load a saved effect to keep editing");
        put("返回滤镜调节主界面", "Back to the SelvaLix main screen");
        put("撤回上一步操作（Ctrl+Z）", "Undo last action (Ctrl+Z)");
        put("重做（Ctrl+S）", "Redo (Ctrl+S)");
        // Replaces the earlier value for this key, so t returns this wording from now on.
        put("清空画布（可 Ctrl+Z 撤回）", "Clear the canvas (Ctrl+Z to undo)");
        put("保存并重载效果\n然后在主界面「自制效果」里启用", "Save and reload the effect\nthen enable it under Custom Effects in the main screen");
        // Per-channel colour-wheel labels. The English uses R/G/B after a middle dot in place of
        // the colour words.
        put("暗部 Lift·红", "Shadows Lift\u00b7R");
        put("暗部 Lift·绿", "Shadows Lift\u00b7G");
        put("暗部 Lift·蓝", "Shadows Lift\u00b7B");
        put("中间调 Gamma·红", "Midtones Gamma\u00b7R");
        put("中间调 Gamma·绿", "Midtones Gamma\u00b7G");
        put("中间调 Gamma·蓝", "Midtones Gamma\u00b7B");
        put("高光 Gain·红", "Highlights Gain\u00b7R");
        put("高光 Gain·绿", "Highlights Gain\u00b7G");
        put("高光 Gain·蓝", "Highlights Gain\u00b7B");
        // Layer toggle labels, one key per layer.
        put("启用图层一", "Enable Layer 1");
        put("启用图层二", "Enable Layer 2");
        put("启用图层三", "Enable Layer 3");
        put("启用图层四", "Enable Layer 4");
        // Combined labels have their own keys; t does not assemble 图层一（已启用） from 图层一 and （已启用）.
        put("图层一（已启用）", "Layer 1 (Enabled)");
        put("图层二（已启用）", "Layer 2 (Enabled)");
        put("图层三（已启用）", "Layer 3 (Enabled)");
        put("图层四（已启用）", "Layer 4 (Enabled)");
        // Duotone colour labels and their per-channel slider labels.
        put("暗部颜色", "Shadow Color");
        put("亮部颜色", "Highlight Color");
        put("混合程度", "Blend Amount");
        put("暗部颜色·红", "Shadow Color\u00b7R");
        put("暗部颜色·绿", "Shadow Color\u00b7G");
        put("暗部颜色·蓝", "Shadow Color\u00b7B");
        put("亮部颜色·红", "Highlight Color\u00b7R");
        put("亮部颜色·绿", "Highlight Color\u00b7G");
        put("亮部颜色·蓝", "Highlight Color\u00b7B");
        put("彩虹波浪", "Rainbow Wave");
        put("清空", "Clear");
        put("文件夹", "Folder");
        // Hint for the output socket. The link is made by clicking this socket, then an input on
        // the target node.
        put("点这里，再点目标节点的输入点完成连线", "Click here, then click an input socket on the target node to link");
        // Rule summary fragments: t("当 ") + t("受伤时") gives "When On Hurt", and appending t("，若")
        // adds ", if ". The full-width comma becomes ", ".
        put("当 ", "When ");
        put("，若", ", if ");
        put("条件×", " conditions \u00d7");
        put("（无动作）", "(no actions)");
        // The Chinese enumeration comma becomes ", " for joining list items.
        put("、", ", ");
        // t("（间隔") + 2 + t("秒）") gives " (every 2s)". The English adds a leading space, since the
        // full-width parenthesis needs none in Chinese.
        put("（间隔", " (every ");
        put("秒）", "s)");
        put("秒/个", "s each");
        // Opens " (delay " and closes with the same 秒） key as above, giving " (delay 1s)".
        put("（延迟", " (delay ");

        // Tutorial page for custom events. Every paragraph line is a separate key.
        put("什么是自定义事件？", "What Are Custom Events?");
        put("自定义事件就是一条「条件表达式」：游戏每一 tick 都会计算它。", "A custom event is a \"condition expression\" that the game evaluates every tick.");
        put("瞬间事件在表达式由假变真的一瞬间触发一次；持续事件在表达式为真期间一直生效。", "An instant event fires once the moment the expression flips from false to true; a sustained event stays active while it is true.");
        put("写好后保存，就能在事件规则的「事件」下拉里直接选用，和内置事件完全一样。", "Save it, then pick it from the \"Event\" dropdown of a rule, just like a built-in event.");
        put("比较符号（判断大小关系）", "Comparison Operators");
        // Operator table rows. The runs of spaces align columns and are part of each key. The
        // English rows keep the operator and example columns but re-space the descriptions, so any
        // edit must change both strings together.
        put("  <      小于            health < 6        血量低于 6", "  <      less than        health < 6        health below 6");
        put("  <=     小于等于        food <= 4         饥饿值不超过 4", "  <=     less or equal    food <= 4         food at most 4");
        put("  >      大于            posy > 120        位于 y=120 以上", "  >      greater than     posy > 120        above y=120");
        put("  >=     大于等于        level >= 30       经验等级至少 30", "  >=     greater/equal    level >= 30       XP level 30 or more");
        put("  ==     等于            slot == 0         选中快捷栏第 1 格", "  ==     equals           slot == 0         hotbar slot 1 selected");
        put("  !=     不等于          gamemode != \"creative\"  不是创造模式", "  !=     not equals       gamemode != \"creative\"  not in Creative");
        // Rules for string comparison and the logical operators.
        put("字符串比较只能用 == 和 !=，值要加英文引号。", "String comparisons only support == and !=, and values need double quotes.");
        put("逻辑组合", "Logical Combinations");
        put("  and    并且（两个条件都要成立）      health < 6 and night", "  and    both must be true          health < 6 and night");
        put("  or     或者（任意一个成立即可）      inlava or onfire", "  or     either one is true          inlava or onfire");
        put("  not    取反（条件不成立才算真）      not onground", "  not    inverts the condition       not onground");
        // Alternative operator spellings; the symbols are identical in both strings.
        put("也可以用 && 代替 and、|| 代替 or、! 代替 not。", "You can also use && for and, || for or, and ! for not.");
        put("优先级：not > and > or；拿不准就加括号，括号里的先算：", "Precedence: not > and > or. When in doubt, add parentheses \u2014 they evaluate first:");
        put("数值与计算", "Numbers and Math");
        put("支持 + - * / %（加减乘除取余）和括号，变量可以直接参与运算：", "Supports + - * / % and parentheses; variables can be used directly in math:");
        // An example expression followed by a Chinese note. The expression is identical in both
        // strings; only the trailing note is translated.
        put("health / maxhealth < 0.3        血量低于 30%", "health / maxhealth < 0.3        health below 30%");
        put("time >= 13000 and time < 23000  夜晚时段（等价于 night）", "time >= 13000 and time < 23000  night hours (same as night)");
        // This sentence spans two keys, split after a full-width comma. The English splits at the
        // semicolon so each half translates on its own.
        put("开关型变量（night、onground 等）为 1 表示真、0 表示假，", "Toggle variables (night, onground, ...) are 1 for true and 0 for false;");
        put("可以单独写（night）也可以比较（night == 1），效果一样。", "write them alone (night) or compared (night == 1) \u2014 both work the same.");
        // The variable count is literal text in both strings, because t counts nothing.
        put("变量一览（共 45 个，编辑器下方有速查表）", "Variable List (45 total, with a cheat sheet at the bottom of the editor)");
        // Cheat-sheet rows. The variable names are copied verbatim, and only the category prefix
        // is translated.
        put("玩家状态：health maxhealth healthpct absorption food saturation air maxair", "Player:  health maxhealth healthpct absorption food saturation air maxair");
        put("世界环境：time moonphase light night raining thunder", "World:   time moonphase light night raining thunder");
        put("动作开关：onground sprinting sneaking swimming onfire inwater underwater", "Actions: onground sprinting sneaking swimming onfire inwater underwater");
        put("字符串  ：dimension biome mainhand offhand gamemode（用引号比较）", "Strings: dimension biome mainhand offhand gamemode (compare with quotes)");
        // The quoted ids are escaped in the literal and stay identical in both languages.
        put("dimension == \"minecraft:the_nether\"   在下界", "dimension == \"minecraft:the_nether\"   in the Nether");
        put("mainhand == \"minecraft:bow\"           主手拿着弓", "mainhand == \"minecraft:bow\"           holding a bow");
        // Custom-variable section of the tutorial.
        put("自定义变量（仅限手写表达式）", "Custom Variables (hand-written expressions only)");
        put("自定义变量 = 给一个表达式起个名字，之后在所有手写表达式里当变量用。", "A custom variable gives a name to an expression, then works as a variable in all hand-written expressions.");
        put("在「事件自定义」列表点「自定义变量」进入管理：新建时填 变量名 + 表达式。", "Open \"Custom Variables\" from the Custom Events list; create one with a variable name + expression.");
        put("· 变量名规则：小写字母开头，只能用 小写字母 / 数字 / 下划线，", "\u00b7 Name rules: start with a lowercase letter; use only lowercase letters / digits / underscores,");
        put("  不能与内置变量重名（如不能再叫 health）。", "  and never reuse a built-in variable name (e.g. you can't call it health).");
        put("· 表达式可以是常数、计算公式，也可以引用内置变量和其它自定义变量：", "\u00b7 The expression can be a constant, a formula, or reference built-in and other custom variables:");
        // Example definitions with aligned columns; the variable names and formulas are copied,
        // and only the note is translated.
        put("half_hp    = maxhealth / 2                常数公式", "half_hp    = maxhealth / 2                constant formula");
        put("danger     = health < half_hp or onfire   引用其它自定义变量", "danger     = health < half_hp or onfire   references another custom variable");
        put("之后在事件里直接写：danger and night", "Then use it directly in an event: danger and night");
        // Both strings state that cycles evaluate as 0 in game.
        put("· 不允许循环引用（a 用 b、b 又用 a），保存时会提示；游戏内检测到循环按 0 处理。", "\u00b7 Circular references (a uses b, b uses a) are flagged on save; cycles detected in-game evaluate as 0.");
        put("· 自定义变量只在「手写表达式」里可用；可视化条件的变量下拉不会出现它们。", "\u00b7 Custom variables only work in hand-written expressions; they don't appear in the visual condition dropdown.");
        // Examples section. Each heading ends with a full-width colon in the key and an ASCII
        // colon in the English.
        put("实用示例", "Practical Examples");
        put("残血且没有伤害吸收：", "Low health and no absorption:");
        put("从高处坠落中（超过 3 格）：", "Falling from high up (more than 3 blocks):");
        put("满月之夜在户外（夜晚且亮度高）：", "Outdoors on a full-moon night (night and bright):");
        put("主手是剑类（木剑到 Netherite 剑）：", "Holding a sword (wood to netherite):");
        put("雷暴天在空中滑翔：", "Gliding through a thunderstorm:");
        put("血量健康但快饿死了：", "Healthy but starving:");
        // FAQ entries. The quoted check-mark message in the last one is spelled the same as the
        // validity message above.
        put("常见问题", "FAQ");
        put("· 表达式永远为真/为假？检查是不是把 == 写成了 =（单个等号不合法）。", "\u00b7 Always true/false? Check whether you wrote = instead of == (a single equals sign is invalid).");
        put("· 字符串没反应？确认用的是英文引号，且 id 全小写（如 minecraft:plains）。", "\u00b7 String not working? Use straight double quotes and lowercase ids (e.g. minecraft:plains).");
        put("· 未知变量报错？变量名全小写；自定义变量要先在「自定义变量」里建好。", "\u00b7 Unknown variable? Names are all lowercase; create custom variables under \"Custom Variables\" first.");
        put("· 编辑器底部显示「✓ 表达式有效」才可以保存。", "\u00b7 You can only save when the bottom of the editor shows \"\u2713 Expression valid\".");
        // GLSL tutorial page. The shader identifiers stay untranslated throughout.
        put("什么是手写 GLSL 效果？", "What Is a Hand-Written GLSL Effect?");
        put("每个效果是一段 片段着色器（fragment shader）代码：屏幕上每个像素都会运行一次，", "Each effect is a fragment shader: it runs once for every pixel on the screen,");
        put("你的代码负责把当前像素颜色（vec3 color）改造成想要的样子。", "and your code turns the current pixel color (vec3 color) into whatever you want.");
        put("在 GLSL 编辑器里写完点「保存」就会立刻热重载，到 设置 → 自制效果 里打开开关即可看到效果。", "Hit \"Save\" in the GLSL editor to hot-reload instantly, then enable it under Settings -> Custom Effects.");
        put("可以直接使用的变量", "Variables You Can Use");
        // Variable table rows: the GLSL declaration is kept verbatim, and the leading two spaces
        // are part of the key.
        put("  vec3 color   当前像素颜色（r/g/b 都是 0~1），改它就是在调色", "  vec3 color   current pixel color (r/g/b in 0~1); editing it is recoloring");
        put("  vec2 uv      当前像素坐标（左下 0,0 → 右上 1,1）", "  vec2 uv      current pixel coordinate (bottom-left 0,0 -> top-right 1,1)");
        put("  vec2 texCoord  同 uv", "  vec2 texCoord  same as uv");
        put("  float uTime  秒数（做动画用，比如 sin(uTime) 呼吸闪烁）", "  float uTime  seconds (for animation, e.g. sin(uTime) breathing pulse)");
        put("  vec2 InSize / OutSize  画面分辨率（像素）", "  vec2 InSize / OutSize  screen resolution (pixels)");
        put("· 每行以分号结尾；数字要带小数点（1.0 而不是 1）。", "\u00b7 End every line with a semicolon; write numbers with a decimal point (1.0, not 1).");
        put("· 只能改 color（也可以声明临时变量）；最后会自动 clamp 到 0~1。", "\u00b7 Only modify color (declaring temp variables is fine); the result is auto-clamped to 0~1.");
        put("· 写错了不会崩溃：效果会被跳过，原因见游戏日志 latest.log。", "\u00b7 Mistakes won't crash the game: the effect is skipped and the reason is logged to latest.log.");
        // Example headings.
        put("示例 1：黑白", "Example 1: Grayscale");
        put("示例 2：呼吸暗角（动画）", "Example 2: Breathing Vignette (animated)");
        put("示例 3：波浪扭曲（改采样坐标）", "Example 3: Wave Distortion (resampling)");
        put("提示：DiffuseSampler 是原始画面，重新采样可以做扭曲。", "Tip: DiffuseSampler is the original frame; resampling it creates distortion.");
        put("示例 4：彩虹扫描", "Example 4: Rainbow Scan");
        put("示例 5：噪点", "Example 5: Noise");
        // Uniform and texture sections; "uNoise = noise.png" is an example declaration copied
        // verbatim.
        put("参数（uniforms）", "Parameters (uniforms)");
        put("在编辑器里「＋添加参数」声明的 float / color 参数可以直接在代码里用它的 ID，", "Float / color parameters declared with \"+ Add Parameter\" in the editor can be used by ID in code,");
        put("并自动出现在 设置 → 自制效果 里的滑条/调色控件上：", "and automatically appear as sliders / color pickers under Settings -> Custom Effects:");
        put("「＋添加贴图」声明 uNoise = noise.png 后（PNG 放进 textures 文件夹）：", "After declaring uNoise = noise.png with \"+ Add Texture\" (put the PNG in the textures folder):");
        put("常用函数速查", "Common Functions Cheat Sheet");
        put("mix(a,b,t) 插值 · clamp(x,0,1) 钳制 · step(e,x) 阶跃 · smoothstep(a,b,x) 平滑阶跃", "mix(a,b,t) lerp \u00b7 clamp(x,0,1) clamp \u00b7 step(e,x) step \u00b7 smoothstep(a,b,x) smooth step");
        put("dot(a,b) 点积（求亮度）· vec3(...) 构造颜色", "dot(a,b) dot product (luminance) \u00b7 vec3(...) construct a color");
        // Loop block labels. 每 and （每 are separate keys because the second carries the opening
        // full-width parenthesis, giving " (every " with a leading space in English.
        put("循环", "Loop");
        put("每", "every");
        put("把「动作」积木拖进循环", "Drag action blocks into the loop");
        put("（每", " (every ");
        // The full-width colon maps to ": ", so a label and a value joined around it read
        // naturally.
        put("：", ": ");

        put("梦核", "Dreamcore");
        // A single preset-style tooltip; its two lines follow the same description-then-usage
        // pattern as the other slider tooltips.
        put("一键做出“梦核/阈限空间”质感：荧光灯黄绿色偏、黑色发灰的朦胧雾感、低对比、轻微柔焦与淡淡暗角。0 为关闭。\n用法：0.6~0.8 最出“熟悉又陌生的走廊”感；配合泛光一起开，辉光更梦幻。",
                "One-click liminal-space / dreamcore look: fluorescent yellow-green cast, milky lifted blacks, hazy low contrast, soft focus and a gentle vignette. 0 disables it.\nUsage: 0.6-0.8 gives that 'strangely familiar corridor' feeling; enable Bloom too for dreamier glow.");

        // Status texts for the filter master switch.
        put("滤镜：已开启", "Filters: ON");
        put("滤镜：已关闭", "Filters: OFF");
        // The English command help lists the same three subcommands but leaves out the Chinese
        // explanation of each.
        put("指令：/selvalix on|off|toggle 开关滤镜 · /selvalix preset <名字> 应用预设 · /selvalix trigger <事件> 手动触发",
                "Commands: /selvalix on|off|toggle \u00b7 /selvalix preset <name> \u00b7 /selvalix trigger <event>");
        // Opens a quote closed by the shared 」 entry: "Applied preset 'name'".
        put("已应用预设「", "Applied preset '");
        put("预设不存在：", "Preset not found: ");
        put("（输入时可 Tab 补全）", "(Tab-completion lists presets)");
        put("未知事件：", "Unknown event: ");
        put("需要进入一个世界后才能触发", "Enter a world first to trigger events");
        // Closed either by 」 or by the next entry, so both read "Fired event 'name'".
        put("已触发事件「", "Fired event '");
        // Begins with the closing bracket and carries the rest of the sentence, so in English the
        // whole message reads "Fired event 'x', but no enabled rule uses it".
        put("」，但没有启用中的规则使用它", "', but no enabled rule uses it");

        put("点 ▾ 选音效，或输入音效 id", "Pick with \u25be or type a sound id");
        put("点 ▾ 依次添加，或用 > 分隔输入", "Pick with \u25be to append, or type with > separators");
        // Sound picker labels. The 音符盒 entries become "Note Block: …", with a colon in place of
        // the middle dot.
        put("按钮点击", "Button Click");
        put("拾取经验", "XP Pickup");
        put("升级", "Level Up");
        put("箭命中", "Arrow Hit");
        put("拾取物品", "Item Pickup");
        put("音符盒·叮", "Note Block: Pling");
        put("音符盒·风铃", "Note Block: Chime");
        put("音符盒·铃铛", "Note Block: Bell");
        put("钟声", "Bell");
        put("铁砧落地", "Anvil Land");
        put("烟花升空", "Firework Launch");
        put("爆炸", "Explosion");
        put("雷声", "Thunder");
        put("紫颂果传送", "Chorus Teleport");
        put("末影人传送", "Enderman Teleport");
        put("传送门", "Portal Travel");
        put("图腾生效", "Totem Activates");
        put("挑战完成", "Challenge Complete");
        put("村民·赞同", "Villager Yes");
        put("村民·摇头", "Villager No");
        put("猫叫", "Cat Meow");
        put("狼嚎", "Wolf Howl");
        put("洞穴环境音", "Cave Ambience");
        // 受伤 is the bare sound label and differs from the event key 受伤时, so the two translate
        // independently, as "Player Hurt" here and "On Hurt" there.
        put("受伤", "Player Hurt");
        put("苦力怕引信", "Creeper Fuse");
        put("僵尸低吼", "Zombie Groan");
    }
}
