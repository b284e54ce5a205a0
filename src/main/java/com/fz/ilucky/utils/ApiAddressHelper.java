/*
 * Builds every server address the app uses. Static files under OSS_DOMAIN are fixed at class load.
 * Every other endpoint is the current base address followed by a relative path. The base is read
 * from the cache key domainUrl, which setRrequestUrl writes, and it is read again on each call, so
 * a new base applies at once. With nothing cached, the getters fall back to PRODUCT_URL.
 */
package com.fz.ilucky.utils;

import com.fz.ilucky.LuckyApplication;

public class ApiAddressHelper {
	/**
	 * This is the root for the fixed config and image files, and these constants do not follow the
	 * cached base address.
	 */
	public static final String OSS_DOMAIN = "http://cdn.app.example/";
	public static final String NAVIGATION_URL = OSS_DOMAIN + "prod/serverAddress.json";
	public static final String CONFIG_URL = OSS_DOMAIN + "prod/config.json";
	public static final String SHARE_TOP_LIST_ICON_URL = OSS_DOMAIN + "prod/static/images/share_top_list_icon.png";

	/**
	 * This is the base used whenever the cache holds no address, so every relative endpoint below
	 * resolves against it by default.
	 */
	public static final String PRODUCT_URL = "http://api.app.example/";
	/**
	 * Lists four base addresses with PRODUCT_URL first. The last entry ends in a path segment,
	 * which works because endpoints are appended after the trailing slash.
	 */
	public static final String[] domianUrl = { PRODUCT_URL, "http://www.mirror.app.example/", "http://203.0.113.11/", "http://192.168.2.200/luckyStar/" };

	/**
	 * Null and empty input are ignored, so this method cannot clear a stored address. Any other
	 * string replaces it under domainUrl with no check on its form.
	 */
	public static void setRrequestUrl(String url) {
		if (url != null && !url.equals("")) {
			Common.SetCache(LuckyApplication.getInstance(), "domainUrl", url);
		}
	}

	/**
	 * Reads the cache on every call rather than keeping a copy, so a value stored by
	 * setRrequestUrl is picked up by the next getter call. A missing or empty entry yields
	 * PRODUCT_URL.
	 */
	public static String getServerAddress() {
		String url = Common.GetCache(LuckyApplication.getInstance(), "domainUrl");
		if (url == null || url.equals("")) {
			url = PRODUCT_URL;
		}
		return url;
	}

	/**
	 * Returns the fixed address of serverAddress.json on OSS_DOMAIN, which stays the same whatever
	 * base is cached.
	 */
	public static String getNavigationUrl() {
		return NAVIGATION_URL;
	}

	public static String getAdListUrl() {
		return urlWhitParam("/itouunion/listadv");
	}

	public static String getReportAdClickUrl() {
		return urlWhitParam("/itouunion/click");
	}

	/**
	 * Fixed like the navigation address, so changing the base does not move config.json.
	 */
	public static String getConfigUrl() {
		return CONFIG_URL;
	}

	public static String getConstructPackage() {
		return urlWhitParam("luckybag/pack");
	}

	public static String getReceivedPackageUrl() {
		return urlWhitParam("luckybag/recvbags");
	}

	public static String getSentPackageUrl() {
		return urlWhitParam("luckybag/sentbags");
	}

	public static String getSharePackageUrl() {
		return urlWhitParam("luckybag/url");
	}

	public static String getUnsharedUrl() {
		return urlWhitParam("luckybag/urls");
	}

	/**
	 * This is a different path from getPaymentNotifyWX, which resolves to payment/notify/wx
	 * instead of luckybag/order/notify/wx.
	 */
	public static String getWXNotifyUrl() {
		return urlWhitParam("luckybag/order/notify/wx");
	}

	/**
	 * Static pages resolve against the same base as API calls, so they move together when the base
	 * changes.
	 */
	public static String getStaticRewardIntro() {
		return urlWhitParam("/static/reward_intro.htm");
	}

	public static String getStaticFudaiIntro() {
		return urlWhitParam("/static/fudai_v1_intro.htm");
	}

	public static String urlWhitParam(String param) {
		return getServerAddress() + param;
	}

	/**
	 * Every getter built on urlWhitParam calls it again each time, so a cached result goes stale
	 * after setRrequestUrl.
	 */
	public static String geAccountInfoUrl() {
		return urlWhitParam("user/accountInfo");
	}

	public static String geUserInfoExtUrl() {
		return urlWhitParam("user/userInfoExt");
	}

