/*
 * A screen that inflates a fixed placeholder layout and holds no state. Like the other screens,
 * newInstance stores the section number under the shared key, but onCreateView does not read it,
 * and refresh does nothing.
 */
package app.screens;

import app.model.AppConstants;

import app.names2.Refreshable;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridedor.saints.R;

/**
 * A screen showing a static layout.
 */
public class PlaceholderFragment extends Fragment implements Refreshable {

    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();

    public static PlaceholderFragment newInstance(int sectionNumber){
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        // nothing to do
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_placeholder, container, false);
        return rootView;
    }
}
