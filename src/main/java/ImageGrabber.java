/*
 * Copies an image's pixels into an int array, one row after another, through PixelGrabber; a null
 * image or a failed grab gives null.
 */
import java.awt.Image;
import java.awt.image.PixelGrabber;

public class ImageGrabber {
    public static int[] toPixels(Image image) {
        int[] pixels = null;
        if (image != null) {
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            // AWT reports -1 while the width or height is not yet known, and then no array is
            // made.
            if (w != -1 && h != -1) {
                int[] pixels2 = new int[(w * h)];
                PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pixels2, 0, w);
                try {
                    if (pg.grabPixels()) {
                        pixels = pixels2;
                    }
                } catch (Exception e) {
                    pixels = null;
                    System.err.println("Exception: " + e);
                }
            }
        }
        return pixels;
    }
}
