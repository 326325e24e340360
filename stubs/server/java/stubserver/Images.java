// Stand-in for the app's web service: uploaded images kept as files in the data directory and
// served at /attachments/img/NAME, NAME_400 and NAME_800 (scaled to that width).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Catalogue images named in the shipped data (ads, provider icons, vehicles, badges) have no art:
 * each is a plain solid placeholder in the colour stubs/server/data/images.json gives it.
 */
public class Images {

    private final Store store;
    private final File dir;

    public Images(Store store) {
        this.store = store;
        this.dir = new File(store.dataDir, "img");
        dir.mkdirs();
    }

    /** Stores an upload under a new name and returns the name. */
    public String save(byte[] content) throws IOException {
        String name = store.nextId("img");
        OutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(content);
        } finally {
            out.close();
        }
        return name;
    }

    /** The bytes of NAME, NAME_400 or NAME_800, or null when there is no such image. */
    public byte[] load(String requested) throws IOException {
        if (requested.contains("/") || requested.contains("\\") || requested.startsWith(".")) {
            return null;
        }
        String name = requested;
        int width = 0;
        if (requested.endsWith("_400") || requested.endsWith("_800")) {
            name = requested.substring(0, requested.length() - 4);
            width = Integer.parseInt(requested.substring(requested.length() - 3));
        }
        File original = new File(dir, name);
        if (!original.isFile()) {
            Map<String, Object> colours = store.dataMap("images");
            Object colour = colours.get(name);
            return !(colour instanceof String) || !((String) colour).startsWith("#") ? null : placeholder(Color.decode((String) colour), width == 0 ? 800 : width);
        }
        if (width == 0) {
            return Files.readAllBytes(original.toPath());
        }
        File scaled = new File(dir, requested);
        if (!scaled.isFile()) {
            byte[] bytes = Files.readAllBytes(original.toPath());
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null || img.getWidth() <= width) {
                return bytes; // not a format the JDK reads, or already small enough
            }
            int height = Math.max(1, img.getHeight() * width / img.getWidth());
            BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, width, height, null);
            g.dispose();
            ImageIO.write(out, "jpg", scaled);
        }
        return Files.readAllBytes(scaled.toPath());
    }

    private static byte[] placeholder(Color colour, int width) throws IOException {
        BufferedImage img = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
