package app.saints;

import retrofit2.Call;
import retrofit2.Retrofit;

import I4.a_2;

import com.bridedor.saints.api.BridedorAPIService;

public class RandomNameService {

    public RandomNameService() {
    }

    /**
     * New client per call. The seed and filter are passed through unchanged, and the Call is
     * returned without running.
     */
    public Call fetchRandomName(Long seed, String filter) {
        BridedorAPIService randomNameService = new Retrofit.Builder().baseUrl("http://api.example/").addConverterFactory(a_2.f()).build().create(BridedorAPIService.class);
        return randomNameService.getRandomName(seed, filter);
    }
}
