/*
 * Checks the Statement tile's sub-menu. It must list five items in order, each with its label and
 * drawable. Clicking the first starts the loan statement screen, and clicking any other starts the
 * renewal statement screen. Each click passes the item's name and image code as extras.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.services.Constants;

import org.junit.Test;

public class SubMenuActivityTest extends AppTest {

    @Test
    public void aSubMenuTileListsItsItemsAndEachOpensItsScreen() {
        SubMenuActivity sub = openMenu(signIn("C001", "pass123"), R.id.gv_main_list, "Statement");
        assertEquals("Statement", text(sub, R.id.tv_title));

        GridView grid = sub.findViewById(R.id.gv_sub_menu);
        // The grid fills only after the sub-menu answer arrives, so the test waits for at least
        // one item.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        String[] names = {"Loan Statement", "DRD Statement", "RD Statement", "Flexi Statement", "FD Statement"};
        String[] images = {"D18", "D19", "D20", "D21", "D22"};
        int[] icons = {R.drawable.menu_d18, R.drawable.menu_d19, R.drawable.menu_d20, R.drawable.menu_d21, R.drawable.menu_d22};
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], text(item, R.id.tv_menu));
            // Each image code such as D18 is expected to show the drawable menu_d18.
            assertEquals(icons[i], shadowOf(((ImageView) item.findViewById(R.id.iv_menu)).getDrawable()).getCreatedFromResId());
            item.performClick();
            // Only Loan Statement has its own screen. The four other items share one screen and
            // differ only in the extras checked below.
            Intent opened = MainActivityTest.started(sub, i == 0 ? LoanStatementActivity.class : RenewalStatementActivity.class);
            assertEquals(names[i], opened.getStringExtra(Constants.INTENT_SUB_MENU_NAME));
            assertEquals(images[i], opened.getStringExtra(Constants.INTENT_SUB_MENU_IMAGE_NAME));
        }
    }
}
