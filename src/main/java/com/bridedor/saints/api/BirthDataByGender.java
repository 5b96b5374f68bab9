/*
 * Gson model of one gender's birth figures: a total, and integer counts keyed by integers under
 * years.
 */
package com.bridedor.saints.api;

import java.util.Map;

public class BirthDataByGender {
	private Integer total;
	private Map<Integer, Integer> years;

	public Integer getTotal() {
		return total;
	}

	public Map<Integer, Integer> getYears() {
		return years;
	}
}
