package com.tallavik.synapsesdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Razer User profile data
 *
 */
public class UserDataV7 implements Cloneable
{
    /**
     * These are the same field strings as in UserData, so RazerArgumentException reports identical
     * field names for both profile classes.
     */
    public static final String FIELD_RAZER_ID = "UserData RazerId";
    public static final String FIELD_LAST_NAME = "UserData Last Name";
    public static final String FIELD_FIRST_NAME = "UserData First Name";
    public static final String FIELD_NICKNAME = "UserData Nickname";
    public static final String FIELD_HEIGHT = "UserData Height";
    public static final String FIELD_WEIGHT = "UserData Weight";
    public static final String FIELD_LOCALE = "UserData Locale";

    private String m_razerId;
    private String m_lastName;
    private String m_firstName;
    private String m_nickname;
    /**
     * City, country, timezone, avatar URL and about-me text are stored as given, with no length
     * check. Their Has methods treat both null and "" as unset.
     */
    private String m_city;
    private String m_country;
    private Date m_birthdate;
    private Gender m_gender;
    private Language m_language;
    private String m_locale;
    private List<LoginData> m_emailLogins;
    private List<LoginData> m_phoneLogins;
    /**
     * This holds at most one WeChat login, and AddWechatData replaces it. It is null until set, so
     * GetWechatLogin can return null.
     */
    private WeChatData m_weChatData;

    /**
     * Height and weight each carry their own unit, so a height in one system and a weight in
     * another can be held together.
     */
    private FitnessUnit m_height_fitnessUnit;
    private FitnessUnit m_weight_fitnessUnit;
    /**
     * 0 means "not set" for both: the Has methods need a value above 0, and the Clear methods
     * store 0.
     */
    private float m_height;
    private float m_weight;
    private String m_timezone;
    /**
     * These switches have no clear method and no "unset" state. They start as false.
     */
    private boolean m_autoTimezone;
    private boolean m_pushNotifications;
    private boolean m_autoLocation;

    /**
     * The bitmap and its URL are separate fields, and setting one never changes the other.
     */
    private Bitmap m_avatar;
    private String m_avatarurl;
    private String m_aboutme;

    public UserDataV7()
    {
        // Gender, both units and language start as Undefined rather than null, so the Has methods
        // report false on a new object.
        ClearGender();
        this.ClearHeightFitnessUnit();
        this.ClearWeightFitnessUnit();
        this.ClearLanguage();

        // The login lists are never null on a new object, so counts start at 0. clone() replaces
        // them with the source object's own lists.
        m_emailLogins = new ArrayList<>();
        m_phoneLogins = new ArrayList<>();
    }

    /**
     * The Razer ID of the user
     *
     * @return the Razer ID of the user
     */
    public String GetRazerId() { return m_razerId; }

    /**
     * Whether there is a Razer ID set
     *
     * @return Whether there is a Razer ID set
     */
    public boolean HasRazerId() { return !TextUtils.isEmpty(m_razerId); }

    /**
     * Clear the Razer ID
     */
    public void ClearRazerId() { SetRazerId(null); }

    /**
     * Set the Razer ID; an empty or <code>null</code> value clears it
     *
     * @param razerId The Razer ID
     * @throws RazerArgumentException When the Razer ID length is below 5 or above 24 characters.
     */
    public void SetRazerId(String razerId) throws RazerArgumentException {
        // Empty and null both store null, so the ID reads as cleared either way.
        if (TextUtils.isEmpty(razerId)) {
            m_razerId = null;
        }
        else {
            // "abcd" (4) throws, 5 to 24 chars are stored, and 25 throws. On a throw the old ID is
            // kept.
            if ( razerId.length() < 5 || razerId.length() > 24 ) {

                throw new RazerArgumentException(
                    FIELD_RAZER_ID, "RazerId must be between 5 and 24 characters");
            }

            m_razerId = razerId;
        }
    }

    /**
     * The last name of the user
     *
     * @return The last name of the user
     */
    public String GetLastName() { return m_lastName; }

