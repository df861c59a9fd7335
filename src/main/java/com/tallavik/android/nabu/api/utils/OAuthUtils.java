/*
 * Keeps the OAuth Token as JSON under one shared-preferences key and reads it back through the
 * shared ObjectMapper. saveAccessToken turns the token's relative expiry into an absolute time,
 * which isValidAccessToken compares with the clock. The getters return null or an empty string
 * when nothing is stored or the JSON cannot be read.
 */
package com.tallavik.android.nabu.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.di.UtilityModule;

import java.io.IOException;

public class OAuthUtils {

    public static void saveAccessToken(Context context, Token accessToken) {
        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
        try {
            // set initial time - to calculate expiry time
            accessToken.expiry += System.currentTimeMillis();
            SharedPrefHelper.saveData(context, "OAUTH_ACCESS_TOKEN", mapper.writeValueAsString(accessToken));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static Token getToken(Context context) {
        String tokenStr = SharedPrefHelper.getStringData(context, "OAUTH_ACCESS_TOKEN");
        if (!TextUtils.isEmpty(tokenStr)) {
            ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
            try {
                Token token = mapper.readValue(tokenStr, Token.class);
                return token;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns only the access string, with no expiry check; it is empty when nothing is stored or
     * parsing fails.
     */
    public static String getAccessToken(Context context) {
        String tokenStr = SharedPrefHelper.getStringData(context, "OAUTH_ACCESS_TOKEN");
        if (!TextUtils.isEmpty(tokenStr)) {
            ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
            try {
                Token token = mapper.readValue(tokenStr, Token.class);
                return token.accessToken;
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * True only when a token is stored, its access string is non-empty and its expiry is strictly
     * later than now.
     */
    public static boolean isValidAccessToken(Context context) {
        Token token = getToken(context);
        if (token != null
                && !TextUtils.isEmpty(token.accessToken)
                && token.expiry > System.currentTimeMillis())
            return true;
        return false;
    }
}
