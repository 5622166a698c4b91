/*
 * Shows the maps tab by inflating fragment_maps, and holds no state and does no work of its own.
 */
package id.solvario.poin.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.solvario.poin.R;

public class MapsFragment extends Fragment {

    public MapsFragment() {}

    /**
     * Mirrors HomeFragment.newInstance: no arguments are passed in, so every instance is the same.
     */
    public static Fragment newInstance() {
        return new MapsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

}