    /**
     * Whether the last name is set
     *
     * @return Whether the last name is set
     */
    public boolean HasLastName() { return !TextUtils.isEmpty(m_lastName); }

    /**
     * Clear the last name
     */
    public void ClearLastName() { SetLastName(null); }

    /**
     * Set the last name of the user
     *
     * @param lastName The last name of the user
     * @throws RazerArgumentException When last name length is above 255
     */
    public void SetLastName(String lastName) throws RazerArgumentException
    {
        // Null clears. "" passes and is stored as "", which HasLastName reports as unset. 255
        // chars pass and 256 throw.
        if (lastName != null && lastName.length() > 255)
        {
            throw new RazerArgumentException(FIELD_LAST_NAME,
                                             "Last name must be less than 255 characters");
        }

        m_lastName = lastName;
    }

    /**
     * The first name of the user
     *
     * @return The first name of the user
     */
    public String GetFirstName() { return m_firstName; }

    /**
     * Whether there is a first name set
     *
     * @return Whether there is a first name set
     */
    public boolean HasFirstName() { return !TextUtils.isEmpty(m_firstName); }

    /**
     * Clear the first name
     */
    public void ClearFirstName() { SetFirstName(null); }

    /**
     * Set the first name of the user
     *
     * @param firstName The first name of the user
     * @throws RazerArgumentException When first name length is above 255
     */
    public void SetFirstName(String firstName) throws RazerArgumentException
    {
        // The limits match the last name: 255 chars pass, 256 throw, and "" is stored as is.
        if (firstName != null && firstName.length() > 255)
        {
            throw new RazerArgumentException(FIELD_FIRST_NAME,
                                             "First name must be less than 255 characters");
        }

        m_firstName = firstName;
    }

    /**
     * The nickname of the user
     *
     * @return The nickname of the user
     */
    public String GetNickname() { return m_nickname; }

    /**
     * Whether there is a nickname set
     *
     * @return Whether there is a nickname set
     */
    public boolean HasNickname() { return !TextUtils.isEmpty(m_nickname); }

    /**
     * Clear the nickname
     */
    public void ClearNickname() { SetNickname(null); }

    /**
     * Set the nickname of the user; an empty or <code>null</code> value clears it
     *
     * @param nickname the nickname of the user
     * @throws RazerArgumentException When nickname length is below 3 or above 100
     */
    public void SetNickname(String nickname) throws RazerArgumentException {
        // Empty and null clear to null before the length check, so "" never throws.
        if (TextUtils.isEmpty(nickname)) {
            m_nickname = null;
        }
        else {
            // "ab" (2) throws, 3 to 100 chars are stored, and 101 throws, leaving the old nickname
            // in place.
            if ( nickname.length() < 3 || nickname.length() > 100 ) {

                throw new RazerArgumentException(
                    FIELD_NICKNAME, "Nickname must be between 3 and 100 characters");
            }

            m_nickname = nickname;
        }
    }

    /**
     * The gender of the user
     *
     * @return The gender of the user
     */
    public Gender GetGender() { return m_gender; }

    /**
     * Whether a gender is set for the user
     *
     * @return Whether a gender is set for the user
     */
    public boolean HasGender() { return m_gender != Gender.Undefined; }

    /**
     * Clear the gender of the user
     */
    public void ClearGender() { SetGender(Gender.Undefined); }

    /**
     * Set the gender of the user
     *
     * @param gender The gender of the user
     */
    public void SetGender(Gender gender) { m_gender = gender; }

    /**
     * The City of the user
     *
     * @return The city of the user
     */
    public String GetCity() { return m_city; }

    /**
     * Whether the user has a City set
     *
     * @return Whether the user has a City set
     */
    public boolean HasCity() { return !TextUtils.isEmpty(m_city); }

    /**
     * Clear the City of the user
     */
    public void ClearCity() { SetCity(null); }

    /**
     * Set the City of the user
     *
     * @param city the city of the user
     */
    public void SetCity(String city) { m_city = city; }


