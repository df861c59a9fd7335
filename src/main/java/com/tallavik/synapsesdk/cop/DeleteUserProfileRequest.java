/*
 * Builds a COP XML body asking the service to delete one named part of the user's profile, and
 * posts it through the inherited ExecuteRequest to the /1/user/delete path. The reply is parsed
 * into a plain CopResponse. The constructor must run first, because it fills m_request and creates
 * the response object that Execute and GetResponse share.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class DeleteUserProfileRequest extends CopRequest
{
    private CopResponse m_response;

    public DeleteUserProfileRequest(IRazerUser razerUser, String key)
    {
        // The key string becomes the tag name of an empty element inside User, so key "Avatar"
        // yields <Avatar/>. The service code is zero-padded to four digits, so 7 becomes 0007.
        m_request = "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + razerUser.GetId() + "</ID>\n" +
                "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                "    <" + key + "/>\n" +
                "  </User>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";
        
        m_response = new CopResponse();
    }

    /**
     * Deletes user profile data on COP.
     * 
     * @return A boolean indicating operation success/failure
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
            Logger.e("DeleteUserProfileRequest", "Execute failed", e);
        }
        
        // Reached only when ExecuteRequest or Parse threw. The exception is logged and the caller
        // gets false, just as for a reply that is not a success.
        return false;
    }
    
    public CopResponse GetResponse() 
    {
        return m_response;
    }
    
    // Protected Methods ===================================================

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/user/delete");
    }
}
