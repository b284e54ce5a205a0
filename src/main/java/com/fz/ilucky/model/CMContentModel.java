/*
 * Flattens server maps into one content item used by list rows. fromChannelListMap copies the
 * string fields, parses counters with 0 as the fallback, and then chooses viewType from
 * channelType and mediaType, limiting it to 0–24 with 2 as the default. fromUserChannelListMap and
 * fromHomeChannelListMap build on it and overwrite a few fields, while fromAppContent handles app
 * and recommendation entries separately. identification hashes a few fields into an MD5 key, and
 * same compares two items by that key.
 */
package com.fz.ilucky.model;

import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订阅内容的模板类
 * 
 */
public class CMContentModel {
	
	/**
	 * The "-1" default only lasts when no factory is used; fromChannelListMap overwrites it with
	 * the map value, which may be null.
	 */
	public String id = "-1";// 内容id
	public String channelType;// 订阅频道类型
	public String mediaUrl;
	public String count;
	public String imageUrl;
	public String mediaStreamUrl;
	public String mediaPersion;
	public String type;
	public String contentId;
	public String contentText;
	public String mediaType;
	public String mediaImageUrl;
	public String userId;
	public String mediaDlUrl;
	public String h5link;
	public String mediaId;
	public String channelName;
	public String text;
	public String nickname;
	public String subscribed;// 是否被我订阅
	public String channelId;
	public String channelOwnerId;
	public String updateTime;
	public String mediaTypeDesc;
	public String mediaName;
	public String mediaDirectors;
	public String contentTime;
	public String rewardNumber;// 内容赞数
	public String attentionTo;// 内容关注人
	public String headIconUrl;// 账号头像
	public String url;// 分享链接
	public String shareIcon;// 分享图标
	public String shareDesc;// 分享描述
	public int attentionCount;// 关注数
	public int imageWidth;// 图片宽
	public int imageHeight;// 图片高
	public String rewardTo;// 赞状态
	public String guide_mission_id;// 导游任务
	public int shareN;// 分享数
	public int commentN;// 评论数
	public int greatN;// 点赞数
	public String address;
	public String position;//经纬度
	public String phoneModel;
	public String isTop;
	public String priority;
	public String channelImageUrl;
	public String channelIconUrl;
	public String recommendIconUrl;//推荐频道icon图片
	/**
	 * Set only by fromAppContent, where it keeps the raw map the item was built from.
	 */
	public Map<String, Object> mapContent;
	
	public String actType;
	public String awardText;
	public String conditionText;
	public String hasAward;
	public String remainAward;
	public String gameUrl;
	
	//抢红包相关字段
	public String bagType;
	public String remainAmount;// 剩余金额
	public String text_ext1;
	public String taskId;// 红包id
	public String androidDownloadUrl;//apk下载地址
	public String remainCount;//红包可领次数
	public String taskFinish;//红包任务是否完成
	
	//订阅频道类型为10，11字段
	public String extendId;//内容扩展表ID
	public String title;//竞猜标题
	public String multiType;//是否多选
	public String includePic;//是否包含图片
	public String extendJoin;//参与类型
	public String extendstatus;//竞猜状态
	public String orderAmount;//下注金额多少钱
	public String tradeNo; //支付订单号
	public int joinNumber;// 参与人数
	public int duration;
	/**
	 * Sum of the parsed number of each option, rebuilt by fromChannelListMap for channelType 10/11
	 * quiz items.
	 */
	public int voteCount;// 记录投票总数
	public List<OptionModel> optionModelList;// item项

