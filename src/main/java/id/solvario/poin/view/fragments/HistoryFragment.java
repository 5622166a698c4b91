/*
 * Shows the user's history items as a paged list, with status tabs, a refresh button,
 * previous/next arrows above and below the list, and, for collectors of both kinds, a toggle
 * between the "poi" and "pa" types. Every fetch goes through helper.setHistory, which receives the
 * status filter from historyItemMain, the user's token, a page number, a type, the listHistory
 * LiveData and the current skeleton screen. The observer registered in onViewCreated puts each
 * non-null list into the adapter, hides the skeleton and redraws the paging controls through
 * pageBrain. Before a fetch the paging controls are hidden, the adapter is cleared and a new
 * skeleton is bound. Page, total page and total data are never kept in fields; each method reads
 * them from a new HistoryItem initialised from the context.
 */
package id.solvario.poin.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.HistoryAdapter;
import id.solvario.poin.model.HistoryItem;
import id.solvario.poin.model.User;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick switch handles every tab, toggle, refresh
 * and arrow button.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener {

    private ImageButton btnRefresh;
    private HorizontalScrollView hsv;
    private Button btnCollected, btnApproved, btnRejected, btnAllData, btnPlacesCollector, btnAddressCollector;
    private TextView txtPageNumberTop, txtPageNumberBottom;
    /**
     * Each arrow and page label exists twice, once above and once below the list, and pageBrain
     * and hidePageNumber always change the pairs together.
     */
    private ImageView btnLeftPageTop, btnLeftPageBottom, btnRightPageTop, btnRightPageBottom;

    /**
     * Taken from MySingleton rather than created here, and passed into Helper in onViewCreated.
     */
    private RequestQueue requestQueue;
    private Helper helper;
    /**
     * Filled by init in onViewCreated; supplies the token and the collector status that picks the
     * fetch type on every request.
     */
    private User userData = new User();
    /**
     * Written by helper.setHistory and observed in onViewCreated; getHistory exposes it only as
     * read-only LiveData.
     */
    private MutableLiveData<ArrayList<HistoryItem>> listHistory = new MutableLiveData<>();
    private RecyclerView recyclerView;
    /**
     * Only read for combined collectors; true requests the "poi" type and false the "pa" type. It
     * is set only in collectorStatusButtonBrain.
     */
    private boolean isPlaces = true;
    /**
     * Holds the current status filter and type across clicks, unlike the short-lived HistoryItem
     * objects the methods create for page data.
     */
    private HistoryItem historyItemMain;
    /**
     * Replaced each time a new skeleton is bound, so helper.setHistory always receives the
     * skeleton currently on screen.
     */
    private RecyclerViewSkeletonScreen skeletonScreenHistory;
    private HistoryAdapter adapter;

    /**
     * Takes no arguments; all state is loaded from the context once the view exists.
     */
    public static Fragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The queue must exist before Helper is built on the next lines, because every fetch goes
        // through that helper.
        requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        userData.init(getContext());
        helper = new Helper(requestQueue);

        historyItemMain = new HistoryItem();
        historyItemMain.init(getContext());
        // Starts on the Collected tab; %2C is the URL encoding of a comma, so the filter is passed
        // already encoded as two statuses.
        historyItemMain.setStatusTab("Collected%2CPending");
        // Default type; the refresh and arrow paths overwrite it for combined collectors before
        // they fetch.
        historyItemMain.setStatusTabPaPoi("poi");

        hsv = view.findViewById(R.id.hsv);
        txtPageNumberTop = view.findViewById(R.id.txt_page_top);
        txtPageNumberBottom = view.findViewById(R.id.txt_page_bottom);
        hsv = view.findViewById(R.id.hsv);
        btnLeftPageBottom = view.findViewById(R.id.left_page_bottom);
        // Top and bottom arrows share this fragment as their listener, so the top and bottom
        // buttons of each direction run the same case.
        btnLeftPageBottom.setOnClickListener(this);
        btnRightPageBottom = view.findViewById(R.id.right_page_bottom);
        btnRightPageBottom.setOnClickListener(this);
        btnLeftPageTop = view.findViewById(R.id.left_page_top);
        btnLeftPageTop.setOnClickListener(this);
        btnRightPageTop = view.findViewById(R.id.right_page_top);
        btnRightPageTop.setOnClickListener(this);

        btnRefresh = view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);

        // The four tab buttons have no separate handlers; onClick reads their visible text and
        // tabButtonBrain picks the filter from it.
        btnCollected = view.findViewById(R.id.btn_collected);
        btnCollected.setOnClickListener(this);
        btnApproved = view.findViewById(R.id.btn_approved);
        btnApproved.setOnClickListener(this);
        btnRejected = view.findViewById(R.id.btn_rejected);
        btnRejected.setOnClickListener(this);
        btnAllData = view.findViewById(R.id.btn_all_data);
        btnAllData.setOnClickListener(this);
        btnPlacesCollector = view.findViewById(R.id.btn_poi);
        btnPlacesCollector.setOnClickListener(this);
        btnAddressCollector = view.findViewById(R.id.btn_pa);
        btnAddressCollector.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        // setHasFixedSize tells RecyclerView that adapter changes never resize it, and
        // setItemViewCacheSize keeps up to 20 off-screen rows for reuse without rebinding.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter();
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        // Shows placeholder rows laid out from item_history until hide is called on this screen.
        skeletonScreenHistory = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.item_history)
                .angle(0)
                .color(R.color.white)
                .show();

        // Makes the first fetch; passing btn_poi means combined collectors start on the "poi"
        // type, while single-type collectors ignore the id.
        collectorStatusButtonBrain(R.id.btn_poi);

        // Runs after the first request is issued, so the arrows and page labels stay hidden until
        // the observer gets a list and calls pageBrain.
        hidePageNumber();

        // Bound to the view lifecycle, so callbacks stop once the view is destroyed, even though
        // the fragment may live on.
        getHistory().observe(getViewLifecycleOwner(), new Observer<ArrayList<HistoryItem>>() {
            @Override
            public void onChanged(ArrayList<HistoryItem> historyItems) {
                // A null value is ignored, so the skeleton stays visible and the paging controls
                // stay hidden.
                if (historyItems != null) {
                    pageBrain(true);
                    adapter.setData(historyItems);
                    skeletonScreenHistory.hide();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A fresh HistoryItem supplies the stored page and total page; the arrow cases change the
        // page on this object and pass it to the fetch.
        HistoryItem historyItem = new HistoryItem();
        historyItem.init(getContext());
        // Integer.parseInt throws NumberFormatException if the stored page is not a decimal
        // integer, and this runs before the switch for every button.
        int currentPage = Integer.parseInt(historyItem.getPage());

        switch (view.getId()) {
            case R.id.btn_collected:
            case R.id.btn_approved:
            case R.id.btn_rejected:
            case R.id.btn_all_data:
                // The label text, not the id, is what tabButtonBrain matches on, so renaming a
                // tab's text changes which filter it sends.
                Button button = requireView().findViewById(view.getId());
                String name = button.getText().toString();
                tabButtonBrain(name);
                break;
            // Both type toggles share one method; the clicked id decides which type is fetched.
            case R.id.btn_poi:
            case R.id.btn_pa:
                collectorStatusButtonBrain(view.getId());
                break;
            case R.id.btn_refresh:
                // Refresh keeps the current tab, type and page: it hides the paging, clears the
                // list, shows a skeleton and fetches the same page again.
                hidePageNumber();
                adapter.clearData();
                adapter.notifyDataSetChanged();
                skeletonScreenHistory = Skeleton.bind(recyclerView)
                        .adapter(adapter)
                        .load(R.layout.item_history)
                        .angle(0)
                        .color(R.color.white)
                        .show();

                // These three status spellings mark a combined collector, for whom isPlaces picks
                // the type; this same test is repeated in the arrow cases and in tabButtonBrain.
                if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                    if (isPlaces) {
                        // Writes the type back into historyItemMain before the fetch reads it, so
                        // the stored type always matches the active toggle.
                        historyItemMain.setStatusTabPaPoi("poi");
                        helper.setHistory(
                                historyItemMain.getStatusTab(),
                                userData.getToken(),
                                historyItem.getPage(),
                                historyItemMain.getStatusTabPaPoi(),
                                listHistory,
                                getContext(),
                                skeletonScreenHistory
                        );
                    } else {
                        historyItemMain.setStatusTabPaPoi("pa");
                        helper.setHistory(
                                historyItemMain.getStatusTab(),
                                userData.getToken(),
                                historyItem.getPage(),
                                historyItemMain.getStatusTabPaPoi(),
                                listHistory,
                                getContext(),
                                skeletonScreenHistory
                        );
                    }
                } else {
                    // Single-type collectors send their own collector status string as the type
                    // argument instead of "poi" or "pa".
                    helper.setHistory(
                            historyItemMain.getStatusTab(),
                            userData.getToken(),
                            historyItem.getPage(),
                            userData.getCollectorStatus(),
                            listHistory,
                            getContext(),
                            skeletonScreenHistory
                    );
                }

                // This check runs right after the request is issued, so it sees the adapter as it
                // is then; the observer also calls pageBrain(true) when a non-null list arrives.
                if (adapter.getItemCount() != 0) {
                    pageBrain(true);
                }

                break;
            case R.id.right_page_top:
            case R.id.right_page_bottom:
                hidePageNumber();

                // Moves forward but never past the last page: on page 2 of 3 the page becomes 3,
                // and on page 3 of 3 it stays 3.
                if (currentPage < historyItem.getTotalPage()) {
                    currentPage++;
                } else {
                    currentPage = historyItem.getTotalPage();
                }
                // The new page is stored on historyItem before the fetch, because the request
                // reads its page from historyItem.getPage().
                historyItem.setPage(String.valueOf(currentPage));

                adapter.clearData();
                adapter.notifyDataSetChanged();
                skeletonScreenHistory = Skeleton.bind(recyclerView)
                        .adapter(adapter)
                        .load(R.layout.item_history)
                        .angle(0)
                        .color(R.color.white)
                        .show();

                if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                    if (isPlaces) {
                        historyItemMain.setStatusTabPaPoi("poi");
                        helper.setHistory(
                                historyItemMain.getStatusTab(),
                                userData.getToken(),
                                historyItem.getPage(),
                                historyItemMain.getStatusTabPaPoi(),
                                listHistory,
                                getContext(),
                                skeletonScreenHistory
                        );
                    } else {
                        historyItemMain.setStatusTabPaPoi("pa");
                        helper.setHistory(
                                historyItemMain.getStatusTab(),
                                userData.getToken(),
                                historyItem.getPage(),
                                historyItemMain.getStatusTabPaPoi(),
                                listHistory,
                                getContext(),
                                skeletonScreenHistory
                        );
                    }
                } else {
                    helper.setHistory(
                            historyItemMain.getStatusTab(),
                            userData.getToken(),
                            historyItem.getPage(),
                            userData.getCollectorStatus(),
                            listHistory,
                            getContext(),
                            skeletonScreenHistory
                    );
                }

                if (adapter.getItemCount() != 0) {
                    pageBrain(true);
                }

                break;
            case R.id.left_page_top:
            case R.id.left_page_bottom:
                hidePageNumber();

                // Moves back one page, but from page 1 it wraps to the last page: page 1 of 4
                // becomes 4, page 3 becomes 2.
                if (currentPage > 1) {
                    currentPage--;
                } else {
                    currentPage = historyItem.getTotalPage();
                }
                historyItem.setPage(String.valueOf(currentPage));
                adapter.clearData();
                adapter.notifyDataSetChanged();
                skeletonScreenHistory = Skeleton.bind(recyclerView)
                        .adapter(adapter)
                        .load(R.layout.item_history)
                        .angle(0)
                        .color(R.color.white)
                        .show();

                if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
                    if (isPlaces) {
                        historyItemMain.setStatusTabPaPoi("poi");
                        helper.setHistory(
                                historyItemMain.getStatusTab(),
                                userData.getToken(),
                                historyItem.getPage(),
                                historyItemMain.getStatusTabPaPoi(),
                                listHistory,
                                getContext(),
                                skeletonScreenHistory
                        );
                    } else {
                        historyItemMain.setStatusTabPaPoi("pa");
                        helper.setHistory(
                                historyItemMain.getStatusTab(),
                                userData.getToken(),
                                historyItem.getPage(),
                                historyItemMain.getStatusTabPaPoi(),
                                listHistory,
                                getContext(),
                                skeletonScreenHistory
                        );
                    }
                } else {
                    helper.setHistory(
                            historyItemMain.getStatusTab(),
                            userData.getToken(),
                            historyItem.getPage(),
                            userData.getCollectorStatus(),
                            listHistory,
                            getContext(),
                            skeletonScreenHistory
                    );
                }

                if (adapter.getItemCount() != 0) {
                    pageBrain(true);
                }

                break;
        }
    }

    /**
     * Returns the same MutableLiveData typed as LiveData, so the observer cannot post values
     * itself.
     */
    private LiveData<ArrayList<HistoryItem>> getHistory() {
        return listHistory;
    }

    /**
     * Builds the "first - last of total" label for 15 items per page and sets which arrows and
     * labels are shown; the page and totals are read from a new HistoryItem, not passed in.
     */
    private void pageBrain(boolean show) {
        HistoryItem historyItem = new HistoryItem();

        historyItem.init(getContext());
        // For page 3 with 32 items, plus is 45 and min is 31, and because 45 exceeds 32 the label
        // reads "31 - 32 of 32".
        int plus = Integer.parseInt(historyItem.getPage()) * 15;
        int min = plus - 14;
        // The end of the range is capped at the total, so a short last page never shows a number
        // past the item count.
        int plusCurrentPage = plus > historyItem.getTotalData() ? historyItem.getTotalData() : plus;
        String pageNumber = String.valueOf(min) + " - " + String.valueOf(plusCurrentPage) + " of " + historyItem.getTotalData();

        // With one page or fewer no arrows or labels are needed; a total page of 0, as
        // hidePageNumber sets, also goes to the else branch.
        if (historyItem.getTotalPage() > 1) {
            // The show flag decides visibility here, but the check below can then override it.
            if (show) {
                btnRightPageTop.setVisibility(View.VISIBLE);
                btnLeftPageTop.setVisibility(View.VISIBLE);
                btnRightPageBottom.setVisibility(View.VISIBLE);
                btnLeftPageBottom.setVisibility(View.VISIBLE);
                txtPageNumberTop.setVisibility(View.VISIBLE);
                txtPageNumberTop.setText(pageNumber);
                txtPageNumberBottom.setVisibility(View.VISIBLE);
                txtPageNumberBottom.setText(pageNumber);
            } else {
                btnRightPageTop.setVisibility(View.GONE);
                btnLeftPageTop.setVisibility(View.GONE);
                btnRightPageBottom.setVisibility(View.GONE);
                btnLeftPageBottom.setVisibility(View.GONE);
                txtPageNumberTop.setVisibility(View.GONE);
                txtPageNumberBottom.setVisibility(View.GONE);
            }

            // On the last page, when the total leaves fewer than 4 rows there, the bottom controls
            // are hidden and only the top ones stay. For example, 32 items give 32 % 15 = 2 rows
            // on page 3, while 30 items fill page 2.
            if (historyItem.getTotalData() % 15 != 0 && historyItem.getTotalData() % 15 < 4 && historyItem.getPage().equals(String.valueOf(historyItem.getTotalPage()))) {
                txtPageNumberBottom.setVisibility(View.GONE);
                btnRightPageBottom.setVisibility(View.GONE);
                btnLeftPageBottom.setVisibility(View.GONE);
            } else {
                // When the last-page check fails, all six controls are made visible and labelled
                // whatever show was, so show only lasts on a short last page.
                btnRightPageTop.setVisibility(View.VISIBLE);
                btnLeftPageTop.setVisibility(View.VISIBLE);
                btnRightPageBottom.setVisibility(View.VISIBLE);
                btnLeftPageBottom.setVisibility(View.VISIBLE);
                txtPageNumberTop.setVisibility(View.VISIBLE);
                txtPageNumberTop.setText(pageNumber);
                txtPageNumberBottom.setVisibility(View.VISIBLE);
                txtPageNumberBottom.setText(pageNumber);
            }

        } else {
            // Single-page lists hide both the arrows and the labels at the top and bottom.
            btnRightPageTop.setVisibility(View.GONE);
            btnLeftPageTop.setVisibility(View.GONE);
            btnRightPageBottom.setVisibility(View.GONE);
            btnLeftPageBottom.setVisibility(View.GONE);
            txtPageNumberTop.setVisibility(View.GONE);
            txtPageNumberBottom.setVisibility(View.GONE);
        }

        // Runs after both branches above, so it can turn GONE arrows into INVISIBLE ones;
        // INVISIBLE keeps the arrow's space, so the labels do not shift. Pages are compared as
        // strings, so "1" must match exactly.
        if (historyItem.getPage().equals("1")) {
            btnLeftPageTop.setVisibility(View.INVISIBLE);
            btnLeftPageBottom.setVisibility(View.INVISIBLE);
        } else if (historyItem.getPage().equals(String.valueOf(historyItem.getTotalPage()))) {
            btnRightPageTop.setVisibility(View.INVISIBLE);
            btnRightPageBottom.setVisibility(View.INVISIBLE);
        } else {
            btnRightPageTop.setVisibility(View.VISIBLE);
            btnLeftPageTop.setVisibility(View.VISIBLE);
            btnRightPageBottom.setVisibility(View.VISIBLE);
            btnLeftPageBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the total page and total data to 0 on a freshly initialised HistoryItem, then hides all
     * six paging controls.
     */
    private void hidePageNumber() {
        HistoryItem historyItem = new HistoryItem();
        historyItem.init(getContext());
        // With a total page of 0, pageBrain's totalPage > 1 test fails and it hides the controls
        // instead of labelling them.
        historyItem.setTotalPage(0);
        historyItem.setTotalData(0);

        btnRightPageTop.setVisibility(View.GONE);
        btnLeftPageTop.setVisibility(View.GONE);
        btnRightPageBottom.setVisibility(View.GONE);
        btnLeftPageBottom.setVisibility(View.GONE);
        txtPageNumberTop.setVisibility(View.GONE);
        txtPageNumberBottom.setVisibility(View.GONE);
    }

    /**
     * Switches the status filter from the tapped tab's text, highlights that tab, and fetches the
     * first page with the current type.
     */
    private void tabButtonBrain(String name) {
        HistoryItem historyItem = new HistoryItem();
        historyItem.init(getContext());
        // A new filter always starts at page 1; the fetch below reads the page from this same
        // object.
        historyItem.setPage("1");
        // Only "Collected", "Rejected" and "All Data" are matched by text; any other label,
        // including the approved tab's, falls to the last branch.
        if (name.equals("Collected")) {
            historyItemMain.setStatusTab("Collected%2CPending");
            btnCollected.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            btnApproved.setTextColor(getResources().getColor(R.color.grey));
            btnRejected.setTextColor(getResources().getColor(R.color.grey));
            btnAllData.setTextColor(getResources().getColor(R.color.grey));

        } else if (name.equals("Rejected")) {
            historyItemMain.setStatusTab("Rejected");
            btnCollected.setTextColor(getResources().getColor(R.color.grey));
            btnApproved.setTextColor(getResources().getColor(R.color.grey));
            btnRejected.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            btnAllData.setTextColor(getResources().getColor(R.color.grey));

        } else if (name.equals("All Data")) {
            historyItemMain.setStatusTab("All");
            btnCollected.setTextColor(getResources().getColor(R.color.grey));
            btnApproved.setTextColor(getResources().getColor(R.color.grey));
            btnRejected.setTextColor(getResources().getColor(R.color.grey));
            btnAllData.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        } else {
            // The approved tab sends two statuses joined by an encoded comma, in the same form as
            // the Collected default.
            historyItemMain.setStatusTab("Validated%2CFailed");
            btnCollected.setTextColor(getResources().getColor(R.color.grey));
            btnApproved.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            btnRejected.setTextColor(getResources().getColor(R.color.grey));
            btnAllData.setTextColor(getResources().getColor(R.color.grey));
        }

        // Paging is hidden before the list is cleared, so no stale range label shows over the
        // skeleton.
        hidePageNumber();

        adapter.clearData();
        adapter.notifyDataSetChanged();
        skeletonScreenHistory = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.item_history)
                .angle(0)
                .color(R.color.white)
                .show();

        // Here the type is passed as a literal and historyItemMain's stored type is left as it
        // was; only onClick's refresh and arrow paths write it.
        if (userData.getCollectorStatus().equals("poi and pa") || userData.getCollectorStatus().equals("POI & PA") || userData.getCollectorStatus().equals("General Collector")) {
            if (isPlaces) {
                helper.setHistory(
                        historyItemMain.getStatusTab(),
                        userData.getToken(),
                        historyItem.getPage(),
                        "poi",
                        listHistory,
                        getContext(),
                        skeletonScreenHistory
                );
            } else {
                helper.setHistory(
                        historyItemMain.getStatusTab(),
                        userData.getToken(),
                        historyItem.getPage(),
                        "pa",
                        listHistory,
                        getContext(),
                        skeletonScreenHistory
                );
            }
        } else {
            helper.setHistory(
                    historyItemMain.getStatusTab(),
                    userData.getToken(),
                    historyItem.getPage(),
                    userData.getCollectorStatus(),
                    listHistory,
                    getContext(),
                    skeletonScreenHistory
            );
        }

        // As in onClick, this reads the adapter right after the request is issued; the observer
        // redraws the paging when a list arrives.
        if (adapter.getItemCount() != 0) {
            pageBrain(true);
        }
    }

    /**
     * Chooses the fetch type from the user's collector status; only combined collectors see the
     * poi/pa toggle, and for them the id picks the type.
     */
    private void collectorStatusButtonBrain(int id) {
        HistoryItem historyItem = new HistoryItem();
        historyItem.init(getContext());
        historyItem.setPage("1");
        // A skeleton is bound before any branch, so even single-type collectors see placeholders
        // while their first page loads.
        skeletonScreenHistory = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.item_history)
                .angle(0)
                .color(R.color.white)
                .show();
        // Three spellings mark a places-only collector, and the next branch has three for
        // addresses; any other status goes to the toggle branch.
        if (userData.getCollectorStatus().equals("poi") || userData.getCollectorStatus().equals("POI") || userData.getCollectorStatus().equals("Places Collector")) {
            hsv.setVisibility(View.VISIBLE);
            // Single-type collectors cannot switch type, so both toggle buttons are removed and
            // the type comes from the user's own status.
            btnAddressCollector.setVisibility(View.GONE);
            btnPlacesCollector.setVisibility(View.GONE);

            // Always requests page "1", whatever the id; the adapter is not cleared first on this
            // path.
            helper.setHistory(
                    historyItemMain.getStatusTab(),
                    userData.getToken(),
                    "1",
                    userData.getCollectorStatus(),
                    listHistory,
                    getContext(),
                    skeletonScreenHistory
            );

        } else if (userData.getCollectorStatus().equals("pa") || userData.getCollectorStatus().equals("PA") || userData.getCollectorStatus().equals("House Number Collector")) {
            hsv.setVisibility(View.VISIBLE);
            btnAddressCollector.setVisibility(View.GONE);
            btnPlacesCollector.setVisibility(View.GONE);

            helper.setHistory(
                    historyItemMain.getStatusTab(),
                    userData.getToken(),
                    "1",
                    userData.getCollectorStatus(),
                    listHistory,
                    getContext(),
                    skeletonScreenHistory
            );
        } else {

            // Both toggles are shown for every status not matched above, not only for the three
            // combined spellings that onClick checks.
            hsv.setVisibility(View.VISIBLE);
            btnAddressCollector.setVisibility(View.VISIBLE);
            btnPlacesCollector.setVisibility(View.VISIBLE);


            // Records the choice in isPlaces so that later refresh, tab and arrow fetches keep the
            // same type.
            if (id == R.id.btn_poi) {
                isPlaces = true;
                // The selected toggle is tinted with colorPrimary and the other with grey.
                btnPlacesCollector.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnAddressCollector.setTextColor(getResources().getColor(R.color.grey));

                hsv.setVisibility(View.VISIBLE);

                // Clears the paging and the old rows before the first page of the new type is
                // requested.
                hidePageNumber();

                adapter.clearData();
                adapter.notifyDataSetChanged();

                helper.setHistory(
                        historyItemMain.getStatusTab(),
                        userData.getToken(),
                        "1",
                        "poi",
                        listHistory,
                        getContext(),
                        skeletonScreenHistory
                );

                // Checks the adapter right after clearData and the request, like the other fetch
                // paths; the observer also calls pageBrain when data arrives.
                if (adapter.getItemCount() != 0) {
                    pageBrain(true);
                }

            } else {
                // Any id other than btn_poi, including btn_pa, selects the "pa" type.
                isPlaces = false;
                btnPlacesCollector.setTextColor(getResources().getColor(R.color.grey));
                btnAddressCollector.setTextColor(getResources().getColor(R.color.colorPrimary));

                hsv.setVisibility(View.VISIBLE);

                hidePageNumber();

                adapter.clearData();
                adapter.notifyDataSetChanged();

                helper.setHistory(
                        historyItemMain.getStatusTab(),
                        userData.getToken(),
                        "1",
                        "pa",
                        listHistory,
                        getContext(),
                        skeletonScreenHistory
                );

                if (adapter.getItemCount() != 0) {
                    pageBrain(true);
                }
            }
        }
    }
}
