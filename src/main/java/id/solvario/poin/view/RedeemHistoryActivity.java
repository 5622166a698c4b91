/*
 * Shows the user's redeem history in a list. The first list arrives as a parcelable ArrayList
 * under the extra "detail". The refresh button empties the current adapter and asks Helper for
 * history with the stored token. It then swaps in a new adapter built from the list the callback
 * returns.
 */
package id.solvario.poin.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.adapter.RedeemHistoryAdapter;
import id.solvario.poin.brain.callback.GetRedeemHistoryAsyncResponse;
import id.solvario.poin.model.RedeemHistoryItem;
import id.solvario.poin.model.User;

import java.util.ArrayList;

public class RedeemHistoryActivity extends AppCompatActivity {

    private User userData = new User();

    private RequestQueue requestQueue;
    private Helper helper;

    private RecyclerView recyclerView;
    /**
     * Starts as an empty adapter so refresh can clear it before any list was loaded; it is
     * attached to the RecyclerView only when extras exist or a refresh completes.
     */
    private RedeemHistoryAdapter redeemHistoryAdapter = new RedeemHistoryAdapter(new ArrayList<>());

    private ImageButton btnRefresh;
    /**
     * LiveData handed to Helper.setHistoryRedeem; this activity does not observe it, and the shown
     * list comes from the callback instead.
     */
    private MutableLiveData<ArrayList<RedeemHistoryItem>> listRedeemHistory = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);

        requestQueue = MySingleton.getInstance(this).getRequestQueue();
        userData.init(this);
        helper = new Helper(requestQueue);

        btnRefresh = findViewById(R.id.btn_refresh);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without extras the list stays blank until the user taps refresh.
        if (getIntent().getExtras() != null) {
            ArrayList<RedeemHistoryItem> redeemHistoryItems = getIntent().getExtras().getParcelableArrayList("detail");

            redeemHistoryAdapter = new RedeemHistoryAdapter(redeemHistoryItems);
            recyclerView.setAdapter(redeemHistoryAdapter);
        }

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and notifying empties the screen while the request runs.
                redeemHistoryAdapter.clearData();
                redeemHistoryAdapter.notifyDataSetChanged();

                helper.setHistoryRedeem(listRedeemHistory, RedeemHistoryActivity.this, userData.getToken(), new GetRedeemHistoryAsyncResponse() {
                    @Override
                    public void finishGetRedeemHistory(ArrayList<RedeemHistoryItem> redeemHistoryItemArrayList) {
                        // A new adapter replaces the old one each time, and the field now points
                        // to it, so the next refresh clears this one.
                        redeemHistoryAdapter = new RedeemHistoryAdapter(redeemHistoryItemArrayList);
                        recyclerView.setAdapter(redeemHistoryAdapter);
                    }
                });
            }
        });
    }
}
