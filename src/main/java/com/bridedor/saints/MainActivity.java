/*
 * Runs the app's navigation: a pager with one page per AppConstants value, a side drawer, a month
 * calendar that folds into the app bar and a search action view. Drawer clicks, menu items,
 * calendar taps and back presses all go through show and collapse helpers that set the pager page,
 * record it with TabTracker and lock or unlock swiping. NameBrain holds the selected date and
 * name. Pages are refreshed by calling notifyDataSetChanged, which makes each existing page
 * refresh itself. Creating and resuming the activity also schedule a nightly broadcast and a
 * monthly notification rebuild, and may open AdActivity.
 */
package com.bridedor.saints;

import static app.model.AppConstants.ABOUT;
import static app.model.AppConstants.AGE;
import static app.model.AppConstants.BOOKMARKS;
import static app.model.AppConstants.CALENDAR;
import static app.model.AppConstants.DAY;
import static app.model.AppConstants.IMPORT_NAMES;
import static app.model.AppConstants.NAME;
import static app.model.AppConstants.NEXT_DAY;
import static app.model.AppConstants.PREVIOUS_DAY;
import static app.model.AppConstants.SEARCH;
import static app.model.AppConstants.SETTINGS;
import static app.model.AppConstants.STATNAME;

import app.model.AppConstants;
import app.model.Bookmark;

import app.names.NameBrain;
import helpers.TabTracker;
import app.names2.DateUtils2;
import app.names2.Refreshable;
import app.names2.SharedPrefs;
import app.names2.ThemeUtils;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.bridedor.saints.utils.CustomViewPager;
import com.bridedor.saints.utils.NightlyAlarmReceiver;
import com.bridedor.saints.utils.PrepareNotificationService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.github.sundeepk.compactcalendarview.domain.Event;
import androidx.legacy.app.FragmentPagerAdapter;

