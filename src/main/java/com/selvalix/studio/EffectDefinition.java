/*
 * Plain data for one user-defined effect, read by GeneratedEffect: float or color uniforms with
 * ranges and defaults, sampler-to-file texture pairs, shader helper and body source, an editor
 * JSON object, and whether it starts enabled.
 */
package com.selvalix.studio;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EffectDefinition {
    public static class UniformDef {
        public String id = "";
        public String label = "";
        public String type = "float"; // float | color
        public float min = 0, max = 1, def = 0.5f;
        public String color = "#FFFFFF";
    }

    public static class TextureDef {
        public String sampler = "";
        public String file = "";
    }

    public String id = "";
    public String name = "";
    public boolean enabled = true;
    public List<UniformDef> uniforms = new ArrayList<>();
    public List<TextureDef> textures = new ArrayList<>();
    public String helpers = "";
    public String code = "";

    public JsonObject editor;

    /**
     * Uses id whenever name is null or blank.
     */
    public String displayName() {
        return name != null && !name.isBlank() ? name : id;
    }
}
