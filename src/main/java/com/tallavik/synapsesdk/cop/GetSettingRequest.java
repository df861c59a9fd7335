/*
 * Fetches one stored user setting from the COP setting endpoint, identified by name and path under
 * the current project's product name. The constructor builds the XML body and a fresh
 * GetSettingResponse. Execute posts the body with the inherited ExecuteRequest, feeds the reply
 * text to the response's parser and reports its success flag. After that, the response object
 * holds the setting's fields.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class GetSettingRequest extends CopRequest
{
    private GetSettingResponse m_response;
    
    public GetSettingRequest(IRazerUser razerUser, String path, String name)
    {
        // The project name and the service code both come from the SynapseSDK singleton, so it
        // must be set up before this constructor runs.
        SynapseSDK account = SynapseSDK.GetInstance();
        // Name, path and project name pass through Sanitize before insertion, while ID and token
        // are inserted unchanged. Data and Version are sent as empty elements.
        m_request = "<COP>\n" + 
                    "  <User>\n" + 
                    "    <ID>" + razerUser.GetId() + "</ID>\n" + 
                    "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                    "  </User>\n" + 
                    "  <Setting>\n" + 
                    "    <Name>" + Sanitize(name) + "</Name>\n" + 
                    "    <Path>" + Sanitize(path) + "</Path>\n" + 
                    "    <Data></Data>\n" + 
                    "  </Setting>\n" + 
                    "  <Product>\n" + 
                    "    <Name>" + Sanitize(account.GetProjectName()) + "</Name>\n" + 
                    "    <Version></Version>\n" + 
                    "  </Product>\n" + 
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" + 
                    "</COP>\n";
        
        m_response = new GetSettingResponse();
    }

    /**
     * Gets single user setting from COP.
     * 
     * @return True if the response was parsed and reported success, false otherwise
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
            Logger.e("GetSettingRequest", "Execute failed", e);
        }
        
        // False covers both an unsuccessful reply and any exception, which is logged first.
        return false;
    }
    
    public GetSettingResponse GetResponse()
    {
        return m_response;
    }

    // Protected Methods ===================================================

    @Override 
    protected String GetUrl()
    {
        return URL.concat("/1/setting/get");
    }
}
