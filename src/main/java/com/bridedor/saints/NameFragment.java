/*
 * Shows the repository's selected name: its label and feast date, its other dates in the calendar,
 * a bookmark toggle, and a births chart that opens three statistics dialogs. onCreateView wires
 * the buttons and fills the page through updateContent, which MainActivity repeats through
 * refresh. Births come from the repository's cache or, if absent, from an asynchronous fetch. Its
 * callback stores the result and draws it only when the fragment is still attached and the same
 * name object is still selected. The bookmark button changes the repository and asks the activity
 * to re-highlight calendar dates.
 */
package com.bridedor.saints;

import app.model.AppConstants;
import app.model.Bookmark;
import app.model.ChartData;
import app.model.Country;
import app.model.NameInfo;

import app.names.NameBrain;
import app.names2.DateUtils2;
import app.names2.Refreshable;
import app.names2.StringUtils;

import app.screens.NameAgeStatDialog;
import app.screens.NameGenderStatDialog;
import app.screens.NameStatDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.bridedor.saints.api.BirthData;

import java.util.ArrayList;
import java.util.List;

/**
 * The name details screen: the selected name, its feast dates, its bookmark and a small births
 * chart leading to the statistics dialogs.
 */
public class NameFragment extends Fragment implements Refreshable {

    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();
    /**
     * activity, repository and rootView are set only in onCreateView, so refresh must not run
     * before the view exists.
     */
    private MainActivity activity;
    private NameBrain repository;
    private View rootView;

