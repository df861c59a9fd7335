/*
 * Builds the whole v5 user-data XML in the constructor; Execute then sends it and parses the
 * reply. The user's ID and token always open the User element. Each optional field follows in a
 * fixed order: the birth date split into three numeric tags, a fitnessInfo group, language, locale
 * and a PNG avatar. Execute logs any exception and returns false; otherwise it returns the reply's
 * success flag.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserData;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Saves the v5 user data of the authenticated account, in the element names GetUserDataRequest
 * reads. Each optional field writes an element only when its Has check is true.
 */
public class PutUserDataRequest extends CopRequest
{
    private CopResponse m_response;

    public PutUserDataRequest(IRazerUser razerUser, UserData userData)
    {
        StringBuilder cop = new StringBuilder();
        cop.append("<COP>\n");
        cop.append("  <User>\n");
        cop.append("    <ID>").append(razerUser.GetId()).append("</ID>\n");
        cop.append("    <Token>").append(razerUser.GetToken()).append("</Token>\n");

        if (userData.HasRazerId()) {
            cop.append("    ").append(BuildTag("razer-id", userData.GetRazerId()));
        }
        if (userData.HasLastName()) {
            cop.append("    ").append(BuildTag("LastName", userData.GetLastName()));
        }
        if (userData.HasFirstName()) {
            cop.append("    ").append(BuildTag("FirstName", userData.GetFirstName()));
        }
        if (userData.HasNickname()) {
            cop.append("    ").append(BuildTag("Nickname", userData.GetNickname()));
        }
        if (userData.HasGender()) {
            // The enum constant name goes out unchanged, in its declared case.
            cop.append("    ").append(BuildTag("Gender", userData.GetGender().name()));
        }

        if (userData.HasBirthdate()) {
            // Calendar.MONTH is zero-based, BirthMonth is 1-12.
            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance uses the device's default time zone, so the birth date is split
            // in local time. A date near midnight UTC can land on a different BirthDay depending
            // on the zone.
            cal.setTime(userData.GetBirthdate());

            cop.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
            // For a birth date in March, MONTH is 2 and BirthMonth is written as 3.
            cop.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));
            cop.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
        }

        // The wrapper is written only when at least one child exists.
        if (userData.HasWeight() || userData.HasHeight() || userData.HasFitnessUnit()) {
            cop.append("    <fitnessInfo>\n");
            if (userData.HasWeight()) {
                cop.append("      ").append(BuildTag("weight", userData.GetWeight()));
            }
            if (userData.HasHeight()) {
                cop.append("      ").append(BuildTag("height", userData.GetHeight()));
            }
            if (userData.HasFitnessUnit()) {
                cop.append("      ").append(BuildTag("unit", userData.GetFitnessUnit().name().toLowerCase(Locale.US)));
            }
            cop.append("    </fitnessInfo>\n");
        }

        if (userData.HasLanguage()) {
            // GetCopValue supplies the language's wire form instead of the enum name.
            cop.append("    ").append(BuildTag("Language", userData.GetLanguage().GetCopValue()));
        }
        if (userData.HasLocale()) {
            cop.append("    ").append(BuildTag("Locale", userData.GetLocale()));
        }
        if (userData.HasAvatar()) {
            // BuildAvatarString adds its own indentation and trailing newline, so no prefix is
            // appended here.
            cop.append(BuildAvatarString(userData.GetAvatar()));
        }

        cop.append("  </User>\n");
        cop.append("  <ServiceCode>")
                .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        cop.append("</COP>\n");

        // m_request is set only once the builder is complete, and Execute sends exactly this
        // string.
        m_request = cop.toString();
        m_response = new CopResponse();
    }

    /**
     * @return True if the user data was saved
     */
    public boolean Execute()
    {
        try
        {
            String result = ExecuteRequest();
            m_response.Parse(result);
            return m_response.IsSucces();
        }
        catch(Exception e)
        {
            Logger.e("PutUserDataRequest", "Execute failed", e);
        }

        return false;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/5/user/post");
    }

    /**
     * The avatar goes out as Base64 of a PNG, as in RegisterRequest.
     */
    private String BuildAvatarString(Bitmap avatar) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored. Base64.DEFAULT breaks the output
        // into lines of 76 characters, unlike NO_WRAP.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "    <Avatar>" + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT) + "</Avatar>\n";
    }
}
