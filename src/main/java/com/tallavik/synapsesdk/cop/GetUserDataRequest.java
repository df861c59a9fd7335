package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Gets user data from COP
 * Contains account details like name, phone number, etc
 * Contains login details like email address or phone number
 * Contains user avatar
 * Contains user fitness data
 * @see UserData
 */
public class GetUserDataRequest extends CopRequest
{
    GetUserDataResponse m_response;

    public GetUserDataRequest(IRazerUser razerUser)
    {
        // Only the ID, the token and the service code are sent. ServiceCode uses "%04d", e.g. 3
        // becomes "0003".
        m_request = "<COP>\n" +
                    "  <User>\n" + 
                    "    <ID>" + razerUser.GetId() + "</ID>\n" + 
                    "    <Token>" + razerUser.GetToken() + "</Token>\n" + 
                    "  </User>\n" + 
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" + 
                    "</COP>\n";
        
        // Created here, so GetResponse is never null. The same object is reused if Execute runs
        // again.
        m_response = new GetUserDataResponse();
    }

    /**
     * Gets user data of the authenticated account
     * 
     * @return True if user data was downloaded
     */
    public boolean Execute()
    {
        // Request or parse exceptions are logged and reported as false.
        try
        {
            String result = ExecuteRequest();
            m_response.Parse(result);
            return m_response.IsSucces();
        }
        catch(Exception e)
        {
            Logger.e("GetUserDataRequest", "Execute failed", e);
        }
        
        return false;
    }
    
    public GetUserDataResponse GetResponse() 
    {
        return m_response;
    }
    
    // Protected Methods ===================================================
    
    @Override
    protected String GetUrl()
    {
        // This is the version 5 endpoint. GetUserDataRequestV7 sends the same body to /7/user/get.
        return URL.concat("/5/user/get");
    }
}
