/*
 * Binds a list of MemberProfileData to RecyclerView rows, filling five detail text fields and a
 * title, and turning each member's Base64 profile picture into a bitmap for a circular image view.
 * onCreateViewHolder inflates item_member_profile, and MyViewHolder looks up the row's views once.
 * onBindViewHolder then reads the item at the position, decodes its picture through loadPic twice,
 * and wires a row tap to the listener. loadPic writes the shared pics and memPic fields, so every
 * row passes through the same scratch state instead of keeping its own picture.
 */
package com.prirono.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prirono.R;
import com.prirono.model.MemberProfileData;
import com.prirono.helper.AdapterItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyMemberProfileAdapter extends RecyclerView.Adapter<MyMemberProfileAdapter.MyViewHolder> {
    /**
     * memPic and pics are shared by all rows and overwritten by each loadPic call, so they only
     * hold the last picture decoded.
     */
    Bitmap memPic;
    byte[] pics;
    private List<MemberProfileData> memberProfileClassList = new ArrayList<>();
    private Context mContext;
    private AdapterItemClickListener adapterItemClick;

    /**
     * The list is stored by reference, not copied, so getItemCount and binding follow whatever the
     * caller later does to it. The listener may be null, and onBindViewHolder checks for that
     * before calling it.
     */
    public MyMemberProfileAdapter(Context mContext, List<MemberProfileData> memberProfileClassList, AdapterItemClickListener adapterItemClick) {
        this.mContext = mContext;
        this.memberProfileClassList = memberProfileClassList;
        this.adapterItemClick = adapterItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_profile, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.item_tv_no.setText(memberProfileClassList.get(position).getMemberNo());
        holder.item_tv_name.setText(memberProfileClassList.get(position).getName());
        holder.item_tv_phone.setText(memberProfileClassList.get(position).getPhone());
        holder.item_tv_address.setText(memberProfileClassList.get(position).getAddress());
        holder.item_tv_email.setText(memberProfileClassList.get(position).getEmail());
        // The title joins number and name with a hyphen, e.g. number 7 and name X give "7 - X".
        // String concatenation turns a null part into the text null.
        holder.tv_title.setText(memberProfileClassList.get(position).getMemberNo() + " - "
                + memberProfileClassList.get(position).getName());

        // The view is hidden on every bind, so the two picture steps below fill it while it stays
        // GONE unless it is made visible again.
        holder.item_circleImage.setVisibility(View.GONE);
        // The decoded bitmap is set directly first. Glide then loads a second decode of the same
        // string into the same view, showing profile_view as a placeholder and not keeping the
        // result in its memory cache.
        holder.item_circleImage.setImageBitmap(loadPic(memberProfileClassList.get(position).getProfPic()));
        Glide.with(mContext).load(loadPic(memberProfileClassList.get(position).getProfPic()))
                .apply(new RequestOptions().skipMemoryCache(true)
                        .placeholder(R.drawable.profile_view)).into(holder.item_circleImage);

        // The lambda captures the position passed to this bind, so a tap reports that index to the
        // listener.
        holder.rl_item.setOnClickListener(v -> {
            if (adapterItemClick != null) {
                adapterItemClick.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberProfileClassList.size();
    }

    /**
     * Looks up the row's views once when the row is created, so binding does not search the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_item;
        private CircleImageView item_circleImage;
        private TextView item_tv_no, item_tv_name, item_tv_phone, item_tv_address, item_tv_email, tv_title,
                item_tv_no_f, item_tv_name_f, item_tv_phone_f, item_tv_address_f, item_tv_email_f;
        private LinearLayout ln_all;

        public MyViewHolder(View itemView) {
            super(itemView);

            rl_item = itemView.findViewById(R.id.rl_item);

            item_circleImage = itemView.findViewById(R.id.item_circleImage);

            item_tv_no = itemView.findViewById(R.id.item_tv_no);
            item_tv_name = itemView.findViewById(R.id.item_tv_name);
            item_tv_phone = itemView.findViewById(R.id.item_tv_phone);
            item_tv_address = itemView.findViewById(R.id.item_tv_address);
            item_tv_email = itemView.findViewById(R.id.item_tv_email);
            tv_title = itemView.findViewById(R.id.tv_title);

            item_tv_no_f = itemView.findViewById(R.id.item_tv_no_f);
            item_tv_name_f = itemView.findViewById(R.id.item_tv_name_f);
            item_tv_phone_f = itemView.findViewById(R.id.item_tv_phone_f);
            item_tv_address_f = itemView.findViewById(R.id.item_tv_address_f);
            item_tv_email_f = itemView.findViewById(R.id.item_tv_email_f);
            ln_all = itemView.findViewById(R.id.ln_all);
        }
    }

    // Decodes a Base64-encoded picture into a bitmap
    private Bitmap loadPic(String picPath) {
        // Base64.DEFAULT decoding is used, and the bytes land in the shared pics field before the
        // bitmap is built.
        pics = Base64.decode(picPath, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not an image it can decode, so this method
        // can return null.
        memPic = BitmapFactory.decodeByteArray(pics, 0, pics.length);
        return memPic;
    }
}
