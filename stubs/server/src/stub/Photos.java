package stub;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Element;

/**
 * The stub backend's photo work: background replacement, cover-crop scaling, clothes, typesetting
 * sheet, JPEG/PNG encoding, and the generated assets (clothes images, avatar, QR code, APK).
 */
final class Photos {

    /** Colour distance (RGB, Euclidean) within which a pixel counts as background. */
    static final int TOLERANCE = 60;
    /** The typesetting sheet: 6 inch at 300 dpi. */
    static final int SHEET_LONG = 1800;
    static final int SHEET_SHORT = 1200;
    static final int SHEET_DPI = 300;

    private Photos() {
    }

    static BufferedImage decode(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            return img == null ? null : toRgb(img);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static BufferedImage toRgb(BufferedImage in) {
        if (in.getType() == BufferedImage.TYPE_INT_RGB) {
            return in;
        }
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, in.getWidth(), in.getHeight());
        g.drawImage(in, 0, 0, null);
        g.dispose();
        return out;
    }

    static Color parseColor(String rgb) {
        if (rgb == null) {
            return null;
        }
        String s = rgb.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        if (s.length() == 3) {
            s = "" + s.charAt(0) + s.charAt(0) + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2);
        }
        if (s.length() != 6) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(s, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Scales so that the image covers w x h, crops the centre. */
    static BufferedImage coverScale(BufferedImage src, int w, int h) {
        double s = Math.max((double) w / src.getWidth(), (double) h / src.getHeight());
        int cw = Math.min(src.getWidth(), Math.max(1, (int) Math.round(w / s)));
        int ch = Math.min(src.getHeight(), Math.max(1, (int) Math.round(h / s)));
        int cx = (src.getWidth() - cw) / 2;
        int cy = (src.getHeight() - ch) / 2;
        return scale(src.getSubimage(cx, cy, cw, ch), w, h);
    }

    /** Resamples to exactly w x h; halves step by step first when shrinking a lot. */
    static BufferedImage scale(BufferedImage img, int w, int h) {
        BufferedImage cur = img;
        while (cur.getWidth() / 2 >= w && cur.getHeight() / 2 >= h) {
            cur = draw(cur, cur.getWidth() / 2, cur.getHeight() / 2, BufferedImage.TYPE_INT_RGB);
        }
        return draw(cur, w, h, BufferedImage.TYPE_INT_RGB);
    }

    private static BufferedImage draw(BufferedImage img, int w, int h, int type) {
        BufferedImage out = new BufferedImage(w, h, type);
        Graphics2D g = out.createGraphics();
        quality(g);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    private static void quality(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Foreground alpha (0 = background) of every pixel: the background is the set of pixels joined
     * (4-neighbours) to the border whose colour is within TOLERANCE of the border's median colour.
     * A 3x3 box blur softens the edge.
     */
    static float[] foregroundAlpha(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        int ref = borderMedian(px, w, h);
        int rr = (ref >> 16) & 0xff, rg = (ref >> 8) & 0xff, rb = ref & 0xff;
        int tol2 = TOLERANCE * TOLERANCE;
        boolean[] near = new boolean[w * h];
        for (int i = 0; i < px.length; i++) {
            int dr = ((px[i] >> 16) & 0xff) - rr;
            int dg = ((px[i] >> 8) & 0xff) - rg;
            int db = (px[i] & 0xff) - rb;
            near[i] = dr * dr + dg * dg + db * db <= tol2;
        }
        boolean[] bg = new boolean[w * h];
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        for (int x = 0; x < w; x++) {
            tail = seed(x, near, bg, queue, tail);
            tail = seed((h - 1) * w + x, near, bg, queue, tail);
        }
        for (int y = 0; y < h; y++) {
            tail = seed(y * w, near, bg, queue, tail);
            tail = seed(y * w + w - 1, near, bg, queue, tail);
        }
        while (head < tail) {
            int i = queue[head++];
            int x = i % w, y = i / w;
            if (x > 0) tail = seed(i - 1, near, bg, queue, tail);
            if (x < w - 1) tail = seed(i + 1, near, bg, queue, tail);
            if (y > 0) tail = seed(i - w, near, bg, queue, tail);
            if (y < h - 1) tail = seed(i + w, near, bg, queue, tail);
        }
        float[] a = new float[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int n = 0, f = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w) continue;
                        n++;
                        if (!bg[yy * w + xx]) f++;
                    }
                }
                a[y * w + x] = (float) f / n;
            }
        }
        return a;
    }

    private static int seed(int i, boolean[] near, boolean[] bg, int[] queue, int tail) {
        if (near[i] && !bg[i]) {
            bg[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    private static int borderMedian(int[] px, int w, int h) {
        int[][] hist = new int[3][256];
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (y != 0 && y != h - 1 && x != 0 && x != w - 1) {
                    continue;
                }
                int p = px[y * w + x];
                hist[0][(p >> 16) & 0xff]++;
                hist[1][(p >> 8) & 0xff]++;
                hist[2][p & 0xff]++;
                n++;
            }
        }
        int out = 0;
        for (int c = 0; c < 3; c++) {
            int acc = 0, v = 0;
            while (v < 255 && (acc += hist[c][v]) < (n + 1) / 2) {
                v++;
            }
            out = (out << 8) | v;
        }
        return out;
    }

    /** Background of w x h: plain (mode 0), vertical gradient (1) or horizontal gradient (2). */
    static BufferedImage background(int w, int h, Color c, int mode) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color light = mix(c, Color.WHITE, 0.6f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                Color p;
                if (mode == 1) {
                    p = mix(c, light, h > 1 ? (float) y / (h - 1) : 0f);
                } else if (mode == 2) {
                    p = mix(c, light, w > 1 ? (float) x / (w - 1) : 0f);
                } else {
                    p = c;
                }
                out.setRGB(x, y, p.getRGB());
            }
        }
        return out;
    }

    private static Color mix(Color a, Color b, float t) {
        return new Color(Math.round(a.getRed() + (b.getRed() - a.getRed()) * t),
                Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t));
    }

    /**
     * The ID photo: the uploaded image cover-cropped to w x h, its background replaced with the
     * colour, and the clothes (may be null) drawn over the lower part.
     */
    static BufferedImage render(BufferedImage src, int w, int h, Color color, int mode, BufferedImage clothes) {
        BufferedImage img = coverScale(src, w, h);
        float[] a = foregroundAlpha(img);
        BufferedImage out = background(w, h, color, mode);
        int[] fg = img.getRGB(0, 0, w, h, null, 0, w);
        int[] bg = out.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < fg.length; i++) {
            float t = a[i];
            if (t >= 1f) {
                bg[i] = fg[i];
            } else if (t > 0f) {
                int r = Math.round(((fg[i] >> 16) & 0xff) * t + ((bg[i] >> 16) & 0xff) * (1 - t));
                int g = Math.round(((fg[i] >> 8) & 0xff) * t + ((bg[i] >> 8) & 0xff) * (1 - t));
                int b = Math.round((fg[i] & 0xff) * t + (bg[i] & 0xff) * (1 - t));
                bg[i] = (r << 16) | (g << 8) | b;
            }
        }
        out.setRGB(0, 0, w, h, bg, 0, w);
        if (clothes != null) {
            int cw = w;
            int ch = Math.max(1, Math.round((float) clothes.getHeight() * w / clothes.getWidth()));
            Graphics2D g = out.createGraphics();
            quality(g);
            g.drawImage(clothes, 0, h - ch, cw, ch, null);
            g.dispose();
        }
        return out;
    }

    /**
     * The single photo (printed at pw x ph pixels of 300 dpi) tiled on a 6-inch sheet, in the
     * orientation that holds more copies, with grey cut lines.
     */
    static BufferedImage typeset(BufferedImage single, int pw, int ph) {
        int gap = 30;
        boolean landscape = count(SHEET_LONG, SHEET_SHORT, pw, ph, gap) >= count(SHEET_SHORT, SHEET_LONG, pw, ph, gap);
        int sw = landscape ? SHEET_LONG : SHEET_SHORT;
        int sh = landscape ? SHEET_SHORT : SHEET_LONG;
        if (pw + 2 * gap > sw || ph + 2 * gap > sh) {
            double s = Math.min((double) (sw - 2 * gap) / pw, (double) (sh - 2 * gap) / ph);
            pw = Math.max(1, (int) (pw * s));
            ph = Math.max(1, (int) (ph * s));
        }
        int cols = Math.max(1, (sw - gap) / (pw + gap));
        int rows = Math.max(1, (sh - gap) / (ph + gap));
        BufferedImage out = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        quality(g);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, sw, sh);
        BufferedImage tile = scale(single, pw, ph);
        int x0 = (sw - (cols * pw + (cols - 1) * gap)) / 2;
        int y0 = (sh - (rows * ph + (rows - 1) * gap)) / 2;
        g.setColor(new Color(0xcccccc));
        g.setStroke(new BasicStroke(1f));
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = x0 + c * (pw + gap);
                int y = y0 + r * (ph + gap);
                g.drawImage(tile, x, y, null);
                g.drawRect(x - 1, y - 1, pw + 1, ph + 1);
            }
        }
        g.dispose();
        return out;
    }

    private static int count(int sw, int sh, int pw, int ph, int gap) {
        return Math.max(0, (sw - gap) / (pw + gap)) * Math.max(0, (sh - gap) / (ph + gap));
    }

    /** JPEG with the dpi in its JFIF header; the quality drops until the file fits maxKb (0 = no limit). */
    static byte[] jpeg(BufferedImage img, int dpi, int maxKb) {
        float q = 0.92f;
        byte[] out = jpeg(img, dpi, q);
        while (maxKb > 0 && out.length > maxKb * 1024 && q > 0.35f) {
            q -= 0.1f;
            out = jpeg(img, dpi, q);
        }
        return out;
    }

    private static byte[] jpeg(BufferedImage img, int dpi, float quality) {
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
            if (dpi > 0) {
                String fmt = "javax_imageio_jpeg_image_1.0";
                Element tree = (Element) meta.getAsTree(fmt);
                Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
                if (jfif != null) {
                    jfif.setAttribute("resUnits", "1");
                    jfif.setAttribute("Xdensity", String.valueOf(dpi));
                    jfif.setAttribute("Ydensity", String.valueOf(dpi));
                    meta.setFromTree(fmt, tree);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(bos)) {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(img, null, meta), param);
            }
            writer.dispose();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- generated assets ----

    /**
     * A clothes overlay, 600x330, transparent around the shoulders: a jacket (or shirt) with a
     * neck opening at the top, optional V collar with shirt and tie.
     */
    static BufferedImage clothes(String suitRgb, String shirtRgb, String tieRgb, String collar) {
        int w = 600, h = 330;
        Color suit = orDefault(parseColor(suitRgb), new Color(0x1d1f24));
        Color shirt = orDefault(parseColor(shirtRgb), Color.WHITE);
        Color tie = parseColor(tieRgb);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        quality(g);
        GeneralPath body = new GeneralPath();
        body.moveTo(228, 40);
        body.curveTo(170, 70, 90, 80, 45, 120);
        body.curveTo(15, 150, 5, 210, 0, 260);
        body.lineTo(0, h);
        body.lineTo(w, h);
        body.lineTo(w, 260);
        body.curveTo(595, 210, 585, 150, 555, 120);
        body.curveTo(510, 80, 430, 70, 372, 40);
        body.closePath();
        g.setColor(suit);
        g.fill(body);
        Color dark = mix(suit, Color.BLACK, 0.35f);
        if ("shirt".equals(collar)) {
            GeneralPath edge = new GeneralPath();
            edge.moveTo(228, 40);
            edge.curveTo(170, 70, 90, 80, 45, 120);
            edge.curveTo(15, 150, 5, 210, 0, 260);
            edge.moveTo(w, 260);
            edge.curveTo(595, 210, 585, 150, 555, 120);
            edge.curveTo(510, 80, 430, 70, 372, 40);
            g.setColor(dark);
            g.setStroke(new BasicStroke(3f));
            g.draw(edge);
            GeneralPath neck = new GeneralPath();
            neck.moveTo(226, 36);
            neck.lineTo(374, 36);
            neck.lineTo(300, 112);
            neck.closePath();
            g.setComposite(AlphaComposite.Clear);
            g.fill(neck);
            g.setComposite(AlphaComposite.SrcOver);
            GeneralPath left = new GeneralPath();
            left.moveTo(228, 38);
            left.lineTo(300, 110);
            left.lineTo(240, 120);
            left.lineTo(205, 55);
            left.closePath();
            GeneralPath right = new GeneralPath();
            right.moveTo(372, 38);
            right.lineTo(300, 110);
            right.lineTo(360, 120);
            right.lineTo(395, 55);
            right.closePath();
            g.setColor(mix(shirt, Color.BLACK, 0.04f));
            g.fill(left);
            g.fill(right);
            g.setColor(mix(shirt, Color.BLACK, 0.3f));
            g.setStroke(new BasicStroke(2f));
            g.draw(left);
            g.draw(right);
            g.drawLine(300, 110, 300, h);
            for (int y = 150; y < h; y += 60) {
                g.fillOval(294, y, 12, 12);
            }
        } else {
            GeneralPath v = new GeneralPath();
            v.moveTo(232, 36);
            v.lineTo(368, 36);
            v.lineTo(300, 230);
            v.closePath();
            g.setColor(shirt);
            g.fill(v);
            if (tie != null) {
                GeneralPath t = new GeneralPath();
                t.moveTo(284, 48);
                t.lineTo(316, 48);
                t.lineTo(308, 78);
                t.lineTo(322, 200);
                t.lineTo(300, 228);
                t.lineTo(278, 200);
                t.lineTo(292, 78);
                t.closePath();
                g.setColor(tie);
                g.fill(t);
                g.setColor(mix(tie, Color.BLACK, 0.3f));
                g.setStroke(new BasicStroke(2f));
                g.drawLine(292, 78, 308, 78);
            }
            GeneralPath lapelL = new GeneralPath();
            lapelL.moveTo(228, 40);
            lapelL.lineTo(300, 250);
            lapelL.lineTo(250, 150);
            lapelL.lineTo(200, 110);
            lapelL.closePath();
            GeneralPath lapelR = new GeneralPath();
            lapelR.moveTo(372, 40);
            lapelR.lineTo(300, 250);
            lapelR.lineTo(350, 150);
            lapelR.lineTo(400, 110);
            lapelR.closePath();
            g.setColor(mix(suit, Color.WHITE, 0.08f));
            g.fill(lapelL);
            g.fill(lapelR);
            g.setColor(dark);
            g.setStroke(new BasicStroke(2.5f));
            g.draw(lapelL);
            g.draw(lapelR);
            g.drawLine(300, 250, 300, h);
        }
        g.dispose();
        return out;
    }

    private static Color orDefault(Color c, Color def) {
        return c == null ? def : c;
    }

    static BufferedImage avatar() {
        BufferedImage out = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        quality(g);
        g.setColor(new Color(0xdfe7f1));
        g.fillRect(0, 0, 160, 160);
        g.setColor(new Color(0x8aa4c4));
        g.fillOval(52, 28, 56, 60);
        g.fillOval(22, 96, 116, 110);
        g.dispose();
        return out;
    }

    /** A small fixed zip file standing for the update APK (about 6 KB, stored uncompressed). */
    static byte[] apk() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                byte[] data = new byte[6000];
                new Random(9).nextBytes(data);
                ZipEntry e = new ZipEntry("classes.dex");
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setCrc(crc.getValue());
                e.setTime(0L);
                zip.putNextEntry(e);
                zip.write(data);
                zip.closeEntry();
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
