// Stand-in for the glide-transformations library (jp.wasabeef.glide.transformations.BlurTransformation):
// holds only the members the app calls.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * Scales the image down by sampling (each new pixel the average of a sampling x sampling block),
 * then blurs it with a box of the given radius, first along the rows, then along the columns.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = BlurTransformation.class.getName();

    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int sourceWidth = toTransform.getWidth();
        int sourceHeight = toTransform.getHeight();
        int width = Math.max(1, sourceWidth / sampling);
        int height = Math.max(1, sourceHeight / sampling);
        int[] source = new int[sourceWidth * sourceHeight];
        toTransform.getPixels(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                int count = 0;
                for (int sy = y * sampling; sy < Math.min(sourceHeight, (y + 1) * sampling); sy++) {
                    for (int sx = x * sampling; sx < Math.min(sourceWidth, (x + 1) * sampling); sx++) {
                        add(sum, source[sy * sourceWidth + sx]);
                        count++;
                    }
                }
                pixels[y * width + x] = average(sum, count);
            }
        }

        int[] rowsBlurred = new int[pixels.length];
        blurLines(pixels, rowsBlurred, height, width, width, 1);
        blurLines(rowsBlurred, pixels, width, height, 1, width);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Each pixel of each line becomes the average of the pixels within radius of it on that line.
     * Line l starts at l * lineStride; its pixels are pixelStride apart.
     */
    private void blurLines(int[] in, int[] out, int lineCount, int lineLength, int lineStride, int pixelStride) {
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStride;
            for (int i = 0; i < lineLength; i++) {
                int[] sum = new int[4];
                int from = Math.max(0, i - radius);
                int to = Math.min(lineLength - 1, i + radius);
                for (int j = from; j <= to; j++) {
                    add(sum, in[start + j * pixelStride]);
                }
                out[start + i * pixelStride] = average(sum, to - from + 1);
            }
        }
    }

    private static void add(int[] sum, int color) {
        sum[0] += color >>> 24;
        sum[1] += (color >> 16) & 0xff;
        sum[2] += (color >> 8) & 0xff;
        sum[3] += color & 0xff;
    }

    private static int average(int[] sum, int count) {
        return (sum[0] / count) << 24 | (sum[1] / count) << 16 | (sum[2] / count) << 8 | sum[3] / count;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + "(radius=" + radius + ", sampling=" + sampling + ")").getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ID, radius, sampling);
    }
}
