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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.SocietyServer;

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
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        seed.put("appVersion", "99.0");
        Path copy = Files.createTempFile("seed", ".json");
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        int port = Integer.getInteger("prirono.port", 8085);
        server.stop();
        server = SocietyServer.start(port, copy.toString());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog older = popup();
        assertEquals("Older version", text(older, R.id.tv_popup_title));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(!splash.isFinishing());

        older.findViewById(R.id.btn_1).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Files.delete(copy);
    }
}