	public static String geFeedbackUrl() {
		return urlWhitParam("system/feedback");
	}

	/**
	 * Resolves to the same path, system/messages, as getSystemMessagesUrl.
	 */
	public static String geMessageUrl() {
		return urlWhitParam("system/messages");
	}

	public static String getAccountUrl() {
		return urlWhitParam("user/getAccount");
	}

	public static String getLuckybagOrder() {
		return urlWhitParam("luckybag/order");
	}

	/**
	 * The v1 segment is part of the path, so the pay endpoint is luckybag/order/pay/v1 on the
	 * current base.
	 */
	public static String getLuckybagPay() {
		return urlWhitParam("luckybag/order/pay/v1");
	}

	public static String getLuckybagClose() {
		return urlWhitParam("luckybag/order/close");
	}

	public static String getLotterysUrl() {
		return urlWhitParam("user/getLotterys");
	}

	public static String getLoginUrl() {
		return urlWhitParam("user/login");
	}

	public static String getChannelOnlineUsersUrl() {
		return urlWhitParam("community/channelOnlineUsers");
	}

	public static String getChannelUsersUrl() {
		return urlWhitParam("community/channelUsers");
	}

	public static String getChannelInfoUrl() {
		return urlWhitParam("community/getChannelInfo");
	}

	public static String getCreateChannelUrl() {
		return urlWhitParam("community/createChannel");
	}

	public static String getCreateChannelCheck() {
		return urlWhitParam("community/checkChannelCreation");
	}

	public static String getGameAppInfoslUrl() {
		return urlWhitParam("community/gameAppInfos");
	}

	public static String getodeExchangeUrl() {
		return urlWhitParam("user/codeExchange");
	}

	/**
	 * Setting, changing and resetting a password are three separate paths under user/.
	 */
	public static String getSettingPwd() {
		return urlWhitParam("user/setPassword");
	}

	public static String getChangePwd() {
		return urlWhitParam("user/changePassword");
	}

	public static String getResetPasswordPwd() {
		return urlWhitParam("user/resetPassword");
	}

	public static String getApplyCashUrl() {
		return urlWhitParam("user/applyCash");
	}

	public static String geLuckybagOrderList() {
		return urlWhitParam("luckybag/order/list");
	}

	public static String geAccountDetail() {
		return urlWhitParam("user/accountDetail");
	}

	public static String geAccountRegisterUrl() {
		return urlWhitParam("user/register");
	}

	public static String getChannelContentListUrl() {
		return urlWhitParam("community/getChannelContentList");
	}

	public static String getRemoveChannelContentUrl() {
		return urlWhitParam("community/removeChannelContent");
	}

	public static String getCommunitysearchMovieUrl() {
		return urlWhitParam("community/searchMovies");
	}

	public static String getCommunitysearchSongstUrl() {
		return urlWhitParam("community/searchSongs");
	}

	public static String getEntryChannelUrl() {
		return urlWhitParam("community/entryChannel");
	}

	public static String getLeaveChannel() {
		return urlWhitParam("community/leaveChannel");
	}

	public static String getChannelContentUrl() {
		return urlWhitParam("community/getChannelContent");
	}

	public static String getCommunitycreateMediaContentUrl() {
		return urlWhitParam("community/createMediaContent");
	}

	public static String getCommunitySignUrl() {
		return urlWhitParam("community/sign");
	}

	public static String getLuckybagBaglistUrl() {
		return urlWhitParam("luckybag/comm/baglist");
	}

	public static String getAddCommentUrl() {
		return urlWhitParam("community/comment");
	}

	/**
	 * sms/verify, sms/send and sms/sendVerifyCode are three distinct paths. The third is reached
	 * through sendVerifyCodeUrl, the only sms getter whose name lacks the get prefix.
	 */
	public static String getSendVerifyUrl() {
		return urlWhitParam("sms/verify");
	}

	public static String getSendSMSUrl() {
		return urlWhitParam("sms/send");
	}

	public static String sendVerifyCodeUrl() {
		return urlWhitParam("sms/sendVerifyCode");
	}

	public static String getLogsUserLog() {
		return urlWhitParam("logs/user/log");
	}

	public static String getSystemGetVersionUrl() {
		return urlWhitParam("system/getVersion");
	}

	/**
	 * Returns the same address as geMessageUrl.
	 */
	public static String getSystemMessagesUrl() {
		return urlWhitParam("system/messages");
	}

