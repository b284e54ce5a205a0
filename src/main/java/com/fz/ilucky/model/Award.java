/*
 * Serializable record of one lottery win: its id, draw time, winning numbers, amount, lottery
 * type, the app it came from and the float money gained.
 */
package com.fz.ilucky.model;

import java.io.Serializable;

public class Award implements Serializable{
	
	/**
	 * Fixed serialVersionUID; changing it stops Award objects serialized earlier from being
	 * deserialized.
	 */
	private static final long serialVersionUID = -6440564299207692169L;
		
		/**
		 * 奖项id
		 */
		public int id;
		/**
		 * 开奖时间
		 */
		public int awardTime;
		/**
		 * 中奖彩票号码
		 */
		public String lotteryNumbers;
		/**
		 * 中奖金额
		 */
		public double award;
		/**
		 * 中奖彩票类型
		 */
		public String lotteryType;
		/**
		 * 应用名称
		 */
		public String appName;
		/**
		 * 应用图标
		 */
		public String iconUrl;
		/**
		 * 应用ID
		 */
		public int appId;
		/**
		 * 获取浮钱数
		 */
		public double gainFuqian;
		
		public String bonus_status;
		
		public int isNew;
	}
