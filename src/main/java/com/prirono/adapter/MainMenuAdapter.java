/*
 * Supplies main-menu tiles for an adapter view. Each MenuData becomes an item_main_menu view
 * showing its name and an icon that Utility.getGridImage picks from the entry's image name. A tap
 * on a tile calls the AdapterItemClickListener with that tile's position.
 */
package com.prirono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirono.R;
import com.prirono.helper.AdapterItemClickListener;
import com.prirono.model.MenuData;
import com.prirono.utility.Utility;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

    Context context;
    List<MenuData> menuDataList;
    AdapterItemClickListener adapterItemClickListener;

    public MainMenuAdapter(Context context, List<MenuData> menuDataList, AdapterItemClickListener adapterItemClickListener) {
        this.context = context;
        this.menuDataList = menuDataList;
        this.adapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public int getCount() {
        return menuDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return menuDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View vi = view;

        // A view is inflated only when none is passed in for recycling. There is no holder, so
        // both child views are looked up on every call.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the item root's layout params are not applied by
            // the inflater.
            vi = mInflater.inflate(R.layout.item_main_menu, null);
        }

        ImageView iv_menu = vi.findViewById(R.id.iv_menu);

        TextView tv_menu = vi.findViewById(R.id.tv_menu);

        MenuData menuData = menuDataList.get(position);

        tv_menu.setText(menuData.getMenuName());

        iv_menu.setImageResource(Utility.getGridImage(menuData.getImageName()));

        // Replaced on every call so a recycled tile reports its current position. The listener is
        // not null-checked.
        vi.setOnClickListener(view1 -> adapterItemClickListener.onItemClick(position));

        return vi;
    }
}
