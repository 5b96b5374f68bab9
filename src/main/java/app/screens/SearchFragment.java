/*
 * Runs name searches against the local Realm store and shows the results as buttons, split into
 * exact matches and other matches. search starts performSearch, which queries asynchronously. Its
 * one-shot change listener either retries with an exact match on the first word of a compound
 * name, or hands the results to updateResults. updateResults rebuilds both result lists, their
 * count labels and an optional add-new-name button. The wasEmpty flag, shared by both steps,
 * chooses between the placeholder view, the loading view and the result contents. onCreateView
 * must run first, because it sets rootView, activity and repository.
 */
package app.screens;

import app.model.AppConstants;
import app.model.Bookmark;

import app.names.NameBrain;
import app.names2.DateUtils2;
import app.names2.Refreshable;
import app.names2.StringUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

public class SearchFragment extends Fragment implements Refreshable  {

    private final static String sectionKey = AppConstants.getSectionNumberKey();

    private MainActivity activity;

    private NameBrain repository;

    private View rootView;
    /**
     * True while the last search string was empty. It starts true, so the first screen shows the
     * placeholder results and the first real search shows the loading view.
     */
    private boolean wasEmpty=true;

    /**
     * Returns the text before the first dash, or before the first space if there is no dash. For
     * example, "jean-paul" gives "jean" and "anne marie" gives "anne". "marie jean-paul" gives
     * "marie jean", because a dash anywhere wins over an earlier space. The input needs a dash or
     * a space: with neither, the index stays -1 and substring throws.
     */
    private String firstWord(String query) {
        int indexDash = query.indexOf('-');
        int indexSpace = query.indexOf(' ');

        if (indexDash == -1) {
            indexDash = indexSpace; // use space if dash not found
        }

        String firstMatch = query.substring(0, indexDash);

        return firstMatch;
    }

