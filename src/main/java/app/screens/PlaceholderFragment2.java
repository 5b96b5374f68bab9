/*
 * Shows a fixed layout for a tab section, with the section number kept in its arguments and a
 * swipe-refresh hook that does nothing.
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

public class PlaceholderFragment2 extends Fragment implements Refreshable {

    private final static String sectionNumberKey = AppConstants.getSectionNumberKey();

    /**
     * Stores the section number under the same key that DayFragment2 uses, although this fragment
     * never reads it.
     */
    public static PlaceholderFragment2 newInstance(int sectionNumber) {
        PlaceholderFragment2 fragment = new PlaceholderFragment2();
        Bundle args = new Bundle();
        args.putInt(sectionNumberKey, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSwipeRefresh() {
        // mise à jour du contenu du fragment (peut être fait en fonction de l'id du fragment
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching it; the container adds it later.
        return inflater.inflate(R.layout.fragment_placeholder_2, container, false);
    }
}
