/*
 * Shows a line chart of births for a name in one country, together with the total birth count, the
 * typical age warning and the average age. onCreateDialog loads the stats from the activity's data
 * manager. onCreateView then has the chart builder draw the default country and binds the texts
 * from the ChartData it returns. When the stats cover more than one country, a row opens
 * CountryChoiceDialog. The chosen country comes back through onCountrySelected, and refreshChart
 * then redraws and rebinds for that country.
 */
package app.screens;

import app.names.NameBrain;
import app.names2.StringUtils;

import app.model.ChartData;
import app.model.Country;
import app.model.CountryBirthData;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.LineChart;
import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;
import com.bridedor.saints.api.BirthCountryData;
import com.bridedor.saints.api.BirthDataByGender;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class NameStatDialog extends DialogFragment implements CountryChoiceDialog.CountryChoiceListener {

    private View rootView;
    private NameBrain provider;
    private CountryBirthData statsData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_name_stats, container);
        showChart();
        return rootView;
    }

    private void onCountryRowClicked(ChartData chartData, View v) {
        openCountryChoice(chartData);
    }

    private void showChart() {
        LineChart chart = rootView.findViewById(R.id.lc_name_stat);
        // The builder decides which country is shown, and the bind methods below read it from the
        // returned ChartData.
        ChartData chartData = provider.getChartBuilder().buildChart(statsData, chart, false);
        bindTotals(chartData);
        bindRuleLabels(chartData);

        setupMultiCountryButton(chartData);
        // The content is revealed and the progress bar hidden only after the chart and the texts
        // are bound.
        rootView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
    }

    private void setupMultiCountryButton(ChartData chartData) {
        // The country row appears only when there is more than one country to switch between.
        if (statsData.getData().getInfo().getCountries().size() > 1) {
            this.rootView.findViewById(R.id.ll_countries).setVisibility(View.VISIBLE);
            // The listener captures the ChartData of this build; refreshChart calls this method
            // again, so the row always refers to the latest one.
            this.rootView.findViewById(R.id.ll_countries).setOnClickListener(v -> onCountryRowClicked(chartData, v));
        } else {
            this.rootView.findViewById(R.id.ll_countries).setVisibility(View.GONE);
        }
    }

    private void bindRuleLabels(ChartData chartData) {
        if (rootView == null || statsData == null) {
            return;
        }
        if (statsData.getData() == null || statsData.getData().getInfo() == null) {
            return;
        }

        // This rules array needs at least three entries, because rules[2] fills the average age
        // text. Without one for the country, both rules texts stay empty.
        Integer[] rules = statsData.getData().getInfo().getRules().get(chartData.getCountry().getCode());

        String in = StringUtils.capitalizeFirst(chartData.getCountry().getInLabel());
        String formattedString = rules == null ? "" : rootView.getResources().getString(R.string.typical_age_warning, in, rules[0], rules[1]);
        TextView rulesText = rootView.findViewById(R.id.tv_age_dialog_age_bounds);
        int flagId = this.getResources().getIdentifier("com.bridedor.saints:drawable/" + chartData.getCountry().getCode(), null, null);
        rulesText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(flagId), null, null, null);
        rulesText.setText(formattedString);

        TextView label = rootView.findViewById(R.id.tv_label);
        if(label!=null){
            if(statsData!=null&&statsData.getLabel()!=null){
                label.setText(statsData.getLabel());
            }
        }
        // Age swapping preference, on by default
        Boolean hasAddedRules = true;
        Context context = getContext();
        if (context != null) {
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            hasAddedRules = sharedPref.getBoolean(context.getString(R.string.preference_key_age_swapping), true);
        }
        TextView avgAgeText = rootView.findViewById(R.id.tv_avg_age);
        // When the preference is true (the default), the text uses avg_age_without_rules. When it
        // is false, it uses avg_age_with_rules. Both texts receive rules[2].
        String avgAgeTextStr = rules == null ? "" : hasAddedRules != true
                ? rootView.getResources().getString(R.string.avg_age_with_rules, rules[2])
                : rootView.getResources().getString(R.string.avg_age_without_rules, rules[2]);
        avgAgeText.setText(avgAgeTextStr);
    }

    private void bindTotals(ChartData chartData) {
        if (statsData == null || statsData.getData() == null) {
            return;
        }
        if (statsData.getData().getRaw() == null) {
            return;
        }
        Country currentCountry = chartData.getCountry();

        TextView totalText = this.rootView.findViewById(R.id.total_text);
        // Raw counts are keyed by the Country value, while the rules and the gender maps use the
        // country code.
        BirthCountryData countryCounts = statsData.getData().getRaw().get(currentCountry);

        BirthDataByGender malesData = countryCounts.getMale();
        BirthDataByGender femalesData = countryCounts.getFemale();
        // A missing gender counts as 0. For example, 1200 males and 35 females give 1235, which is
        // then formatted with French digit grouping.
        Integer total = 0 +
                (malesData != null ? malesData.getTotal() : 0)
                + (femalesData != null ? femalesData.getTotal() : 0);

        String totalStr = NumberFormat.getInstance(Locale.FRENCH).format(total);

        // The template takes the formatted total and the name label.
        totalText.setText(String.format(getResources().getString(R.string.total_birth_count), totalStr, statsData.getLabel()));
    }

    private void openCountryChoice(ChartData chartData) {
        String pairs = "";

        // Each entry adds a space followed by code;count. Two countries therefore give a leading
        // space, code;count, a space, then code;count.
        for (Map.Entry<Country, ?> pairEntry : statsData.getData().getTotalBirthCount().entrySet()) {
            pairs += " " + pairEntry.getKey().getCode() + ";" + pairEntry.getValue();
        }
        CountryChoiceDialog dialog = new CountryChoiceDialog();
        // The dialog is shown through the activity's fragment manager, not this fragment's child
        // manager.
        FragmentManager manager = this.getActivity().getSupportFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putString("countryPairs", pairs);
        dialog.setArguments(bundle);
        dialog.show(manager, "CountryChoice");

    }

    /**
     * Rebinds the same views as showChart for the chosen country; the loading and scroll views
     * were already switched the first time.
     */
    private void refreshChart(Country countryChoice) {
        Log.d("NameStatDialog", "refreshChart with country " + countryChoice.getLabel());
        LineChart chart = rootView.findViewById(R.id.lc_name_stat);
        // buildChartFor draws into the existing chart view for the given country instead of the
        // default one.
        ChartData chartData = provider.getChartBuilder().buildChartFor(statsData, chart, false, countryChoice);
        bindTotals(chartData);
        bindRuleLabels(chartData);
        setupMultiCountryButton(chartData);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        MainActivity activity = (MainActivity) getActivity();
        provider = activity.getDataManager();
        if (provider.getSearchQuery() != null) {
            statsData = provider.getMeaning(provider.getSearchQuery());
        } else {
            statsData = provider.getNameInfo(provider.getSelectedName());
        }
        return dialog;
    }

    @Override
    public void onStart() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
        super.onStart();
    }

    @Override
    public void onCountrySelected(Country choice) {
        refreshChart(choice);
    }
}
