/*
 * Shows the day screen: a title with the selected date and a list of name buttons built from the
 * NameBrain that the hosting MainActivity provides. onCreateView reads the section number from the
 * fragment arguments. Only when that section is DAY does initMainContent enable swipe, set the
 * title, build the buttons and wire the edit toggle. The editMode flag decides whether
 * buildNameButtons lays out plain buttons or rows with a delete button plus a trailing add button
 * that opens NameInputDialog. Saving or deleting goes through the repository, clears editMode and
 * rebuilds the list. onResume can show a prompt that requests the notification permission, and the
 * result callback records it in the preferences.
 */
package app.screens;

import app.model.AppConstants;
import app.model.Bookmark;

import app.names.NameBrain;
import app.names2.DateUtils2;
import app.names2.Refreshable;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Refreshable lets the swipe-refresh code call onSwipeRefresh, and NameListener is how
 * NameInputDialog hands back the name typed by the user.
 */
public class DayFragment2 extends Fragment implements Refreshable, NameInputDialog.NameListener {

    /**
     * Set in onCreateView; every other method finds its views through it, so none of them may run
     * before the view is created.
     */
    private View rootView;

    /**
     * The same key is written by newInstance and read back in onCreateView, so both must use this
     * one constant.
     */
    private final static String sectionNumberKey = AppConstants.getSectionNumberKey();
    private AppConstants section;
    /**
     * Starts off; flipped by the edit button and forced back to false after a detail click, a save
     * or a delete, each followed by a rebuild except the detail click.
     */
    private boolean editMode = false;

    /**
     * Taken from the activity in onCreateView and null until then.
     */
    private NameBrain repository;

    /**
     * onCreateView reads getArguments() without a null check, so instances must be created here
     * rather than with the bare constructor.
     */
    public static DayFragment2 newInstance(int sectionNumber) {
        DayFragment2 fragment = new DayFragment2();
        Bundle args = new Bundle();
        args.putInt(sectionNumberKey, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNameEntered(String name) {

        repository.saveCustomName(rootView.getContext(), name);

        // Place après le save
        ScrollView scrollView = rootView.findViewById(R.id.layout_titles_scroll);
        // The exit from edit mode and the rebuild are posted to the scroll view's queue 100 ms
        // later, so the list is reloaded only after saveCustomName has returned.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DayFragment2.this.setEditMode(false);
                buildNameButtons(true);
            }
        }, 100);

