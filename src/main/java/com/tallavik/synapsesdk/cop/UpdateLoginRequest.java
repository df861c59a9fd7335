package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Builds a COP XML request that adds or removes an email or phone login on the user.
 */
public class UpdateLoginRequest extends CopRequest {

    /**
     * Defines the type of update action to perform.
     */
    public enum UpdateType {
        Add,
        Remove
    }

    private CopResponse m_response;

    /**
     * Creates a request for updating the user's Open ID field.
     * @param user any instance of the IRazerUser entity.
     * @param openId the new Open ID.
     * @param openIdType the type of provider for the Open ID.
     * @param updateType the type of update operation to perform.
     */
    public UpdateLoginRequest(IRazerUser user, String openId, LoginType openIdType, UpdateType updateType) {
        set(user, openId, "", "", openIdType, updateType);
    }

    /**
     * Creates a request for updating the user's Open ID together with the password.
     * @param user an instance that implements the IRazerUser interface.
     * @param openId any Open ID associated with the user.
     * @param oldPassword the current password.
     * @param newPassword the new password.
     * @param openIdType the type of provider for the Open ID.
     * @param updateType the type of update operation to perform.
     */
    public UpdateLoginRequest(IRazerUser user, String openId, String oldPassword, String newPassword, LoginType openIdType, UpdateType updateType) {
        set(user, openId, oldPassword, newPassword, openIdType, updateType);
    }

    /**
     * Only Email and Phone are accepted; any other LoginType throws IllegalArgumentException
     * before any XML is built.
     */
    private void set(IRazerUser user, String openId, String oldPassword, String newPassword, LoginType openIdType, UpdateType updateType) {
        String openIdProvider;

        if (openIdType == LoginType.Email)
            openIdProvider = "email";
        else if (openIdType == LoginType.Phone)
            openIdProvider = "phone";
        else
            throw new IllegalArgumentException("Invalid login ID type: " + openIdType.name());

        String updateTypeString;

        // With both enum values handled, the else branch is reached only for null, where name()
        // throws NullPointerException.
        if (updateType == UpdateType.Add)
            updateTypeString = "add";
        else if (updateType == UpdateType.Remove)
            updateTypeString = "remove";
        else
            throw new IllegalArgumentException("Invalid update type: " + updateType.name());

        StringBuilder sb = new StringBuilder();
        sb.append("<COP>\n");
        sb.append("  <User>\n");
        sb.append("    ").append(BuildTag("ID", user.GetId()));
        sb.append("    ").append(BuildTag("Token", user.GetToken()));

        // The password pair is sent only when oldPassword is non-empty; the short constructor
        // passes "" to leave it out. newPassword is sent even if empty.
        if(!TextUtils.isEmpty(oldPassword)){
            sb.append("    ").append(BuildTag("password", oldPassword));
            sb.append("    ").append(BuildTag("new-password", newPassword));
        }

        sb.append("    <login>\n");
        sb.append("      ").append(BuildTag(openIdProvider, openId));
        sb.append("      ").append(BuildTag("method", updateTypeString));
        sb.append("    </login>\n");
        sb.append("  </User>\n");

        // Service code is zero-padded to four digits, e.g. 7 becomes "0007"; values above 9999
        // keep all their digits.
        sb.append("  <ServiceCode>").append(String.format("%04d",SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

        sb.append("</COP>\n");

        // This string is the body that ExecuteRequest sends.
        m_request = sb.toString();

        m_response = new CopResponse();
    }

    /**
     * Executes the request to the service.
     * @return a boolean value.
     */
    public boolean Execute() {
        // Any exception, including a parse failure, is logged and returns false.
        boolean result = false;

        try {
            String response = ExecuteRequest();
            m_response.Parse(response);
            return m_response.IsSucces();
        }
        catch (Exception e) {
            Logger.e(UpdateLoginRequest.class.getSimpleName(), "Execute failed", e);
        }

        return result;
    }

    /**
     * Gets the response to the request.
     * @return an instance of a CopResponse subclass representing the response.
     */
    public CopResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        // Every update type is posted to the same endpoint; the method element inside the XML
        // selects add or remove.
        return URL.concat("/5/user/post");
    }
}
