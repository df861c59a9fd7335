/*
 * Turns a user-data reply into a UserData object by registering android.sax listeners under User
 * for profile text, fitness info, language, locale, avatar, birth date, and the email and phone
 * login lists. Parse(RootElement) only resets state and wires the listeners; the fields fill in
 * later, as the parser reaches each element. Birth year, month and day are gathered in three
 * fields that their listeners share. Each email or phone entry is collected in one reused
 * LoginData that its start and end listeners reset and commit. The profile and birth-date
 * listeners catch and log their own exceptions, so one bad value leaves only that field unset.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Language;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.UserData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;

public class GetUserDataResponse extends CopResponse
{
    private static final String TAG = "GetUserDataResponse";

    /**
     * Replaced with a new UserData each time Parse(RootElement) runs, so results from an earlier
     * parse are not mixed in. A caller holding the older reference keeps the older object.
     */
    private UserData m_userData;
    /**
     * Birth date parts seen so far. The month is zero-based, as Calendar expects, so each birth
     * listener can rebuild the full date from these three fields.
     */
    private int m_birthYear;
    private int m_birthMonth;
    private int m_birthDay;
    
    public UserData GetUserData()
    {
        return m_userData;
    }
    
    // Protected Methods ===================================================
    
    @Override
    protected void Parse(RootElement root)
    {
        m_userData = new UserData();
        
        // Without a BirthYear element the year stays the current year. Month 0 is January, and day
        // 0 rolls back under GregorianCalendar's default lenient rules to the last day of the
        // previous month, so a reply with only BirthYear 1990 yields 31 December 1989.
        m_birthYear = Calendar.getInstance().get(Calendar.YEAR);
        m_birthMonth = 0;
        m_birthDay = 0;
        
        Element user = root.getChild("User");
        
        // Every profile listener below hangs off the User element directly under the root. Tag
        // names must match exactly, including this lowercase razer-id.
        Element profileTag = user.getChild("razer-id");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    // Empty text is skipped, leaving the new UserData's default for this field.
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    m_userData.SetRazerId(l);
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating razer-id", e);
                }
            }
        });
        
        profileTag = user.getChild("LastName");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    m_userData.SetLastName(l); 
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating LastName", e);
                }
            } 
        });
        
        profileTag = user.getChild("FirstName");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            { 
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    m_userData.SetFirstName(l); 
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating FirstName", e);
                }
            }
        });
        
        profileTag = user.getChild("Nickname");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    m_userData.SetNickname(l); 
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating Nickname", e);
                }
            }
        });
        
        profileTag = user.getChild("Gender");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    // Matching ignores case. Empty text falls through every branch silently; any
                    // other unknown value is only logged, and the gender stays unset.
                    if(l.equalsIgnoreCase("human"))
                    {
                        m_userData.SetGender(Gender.human); 
                    }else if(l.equalsIgnoreCase("female"))
                {
                    m_userData.SetGender(Gender.female); 
                }else if(l.equalsIgnoreCase("male"))
                {
                    m_userData.SetGender(Gender.male); 
                }
                else if(l.length() != 0)
                {
                    Logger.d(TAG, "Unrecognized gender: " + l);
                }
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating Gender", e);
                }
            }
        });
        
        // Unit, weight and height are read from a fitnessInfo child of User.
        profileTag = user.getChild("fitnessInfo").getChild("unit");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(l.equalsIgnoreCase("metric"))
                    {
                        m_userData.SetFitnessUnit(FitnessUnit.Metric);
                    }
                    else if(l.equalsIgnoreCase("imperial"))
                    {
                        m_userData.SetFitnessUnit(FitnessUnit.Imperial);
                    }
                    else if(l.length() != 0)
                    {
                        Logger.d(TAG, "Unrecognized fitness unit: " + l);
                    }
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating fitness unit", e);
                }
            }
        });
        
        profileTag = user.getChild("fitnessInfo").getChild("weight");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            { 
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    // Float.valueOf throws on text such as "70kg". The catch below logs it and the
                    // weight stays unset.
                    m_userData.SetWeight(Float.valueOf(l)); 
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating weight", e);
                }
            }
        });
        
        profileTag = user.getChild("fitnessInfo").getChild("height");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    m_userData.SetHeight(Float.valueOf(l)); 
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating height", e);
                }
            }
        });
        
        profileTag = user.getChild("Language");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            { 
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    
                    // Codes are compared ignoring case against a fixed list, where "fr" and
                    // "fr-CA" map to different values and "kr" maps to Korean. Any other code is
                    // only logged.
                    if(l.equalsIgnoreCase("de"))
                    {
                        m_userData.SetLanguage(Language.German); 
                    }
                    else if(l.equalsIgnoreCase("en"))
                    {
                        m_userData.SetLanguage(Language.English); 
                    }
                    else if(l.equalsIgnoreCase("es"))
                    {
                        m_userData.SetLanguage(Language.Spanish); 
                    }
                    else if(l.equalsIgnoreCase("fr"))
                    {
                        m_userData.SetLanguage(Language.French); 
                    }
                    else if(l.equalsIgnoreCase("fr-CA"))
                    {
                        m_userData.SetLanguage(Language.FrenchCanadian); 
                    }
                    else if(l.equalsIgnoreCase("ja"))
                    {
                        m_userData.SetLanguage(Language.Japanese); 
                    }
                    else if(l.equalsIgnoreCase("kr"))
                    {
                        m_userData.SetLanguage(Language.Korean); 
                    }
                    else if(l.equalsIgnoreCase("pt-BR"))
                    {
                        m_userData.SetLanguage(Language.Portuguese); 
                    }
                    else if(l.equalsIgnoreCase("ru"))
                    {
                        m_userData.SetLanguage(Language.Russian); 
                    }
                    else if(l.equalsIgnoreCase("zh-CN"))
                    {
                        m_userData.SetLanguage(Language.ChineseSimplified); 
                    }
                    else if(l.equalsIgnoreCase("zh-TW"))
                    {
                        m_userData.SetLanguage(Language.ChineseTraditional); 
                    }else
                {
                    Logger.d(TAG, "Unrecognized language: " + l);
                }
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating weight", e);
                }
            }
        });

        profileTag = user.getChild("Locale");
        profileTag.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                try
                {
                    if(TextUtils.isEmpty(body))
                    {
                        return;
                    }
                    // The locale text is stored as given, with no mapping to a Language value.
                    m_userData.SetLocale(body);
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating weight", e);
                }
            }
        });

        profileTag = user.getChild("Avatar");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }
                    // The avatar text is used as an image URL and handed to HttpGetBitmap. The
                    // listener does not return until that call does, so parsing of later elements
                    // waits on it.
                    m_userData.SetAvatar(HttpUtility.getInstance().HttpGetBitmap(l));
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating avatar", e);
                }
            } 
        });

        // Each helper adds listeners on further children of User. The listeners fire in document
        // order, not in the order they are registered here.
        PopulateBirthDate(user);
        PopulateEmailData(user);
        PopulatePhoneData(user);
    }

    /**
     * Each of the three listeners stores its part and then rebuilds the date from all three
     * fields, so whichever element arrives last produces the complete date. BirthYear 1990,
     * BirthMonth 5 and BirthDay 17 give 17 May 1990 in any order.
     */
    private void PopulateBirthDate(Element user)
    {
        Element profileTag = user.getChild("BirthYear");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }

                    // Text that is not an integer, such as "1990a", is logged by the catch below,
                    // and the previously set date stays in place.
                    m_birthYear = Integer.valueOf(l);
                    GregorianCalendar cal = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
                    m_userData.SetBirthdate(cal.getTime());
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating BirthYear", e);
                }
            }
        });
        
        profileTag = user.getChild("BirthMonth");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }

                    // The reply counts months from 1 while Calendar counts from 0, so "5" becomes
                    // 4, which is May.
                    m_birthMonth = Integer.valueOf(l) - 1;
                    GregorianCalendar cal = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
                    m_userData.SetBirthdate(cal.getTime());
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating BirthMonth", e);
                }
            }
        });
        
        profileTag = user.getChild("BirthDay");
        profileTag.setEndTextElementListener(new EndTextElementListener() 
        {
            public void end(String l) 
            {
                try
                {
                    if(TextUtils.isEmpty(l))
                    {
                        return;
                    }

                    // A day beyond the month's length rolls forward under lenient rules: month 2
                    // with day 30 in 1990 gives 2 March.
                    m_birthDay = Integer.valueOf(l);
                    GregorianCalendar cal = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
                    m_userData.SetBirthdate(cal.getTime());
                }
                catch(Exception e)
                {
                    Logger.e(TAG, "Exception populating BirthDay", e);
                }
            }
        });
    }

    /**
     * One LoginData instance is shared by every email entry. The start listener clears it, the
     * address and status listeners fill it, and the end listener copies its two values into
     * UserData, so each email element leads to exactly one AddEmailLogin call.
     */
    private void PopulateEmailData(Element user)
    {
        final LoginData currentLogin = new LoginData();
        
        user.getChild("login").getChild("emails").getChild("email").setStartElementListener(new StartElementListener()
        {
            public void start(Attributes a) 
            {
                // Resetting here keeps an entry that lacks an address or a status from inheriting
                // the previous entry's values.
                currentLogin.Login = "";
                currentLogin.Verified = false;
            }
        });

        user.getChild("login").getChild("emails").getChild("email").getChild("address").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            {
                if(TextUtils.isEmpty(l))
                {
                    return;
                }
                // With an empty address, Login stays the empty string, and that empty login is
                // still added when the entry ends.
                currentLogin.Login = l;
            }
        });

        user.getChild("login").getChild("emails").getChild("email").getChild("status").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            {
                if(TextUtils.isEmpty(l))
                {
                    return;
                }

                // An unknown status is logged, and Verified keeps its reset value, false.
                if(l.equalsIgnoreCase("verified"))
                {
                    currentLogin.Verified = true;
                }
                else if(l.equalsIgnoreCase("unverified"))
                {
                    currentLogin.Verified = false;
                }
                else
                {
                    Logger.e(TAG, "Unknown status: " + l);
                }
            }
        });

        user.getChild("login").getChild("emails").getChild("email").setEndElementListener(new EndElementListener()
        {
            public void end() 
            {
                // A String reference and a boolean are passed, so resetting currentLogin for the
                // next entry cannot change what was added.
                m_userData.AddEmailLogin(currentLogin.Login, currentLogin.Verified);
            }
        });
    }

    /**
     * Follows the same pattern as the email list, applied to phone elements, with number in place
     * of address.
     */
    private void PopulatePhoneData(Element user)
    {
        final LoginData currentLogin = new LoginData();
        
        user.getChild("login").getChild("phones").getChild("phone").setStartElementListener(new StartElementListener()
        {
            public void start(Attributes a) 
            {
                // Clears the shared object so that a phone entry without a number or status does
                // not reuse the previous entry's values.
                currentLogin.Login = "";
                currentLogin.Verified = false;
            }
        });

        user.getChild("login").getChild("phones").getChild("phone").getChild("number").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            {
                if(TextUtils.isEmpty(l))
                {
                    return;
                }
                currentLogin.Login = l;
            }
        });

        user.getChild("login").getChild("phones").getChild("phone").getChild("status").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            {
                if(TextUtils.isEmpty(l))
                {
                    return;
                }

                if(l.equalsIgnoreCase("verified"))
                {
                    currentLogin.Verified = true;
                }
                else if(l.equalsIgnoreCase("unverified"))
                {
                    currentLogin.Verified = false;
                }
                else
                {
                    Logger.e(TAG, "Unknown status: " + l);
                }
            }
        });

        user.getChild("login").getChild("phones").getChild("phone").setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                // Called once per phone element, including entries whose number was missing, which
                // are added as an empty login.
                m_userData.AddPhoneLogin(currentLogin.Login, currentLogin.Verified);
            }
        });
    }
}
