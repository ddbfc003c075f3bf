/*
 * Shows collection report rows in a RecyclerView. Each CollectionReportClass entry fills an
 * item_collection_report row with its date, account number, applicant name, amount, PayBy, PTable
 * and PayFor values. The adapter reads by position from the list reference it was given and has no
 * click handling.
 */
package com.prirono.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.R;
import com.prirono.model.CollectionReportClass;

import java.util.ArrayList;

public class MyCollectionReportAdapter extends RecyclerView.Adapter<MyCollectionReportAdapter.ViewHolder> {

    private ArrayList<CollectionReportClass> collectionReportClassArrayList;

    public MyCollectionReportAdapter(ArrayList<CollectionReportClass> reportClassArrayList) {
        // Keeps the caller's list reference, so entries added to it later appear once the adapter
        // is notified.
        collectionReportClassArrayList = reportClassArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // All seven fields are set on every bind, so recycled rows never keep a previous entry's
        // text.
        CollectionReportClass model = collectionReportClassArrayList.get(position);
        holder.item_date.setText(model.getTDate());
        holder.item_acc_no.setText(model.getAccountNo());
        holder.item_app_name.setText(model.getApplicantName());
        holder.item_amount.setText(model.getAmount());
        holder.item_pay_by.setText(model.getPayBy());
        holder.item_plan.setText(model.getPTable());
        holder.item_pay_for.setText(model.getPayFor());
    }

    @Override
    public int getItemCount() {
        return collectionReportClassArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView item_date, item_acc_no, item_app_name, item_amount, item_pay_by, item_plan, item_pay_for;

        /**
         * Looks up the seven TextViews once per inflated row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            item_date = itemView.findViewById(R.id.item_date);
            item_acc_no = itemView.findViewById(R.id.item_acc_no);
            item_app_name = itemView.findViewById(R.id.item_app_name);
            item_amount = itemView.findViewById(R.id.item_amount);
            item_pay_by = itemView.findViewById(R.id.item_pay_by);
            item_plan = itemView.findViewById(R.id.item_plan);
            item_pay_for= itemView.findViewById(R.id.item_pay_for);

        }
    }

}
