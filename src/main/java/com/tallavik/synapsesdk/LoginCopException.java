package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.LoginResponse;

public class LoginCopException extends CopException
{
    private String m_registrationKey;
	
	/**
	 * The registration key is copied from the response when the exception is built.
	 */
	public LoginCopException(LoginResponse response)
    {
        super(response);
        m_registrationKey = response.GetRegistrationKey();
    }

    /// <summary>
    /// Gets the token that should be used if the user needs access to an
    /// activation endpoint
    /// </summary>
    /// <returns>The activation token</returns>
    public String GetRegistrationKey()
    {
      return m_registrationKey;
    }
}
