/*
 * Lists a user's collection history. Each item's status collector, "poi" or "pa", decides how its
 * row looks and reacts. Tapping a "poi" row copies its fields into a new HistoryItem and opens
 * HistoryDetailActivity. A "pa" row in category Collected or Rejected shows a delete button that
 * asks for confirmation, sends an HTTP DELETE with the stored token, and removes the row by id
 * once the server answers with success. Binding relies on order: the holder's bind runs first
 * because it points btnDeleteGlobal at that row's button, which the rest of onBindViewHolder then
 * configures.
 */
package id.solvario.poin.brain.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import id.solvario.poin.R;
import id.solvario.poin.brain.MySingleton;
import id.solvario.poin.model.HistoryItem;
import id.solvario.poin.model.User;
import id.solvario.poin.view.HistoryDetailActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private ArrayList<HistoryItem> mData = new ArrayList<>();
    SharedPreferences.Editor edt;
    private RequestQueue requestQueue;

    // delete button of the holder bound most recently; reassigned in bind()
    private ImageButton btnDeleteGlobal;

    /**
     * Replaces the contents of the adapter's own list with the given items and redraws every row.
     */
    public void setData(ArrayList<HistoryItem> items) {
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * An index outside the list is logged and ignored instead of thrown.
     */
    public void removeItem(int index) {
        try {
            mData.remove(index);
            notifyItemRemoved(index);
            // Rebinding from the removed index onward keeps every later row's position reads
            // current; removing index 2 of five asks for rows 2 onward.
            notifyItemRangeChanged(index, mData.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The RecyclerView is notified at once, so no row on screen outlives the data behind it.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        // Must come first: bind points btnDeleteGlobal at this holder's button, which the code
        // below shows, hides or wires.
        holder.bind(mData.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed or refreshed has no position and opens nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Builds a fresh HistoryItem from nine fields of the tapped item rather than
                // passing the list entry itself.
                HistoryItem historyOption = new HistoryItem();
                historyOption.setName(mData.get(holder.getAdapterPosition()).getName());
                historyOption.setCategory(mData.get(holder.getAdapterPosition()).getCategory());
                historyOption.setLat(mData.get(holder.getAdapterPosition()).getLat());
                historyOption.setLng(mData.get(holder.getAdapterPosition()).getLng());
                historyOption.setAddress(mData.get(holder.getAdapterPosition()).getAddress());
                historyOption.setPhoto(mData.get(holder.getAdapterPosition()).getPhoto());
                historyOption.setTime(mData.get(holder.getAdapterPosition()).getTime());
                historyOption.setComment(mData.get(holder.getAdapterPosition()).getComment());
                historyOption.setId(mData.get(holder.getAdapterPosition()).getId());

                // Only "poi" rows open the detail screen; a tap on any other row does nothing.
                if (mData.get(holder.getAdapterPosition()).getStatusCollector().equals("poi")) {
                    Intent i = new Intent(holder.itemView.getContext(), HistoryDetailActivity.class);
                    // The detail screen must read the item under this exact key, spelled as it
                    // stands.
                    i.putExtra("exrta_history", historyOption);
                    holder.itemView.getContext().startActivity(i);
                }
            }
        });

        // The button is decided per row because holders are reused. A recycled holder's button is
        // hidden again unless this row is a "pa" item in category Collected or Rejected.
        if (mData.get(holder.getAdapterPosition()).getStatusCollector().equals("pa")) {
            if (mData.get(holder.getAdapterPosition()).getCategory().equals("Collected") ||
                    mData.get(holder.getAdapterPosition()).getCategory().equals("Rejected")) {
                btnDeleteGlobal.setVisibility(View.VISIBLE);
                btnDeleteGlobal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time. A row that is being removed or
                        // refreshed has none, so its tap does nothing.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Passes the row's id so the delete can find the row again later, whatever
                        // its position by then.
                        showAlertDialog(holder.itemView.getContext(), holder.getAdapterPosition(), mData.get(holder.getAdapterPosition()).getId());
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

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView textCategory, textAddress, txtComment, txtTime, txtMoreInfo;
        ImageView imgStatus, imgPhoto, imgShimmer;
        ImageButton btnDelete;

        HistoryViewHolder(View itemView) {
            super(itemView);
            textCategory = itemView.findViewById(R.id.txt_feeds_title);
            textAddress = itemView.findViewById(R.id.txt_feeds_desc);
            txtTime = itemView.findViewById(R.id.txt_feeds_time);
            imgStatus = itemView.findViewById(R.id.img_admin);
            imgPhoto = itemView.findViewById(R.id.img_photo);
            imgShimmer = itemView.findViewById(R.id.img_history_shimmer);
            txtMoreInfo = itemView.findViewById(R.id.txt_more_info);
            btnDelete = itemView.findViewById(R.id.btn_delete_pa);
            btnDeleteGlobal = btnDelete;

        }

        @SuppressLint("SetTextI18n")
        void bind(HistoryItem History) {
            textAddress.setText(History.getAddress());
            textAddress.setBackgroundColor(Color.TRANSPARENT);
            txtTime.setText(History.getTime());
            txtTime.setBackgroundColor(Color.TRANSPARENT);
            txtMoreInfo.setText("More Info");
            txtMoreInfo.setBackgroundColor(Color.TRANSPARENT);
            textCategory.setBackgroundColor(Color.TRANSPARENT);
            imgShimmer.setVisibility(View.GONE);

            // On every bind the description's end is reattached to the photo's start with a margin
            // of 12. This undoes the parent-end constraint that a recycled "pa" row without a
            // photo may have left.
            ConstraintLayout constraintLayout = itemView.findViewById(R.id.constraint_history_item);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(R.id.txt_feeds_desc, ConstraintSet.END, R.id.img_photo, ConstraintSet.START, 12);
            constraintSet.applyTo(constraintLayout);

            // Repoints the shared field at this holder's button, since other holders may have been
            // created or bound after this one.
            btnDeleteGlobal = btnDelete;

            if (History.getStatusCollector().equals("poi")) {
                txtMoreInfo.setVisibility(View.VISIBLE);
                imgPhoto.setVisibility(View.VISIBLE);
                // setWidth takes pixels, so the address width is fixed at 134 px whatever the
                // screen density.
                textAddress.setWidth(134);
                // Shows the raw category first; the switch below replaces it with a string
                // resource for known categories, so an unlisted one stays as sent.
                textCategory.setText(History.getCategory());
                Picasso.get().load(History.getPhoto()).fit().into(imgPhoto);

                // Each branch sets the same icon with its own tint and label. An unlisted category
                // leaves the icon and tint from the holder's previous bind.
                switch (History.getCategory()) {
                    case "Collected":
                    case "Pending":
                        imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                        imgStatus.setColorFilter(Color.parseColor("#F5D865"));
                        textCategory.setText(R.string.collected);
                        break;
                    case "Failed":
                    case "Validated":
                        imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                        imgStatus.setColorFilter(Color.parseColor("#54BC83"));
                        textCategory.setText(R.string.approved);
                        break;
                    case "Rejected":
                        imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                        imgStatus.setColorFilter(Color.parseColor("#B3B3B3"));
                        textCategory.setText(R.string.rejected);
                        break;
                }

            }
            // A "pa" row without a photo hides the image and stretches the description to the
            // parent's end with no margin, overriding the constraint set above.
            if (History.getStatusCollector().equals("pa")) {
                if (History.getPhoto() != null) {
                    imgPhoto.setVisibility(View.VISIBLE);
                    Picasso.get().load(History.getPhoto()).fit().into(imgPhoto);
                } else {
                    imgPhoto.setVisibility(View.GONE);

                    constraintSet.clone(constraintLayout);
                    constraintSet.connect(R.id.txt_feeds_desc, ConstraintSet.END, R.id.constraint_history_item, ConstraintSet.END, 0);
                    constraintSet.applyTo(constraintLayout);
                }
                txtMoreInfo.setVisibility(View.GONE);

                switch (History.getCategory()) {
                    case "Collected":
                    case "Pending":
                        imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                        imgStatus.setColorFilter(Color.parseColor("#F5D865"));
                        textCategory.setText(R.string.collected);
                        break;
                    case "Failed":
                    case "Validated":
                        imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                        imgStatus.setColorFilter(Color.parseColor("#54BC83"));
                        textCategory.setText(R.string.approved);
                        break;
                    case "Rejected":
                        imgStatus.setImageResource(R.drawable.ic_indicator_collected);
                        imgStatus.setColorFilter(Color.parseColor("#B3B3B3"));
                        textCategory.setText(R.string.rejected);
                        break;
                }
                // Overwrites the label the switch just set, so for "pa" rows the category shows
                // only through the icon tint and the text shows the item's number.
                textCategory.setText(History.getNumber());
            }
        }
    }

    /**
     * Builds the endpoint from the user's base URL plus "pa/" and the post id; id 42 gives the
     * base followed by "pa/42". It then queues a DELETE with the token in the apppoin-token
     * header.
     */
    private void deletePA(String apppoin_token, String id_post, Context context, int position) {
        requestQueue = MySingleton.getInstance(context).getRequestQueue();
        User user = new User();
        user.init(context);
        String url = user.getUserUrl() + "pa/" + id_post;
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // On success, the row with the deleted id is removed wherever it stands now,
                    // since other deletes or a reload may have moved it from the confirmed position.
                    for (int i = 0; i < mData.size(); i++) {
                        if (id_post.equals(mData.get(i).getId())) {
                            removeItem(i);
                            break;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // networkResponse is null when no HTTP response arrived. The outer catch
                        // takes the exception this raises and shows the connection warning.
                        if (error.networkResponse.data != null) {
                            try {
                                // The response body is decoded as UTF-8 and shown as is in a short
                                // toast.
                                String body = new String(error.networkResponse.data, "UTF-8");
                                Toast.makeText(context, body, Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Unable to connect. \nPlease check your internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("apppoin-token", apppoin_token);
                    params2.put("Content-Type", "application/json; charset=utf-8");
                    return params2;
                }
            };
            // Volley sends the request off the main thread and delivers both listeners back on the
            // main thread, so they may touch the list and views.
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be dismissed by back press or an outside tap, so only Yes or No closes it.
     * Yes starts the delete, and the row stays until the server confirms.
     */
    private void showAlertDialog(final Context context, final int position, final String _id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Item");
        builder.setMessage("Are You Sure Want to Delete This Item?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Without a stored token, the literal "empty" is sent as the header value.
                        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "empty");
                        deletePA(token, _id, context, position);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
