/*
 * Shows a splash screen with an animated GIF from the app assets, waits three seconds, then asks
 * the server whether this app version may be used. A background thread does the waiting and hands
 * control back to the UI thread, where serviceForVersionCheck sends the request if the
 * connectivity check passes. An Error_Code of zero leads to gotoHomeActivity, which opens
 * LogActivity and closes the splash. Any other code, or no connection, shows a one-button popup
 * whose button closes the activity.
 */
package com.prirono.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.common.util.IOUtils;
import com.prirono.PopUp.PopupCallBackButton;
import com.prirono.PopUp.PopupClass;
import com.prirono.R;
import com.prirono.services.Constants;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.ShowMessage;
import com.prirono.utility.Utility;
import com.prirono.utility.VolleyRequest;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    // Log tag.
    private static final String TAG = "SplashActivity";

    // Timer and views.
    private Thread timerThread;
    private GifImageView gifImageView;
    /**
     * Logo that gets the zoom-in animation just before the app moves on to the login screen.
     */
    private ImageView imageView_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        imageView_logo = findViewById(R.id.imageView_logo);
        gifImageView = findViewById(R.id.gifImageView);
        // try-with-resources closes the asset stream whether or not reading succeeds. A missing or
        // unreadable GIF is only logged, so the timer and version check still run, just without
        // the animation.
        try (InputStream inputStream = getAssets().open("curve_loading.gif")) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Timer thread that waits before checking the app version.
        timerThread = new Thread() {
            // Delay before the version check, in milliseconds (3000 ms = 3 s).
            private long _splashTime = 3000L;

            public void run() {
                try {
                    // waiting time 3 seconds.
                    synchronized (this) {
                        // wait needs this thread object's monitor, hence the synchronized block.
                        // Nothing calls notify on it, so it returns after the timeout unless the
                        // thread is interrupted.
                        wait(_splashTime);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the version check still runs after an interrupted wait.
                    // It is posted to the UI thread because it may show a dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            serviceForVersionCheck();
                        }
                    });
                }
            }
        };
        timerThread.start();
    }

    private void serviceForVersionCheck() {
        // CHECK INTERNET FIRST
        if (Utility.checkConnectivity(SplashActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            // The app's version constant is the only request parameter, and only the reply's
            // Error_Code decides the outcome.
            params.put("MobileVersion", Constants.APP_VERSION);
            new VolleyRequest(
                    SplashActivity.this,
                    ServiceConnector.VERSION_CHECK,
                    params, false,
                    response -> {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException if Error_Code is missing or not numeric.
                            // That exception is only logged, so the splash stays on screen with no
                            // popup and no navigation.
                            int errorCode = jsonObject.getInt("Error_Code");
                            if (errorCode == 0) {
                                gotoHomeActivity();
                            } else {
                                // SHOW DIALOG TO USER TO UPGRADE APP
                                PopupClass.showPopUpWithTitleMessageOneButton(SplashActivity.this,
                                        R.drawable.icon_cry_emoji,
                                        "OK", "", "Older version",
                                        "", "",
                                        new PopupCallBackButton() {
                                            @Override
                                            public void onFirstButtonClick() {
                                                finish();
                                            }

                                            @Override
                                            public void onSecondButtonClick() {

                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    },
                    error -> new ShowMessage(SplashActivity.this, error));
        } else {
            // Without connectivity no request is sent, and the popup's only button closes the
            // splash.
            PopupClass.showPopUpWithTitleMessageOneButton(SplashActivity.this,
                    R.drawable.no_internet,
                    "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            // NO INTERNET
                            finish();
                        }

                        @Override
                        public void onSecondButtonClick() {
                        }
                    });
        }
    }

    private void gotoHomeActivity()
    {
        Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        imageView_logo.startAnimation(animZoomIn);

        Intent intentLogin = new Intent(SplashActivity.this, LogActivity.class);
        startActivity(intentLogin);
        // finish drops the splash from the back stack, so Back from the login screen does not
        // return here.
        finish();
        // Called after startActivity and finish to replace the default transition with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

}
