package app.saints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import app.model.Country;
import app.model.Gender;
import app.names.NameBrain;

import com.bridedor.saints.api.AgeCountryData;
import com.bridedor.saints.api.BirthCountryData;
import com.bridedor.saints.api.BirthData;
import com.bridedor.saints.api.BirthGenderData;
import com.bridedor.saints.apiserver.ApiServer;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The app's three API clients, as NameBrain hands them out, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BridedorApiTest {
    private ApiServer server;
    private NameBrain brain;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("saints.api.url", server.url());
        brain = new NameBrain(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty("saints.api.url");
        server.stop();
    }

    /** Enqueues the call as the screens do and waits (10 s at most) for its callback. */
    private static Response<?> answer(Call<?> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        ((Call<Object>) call).enqueue(new Callback<Object>() {
            public void onResponse(Call<Object> c, Response<Object> response) {
                result.set(response);
            }

            public void onFailure(Call<Object> c, Throwable error) {
                result.set(error);
            }
        });
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(result.get()), result.get() instanceof Response);
        return (Response<?>) result.get();
    }

    @Test
    public void birthsOfANameComeByCountryWithRulesGenderAndAges() throws Exception {
        BirthData data = (BirthData) answer(brain.getSettings().fetchBirths("camille")).body();

        assertEquals(EnumSet.of(Country.FRANCE, Country.BELGIUM), data.getRaw().keySet());
        BirthCountryData france = data.getRaw().get(Country.FRANCE);
        int girls = france.getFemale().getYears().values().stream().mapToInt(Integer::intValue).sum();
        assertEquals(girls, (int) france.getFemale().getTotal());
        assertEquals(Gender.FEMALE, data.getMostUsedGender(Country.FRANCE));

        BirthGenderData gender = data.getInfo().getGender().get("fr");
        assertEquals(Gender.FEMALE, gender.getGender());
        assertEquals(100, gender.getMale() + gender.getFemale());
        assertEquals(Arrays.asList(1970, 2022), Arrays.asList(data.getInfo().getRules().get("fr")).subList(0, 2));
        // the boys named Camille were mostly born before the girls
        AgeCountryData age = data.getInfo().getAge().get(Country.FRANCE);
        assertTrue(age.get(Gender.MALE).getAge() > age.get(Gender.FEMALE).getAge());
    }

    @Test
    public void anUnknownNameHasNoBirths() throws Exception {
        BirthData data = (BirthData) answer(brain.getSettings().fetchBirths("zzyzx")).body();
        assertTrue(data.getRaw().isEmpty());
    }

    @Test
    public void aRandomNameIsWithinTheMaximumAndNeverTheExcludedOne() throws Exception {
        for (int i = 0; i < 20; i++) {
            long id = (Long) answer(brain.getSuggestions().fetchRandomName(3L, "2")).body();
            assertNotEquals(2L, id);
            assertTrue(id >= 1 && id <= 3);
        }
    }

    @Test
    public void aSuggestionReachesTheServer() throws Exception {
        assertTrue(answer(brain.getHistory().suggestNames("Zélie")).isSuccessful());
        assertEquals(Arrays.asList("Zélie"), server.suggestions());
    }
}
