/*
 * Shows birth statistics for the repository's current search query. updateContent runs when the
 * view is created and on each refresh: it puts the name on screen, loads the stats and rebinds the
 * dismiss and suggestion buttons. Stats come from the repository's meaning cache or, failing that,
 * from a births request whose answer is cached and then charted. Four blocks share the screen: the
 * graph, a no-stat notice, a loading block and a suggestion form. showStats, showNoData and
 * showLoading each set the visibility of all four blocks, so exactly one is visible afterwards.
 */
package app.screens;

import app.model.AppConstants;
import app.model.ChartData;
import app.model.Country;
import app.model.NameMeaning;

import app.names.NameBrain;
import app.names2.Refreshable;
import app.names2.StringUtils;

import app.saints.BirthChartBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;
import com.bridedor.saints.api.BirthCountryData;
import com.bridedor.saints.api.BirthData;

import java.util.Map;

/**
 * The screen for name stats.
 */
public class NameStatsFragment extends Fragment implements Refreshable {

    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();
    private MainActivity activity;
    private NameBrain repository;
    /**
     * Holds the search query captured by the latest updateContent; loadStats and the fetch
     * callbacks compare against it.
     */
    private String name;
    private View rootView;

    private void onStatsClick(View v) {
        openStatsDialog();
    }

    private void onDismissClick(View v) {
        // Dismissing the loading block retries the load for the current name.
        rootView.findViewById(R.id.nameLoadingBlock).setVisibility(View.GONE);
        loadStats();
    }

    private void onSuggestClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The suggestion is sent without regard to its reply, and the thank-you toast shows right
        // away.
        repository.getNameSuggestService().suggestNames(name).enqueue(new EmptyCallback());
        Toast.makeText(mainActivity, "Merci, votre suggestion a bien été envoyée.", Toast.LENGTH_LONG).show();
        // The button stays disabled until setupSuggestion enables it again on the next update.
        mainActivity.findViewById(R.id.buttonSuggestError).setEnabled(false);

    }

    private void showStats(NameMeaning nameMeaning) {
        BirthChartBuilder chartBuilder = repository.getChartBuilder();
        LineChart graph = rootView.findViewById(R.id.chart);
        // The builder draws into the graph and returns the chart data; the country in that data
        // drives the label and flag below.
        ChartData chartData = chartBuilder.buildChart(nameMeaning, graph, true);
        graph.setClickable(true);
        graph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStatsDialog();
            }
        });
        final String statFor = rootView.getResources().getString(R.string.stat_for, chartData.getCountry().getInLabel());
        ((TextView) rootView.findViewById(R.id.statLabel)).setText(statFor);
        ImageView graphIcon = rootView.findViewById(R.id.graphIcon);
        // The flag is found as a drawable named after the country code.
        int identifier = getResources().getIdentifier("com.bridedor.saints:drawable/" + chartData.getCountry().getCode(), null, null);
        graphIcon.setImageResource(identifier);
        graphIcon.setContentDescription(chartData.getCountry().getLabel());
        rootView.findViewById(R.id.nameStatGraph).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.nameStatSuggestion).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameLoadingBlock).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameNoStat).setVisibility(View.GONE);

        bindStatsButton();
    }

    private void bindStatsButton() {
        Button but = rootView.findViewById(R.id.buttonNameStats);
        but.setOnClickListener(v -> onStatsClick(v));
    }

    /**
     * A cached meaning is shown at once. Otherwise births are fetched for the name with its
     * accents stripped. An answer is dropped when the searched name has changed meanwhile.
     */
    private void loadStats() {
        NameMeaning nameMeaning = repository.getMeaning(name);
        if (nameMeaning == null) {
            // The name is captured at request time. A callback acts only if the fragment is still
            // attached and the name still equals this copy; for example, if the user searches
            // "Anne" and then "Marie" before the reply arrives, the Anne reply is dropped.
            final String fetchedName = name;
            repository.getChartBuilder().fetchBirths(StringUtils.normalizeAccents(name)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable error) {
                    Log.w("StatNameFragment", "No name stats updates" + error.getMessage());
                    // A failed request shows the loading block, whose dismiss button retries the
                    // load.
                    if (NameStatsFragment.this.isAdded() && fetchedName.equals(name)) {
                        showLoading();
                    }
                }

                @Override
                public void onResponse(Call call, Response result) {
                    if (NameStatsFragment.this.isAdded() && fetchedName.equals(name)) {
                        showBirthData((BirthData) result.body());
                    }
                }
            });
            // While the request is pending, only the no-stat notice is made visible, and the other
            // blocks keep their current visibility.
            rootView.findViewById(R.id.nameNoStat).setVisibility(View.VISIBLE);
        } else {
            showStats(nameMeaning);
        }
    }

    private void showNoData() {
        rootView.findViewById(R.id.nameStatGraph).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameStatSuggestion).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.nameLoadingBlock).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameNoStat).setVisibility(View.GONE);
    }

    private void bindDismissButton() {
        Button but = rootView.findViewById(R.id.buttonDismiss);
        but.setOnClickListener(v -> onDismissClick(v));
    }

    private void setupSuggestion() {
        String textSuggest = getString(R.string.msg_suggest);
        final String format = String.format(textSuggest, name);
        ((TextView) rootView.findViewById(R.id.suggestText)).setText(format);

        rootView.findViewById(R.id.buttonSuggestError).setOnClickListener(v -> onSuggestClick(v));
        rootView.findViewById(R.id.buttonSuggestError).setEnabled(true);

    }

    public static NameStatsFragment newInstance(int sectionNumber){
        NameStatsFragment fragment = new NameStatsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void showLoading() {
        rootView.findViewById(R.id.nameStatGraph).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameNoStat).setVisibility(View.GONE);
        rootView.findViewById(R.id.nameLoadingBlock).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.nameStatSuggestion).setVisibility(View.GONE);
    }

    /**
     * Both the chart and the stats button open the dialog through this method, after clearing the
     * repository's selected name.
     */
    private void openStatsDialog() {
        repository.setSelectedName(null);
        new NameStatDialog().show(activity.getSupportFragmentManager(), "Stats");
    }

    @Override
    public void refresh() {
        updateContent();
    }

    public void updateContent() {
        this.name = repository.getSearchQuery();
        // With no search query, nothing on screen is touched.
        if (name != null) {
            ((TextView) rootView.findViewById(R.id.statsForName)).setText(name);
            loadStats();
            bindDismissButton();
            setupSuggestion();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_name_stat, container, false);
        activity = (MainActivity) getActivity();
        repository = activity.getDataManager();
        updateContent();
        return rootView;
    }

    public void showBirthData(BirthData birthData) {
        // A null body, as Retrofit gives for an unsuccessful response, leads to the loading block
        // with its retry button.
        if (birthData == null) {
            showLoading();
            return;
        }
        // The meaning is built before the check but cached only when some country has data, so a
        // name with no data is fetched again on the next load.
        NameMeaning meaning = new NameMeaning(name, birthData);
        final Map<Country, BirthCountryData> raw = birthData.getRaw();
        // A missing or empty country map means there are no statistics, so the suggestion form is
        // shown instead.
        if (raw == null || raw.keySet().isEmpty()) {
            showNoData();
        } else {
            repository.addMeaning(meaning);
            showStats(meaning);
        }
    }
}
