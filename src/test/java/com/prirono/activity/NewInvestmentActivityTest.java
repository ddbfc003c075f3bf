/*
 * Covers the New Investment screen for collector C001: picking a member and the RD12 scheme,
 * asking for the maturity of an amount, choosing joint holders and savings payment, and saving the
 * policy. fill() brings the screen to a picked member, RD12 and a requested maturity. The other
 * helpers switch the payment mode or the account type on top of that state. One test follows a
 * saved joint policy on to the RD Renewal screen and checks the savings balance its first deposit
 * came from. The rest probe the refusals on save: no maturity for the current amount, an unknown
 * joint code, a short or failed balance, and schemes that never loaded.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewInvestmentActivityTest extends AppTest {

    /**
     * Selects by label rather than position. It scans every item, so if a label appears twice the
     * last match wins. The assertion makes a missing label fail here rather than in a later wait.
     */
    private static void select(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
        assertEquals(item, s.getSelectedItem());
    }

    /** Opens the tile, picks the member, and RD12 with its maturity for the amount. */
    private static NewInvestmentActivity fill(String member, String amount) {
        NewInvestmentActivity screen = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "New Investment");
        Spinner schemes = screen.findViewById(R.id.spin_scheme_name);
        // Eight members, Daily mode and a shown member code mean the screen's initial member and
        // scheme loads are done before any selection is made.
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spin_member)).getCount() == 8 && text(screen, R.id.tv_mode).equals("Daily")
                && !text(screen, R.id.tv_member_code).isEmpty());
        select(screen, R.id.spin_member, member);
        waitUntil(() -> text(screen, R.id.tv_member_name).equals(member));
        select(screen, R.id.spin_scheme_type, "RD");
        // Picking RD loads that type's schemes, and RD12 selected with Monthly mode shows the load
        // has finished.
        waitUntil(() -> "RD12".equals(schemes.getSelectedItem()) && text(screen, R.id.tv_mode).equals("Monthly"));
        type(screen, R.id.et_amount, amount);
        // btn_amount asks for the maturity of the typed amount. fill does not wait for the
        // figures, so each caller waits for or checks them itself.
        screen.findViewById(R.id.btn_amount).performClick();
        return screen;
    }

    private static void payFromSavings(NewInvestmentActivity screen) {
        select(screen, R.id.spin_pay_mode, "SBAccount");
        // The wait makes sure the balance lookup for the savings payment has finished before any
        // save reads it.
        waitUntil(() -> text(screen, R.id.tv_balance).equals("24000.00"));
    }

    private static void joint(NewInvestmentActivity screen, String code) {
        select(screen, R.id.acc_type, "Joint");
        EditText jointCode = screen.findViewById(R.id.tv_advisor_code);
        jointCode.setText(code);
        // The joint member lookup runs on IME_ACTION_NEXT. Callers wait for the name or the
        // not-found popup themselves.
        jointCode.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    @Test
    public void jointRdPolicyPaidFromSavingsIsStoredAndShowsItsNumber() {
        NewInvestmentActivity screen = fill("Lakshmi Nair", "500");
        assertEquals("New Investment", text(screen, R.id.tv_title));
        assertEquals("M003", text(screen, R.id.tv_member_code));
        assertEquals("Anu Nair 20 Daughter", text(screen, R.id.et_nom_name) + " " + text(screen, R.id.et_nom_age) + " "
                + ((Spinner) screen.findViewById(R.id.spin_nom_relation)).getSelectedItem());
        assertEquals("12", text(screen, R.id.tv_term));
        // For RD12 at 500 a month the deposit is 500 × 12 = 6000, and the maturity shown is
        // 6232.44.
        waitUntil(() -> text(screen, R.id.txt_mamount).equals("6232.44"));
        assertEquals("6000", text(screen, R.id.txt_deposit_amount));
        joint(screen, "M001");
        // M001 resolves to Sita Devi as the joint holder.
        waitUntil(() -> text(screen, R.id.tv_advisor_name).equals("Sita Devi"));
        payFromSavings(screen);
        screen.findViewById(R.id.btn_save).performClick();

        Dialog done = popup();
        assertEquals("Policy created Successfully!!", text(done, R.id.tv_popup_title));
        assertEquals("Your Policy No. is", text(done, R.id.tv_popup_message));
        // The result line of the popup carries the new policy number.
        assertEquals("P0009", text(done, R.id.tv_popup_result));
        done.findViewById(R.id.btn_1).performClick();
        assertTrue(screen.isFinishing());

        // The new policy is up for RD renewal, and its first deposit left the savings account.
        SubMenuActivity renewal = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Renewal");
        DailyRecurringRenewalActivity rd = openMenu(renewal, R.id.gv_sub_menu, "RD Renewal");
        // Two policies are listed for renewal, the new one under the member name Lakshmi Nair.
        waitUntil(() -> ((Spinner) rd.findViewById(R.id.spin_policy_no)).getCount() == 2);
        select(rd, R.id.spin_policy_no, "Lakshmi Nair");
        waitUntil(() -> text(rd, R.id.tv_plan_code).equals("RD12"));
        // The instalment is 500, and the 500 net deposited is the first deposit taken at creation.
        assertEquals("500 500 M003", text(rd, R.id.tv_policy_amount) + " " + text(rd, R.id.tv_net_deposited) + " "
                + text(rd, R.id.tv_member_code));
        select(rd, R.id.spin_pay_mode, "SBAccount");
        // The 24000.00 balance seen before the save, less the 500 first deposit, leaves 23500.00.
        waitUntil(() -> text(rd, R.id.tv_balance).equals("23500.00"));
    }

    @Test
    public void saveNeedsMaturityAValidJointMemberAndEnoughBalance() {
        // 550 is not a multiple of 100, so the maturity request in fill raises that popup and no
        // maturity is set. Save then reports the missing maturity.
        NewInvestmentActivity screen = fill("Arjun Yadav", "550");
        assertEquals("Amount must be a multiple of 100", text(popup(), R.id.tv_popup_title));
        popup().findViewById(R.id.btn_1).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("No maturity Amount", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_amount, "25000");
        screen.findViewById(R.id.btn_amount).performClick();
        // 25000 × 12 gives the 300000 deposit. That is more than the 24000.00 savings balance,
        // which the last save below relies on.
        waitUntil(() -> text(screen, R.id.txt_deposit_amount).equals("300000"));
        joint(screen, "M999");
        assertEquals("No Statement Found", text(popup(), R.id.tv_popup_title));
        popup().findViewById(R.id.btn_1).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // A joint code that found no member blocks the save with its own toast.
        assertEquals("Enter valid Joint Code", ShadowToast.getTextOfLatestToast());

        // Going back to Single takes the joint check out of the way, so the balance check is the
        // one left to fail.
        select(screen, R.id.acc_type, "Single");
        payFromSavings(screen);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsTheMaturityOfTheTypedAmountAndTakesANomineeWithoutAge() {
        NewInvestmentActivity screen = fill("Lakshmi Nair", "500");
        waitUntil(() -> text(screen, R.id.txt_mamount).equals("6232.44"));
        // A maturity computed for 500 does not count once the amount is 600. Save is refused until
        // the maturity is asked for again, giving 600 × 12 = 7200.
        type(screen, R.id.et_amount, "600");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("No maturity Amount", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_amount).performClick();
        waitUntil(() -> text(screen, R.id.txt_deposit_amount).equals("7200"));
        // An empty nominee age does not block the save.
        type(screen, R.id.et_nom_age, "");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Policy created Successfully!!", text(popup(), R.id.tv_popup_title));
    }

    @Test
    public void savingsPaymentNeedsTheBalanceOfThePickedAccount() throws Exception {
        NewInvestmentActivity screen = fill("Lakshmi Nair", "500");
        waitUntil(() -> text(screen, R.id.txt_mamount).equals("6232.44"));
        // The helper saves while the balance lookup for the second savings account fails. The
        // toast shows how the screen answers that failure.
        saveWhileTheSecondAccountsBalanceFails(screen);
        assertEquals("No Balance Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maturityWithoutLoadedSchemesAsksForOne() {
        MainActivity main = signIn("C001", "pass123");
        AdapterView<?> grid = main.findViewById(R.id.gv_main_list);
        // Waiting for the main grid shows sign-in has finished before the server stops. The New
        // Investment screen's own loads then fail with the Error in loading popup.
        waitUntil(() -> grid.getCount() > 0);
        server.stop();
        NewInvestmentActivity screen = openMenu(main, R.id.gv_main_list, "New Investment");
        popup("Error in loading");
        type(screen, R.id.et_amount, "500");
        screen.findViewById(R.id.btn_amount).performClick();
        // With no scheme loaded, the maturity request asks for one instead of sending.
        assertEquals("Select Scheme Name", ShadowToast.getTextOfLatestToast());
    }
}
