/*
 * Checks the loan statement screen reached through the Statement sub-menu. The loan spinner lists
 * C001's three borrowers, the paid list shows the selected loan's instalments, and switching the
 * loan reloads the rows. The second test removes a loan from the server's seed data and later
 * stops the server. In both failure cases the list must be emptied, not left showing the previous
 * loan's rows.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirono.R;

import org.json.JSONObject;
import org.junit.Test;

public class LoanStatementActivityTest extends LoanSteps {

    @Test
    public void showsTheCollectorsLoansAndTheChosenLoansPayments() {
        LoanStatementActivity statement = openLoanStatement();
        assertEquals("Loan Statement", text(statement, R.id.tv_title));
        Spinner loans = statement.findViewById(R.id.spin_loan_id);
        Adapter names = loans.getAdapter();
        assertEquals(3, names.getCount());
        assertEquals("Sita Devi", names.getItem(0));
        assertEquals("Arjun Yadav", names.getItem(1));
        assertEquals("Lakshmi Nair", names.getItem(2));

        ListView rows = statement.findViewById(R.id.paid_list);
        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("L0001", text(first, R.id.txt_loan_id));
        assertEquals("1", text(first, R.id.txt_emi_no));
        assertEquals("1066.19", text(first, R.id.txt_amount));
        assertEquals("120", text(first, R.id.txt_interest));
        // Principal is the amount less interest: 1066.19 − 120 = 946.19.
        assertEquals("946.19", text(first, R.id.txt_principle));

        loans.setSelection(1);
        // Rows load asynchronously after the selection. The wait ends when the second loan's
        // single row has replaced the first loan's three.
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        View only = rows.getAdapter().getView(0, null, rows);
        assertEquals("L0002", text(only, R.id.txt_loan_id));
        assertEquals("600", text(only, R.id.txt_amount));
    }

    @Test
    public void aLoanWhoseStatementFailsShowsNoneOfThePreviousLoansRows() throws Exception {
        LoanStatementActivity statement = openLoanStatement();
        Spinner loans = statement.findViewById(R.id.spin_loan_id);
        ListView rows = statement.findViewById(R.id.paid_list);
        assertEquals(3, rows.getAdapter().getCount());

        // The society drops Arjun Yadav's loan after the list was read: no statement for it.
        JSONObject seed = seed();
        // Index 1 of the seed's loans array is the loan behind the second spinner entry, which the
        // screen had already read before the restart.
        seed.getJSONArray("loans").remove(1);
        restartServer(seed);
        loans.setSelection(1);
        // The failure popup is acknowledged, and the list must then hold none of the first loan's
        // three rows.
        popup("No Statement Found").findViewById(R.id.btn_1).performClick();
        assertEquals(0, rows.getAdapter().getCount());

        // Nor when the server cannot be reached.
        loans.setSelection(0);
        // Going back to the first loan refills the list with three rows, so the later drop to zero
        // can only come from the failed request.
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        server.stop();
        loans.setSelection(2);
        waitUntil(() -> rows.getAdapter().getCount() == 0);
    }
}
