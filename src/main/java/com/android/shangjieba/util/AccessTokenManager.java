/*
 * Holds the logged-in user's token, name, avatar URL and id in fields, mirrored in one private
 * SharedPreferences file. The constructor loads them, storeAccessToken writes memory and file
 * together, and clearAccessToken removes both. The plain setters change memory only and are not
 * persisted.
 */
package com.android.shangjieba.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenManager {
	private Context myContext;
	private String myAccessToken;
	private String myName;
	private String myHeadUrl;
	private String myId;
	private static final String SHANGJIEBA_CONFIG="shangjieba_config";
	private static final String SHANGJIEBA_CONFIG_ACCESSTOKEN="shangjieba_config_accesstoken";
	private static final String SHANGJIEBA_CONFIG_NAME="shangjieba_config_name";
	private static final String SHANGJIEBA_CONFIG_HEADURL="shangjieba_config_headurl";
	private static final String SHANGJIEBA_CONFIG_ID="shangjieba_config_id";
	
	public String getAccessToken() {
		return myAccessToken;
	}

	/**
	 * Changes only the in-memory value; call storeAccessToken to persist.
	 */
	public void setAccessToken(String myAccessToken) {
		this.myAccessToken = myAccessToken;
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		this.myName = name;
	}

	public String getHeadUrl() {
		return myHeadUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.myHeadUrl = headUrl;
	}

	public String getId() {
		return myId;
	}

	public void setId(String id) {
		this.myId = id;
	}

	/**
	 * Loads saved values at once; with a null context every field stays null.
	 */
	public AccessTokenManager(Context context){
		myContext=context;
		initAccessToken();
	}
	
	private void initAccessToken(){
		if(myContext!=null){
			SharedPreferences sp=myContext.getSharedPreferences(SHANGJIEBA_CONFIG, Context.MODE_PRIVATE);
            // A key that was never stored reads as null.
            myAccessToken=sp.getString(SHANGJIEBA_CONFIG_ACCESSTOKEN, null);
            myName=sp.getString(SHANGJIEBA_CONFIG_NAME, null);
            myHeadUrl=sp.getString(SHANGJIEBA_CONFIG_HEADURL, null);
            myId=sp.getString(SHANGJIEBA_CONFIG_ID, null);
		}
	}
	
	/**
	 * Only the token is checked; the other fields may still be null.
	 */
	public boolean isAccessTokenExist(){
		return myAccessToken!=null;
	}
	
	/**
	 * commit() writes synchronously. A null context makes getSharedPreferences throw a
	 * NullPointerException after the fields are already set.
	 */
	public void storeAccessToken(
			String accessToken,
			String name,
			String headUrl,
			String id){
		myAccessToken=accessToken;
		myName=name;
		myHeadUrl=headUrl;
		myId=id;
		SharedPreferences sp=myContext.getSharedPreferences(SHANGJIEBA_CONFIG, Context.MODE_PRIVATE);
        sp.edit()
        //存入accessToken
        .putString(SHANGJIEBA_CONFIG_ACCESSTOKEN, myAccessToken)
        //存入用户名
        .putString(SHANGJIEBA_CONFIG_NAME, myName)
        //存入用户头像的url
        .putString(SHANGJIEBA_CONFIG_HEADURL, myHeadUrl)
        //存入用户id
        .putString(SHANGJIEBA_CONFIG_ID, myId)
        //把配置保存下来
        .commit();
	}
	
	/**
	 * The file entries are removed before the fields are nulled, so memory is cleared only once
	 * the commit has run.
	 */
	public void clearAccessToken(){
		SharedPreferences sp=myContext.getSharedPreferences(SHANGJIEBA_CONFIG, Context.MODE_PRIVATE);
        sp.edit()
        //移除accessToken
        .remove(SHANGJIEBA_CONFIG_ACCESSTOKEN)
        //移除用户名
        .remove(SHANGJIEBA_CONFIG_NAME)
        //移除用户头像的url
        .remove(SHANGJIEBA_CONFIG_HEADURL)
        //移除用户id
        .remove(SHANGJIEBA_CONFIG_ID)
        //把配置保存下来
        .commit();
        myAccessToken=null;
        myName=null;
        myHeadUrl=null;
        myId=null;
	}
}
