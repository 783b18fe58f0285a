/*
 * Keeps up to four overlay textures in step with the overlay layer list in the config and hands
 * their texture ids to the renderer. Each call to a layer's supplier compares the layer's
 * configured source with the loaded one, reloads on a change, then moves the animation on by the
 * time elapsed at the layer's fps. A source is a single PNG, a GIF decoded into full-canvas
 * frames, or a folder of PNGs written with a trailing slash as scan produces it. An empty source
 * or a failed load leaves one opaque white 1x1 frame. Texture creation and closing run at once on
 * the render thread and are queued with recordRenderCall from any other thread.
 */
package com.selvalix.render;

import com.selvalix.SelvaLixCommon;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages the {@value #MAX_LAYERS} overlay layers. Each layer is loaded from its own source (PNG / GIF /
 * frame-sequence folder) configured in FilterConfig, together with its enabled flag and fps.
 */
public final class OverlayTextureManager {

    public static final int MAX_LAYERS = 4;

    /**
     * Applied after getNumImages, so a longer GIF keeps only its first 64 frames.
     */
    private static final int MAX_FRAMES = 64;        // GIF frame cap
    private static final int MAX_SEQ_FRAMES = 600;   // frame-sequence folder cap
    /**
     * 512 * 1024 * 1024 = 536,870,912 bytes, counted as width * height * 4 per frame after any
     * downscale.
     */
    private static final long MAX_SEQ_BYTES = 512L * 1024 * 1024; // ~512 MiB pixel budget per sequence
    /**
     * Sequence frames are scaled to fit this edge length, while GIF canvases are cut to it.
     */
    private static final int MAX_DIM = 2560;         // longest-edge cap to limit VRAM with large images

    /**
     * Ids run from selvalix:overlay0 to selvalix:overlay3, one per layer slot, and idOf reads
     * them.
     */
    private static final ResourceLocation[] IDS = new ResourceLocation[MAX_LAYERS];
    static {
        for (int i = 0; i < MAX_LAYERS; i++) {
            IDS[i] = new ResourceLocation("selvalix", "overlay" + i);
        }
    }

    /**
     * One slot per layer index, shared by every supplier made for that index and reset by
     * reloadAll, syncFromConfig and close.
     */
    private static final LayerTex[] LAYERS = new LayerTex[MAX_LAYERS];
    static {
        for (int i = 0; i < MAX_LAYERS; i++) {
            LAYERS[i] = new LayerTex();
        }
    }

    /** Per-layer animation state. */
    private static final class LayerTex {
        /**
         * "\0" marks the slot as never loaded, so the first sync always differs from the wanted
         * source, which is "" or a configured name.
         */
        String source = "\0";
        /**
         * Frames stay empty until the first sync, and the supplier returns 0 while they are.
         */
        DynamicTexture[] frames = new DynamicTexture[0];
        int frameIndex;
        long lastAdvanceMs;
    }

    /**
     * Holds the last scan result; it is empty until scan runs and is replaced whole on each scan.
     */
    private static List<String> available = List.of();

    private OverlayTextureManager() {
    }

    /** Texture id supplier for a layer; loads + animates lazily. */
    public static IntSupplier layerSupplier(int index) {
        // Syncing runs before advancing, so a reloaded layer starts at frame 0 with a fresh clock
        // instead of using an index from the old frames.
        return () -> {
            LayerTex L = LAYERS[index];
            syncLayer(index, L);
            advance(L, fpsOf(index));
            // After load there is always at least one frame, so 0 is returned only if no sync has
            // left any frames, for example right after clearFrames handed them to the render
            // thread.
            return L.frames.length > 0 ? L.frames[L.frameIndex].m_117963_() : 0;
        };
    }

    /** FPS for a layer from config; 12 when unset or unreadable. */
    private static float fpsOf(int index) {
        try {
            FilterConfig cfg = ConfigManager.get();
            if (cfg.overlayLayers == null || cfg.overlayLayers.size() <= index) {
                return 12f;
            }
            // Negative fps is clamped to 0, and advance treats anything up to 0.01 as paused on
            // the current frame.
            return Math.max(0f, cfg.overlayLayers.get(index).fps);
        } catch (Throwable t) {
            return 12f;
        }
    }