        // The toast is shown right away, before the delayed rebuild runs.
        Toast.makeText(rootView.getContext(),
                "La fête de " + name + " a été ajoutée !",
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Passes true so enableSwipe is not called a second time, while the title and the buttons are
     * still rebuilt.
     */
    @Override
    public void onSwipeRefresh() {
        // mise à jour du contenu du fragment (peut être fait en fonction de l'id du fragment
        initMainContent(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int sId = getArguments().getInt(sectionNumberKey);
        Log.d("DayFragment", "onCreateView fragment: " + sId);
        this.section = AppConstants.fromNumber(sId);

        rootView = inflater.inflate(R.layout.fragment_day_2, container, false);


        // Assumes the host activity is a MainActivity; the cast throws otherwise.
        repository = ((MainActivity) getActivity()).getDataManager();

        // False on first creation so that swipe gets enabled once.
        initMainContent(false);

        return rootView;
    }

    private void initMainContent(boolean afterResume) {
        int positionSection =  section.getPosition();
        Log.d("DayFragment", "initMainContent: " + positionSection);
        // Only the DAY section fills the layout; any other section keeps the view exactly as
        // inflated.
        if( positionSection == AppConstants.DAY.getPosition()) {
            MainActivity activity = (MainActivity) getActivity();
            Log.d("DayFragment", "swipe on");

            if( !afterResume ) {
                activity.enableSwipe();
            }

            // Mettre à jour le titre de la date
            updateTitle();
            buildNameButtons(false);

            // Re-registering on every init replaces the previous listener, so the toggle never
            // fires twice.
            rootView.findViewById(R.id.fab_edit).setOnClickListener(view -> onEditToggle(view));
        }
    }

    private void onEditToggle(View view) {
        // The flag is flipped first, because buildNameButtons reads it to choose the layout.
        editMode = !editMode;
        buildNameButtons(false);
    }

    private void buildNameButtons(boolean afterRepositoryUpdate) {

        // Names are shown in the order returned; favorites is only used through contains, so
        // matching relies on Bookmark equality.
        List<Bookmark> names = repository.loadSortedNames();
        List<Bookmark> favorites = repository.getBookmarks();
        Log.d("DayFragment", names.toString());

        // Récupérer SharedPreferences
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The user-chosen suffix for almanach names, falling back to a default symbol when the
        // preference is unset.
        String symbol = prefs.getString(
                context.getString(R.string.pref_checkbox_symbol_key),
                "\u2698"
        );

        LinearLayout listeNames = this.rootView.findViewById(R.id.layout_titles);
        // Clears the old children so that each call replaces the list instead of appending to it.
        listeNames.removeAllViews();

        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // setMargins takes pixels, not dp.
        paramsButton.setMargins(0, 10, 0, 20);

        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        paramsRow.setMargins(0, 10, 0, 0);

        // Both row children use MATCH_PARENT with weights 1 and 4. LinearLayout then shares the
        // negative leftover space by weight, so in a row of width W the name gets about W − W/5 =
        // 4W/5 and the X button about W/5, margins aside.
        LinearLayout.LayoutParams paramsButtonL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        );

        paramsButtonL.setMargins(0, 0, 0, 20);

        LinearLayout.LayoutParams paramsButtonR = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                4f
        );
        paramsButtonR.setMargins(20, 0, 0, 20);

        for( Bookmark bookmark : names ) {

            String title;
            title = bookmark.getName();
            // For example, an almanach bookmark named Marie is shown as "Marie " followed by the
            // symbol.
            if( bookmark.isAlmanach() ) {
                title = title + " " + symbol;
            }

            // Favorites get the selected-button layout; the X button below reuses the same layout
            // so both parts of a row match.
            int buttonId = favorites.contains(bookmark) ? R.layout.item_name_selectedbutton : R.layout.item_name_button;

            // Inflating with a null parent drops the layout attributes of the XML root, which is
            // why each branch sets its layout params explicitly.
            Button button = (Button) LayoutInflater.from(getActivity())
                    .inflate(buttonId, null);
            button.setText(title);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showNameDetails(bookmark);
                    // Only the flag is reset here; the rows stay as they are until the next
                    // rebuild.
                    setEditMode(false);
                }
            });

            if( editMode ) {
                LinearLayout rowButton = new LinearLayout(this.rootView.getContext());
                rowButton.setLayoutParams(paramsRow);
                rowButton.setOrientation(LinearLayout.HORIZONTAL);

                // current button on the left of the row
                button.setLayoutParams(paramsButtonL);
                rowButton.addView(button);

                Button boutonX = (Button) LayoutInflater.from(getActivity())
                        .inflate(buttonId, null);
                boutonX.setLayoutParams(paramsButtonR);
                boutonX.setText("X");
                // INVISIBLE rather than GONE keeps the X slot's width, so name buttons line up
                // across rows whether or not they can be deleted.
                if( !bookmark.isCustom() ) {
                    // bouton X invisible si nom non modifiable
                    boutonX.setVisibility(View.INVISIBLE);
                }
                boutonX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = getString(R.string.day_delete_title);
                        String formattedDate = DateUtils2.formatDayMonthName(bookmark.getDate());
                        // The format string receives the name first and the formatted day and
                        // month second.
                        String message = String.format(getString(R.string.day_delete_message), bookmark.getName(), formattedDate);

                        new AlertDialog.Builder(rootView.getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("Oui, supprimer", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by id, then rebuilds synchronously, unlike the
                                        // delayed rebuild after a save.
                                        repository.removeCustomName(rootView.getContext(), bookmark.getId());
                                        Log.d("DayFragment", "onRemoveCustom");
                                        setEditMode(false);
                                        buildNameButtons(true);

                                        Toast.makeText(rootView.getContext(),
                                                "La fête de " + bookmark.getName() + " a été retirée.",
                                                Toast.LENGTH_LONG
                                        ).show();

                                    }
                                })
                                .setNegativeButton("Non, annuler", null)
                                .show();

                    }
                });
                rowButton.addView(boutonX);

                listeNames.addView(rowButton);
            } else {
                button.setLayoutParams(paramsButton);
                listeNames.addView(button);
            }
        }

        // In edit mode a separator and an add button follow the last name row.
        if( editMode ) {
            ImageView separator = new ImageView(this.rootView.getContext());
            separator.setImageDrawable(getResources().
                    getDrawable(R.drawable.line_separator));

            separator.setPadding(0, 16, 0, 16);

            listeNames.addView(separator);

            Button buttonAdd = (Button) LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_name_addbutton, null);

            buttonAdd.setLayoutParams(paramsButton);

            buttonAdd.setText("Ajouter un prénom");
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NameInputDialog dialog = new NameInputDialog();
                    dialog.setListener(DayFragment2.this);
                    // The dialog is seeded with the date currently selected in the repository.
                    dialog.setBirthDate(DayFragment2.this.repository.getSelectedDate());
                    dialog.show(((androidx.fragment.app.FragmentActivity) getActivity()).getSupportFragmentManager(), "CustomNameAddDialog");
                }
            });

            listeNames.addView(buttonAdd);

            ScrollView scrollView = rootView.findViewById(R.id.layout_titles_scroll);
            // Waits 100 ms so the new views are laid out before scrolling to the bottom, which
            // brings the add button into view.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
        }

    }

    /**
     * Only sets the flag; callers must rebuild the buttons themselves for the change to show.
     */
    private void setEditMode(boolean value ) {
        editMode = value;
    }

    /**
     * Shows the selected date as weekday, day of month, month and year in the device locale, each
     * word capitalized.
     */
    private void updateTitle()
    {
        // jour de la semaine, jour du mois, mois et année
        SimpleDateFormat fullTitle = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());

        TextView title = rootView.findViewById(R.id.layout_date_title);
        // formatage de la date
        title.setText( DateUtils2.capitalizeWords(fullTitle.format(repository.getSelectedDate())));
    }

    /**
     * The request code must match the value checked in onRequestPermissionsResult.
     */
    private void requestNotificationPermission(View v) {
        // Demande la permission via le fragment, qui reçoit la réponse
        requestPermissions(
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                124
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        if (requestCode == 124) {
            // grantResults is empty when the request is interrupted, and that case is treated as
            // not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Mettre à jour la préférence immédiatement
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Context ctx = getActivity();
                    if (ctx != null) {
                        // The name packageName + "_preferences" is the file behind
                        // getDefaultSharedPreferences, so the flag goes to the same store
                        // buildNameButtons reads.
                        SharedPreferences.Editor editor =
                                ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                                        .edit();
                        editor.putBoolean("pref_notification_enable_key", true);
                        // apply() writes asynchronously, but the in-memory value is updated at
                        // once.
                        editor.apply();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // UI pour demander la permission si nécessaire
        View promptLayout = rootView.findViewById(R.id.layout_permission_prompt);
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that the prompt keeps
        // its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This returns true only after the user has denied the permission once without
            // blocking further requests, so the prompt never appears before the first denial.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                    this.getActivity(),
                    Manifest.permission.POST_NOTIFICATIONS
            );
            // si shouldShow == true → afficher le prompt pour montrer la demande
            if (shouldShow) {
                promptLayout.setVisibility(View.VISIBLE);
                promptLayout.setOnClickListener(v -> requestNotificationPermission(v));
            } else {
                promptLayout.setVisibility(View.GONE);
            }
        }
    }

}
