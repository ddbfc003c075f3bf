/*
 * Drives the flexi renewal screen end to end under Robolectric against the server's seeded data.
 * Most tests reach the screen through open(), which signs in, walks the Renewal menu and waits for
 * the form to fill. A good save leads through a print popup to a receipt PDF named after the
 * policy and today's date. The test then signs in again and finds the payment as a new row in the
 * flexi statement. payFromSavings switches the pay mode and waits for the seeded savings balance
 * of 24000.00, so later checks against that balance see a loaded value.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnyAmountRenewalActivityTest extends AppTest {

    /**
     * Returns only once the name field has text and the branch spinner has entries, so no test
     * acts on a half-loaded form.
     */
    private static AnyAmountRenewalActivity open() {
        SubMenuActivity renewal = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Renewal");
        AnyAmountRenewalActivity screen = openMenu(renewal, R.id.gv_sub_menu, "Flexi Renewal");
        waitUntil(() -> !text(screen, R.id.tv_name).isEmpty() && ((Spinner) screen.findViewById(R.id.spin_branch)).getCount() > 0);
        return screen;
    }

    private static void payFromSavings(AnyAmountRenewalActivity screen) {
        ((Spinner) screen.findViewById(R.id.spin_pay_mode)).setSelection(1);
        waitUntil(() -> text(screen, R.id.tv_balance).equals("24000.00"));
    }

    @Test
    public void flexiRenewalOfAnyAmountIsSavedPrintedAndInTheFlexiStatement() {
        AnyAmountRenewalActivity screen = open();
        assertEquals("Flexi Renewal", text(screen, R.id.tv_title));
        assertEquals("Lakshmi Nair", ((Spinner) screen.findViewById(R.id.spin_policy_no)).getSelectedItem());
        assertEquals("500", text(screen, R.id.et_amount));
        assertEquals("1250", text(screen, R.id.tv_net_deposited));
        type(screen, R.id.et_amount, "777");
        type(screen, R.id.et_remarks, "odd amount");
        payFromSavings(screen);
        // Granting storage before the save lets printing write the file at once; the test further
        // down grants it only when the screen asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_save).performClick();

        waitUntil(() -> "Renewal Paid Successfully".equals(text(popup(), R.id.tv_popup_title)));
        popup().findViewById(R.id.btn_1).performClick();
        waitUntil(() -> "File generated Successfully!!!".equals(text(popup(), R.id.tv_popup_title)));
        // The popup message carries the saved path after a fixed prefix, so stripping the prefix
        // gives the file.
        File pdf = new File(text(popup(), R.id.tv_popup_message).replace("File saved to: ", ""));
        assertEquals("renewal_pay_P0003_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".pdf", pdf.getName());
        assertTrue(pdf.length() > 0);

        SubMenuActivity statements = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Statement");
        RenewalStatementActivity st = openMenu(statements, R.id.gv_sub_menu, "Flexi Statement");
        ListView list = st.findViewById(R.id.paid_list);
        waitUntil(() -> list.getAdapter() != null);
        // The statement now holds three rows, and the third, at index 2, is this payment: amount
        // 777 and running balance 2027, which is the earlier 1250 plus 777.
        assertEquals(3, list.getAdapter().getCount());
        PolicyStatementData row = (PolicyStatementData) list.getAdapter().getItem(2);
        assertEquals("777 2027", row.getAmount() + " " + row.getBalance());
    }

    @Test
    public void flexiAmountMustBePositiveWithinTheBalanceWithRemarks() {
        // Checks run in a fixed order: a zero amount sets a field error, 24001 exceeds the
        // 24000.00 balance and raises a toast, and 24000 without remarks flags the remarks field.
        AnyAmountRenewalActivity screen = open();
        TextView amount = screen.findViewById(R.id.et_amount);
        amount.setText("0");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter valid Amount", String.valueOf(amount.getError()));
        amount.setText("24001");
        payFromSavings(screen);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());
        amount.setText("24000");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Remarks", String.valueOf(((TextView) screen.findViewById(R.id.et_remarks)).getError()));
        // Reopening the screen still shows 1250 deposited, proving none of the rejected attempts
        // was saved.
        assertEquals("1250", text(open(), R.id.tv_net_deposited));
    }

    @Test
    public void printAllowedOnlyAtTheRequestStillMakesTheReceipt() {
        AnyAmountRenewalActivity screen = open();
        type(screen, R.id.et_remarks, "cash");
        screen.findViewById(R.id.btn_save).performClick();
        popup("Renewal Paid Successfully").findViewById(R.id.btn_1).performClick();
        // Storage is granted only at the request, after the print choice, and a non-empty receipt
        // must still be written.
        allowStorageWhenAsked(screen);
        File pdf = new File(text(popup("File generated Successfully!!!"), R.id.tv_popup_message).replace("File saved to: ", ""));
        assertTrue(pdf.getName().startsWith("renewal_pay_P0003_") && pdf.length() > 0);
    }

    @Test
    public void savingsPaymentNeedsTheBalanceOfThePickedAccount() throws Exception {
        AnyAmountRenewalActivity screen = open();
        type(screen, R.id.et_remarks, "second account");
        // When the balance lookup for the chosen account fails, the save must stop with a toast
        // rather than go ahead.
        saveWhileTheSecondAccountsBalanceFails(screen);
        assertEquals("No Balance Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyStatementWithoutPoliciesAsksForOne() {
        SubMenuActivity renewal = openMenu(signIn("C003", "pass345"), R.id.gv_main_list, "Renewal");
        AnyAmountRenewalActivity screen = openMenu(renewal, R.id.gv_sub_menu, "Flexi Renewal");
        // Waits only for branches, since this collector has no policy to select and the name is
        // not expected to fill.
        waitUntil(() -> ((Spinner) screen.findViewById(R.id.spin_branch)).getCount() > 0);
        screen.findViewById(R.id.tv_policy_statement).performClick();
        assertEquals("Select Policy No.", ShadowToast.getTextOfLatestToast());
    }
}