	//首页推荐字段（HomeActivity 的推荐活动和单条刷新）
	public static final String CONTENT_TYPE_REG = "REG";// 注册活动
	public static final String CONTENT_TYPE_AC = "AC";// 活动
	public static final String CONTENT_TYPE_TURN = "TURN";// 其他推荐
	public static final String CONTENT_TYPE_CROWDFUNDING = "CROWDFUNDING";// 众筹
	public static final String CONTENT_TYPE_APP = "APP";// 应用
	public String vb_icon, vb_M, vb_ldetail, vb_sdetail, imgUrl, webTitle, animationParams, vbanner;
	public String maxJiFen, maxJuan, isFreeGet, maxJbao, libaoList;
	public String loginFudai, learnFuma, learnFudai, recommendFuma, recommendFudai, currTime;
	public String hot, thumbUrl, shortcontent, headUrl, nick, content, topicName, createTime, favor;
	public String showType, showName, sharePic, shareTitle, shareContent, musicName, musicUrl, unionFlag;
	public String crowdfundingId, peopleNum, carouselImages, isCarousel;
	public String crowdfundingUnit, crowdfundingDiscount, crowdfundingPostage, crowdfundingSellPrice;
	public String crowdfundingStartNumber, crowdfundingStartTime, crowdfundingEndTime, crowdfundingPrise;
	public String crowdfundingFundingStatus, crowdfundingGroup, crowdfundingMaxFunding, crowdfundingAddress;
	public int crowdfundingSpendScore;
	public long crowdfundingHopeDraw, crowdfundingFundingStartTime, crowdfundingFundingEndTime;
	public List<SnsCommentModel> commentList;
	/**
	 * Index of the item in the home list. Not the field position, which holds coordinates.
	 */
	private int listPosition;

	public void setPosition(int listPosition) {
		this.listPosition = listPosition;
	}

	public String identification(){
		// Null fields become the text "null", and contentId and title are joined with no
		// separator. For example, id "7", contentId "c1", title null, nickname "a", text "b",
		// viewType 2 hashes "7_c1null_a_b_2".
		String md5 = id + "_" + contentId + title + "_" + nickname + "_" + text + "_" + viewType;
		md5 = EncryptUtil.Md5(md5);
		return md5;
	}
	
	public boolean same(CMContentModel other){
		
		// Two items match when all the fields in the key render to the same text, even if other
		// fields differ.
		return identification().equals(other.identification());
	}
	
	public static class Comments{
		/**
		 * One comment entry. The factories here fill only nickname, headIconUrl, commentText and
		 * commentTime.
		 */
		public String nickname;
		public String headIconUrl;
		public String commentText;
		public String commentTime;
		public String bigFont;
		public String color;
	}
		
	public List<Comments> comments;//评论列表
	
     //投票选项表实体类
	 public static class OptionModel{
		/**
		 * One vote option, built from the "items" list of a quiz item.
		 */
		public String id;
		public String imageUrl;
	    public String selStatus;
	    public String itemDesc;
	    /**
	     * Parsed vote count for this option; an unparsable value leaves it at 0 and adds nothing
	     * to voteCount.
	     */
	    public int number;
	}
	 
		/**
		 * Selects the row layout; fromChannelListMap keeps it within 0–24.
		 */
		public int viewType;
		
	public static CMContentModel fromUserChannelListMap(Map<String, Object> m){
		CMContentModel contentModel = fromChannelListMap(m);
		
		// The channel's image and name replace the avatar and nickname, so the item shows the
		// channel as its author.
		contentModel.headIconUrl = contentModel.channelImageUrl;
		contentModel.nickname = contentModel.channelName;
		
		return contentModel;
	}
	
	public static CMContentModel fromHomeChannelListMap(Map<String, Object> m){
		CMContentModel contentModel = new CMContentModel();
		contentModel = fromChannelListMap(m);
		
		// These three fields are re-read every time, overwriting what the channel branches set.
		contentModel.title = (String) m.get("title");
		contentModel.priority = (String) m.get("priority");
		contentModel.text_ext1 = (String) m.get("text_ext1");
		
		// type "1" gives 23, "3" gives 24, and "2" keeps the viewType already chosen. Any other
		// type, including null, gives 2; for example, a type-less red-packet item with viewType 9
		// ends up as 2.
		if(String.valueOf(1).equals(contentModel.type)){
			contentModel.viewType = 23;
		}else if(String.valueOf(2).equals(contentModel.type)){
			// type 为 2 时保留原有 viewType
		}else if(String.valueOf(3).equals(contentModel.type)){
			contentModel.viewType = 24;
		}else {
			contentModel.viewType = 2;
		}
		
		return contentModel;
	}

