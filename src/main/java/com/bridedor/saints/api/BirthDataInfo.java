package com.bridedor.saints.api;

import model.Country;

import Y2.c_2;

import java.util.List;
import java.util.Map;

/**
 * countries, gender and rules are keyed by String, while age is keyed by Country.
 */
public class BirthDataInfo {
	@c_2("countries")
	private List<String> countries;

	@c_2("gender")
	private Map<String, BirthGenderData> gender;

	@c_2("rules")
	private Map<String, Integer[]> rules;

	@c_2("age")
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
