package com.bridedor.saints.api;

import Y2.c_2;

/**
 * Either side may be null; BirthData counts a missing side as a zero total.
 */
public class BirthCountryData {

	@c_2("2")
	private BirthDataByGender female;

	@c_2("1")
	private BirthDataByGender male;


	public BirthDataByGender getFemale() {
		return female;
	}

	public BirthDataByGender getMale() {
		return male;
	}
}
