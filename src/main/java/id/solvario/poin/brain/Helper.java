/*
 * Gathers the app's shared screen helpers and its backend calls in one place. Badge tiers come
 * from matching a score against the LIMITS thresholds, and the tier picks the icon, title and
 * progress range. Every backend call goes through send, which builds the URL from the stored base
 * URL plus a path, adds the token header and tags the request with this helper. Responses are
 * parsed into model lists that are posted to MutableLiveData and handed to a callback, while
 * failures go through toastError. A photo submission runs in steps: get a presigned link, upload
 * the bitmap on a worker thread, then post the entry through postCollected.
 */
package id.solvario.poin.brain;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import id.solvario.poin.R;
import id.solvario.poin.brain.callback.CheckServerAsyncResponse;
import id.solvario.poin.brain.callback.GetFeedsAsyncResponse;
import id.solvario.poin.brain.callback.GetLeaderboardAsyncResponse;
import id.solvario.poin.brain.callback.GetMeAsyncResponse;
import id.solvario.poin.brain.callback.GetNearestAsyncResponse;
import id.solvario.poin.brain.callback.GetPresignedLinkPAAsyncResponse;
import id.solvario.poin.brain.callback.GetRedeemHistoryAsyncResponse;
import id.solvario.poin.brain.callback.SignInWithGoogleAsyncResponse;
import id.solvario.poin.model.AchievementsItem;
import id.solvario.poin.model.FeedsItem;
import id.solvario.poin.model.HistoryItem;
import id.solvario.poin.model.LeaderboardItem;
import id.solvario.poin.model.NearestItem;
import id.solvario.poin.model.RedeemHistoryItem;
import id.solvario.poin.model.User;
import id.solvario.poin.view.LoginActivity;
import id.solvario.poin.view.MainActivity;

import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared UI helpers, badge tiers and the backend requests of the screens. Methods without a
 * RequestQueue parameter use the queue given to the constructor.
 */
public class Helper {
    /**
     * Ascending score thresholds, one per tier boundary: a score at or above LIMITS[i] reaches at
     * least tier i+1. Five thresholds give tiers 0 to 5, so any table indexed by tier needs six
     * entries.
     */
    private static final int[] LIMITS = {14980, 39980, 104980, 169980, 274980};
    /**
     * Badge icons indexed by tier, which runs from 0 to LIMITS.length. The table must keep exactly
     * one more entry than LIMITS, or the top tier would index past its end.
     */
    private static final int[] BADGES = {R.drawable.ic_badges_noob, R.drawable.ic_badges_explore, R.drawable.ic_badges_pro,
            R.drawable.ic_badges_expert, R.drawable.ic_badges_special, R.drawable.ic_badges_inspire};

    /**
     * Set only by the two-argument constructor; it stays null otherwise, and showLoading then
     * fails.
     */
    private ProgressBar progressBar;
    /**
     * Used by every request method that takes no RequestQueue parameter; it is null after the
     * no-argument constructor, so those methods need one of the other constructors.
     */
    private RequestQueue requestQueue;

    public Helper() {
    }

    public Helper(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public Helper(ProgressBar progressBar, RequestQueue requestQueue) {
        this.progressBar = progressBar;
        this.requestQueue = requestQueue;
    }

    /**
     * Inflates the custom toast layout, fills its icon and text, and shows it for the short
     * duration. Every success and error message in this class is shown through here.
     */
    public void customToast(Context context, int icon, String message) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        ((ImageView) layout.findViewById(R.id.img_toast)).setImageResource(icon);
        ((TextView) layout.findViewById(R.id.txt_toast)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. "Yes" opens the system
     * location settings, and "No" just closes the dialog.
     */
    public void buildAlertMessageNoGps(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel())
                .create()
                .show();
    }

    /**
     * Sends the user back to the login screen, for example after logging out.
     */
    public void restartApp(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to a screen from
        // the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Only works on a Helper built with the ProgressBar constructor; true shows the bar and false
     * removes it from the layout.
     */
    public void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Grows or shrinks the view vertically from its top. The animation is set at once, so callers
     * can read getAnimation() right after.
     */
    public void scaleView(View view, float startScale, float endScale) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, startScale, endScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0f);
        // fillAfter keeps the end scale once the animation stops; without it the view would jump
        // back to its full height.
        animation.setFillAfter(true);
        animation.setDuration(350);
        view.startAnimation(animation);
    }

