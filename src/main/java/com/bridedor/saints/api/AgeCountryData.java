package com.bridedor.saints.api;

import model.Gender;

import Y2.c_2;

/**
 * A Gender other than MALE, including null, selects the female entry.
 */
public class AgeCountryData {

	@c_2("1")
	private AgeDataByGender male;

	@c_2("2")
	private AgeDataByGender female;

	/**
	 * Any value other than Gender.MALE, null included, returns the female data.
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
