package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.CopResponse;

/**
 * Thrown when a COP request fails. The message is the Status message of the reply.
 */
public class CopException extends Exception
{
    /**
     * Error codes of the COP RequestStatus/ErrorList.
     */
    public enum CopError
    {
        AUTHENTICATION_FAILED(4003);

        private final int m_errorCode;

        private CopError(int errorCode)
        {
            m_errorCode = errorCode;
        }

        public int GetErrorCode()
        {
            return m_errorCode;
        }
    }

    public CopException(CopResponse response)
    {
        super(response.GetStatus().Message);
    }
}
