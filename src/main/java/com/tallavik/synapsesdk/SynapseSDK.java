package com.tallavik.synapsesdk;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tallavik.synapsesdk.cop.CheckRazerIdRequest;
import com.tallavik.synapsesdk.cop.CopRequest;
import com.tallavik.synapsesdk.cop.OAuthRequest;
import com.tallavik.synapsesdk.cop.Token;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Main SDK library
 */
public class SynapseSDK {
	
	/**
	 * Identify a v5 API call
	 */
	public static final int API_VERSION_V5 = 5;
	
	/**
	 * Identify a v7 API call
	 */
	public static final int API_VERSION_V7 = 7;
	
	/**
	 * This is the current version of the SDK.
	 */
	public static final String SDK_VERSION 	= "0.9.1.3";
	
	/**
	 * This is the apiVersion to use for login. (5 or 7)
	 */
	private int apiVersion = API_VERSION_V5;
	
	/**
	 * TAG for logging
	 */
	public static final String TAG	= "SynapseSDK";
	
	/**
	 * Singleton instance of the SDK class
	 */
	private static SynapseSDK instance;	
	
	/**
	 * Private data members
	 */	
	private int m_serviceCode;
	private String m_projectName;	
	
	/**
	 * AUTHENTICATOR_VERSION
	 */
	public static String AUTHENTICATOR_VERSION;
	
	/**
	 * Reference to Application Context
	 */
	public static Context AppContext;	
	
	/**
	 * Attribute to hold the authenticator in use
	 */
	IAuthenticator authenticator = null;
	
	private String m_clientId = null;
	private String[] m_scopes = null;
	
	/**
	 * Constructor
	 * @param appCtx Application context
	 * @param serviceCode Unique service code
	 * @param projectName Project name that is unique to your application
	 * @param authenticatorType Type of authenticator to use
	 */
	private SynapseSDK(Context appCtx, int serviceCode, String projectName, AuthenticatorType authenticatorType)
	{		
		// AppContext is static, so this assignment is seen process-wide; isConnected overwrites it
		// later.
		AppContext 		= appCtx;

		m_serviceCode 	= serviceCode;
		m_projectName 	= projectName;
		
		// create authenticator
		authenticator = AuthenticatorFactory.getInstance(appCtx, serviceCode, authenticatorType);
		
		// initialize the user agent info
		ServerUtility.setUserAgentInfo();
				
		// This must come after the authenticator is assigned. GetAuthenticatorVersion checks
		// HasAuthenticator, which returns false while the field is still null.
		GetAuthenticatorVersion();
		
		String version;
		// The app's versionName is only logged. If the lookup fails, "unknown" is logged instead
		// and construction carries on.
		try {
			version = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    	Logger.e(TAG, "Failed to retrieve package version", e);
	    	version = "unknown";
	    }

		Logger.i(TAG, "*** Session Start ***");
		Logger.i(TAG, "* Service Code: " + Integer.toString(serviceCode));
		Logger.i(TAG, "* Project:      " + projectName);
		Logger.i(TAG, "* Version:      " + version);
		Logger.i(TAG, "* SDK Version:  " + SDK_VERSION);		
	}

	/**
	 * returns the current apiVersion to be used for login
	 * as set by constructor GetInstance or setApiVersion
	 * @return
	 */
	public int getApiVersion() {
		return apiVersion;
	}

	/**
	 * Sets the apiVersion during future logins
	 * @param apiVersion
	 */
	public void setApiVersion(int apiVersion) {
		// There is no range check. Any int is stored and passed to the Login and TryAutoLogin
		// calls, though only 5 and 7 have constants.
		this.apiVersion = apiVersion;
	}

	/**
	 * Retrieves singleton instance of the API using default values
	 * @param appCtx Application context
	 * @param serviceCode Service code
	 * @param projectName Name of the project
	 * @return
	 */
	@Deprecated
	public static SynapseSDK GetInstance(Context appCtx, int serviceCode, String projectName)
	{		
		// The first call wins. Once an instance exists these arguments are ignored, and this
		// overload always builds a COMMS authenticator.
		if (instance == null)
		{
			instance = new SynapseSDK(appCtx, serviceCode, projectName, AuthenticatorType.COMMS);
		}
		
		return instance;
	}
	