import app.screens.AgeFragment;
import app.screens.AboutFragment;
import app.screens.BookmarksFragment;
import app.screens.DayFragment;
import app.screens.DayFragment2;
import app.screens.NameStatsFragment;
import app.screens.PlaceholderFragment;
import app.screens.PlaceholderFragment2;
import app.screens.SearchFragment;
import app.screens.SettingsFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it survives recreation of the activity within the same process. It stays 0 until
     * the first pause, so on the very first resume the ten-minute check in onResume passes and the
     * day page jumps to today.
     */
    private static long lastPauseTime;

    // UI
    private CustomViewPager viewPager;
    /**
     * Created in onCreate; the search listeners read its currentFragment.
     */
    private SectionPagerAdapter pagerAdapter;
    private CompactCalendarView calendarView;
    /**
     * Mirrors whether the app bar holding the calendar is expanded. showCalendar and
     * collapseCalendar act only when it changes, so calling either one twice in a row does nothing
     * the second time.
     */
    private boolean calendarVisible = false;
    private AppBarLayout appBar;
    private Drawer navigator;
    /**
     * Null until onCreateOptionsMenu runs, hence the null checks in collapseSearchView and
     * showDay.
     */
    private Menu optionsMenu;
    private SearchView searchView;
    /**
     * Created in onCreateOptionsMenu; the delayed search posts its Runnable to it.
     */
    private Handler uiHandler;

    // General
    private NameBrain nameBrain;
    private TabTracker tabTracker;
    /**
     * The month the calendar shows, used only for the toolbar title. It starts as NameBrain's
     * selected date and then follows month scrolling, apart from the date NameBrain keeps.
     */
    private Date selectedDate;

    /**
     * Each drawer item's identifier is its section's AppConstants position, so
     * onDrawerItemSelected can map a click back with fromNumber and setSelection can select an
     * entry by position.
     */
    private void setupNavigation(Toolbar toolbar) {
        // Special case for header view inside Drawer
        View drawerHeaderView = View.inflate(this, R.layout.nav_header_main, null);

        PrimaryDrawerItem day = new PrimaryDrawerItem().withIdentifier(DAY.getPosition()).withName(R.string.title_calendar_day).withIcon(CommunityMaterial.Icon.cmd_calendar_today);
        PrimaryDrawerItem calendar = new PrimaryDrawerItem().withIdentifier(CALENDAR.getPosition()).withName(R.string.title_calendar_month).withIcon(CommunityMaterial.Icon.cmd_calendar_text);
        PrimaryDrawerItem search = new PrimaryDrawerItem().withIdentifier(SEARCH.getPosition()).withName(R.string.title_search).withIcon(CommunityMaterial.Icon.cmd_magnify);
        PrimaryDrawerItem bookmarks = new PrimaryDrawerItem().withIdentifier(BOOKMARKS.getPosition()).withName(R.string.title_bookmarks).withIcon(CommunityMaterial.Icon.cmd_star);
        PrimaryDrawerItem game = new PrimaryDrawerItem().withIdentifier(AGE.getPosition()).withName(R.string.title_guess_age).withIcon(CommunityMaterial.Icon.cmd_gamepad_variant);
        PrimaryDrawerItem settings = new PrimaryDrawerItem().withIdentifier(SETTINGS.getPosition()).withName(R.string.title_settings).withIcon(CommunityMaterial.Icon.cmd_settings);
        PrimaryDrawerItem about = new PrimaryDrawerItem().withIdentifier(ABOUT.getPosition()).withName(R.string.title_about).withIcon(CommunityMaterial.Icon.cmd_information_variant);

        // Sticky entry kept below the list. It is not selectable, so the highlighted section stays
        // as it was, and its own listener opens the store listing.
        PrimaryDrawerItem foodtruck = new PrimaryDrawerItem().withName("Les food trucks alentours")
                .withDescription("par le même développeur")
                .withIcon(CommunityMaterial.Icon.cmd_truck)
                .withIdentifier(1000L)
                .withSelectable(false)
                .withOnDrawerItemClickListener((view, position, drawerItem) -> openPlayStore(view, position, drawerItem));

        navigator = new DrawerBuilder()
                .withHeader(drawerHeaderView)
                .withActivity(this)
                .withToolbar(toolbar)
                .addDrawerItems(
                        day,
                        calendar,
                        search,
                        bookmarks,
                        new DividerDrawerItem(),
                        game,
                        new DividerDrawerItem(),
                        settings,
                        about
                )
                .addStickyDrawerItems(foodtruck)
                .withActionBarDrawerToggle(true)
                .withOnDrawerItemClickListener((view, position, drawerItem) -> onDrawerItemSelected(view, position, drawerItem))
                .build();
    }

    /**
     * Restores swiping and the app name title when the calendar closes.
     */
    private void collapseCalendar() {
        if (calendarVisible) {
            enableSwipe();
            appBar.setExpanded(false, true);
            calendarVisible = false;
            updateToolbarTitle(false);
        }
    }

    /**
     * Expanding search hides the calendar action, so it is made visible again here before the
     * search view is collapsed.
     */
    private void collapseSearchView() {
        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(R.id.action_search);
            optionsMenu.findItem(R.id.action_calendar).setVisible(true);
            if (MenuItemCompat.isActionViewExpanded(searchItem)) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }
    }

    private Menu getMenu() {
        return this.optionsMenu;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise any page other than DAY returns to DAY, and
        // only on DAY does the default back handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            collapseCalendar();
        } else {
            final int currentPagerItem = viewPager.getCurrentItem();
            if (currentPagerItem == DAY.getPosition()) {
                super.onBackPressed();
            } else {
                // Passing false also collapses an expanded search view inside showDay.
                showDay(false);
                collapseCalendar();
            }
        }
    }

    /**
     * Each call builds the same PendingIntent from the same request code and intent, so
     * AlarmManager replaces the earlier alarm instead of adding one. Calling this on every
     * onCreate is therefore harmless.
     */
    private void scheduleNightlyAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, NightlyAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        // Clears the time of day to 00:00:00 and then adds one day. A call made during the evening
        // therefore first fires at the coming midnight, and every 24 hours after that.
        Calendar midnightCal = Calendar.getInstance();
        midnightCal.setTimeInMillis(System.currentTimeMillis());
        midnightCal.set(Calendar.HOUR_OF_DAY, 0);
        midnightCal.set(Calendar.MINUTE, 0);
        midnightCal.set(Calendar.SECOND, 0);
        midnightCal.add(Calendar.DAY_OF_MONTH, 1); // Next midnight.
        long midnight = midnightCal.getTimeInMillis();

        // RTC = Real time, AlarmManager.RTC_WAKEUP = Wake the system up so the pending action can be taken.
        alarmManager.setRepeating(AlarmManager.RTC, midnight, AlarmManager.INTERVAL_DAY, pendingIntent);
        Log.d("MainActivity", "Main - Cron set on d" + midnightCal.get(Calendar.DAY_OF_MONTH) + " @ " +
                midnightCal.get(Calendar.HOUR) + ":" + midnightCal.get(Calendar.MINUTE));
    }

    /**
     * Returns false so the drawer library treats the click as not consumed and goes on with its
     * default handling.
     */
    private boolean openPlayStore(final View v, final int position, final IDrawerItem item) {
        String appPackageName = "com.example.foodtrucks";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        return false;
    }

    private boolean onDrawerItemSelected(View v, int position, IDrawerItem item) {
        // The identifier is an AppConstants position. If fromNumber returns null for it, the click
        // is ignored.
        AppConstants appItem = AppConstants.fromNumber((int) item.getIdentifier());
        if (appItem == null)
            return false;

        // Each section branch closes the calendar, locks swiping so the pager stays on that page,
        // shows the page without animation and records it. CALENDAR goes through showCalendar,
        // SEARCH goes through showSearch, and any other constant, DAY among them, jumps to today.
        switch (appItem) {
            case CALENDAR:
                showCalendar();
                viewPager.setCurrentItem(CALENDAR.getPosition(), false);
                break;
            case BOOKMARKS:
                collapseCalendar();
                disableSwipe();
                viewPager.setCurrentItem(BOOKMARKS.getPosition(), false);
                tabTracker.track(BOOKMARKS);
                break;
            case AGE:
                collapseCalendar();
                disableSwipe();
                viewPager.setCurrentItem(AGE.getPosition(), false);
                tabTracker.track(AGE);
                break;
            case SEARCH:
                showSearch();
                break;
            case SETTINGS:
                collapseCalendar();
                disableSwipe();
                viewPager.setCurrentItem(SETTINGS.getPosition(), false);
                tabTracker.track(SETTINGS);
                break;
            case ABOUT:
                collapseCalendar();
                disableSwipe();
                viewPager.setCurrentItem(ABOUT.getPosition(), false);
                tabTracker.track(ABOUT);
                break;
            default:
                goToToday(true, true);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, the XML defaults are applied only if they were never applied
        // before, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        // disable activated notifications in Settings if POST_NOTIFICATIONS is not granted
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Writes into the default preferences file, named after the package plus
                // "_preferences". PreferenceManager uses the same file, so the notification
                // setting reads as off.
                SharedPreferences sharedPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("pref_notification_enable_key", false);
                editor.apply();
            }
        }

        // Load the preferred theme before the UI is rendered, as the theme can't be changed later.
        boolean isDarkMode = ThemeUtils.isDarkTheme(this);
        if (isDarkMode) {
            setTheme(R.style.AppTheme_DarkMode_NoActionBar);
        }

        setContentView(R.layout.activity_main_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupNavigation(toolbar);
        Log.d("MainActivity", "onCreate MainActivity1");
        // NameBrain must exist before the tab tracker and the pager, since both read it.
        nameBrain = NameBrain.create(getApplicationContext());
        tabTracker = new TabTracker(this, nameBrain);
        tabTracker.track(DAY);

        // The platform FragmentManager matches the android.app.Fragment pages this adapter
        // returns.
        pagerAdapter = new SectionPagerAdapter(getFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(DAY.getPosition(), false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            // Acts only once a scroll has settled. Positions up to NEXT_DAY are the day pages;
            // higher positions are other sections and are only logged.
            @Override
            public void onPageScrollStateChanged(int state) {
                //when scroll is ended
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //check current position
                    int currentPos = viewPager.getCurrentItem();
                    if (currentPos <= NEXT_DAY.getPosition()) {
                        Log.d("MainActivity", "navigationPosition: (" + state + ")" + currentPos);
                        // PREVIOUS_DAY means the user swiped to the previous day. The pager jumps
                        // without animation to the page after DAY and steps the date back. The
                        // animated scroll to DAY then continues in the direction of the swipe.
                        // NEXT_DAY mirrors this for the next day.
                        if (currentPos == PREVIOUS_DAY.getPosition()) {
                            viewPager.setCurrentItem(DAY.getPosition() + 1, false);
                            nameBrain.previousDay();
                        } else if (currentPos == NEXT_DAY.getPosition()) {
                            viewPager.setCurrentItem(DAY.getPosition() - 1, false);
                            nameBrain.nextDay();
                        }
                        // Makes every existing page refresh itself (see getItemPosition), so the
                        // day page shows the new date before the scroll back to DAY. If the scroll
                        // settles on DAY itself, only this refresh and the scroll run.
                        pagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(DAY.getPosition(), true);
                        tabTracker.track(DAY);
                    } else {
                        Log.d("MainActivity", "pager navigation to : " + currentPos);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        selectedDate = nameBrain.getSelectedDate();
        appBar = findViewById(R.id.app_bar_layout);
        // The calendar starts hidden, which matches calendarVisible = false.
        appBar.setExpanded(false, false);

        calendarView = findViewById(R.id.calendarView);
        calendarView.setLocale(TimeZone.getDefault(), Locale.getDefault());
        calendarView.setShouldDrawDaysHeader(true);
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onMonthScroll(Date date) {
                // Only the title month changes while scrolling. NameBrain's selected date stays
                // the same until a day is clicked.
                selectedDate = date;
                updateToolbarTitle(true);
            }

            @Override
            public void onDayClick(Date dateClicked) {
                // Collapsing first resets the title. setCalendarDate stores the clicked day in
                // NameBrain before showDay moves to the DAY page.
                collapseCalendar();
                setCalendarDate(dateClicked);
                showDay(true);
            }
        });

        // setCalendarDate(null) keeps NameBrain's current selected date and only moves the
        // calendar to it.
        highlightNameDates();
        setCalendarDate(null);
        scheduleNightlyAlarm();
        // Stores the first-launch time only if none is stored yet.
        recordFirstLaunch();

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView becomes non-null here. onResume uses that to know the search listeners can be
        // attached again.
        optionsMenu = menu;
        uiHandler = new Handler();

        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.action_search));
        setupSearchListeners();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Swiping is locked for any menu item, including those passed on to super.
        disableSwipe();

        switch (id) {
            case R.id.action_calendar:
                Log.d("MainActivity", "onOptionsItemSelected: action_calendar");
                // Toggle. If the calendar is open while its page is current, the pager goes back
                // to DAY before the calendar closes. Otherwise the calendar opens and its page and
                // drawer entry are selected.
                if (calendarVisible) {
                    if (viewPager.getCurrentItem() == CALENDAR.getPosition()) {
                        showDay(true);
                    }
                    collapseCalendar();
                } else {
                    showCalendar();

                    viewPager.setCurrentItem(CALENDAR.getPosition(), false);
                    // With false, the drawer listener does not fire, so onDrawerItemSelected is
                    // not run a second time.
                    navigator.setSelection(CALENDAR.getPosition(), false);
                }
                return true;
            case R.id.action_search:
                Log.d("MainActivity", "onOptionsItemSelected: action_search");
                viewPager.setCurrentItem(SEARCH.getPosition(), false);
                navigator.setSelection(SEARCH.getPosition(), false);
                // Returns false, so the event is not marked as handled here.
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Milliseconds since the epoch; onResume compares against it.
        lastPauseTime = System.currentTimeMillis();
        Log.d("MainActivity", "onPause: " + lastPauseTime);
    }

    /**
     * Returns to today when the day section was left in the background for more than ten minutes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        showHomeAdIfDue();
        nameBrain.resetDate();

        restartNotificationsMonthly();

        // 600000 ms is ten minutes. The jump happens only while DAY is the current page. Passing
        // false for afterNotification lets a notification-delay extra on the launching intent move
        // the target to tomorrow.
        if (viewPager.getCurrentItem() == DAY.getPosition() && (System.currentTimeMillis() - lastPauseTime) > 600000L) {
            goToToday(false, false);
        }

        if (searchView != null) {
            // Re-attached on each resume, but only after the menu has been created; before that
            // searchView is null.
            setupSearchListeners();
        }
    }

    /**
     * 2592000000 ms is 30 days. The first call stores now minus 30 days, so the next call, after
     * any time at all, is past the limit and enqueues PrepareNotificationService. After that the
     * service runs at most once per 30 days, counted from each restart.
     */
    private void restartNotificationsMonthly() {
        String lastRestartKey = getResources().getString(R.string.pref_planned_notification_last_restart);
        long lastRestart = SharedPrefs.getLong(getApplicationContext(), lastRestartKey, 0L);
        Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();
        Log.d("MainActivity", "HomePNS: " + today + " - " + lastRestart + " > 2592000000");
        // A stored 0 means no restart time was ever recorded.
        if (lastRestart == 0) {
            SharedPrefs.putLong(getApplicationContext(), lastRestartKey, today - 2592000000L);
        } else if (today - lastRestart > 2592000000L) {
            SharedPrefs.putLong(getApplicationContext(), lastRestartKey, today);
            PrepareNotificationService.enqueue(getApplicationContext(), new Intent(), false);
            Log.i("MainActivity", "Monthly PNS restart.");
        }
    }

    /**
     * Setting the listeners replaces the previous ones, so calling this again on resume does not
     * stack listeners.
     */
    private void setupSearchListeners() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The last scheduled search. It is kept in this listener instance so each keystroke
            // can cancel the one before it.
            private Runnable pendingSearch;

            @Override
            public boolean onQueryTextChange(final String query) {
                // Cancels the search queued by the previous keystroke, so only the last text typed
                // within the delay gets searched.
                uiHandler.removeCallbacks(pendingSearch);

                int queryLen = query.length();
                int delay;
                // Shorter queries wait longer. An empty query runs at once, 1 or 2 characters wait
                // 1500 ms, 3 characters wait 1000 ms, and 4 or more wait 700 ms. Typing "abcd"
                // quickly therefore runs one search for "abcd", 700 ms after the last key.
                switch (queryLen) {
                    case 0:
                        delay = 0;
                        break;
                    case 1:
                        delay = 1500;
                        break;
                    case 2:
                        delay = 1500;
                        break;
                    case 3:
                        delay = 1000;
                        break;
                    default:
                        delay = 700;
                        break;
                }
                pendingSearch = new Runnable() {
                    @Override
                    public void run() {
                        // currentFragment is only ever given a SearchFragment, in instantiateItem.
                        // It stays null until the search page has been created, and then the
                        // search is dropped.
                        SearchFragment searchFragment = (SearchFragment) pagerAdapter.currentFragment;
                        if (searchFragment != null) {
                            searchFragment.search(query);
                        }
                    }
                };
                uiHandler.postDelayed(pendingSearch, delay);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting searches at once, without the delay.
                SearchFragment searchFragment = (SearchFragment) pagerAdapter.currentFragment;
                if (searchFragment != null) {
                    searchFragment.search(query);
                }
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(optionsMenu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                collapseCalendar();
                if (viewPager.getCurrentItem() != NAME.getPosition()) {
                    showDay(true);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The calendar action stays hidden while searching; collapseSearchView and showDay
                // show it again.
                collapseCalendar();
                getMenu().findItem(R.id.action_calendar).setVisible(false);
                return true;
            }
        });
    }

    /**
     * 600000 ms is ten minutes. A stored 0 only logs and opens nothing. Otherwise AdActivity opens
     * once more than ten minutes have passed since the stored time. This method reads the key but
     * never writes it.
     */
    private void showHomeAdIfDue() {
        String lastShownKey = getResources().getString(R.string.pref_last_shown_reclame_home);
        long lastShown = SharedPrefs.getLong(getApplicationContext(), lastShownKey, 0L);
        Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();

        if (lastShown == 0) {
            Log.d("MainActivity", "onReclameHomeFirst");
        } else {
            long timeSinceLast = today - lastShown;
            if (timeSinceLast > 600000L) {
                Log.d("MainActivity", "onReclameHomeNav");
                Intent intent = new Intent(this, AdActivity.class);
                // If an AdActivity is already in the task, the activities above it are cleared
                // instead of a new one being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Log.d("MainActivity", "onReclameHomeNotYet: " + today + " - " + lastShown + " (" + timeSinceLast + ") <= 600000");
            }
        }
    }

    /**
     * Swiping stays locked while the calendar is open; collapseCalendar unlocks it again.
     */
    private void showCalendar() {
        if (!calendarVisible) {
            disableSwipe();
            appBar.setExpanded(true, true);
            calendarVisible = true;
            updateToolbarTitle(true);
        }
    }

    /**
     * Scrolls to the view pager's "Day" section showing today, or tomorrow when the activity was
     * opened from a delayed notification.
     *
     * @param animate           whether to smooth scroll the pager
     * @param afterNotification whether to ignore the notification delay extra
     */
    private void goToToday(boolean animate, boolean afterNotification) {
        collapseCalendar();
        disableSwipe();

        Date today = nameBrain.getToday();
        // onResume passes false, so a launch from a delayed notification that resumes after ten
        // minutes lands on tomorrow. The drawer passes true and lands on today.
        if (!afterNotification && getIntent().getStringExtra("notification-delay") != null) {
            today = nameBrain.getTomorrow();
        }
        // Same trick as the swipe handler. Starting one page before DAY when the shown date is
        // earlier, or one page after when it is later, makes the animated scroll to DAY run in the
        // matching direction. An equal date leaves the pager where it is.
        if (nameBrain.getSelectedDate().before(today)) {
            viewPager.setCurrentItem(DAY.getPosition() - 1, false);
        } else if (nameBrain.getSelectedDate().after(today)) {
            viewPager.setCurrentItem(DAY.getPosition() + 1, false);
        }
        nameBrain.setSelectedDate(today);

        // Refreshes the pages so DAY shows the new date before the pager moves onto it.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(DAY.getPosition(), animate);
        tabTracker.track(DAY);
        // Ends with swiping enabled, so the user can swipe from day to day.
        enableSwipe();
    }

    private void recordFirstLaunch() {
        String installDateKey = getResources().getString(R.string.pref_install_date);
        long firstInstall = SharedPrefs.getLong(getApplicationContext(), installDateKey, 0L);

        // A later call sees a non-zero value and leaves the first stored time alone.
        if (firstInstall == 0) {
            Calendar calendar = Calendar.getInstance();
            long today = calendar.getTimeInMillis();
            SharedPrefs.putLong(getApplicationContext(), installDateKey, today);
        }
    }

    private void updateToolbarTitle(boolean calendarIsVisible) {
        Toolbar appToolbar = findViewById(R.id.toolbar);
        String toolbarTitle;
        // With the calendar open, the title is selectedDate formatted as the full month name and
        // year in the device locale, then passed through DateUtils2.capitalizeWords. With it
        // closed, the title is the app name.
        if (calendarIsVisible) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()); // the format of your date
            toolbarTitle = sdf.format(getSelectedDate());
            toolbarTitle = DateUtils2.capitalizeWords(toolbarTitle);
        } else {
            toolbarTitle = getResources().getString(R.string.app_name);
        }
        appToolbar.setTitle(toolbarTitle);
    }

    public NameBrain getDataManager() {
        return nameBrain;
    }

    /**
     * Returns the month shown by the calendar, not the selected day held in NameBrain.
     */
    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Returns the currently selected name entry.
     */
    public Bookmark getCurrentEntry() {
        return nameBrain.getSelectedName();
    }

    /**
     * Shows the bookmarks section.
     */
    public void showBookmarks() {
        // Unlike the drawer path, this leaves the swipe state unchanged.
        collapseCalendar();
        viewPager.setCurrentItem(BOOKMARKS.getPosition(), false);
        tabTracker.track(BOOKMARKS);
    }

    /**
     * Scrolls to the day's names.
     */
    public void showDay(boolean scrollPager) {
        // The calendar action is made visible again in case search had hidden it.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_calendar).setVisible(true);
        }
        viewPager.setCurrentItem(DAY.getPosition(), false);
        tabTracker.track(DAY);
        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(R.id.action_search);
            // The search view is collapsed only when scrollPager is false. Callers passing true (a
            // calendar day click, the search collapse listener) leave it as it is. Swiping is not
            // changed here.
            if (!scrollPager && MenuItemCompat.isActionViewExpanded(searchItem)) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }
        // Highlights the day entry without firing the drawer listener.
        navigator.setSelection(DAY.getPosition(), false);
    }

    public void showImportNames() {
        collapseCalendar();
        viewPager.setCurrentItem(IMPORT_NAMES.getPosition(), false);
        tabTracker.track(IMPORT_NAMES);
    }

    public void showSearch() {
        collapseCalendar();
        disableSwipe();
        viewPager.setCurrentItem(SEARCH.getPosition(), false);
        // Expanding the action view triggers onMenuItemActionExpand, which hides the calendar
        // action. The menu must already exist.
        MenuItemCompat.expandActionView(optionsMenu.findItem(R.id.action_search));
    }

    public void showNameDetails(Bookmark bookMark) {
        // A null bookmark is ignored.
        if (bookMark != null) {
            Log.d("MainActivity", "goToTheNameDetails: " + bookMark.getName());
            // The name is stored in NameBrain before the NAME page is shown, so the page can read
            // it.
            nameBrain.setSelectedName(bookMark);
            disableSwipe();

            viewPager.setCurrentItem(NAME.getPosition(), false);
            tabTracker.track(NAME);

            // Runs after the switch to NAME, so the search collapse listener sees NAME as current
            // and does not jump back to DAY.
            collapseSearchView();
            collapseCalendar();
        }
    }

    public void showStatistics() {
        // If search is open and NAME is not current, its collapse listener first moves the pager
        // to DAY; the next line then moves it on to STATNAME.
        collapseSearchView();
        viewPager.setCurrentItem(STATNAME.getPosition(), false);
        tabTracker.track(STATNAME);
        disableSwipe();
        collapseCalendar();
    }

    void highlightNameDates() {
        // Clears old markers first so repeated calls do not duplicate them.
        calendarView.removeAllEvents();
        Date today = nameBrain.getToday();

        int color = Color.parseColor("#F4A83E");

        // Marks the date of each bookmarked name, taken relative to today
        for (Bookmark name : nameBrain.getBookmarks()) {
            // Each bookmark's date is mapped to its next occurrence counted from today. addEvent
            // with false delays the redraw, and a single invalidate follows the loop.
            Date nameDate = DateUtils2.nextOccurrence(name.getDate(), today);
            Event event = new Event(color, nameDate.getTime());
            calendarView.addEvent(event, false);
        }
        calendarView.invalidate();
    }

    public void reloadNameTab() {
        collapseCalendar();
        disableSwipe();
        // Stepping to the page before NAME, refreshing, and stepping back makes the name page
        // refresh and show again.
        viewPager.setCurrentItem(NAME.getPosition() - 1, false);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(NAME.getPosition(), false);
        tabTracker.track(NAME);
        enableSwipe();
    }

    /**
     * Sets the currently selected date on the CompactCalendarView (and as navigateTo day).
     *
     * @param dateForCalendar A non-null Date indicating the day that should be current, or null
     *                        to keep the currently selected date.
     */
    public void setCalendarDate(Date dateForCalendar) {
        // A null argument keeps NameBrain's date and only moves the calendar to it.
        if (dateForCalendar != null) {
            nameBrain.setSelectedDate(dateForCalendar);
        } else {
            dateForCalendar = nameBrain.getSelectedDate();
        }

        // calendarView is unset until onCreate finds it; NameBrain is still updated in that case.
        if (calendarView != null) {
            calendarView.setCurrentDate(dateForCalendar);
        }
    }

    public void disableSwipe() {
        viewPager.setSwipeable(false);
    }

    public void enableSwipe() {
        viewPager.setSwipeable(true);
    }

    /**
     * Provides swipe navigation between different sections of the app.
     */
    private class SectionPagerAdapter extends FragmentPagerAdapter {

        /**
         * The last SearchFragment the pager instantiated, or null before that.
         */
        private Fragment currentFragment;

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            AppConstants navigationItem = AppConstants.fromNumber(position);
            Fragment fragment = null;
            // A position fromNumber does not recognise gives a null page.
            if (navigationItem != null) {
                switch (navigationItem) {
                    case CALENDAR:
                        fragment = PlaceholderFragment.newInstance(position);
                        break;
                    case BOOKMARKS:
                        fragment = BookmarksFragment.newInstance(position);
                        break;
                    case AGE:
                        fragment = AgeFragment.newInstance(position);
                        break;
                    case SEARCH:
                        fragment = SearchFragment.newInstance(position);
                        break;
                    case SETTINGS:
                        fragment = SettingsFragment.newInstance(position);
                        break;
                    case ABOUT:
                        fragment = AboutFragment.newInstance(position);
                        break;
                    case NAME:
                        fragment = NameFragment.newInstance(position);
                        break;
                    case STATNAME:
                        fragment = NameStatsFragment.newInstance(position);
                        break;
                    case DUMMY:
                        fragment = PlaceholderFragment2.newInstance(position);
                        break;
                    case IMPORT_NAMES:
                        fragment = ImportNamesFragment.newInstance(position);
                        break;
                    case DAY:
                        fragment = DayFragment2.newInstance(position);
                        break;
                    default:
                        // Any constant without a case of its own gets a DayFragment.
                        fragment = DayFragment.newInstance(position);
                        break;

                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The search page is kept for the search listeners, which cast it to SearchFragment.
            // It is kept here, not in getItem, which a page restored with a recreated activity skips.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof SearchFragment) {
                currentFragment = (Fragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One page for each AppConstants value.
            return AppConstants.values().length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Runs for each existing page on notifyDataSetChanged. Every page is cast to
            // Refreshable and refreshed in place. The inherited result is POSITION_UNCHANGED, so
            // the pages are kept instead of being recreated.
            Refreshable refreshableFragment = (Refreshable) object;
            if (refreshableFragment != null) {
                refreshableFragment.refresh();
            }
            return super.getItemPosition(object);
        }
    }
}
