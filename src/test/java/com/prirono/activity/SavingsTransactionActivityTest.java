/*
 * Exercises the savings transaction screen. Each test signs in, opens SB Transaction and waits
 * until the balance text and the statement adapter are both in place. It then submits the form
 * through fill, which clicks the submit button and drains the main looper, so toasts, field errors
 * or the result popup exist before any assertion. A successful post closes the screen, so tests
 * reopen it to read the new balance and statement row. The balance passed to openSb is also the
 * wait condition, which makes each reopen check the stored balance too.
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavingsTransactionActivityTest extends AppTest {

    /** Opens SB Transaction from the Savings sub-menu; the first account (SB0001) loads by itself. */
    private SavingsTransactionActivity openSb(String balance) {
        MainActivity main = signIn("C001", "pass123");
        SubMenuActivity savings = openMenu(main, R.id.gv_main_list, "Savings");
        SavingsTransactionActivity sb = openMenu(savings, R.id.gv_sub_menu, "SB Transaction");
        RecyclerView statement = sb.findViewById(R.id.recycler_statement);
        // Waiting on the exact balance text, not merely a non-empty one, holds the call until this
        // account's details have loaded. A wrong expected balance therefore shows up here rather
        // than at a later assertion.
        waitUntil(() -> text(sb, R.id.txt_bal).equals(balance) && statement.getAdapter() != null);
        return sb;
    }

    /** The statement row at a position, as its adapter shows it. */
    private static String[] row(SavingsTransactionActivity sb, int position) {
        // Reads the bound item view at that position of the statement list.
        View line = row((RecyclerView) sb.findViewById(R.id.recycler_statement), position);
        String[] cells = new String[5];
        // Cells follow the order of ids. The tests read index 1 as the narration, 2 and 3 as the
        // two amount columns and 4 as the running balance.
        int[] ids = {R.id.item_trans, R.id.item_narra, R.id.item_debit, R.id.item_credit, R.id.item_payment};
        for (int i = 0; i < ids.length; i++) {
            cells[i] = text(line, ids[i]);
        }
        return cells;
    }

    private static int rows(SavingsTransactionActivity sb) {
        return ((RecyclerView) sb.findViewById(R.id.recycler_statement)).getAdapter().getItemCount();
    }

    private static void fill(SavingsTransactionActivity sb, int type, String forWhat, String amount, String remarks) {
        // A negative type leaves the radio group unset, so the submit reaches the missing-type
        // check.
        if (type >= 0) {
            ((RadioGroup) sb.findViewById(R.id.radio_tran_type)).getChildAt(type).performClick();
        }
        ((EditText) sb.findViewById(R.id.edt_payee_name)).setText(forWhat);
        ((EditText) sb.findViewById(R.id.edt_amount)).setText(amount);
        ((EditText) sb.findViewById(R.id.edt_remarks)).setText(remarks);
        // Clearing the recorded dialogs first lets callers assert that this submit raised none,
        // instead of seeing a popup left over from an earlier step.
        ShadowDialog.reset();
        sb.findViewById(R.id.btn_fund).performClick();
        // Runs the click handler and any main-thread work it queued, so the toast, field error or
        // popup is present when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the popup that answers the post and confirms it. */
    private static void confirmSuccess(SavingsTransactionActivity sb) {
        Dialog done = popup();
        assertEquals("Transaction Successful", text(done, R.id.tv_popup_result));
        done.findViewById(R.id.btn_1).performClick();
        // OK on the success popup finishes the screen, which is why the tests reopen it to see the
        // result.
        assertTrue(sb.isFinishing());
    }

    @Test
    public void aDepositAndAWithdrawalChangeTheBalanceAndTheStatement() {
        SavingsTransactionActivity sb = openSb("24000");
        assertEquals("SB Transaction", text(sb, R.id.tv_title));
        assertEquals("M101", text(sb, R.id.tv_member_code));
        assertEquals("Ravi Kumar", text(sb, R.id.txt_ac_name));
        // The account starts with three statement rows, and the last row's balance matches the
        // 24000 shown above.
        assertEquals(3, rows(sb));
        assertEquals("24000", row(sb, 2)[4]);

        // Type 0 is the first radio button, which acts as a deposit here; type 1 acts as a
        // withdrawal.
        fill(sb, 0, "Salary", "1500", "monthly saving");
        confirmSuccess(sb);

        // 24000 + 1500 = 25500, and the new row is appended at index 3.
        sb = openSb("25500");
        assertEquals(4, rows(sb));
        String[] deposit = row(sb, 3);
        // The narration joins the pay mode and the Transaction For text with " - ".
        assertEquals("Cash - Salary", deposit[1]);
        assertEquals("1500", deposit[2]);
        assertEquals("0", deposit[3]);
        assertEquals("25500", deposit[4]);

        fill(sb, 1, "Self", "500", "school fees");
        confirmSuccess(sb);

        // 25500 - 500 = 25000, shown in the fifth row.
        sb = openSb("25000");
        String[] withdrawal = row(sb, 4);
        assertEquals("0", withdrawal[2]);
        assertEquals("500", withdrawal[3]);
        assertEquals("25000", withdrawal[4]);
    }

    @Test
    public void incompleteFormsAndAWithdrawalBeyondTheBalanceAreRefused() {
        SavingsTransactionActivity sb = openSb("24000");

        fill(sb, -1, "Self", "100", "x");
        assertEquals("Please Select Transaction Type", ShadowToast.getTextOfLatestToast());
        fill(sb, 1, "", "100", "x");
        assertEquals("Please Enter Transaction For", ((EditText) sb.findViewById(R.id.edt_payee_name)).getError().toString());
        fill(sb, 1, "Self", "", "x");
        assertEquals("Please Enter Amount ", ((EditText) sb.findViewById(R.id.edt_amount)).getError().toString());
        fill(sb, 1, "Self", "100", "");
        assertEquals("Please Enter Remarks", ((EditText) sb.findViewById(R.id.edt_remarks)).getError().toString());
        // No popup appeared across the four refusals, so none of them was posted.
        assertNull(ShadowDialog.getLatestDialog());

        // 24001 is one more than the 24000 balance. The screen refuses it with its own message,
        // and OK leaves the screen open.
        fill(sb, 1, "Self", "24001", "too much");
        Dialog refused = popup();
        assertEquals("You haven't sufficient balance to Withdrawal", text(refused, R.id.tv_popup_result));
        refused.findViewById(R.id.btn_1).performClick();
        assertFalse(sb.isFinishing());

        // the whole balance may be drawn (on a second screen) ...
        SavingsTransactionActivity other = openSb("24000");
        // Drawing exactly the balance is allowed, so the screen's limit includes the balance
        // itself.
        fill(other, 1, "Self", "24000", "closing out");
        confirmSuccess(other);
        // ... after which the society refuses what the first screen's stale balance still allows
        fill(sb, 1, "Self", "100", "late");
        // The first screen still shows 24000, so it passes its own check. The post is then
        // refused, and the screen shows the generic error popup.
        assertEquals("Error in Transaction...", text(popup(), R.id.tv_popup_result));
        assertFalse(sb.isFinishing());

        // Withdrawing all 24000 leaves 0 and adds a fourth row with 24000 in the withdrawal
        // column.
        sb = openSb("0");
        assertEquals(4, rows(sb));
        assertEquals("24000", row(sb, 3)[3]);
    }

    @Test
    public void paiseInTheBalanceOrAmountAreWithdrawnAndAnAccountWhoseDetailsFailedIsNotPosted() throws Exception {
        // 50 paise were drawn from the account elsewhere.
        post("INSERT_SB_TRANSACTION", "AccountNo", "SB0001", "UserId", "C001", "Amount", "0.50", "TxnType", "Withdrawal");
        // 24000 - 0.50 = 23999.5, and the balance text drops the trailing zero.
        SavingsTransactionActivity sb = openSb("23999.5");
        // Withdrawing 100.50 from 23999.5 leaves 23899.
        fill(sb, 1, "Self", "100.50", "with paise");
        confirmSuccess(sb);

        sb = openSb("23899");
        // With the server stopped, selecting the second account makes its details fail to load.
        server.stop();
        ((Spinner) sb.findViewById(R.id.spin_acc_name)).setSelection(1);
        popup("Error in loading").findViewById(R.id.btn_1).performClick();
        // After the failed load the balance text is blank.
        assertEquals("", text(sb, R.id.txt_bal));
        fill(sb, 0, "Salary", "100", "to the second account");
        // After the failed load the screen treats no account as selected, so the form is refused
        // before anything is posted.
        assertEquals("Please Select Account", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
