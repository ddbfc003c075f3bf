/*
 * Binds DashboardCollectionData entries to item_collection cards in a RecyclerView. Each card
 * shows a title, an amount written as rupees and a View details button. A button tap reaches the
 * DashboardCollectionListener as the item's position, and the caller looks the entry up in its own
 * list.
 */
package com.prirono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.R;
import com.prirono.model.DashboardCollectionData;

import java.util.List;

public class DashboardCollectionAdapter extends RecyclerView.Adapter<DashboardCollectionAdapter.CollectionViewHolder> {

    Context context;
    /**
     * Read by position, not copied, so the caller's list and the adapter notifications must stay
     * in step.
     */
    List<DashboardCollectionData>   dashboardCollectionDataList;
    DashboardCollectionListener     dashboardCollectionListener;

    public DashboardCollectionAdapter(Context context, List<DashboardCollectionData> dashboardCollectionDataList, DashboardCollectionListener dashboardCollectionListener) {
        this.context = context;
        this.dashboardCollectionDataList = dashboardCollectionDataList;
        this.dashboardCollectionListener = dashboardCollectionListener;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {

        DashboardCollectionData collectionData = dashboardCollectionDataList.get(position);

        holder.tv_collection.setText(collectionData.getTitle());
        // The amount is wrapped in text, so an amount of 1500 shows as "Rs. 1500/-".
        holder.tv_collection_amount.setText("Rs. "+collectionData.getAmount()+"/-");

        // The listener is reset on every bind, so a recycled holder reports the position it was
        // last bound to.
        holder.btn_view_details.setOnClickListener(view -> {
            // With a null listener the button does nothing instead of crashing.
            if (dashboardCollectionListener != null) {
                dashboardCollectionListener.onViewDetailsClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dashboardCollectionDataList.size();
    }

    public interface DashboardCollectionListener {
        void onViewDetailsClick(int position);
    }

    /**
     * Looks up the three views once per inflated card, so binding only sets text and the listener.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView tv_collection,tv_collection_amount;
        Button btn_view_details;
        public CollectionViewHolder(View itemView) {
            super(itemView);
            tv_collection = itemView.findViewById(R.id.tv_collection);
            tv_collection_amount = itemView.findViewById(R.id.tv_collection_amount);
            btn_view_details = itemView.findViewById(R.id.btn_view_details);

        }
    }
}
