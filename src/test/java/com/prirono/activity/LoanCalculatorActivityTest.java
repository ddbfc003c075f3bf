/*
 * Exercises the loan calculator reached through the Calculator tile's sub-menu. For each interest
 * method it enters a rate, amount and term, gets the EMI from the server, then opens the
 * amortization dialog and checks its first and last rows. Other tests check three things: editing
 * any input or changing the scheme clears a shown EMI, the amortization button refuses until an
 * EMI exists, and a zero term finds no EMI. The helpers choose, enter and cell hide the spinner
 * wait, the typing and the row rendering.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoanCalculatorActivityTest extends LoanSteps {

    /**
     * Signs in as C001 and walks dashboard, then sub-menu, to reach the calculator.
     */
    private static LoanCalculatorActivity open() {
        SubMenuActivity sub = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Calculator");
        return openMenu(sub, R.id.gv_sub_menu, "Loan Calculator");
    }

    /** Selects a spinner entry and waits for its listener, which empties the inputs. */
    private static void choose(LoanCalculatorActivity calc, int spinner, int position) {
        // Typing a marker into the rate field gives the wait something to watch. The spinner's
        // listener empties the inputs, so an empty rate field means the listener has run. Without
        // the marker, an already empty field would end the wait before the listener fired.
        type(calc, R.id.et_roi, "x");
        ((Spinner) calc.findViewById(spinner)).setSelection(position);
        waitUntil(() -> text(calc, R.id.et_roi).isEmpty());
    }

    private static void enter(LoanCalculatorActivity calc, String roi, String amount, String term) {
        type(calc, R.id.et_roi, roi);
        type(calc, R.id.et_loan_amount, amount);
        type(calc, R.id.et_term, term);
    }

    private static String cell(ListView list, int row, int id) {
        // Renders one row through the list's adapter with no view to reuse, then reads the text of
        // the given child view.
        return text(list.getAdapter().getView(row, null, list), id);
    }

    @Test
    public void emiAndScheduleComeFromTheServerForEachInterestMethod() {
        LoanCalculatorActivity calc = open();
        assertEquals("Loan Calculator", text(calc, R.id.tv_title));
        choose(calc, R.id.spin_scheme, 2);
        assertEquals("Mly.", ((Spinner) calc.findViewById(R.id.spin_scheme)).getSelectedItem());
        // Each row is method, EMI and first-month interest for 12% on 12,000 over 12 months. Flat:
        // interest is 12,000 × 12% = 1,440, so the EMI is (12,000 + 1,440) / 12 = 1,120, with
        // 1,440 / 12 = 120 interest a month. Reducing: the first month's interest is 12,000 × 1% =
        // 120. Rule 78 puts 12/78 of 1,440 into month one, which is 221.54.
        String[][] expected = {{"Flat Interest", "1120", "120"}, {"Reducing Interest", "1066.19", "120"}, {"Rule 78", "1120", "221.54"}};
        // The loop runs from the last method down, so each choose call moves the spinner to a
        // different position. An Android spinner fires its listener only when the position
        // changes, and the wait in choose depends on that listener.
        for (int m = expected.length - 1; m >= 0; m--) {
            choose(calc, R.id.spin_roi_type, m);
            assertEquals(expected[m][0], ((Spinner) calc.findViewById(R.id.spin_roi_type)).getSelectedItem());
            enter(calc, "12", "12000", "12");
            calc.findViewById(R.id.btn_calculate).performClick();
            // The EMI arrives asynchronously, so the field is polled until it has text.
            waitUntil(() -> text(calc, R.id.tv_emi_amount).length() > 0);
            assertEquals(expected[m][1], text(calc, R.id.tv_emi_amount));

            calc.findViewById(R.id.btn_amortization).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.amortization_list);
            waitUntil(() -> list.getAdapter() != null);
            // A 12-month term gives twelve instalments, and the balance after the last one must be
            // zero.
            assertEquals(12, list.getAdapter().getCount());
            assertEquals("1", cell(list, 0, R.id.txt_emino));
            assertEquals(expected[m][1], cell(list, 0, R.id.txt_emi));
            assertEquals(expected[m][2], cell(list, 0, R.id.txt_interest));
            assertEquals("0", cell(list, 11, R.id.txt_balance));
            // Closes the schedule before the next method is chosen and calculated.
            dialog.findViewById(R.id.btn_ok).performClick();
        }
    }

    @Test
    public void anEditedRateAmountOrTermClearsTheEmiSoNoScheduleMixesOldAndNewFigures() {
        LoanCalculatorActivity calc = open();
        // Each field in turn is changed after a successful calculation, and every such change must
        // blank the EMI.
        for (int field : new int[]{R.id.et_roi, R.id.et_loan_amount, R.id.et_term}) {
            enter(calc, "12", "12000", "12");
            calc.findViewById(R.id.btn_calculate).performClick();
            waitUntil(() -> text(calc, R.id.tv_emi_amount).length() > 0);
            type(calc, field, "24");
            assertEquals("", text(calc, R.id.tv_emi_amount));
        }
        // After the last edit no EMI is shown, so the schedule request is refused instead of being
        // built from stale figures.
        calc.findViewById(R.id.btn_amortization).performClick();
        assertEquals("Calculate EMI", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputsAreRequiredAChangedModeClearsTheEmiAndBadTermsFindNoEmi() {
        LoanCalculatorActivity calc = open();
        // With every field empty, the rate is checked first and the error lands on it.
        calc.findViewById(R.id.btn_calculate).performClick();
        assertEquals("Enter ROI", ((EditText) calc.findViewById(R.id.et_roi)).getError().toString());

        enter(calc, "12", "12000", "12");
        // Filled inputs alone are not enough: the schedule needs a calculated EMI.
        calc.findViewById(R.id.btn_amortization).performClick();
        assertEquals("Calculate EMI", ShadowToast.getTextOfLatestToast());
        calc.findViewById(R.id.btn_calculate).performClick();
        waitUntil(() -> text(calc, R.id.tv_emi_amount).length() > 0);

        // The scheme listener clears the EMI and all the inputs, not only the rate that choose
        // watches.
        choose(calc, R.id.spin_scheme, 1);
        assertEquals("", text(calc, R.id.tv_emi_amount));
        assertEquals("", text(calc, R.id.et_loan_amount));

        // With a zero term the server finds no EMI. The popup reports this and the EMI field stays
        // empty.
        enter(calc, "12", "12000", "0");
        calc.findViewById(R.id.btn_calculate).performClick();
        popup("No Details Found");
        assertEquals("", text(calc, R.id.tv_emi_amount));
    }
}
