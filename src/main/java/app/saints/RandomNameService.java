/*
 * Builds a Retrofit client for the configurable base URL on each call. It returns an unexecuted
 * Call asking the API for a random name, passing the seed and filter through unchanged.
 */
package app.saints;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.bridedor.saints.api.BridedorAPIService;

public class RandomNameService {

    public RandomNameService() {
    }

    public Call fetchRandomName(Long seed, String filter) {
        BridedorAPIService randomNameService = new Retrofit.Builder().baseUrl(System.getProperty("saints.api.url", "http://api.example/")).addConverterFactory(GsonConverterFactory.create()).build().create(BridedorAPIService.class);
        return randomNameService.getRandomName(seed, filter);
    }
}
