/*
 * Describes one barrage text message and turns its string settings into drawing values. getColor
 * parses the color string and returns white when it is null, empty or cannot be parsed.
 * getFontSize maps bigFont "1" to 20 and any other value, including null, to 14.
 */
package com.fz.ilucky.model;

import android.graphics.Color;

public class BarrageModel {
	
	public int id = 0;
	public String text;
	public boolean isBigwinning = false;
	public String bigFont;
	public String color;
	
	public BarrageModel(String text, String bigFont, String color) {
		super();
		this.text = text;
		this.bigFont = bigFont;
		this.color = color;
	}
	
	public BarrageModel(String id, String text, String bigFont, String color, boolean isBigWinning) {
		super();
		this.text = text;
		this.bigFont = bigFont;
		this.color = color;
		this.isBigwinning = isBigWinning;
		
		try {
			// A null or non-numeric id string leaves id at its default of 0.
			this.id = Integer.parseInt(id);
		} catch (Exception e) {
		}
	}
	
	public int getColor(){
		int c;
		if(this.color == null || "".equals(this.color)){
			c = Color.parseColor("#FFFFFF");
		}else {
			try {
				// Color.parseColor throws on strings it cannot read, such as "#12" or "reddish",
				// which leads to the white fallback below.
				c = Color.parseColor(this.color);
			} catch (Exception e) {
				c = Color.parseColor("#FFFFFF");
			}
		}
		return c;
	}
	
	public int getFontSize(){
		int size;
		if("1".equals(this.bigFont)){
			size = 20;
		}else{
			size = 14;
		}
		return size;
	}
	
	
}
