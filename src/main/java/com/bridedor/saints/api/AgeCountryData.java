/*
 * Gson model holding one age entry per gender for a country: JSON key "1" fills male and "2" fills
 * female.
 */
package com.bridedor.saints.api;

import app.model.Gender;

import com.google.gson.annotations.SerializedName;

public class AgeCountryData {

	@SerializedName("1")
	private AgeDataByGender male;

	@SerializedName("2")
	private AgeDataByGender female;

	/**
	 * Any gender other than MALE, including null, gets the female entry.
	 */
	public AgeDataByGender get(Gender gender) {
		if (gender == Gender.MALE) {
			return male;
		}

		return female;
	}

	public AgeDataByGender getFemale() {
		return female;
	}

	public AgeDataByGender getMale() {
		return male;
	}
}
