/*
 * Checks the splash screen with native graphics, so the GIF decodes into a running
 * AnimatedImageDrawable. An accepted version check moves on to sign-in and finishes the splash. A
 * version the server refuses keeps the splash open on an "Older version" popup, and its OK closes
 * the app without starting any screen.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimatedImageDrawable;
import android.widget.ImageView;

import com.prirono.AppTest;
import com.prirono.R;

import org.json.JSONObject;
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

    @Test
    public void aRefusedVersionShowsOlderVersionAndOkClosesTheApp() throws Exception {
        // The society now accepts only a newer version than the app's.
        JSONObject seed = seed();
        // Versions are compared number by number between the dots, so any app version whose first
        // number is below 99 is refused.
        seed.put("appVersion", "99.0");
        restartServer(seed);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog older = popup();
        assertEquals("Older version", text(older, R.id.tv_popup_title));
        // Nothing is started while the popup waits for an answer.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(!splash.isFinishing());

        older.findViewById(R.id.btn_1).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
