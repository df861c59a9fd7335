/*
 * Social networks whose user IDs SocialSearch can register and look up.
 */
package com.tallavik.synapsesdk;

public enum SocialProvider
{
    SKYPE,
    FACEBOOK
}
