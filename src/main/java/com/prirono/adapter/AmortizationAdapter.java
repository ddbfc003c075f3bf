/*
 * Fills item_amortization_list rows from a list of AmortizationData, one row per instalment. Each
 * row shows the EMI number, due date, EMI, principal, interest and balance. ArrayAdapter handles
 * count and positions over the list passed in. getView reuses recycled rows through a view holder
 * stored in each row's tag.
 */
package com.prirono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirono.R;
import com.prirono.model.AmortizationData;

import java.util.List;

public class AmortizationAdapter extends ArrayAdapter<AmortizationData> {

    /**
     * The same list object given to ArrayAdapter; getView reads items through getItem rather than
     * this field.
     */
    private List<AmortizationData> amortizationDataList;

    Context context;

    public AmortizationAdapter(Context context, List<AmortizationData> amortizationDataList) {
        super(context,R.layout.item_amortization_list,amortizationDataList);
        this.amortizationDataList = amortizationDataList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem reads from the constructor's list, so later changes to that list appear once the
        // adapter is notified.
        AmortizationData amortizationData = getItem(position);

        AmortizationViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so the row is inflated and its six
        // TextViews are cached once. Otherwise the cached holder skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new AmortizationViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_amortization_list, parent, false);
            viewHolder.txt_emino = convertView.findViewById(R.id.txt_emino);
            viewHolder.txt_duedate =  convertView.findViewById(R.id.txt_duedate);
            viewHolder.txt_emi = convertView.findViewById(R.id.txt_emi);
            viewHolder.txt_principle =  convertView.findViewById(R.id.txt_principle);
            viewHolder.txt_interest =  convertView.findViewById(R.id.txt_interest);
            viewHolder.txt_balance =  convertView.findViewById(R.id.txt_balance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AmortizationViewHolder) convertView.getTag();
        }

        // All six fields are set on every call, because a recycled row still shows the previous
        // item's text.
        viewHolder.txt_emino.setText(amortizationData.getEmiNo());
        viewHolder.txt_duedate.setText(amortizationData.getDueDate());
        viewHolder.txt_emi.setText(amortizationData.getEmi());
        viewHolder.txt_principle.setText(amortizationData.getPrinciple());
        viewHolder.txt_interest.setText(amortizationData.getInterest());
        viewHolder.txt_balance.setText(amortizationData.getBalance());

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; its fields stay package-private for
     * getView.
     */
    public static class AmortizationViewHolder {
        TextView txt_emino, txt_duedate, txt_emi, txt_principle, txt_interest, txt_balance;
    }
}
