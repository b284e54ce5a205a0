/*
 * Plain record of a total count, a cursor time string and Award list.
 */
package com.fz.ilucky.model;

import java.util.List;

public class LotterysModel {
	public int totalCount;
	public String cursorTime;
	public List<Award> awardList;
}
