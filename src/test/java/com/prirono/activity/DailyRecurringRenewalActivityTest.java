/*
 * Exercises the screen shared by Daily and RD renewal, opened through the Renewal sub-menu by item
 * name. Daily renewal accepts a typed amount in whole instalments up to the amount due. RD renewal
 * fixes the amount at one instalment and here pays it from savings. Each saved payment is followed
 * into the DRD statement screen or the screen's own policy statement dialog. statementRow flattens
 * a row to instalment number, date, amount and balance so a single string comparison checks it.
 * answer waits for a popup by title and taps one of its two buttons.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.model.PolicyStatementData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DailyRecurringRenewalActivityTest extends AppTest {

    /**
     * Waits for the name and the branch list so each test starts on a filled form for the first
     * policy.
     */
    private static DailyRecurringRenewalActivity open(String item) {
        SubMenuActivity renewal = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Renewal");
        DailyRecurringRenewalActivity screen = openMenu(renewal, R.id.gv_sub_menu, item);
        waitUntil(() -> !text(screen, R.id.tv_name).isEmpty() && ((Spinner) screen.findViewById(R.id.spin_branch)).getCount() > 0);
        return screen;
    }

    /** Taps the first or second button of the popup whose title is given, after waiting for it. */
    private static Dialog answer(String title, boolean first) {
        Dialog d = popup(title);
        // btn_1 accepts the popup's offer and btn_2 declines it.
        d.findViewById(first ? R.id.btn_1 : R.id.btn_2).performClick();
        return d;
    }

    private static String statementRow(ListView list, int i) {
        // Joins the row's fields with spaces, so a row for instalment 4 paid today reads like "4
        // dd/MM/yyyy 1000 4000".
        PolicyStatementData r = (PolicyStatementData) list.getAdapter().getItem(i);
        return r.getInstNo() + " " + r.getPayDate() + " " + r.getAmount() + " " + r.getBalance();
    }

    @Test
    public void dailyRenewalOfThreeInstalmentsIsSavedPrintedAndInTheStatement() throws Exception {
        DailyRecurringRenewalActivity screen = open("Daily Renewal");
        assertEquals("Daily Renewal", text(screen, R.id.tv_title));
        assertEquals("Sita Devi", ((Spinner) screen.findViewById(R.id.spin_policy_no)).getSelectedItem());
        // Seeded figures: 100 per instalment, 2600 deposited so far and 500 due.
        assertEquals("100", text(screen, R.id.tv_policy_amount));
        assertEquals("2600", text(screen, R.id.tv_net_deposited));
        assertEquals("500", text(screen, R.id.tv_amount_due));
        assertTrue(screen.findViewById(R.id.et_amount).isEnabled());

        // 300 is three whole instalments of 100 and within the 500 due.
        type(screen, R.id.et_amount, "300");
        type(screen, R.id.et_remarks, "three days");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_save).performClick();
        // answer returns the dialog it tapped, so the message asking to print can still be read.
        assertEquals("Do you want to print?", text(answer("Renewal Paid Successfully", true), R.id.tv_popup_message));

        Dialog saved = answer("File generated Successfully!!!", true);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File pdf = new File(text(saved, R.id.tv_popup_message).replace("File saved to: ", ""));
        assertEquals("renewal_pay_P0001_" + today + ".pdf", pdf.getName());
        // ISO-8859-1 maps each byte to one character, so the file can be checked for the %PDF
        // header without decoding problems.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals("Renewal Payment Receipt",
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
        assertTrue(screen.isFinishing());

        // The DRD statement shows the payment as three instalments.
        SubMenuActivity statements = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Statement");
        RenewalStatementActivity st = openMenu(statements, R.id.gv_sub_menu, "DRD Statement");
        ListView list = st.findViewById(R.id.paid_list);
        // 26 earlier instalments (2600 at 100 each) plus the three new ones give 29 rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 29);
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        // Index 28 is instalment 29 with balance 2900, and index 26 is instalment 27 with 2700,
        // all dated today.
        assertEquals("29 " + day + " 100 2900", statementRow(list, 28));
        assertEquals("27 " + day + " 100 2700", statementRow(list, 26));
    }

    @Test
    public void rdRenewalPaysExactlyTheInstalmentFromSavings() {
        DailyRecurringRenewalActivity screen = open("RD Renewal");
        assertEquals("Arjun Yadav", ((Spinner) screen.findViewById(R.id.spin_policy_no)).getSelectedItem());
        // The RD amount is one instalment of 1000 and the field is disabled so it cannot change.
        assertEquals("1000", text(screen, R.id.et_amount));
        assertFalse(screen.findViewById(R.id.et_amount).isEnabled());
        assertEquals("1000", text(screen, R.id.tv_amount_due));
        assertEquals("3", text(screen, R.id.tv_last_inst_paid));
        assertEquals("20", text(screen, R.id.tv_late_fine));

        ((Spinner) screen.findViewById(R.id.spin_pay_mode)).setSelection(1);
        waitUntil(() -> text(screen, R.id.tv_balance).equals("24000.00"));
        type(screen, R.id.et_remarks, "month 4");
        screen.findViewById(R.id.btn_save).performClick();
        // Declining the print closes the flow without writing a receipt.
        answer("Renewal Paid Successfully", false);

        // The policy and the collector's savings account now show the payment.
        DailyRecurringRenewalActivity again = open("RD Renewal");
        // Three instalments of 1000 plus this one give 4000, and the savings balance drops from
        // 24000.00 to 23000.00.
        assertEquals("4000", text(again, R.id.tv_net_deposited));
        assertEquals("4", text(again, R.id.tv_last_inst_paid));
        ((Spinner) again.findViewById(R.id.spin_pay_mode)).setSelection(1);
        waitUntil(() -> text(again, R.id.tv_balance).equals("23000.00"));
        // The policy statement opens as a dialog holding its own list, whose last row is
        // instalment 4.
        again.findViewById(R.id.tv_policy_statement).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.paid_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertEquals("4 " + day + " 1000 4000", statementRow(list, 3));
    }

    @Test
    public void dailyAmountMustBeWholeInstalmentsWithinTheDueWithRemarks() {
        DailyRecurringRenewalActivity screen = open("Daily Renewal");
        TextView amount = screen.findViewById(R.id.et_amount);
        TextView remarks = screen.findViewById(R.id.et_remarks);
        // 250 is not a whole number of 100 instalments, so it fails before any other check; 0
        // fails with a message that differs only in case, and the assertions match each exactly.
        amount.setText("250");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter valid Amount", String.valueOf(amount.getError()));
        amount.setText("0");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Valid Amount", String.valueOf(amount.getError()));
        // 600 passes the instalment check but exceeds the 500 due, giving a toast instead of a
        // field error.
        amount.setText("600");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Amount is greater than Due Amount", ShadowToast.getTextOfLatestToast());
        amount.setText("500");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Remarks", String.valueOf(remarks.getError()));
        // The deposit is still 2600, so none of the rejected attempts was saved.
        assertEquals("2600", text(open("Daily Renewal"), R.id.tv_net_deposited));
    }

    @Test
    public void printAllowedOnlyAtTheRequestStillMakesTheReceipt() {
        DailyRecurringRenewalActivity screen = open("Daily Renewal");
        type(screen, R.id.et_remarks, "one day");
        screen.findViewById(R.id.btn_save).performClick();
        answer("Renewal Paid Successfully", true);
        // Storage is granted only at the request, after the print choice, and the receipt must
        // still be written.
        allowStorageWhenAsked(screen);
        File pdf = new File(text(answer("File generated Successfully!!!", true), R.id.tv_popup_message).replace("File saved to: ", ""));
        assertTrue(pdf.getName().startsWith("renewal_pay_P0001_") && pdf.length() > 0);
    }

    @Test
    public void savingsPaymentNeedsTheBalanceOfThePickedAccount() throws Exception {
        DailyRecurringRenewalActivity screen = open("RD Renewal");
        type(screen, R.id.et_remarks, "month 4");
        // When the balance lookup for the chosen account fails, the save stops with a toast.
        saveWhileTheSecondAccountsBalanceFails(screen);
        assertEquals("No Balance Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyStatementWithoutPoliciesAsksForOne() {
        SubMenuActivity renewal = openMenu(signIn("C003", "pass345"), R.id.gv_main_list, "Renewal");
        DailyRecurringRenewalActivity screen = openMenu(renewal, R.id.gv_sub_menu, "Daily Renewal");
        // Waits only for branches, since a collector without policies has no name to show.
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spin_branch)).getCount() > 0);
        screen.findViewById(R.id.tv_policy_statement).performClick();
        assertEquals("Select Policy No.", ShadowToast.getTextOfLatestToast());
    }
}
