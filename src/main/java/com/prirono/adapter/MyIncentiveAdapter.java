/*
 * Renders MyIncentiveData entries in a RecyclerView using item_my_incentive. Each row shows total,
 * self and chain business, total commission, TDS and net payment. The holder looks up its views
 * once, and onBindViewHolder fills them by position from the list given to the constructor.
 */
package com.prirono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.R;
import com.prirono.model.MyIncentiveData;

import java.util.List;

public class MyIncentiveAdapter extends RecyclerView.Adapter<MyIncentiveAdapter.ViewHolder> {

    private Context context;
    /**
     * Read by position; its size is the item count.
     */
    private List<MyIncentiveData> incentiveDataList;

    public MyIncentiveAdapter(Context context, List<MyIncentiveData> incentiveDataList) {
        this.context = context;
        this.incentiveDataList = incentiveDataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_incentive, parent, false);
        return new MyIncentiveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // All six values are set on every bind, so a recycled row never keeps another entry's
        // figures.
        MyIncentiveData incentiveData = incentiveDataList.get(position);
        holder.tvTBusiness.setText(incentiveData.getTotalBusiness());
        holder.tvSBusiness.setText(incentiveData.getSelfBusiness());
        holder.tvCBusiness.setText(incentiveData.getChainBusiness());
        holder.tvTCommission.setText(incentiveData.getTotalCommission());
        holder.tvTds.setText(incentiveData.getTotalTds());
        holder.tvNetPayment.setText(incentiveData.getNetPayment());

    }


    @Override
    public int getItemCount() {
        return incentiveDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTBusiness, tvSBusiness, tvCBusiness, tvTCommission, tvTds, tvNetPayment;

        /**
         * Looks up the six TextViews once per inflated row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvTBusiness = itemView.findViewById(R.id.tvTBusiness);
            tvSBusiness = itemView.findViewById(R.id.tvSBusiness);
            tvCBusiness = itemView.findViewById(R.id.tvCBusiness);
            tvTCommission = itemView.findViewById(R.id.tvTCommission);
            tvTds = itemView.findViewById(R.id.tvTds);
            tvNetPayment = itemView.findViewById(R.id.tvNetPayment);

        }
    }

}