    public static NameFragment newInstance(int sectionNumber) {
        NameFragment fragment = new NameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        updateContent();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_name, container, false);
        activity = (MainActivity) getActivity();
        repository = activity.getDataManager();
        rootView.findViewById(R.id.nameBookmark).setOnClickListener(v -> onBookmarkClick());
        rootView.findViewById(R.id.buttonNameStats).setOnClickListener(v -> openDialog(new NameStatDialog()));
        rootView.findViewById(R.id.buttonNameGender).setOnClickListener(v -> openDialog(new NameGenderStatDialog()));
        rootView.findViewById(R.id.buttonNameAge).setOnClickListener(v -> openDialog(new NameAgeStatDialog()));
        // Fills the page right away, so it does not wait for a refresh from the activity.
        updateContent();
        return rootView;
    }

    /**
     * Shows the selected name; without one the page keeps what it shows.
     */
    private void updateContent() {
        Bookmark name = repository.getSelectedName();
        if (name == null) {
            return;
        }
        // The selected date and the other dates are all trimmed, so the equality check below
        // compares them the same way.
        String date = DateUtils2.formatDayMonthName(name.getDate()).trim();
        ((TextView) rootView.findViewById(R.id.nameLabel)).setText(name.getName());
        ((TextView) rootView.findViewById(R.id.nameDate)).setText("Fêté le " + date);

        // The same name on other days of the calendar.
        List<String> otherDates = new ArrayList<>();
        // Rows are cast to Bookmark. With the selected date "15 août" and rows on "15 août", "1
        // janvier" and "1 janvier", only "1 janvier" is listed once.
        for (Object row : repository.queryByName(name)) {
            String other = DateUtils2.formatDayMonthName(((Bookmark) row).getDate()).trim();
            if (!other.equals(date) && !otherDates.contains(other)) {
                otherDates.add(other);
            }
        }
        TextView otherText = rootView.findViewById(R.id.nameOtherDates);
        otherText.setText("Aussi fêté le " + TextUtils.join(", ", otherDates));
        // The text is set even when the list is empty; only its visibility changes.
        otherText.setVisibility(otherDates.isEmpty() ? View.GONE : View.VISIBLE);

        updateBookmarkButton();
        loadStats(name);
    }

    private void updateBookmarkButton() {
        ((Button) rootView.findViewById(R.id.nameBookmark)).setText(repository.isSelectedBookmarked()
                ? "\u2605 Retirer des favoris" : "\u2606 Ajouter aux favoris");
    }

    private void onBookmarkClick() {
        // Removal goes through toggleBookmark and adding through bookmarkSelected; the button
        // label and calendar highlight are then refreshed from the repository.
        if (repository.isSelectedBookmarked()) {
            repository.toggleBookmark();
        } else {
            repository.bookmarkSelected();
        }
        updateBookmarkButton();
        activity.highlightNameDates();
    }

    /**
     * Births already fetched for this name are shown at once; otherwise they are fetched and kept.
     */
    private void loadStats(Bookmark name) {
        // A cached result is drawn at once with no network call.
        NameInfo nameInfo = repository.getNameInfo(name);
        if (nameInfo != null) {
            showStats(nameInfo);
            return;
        }
        // Hides the graph while loading, so a previous name's chart does not stay on screen.
        showStatus(getString(R.string.loading));
        // The accent-normalized name is what the births request is built from.
        repository.getChartBuilder().fetchBirths(StringUtils.normalizeAccents(name.getName())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                Log.w("NameFragment", "No name stats " + error.getMessage());
                // isAdded guards getString, which needs an attached fragment. The == test compares
                // object identity, so a new object for the same name also skips the update.
                if (isAdded() && name == repository.getSelectedName()) {
                    showStatus(getString(R.string.stat_failed));
                }
            }

            @Override
            public void onResponse(Call call, Response result) {
                BirthData birthData = (BirthData) result.body();
                // A null body, a null map and an empty map all count as no data; such answers are
                // not cached, so the next display of this name fetches again.
                boolean hasData = birthData != null && birthData.getRaw() != null && !birthData.getRaw().isEmpty();
                if (hasData) {
                    // Stored even when the user has moved on, so coming back to this name later
                    // draws it at once.
                    repository.addNameInfo(new NameInfo(name, birthData));
                }
                // The answer may come after another name was selected.
                if (isAdded() && name == repository.getSelectedName()) {
                    if (hasData) {
                        // Reads back the stored NameInfo, which is the object just added.
                        showStats(repository.getNameInfo(name));
                    } else {
                        showStatus("Pas encore de statistiques de naissance pour ce prénom.");
                    }
                }
            }
        });
    }

    /**
     * Shows the message in place of the graph container; showStats does the reverse.
     */
    private void showStatus(String text) {
        TextView status = rootView.findViewById(R.id.nameStatus);
        status.setText(text);
        status.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.nameStatGraph).setVisibility(View.GONE);
    }

    private void showStats(NameInfo nameInfo) {
        LineChart chart = rootView.findViewById(R.id.nameChart);
        // buildChart draws into the chart view and reports which country's births it used; that
        // country drives the caption and the icon.
        ChartData chartData = repository.getChartBuilder().buildChart(nameInfo, chart, true);
        Country country = chartData.getCountry();
        ((TextView) rootView.findViewById(R.id.nameStatLabel)).setText(getString(R.string.stat_for, country.getInLabel()));
        ImageView graphIcon = rootView.findViewById(R.id.nameGraphIcon);
        // The drawable is named by the country code, such as "fr"; getIdentifier gives 0 when no
        // such drawable exists.
        graphIcon.setImageResource(getResources().getIdentifier("com.bridedor.saints:drawable/" + country.getCode(), null, null));
        graphIcon.setContentDescription(country.getLabel());
        // The age quiz asks for the typical age in France.
        rootView.findViewById(R.id.buttonNameAge).setVisibility(
                nameInfo.getData().getRaw().containsKey(Country.FRANCE) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.nameStatus).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameStatGraph).setVisibility(View.VISIBLE);
    }

    /**
     * The dialogs read the search query before the selected name, so it is cleared first.
     */
    private void openDialog(DialogFragment dialog) {
        repository.setSearchQuery(null);
        // The dialog's class name is used as the fragment tag.
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }
}
