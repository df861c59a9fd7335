/*
 * The constructor builds the whole COP XML body and stores it in m_request. Execute sends it with
 * ExecuteRequest and parses the reply into m_response, which GetResponse returns. Any failure,
 * thrown exceptions included, comes back as false, so callers inspect GetResponse to learn why.
 */
package com.tallavik.synapsesdk.cop;

import android.graphics.Bitmap;
import android.util.Base64;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserProfile;
import com.tallavik.synapsesdk.UserProfileItem;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Saves the profile of a logged-in user: one element per profile item, named by the item, with
 * an access attribute when the item has one. This is the form GetUserProfileRequest reads back.
 */
public class PutUserProfileRequest extends CopRequest {

    private CopResponse m_response;

    public PutUserProfileRequest(IRazerUser user, UserProfile profile)
    {
        StringBuilder cop = new StringBuilder();
        cop.append("<COP>\n");
        cop.append("  <User>\n");
        cop.append("    <ID>").append(user.GetId()).append("</ID>\n");
        cop.append("    <Token>").append(user.GetToken()).append("</Token>\n");

        for (UserProfileItem item : profile.GetProfileItems()) {
            cop.append("    <").append(item.Name);
            if (item.Access != UserProfileItem.AccessType.UNDEFINED) {
                cop.append(" access=\"").append(item.Access.name().toLowerCase(Locale.US)).append("\"");
            }
            // The value is escaped through Sanitize, and the item name is written as the element
            // name.
            cop.append(">").append(Sanitize(item.Value)).append("</").append(item.Name).append(">\n");
        }

        if (profile.GetAvatar() != null) {
            cop.append(BuildAvatarString(profile.GetAvatar()));
        }

        cop.append("  </User>\n");
        // Pads the code to four digits, so 42 becomes 0042. Locale.US keeps the digits ASCII.
        cop.append("  <ServiceCode>").append(String.format(Locale.US, "%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        cop.append("</COP>\n");

        m_request = cop.toString();
        // A fresh response object, filled only when Execute parses a reply.
        m_response = new CopResponse();
    }

    public boolean Execute(){
        try {
            String xml = ExecuteRequest();
            m_response.Parse(xml);
            return m_response.IsSucces();
        } catch(Exception ex) {
            Logger.e("PutUserProfileRequest", "Execute failed", ex);
            return false;
        }
    }

    public CopResponse GetResponse()      { return m_response; }

    protected String GetUrl() {
        return URL.concat("/1/user/post");
    }

    /**
     * The avatar goes out as Base64 of a PNG, as in RegisterRequest.
     */
    private String BuildAvatarString(Bitmap avatar) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Base64.DEFAULT inserts line breaks, unlike the NO_WRAP encoding used in
        // PutSettingRequest.
        return "    <Avatar>" + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT) + "</Avatar>\n";
    }
}