    /** Reload a layer's source when its config entry changed. */
    private static void syncLayer(int index, LayerTex L) {
        String want = "";
        try {
            FilterConfig cfg = ConfigManager.get();
            if (cfg.overlayLayers != null && cfg.overlayLayers.size() > index) {
                FilterConfig.OverlayLayer layer = cfg.overlayLayers.get(index);
                // A disabled layer, a null texture, a missing list entry or an exception all give
                // "", which load turns into the white blank frame.
                want = (layer.enabled && layer.texture != null) ? layer.texture : "";
            }
        } catch (Throwable ignored) {
        }
        // The check compares strings by value, so the same texture in the config reloads nothing,
        // and the "\0" sentinel forces a reload.
        if (want.equals(L.source)) {
            return;
        }
        L.source = want;
        L.frameIndex = 0;
        L.lastAdvanceMs = System.currentTimeMillis();
        load(L, want);
    }

    /** Mark every layer dirty with a key that can't equal any real source, then rescan the folder. */
    public static void reloadAll() {
        for (LayerTex L : LAYERS) {
            L.source = "\0";
        }
        // Unlike syncFromConfig, this also refreshes the list that available() returns.
        scan();
    }

    /** Mark every layer dirty so the next layerSupplier() call re-syncs from the config. */
    public static void syncFromConfig() {
        for (LayerTex L : LAYERS) {
            L.source = "\0";
        }
    }

    /**
     * Scan the textures folder: top-level .png/.gif files plus subfolders of PNGs (frame sequences).
     */
    public static List<String> scan() {
        List<String> found = new ArrayList<>();
        Path dir = ConfigManager.texturesDir();
        try {
            Files.createDirectories(dir);
            try (Stream<Path> stream = Files.list(dir)) {
                stream.forEach(p -> {
                    String name = p.getFileName().toString();
                    String lower = name.toLowerCase();
                    if (Files.isDirectory(p)) {
                        if (hasPng(p)) {
                            // The trailing slash is what load uses to choose loadSequence, and it
                            // is removed again before the path is resolved.
                            found.add(name + "/");       // folder-of-PNGs -> animation entry
                        }
                    } else if (lower.endsWith(".png") || lower.endsWith(".gif")) {
                        found.add(name);             // single image (PNG or GIF)
                    }
                });
            }
        } catch (Exception e) {
            SelvaLixCommon.LOGGER.warn("Failed to scan textures dir", e);
        }
        // Sorting gives a stable order, since Files.list promises none.
        found.sort(String::compareTo);
        available = found;
        return available;
    }

    private static boolean hasPng(Path dir) {
        try (Stream<Path> stream = Files.list(dir)) {
            // Only direct children are checked; a folder that holds PNGs only in subfolders is not
            // listed.
            return stream.anyMatch(p -> p.getFileName().toString().toLowerCase().endsWith(".png"));
        } catch (Exception e) {
            return false;
        }
    }

    public static List<String> available() {
        return available;
    }

    // ---- load / animate ----

    private static void load(LayerTex L, String source) {
        // Old frames are released first, so a failed or empty load cannot leave stale textures
        // behind.
        clearFrames(L);
        if (source.isEmpty()) {
            uploadBlank(L);
            return;
        }
        try {
            if (source.endsWith("/")) {
                loadSequence(L, ConfigManager.texturesDir().resolve(source.substring(0, source.length() - 1)));
            } else if (source.toLowerCase().endsWith(".gif")) {
                loadGif(L, ConfigManager.texturesDir().resolve(source));
            } else {
                loadPng(L, ConfigManager.texturesDir().resolve(source));
            }
            SelvaLixCommon.LOGGER.info("Overlay layer loaded: {} ({} frame(s))", source, L.frames.length);
        } catch (Exception e) {
            SelvaLixCommon.LOGGER.warn("Failed to load overlay source {}", source, e);
            // The blank frame set here makes the length check below false, so only one blank is
            // made.
            uploadBlank(L);
        }
        // Reached when a loader returns early for a missing file or folder, or a GIF has no
        // readable frames.
        if (L.frames.length == 0) {
            uploadBlank(L);
        }
    }

