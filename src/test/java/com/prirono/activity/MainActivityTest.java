/*
 * Tests the dashboard after sign-in: the four collection cards and their amounts, the twelve menu
 * tiles with names, icons and target screens, the drawer rows, the log-out confirmation, and a
 * collector with no menu permission. The helper started reads the next intent the dashboard
 * started and checks its target class. assertCard checks a card's heading and, when one is given,
 * its amount. Each tile and drawer row is clicked in turn and its intent consumed before the next
 * click, so every check sees the intent of its own click.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prirono.AppTest;
import com.prirono.R;
import com.prirono.services.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void dashboardShowsTheCardsAndTheTilesAndEachTileOpensItsScreen() {
        MainActivity main = signIn("C001", "pass123");

        RecyclerView cards = main.findViewById(R.id.rv_collection);
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 4);
        assertCard(cards, 0, "Today's Renewal", "Rs. 500.0/-");
        assertCard(cards, 1, "Today's Loan EMI", "Rs. 1066.19/-");
        // The total is the sum of the two cards above: 500.0 + 1066.19 = 1566.19.
        assertCard(cards, 2, "Today's Total", "Rs. 1566.19/-");
        // The monthly card's amount is left unchecked. Only its details button is pressed, and the
        // screen it opens is checked next.
        assertCard(cards, 3, "This Month's Collection", null).findViewById(R.id.btn_view_details).performClick();
        Intent report = started(main, CollectionReportActivity.class);
        assertEquals("Collection Report", report.getStringExtra(Constants.INTENT_MENU_NAME));

        GridView grid = main.findViewById(R.id.gv_main_list);
        // Tiles come from the menu request, so the grid is polled until all twelve are in.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
        String[] names = {"New Loan", "New Investment", "Regular EMI", "Irregular EMI", "Member Details", "My Team",
                "My Incentive", "Collection Report", "Savings", "Renewal", "Statement", "Calculator"};
        int[] icons = {R.drawable.menu_d1, R.drawable.menu_d2, R.drawable.menu_d3, R.drawable.menu_d4, R.drawable.menu_d5,
                R.drawable.menu_d6, R.drawable.menu_d7, R.drawable.menu_d8, R.drawable.menu_d9, R.drawable.menu_d10,
                R.drawable.menu_d11, R.drawable.menu_d12};
        Class<?>[] screens = {NewLoanActivity.class, NewInvestmentActivity.class, RegularEmiActivity.class,
                IrregularEmiActivity.class, MemberDetailsActivity.class, MyTeamActivity.class, MyIncentiveActivity.class,
                CollectionReportActivity.class, SubMenuActivity.class, SubMenuActivity.class, SubMenuActivity.class,
                SubMenuActivity.class};
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < names.length; i++) {
            // A tile rendered through the adapter carries its own click behaviour, as the intents
            // checked below show.
            View tile = adapter.getView(i, null, grid);
            assertEquals(names[i], text(tile, R.id.tv_menu));
            ImageView icon = tile.findViewById(R.id.iv_menu);
            // The tile name is the assertion message, so a failing icon names its tile.
            assertEquals(names[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            tile.performClick();
            // started consumes the intent, so the next iteration cannot read this tile's intent.
            Intent opened = started(main, screens[i]);
            assertEquals(names[i], opened.getStringExtra(Constants.INTENT_MENU_NAME));
            // Only a sub-menu tile passes its menu id on.
            assertEquals(i >= 8 ? String.valueOf(i + 1) : null, opened.getStringExtra(Constants.INTENT_MENU_ID));
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void theDrawerRowsOpenTheirScreens() {
        MainActivity main = signIn("C001", "pass123");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // An animated opening never settles under Robolectric, so the drawer is opened at once.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.findViewById(R.id.tv_user_name).isShown());

        int[] rows = {R.id.ll_profile, R.id.ll_change_password, R.id.ll_collection_report};
        Class<?>[] screens = {MyProfileActivity.class, ChangePasswordActivity.class, CollectionReportActivity.class};
        String[] titles = {"My Profile", "Change Password", "Collection Report"};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(titles[i], started(main, screens[i]).getStringExtra(Constants.INTENT_MENU_NAME));
        }

        // The KYC screen is created for real here, so its title view can be read and not just its
        // intent.
        main.findViewById(R.id.ll_kyc).performClick();
        KycUploadActivity kyc = next(main);
        assertEquals("KYC Upload", text(kyc, R.id.tv_title));
        assertFalse(main.isFinishing());
    }

    @Test
    public void logOutAsksAndOnlyYesReturnsToSignIn() {
        MainActivity main = signIn("C001", "pass123");

        main.findViewById(R.id.ll_logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The second button declines: the dialog closes, the dashboard stays and nothing is
        // started.
        ask.findViewById(R.id.btn_2).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        main.findViewById(R.id.ll_logout).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // The first button confirms, which finishes the dashboard and opens sign-in.
        again.findViewById(R.id.btn_1).performClick();
        assertFalse(again.isShowing());
        assertTrue(main.isFinishing());
        LogActivity log = next(main);
        assertTrue(log.findViewById(R.id.edit_code).isShown());
    }

    @Test
    public void noMenuPermissionClosesTheDashboard() throws Exception {
        // The society grants this collector no menu at all.
        JSONObject seed = seed();
        // An empty menu array in the seed leaves the menu request with nothing for this collector.
        seed.put("menu", new JSONArray());
        restartServer(seed);

        MainActivity main = signIn("C001", "pass123");
        Dialog refused = popup();
        assertEquals("No menu permission", text(refused, R.id.tv_popup_title));
        // The dashboard stays until the popup is acknowledged, and only then finishes.
        assertFalse(main.isFinishing());
        refused.findViewById(R.id.btn_1).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Passing null as amount skips the amount check.
     */
    private static View assertCard(RecyclerView cards, int position, String head, String amount) {
        View card = row(cards, position);
        assertEquals(head, text(card, R.id.tv_collection));
        if (amount != null) {
            assertEquals(amount, text(card, R.id.tv_collection_amount));
        }
        return card;
    }

    /** The screen that the given one just asked to open, which must be of that class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A click that started nothing leaves the intent null and fails here. A tile wired to the
        // wrong screen fails the class-name comparison.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
