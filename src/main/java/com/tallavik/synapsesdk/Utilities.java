/*
 * Holds helpers shared by the COP request code: two builders that assemble COP-shaped XML status
 * documents one piece at a time, and a mapping from the device's default locale to a language
 * code. CopRequest returns the output of GetFailResponse in place of a real server body.
 * CopResponse.Parse reads that document like any other reply and ends up with a non-empty error
 * list. getLogin builds a similar document that also carries a User element with an id and a
 * token. The instance methods keep no state, and GetLocaleString is static.
 */
package com.tallavik.synapsesdk;

import java.util.Date;
import java.util.Locale;

public class Utilities {
    // Static members
    private static Utilities instance = null;
    private Utilities() {}

    // Singleton
    public static Utilities getInstance() {
        if (instance == null) {
            synchronized(Utilities.class) {
                if (instance == null) {
                    instance = new Utilities();
                }
            }
        }
        return instance;
    }

    public String GetFailResponse( int error, String str )
    {
        String str2 = "";
        str2 += '\u003C';
        str2 += "COP";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += "Status";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '-';
        str2 += '1';
        str2 += '\u003C';
        str2 += '/';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Message";
        str2 += '\u003E';
        // The message goes into both Status and RequestStatus, so either part of the parsed
        // response shows the same text.
        str2 += str;
        str2 += '\u003C';
        str2 += '/';
        str2 += "Message";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Status";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += "RequestStatus";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '-';
        str2 += '1';
        str2 += '\u003C';
        str2 += '/';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Message";
        str2 += '\u003E';
        str2 += str;
        str2 += '\u003C';
        str2 += '/';
        str2 += "Message";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "ErrorList";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "      ";
        str2 += '\u003C';
        str2 += "Error";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "        ";
        str2 += '\u003C';
        str2 += "ErrorCode";
        str2 += '\u003E';
        // error is an int, so += appends its decimal digits; for example, 3801 becomes the text
        // 3801, which CopRequestStatus later reads back with Integer.valueOf.
        str2 += error;
        str2 += '\u003C';
        str2 += '/';
        str2 += "ErrorCode";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "      ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Error";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "ErrorList";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Timestamp";
        str2 += '\u003E';
        // Date.getTime gives milliseconds since the epoch, the same unit CopRequestStatus parses
        // from Timestamp with Long.parseLong.
        str2 += new Date().getTime();
        str2 += '\u003C';
        str2 += '/';
        str2 += "Timestamp";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Server";
        str2 += '\u003E';
        str2 += "111.111.111.111";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Server";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "RequestStatus";
        str2 += '\u003E';
        str2 += '\n';
        str2 += '\u003C';
        str2 += '/';
        str2 += "COP";
        str2 += '\u003E';
        str2 += '\n';

        return str2;
    }

