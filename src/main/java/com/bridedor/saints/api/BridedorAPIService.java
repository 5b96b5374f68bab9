/*
 * Retrofit interface whose methods each return a Call that runs only when executed or enqueued.
 * The leading slash on every path makes it resolve from the root of the base URL. getBirths yields
 * a parsed BirthData.
 */
package com.bridedor.saints.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BridedorAPIService {
	@POST("/get_random-names.php")
	Call<Long> getRandomName(@Query("max") Long max, @Query("sids") String sids);

	@POST("/v3/name-suggests/{name}")
	Call<Void> postNameSuggest(@Path("name") String suggestion);

	@GET("/v2023/births/{name}")
	Call<BirthData> getBirths(@Path("name") String name);
}
