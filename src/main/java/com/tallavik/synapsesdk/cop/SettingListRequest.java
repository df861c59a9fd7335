/*
 * Requests the list of stored settings for a path and name, scoped to the app's project name from
 * SynapseSDK. The body carries empty Data and Version elements. Execute posts it to
 * /1/settingslist/get and parses the reply into a SettingListResponse, whose settings are then
 * read through GetResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class SettingListRequest extends CopRequest
{

    private SettingListResponse m_response;

    /**
     * The user ID and token are written as given, while the name, path and project name go through
     * Sanitize.
     */
    public SettingListRequest(IRazerUser user, String path, String name)
    {
        SynapseSDK sdkInstance = SynapseSDK.GetInstance();
        m_request = "<COP>\n" +
                    "  <User>\n" +
                    "    <ID>" + user.GetId() + "</ID>\n" +
                    "    <Token>" + user.GetToken() + "</Token>\n" +
                    "  </User>\n" +
                    "  <Setting>\n" +
                    "    <Name>" + Sanitize(name) + "</Name>\n" +
                    "    <Path>" + Sanitize(path) + "</Path>\n" +
                    "    <Data></Data>\n" +
                    "  </Setting>\n" +
                    "  <Product>\n" +
                    "    <Name>" + Sanitize(sdkInstance.GetProjectName())+ "</Name>\n" +
                    "    <Version></Version>\n" +
                    "  </Product>\n" +
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                    "</COP>\n";

        m_response = new SettingListResponse();
    }

    /**
     * Any exception is logged and yields false. The settings list stays null if parsing never
     * started.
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
            Logger.e("SettingListRequest", "Execute failed", ex);
        }

        return false;
    }

    public SettingListResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/settingslist/get");
    }
}
