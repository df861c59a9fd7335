/*
 * Holds the text fields of a notification as public fields, with no behaviour of its own. Its
 * toString is for logging: it prints the package name, every text field and the text lines array
 * through Arrays.toString.
 */
package com.tallavik.android.nabu.controller.services;

import java.util.Arrays;

public class RazerNotification {

    /**
     * Not included in toString output.
     */
    public int iconResId;

    public String mPackageName;
    public String mTickerText;
    public String mTitle;
    public String mBigTitle;
    public String mBigText;
    public String mText;
    public String mSummaryText;
    public String mSubText;
    public String[] mTextLines;

    @Override
    public String toString() {
        return "RazerNotification{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mTickerText='" + mTickerText + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mBigTitle='" + mBigTitle + '\'' +
                ", mBigText='" + mBigText + '\'' +
                ", mText='" + mText + '\'' +
                ", mSummaryText='" + mSummaryText + '\'' +
                ", mSubText='" + mSubText + '\'' +
                ", mTextLines=" + Arrays.toString(mTextLines) +
                '}';
    }
}