    /**
     * The Country of the user
     *
     * @return The country of the user
     */
    public String GetCountry() { return m_country; }

    /**
     * Whether the user has a Country set
     *
     * @return Whether the user has a Country set
     */
    public boolean HasCountry() { return !TextUtils.isEmpty(m_country); }

    /**
     * Clear the Country of the user
     */
    public void ClearCountry() { SetCountry(null); }

    /**
     * Set the Country of the user
     *
     * @param country the country of the user
     */
    public void SetCountry(String country) { m_country = country;}


    /**
     * The Timezone of the user
     *
     * @return The Timezone of the user
     */
    public String GetTimezone() { return m_timezone; }

    /**
     * Whether the user has a Timezone set
     *
     * @return Whether the user has a Timezone set
     */
    public boolean HasTimezone() { return !TextUtils.isEmpty(m_timezone);}

    /**
     * Clear the Timezone of the user
     */
    public void ClearTimezone() { SetTimezone(null); }

    /**
     * Set the Timezone of the user
     *
     * @param timezone the timezone of the user
     */
    public void SetTimezone(String timezone) { m_timezone = timezone; }


    /**
     * The AutoTimezone of the user
     *
     * @return The AutoTimezone of the user
     */
    public boolean IsAutoTimezoneEnabled() { return m_autoTimezone; }


    /**
     * Set the AutoTimezone of the user
     *
     * @param autoTimezone the setting to enable or disable auto timezone updates
     */
    public void SetAutoTimezone(boolean autoTimezone) { m_autoTimezone = autoTimezone; }


    /**
     * The AutoLocation of the user
     *
     * @return The AutoLocation of the user
     */
    public boolean IsAutoLocationEnabled() { return m_autoLocation;}

    /**
     * Set the AutoLocation of the user
     *
     * @param autoLocation the setting to enable or disable auto location updates
     */
    public void SetAutoLocation(boolean autoLocation) { m_autoLocation = autoLocation; }


    /**
     * The PushNotification Setting
     *
     * @return The PushNotification setting
     */
    public boolean IsPushNotificationEnabled() { return m_pushNotifications;}

    /**
     * Set the Push Notification type
     *
     * @param pushNotifications the setting to enable or disable Push Notifications(ON or OFF)
     */
    public void SetPushNotification(boolean pushNotifications) { m_pushNotifications = pushNotifications; }

    /**
     * The birth day of the user
     *
     * @return The birth day of the user
     */
    public Date GetBirthdate() { return m_birthdate; }

    /**
     * Whether there is a birth date set
     *
     * @return Whether there is a birth date set
     */
    public boolean HasBirthdate() { return m_birthdate != null; }

    /**
     * Clear the birth date
     */
    public void ClearBirthdate() { SetBirthdate(null); }

    /**
     * Set the birth day of the user
     *
     * @param birthdate The birth day of the user
     */
    public void SetBirthdate(Date birthdate) {
        // The date is copied on the way in, so the caller can reuse its Date without changing this
        // profile. clone() does not make such a copy.
        m_birthdate = (birthdate == null) ? null : (Date) birthdate.clone();
    }

    /**
     * The number of email logins
     *
     * @return The number of email logins
     */
    public int GetEmailLoginCount() { return m_emailLogins.size(); }

    /**
     * To get the email login at the specified <code>index</code>
     *
     * @param index The index of the email login
     * @return The email login at the specified <code>index</code>
     */
    public LoginData GetEmailLogin(int index) { return m_emailLogins.get(index); }

    /**
     * Add an email login
     *
     * @param login The email of the login
     * @param verified Whether the email has been validated
     * @param timestamp The timestamp of the login
     */
    public void AddEmailLogin(String login, boolean verified, long timestamp) {
        // Logins are appended in call order with no duplicate check. The timestamp is passed
        // through unchanged.
        m_emailLogins.add(new LoginData(login, verified, timestamp));
    }

    /**
     * The number of phone logins
     *
     * @return The number of phone logins
     */
    public int GetPhoneLoginCount() { return m_phoneLogins.size(); }

