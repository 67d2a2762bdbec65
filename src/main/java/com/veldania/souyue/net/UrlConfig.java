/*
 * Holds the request endpoints as string constants, all but getPlaza_hotevents_news built by
 * appending a path to HOST. As compile-time constants they are copied into the classes that use
 * them, so a change here needs those classes rebuilt too. Http's request methods mostly use the
 * field of the same name, and the search calls other than searchResultByKeyword take a full url
 * from the caller.
 */
package com.veldania.souyue.net;

/**
 * Addresses of the app's servers.
 */
public class UrlConfig {
	/**
	 * Base of every endpoint below except getPlaza_hotevents_news; changing it moves them all
	 * together.
	 */
	public static final String HOST = "http://api.example/d3api2";

	public static final String guest = HOST + "/user/guest.groovy";
	public static final String login = HOST + "/user/login.groovy";
	public static final String integral = HOST + "/user/integral.groovy";
	/**
	 * Receives the userId in the query and the image file as the raw request body (see Http.send).
	 */
	public static final String uploadHead = HOST + "/user/head.upload.groovy";
	public static final String updateProfile = HOST + "/user/profile.update.groovy";
	public static final String updateNickname = HOST + "/user/nickname.update.groovy";
	/**
	 * Used only by searchResultByKeyword; the other search calls get their url as an argument.
	 */
	public static final String searchResult = HOST + "/search/result.groovy";
	public static final String adList = HOST + "/search/ad.list.groovy";
	public static final String wendaAsk = HOST + "/wenda/ask.groovy";
	/**
	 * Shared by both newsDetail overloads, which differ only in the parameters they send.
	 */
	public static final String newsDetail = HOST + "/webdata/news.detail.groovy";
	public static final String newsCount = HOST + "/webdata/news.count.groovy";
	/** The reader's page of an article; callers append "&keyword=..&srpId=..&url=..". */
	public static final String urlContent = HOST + "/webdata/urlContent.groovy?client=souyue";
	public static final String shortURL = HOST + "/webdata/short.url.groovy";
	public static final String subscribeCheck = HOST + "/subscribe/check.groovy";
	public static final String subscribeDelete = HOST + "/subscribe/delete.groovy";
	public static final String favoriteAdd = HOST + "/favorite/add.groovy";
	public static final String favoriteDelete = HOST + "/favorite/delete.groovy";
	public static final String up = HOST + "/news/up.groovy";
	/**
	 * An absolute address on a different host, so a change to HOST leaves it as it is.
	 */
	public static final String getPlaza_hotevents_news = "http://cms.example/api/hotevents.ashx";
	public static final String plazaHome = HOST + "/plaza/home.groovy";
	public static final String commentList = HOST + "/comment/list.groovy";
	public static final String commentAdd = HOST + "/comment/add.groovy";
	public static final String subscribeAdd = HOST + "/subscribe/add.groovy";
	public static final String wendaAnswers = HOST + "/wenda/answers.groovy";
	public static final String selfCreateAdd = HOST + "/selfcreate/add.groovy";
	/** The keyword page's address, as its QR code holds it. */
	public static final String srpShare = HOST + "/srp/share.groovy";
	public static final String share = HOST + "/share.groovy";
	public static final String shareToFriends = HOST + "/share.friends.groovy";
	/**
	 * The ent subscription endpoints take a mallId in place of srpId.
	 */
	public static final String entSubscribeCheck = HOST + "/subscribe/ent/check.groovy";
	public static final String entSubscribeAdd = HOST + "/subscribe/ent/add.groovy";
}
