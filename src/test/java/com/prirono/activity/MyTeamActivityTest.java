/*
 * Checks that C001's team list has three collectors, one of them under C002, that rows show each
 * collector and the introducer fields, and that tapping a row opens the collection report.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;

/** The collectors below the signed-in one, and a row's way on to the collection report. */
public class MyTeamActivityTest extends AppTest {

    @Test
    public void teamListsTheCollectorsBelowAndATappedRowOpensTheCollectionReport() {
        MyTeamActivity team = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "My Team");
        assertEquals("My Team", text(team, R.id.tv_title));
        RecyclerView rv = team.findViewById(R.id.rv_my_team);
        // Waiting for an adapter keeps the count below from reading a list that is not set up yet.
        waitUntil(() -> rv.getAdapter() != null);
        assertEquals("C002, C004 and C003 (under C002)", 3, rv.getAdapter().getItemCount());
        View meena = row(rv, 2);
        assertEquals("C003", text(meena, R.id.adv_code));
        assertEquals("Meena Das", text(meena, R.id.adv_name));
        assertEquals("C002", text(meena, R.id.intro_code));
        assertEquals("Anil Singh", text(meena, R.id.intro_name));
        // Position 1 is checked only for its status, which is expected to be Inactive.
        assertEquals("Inactive", text(row(rv, 1), R.id.status));

        meena.performClick();
        // next returns the activity started by the row tap, and the class check confirms which
        // screen that was.
        CollectionReportActivity report = next(team);
        assertEquals(CollectionReportActivity.class, report.getClass());
    }
}
