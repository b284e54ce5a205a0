/*
 * Serializable chat message record whose getViewType turns the message type string and the sender
 * into an int row type from 0 to 8. A message counts as the user's own when userId equals the
 * current LuckyApplication.id. The fudai branch also copies fdUrl and fdComment into media and
 * message, so calling getViewType changes the object.
 */
package com.fz.ilucky.model;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.community.im.ConversationDetailActivity;

import java.io.Serializable;

public class ConversationDetailModel implements Serializable {
	private static final long serialVersionUID = -332100685446677204L;
	public String ID;
	public String userId;
	public String nickName;
	public String headIconUrl;
	public String message;
	public String createTime;
	public String type;
	public String media;
	public String duration;
	public String fdComment;//福袋评论
	public String fdUrl;//福袋跳转
	public String mediathumb;
	public String title;

	public int getViewType() {
		int type = 0;
		if (isMyself()) {
			type = 0;// 我文字
		} else {
			type = 1;// 别人文字
		}

		// Own messages get the even code and others' the odd one: text 0/1, picture 2/3, voice
		// 4/5. fudai, channel, channelContent and actPackage all share 6/7. revoke gives 8 for
		// either sender, and any other constant keeps the 0 or 1 set above.
		switch (ConversationDetailActivity.MsgType.getEnum(this.type)) {
		case text:
			if (isMyself()) {
				type = 0;// 我文字
			} else {
				type = 1;// 别人文字
			}
			break;
		case fudai:// 福袋
			// Overwrites media and message on every call, so later reads of those fields see the
			// fudai link and comment instead of their earlier values.
			media = fdUrl;
			message = fdComment;

			if (isMyself()) {
				type = 6;// 我福袋
			} else {
				type = 7;// 别人福袋
			}
			break;
		case voice:
			if (isMyself()) {
				type = 4;// 我语音
			} else {
				type = 5;// 别人语音
			}
			break;
		case picture:// 图片
			if (isMyself()) {
				type = 2;// 我图片
			} else {
				type = 3;// 别人图片
			}
			break;
		case channel:// 频道
			if (isMyself()) {
				type = 6;// 我频道
			} else {
				type = 7;// 别人频道
			}
			break;
		case channelContent:// 频道内容
			if (isMyself()) {
				type = 6;// 我频道
			} else {
				type = 7;// 别人频道
			}
			break;
		case revoke:// 撤消
			type = 8;// 消息撤消
			break;
		case actPackage:// 活动包
			if (isMyself()) {
				type = 6;
			} else {
				type = 7;
			}
			break;
		default:
			break;
		}

		return type;
	}

	/**
	 * True only for a non-null userId equal to the decimal text of LuckyApplication.id; a null
	 * userId counts as another user.
	 */
	private boolean isMyself() {
		if (userId != null && userId.equals(String.valueOf(LuckyApplication.id))) {
			return true;
		} else {
			return false;
		}
	}
}
