/*
 * Gson root of a births response: an info block plus a per-country map of per-gender birth
 * figures. From that map it derives the dominant gender and the total births for each country.
 */
package com.bridedor.saints.api;

import app.model.Country;
import app.model.Gender;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class BirthData {
	@SerializedName("info")
	private BirthDataInfo info;

	@SerializedName("births")
	private Map<Country, BirthCountryData> raw;

	public BirthDataInfo getInfo() {
		return info;
	}

	/**
	 * Scans the map and compares keys by identity. Returns null when the country is absent, and a
	 * missing gender side counts as zero. Ties go to MALE: 100 female and 100 male gives MALE,
	 * while 120 female and 80 male gives FEMALE.
	 */
	public Gender getMostUsedGender(Country country) {

		for (Map.Entry<Country, BirthCountryData> stats : raw.entrySet()) {
			if (stats.getKey() == country) {
				BirthCountryData data = stats.getValue();

				int countFemale = data.getFemale() != null ? data.getFemale().getTotal() : 0;
				int countMale = data.getMale() != null ? data.getMale().getTotal() : 0;

				return countFemale > countMale ? Gender.FEMALE : Gender.MALE;
			}
		}

		return null;
	}

	public Map<Country, BirthCountryData> getRaw() {
		return raw;
	}

	/**
	 * Sums both genders into a long per country, so 120 female plus 80 male gives 200; an absent
	 * side adds nothing.
	 */
	public Map<Country, Long> getTotalBirthCount() {
		Map<Country, Long> result = new HashMap<>(raw.keySet().size());

		for (Map.Entry<Country, BirthCountryData> entry : raw.entrySet()) {
			long count = 0;
			BirthCountryData data = entry.getValue();

			if (data.getFemale() != null) {
				count += data.getFemale().getTotal();
			}

			if (data.getMale() != null) {
				count += data.getMale().getTotal();
			}

			result.put(entry.getKey(), count);
		}

		return result;
	}
}
