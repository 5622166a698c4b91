/*
 * Shows a list of feed posts. Each row is filled with a title, time, description, admin name and
 * an optional picture loaded by Picasso.
 */
package id.solvario.poin.brain.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import id.solvario.poin.R;
import id.solvario.poin.model.FeedsItem;

import java.util.ArrayList;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.FeedsViewHolder> {
    private ArrayList<FeedsItem> mData = new ArrayList<>();
    private Activity activity;

    /**
     * Keeps the caller's list itself in place of the initial empty one, so rows show that list's
     * contents whenever the adapter rebinds.
     */
    public FeedsAdapter(ArrayList<FeedsItem> mData, Activity activity) {
        this.mData = mData;
        this.activity = activity;
    }

    @NonNull
    @Override
    public FeedsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feeds, parent, false);
        return new FeedsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedsViewHolder holder, int position) {
        holder.bind(mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class FeedsViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textTime, textDesc, textByAdmin;
        ImageView imgFeeds, imgFeedsShimmer;

        FeedsViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.txt_feeds_title);
            textTime = itemView.findViewById(R.id.txt_feeds_time);
            textDesc = itemView.findViewById(R.id.txt_feeds_desc);
            textByAdmin = itemView.findViewById(R.id.txt_feeds_by_admin);
            imgFeeds = itemView.findViewById(R.id.img_feeds);
            imgFeedsShimmer = itemView.findViewById(R.id.img_feeds_shimmer);
        }

        /**
         * Sets every view on each call, so a recycled row carries no text or picture state from an
         * earlier post.
         */
        void bind(FeedsItem feedsItem) {
            // A null image hides imgFeeds, which on a recycled row may still show an earlier
            // post's picture.
            if(feedsItem.getImage() != null){
                imgFeeds.setVisibility(View.VISIBLE);
                Picasso.get().load(feedsItem.getImage()).into(imgFeeds);
            } else {
                imgFeeds.setVisibility(View.GONE);
            }
            // On every bind the shimmer image is hidden and the text backgrounds are made
            // transparent, replacing the look the layout gives these views before data is set.
            imgFeedsShimmer.setVisibility(View.GONE);
            textByAdmin.setText(feedsItem.getAdminName());
            textByAdmin.setBackgroundColor(Color.TRANSPARENT);
            textDesc.setText(feedsItem.getDescription());
            textDesc.setBackgroundColor(Color.TRANSPARENT);
            textTime.setText(feedsItem.getTime());
            textTime.setBackgroundColor(Color.TRANSPARENT);
            textTitle.setText(feedsItem.getTitle());
            textTitle.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
