/*
 * Lists a user's redeem requests with status, time, points, amounts and bank, and lets rows still
 * in "Requested" status be cancelled when the stored user allows it. A tap on the delete button
 * opens a confirmation dialog; Yes sends a PATCH that sets the request's status to Cancelled. On
 * success the row with that id is removed and the user's points are fetched again into the text
 * view given at construction. The holder's bind stores its button in the shared btnDeleteGlobal
 * field and onBindViewHolder then shows or hides that button, so bind must run before that check.
 */
package id.solvario.poin.brain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.solvario.poin.R;
import id.solvario.poin.brain.Helper;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.brain.callback.GetMeAsyncResponse;
import id.solvario.poin.model.RedeemHistoryItem;
import id.solvario.poin.model.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedeemHistoryAdapter extends RecyclerView.Adapter<RedeemHistoryAdapter.RedeemHistoryViewHolder> {

    private ArrayList<RedeemHistoryItem> mData = new ArrayList<>();
    /**
     * Delete button of the holder last created or bound; onBindViewHolder relies on bind having
     * just set it to the current row's button.
     */
    private ImageButton btnDeleteGlobal;

    /**
     * Taken from MySingleton on each confirmed cancel and reused by Helper for the follow-up user
     * fetch.
     */
    private RequestQueue requestQueue;
    /**
     * Balance view refreshed after a cancel; it is null when the list constructor is used, which
     * the score callback checks before writing.
     */
    private TextView txtRedeem;

    SharedPreferences.Editor edt;

    /**
     * Keeps the default empty list, which setData then fills.
     */
    public RedeemHistoryAdapter(TextView txtRedeem) {
        this.txtRedeem = txtRedeem;
    }

    /**
     * Keeps the caller's list object itself, so setData, removeItem and clearData change that same
     * list; txtRedeem stays null with this constructor.
     */
    public RedeemHistoryAdapter(ArrayList<RedeemHistoryItem> mData) {
        this.mData = mData;
    }

    public void setData(ArrayList<RedeemHistoryItem> items) {
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes one row and asks the view to rebind the rows from that position on, so their shown
     * positions match the shortened list. An out of range position throws inside the try and is
     * only logged, leaving the list unchanged.
     */
    public void removeItem(int position) {
        try {
            mData.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mData.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RedeemHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history_redeem, viewGroup, false);
        return new RedeemHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RedeemHistoryViewHolder holder, int position) {
        holder.bind(mData.get(position));

        // Status is compared exactly with "Requested"; anything else hides the button. For a
        // Requested row bind has already made the button visible, and the check below hides it
        // again when the user may not cancel.
        if (mData.get(holder.getAdapterPosition()).getStatus().equals("Requested")) {

            // The user is loaded from the context on each bind to read the cancel permission at
            // that moment.
            User user = new User();
            user.init(holder.itemView.getContext());

            if(user.isCancelAllowed()) {
                btnDeleteGlobal.setVisibility(View.VISIBLE);
                // A new listener replaces any earlier one on the recycled button, so a tap always
                // refers to the holder bound last.
                btnDeleteGlobal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position and id are read at tap time, not bind time, so rows shifted by
                        // an earlier removal still cancel their own request. A row that is being
                        // removed or refreshed has no position, so its tap does nothing.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        showAlertDialog(
                                holder.itemView.getContext(),
                                holder.getAdapterPosition(),
                                mData.get(holder.getAdapterPosition()).getId(),
                                txtRedeem);
                    }
                });
            } else {
                btnDeleteGlobal.setVisibility(View.GONE);
            }
        } else {
            btnDeleteGlobal.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class RedeemHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtDesc, txtTime;
        ImageView imgStatus;
        ImageButton btnDelete;

        RedeemHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_feeds_title);
            txtDesc = itemView.findViewById(R.id.txt_feeds_desc);
            txtTime = itemView.findViewById(R.id.txt_feeds_time);
            imgStatus = itemView.findViewById(R.id.img_admin);
            btnDelete = itemView.findViewById(R.id.btn_delete_pa);
            btnDeleteGlobal = btnDelete;
        }

        /**
         * Starts with the button hidden and shows it only for Requested rows, so a recycled row
         * never keeps the button from an earlier status.
         */
        void bind(final RedeemHistoryItem redeemHistoryItem) {
            btnDeleteGlobal = btnDelete;
            txtTime.setText(redeemHistoryItem.getTime());
            txtTitle.setText("Redeem " + redeemHistoryItem.getStatus());
            btnDelete.setVisibility(View.GONE);

            try {
                // With redeem points "10000" and units "50000" and no bonus, the description reads
                // "10,000 pts to IDR 50,000" and then a line with bank and name; a bonus of
                // "25000" adds "Performance Bonus IDR 25,000" between them. Digit grouping follows
                // the default locale.
                String unitFormatted = String.format("%,d", Long.parseLong(redeemHistoryItem.getUnits()));
                String redeemFormatted = String.format("%,d", Long.parseLong(redeemHistoryItem.getRedeemPoints()));

                // A null or "0" bonus leaves out the bonus line; a bonus such as "00" is not equal
                // to "0", so it passes and shows as IDR 0.
                if (redeemHistoryItem.getBonus()!= null && !redeemHistoryItem.getBonus().equals("0")) {
                    String bonusFormatted = String.format("%,d", Long.parseLong(redeemHistoryItem.getBonus()));
                    txtDesc.setText(redeemFormatted + " pts to IDR " + unitFormatted +
                            "\nPerformance Bonus IDR " + bonusFormatted + "\n" +
                            redeemHistoryItem.getBank() + " Sdr. " + redeemHistoryItem.getName());
                } else {
                    txtDesc.setText(redeemFormatted + " pts to IDR " + unitFormatted + "\n" +
                            redeemHistoryItem.getBank() + " Sdr. " + redeemHistoryItem.getName());
                }
            } catch (NumberFormatException e) {
                // If any one of the amounts fails to parse, all of them are shown as received,
                // with the same line layout and the same bonus rule.
                if (redeemHistoryItem.getBonus()!= null && !redeemHistoryItem.getBonus().equals("0")) {
                    txtDesc.setText(redeemHistoryItem.getRedeemPoints() + " pts to IDR " + redeemHistoryItem.getUnits() +
                            "\nPerformance Bonus IDR " + redeemHistoryItem.getBonus() + "\n" +
                            redeemHistoryItem.getBank() + " Sdr. " + redeemHistoryItem.getName());
                } else {
                    txtDesc.setText(redeemHistoryItem.getRedeemPoints() + " pts to IDR " + redeemHistoryItem.getUnits() + "\n" +
                        redeemHistoryItem.getBank() + " Sdr. " + redeemHistoryItem.getName());
                }
            }

            // Both branches use the same indicator icon; only the tint differs, grey for Requested
            // and red for every other status.
            if (redeemHistoryItem.getStatus().equals("Requested")) {
                btnDelete.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                imgStatus.setColorFilter(Color.parseColor("#B3B3B3"));
            } else {
                imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                imgStatus.setColorFilter(Color.parseColor("#FC3D59"));
            }
        }
    }

    /**
     * Builds a dialog that back presses and outside taps cannot dismiss, so the user must choose
     * Yes or No before anything is sent.
     */
    private void showAlertDialog(final Context context, final int position, final String redeemId, final TextView txtRedeemPoint) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Cancel Request");
        alertDialogBuilder
                .setMessage("Are You Sure Want to Cancel This Request?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // If no token is stored, the literal "empty" is what goes into the request
                        // header.
                        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "empty");
                        cancelRequest(token, redeemId, context, position);
                    }

                    private void cancelRequest(final String token, String requestId, final Context context, final int position) {
                        requestQueue = MySingleton.getInstance(context).getRequestQueue();

                        User user = new User();
                        user.init(context);
                        // With a base URL ending in a slash and an id of 42, the PATCH goes to
                        // that base plus redeem/42, carrying the body {"status":"Cancelled"}.
                        String URL = user.getUserUrl() + "redeem/" + requestId;
                        JSONObject object = new JSONObject();
                        try {
                            object.put("status", "Cancelled");
                            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, URL, object, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Removes the row with the cancelled id wherever it stands now,
                                    // since another cancel or a reload may have moved it from the
                                    // tapped position. It then fetches the user again to update the
                                    // shown balance, and only the score callback does anything.
                                    for (int i = 0; i < mData.size(); i++) {
                                        if (requestId.equals(mData.get(i).getId())) {
                                            removeItem(i);
                                            break;
                                        }
                                    }
                                    User user = new User();
                                    user.init(context);
                                    new Helper(requestQueue).getMe(context, user.getToken(), new GetMeAsyncResponse() {
                                        @Override
                                        public void finishGetMe(boolean error) {

                                        }

                                        @Override
                                        public void getUserScore(String myScore, String myPoints, String multiplier) {
                                            try {
                                                // A myPoints of "150000" shows as "150,000"; a value
                                                // that is not a whole number is shown unchanged.
                                                String formatted = String.format("%,d", Long.parseLong(myPoints));
                                                if (txtRedeemPoint != null) txtRedeemPoint.setText(formatted);
                                            } catch (NumberFormatException e) {
                                                if (txtRedeemPoint != null) txtRedeemPoint.setText(myPoints);
                                            }
                                        }

                                        @Override
                                        public void getTotalValidatedFinished(String total) {

                                        }

                                        @Override
                                        public void getTotalRejectedFinished(String total) {

                                        }

                                        @Override
                                        public void getTotalCollectedFinished(String total) {

                                        }

                                        @Override
                                        public void getTotalValidatedPaFinished(String total) {

                                        }

                                        @Override
                                        public void getTotalCollectedPaFinished(String total) {

                                        }
                                    });
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    try {
                                        // networkResponse is null when no response arrived, e.g.
                                        // on a timeout. The resulting NullPointerException is
                                        // caught by the general catch below, which shows the
                                        // connection warning.
                                        if (error.networkResponse.data != null) {
                                            // The server's error body is decoded as UTF-8 and
                                            // shown as a short toast; a response with no body
                                            // shows nothing.
                                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                                            Toast.makeText(context, responseBody, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (UnsupportedEncodingException ex) {
                                        ex.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "Unable to connect. \nPlease check your internet", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }) {
                                // Every attempt of this request carries the stored token in the
                                // apppoin-token header along with a JSON content type.
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String,String> params = new HashMap<>();
                                    params.put("apppoin-token",token);
                                    params.put("Content-Type", "application/json; charset=utf-8");
                                    return params;
                                }
                            };
                            // Volley runs the request off the main thread and delivers both
                            // listeners on the main thread, so they may change the list and views.
                            requestQueue.add(jsonObjectRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    // No only closes the dialog; no request is made and the row stays.
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
