/*
 * Shows the signed-in user's achievements screen: a podium for the top three of the leaderboard,
 * the user's totals, rank, avatar, badge progress and a list of achievements. onViewCreated first
 * fills the podium from values cached in userData, then asks helper.getMe for the user's figures.
 * Only when getMe reports the score does it fetch the leaderboard and build the badge display and
 * achievement list, so those two steps run after getMe answers. The leaderboard reply redraws the
 * podium and writes its names and scores back into userData for the next visit. Pending requests
 * are cancelled in onDestroyView.
 */
package id.solvario.poin.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.AchievementAdapter;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.brain.callback.GetLeaderboardAsyncResponse;
import id.solvario.poin.brain.callback.GetMeAsyncResponse;
import id.solvario.poin.model.AchievementsItem;
import id.solvario.poin.model.LeaderboardItem;
import id.solvario.poin.model.User;
import id.solvario.poin.view.HomeDetailActivity;
import id.solvario.poin.view.popup.PopUp;

import java.util.ArrayList;

public class AchieveFragment extends Fragment implements View.OnClickListener {

    /**
     * Both the cache and the live copy of the user's data: read on view creation, then updated by
     * the getMe and leaderboard callbacks.
     */
    private User userData;
    private ProgressBar progressBar;
    private SetAvatar setAvatar;
    private ImageView imgLineLeaderboard, imgBadgesTop1, imgBadgesTop2, imgBadgesTop3, imgBadgesBig, imgBg;
    private TextView txtNameTop1, txtNameTop2, txtNameTop3, txtScoreTop1, txtScoreTop2, txtScoreTop3, txtName, txtRank, txtTotCollected, txtTotCollectedPa, txtTotValidated, txtTotValidatedPa, txtScore, txtCurrentBadges, txtNextBadges;
    private Button btnLeaderboardDetail;
    private RecyclerView recyclerViewAchievements;
    private AchievementAdapter achievementAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Handed to helper.getLeaderboard as its target; nothing else in this class reads it.
     */
    private MutableLiveData<ArrayList<LeaderboardItem>> listLeaderBoard = new MutableLiveData<>();
    /**
     * Holds the latest leaderboard reply and is sent to HomeDetailActivity on the detail button.
     * Until a reply arrives it is the empty list set here, so an early tap opens the detail screen
     * with no entries.
     */
    private ArrayList<LeaderboardItem> listItemsLeaderboard = new ArrayList<>();
    /**
     * Backs the adapter that calculateScore builds.
     */
    private ArrayList<AchievementsItem> achievementsItemArrayList = new ArrayList<>();
    private RequestQueue requestQueue;
    private Helper helper;

