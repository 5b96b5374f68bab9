package com.bridedor.saints.api;

import model.Gender;

import Y2.c_2;

public class BirthGenderData {
	@c_2("global")
	private Integer result;

	@c_2("2")
	private Integer female;

	@c_2("1")
	private Integer male;


	public Integer getFemale() {
		return female;
	}

	/**
	 * Converts the same field that getResult returns as a raw Integer.
	 */
	public Gender getGender() {
		return Gender.fromValue(result);
	}

	public Integer getMale() {
		return male;
	}

	public Integer getResult() {
		return result;
	}
}
