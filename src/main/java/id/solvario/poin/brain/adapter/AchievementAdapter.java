/*
 * Lists achievement badges in a RecyclerView, choosing each icon by the item's title. A badge is
 * greyed out and marked locked until the score passed to the constructor reaches its tier. The
 * tier cutoffs match SetColorBadges. Tapping a row opens a PopUp: the plain badge popup if it is
 * unlocked, or a locked popup showing the icon and requirement text if not. One score string is
 * shared by all rows.
 */
package id.solvario.poin.brain.adapter;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.solvario.poin.R;
import id.solvario.poin.model.AchievementsItem;
import id.solvario.poin.view.popup.PopUp;

import java.util.ArrayList;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementsViewHolder> {

    private ArrayList<AchievementsItem> mData = new ArrayList<>();
    /**
     * Text that may hold grouping separators. bind strips them and writes the result back here, so
     * later binds parse the already cleaned value.
     */
    private String score;

    /**
     * The list is kept as given, so later changes to it show up on the next bind.
     */
    public AchievementAdapter(ArrayList<AchievementsItem> mData, String score) {
        this.mData = mData;
        this.score = score;
    }

    @NonNull
    @Override
    public AchievementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievements, parent, false);
        return new AchievementsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievementsViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once and keeps one PopUp per holder for reuse across binds.
     */
    class AchievementsViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textDesc, textLock;
        ImageView imgAchievements;
        LinearLayout constraintLayout;
        PopUp popUp;

        AchievementsViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.txt_achievements);
            textDesc = itemView.findViewById(R.id.txt_achievements_desc);
            textLock = itemView.findViewById(R.id.txt_achievements_locked);
            imgAchievements = itemView.findViewById(R.id.img_badges_big);
            constraintLayout = itemView.findViewById(R.id.constraint_achieve_item);
            popUp = new PopUp(itemView.getContext());
        }

        @SuppressLint({"ResourceAsColor", "UseCompatLoadingForDrawables"})
        void bind(AchievementsItem achievementsItem) {
            // The tag stores the drawable id for the locked popup. Trainee sets no tag, since its
            // click never reads it.
            if (achievementsItem.getTitle().equals("Inspiring Collector")) {
                imgAchievements.setImageResource(R.drawable.ic_badges_inspire);
                imgAchievements.setTag(R.drawable.ic_badges_inspire);
            } else if (achievementsItem.getTitle().equals("Poin Specialist")) {
                imgAchievements.setImageResource(R.drawable.ic_badges_special);
                imgAchievements.setTag(R.drawable.ic_badges_special);
            } else if (achievementsItem.getTitle().equals("Poin Expert")) {
                imgAchievements.setImageResource(R.drawable.ic_badges_expert);
                imgAchievements.setTag(R.drawable.ic_badges_expert);
            } else if (achievementsItem.getTitle().equals("Proficient Collector")) {
                imgAchievements.setImageResource(R.drawable.ic_badges_pro);
                imgAchievements.setTag(R.drawable.ic_badges_pro);
            } else if (achievementsItem.getTitle().equals("Poin Explorer")) {
                imgAchievements.setImageResource(R.drawable.ic_badges_explore);
                imgAchievements.setTag(R.drawable.ic_badges_explore);
            } else if (achievementsItem.getTitle().equals("Trainee")) {
                imgAchievements.setImageResource(R.drawable.ic_badges_noob);
            }

            // Both separators are removed, so "15.000" and "15,000" both parse as 15000. After
            // that the text must hold only digits for parseInt.
            score = score.replace(".", "");
            score = score.replace(",", "");
            int scoreInt = Integer.parseInt(score);
            // A saturation of 0 renders the icon in greyscale, which is the locked look.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);


            ColorMatrix matrix2 = new ColorMatrix();
            // A saturation of 1 leaves colours unchanged, which is the unlocked look.
            matrix2.setSaturation(1);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            // Every bind first resets the row to locked, because recycled holders keep the
            // previous row's state. The matching tier branch below then unlocks it.
            imgAchievements.setColorFilter(filter);
            textTitle.setVisibility(View.INVISIBLE);
            textLock.setVisibility(View.VISIBLE);

            ColorMatrixColorFilter filter2 = new ColorMatrixColorFilter(matrix2);

            // Each tier unlocks its own badge plus all lower ones. For example, 50000 falls in the
            // under-104980 branch and unlocks Proficient Collector, Poin Explorer and Trainee,
            // while Poin Expert stays grey.
            if (scoreInt < 14980) {
                if (achievementsItem.getTitle().equals("Trainee")) {
                    imgAchievements.setColorFilter(filter2);
                    textTitle.setVisibility(View.VISIBLE);
                    textLock.setVisibility(View.INVISIBLE);
                }
            } else if (scoreInt < 39980) {
                if (achievementsItem.getTitle().equals("Poin Explorer") || achievementsItem.getTitle().equals("Trainee")) {
                    imgAchievements.setColorFilter(filter2);
                    textTitle.setVisibility(View.VISIBLE);
                    textLock.setVisibility(View.INVISIBLE);
                }
            } else if (scoreInt < 104980) {
                if (achievementsItem.getTitle().equals("Proficient Collector") || achievementsItem.getTitle().equals("Poin Explorer") || achievementsItem.getTitle().equals("Trainee")) {
                    imgAchievements.setColorFilter(filter2);
                    textTitle.setVisibility(View.VISIBLE);
                    textLock.setVisibility(View.INVISIBLE);
                }
            } else if (scoreInt < 169980) {
                if (achievementsItem.getTitle().equals("Poin Expert") || achievementsItem.getTitle().equals("Proficient Collector") || achievementsItem.getTitle().equals("Poin Explorer") || achievementsItem.getTitle().equals("Trainee")) {
                    imgAchievements.setColorFilter(filter2);
                    textTitle.setVisibility(View.VISIBLE);
                    textLock.setVisibility(View.INVISIBLE);
                }
            } else if (scoreInt < 274980) {
                if (achievementsItem.getTitle().equals("Poin Specialist") || achievementsItem.getTitle().equals("Poin Expert") || achievementsItem.getTitle().equals("Proficient Collector") || achievementsItem.getTitle().equals("Poin Explorer") || achievementsItem.getTitle().equals("Trainee")) {
                    imgAchievements.setColorFilter(filter2);
                    textTitle.setVisibility(View.VISIBLE);
                    textLock.setVisibility(View.INVISIBLE);
                }
            } else {
                // From 274980 up, every badge, including Inspiring Collector, is unlocked.
                if (achievementsItem.getTitle().equals("Inspiring Collector") || achievementsItem.getTitle().equals("Poin Specialist") || achievementsItem.getTitle().equals("Poin Expert") || achievementsItem.getTitle().equals("Proficient Collector") || achievementsItem.getTitle().equals("Poin Explorer") || achievementsItem.getTitle().equals("Trainee")) {
                    imgAchievements.setColorFilter(filter2);
                    textTitle.setVisibility(View.VISIBLE);
                    textLock.setVisibility(View.INVISIBLE);
                }
            }

            // The item's own description is shown first. It is replaced below only while the row
            // is locked.
            textTitle.setText(achievementsItem.getTitle());
            textDesc.setText(achievementsItem.getDescription());
            // The lock label's visibility, set by the tier branches, serves as the locked flag
            // here. Trainee is unlocked in every tier, so it never gets requirement text.
            if (textLock.getVisibility() == View.VISIBLE) {
                if (achievementsItem.getTitle().equals("Inspiring Collector")) {
                    textDesc.setText("Collect 275000 Points to unlock this badge.");
                } else if (achievementsItem.getTitle().equals("Poin Specialist")) {
                    textDesc.setText("Collect 170000 Points to unlock this badge.");
                } else if (achievementsItem.getTitle().equals("Poin Expert")) {
                    textDesc.setText("Collect 105000 Points to unlock this badge.");
                } else if (achievementsItem.getTitle().equals("Proficient Collector")) {
                    textDesc.setText("Collect 40000 Points to unlock this badge.");
                } else if (achievementsItem.getTitle().equals("Poin Explorer")) {
                    textDesc.setText("Collect 15000 Points to unlock this badge.");
                }
            }

            // A new listener is set on each bind and captures this item and its parsed score. Each
            // check uses the same cutoff as the tier branches, while the popup is passed the round
            // figure shown to the user.
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (achievementsItem.getTitle().equals("Inspiring Collector")) {
                        if (scoreInt >= 274980) {
                            popUp.badgesPopUp("275000");
                        } else {
                            // The locked popup gets the drawable id stored in the tag and the
                            // requirement text already set on the description.
                            popUp.badgesLockedPopUp((Integer) imgAchievements.getTag(), textDesc.getText().toString());
                        }
                    } else if (achievementsItem.getTitle().equals("Poin Specialist")) {
                        if (scoreInt >= 169980) {
                            popUp.badgesPopUp("170000");
                        } else {
                            popUp.badgesLockedPopUp((Integer) imgAchievements.getTag(), textDesc.getText().toString());
                        }
                    } else if (achievementsItem.getTitle().equals("Poin Expert")) {
                        if (scoreInt >= 104980) {
                            popUp.badgesPopUp("105000");
                        } else {
                            popUp.badgesLockedPopUp((Integer) imgAchievements.getTag(), textDesc.getText().toString());
                        }
                    } else if (achievementsItem.getTitle().equals("Proficient Collector")) {
                        if (scoreInt >= 39980) {
                            popUp.badgesPopUp("40000");
                        } else {
                            popUp.badgesLockedPopUp((Integer) imgAchievements.getTag(), textDesc.getText().toString());
                        }
                    } else if (achievementsItem.getTitle().equals("Poin Explorer")) {
                        if (scoreInt >= 14980) {
                            popUp.badgesPopUp("15000");
                        } else {
                            popUp.badgesLockedPopUp((Integer) imgAchievements.getTag(), textDesc.getText().toString());
                        }
                    } else if (achievementsItem.getTitle().equals("Trainee")) {
                        // Trainee is never locked, so it always opens the unlocked popup with "0".
                        popUp.badgesPopUp("0");
                    }
                }
            });
        }
    }
}