    public void papoiAnim(ImageButton button, boolean show) {
        if (show) {
            // Starting a new animation cancels a running hide, whose end action would hide the
            // button again, so the visibility is set after start.
            button.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            button.setVisibility(View.VISIBLE);
        } else {
            // The view is hidden only after the shrink ends, so the scale-down stays visible for
            // its full 300 ms.
            button.animate().scaleX(0f).scaleY(0f).setDuration(300).withEndAction(() -> button.setVisibility(View.GONE)).start();
        }
    }

    /**
     * Picks the icon first: an inactive button always shows the plain map icon, and an active one
     * shows the icon for the user's collector type. It then spins the button once around its
     * vertical axis.
     */
    public void midButtonAnim(ImageButton btnMaps, boolean active, User user, ObjectAnimator animator) {
        if (!active) {
            btnMaps.setImageResource(R.drawable.ic_maps);
        } else if (isPoi(user.getCollectorStatus())) {
            btnMaps.setImageResource(R.drawable.ic_maps_places);
        } else if (isPa(user.getCollectorStatus())) {
            btnMaps.setImageResource(R.drawable.ic_maps_address);
        } else {
            btnMaps.setImageResource(R.drawable.ic_maps);
        }
        // An animator made here for a null argument exists only for this call; the caller's
        // variable stays null, so the next null call builds a new one.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(btnMaps, "rotationY", 0f, 360f);
        }
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Sets the status icon from the user's collector type. The two add buttons start hidden and
     * are shown only for a user who is neither a places nor a house-number collector.
     */
    public void cekCollectorUserStatus(ImageButton statusButton, User user, ImageButton btnAddPa, ImageButton btnAddPoi) {
        int addButtons = View.GONE;
        if (isPoi(user.getCollectorStatus())) {
            statusButton.setImageResource(R.drawable.ic_places_collector);
        } else if (isPa(user.getCollectorStatus())) {
            statusButton.setImageResource(R.drawable.ic_address_collector);
        } else {
            statusButton.setImageResource(R.drawable.ic_general);
            // Only general users get the add buttons.
            addButtons = View.VISIBLE;
        }
        btnAddPa.setVisibility(addButtons);
        btnAddPoi.setVisibility(addButtons);
    }

    /**
     * Shows only the tier icon. For example, a score of 20000 is at least 14980 but below 39980,
     * so tier is 1 and the second icon is shown.
     */
    public void calculateScoreLeader(ImageView badge, int score) {
        badge.setImageResource(BADGES[tier(score)]);
    }

    /**
     * txtScore gets plain digits, because its text is parsed again as an int.
     */
    public void calculateScoreAchieve(Context context, TextView txtScore, TextView txtCurrentBadges, TextView txtNextBadges,
                                      ImageView imgBadgesBig, ImageView imgBg, ProgressBar progress, int score) {
        // The badges string array is indexed by tier, so it needs at least tier+1 entries.
        String[] titles = context.getResources().getStringArray(R.array.badges);
        int tier = tier(score);
        txtScore.setText(String.valueOf(score));
        txtCurrentBadges.setText(titles[tier]);
        // The next title is capped at the last entry of the array, so the top tier never reads
        // past the end.
        txtNextBadges.setText(titles[Math.min(tier + 1, titles.length - 1)]);
        imgBadgesBig.setImageResource(BADGES[tier]);
        imgBg.setColorFilter(new SetColorBadges().setColor(score));
        // Tiers below the top fill the bar relative to their own band. For example, a score of
        // 50000 is tier 2, so from = 39980, max = 104980 - 39980 = 65000 and progress = 10020.
        if (tier < LIMITS.length) {
            // Tier 0 starts its band at zero, since it has no lower threshold.
            int from = tier == 0 ? 0 : LIMITS[tier - 1];
            progress.setMax(LIMITS[tier] - from);
            progress.setProgress(score - from);
        } else {
            // Above the last threshold there is no next band, so the bar is shown full as 1 of 1.
            progress.setMax(1);
            progress.setProgress(1);
        }
    }

