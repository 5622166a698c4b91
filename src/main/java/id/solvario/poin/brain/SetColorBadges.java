/*
 * Maps a score to a badge colour by fixed cutoffs, using the same tiers as the achievement badges.
 */
package id.solvario.poin.brain;

import android.graphics.Color;

public class SetColorBadges {

    /**
     * Each cutoff is exclusive: 14979 gives white, while 14980 gives "#F66849".
     */
    public int setColor(int score){
        if (score < 14980){
            return Color.parseColor("#FFFFFF");
        } else if (score < 39980) {
            return Color.parseColor("#F66849");
        } else if (score < 104980) {
            return Color.parseColor("#FF8E21");
        } else if (score < 169980) {
            return Color.parseColor("#FDC535");
        } else if (score < 274980) {
            return Color.parseColor("#4EB9EE");
        } else {
            return Color.parseColor("#AA70F3");
        }
    }
}
