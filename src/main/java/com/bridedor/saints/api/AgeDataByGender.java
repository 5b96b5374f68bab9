/*
 * Gson model carrying a single nullable age value.
 */
package com.bridedor.saints.api;

public class AgeDataByGender {
	private Integer age;

	public Integer getAge() {
		return age;
	}
}
