package id.solvario.poin.brain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Receives the address that GeocodeIntentService broadcasts and shows it in a toast.
 */
public class ResponseReceiver extends BroadcastReceiver {

    public ResponseReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(GeocodeIntentService.PARAM_OUT_MSG);
        if (address != null) {
            Toast.makeText(context, address, Toast.LENGTH_SHORT).show();
        }
    }
}