    /**
     * To get the phone login at the specified <code>index</code>
     *
     * @param index The index of the phone login
     * @return The phone login at the specified <code>index</code>
     */
    public LoginData GetPhoneLogin(int index) { return m_phoneLogins.get(index); }

    /**
     * The wechat login
     *
     * @return The wechat login data
     */
    public WeChatData GetWechatLogin() { return m_weChatData; }

    /**
     * Add a phone login
     *
     * @param login The phone of the login
     * @param verified Whether the phone has been validated
     * @param timestamp The timestamp of the login
     */
    public void AddPhoneLogin(String login, boolean verified, long timestamp) {
        // As with email, logins are appended in call order, duplicates are kept, and the timestamp
        // is passed through.
        m_phoneLogins.add(new LoginData(login, verified, timestamp));
    }

    /**
     * Set the wechat login, replacing any previous one
     *
     * @param login The wechat login
     * @param verified Whether the wechat login has been validated
     * @param gender The gender of the wechat account
     * @param timestamp The timestamp of the login
     */
    public void AddWechatData(String login, boolean verified, int gender, long timestamp) {
        // Each call builds a new WeChatData, so the previous WeChat login is dropped. The gender
        // is kept as the raw int given.
        m_weChatData = new WeChatData(login, verified, gender, timestamp);
    }

    /**
     * The height fitness unit prefered by the user
     *
     * @return The fitness unit that the user height prefers
     */
    public FitnessUnit GetHeightFitnessUnit() { return m_height_fitnessUnit; }

    /**
     * Whether there is a height fitness unit preference
     *
     * @return Whether there is a fitness unit preference
     */
    public boolean HasHeightFitnessUnit() { return m_height_fitnessUnit != FitnessUnit.Undefined; }

    /**
     * Clear the Height fitness unit preference
     */
    public void ClearHeightFitnessUnit() { SetHeightFitnessUnit(FitnessUnit.Undefined); }

    /**
     * Set the height fitness unit of the user
     *
     * @param height_fitnessUnit The height fitness unit that the user prefers
     */
    public void SetHeightFitnessUnit(FitnessUnit height_fitnessUnit) { m_height_fitnessUnit = height_fitnessUnit; }



    /**
     * The weight fitness unit prefered by the user
     *
     * @return The fitness unit that the user weight prefers
     */
    public FitnessUnit GetWeightFitnessUnit() { return m_weight_fitnessUnit; }

    /**
     * Whether there is a weight fitness unit preference
     *
     * @return Whether there is a fitness unit preference
     */
    public boolean HasWeightFitnessUnit() { return m_weight_fitnessUnit != FitnessUnit.Undefined; }

    /**
     * Clear the weight fitness unit preference
     */
    public void ClearWeightFitnessUnit() { SetWeightFitnessUnit(FitnessUnit.Undefined); }

    /**
     * Set the weight fitness unit of the user
     *
     * @param weight_fitnessUnit The weight fitness unit that the user prefers
     */
    public void SetWeightFitnessUnit(FitnessUnit weight_fitnessUnit) { m_weight_fitnessUnit = weight_fitnessUnit; }


    /**
     * The height of the user in the <code>FitnessUnit</code>
     *
     * @return The height of the user in the <code>FitnessUnit</code>
     */
    public float GetHeight() { return m_height; }

    /**
     * Whether the height is set
     *
     * @return Whether the height is set
     */
    public boolean HasHeight() { return m_height > 0F; }

    /**
     * Clear the height
     */
    public void ClearHeight() { SetHeight(0F); }

    /**
     * Set the height of the user
     *
     * @param height The height of the user
     * @throws RazerArgumentException When height is negative
     */
    public void SetHeight(float height) throws RazerArgumentException {
        // 0 is accepted and means "not set". A value below 0 throws, and the old height stays.
        if ( height < 0F ) {

            throw new RazerArgumentException(FIELD_HEIGHT, "Height cannot be negative");
        }

        m_height = height;
    }

