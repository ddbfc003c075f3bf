/*
 * Feeds MyTeamData items to a RecyclerView. onCreateViewHolder inflates item_my_team, and
 * MyTeamViewHolder caches its six text views once. onBindViewHolder copies the item's codes,
 * names, rank and status into those views and sets the row's tap handler.
 */
package com.prirono.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirono.R;
import com.prirono.helper.AdapterItemClickListener;
import com.prirono.model.MyTeamData;

import java.util.List;

/**
 * Shows one MyTeamData per row in six text fields. A tapped row is passed to the listener.
 */
public class MyTeamAdapter extends RecyclerView.Adapter<MyTeamAdapter.MyTeamViewHolder> {

    /**
     * The list is held by reference, so changes the caller makes show up once the adapter is
     * notified. getItemCount reads its size directly.
     */
    private List<MyTeamData> myTeamDataList;
    /**
     * The listener is called on every row tap without a null check, so the constructor needs a
     * non-null listener for taps to work.
     */
    private AdapterItemClickListener adapterItemClickListener;


    public class MyTeamViewHolder extends RecyclerView.ViewHolder {
        private TextView adv_code, adv_name, rank, intro_code, intro_name, status;

        public MyTeamViewHolder(View itemView) {
            super(itemView);
            adv_code = itemView.findViewById(R.id.adv_code);
            adv_name = itemView.findViewById(R.id.adv_name);
            rank = itemView.findViewById(R.id.rank);
            intro_code = itemView.findViewById(R.id.intro_code);
            intro_name = itemView.findViewById(R.id.intro_name);
            status = itemView.findViewById(R.id.status);
        }
    }

    public MyTeamAdapter(List<MyTeamData> myTeamDataList, AdapterItemClickListener adapterItemClickListener) {
        this.myTeamDataList = myTeamDataList;
        this.adapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public MyTeamAdapter.MyTeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_team, parent, false);

        return new MyTeamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyTeamAdapter.MyTeamViewHolder holder, int position) {
        MyTeamData myTeamData = myTeamDataList.get(position);
        holder.adv_code.setText(myTeamData.getAdvCode());
        holder.adv_name.setText(myTeamData.getAdvName());
        holder.rank.setText(myTeamData.getRank());
        holder.intro_code.setText(myTeamData.getIntroCode());
        holder.intro_name.setText(myTeamData.getIntroName());
        holder.status.setText(myTeamData.getStatus());
        // The listener gets the position captured at bind time. Each rebind replaces the row's
        // previous click listener, so the reported index is the one from the latest bind.
        holder.itemView.setOnClickListener(v -> adapterItemClickListener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return myTeamDataList.size();
    }
}
