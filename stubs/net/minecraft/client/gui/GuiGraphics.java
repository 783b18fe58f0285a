// Stand-in for Minecraft 1.20.1's GuiGraphics (not the game): paints fills, text and textures straight
// onto the main render target's picture (Minecraft.m_91087_().m_91385_().image), through a PoseStack and a scissor stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** A Graphics2D on the window picture, with the current pose and scissor applied. */
    private Graphics2D canvas() {
        Graphics2D g2 = minecraft.m_91385_().image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setComposite(AlphaComposite.SrcOver);
        if (!scissors.isEmpty()) g2.setClip(scissors.peek());
        Matrix4f m = pose.m_85850_().m_252922_();
        g2.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g2;
    }

    /** fill: an ARGB rectangle, alpha-blended over what is there. */
    public void m_280509_(int x0, int y0, int x1, int y1, int argb) {
        if ((argb >>> 24) == 0) return;
        Graphics2D g2 = canvas();
        g2.setColor(new java.awt.Color(argb, true));
        g2.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        g2.dispose();
    }

    /** drawString: returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null) return x;
        Graphics2D g2 = canvas();
        if (shadow) font.draw(g2, text, x + 1, y + 1, shadowColor(argb));
        font.draw(g2, text, x, y, argb);
        g2.dispose();
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString of a FormattedCharSequence. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        return m_280056_(font, text.text(), x, y, argb, shadow);
    }

    /** drawCenteredString, with shadow. */
    public void m_280137_(Font font, String text, int centerX, int y, int argb) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, argb, true);
    }

    /** drawCenteredString of a Component, with shadow. */
    public void m_280653_(Font font, Component text, int centerX, int y, int argb) {
        m_280137_(font, text.getString(), centerX, y, argb);
    }

    private static int shadowColor(int argb) {
        return (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
    }

    /**
     * blit: the (u, v, w, h) region of a registered texture whose size is taken as texW x texH,
     * stretched over (x, y, w, h). Nothing is drawn for a missing or non-dynamic texture.
     */
    public void m_280163_(ResourceLocation id, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        AbstractTexture tex = minecraft.m_91097_().m_118506_(id);
        if (!(tex instanceof DynamicTexture dyn) || w <= 0 || h <= 0) return;
        NativeImage img = dyn.m_117991_();
        if (img == null || img.isClosed()) return;
        int iw = img.m_84982_(), ih = img.m_85084_();
        BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int dy = 0; dy < h; dy++) {
            int sy = clamp((int) ((v + dy + 0.5f) / texH * ih), ih);
            for (int dx = 0; dx < w; dx++) {
                int sx = clamp((int) ((u + dx + 0.5f) / texW * iw), iw);
                int abgr = img.m_84985_(sx, sy);
                src.setRGB(dx, dy, (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF));
            }
        }
        Graphics2D g2 = canvas();
        g2.drawImage(src, x, y, null);
        g2.dispose();
    }

    private static int clamp(int i, int size) {
        return Math.max(0, Math.min(size - 1, i));
    }

    /** enableScissor: painting is clipped to the rectangle (intersected with any enclosing one). */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Rectangle2D r = new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31())
                .createTransformedShape(new Rectangle(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0))).getBounds2D();
        Rectangle rect = new Rectangle((int) Math.round(r.getX()), (int) Math.round(r.getY()),
                (int) Math.round(r.getWidth()), (int) Math.round(r.getHeight()));
        scissors.push(scissors.isEmpty() ? rect : rect.intersection(scissors.peek()));
    }

    /** disableScissor: back to the enclosing clip, or none. */
    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }
}
