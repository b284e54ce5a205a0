/*
 * Bridge screen without the top-right button, titled differently.
 */
package com.fz.ilucky.community;

public class RobTreasureListActivity extends RobTreasureActivity {
	
	
	@Override
	public void initTopView() {
	}

	@Override
	public String getTitleText() {
		return "我参与的";
	}
	
}
