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
public class UserData
{
    /**
     * These names are passed as the field argument of RazerArgumentException, so a caller can tell
     * which setter rejected its value. UserDataV7 uses the same strings.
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
    private Gender m_gender;
    private Date m_birthdate;
    private String m_locale;
    private Language m_language;
    private Bitmap m_avatar;
    private List<LoginData> m_emailLogins;
    private List<LoginData> m_phoneLogins;

    /**
     * Both height and weight are read in this one unit. UserDataV7 keeps a separate unit for each.
     */
    private FitnessUnit m_fitnessUnit;
    /**
     * A value of 0 means "not set": HasHeight and HasWeight need a value above 0, and the Clear
     * methods store 0.
     */
    private float m_height;
    private float m_weight;

    public UserData()
    {
        // Gender, unit and language start as Undefined rather than null, so the Has methods report
        // false on a new object. toString calls name() on gender and unit, so neither may be set
        // to null.
        ClearGender();
        this.ClearFitnessUnit();
        this.ClearLanguage();

        // The login lists are never null, so the count and index getters work on a new object.
        // They start empty, with a count of 0.
        m_emailLogins = new ArrayList<LoginData>();
        m_phoneLogins = new ArrayList<LoginData>();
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
        // Empty and null both store null, so HasRazerId and GetRazerId agree after clearing.
        if (TextUtils.isEmpty(razerId)) {
            m_razerId = null;
        }
        else {
            // Length is counted in UTF-16 chars. "abcd" (4) throws, 5 to 24 chars are stored, and
            // 25 throws. When this throws, the previous ID is kept.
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
        // Null clears. An empty string passes and is stored as "" rather than null, and
        // HasLastName reports it as unset. 255 chars are accepted and 256 throw.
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
        // Same rule as the last name: null clears, "" is stored as is, 255 chars pass and 256
        // throw.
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
            // "ab" (2) throws, 3 to 100 chars are stored, and 101 throws. The old nickname stays
            // in place on a throw.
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
        // The date is copied on the way in, so later changes to the caller's Date do not change
        // the stored birth date.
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
     */
    public void AddEmailLogin(String login, boolean verified) {
        // There is no duplicate check. Adding the same address twice gives two entries, kept in
        // call order for GetEmailLogin.
        m_emailLogins.add(new LoginData(login, verified));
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
     * Add a phone login
     *
     * @param login The phone of the login
     * @param verified Whether the phone has been validated
     */
    public void AddPhoneLogin(String login, boolean verified) {
        // As with email logins, entries are appended in call order and duplicates are kept.
        m_phoneLogins.add(new LoginData(login, verified));
    }

    /**
     * The fitness unit that the user prefers
     *
     * @return The fitness unit that the user prefers
     */
    public FitnessUnit GetFitnessUnit() { return m_fitnessUnit; }

    /**
     * Whether there is a fitness unit preference
     *
     * @return Whether there is a fitness unit preference
     */
    public boolean HasFitnessUnit() { return m_fitnessUnit != FitnessUnit.Undefined; }

    /**
     * Clear the fitness unit preference
     */
    public void ClearFitnessUnit() { SetFitnessUnit(FitnessUnit.Undefined); }

    /**
     * Set the fitness unit of the user
     *
     * @param fitnessUnit The fitness unit that the user prefers
     */
    public void SetFitnessUnit(FitnessUnit fitnessUnit) { m_fitnessUnit = fitnessUnit; }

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
        // Zero is accepted and means "not set". Only values below zero are rejected, and the old
        // height stays when this throws.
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
        // Zero is accepted and reads as "no weight" through HasWeight. A negative value throws and
        // leaves the stored weight unchanged.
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

        // Only null clears here. Unlike SetRazerId, an empty string is stored as "", which
        // HasLocale still reports as unset.
        if (locale == null) {

            m_locale = null;
            return;
        }

        // A 25-char locale is accepted and 26 chars throw.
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

    @Override
    public String toString()
    {
        // The avatar bitmap is left out of this text. The login lists print through their own
        // toString.
        return "UserData [m_razerId=" + m_razerId
                       + ", m_lastName=" + m_lastName
                       + ", m_firstName=" + m_firstName
                       + ", m_nickname=" + m_nickname
                       + ", m_gender=" + m_gender.name()
                       + ", m_birthdate=" + m_birthdate
                       + ", m_locale=" + m_locale
                       + ", m_language=" + m_language
                       + ", m_emailLogins=" + m_emailLogins
                       + ", m_phoneLogins=" + m_phoneLogins
                       + ", m_fitnessUnit=" + m_fitnessUnit.name()
                       + ", m_height=" + m_height
                       + ", m_weight=" + m_weight
                       + "]";
    }
}
