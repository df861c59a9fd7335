/*
 * Builds the v7 user-data XML once in the constructor and sends it in Execute, which reads the
 * reply's success flag. Beyond the v5 fields it adds city, country and about-me. Inside
 * fitnessInfo it adds separate height and weight units, a time zone and three on/off switches. An
 * optional Product block follows User. Any exception during sending or parsing is logged and
 * yields false.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserDataV7;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Saves the v7 user data of the authenticated account, in the element names GetUserDataRequestV7
 * reads. Each optional field writes an element only when its Has check is true; the fitnessInfo
 * switches are always sent, as 1 or 0.
 */
public class PutUserDataRequestV7 extends CopRequest
{
    private CopResponse m_response;

    /**
     * The Product block is sent only when productName is not empty.
     */
    public PutUserDataRequestV7(IRazerUser razerUser, String productName, String productVersion, UserDataV7 userData)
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
        if (userData.HasCity()) {
            cop.append("    ").append(BuildTag("City", userData.GetCity()));
        }
        if (userData.HasCountry()) {
            cop.append("    ").append(BuildTag("Country", userData.GetCountry()));
        }
        if (userData.HasGender()) {
            // Gender uses the enum constant name unchanged, unlike the lower-cased units.
            cop.append("    ").append(BuildTag("Gender", userData.GetGender().name()));
        }

        if (userData.HasBirthdate()) {
            // Calendar.MONTH is zero-based, BirthMonth is 1-12.
            Calendar cal = Calendar.getInstance();
            // The split uses the device's default time zone, so a birth date stored near midnight
            // can give a different BirthDay on devices in other zones. A March date gives MONTH 2
            // and BirthMonth 3.
            cal.setTime(userData.GetBirthdate());

            cop.append("    ").append(BuildTag("BirthYear", cal.get(Calendar.YEAR)));
            cop.append("    ").append(BuildTag("BirthMonth", cal.get(Calendar.MONTH) + 1));
            cop.append("    ").append(BuildTag("BirthDay", cal.get(Calendar.DAY_OF_MONTH)));
        }

        // Unlike the v5 request, fitnessInfo is written even when every optional child is absent,
        // because the three switches below are always present.
        cop.append("    <fitnessInfo>\n");
        if (userData.HasHeightFitnessUnit()) {
            // Units are lower-cased with Locale.US so the text does not depend on the device
            // locale.
            cop.append("      ").append(BuildTag("unit-height", userData.GetHeightFitnessUnit().name().toLowerCase(Locale.US)));
        }
        if (userData.HasWeightFitnessUnit()) {
            cop.append("      ").append(BuildTag("unit-weight", userData.GetWeightFitnessUnit().name().toLowerCase(Locale.US)));
        }
        if (userData.HasWeight()) {
            cop.append("      ").append(BuildTag("weight", userData.GetWeight()));
        }
        if (userData.HasHeight()) {
            cop.append("      ").append(BuildTag("height", userData.GetHeight()));
        }
        if (userData.HasTimezone()) {
            cop.append("      ").append(BuildTag("time-zone", userData.GetTimezone()));
        }
        // Each switch is sent as 1 when enabled and 0 otherwise, so a disabled switch is still
        // written explicitly.
        cop.append("      ").append(BuildTag("push-notifications", userData.IsPushNotificationEnabled() ? 1 : 0));
        cop.append("      ").append(BuildTag("automatic-time-zone", userData.IsAutoTimezoneEnabled() ? 1 : 0));
        cop.append("      ").append(BuildTag("automatic-location", userData.IsAutoLocationEnabled() ? 1 : 0));
        cop.append("    </fitnessInfo>\n");

        if (userData.HasLanguage()) {
            cop.append("    ").append(BuildTag("Language", userData.GetLanguage().GetCopValue()));
        }
        if (userData.HasLocale()) {
            cop.append("    ").append(BuildTag("Locale", userData.GetLocale()));
        }
        if (userData.HasAboutMe()) {
            cop.append("    ").append(BuildTag("AboutMe", userData.GetAboutMe()));
        }
        if (userData.HasAvatar()) {
            // BuildAvatarString carries its own indentation and newline.
            cop.append(BuildAvatarString(userData.GetAvatar()));
        }

        cop.append("  </User>\n");

        // TextUtils.isEmpty treats both null and "" as empty, so either one omits the Product
        // block. A present name with a null version writes an empty Version element.
        if (!TextUtils.isEmpty(productName)) {
            cop.append("  <Product>\n");
            cop.append("    ").append(BuildTag("Name", productName));
            cop.append("    ").append(BuildTag("Version", productVersion == null ? "" : productVersion));
            cop.append("  </Product>\n");
        }

        cop.append("  <ServiceCode>")
                .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        cop.append("</COP>\n");

        m_request = cop.toString();
        // The response object is created here, so GetResponse never returns null, though it holds
        // nothing parsed until Execute runs.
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
            Logger.e("PutUserDataRequestV7", "Execute failed", e);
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
        return URL.concat("/7/user/post");
    }

    /**
     * The avatar goes out as Base64 of a PNG, as in RegisterRequest.
     */
    private String BuildAvatarString(Bitmap avatar) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument, and Base64.DEFAULT wraps the encoded text with
        // newlines every 76 characters.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "    <Avatar>" + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT) + "</Avatar>\n";
    }
}
