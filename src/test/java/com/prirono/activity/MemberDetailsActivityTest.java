/*
 * Checks the member details screen opened from its dashboard tile. The recycler lists the
 * collector's four members as code and name, and each row shows phone and address. Tapping a row
 * fills and shows a details overlay, and the close button hides it again.
 */
package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.AppTest;
import com.prirono.R;

import org.junit.Test;

public class MemberDetailsActivityTest extends AppTest {

    @Test
    public void theCollectorsMembersAreListedAndATappedRowOpensItsDetails() {
        MainActivity main = signIn("C001", "pass123");
        MemberDetailsActivity screen = openMenu(main, R.id.gv_main_list, "Member Details");
        RecyclerView list = screen.findViewById(R.id.member_recycler);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Member Details", text(screen.getWindow().getDecorView(), R.id.tv_title));

        // only the members this collector looks after (M001, M002, M003, M101)
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("M001 - Sita Devi", text(row(list, 0), R.id.tv_title));
        assertEquals("M101 - Ravi Kumar", text(row(list, 3), R.id.tv_title));
        View third = row(list, 2);
        assertEquals("9812300003", text(third, R.id.item_tv_phone));
        assertEquals("9 Church Road, Rampur", text(third, R.id.item_tv_address));

        View overlay = screen.findViewById(R.id.rl_details_contain);
        assertEquals(View.GONE, overlay.getVisibility());
        third.findViewById(R.id.rl_item).performClick();
        // The tap reveals the overlay and fills it from the tapped row's member, here the third
        // one.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Lakshmi Nair", text(overlay, R.id.tv_name));
        // This member has no email, so the field is empty.
        assertEquals("", text(overlay, R.id.tv_email));
        assertEquals("9812300003", text(overlay, R.id.tv_phone));
        assertEquals("9 Church Road, Rampur", text(overlay, R.id.tv_address));

        screen.findViewById(R.id.btn_close).performClick();
        // Closing hides the overlay again; the list underneath stays as it was.
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
