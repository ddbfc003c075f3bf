package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.utility.Utility;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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

    /** Signs in as C003, who collects no loan, opens the tile and waits for its empty loan list. */
    static <T extends Activity> T openTileWithoutLoans(String tile) {
        T screen = openMenu(signIn("C003", "pass345"), R.id.gv_main_list, tile);
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spin_loan_id)).getAdapter() != null);
        return screen;
    }

    /**
     * Picks print on the paid popup without storage access, lets the screen ask for it, grants it
     * as the system would, and returns the receipt that the saved popup names for that applicant.
     */
    static File printAfterGrant(Activity a, String applicant) {
        popup("EMI Paid Successfully").findViewById(R.id.btn_1).performClick();
        allowStorageWhenAsked(a);
        Dialog saved = popup("File generated Successfully!!!");
        File pdf = new File(a.getExternalFilesDir(null), "emi_pay_" + applicant + "_" + Utility.setCurrentDate("yyyyMMdd") + ".pdf");
        assertEquals("File saved to: " + pdf.getPath(), text(saved, R.id.tv_popup_message));
        return pdf;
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