    public static Fragment newInstance() {
        return new AchieveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_achieve, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The queue is shared through MySingleton, and onDestroyView cancels the requests tagged
        // with helper on it.
        requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        helper = new Helper(requestQueue);
        // userData must be initialised here before any getter below runs: the cached podium,
        // token, full name and rank all come from it.
        userData = new User();
        userData.init(getContext());

        btnLeaderboardDetail = view.findViewById(R.id.btn_detail_leaderboard);
        btnLeaderboardDetail.setOnClickListener(this);
        imgLineLeaderboard = view.findViewById(R.id.line_leaderboard);
        imgBadgesTop1 = view.findViewById(R.id.img_badges_1st);
        imgBadgesTop2 = view.findViewById(R.id.img_badges_2nd);
        imgBadgesTop3 = view.findViewById(R.id.img_badges_3rd);
        txtNameTop1 = view.findViewById(R.id.txt_name_1st);
        txtNameTop2 = view.findViewById(R.id.txt_name_2nd);
        txtNameTop3 = view.findViewById(R.id.txt_name_3rd);
        txtScoreTop1 = view.findViewById(R.id.txt_points_1st);
        txtScoreTop2 = view.findViewById(R.id.txt_points_2nd);
        txtScoreTop3 = view.findViewById(R.id.txt_points_3rd);
        txtName = view.findViewById(R.id.text_name);
        txtRank = view.findViewById(R.id.text_rank);

        txtTotCollected = view.findViewById(R.id.txt_profile_collected);
        txtTotValidated = view.findViewById(R.id.txt_profile_validated);
        txtTotCollectedPa = view.findViewById(R.id.txt_profile_pa_collected);
        txtTotValidatedPa = view.findViewById(R.id.txt_profile_pa_validated);

        progressBar = view.findViewById(R.id.progress_badges);
        imgBadgesBig = view.findViewById(R.id.img_badges_big);
        imgBadgesBig.setOnClickListener(this);
        imgBg = view.findViewById(R.id.img_bg);
        txtScore = view.findViewById(R.id.text_score);
        txtCurrentBadges = view.findViewById(R.id.current_badges);
        txtNextBadges = view.findViewById(R.id.next_budges);

        // Cached podium values appear at once; an empty string leaves the layout's own text. The
        // leaderboard reply later replaces them.
        if (!userData.getTop1Name().equals("")){
            txtNameTop1.setText(userData.getTop1Name());
        }
        if (!userData.getTop2Name().equals("")) {
            txtNameTop2.setText(userData.getTop2Name());
        }
        if (!userData.getTop3Name().equals("")) {
            txtNameTop3.setText(userData.getTop3Name());
        }
        if (!userData.getTop1Score().equals("")) {
            txtScoreTop1.setText(userData.getTop1Score());
        }
        if (!userData.getTop2Score().equals("")) {
            txtScoreTop2.setText(userData.getTop2Score());
        }
        if (!userData.getTop3Score().equals("")){
            txtScoreTop3.setText(userData.getTop3Score());
        }

        // Each figure callback stores a non-null value and shows it; a null value keeps what is on
        // screen. calculateScore uses recyclerViewAchievements, which is assigned further down
        // this method, so getUserScore must not run before onViewCreated returns.
        helper.getMe(getContext(), userData.getToken(), new GetMeAsyncResponse() {
            @Override
            public void getTotalCollectedFinished(String totalCollected) {
                if (totalCollected != null){
                    userData.setTotalCollected(totalCollected);
                    txtTotCollected.setText(totalCollected);
                }
            }

            @Override
            public void getTotalValidatedFinished(String totalValidated) {
                if (totalValidated != null){
                    userData.setTotalValidated(totalValidated);
                    txtTotValidated.setText(totalValidated);
                }
            }

            @Override
            public void getTotalRejectedFinished(String totalRejected) {
                if (totalRejected != null){
                    userData.setTotalRejected(totalRejected);
                }
            }

            @Override
            public void getTotalCollectedPaFinished(String totalCollectedPa) {
                if (totalCollectedPa != null){
                    userData.setTotalCollectedPa(totalCollectedPa);
                    txtTotCollectedPa.setText(totalCollectedPa);
                }
            }

            @Override
            public void getTotalValidatedPaFinished(String totalValidatedPa) {
                if (totalValidatedPa != null){
                    txtTotValidatedPa.setText(totalValidatedPa);
                }
            }

            @Override
            public void finishGetMe(boolean finished) {

            }

            // Only score is used; points and multiplier are ignored. The leaderboard request is
            // started here, so it is sent only after getMe has delivered a score.
            @Override
            public void getUserScore(String score, String points, String multiplier) {
                getLeaderboard(view);
                calculateScore(score);
            }
        });

        /*
        init recyclerview achievements
         */
        recyclerViewAchievements = view.findViewById(R.id.recyclerView_achievements);

        /*
        Name
         */
        txtName.setText(userData.getFullName());

        /*
        Rank
         */
        if (Integer.parseInt(userData.getRank()) % 100 == 11 || Integer.parseInt(userData.getRank()) % 100 == 12 || Integer.parseInt(userData.getRank()) % 100 == 13){
            // Ranks ending in 11, 12 and 13 (11, 112, 213) take "th" even though they end in 1, 2
            // or 3. Otherwise the last digit picks the suffix: 21 gives "21 st", 3 gives "3 rd",
            // 14 gives "14 th".
            // getRank() must hold a decimal integer, or parseInt throws NumberFormatException.
            txtRank.setText(userData.getRank()+" th");
        } else if ((Integer.parseInt(userData.getRank())%10) == 1){
            txtRank.setText(userData.getRank()+" st");
        } else if ((Integer.parseInt(userData.getRank())%10) == 2){
            txtRank.setText(userData.getRank()+" nd");
        } else if (Integer.parseInt(userData.getRank())%10 == 3){
            txtRank.setText(userData.getRank()+" rd");
        } else
            txtRank.setText(userData.getRank()+" th");

        /*
        Get Avatar
         */
        setAvatar = new SetAvatar(getActivity());
        // Draws the user's own avatar. The setAvatar field is reassigned for each podium entry
        // later, so this instance is not kept.
        setAvatar.getAvatar(view);

    }

