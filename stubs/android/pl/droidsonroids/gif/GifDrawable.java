// Stand-in for android-gif-drawable's GifDrawable: shows the GIF's first frame as a still bitmap (no animation).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        // PNG or JPEG passes here too; android-gif-drawable throws GifIOException for data that is
        // not a GIF.
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("Cannot decode resource 0x" + Integer.toHexString(id));
        }
        return bitmap;
    }
}
