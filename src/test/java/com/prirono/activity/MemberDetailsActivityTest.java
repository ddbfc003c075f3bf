package com.prirono.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        String[] titles = new String[4];
        RecyclerView.ViewHolder third = null;
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles[i] = text(holder.itemView, R.id.tv_title);
            if (i == 2) {
                third = holder;
            }
        }
        assertEquals("M001 - Sita Devi", titles[0]);
        assertEquals("M101 - Ravi Kumar", titles[3]);
        assertEquals("9812300003", text(third.itemView, R.id.item_tv_phone));
        assertEquals("9 Church Road, Rampur", text(third.itemView, R.id.item_tv_address));

        View overlay = screen.findViewById(R.id.rl_details_contain);
        assertEquals(View.GONE, overlay.getVisibility());
        third.itemView.findViewById(R.id.rl_item).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Lakshmi Nair", text(overlay, R.id.tv_name));
        assertEquals("", text(overlay, R.id.tv_email));
        assertEquals("9812300003", text(overlay, R.id.tv_phone));
        assertEquals("9 Church Road, Rampur", text(overlay, R.id.tv_address));

        screen.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
