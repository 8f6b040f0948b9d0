/*
 * Bundles the signed-in user's token data with a selected city number. Every token and profile
 * method forwards to one AccessTokenManager built from the context given to the constructor, while
 * city lives only in this object.
 */
package com.android.shangjieba.entity;

import android.content.Context;

import com.android.shangjieba.util.AccessTokenManager;

public class ShangJieBa {
    private AccessTokenManager myAccessTokenManager = null;
    /**
     * city starts at 0 in every new instance; setCity changes only this object's value.
     */
    private int city;

    /**
     * The field is still null at this point, so each ShangJieBa gets its own AccessTokenManager.
     */
    public ShangJieBa(Context context) {
        city = 0;
        if (myAccessTokenManager == null) {
            myAccessTokenManager = new AccessTokenManager(context);
        }
    }

    public String getAccessToken() {
        return myAccessTokenManager.getAccessToken();
    }

    public String getName() {
        return myAccessTokenManager.getName();
    }

    public String getHeadUrl() {
        return myAccessTokenManager.getHeadUrl();
    }

    public String getId() {
        return myAccessTokenManager.getId();
    }

    public boolean isAccessTokenExist() {
        return myAccessTokenManager.isAccessTokenExist();
    }

    public void storeAccessToken(String accessToken, String user_name,
            String user_img, String user_id) {
        myAccessTokenManager.storeAccessToken(accessToken, user_name, user_img,
                user_id);
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void clearAccessToken() {
        myAccessTokenManager.clearAccessToken();
    }
}
