/*
 * Tests the incentive screen. The month spinner loads from the voucher-month request, Show fills a
 * header and a one-row list for the chosen month, and changing the month hides them again. A
 * collector with no incentive gets a popup and can try another month. A month list with an entry
 * lacking VMonth is served by a local HttpServer started after the shared test server is stopped.
 * The fake field holds that server so stopFake can stop it after the test, even a failed one.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.AppTest;
import com.prirono.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Voucher months, the chosen month's incentive, a month without one, and a month list with a bad entry. */
public class MyIncentiveActivityTest extends AppTest {

    /**
     * Set only by the malformed-list test and null otherwise, which stopFake checks for.
     */
    private HttpServer fake;

    @Test
    public void monthsLoadAndShowListsTheChosenMonthsIncentive() {
        MyIncentiveActivity incentive = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "My Incentive");
        Spinner months = incentive.findViewById(R.id.spin_vmonth);
        waitUntil(() -> months.getAdapter() != null);
        assertEquals(4, months.getAdapter().getCount());
        // The expected month is formatted in English, so the comparison does not depend on the
        // test machine's default locale.
        assertEquals(new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(new Date()), months.getSelectedItem());

        incentive.findViewById(R.id.btn_show).performClick();
        waitUntil(() -> incentive.findViewById(R.id.ll_header).getVisibility() == View.VISIBLE);
        RecyclerView rv = incentive.findViewById(R.id.rv_my_incentive);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(1, rv.getAdapter().getItemCount());
        View month = row(rv, 0);
        // today's renewal of 500 and EMI are C001's own business this month
        assertTrue(Double.parseDouble(text(month, R.id.tvSBusiness)) >= 500);
        assertTrue(Double.parseDouble(text(month, R.id.tvNetPayment)) > 0);

        // Selecting without animation and then idling the main looper runs the spinner's listener
        // before the next assertion.
        months.setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A new month hides the previous month's figures until Show is pressed again.
        assertEquals(View.GONE, incentive.findViewById(R.id.ll_header).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void aMonthWithoutIncentiveSaysSoAndStaysForAnotherMonth() {
        MyIncentiveActivity incentive = openMenu(signIn("C005", "pass567"), R.id.gv_main_list, "My Incentive");
        Spinner months = incentive.findViewById(R.id.spin_vmonth);
        waitUntil(() -> months.getAdapter() != null);
        incentive.findViewById(R.id.btn_show).performClick();
        Dialog none = popup();
        assertEquals("No Incentive Found", text(none, R.id.tv_popup_title));
        assertEquals(View.GONE, incentive.findViewById(R.id.rv_my_incentive).getVisibility());
        none.findViewById(R.id.btn_1).performClick();
        assertFalse(incentive.isFinishing());
        // The popup leaves the screen open, so another month can be tried, and it gets the same
        // answer.
        months.setSelection(1, false);
        incentive.findViewById(R.id.btn_show).performClick();
        assertEquals("No Incentive Found", text(popup(), R.id.tv_popup_title));
    }

    @Test
    public void aMonthListWithAnEntryLackingItsMonthIsReportedAndShowRefuses() throws Exception {
        server.stop();
        // The fake binds the port the app is pointed at, read from the prirono.port system
        // property with 8085 as the default, so the screen's request reaches it.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("prirono.port", 8085)), 0);
        // Only the month-list path is served, and its second entry has no VMonth.
        fake.createContext("/api/LOAD_VOUCHER_MONTH", ex -> {
            byte[] body = "{\"Error_Code\":0,\"IncentiveMonth\":[{\"VMonth\":\"Mar-2024\"},{}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        // The screen is built directly because sign-in would need endpoints the fake does not
        // serve.
        MyIncentiveActivity incentive = Robolectric.buildActivity(MyIncentiveActivity.class).setup().get();
        // Waits until the dialog shown for the month request has been dismissed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        incentive.findViewById(R.id.btn_show).performClick();
        // The bad entry gave an error toast while loading. The later Show press, with no usable
        // month, gave the second toast.
        assertTrue(ShadowToast.showedToast("Error in loading"));
        assertEquals("No Voucher Month Found", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void stopFake() {
        // Stops at once with no delay. A test that never made a fake skips this.
        if (fake != null) {
            fake.stop(0);
        }
    }
}
