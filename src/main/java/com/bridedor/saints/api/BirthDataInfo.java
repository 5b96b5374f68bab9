/*
 * Gson model of the info block of a births response. It holds a list of country strings, gender
 * results keyed by string, integer-array rules keyed by string, and per-country age data split by
 * gender.
 */
package com.bridedor.saints.api;

import app.model.Country;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class BirthDataInfo {
	@SerializedName("countries")
	private List<String> countries;

	@SerializedName("gender")
	private Map<String, BirthGenderData> gender;

	@SerializedName("rules")
	private Map<String, Integer[]> rules;

	@SerializedName("age")
	private Map<Country, AgeCountryData> age;

	public Map<Country, AgeCountryData> getAge() {
		return age;
	}

	public List<String> getCountries() {
		return countries;
	}

	public Map<String, BirthGenderData> getGender() {
		return gender;
	}

	public Map<String, Integer[]> getRules() {
		return rules;
	}
}
