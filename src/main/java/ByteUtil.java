/*
 * Static helpers: reversing glyph codes in place or into another array, copying a byte range, and
 * nearest-neighbour image scaling, which App uses to fit the background image to the screen.
 */
import javax.microedition.lcdui.Image;

public final class ByteUtil {
    /**
     * Puts the first n codes of src into dst in reverse order; src and dst may be one array.
     */
    public static void reverse(int[] src, int[] dst, int n) {
        // The two indices meet in the middle, so n of 3 turns a,b,c into c,b,a and the middle
        // element swaps with itself; n of 0 does nothing.
        for (int i = 0, j = n - 1; i <= j; i++, j--) {
            int code = src[i];
            dst[i] = src[j];
            dst[j] = code;
        }
    }

    /**
     * The bytes from index from up to, not including, index to.
     */
    public static byte[] subBytes(byte[] data, int from, int to) {
        byte[] part = new byte[to - from];
        System.arraycopy(data, from, part, 0, part.length);
        return part;
    }

    /**
     * Nearest-neighbour scaling to width x height.
     */
    public static Image scale(Image image, int width, int height) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        image.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each target pixel takes the source pixel at row y*srcHeight/height and column
                // x*srcWidth/width; scaling a width of 4 down to 2, target x 1 reads source column
                // 2.
                dst[y * width + x] = src[y * srcHeight / height * srcWidth + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(dst, width, height, true);
    }
}
