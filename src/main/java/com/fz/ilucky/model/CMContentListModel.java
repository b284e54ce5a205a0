package com.fz.ilucky.model;

import java.util.List;

/**
 * The "result" of the home list answer (community home).
 */
public class CMContentListModel {
	public String serverTime;
	public List<CMContentModel> arcCommunityRecommendList;
}
