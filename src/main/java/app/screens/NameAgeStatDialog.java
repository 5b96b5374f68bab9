/*
 * Shows a quiz dialog asking how old people with the selected name usually are. onCreateDialog
 * runs before onCreateView, and it takes the data manager from the hosting MainActivity.
 * setupViews then loads the stats for the search query or the selected name. It picks the most
 * used gender in France and that gender's age, and fills in a randomly chosen question and answer
 * text. It adds four age buttons, one of them correct. Meanwhile a random next name id is fetched
 * asynchronously. Confirming selects that name and reloads the name tab, while skipping only
 * dismisses.
 */
package app.screens;

import app.names.NameBrain;

import app.model.Country;
import app.model.CountryBirthData;
import app.model.Gender;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.widgets.AgeChoiceButton;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class NameAgeStatDialog extends DialogFragment {

    private View rootView;
    private NameBrain provider;
    /**
     * Stays 0 until the async random-name call delivers an id.
     */
    private long nextNameId = 0;
    private long age;
    private CountryBirthData statsData;
    private Gender gender;
    private MainActivity activity;

    /**
     * Holds Long ages in shuffled order, and exactly one entry equals age.
     */
    private ArrayList ageChoices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_name_age, container);
        setupViews();
        return rootView;
    }

    private void setupViews() {

        if (provider.getSearchQuery() != null) {
            statsData = provider.getMeaning(provider.getSearchQuery());
        } else {
            statsData = provider.getNameInfo(provider.getSelectedName());
        }

        loadRandomName();
        ((TextView) rootView.findViewById(R.id.tv_label)).setText(provider.getSelectedName().getName());

        // The gender is assigned inline here, and the question and answer arrays below are chosen
        // from it.
        age = statsData.getData().getInfo().getAge().get(Country.FRANCE).get(gender = statsData.getData().getMostUsedGender(Country.FRANCE)).getAge();
        int stringArrayResId = gender == Gender.MALE ? R.array.male_name_age_question : R.array.female_name_age_question;
        TextView tvQuestion = this.rootView.findViewById(R.id.tv_age_guess);

        String[] options = rootView.getResources().getStringArray(stringArrayResId);
        Random rand = new Random();
        // Picks a random variant from the string array; the name fills its format argument.
        String chosenOption = options[rand.nextInt(options.length)];
        tvQuestion.setText(String.format(chosenOption, provider.getSelectedName().getName()));

        stringArrayResId = gender == Gender.MALE ? R.array.male_name_age_answer : R.array.female_name_age_answer;
        TextView tvFact = this.rootView.findViewById(R.id.tv_dialog_definition);
        options = rootView.getResources().getStringArray(stringArrayResId);

        chosenOption = options[rand.nextInt(options.length)];
        // The answer template takes two arguments: the name and the computed age.
        tvFact.setText(String.format(chosenOption, provider.getSelectedName().getName(), age));

        ageChoices = buildAgeChoices(Math.round(Math.random() * 4));

        GridLayout grid = this.rootView.findViewById(R.id.grid);
        // buildAgeChoices always returns exactly four entries, so indexes 0 to 3 exist.
        for (int i = 0; i < 4; i++) {
            // Unboxes the entry for comparison; only the button whose value equals age is flagged
            // as correct.
            grid.addView(new AgeChoiceButton(this, ageChoices.get(i).toString(), age == (Long) ageChoices.get(i)));
        }
        Button skipButton = rootView.findViewById(R.id.bt_skip);
        skipButton.setOnClickListener(this::onSkipClicked);

        Button revealButton = rootView.findViewById(R.id.bt_mystery);
        revealButton.setOnClickListener(v -> onRevealClicked(revealButton, v));

        Button confirmButton = rootView.findViewById(R.id.bt_selection);
        confirmButton.setOnClickListener(this::onConfirmClicked);

    }

    /**
     * Builds age choices. It starts from the true age and subtracts 12 to 15 per step, offset
     * times, where offset is 0 to 3. Results of 0 or below are dropped. Higher ages, each 12 to 15
     * above the previous one, are then added until there are four. For example, with age 30 and
     * offset 3, the steps give 17 and 3 and then -9, which is skipped. One higher value, such as
     * 43, then fills the fourth slot.
     */
    private ArrayList buildAgeChoices(long distractorCount) {
        ArrayList ages = new ArrayList<Long>(4);
        ages.add(age);
        long offset, prevAge, nextAge;
        offset = Math.round(Math.random() * 3);
        prevAge = age;
        // For ages of 80 and up, offset becomes at least 2. Both lower values stay positive (for
        // 80, at worst 80-15-15=50), so at most one choice is older than the true age.
        if (prevAge >= 80 && offset < 2) {
            offset = 2;
        }
        for (int i = 0; i < offset; i++) {
            prevAge -= Math.round(Math.random() * 3 + 12);
            if (prevAge > 0) {
                ages.add(prevAge);
            }
        }
        nextAge = age;
        while(ages.size()<4){
            nextAge += Math.round(Math.random() * 3 + 12);
            ages.add(nextAge);
        }
        Collections.shuffle(ages);
        return ages;
    }

    private void loadRandomName() {
        // On failure nextNameId stays 0, and onConfirmClicked then skips selectNameById.
        provider.getRandomNameService().fetchRandomName(provider.getLastId(), provider.getSelectedName().getId() + "").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response result) {
                // Only stores the id while the fragment is still attached.
                if (isAdded()) {
                    nextNameId = (long) result.body();
                }
            }

            @Override
            public void onFailure(Call call, Throwable ex) {
                Log.w("NameAgeStatDialog", "No random name " + ex.getMessage());
            }
        });
    }

    private void onSkipClicked(View v) {
        dismiss();
    }

    private void onRevealClicked(Button b, View v) {
        b.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.ll_reveal).setVisibility(View.VISIBLE);
    }

    private void onConfirmClicked(View v) {
        // A value of 0 means no random name arrived, so only dismiss runs.
        if (nextNameId > 0) {
            provider.selectNameById(nextNameId);
            ((MainActivity) getActivity()).reloadNameTab();
        }
        dismiss();
    }

    /**
     * Public so other code can switch from the question panel to the conclusion panel.
     */
    public void showResult() {
        this.rootView.findViewById(R.id.ll_question).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.ll_conclusion).setVisibility(View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // The activity and provider must be set here, because setupViews reads provider when
        // onCreateView runs later.
        this.activity = (MainActivity) getActivity();
        provider = this.activity.getDataManager();
        return dialog;
    }

    @Override
    public void onStart() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // getAttributes returns WindowManager.LayoutParams; it is held as the base type and
            // cast back for setAttributes.
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            // Makes the dialog span the full width and fit its content in height; this is applied
            // before super.onStart shows the window.
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
        super.onStart();
    }
}
