/*
 * Shows a DatePickerDialog opened on the current date and forwards the picked date to the host
 * activity. onAttach takes the host as the listener, and onCreateDialog builds the dialog with
 * this fragment as its callback. onDateSet then passes the date on, together with the fragment's
 * tag.
 */
package id.solvario.poin.view.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog that starts on today and hands the chosen date (month zero-based) to the
 * host activity through DialogDateListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DialogDateListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement DialogDateListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (DialogDateListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.DATE is the day of the month, the value the dialog expects for its third date
        // argument.
        int date = calendar.get(Calendar.DATE);
        return new DatePickerDialog(getActivity(), this, year, month, date);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Passing the tag lets one host tell several pickers apart with a single listener method.
        listener.onDialogDateSet(getTag(), year, month, dayOfMonth);
    }

    public interface DialogDateListener {
        void onDialogDateSet(String tag, int year, int month, int dayOfMonth);
    }
}