    /**
     * Builds a login-shaped COP document: an XML declaration, then a User element with razerId and
     * accessToken inserted as given. It follows with the same Status and RequestStatus layout as
     * GetFailResponse, using a fixed message text and an ErrorCode of 1.
     */
    protected String getLogin( String razerId, String accessToken )
    {
        String str2 = "";
        str2 += '\u003C';
        str2 += '?';
        str2 += "xml";
        str2 += " ";
        str2 += "version";
        str2 += '=';
        str2 += '\"';
        str2 += '1';
        str2 += '.';
        str2 += '0';
        str2 += '\"';
        str2 += " ";
        str2 += "encoding";
        str2 += '=';
        str2 += '\"';
        str2 += "UTF-8";
        str2 += '\"';
        str2 += '?';
        str2 += '\u003E';
        str2 += '\u003C';
        str2 += "COP";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += "User";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "ID";
        str2 += '\u003E';
        str2 += razerId;
        str2 += '\u003C';
        str2 += '/';
        str2 += "ID";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Token";
        str2 += '\u003E';
        str2 += accessToken;
        str2 += '\u003C';
        str2 += '/';
        str2 += "Token";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "User";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += "Status";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '-';
        str2 += '1';
        str2 += '\u003C';
        str2 += '/';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Message";
        str2 += '\u003E';
        str2 += "valid username and password";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Message";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Status";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += "RequestStatus";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '-';
        str2 += '1';
        str2 += '\u003C';
        str2 += '/';
        str2 += "Errno";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Message";
        str2 += '\u003E';
        str2 += "valid username and password";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Message";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "ErrorList";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "      ";
        str2 += '\u003C';
        str2 += "Error";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "        ";
        str2 += '\u003C';
        str2 += "ErrorCode";
        str2 += '\u003E';
        // A single character is appended here, so the error code in this document is always 1.
        str2 += '1';
        str2 += '\u003C';
        str2 += '/';
        str2 += "ErrorCode";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "      ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Error";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "ErrorList";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Timestamp";
        str2 += '\u003E';
        // The timestamp is taken at build time, so two calls a few milliseconds apart produce
        // different text.
        str2 += new Date().getTime();
        str2 += '\u003C';
        str2 += '/';
        str2 += "Timestamp";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "    ";
        str2 += '\u003C';
        str2 += "Server";
        str2 += '\u003E';
        str2 += "111.111.111.111";
        str2 += '\u003C';
        str2 += '/';
        str2 += "Server";
        str2 += '\u003E';
        str2 += '\n';
        str2 += "  ";
        str2 += '\u003C';
        str2 += '/';
        str2 += "RequestStatus";
        str2 += '\u003E';
        str2 += '\n';
        str2 += '\u003C';
        str2 += '/';
        str2 += "COP";
        str2 += '\u003E';
        str2 += '\n';

        return str2;
    }

    /**
     * Maps Locale.getDefault() to a language code, starting from "en", so a locale that matches no
     * branch also yields "en". The branches compare with Locale.equals, so language and country
     * must both match exactly. For example, en_US hits Locale.US and gives "en", but fr_BE matches
     * neither FRANCE nor FRENCH and falls back to "en". Korean locales give "kr". Only Russian is
     * matched on the language alone, so both ru_RU and ru_UA give "ru".
     */
    protected static String GetLocaleString() {
        String language = "en";
        Locale locale = Locale.getDefault();

        if (locale.equals(Locale.CANADA)) {
            language = "en";
        } else if (locale.equals(Locale.CANADA_FRENCH)) {
            language = "fr";
        } else if (locale.equals(Locale.CHINA)) {
            language = "zh-CN";
        } else if (locale.equals(Locale.CHINESE)) {
            language = "zh-CN";
        } else if (locale.equals(Locale.ENGLISH)) {
            language = "en";
        } else if (locale.equals(Locale.FRANCE)) {
            language = "fr";
        } else if (locale.equals(Locale.FRENCH)) {
            language = "fr";
        } else if (locale.equals(Locale.GERMAN)) {
            language = "de";
        } else if (locale.equals(Locale.GERMANY)) {
            language = "de";
        } else if (locale.equals(Locale.ITALIAN)) {
            language = "en";
        } else if (locale.equals(Locale.ITALY)) {
            language = "en";
        } else if (locale.equals(Locale.JAPAN)) {
            language = "ja";
        } else if (locale.equals(Locale.JAPANESE)) {
            language = "ja";
        } else if (locale.equals(Locale.KOREA)) {
            language = "kr";
        } else if (locale.equals(Locale.KOREAN)) {
            language = "kr";
        } else if (locale.equals(Locale.PRC)) {
            language = "zh-CN";
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            language = "zh-CN";
        } else if (locale.equals(Locale.TAIWAN)) {
            language = "zh-TW";
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            language = "zh-TW";
        } else if (locale.equals(Locale.UK)) {
            language = "en";
        } else if (locale.equals(Locale.US)) {
            language = "en";
        } else if (locale.getLanguage().equals("ru")) {
            language = "ru";
        }

        return language;
    }
}
