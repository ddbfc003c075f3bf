// Stand-in for the GIF view library (com.felipecsl:gifimageview), which no package registry
// serves. It has only what the app calls, setBytes and startAnimation, and decodes the GIF with
// Android's own ImageDecoder (API 28 and up).
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An ImageView that shows an animated GIF given as bytes.
 */
public class GifImageView extends ImageView {

    private Drawable gifDrawable;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the GIF and shows its first frame. Below API 28 nothing is shown.
     */
    public void setBytes(byte[] bytes) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            gifDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
            setImageDrawable(gifDrawable);
        }
    }

    /**
     * Plays the GIF given to setBytes.
     */
    public void startAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && gifDrawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) gifDrawable).start();
        }
    }
}
