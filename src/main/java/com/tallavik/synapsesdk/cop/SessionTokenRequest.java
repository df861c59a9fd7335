/*
 * Exchanges a user ID and access token for a login reply from the token endpoint. The constructor
 * builds the body and picks the path from the version. Execute posts the body and parses the
 * result into a LoginResponse, and the unparsed body is kept for callers.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class SessionTokenRequest extends CopRequest
{
    private String m_url;
    private LoginResponse m_response;
    private String m_rawResponse;

    public SessionTokenRequest(String id, String token, int version)
    {
        m_request = "<COP>\n" +
                    "  <User>\n" +
                    "    <ID>" + Sanitize(id) + "</ID>\n" +
                    "    <access-token>" + Sanitize(token) + "</access-token>\n" +
                    "  </User>\n" +
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                    "</COP>\n";

        m_response = new LoginResponse();

        // Versions 7 and 5 both map to the same /5/token/get path.
        switch (version)
        {
        case 7:
            m_url = "/5/token/get";
            break;

        case 5:
            m_url = "/5/token/get";
            break;

        default:
            break;
        }
    }

    public boolean Execute()
    {
        try
        {
            // Storing the raw text first lets callers read it even when parsing throws afterwards.
            m_rawResponse  = ExecuteRequest();
            m_response.Parse(m_rawResponse);
            return m_response.IsSucces();
        }
        catch(Exception ex)
        {
            Logger.e("TokenRequest", "Execute failed", ex);
        }

        return false;
    }

    public LoginResponse GetResponse()
    {
        return m_response;
    }

    public String GetRawResponse()
    {
        return m_rawResponse;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }
}
