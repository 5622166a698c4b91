/*
 * Shows the signed-in user's account tab and routes it to the profile, help, feedback, redeem,
 * history and login screens. onViewCreated loads the stored User, fills the name, status, city,
 * avatar and the gender, community and collector icons, then asks Helper.getMe for a fresh score.
 * That reply decides by country and verified flag whether the redeem card or the
 * email-verification reminder shows, and it may start a redeem-history fetch. The history reply
 * lands in a LiveData whose observer feeds the RecyclerView adapter. Click and activity-result
 * handlers share userData, redeemItem and the history list with these callbacks.
 */
package id.solvario.poin.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.RedeemHistoryAdapter;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.brain.callback.GetMeAsyncResponse;
import id.solvario.poin.brain.callback.GetRedeemHistoryAsyncResponse;
import id.solvario.poin.model.RedeemHistoryItem;
import id.solvario.poin.model.RedeemItem;
import id.solvario.poin.model.User;
import id.solvario.poin.view.AccountDetailActivity;
import id.solvario.poin.view.HelpCenterActivity;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.RedeemHistoryActivity;
import id.solvario.poin.view.popup.PopUp;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Every clickable view registers this fragment as its listener, so all clicks pass through the
 * single onClick switch below.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    //request codes
    private static final int REQUEST_CODE_EDIT_PROFILE  = 111;
    /**
     * Must differ from the edit-profile code, because onActivityResult tells the two returning
     * screens apart only by this number; the feedback screen reuses the edit-profile code.
     */
    private static final int REQUEST_CODE_REDEEM        = 112;

    /**
     * These are bound in onViewCreated. txtRedeemPoint is also handed to the history adapter and
     * is rewritten by every score reply.
     */
    private TextView txtFullName, txtStatus, txtCity, txtCommunity, txtCollectorStatus, txtRedeemPoint;
    private TextView txtTitleRedeemHistory, txtVerified;

    /**
     * The shared queue from MySingleton; it backs Helper and the popups and is cancelled by the
     * Helper tag when the view is destroyed.
     */
    private RequestQueue requestQueue;

    private ImageButton btnEditProfile;

    private Button btnRedeemHistory;

    /**
     * Starts hidden and becomes visible only for an unverified user in a redeem country whose
     * isResendEmail flag is set.
     */
    private Button btnResenEmail;

    /**
     * The four avatar layers are drawn by SetAvatar and redrawn by the avatar popup or by an
     * edit-profile result.
     */
    private ImageView   imgHairA, imgHairB, imgHead, imgFace, imgGender, imgCommunity, imgCollectorStatus,
                        imgRedeem, imgLineRedeem, imgVerified, imgLineHistoryRedeem;

    private ImageView  imgChangeCollectorType;
    
    private LinearLayout avatarLayout;

    private RedeemHistoryAdapter redeemHistoryAdapter;

    /**
     * Plain layouts used as buttons. cardRedeem stays hidden until a score reply shows it.
     */
    private ConstraintLayout    btnAccountSetting, btnHelpCenter, btnSignOut, btnFeedBack,
                                cardRedeem;

    /**
     * Helper.setHistoryRedeem posts into this LiveData, and the observer registered in
     * onViewCreated copies each posted list into the adapter.
     */
    private MutableLiveData<ArrayList<RedeemHistoryItem>> listRedeemHistory             = new MutableLiveData<>();
    /**
     * Replaced by the history callback's list and sent to the see-all screen. Until the first
     * reply it is the empty list created here.
     */
    private ArrayList<RedeemHistoryItem> listItemsRedeemHistory                         = new ArrayList<>();

    private RecyclerView redeemHistoryRecycleView;

    private Helper helper;

    private ImageView imgBadgesSmall, imgBadgesBig2;

    /**
     * Empty until init(context) loads the stored profile; init runs again after a successful
     * profile edit.
     */
    private User userData                               = new User();

    /**
     * Receives points and multiplier from score replies and is passed whole to the redeem screen.
     * It keeps its defaults until a reply parses.
     */
    private RedeemItem redeemItem                       = new RedeemItem();


    /**
     * Takes no arguments; everything shown comes from the stored User data and server replies.
     */
    public static Fragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The queue must exist before Helper is built below, since Helper is constructed with it.
        requestQueue                = MySingleton.getInstance(getContext()).getRequestQueue();
        // Must run before any getter below, otherwise the name, status and city would be read from
        // an unloaded User.
        userData.init(getContext());

        txtFullName                 = view.findViewById(R.id.text_name);
        txtFullName.setText(userData.getFullName());
        txtCommunity                = view.findViewById(R.id.txt_top_ten);
        txtStatus                   = view.findViewById(R.id.text_status_user);
        txtStatus.setText(userData.getStatus());
        txtCollectorStatus          = view.findViewById(R.id.txt_status_collector);
        txtCity                     = view.findViewById(R.id.txt_location_user);
        txtCity.setText(userData.getCity());
        txtRedeemPoint              = view.findViewById(R.id.text_redeem_points);
        txtTitleRedeemHistory       = view.findViewById(R.id.txt_title_redeem_history);
        txtVerified                 = view.findViewById(R.id.txt_verified_reminder);

        imgHead                     = view.findViewById(R.id.img_avatar_head);
        imgHairA                    = view.findViewById(R.id.img_avatar_hair_a);
        imgHairB                    = view.findViewById(R.id.img_avatar_hair_b);
        imgFace                     = view.findViewById(R.id.img_avatar_face);
        imgVerified                 = view.findViewById(R.id.img_verified_reminder);

        btnEditProfile              = view.findViewById(R.id.button_edit_profile);
        btnEditProfile.setOnClickListener(this);

        btnResenEmail               = view.findViewById(R.id.btn_resend_email_verification);
        // Hidden here so nothing about verification shows before getMe answers.
        btnResenEmail.setVisibility(View.GONE);
        btnResenEmail.setOnClickListener(this);

        btnHelpCenter               = view.findViewById(R.id.btn_help_center);
        btnHelpCenter.setOnClickListener(this);

        btnAccountSetting           = view.findViewById(R.id.btn_account_setting);
        btnAccountSetting.setOnClickListener(this);

        btnFeedBack                 = view.findViewById(R.id.btn_feedback);
        btnFeedBack.setOnClickListener(this);

        btnSignOut                  = view.findViewById(R.id.btn_sign_out);
        btnSignOut.setOnClickListener(this);

        btnRedeemHistory            = view.findViewById(R.id.btn_all_redeem_hist);
        btnRedeemHistory.setOnClickListener(this);

        cardRedeem                  = view.findViewById(R.id.card_collector_points);
        // Kept hidden until the score reply confirms a redeem country and a verified email.
        cardRedeem.setVisibility(View.GONE);
        
        avatarLayout                 = view.findViewById(R.id.avatar);
        avatarLayout.setOnClickListener(this);

        imgBadgesBig2               = view.findViewById(R.id.img_badges2);
        imgBadgesSmall              = view.findViewById(R.id.img_badges_small);
        imgGender                   = view.findViewById(R.id.img_gender);
        imgCommunity                = view.findViewById(R.id.img_top_ten);
        imgCollectorStatus          = view.findViewById(R.id.img_status_collector);

        imgChangeCollectorType      = view.findViewById(R.id.image_profile_collector_type);
        imgChangeCollectorType.setOnClickListener(this);

        imgRedeem                   = view.findViewById(R.id.image_profile_redeem_points);
        imgRedeem.setOnClickListener(this);
        imgLineRedeem               = view.findViewById(R.id.line_redeem);
        imgLineHistoryRedeem        = view.findViewById(R.id.line_line);

        redeemHistoryRecycleView    = view.findViewById(R.id.recyclerView_redeem_history);
        // Disabled so the history list scrolls with the outer page instead of on its own.
        redeemHistoryRecycleView.setNestedScrollingEnabled(false);
        redeemHistoryRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives txtRedeemPoint as well as its rows.
        redeemHistoryAdapter        = new RedeemHistoryAdapter(txtRedeemPoint);
        redeemHistoryAdapter.notifyDataSetChanged();
        redeemHistoryRecycleView.setAdapter(redeemHistoryAdapter);

        SetAvatar setAvatar         = new SetAvatar(getActivity());
        // Draws the stored avatar into the views found inside the given root view.
        setAvatar.getAvatar(view);
        helper                      = new Helper(requestQueue);
        // The stored points must be a decimal integer string; parseInt throws
        // NumberFormatException otherwise and the rest of the setup would not run.
        helper.calculateScoreLeader(imgBadgesBig2, Integer.parseInt(userData.getPoints()));
        // Of these callbacks only the totals and getUserScore act here; finishGetMe and the
        // validated-PA total are ignored.
        helper.getMe(getContext(), userData.getToken(), new GetMeAsyncResponse() {
            @Override
            public void finishGetMe(boolean success) {

            }

            @Override
            public void getTotalCollectedFinished(String response) {
                // A null reply leaves the previously stored total untouched; the same holds for
                // the other totals below.
                if (response!=null) {
                    userData.setTotalCollected(response);
                }
            }

            @Override
            public void getTotalValidatedFinished(String response) {
                if (response!=null) {
                    userData.setTotalValidated(response);
                }
            }

            @Override
            public void getTotalRejectedFinished(String response) {
                if (response!=null) {
                    userData.setTotalRejected(response);
                }
            }

            @Override
            public void getTotalCollectedPaFinished(String response) {
                if (response!=null) {
                    userData.setTotalCollectedPa(response);
                }
            }

            @Override
            public void getTotalValidatedPaFinished(String response) {

            }

            @Override
            public void getUserScore(String score, String point, String multiplier) {
                // Three outcomes. In a redeem country a verified user gets the card and a history
                // fetch, and an unverified user gets the reminder. Any other country, for example
                // "Singapore", hides the card, its line, the reminder and the resend button.
                if (userData.getCountry().equals("Indonesia") || userData.getCountry().equals("Malaysia") || userData.getCountry().equals("Thailand")) {
                    if (userData.isVerified()) {
                        cardRedeem.setVisibility(View.VISIBLE);
                        imgLineRedeem.setVisibility(View.VISIBLE);
                        btnResenEmail.setVisibility(View.GONE);
                        txtVerified.setVisibility(View.GONE);
                        imgVerified.setVisibility(View.GONE);
                        // History is fetched only for verified users here, so unverified users
                        // never trigger the history request from this path.
                        getRedeemHistory();
                    }
                    else {
                        cardRedeem.setVisibility(View.GONE);
                        imgLineRedeem.setVisibility(View.VISIBLE);
                        txtVerified.setVisibility(View.VISIBLE);
                        imgVerified.setVisibility(View.VISIBLE);
                        // Whether the resend button appears for an unverified user depends solely
                        // on the stored isResendEmail flag.
                        if (userData.isResendEmail()) {
                            btnResenEmail.setVisibility(View.VISIBLE);
                        }
                        else {
                            btnResenEmail.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    cardRedeem.setVisibility(View.GONE);
                    imgLineRedeem.setVisibility(View.GONE);
                    btnResenEmail.setVisibility(View.GONE);
                    txtVerified.setVisibility(View.GONE);
                    imgVerified.setVisibility(View.GONE);
                }

                try {
                    // Convert string to number
                    long points = Long.parseLong(point);
                    // Adds the default locale's grouping, so "12345" shows as "12,345" in an
                    // English locale.
                    String formatted = String.format("%,d", points);
                    txtRedeemPoint.setText(formatted);
                }
                catch (NumberFormatException e) {
                    // Leave string as it is
                    txtRedeemPoint.setText(point);
                }
                // The same point string is parsed again as an int, and the multiplier as a float.
                // These values feed the threshold checks in the redeem click handler. Values that
                // do not parse leave the item as it was.
                try {
                    // The int parse can fail where the long parse above succeeded. "3000000000" is
                    // shown as "3,000,000,000" but leaves redeemItem unchanged. If only the
                    // multiplier fails, the points are already updated and the old multiplier
                    // stays.
                    redeemItem.setRedeemPoints(Integer.parseInt(point));
                    redeemItem.setRedeemMultiplier(Float.parseFloat(multiplier));
                }
                catch (NumberFormatException e) {
                    // Leave the item as it is
                }

            }
        });
        // Uses only stored values, so the icons appear at once without waiting for getMe.
        setImageUser();
        // Bound to the view lifecycle, so the observer is dropped with the view and a new one is
        // added each time the view is recreated.
        getHistory().observe(getViewLifecycleOwner(), new Observer<ArrayList<RedeemHistoryItem>>() {
            @Override
            public void onChanged(ArrayList<RedeemHistoryItem> redeemHistoryItems) {
                if (redeemHistoryItems != null) {
                    // The rows are copied into a fresh list, so the adapter never holds the same
                    // list object that the LiveData emitted.
                    ArrayList<RedeemHistoryItem> listItems = new ArrayList<>();
                    for (int i=0; i<=redeemHistoryItems.size()-1;i++) {
                        listItems.add(redeemHistoryItems.get(i));
                    }
                    redeemHistoryAdapter.setData(listItems);
                    // An empty history hides the title, the divider line and the see-all button,
                    // and a history with rows shows them again.
                    if (redeemHistoryItems.size() == 0) {
                        imgLineHistoryRedeem.setVisibility(View.GONE);
                        txtTitleRedeemHistory.setVisibility(View.GONE);
                        btnRedeemHistory.setVisibility(View.GONE);
                    }
                    else {
                        imgLineHistoryRedeem.setVisibility(View.VISIBLE);
                        txtTitleRedeemHistory.setVisibility(View.VISIBLE);
                        btnRedeemHistory.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Exposes the mutable history only through the read-only LiveData type for observing.
     */
    private LiveData<ArrayList<RedeemHistoryItem>> getHistory() {
        return listRedeemHistory;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both entries open the same detail screen in "edit" mode, and both report back under
            // the edit-profile code.
            case R.id.btn_account_setting:
            case R.id.button_edit_profile:
                Intent intent = new Intent(getContext(), AccountDetailActivity.class);
                intent.putExtra("edit", "edit");
                startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
                break;
            case R.id.btn_help_center:
                Intent intent1 = new Intent(getContext(), HelpCenterActivity.class);
                // Opened without a result, so returning from help changes nothing here.
                intent1.putExtra("detail", "base");
                startActivity(intent1);
                break;
            case R.id.btn_sign_out:
                logOut();
                break;
            case R.id.btn_feedback:
                Intent intent2 = new Intent(getContext(), AccountDetailActivity.class);
                intent2.putExtra("edit", "feedback");
                // Feedback reuses the edit-profile code, so an OK result from it also reloads the
                // profile and reruns getMe.
                startActivityForResult(intent2,REQUEST_CODE_EDIT_PROFILE);
                break;
            case R.id.avatar:
                PopUp popUp                 = new PopUp(getContext());
                // The popup receives the four avatar views so it can redraw them after a change.
                popUp.changeAvatarPopUp(getActivity(),requestQueue,imgHairA, imgHairB, imgFace, imgHead);
                break;
            case R.id.image_profile_collector_type:
                PopUp popUp1                 = new PopUp(getContext());
                // The popup receives the collector icon and label so it can update them in place.
                popUp1.changeStatusPopUp(requestQueue, imgCollectorStatus, txtCollectorStatus);
                break;
            case R.id.image_profile_redeem_points:
                // The redeem screen opens only when the points meet the country's minimum: 2000
                // for Indonesia, 4000 for Malaysia or Thailand. For example, 2500 points opens it
                // in Indonesia but only shows the 4000-point warning in Malaysia. A verified user
                // in any other country gets no response.
                if (redeemItem != null) {
                    if (userData.isVerified()) {
                        if (userData.getCountry().equals("Indonesia")) {
                            if (redeemItem.getRedeemPoints() >= 2000) {
                                Intent intent3 = new Intent(getContext(), AccountDetailActivity.class);
                                intent3.putExtra("redeem", redeemItem);
                                startActivityForResult(intent3, REQUEST_CODE_REDEEM);
                            }
                            else {
                                helper.customToast(getContext(),R.drawable.ic_toast_warning, "Your Redeem Points Must be at least 2000 Points");
                            }
                        }
                        else if (userData.getCountry().equals("Malaysia") || userData.getCountry().equals("Thailand")) {
                            if (redeemItem.getRedeemPoints() >= 4000){
                                Intent intent3 = new Intent(getContext(), AccountDetailActivity.class);
                                intent3.putExtra("redeem", redeemItem);
                                startActivityForResult(intent3, REQUEST_CODE_REDEEM);
                            }
                            else {
                                helper.customToast(getContext(),R.drawable.ic_toast_warning, "Your Redeem Points Must be at least 4000 Points");
                            }
                        }
                    }
                    else {
                        helper.customToast(getContext(),R.drawable.ic_toast_warning, "Your email has not been verified, please check your email");
                    }
                }
                break;
            case R.id.btn_resend_email_verification:
                // The button is passed along so the helper can act on it once the resend finishes.
                helper.resendEmailVerification(userData.getToken(), getContext(), btnResenEmail);
                break;
            case R.id.btn_all_redeem_hist:
                Intent intent4 = new Intent(getContext(), RedeemHistoryActivity.class);
                // Sends whatever list the last history reply left, which is empty if none has
                // arrived yet.
                intent4.putParcelableArrayListExtra("detail",listItemsRedeemHistory);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Stored user data is cleared before the login screen opens. The login screen starts a new
     * task, so back does not return to the signed-out screens.
     */
    private void logOut() {
        userData.clearData();
        startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            // Rereads stored data so later getters see the values saved by the edit screen.
            userData.init(getContext());
            // Only getUserScore does work in this refresh; it applies the same visibility rules as
            // the first load but leaves the points text and redeemItem untouched.
            helper.getMe(getContext(), userData.getToken(), new GetMeAsyncResponse() {
                @Override
                public void finishGetMe(boolean success) {

                }

                @Override
                public void getTotalCollectedFinished(String response) {

                }

                @Override
                public void getTotalValidatedFinished(String response) {

                }

                @Override
                public void getTotalRejectedFinished(String response) {

                }

                @Override
                public void getTotalCollectedPaFinished(String response) {

                }

                @Override
                public void getTotalValidatedPaFinished(String response) {

                }

                @Override
                public void getUserScore(String score, String point, String multiplier) {
                    if (userData.getCountry().equals("Indonesia") || userData.getCountry().equals("Malaysia") || userData.getCountry().equals("Thailand")) {
                        if (userData.isVerified()) {
                            cardRedeem.setVisibility(View.VISIBLE);
                            imgLineRedeem.setVisibility(View.VISIBLE);
                            btnResenEmail.setVisibility(View.GONE);
                            txtVerified.setVisibility(View.GONE);
                            imgVerified.setVisibility(View.GONE);
                            getRedeemHistory();
                        }
                        else {
                            cardRedeem.setVisibility(View.GONE);
                            imgLineRedeem.setVisibility(View.VISIBLE);
                            txtVerified.setVisibility(View.VISIBLE);
                            imgVerified.setVisibility(View.VISIBLE);
                            if (userData.isResendEmail()) {
                                btnResenEmail.setVisibility(View.VISIBLE);
                            }
                            else {
                                btnResenEmail.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        cardRedeem.setVisibility(View.GONE);
                        imgLineRedeem.setVisibility(View.GONE);
                        btnResenEmail.setVisibility(View.GONE);
                        txtVerified.setVisibility(View.GONE);
                        imgVerified.setVisibility(View.GONE);
                    }
                }
            });

            // Without result data only the refetch above happens; the header keeps its current
            // values.
            if (data!=null){
                String fullName , gender, community;
                fullName        = data.getStringExtra("full_name");
                gender          = data.getStringExtra("gender");
                community       = data.getStringExtra("community");
                // The avatar list must hold at least four entries, read in order as indexes 0 to
                // 3; a missing list throws here.
                ArrayList<Integer> dataAvatar = data.getIntegerArrayListExtra("avatar");
                SetAvatar setAvatar = new SetAvatar(getActivity());
                setAvatar.setAvatar(dataAvatar.get(0), dataAvatar.get(1), dataAvatar.get(2), dataAvatar.get(3), imgHairA, imgHairB, imgFace, imgHead);

                // The result must carry gender and community strings; any gender other than "Male"
                // or "Female" gets the neutral icon.
                if (gender.equals("Male")) {
                    imgGender.setImageResource(R.drawable.ic_male);
                }
                else if (gender.equals("Female")) {
                    imgGender.setImageResource(R.drawable.ic_female);
                }
                else {
                    imgGender.setImageResource(R.drawable.ic_other);
                }

                // Only the icon is updated here; txtCommunity keeps the text that setImageUser
                // wrote.
                if (community.equals("Poineer")) {
                    imgCommunity.setImageResource(R.drawable.ic_pionier_community);
                }
                else {
                    imgCommunity.setImageResource(R.drawable.ic_yot_community);
                }
                txtFullName.setText(fullName);
            }
        }
        if (requestCode == REQUEST_CODE_REDEEM && resultCode == Activity.RESULT_OK) {
            // Set before the refresh. The delayed task in showRedeemPopUp clears it again.
            userData.setCancelAllowed(true);
            // Reloads the history so the new redemption appears without reopening the tab.
            getRedeemHistory();
            helper.getMe(getContext(), userData.getToken(), new GetMeAsyncResponse() {
                @Override
                public void finishGetMe(boolean success) {

                }

                @Override
                public void getTotalCollectedFinished(String response) {

                }

                @Override
                public void getTotalValidatedFinished(String response) {

                }

                @Override
                public void getTotalRejectedFinished(String response) {

                }

                @Override
                public void getTotalCollectedPaFinished(String response) {

                }

                @Override
                public void getTotalValidatedPaFinished(String response) {

                }

                // After a redeem, the displayed points and the points in redeemItem are
                // refreshed. The multiplier keeps its earlier value.
                @Override
                public void getUserScore(String score, String point, String multiplier) {
                    try {
                        // Convert string to number
                        long points = Long.parseLong(point);
                        String formatted = String.format("%,d", points);
                        txtRedeemPoint.setText(formatted);
                        // Runs only after the point string parses as a long. A non-numeric point
                        // skips both the popup and the timer that clears the cancel flag.
                        showRedeemPopUp();
                        // Parsed after the popup. "3000000000" passes the long parse but fails
                        // here, so the catch replaces the formatted text with the raw string.
                        redeemItem.setRedeemPoints(Integer.parseInt(point));
                    }
                    catch (NumberFormatException e) {
                        // Leave string as it is
                        txtRedeemPoint.setText(point);
                    }
                }
            });
        }
    }

    /**
     * Shows the reminder and schedules the cancel flag to be switched off after the delay.
     */
    private void showRedeemPopUp(){
        PopUp reminderRedeemPopUp =new PopUp(getContext());
        reminderRedeemPopUp.reminderRedeemPopUp();
        // cancelling the redeem is only allowed for five minutes
        Handler handler = new Handler();
        // The posted task is never removed, so it still clears the flag on userData even if the
        // view is gone by then.
        handler.postDelayed(new Runnable() {
            public void run() {
                userData.setCancelAllowed(false);
            }
        }, 300000);
    }

    /**
     * Maps stored strings to icons and labels without any network call.
     */
    private void setImageUser() {
        if (userData.getGender().equals("Male")) {
            imgGender.setImageResource(R.drawable.ic_male);
        }
        else if (userData.getGender().equals("Female")) {
            imgGender.setImageResource(R.drawable.ic_female);
        }
        else {
            imgGender.setImageResource(R.drawable.ic_other);
        }
        // Any community other than "Young On Top", including an empty string, is shown as the
        // Poineer community.
        if (userData.getCommunity().equals("Young On Top")) {
            imgCommunity.setImageResource(R.drawable.ic_yot_community);
            txtCommunity.setText(MessageFormat.format("{0} {1}", getResources().getString(R.string.young_on_top), getResources().getString(R.string.community)));
        }
        else {
            imgCommunity.setImageResource(R.drawable.ic_pionier_community);
            txtCommunity.setText(MessageFormat.format("{0} {1}", getResources().getString(R.string.poineer), getResources().getString(R.string.community)));
        }
        // Each collector type accepts three spellings. For example, "PA" maps to the house-number
        // collector label, and any unmatched value such as "" maps to the combined POI and PA
        // label.
        if (userData.getCollectorStatus().equals("poi") || userData.getCollectorStatus().equals("POI") || userData.getCollectorStatus().equals("Places Collector")) {
            imgCollectorStatus.setImageResource(R.drawable.ic_map_poi_red);
            txtCollectorStatus.setText(getResources().getString(R.string.poi_collector));
        }
        else if (userData.getCollectorStatus().equals("pa") || userData.getCollectorStatus().equals("PA") || userData.getCollectorStatus().equals("House Number Collector")) {
            imgCollectorStatus.setImageResource(R.drawable.ic_map_pa_red);
            txtCollectorStatus.setText(getResources().getString(R.string.pa_collector));
        }
        else {
            imgCollectorStatus.setImageResource(R.drawable.ic_map_poi_pa_red);
            txtCollectorStatus.setText(getResources().getString(R.string.pa_poi_collector));
        }
    }

    /**
     * One reply updates both copies: Helper posts into listRedeemHistory, which drives the
     * adapter, and the callback stores the list for the see-all screen.
     */
    private void getRedeemHistory() {
        helper.setHistoryRedeem(listRedeemHistory, getContext(), userData.getToken(), new GetRedeemHistoryAsyncResponse() {
            @Override
            public void finishGetRedeemHistory(ArrayList<RedeemHistoryItem> response) {
                // Keeps the reply's reference as is; this is the list the see-all button forwards.
                listItemsRedeemHistory = response;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first; the request cancel below then uses the Helper instance as the
        // tag.
        super.onDestroyView();
        // Replies that arrive after the tab is left would find no context: drop them.
        requestQueue.cancelAll(helper);
    }
}