	public static CMContentModel fromChannelListMap(Map<String, Object> m) {
		CMContentModel contentModel = new CMContentModel();

		// Every value is cast to String, so a non-String value under any of these keys throws
		// ClassCastException to the caller.
		contentModel.id = (String) m.get("id");
		contentModel.channelType = (String) m.get("channelType");
		contentModel.mediaUrl = (String) m.get("mediaUrl");
		contentModel.count = (String) m.get("count");
		contentModel.imageUrl = (String) m.get("imageUrl");
		contentModel.mediaStreamUrl = (String) m.get("mediaStreamUrl");
		contentModel.mediaPersion = (String) m.get("mediaPersion");
		contentModel.type = (String) m.get("type");
		contentModel.contentId = (String) m.get("contentId");
		contentModel.contentText = (String) m.get("contentText");
		contentModel.mediaType = (String) m.get("mediaType");
		contentModel.mediaImageUrl = (String) m.get("mediaImageUrl");
		contentModel.userId = (String) m.get("userId");
		contentModel.mediaDlUrl = (String) m.get("mediaDlUrl");
		contentModel.h5link = (String) m.get("h5link");
		contentModel.mediaId = (String) m.get("mediaId");
		contentModel.channelName = (String) m.get("channelName");
		contentModel.text = (String) m.get("text");
		contentModel.nickname = (String) m.get("nickname");
		contentModel.channelId = (String) m.get("channelId");
		contentModel.updateTime = (String) m.get("updateTime");
		contentModel.mediaTypeDesc = (String) m.get("mediaTypeDesc");
		contentModel.mediaName = (String) m.get("mediaName");
		contentModel.mediaDirectors = (String) m.get("mediaDirectors");
		contentModel.contentTime = (String) m.get("contentTime");
		contentModel.attentionTo = (String) m.get("attentionTo");
		contentModel.headIconUrl = (String) m.get("headIconUrl");
		contentModel.subscribed = (String) m.get("subscribed");
		contentModel.rewardNumber = (String) m.get("rewardNumber");
		contentModel.rewardTo = (String) m.get("rewardTo");
		contentModel.guide_mission_id = (String) m.get("guide_mission_id");
		contentModel.address = (String) m.get("address");
		contentModel.position = (String) m.get("position");
		contentModel.phoneModel = (String) m.get("phoneModel");
		contentModel.isTop = (String) m.get("isTop");
		contentModel.channelImageUrl = (String) m.get("channelImageUrl");
		contentModel.channelIconUrl = (String) m.get("channelIconUrl");
		
		contentModel.url = (String) m.get("url");
		contentModel.shareIcon = (String) m.get("shareIcon");
		contentModel.shareDesc = (String) m.get("shareDesc");
		// For each counter, a missing key, a non-numeric string or a non-String value is caught
		// and leaves the field at 0.
		try {
			contentModel.attentionCount = Integer.parseInt((String) m.get("attentionCount"));
		} catch (Exception e) {
		}
		try {
			contentModel.commentN = Integer.parseInt((String) m.get("commentN"));
		} catch (Exception e) {
		}
		try {
			contentModel.shareN = Integer.parseInt((String) m.get("shareN"));
		} catch (Exception e) {
		}
	
		try {
			contentModel.greatN = Integer.parseInt((String) m.get("greatN"));
		} catch (Exception e) {
		}
	
		try {
			contentModel.imageHeight = Integer.parseInt((String) m.get("imageHeight"));
		} catch (Exception e) {
		}
		try {
			contentModel.imageWidth = Integer.parseInt((String) m.get("imageWidth"));
		} catch (Exception e) {
		}
		
		// Comments are optional here; when the key is absent, comments stays null, whereas
		// fromAppContent always gives at least an empty list.
		List<Map<String, Object>> tmpList = (List<Map<String, Object>>) m.get("comments");
		if(tmpList != null){
			contentModel.comments = new ArrayList<CMContentModel.Comments>();
			for(Map<String, Object> tmpM : tmpList){
				Comments tmp = new Comments();
				tmp.nickname = (String) tmpM.get("nickname");
				tmp.headIconUrl = (String) tmpM.get("headIconUrl");
				tmp.commentText = (String) tmpM.get("commentText");
				tmp.commentTime = (String) tmpM.get("commentTime");
				contentModel.comments.add(tmp);
			}
		}
		
		try {
			// The starting viewType is channelType as a number; a non-numeric channelType leaves
			// it at 0.
			contentModel.viewType = Integer.parseInt((String) m.get("channelType"));
		} catch (Exception e) {
		}
		
		// For channelType "9", mediaType "6" is a red-packet item that gets its task fields and
		// viewType 9; any other mediaType falls back to 2.
		if(String.valueOf(9).equals(contentModel.channelType)){
			//抢红包
			if(String.valueOf(6).equals(contentModel.mediaType)){
				contentModel.text_ext1 = (String) m.get("text_ext1");
				contentModel.bagType = (String) m.get("bagType");
				contentModel.taskId = (String) m.get("taskId");
				contentModel.androidDownloadUrl = (String) m.get("androidDownloadUrl");
				contentModel.remainCount = (String) m.get("remainCount");
				contentModel.taskFinish = (String) m.get("taskFinish");
				contentModel.viewType = 9;
			}else{
				contentModel.viewType = 2;
			}
		}else if(String.valueOf(10).equals(contentModel.channelType)
				|| String.valueOf(11).equals(contentModel.channelType)){
			//竞猜美女或节目
			if(String.valueOf(7).equals(contentModel.mediaType)
					|| String.valueOf(8).equals(contentModel.mediaType)){
				
				contentModel.extendId = (String) m.get("extendId");
				contentModel.title = (String) m.get("title");
				contentModel.text = (String) m.get("text");
				contentModel.multiType = (String) m.get("multiType");
				contentModel.includePic = (String) m.get("includePic");
				contentModel.extendJoin = (String) m.get("extendJoin");
				contentModel.extendstatus = (String) m.get("extendstatus");
				contentModel.remainAmount = (String) m.get("remainAmount");
				contentModel.orderAmount = (String) m.get("orderAmount");
				contentModel.tradeNo = (String) m.get("tradeNo");
				contentModel.text_ext1 = (String) m.get("text_ext1");
				contentModel.remainCount = (String) m.get("remainCount");
				contentModel.bagType = (String) m.get("bagType");
				
				try {
					// The participant count comes from the "joinCount" key, not "joinNumber".
					contentModel.joinNumber = 
							Integer.parseInt((String) m.get("joinCount"));
				} catch (Exception e) {
				}
				
				try {
					contentModel.duration = 
							Integer.parseInt((String) m.get("duration"));
				} catch (Exception e) {
				}
				
				// Reset before summing, so voteCount reflects only this map's items; numbers "3",
				// "x" and "5" give 8.
				contentModel.voteCount = 0;
				
				//items 由“投票选项表”来的
				List<Map<String, Object>> itemsTmpList = (List<Map<String, Object>>) m.get("items");
				if(itemsTmpList != null){
					contentModel.optionModelList = new ArrayList<CMContentModel.OptionModel>();
					for(Map<String, Object> itemsTmpM : itemsTmpList){
						OptionModel item = new OptionModel();
						item.id = (String)itemsTmpM.get("id");
						item.imageUrl = (String)itemsTmpM.get("imageUrl");
						item.selStatus = (String)itemsTmpM.get("selStatus");
						item.itemDesc = (String)itemsTmpM.get("itemDesc");
						
						try {
							item.number = 
									Integer.parseInt((String) itemsTmpM.get("number"));
							
							contentModel.voteCount += item.number;// 记录投票总数
						} catch (Exception e) {
						}
						contentModel.optionModelList.add(item);
					}
				}
				
				// mediaType "7" gives 10 and "8" gives 11; other mediaTypes under channelType
				// 10/11 fall back to 2.
				if(String.valueOf(7).equals(contentModel.mediaType)){
					//竞猜美女
					contentModel.viewType = 10;
				}else{
					//竞猜节目
					contentModel.viewType = 11;
				}
			}else{
				contentModel.viewType = 2;
			}
		}
		
		// mediaType 为 5 时固定使用 viewType 5
		if(String.valueOf(5).equals(contentModel.mediaType)
				) {
			contentModel.viewType = 5;
		}
		
		// This runs last and also applies after the mediaType 5 override. For example, channelType
		// "30" with no special case gives viewType 30, which is reset here to 2.
		if(contentModel.viewType < 0 || contentModel.viewType >= 25){
			contentModel.viewType = 2;
		}
		
		return contentModel;
	}

