/*
 * Logs in with a code issued by a third party, sending every value in the request URL rather than
 * in an XML body. The constructor builds the encoded path. Execute fetches it and parses the reply
 * into a LoginResponse, and the raw text is kept for GetRawResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ThirdPartyLoginRequest extends CopRequest
{
    private String m_url;
    private LoginResponse m_response;
    private String m_rawResponse;

    public ThirdPartyLoginRequest(
            String version,
            String thirdPartyCode,
            String thirdPartyName,
            String returnToken,
            String appName)
    {
        // Values go into the path and query URL encoded, and a null becomes
        // "null". Version "1" with code "abc" gives "/razerapi/1/thirdpartycode/abc.xml?...".
        m_url = String.format("/razerapi/%s/thirdpartycode/%s.xml?" +
                "thirdparty_name=%s&return_token=%s&app=%s",
                encode(version), encode(thirdPartyCode), encode(thirdPartyName),
                encode(returnToken), encode(appName));

        m_response = new LoginResponse();
    }

    public boolean Execute()
    {
        try
        {
            m_rawResponse  = ExecuteGetRequest();
            m_response.Parse(m_rawResponse);
            return m_response.IsSucces();
        }
        catch(Exception ex)
        {
            Logger.e("RegisterRequest", "Execute failed", ex);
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

    /**
     * URLEncoder form-encodes a space as +, so each + is swapped for %20. A literal + in the input
     * has already become %2B and is not affected. For example, "a b+c" becomes "a%20b%2Bc".
     */
    private static String encode(String value)
    {
        if (value == null)
        {
            return "null";
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }
}
