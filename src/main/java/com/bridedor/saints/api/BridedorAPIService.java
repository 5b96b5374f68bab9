package com.bridedor.saints.api;

import H4.b_2;

import J4.f_2;
import J4.o_2;
import J4.s_2;
import J4.t_2;

public interface BridedorAPIService {
	@o_2("/get_random-names.php")
	b_2<Long> getRandomName(@t_2("max") Long max, @t_2("sids") String sids);

	/**
	 * The suggestion is passed under the key "name", which matches the {name} placeholder in the
	 * path.
	 */
	@o_2("/v3/name-suggests/{name}")
	b_2<Void> postNameSuggest(@s_2("name") String suggestion);

	@f_2("/v2023/births/{name}")
	b_2<BirthData> getBirths(@s_2("name") String name);
}
