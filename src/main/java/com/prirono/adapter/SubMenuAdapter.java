/*
 * Adapts a list of MenuData for an AdapterView, with each row showing the menu name and an icon
 * chosen by Utility.getGridImage from the item's image name. Taps are reported to the listener by
 * position. getView reuses a given row or inflates item_sub_menu, then looks up its two views on
 * every call.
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

public class SubMenuAdapter extends BaseAdapter {
    Context context;
    List<MenuData> menuDataList;
    AdapterItemClickListener adapterItemClickListener;

    public SubMenuAdapter(Context context, List<MenuData> menuDataList, AdapterItemClickListener adapterItemClickListener) {
        this.context = context;
        this.menuDataList = menuDataList;
        this.adapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public int getCount() {
        return menuDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the index rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so layout_ attributes on the item's root are not
                // applied.
                convertView = inflater.inflate(R.layout.item_sub_menu, null);
            }
            ImageView iv_menu = convertView.findViewById(R.id.iv_menu);
            TextView tv_menu = convertView.findViewById(R.id.tv_menu);
            MenuData menuData = menuDataList.get(position);
            tv_menu.setText(menuData.getMenuName());
            iv_menu.setImageResource(Utility.getGridImage(menuData.getImageName()));
            // Each call replaces the row's click listener, so a tap reports the position from the
            // latest getView for that row.
            convertView.setOnClickListener(v -> {
                adapterItemClickListener.onItemClick(position);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
