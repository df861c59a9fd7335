package com.tallavik.synapsesdk;

import android.accounts.Account;

import com.tallavik.synapsesdk.cop.Token;

/**
 * The <code>IRazerUser</code> interface represents the basic properties that every
 * implementation of a <code>RazerUser</code> should be able to provide.
 */
public interface IRazerUser {

	/**
	 * Gets the id which is the unique identifier for this user.
	 * 
	 * @return The user id.
	 */
	String GetId();

	/**
	 * Gets the cached token obtained at the time of the last successful 
	 * user-password authentication.
	 * 
	 * @return The token.
	 */
	String GetToken();

	/**
	 *  Gets the username (or ID) that the user logged in with. This is not 
	 *  necessarily the email address.
	 *  
	 * @return The username.
	 */
	String GetUsername();
	
	/**
	 * Gets the server ip that the user is connected to.
	 * 
	 * @return The server ip.
	 */
	String GetServerIp();

	/**
	 * Gets the account that corresponds to this user.
	 * 
	 * @return The account.
	 */
	Account GetAccount();

	/**
	 * Determines if this user is online.
	 * @return <code>True</code> if this user is online; else, <code>False</code>.
	 */
	boolean IsOnline();

	/**
	 * RazerUser returns null here, and from GetServerIp, when it was built from a token and
	 * Account. Only the login-response constructor sets both values.
	 */
	Token GetOAuthToken();
}
