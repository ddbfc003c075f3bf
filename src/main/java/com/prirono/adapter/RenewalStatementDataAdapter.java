/*
 * Supplies ListView rows for PolicyStatementData entries, each showing policy number, instalment
 * number, due date, pay date, amount and balance. getView inflates item_renewal_statement_list
 * only when no recycled row is given. It caches the six text views in a ViewHolder stored as the
 * row's tag. On every call it reads the entry through ArrayAdapter.getItem and overwrites all six
 * texts.
 */
package com.prirono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirono.R;
import com.prirono.model.PolicyStatementData;

import java.util.List;

public class RenewalStatementDataAdapter extends ArrayAdapter<PolicyStatementData> {
    private List<PolicyStatementData> statementList;
    Context context;

    public RenewalStatementDataAdapter(Context context, List<PolicyStatementData> statementList) {
        // The list given to ArrayAdapter is the same object as statementList, and getItem reads from
        // it. getView inflates its own rows instead of using ArrayAdapter's default row view.
        super(context, R.layout.item_renewal_statement_list, statementList);
        this.statementList = statementList;
        this.context = context;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        PolicyStatementData dataModel = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // views are looked up once. A recycled row already carries its ViewHolder in the tag set
        // below.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            // Inflating with parent and false takes layout params from the list without attaching
            // the row; the ListView attaches the returned view itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_renewal_statement_list, parent, false);
            viewHolder.txt_policy_no = convertView.findViewById(R.id.txt_policy_no);
            viewHolder.txt_inst_no = convertView.findViewById(R.id.txt_inst_no);
            viewHolder.txt_due_date = convertView.findViewById(R.id.txt_due_date);
            viewHolder.txt_date = convertView.findViewById(R.id.txt_date);
            viewHolder.txt_amount = convertView.findViewById(R.id.txt_amount);
            viewHolder.txt_balance = convertView.findViewById(R.id.txt_balance);


            convertView.setTag(viewHolder);

        } else {

            // The cast holds because every row this adapter creates gets a ViewHolder tag before
            // it is returned.
            viewHolder = (ViewHolder) convertView.getTag();


        }

        // All six fields are written on each call, so a recycled row never keeps text from the
        // entry it showed before.
        viewHolder.txt_policy_no.setText(dataModel.getPolicyNo());
        viewHolder.txt_inst_no.setText(dataModel.getInstNo());
        viewHolder.txt_due_date.setText(dataModel.getDueDate());
        // txt_date shows the pay date, which is separate from the due date above.
        viewHolder.txt_date.setText(dataModel.getPayDate());


        viewHolder.txt_amount.setText(dataModel.getAmount());
        viewHolder.txt_balance.setText(dataModel.getBalance());


        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter; one instance lives on each row
     * view.
     */
    private static class ViewHolder {
        TextView txt_policy_no;
        TextView txt_inst_no;
        TextView txt_due_date;
        TextView txt_date;
        TextView txt_amount;
        TextView txt_balance;
    }
}
