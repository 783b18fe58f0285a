/*
 * Exercises how custom node definitions are kept on disk: save writes a JSON file under the studio
 * nodes folder, reload rebuilds the in-memory set from that folder, and find, all, delete and
 * freshId read or change that shared set. All tests share one booted game and the same folder, so
 * files written by one test are still there for the next. The first test deletes its own files at
 * its end, while the second leaves its files behind.
 */
package com.selvalix.studio.graph;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.selvalix.TestGame;
import com.selvalix.studio.graph.EffectGraph.Port;
import com.selvalix.studio.graph.EffectGraph.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CustomNodeManagerTest {

    @BeforeAll
    static void boot() throws Exception {
        TestGame.boot();
    }

    static Path nodeFile(String name) {
        return TestGame.config("selvalix-studio/nodes/" + name);
    }

    @Test
    void saveReloadFindDeleteAndFreshId() throws Exception {
        CustomNodeDef def = new CustomNodeDef();
        // freshId returns custom_1 here only because no custom_ file exists yet in the shared
        // folder.
        def.id = CustomNodeManager.freshId();
        assertEquals("custom_1", def.id);
        def.name = "Glow";
        def.expression = "$0 * $1";
        def.outputType = Port.COLOR;
        def.inputs.add(new Socket("C", Port.COLOR, "color"));
        def.inputs.add(new Socket("K", Port.FLOAT, "1.5"));
        CustomNodeManager.save(def);
        assertTrue(Files.exists(nodeFile("custom_1.json")));

        // reload rebuilds the set from disk, so find returns a new object rather than def, and the
        // inputs equality checks each Socket's JSON round trip.
        CustomNodeManager.reload();
        CustomNodeDef back = CustomNodeManager.find("custom_1");
        assertNotSame(def, back);
        assertEquals("Glow", back.displayName());
        assertEquals("$0 * $1", back.expression);
        assertEquals(def.inputs, back.inputs);
        assertEquals(Port.COLOR, back.outputType);

        // Saving the same object under custom_3 leaves custom_1 in place, so ids 1 and 3 exist.
        // freshId then returns custom_2, filling the gap, and after custom_1 is deleted it returns
        // custom_1 again.
        def.id = "custom_3";
        CustomNodeManager.save(def);
        assertEquals("custom_2", CustomNodeManager.freshId());
        assertTrue(CustomNodeManager.delete("custom_1"));
        assertFalse(Files.exists(nodeFile("custom_1.json")));
        assertNull(CustomNodeManager.find("custom_1"));
        // A second delete of the same id returns false, as neither the file nor the entry is left.
        assertFalse(CustomNodeManager.delete("custom_1"));
        assertEquals("custom_1", CustomNodeManager.freshId());
        // Removes the custom_3 file so this test leaves no custom_ ids in the folder.
        CustomNodeManager.delete("custom_3");
    }

    @Test
    void reloadSkipsBadFilesAndLaterFileWins() throws Exception {
        // a.json and b.json share the id dup. The asserts below expect only b.json's expression to
        // be kept, with a single entry.
        Files.writeString(nodeFile("a.json"), "{\"id\":\"dup\",\"expression\":\"1.0\"}");
        Files.writeString(nodeFile("b.json"), "{\"id\":\"dup\",\"expression\":\"2.0\"}");
        // The next files are rejected or ignored: an id containing a space, unparsable JSON, and a
        // file without the .json extension. f.json has a null expression but a graph, which makes
        // it visual.
        Files.writeString(nodeFile("c.json"), "{\"id\":\"bad id\",\"expression\":\"1.0\"}");
        Files.writeString(nodeFile("d.json"), "{broken");
        Files.writeString(nodeFile("e.txt"), "{\"id\":\"txt\"}");
        Files.writeString(nodeFile("f.json"), "{\"id\":\"vis\",\"expression\":null,\"graph\":" + EffectGraph.createDefault().serialize() + "}");
        CustomNodeManager.reload();
        assertTrue(CustomNodeManager.find("vis").isVisual());
        assertEquals("2.0", CustomNodeManager.find("dup").expression);
        assertEquals(1, CustomNodeManager.all().stream().filter(d -> d.id.equals("dup")).count());
        assertNull(CustomNodeManager.find("bad id"));
        assertNull(CustomNodeManager.find("txt"));
    }

    @Test
    void jsonDefaultsAndVisualNodes() {
        // A blank expression, no name, no outputType, and inputs given only a type, or a type plus
        // def, test the defaults that fromJson fills in.
        CustomNodeDef d = CustomNodeDef.fromJson(JsonParser.parseString(
                "{\"id\":\"v\",\"expression\":\" \",\"inputs\":[{\"type\":\"uv\"},{\"type\":\"Color\",\"def\":\"vec3(1.0)\"}],"
                        + "\"graph\":" + EffectGraph.createDefault().serialize() + "}").getAsJsonObject());
        assertEquals(Port.COLOR, d.outputType);
        // An input without a name gets 输入. The type uv maps to VEC2 with default uv, and the
        // mixed-case Color maps to COLOR.
        assertEquals(new Socket("输入", Port.VEC2, "uv"), d.inputs.get(0));
        assertEquals(new Socket("输入", Port.COLOR, "vec3(1.0)"), d.inputs.get(1));
        assertTrue(d.isVisual());
        // With no name set, displayName falls back to the id.
        assertEquals("v", d.displayName());
        assertEquals("color = color;", d.parsedGraph().generateCode());
        // In the toJson round trip, the blank expression comes back as null, while the inputs and
        // the graph survive.
        CustomNodeDef again = CustomNodeDef.fromJson(d.toJson());
        assertNull(again.expression);
        assertEquals(d.inputs, again.inputs);
        assertNotNull(again.parsedGraph());
    }
}