	/**
	 * Retrieves singleton instance of the API using the given values
	 * @param appCtx Application context
	 * @param serviceCode Service code
	 * @param projectName Name of the project
	 * @param apiServer COP Server
	 * @param oAuthServer oAuth server
	 * @param APIUserAgent User Agent string
	 * @param clientId oAuth client id
	 * @param scopes oAuth scopes
	 * @param type API customer
	 * @param apiVersion version
	 * @return
	 */
	public static SynapseSDK GetInstance(Context appCtx, int serviceCode, String projectName, 
			String apiServer, String oAuthServer, String APIUserAgent, String clientId, 
			String[] scopes, AuthenticatorType type, int apiVersion)
	{		
		// Only the first call configures the SDK. Later calls return the existing instance without
		// applying any of these values, apiVersion included.
		if (instance == null)
		{
			instance = new SynapseSDK(appCtx, serviceCode, projectName, type);
			// These setters write static fields on the request classes, so they apply to every
			// request in the process. They run after the constructor, which therefore sees
			// whatever values those fields already held.
			instance.SetServerAddress(apiServer);
			instance.SetUserAgent(APIUserAgent);
			instance.SetOAuthInfo(clientId, scopes);
			instance.SetoAuthAddress(oAuthServer);
			instance.setApiVersion(apiVersion);
		}
		
		return instance;
	}
	
	/**
	 * Retrieves singleton instance of the API
	 * @return
	 */
	public static SynapseSDK GetInstance() 
	{
		// Null until one of the configuring overloads has run.
		return instance;
	}

	/**
	 * Sets the server address. Only change this when using dev servers.
	 * @param url
	 */
	public void SetServerAddress(String url)
	{
		// This is a static field, so it changes the server for every later request, not just for
		// this instance.
		CopRequest.URL = url;
	}

	/**
	 * Gets the URL of the server we are using.
	 * @return server url
	 */
	public String GetServerAddress() {
		return CopRequest.URL;
	}
	
	/**
	 * Sets the oauth server address. Only change this when using dev servers.
	 * @param url
	 */
	public void SetoAuthAddress(String url)
	{
		// This is a static field shared by every OAuth request in the process.
		OAuthRequest.URL = url;
	}
	/**
	 * Gets the url of the oauth server we are using.
	 * @return oauth server url
	 */
	public String GetoAuthAddress() {
		return OAuthRequest.URL;
	}

	/**
	 * Sets the User Agent. Only change this when using dev servers.
	 * @param userAgent user agent to use rather than the standard one
	 */
	public void SetUserAgent(String userAgent)
	{
		CopRequest.USER_AGENT = userAgent;
	}
	
	/**
	 * Gets the user agent
	 * @return
	 */
	public String GetUserAgent() {
		return CopRequest.USER_AGENT;
	}

	/**
	 * Retrieves the service code that was initialized
	 * @return
	 */
	public int GetServiceCode() {
		return m_serviceCode;
	}
	
	/**
	 * Retrieves the project name that was initialized
	 * @return
	 */
	public String GetProjectName() {
		return m_projectName;
	}

	/**
	 * To be used by the developer to determine whether authenticator is available on the device
	 * otherwise if HasAuthenticator is false then use TryAutoLogin(non act) method
	 * @return true if has authenticator, else false
	 */
	public boolean HasAuthenticator() {
		// A null authenticator counts as none. Every authenticator-backed method below then does
		// nothing, or returns null, false or FAILED, without throwing.
		if (authenticator == null) {
			return false;
		} else {
			return authenticator.HasAuthenticator();
		}
	}

	/**
	 * Retrieves the authenticator version
	 */
	private void GetAuthenticatorVersion() {
		if (!HasAuthenticator())
			return;
	
		authenticator.GetAuthenticatorVersion();
	}

	/**
	 * Set the icon to use for the authenticator
	 * @param resourceId ID of the icon to use.
	 */
	public void SetAuthenticatorIcon(int resourceId)
	{
		if (!HasAuthenticator())
			return;
		
		authenticator.SetAuthenticatorIcon(resourceId);
	}
	
	/**
	 * Set the icon to use for the authenticator
	 * @param bmp Bitmap to use for the icon
	 */
	public void SetAuthenticatorIcon(Bitmap bmp)
	{
		if (!HasAuthenticator())
			return;
		
		authenticator.SetAuthenticatorIcon(bmp);
	}

	/**
	 * Retrieves a list of accounts that are registered with the authenticator
	 * @return
	 */
	public Account[] GetAccounts() {
		// Returns null, not an empty array, when there is no authenticator.
		if (!HasAuthenticator())
			return null;
		
		return authenticator.GetAccounts();
	}

	/**
	 * Invoke the authenticator to add a new account
	 * @param activity
     * @throws OperationCanceledException throws exception if operation is cancelled
     * @throws AuthenticatorException throws exception if authentication fails
     * @throws IOException throw exception if IO error occurs
     */
	public void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException {
		if (!HasAuthenticator())
			return;
		
		authenticator.AddAccount(activity);
	}

