/*
 * Keeps an in-memory list of custom node definitions that mirrors one JSON file per definition in
 * a directory. init stores the directory, creates it and calls reload, which clears the list and
 * rebuilds it from the directory's .json files. save and delete write or remove a file and update
 * the list to match, while all, find and freshId only read the list. The list and directory are
 * static shared state; reload, save and delete are synchronized, the readers are not, and all
 * hands out the live list itself.
 */
package com.selvalix.studio.graph;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * 自定义节点的 JSON 注册表：每个定义一文件，存在可配置目录里。
 *
 * <p>生命周期
 * <ol>
 * <li>{@link #init(Path)} 一次，传节点目录，然后 reload。</li>
 * <li>{@link #save(CustomNodeDef)}、{@link #delete(String)}、{@link #reload()} —— 文件 IO。</li>
 * <li>{@link #all()} / {@link #find(String)} 查询内存中的定义。</li>
 * </ol>
 */
public final class CustomNodeManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Ids must start with a letter or underscore, followed by letters, digits or underscores;
     * "custom_1" passes, while "1node" and "my-node" are skipped by reload.
     */
    private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private CustomNodeManager() {}

    private static final List<CustomNodeDef> NODES = new ArrayList<>();
    private static Path dir;

    /** 一次，传存放自定义节点 JSON 的目录。文件 IO 仅在此之后发生。 */
    public static void init(Path nodesDir) {
        dir = nodesDir;
        // If the directory cannot be created, the error is swallowed and reload's listing fails
        // quietly, leaving the list empty.
        try { Files.createDirectories(dir); } catch (Exception ignored) {}
        reload();
    }

    public static boolean initialized() { return dir != null; }

    /** 从磁盘重新扫描自定义节点文件。*/
    public static synchronized void reload() {
        NODES.clear();
        // Before init there is no directory, so reload only empties the list.
        if (dir == null) return;
        try (Stream<Path> stream = Files.list(dir)) {
            // Files are read in sorted path order, so when two files carry the same id, the one
            // that sorts later wins.
            for (Path file : stream.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .sorted().toList()) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    CustomNodeDef def = CustomNodeDef.fromJson(GSON.fromJson(reader, JsonObject.class));
                    // fromJson turns a missing id into "", which fails the pattern, so such files
                    // are dropped.
                    if (def.id == null || !IDENT.matcher(def.id).matches()) continue;   // 跳过无效标识
                    NODES.removeIf(d -> d.id.equals(def.id));                            // 后面的文件覆盖前面的
                    NODES.add(def);
                } catch (Exception ignored) {}     // 跳过格式错的文件
            }
        } catch (Exception ignored) {}
    }

    /** 注册的自定义节点定义。*/
    public static List<CustomNodeDef> all() { return NODES; }

    /** 标签的定义，没有返回 {@code null}。*/
    public static CustomNodeDef find(String id) {
        // Exact, case-sensitive linear scan; a null id never matches and yields null.
        for (CustomNodeDef d : NODES) if (d.id.equals(id)) return d;
        return null;
    }

    /** 写一个自定义节点定义 JSON 并把它加进内存列表。*/
    public static synchronized void save(CustomNodeDef def) throws Exception {
        if (dir == null) throw new IllegalStateException("nodes dir not initialized");
        Files.createDirectories(dir);
        // The file name is the id plus ".json", so saving an existing id overwrites its file.
        try (Writer writer = Files.newBufferedWriter(dir.resolve(def.id + ".json"))) {
            GSON.toJson(def.toJson(), writer);
        }
        // The list changes only after the write succeeds; a failed write throws and leaves memory
        // untouched.
        NODES.removeIf(d -> d.id.equals(def.id));
        NODES.add(def);
    }

    /** 删一个自定义节点的定义 JSON 和它在内存里的定义；返回文件是否被删除。*/
    public static synchronized boolean delete(String id) {
        // The memory entry is removed even when there is no directory or the file deletion fails.
        NODES.removeIf(d -> d.id.equals(id));
        if (dir == null) return false;
        try { return Files.deleteIfExists(dir.resolve(id + ".json")); } catch (Exception e) { return false; }
    }

    /** 下一个没被占用的标签，如 "custom_3"。*/
    public static String freshId() {
        // Counts up from 1 and returns the first id not in memory. With custom_1 and custom_2
        // present it returns custom_3; if only custom_2 exists, it returns custom_1.
        int i = 1;
        while (find("custom_" + i) != null) i++;
        return "custom_" + i;
    }
}
