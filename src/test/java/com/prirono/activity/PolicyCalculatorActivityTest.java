/*
 * Tests the Policy Calculator reached through the Calculator submenu. choose() waits for the four
 * plan types and the default scheme, then picks a type and a scheme and waits until that scheme's
 * term and mode show. calculate() types an amount and presses calculate. figures() joins deposit,
 * maturity and tv_mis_interest into one string, so a single assertion covers all three. The tests
 * cover a monthly-income scheme, the RD12 rules for multiples of 100 and for zero, figures
 * clearing on a scheme change, and a calculator whose schemes never loaded.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PolicyCalculatorActivityTest extends AppTest {

    private static String figures(Activity a) {
        // Joins the three figures in the order deposit, maturity, tv_mis_interest, separated by
        // single spaces.
        return text(a, R.id.txt_deposit_amount) + " " + text(a, R.id.txt_mamount) + " " + text(a, R.id.tv_mis_interest);
    }

    /** Opens the calculator and picks a plan type and scheme by position, waiting for each load. */
    private static PolicyCalculatorActivity choose(int type, String scheme, String termAndMode) {
        SubMenuActivity calculators = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Calculator");
        PolicyCalculatorActivity screen = openMenu(calculators, R.id.gv_sub_menu, "Policy Calculator");
        Spinner types = screen.findViewById(R.id.spin_scheme_type), schemes = screen.findViewById(R.id.spin_scheme_name);
        // Four types and Daily mode mean the default type and its first scheme have loaded.
        waitUntil(() -> types.getCount() == 4 && text(screen, R.id.tv_mode).equals("Daily"));
        types.setSelection(type);
        // DRD12 heads the default type's list, so a different first item shows the picked type's
        // schemes have replaced it.
        waitUntil(() -> schemes.getCount() > 0 && !"DRD12".equals(schemes.getItemAtPosition(0)));
        // Picks the scheme by label, and the last match wins if the label appears more than once.
        for (int i = 0; i < schemes.getCount(); i++) if (scheme.equals(schemes.getItemAtPosition(i))) schemes.setSelection(i);
        waitUntil(() -> (text(screen, R.id.tv_term) + " " + text(screen, R.id.tv_mode)).equals(termAndMode));
        return screen;
    }

    private static void calculate(PolicyCalculatorActivity screen, String amount) {
        type(screen, R.id.et_amount, amount);
        screen.findViewById(R.id.btn_calculate).performClick();
    }

    @Test
    public void calculatorShowsTheServersDepositMaturityAndMonthlyIncome() {
        // Type position 3 holds MIS24, with a 24 term and Single mode.
        PolicyCalculatorActivity screen = choose(3, "MIS24", "24 Single");
        assertEquals("Policy Calculator", text(screen, R.id.tv_title));
        calculate(screen, "20000");
        waitUntil(() -> !text(screen, R.id.txt_mamount).equals("0"));
        // For 20000 in MIS24 the deposit and maturity are both 20000 and the monthly figure is
        // 125, which is 125 × 12 / 20000 = 7.5% a year.
        assertEquals("20000 20000 125", figures(screen));
    }

    @Test
    public void amountsOutsideTheSchemeRulesAreRefused() {
        PolicyCalculatorActivity screen = choose(1, "RD12", "12 Monthly");
        calculate(screen, "500");
        waitUntil(() -> !text(screen, R.id.txt_mamount).equals("0"));
        // 500 a month for 12 months gives 6000 deposited, maturing at 6232.44, with 0 monthly
        // income.
        assertEquals("6000 6232.44 0", figures(screen));

        calculate(screen, "550");
        assertEquals("Amount must be a multiple of 100", text(popup(), R.id.tv_popup_title));
        // A refused amount leaves the previous figures in place.
        assertEquals("6000 6232.44 0", figures(screen));
        popup().findViewById(R.id.btn_1).performClick();

        calculate(screen, "0");
        // Zero is refused through a field error on the amount rather than a popup.
        assertEquals("Enter Valid Amount", String.valueOf(((TextView) screen.findViewById(R.id.et_amount)).getError()));
        // Another scheme clears the figures of the last one.
        ((Spinner) screen.findViewById(R.id.spin_scheme_name)).setSelection(1);
        // Scheme position 1 of this type has a 36 term, and picking it resets all three figures to
        // 0.
        waitUntil(() -> text(screen, R.id.tv_term).equals("36"));
        assertEquals("0 0 0", figures(screen));
    }

    @Test
    public void calculateWithoutLoadedSchemesAsksForOne() {
        SubMenuActivity calculators = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Calculator");
        AdapterView<?> grid = calculators.findViewById(R.id.gv_sub_menu);
        // Waiting for the submenu grid shows the server was reached before it stops, so only the
        // calculator's own loads fail.
        waitUntil(() -> grid.getCount() > 0);
        server.stop();
        PolicyCalculatorActivity screen = openMenu(calculators, R.id.gv_sub_menu, "Policy Calculator");
        popup("Error in loading");
        calculate(screen, "500");
        // With no scheme loaded, calculate asks for one through a toast instead of sending.
        assertEquals("Select Scheme Name", ShadowToast.getTextOfLatestToast());
    }
}
