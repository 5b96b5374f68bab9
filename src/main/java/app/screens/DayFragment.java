/*
 * A section screen that only inflates the day layout. onCreateView reads the section number from
 * the arguments, logs it and keeps the matching AppConstants section; refresh does nothing.
 */
package app.screens;

import app.model.AppConstants;

import app.names2.Refreshable;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridedor.saints.R;

/**
 * The fragment acting as a screen when day is selected.
 */
public class DayFragment extends Fragment implements Refreshable {

    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();
    private AppConstants section;
    private View rootView;

    public static DayFragment newInstance(int sectionNumber){
        DayFragment fragment = new DayFragment();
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
        // This relies on the arguments that newInstance stores under the shared section-number
        // key.
        int position = getArguments().getInt(ARG_SECTION_NUMBER);
        Log.d("DayFragment", "onCreateView fragment: " + position);
        section = AppConstants.fromNumber(position);
        rootView = inflater.inflate(R.layout.fragment_day, container, false);
        return rootView;
    }
}