	/**
	 * Attempts to log in using the given authenticator account
	 * @return true if successful, otherwise false
     * @throws OperationCanceledException throws exception if operation is cancelled
     * @throws AuthenticatorException throws exception if authentication fails
     * @throws IOException throw exception if IO error occurs
     */
	public boolean Login(Account account, Activity activity) throws OperationCanceledException, AuthenticatorException, IOException {
		if (!HasAuthenticator())
			return false;
		
		return authenticator.Login(account, activity);
	}

	/**
	 * Checks if the "RazerId" name is available
	 * @return true if available, otherwise false
	 */
	public boolean RazerIdAvailable(String razerId)
	{
		return CheckRazerIdRequest.getInstance().CheckRazerId(razerId);
	}

	/**
	 * Register using only the Razer ID and Password
	 * @param razerId Razer ID
	 * @param password Password
	 * @return the new Razer ID
	 * @throws AuthenticationException
	 */
	public String Register(String razerId, String password) throws AuthenticationException
	{
		return Authentication.getIntance().Register(razerId, password);
	}
	public void resetPassword(String emailId) throws CopException
	{
		Authentication.getIntance().resetPassword(emailId);
	}
	/**
	 * Register using the Razer ID, Password, FirstName, LastName and Country Code
	 * @param razerId Razer ID
	 * @param password Password
	 * @param firstName User's first name
	 * @param lastName User's last name
	 * @param countryCode Country code
	 * @throws AuthenticationException
	 */
	public void Register(String razerId, String password, String firstName, String lastName, String countryCode) throws AuthenticationException
	{		
		// This overload discards the registration result. The two-argument and SignupRequest forms
		// return it.
		Authentication.getIntance().Register(razerId, password, firstName, lastName, countryCode);
	}

	/**
	 * Register using the Razer ID, Password, and LoginIds etc...
	 */
	public String Register(SignupRequest signupReq) throws AuthenticationException {
		return Authentication.getIntance().Register(signupReq);
	}

	/**
	 * This call logins the user and tries to load or revive the authentication token.
	 * @param username username
	 * @param password password
	 * @throws AuthenticationException Whenever the login failed.
	 * @throws LoginIDNotVerifiedException
	 */
	public void Login(String username, String password, boolean autoLogin) throws AuthenticationException, LoginIDNotVerifiedException 
	{
		// Uses the apiVersion held by this instance, V5 unless changed.
		Authentication.getIntance().Login(username, password, autoLogin, apiVersion);
	}
	
	/**
	 * Log in using the specified login type
	 * @param username
	 * @param password
	 * @param loginType Type of the LoginId that will be used
	 * @param autoLogin whether this login should be stored
	 * @throws AuthenticationException
	 */
	public void Login(String username, String password, LoginType loginType, boolean autoLogin) throws AuthenticationException
	{	
		Authentication.getIntance().Login(username, password, loginType, autoLogin, apiVersion);
	}

	/**
	 * Reloads the user profile using the username and token
	 * Throws exception if login failed
	 * @throws AuthenticationException
	 * @throws NotLoggedInException
	 * @throws LoginIDNotVerifiedException
	 */
	public void Login(String username, String password, Token oldToken) throws AuthenticationException, NotLoggedInException, LoginIDNotVerifiedException
	{
		Authentication.getIntance().Login(username, password, oldToken, apiVersion);
	}
	
	/**
	 * Perform a logout from COP
	 */
	public void Logout()
	{
		try
		{
			// If no session is loaded, isValidSessionToken first tries an auto login so that a
			// server-side logout can be sent. Any exception from that or from the logout is
			// ignored.
			if(isValidSessionToken()){
				Authentication.getIntance().Logout();
			}
		}
		catch (Exception e)
		{	
		}

		// Runs whether or not the remote logout succeeded, so local credentials are dropped in
		// every case.
		ClearSavedCredentials();
	}

	/**
	* Tries to auto log into COP using the authenticator account, or from the SDK storage
	* @param activity Activity from where the account picker will be shown, or null
	* @return true on success, otherwise false
	* @throws LoginIDNotVerifiedException
	*/
	public boolean TryAutoLogin(Activity activity) throws LoginIDNotVerifiedException {
		// When offline, no login is attempted and the result is false. A null activity or a
		// missing authenticator falls back to the stored-token path.
		if (Utility.isConnected(AppContext)) {
			if (activity != null && HasAuthenticator())
				return authenticator.TryAutoLogin(activity);
			else
				return TryAutoLogin();
		} else {
			return false;
		}
	}
	