    /**
     * normalized is the searched string and only decides analytics logging. query is the user's
     * text, used for the labels and the add-new button. exact chooses which label the non-exact
     * list gets.
     */
    private void updateResults(String normalized, String query, boolean exact, List<Bookmark> results) {
        View mockResults = rootView.findViewById(R.id.searchMockResults);
        View loadingResults = rootView.findViewById(R.id.searchLoadingResults);
        View emptyResults = rootView.findViewById(R.id.search_empty);
        View contents = rootView.findViewById(R.id.searchContents);

        // After an empty search the placeholder results are shown, and results is not read at all.
        if(this.wasEmpty) {
            if (contents != null && loadingResults != null && mockResults != null) {
                contents.setVisibility(View.GONE);
                loadingResults.setVisibility(View.GONE);
                mockResults.setVisibility(View.VISIBLE);
            }

        } else {
            int numberOfResults = results.size();

            // Only searches longer than three characters are logged as analytics search events:
            // "anne" (4) is logged, "ann" (3) is not.
            if(normalized.length()>3) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, normalized);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "name");

                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
            }

            if (contents != null && loadingResults != null && mockResults != null) {
                mockResults.setVisibility(View.GONE);
                loadingResults.setVisibility(View.GONE);

                // Fetched once so that each result can be checked against the saved bookmarks.
                // That check picks between the full-bookmark and no-bookmark button layouts.
                List<Bookmark> existingBookmarks = this.repository.getBookmarks();

                // Stays true until a result equals the search text exactly. After that, no add-new
                // button is offered.
                boolean showAddNewLink = true;

                ViewGroup.MarginLayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // adding required margin to this view.
                layoutParam.setMargins(
                        0, //left
                        10, //top
                        0, //right
                        20 //bottom
                );

                LinearLayout featuredResults = rootView.findViewById(R.id.searchResultsFeatured);
                LinearLayout notFeaturedResults = rootView.findViewById(R.id.searchResultsNotFeatured);

                // Both lists are cleared first, because each finished search calls updateResults
                // again and would otherwise add to the earlier buttons.
                featuredResults.removeAllViews();
                notFeaturedResults.removeAllViews();


                Context context = getActivity();
                String featuredIconPrefKey = context.getString(R.string.pref_appearance_featured_icon_key);
                String defaultFeaturedIcon = "\u2698";

                // The featured icon comes from the appearance preference, falling back to the
                // literal above when the preference was never set.
                String featuredIcon = PreferenceManager.getDefaultSharedPreferences(context).getString(featuredIconPrefKey, defaultFeaturedIcon);

                String normalizedSearch = StringUtils.normalizeAccents(query);

                // Starts at the total and drops by one for each exact match, so it ends as the
                // count of non-exact results.
                int notFeaturedCount = numberOfResults;

                for(Bookmark bookmark : results) {
                    int button_style;

                    // Uses Bookmark equality, through List.contains, to find a result among the
                    // saved bookmarks.
                    if (existingBookmarks.contains(bookmark)) {
                        button_style = R.layout.result_name_bookmark_full;
                    } else {
                        button_style = R.layout.result_name_no_bookmark;
                    }

                    // Inflated without a parent, so the layout params are set by hand below. The
                    // same params object is shared by every button.
                    Button itemInstance = (Button) LayoutInflater.from(getActivity()).inflate(button_style, null);

                    // setting the layout parameters to instance.
                    itemInstance.setLayoutParams(layoutParam);

                    String formattedDate = DateUtils2.formatDayMonthWithSeparator(bookmark.getDate(), "/");

                    // The label is the name followed by the day and month joined by a slash.
                    // Almanac entries also get the featured icon.
                    String nameLabel = bookmark.getName() + " ("+formattedDate+")";

                    // Adding an icon to item if the name's bookmark is featured
                    if(bookmark.isAlmanach()) {
                        nameLabel+=(" "+ featuredIcon);
                    }

                    itemInstance.setText(nameLabel);

                    itemInstance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity mainActivity = (MainActivity) getActivity();

                            mainActivity.showNameDetails(bookmark);
                        }
                    });

                    // Compares the accent-normalized user query with the bookmark's label. An
                    // equal label puts the button in the featured list and removes the add-new
                    // button.
                    if(normalizedSearch.equals(bookmark.getLabel())) {
                        // This is an exact match
                        notFeaturedCount--;
                        showAddNewLink = false;
                        featuredResults.addView(itemInstance);
                    } else {
                        notFeaturedResults.addView(itemInstance);
                    }
                }

                // Label for matching names
                Resources resources = getResources();
                String nonFeaturedLabel;
                // With exact set, the label is the exact-match string formatted with the query.
                // Otherwise a plural string picks its form from the non-exact count and is given
                // that count and the query.
                if (exact) {
                    nonFeaturedLabel = String.format(resources.getString(R.string.search_exact_match_count_string), query);
                } else {
                    nonFeaturedLabel = resources.getQuantityString(R.plurals.search_results_label, notFeaturedCount, notFeaturedCount, query);
                }

                TextView searchResultsLabel = rootView.findViewById(R.id.searchResultsLabel);

                searchResultsLabel.setText(nonFeaturedLabel);


                // Label for exact matches
                int featuredCount = results.size() - notFeaturedCount;
                // Worked example: 5 results with 1 exact match leave notFeaturedCount at 4, so
                // featuredCount is 5 - 4 = 1.
                String featuredLabel =  resources.getQuantityString(R.plurals.search_exact_results_label, featuredCount, featuredCount, query);

                TextView searchResultsFeaturedLabel = rootView.findViewById(R.id.searchResultsFeaturedLabel);
                searchResultsFeaturedLabel.setText(featuredLabel);


                if(showAddNewLink) {
                    Button newBookmarkResult = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.result_name_no_bookmark, null);

                    // setting the layout parameters to instance.
                    newBookmarkResult.setLayoutParams(layoutParam);

                    // The query is formatted once. The same text is shown on the button and
                    // captured by its click handler.
                    String label = StringUtils.formatName(query);
                    String nameLabel = String.format(getString(R.string.search_add_bookmark_button), label);
                    newBookmarkResult.setText(nameLabel);

                    newBookmarkResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The formatted name becomes the stored search query, which the
                            // statistics page then looks up.
                            repository.setSearchQuery(label);

                            MainActivity mainActivity = (MainActivity) getActivity();

                            mainActivity.showStatistics();
                        }
                    });

                    // The add-new button is placed in the featured list, after any exact-match
                    // buttons.
                    featuredResults.addView(newBookmarkResult);
                }

                // The search_empty view is visible only when at least one non-exact result exists,
                // and hidden when there are none.
                if(notFeaturedCount < 1) {
                    loadingResults.setVisibility(View.GONE);
                    emptyResults.setVisibility(View.GONE);
                } else {
                    loadingResults.setVisibility(View.GONE);
                    emptyResults.setVisibility(View.VISIBLE);
                }


                contents.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the text has a space or a dash, which marks a compound name such as "jean-paul".
     */
    private boolean containsSeparator(String normalized) {
        return (normalized.contains(" ") || normalized.contains("-"));
    }


    public SearchFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SearchFragment newInstance(int sectionNumber) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(sectionKey, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * search is the text matched against normalizedLabel, and query is the user's text used in
     * labels. exact picks equality over substring matching. testContains marks the first pass,
     * which may fall back to a first-word search.
     */
    private void performSearch(String search, String query, boolean exact, boolean testContains) {

        // When coming from an empty search, the loading view replaces the placeholder until the
        // asynchronous results arrive.
        if(this.wasEmpty) {
            View mockResults = rootView.findViewById(R.id.searchMockResults);
            View loadingResults = rootView.findViewById(R.id.searchLoadingResults);
            View contents = rootView.findViewById(R.id.searchContents);
            mockResults.setVisibility(View.GONE);
            contents.setVisibility(View.GONE);
            loadingResults.setVisibility(View.VISIBLE);
        }

        // Set before the query runs, so that updateResults sees whether this search string is
        // empty.
        this.wasEmpty = search.isEmpty();

        RealmQuery<Bookmark> bookmarks = Realm.getInstance(this.repository.getRealmConfiguration())
                .where(Bookmark.class);

        // Accents are removed through StringUtils before matching, and both match modes ignore
        // case.
        final String normalized = StringUtils.normalizeAccents(search);

        if (exact) {
            bookmarks.equalTo("normalizedLabel", normalized, Case.INSENSITIVE);
        } else {
            bookmarks.contains("normalizedLabel", normalized, Case.INSENSITIVE);
        }

        // findAllAsync returns at once. The change listener runs when the query has finished.
        final RealmResults<Bookmark> results = bookmarks
                .sort("label")
                .findAllAsync();

        results.addChangeListener(new RealmChangeListener<RealmResults<Bookmark>>() {
            @Override
            public void onChange(RealmResults<Bookmark> o) {


                // This value is passed to updateResults as its exact flag. On the first pass it is
                // true only when nothing matched. On the retry pass it is always true, so the
                // exact-match label is used there.
                boolean displayResults = !testContains || results.isEmpty();

                // The separator check runs on the search after StringUtils.removeSuffix. Example:
                // if "jean-paul" finds nothing by substring, an exact search for "jean" follows,
                // and "jean-paul" is kept as the query shown in labels.
                if(displayResults && containsSeparator(StringUtils.removeSuffix(search))  && testContains) {
                    // We seek for names with the same starting word.

                    results.removeAllChangeListeners();
                    // Listeners are removed first so that these results cannot call back again
                    // while the retry runs.
                    performSearch(firstWord(normalized), search, true, false);
                    return;
                }

                updateResults(search, query, displayResults, results);

                // Removing the listener after one delivery makes it one-shot, so later store
                // changes do not redraw the list.
                results.removeAllChangeListeners();
            }
        });
    }

    public void search(String query) {
        // The user's text is used as both search and query, with substring matching and the
        // first-word fallback enabled.
        performSearch(query, query, false, true);
    }

    @Override
    public void refresh() {
        Log.e("SearchFragment", "Update fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every later search uses rootView, activity and repository, so search must not run before
        // the view is created.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        activity = (MainActivity) getActivity();

        repository = activity.getDataManager();

        return rootView;
    }

}
