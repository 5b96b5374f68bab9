/*
 * Tests name details, searched-name statistics and the age quiz of MainActivity against the local
 * ApiServer. start and stop bracket every test: the server starts and its URL goes into
 * "saints.api.url" before MainActivity is built, and afterwards the property is cleared and the
 * server stopped. Answers arrive on other threads, so await polls a condition while idling the
 * main looper in real time. The small helpers read views by id, either from the activity's window
 * or from a dialog's own view. Dialogs are found by fragment tag after an idle, because their
 * transactions commit on the looper.
 */
package com.bridedor.saints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import app.model.Bookmark;
import app.model.Country;
import app.model.Gender;
import app.screens.NameAgeStatDialog;
import app.screens.NameStatsFragment;
import app.widgets.AgeChoiceButton;

import com.bridedor.saints.apiserver.ApiServer;
import com.github.mikephil.charting.charts.LineChart;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Name details, a searched name's statistics and the age game, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * One test replaces this with a new server partway through; stop() always stops whichever one
     * is current.
     */
    private ApiServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = ApiServer.start();
        System.setProperty("saints.api.url", server.url());
        // The activity is built after the property is set, so its requests go to this server.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        System.clearProperty("saints.api.url");
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls for up to 1000 rounds of an idle plus a 10 ms sleep. The last assert fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden parent makes it false.
        return main.findViewById(id).isShown();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private Bookmark name(long id) {
        // Selects the name by id and reads the selection back, so the data manager's selected name
        // changes as a side effect.
        main.getDataManager().selectNameById(id);
        return main.getDataManager().getSelectedName();
    }

    private DialogFragment dialog(String tag) {
        shadowOf(getMainLooper()).idle();
        // The idle lets a pending show() commit before the tag lookup; the result is null when no
        // fragment has that tag.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int births(View chart) {
        // One data set per country with births, so Camille, born in France and Belgium, gives 2.
        return ((LineChart) chart).getData().getDataSets().size();
    }

    @Test
    public void nameDetailsShowTheBirthsAndTheirDialogs() throws Exception {
        main.showNameDetails(name(1)); // Marie: no births data
        await(() -> shown(R.id.nameStatus));
        assertEquals("Marie", text(R.id.nameLabel));
        // Each date part must be one non-space run after a single space, so a doubled space makes
        // the match fail.
        assertTrue(text(R.id.nameOtherDates).matches("Aussi fêté le 15 \\S+, 12 \\S+")); // no stray spaces
        // Without births data, none of the three statistics buttons is shown.
        assertFalse(shown(R.id.buttonNameStats) || shown(R.id.buttonNameGender) || shown(R.id.buttonNameAge));

        // Back leaves the details page before the next name is shown.
        main.onBackPressed();
        main.showNameDetails(name(378)); // Camille, born in France and Belgium
        await(() -> shown(R.id.nameStatGraph));
        assertEquals("Camille", text(R.id.nameLabel));
        assertEquals(2, births(main.findViewById(R.id.nameChart)));

        click(main.findViewById(R.id.buttonNameStats));
        View stats = dialog("NameStatDialog").getView();
        assertEquals(2, births(stats.findViewById(R.id.lc_name_stat)));
        String total = text(stats, R.id.total_text);
        // The thousands separator may be an ordinary space, a narrow no-break space or a no-break
        // space, as French number formatting can produce any of them.
        assertTrue(total, total.matches("277[\\s\u202f\u00a0]608 naissances pour le prénom Camille")); // the births.csv sum
        assertTrue(text(stats, R.id.tv_age_dialog_age_bounds).startsWith("En France, naissances connues de 1970 à "));
        assertTrue(text(stats, R.id.tv_avg_age).matches("Âge moyen .* \\d+ ans"));
        TextView rules = stats.findViewById(R.id.tv_age_dialog_age_bounds);
        // Index 0 of the compound drawables is the start-side one; it must come from R.drawable.fr
        // while France is the chosen country.
        assertEquals(R.drawable.fr, shadowOf(rules.getCompoundDrawables()[0]).getCreatedFromResId());

        click(stats.findViewById(R.id.ll_countries));
        ListView countries = ((AlertDialog) dialog("CountryChoice").getDialog()).getListView();
        // The row order is not fixed, so Belgium's row is the one whose text starts with "be";
        // otherwise it is taken to be the other of the two rows.
        int belgium = ((String) countries.getItemAtPosition(0)).startsWith("be") ? 0 : 1;
        // A null view, with the row as both position and id, is enough to trigger the list's item
        // click listener.
        countries.performItemClick(null, belgium, belgium);
        shadowOf(getMainLooper()).idle();
        assertTrue(text(stats, R.id.tv_age_dialog_age_bounds).startsWith("En Belgique"));
        // The total depends on the country, so the French total must be gone after switching.
        assertNotEquals(total, text(stats, R.id.total_text));

        dialog("NameStatDialog").dismiss();
        click(main.findViewById(R.id.buttonNameGender));
        // The gender dialog's title states a whole-number percentage followed by text.
        assertTrue(text(dialog("NameGenderStatDialog").getView(), R.id.tv_dialog_title).matches("Prénom féminin à \\d+ % .*"));
    }

    /** Searches the query, then follows the "add" link of the results to the name's stats page. */
    private void searchAndAdd(String query) {
        // Shows the search page first so that the options menu's search action view exists to take
        // the query.
        main.showSearch();
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        shadowOf(getMainLooper()).idle();
        ViewGroup featured = main.findViewById(R.id.searchResultsFeatured);
        // The "add" link is expected as the last featured child, after any matching names.
        View link = featured.getChildAt(featured.getChildCount() - 1);
        assertEquals("+ Proposer le prénom " + query, ((TextView) link).getText().toString());
        click(link);
        assertEquals(query, text(R.id.statsForName));
    }

    @Test
    public void aSearchedNameShowsItsStatisticsOrASuggestion() throws Exception {
        // With the server stopped, the stats request fails and the loading block shows. A new
        // server is then started at a new URL before buttonDismiss is clicked, and that leads to
        // the graph.
        server.stop();
        searchAndAdd("Jade");
        await(() -> shown(R.id.nameLoadingBlock));
        server = ApiServer.start();
        System.setProperty("saints.api.url", server.url());
        click(main.findViewById(R.id.buttonDismiss));
        await(() -> shown(R.id.nameStatGraph));
        assertEquals("Naissances en France", text(R.id.statLabel));
        // Jade's first data set must have 13 points.
        assertEquals(13, ((LineChart) main.findViewById(R.id.chart)).getData().getDataSets().get(0).getValues().size());
        click(main.findViewById(R.id.buttonNameStats));
        assertTrue(text(dialog("Stats").getView(), R.id.total_text).endsWith("le prénom Jade"));
        dialog("Stats").dismiss();

        // A name the server has no births for leads to the suggestion block.
        searchAndAdd("Zyx");
        await(() -> shown(R.id.nameStatSuggestion));
        click(main.findViewById(R.id.buttonSuggestError));
        // The suggestion is sent in the background, so the test waits until the server has
        // recorded it. Exactly one entry, Zyx, must be kept, and the button stays disabled
        // afterwards.
        await(() -> !server.suggestions().isEmpty());
        assertEquals(Arrays.asList("Zyx"), server.suggestions());
        assertFalse(main.findViewById(R.id.buttonSuggestError).isEnabled());
    }

    @Test
    public void theBirthsOfAnEarlierSearchedNameAreNotTakenForTheNewOne() throws Exception {
        // a relay to the server that holds Jade's births back until Zyx is the searched name
        CountDownLatch zyxSearched = new CountDownLatch(1);
        // Counted down by the relay after Jade's answer is written, so the test knows the late
        // answer has been sent.
        CountDownLatch jadeSent = new CountDownLatch(1);
        // Port 0 picks a free port, and the cached pool lets the held Jade request block while
        // other requests are still served.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            boolean jade = exchange.getRequestURI().getPath().endsWith("/jade");
            try {
                // Jade's request waits up to 10 s for the latch. Others wait 0 s, so they pass at
                // once even while the latch is still closed.
                zyxSearched.await(jade ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Forwards the path, without its leading slash, to the real server, whose URL must end
            // with "/", and relays the body with status 200.
            byte[] body = new URL(server.url() + exchange.getRequestURI().getPath().substring(1)).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            if (jade) {
                jadeSent.countDown();
            }
        });
        relay.start();
        // Points the app at the relay for the rest of the test; stop() clears the property
        // afterwards.
        System.setProperty("saints.api.url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/");

        searchAndAdd("Jade");
        // Changes the query and refreshes every NameStatsFragment held by the platform fragment
        // manager, so Zyx is requested while Jade's answer is still held back.
        main.getDataManager().setSearchQuery("Zyx");
        for (android.app.Fragment page : main.getFragmentManager().getFragments()) {
            if (page instanceof NameStatsFragment) {
                ((NameStatsFragment) page).refresh();
            }
        }
        await(() -> shown(R.id.nameStatSuggestion));
        zyxSearched.countDown();
        // Waits for Jade's answer to be written, then gives it up to 100 rounds to reach the page;
        // a graph appearing would mean the page took it.
        jadeSent.await(10, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && !shown(R.id.nameStatGraph); i++) {
            shadowOf(getMainLooper()).idle(); // time for Jade's answer to arrive
            Thread.sleep(10);
        }
        relay.stop(0);
        // The page must still show Zyx's suggestion, and no meaning may have been stored for Zyx
        // from Jade's data.
        assertTrue(shown(R.id.nameStatSuggestion));
        assertEquals("Zyx", text(R.id.statsForName));
        assertNull(main.getDataManager().getMeaning("Zyx"));
    }

    @Test
    public void theAgeGameOpensRandomNamesAndAsksTheirAge() throws Exception {
        Screens.drawer(main, R.string.title_guess_age);
        // the page selects name 1, then the server's random name (never 1)
        await(() -> main.getDataManager().getSelectedName() != null && main.getDataManager().getSelectedName().getId() != 1);
        Bookmark random = main.getDataManager().getSelectedName();
        // buttonRandomName opens the details of that selected random name.
        click(main.findViewById(R.id.buttonRandomName));
        assertEquals(random.getName(), text(R.id.nameLabel));

        main.onBackPressed();
        Bookmark camille = name(378);
        main.showNameDetails(camille);
        await(() -> shown(R.id.buttonNameAge));
        click(main.findViewById(R.id.buttonNameAge));
        DialogFragment quiz = dialog("NameAgeStatDialog");
        View view = quiz.getView();
        String[] questions = main.getResources().getStringArray(R.array.female_name_age_question);
        // The question must be one of the first two female forms, each formatted with the name.
        assertTrue(Arrays.asList(String.format(questions[0], "Camille"), String.format(questions[1], "Camille")).contains(text(view, R.id.tv_age_guess)));
        // The right answer is France's female average age from Camille's loaded name info, as a
        // string so it can be compared with button texts.
        String age = "" + main.getDataManager().getNameInfo(camille).getData().getInfo().getAge().get(Country.FRANCE).get(Gender.FEMALE).getAge();
        ViewGroup grid = view.findViewById(R.id.grid);
        List<String> choices = new ArrayList<>();
        AgeChoiceButton wrong = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            AgeChoiceButton choice = (AgeChoiceButton) grid.getChildAt(i);
            choices.add(choice.getText().toString());
            // Keeps the last choice whose text differs from the right age; that button is clicked
            // as the wrong answer.
            wrong = choice.getText().toString().equals(age) ? wrong : choice;
        }
        // Four distinct choices, and the right age is one of them.
        assertEquals(4, new HashSet<>(choices).size());
        assertTrue(choices.contains(age));
        click(wrong);
        // A wrong answer tints the button with this colour and swaps the question for the
        // conclusion.
        assertEquals(Color.rgb(229, 57, 53), wrong.getBackgroundTintList().getDefaultColor());
        assertTrue(view.findViewById(R.id.ll_conclusion).isShown() && !view.findViewById(R.id.ll_question).isShown());

        // "next" opens the random name the dialog asked for when it opened
        Field next = NameAgeStatDialog.class.getDeclaredField("nextNameId");
        next.setAccessible(true);
        await(() -> next.getLong(quiz) > 0);
        click(view.findViewById(R.id.bt_selection));
        // bt_selection opens that name, which becomes the selected name and is not Camille.
        assertEquals(main.getDataManager().getSelectedName().getName(), text(R.id.nameLabel));
        assertNotEquals("Camille", text(R.id.nameLabel));
    }
}
