/*
 * Builds a Retrofit client for the configurable base URL on each call. It returns an unexecuted
 * Call that posts the given first name to the API's suggestion endpoint. The caller must enqueue
 * or execute the Call to get a response.
 */
package app.saints;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Context;

import com.bridedor.saints.api.BridedorAPIService;

public class NameSuggestService {

    private Context context;

    public NameSuggestService(Context context) {
        this.context = context;
    }

    public Call suggestNames(String firstname) {
        BridedorAPIService randomNameService = new Retrofit.Builder().baseUrl(System.getProperty("saints.api.url", "http://api.example/")).addConverterFactory(GsonConverterFactory.create()).build().create(BridedorAPIService.class);
        return randomNameService.postNameSuggest(firstname);
    }
}
