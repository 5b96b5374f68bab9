/*
 * Gson model pairing per-gender birth figures for one country: key "2" fills female and "1" fills
 * male, and either may be null.
 */
package com.bridedor.saints.api;

import com.google.gson.annotations.SerializedName;

public class BirthCountryData {

	@SerializedName("2")
	private BirthDataByGender female;

	@SerializedName("1")
	private BirthDataByGender male;


	public BirthDataByGender getFemale() {
		return female;
	}

	public BirthDataByGender getMale() {
		return male;
	}
}
