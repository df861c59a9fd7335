package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Asks the service for the status of an account merge job.
 */
public class VerifyMergeRequest extends CopRequest {

    private AccountMergeResponse m_response;
	private String m_url;
    /**
     * Creates an instance of the class.
     * @param razerId the Razer ID.
     * @param token the token for the Razer ID.
     * @param jobId the ID of the merge job to verify.
     */
    public VerifyMergeRequest(String razerId, String token, String jobId) {
        // All three caller values pass through Sanitize before being placed in the XML; service
        // code is zero-padded to four digits.
        m_request = "<COP>\n" +
                    "  <User>\n" +
                    "    <ID>" + Sanitize(razerId) + "</ID>\n" +
                    "    <Token>" + Sanitize(token) + "</Token>\n" +
                    "  </User>\n" +
                    "  <merge>\n" +
                    "  <account>\n" +
                    "    <job-id>" + Sanitize(jobId) + "</job-id>\n" +
                    "  </account>\n" +
                    "  </merge>\n" +
                    "  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()) + "</ServiceCode>\n" +
                    "</COP>\n";

        m_response = new AccountMergeResponse();
        // Only the path is stored; GetUrl prefixes it with URL.
        m_url = "/5/accountmerge/get";
    }

    /**
     * Executes the request to the service.
     * @return a boolean value.
     */
    public boolean Execute() {
        // Any exception, including a parse failure, is logged and the method returns false.
        boolean result = false;

        try {
            String response = ExecuteRequest();
            m_response.Parse(response);
            return m_response.IsSucces();
        }
        catch (Exception e) {
            Logger.e(TokenRequest.class.getSimpleName(), "Execute failed", e);
        }

        return result;
    }

    /**
     * Gets the response to the request.
     * @return an instance of a CopResponse subclass representing the response.
     */
    public AccountMergeResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL.concat(m_url);
    }
}