	public static String getSystemAwardMessages() {
		return urlWhitParam("system/awardMessages");
	}

	public static String getChannelUrl() {
		return urlWhitParam("community/getChannelList");
	}

	public static String getChannelListByUser() {
		return urlWhitParam("community/getChannelListByUser");
	}

	public static String getChannelListBySubscribe() {
		return urlWhitParam("community/getChannelListBySubscribe");
	}

	public static String getRecommendAct() {
		return urlWhitParam("user/recommend_act");
	}

	public static String getCommunityHome() {
		return urlWhitParam("community/home");
	}

	public static String getTriggerActMission() {
		return urlWhitParam("user/trigger_act_mission");
	}

	/**
	 * Register and unregister for push differ only in the last path segment.
	 */
	public static String getPushUnregister() {
		return urlWhitParam("push/unregister");
	}

	public static String getPushRegister() {
		return urlWhitParam("push/register");
	}

	public static String getCommunityHomeInfo() {
		return urlWhitParam("community/home/info");
	}

	public static String getCommunityShare() {
		return urlWhitParam("community/share");
	}

	public static String getCommunityCommentList() {
		return urlWhitParam("community/comment/list");
	}

	public static String getCommunityCommentAdd() {
		return urlWhitParam("community/comment/add");
	}

	public static String getCommunityPraiseRemove() {
		return urlWhitParam("community/praise/remove");
	}

	public static String getCommunityPraiseSubmit() {
		return urlWhitParam("community/praise/submit");
	}

	public static String getCommunityGetContentList() {
		return urlWhitParam("community/getContentList");
	}

	public static String getCommunityCreateContent() {
		return urlWhitParam("community/createContent");
	}

	public static String getUserRecommendHit() {
		return urlWhitParam("user/recommend/hit");
	}

	public static String getLogsUser_opt() {
		return urlWhitParam("logs/user_opt");
	}

	public static String getLuckybagRecvbagactlist() {
		return urlWhitParam("luckybag/recvbagact/list");
	}

	public static String getLuckybagSendbagsList() {
		return urlWhitParam("luckybag/sendbags/list");
	}

	public static String getLuckybagRecvbagsList() {
		return urlWhitParam("luckybag/recvbags/list");
	}

	/**
	 * The returned string still contains %s. String.format(getLuckybagUrlId(), id) would
	 * substitute an id; for example, id 42 gives luckybag/url/42 on the current base.
	 */
	public static String getLuckybagUrlId() {
		return urlWhitParam("luckybag/url/%s");
	}

	public static String getSystemSysconfigApplycash() {
		return urlWhitParam("system/sysconfig/applycash");
	}

	public static String getCommunitySubscribeRemove() {
		return urlWhitParam("community/subscribe/remove");
	}

	public static String getCommunitySubscribeSubmit() {
		return urlWhitParam("community/subscribe/submit");
	}

	public static String getCommunityContentRewardList() {
		return urlWhitParam("community/content/reward/list");
	}

	public static String getCommunityContentReward() {
		return urlWhitParam("community/content/reward");
	}

	public static String getLuckybagOrderPayment() {
		return urlWhitParam("luckybag/order/payment");
	}

	public static String getCommunityContentInfo() {
		return urlWhitParam("community/content/info");
	}

	public static String getCommunityTaskTypelist() {
		return urlWhitParam("community/task/typelist");
	}

	public static String getCommunityTaskAdd() {
		return urlWhitParam("community/task/add");
	}

	public static String getCommunityTaskEdit() {
		return urlWhitParam("community/task/edit");
	}

	public static String getCommunityTaskInfo() {
		return urlWhitParam("community/task/info");
	}

	/**
	 * Payment status and the WeChat notify address live under the same payment/ prefix as this pay
	 * endpoint.
	 */
	public static String getPaymentPay() {
		return urlWhitParam("payment/pay");
	}

	public static String getCommunityTaskAwardAdd() {
		return urlWhitParam("community/task/award/add");
	}

	public static String getCommunityTaskJoin() {
		return urlWhitParam("community/task/join");
	}

	public static String getCommunityTaskFinish() {
		return urlWhitParam("community/task/finish");
	}

	public static String getCommunityTaskUserList() {
		return urlWhitParam("community/task/user/list");
	}

	public static String getCommunityTaskShare() {
		return urlWhitParam("community/task/share");
	}

	public static String getPaymentPayStatus() {
		return urlWhitParam("payment/pay/status");
	}

