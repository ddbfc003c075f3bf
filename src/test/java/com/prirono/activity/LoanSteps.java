package com.prirono.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirono.AppTest;
import com.prirono.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the loan screens' tests. */
public abstract class LoanSteps extends AppTest {

    /** Signs in as C001 and opens the tile; waits for the first loan's details and the branches. */
    static <T extends Activity> T openTile(String tile) {
        T screen = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, tile);
        waitUntil(() -> !text(screen, R.id.tv_name).isEmpty()
                && ((Spinner) screen.findViewById(R.id.spin_branch)).getCount() > 0);
        return screen;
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

    /** Signs in as C001 and opens Statement, then Loan Statement; waits for the first loan's rows. */
    static LoanStatementActivity openLoanStatement() {
        SubMenuActivity sub = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Statement");
        LoanStatementActivity statement = openMenu(sub, R.id.gv_sub_menu, "Loan Statement");
        waitUntil(() -> ((ListView) statement.findViewById(R.id.paid_list)).getAdapter() != null);
        return statement;
    }
}