    /**
     * The weight of the user in the <code>FitnessUnit</code>
     *
     * @return The weight of the user in the <code>FitnessUnit</code>
     */
    public float GetWeight() { return m_weight; }

    /**
     * Whether there are weight data
     *
     * @return Whether there are weight data
     */
    public boolean HasWeight() { return m_weight > 0F; }

    /**
     * Clear the weight data
     */
    public void ClearWeight() { SetWeight(0F); }

    /**
     * Set the weight of the user
     *
     * @param weight The weight of the user in the <code>FitnessUnit</code>
     * @throws RazerArgumentException When weight is negative
     */
    public void SetWeight(float weight) throws RazerArgumentException {
        // 0 is accepted and reads as "no weight". A value below 0 throws, and the old weight
        // stays.
        if ( weight < 0F ) {

            throw new RazerArgumentException(FIELD_WEIGHT, "Weight cannot be negative");
        }

        m_weight = weight;
    }

    /**
     * The locale of the user
     *
     * @return The locale of the user
     */
    public String GetLocale() { return m_locale; }

    /**
     * Whether the user has a locale set
     *
     * @return Whether the user has a locale set
     */
    public boolean HasLocale() { return !TextUtils.isEmpty(m_locale); }

    /**
     * Clear the locale of the user
     */
    public void ClearLocale() { SetLocale(null); }

    /**
     * Set the locale of the user
     *
     * @param locale The locale of the user
     * @throws RazerArgumentException When the locale length is above 25 characters
     */
    public void SetLocale(String locale) throws RazerArgumentException {

        // Only null clears. An empty string is stored as "", and HasLocale reports it as unset.
        if (locale == null) {

            m_locale = null;
            return;
        }

        // 25 chars are accepted and 26 throw.
        if (locale.length() > 25) {

            throw new RazerArgumentException(FIELD_LOCALE,
                    "The locale must be less than 26 characters.");
        }

        m_locale = locale;
    }

    /**
     * The language of the user
     *
     * @return The language of the user
     */
    public Language GetLanguage() { return m_language; }

    /**
     * Whether the user has a language set
     *
     * @return Whether the user has a language set
     */
    public boolean HasLanguage() { return m_language != Language.Undefined; }

    /**
     * Clear the language of the user
     */
    public void ClearLanguage() { SetLanguage(Language.Undefined); }

    /**
     * Set the language of the user
     *
     * @param language The language of the user
     */
    public void SetLanguage(Language language) { m_language = language; }


    /**
     * The avatar icon url of the user
     *
     * @return The avatar icon url of the user
     */
    public String GetAvatarUrl() { return m_avatarurl; }

    /**
     * Whether the avatar icon url is set
     *
     * @return Whether the avatar icon url is set
     */
    public boolean HasAvatarUrl() { return !TextUtils.isEmpty(m_avatarurl); }

    /**
     * Clear the avatar icon url of the user
     */
    public void ClearAvatarUrl() { SetAvatarUrl(null);}

    /**
     * Set the avatar icon url of the user
     *
     * @param avatarurl The avatar icon url of the user
     */
    public void SetAvatarUrl(String avatarurl) { m_avatarurl = avatarurl; }

    /**
     * The avatar icon of the user
     *
     * @return The avatar icon of the user
     */
    public Bitmap GetAvatar() { return m_avatar; }

    /**
     * Whether the avatar icon is set
     *
     * @return Whether the avatar icon is set
     */
    public boolean HasAvatar() { return m_avatar != null; }

    /**
     * Clear the avatar icon of the user
     */
    public void ClearAvatar() { SetAvatar(null); }

    /**
     * Set the avatar icon of the user
     *
     * @param avatar The avatar icon of the user
     */
    public void SetAvatar(Bitmap avatar) { m_avatar = avatar; }


    /**
     * The AboutMe data for the user
     *
     * @return The AboutMe data for the user
     */
    public String GetAboutMe() { return m_aboutme; }

    /**
     * Whether the AboutMe data is set
     *
     * @return Whether AboutMe data is set
     */
    public boolean HasAboutMe() { return !TextUtils.isEmpty(m_aboutme); }

