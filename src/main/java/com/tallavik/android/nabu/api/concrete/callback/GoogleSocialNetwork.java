/*
 * Wraps a Google+ access token as an ISocialNetwork; BuidXml emits provider and access-token
 * elements, each ending in a newline, and Clone copies the token into a new instance.
 */
package com.tallavik.android.nabu.api.concrete.callback;

import com.tallavik.synapsesdk.ISocialNetwork;

public class GoogleSocialNetwork implements ISocialNetwork {

    private String m_key;

    public GoogleSocialNetwork(String key) {
        this.m_key = key;
    }

    @Override
    public String BuidXml() {
        return "<provider>Google+</provider>\n" +
                       "<access-token>" + m_key + "</access-token>\n";
    }

    @Override
    public ISocialNetwork Clone() {
        return new GoogleSocialNetwork(m_key);
    }
}
