/*
 * Builds the bookmarks screen. onCreateView reads the section number from the arguments and takes
 * the repository from MainActivity. Only when the section is the bookmarks one does it fill the
 * list. With no bookmarks, it hides the list and wires the empty-state buttons to the import and
 * search screens. Otherwise it puts one bold, centered title over each group of bookmarks sharing
 * a next-occurrence key, ordered by key, with one button per bookmark that opens its details.
 * refresh does nothing, so the list reflects the bookmarks as they were when the view was created.
 */
package app.screens;

import app.model.AppConstants;
import app.model.Bookmark;

import app.names.NameBrain;
import app.names2.DateUtils2;
import app.names2.Refreshable;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The fragment acting as a screen listing the bookmarked names.
 */
public class BookmarksFragment extends Fragment implements Refreshable {

    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();
    private NameBrain repository;
    private View rootView;
    private AppConstants section;

    /**
     * Shows the bookmarks when this fragment is the bookmarks section.
     */
    private void showBookmarksIfSelected() {
        if (section.getPosition() == AppConstants.BOOKMARKS.getPosition()) {
            showBookmarks();
        }
    }

    /**
     * Lists the bookmarks grouped by date, or shows the empty state.
     */
    private void showBookmarks() {
        final List<Bookmark> bookmarks = repository.getBookmarks();
        final boolean noBookmarks = bookmarks.isEmpty();
        LinearLayout layout = rootView.findViewById(R.id.bookmarksList);
        // Old rows are removed first, so a second call rebuilds the list instead of appending
        // duplicates.
        layout.removeAllViews();
        if (noBookmarks) {
            layout.setVisibility(View.GONE);
            rootView.findViewById(R.id.bookmarksEmptyNames).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bookmarksEmptyNamesPlus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showImportNames();
                }
            });
            rootView.findViewById(R.id.bookmarksEmptyNamesSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showSearch();
                }
            });
        } else {
            rootView.findViewById(R.id.bookmarksEmptyNames).setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            // Titles and buttons get separate params because only the buttons receive the 10 and
            // 15 pixel vertical margins set below.
            LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 10, 0, 15);
            // Today is read once, so every key and every title in this pass is computed against
            // the same date.
            final Date nowDate = repository.getToday();
            Map<String, List<Bookmark>> bookmarksByDate = new HashMap<>();
            for (Bookmark bookmark : bookmarks) {
                // Bookmarks are grouped by their next-occurrence key, computed against the start
                // of today. Within a group they keep the order of getBookmarks.
                final String formattedDate = DateUtils2.nextOccurrenceKey(bookmark.getDate(), nowDate);
                List<Bookmark> group = null;
                // The first time a key appears, its group is created with capacity 1. Putting an
                // existing group back under its own key changes nothing.
                if (bookmarksByDate.containsKey(formattedDate)) {
                    group = bookmarksByDate.get(formattedDate);
                } else {
                    group = new ArrayList<Bookmark>(1);
                }
                group.add(bookmark);
                bookmarksByDate.put(formattedDate, group);
            }
            // Copying into a TreeMap orders the groups by the natural String order of their keys,
            // so the key format decides the order in which the dates are listed.
            bookmarksByDate = new TreeMap<>(bookmarksByDate);
            for (Entry<String, List<Bookmark>> group : bookmarksByDate.entrySet()) {
                // The group title is formatted from the date of the group's first bookmark only.
                final Date groupDate = group.getValue().iterator().next().getDate();
                final TextView dateTitle = new TextView(rootView.getContext());
                dateTitle.setLayoutParams(lpTitle);
                dateTitle.setGravity(Gravity.CENTER);
                dateTitle.setTypeface(null, Typeface.BOLD);

                dateTitle.setPadding(0, 10, 0, 0);
                dateTitle.setText(DateUtils2.formatUpcomingDate(groupDate, nowDate));

                layout.addView(dateTitle);
                for (final Bookmark bookmark : group.getValue()) {
                    // The button is inflated without a parent, so the layout params are set by
                    // hand on the next line before it is added.
                    Button but = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.bookmarked_name, null);
                    but.setLayoutParams(lp);
                    but.setText(bookmark.getName());
                    // Each lambda captures its own final bookmark, so every button opens the name
                    // it shows.
                    but.setOnClickListener(v -> {
                        onBookmarkClick(bookmark, v);
                    });
                    layout.addView(but);
                }
            }
        }
    }

    private void onBookmarkClick(Bookmark bookmark, View v) {
        ((MainActivity) getActivity()).showNameDetails(bookmark);
    }

    public static BookmarksFragment newInstance(int sectionNumber){
        BookmarksFragment fragment = new BookmarksFragment();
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
        // This relies on the arguments written by newInstance. The position picks the AppConstants
        // section that showBookmarksIfSelected compares with BOOKMARKS.
        int position = getArguments().getInt(ARG_SECTION_NUMBER);
        Log.d("BookmarksFragment", "onCreateView fragment: " + position);
        section = AppConstants.fromNumber(position);
        rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        MainActivity activity = ((MainActivity) getActivity());
        repository = activity.getDataManager();
        showBookmarksIfSelected();
        return rootView;
    }
}
