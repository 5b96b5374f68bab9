/*
 * Gson model of one gender entry: the "global" value is kept as result and turned into a Gender by
 * getGender. Per-gender integers sit beside it under keys "1" and "2".
 */
package com.bridedor.saints.api;

import app.model.Gender;

import com.google.gson.annotations.SerializedName;

public class BirthGenderData {
	@SerializedName("global")
	private Integer result;

	@SerializedName("2")
	private Integer female;

	@SerializedName("1")
	private Integer male;


	public Integer getFemale() {
		return female;
	}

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
