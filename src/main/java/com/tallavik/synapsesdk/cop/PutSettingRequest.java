package com.tallavik.synapsesdk.cop;

import android.util.Base64;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Stores one setting, identified by its name and path together with the project name. The data
 * is sent as Base64 in the Data element; GetSettingRequest later gets a URL to fetch it from.
 */
public class PutSettingRequest extends CopRequest
{
    private CopResponse m_response;

    public PutSettingRequest(IRazerUser razerUser, String path, String name, byte[] data)
    {
        SynapseSDK account = SynapseSDK.GetInstance();
        m_request = "<COP>\n" +
                    "  <User>\n" +
                    "    <ID>" + razerUser.GetId() + "</ID>\n" +
                    "    <Token>" + razerUser.GetToken() + "</Token>\n" +
                    "  </User>\n" +
                    "  <Setting>\n" +
                    "    <Name>" + Sanitize(name) + "</Name>\n" +
                    "    <Path>" + Sanitize(path) + "</Path>\n" +
                    "    <Data>" + Base64.encodeToString(data, Base64.NO_WRAP) + "</Data>\n" +
                    "  </Setting>\n" +
                    "  <Product>\n" +
                    "    <Name>" + Sanitize(account.GetProjectName()) + "</Name>\n" +
                    "    <Version></Version>\n" +
                    "  </Product>\n" +
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                    "</COP>\n";

        m_response = new CopResponse();
    }

    /**
     * @return True if the setting was stored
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
            Logger.e("PutSettingRequest", "Execute failed", e);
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
        return URL.concat("/1/setting/put");
    }
}
