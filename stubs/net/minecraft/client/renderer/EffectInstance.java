// Stand-in for Minecraft 1.20.1's EffectInstance (not the game): loads a post program (its JSON and
// GLSL sources) through a ResourceManager and keeps its uniforms and samplers; compiles nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Parses a post program's JSON into sampler names, attributes and uniforms, reads both shader
 * sources, and on apply() only records the id each sampler supplier gives; the game's
 * EffectInstance also compiles and links the program, uploads uniforms and binds textures.
 */
public class EffectInstance implements AutoCloseable {
    private final String name;
    private final String vertexName;
    private final String fragmentName;
    private final String fragmentSource;
    private final List<String> samplerNames = new ArrayList<>();
    private final List<String> attributes = new ArrayList<>();
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, IntSupplier> samplers = new LinkedHashMap<>();
    private final Map<String, Integer> boundSamplerIds = new LinkedHashMap<>();
    private boolean closed;

    /** Reads shaders/program/<name>.json, then the .vsh and .fsh it names. */
    public EffectInstance(ResourceManager resources, String name) throws IOException {
        this.name = name;
        ResourceLocation jsonId = programLocation(name, ".json");
        JsonObject json;
        try {
            json = JsonParser.parseString(readText(resources, jsonId)).getAsJsonObject();
            vertexName = string(json, "vertex");
            fragmentName = string(json, "fragment");
            for (JsonElement e : array(json, "samplers")) samplerNames.add(string(e.getAsJsonObject(), "name"));
            for (JsonElement e : array(json, "attributes")) attributes.add(e.getAsString());
            for (JsonElement e : array(json, "uniforms")) parseUniform(e.getAsJsonObject());
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader program " + jsonId + ": " + e.getMessage(), e);
        }
        // The vertex source is read and dropped, so only a missing file fails here; the game also
        // compiles it.
        readText(resources, programLocation(vertexName, ".vsh"));
        fragmentSource = readText(resources, programLocation(fragmentName, ".fsh"));
    }

    /** "<ns>:<path>" or "<path>" (minecraft) -> <ns>:shaders/program/<path><ext>. */
    static ResourceLocation programLocation(String name, String ext) {
        ResourceLocation id = new ResourceLocation(name);
        return new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ext);
    }

    static String readText(ResourceManager resources, ResourceLocation id) throws IOException {
        Resource resource = resources.m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        try (InputStream in = resource.m_215507_()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new JsonParseException("Missing string '" + key + "'");
        return e.getAsString();
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null) return new JsonArray();
        if (!e.isJsonArray()) throw new JsonParseException("'" + key + "' is not an array");
        return e.getAsJsonArray();
    }

    private void parseUniform(JsonObject json) {
        String uniformName = string(json, "name");
        String type = string(json, "type");
        JsonArray values = array(json, "values");
        int count = json.has("count") ? json.get("count").getAsInt() : values.size();
        if (values.size() != count && values.size() != 1)
            throw new JsonParseException("Uniform '" + uniformName + "' has " + values.size() + " values, expected " + count);
        float[] floats = new float[count];
        for (int i = 0; i < count; i++) floats[i] = values.get(values.size() == 1 ? 0 : i).getAsFloat();
        uniforms.put(uniformName, new Uniform(uniformName, type, count, floats));
    }

    /** safeGetUniform: the declared uniform, or a detached one for a name the program does not declare. */
    public Uniform m_108960_(String uniformName) {
        Uniform u = uniforms.get(uniformName);
        return u != null ? u : Uniform.detached(uniformName);
    }

    /** setSampler: the texture id is read each time the effect is applied. */
    public void m_108954_(String samplerName, IntSupplier textureId) {
        samplers.put(samplerName, textureId);
    }

    /** Applies the effect: reads the sampler ids (nothing is drawn). */
    public void apply() {
        // The game's EffectInstance keeps no closed flag, so this throw has no counterpart there.
        if (closed) throw new IllegalStateException("Effect " + name + " is closed");
        boundSamplerIds.clear();
        for (Map.Entry<String, IntSupplier> e : samplers.entrySet()) boundSamplerIds.put(e.getKey(), e.getValue().getAsInt());
    }

    public String getFragmentSource() { return fragmentSource; }
    /** The declared uniform, or null. */
    public Uniform getUniform(String uniformName) { return uniforms.get(uniformName); }
    /** Sampler name -> texture id, as read by the last apply(). */
    public Map<String, Integer> getBoundSamplerIds() { return Collections.unmodifiableMap(boundSamplerIds); }

    /** Declared samplers that nothing was set for. */
    public List<String> getUnsetSamplers() {
        return samplerNames.stream().filter(s -> !samplers.containsKey(s)).toList();
    }

    @Override
    public void close() {
        closed = true;
    }
}
