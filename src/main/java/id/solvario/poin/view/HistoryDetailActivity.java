/*
 * Shows one submission history entry passed in as a parcelable extra: its category, time, id,
 * comment and photo, plus a status icon and a tint chosen from the category. It also starts a
 * geocoding service with the entry's coordinates and registers a broadcast receiver, which
 * onDestroy unregisters. Without the extra, only the hidden comment view is set up and nothing
 * else loads.
 */
package id.solvario.poin.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import id.solvario.poin.R;
import id.solvario.poin.brain.GeocodeIntentService;
import id.solvario.poin.brain.ResponseReceiver;
import id.solvario.poin.model.HistoryItem;

import java.text.MessageFormat;

public class HistoryDetailActivity extends AppCompatActivity {

    /**
     * Callers must put the HistoryItem parcelable under this exact key, spelling included.
     */
    public static final String EXTRA_HISTORY = "exrta_history";
    private ImageView imgPhoto, imgStatus, imgRectangleStatus;
    private TextView txtStatus, txtTime, txtComments, txtAddress, txtId;
    private ResponseReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        String id, time, category, photo, lat, lng, comment;

        imgPhoto = findViewById(R.id.img_photo);
        imgStatus = findViewById(R.id.img_admin);
        imgRectangleStatus = findViewById(R.id.img_rectangle);
        txtStatus = findViewById(R.id.txt_feeds_title);
        txtTime = findViewById(R.id.txt_feeds_time);
        txtComments = findViewById(R.id.txt_comment);
        // Stays hidden until an item is known, so a screen opened without one shows no comment
        // label.
        txtComments.setVisibility(View.INVISIBLE);
        txtAddress = findViewById(R.id.txt_feeds_desc);
        txtId = findViewById(R.id.txt_id);

        HistoryItem historyItem = getIntent().getParcelableExtra(EXTRA_HISTORY);
        if (historyItem != null) {
            id = historyItem.getId();
            time = historyItem.getTime();
            category = historyItem.getCategory();
            photo = historyItem.getPhoto();
            lat = historyItem.getLat();
            lng = historyItem.getLng();
            comment = historyItem.getComment();

            // The coordinates go to the service as string extras under the service's own parameter
            // keys.
            Intent geoIntent = new Intent(this, GeocodeIntentService.class);
            geoIntent.putExtra(GeocodeIntentService.PARAM_IN_MSG_LAT, String.valueOf(lat));
            geoIntent.putExtra(GeocodeIntentService.PARAM_IN_MSG_LNG, String.valueOf(lng));
            startService(geoIntent);
            // The receiver listens for this action in the default category and stays registered
            // from here until onDestroy.
            IntentFilter filter = new IntentFilter("com.mamlambo.intent.action.MESSAGE_PROCESSED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ResponseReceiver();
            registerReceiver(receiver, filter);

            txtStatus.setText(category);

            txtTime.setText(MessageFormat.format("Time : \n{0}", time));
            txtId.setText(MessageFormat.format("Poin Id :\n{0}", id));

            txtComments.setVisibility(View.VISIBLE);
            txtComments.setText(MessageFormat.format("Comment :\n{0}", comment));

            // Styling takes two steps: the category string picks an index, and the index picks the
            // style. For example, "Submitted" gives 3, which shows the validated icon, the second
            // tint and the title "Approved". An unlisted category keeps -1, matches no case below,
            // and leaves the layout's icon and tint with the raw category as title.
            int statusIndex = -1;
            switch (category) {
                case "Collected":
                    statusIndex = 0;
                    break;
                case "Pending":
                    statusIndex = 1;
                    break;
                case "Validated":
                    statusIndex = 2;
                    break;
                case "Submitted":
                    statusIndex = 3;
                    break;
                case "Failed":
                    statusIndex = 4;
                    break;
                case "Rejected":
                    statusIndex = 5;
                    break;
            }

            switch (statusIndex){
                case 0:
                case 1:{
                    imgStatus.setImageResource(R.drawable.ic__profile_collected);
                    imgRectangleStatus.setColorFilter(Color.parseColor("#F5D865"));
                    break;
                }case 2:
                case 3:
                case 4:{
                    imgStatus.setImageResource(R.drawable.ic_profile_validated);
                    imgRectangleStatus.setColorFilter(Color.parseColor("#54BC83"));
                    // Validated, Submitted and Failed all replace the category title set above
                    // with this same label.
                    txtStatus.setText("Approved");
                    break;
                }case 5:{
                    imgStatus.setImageResource(R.drawable.ic_profile_rejected);
                    imgRectangleStatus.setColorFilter(Color.parseColor("#B3B3B3"));
                    break;
                }
            }

            // Picasso fetches and decodes the photo off the main thread and sets it on the view
            // when it is ready.
            Picasso.get().load(photo).into(imgPhoto);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only when an item arrived and registered it in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
