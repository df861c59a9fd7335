/*
 * Builds the XML body for account registration in one of three shapes and sends it through the
 * inherited request machinery. Each constructor fills m_request, picks the endpoint path kept in
 * m_url and creates the response object that Execute later parses, and GetUrl joins the base URL
 * with that path. The email/password and SignupRequest forms use a RegisterResponse that carries a
 * registration key, while the ID/password form uses a plain CopResponse. Every constructor reads
 * the service code from the SynapseSDK singleton.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.SynapseSDK;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class RegisterRequest extends CopRequest
{
    /**
     * Endpoint path set by the constructor and appended to the base URL in GetUrl.
     */
    private String m_url;
    /**
     * Created in every constructor, so GetResponse returns an object even before Execute runs. Its
     * concrete type depends on which constructor was used.
     */
    private CopResponse m_response;

    public RegisterRequest(String email, String password) {

        // The service code is zero-padded to four digits, so 12 is sent as 0012.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <email>" + Sanitize(email) + "</email>\n" +
                "    <password>" + Sanitize(password) + "</password>\n" +
                "    <Language>en</Language>\n" +
                "  </User>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new RegisterResponse();
        m_url = "/7/user/put";
    }

    /**
     * Sends the password twice. razer-id and Nickname are left out entirely when null or empty,
     * rather than sent as empty tags.
     */
    public RegisterRequest(String id, String razerId, String nickname, String password1, String password2) {
        StringBuilder request = new StringBuilder();
        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>").append(Sanitize(id)).append("</ID>\n");
        request.append("    <Password1>").append(Sanitize(password1)).append("</Password1>\n");
        request.append("    <Password2>").append(Sanitize(password2)).append("</Password2>\n");

        if (!TextUtils.isEmpty(razerId)) {
            request.append("    <razer-id>")
                   .append(Sanitize(razerId))
                   .append("</razer-id>\n");
        }

        if (!TextUtils.isEmpty(nickname)) {
            request.append("    <Nickname>")
                    .append(Sanitize(nickname))
                    .append("</Nickname>\n");
        }

        request.append("    <Language>en</Language>\n");
        request.append("  </User>\n");
        request.append("  <ServiceCode>")
                .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        request.append("</COP>\n");
        m_request = request.toString();

        m_response = new CopResponse();
        m_url = "/1/user/put";
    }

    /**
     * Writes only the fields the profile reports as present, and indents each tag to match its
     * nesting.
     */
    public RegisterRequest(SignupRequest request) {
        StringBuilder cop = new StringBuilder();
        cop.append("<COP>\n");
        cop.append("  <User>\n");

        if (request.UserProfile.HasRazerId()) {
            cop.append("    ").append(BuildTag("razer-id", request.UserProfile.GetRazerId()));
        }
        cop.append("    ").append(BuildTag("password", request.GetPassword()));
        cop.append("    ").append(BuildTag("email", request.GetEmail()));
        cop.append("    ").append(BuildTag("phone", request.GetPhone()));
        // The conflict check is the inverse of the transfer flag. Asking to transfer the phone
        // sends false, otherwise true.
        cop.append("    ").append(BuildTag("phone-conflict-check", !request.GetTrasnferPhone()));

        if (request.HasSocialNetwork()) {
            String sns = request.GetSocialNetwork().BuidXml();
            // Indents every inner line of the social XML by six more spaces. trim then drops the
            // indent left after the final newline, which is added back below. For example,
            // "<a/>\n<b/>\n" becomes "<a/>\n      <b/>" and then gains a trailing newline.
            sns = sns.replaceAll("\n", "\n" + "      ").trim();
            if (!sns.endsWith("\n")) {
                sns += "\n";
            }
            cop.append("    <sns>\n");
            cop.append("      ").append(sns);
            cop.append("    </sns>\n");
        }

        if (request.UserProfile.HasLastName()) {
            cop.append("    ").append(BuildTag("LastName", request.UserProfile.GetLastName()));
        }
        if (request.UserProfile.HasFirstName()) {
            cop.append("    ").append(BuildTag("FirstName", request.UserProfile.GetFirstName()));
        }
        if (request.UserProfile.HasNickname()) {
            cop.append("    ").append(BuildTag("Nickname", request.UserProfile.GetNickname()));
        }
        if (request.UserProfile.HasGender()) {
            cop.append("    ").append(BuildTag("Gender", request.UserProfile.GetGender().name()));
        }

        if (request.UserProfile.HasBirthdate()) {
            // The calendar uses the device's default time zone, so the day written is the
            // birthdate as seen in that zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(request.UserProfile.GetBirthdate());

            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from zero, so March reads 2 and is sent as 3.
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);

            cop.append("    ").append(BuildTag("BirthYear", year));
            cop.append("    ").append(BuildTag("BirthMonth", month));
            cop.append("    ").append(BuildTag("BirthDay", day));
        }
        // The fitnessInfo wrapper is written when any one of weight, height or unit is present,
        // and it holds only those that are.
        if (request.UserProfile.HasWeight() || request.UserProfile.HasHeight() || request.UserProfile.HasFitnessUnit()) {
            cop.append("    <fitnessInfo>\n");
            if (request.UserProfile.HasWeight()) {
                cop.append("      ").append(BuildTag("weight", request.UserProfile.GetWeight()));
            }
            if (request.UserProfile.HasHeight()) {
                cop.append("      ").append(BuildTag("height", request.UserProfile.GetHeight()));
            }
            if (request.UserProfile.HasFitnessUnit()) {
                // Lowercasing under Locale.US keeps the unit text the same whatever the device
                // locale.
                cop.append("      ").append(BuildTag("unit", request.UserProfile.GetFitnessUnit().name().toLowerCase(Locale.US)));
            }
            cop.append("    </fitnessInfo>\n");
        }

        if (request.UserProfile.HasLanguage()) {
            cop.append("    ").append(BuildTag("Language", request.UserProfile.GetLanguage().GetCopValue()));
        }
        if (request.UserProfile.HasLocale()) {
            cop.append("    ").append(BuildTag("Locale", request.UserProfile.GetLocale()));
        }

        if (request.UserProfile.HasAvatar()) {
            // The avatar string carries its own indentation, unlike the BuildTag lines above.
            cop.append(BuildAvatarString(request.UserProfile.GetAvatar()));
        }

        cop.append("  </User>\n");
        cop.append("  <ServiceCode>")
                .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
                .append("</ServiceCode>\n");
        cop.append("</COP>\n");

        m_request = cop.toString();
        m_response = new RegisterResponse();
        m_url = "/5/user/put";
    }

    /**
     * Sends the request, parses the reply into the response created by the constructor and returns
     * its success flag. Any exception, from the network or the parser, is logged and turned into
     * false.
     */
    public boolean Execute()
    {
        try
        {
            String response = ExecuteRequest();
            m_response.Parse(response);

            return m_response.IsSucces();
        }
        catch(Exception ex)
        {
            Logger.e("RegisterRequest", "Execute failed", ex);
        }

        return false;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }

    /**
     * The cast succeeds only for objects built with the email/password or SignupRequest
     * constructors, whose response is a RegisterResponse.
     */
    public RegisterResponse GetV5Response()
    {
        return (RegisterResponse)m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }

    /**
     * Encodes the bitmap as PNG and then as Base64. A null bitmap gives an empty string, so the
     * caller can append the result without checking.
     */
    private String BuildAvatarString(Bitmap avatar) {
        if (null == avatar) return "";

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect here.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] result = out.toByteArray();
        // Base64.DEFAULT wraps its output into lines, so for larger images the tag text contains
        // newlines.
        String avatarb64 =  Base64.encodeToString(result, Base64.DEFAULT);
        return "    <Avatar>" + avatarb64 + "</Avatar>\n";
    }
}