	public static String getPaymentNotifyWX() {
		return urlWhitParam("payment/notify/wx");
	}

	public static String getCommunitySetChannelInfo() {
		return urlWhitParam("community/setChannelInfo");
	}

	public static String getCommunityExtendAdd() {
		return urlWhitParam("community/extend/add");
	}

	public static String getCommunityExtendJoin() {
		return urlWhitParam("community/extend/join");
	}

	public static String getCommunityExtendPublish() {
		return urlWhitParam("community/extend/publish");
	}

	public static String getLuckybagRecvbagsUnpackExist() {
		return urlWhitParam("luckybag/recvbags/unpack/exist");
	}

	public static String getSystemGet_pics_urlprefix() {
		return urlWhitParam("system/get_pics_urlprefix");
	}

	public static String getCommunitySubmitIllegalMessage() {
		return urlWhitParam("community/submitIllegalMessage");
	}

	public static String getCommunityGetMusicList() {
		return urlWhitParam("community/getMusicList");
	}

	public static String getCommunitySetChannelExtra() {
		return urlWhitParam("community/setChannelExtra");
	}

	public static String getCommunityGetChannelExtra() {
		return urlWhitParam("community/getChannelExtra");
	}

	/**
	 * Returns the same address as getCommunityGetTaskList.
	 */
	public static String getCommunitysGetTaskList() {
		return urlWhitParam("community/getTaskList");
	}

	public static String getCommunityGetTaskList() {
		return urlWhitParam("community/getTaskList");
	}

	public static String getCommunityShareLink() {
		return urlWhitParam("community/share/link");
	}

	public static String getCommunityMessageSend() {
		return urlWhitParam("community/message/send");
	}

	public static String getCommunityMessageList() {
		return urlWhitParam("community/message/list");
	}

	public static String getCommunityMessageUnreadCount() {
		return urlWhitParam("community/message/unread/count");
	}

	public static String getCommunityMessageUserList() {
		return urlWhitParam("community/message/user/list");
	}

	public static String getCommunityPurchaseActList() {
		return urlWhitParam("community/purchaseAct/list");
	}

	public static String getCommunityPurchaseActUserjoinActlist() {
		return urlWhitParam("community/purchaseAct/userjoin/actlist");
	}

	public static String getCommunityPurchaseActJoin() {
		return urlWhitParam("community/purchaseAct/join");
	}

	public static String getCommunityGetChannelListByUserBrowsed() {
		return urlWhitParam("community/getChannelListByUserBrowsed");
	}

	public static String getCommunityGetRandomChannel() {
		return urlWhitParam("community/getRandomChannel");
	}

	public static String getCommunityGetRandomChannelContentList() {
		return urlWhitParam("community/getRandomChannelContentList");
	}

	public static String getSystemUserCashMsg() {
		return urlWhitParam("system/user_cash_msg");
	}

	public static String getCommunityGetTagGroupList() {
		return urlWhitParam("community/getTagGroupList");
	}

	public static String getCommunityAddChannelMute() {
		return urlWhitParam("community/addChannelMute");
	}

	public static String getCommunityDelChannelMute() {
		return urlWhitParam("community/delChannelMute");
	}

	public static String getCommunityGetChannelMuteList() {
		return urlWhitParam("community/getChannelMuteList");
	}

	public static String getCommunityGetUserList() {
		return urlWhitParam("community/getUserList");
	}

	public static String getCommunitySetContentToTop() {
		return urlWhitParam("community/setContentToTop");
	}

	public static String getCommunityDelContentToTop() {
		return urlWhitParam("community/delContentToTop");
	}

	/**
	 * Another static page resolved against the current base rather than OSS_DOMAIN.
	 */
	public static String getStaticfuzhihelp() {
		return urlWhitParam("/static/fuzhihelp.htm");
	}

	/**
	 * The query string is already part of the path, so any further parameter has to be joined with
	 * & rather than ?.
	 */
	public static String getTopAll() {
		return urlWhitParam("luckyActivity/act/web/friends/topall?a=tts");
	}

	/**
	 * Both n=10 and a=tts are fixed in the query string. A different count means building the
	 * address another way.
	 */
	public static String getTopN() {
		return urlWhitParam("luckyActivity/act/web/friends/topn?n=10&a=tts");
	}

	public static String getCommunityDoAward() {
		return urlWhitParam("community/doAward");
	}

	public static String getCommunityUserInfoRewardList() {
		return urlWhitParam("community/userInfo/rewardList");
	}

