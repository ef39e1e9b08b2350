// Stand-in for the image helper ImgFormate: turns a Bitmap into an InputStream of its JPEG bytes.
package thirdpart.imageherlper;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImgFormate {

    private static ImgFormate mInstance;

    public static synchronized ImgFormate getInstance() {
        if (mInstance == null) {
            mInstance = new ImgFormate();
        }
        return mInstance;
    }

    public InputStream bitmapToInputStream(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
