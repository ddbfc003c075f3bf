/*
 * Tests the irregular EMI screen through the loan helpers inherited from LoanSteps. openTile opens
 * it with a loan selected, and openTileWithoutLoans opens it with none listed. A payment can be
 * made against the dues of any chosen entry date. num parses the interest and principal figures
 * shown, so the test can work out what is owed and how a payment should be split. After a save the
 * receipt PDF is named after the member and the entry date. The payment then shows on a reopened
 * screen and in the loan statement.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirono.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class IrregularEmiActivityTest extends LoanSteps {

    private static double num(IrregularEmiActivity a, int id) {
        // Parses the field's text as a double; a blank field makes parseDouble throw.
        return Double.parseDouble(text(a, id));
    }

    @Test
    public void storageGrantedAfterTheRequestPrintsTheReceipt() {
        IrregularEmiActivity emi = openTile("Irregular EMI");
        type(emi, R.id.et_amount, "1000");
        type(emi, R.id.et_remarks, "part payment");
        emi.findViewById(R.id.btn_save).performClick();
        // The receipt must still be written when storage is granted only after the request.
        assertTrue(printAfterGrant(emi, "Lakshmi Nair").length() > 0);

        // With no loan listed, the EMI statement link asks for one and a picked date loads nothing.
        IrregularEmiActivity none = openTileWithoutLoans("Irregular EMI");
        none.findViewById(R.id.tv_emi_statement).performClick();
        assertEquals("Select Loan No.", ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.tv_entry_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no loan, accepting a date must close the picker even though no dues load.
        waitUntil(() -> !picker.isShowing());
    }

    @Test
    public void paymentOnTheEntryDatesDuesIsSplitStatedAndPrinted() {
        IrregularEmiActivity emi = openTile("Irregular EMI");
        assertEquals("Irregular EMI", text(emi, R.id.tv_title));
        assertEquals("Lakshmi Nair", text(emi, R.id.tv_name));
        assertEquals("", text(emi, R.id.et_amount));
        // Totals paid so far, kept to measure how the payment is split.
        double prinPaid = num(emi, R.id.tv_principle_paid), intPaid = num(emi, R.id.tv_interest_paid);
        double todays = num(emi, R.id.tv_current_interest);

        // A later entry date loads that day's dues: more interest has accrued by then.
        LocalDate later = LocalDate.now().plusDays(30);
        emi.findViewById(R.id.tv_entry_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, hence getMonthValue() - 1.
        picker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String shown = later.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Waits for both the new date and a larger current interest, so the dues shown are those
        // of the later date.
        waitUntil(() -> text(emi, R.id.tv_entry_date).equals(shown) && num(emi, R.id.tv_current_interest) > todays);
        // Interest owed is current plus overdue interest, and owed adds the overdue principal; one
        // more than owed must be refused.
        double interest = num(emi, R.id.tv_current_interest) + num(emi, R.id.tv_due_interest);
        double owed = interest + num(emi, R.id.tv_due_principle);

        type(emi, R.id.et_amount, String.valueOf(owed + 1));
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter valid Amount", ((EditText) emi.findViewById(R.id.et_amount)).getError().toString());
        type(emi, R.id.et_amount, "3000");
        emi.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Remarks", ((EditText) emi.findViewById(R.id.et_remarks)).getError().toString());

        type(emi, R.id.et_remarks, "part payment");
        emi.findViewById(R.id.btn_save).performClick();
        Dialog paid = popup("EMI Paid Successfully");
        shadowOf(emi.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paid.findViewById(R.id.btn_1).performClick();
        Dialog saved = popup("File generated Successfully!!!");
        // The file name uses the entry date in yyyyMMdd form, not today's date.
        File pdf = new File(emi.getExternalFilesDir(null),
                "emi_pay_Lakshmi Nair_" + later.format(DateTimeFormatter.BASIC_ISO_DATE) + ".pdf");
        assertEquals("File saved to: " + pdf.getPath(), text(saved, R.id.tv_popup_message));
        assertTrue(pdf.length() > 0);
        saved.findViewById(R.id.btn_1).performClick();
        assertTrue(emi.isFinishing());

        // The interest due on that date is paid first, the rest goes to principal.
        IrregularEmiActivity again = openTile("Irregular EMI");
        // Interest is settled first and the rest goes to principal; if interest were 400, interest
        // paid would rise by 400 and principal by 2600.
        assertEquals(intPaid + interest, num(again, R.id.tv_interest_paid), 0.01);
        assertEquals(prinPaid + 3000 - interest, num(again, R.id.tv_principle_paid), 0.01);

        // The loan statement shows the payment.
        LoanStatementActivity statement = openLoanStatement();
        ((Spinner) statement.findViewById(R.id.spin_loan_id)).setSelection(2);
        ListView rows = statement.findViewById(R.id.paid_list);
        // The loan at spinner position 2 now has two rows, and the second, at index 1, is this
        // payment with its date, amount and interest share.
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("L0003", text(row, R.id.txt_loan_id));
        assertEquals(shown, text(row, R.id.txt_date));
        assertEquals("3000", text(row, R.id.txt_amount));
        assertEquals(interest, Double.parseDouble(text(row, R.id.txt_interest)), 0.01);
    }
}