	public static CMContentModel fromAppContent(Map<String, Object> appDetail) {
		// No viewType limit is applied on this path; only 21 or 24 can result.
		CMContentModel model = new CMContentModel();
		model.mapContent = appDetail;
		model.type = (String) appDetail.get("type");
		//4 推荐应用
		
		model.text = (String) appDetail.get("desc");
		model.nickname = (String) appDetail.get("name");
		model.headIconUrl = (String) appDetail.get("icon_url");
		model.contentId = (String) appDetail.get("contentId");
		
		try {
			// Takes the first screenshot. A missing key, an empty list or a non-String entry is
			// caught and printed, and imageUrl stays null.
			model.imageUrl = (String) ((ArrayList<String>) appDetail.get("screenshot")).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		model.attentionTo = (String) appDetail.get("attentionTo");
		
		try {
			model.shareN = Integer.parseInt((String) appDetail.get("shareN"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			model.commentN = Integer.parseInt((String) appDetail.get("commentN"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			model.greatN = Integer.parseInt((String) appDetail.get("greatN"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Starts as an empty list, so comments is never null here; a "comments" entry in the map
		// replaces it below.
		model.comments = new ArrayList<CMContentModel.Comments>();
		
		// type "4" is a recommended app. Its id comes from appId, and end_time is read as seconds,
		// multiplied by 1000 to milliseconds and formatted by DateUtil. If parsing fails, the raw
		// end_time string is kept.
		if("4".equals(model.type)){
			model.viewType = 21;
			
			model.updateTime = (String) appDetail.get("end_time");
			model.id = (String) appDetail.get("appId");
			
			try {
				model.updateTime = DateUtil.longTime2StringTime(1000 * Long.parseLong(model.updateTime));
			} catch (Exception e) {
			}
			
		}else{
			// Any other type is treated as recommended content: id from contentId, viewType 24,
			// and the text and media fields taken from the map.
			model.id = (String) appDetail.get("contentId");
			model.viewType = 24;
			
			model.title = (String) appDetail.get("title");
			model.text = (String) appDetail.get("text");
			model.text_ext1 = (String) appDetail.get("text_ext1");
			model.mediaUrl = (String) appDetail.get("mediaUrl");
			model.updateTime = (String) appDetail.get("updateTime");
			model.recommendIconUrl = (String) appDetail.get("recommendIconUrl");
		}
		
		List<Map<String, Object>> comments = 
				(List<Map<String, Object>>) appDetail.get("comments");
		if(comments != null){
			model.comments = new ArrayList<CMContentModel.Comments>();
			
			for(Map<String, Object>  tmpM: comments){
				Comments tmp = new Comments();
				tmp.nickname = (String) tmpM.get("nickname");
				tmp.headIconUrl = (String) tmpM.get("headIconUrl");
				tmp.commentText = (String) tmpM.get("commentText");
				tmp.commentTime = (String) tmpM.get("commentTime");
				model.comments.add(tmp);
			}
		}
		
		
		return model;
	}
	
}
