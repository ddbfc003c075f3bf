package com.prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.prirono.activity.LogActivity;
import com.prirono.activity.MainActivity;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.VolleyRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SocietyServer;

/**
 * Base of the app's tests: each test gets the replacement server from stubs/server, started fresh
 * from its seed data on the port that the build gives ServiceConnector's base address (or, when the
 * build says so, the one already running there), and helpers that walk the app the way a collector does, waiting for
 * the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SocietyServer server;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the roots it read in a static cache, while each test has its own files
        // folder: forget them, so that each test's PDF receipts are found.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        if (!Boolean.getBoolean("prirono.runningServer")) {
            server = SocietyServer.start(Integer.getInteger("prirono.port", 8085));
        }
    }

    @After
    public void stopServer() {
        // A request still on its way must not answer into the next test's screens.
        RequestQueue queue = ReflectionHelpers.getStaticField(VolleyRequest.class, "requestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The server's seed data, to change and hand to restartServer. */
    protected static JSONObject seed() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
    }

    /** Restarts the server on its port, fresh from the given seed data. */
    protected void restartServer(JSONObject seed) throws Exception {
        Path copy = Files.createTempFile("seed", ".json");
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        copy.toFile().deleteOnExit();
        server.stop();
        server = SocietyServer.start(Integer.getInteger("prirono.port", 8085), copy.toString());
    }

    /** Runs the main looper until the condition holds, or fails after 15 seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in on the sign-in screen and returns the dashboard it opens. */
    protected static MainActivity signIn(String code, String password) {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        type(log, R.id.edit_code, code);
        type(log, R.id.edit_password, password);
        log.findViewById(R.id.li_login).performClick();
        return next(log);
    }

    /** Taps the tile or sub-menu item with that name in a menu grid and returns the screen it opens. */
    protected static <T extends Activity> T openMenu(Activity menu, int gridId, String name) {
        AdapterView<?> grid = menu.findViewById(gridId);
        waitUntil(() -> position(grid.getAdapter(), name) >= 0);
        Adapter adapter = grid.getAdapter();
        adapter.getView(position(adapter, name), null, grid).performClick();
        return next(menu);
    }

    private static int position(Adapter adapter, String name) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tile = adapter.getView(i, null, null);
            if (name.equals(text(tile, R.id.tv_menu))) {
                return i;
            }
        }
        return -1;
    }

    /** Posts a form to the server's address, as the app would, and returns the answer. */
    protected static String post(String address, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(ServiceConnector.BASE_URL + address).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * On a screen that pays from savings: opens a second savings account for C001, pays from the
     * first, then with the server gone picks the second, whose balance so fails to load, and saves.
     */
    protected void saveWhileTheSecondAccountsBalanceFails(Activity screen) throws Exception {
        post("INSERT_SB_ACCOUNT", "SchemeCode", "SB01", "MemberCode", "M101", "UserId", "C001", "OpAmt", "500");
        ((Spinner) screen.findViewById(R.id.spin_pay_mode)).setSelection(1);
        waitUntil(() -> text(screen, R.id.tv_balance).equals("24000.00"));
        server.stop();
        ((Spinner) screen.findViewById(R.id.spin_sb_account)).setSelection(1);
        popup("Error in loading");
        screen.findViewById(R.id.btn_save).performClick();
    }

    /** Answers the storage explanation with OK, then grants what the screen asks for, as the system would. */
    protected static void allowStorageWhenAsked(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(screen).getLastRequestedPermission() != null);
        // The request started the system's permission screen; take it off, so next() finds the app's own.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        String[] storage = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for a popup, not the progress dialog of a running request, and returns it. */
    protected static Dialog popup() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Waits for an app popup with that title among the shown dialogs and returns it. */
    protected static Dialog popup(String title) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.tv_popup_title) != null && title.equals(text(d, R.id.tv_popup_title))));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.tv_popup_title) != null && title.equals(text(d, R.id.tv_popup_title))).findFirst().get();
    }

    /** Types a value into a field of a screen. */
    protected static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** The row view at a position, built and bound by the list's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of a view in a popup. */
    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of a view on a screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a view in a row or another view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