    private static void loadPng(LayerTex L, Path file) throws Exception {
        // A missing file adds no frames, and load then falls back to the blank frame.
        if (!Files.exists(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            NativeImage img = NativeImage.m_85058_(in);
            L.frames = new DynamicTexture[]{makeTexture(img)};
        }
    }

    /**
     * Frame-sequence folder: sorted PNGs played as one animation. Capped at MAX_SEQ_FRAMES frames and
     * MAX_SEQ_BYTES of pixel data; frames larger than MAX_DIM are downscaled.
     */
    private static void loadSequence(LayerTex L, Path dir) throws Exception {
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> pngs = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            // Paths sort by name, so f10.png comes before f2.png; frame names need zero padding,
            // such as f002.png, to play in number order.
            stream.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png"))
                    .sorted()
                    .limit(MAX_SEQ_FRAMES)
                    .forEach(pngs::add);
        }
        List<DynamicTexture> frames = new ArrayList<>();
        long bytes = 0;
        for (Path p : pngs) {
            try (InputStream in = Files.newInputStream(p)) {
                NativeImage img = NativeImage.m_85058_(in);
                // A 5120x2880 frame gives a scale of 2560 / 5120 = 0.5 and becomes 2560x1440.
                if (img.m_84982_() > MAX_DIM || img.m_85084_() > MAX_DIM) {
                    NativeImage scaled = scaleDown(img); img.close(); img = scaled;
                }
                long frameBytes = (long) img.m_84982_() * img.m_85084_() * 4L;
                // The first frame is always kept, even alone over budget. A 2560x1440 frame uses
                // 14,745,600 bytes, so 36 of them fit and the 37th stops the loop.
                if (bytes + frameBytes > MAX_SEQ_BYTES && !frames.isEmpty()) {
                    img.close();
                    SelvaLixCommon.LOGGER.info(
                            "Overlay sequence '{}': memory budget reached at {} frames",
                            dir.getFileName(), frames.size());
                    break;
                }
                bytes += frameBytes;
                frames.add(makeTexture(img));
            } catch (Exception e) {
                // Frames made so far are placed on the layer so that clearFrames releases them
                // before the error goes on to load.
                L.frames = frames.toArray(new DynamicTexture[0]);
                clearFrames(L);
                throw e;
            }
        }
        L.frames = frames.toArray(new DynamicTexture[0]);
    }

    /** GIF -> frames via ImageIO: each frame composited onto a logical-screen canvas honoring disposal. */
    private static void loadGif(LayerTex L, Path file) throws Exception {
        if (!Files.exists(file)) {
            return;
        }
        List<NativeImage> decoded = decodeGif(file);
        List<DynamicTexture> frames = new ArrayList<>();
        for (NativeImage img : decoded) {
            frames.add(makeTexture(img));
        }
        L.frames = frames.toArray(new DynamicTexture[0]);
    }

