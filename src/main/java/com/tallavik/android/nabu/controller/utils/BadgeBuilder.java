/*
 * Builds a distance Badge for one of nine milestone ids. Progress is a whole-number percentage of
 * the milestone distance, and the badge links to a fixed tracker address. That link's query
 * carries the milestone's ordinal and a language code taken from the default locale.
 */
package com.tallavik.android.nabu.controller.utils;

import com.tallavik.android.nabu.controller.models.Badge;

import java.util.Locale;

public class BadgeBuilder {
    /**
     * badgeId is both the case label and the distance in miles. An unknown id falls to the default
     * branch, which builds the 50-mile badge but keeps the given id as the badge's id string.
     */
    public static Badge build(int badgeId, double totalDistance) {
        Badge badge;

        int distance = 0;
        int percent = 0;
        switch (badgeId) {
            case 50:
                distance = 50;
                // Progress is truncated toward zero and not capped: 137.5 miles on the 250 badge
                // gives 13750 / 250 = 55, and 600 miles on the 500 badge gives 120.
                percent = (int) (totalDistance * 100 / distance);
                // getParameters receives the badge's ordinal, 1 to 9 in milestone order, rather
                // than the mile value.
                badge = new Badge(String.valueOf(badgeId), "50 Mile Badge", "Hit a total distance of 50 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(1));
                break;
            case 250:
                distance = 250;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "250 Mile Badge", "Hit a total distance of 250 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(2));
                break;
            case 500:
                distance = 500;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "500 Mile Badge", "Hit a total distance of 500 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(3));
                break;
            case 750:
                distance = 750;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "750 Mile Badge", "Hit a total distance of 750 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(4));
                break;
            case 1000:
                distance = 1000;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "1000 Mile Badge", "Hit a total distance of 1000 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(5));
                break;
            case 2000:
                distance = 2000;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "2000 Mile Badge", "Hit a total distance of 2000 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(6));
                break;
            case 3000:
                distance = 3000;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "3000 Mile Badge", "Hit a total distance of 3000 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(7));
                break;
            case 5000:
                distance = 5000;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "5000 Mile Badge", "Hit a total distance of 5000 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(8));
                break;
            case 6000:
                distance = 6000;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "6000 Mile Badge", "Hit a total distance of 6000 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(9));
                break;
            default:
                distance = 50;
                percent = (int) (totalDistance * 100 / distance);
                badge = new Badge(String.valueOf(badgeId), "50 Mile Badge", "Hit a total distance of 50 miles on your Nabu", percent, "http://www.vendor.example/tracker?"+getParameters(1));
                break;
        }

        return badge;
    }


    /**
     * badgeId here is the ordinal passed by build. The default locale must equal a listed Locale
     * exactly, in both language and country, so fr_FR gives "fr" but fr_CA gives the "en" default.
     * For example, ordinal 3 under de_DE yields "a=3&l=de".
     */
    private static String getParameters(int badgeId) {

        String languageCode = "en";
        Locale locale = Locale.getDefault();

        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            languageCode = "zh-cn";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)){
            languageCode = "zh-tw";
        } else if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
            languageCode = "jp";
        } else if (locale.equals(Locale.KOREAN) || locale.equals(Locale.KOREA)) {
            languageCode = "kr";
        } else if (locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)) {
            languageCode = "it";
        } else if (locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)) {
            languageCode = "de";
        } else if (locale.equals(new Locale("es")) || locale.equals(new Locale("es","ES"))) {
            languageCode = "es";
        }   else if (locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE)) {
            languageCode = "fr";
        } else if (locale.equals(new Locale("th")) || locale.equals(new Locale("th","TH"))) {
            languageCode = "th";
        } else if (locale.equals(new Locale("ru")) || locale.equals(new Locale("ru","RU"))) {
            languageCode = "ru";
        }

        String parameter = "a="+badgeId+"&l="+languageCode;
        return parameter;
    }


}
