/*
 * The fragment inflates its layout, takes the NameBrain from the hosting MainActivity and wires
 * the import button to importNames. importNames splits the typed text into names and normalizes
 * each one. It asks the repository whether each label exists and whether it is already bookmarked,
 * and sorts the name into one of three lists. The new labels are bookmarked in a single call,
 * MainActivity re-highlights the calendar dates, and a French summary of the three lists is shown
 * under the input.
 */
package com.bridedor.saints;

import app.model.AppConstants;

import app.names.NameBrain;
import app.names2.Refreshable;
import app.names2.StringUtils;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Bookmarks typed names on every date they have, and tells which ones were unknown or already
 * bookmarked.
 */
public class ImportNamesFragment extends Fragment implements Refreshable {

    /**
     * Same argument key as every other page, taken from AppConstants.
     */
    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();
    private NameBrain repository;
    private View rootView;

    /**
     * The section number travels in the fragment arguments, so it is kept when the system
     * recreates the fragment.
     */
    public static ImportNamesFragment newInstance(int sectionNumber) {
        ImportNamesFragment fragment = new ImportNamesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Imported bookmarks come from this page itself, so a data change elsewhere leaves the page as
     * it is.
     */
    @Override
    public void refresh() {
        // nothing to do
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_import_names, container, false);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        repository = ((MainActivity) getActivity()).getDataManager();
        rootView.findViewById(R.id.importNamesButton).setOnClickListener(v -> importNames());
        return rootView;
    }

    /**
     * Names are separated by commas, semicolons or new lines; blank ones are skipped.
     */
    private void importNames() {
        EditText input = rootView.findViewById(R.id.importNamesInput);
        // Collects the labels to bookmark and removes duplicates. If two typed names share a
        // normalized label, only the first is bookmarked and listed; the second is silently
        // dropped.
        HashSet<String> labels = new HashSet<>();
        List<String> added = new ArrayList<>();
        List<String> known = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        // For example, "Marie; Paul,\nJean" gives three names. A trailing "\r" from a Windows line
        // break is removed by trim.
        for (String typed : input.getText().toString().split("[,;\n]")) {
            String name = typed.trim();
            String label = StringUtils.normalizeAccents(name);
            // Blank pieces come from ",,", a trailing separator or an empty input.
            if (label.isEmpty()) {
                continue;
            }
            // The checks run in order: unknown first, then already bookmarked, then new. Unknown
            // and known names are not deduplicated, so a repeated one is listed each time.
            if (!repository.hasLabel(label)) {
                unknown.add(name);
            } else if (repository.hasBookmarkedLabel(label)) {
                known.add(name);
            } else if (labels.add(label)) {
                added.add(name);
            }
        }
        // Called even with an empty set, and before the dates are re-highlighted so the highlight
        // includes the new bookmarks.
        repository.bookmarkLabels(labels);
        ((MainActivity) getActivity()).highlightNameDates();

        StringBuilder result = new StringBuilder();
        if (!added.isEmpty()) {
            result.append("Ajoutés à vos favoris : ").append(TextUtils.join(", ", added)).append('\n');
        }
        if (!known.isEmpty()) {
            result.append("Déjà dans vos favoris : ").append(TextUtils.join(", ", known)).append('\n');
        }
        if (!unknown.isEmpty()) {
            result.append("Prénoms inconnus du calendrier : ").append(TextUtils.join(", ", unknown)).append('\n');
        }
        ((TextView) rootView.findViewById(R.id.importNamesResult)).setText(
                result.length() > 0 ? result.toString().trim() : "Aucun prénom saisi.");
        // The input is kept when nothing was added, so the user can correct the misspelled or
        // duplicate names.
        if (!added.isEmpty()) {
            input.setText("");
        }
    }
}
