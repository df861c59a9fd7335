/*
 * Builds and sends the COP request that merges a secondary account into a primary one, then parses
 * the reply. The constructor fixes the XML body and the endpoint path. Execute posts the body
 * through CopRequest.ExecuteRequest and fills the AccountMergeResponse, and GetResponse exposes
 * that response afterwards. Its fields therefore only hold reply data once Execute has run.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Merge accounts
 */
public class AccountMergeRequest extends CopRequest {
    private AccountMergeResponse m_response = null;
    private String m_url = null;

    public AccountMergeRequest(String secondaryId, String secondaryToken, String primaryId, String primaryToken) {
        // The primary credentials go in User and the secondary ones under merge/account, all four
        // escaped with Sanitize. The service code is zero-padded to four digits; for example, 42
        // becomes 0042.
        m_request =
                "<COP>\n" +
                "  <User>\n" +
                "    <ID>" + Sanitize(primaryId) + "</ID>\n" +
                "    <Token>" + Sanitize(primaryToken) + "</Token>\n" +
                "  </User>\n" +
                "  <merge>\n" +
                "  <account>\n" +
                "    <ID>" + Sanitize(secondaryId) + "</ID>\n" +
                "    <Token>" + Sanitize(secondaryToken) + "</Token>\n" +
                "  </account>\n" +
                "  </merge>\n" +
                "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                "</COP>\n";

        m_response = new AccountMergeResponse();
        m_url = "/5/accountmerge/put";
    }

    /**
     * Returns false instead of throwing when sending or parsing fails; the logged exception is the
     * only trace of the cause.
     */
    public boolean Execute() {
        boolean result = false;

        try {
            String response = ExecuteRequest();

            m_response.Parse(response);

            result = m_response.IsSucces();
        }
        catch(Exception ex) {
            Logger.e("TokenRequest", "Execute failed", ex);
        }

        return result;
    }

    public AccountMergeResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL + m_url;
    }

}
