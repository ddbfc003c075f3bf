package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.services.ServiceConnector;
import com.prirono.utility.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RegularEmiActivityTest extends AppTest {

    /** Signs in as C001 and opens the tile; waits for the first loan's details. */
    static <T extends Activity> T openTile(String tile) {
        T screen = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, tile);
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_name)).getText().length() > 0);
        return screen;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Waits for an app popup with that title and returns it. */
    static Dialog popup(String title) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.tv_popup_title) != null && title.equals(text(d, R.id.tv_popup_title))));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.tv_popup_title) != null && title.equals(text(d, R.id.tv_popup_title))).findFirst().get();
    }

    /** Opens the screen's EMI statement dialog and returns its rows, then closes it. */
    static int statementRows(Activity a) {
        a.findViewById(R.id.tv_emi_statement).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.paid_list) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.paid_list)).getAdapter() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        int rows = ((ListView) d.findViewById(R.id.paid_list)).getAdapter().getCount();
        d.findViewById(R.id.btn_ok).performClick();
        return rows;
    }

    /** Switches the pay mode to SBAccount and waits for the balance. */
    static void payFromSavings(Activity a) {
        ((Spinner) a.findViewById(R.id.spin_pay_mode)).setSelection(1);
        waitUntil(() -> text(a, R.id.tv_balance).length() > 0);
    }

    /** Posts a form to the server's address, as the app would. */
    static void post(String address, String... kv) throws Exception {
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
        c.getInputStream().close();
    }

    @Test
    public void cashEmiIsSavedShownInTheStatementAndPrintedAsReceipt() {
        RegularEmiActivity emi = openTile("Regular EMI");
        assertEquals("Regular EMI", text(emi, R.id.tv_title));
        assertEquals("Sita Devi", text(emi, R.id.tv_name));
        assertEquals("M001", text(emi, R.id.tv_member_code));
        String amount = text(emi, R.id.tv_emi_amount);
        assertEquals(amount, text(emi, R.id.et_amount));
        double deposited = Double.parseDouble(text(emi, R.id.tv_net_deposited));
        int rows = statementRows(emi);
        assertEquals(3, rows);

        type(emi, R.id.et_remarks, "April EMI");
        emi.findViewById(R.id.btn_save).performClick();
        Dialog paid = popup("EMI Paid Successfully");
        assertEquals("Do you want to print?", text(paid, R.id.tv_popup_message));
        shadowOf(emi.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paid.findViewById(R.id.btn_1).performClick();

        Dialog saved = popup("File generated Successfully!!!");
        File pdf = new File(emi.getExternalFilesDir(null),
                "emi_pay_Sita Devi_" + Utility.setCurrentDate("yyyyMMdd") + ".pdf");
        assertEquals("File saved to: " + pdf.getPath(), text(saved, R.id.tv_popup_message));
        assertTrue(pdf.length() > 0);
        NotificationManager nm = (NotificationManager) emi.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("EMI Payment Receipt", shadowOf(n).getContentTitle().toString());
        saved.findViewById(R.id.btn_1).performClick();
        assertTrue(emi.isFinishing());

        // The payment is in the loan's statement and its dues, as the app shows them again.
        RegularEmiActivity again = openTile("Regular EMI");
        assertEquals(deposited + Double.parseDouble(amount), Double.parseDouble(text(again, R.id.tv_net_deposited)), 0.01);
        assertEquals(rows + 1, statementRows(again));
    }

    @Test
    public void amountsBelowTheEmiAboveTheDueOrBeyondTheSavingsAreRefused() throws Exception {
        RegularEmiActivity emi = openTile("Regular EMI");
        double due = Double.parseDouble(text(emi, R.id.tv_amount_due));
        double each = Double.parseDouble(text(emi, R.id.tv_emi_amount));
        type(emi, R.id.et_remarks, "checks");

        type(emi, R.id.et_amount, String.valueOf(each - 1));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter valid Amount", ((EditText) emi.findViewById(R.id.et_amount)).getError().toString());

        type(emi, R.id.et_amount, String.valueOf(due + 1));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Amount is greater than Due Amount", ShadowToast.getTextOfLatestToast());

        // The collector's own savings account is drawn down below the EMI first.
        post("INSERT_SB_TRANSACTION", "AccountNo", "SB0001", "UserId", "C001", "Amount", "23500", "TxnType", "Withdrawal");
        payFromSavings(emi);
        assertEquals("500.00", text(emi, R.id.tv_balance));
        type(emi, R.id.et_amount, text(emi, R.id.tv_emi_amount));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());

        assertEquals(3, statementRows(emi));
        assertFalse(emi.isFinishing());
    }

    @Test
    public void savingsPaymentDebitsTheAccountAndNoLeavesTheScreen() {
        RegularEmiActivity emi = openTile("Regular EMI");
        payFromSavings(emi);
        double balance = Double.parseDouble(text(emi, R.id.tv_balance));
        double amount = Double.parseDouble(text(emi, R.id.et_amount));
        type(emi, R.id.et_remarks, "from savings");
        emi.findViewById(R.id.btn_save).performClick();
        Dialog paid = popup("EMI Paid Successfully");
        paid.findViewById(R.id.btn_2).performClick();
        assertTrue(emi.isFinishing());

        RegularEmiActivity again = openTile("Regular EMI");
        payFromSavings(again);
        assertEquals(balance - amount, Double.parseDouble(text(again, R.id.tv_balance)), 0.001);
    }
}