	/**
	 * Reloads the user profile using a saved token in the device's app data.
	 * Returns false when not logged in, true on success or on an IO error.
	 * @return
	 * @throws LoginIDNotVerifiedException
	 */
	public boolean TryAutoLogin() throws LoginIDNotVerifiedException 
	{
		try {

			// Reads the version from the singleton, not from this object. The two are the same
			// object when the SDK was built through GetInstance.
			return Authentication.getIntance().TryAutoLogin(GetInstance().getApiVersion());

		} catch (NotLoggedInException ex) {

			ex.printStackTrace();
			return false;

		}catch (IOException ex) {

			ex.printStackTrace();
			// An IO error counts as success. Callers such as the token-retry paths below therefore
			// go ahead with their request.
			return true;
		}
	}

	public void ClearSavedCredentials() {

		// Clears SDK-stored, SSO and OAuth credentials first. The authenticator's own copy is
		// cleared only when an authenticator exists.
		Authentication.getIntance().ClearSavedCredentials();
		Authentication.getIntance().clearSSOCredentials();
		Authentication.getIntance().clearOAuthCredentials();

		if(HasAuthenticator()) {
			authenticator.ClearSavedCredentials();
		}
	}	
	
	/**
	 * Returns the URL for resetting a password
	 * @return
	 */
	public String GetPasswordResetUrl()
	{
		// Built by plain concatenation with no encoding. With locale string L and service code 12,
		// the result is CopRequest.URL + "/requestreset?l=L&s=12". CopRequest.URL must be set,
		// because concat on a null receiver throws NullPointerException.
		String url = CopRequest.URL.concat("/requestreset") + "?l=" + Utilities.GetLocaleString() + "&s=" + m_serviceCode;
		
		return url;
	}

