package com.prirono.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.R;
import com.prirono.model.SavingsAccountStatementData;

import java.util.ArrayList;

/**
 * RecyclerView adapter showing one savings account statement line per row.
 */
public class SavingsAccountStatementAdapter extends RecyclerView.Adapter<SavingsAccountStatementAdapter.ViewHolder> {
    // Define class member with parameterized constructor.
    private ArrayList<SavingsAccountStatementData> statementList;

    /**
     * The list is held by reference, not copied. When the caller changes it, the caller must call
     * notifyDataSetChanged or a narrower notify method.
     */
    public SavingsAccountStatementAdapter(ArrayList<SavingsAccountStatementData> statementList) {
        this.statementList = statementList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With attachToRoot false, RecyclerView attaches the row itself. Passing parent still lets
        // the XML layout params apply.
        View view = inflater.inflate(R.layout.item_savings_account_statement, parent, false);
        // Return a new holder instance
        return new ViewHolder(view);
    }

    @Override
    // Populate data into the itemview through holder
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All seven fields are set on each bind because holders are reused across positions.
        SavingsAccountStatementData statementLine = statementList.get(position);
        holder.item_ac_no.setText(statementLine.getAccNo());
        holder.item_date.setText(statementLine.getDate());
        holder.item_trans.setText(statementLine.getTransactionNo());
        holder.item_narra.setText(statementLine.getNarration());
        holder.item_debit.setText(statementLine.getDebit());
        holder.item_credit.setText(statementLine.getCredit());
        // The payment column shows getAmount.
        holder.item_payment.setText(statementLine.getAmount());
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // A null list throws here.
        return statementList.size();
    }

    /**
     * Caches the view lookups so that findViewById runs once per created row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        private TextView item_ac_no, item_date, item_trans, item_narra, item_debit, item_credit, item_payment;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            item_ac_no = itemView.findViewById(R.id.item_ac_no);
            item_date = itemView.findViewById(R.id.item_date);
            item_trans = itemView.findViewById(R.id.item_trans);
            item_narra = itemView.findViewById(R.id.item_narra);
            item_debit = itemView.findViewById(R.id.item_debit);
            item_credit = itemView.findViewById(R.id.item_credit);
            item_payment = itemView.findViewById(R.id.item_payment);
        }
    }
}
