/*
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder cannot load on the JVM:
 * the platform decodes the first frame, which is drawn still. recycle() frees it and stops drawing.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    private boolean recycled;

    public GifDrawable(byte[] bytes) throws IOException {
        super((Resources) null, decoded(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
    }

    public GifDrawable(File file) throws IOException {
        super((Resources) null, decoded(BitmapFactory.decodeFile(file.getPath())));
    }

    private static Bitmap decoded(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("not a decodable GIF");
        }
        return bitmap;
    }

    public void recycle() {
        recycled = true;
        getBitmap().recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            super.draw(canvas);
        }
    }
}