	public static String getCommunityUserInfoReward() {
		return urlWhitParam("community/userInfo/reward");
	}

	public static String getCommunityUserInfoPraise() {
		return urlWhitParam("/community/userInfo/praise");
	}

	public static String getCommunityGetUserInfo() {
		return urlWhitParam("community/getUserInfo");
	}

	public static String getCommunityUpdateUserCoverUrl() {
		return urlWhitParam("community/updateUserCoverUrl");
	}

	public static String getCommunityGetUserAllContentList() {
		return urlWhitParam("community/getUserAllContentList");
	}

	public static String getCommunityMessageRevoke() {
		return urlWhitParam("community/message/revoke");
	}

	public static String getCommunityMessageRemove() {
		return urlWhitParam("community/message/remove");
	}

	public static String getCommunityAccountRanking() {
		return urlWhitParam("community/accountRanking");
	}

	/**
	 * Resolves under luckyActivity rather than community, that is,
	 * luckyActivity/act/wx/user/prentices on the current base.
	 */
	public static String getCommunityMentorshipList() {
		return urlWhitParam("luckyActivity/act/wx/user/prentices");
	}

	/**
	 * This path also lies under luckyActivity/act/web, next to the ranking addresses in getTopAll
	 * and getTopN.
	 */
	public static String getCommunityRecruitPrenticeShareContent() {
		return urlWhitParam("luckyActivity/act/web/share/menus");
	}

	public static String getCommunityShareActPackageToIMConfig() {
		return urlWhitParam("community/shareActPackageToIMConfig");
	}

	public static String getCommunityShareActPackageToIM() {
		return urlWhitParam("community/shareActPackageToIM");
	}

	public static String getLuckyActivityActWebLotteryInfo() {
		return urlWhitParam("luckyActivity/act/web/lottery/info");
	}

	/**
	 * Reads LuckyApplication.token at call time and appends it as is. A null token becomes the
	 * text null, as in static/topListWeb/index.html?token=null.
	 */
	public static String getStaticTopListWebIndexHtml() {
		return urlWhitParam("static/topListWeb/index.html?token=" + LuckyApplication.token);
	}

	/**
	 * Returns a fixed OSS_DOMAIN image address that stays the same whatever base is cached.
	 */
	public static String getStaticTopListWebImageUrl() {
		return SHARE_TOP_LIST_ICON_URL;
	}

	public static String getCommunityChannelAwardAdd() {
		return urlWhitParam("community/channel/award/add");
	}

	public static String getCommunityChannelAwardConfig() {
		return urlWhitParam("community/channel/award/config");
	}

	public static String getCommunityChannelAwardUserList() {
		return urlWhitParam("/community/channel/award/userList");
	}

	public static String getSystemUpgradeVer() {
		return urlWhitParam("/system/upgradeVer");
	}

	public static String getLuckyActivityActWxUserGetNewDataInfo() {
		return urlWhitParam("luckyActivity/act/wx/user/getNewDataInfo");
	}

	/**
	 * This has the same final segment as the luckyActivity variant above, but under user/, so the
	 * two reach different paths.
	 */
	public static String getUserGetNewDataInfo() {
		return urlWhitParam("user/getNewDataInfo");
	}

	public static String getUserGetCashHistory() {
		return urlWhitParam("user/getCashHistory");
	}

	/**
	 * The buy, snatch and history getters below share the community/bigwheel/count/ prefix and
	 * differ only in the last segment.
	 */
	public static String getCommunityBigwheelCountBuy() {
		return urlWhitParam("community/bigwheel/count/buy");
	}

	public static String getCommunityBigwheelCountSnatch() {
		return urlWhitParam("community/bigwheel/count/snatch");
	}

	public static String getCommunityBigwheelTasks() {
		return urlWhitParam("community/bigwheel/tasks");
	}

	public static String getUserProfileList() {
		return urlWhitParam("user/profile/list");
	}

	public static String getCommunityBigWheelCountHistory() {
		return urlWhitParam("community/bigwheel/count/history");
	}

	public static String getCommunityChannelContentBarrage() {
		return urlWhitParam("community/ChannelContentBarrage");
	}

	/**
	 * The big wheel intro page is resolved against the current base like the other static pages.
	 */
	public static String getBigWheelIntro() {
		return urlWhitParam("/static/big_wheel_intro.htm");
	}

	public static String getSystemDownAppFinish() {
		return urlWhitParam("system/downAppFinish");
	}
}