    /**
     * view is passed in so the callback can look up the podium avatar images, which are not held
     * in fields.
     */
    private void getLeaderboard(View view) {
        helper.getLeaderboard(listLeaderBoard, getContext(), userData.getToken(), new GetLeaderboardAsyncResponse() {
            @Override
            public void finishGetLeader(ArrayList<LeaderboardItem> leaderboardItems) {
                // The reference is replaced, not copied, before the size check.
                listItemsLeaderboard = leaderboardItems;

                // Indexes 0 to 2 are read below. A response with fewer than three entries leaves
                // the podium as it is; the detail screen still gets every entry.
                if (leaderboardItems.size() < 3) {
                    return;
                }
                txtNameTop1.setText(leaderboardItems.get(0).getName());
                txtNameTop2.setText(leaderboardItems.get(1).getName());
                txtNameTop3.setText(leaderboardItems.get(2).getName());
                // Names are read back from the views and cached in userData, so the next
                // onViewCreated shows this podium before any reply arrives.
                userData.setTop1Name(txtNameTop1.getText().toString());
                userData.setTop2Name(txtNameTop2.getText().toString());
                userData.setTop3Name(txtNameTop3.getText().toString());

                ImageView imgAvatarHead1st = view.findViewById(R.id.img_avatar_head_1st);
                ImageView imgAvatarHairA1st = view.findViewById(R.id.img_avatar_hair_a_1st);
                ImageView imgAvatarHairB1st = view.findViewById(R.id.img_avatar_hair_b_1st);
                ImageView imgAvatarFace1st = view.findViewById(R.id.img_avatar_face_1st);

                ImageView imgAvatarHead2nd = view.findViewById(R.id.img_avatar_head_2nd);
                ImageView imgAvatarHairA2nd = view.findViewById(R.id.img_avatar_hair_a_2nd);
                ImageView imgAvatarHairB2nd = view.findViewById(R.id.img_avatar_hair_b_2nd);
                ImageView imgAvatarFace2nd = view.findViewById(R.id.img_avatar_face_2nd);

                ImageView imgAvatarHead3rd = view.findViewById(R.id.img_avatar_head_3rd);
                ImageView imgAvatarHairA3rd = view.findViewById(R.id.img_avatar_hair_a_3rd);
                ImageView imgAvatarHairB3rd = view.findViewById(R.id.img_avatar_hair_b_3rd);
                ImageView imgAvatarFace3rd = view.findViewById(R.id.img_avatar_face_3rd);

                // Each podium entry gets a new SetAvatar made with the no-argument constructor,
                // unlike the one built from the activity for the user's own avatar.
                setAvatar = new SetAvatar();
                setAvatar.setAvatar(leaderboardItems.get(0).getHairStyle(), leaderboardItems.get(0).getHairColor(), leaderboardItems.get(0).getFaceStyle(), leaderboardItems.get(0).getFaceColor(), imgAvatarHairA1st, imgAvatarHairB1st, imgAvatarFace1st, imgAvatarHead1st);

                setAvatar = new SetAvatar();
                setAvatar.setAvatar(leaderboardItems.get(1).getHairStyle(), leaderboardItems.get(1).getHairColor(), leaderboardItems.get(1).getFaceStyle(), leaderboardItems.get(1).getFaceColor(), imgAvatarHairA2nd, imgAvatarHairB2nd, imgAvatarFace2nd, imgAvatarHead2nd);

                setAvatar = new SetAvatar();
                setAvatar.setAvatar(leaderboardItems.get(2).getHairStyle(), leaderboardItems.get(2).getHairColor(), leaderboardItems.get(2).getFaceStyle(), leaderboardItems.get(2).getFaceColor(), imgAvatarHairA3rd, imgAvatarHairB3rd, imgAvatarFace3rd, imgAvatarHead3rd);

                /*
                Points
                 */
                try {
                    // All three values are parsed before any text is set, so if one fails, the
                    // catch shows all three raw strings and no mix appears. %,d groups digits with
                    // the default locale's separator, e.g. 1234567 becomes "1,234,567" in an
                    // English locale.
                    long points1st = Long.parseLong(leaderboardItems.get(0).getPoints());
                    long points2nd = Long.parseLong(leaderboardItems.get(1).getPoints());
                    long points3rd = Long.parseLong(leaderboardItems.get(2).getPoints());
                    String nfPoints1st = String.format("%,d", points1st);
                    String nfPoints2nd = String.format("%,d", points2nd);
                    String nfPoints3rd = String.format("%,d", points3rd);
                    txtScoreTop1.setText(nfPoints1st);
                    txtScoreTop2.setText(nfPoints2nd);
                    txtScoreTop3.setText(nfPoints3rd);
                } catch (NumberFormatException e){
                    txtScoreTop1.setText(leaderboardItems.get(0).getPoints());
                    txtScoreTop2.setText(leaderboardItems.get(1).getPoints());
                    txtScoreTop3.setText(leaderboardItems.get(2).getPoints());
                }

                // The cached scores are the formatted text, e.g. "1,234,567", not the raw points.
                userData.setTop1Score(txtScoreTop1.getText().toString());
                userData.setTop2Score(txtScoreTop2.getText().toString());
                userData.setTop3Score(txtScoreTop3.getText().toString());

                // The badge icons need the points as an int. Points that do not parse as one leave
                // the badges as they are, as the try above leaves the text.
                try {
                    // Integer.parseInt is narrower than the Long.parseLong above: points of
                    // 3000000000 are formatted as text but throw here, leaving the badges
                    // unchanged. A failure on the first entry also skips the second and third.
                    calculatedLeaderboard(imgBadgesTop1, Integer.parseInt(leaderboardItems.get(0).getPoints()));
                    calculatedLeaderboard(imgBadgesTop2, Integer.parseInt(leaderboardItems.get(1).getPoints()));
                    calculatedLeaderboard(imgBadgesTop3, Integer.parseInt(leaderboardItems.get(2).getPoints()));
                } catch (NumberFormatException e){
                    // Leave the badges as they are
                }

                // The line is shown only after a full podium is drawn; a reply with fewer than
                // three entries returns before this and leaves it as the layout set it.
                imgLineLeaderboard.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Delegates to helper, which is given the badge view and the whole-number points.
     */
    private void calculatedLeaderboard(ImageView imgBadge, int score) {
        helper.calculateScoreLeader(imgBadge, score);
    }

    private void calculateScore(String score) {
        // score must be a decimal int string; otherwise parseInt throws and the achievement list
        // below is not built.
        helper.calculateScoreAchieve(getContext(), txtScore, txtCurrentBadges, txtNextBadges, imgBadgesBig, imgBg, progressBar, Integer.parseInt(score));

        recyclerViewAchievements.setHasFixedSize(true);

        // The list outlives a recreated view, so it is emptied before the full set is added.
        achievementsItemArrayList.clear();
        achievementsItemArrayList.addAll(helper.getAchievements(getContext()));

        // Each call builds a new layout manager and adapter rather than updating the existing
        // ones.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewAchievements.setLayoutManager(linearLayoutManager);
        // The adapter is given txtScore's text as it reads after helper.calculateScoreAchieve was
        // handed txtScore, so that call must stay first.
        achievementAdapter = new AchievementAdapter(achievementsItemArrayList, txtScore.getText().toString());
        recyclerViewAchievements.setAdapter(achievementAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only two views register this listener: the leaderboard detail button and the big badge
        // image.
        switch (v.getId()){
            case R.id.btn_detail_leaderboard:
                Intent intent = new Intent(getContext(), HomeDetailActivity.class);
                // putParcelableArrayListExtra needs LeaderboardItem to be Parcelable; the
                // receiving activity reads the list under the key "detail".
                intent.putParcelableArrayListExtra("detail", listItemsLeaderboard);
                startActivity(intent);
                break;
            case R.id.img_badges_big:
                // The popup receives the score as shown on screen, not the parsed number.
                new PopUp(getContext()).badgesPopUp(txtScore.getText().toString());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Replies that arrive after the tab is left would find no context: drop them.
        requestQueue.cancelAll(helper);
    }
}
