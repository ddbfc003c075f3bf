package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.services.ServiceConnector;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps shared by the loan screens' tests. */
public abstract class LoanSteps extends AppTest {

    /** Signs in as C001 and opens the tile; waits for the first loan's details and the branches. */
    static <T extends Activity> T openTile(String tile) {
        T screen = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, tile);
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_name)).getText().length() > 0
                && ((Spinner) screen.findViewById(R.id.spin_branch)).getCount() > 0);
        return screen;
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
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

    /** Signs in as C001 and opens Statement, then Loan Statement; waits for the first loan's rows. */
    static LoanStatementActivity openLoanStatement() {
        SubMenuActivity sub = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Statement");
        LoanStatementActivity statement = openMenu(sub, R.id.gv_sub_menu, "Loan Statement");
        waitUntil(() -> ((ListView) statement.findViewById(R.id.paid_list)).getAdapter() != null);
        return statement;
    }
}
