package app.saints;

import retrofit2.Call;
import retrofit2.Retrofit;

import I4.a_2;

import android.content.Context;

import com.bridedor.saints.api.BridedorAPIService;

public class NameSuggestService {

    private Context context;

    public NameSuggestService(Context context) {
        this.context = context;
    }

    /**
     * Builds a new Retrofit client per call and returns the Call unexecuted, so the caller must
     * execute or enqueue it.
     */
    public Call suggestNames(String firstname) {
        BridedorAPIService randomNameService = new Retrofit.Builder().baseUrl("http://api.example/").addConverterFactory(a_2.f()).build().create(BridedorAPIService.class);
        return randomNameService.postNameSuggest(firstname);
    }
}
