package id.solvario.poin.brain;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GeocodeIntentService extends IntentService {

    private String address;
    private List<Address> addressList;
    public static final String PARAM_IN_MSG_LAT = "latmsg";
    public static final String PARAM_IN_MSG_LNG = "lngmsg";
    public static final String PARAM_OUT_MSG = "omsg";




    public GeocodeIntentService() {
        super("SimpleIntentService");
    }

    /**
     * Reverse-geocodes the string coordinates and broadcasts the address text under PARAM_OUT_MSG.
     * Any failure is only logged and sends no broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Unlike GeoCodeUpdateCityService, coordinates arrive as strings and may use a comma as
        // the decimal separator.
        String lat = intent.getStringExtra(PARAM_IN_MSG_LAT);
        String lng = intent.getStringExtra(PARAM_IN_MSG_LNG);

        try {

            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());

            // Double.parseDouble accepts only a dot as the decimal separator.
            lat = lat.replaceAll(",", ".");
            lng = lng.replaceAll(",", ".");

            addressList = geocoder.getFromLocation(
                    Double.parseDouble(lat),
                    Double.parseDouble(lng), 1);

            String str = addressList.toString();
            // Take the first double-quoted part of the address list text
            str = str.substring(str.indexOf('"') + 1);
            str.trim();
            // Keeps the text up to the closing quote.
            address = str.split("\"")[0];

            Intent local = new Intent();
            // Receivers must register for this action with CATEGORY_DEFAULT to get the result.
            // Only this app's own receivers get it, since the address is the user's.
            local.setAction("com.mamlambo.intent.action.MESSAGE_PROCESSED");
            local.setPackage(getPackageName());
            local.addCategory(Intent.CATEGORY_DEFAULT);
            local.putExtra(PARAM_OUT_MSG, address);
            sendBroadcast(local);

        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }

}
