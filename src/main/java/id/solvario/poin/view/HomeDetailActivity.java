/*
 * Shows a profile summary and a leaderboard. The profile values come from a User filled by
 * init(this): gender picks an icon, the point total is handed to Helper with the background view
 * and is shown with digit grouping, and rank gets an ordinal suffix. The leaderboard rows are a
 * LeaderboardItem list passed in the intent under "detail".
 */
package id.solvario.poin.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.adapter.LeaderboardAdapter;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.model.LeaderboardItem;
import id.solvario.poin.model.User;

import java.util.ArrayList;

public class HomeDetailActivity extends AppCompatActivity {
    //region Variable Area
    private TextView txtPoints, txtName, txtRank;
    private RecyclerView recyclerViewLeaderboard;
    private LeaderboardAdapter leaderboardAdapter;
    private ImageView imgBadges, imgGender, imgBg;
    //endregion

    //region On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_detail);
        imgBadges = findViewById(R.id.img_badges_big);
        imgGender = findViewById(R.id.img_gender);
        txtName = findViewById(R.id.text_name);
        txtPoints = findViewById(R.id.text_points);
        txtRank = findViewById(R.id.text_rank);
        imgBg = findViewById(R.id.imageView15);
        User user = new User();
        // Every profile read below depends on init having loaded values into this object.
        user.init(this);

        String gender = user.getGender();
        // Only the exact strings "Male" and "Female" get their own icons; any other value,
        // including an empty one, gets the third icon.
        if (gender.equals("Male")){
            imgGender.setImageResource(R.drawable.ic_male);
        } else if (gender.equals("Female")){
            imgGender.setImageResource(R.drawable.ic_female);
        } else {
            imgGender.setImageResource(R.drawable.ic_other);
        }

        Helper helper = new Helper();
        // Hands the background image view and the integer point total to the helper.
        helper.calculateScoreLeader(imgBg, Integer.parseInt(user.getPoints()));

        txtName.setText(user.getFullName());

        // Ordinal suffix from the last digit, with ranks ending in 11, 12 and 13 forced to "th".
        // For example, 1 becomes "1 st", 12 becomes "12 th", 22 becomes "22 nd", and 113 becomes
        // "113 th".
        if (Integer.parseInt(user.getRank()) % 100 == 11 || Integer.parseInt(user.getRank()) % 100 == 12 || Integer.parseInt(user.getRank()) % 100 == 13) {
            txtRank.setText(user.getRank() + " th");
        } else if (Integer.parseInt(user.getRank()) % 10 == 1) {
            txtRank.setText(user.getRank() + " st");
        } else if (Integer.parseInt(user.getRank()) % 10 == 2) {
            txtRank.setText(user.getRank() + " nd");
        } else if (Integer.parseInt(user.getRank()) % 10 == 3) {
            txtRank.setText(user.getRank() + " rd");
        } else {
            txtRank.setText(user.getRank() + " th");
        }

        SetAvatar setAvatar = new SetAvatar(this);
        setAvatar.getAvatar();
        try {
            // The points are parsed as a long and formatted with the default locale's grouping, so
            // 12345 shows as "12,345 Points Collected" where the separator is a comma. Text that
            // does not parse is shown as it stands.
            String formatPoints = String.format("%,d", Long.parseLong(user.getPoints()));
            txtPoints.setText(formatPoints + " Points Collected");
        } catch (NumberFormatException e) {
            txtPoints.setText(user.getPoints() + " Points Collected");
        }

        recyclerViewLeaderboard = findViewById(R.id.recyclerViewLeaderboard);
        // The list is attached only when extras are present; otherwise the RecyclerView has no
        // adapter and shows nothing. LinearLayoutManager lays the rows out vertically by default.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            ArrayList<LeaderboardItem> users = bundle.getParcelableArrayList("detail");
            recyclerViewLeaderboard.setLayoutManager(new LinearLayoutManager(this));
            leaderboardAdapter = new LeaderboardAdapter(users);
            recyclerViewLeaderboard.setAdapter(leaderboardAdapter);
        }

    }
    //endregion
}
