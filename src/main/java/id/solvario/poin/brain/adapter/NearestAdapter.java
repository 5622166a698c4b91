/*
 * Shows nearby users as rows with a layered avatar, name, distance, last update time and a points
 * badge. setData replaces the whole list and redraws it. Each bind hides the shimmer image and
 * sets the text backgrounds to transparent, so a bound row shows only its data.
 */
package id.solvario.poin.brain.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.model.NearestItem;

import java.util.ArrayList;

public class NearestAdapter extends RecyclerView.Adapter<NearestAdapter.NearestViewHolder>{

    /**
     * Starts empty and belongs to the adapter; setData copies the given items into it rather than
     * keeping the caller's list.
     */
    private ArrayList<NearestItem> mData = new ArrayList<>();

    public void setData(ArrayList<NearestItem> items){
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData(){
        mData.clear();
    }

    @NonNull
    @Override
    public NearestViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_nearby, viewGroup, false);
        return new NearestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NearestViewHolder holder, int position) {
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

    /**
     * Looks up every view once at creation so that bind only has to set content on a recycled row.
     */
    class NearestViewHolder extends RecyclerView.ViewHolder{
        ImageView imgBadges, imgBadgesShimmer;
        ImageView imgHead, imgHairA, imgHairB, imgFace;
        TextView textId, textName, textLastUpdate;

        NearestViewHolder(@NonNull View itemView) {
            super(itemView);
            textId = itemView.findViewById(R.id.txt_id);
            textName = itemView.findViewById(R.id.txt_name);
            textLastUpdate = itemView.findViewById(R.id.txt_last_update);
            imgBadges = itemView.findViewById(R.id.img_badges_big);
            imgBadgesShimmer = itemView.findViewById(R.id.img_badges_shimmer);

            imgHead = itemView.findViewById(R.id.img_avatar_head);
            imgHairA = itemView.findViewById(R.id.img_avatar_hair_a);
            imgHairB = itemView.findViewById(R.id.img_avatar_hair_b);
            imgFace = itemView.findViewById(R.id.img_avatar_face);
        }

        void bind(final NearestItem nearestItem){
            // Every bound row hides the shimmer image; nothing in this adapter makes it visible
            // again.
            imgBadgesShimmer.setVisibility(View.GONE);

            new SetAvatar().setAvatar(
                    nearestItem.getHairStyle(),
                    nearestItem.getHairColor(),
                    nearestItem.getFaceStyle(),
                    nearestItem.getFaceColor(),
                    imgHairA, imgHairB, imgFace, imgHead

            );

            textName.setText(nearestItem.getName());
            // Each of the three text views gets a transparent background on every bind, replacing
            // whatever background color the layout gave it.
            textName.setBackgroundColor(Color.TRANSPARENT);
            // Distance goes through String.valueOf, so it appears as the raw number with no unit
            // or rounding added here.
            textId.setText(String.valueOf(nearestItem.getDistance()));
            textId.setBackgroundColor(Color.TRANSPARENT);
            textLastUpdate.setText(nearestItem.getLastUpdate());
            textLastUpdate.setBackgroundColor(Color.TRANSPARENT);

            // Points must parse as an int; otherwise NumberFormatException is thrown from bind.
            new Helper().calculateScoreLeader(imgBadges, Integer.parseInt(nearestItem.getPoints()));
        }
    }
}