    /**
     * Clear the AboutMe Data
     */
    public void ClearAboutMe() { SetAboutMe(null);}

    /**
     * Set the AboutMe data of the user
     *
     * @param aboutme The aboutme data
     */
    public void SetAboutMe(String aboutme) { m_aboutme = aboutme; }

    @Override
    public String toString() {
        // Every field is printed, including the avatar bitmap and the login lists through their
        // own toString.
        return "UserDataV7{" +
                "m_razerId='" + m_razerId + '\'' +
                ", m_lastName='" + m_lastName + '\'' +
                ", m_firstName='" + m_firstName + '\'' +
                ", m_nickname='" + m_nickname + '\'' +
                ", m_city='" + m_city + '\'' +
                ", m_country='" + m_country + '\'' +
                ", m_birthdate=" + m_birthdate +
                ", m_gender=" + m_gender +
                ", m_language=" + m_language +
                ", m_locale='" + m_locale + '\'' +
                ", m_emailLogins=" + m_emailLogins +
                ", m_phoneLogins=" + m_phoneLogins +
                ", m_weChatData=" + m_weChatData +
                ", m_height_fitnessUnit=" + m_height_fitnessUnit +
                ", m_weight_fitnessUnit=" + m_weight_fitnessUnit +
                ", m_height=" + m_height +
                ", m_weight=" + m_weight +
                ", m_timezone='" + m_timezone + '\'' +
                ", m_autoTimezone=" + m_autoTimezone +
                ", m_pushNotifications=" + m_pushNotifications +
                ", m_autoLocation=" + m_autoLocation +
                ", m_avatar=" + m_avatar +
                ", m_avatarurl='" + m_avatarurl + '\'' +
                ", m_aboutme='" + m_aboutme + '\'' +
                '}';
    }

    /**
     * The copy is built through the constructor rather than super.clone(), so a subclass relying
     * on this gets a plain UserDataV7. The copy is shallow: the object fields below are shared
     * with this profile.
     */
    @Override
    public UserDataV7 clone() {
        UserDataV7 userDataV7 = new UserDataV7();
        userDataV7.m_razerId = this.m_razerId;
        userDataV7.m_lastName = this.m_lastName;
        userDataV7.m_firstName = this.m_firstName;
        userDataV7.m_nickname = this.m_nickname;
        userDataV7.m_city = this.m_city;
        userDataV7.m_country = this.m_country;
        // Both profiles share the same Date object, so changing it through either profile's
        // GetBirthdate() shows in both.
        userDataV7.m_birthdate = this.m_birthdate;
        userDataV7.m_gender = this.m_gender;
        userDataV7.m_language = this.m_language;
        userDataV7.m_locale = this.m_locale;
        // The login lists are shared, not copied. AddEmailLogin or AddPhoneLogin on the copy also
        // adds to this object, and the reverse is true as well.
        userDataV7.m_emailLogins = this.m_emailLogins;
        userDataV7.m_phoneLogins = this.m_phoneLogins;
        // The WeChat data object is shared. AddWechatData on either side only replaces that side's
        // reference.
        userDataV7.m_weChatData = this.m_weChatData;
        userDataV7.m_height_fitnessUnit = this.m_height_fitnessUnit;
        userDataV7.m_weight_fitnessUnit = this.m_weight_fitnessUnit;
        userDataV7.m_height = this.m_height;
        userDataV7.m_weight = this.m_weight;
        userDataV7.m_timezone = this.m_timezone;
        userDataV7.m_autoTimezone = this.m_autoTimezone;
        userDataV7.m_pushNotifications = this.m_pushNotifications;
        userDataV7.m_autoLocation = this.m_autoLocation;
        // Both profiles hold the same Bitmap object.
        userDataV7.m_avatar = this.m_avatar;
        userDataV7.m_avatarurl = this.m_avatarurl;
        userDataV7.m_aboutme = this.m_aboutme;

        return userDataV7;
    }

}