	/**
	 * Perform a password change.
	 * @param oldPassword Old password to change
	 * @param newPassword New password
	 * @param confirmPassword Confirmation password
	 * @throws NotLoggedInException
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	public void ChangePassword(String oldPassword, String newPassword, String confirmPassword) throws NotLoggedInException, CopException, InvalidTokenException
	{
		// This pattern is shared by the session-bound calls below. Nothing is sent without a
		// session, which may come from an auto login. On InvalidTokenException the token is
		// reloaded with TryAutoLogin() and the call is repeated once. A second
		// InvalidTokenException propagates. If the reload returns false, the exception is
		// swallowed and the method returns without acting.
		if(isValidSessionToken()){
			try
			{
				Authentication.getIntance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, confirmPassword);
			}
			catch(InvalidTokenException e)
			{
				// The retry calls GetCurrentUser again rather than reusing the value from the
				// first attempt.
				if(TryAutoLogin())
					Authentication.getIntance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, confirmPassword);
			}
		}
	}

	/**
	 * Adds a new LoginId to the Cop database
	 * @param loginId
	 * @param loginType
	 * @throws CopException
	 * @throws NotLoggedInException
	 * @throws InvalidTokenException
	 */
	public void AddLoginId(String loginId, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				Authentication.getIntance().AddLoginId(loginId, loginType);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					Authentication.getIntance().AddLoginId(loginId, loginType);
			}	
		}
	}

	/**
	 * Removes a LoginId from the Cop database
	 * @param loginId
	 * @param loginType
	 * @throws CopException
	 * @throws NotLoggedInException
	 * @throws InvalidTokenException
	 */
	public void RemoveLoginId(String loginId, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				Authentication.getIntance().RemoveLoginId(loginId, loginType);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					Authentication.getIntance().RemoveLoginId(loginId, loginType);
			}
		}
	}
	
	/**
	 * Gets the RazerUser object of the user logged in 
	 * @return
	 */
	public RazerUser GetCurrentUser()
	{
		// Cast to RazerUser. A current user of another IRazerUser type would throw
		// ClassCastException.
		return (RazerUser) Authentication.getIntance().GetCurrentUser();
	}

	/**
	 * Returns whether a user is currently logged in.
	 * @return
	 */
	public boolean IsLoggedin()
	{
		return Authentication.getIntance().isLoggedin();
	}
	
	/**
	 * Returns whether the refresh token of the current token is valid
	 * @return
	 */
	public boolean isValidRefreshToken()
	{
		return Authentication.getIntance().isValidRefreshToken(Authentication.getIntance().getToken());
	}

    /**
     * Refreshes the access Token using the refresh Token
     * @param activity Activity object to provide context for this method
     * @return
     */
    public RefreshTokenResponse RefreshToken(Activity activity)
    {
        // The activity is not used; this behaves exactly like RefreshToken().
        return RefreshToken();
    }

    public RefreshTokenResponse RefreshToken()
    {
        // Without an authenticator there is no refresh path, so the result is FAILED.
        if (!HasAuthenticator())
            return RefreshTokenResponse.FAILED;

        return authenticator.RefreshToken();
    }

	/**
	 * Call this method if updating an existing account's password, to confirm the new password to be used
	 * Otherwise if only changing password then use method call ChangePassword(Activity activity)
	 * @param activity
	 * @param serverPassword
	 * @return true if successful, otherwise false
	 */
	public boolean ConfirmCredentials(Activity activity, String serverPassword) {
		if (!HasAuthenticator())
			return false;

		return authenticator.ConfirmCredentials(activity, serverPassword);
	}

	/**
	 * Call this method if changing password then this method
	 * @param activity
	 * @throws NotLoggedInException
	 * @throws OperationCanceledException
	 * @throws AuthenticatorException
	 */
	public void ChangePassword(Activity activity) throws NotLoggedInException,
			OperationCanceledException, AuthenticatorException, IOException {
		if (!HasAuthenticator())
			return;
		
		authenticator.ChangePassword(activity, GetCurrentUser());
	}	 
	
	/**
	 * Retrieves the User Profile object
	 * @return
	 * @throws NotLoggedInException
	 * @throws CopException
	 */
	public UserProfile GetUserProfile() throws NotLoggedInException, CopException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
			}
		}
		// Null means either that no session could be established or that the reload after an
		// invalid token returned false.
		return null;
	}

	/**
	 * Retrieves the list of saved UserData
	 * @return
	 * @throws CopException
     * @throws NotLoggedInException
	 */
	public UserData GetUserData() throws CopException, NotLoggedInException, InvalidTokenException {
		// The current user is resolved once, before any retry; see GetUserData(IRazerUser).
		return GetUserData(GetCurrentUser());
	}

	/**
	 * Retrieves the list of saved UserDataList V7
	 * @return
	 * @throws CopException
	 * @throws NotLoggedInException
	 * @throws InvalidTokenException
	 */
	public UserDataV7 GetUserDataV7() throws CopException, NotLoggedInException, InvalidTokenException {
		return GetUserDataV7(GetCurrentUser());
	}

	/**
	 * Deletes the specified profile based on the profile name
	 * @param profileName
	 * @throws NotLoggedInException
	 * @throws CopException
     * @throws InvalidTokenException
	 */
	public void DeleteUserProfile(String profileName) throws NotLoggedInException, CopException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), profileName);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), profileName);
			}
		}
	}
	
	/**
	 * Modifies a user profile
	 * @param profile UserProfile object
	 * @throws NotLoggedInException
	 * @throws CopException
     * @throws InvalidTokenException
	 */
	public void PutUserProfile(UserProfile profile) throws NotLoggedInException, CopException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), profile);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), profile);
			}
		}
	}
	
	/**
	 * Modifies the UserData
	 * @param data
	 * @throws NotLoggedInException
	 * @throws CopException
     * @throws InvalidTokenException
	 */
	public void PutUserData(UserData data) throws NotLoggedInException, CopException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), data);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), data);
			}
		}
	}

	/**
	 * Put V7 userdata
	 * @param defaultApp
	 * @param categoryName
	 * @param data
	 * @throws NotLoggedInException
	 * @throws CopException
	 * @throws InvalidTokenException
	 */
	public void PutUserDataV7(String defaultApp, String categoryName, UserDataV7 data) throws NotLoggedInException, CopException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				UserProfileProcessor.getInstance().PutUserDataV7(GetCurrentUser(), defaultApp, categoryName, data);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					UserProfileProcessor.getInstance().PutUserDataV7(GetCurrentUser(), defaultApp, categoryName, data);
			}
		}
	}
	
	/**
	 * Saves a value in storage
	 * @param key
	 * @param subKey
	 * @param value
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public void SetSetting(String key, String subKey, String value) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				Storage.SetSetting(key, subKey, value);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				Storage.SetSetting(key, subKey, value);
			}
		}
	}

	/**
	 * Saves a binary value in storage
	 * @param key
	 * @param subKey
	 * @param value
	 * @throws CopException
	 * @throws NotLoggedInException
	 * @throws InvalidTokenException
	 */
	public void SetSetting(String key, String subKey, byte[] value) throws CopException, NotLoggedInException, InvalidTokenException {
		if (isValidSessionToken()) {
			try {
				Storage.SetSetting(key, subKey, value);
			} catch (InvalidTokenException e) {
				if (TryAutoLogin())
				Storage.SetSetting(key, subKey, value);
			}
		}
	}
	
	/**
	 * Saves an integer value in storage
	 * @param key
	 * @param subKey
	 * @param value
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public void SetSetting(String key, String subKey, int value) throws CopException, NotLoggedInException, InvalidTokenException, IOException {
		if(isValidSessionToken()){
			try
			{
				Storage.SetSetting(key, subKey, value);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				Storage.SetSetting(key, subKey, value);
			}
		}
	}

	/**
	 * Deletes a value from storage
	 * @param key
	 * @throws NotLoggedInException
     * @throws CopException
     * @throws InvalidTokenException
	 */
	public void DeleteSetting(String key, String subKey) throws NotLoggedInException, CopException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				Storage.DeleteSetting(key, subKey);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					Storage.DeleteSetting(key, subKey);
			}
		}
	}
	
	/**
	 * Retrieves a string from storage
	 * @param key
	 * @return
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public String GetSettingAsString(String key, String subKey) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return Storage.GetSettingAsString(key, subKey);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				return Storage.GetSettingAsString(key, subKey);
			}
		}
		return null;
	}

	/**
	 * Retrieves a binary value from storage
	 * @param key
	 * @param subKey
	 * @return
	 * @throws CopException
	 * @throws NotLoggedInException
	 * @throws InvalidTokenException
	 */
	public byte[] GetSettingAsBytes(String key, String subKey) throws CopException, NotLoggedInException, InvalidTokenException {
		if (isValidSessionToken()) {
			try {
				return Storage.GetSettingAsBytes(key, subKey);
			} catch (InvalidTokenException e) {
				if (TryAutoLogin())
					return Storage.GetSettingAsBytes(key, subKey);
			}
		}
		// Null here cannot be told apart from a missing value returned by Storage.
		return null;
	}
	
	/**
	 * Retrieves an integer from storage
	 * @param key
	 * @return
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public int GetSettingAsInt(String key, String subKey) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return Storage.GetSettingAsInt(key, subKey);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				return Storage.GetSettingAsInt(key, subKey);
			}
		}
		// Zero is also returned when no session exists, so it cannot be told apart from a stored
		// 0.
		return 0;
	}

    public SettingData GetSetting(String key, String subKey) throws NotLoggedInException, InvalidTokenException, LoginIDNotVerifiedException, IOException {
        if(isValidSessionToken()){
            try
            {
                return Storage.GetSettingNew(key, subKey);
            }
            catch(InvalidTokenException e)
            {
                if(TryAutoLogin())
                    return Storage.GetSettingNew(key, subKey);
            }
        }

        // Null when no session could be established or when the reload after an invalid token
        // returned false.
        return null;
    }

	/**
	 * Retrieve the list of settings saved in the user's account
	 * @param key
	 * @param uid
	 * @return
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public List<Setting> GetSettingList(String key, String uid) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return Storage.GetSettingList(key, uid);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				return Storage.GetSettingList(key, uid);
			}
		}
		return null;
	}	
	
	/**
	 * Submits the feedback
	 * @param category
	 * @param title
	 * @param desc
	 * @param includeLogs
	 * @return
	 */
	public long SubmitFeedback(Feedback.Category category, String title, String desc, boolean includeLogs)
	{
		return SubmitFeedback(category, title, desc, includeLogs, null, null);
	}
	
	/**
	 * Submits the feedback
	 * @param category
	 * @param title
	 * @param desc
	 * @param includeLogs
	 * @param supportLink
	 * @return
	 */
	public long SubmitFeedback(Feedback.Category category, String title, String desc, boolean includeLogs, String supportLink)
	{
		return SubmitFeedback(category, title, desc, includeLogs, supportLink, null);
	}
	
	/**
	 * Submits the feedback
	 * @param category
	 * @param title
	 * @param desc
	 * @param includeLogs
	 * @param supportLink
	 * @param files
	 * @return
	 */
	public long SubmitFeedback(Feedback.Category category, String title, String desc, boolean includeLogs, String supportLink, List<File> files)
	{
		Feedback feedback = new Feedback();

		feedback.FeedbackCategory = category;
		feedback.Title = title;
		feedback.Description = desc;
		
		// A null link leaves SupplementalData at whatever Feedback starts with. Files are passed
		// through as given, null included.
		if(supportLink != null) {
			feedback.SupplementalData = supportLink;
		}
		
		feedback.IncludeLogs = includeLogs;
		feedback.SupplementalFiles = files;

		return feedback.Submit();
	}	
	
	/**
	 * Post social info.
	 * @param provider
	 * @param value
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public void SearchPut(SocialProvider provider, String value) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				SocialSearch.Put(provider, value);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				SocialSearch.Put(provider, value);
			}
		}
	}

	/**
	 * Get info
	 * @param provider The social provider to search
	 * @param queries The search queries
	 * @return Map of search results
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public Map<String, String> SearchGet(SocialProvider provider, List<String> queries) throws CopException, NotLoggedInException, InvalidTokenException {
		if (isValidSessionToken()) {
			try
			{
				return SocialSearch.Get(provider, queries);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				return SocialSearch.Get(provider, queries);
			}
		}

		return null;
	}
	
	/**
	 * Requests verification of a login id for the current user.
	 * @param loginId
	 * @param loginType
	 * @param messageTemplate
	 * @throws CopException
     * @throws InvalidTokenException
	 */
	public void RequestVerification(String loginId, LoginType loginType, String messageTemplate) throws CopException, InvalidTokenException {
		// Unlike most calls here, there is no session check and no token retry; the current user
		// is passed as it is.
		Authentication.getIntance().RequestVerification(GetCurrentUser(), loginId, loginType, messageTemplate);
	}

	/**
	 * Sends the verification message again.
	 * @param uid
	 * @param loginType
	 * @param mt
	 * @throws CopException
	 */
	public void SendVerification(String uid, LoginType loginType, String mt) throws CopException {
		Authentication.getIntance().SendVerification(uid, loginType, mt);
	}
	
	/**
	 * Sets the OAuth customer configuration
	 * @param client_id
	 * @param scopes
	 */
	public void SetOAuthInfo(String client_id, String[] scopes)
	{
		m_clientId = client_id;
		m_scopes = scopes;
	}
	
	/**
	 * Gets the OAuth client id
	 * @return
	 */
	public String GetOAuthClientId() {
		return m_clientId;
	}
	/**
	 * Gets the OAuth scopes joined by spaces
	 * @return
	 */
	public String GetScope() {
		String scope = "";
		
		// Null scopes give "" and a single scope is returned as it is. Several scopes are joined
		// by single spaces, so {"profile","email"} becomes "profile email". An empty array also
		// gives "" through TextUtils.join.
		if (m_scopes == null) {
			scope = "";
		} else if (m_scopes.length == 1) {
			scope = m_scopes[0];
		} else {
			String delim = " ";
			
			scope = TextUtils.join(delim, m_scopes);
		}

		return scope;
	}

	/**
	 * Call this with oauth parameters to log in 
	 * @param username
	 * @param password
	 * @param client_id
	 * @param scope
	 * @param grant_type
	 * @throws AuthenticationException
	 */
	public void Login(String username, String password, String client_id, String scope, String grant_type) throws AuthenticationException {
		// Unlike the other Login overloads, apiVersion is not passed here.
		Authentication.getIntance().Login(username, password, client_id, scope, grant_type);
	}

	/**
	 * This method verifies with COP the user's credentials
	 * @param razerId
	 * @param password
	 * @return User profile
	 * @throws AuthenticationException in the event of any error
	 */
	public RazerUser VerifyRazerLogin(String razerId, String password) throws AuthenticationException {
		return (RazerUser) Authentication.getIntance().VerifyRazerLogin(razerId, password);
	}

	/**
	 * This method verifies with COP the user's credentials
	 * @param email
	 * @param password
	 * @return User profile
	 * @throws AuthenticationException in the event of any error
	 */
	public RazerUser VerifyRazerLoginV5(String email, String password) throws AuthenticationException {
		return (RazerUser) Authentication.getIntance().VerifyRazerLoginV5(email, password);
	}

	/**
	 * Merge the current account with the specified user.
	 * @param user
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public boolean MergeAccount(IRazerUser user) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return Authentication.getIntance().MergeAccount(user);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				return Authentication.getIntance().MergeAccount(user);
			}
		}

		// False both when no session exists and when the reload after an invalid token returned
		// false.
		return false;
	}

	/**
	 * Adds a new LoginId to the Cop database
	 * @param loginId
	 * @param token
	 * @param refreshToken
	 * @param loginType
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public void AddLoginId(String loginId, String token, String refreshToken, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				Authentication.getIntance().AddLoginId(loginId, token, refreshToken, loginType);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
				Authentication.getIntance().AddLoginId(loginId, token, refreshToken, loginType);
			}
		}
	}

    /**
     * Get User Data
     * @param user
     * @return User data
     * @throws CopException
     * @throws InvalidTokenException
     * @throws NotLoggedInException
     */
    public UserData GetUserData(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException {
        if(isValidSessionToken()){
            try
            {
                return UserProfileProcessor.getInstance().GetUserData(user);
            }
            catch(InvalidTokenException e)
            {
                // The retry reuses the user passed in, not one read after the reload.
                if(TryAutoLogin())
                    return UserProfileProcessor.getInstance().GetUserData(user);
            }
        }
        return null;
    }

	public UserDataV7 GetUserDataV7(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException {
		if(isValidSessionToken()){
			try
			{
				return UserProfileProcessor.getInstance().GetUserDataV7(user);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					return UserProfileProcessor.getInstance().GetUserDataV7(user);
			}
		}
		return null;
	}
    /**
	 * Retrieves the License of the user
	 * @param model
	 * @return
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public List<App> GetLicense(String model) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return LicenseProcessor.getInstance().GetLicense(GetCurrentUser(), model);
			} catch(InvalidTokenException e) {
				if(TryAutoLogin())
					return LicenseProcessor.getInstance().GetLicense(GetCurrentUser(), model);
			}
		}

		return null;
	}
	
	/**
	 * Updates a specified license
	 * @param application
	 * @param serialNumber
	 * @return returns all the licenses after the update
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public List<App> PutLicense(String application, String serialNumber) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return LicenseProcessor.getInstance().PutLicense(GetCurrentUser(), application, serialNumber);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					return LicenseProcessor.getInstance().PutLicense(GetCurrentUser(), application, serialNumber);
			}
		}

		return null;
	}
	
	/**
	 * Adds a new license to the account
	 * @param application
	 * @param serialNumber
	 * @param notificationRequest
	 * @return
	 * @throws CopException
	 * @throws InvalidTokenException
     * @throws NotLoggedInException
	 */
	public List<App> PostLicense(String application, String serialNumber, boolean notificationRequest) throws CopException, InvalidTokenException, NotLoggedInException {
		// Purchase ID, device ID, OS ID and device name are sent as empty strings, not null.
		return PostLicense(application, "", serialNumber, "", "", "", notificationRequest);
	}

	/**
	 * Adds a new license to the account
	 * @param application
	 * @param serialNumber
	 * @param deviceId
	 * @param notificationRequest
	 * @return
	 * @throws CopException
	 * @throws InvalidTokenException
	 * @throws NotLoggedInException
	 */
	public List<App> PostLicense(String application, String serialNumber, String deviceId, boolean notificationRequest) throws CopException, InvalidTokenException, NotLoggedInException {
		// Purchase ID, OS ID and device name are sent as empty strings.
		return PostLicense(application, "", serialNumber, deviceId, "", "", notificationRequest);
	}

	/**
	 * Adds a new license to the account
	 * @param application
	 * @param purchaseId
	 * @param serialNumber
	 * @param deviceId
	 * @param osId
	 * @param deviceName
	 * @param notificationRequest
	 * @return
	 * @throws CopException
     * @throws NotLoggedInException
     * @throws InvalidTokenException
	 */
	public List<App> PostLicense(String application, String purchaseId, String serialNumber, String deviceId, String osId, String deviceName, boolean notificationRequest) throws CopException, NotLoggedInException, InvalidTokenException {
		if(isValidSessionToken()){
			try
			{
				return LicenseProcessor.getInstance().PostLicense(GetCurrentUser(), application, purchaseId, serialNumber, deviceId, osId, deviceName, notificationRequest);
			}
			catch(InvalidTokenException e)
			{
				if(TryAutoLogin())
					return LicenseProcessor.getInstance().PostLicense(GetCurrentUser(), application, purchaseId, serialNumber, deviceId, osId, deviceName, notificationRequest);
			}
		}

		return null;
	}
	
	// Ensures a session exists, trying an auto login when not logged in
	private boolean isValidSessionToken() throws NotLoggedInException, LoginIDNotVerifiedException {
		
		// This short-circuits, so an auto login is tried only when no user is loaded. Because no
		// activity is passed, only the stored-token path can run, and an IO error there still
		// makes this true.
		return IsLoggedin() || TryAutoLogin();
		
	}

	/**
	 * Checks if the device has internet connection
	 * @param context Application context
	 * @return Boolean indicating if the device has internet connection or not
	 */
	public boolean isConnected(Context context)
	{
		// Replaces the static AppContext that TryAutoLogin(Activity) uses for its connectivity
		// check.
		AppContext = context;
		return Utility.isConnected( context);
	}

	/**
	 * Enables or disables debug logging
	 * @param enableLOG true to enable logging, otherwise false
	 */
	public void enableLog(boolean enableLOG) {
		// This is a static flag on Logger, so it switches logging for the whole process.
		Logger.enableLOG = enableLOG;		
	}

	/**
	 * Token object if logged in, otherwise null
	 * @return
     */
	public Token getAccessToken() {
		return Authentication.getIntance().getToken();
	}

	/**
	 * Returns the refresh token if logged in, otherwise empty string
	 * @return
	 */
	public String getRefreshToken() {
		Token token = Authentication.getIntance().getToken();
		if (token!= null) {
			return token.refreshToken;
		}
		else {
			// Returns an empty string, not null, when no token is held.
			return "";
		}
	}
}
