/*
 * Binds each EmiStatementData of a list to one item_emi_statement_list row for a ListView. getView
 * inflates a row only when the ListView offers no recycled view. It stores the row's six TextViews
 * in a ViewHolder set as the row's tag, and later calls take them back from that tag. Each call
 * then writes the item's six strings into them.
 */
package com.prirono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirono.R;
import com.prirono.model.EmiStatementData;

import java.util.List;

/**
 * ListView adapter for loan EMI statement rows: loan id, EMI number, pay date, amount, principal
 * and interest. The row views are cached through the view tag.
 */
public class EmiStatementDataAdapter extends ArrayAdapter<EmiStatementData> {

    public EmiStatementDataAdapter(Context context, List<EmiStatementData> emi_data) {
        super(context, R.layout.item_emi_statement_list, emi_data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EmiStatementData dataModel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it; the ListView attaches the returned view itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_emi_statement_list, parent, false);
            viewHolder.txt_loan_id = convertView.findViewById(R.id.txt_loan_id);
            viewHolder.txt_emi_no = convertView.findViewById(R.id.txt_emi_no);
            viewHolder.txt_date = convertView.findViewById(R.id.txt_date);
            viewHolder.txt_amount = convertView.findViewById(R.id.txt_amount);
            viewHolder.txt_principle = convertView.findViewById(R.id.txt_principle);
            viewHolder.txt_interest = convertView.findViewById(R.id.txt_interest);

            convertView.setTag(viewHolder);

        } else {

            // A recycled row was built in the branch above, so its tag holds that row's ViewHolder
            // and findViewById is not run again.
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Every field is rewritten on each call so a recycled row keeps nothing of its previous
        // item; a null value shows as empty text.
        viewHolder.txt_loan_id.setText(dataModel.getLoanId());
        viewHolder.txt_emi_no.setText(dataModel.getEmiNo());
        viewHolder.txt_date.setText(dataModel.getDate());
        viewHolder.txt_amount.setText(dataModel.getAmount());
        viewHolder.txt_principle.setText(dataModel.getPrinciple());
        viewHolder.txt_interest.setText(dataModel.getInterest());

        return convertView;
    }

    private static class ViewHolder {
        TextView txt_loan_id;
        TextView txt_emi_no;
        TextView txt_date;
        TextView txt_amount;
        TextView txt_principle;
        TextView txt_interest;
    }
}
