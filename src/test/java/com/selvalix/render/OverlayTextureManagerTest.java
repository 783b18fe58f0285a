/*
 * Checks OverlayTextureManager, which turns each enabled overlay layer's source into a run of
 * uploaded frame textures. A source is a PNG, an animated GIF or a folder of PNG frames under the
 * config textures folder. layerSupplier reports the texture id of the frame currently due. Helpers
 * write sources to disk, layer fills a slot of the shared config, and pixels reads a texture back,
 * so frames are compared pixel by pixel. The tests cover GIF offsets and disposal, folder order
 * and limits, timing by fps, reloading from another thread, and the white texture used for off or
 * missing layers. clearLayers empties the layer list after each test so no slot carries into the
 * next.
 */
package com.selvalix.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.selvalix.TestGame;
import com.selvalix.config.ConfigManager;
import com.selvalix.config.FilterConfig;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Job 9: the overlay layers (PNG, animated GIF, frame folders) fed to the filter pass. */
class OverlayTextureManagerTest {
    /**
     * Colours in BufferedImage ARGB order, the order pixels converts texture words into.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        game = TestGame.boot();
    }

    @AfterEach
    void clearLayers() {
        // The layer list lives in the shared config singleton, so it is emptied after every test
        // to keep slots from leaking into the next one.
        ConfigManager.get().overlayLayers.clear();
    }

    static Path tex(String name) {
        return TestGame.config("selvalix/textures/" + name);
    }

    static BufferedImage image(int w, int h, int argb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        return img;
    }

    static void png(Path file, BufferedImage img) throws Exception {
        Files.createDirectories(file.getParent());
        ImageIO.write(img, "png", file.toFile());
    }

    /** An animated GIF; each frame is {image, left, top, disposal method}. */
    static void gif(Path file, Object[]... frames) throws Exception {
        // The first GIF writer ImageIO offers; each frame gets its own metadata so offset and
        // disposal can differ per frame.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (Object[] f : frames) {
                BufferedImage img = (BufferedImage) f[0];
                // Default metadata for this frame's image type, edited through the standard GIF
                // image metadata tree and written back before the frame.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                String format = "javax_imageio_gif_image_1.0";
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode desc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                // Left and top place the frame on the GIF's logical screen, which is how the
                // sprite test puts a 2x2 frame at (2,2) of a 4x4 picture.
                desc.setAttribute("imageLeftPosition", f[1].toString());
                desc.setAttribute("imageTopPosition", f[2].toString());
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                gce.setAttribute("disposalMethod", (String) f[3]);
                // GIF delays count hundredths of a second, so each frame asks for 100 ms.
                gce.setAttribute("delayTime", "10");
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(img, null, meta), null);
            }
            // Ends the sequence and writes the GIF trailer; the try block then closes the stream.
            writer.endWriteSequence();
        }
    }

    static FilterConfig.OverlayLayer layer(int i, String texture, float fps) {
        // Takes slot i from the shared config, enables it and points it at a name relative to the
        // textures folder; as the tests use it, an fps of 0 holds the first frame.
        FilterConfig.OverlayLayer l = ConfigManager.get().layer(i);
        l.enabled = true;
        l.texture = texture;
        l.fps = fps;
        return l;
    }

    /** The picture of an open texture, as ARGB words. */
    static int[][] pixels(int id) {
        NativeImage img = ((DynamicTexture) AbstractTexture.byId(id)).m_117991_();
        // Rows come from the image height and columns from its width, so out[y][x] matches the
        // image's (x, y).
        int[][] out = new int[img.m_85084_()][img.m_84982_()];
        for (int y = 0; y < out.length; y++)
            for (int x = 0; x < out[y].length; x++) {
                int c = img.m_84985_(x, y);
                // Swaps the lowest byte with the third and keeps alpha and green, so a texture
                // word 0xFF0000FF becomes 0xFFFF0000 and matches the ARGB constants above.
                out[y][x] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
            }
        return out;
    }

    static int id(int layer) {
        // Asks the supplier each time, so the result is the id of the frame due at the moment of
        // the call.
        return OverlayTextureManager.layerSupplier(layer).getAsInt();
    }

    @Test
    void layersShowPngGifAndFrameFolderInTheFilterPass() throws Exception {
        BufferedImage a = image(2, 2, RED);
        a.setRGB(1, 0, GREEN);
        // A half-transparent white pixel checks that alpha survives the upload.
        a.setRGB(0, 1, 0x80FFFFFF);
        png(tex("a.png"), a);
        gif(tex("anim.gif"), new Object[]{image(3, 2, BLUE), 0, 0, "none"});
        png(tex("seq/f1.png"), image(2, 1, GREEN));
        Files.createDirectories(tex("empty"));
        // An empty folder and a non-image file, which scan must leave out.
        Files.writeString(tex("notes.txt"), "x");
        List<String> found = OverlayTextureManager.scan(); // images, and folders holding PNGs, sorted
        assertTrue(found.containsAll(List.of("a.png", "anim.gif", "seq/")), found.toString());
        assertFalse(found.contains("empty/") || found.contains("notes.txt"), found.toString());
        // Compares the list with a sorted copy of itself to prove scan's order.
        assertEquals(found.stream().sorted().toList(), found);
        layer(0, "a.png", 12);
        layer(1, "anim.gif", 12);
        layer(2, "seq/", 12);
        // Joining builds the post chain, and the tick runs it with the three layers bound.
        game.run("join");
        game.run("tick");
        PostPass filter = PostChain.lastBuilt.getPasses().stream()
                .filter(p -> p.getName().equals("selvalix_filter")).findFirst().orElseThrow();
        // Map from sampler name to the texture id bound for it in the filter pass.
        var bound = filter.m_110074_().getBoundSamplerIds();
        assertArrayEquals(new int[][]{{RED, GREEN}, {0x80FFFFFF, RED}}, pixels(bound.get("Overlay0")));
        assertArrayEquals(new int[][]{{BLUE, BLUE, BLUE}, {BLUE, BLUE, BLUE}}, pixels(bound.get("Overlay1")));
        assertArrayEquals(new int[][]{{GREEN, GREEN}}, pixels(bound.get("Overlay2")));
        // Slot 3 has no layer, so it still gets a texture: a single white pixel.
        assertArrayEquals(new int[][]{{WHITE}}, pixels(bound.get("Overlay3")));
        // overlays tile
        assertEquals(GL11.GL_REPEAT, RenderSystem.texParameters.get(bound.get("Overlay0")).get(GL11.GL_TEXTURE_WRAP_S));
        // Leaves the world so later tests do not start inside this one.
        game.run("leave");
    }

    @Test
    void gifFramesHonourOffsetsAndDisposal() throws Exception {
        gif(tex("sprite.gif"),
                new Object[]{image(4, 4, RED), 0, 0, "none"},
                new Object[]{image(2, 2, BLUE), 2, 2, "restoreToBackgroundColor"},
                new Object[]{image(1, 1, GREEN), 0, 0, "none"});
        layer(0, "sprite.gif", 12);
        int first = id(0); // frames are uploaded in order, so frame k holds id first + k
        int o = RED, b = BLUE, t = 0;
        assertArrayEquals(new int[][]{{o, o, o, o}, {o, o, o, o}, {o, o, o, o}, {o, o, o, o}}, pixels(first));
        // Frame 1 is the blue 2x2 drawn at offset (2,2) over the red picture kept from frame 0.
        assertArrayEquals(new int[][]{{o, o, o, o}, {o, o, o, o}, {o, o, b, b}, {o, o, b, b}}, pixels(first + 1));
        // the blue frame is cleared to the background before the next frame is drawn
        assertArrayEquals(new int[][]{{GREEN, o, o, o}, {o, o, o, o}, {o, o, t, t}, {o, o, t, t}}, pixels(first + 2));
        // Only three frames exist, so no texture follows them.
        assertNull(AbstractTexture.byId(first + 3));
        // restore-to-previous puts back what the blue frame covered
        gif(tex("prev.gif"),
                new Object[]{image(4, 4, RED), 0, 0, "none"},
                new Object[]{image(2, 2, BLUE), 2, 2, "restoreToPrevious"},
                new Object[]{image(1, 1, GREEN), 0, 0, "none"});
        layer(0, "prev.gif", 12);
        // With restore-to-previous, the area under the blue frame is red again when the green
        // frame is drawn.
        assertArrayEquals(new int[][]{{GREEN, o, o, o}, {o, o, o, o}, {o, o, o, o}, {o, o, o, o}}, pixels(id(0) + 2));
    }

    @Test
    void layerReloadedOffTheRenderThreadFreesItsOldFrames() throws Exception {
        png(tex("one.png"), image(1, 1, RED));
        png(tex("two.png"), image(1, 1, GREEN));
        layer(0, "one.png", 12);
        // Id of one.png's frame, checked below to be freed once the layer moves to two.png.
        int old = id(0);
        layer(0, "two.png", 12);
        int[] now = new int[1];
        // Asking for the id from a thread other than the render thread cannot touch GL, so the
        // clear and upload are queued and replayed below.
        Thread t = new Thread(() -> now[0] = id(0));
        t.start();
        t.join();
        RenderSystem.replayQueue(); // the deferred clear and upload
        assertNull(AbstractTexture.byId(old));
        // Once replayed, the render thread sees the same id the other thread got.
        assertEquals(now[0], id(0));
        assertArrayEquals(new int[][]{{GREEN}}, pixels(now[0]));
    }

    @Test
    void frameFolderIsSortedCappedAndDownscaled() throws Exception {
        // Writes f600 down to f000, so file creation order runs against name order; each frame's
        // colour carries its index k.
        for (int k = 600; k >= 0; k--) png(tex(String.format("many/f%03d.png", k)), image(1, 1, 0xFF000000 | k));
        layer(0, "many/", 0); // paused on its first frame
        int first = id(0);
        // Frames 0 to 599 follow name order, with texture ids in the same order.
        for (int k = 0; k < 600; k++) assertEquals(0xFF000000 | k, pixels(first + k)[0][0], "frame " + k);
        assertNull(AbstractTexture.byId(first + 600)); // 600 frames at most
        png(tex("big/huge.png"), image(3000, 30, BLUE));
        layer(1, "big/", 12);
        int[][] big = pixels(id(1));
        // The 3000-px-wide image is scaled to 2560 wide, and its height keeps the ratio: 30 * 2560
        // / 3000 = 25.6, read back as 26.
        assertEquals(2560, big[0].length);
        assertEquals(26, big.length);
        // A pixel well inside shows the scaled picture is still solid blue.
        assertEquals(BLUE, big[10][1000]);
    }

    @Test
    void framesAdvanceByFpsAndLayersAreBlankWhenOffOrMissing() throws Exception {
        for (int k = 0; k < 3; k++) png(tex("three/" + k + ".png"), image(1, 1, RED));
        FilterConfig.OverlayLayer l = layer(0, "three/", 4); // 250 ms a frame
        int first = id(0);
        // 300 ms at 250 ms a frame lands on frame 1, 600 ms on frame 2, and 900 ms wraps back to
        // frame 0 of the three.
        Thread.sleep(300);
        assertEquals(first + 1, id(0));
        Thread.sleep(300);
        assertEquals(first + 2, id(0));
        Thread.sleep(300);
        assertEquals(first, id(0));
        l.fps = 0; // paused
        Thread.sleep(300);
        assertEquals(first, id(0));

        l.enabled = false;
        // A disabled layer gives the white texture.
        assertArrayEquals(new int[][]{{WHITE}}, pixels(id(0)));
        assertNull(AbstractTexture.byId(first)); // the frames of the old source are freed
        // A missing PNG, GIF and folder each give the white texture too, not an error.
        layer(1, "gone.png", 12);
        layer(2, "gone.gif", 12);
        layer(3, "gone/", 12);
        for (int i = 1; i < 4; i++) assertArrayEquals(new int[][]{{WHITE}}, pixels(id(i)), "layer " + i);
        ConfigManager.get().overlayLayers.clear();
        // With the list empty, slot 3 no longer exists, and it still gives white.
        assertArrayEquals(new int[][]{{WHITE}}, pixels(id(3)));
    }
}