    /** Decode a GIF to full-canvas frames (NativeImages), compositing per frame offset + disposal method. */
    private static List<NativeImage> decodeGif(Path file) throws Exception {
        List<NativeImage> out = new ArrayList<>();
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (InputStream raw = Files.newInputStream(file);
             ImageInputStream in = ImageIO.createImageInputStream(raw)) {
            reader.setInput(in, false, false);
            // Passing true makes the reader scan the whole stream to count frames.
            int count = Math.min(reader.getNumImages(true), MAX_FRAMES);

            // The logical screen size comes from the stream metadata; if it is missing or zero,
            // the first frame's size is used instead.
            int canvasW = 0, canvasH = 0;
            try {
                IIOMetadata sm = reader.getStreamMetadata();
                Node root = sm.getAsTree("javax_imageio_gif_stream_1.0");
                NamedNodeMap attrs = descriptorAttrs(root, "LogicalScreenDescriptor");
                if (attrs != null) {
                    canvasW = intAttr(attrs, "logicalScreenWidth");
                    canvasH = intAttr(attrs, "logicalScreenHeight");
                }
            } catch (Exception ignored) {
            }

            BufferedImage canvas = null;
            Graphics2D g = null;
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                if (frame == null) {
                    // Null frames are skipped, so the output can hold fewer frames than count.
                    continue;
                }
                if (canvasW <= 0 || canvasH <= 0) {
                    canvasW = frame.getWidth();
                    canvasH = frame.getHeight();
                }
                int fx = 0, fy = 0;
                // With no readable graphic control extension the frame is treated as "none", so it
                // stays on the canvas under later frames.
                String disposal = "none";
                try {
                    IIOMetadata meta = reader.getImageMetadata(i);
                    Node root = meta.getAsTree("javax_imageio_gif_image_1.0");
                    NamedNodeMap desc = descriptorAttrs(root, "ImageDescriptor");
                    if (desc != null) {
                        fx = intAttr(desc, "imageLeftPosition");
                        fy = intAttr(desc, "imageTopPosition");
                    }
                    Node gce = childNode(root, "GraphicControlExtension");
                    if (gce != null && gce.getAttributes() != null) {
                        Node d = gce.getAttributes().getNamedItem("disposalMethod");
                        if (d != null) {
                            disposal = d.getNodeValue();
                        }
                    }
                } catch (Exception ignored) {
                }

                if (canvas == null) {
                    // The cap crops rather than scales: parts of frames drawn past 2560 pixels are
                    // cut off.
                    canvasW = Math.min(canvasW, MAX_DIM);
                    canvasH = Math.min(canvasH, MAX_DIM);
                    canvas = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
                    g = canvas.createGraphics();
                }

                // A restore-to-previous frame keeps a copy of the canvas from before it is drawn.
                Raster before = "restoreToPrevious".equals(disposal) ? canvas.getData() : null;
                g.drawImage(frame, fx, fy, null);

                // Each output frame is its own copy, because the canvas is changed again by the
                // disposal step and the next frames.
                BufferedImage snap = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
                Graphics2D sg = snap.createGraphics();
                sg.drawImage(canvas, 0, 0, null);
                sg.dispose();
                out.add(toNativeImage(snap));

                // The area is cleared, or the canvas restored, after the snapshot, so the next frame
                // is composited without it.
                if ("restoreToBackgroundColor".equals(disposal)) {
                    // Clear makes the frame's rectangle fully transparent, not filled with a
                    // background color.
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(fx, fy, frame.getWidth(), frame.getHeight());
                    g.setComposite(AlphaComposite.SrcOver);
                } else if (before != null) {
                    // Only frames whose disposal was restoreToPrevious have a saved raster to
                    // restore.
                    canvas.setData(before);
                }
            }
        } catch (Exception e) {
            // Frames decoded before the failure are closed here, because the caller never receives
            // the list.
            out.forEach(NativeImage::close);
            throw e;
        } finally {
            reader.dispose();
        }
        return out;
    }

    private static Node childNode(Node parent, String name) {
        // Only direct children are searched, and the first node with a matching name is returned.
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (name.equals(list.item(i).getNodeName())) {
                return list.item(i);
            }
        }
        return null;
    }

    private static NamedNodeMap descriptorAttrs(Node root, String name) {
        Node n = childNode(root, name);
        return n != null ? n.getAttributes() : null;
    }

    private static int intAttr(NamedNodeMap attrs, String name) {
        Node n = attrs.getNamedItem(name);
        try {
            // A missing or non-numeric attribute reads as 0, which for offsets means the top-left
            // corner.
            return n != null ? Integer.parseInt(n.getNodeValue()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** BufferedImage (TYPE_INT_ARGB) -> NativeImage (ABGR). */
    private static NativeImage toNativeImage(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        NativeImage nativeImage = new NativeImage(w, h, true);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = img.getRGB(x, y);
                // Alpha and green keep their places while red and blue swap, so 0x80FF0000
                // (half-transparent red) becomes 0x800000FF.
                int abgr = (argb & 0xFF00FF00)
                        | ((argb >> 16) & 0xFF)
                        | ((argb & 0xFF) << 16);
                nativeImage.m_84988_(x, y, abgr);
            }
        }
        return nativeImage;
    }

    /** Uniform downscale so the longest edge is at most MAX_DIM, via AWT. */
    private static NativeImage scaleDown(NativeImage src) {
        int w = src.m_84982_(), h = src.m_85084_();
        // The factor never goes over 1, so small images are not enlarged; for 5000x1000 it is 2560
        // / 5000 = 0.512, giving 2560x512.
        float k = Math.min(1f, (float) MAX_DIM / Math.max(w, h));
        // The minimum of 1 stops a very thin image from reaching a zero size, such as 10000x1,
        // where 0.256 rounds to 0.
        int nw = Math.max(1, Math.round(w * k)), nh = Math.max(1, Math.round(h * k));
        BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int abgr = src.m_84985_(x, y);
                // This reverses the red and blue swap of toNativeImage, since AWT expects ARGB
                // words.
                int argb = (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16);
                buf.setRGB(x, y, argb);
            }
        }
        Image scaled = buf.getScaledInstance(nw, nh, Image.SCALE_FAST);
        BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = out.createGraphics();
        graphics.drawImage(scaled, 0, 0, null);
        graphics.dispose();
        return toNativeImage(out);
    }

    private static void advance(LayerTex L, float fps) {
        // A still image, a paused layer, or fps at or below 0.01 keeps the current frame.
        if (L.frames.length <= 1 || fps <= 0.01f) {
            return;
        }
        long now = System.currentTimeMillis();
        // At 12 fps a frame lasts 1000 / 12 = 83 ms; at 100 fps the 10 ms result is raised to 20
        // ms, so playback runs at most 50 frames a second.
        long frameMs = Math.max(20L, (long) (1000.0 / fps));
        if (now - L.lastAdvanceMs >= frameMs) {
            // After a 400 ms stall at 83 ms per frame, 4 frames are skipped together instead of
            // playing back one per call.
            long steps = (now - L.lastAdvanceMs) / frameMs;  // frames owed; skip ahead after stalls
            L.frameIndex = (int) ((L.frameIndex + steps) % L.frames.length);
            // Setting the clock to now drops the remainder, in this case 400 - 332 = 68 ms, so
            // long runs play a little slower than the set fps.
            L.lastAdvanceMs = now;
        }
    }

    private static void uploadBlank(LayerTex L) {
        NativeImage img = new NativeImage(1, 1, true);
        // Opaque white in ABGR, returned by the supplier when no image is loaded.
        img.m_84988_(0, 0, 0xFFFFFFFF);
        L.frames = new DynamicTexture[]{makeTexture(img)};
    }

    /**
     * NativeImage -> GL texture. The GL setup is deferred to the render thread when called from elsewhere.
     */
    private static DynamicTexture makeTexture(NativeImage img) {
        // The texture object is made at once, so the caller can keep it even when the parameter
        // setup is queued for later.
        DynamicTexture texture = new DynamicTexture(img);
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> finishUpload(texture));
        } else {
            finishUpload(texture);
        }
        return texture;
    }

    // uploads to gpu
    // needs to be on rendering thread, does opengl cmds
    private static void finishUpload(DynamicTexture texture) {
        texture.m_117966_();
        // REPEAT wrapping makes texture coordinates outside 0..1 wrap around, and LINEAR filtering
        // blends neighbouring texels.
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        RenderSystem.texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        texture.m_117985_();
    }

    private static void clearFrames(LayerTex L) {
        // Closing textures issues GL calls, so calls from other threads hand the current frames to
        // the render thread and leave the layer empty for the frames loaded next.
        if (!RenderSystem.isOnRenderThread()) {
            LayerTex old = new LayerTex();
            old.frames = L.frames;
            L.frames = new DynamicTexture[0];
            RenderSystem.recordRenderCall(() -> clearFrames(old));
            return;
        }
        // A close that fails is ignored, so the rest of the frames are still closed.
        for (DynamicTexture t : L.frames) {
            try {
                t.close();
            } catch (Exception ignored) {
            }
        }
        L.frames = new DynamicTexture[0];
    }

    public static void close() {
        // Resetting source makes the next supplier call load the layer again instead of keeping
        // empty frames.
        for (LayerTex L : LAYERS) {
            clearFrames(L);
            L.source = "\0";
        }
    }

    public static ResourceLocation idOf(int layer) {
        // Out-of-range layers are clamped, so -1 gives overlay0 and 9 gives overlay3.
        return IDS[Math.max(0, Math.min(MAX_LAYERS - 1, layer))];
    }
}