    /**
     * Builds one item per badge title, pairing each title with the description at the same index.
     * The badges_desc array must be at least as long as badges.
     */
    public ArrayList<AchievementsItem> getAchievements(Context context) {
        String[] titles = context.getResources().getStringArray(R.array.badges);
        String[] descriptions = context.getResources().getStringArray(R.array.badges_desc);
        ArrayList<AchievementsItem> achievements = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            AchievementsItem item = new AchievementsItem();
            item.setTitle(titles[i]);
            item.setDescription(descriptions[i]);
            achievements.add(item);
        }
        return achievements;
    }

    /**
     * Returns the first quoted part of the address list text (the address line), or "" when
     * nothing is found.
     */
    public String geoCode(String lat, String lng, Context context) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Commas become points before parsing, so "-6,2" from a decimal-comma locale parses as
            // -6.2; at most one result is asked for.
            List<Address> addressList = geocoder.getFromLocation(Double.parseDouble(lat.replaceAll(",", ".")),
                    Double.parseDouble(lng.replaceAll(",", ".")), 1);
            if (addressList == null || addressList.isEmpty()) {
                return "";
            }
            String str = addressList.toString();
            str = str.substring(str.indexOf('"') + 1);
            return str.split("\"")[0];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fetches the profile summary. Score, rank and verified flag are stored on the User first,
     * then each count goes to its own callback, then the score trio, and last finishGetMe(true).
     */
    public void getMe(Context context, String token, GetMeAsyncResponse callback) {
        send(requestQueue, Request.Method.GET, url(context, "user"), null, token, response -> {
            try {
                String score = String.valueOf(response.getInt("score"));
                User user = new User();
                user.init(context);
                user.setPoints(score);
                user.setRank(String.valueOf(response.getInt("rank")));
                // A missing required key throws here or in the lines above, so finishGetMe(false)
                // runs; fields stored earlier in this block stay stored.
                user.setVerified(response.getJSONObject("userData").getBoolean("verified"));

                // The count fields are optional: when one is absent its callback gets null instead
                // of the whole call failing.
                callback.getTotalCollectedFinished(response.optString("totalCollected", null));
                callback.getTotalValidatedFinished(response.optString("totalValidated", null));
                callback.getTotalRejectedFinished(response.optString("totalRejected", null));
                callback.getTotalCollectedPaFinished(response.optString("totalCollectedPa", null));
                callback.getTotalValidatedPaFinished(response.optString("totalValidatedPa", null));
                callback.getUserScore(score, String.valueOf(response.getInt("points")), response.getString("multiplier"));
                callback.finishGetMe(true);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.finishGetMe(false);
            }
        }, error -> {
            callback.finishGetMe(false);
            toastError(context, error, "Unexpected Error");
        });
    }

    /**
     * Any successful response reports the server as reachable. Any error, including an HTTP error
     * status, reports false without a toast.
     */
    public void checkServer(String token, Context context, CheckServerAsyncResponse callback) {
        send(requestQueue, Request.Method.GET, url(context, "check"), null, token,
                response -> callback.finishCheckServer(true),
                error -> callback.finishCheckServer(false));
    }

    /**
     * A registered account is logged in here (token and profile stored, MainActivity started) and
     * the callback gets true. 404 means not registered and gives false.
     */
    public void signInWithGoogle(String token, Activity activity, String googleToken, SignInWithGoogleAsyncResponse callback) {
        try {
            JSONObject body = new JSONObject();
            body.put("googleToken", googleToken);
            // The existing session token goes in the header, and the Google token in the body.
            send(requestQueue, Request.Method.PATCH, url(activity, "user"), body, token, response -> {
                try {
                    User user = new User();
                    user.init(activity);
                    user.setLogin(true);
                    user.setToken(response.getString("token"));
                    // The new token and profile are stored before MainActivity starts, so the next
                    // screen reads the signed-in user.
                    saveUserData(user, response.getJSONObject("userData"));
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.finishSignInWithGoogle(true);
            }, error -> {
                // A 404 response means the Google account is not registered, which the callback
                // takes as false. Anything else, including no response at all, gets an error
                // toast.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    callback.finishSignInWithGoogle(false);
                } else {
                    toastError(activity, error, "Unexpected Error");
                    // true only restores the caller's button: no sign-up is opened for an error.
                    callback.finishSignInWithGoogle(true);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches nearby users and posts them to live. The same list then goes to the callback, and
     * the empty-state views are shown when the list is empty.
     */
    public void setNearest(MutableLiveData<ArrayList<NearestItem>> live, String token, Context context, ImageView imgNoNearby,
                           TextView txtNoNearby, GetNearestAsyncResponse callback) {
        send(requestQueue, Request.Method.GET, url(context, "user/nearest"), null, token, response -> {
            ArrayList<NearestItem> list = new ArrayList<>();
            try {
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    // The avatar array holds four ints in a fixed order: hair style, hair colour,
                    // face style, face colour.
                    JSONArray avatar = row.getJSONArray("avatar");
                    NearestItem item = new NearestItem();
                    item.setName(row.getString("fullName"));
                    item.setHairStyle(avatar.getInt(0));
                    item.setHairColor(avatar.getInt(1));
                    item.setFaceStyle(avatar.getInt(2));
                    item.setFaceColor(avatar.getInt(3));
                    item.setPoints(String.valueOf(row.getInt("points")));
                    item.setDistance(row.getString("distance"));
                    item.setLastUpdate(row.getString("lastUpdate"));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty list, whether from no data or a parse failure at the first row, shows the
            // "no nearby" image and text.
            int empty = list.isEmpty() ? View.VISIBLE : View.GONE;
            imgNoNearby.setVisibility(empty);
            txtNoNearby.setVisibility(empty);
            live.setValue(list);
            callback.finishGetNearest(list);
        }, error -> toastError(context, error, "Unexpected Error"));
    }

    /**
     * Posts the feed list to live and then to the callback. A request error only toasts, so
     * neither of them receives anything.
     */
    public void getFeeds(MutableLiveData<ArrayList<FeedsItem>> live, Context context, String token, GetFeedsAsyncResponse callback) {
        send(requestQueue, Request.Method.GET, url(context, "feeds"), null, token, response -> {
            ArrayList<FeedsItem> list = new ArrayList<>();
            try {
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    FeedsItem item = new FeedsItem();
                    item.setTitle(row.getString("title"));
                    item.setDescription(row.getString("description"));
                    item.setTime(row.getString("createdAt"));
                    item.setAdminName(row.getString("adminName"));
                    // A missing, null or empty image becomes null, so the item can tell "no image"
                    // apart from a URL.
                    item.setImage(imageOrNull(row));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            live.setValue(list);
            callback.finishGetFeeds(list);
        }, error -> toastError(context, error, "Unexpected Error"));
    }

    /**
     * Parses the ranking rows in server order; the rank number itself comes from each row's
     * ranking field.
     */
    public void getLeaderboard(MutableLiveData<ArrayList<LeaderboardItem>> live, Context context, String token, GetLeaderboardAsyncResponse callback) {
        send(requestQueue, Request.Method.GET, url(context, "leaderboard"), null, token, response -> {
            ArrayList<LeaderboardItem> list = new ArrayList<>();
            try {
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    JSONArray avatar = row.getJSONArray("avatar");
                    LeaderboardItem item = new LeaderboardItem();
                    item.setRanking(row.getInt("ranking"));
                    item.setName(row.getString("fullName"));
                    item.setPoints(String.valueOf(row.getInt("points")));
                    item.setGender(row.getString("gender"));
                    item.setHairStyle(avatar.getInt(0));
                    item.setHairColor(avatar.getInt(1));
                    item.setFaceStyle(avatar.getInt(2));
                    item.setFaceColor(avatar.getInt(3));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            live.setValue(list);
            callback.finishGetLeader(list);
        }, error -> toastError(context, error, "Unexpected Error"));
    }

    /**
     * status is already URL-encoded. The paging totals are stored before the rows are posted,
     * because the observer reads them first.
     */
    public void setHistory(String status, String token, String page, String type, MutableLiveData<ArrayList<HistoryItem>> live,
                           Context context, RecyclerViewSkeletonScreen skeleton) {
        // Any type that is not a house-number value, including an unrecognised one, is queried as
        // "poi"; a null type throws inside isPa.
        String kind = isPa(type) ? "pa" : "poi";
        // page and status are joined into the query as given, so the caller must pass them already
        // encoded.
        String path = "history?type=" + kind + "&status=" + status + "&page=" + page;
        send(requestQueue, Request.Method.GET, url(context, path), null, token, response -> {
            try {
                ArrayList<HistoryItem> list = new ArrayList<>();
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    // The location coordinates are ordered longitude first, so index 1 is the
                    // latitude and index 0 the longitude.
                    JSONArray coordinates = row.getJSONObject("location").getJSONArray("coordinates");
                    HistoryItem item = new HistoryItem();
                    item.setId(row.getString("_id"));
                    item.setName(row.optString("name"));
                    item.setCategory(row.getString("status"));
                    item.setLat(coordinates.getString(1));
                    item.setLng(coordinates.getString(0));
                    item.setAddress(row.optString("address"));
                    item.setComment(row.optString("comment"));
                    // "2024-05-01T10:20:30.000Z" (UTC) is shown as "2024-05-01 10:20:30" in the
                    // device's zone, as the map's place detail shows it.
                    item.setTime(GoToDetailMarker.timeLocale(row.getString("collected").replace("T", " ").split("\\.")[0]));
                    item.setPhoto(imageOrNull(row));
                    item.setNumber(row.optString("number"));
                    item.setStatusCollector(kind);
                    list.add(item);
                }
                // A separate HistoryItem with init(context) only stores the paging totals; it is
                // not added to the list.
                HistoryItem paging = new HistoryItem();
                paging.init(context);
                paging.setTotalPage(response.getInt("totalPage"));
                paging.setTotalData(response.getInt("totalData"));
                live.setValue(list);
            } catch (JSONException e) {
                e.printStackTrace();
                skeleton.hide();
            }
        }, error -> {
            skeleton.hide();
            toastError(context, error, "Unexpected Error");
        });
    }

    /**
     * Fetches the user's redeem requests and posts them to live and to the callback. A parse
     * failure keeps the rows read so far.
     */
    public void setHistoryRedeem(MutableLiveData<ArrayList<RedeemHistoryItem>> live, Context context, String token,
                                 GetRedeemHistoryAsyncResponse callback) {
        send(requestQueue, Request.Method.GET, url(context, "redeem"), null, token, response -> {
            ArrayList<RedeemHistoryItem> list = new ArrayList<>();
            try {
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    RedeemHistoryItem item = new RedeemHistoryItem();
                    item.setId(row.getString("_id"));
                    item.setStatus(row.getString("status"));
                    item.setTime(row.getString("createdAt"));
                    item.setRedeemPoints(String.valueOf(row.getInt("points")));
                    item.setUnits(row.getString("nominal"));
                    // bonus is optional: a missing value becomes 0, so it is shown as "0".
                    item.setBonus(String.valueOf(row.optInt("bonus")));
                    item.setBank(row.getString("accountBank"));
                    item.setName(row.getString("accountName"));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            live.setValue(list);
            callback.finishGetRedeemHistory(list);
        }, error -> toastError(context, error, "Unexpected Error"));
    }

    /**
     * Empty strings mean "unchanged" and are left out of the body. On success the returned
     * profile is stored, except collector status and avatar, which the callers store themselves.
     */
    public void editProfileRequest(String fullName, String phoneNumber, String email, String password, String newPassword,
                                   String collectorStatus, String city, String country, String gender, String birthday,
                                   String community, String avatar, Context context, RequestQueue queue) {
        // keys and values are parallel arrays: index i of one must match index i of the other, so
        // both must change together.
        String[] keys = {"fullName", "phoneNumber", "email", "password", "newPassword", "collectorStatus", "city", "country",
                "gender", "birthday", "community", "avatar"};
        String[] values = {fullName, phoneNumber, email, password, newPassword, collectorStatus, city, country, gender, birthday,
                community, avatar};
        User user = new User();
        user.init(context);
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                // TextUtils.isEmpty treats null and "" alike, so a null argument is also left out.
                if (!TextUtils.isEmpty(values[i])) {
                    body.put(keys[i], values[i]);
                }
            }
            // Uses the queue passed in, not the field, so this works on a Helper built without a
            // queue.
            send(queue, Request.Method.PUT, user.getUserUrl() + "user", body, user.getToken(), response -> {
                try {
                    JSONObject data = response.getJSONObject("userData");
                    // Removing these two keys before saving keeps saveUserData from overwriting
                    // values the caller has already stored.
                    data.remove("collectorStatus");
                    data.remove("avatar");
                    saveUserData(user, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> toastError(context, error, "Unexpected Error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send the verification email again. On success the stored resend flag is
     * cleared and the resend button is hidden.
     */
    public void resendEmailVerification(String token, Context context, Button btnResend) {
        // An empty JSON object is sent as the body, since this POST carries no fields.
        send(requestQueue, Request.Method.POST, url(context, "user/verification"), new JSONObject(), token, response -> {
            User user = new User();
            user.init(context);
            user.setResendEmail(false);
            btnResend.setVisibility(View.GONE);
            customToast(context, R.drawable.ic_toast_welcome, "Verification email sent, please check your email");
        }, error -> toastError(context, error, "Unexpected Error"));
    }

    /**
     * Hides the send button and shows the progress bar before the request, so it cannot be sent
     * twice. Both outcomes restore the button and hide the bar, and only success closes the
     * screen.
     */
    public void sendFeedback(String feedback, String urgency, String category, String token, Context context, Activity activity,
                             Button btnSend, ProgressBar progress) {
        try {
            // Swapped before the request is queued, so a quick second tap has nothing to press.
            btnSend.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            JSONObject body = new JSONObject();
            body.put("feedback", feedback);
            body.put("urgency", urgency);
            body.put("category", category);
            send(requestQueue, Request.Method.POST, url(context, "feedback"), body, token, response -> {
                progress.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
                customToast(context, R.drawable.ic_toast_welcome, "Thank you for your feedback");
                activity.finish();
            }, error -> {
                progress.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
                toastError(context, error, "Unexpected Error");
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a rating note through the feedback endpoint with a fixed category of "Rating" and an
     * empty urgency. It leaves the screen open whatever the result.
     */
    public void sendReport(String feedback, String token, Context context, Activity activity) {
        try {
            JSONObject body = new JSONObject();
            body.put("feedback", feedback);
            body.put("category", "Rating");
            body.put("urgency", "");
            send(requestQueue, Request.Method.POST, url(context, "feedback"), body, token,
                    response -> customToast(context, R.drawable.ic_toast_welcome, "Thank you for your feedback"),
                    error -> toastError(context, error, "Unexpected Error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device position to the server and stores it locally.
     */
    public void updateLocation(String lat, String lng, String token, Activity activity) {
        try {
            JSONObject body = new JSONObject();
            body.put("lat", lat);
            body.put("lng", lng);
            // The stored last location changes only after the server accepts it, so an error
            // leaves the old values in place.
            send(requestQueue, Request.Method.PUT, url(activity, "user/location"), body, token, response -> {
                User user = new User();
                user.init(activity);
                user.setLastLocationLat(lat);
                user.setLastLocationLng(lng);
            }, error -> toastError(activity, error, "Unexpected Error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback gets the presigned upload URL first and the public image URL second.
     */
    public void getPresignedLinkPA(Context context, String token, RequestQueue queue, GetPresignedLinkPAAsyncResponse callback) {
        // Requests a presigned upload URL for one JPEG with a fixed key and content type; the
        // response message holds the URL.
        try {
            JSONObject body = new JSONObject();
            body.put("type", "getPresigned");
            body.put("imageKey", "Apa.jpg");
            body.put("imageType", "image/jpeg");
            body.put("imageExtension", ".jpeg");
            send(queue, Request.Method.PUT, url(context, "pa/getpresigned"), body, token, response -> {
                try {
                    String uploadUrl = response.getString("message");
                    // The public URL is the upload URL cut just after its first ".jpeg" match,
                    // which drops the signing query string that follows the file name.
                    callback.getPresignedLink(uploadUrl, uploadUrl.split(".jpeg")[0] + ".jpeg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> toastError(context, error, "Unexpected Error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * lat/lng are the camera centre and geoLat/geoLng the device fix.
     */
    public void sendPAdata(String lat, String lng, String geoLat, String geoLng, String number, String address, String token,
                           Context context, RequestQueue queue, ProgressBar progressBar, LottieAnimationView animation,
                           String image, AlertDialog dialog, MapboxMap mapboxMap) {
        // Sends a house-number entry. The map is passed on, so a successful post also zooms it in
        // one level.
        try {
            JSONObject body = new JSONObject();
            body.put("lat", lat);
            body.put("lng", lng);
            body.put("geolat", geoLat);
            body.put("geolng", geoLng);
            body.put("number", number);
            body.put("address", address);
            body.put("image", image);
            postCollected("pa/add", body, token, context, queue, progressBar, animation, dialog, mapboxMap, "House Number Data Collected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendImagePA(String imageUrl, String uploadUrl, Bitmap bitmap, String token, double midLatitude, double midLongitude,
                            double storedLatitude, double storedLongitude, RequestQueue queue, LottieAnimationView animation,
                            String number, String address, Context context, Activity activity, AlertDialog dialog,
                            ProgressBar progressBar, MapboxMap mapboxMap) {
        // The upload runs on its own thread, since Android does not allow network I/O on the main
        // thread. The result is then handed back to the UI thread.
        new Thread(() -> {
            boolean uploaded = upload(uploadUrl, bitmap);
            // Views and the next request are touched only on the UI thread.
            activity.runOnUiThread(() -> {
                if (uploaded) {
                    // Formats with at most six decimals and a point separator whatever the device
                    // locale; for example 106.8166667 becomes "106.816667" and -6.2 stays "-6.2".
                    DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
                    sendPAdata(df.format(midLatitude), df.format(midLongitude), df.format(storedLatitude), df.format(storedLongitude),
                            number, address, token, context, queue, progressBar, animation, imageUrl, dialog, mapboxMap);
                } else {
                    uploadFailed(context, progressBar, dialog);
                }
            });
        }).start();
    }

    /**
     * The POI twin of sendImagePA: uploads the photo, then posts the place.
     */
    public void sendImage(String uploadUrl, String imageUrl, Bitmap bitmap, String token, Activity activity, AlertDialog dialog,
                          double midLatitude, double midLongitude, double storedLatitude, double storedLongitude,
                          TextView txtAccuracy, Context context, LottieAnimationView animation, RequestQueue queue,
                          ProgressBar progressBarMain) {
        // The text is read here on the UI thread, before the worker starts, because views must not
        // be read from another thread.
        String accuracy = txtAccuracy.getText().toString();
        new Thread(() -> {
            boolean uploaded = upload(uploadUrl, bitmap);
            DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
            // Geocoding can block, so it also runs on the worker thread, and only after a
            // successful upload; a failed lookup sends "" as the address.
            String address = uploaded ? geoCode(df.format(midLatitude), df.format(midLongitude), context) : "";
            activity.runOnUiThread(() -> {
                if (!uploaded) {
                    uploadFailed(context, progressBarMain, dialog);
                    return;
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("name", "");
                    body.put("category", "");
                    body.put("lng", df.format(midLongitude));
                    body.put("lat", df.format(midLatitude));
                    body.put("geolng", df.format(storedLongitude));
                    body.put("geolat", df.format(storedLatitude));
                    body.put("geoacc", accuracy);
                    body.put("image", imageUrl);
                    body.put("address", address);
                    // A null map tells postCollected to skip the zoom, since this flow passes no
                    // map.
                    postCollected("poi/add", body, token, context, queue, progressBarMain, animation, dialog, null, "Places Data Collected");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }).start();
    }

    /**
     * On success the redeem screen ends with RESULT_OK, which makes the account screen refresh.
     */
    public void sendRequestRedeem(String accountNumber, String accountName, String accountBank, String points, String nominal,
                                  String token, Context context, Activity activity, RequestQueue queue) {
        // Submits a redeem request with the bank details, the point amount and the nominal, all as
        // strings. An error only toasts and keeps the screen open.
        try {
            JSONObject body = new JSONObject();
            body.put("accountNumber", accountNumber);
            body.put("accountName", accountName);
            body.put("accountBank", accountBank);
            body.put("points", points);
            body.put("nominal", nominal);
            send(queue, Request.Method.POST, url(context, "redeem"), body, token, response -> {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }, error -> toastError(context, error, "Unexpected Error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the thresholds the score has reached, stopping at the first one it is below. For
     * example, 14979 gives 0, 14980 gives 1 and 300000 gives 5; any negative score gives 0.
     */
    private int tier(int score) {
        int tier = 0;
        // The length check comes first, so a score above every threshold stops at LIMITS.length
        // instead of reading past the array.
        while (tier < LIMITS.length && score >= LIMITS[tier]) {
            tier++;
        }
        return tier;
    }

    /**
     * Matches only these exact, case-sensitive spellings; a null status throws a
     * NullPointerException.
     */
    private boolean isPoi(String status) {
        return status.equals("poi") || status.equals("POI") || status.equals("Places Collector");
    }

    private boolean isPa(String status) {
        return status.equals("pa") || status.equals("PA") || status.equals("House Number Collector");
    }

    /**
     * The base URL is read from a fresh User each call, so a changed stored base URL applies to
     * the next request.
     */
    private String url(Context context, String path) {
        User user = new User();
        user.init(context);
        return user.getUserUrl() + path;
    }

    /**
     * Treats a JSON null and an empty string as the same "no image" case.
     */
    private String imageOrNull(JSONObject row) throws JSONException {
        return row.isNull("image") || row.getString("image").equals("") ? null : row.getString("image");
    }

    /**
     * The one place that builds requests: every call gets the token and JSON content-type headers,
     * and failures go to the given error listener.
     */
    private void send(RequestQueue queue, int method, String url, JSONObject body, String token,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Tagged with this helper, so the screen that owns it can cancel its requests when it goes.
        queue.add(new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returning a new map replaces Volley's default headers for this request with
                // exactly these two.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("apppoin-token", token);
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        }.setTag(this));
    }

    /**
     * Toasts the message of a {"message":"..."} error body, the fallback for another body, or the
     * connection warning when no response arrived.
     */
    private void toastError(Context context, VolleyError error, String fallback) {
        try {
            // With no network response, error.networkResponse is null and this line throws, which
            // leads to the connection warning below.
            String body = new String(error.networkResponse.data, "UTF-8");
            try {
                // Takes the text between the first ":" and the first "} in the body; for
                // {"message":"Email taken"} that is "Email taken". If either marker is missing,
                // substring throws and the fallback is shown.
                customToast(context, R.drawable.ic_toast_warning, body.substring(body.indexOf("\":\"") + 3, body.indexOf("\"}")));
            } catch (Exception e) {
                customToast(context, R.drawable.ic_toast_warning, fallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            customToast(context, R.drawable.ic_toast_warning, "Unable to connect. \nPlease check your internet");
        }
    }

    /**
     * Stores the profile fields present in a userData object, as the email login does.
     */
    private void saveUserData(User user, JSONObject data) throws JSONException {
        // Fields missing from data keep their stored values, so a partial userData updates only
        // what it contains.
        if (data.has("fullName")) user.setFullName(data.getString("fullName"));
        if (data.has("status")) user.setStatus(data.getString("status"));
        if (data.has("email")) user.setEmail(data.getString("email"));
        if (data.has("city")) user.setCity(data.getString("city"));
        if (data.has("country")) user.setCountry(data.getString("country"));
        if (data.has("collectorStatus")) user.setCollectorStatus(data.getString("collectorStatus"));
        if (data.has("gender")) user.setGender(data.getString("gender"));
        // Only the date part is kept: "1990-01-02T00:00:00.000Z" becomes "1990-01-02".
        if (data.has("birthday")) user.setBirthDay(data.getString("birthday").split("T")[0]);
        if (data.has("community")) user.setCommunity(data.getString("community"));
        if (data.has("phoneNumber")) user.setPhoneNumber(data.getString("phoneNumber"));
        // getString turns a JSON boolean into "true" or "false", so this accepts both a boolean
        // and a string value.
        if (data.has("verified")) user.setVerified(Boolean.parseBoolean(data.getString("verified")));
        // The four avatar ints use the same order as the nearby and leaderboard rows; fewer than
        // four throws a JSONException to the caller.
        if (data.has("avatar")) {
            JSONArray avatar = data.getJSONArray("avatar");
            user.setHairStyle(avatar.getInt(0));
            user.setHairColor(avatar.getInt(1));
            user.setFaceStyle(avatar.getInt(2));
            user.setFaceColor(avatar.getInt(3));
        }
    }

    /**
     * PUTs the bitmap as a JPEG (quality 50); any status below 205 counts as uploaded. A null
     * bitmap counts as a failure.
     */
    private boolean upload(String uploadUrl, Bitmap bitmap) {
        // Runs on the caller's thread and blocks, so it is only called from the worker threads
        // above.
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(uploadUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            OutputStream os = connection.getOutputStream();
            // JPEG at quality 50 is streamed straight into the request body; a null bitmap throws
            // here and is reported as false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
            os.flush();
            os.close();
            // Reading the response code waits for the server to answer, so the result reflects the
            // server's reply and not just the completed write.
            return connection.getResponseCode() < 205;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called on the UI thread when the upload fails: hides the progress bar, closes the dialog and
     * warns about the connection.
     */
    private void uploadFailed(Context context, ProgressBar progressBar, AlertDialog dialog) {
        progressBar.setVisibility(View.GONE);
        dialog.dismiss();
        customToast(context, R.drawable.ic_toast_warning, "Failed to send image due to bad connection");
    }

    /**
     * Posts a collected entry. Both outcomes hide the progress and close the dialog; success also
     * plays the animation, toasts and zooms the map one level in.
     */
    private void postCollected(String path, JSONObject body, String token, Context context, RequestQueue queue, ProgressBar progressBar,
                               LottieAnimationView animation, AlertDialog dialog, MapboxMap mapboxMap, String message) {
        // Sends the collected entry, then cleans up the same way on either outcome.
        send(queue, Request.Method.POST, url(context, path), body, token, response -> {
            progressBar.setVisibility(View.GONE);
            dialog.dismiss();
            try {
                // A failure to play the animation is caught, so the toast and zoom below still
                // run.
                animation.playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            customToast(context, R.drawable.ic_toast_poi, message);
            if (mapboxMap != null) {
                // Keeps the current centre and resets tilt to flat, so the only visible change is
                // the zoom going up one level.
                CameraPosition position = new CameraPosition.Builder()
                        .target(new LatLng(mapboxMap.getCameraPosition().target.getLatitude(), mapboxMap.getCameraPosition().target.getLongitude()))
                        .zoom(mapboxMap.getCameraPosition().zoom + 1)
                        .tilt(0)
                        .build();
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            dialog.dismiss();
            toastError(context, error, "Failed to collect data");
        });
    }
}
