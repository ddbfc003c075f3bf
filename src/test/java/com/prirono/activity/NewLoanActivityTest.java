/*
 * Tests the New Loan screen for collector C001: loading members and loan plans, checking an amount
 * against the chosen plan and term to get its EMI and charges, looking up a guarantor, and saving
 * the request. Most tests start from openForArjunDaily, which waits out the default member and
 * monthly plan before switching to the second member and the daily plan. Field errors, toasts and
 * popups show which check stopped a check or a save. A saved loan is then found again on the
 * Regular EMI screen. One test gives the server a plan with no terms, then stops the server to
 * reach the empty-plan and failed-lookup paths.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.prirono.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewLoanActivityTest extends LoanSteps {

    /** Opens New Loan as C001 and picks Arjun Yadav and the Daily Business Loan plan. */
    private static NewLoanActivity openForArjunDaily() {
        NewLoanActivity loan = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "New Loan");
        Spinner terms = loan.findViewById(R.id.spin_plan_term);
        // Waiting for the defaults, M001 with a monthly plan of three terms, means the picks below
        // are made after the screen's initial loads.
        waitUntil(() -> text(loan, R.id.tv_member_code).equals("M001") && text(loan, R.id.tv_mode).equals("Mly.")
                && terms.getAdapter() != null && terms.getAdapter().getCount() == 3);
        ((Spinner) loan.findViewById(R.id.spin_member)).setSelection(1);
        ((Spinner) loan.findViewById(R.id.spin_plan_name)).setSelection(1);
        // Position 1 in each list is Arjun Yadav, M002, and a daily plan with two terms. Both must
        // show before the helper returns.
        waitUntil(() -> text(loan, R.id.tv_member_code).equals("M002") && text(loan, R.id.tv_mode).equals("Dly.")
                && terms.getAdapter().getCount() == 2);
        return loan;
    }

    /**
     * Returns the field's error text, or null when none is set, so tests can compare it directly
     * with assertEquals.
     */
    private static String error(NewLoanActivity loan, int id) {
        CharSequence e = ((EditText) loan.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void loanForTheChosenMemberAndPlanIsCheckedPricedAndStored() {
        NewLoanActivity loan = openForArjunDaily();
        assertEquals("New Loan", text(loan, R.id.tv_title));
        assertEquals("B01", text(loan, R.id.tv_branch_code));
        assertEquals("Main Branch", text(loan, R.id.tv_branch_name));
        assertEquals("Arjun Yadav", text(loan, R.id.tv_member_name));
        assertEquals("Hari Yadav", text(loan, R.id.tv_relative_details));
        assertEquals("9812300002", text(loan, R.id.edit_mb_no));
        assertEquals("18", text(loan, R.id.tv_roi));
        assertEquals("Flat Interest", text(loan, R.id.tv_roi_type));
        assertEquals("3", ((Spinner) loan.findViewById(R.id.spin_plan_term)).getSelectedItem());

        // 60000 is refused by the check for this plan, and the popup is dismissed before a valid
        // amount is tried.
        type(loan, R.id.et_amount, "60000");
        loan.findViewById(R.id.btn_amount).performClick();
        popup("Enter Valid Loan Amount").findViewById(R.id.btn_1).performClick();

        type(loan, R.id.et_amount, "10000");
        loan.findViewById(R.id.btn_amount).performClick();
        waitUntil(() -> text(loan, R.id.tv_emi).length() > 0);
        // At 10000 on the daily plan, 18 flat for term 3, the screen shows EMI 114.84. tv_pf shows
        // 200 and tv_gst 36, which is 18% of 200. The legal and insurance charges are 0.
        assertEquals("114.84", text(loan, R.id.tv_emi));
        assertEquals("200", text(loan, R.id.tv_pf));
        assertEquals("36", text(loan, R.id.tv_gst));
        assertEquals("0", text(loan, R.id.tv_legal));
        assertEquals("0", text(loan, R.id.tv_insurance));

        type(loan, R.id.et_guarantor_code, "M001");
        ((EditText) loan.findViewById(R.id.et_guarantor_code)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitUntil(() -> text(loan, R.id.tv_guarantor_name).equals("Sita Devi"));
        type(loan, R.id.et_security_detaails, "Shop deed");
        type(loan, R.id.et_loan_purpose, "New stock");
        loan.findViewById(R.id.btn_save).performClick();
        Dialog done = popup("Loan Request Successfully!!");
        assertEquals("Your Loan Id is", text(done, R.id.tv_popup_message));
        // The result line of the popup carries the new loan id.
        assertEquals("L0006", text(done, R.id.tv_popup_result));
        done.findViewById(R.id.btn_1).performClick();
        assertTrue(loan.isFinishing());

        // The new loan is the collector's third regular loan, with the terms it was priced on.
        RegularEmiActivity emi = openTile("Regular EMI");
        ((Spinner) emi.findViewById(R.id.spin_loan_id)).setSelection(2);
        // Position 2 picks the third regular loan. Its amount, member, plan and EMI match what was
        // priced above.
        waitUntil(() -> text(emi, R.id.tv_loan_amount).equals("10000"));
        assertEquals("Arjun Yadav", text(emi, R.id.tv_name));
        assertEquals("Daily Business Loan", text(emi, R.id.tv_plan_name));
        assertEquals("114.84", text(emi, R.id.tv_emi_amount));
    }

    @Test
    public void missingFieldsStopTheSaveAndTheServerRefusesAnAmountOutsideThePlan() {
        NewLoanActivity loan = openForArjunDaily();
        // Checking with no amount typed sets a field error and sends nothing.
        loan.findViewById(R.id.btn_amount).performClick();
        assertEquals("Enter Amount", error(loan, R.id.et_amount));

        // The save reports one missing field at a time, in the order security details, loan
        // purpose, amount. Each is filled in turn to reach the next.
        loan.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Security Details", error(loan, R.id.et_security_detaails));
        type(loan, R.id.et_security_detaails, "Shop deed");
        loan.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Loan Purpose", error(loan, R.id.et_loan_purpose));
        type(loan, R.id.et_loan_purpose, "New stock");
        loan.findViewById(R.id.btn_save).performClick();
        // The save uses its own wording for an empty amount, unlike the Enter Amount error from
        // the check button.
        assertEquals("Enter Loan Amount", error(loan, R.id.et_amount));

        // A priced amount that is then edited loses its EMI and charges.
        type(loan, R.id.et_amount, "10000");
        loan.findViewById(R.id.btn_amount).performClick();
        waitUntil(() -> text(loan, R.id.tv_emi).length() > 0);
        // Editing the amount after a successful check clears the EMI and charges shown for the old
        // amount.
        type(loan, R.id.et_amount, "90000");
        assertEquals("", text(loan, R.id.tv_emi));
        assertEquals("", text(loan, R.id.tv_pf));

        // Saved without a passing amount check, nothing is sent: neither after an edit nor after
        // the society refuses the amount.
        loan.findViewById(R.id.btn_save).performClick();
        // With no passing check for the current amount, save marks the field Check Amount instead
        // of sending.
        assertEquals("Check Amount", error(loan, R.id.et_amount));
        loan.findViewById(R.id.btn_amount).performClick();
        popup("Enter Valid Loan Amount").findViewById(R.id.btn_1).performClick();
        // After the refused check, a save raises no dialog, so no request was sent.
        ShadowDialog.reset();
        loan.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noTermNoPlanOrAFailedMemberLookupStopsTheCheckOrTheSave() throws Exception {
        // The society offers the Overdraft Loan with no term yet.
        JSONObject seed = seed();
        // restartServer starts the server with the changed seed, so plan index 3 now comes with an
        // empty terms array.
        seed.getJSONArray("loanPlans").getJSONObject(3).put("terms", new JSONArray());
        restartServer(seed);
        NewLoanActivity loan = openForArjunDaily();
        Spinner terms = loan.findViewById(R.id.spin_plan_term);
        ((Spinner) loan.findViewById(R.id.spin_plan_name)).setSelection(3);
        // Monthly mode with zero terms shows that plan 3 is selected and its empty term list has
        // loaded.
        waitUntil(() -> text(loan, R.id.tv_mode).equals("Mly.") && terms.getAdapter().getCount() == 0);
        type(loan, R.id.et_amount, "10000");
        loan.findViewById(R.id.btn_amount).performClick();
        assertEquals("Select Plan and Term", ShadowToast.getTextOfLatestToast());

        // The next member's details cannot be had, so no member code is left to save the loan for.
        server.stop();
        ((Spinner) loan.findViewById(R.id.spin_member)).setSelection(0);
        // Once the server has stopped, choosing member 0 makes its detail lookup fail, which
        // raises this popup and empties the member code.
        popup("Error in loading").findViewById(R.id.btn_1).performClick();
        assertEquals("", text(loan, R.id.tv_member_code));
        loan.findViewById(R.id.btn_save).performClick();
        assertEquals("Select Member", ShadowToast.getTextOfLatestToast());

        // A New Loan screen whose plan list cannot load has no plan to check the amount for.
        NewLoanActivity offline = Robolectric.buildActivity(NewLoanActivity.class).setup().get();
        type(offline, R.id.et_amount, "10000");
        offline.findViewById(R.id.btn_amount).performClick();
        // With no plan loaded, the check answers with the same toast as for a termless plan.
        assertEquals("Select Plan and Term", ShadowToast.getTextOfLatestToast());
    }
}
