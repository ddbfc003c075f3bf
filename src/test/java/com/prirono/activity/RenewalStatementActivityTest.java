/*
 * Drives the renewal-statement screen end to end. Each test signs in as a collector, opens the
 * Statement tile and then one sub-menu item, and waits for the paid list to get an adapter. It
 * then checks the policy spinner and the statement rows against the seeded data. The row helper
 * joins model fields with the due and pay dates as the list's item view renders them, so one
 * string comparison covers both.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.model.PolicyStatementData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RenewalStatementActivityTest extends AppTest {

    private static RenewalStatementActivity open(String code, String password, String item) {
        SubMenuActivity statements = openMenu(signIn(code, password), R.id.gv_main_list, "Statement");
        RenewalStatementActivity screen = openMenu(statements, R.id.gv_sub_menu, item);
        ListView list = screen.findViewById(R.id.paid_list);
        // Until the list has an adapter there are no rows to read, so every test starts from this
        // wait on the statement that loads after the screen opens.
        waitUntil(() -> list.getAdapter() != null);
        return screen;
    }

    private static String row(RenewalStatementActivity screen, int i) {
        ListView list = screen.findViewById(R.id.paid_list);
        PolicyStatementData r = (PolicyStatementData) list.getAdapter().getItem(i);
        // The row as the list draws it.
        android.view.View v = list.getAdapter().getView(i, null, list);
        // Both dates come from the drawn TextViews rather than the model, so the joined string
        // also checks the dd/MM/yyyy text the screen shows. Amount and balance come from the model
        // as they are.
        return r.getPolicyNo() + " " + r.getInstNo() + " " + ((TextView) v.findViewById(R.id.txt_due_date)).getText() + " "
                + ((TextView) v.findViewById(R.id.txt_date)).getText() + " " + r.getAmount() + " " + r.getBalance();
    }

    @Test
    public void fdStatementListsTheCollectorsFixedDepositsAndTheirDeposit() {
        RenewalStatementActivity screen = open("C001", "pass123", "FD Statement");
        assertEquals("FD Statement", text(screen, R.id.tv_title));
        Spinner policies = screen.findViewById(R.id.spin_policy_no);
        assertEquals(1, policies.getCount());
        assertEquals("Arjun Yadav", policies.getSelectedItem());
        assertEquals(1, ((ListView) screen.findViewById(R.id.paid_list)).getAdapter().getCount());
        Calendar c = Calendar.getInstance();
        // The expected dates assume the seeded FD is dated 45 days before today. Its single row
        // shows that day as both due date and pay date. Locale.US keeps the digits Western
        // whatever the default locale.
        c.add(Calendar.DAY_OF_MONTH, -45);
        String opened = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
        // Fields in order: policy, instalment, due date, pay date, amount and balance. A lone
        // opening deposit has a balance equal to its amount.
        assertEquals("P0004 1 " + opened + " " + opened + " 50000 50000", row(screen, 0));
    }

    @Test
    public void rdStatementFollowsTheChosenPolicyOfTheSignedInCollector() {
        RenewalStatementActivity screen = open("C002", "pass234", "RD Statement");
        Spinner policies = screen.findViewById(R.id.spin_policy_no);
        assertEquals(1, policies.getCount());
        assertEquals("Prakash Jha", policies.getSelectedItem());
        ListView list = screen.findViewById(R.id.paid_list);
        assertEquals(2, list.getAdapter().getCount());
        // The balance runs on from row to row, so the second instalment's balance is the total of
        // both instalments.
        assertEquals("2 4000", ((PolicyStatementData) list.getAdapter().getItem(1)).getInstNo() + " "
                + ((PolicyStatementData) list.getAdapter().getItem(1)).getBalance());
    }

    @Test
    public void aSecondPolicyWhoseStatementFailsShowsNoneOfTheFirstsRows() throws Exception {
        // Gives the first collector a second RD policy, so the spinner has a position 1 to select.
        post("INSERT_POLICY", "BCode", "B01", "MemberCode", "M003", "UserId", "C001", "PlanCode", "RD12", "Amount", "500");
        RenewalStatementActivity screen = open("C001", "pass123", "RD Statement");
        // With the server down, selecting the second policy makes its statement request fail.
        server.stop();
        ((Spinner) screen.findViewById(R.id.spin_policy_no)).setSelection(1);
        popup();
        // The list is cleared rather than left showing the first policy's rows.
        assertNull(((ListView) screen.findViewById(R.id.paid_list)).getAdapter());
    }
}
