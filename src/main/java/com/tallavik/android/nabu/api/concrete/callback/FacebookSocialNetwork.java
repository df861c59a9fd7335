/*
 * Wraps a Facebook access token as an ISocialNetwork, rendering it as a provider-plus-token XML
 * fragment and duplicating itself with the same token.
 */
package com.tallavik.android.nabu.api.concrete.callback;

import com.tallavik.synapsesdk.ISocialNetwork;

public class FacebookSocialNetwork implements ISocialNetwork {

    private String m_key;

    public FacebookSocialNetwork(String key) {
        this.m_key = key;
    }

    @Override
    public String BuidXml() {
        return "<provider>Facebook</provider>\n" +
                       "<access-token>" + m_key + "</access-token>\n";
    }

    @Override
    public ISocialNetwork Clone() {
        return new FacebookSocialNetwork(m_key);
    }
}
