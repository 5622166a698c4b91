/*
 * Reverse-geocodes a latitude and longitude given as double extras and saves the first result's
 * sub-admin area as the user's city through User. It runs on the IntentService worker thread, so
 * the blocking Geocoder lookup stays off the main thread. The area is cut out of the address
 * list's toString text, not read through a getter. If there is no result or no area, the stored
 * city is left as it was.
 */
package id.solvario.poin.brain;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import id.solvario.poin.model.User;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCodeUpdateCityService extends IntentService {
    private List<Address> addressList;
    public static String EXTRA_LATITUDE = "extra_latitude";
    public static String EXTRA_LONGITUDE = "extra_longitude";

    private String address;

    public GeoCodeUpdateCityService() {
        super("GeoCodeUpdateCityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            User user = new User();
            user.init(this);
            // A missing extra reads as 0, so the lookup then runs at 0.0.
            String lat = String.valueOf(intent.getDoubleExtra(EXTRA_LATITUDE, 0));
            String lng = String.valueOf(intent.getDoubleExtra(EXTRA_LONGITUDE, 0));

            try {

                Geocoder geocoder;
                geocoder = new Geocoder(this, Locale.getDefault());

                lat = lat.replaceAll(",", ".");
                lng = lng.replaceAll(",", ".");

                // At most one result is asked for, so only index 0 matters below.
                addressList = geocoder.getFromLocation(
                        Double.parseDouble(lat),
                        Double.parseDouble(lng), 1);

                String str = addressList.toString();
                try {
                    // Skip past "sub-admin=" and take the value up to the next comma
                    str = str.substring(str.indexOf("sub-admin") + 10);
                    str.trim();
                    // For text such as "sub-admin=Foo,admin=Bar", the cut leaves "Foo,admin=Bar"
                    // and the split keeps "Foo". An empty result list makes the cut or get(0)
                    // throw, and the inner catch swallows it.
                    address = str.split(",")[0];
                    // An unset sub-admin area reads "sub-admin=null" in that text, so the stored
                    // city is kept then.
                    if (addressList.get(0).getSubAdminArea() != null) {
                        user.setCity(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                // A failed geocoder lookup is only logged and leaves the city unchanged.
                e.printStackTrace();
            }

        }


    }
}
