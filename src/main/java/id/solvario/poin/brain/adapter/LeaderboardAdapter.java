/*
 * Fills leaderboard rows with rank, name, formatted points, a layered avatar, a gender icon and a
 * points badge, and gives the first three rows a bordered card whose stroke color comes from the
 * points. The holder's bind sets the shared globalConstraint field to its own card, and
 * onBindViewHolder then styles whichever card that field holds, so bind must run first for each
 * position. The list given to the constructor is kept as the backing list, and setData and
 * clearData change it in place.
 */
package id.solvario.poin.brain.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.SetColorBadges;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.model.LeaderboardItem;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>{

    private ArrayList<LeaderboardItem> mData = new ArrayList<>();
    /**
     * Card of the holder most recently created or bound; onBindViewHolder reads it right after
     * bind sets it, so it only points at the right row within one bind call.
     */
    private CardView globalConstraint;

    /**
     * Keeps the caller's list object itself, so later setData and clearData calls also empty and
     * refill that same list.
     */
    public LeaderboardAdapter(ArrayList<LeaderboardItem> mData) {
        this.mData = mData;
    }

    /**
     * Replaces all rows and redraws every one; passing the very list the adapter already holds
     * would clear it before copying and leave it empty.
     */
    public void setData(ArrayList<LeaderboardItem> items){
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData(){
        mData.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LeaderboardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leaderboard, viewGroup, false);
        return new LeaderboardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardViewHolder holder, int position) {
        holder.bind(mData.get(position));

        // Only positions 0 to 2 get the border. The cast needs card_border to inflate as a
        // GradientDrawable. The stroke width 5 is in pixels, and points must parse as an int here.
        // Other positions get the card's own background back, as the holder may have shown a top
        // row before.
        if (position<3){
            globalConstraint.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.card_border));
            ((GradientDrawable)globalConstraint.getBackground()).setStroke(5
                    , new SetColorBadges().setColor(Integer.parseInt(mData.get(holder.getAdapterPosition()).getPoints()))
            );
        } else {
            globalConstraint.setBackground(holder.cardBackground);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class LeaderboardViewHolder extends RecyclerView.ViewHolder{
        ImageView imgBadges;
        ImageView imgGender;
        ImageView imgHead, imgHairA, imgHairB, imgFace;
        TextView textName, textPoints, textRanking;
        CardView constraintLayout;
        Drawable cardBackground;

        LeaderboardViewHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.txt_name_leader_board);
            textPoints = itemView.findViewById(R.id.txt_points_leaderboard);
            textRanking = itemView.findViewById(R.id.txt_ranking_leader_board);
            imgGender = itemView.findViewById(R.id.img_gender);
            imgBadges = itemView.findViewById(R.id.img_badges_big);

            imgHead = itemView.findViewById(R.id.img_avatar_head);
            imgHairA = itemView.findViewById(R.id.img_avatar_hair_a);
            imgHairB = itemView.findViewById(R.id.img_avatar_hair_b);
            imgFace = itemView.findViewById(R.id.img_avatar_face);

            constraintLayout = itemView.findViewById(R.id.constraint_history_item);
            // Taken once at creation, before any border is set, so it keeps the layout's own
            // background for restoring rows from position 3 on.
            cardBackground = constraintLayout.getBackground();
            globalConstraint = constraintLayout;
        }

        void bind(final LeaderboardItem leaderboardItem){
            // the card of the holder being bound is styled afterwards in onBindViewHolder
            globalConstraint = constraintLayout;
            textRanking.setText(String.valueOf(leaderboardItem.getRanking()));
            textName.setText(leaderboardItem.getName());
            try {
                // With points "12345" this shows "12,345 pts" in a locale that groups digits with
                // commas; text that is not a whole number is shown unchanged with " pts" appended.
                String formatted = String.format("%,d", Long.parseLong(leaderboardItem.getPoints()));
                textPoints.setText(formatted + " pts");
            } catch (NumberFormatException e){
                textPoints.setText(leaderboardItem.getPoints() + " pts");
            }

            String gender = leaderboardItem.getGender();

            // The four style and color values go with the four stacked image views, hair A, hair
            // B, face and head, which SetAvatar fills together.
            new SetAvatar().setAvatar(
                    leaderboardItem.getHairStyle(),
                    leaderboardItem.getHairColor(),
                    leaderboardItem.getFaceStyle(),
                    leaderboardItem.getFaceColor(),
                    imgHairA, imgHairB, imgFace, imgHead

            );

            // Matching is exact and case sensitive, so "male" or any value other than the two
            // shown here gets ic_other.
            if (gender.equals("Male")) {
                imgGender.setImageResource(R.drawable.ic_male);
            } else if (gender.equals("Female")) {
                imgGender.setImageResource(R.drawable.ic_female);
            } else {
                imgGender.setImageResource(R.drawable.ic_other);
            }

            // Here points must parse as an int; a value that does not throws NumberFormatException
            // out of bind, unlike the formatted text above.
            new Helper().calculateScoreLeader(imgBadges, Integer.parseInt(leaderboardItem.getPoints()));
        }
    }
}
