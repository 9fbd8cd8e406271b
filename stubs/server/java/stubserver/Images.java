package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * PNG pictures drawn on request: image codes and the start and advert pictures.
 */
final class Images {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** The code in a 90x30 picture, each letter turned a little, with noise lines. */
    static byte[] code(String code) throws IOException {
        BufferedImage img = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(code.hashCode());
        g.setColor(new Color(240, 240, 236));
        g.fillRect(0, 0, 90, 30);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
            double angle = (r.nextDouble() - 0.5) * 0.5;
            g.rotate(angle, 10 + i * 20, 15);
            g.drawString(String.valueOf(code.charAt(i)), 4 + i * 20, 23);
            g.rotate(-angle, 10 + i * 20, 15);
        }
        g.setStroke(new BasicStroke(1));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.drawLine(r.nextInt(90), r.nextInt(30), r.nextInt(90), r.nextInt(30));
        }
        g.dispose();
        return png(img);
    }

    /**
     * A picture of the given size in the colour, with its caption in the middle (in Latin
     * letters: the fonts here may have no others).
     */
    static byte[] poster(int width, int height, int rgb, String caption) throws IOException {
        width = Math.max(1, Math.min(width, 2000));
        height = Math.max(1, Math.min(height, 4000));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, width / 12)));
        int w = g.getFontMetrics().stringWidth(caption);
        g.drawString(caption, (width - w) / 2, height / 2);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
