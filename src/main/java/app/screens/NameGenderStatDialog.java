/*
 * Shows how a name splits between genders in a country, with an age warning and the country flag.
 * onCreateDialog fetches the stats from the activity's data manager before onCreateView runs.
 * onCreateView passes no chart view to buildChart and uses the resulting ChartData for its
 * country. bindGenderResult then fills the age-bound text, the name label and a headline. The
 * headline wording depends on the female percentage for that country.
 */
package app.screens;

import app.names.NameBrain;
import app.names2.StringUtils;

import app.model.ChartData;
import app.model.CountryBirthData;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

public class NameGenderStatDialog extends DialogFragment {

    private View rootView;
    private NameBrain provider;
    private CountryBirthData statsData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_name_gender, container);
        // The chart argument is null: only the ChartData, which holds the chosen country, is used
        // here.
        bindGenderResult(provider.getChartBuilder().buildChart(statsData, null, false));
        return rootView;
    }

    private void bindGenderResult(ChartData chartData) {
        // Returns without binding when the view or the stats are missing, leaving the layout's
        // default texts.
        if (rootView == null || statsData == null) {
            return;
        }
        if (statsData.getData() == null || statsData.getData().getInfo() == null) {
            return;
        }
        // The rules array for the country needs at least two entries, which fill the age warning.
        // Without one, the warning stays empty.
        Integer[] rules = statsData.getData().getInfo().getRules().get(chartData.getCountry().getCode());
        String in = StringUtils.capitalizeFirst(chartData.getCountry().getInLabel());
        String formattedString = rules == null ? "" : rootView.getResources().getString(R.string.typical_age_warning, in, rules[0], rules[1]);
        TextView rulesText = rootView.findViewById(R.id.tv_age_dialog_age_bounds);
        // Looks up a drawable named after the country code inside this app's package and shows it
        // left of the text.
        int flagId = this.getResources().getIdentifier("com.bridedor.saints:drawable/" + chartData.getCountry().getCode(), null, null);
        rulesText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(flagId), null, null, null);
        rulesText.setText(formattedString);
        Log.e("NameGenderStatDialog", "LDJKVODJVMOD" + formattedString);

        TextView label = rootView.findViewById(R.id.tv_label);
        if(label!=null){
            // The label is only replaced when the stats carry one.
            if(statsData!=null&&statsData.getLabel()!=null){
                label.setText(statsData.getLabel());
            }
        }
        // The gender map is keyed by country code, and the female share is a percentage from 0 to
        // 100.
        Integer femalePercentage = statsData.getData().getInfo().getGender().get(chartData.getCountry().getCode()).getFemale();
        String genderSummary;
        // The four cases work as follows. 100 gives an all-female text and 0 an all-male one. For
        // 62, the female-majority text gets 62 and 38. For 30, the male-majority text gets 70 and
        // 30, with the male share first.
        if(femalePercentage==100){
            genderSummary = rootView.getResources().getString(R.string.gender_summary_group_female);
        } else if (femalePercentage==0){
            genderSummary = rootView.getResources().getString(R.string.gender_summary_group_male);
        } else if (femalePercentage>=50){
            genderSummary = rootView.getResources().getString(R.string.gender_summary_group_female_majority, femalePercentage,100-femalePercentage);
        } else {
            genderSummary = rootView.getResources().getString(R.string.gender_summary_group_male_majority, 100 - femalePercentage, femalePercentage);
        }

        TextView genderHeaderText = rootView.findViewById(R.id.tv_dialog_title);
        genderHeaderText.setText(genderSummary);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Stats are loaded here so onCreateView finds them already set.
        Dialog dialog = super.onCreateDialog(bundle);
        MainActivity activity = (MainActivity) getActivity();
        provider = activity.getDataManager();
        // A search query takes priority over the selected name as the source of the stats.
        if (provider.getSearchQuery() != null) {
            statsData = provider.getMeaning(provider.getSearchQuery());
        } else {
            statsData = provider.getNameInfo(provider.getSelectedName());
        }
        return dialog;
    }

    @Override
    public void onStart() {
        if (getDialog().getWindow() != null) {
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            // Makes the dialog full width and wrap its content height, before super.onStart shows
            // it.
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
        super.onStart();
    }
}
