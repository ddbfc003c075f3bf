package com.prirono.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimatedImageDrawable;
import android.widget.ImageView;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest extends AppTest {

    @Test
    public void splashPlaysTheGifThenTheVersionCheckOpensSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ImageView gif = splash.findViewById(R.id.gifImageView);
        assertTrue(gif.getDrawable() instanceof AnimatedImageDrawable);
        assertTrue(((AnimatedImageDrawable) gif.getDrawable()).isRunning());

        LogActivity log = next(splash);
        assertTrue(log.findViewById(R.id.edit_code).isShown());
        assertTrue(splash.isFinishing());
    }
}
