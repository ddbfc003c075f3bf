/*
 * Tests the Regular EMI screen opened from its tile: paying an instalment in cash or from a
 * savings account, printing the receipt as a PDF, and the amount checks that stop a save. After a
 * save, the tests open the screen again and compare the net deposited total, the statement rows or
 * the savings balance, which shows the payment reached the server. The receipt test wraps the
 * activity's LayoutInflater factory to catch the receipt's loan-id view as it is inflated. It also
 * grants storage permission before printing starts.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirono.R;
import com.prirono.utility.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class RegularEmiActivityTest extends LoanSteps {

    @Test
    public void cashEmiIsSavedShownInTheStatementAndPrintedAsReceipt() {
        RegularEmiActivity emi = openTile("Regular EMI");
        assertEquals("Regular EMI", text(emi, R.id.tv_title));
        assertEquals("Sita Devi", text(emi, R.id.tv_name));
        assertEquals("M001", text(emi, R.id.tv_member_code));
        // The amount field starts at the EMI, so the EMI is the amount paid here.
        String amount = text(emi, R.id.tv_emi_amount);
        assertEquals(amount, text(emi, R.id.et_amount));
        double deposited = Double.parseDouble(text(emi, R.id.tv_net_deposited));
        // The loan has three statement rows before the payment, and the second visit expects one
        // more.
        int rows = statementRows(emi);
        assertEquals(3, rows);

        type(emi, R.id.et_remarks, "April EMI");
        emi.findViewById(R.id.btn_save).performClick();
        Dialog paid = popup("EMI Paid Successfully");
        assertEquals("Do you want to print?", text(paid, R.id.tv_popup_message));
        // Granting WRITE_EXTERNAL_STORAGE before pressing print takes the path where the
        // permission is already held.
        shadowOf(emi.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextView[] receiptLoanId = new TextView[1];
        LayoutInflater inflater = emi.getLayoutInflater();
        // ReflectionHelpers reads the inflater's mFactory2, and the wrapper set below hands every
        // view creation to it unchanged.
        LayoutInflater.Factory2 views = ReflectionHelpers.getField(inflater, "mFactory2");
        ReflectionHelpers.setField(inflater, "mFactory2", new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                View v = views.onCreateView(parent, name, context, attrs);
                // Keeps the TextView with id tv_Loanid_p when it is inflated, so its text can be
                // checked after the PDF is written.
                if (v != null && v.getId() == R.id.tv_Loanid_p) receiptLoanId[0] = (TextView) v;
                return v;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The overload without a parent is passed straight through.
                return views.onCreateView(name, context, attrs);
            }
        });
        paid.findViewById(R.id.btn_1).performClick();

        Dialog saved = popup("File generated Successfully!!!");
        // The expected file name is built from the member name and today's date in yyyyMMdd form.
        File pdf = new File(emi.getExternalFilesDir(null),
                "emi_pay_Sita Devi_" + Utility.setCurrentDate("yyyyMMdd") + ".pdf");
        assertEquals("File saved to: " + pdf.getPath(), text(saved, R.id.tv_popup_message));
        assertTrue(pdf.length() > 0);
        // The receipt's loan-id view shows L0001, the loan picked by default.
        assertEquals("L0001", receiptLoanId[0].getText().toString());
        NotificationManager nm = (NotificationManager) emi.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The receipt notification is expected to be the first one posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("EMI Payment Receipt", shadowOf(n).getContentTitle().toString());
        saved.findViewById(R.id.btn_1).performClick();
        assertTrue(emi.isFinishing());

        // The payment is in the loan's statement and its dues, as the app shows them again.
        RegularEmiActivity again = openTile("Regular EMI");
        // Net deposited grows by exactly the EMI paid. The 0.01 delta allows for parsing the
        // figures as doubles.
        assertEquals(deposited + Double.parseDouble(amount), Double.parseDouble(text(again, R.id.tv_net_deposited)), 0.01);
        assertEquals(rows + 1, statementRows(again));
    }

    @Test
    public void storageGrantedAfterTheRequestPrintsTheReceipt() {
        RegularEmiActivity emi = openTile("Regular EMI");
        type(emi, R.id.et_remarks, "April EMI");
        emi.findViewById(R.id.btn_save).performClick();
        // The helper prints through a permission request that is granted afterwards, and a
        // non-empty file shows the receipt was written.
        assertTrue(printAfterGrant(emi, "Sita Devi").length() > 0);

        // With no loan listed, the EMI statement link asks for one.
        RegularEmiActivity none = openTileWithoutLoans("Regular EMI");
        // With no loan listed, the statement link answers with a toast.
        none.findViewById(R.id.tv_emi_statement).performClick();
        assertEquals("Select Loan No.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountsBelowTheEmiAboveTheDueOrBeyondTheSavingsAreRefused() throws Exception {
        RegularEmiActivity emi = openTile("Regular EMI");
        double due = Double.parseDouble(text(emi, R.id.tv_amount_due));
        double each = Double.parseDouble(text(emi, R.id.tv_emi_amount));
        type(emi, R.id.et_remarks, "checks");

        // One below the EMI is refused with a field error on the amount.
        type(emi, R.id.et_amount, String.valueOf(each - 1));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter valid Amount", ((EditText) emi.findViewById(R.id.et_amount)).getError().toString());

        // One above the due amount is refused with a toast instead.
        type(emi, R.id.et_amount, String.valueOf(due + 1));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Amount is greater than Due Amount", ShadowToast.getTextOfLatestToast());

        // The collector's own savings account is drawn down below the EMI first.
        post("INSERT_SB_TRANSACTION", "AccountNo", "SB0001", "UserId", "C001", "Amount", "23500", "TxnType", "Withdrawal");
        // After this withdrawal the savings balance shows 500.00, which is less than the EMI, so
        // the save fails on balance.
        payFromSavings(emi);
        assertEquals("500.00", text(emi, R.id.tv_balance));
        type(emi, R.id.et_amount, text(emi, R.id.tv_emi_amount));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast());

        // None of the refused saves added a statement row, and the screen stays open.
        assertEquals(3, statementRows(emi));
        assertFalse(emi.isFinishing());
    }

    @Test
    public void savingsPaymentDebitsTheAccountAndNoLeavesTheScreen() {
        RegularEmiActivity emi = openTile("Regular EMI");
        payFromSavings(emi);
        double balance = Double.parseDouble(text(emi, R.id.tv_balance));
        double amount = Double.parseDouble(text(emi, R.id.et_amount));
        type(emi, R.id.et_remarks, "from savings");
        emi.findViewById(R.id.btn_save).performClick();
        Dialog paid = popup("EMI Paid Successfully");
        // btn_2 declines printing, and the screen closes without a receipt.
        paid.findViewById(R.id.btn_2).performClick();
        assertTrue(emi.isFinishing());

        RegularEmiActivity again = openTile("Regular EMI");
        payFromSavings(again);
        // The balance drops by exactly the amount paid, within a 0.001 delta.
        assertEquals(balance - amount, Double.parseDouble(text(again, R.id.tv_balance)), 0.001);
    }
}
