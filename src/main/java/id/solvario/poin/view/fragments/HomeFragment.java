/*
 * Builds the home tab, showing the stored user's name, status, city, gender icon and badge at
 * once, then asking the server for fresh user data through Helper.getMe. Only the getUserScore
 * reply starts the nearby and feeds loads, so both lists wait on that reply. Nearby results come
 * back through the listNearest LiveData, which the view observes. Feeds come back through a
 * callback that refills listFeeds. Skeleton placeholders cover both lists until their loads
 * finish, and a feed count above a nonzero stored count raises a toast and a system notification.
 */
package id.solvario.poin.view.fragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.FeedsAdapter;
import id.solvario.poin.brain.adapter.NearestAdapter;
import id.solvario.poin.brain.avatar.SetAvatar;
import id.solvario.poin.brain.callback.GetFeedsAsyncResponse;
import id.solvario.poin.brain.callback.GetMeAsyncResponse;
import id.solvario.poin.brain.callback.GetNearestAsyncResponse;
import id.solvario.poin.model.FeedsItem;
import id.solvario.poin.model.NearestItem;
import id.solvario.poin.model.User;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Filled by init with the fragment's context; the getMe callbacks write totals back into it,
     * and addFeeds reads its stored feed count.
     */
    private User userData = new User();
    private TextView txtName, txtNoNearby, txtNoFeeds, txtCollectorStatus, txtTitleNearby, txtCity;
    private Helper helper;

    private RequestQueue requestQueue;
    private NearestAdapter adapterNearby;

    /**
     * Handed to Helper.setNearest and observed in onViewCreated, where each non-null value is
     * copied into adapterNearby.
     */
    private MutableLiveData<ArrayList<NearestItem>> listNearest = new MutableLiveData<>();
    /**
     * Handed to Helper.getFeeds. The feeds shown are taken from that call's callback, not by
     * observing this value.
     */
    private MutableLiveData<ArrayList<FeedsItem>> listFeedsLiveData = new MutableLiveData<>();
    /**
     * A single instance for the fragment's lifetime, given to FeedsAdapter and refilled in place
     * by finishGetFeeds rather than replaced.
     */
    private ArrayList<FeedsItem> listFeeds = new ArrayList<>();

    private ImageView imgBadgesBig, imgBadgesSmall, imgNoNearby, imgNoFeeds, imgLineNearby, imgGender;

    private ProgressBar progressBarGetMe, progressBarNearby;

    private ConstraintLayout layoutNearby;

    private RecyclerView recyclerViewFeeds;

    /**
     * Used by sendNotification to create the channel on Android O and newer.
     */
    public static CharSequence CHANNEL_NAME = "braga channel";
    public static String CHANNEL_ID = "channel_01";
    public static final int NOTIFICATION_ID = 1;

    private FeedsAdapter feedsAdapter;

    private RecyclerViewSkeletonScreen skeletonScreenFeeds, skeletonScreenNearby;

    /**
     * Holds the horizontal nearby manager first, then is reassigned to the vertical feeds manager.
     */
    private LinearLayoutManager linearLayoutManager;


    public HomeFragment(){}

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shared queue that Helper sends on; onDestroyView cancels the requests on it that are
        // tagged with the helper object.
        requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        // Must run before the reads below, which fill the header views from the stored user.
        userData.init(getContext());

        progressBarGetMe = view.findViewById(R.id.progress_get_me);
        progressBarGetMe.setVisibility(View.VISIBLE);

        txtTitleNearby = view.findViewById(R.id.txt_title_nearby);

        imgBadgesBig = view.findViewById(R.id.img_badges_big);
        imgBadgesSmall = view.findViewById(R.id.img_badges_small);
        imgLineNearby = view.findViewById(R.id.line_nearby);
        imgLineNearby.setVisibility(View.VISIBLE);
        imgGender = view.findViewById(R.id.img_gender);
        imgNoNearby = view.findViewById(R.id.img_no_nearby);
        imgNoFeeds = view.findViewById(R.id.img_no_feeds);

        txtName = view.findViewById(R.id.text_name);
        txtNoNearby = view.findViewById(R.id.txt_no_nearby);
        txtNoFeeds = view.findViewById(R.id.txt_no_feeds);

        txtName.setText(userData.getFullName());

        txtCollectorStatus = view.findViewById(R.id.txt_status_collector);
        txtCollectorStatus.setText(userData.getStatus());

        txtCity = view.findViewById(R.id.txt_location_user);
        txtCity.setText(userData.getCity());

        layoutNearby = view.findViewById(R.id.layout_nearby);
        layoutNearby.setVisibility(View.VISIBLE);

        SetAvatar setAvatar = new SetAvatar(getActivity());
        setAvatar.getAvatar(view);

        // Matching is exact and case-sensitive, so any other value, such as "male", gets the
        // neutral icon.
        if(userData.getGender().equals("Male")){
            imgGender.setImageResource(R.drawable.ic_male);
        } else if(userData.getGender().equals("Female")){
            imgGender.setImageResource(R.drawable.ic_female);
        } else {
            imgGender.setImageResource(R.drawable.ic_other);
        }

        helper = new Helper(requestQueue);
        // Draws the badge from the stored points straight away; calculateScore redraws it with the
        // server score once getMe replies. parseInt throws NumberFormatException if the stored
        // points are not an integer.
        helper.calculateScoreLeader(imgBadgesBig, Integer.parseInt(userData.getPoints()));

        // Of these callbacks, only getUserScore starts further work. The totals callbacks just
        // copy counts into userData, and the other two do nothing.
        helper.getMe(getContext(), userData.getToken(), new GetMeAsyncResponse() {
            @Override
            public void finishGetMe(boolean result) {
                // Ignore
            }

            @Override
            public void getUserScore(String score, String points, String multiplier) {
                // Both loads use skeletonScreenNearby and skeletonScreenFeeds, which are only
                // assigned further down in onViewCreated.
                getNearestFunc();
                getFeeds();
                calculateScore(score);

                progressBarGetMe.setVisibility(View.GONE);
            }

            @Override
            public void getTotalCollectedFinished(String data) {
                userData.setTotalCollected(data);
            }

            @Override
            public void getTotalValidatedFinished(String data) {
                userData.setTotalValidated(data);
            }

            @Override
            public void getTotalRejectedFinished(String data) {
                userData.setTotalRejected(data);
            }

            @Override
            public void getTotalCollectedPaFinished(String data) {
                userData.setTotalCollectedPa(data);
            }

            @Override
            public void getTotalValidatedPaFinished(String data) {
                // Ignore
            }
        });

        RecyclerView recyclerViewNearby = view.findViewById(R.id.recyclerView_nearby);
        // Horizontal, not reversed: nearby items scroll sideways in one row.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewNearby.setLayoutManager(linearLayoutManager);

        adapterNearby = new NearestAdapter();
        adapterNearby.notifyDataSetChanged();

        recyclerViewNearby.setAdapter(adapterNearby);
        // Placeholder rows from item_nearby are drawn in place of the real adapter until
        // finishGetNearest calls hide().
        skeletonScreenNearby = Skeleton.bind(recyclerViewNearby)
                .adapter(adapterNearby)
                .load(R.layout.item_nearby)
                .angle(0)
                .color(R.color.white)
                .show();


        recyclerViewFeeds = view.findViewById(R.id.recyclerView_feeds);
        recyclerViewFeeds.setHasFixedSize(true);

        feedsAdapter = new FeedsAdapter(listFeeds, getActivity());
        recyclerViewFeeds.setAdapter(feedsAdapter);

        // Both branches of addFeeds call hide(), so the placeholders go away once any feed result
        // arrives, empty or not.
        skeletonScreenFeeds = Skeleton.bind(recyclerViewFeeds)
                .adapter(feedsAdapter)
                .load(R.layout.item_feeds)
                .angle(0)
                .color(R.color.white)
                .show();

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewFeeds.setLayoutManager(linearLayoutManager);

        // Bound to the view lifecycle, so the observer is dropped with the view and a new one is
        // added for each new view. A null value keeps the adapter's old data but still sets the
        // title and line visibility from the current item count.
        getNearest().observe(getViewLifecycleOwner(), (ArrayList<NearestItem> nearestItems) -> {
            if (nearestItems != null) {
                adapterNearby.setData(nearestItems);
            }
            if(adapterNearby.getItemCount() == 0) {
                txtTitleNearby.setVisibility(View.GONE);
                imgLineNearby.setVisibility(View.GONE);
            } else {
                txtTitleNearby.setVisibility(View.VISIBLE);
                imgLineNearby.setVisibility(View.VISIBLE);
            }
        });
    }

    private LiveData<ArrayList<NearestItem>> getNearest() {
        return listNearest;
    }

    /**
     * Called from getUserScore. Helper.setNearest also receives imgNoNearby and txtNoNearby; this
     * callback only reveals the nearby section and drops its skeleton.
     */
    private void getNearestFunc() {
        helper.setNearest(listNearest, userData.getToken(), getContext(), imgNoNearby, txtNoNearby, new GetNearestAsyncResponse() {
            @Override
            public void finishGetNearest(ArrayList<NearestItem> listNearest) {
                layoutNearby.setVisibility(View.VISIBLE);
                imgLineNearby.setVisibility(View.VISIBLE);
                skeletonScreenNearby.hide();
            }
        });
    }

    private void getFeeds() {
        helper.getFeeds(listFeedsLiveData, getContext(), userData.getToken(), new GetFeedsAsyncResponse() {
            @Override
            public void finishGetFeeds(ArrayList<FeedsItem> listFeedsFromAsync) {
                // Results replace the contents of listFeeds, the list handed to FeedsAdapter, not
                // the list itself. It outlives a recreated view, so it is emptied first.
                listFeeds.clear();
                listFeeds.addAll(listFeedsFromAsync);
                addFeeds(listFeeds);
            }
        });
    }

    // Compares the loaded feeds with the stored count to detect new posts
    private void addFeeds(ArrayList<FeedsItem> listFeeds) {
        userData.init(getContext());
        int curFeedSize = userData.getFeedsCount();

        // A stored count of zero is treated as no earlier load. Only the count is recorded and the
        // empty-state views are shown when nothing was loaded, so no alert fires on that pass.
        if (curFeedSize != 0) {
            skeletonScreenFeeds.hide();
            // Example: stored 10, loaded 12, so the count becomes 12, the toast shows, and a
            // notification is titled with item 0's title; get(0) cannot fail here because the size
            // is above a nonzero count. Equal sizes change nothing.
            if (listFeeds.size() > curFeedSize) {
                userData.setFeedsCount(listFeeds.size());
                helper.customToast(getContext(), R.drawable.ic_toast_feeds,"New Post Available\nScroll Down to Read");
                sendNotification(listFeeds.get(0).getTitle());
            }
            // Example: stored 10, loaded 8 only lowers the count to 8, so a later load of 10 is
            // treated as two new posts.
            if (listFeeds.size() < curFeedSize) {
                userData.setFeedsCount(listFeeds.size());
            }
        } else {
            if (listFeeds.isEmpty()) {
                txtNoFeeds.setVisibility(View.VISIBLE);
                imgNoFeeds.setVisibility(View.VISIBLE);
            }
            skeletonScreenFeeds.hide();
            userData.setFeedsCount(listFeeds.size());
        }
    }

    /**
     * If the fragment is detached, getContext() returns null and the resulting exception falls
     * into the catch below. On O and newer the channel is created before each notify; creating it
     * again with the same ID doesn't add a second channel.
     */
    private void sendNotification(String msg) {
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo_tiny)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_tiny))
                    .setContentTitle(msg)
                    .setContentText("Check out the new feeds on home screen")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Check out the new feeds on home screen"))
                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setDescription(CHANNEL_NAME.toString());

                notificationBuilder.setChannelId(CHANNEL_ID);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            Notification notification = notificationBuilder.build();
            if (notificationManager != null) {
                // With a fixed ID, each new-post alert replaces the previous one instead of
                // stacking.
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            // Any failure is printed and dropped, so the feed update itself is unaffected.
            e.printStackTrace();
        }
    }

    private void calculateScore(String score) {
        // score comes from the getMe reply; parseInt throws NumberFormatException if it is not an
        // integer.
        helper.calculateScoreLeader(imgBadgesBig, Integer.parseInt(score));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Replies that arrive after the tab is left would find no context: drop them.
        requestQueue.cancelAll(helper);
    }
}
