/*
 * Builds and sends a COP request that deletes one stored setting, identified by name and path, for
 * the given user and the SDK's current project. The constructor fixes the body, and Execute posts
 * it and parses the reply into a plain CopResponse. GetResponse exposes that response for error
 * details.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class DeleteSettingRequest extends CopRequest {
    private CopResponse m_response = null;

    public DeleteSettingRequest(IRazerUser user, String path, String name) {
        SynapseSDK synapseSDK = SynapseSDK.GetInstance();

        // Name, path and project name go through Sanitize, while the user's id and token are
        // inserted as given. Data and the product Version are sent as empty elements.
        m_request =
            "<COP>\n" +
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
            "    <Name>" + Sanitize(synapseSDK.GetProjectName()) + "</Name>\n" +
            "    <Version></Version>\n" +
            "  </Product>\n" +
            "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
            "</COP>\n";

        m_response = new CopResponse();
    }

    /**
     * Returns true only when the reply parsed and listed no error codes; exceptions are logged and
     * give false.
     */
    public boolean Execute() {
        boolean result = false;

        try {
            String response = ExecuteRequest();

            m_response.Parse(response);

            result = m_response.IsSucces();
        }
        catch(Exception ex) {
            Logger.e("GetSettingRequest", "Execute failed", ex);
        }

        return result;
    }

    public CopResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/setting/delete";
    }
}
