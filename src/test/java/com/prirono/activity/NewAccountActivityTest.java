/*
 * Drives the savings New Account form, which is reached from the main menu through the Savings
 * submenu. The helpers open the form and wait for its default member and plan to fill in. They
 * move a spinner and then idle the main looper so its selection callback runs. They clear the
 * recorded dialogs before a submit, so the popup read afterwards is the one that submit raised.
 * The tests cover a full account creation that is then found on the SB Transaction screen, and the
 * field checks that stop a submit before any dialog appears. They also cover the society refusing
 * an amount below the plan minimum, and a form whose member and plan lists never loaded.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewAccountActivityTest extends AppTest {

    /**
     * Returns the form only once both the first member's name and the first plan's amount show, so
     * every test starts from the same loaded default.
     */
    private NewAccountActivity openNewAccount() {
        MainActivity main = signIn("C001", "pass123");
        SubMenuActivity savings = openMenu(main, R.id.gv_main_list, "Savings");
        NewAccountActivity form = openMenu(savings, R.id.gv_sub_menu, "New Account");
        // the first member (M001) and the first plan (SB01) are picked and filled in by themselves
        waitUntil(() -> text(form, R.id.tv_member_name).equals("Sita Devi") && text(form, R.id.edit_pay_amount).equals("500"));
        return form;
    }

    /**
     * Idling the main looper after setSelection lets the spinner's selection callback act before
     * the caller asserts on the fields it fills.
     */
    private static void select(NewAccountActivity form, int spinnerId, int position) {
        ((Spinner) form.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clearing ShadowDialog first means popup() can only return a dialog raised by this submit,
     * not one left over from an earlier step.
     */
    private static Dialog submit(NewAccountActivity form) {
        ShadowDialog.reset();
        form.findViewById(R.id.btn_submit).performClick();
        return popup();
    }

    @Test
    public void openingAnAccountForAPickedMemberAndPlanStoresItAndShowsItsNumber() {
        NewAccountActivity form = openNewAccount();
        assertEquals("New Account", text(form, R.id.tv_title));
        assertEquals("B01", text(form, R.id.tv_branch_code));
        assertEquals("Ram Prasad", text(form, R.id.et_nom_name));
        assertEquals("Husband", ((Spinner) form.findViewById(R.id.spin_nom_relation)).getSelectedItem());

        // Position 2 picks the third member, whose details and nominee replace those of the
        // default member checked just above.
        select(form, R.id.spin_member, 2);
        waitUntil(() -> text(form, R.id.tv_member_name).equals("Lakshmi Nair"));
        assertEquals("Vijay Nair", text(form, R.id.tv_relative_details));
        assertEquals("9812300003", text(form, R.id.edit_mb_no));
        // Only the date part is fixed. The text after the last slash is expected to be the age,
        // which depends on today's date.
        assertTrue(text(form, R.id.edit_dob_age).startsWith("25/01/1978/"));
        assertEquals("9 Church Road, Rampur", text(form, R.id.edit_address));
        assertEquals("Anu Nair", text(form, R.id.et_nom_name));
        assertEquals("20", text(form, R.id.et_nom_age));
        assertEquals("Daughter", ((Spinner) form.findViewById(R.id.spin_nom_relation)).getSelectedItem());

        // Plan position 1 fills in 1000, which is later checked as the new account's balance.
        select(form, R.id.spin_plan, 1);
        waitUntil(() -> text(form, R.id.edit_pay_amount).equals("1000"));

        Dialog done = submit(form);
        assertEquals("Account created successfully!!!", text(done, R.id.tv_popup_title));
        // The result line of the popup carries the new account number.
        assertEquals("SB0005", text(done, R.id.tv_popup_result));
        done.findViewById(R.id.btn_1).performClick();
        // The popup's first button ends the form, so isFinishing becomes true.
        assertTrue(form.isFinishing());

        // the new account is among the collector's savings accounts, opened with its amount in cash
        MainActivity main = signIn("C001", "pass123");
        SubMenuActivity savings = openMenu(main, R.id.gv_main_list, "Savings");
        SavingsTransactionActivity sb = openMenu(savings, R.id.gv_sub_menu, "SB Transaction");
        Spinner accounts = sb.findViewById(R.id.spin_acc_name);
        // Three accounts are expected, with the new one at position 2 under the member's name. Its
        // balance of 1000 is the plan amount chosen above.
        waitUntil(() -> accounts.getCount() == 3);
        assertEquals("Lakshmi Nair", accounts.getItemAtPosition(2));
        accounts.setSelection(2);
        waitUntil(() -> text(sb, R.id.txt_bal).equals("1000"));
        assertEquals("M003", text(sb, R.id.tv_member_code));
    }

    @Test
    public void jointAndSurvivorNeedALookedUpJointMemberAndTheAmountIsRequired() {
        NewAccountActivity form = openNewAccount();
        // Account type positions 1 and 2 show the joint panel and position 0 hides it again, so
        // both directions of the toggle are checked.
        View joint = form.findViewById(R.id.ll_joint);
        assertEquals(View.GONE, joint.getVisibility());
        select(form, R.id.acc_type, 1);
        assertEquals(View.VISIBLE, joint.getVisibility());
        select(form, R.id.acc_type, 0);
        assertEquals(View.GONE, joint.getVisibility());
        select(form, R.id.acc_type, 2);
        assertEquals(View.VISIBLE, joint.getVisibility());

        EditText code = form.findViewById(R.id.tv_advisor_code);
        // With the joint panel shown and no code typed, submit only sets an error on the code
        // field and raises no dialog.
        ShadowDialog.reset();
        form.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Enter Code", code.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // an unknown code finds no one, so the joint name stays empty and the form is refused
        code.setText("M999");
        // Sending IME_ACTION_NEXT from the code field is what starts the member lookup. The popup
        // and the joint name that follow show its result.
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("No Statement Found", text(popup(), R.id.tv_popup_title));
        ShadowDialog.reset();
        form.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Enter Joint Applicant Name",
                ((TextView) form.findViewById(R.id.tv_advisor_name)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        code.setText("M002");
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // M002 resolves to Arjun Yadav, which fills the joint name so that check passes.
        waitUntil(() -> text(form, R.id.tv_advisor_name).equals("Arjun Yadav"));

        EditText amount = form.findViewById(R.id.edit_pay_amount);
        // The amount was filled by the plan, so it is emptied to reach the amount check.
        amount.setText("");
        ShadowDialog.reset();
        form.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter an Amount", amount.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // below the plan's minimum the society refuses the account
        amount.setText("499");
        // Here the popup reports the society's refusal, and its first button leaves the form open
        // for another try.
        Dialog refused = submit(form);
        assertEquals("Error in Transaction...", text(refused, R.id.tv_popup_result));
        refused.findViewById(R.id.btn_1).performClick();
        assertFalse(form.isFinishing());

        // At 500 the same form goes through, so 500 passes where 499 was refused.
        amount.setText("500");
        Dialog done = submit(form);
        assertEquals("SB0005", text(done, R.id.tv_popup_result));
    }

    @Test
    public void withTheMemberAndPlanListsUnloadedTheFormIsRefused() {
        SubMenuActivity savings = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Savings");
        // Waiting for the submenu grid to fill shows the server was reached before it stops. After
        // that, only the loads of the New Account form fail.
        waitUntil(() -> ((AdapterView<?>) savings.findViewById(R.id.gv_sub_menu)).getCount() > 0);
        server.stop();
        NewAccountActivity form = openMenu(savings, R.id.gv_sub_menu, "New Account");
        // An amount is typed so that the missing member and plan are what the submit reports.
        type(form, R.id.edit_pay_amount, "500");
        ShadowDialog.reset();
        form.findViewById(R.id.btn_submit).performClick();
        // This refusal comes as a toast, and no dialog follows it.
        assertEquals("Please select Member and Plan", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
