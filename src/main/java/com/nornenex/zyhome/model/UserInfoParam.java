package com.nornenex.zyhome.model;

/**
 * All state is static and shared across the whole process. token starts as an empty string rather
 * than null, and userid starts at 0.
 */
public class UserInfoParam {

	private static String token="";
	private static int userid;
	public static int rsaid;
	public static String public_key;

	/**
	 * @param userid the userid to set
	 */
	public static void setUserid(int userid) {
		UserInfoParam.userid = userid;
	}

	/**
	 * @return the userid
	 */
	public static int getUserid() {
		return userid;
	}

	/**
	 * @param token the token to set
	 */
	public static void setToken(String token) {
		UserInfoParam.token = token;
	}

	/**
	 * @return the token
	 */
	public static String getToken() {
		return token;
	}

}
