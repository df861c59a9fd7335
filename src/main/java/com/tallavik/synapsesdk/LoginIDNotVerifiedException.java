package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.LoginResponse;

/**
 * The <code>LoginIDNotVerifiedException</code> is thrown by an attempt 
 * to login with credentials that have not been successfully verified.
 */
public class LoginIDNotVerifiedException extends LoginCopException 
{

	/**
	 * Fixed serialization id. Changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -950171774250886835L;
	
	public LoginIDNotVerifiedException(LoginResponse response) {
		super(response);
	}

}
