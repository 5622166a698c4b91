/*
 * Lists help-center topics as cards built from the item_nearby layout. Each bind hides that
 * layout's badge, avatar and second image and shows one topic icon, chosen by the row's exact
 * title. Tapping a row opens HelpCenterActivity with the tapped topic's title under the extra
 * "detail".
 */
package id.solvario.poin.brain.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import id.solvario.poin.R;
import id.solvario.poin.model.HelpCenterItem;
import id.solvario.poin.view.HelpCenterActivity;

import java.util.ArrayList;

public class HelpCenterAdapter extends RecyclerView.Adapter<HelpCenterAdapter.HelpCenterViewHolder> {
    private ArrayList<HelpCenterItem> mData = new ArrayList<>();

    /**
     * Uses the caller's list directly; the adapter itself never changes it.
     */
    public HelpCenterAdapter(ArrayList<HelpCenterItem> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public HelpCenterAdapter.HelpCenterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby, parent, false);
        return new HelpCenterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpCenterAdapter.HelpCenterViewHolder holder, int position) {
        holder.bind(mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is looked up through getAdapterPosition at tap time rather than the
                // bound position, so it follows the row's current place in the list.
                Intent intent = new Intent(holder.itemView.getContext(), HelpCenterActivity.class);
                intent.putExtra("detail", mData.get(holder.getAdapterPosition()).getTitle());
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class HelpCenterViewHolder extends RecyclerView.ViewHolder {
        TextView textDesc, textTitle, textLastUpdate;
        ImageView imgHelpCenter, imgBadges, imgHelpCenter2;
        LinearLayout imgAvatar;
        CardView cardView;

        HelpCenterViewHolder(View itemView) {
            super(itemView);
            textDesc = itemView.findViewById(R.id.txt_id);
            textTitle = itemView.findViewById(R.id.txt_name);
            textLastUpdate = itemView.findViewById(R.id.txt_last_update);
            imgAvatar = itemView.findViewById(R.id.imageNearest3);
            cardView = itemView.findViewById(R.id.card_nearby);
            imgBadges = itemView.findViewById(R.id.img_badges_big);
            imgHelpCenter = itemView.findViewById(R.id.img_help_center);
            imgHelpCenter2 = itemView.findViewById(R.id.img_help_center2);
        }

        void bind(HelpCenterItem helpCenter) {

            // Each bind sets these four visibilities explicitly, so a recycled row shows the same
            // arrangement whatever state it was left in.
            imgBadges.setVisibility(View.GONE);
            imgAvatar.setVisibility(View.GONE);
            imgHelpCenter2.setVisibility(View.GONE);
            imgHelpCenter.setVisibility(View.VISIBLE);
            textDesc.setMaxLines(2);

            // Titles must match exactly, embedded space and line break included, e.g. "Photo
            // \nCriteria". A title matching none keeps whatever image imgHelpCenter already holds.
            if (helpCenter.getTitle().equals("Know \nthe Tools")) {
                imgHelpCenter.setImageResource(R.drawable.ic_know_the_rule);
            } else if (helpCenter.getTitle().equals("Photo \nCriteria")) {
                imgHelpCenter.setImageResource(R.drawable.ic_photo_criteria);
            } else if (helpCenter.getTitle().equals("Collecting \nPlaces")) {
                imgHelpCenter.setImageResource(R.drawable.ic_collecting_places_guides);
            } else if (helpCenter.getTitle().equals("Collecting \nAddress")) {
                imgHelpCenter.setImageResource(R.drawable.ic_collecting_address_guides);
            } else if (helpCenter.getTitle().equals("Points \nand Badges")) {
                imgHelpCenter.setImageResource(R.drawable.ic_badges_guides);
            } else if (helpCenter.getTitle().equals("Redeem \nPoint")) {
                imgHelpCenter.setImageResource(R.drawable.ic_redeem_guides);
            }

            // Two lines for the title, since the matched titles carry one line break each.
            textTitle.setText(helpCenter.getTitle());
            textTitle.setMaxLines(2);
            textDesc.setText(String.valueOf(helpCenter.getDescription()));
            textDesc.setMaxLines(3);
        }
    }
}
