package com.zennomex.alt399.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类：读取选中的图片，并压缩用于预览和上传。
 */
public class ImageUtil {

    /**
     * Longest side, in pixels, of a decoded image.
     */
    private static final int MAX_SIDE = 800;

    /**
     * Reads the whole stream and closes it.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Reads in 8 KB chunks. The stream is closed even if a read fails.
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            is.close();
        }
        return out.toByteArray();
    }

    /**
     * Decodes the image, down-sampled so its longest side is at most about 800 pixels.
     *
     * @return the bitmap, or null if the bytes are not an image
     */
    public static Bitmap CompressBytes(byte[] data, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size. For bytes that are not an image the size stays -1,
        // the loop below ends at once, and the second decode returns null.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves at least 800 px. A 3200 px side
        // gives sample 4 (800 px), while a 1500 px side stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so the bounds-only flag is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Re-encodes the image as JPEG, lowering the quality and then the size until it takes at most
     * maxBytes.
     *
     * @return the JPEG bytes, or the original bytes if they are not an image
     */
    public static byte[] CompressBytes(byte[] data, int maxBytes, String fileName) {
        Bitmap bitmap = CompressBytes(data, fileName);
        if (bitmap == null) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 90, 75, 60, 45, 30. After that the bitmap is halved each round until a
        // side is 16 px or less, and the result is returned even if still over maxBytes.
        while (out.size() > maxBytes) {
            if (quality > 30) {
                quality -= 15;
            } else if (bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            } else {
                break;
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
