package com.tallavik.synapsesdk;

import android.accounts.Account;

import com.tallavik.synapsesdk.cop.LoginResponse;
import com.tallavik.synapsesdk.cop.Token;

/**
 * The <code>RazerUser</code> class is the default implementation of an 
 * <code>IRazerUser</code>, which is used to represent a user who has logged in 
 * to Razer Synapse. Its constructors are package-private, so an instance of this
 * class is obtained by authenticating successfully at some part of the framework.
 */
public class RazerUser implements IRazerUser {
	
	private String m_id;
	private String m_token;
	private String m_username;
	private String m_serverIp;
	private Account m_account;
	private Token m_oauth_token;
	
	/**
	 * Initializes a new instance of the RazerUser class. Note: use of this 
	 * constructor outside of this framework is discouraged.
	 * 
	 * @param token    The token.
	 * @param user_id  The user id.
	 * @param account  The account.
	 */
	RazerUser(String token, String user_id, Account account){
		// Account must not be null, since the username comes from account.name. Server IP and
		// OAuth token stay null with this constructor.
		m_id = user_id;
		m_token = token;
		m_username = account.name;
		m_account = account;
		m_oauth_token = null;
	}

	/**
	 * Initializes a new instance of the RazerUser class. Note: use of this 
	 * constructor outside of this framework is discouraged.
	 * 
	 * @param loginResponse  The Login Response.
	 * @param username  The username used.
	 * @param oauthToken  The OAuth token.
	 */
    RazerUser(LoginResponse loginResponse, String username, Token oauthToken) {
		// This constructor leaves the Account null. The server IP is taken from the response's
		// request status, which must be present.
		m_id = loginResponse.GetServerId();
		m_token = loginResponse.GetToken();

		m_serverIp = loginResponse.GetRequestStatus().Server;
		m_username = username;
		m_oauth_token = oauthToken;
	}	

	/**
	 * Gets the id which is the unique identifier for this user.
	 * 
	 * @return The user id.
	 */
	@Override
	public String GetId() {
		return m_id;
	}

	/**
	 * Gets the cached token obtained at the time of the last successful 
	 * user-password authentication.
	 * 
	 * @return The token.
	 */
	@Override
	public String GetToken() {
		return m_token;
	}

	/**
	 *  Gets the username (or ID) that the user logged in with. This is not 
	 *  necessarily the email address.
	 *  
	 * @return The username.
	 */
	@Override
	public String GetUsername() {
		return m_username;
	}
	
	/**
	 * Gets the server ip that the user is connected to.
	 * 
	 * @return The server ip.
	 */
	@Override
	public String GetServerIp() {
		return m_serverIp;
	}

	/**
	 * Gets the account that corresponds to this user.
	 * 
	 * @return The account.
	 */
	@Override
	public Account GetAccount() {
		return m_account;
	}

	/**
	 * Determines if this user is online, i.e. the token is not "Offline".
	 * @return <code>True</code> if this user is online; else, <code>False</code>.
	 */
	@Override
	public boolean IsOnline() {
		// The literal token "Offline" marks an offline user. m_token must not be null, or this
		// throws.
		return !m_token.equals("Offline");
	}

	public Token GetOAuthToken() {
		return m_oauth_token;
	}
}
