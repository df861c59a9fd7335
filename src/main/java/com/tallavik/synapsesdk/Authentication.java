/*
 * Manages one login session per process for the SDK. Registration, password and login-id calls are
 * thin wrappers: each runs a request object and turns a failed Execute into an exception. The
 * login paths chain several requests. A credential login stores the session response, encrypted,
 * as SSO credentials. When an OAuth client id is configured, that session is traded for an OAuth
 * token, and getSessionToken can later turn an access token into a new session. Stored state sits
 * in shared preferences: encrypted username/password, SSO credentials with a last-login time, and
 * an OAuth token with its own time. getToken wipes all three groups once the refresh window has
 * passed.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallavik.synapsesdk.cop.AccountMergeRequest;
import com.tallavik.synapsesdk.cop.ChangePasswordRequest;
import com.tallavik.synapsesdk.cop.CopResponse;
import com.tallavik.synapsesdk.cop.LoginRequest;
import com.tallavik.synapsesdk.cop.LoginResponse;
import com.tallavik.synapsesdk.cop.LogoutRequest;
import com.tallavik.synapsesdk.cop.PasswordResetRequest;
import com.tallavik.synapsesdk.cop.RegisterRequest;
import com.tallavik.synapsesdk.cop.RequestVerificationRequest;
import com.tallavik.synapsesdk.cop.RevokeTokenRequest;
import com.tallavik.synapsesdk.cop.SendVerificationRequest;
import com.tallavik.synapsesdk.cop.SessionTokenRequest;
import com.tallavik.synapsesdk.cop.ThirdPartyLoginRequest;
import com.tallavik.synapsesdk.cop.Token;
import com.tallavik.synapsesdk.cop.TokenRefreshRequest;
import com.tallavik.synapsesdk.cop.TokenRequest;
import com.tallavik.synapsesdk.cop.UpdateLoginRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

class Authentication {
    /**
     * Keys for stored credentials. KEY_USERNAME and KEY_PASSWORD are read straight from a named
     * SharedPreferences file. The SSO and OAuth keys go through SynapseSharedPrefHelper.
     * KEY_LOGINTYPE is written through the helper and removed through the named file.
     */
    private final static String KEY_USERNAME = "Username";
    private final static String KEY_PASSWORD = "Password";
    private final static String KEY_LOGINTYPE = "LoginType";
    private final static String KEY_SSO_CREDENTIALS = "KEY_SSO_CREDENTIALS";
    private final static String KEY_OAUTH_CREDENTIALS = "OAUTH_CREDENTIALS";
    private final static String KEY_LAST_LOGIN = "KEY_LAST_LOGIN";
    private final static String KEY_LAST_OAUTH_LOGIN = "KEY_LAST_OAUTH_LOGIN";
    /**
     * Created lazily by getIntance and then shared by every caller.
     */
    private static Authentication instance = null;
    /**
     * 86,400,000 ms. The refresh window is 45 of these (3,888,000,000 ms) and the session window
     * is one.
     */
    long dayInMills = (long) (1000 * 60 * 60 * 24);
    /**
     * Added to a stored timestamp before the age check, so every credential gets 1000 ms more than
     * its window.
     */
    long offset = 1000;

    private Authentication() {

    }

    /**
     * Returns the same instance on every call after the first.
     */
    public final static Authentication getIntance() {
        if (instance == null)
            instance = new Authentication();

        return instance;
    }

    /***
     * RegisterDA using Username (email) and Password
     *
     * @throws AuthenticationException Throws exception when registration fails
     */
    public String Register(String username, String password)
            throws AuthenticationException {
        // A failed Execute becomes an AuthenticationException carrying the server response.
        // Otherwise the registration key from the V5-format response is returned.
        RegisterRequest request = new RegisterRequest(username, password);
        if (!request.Execute())
            throw new AuthenticationException(request.GetResponse());

        return request.GetV5Response().GetRegistrationKey();
    }

    /***
     * RegisterDA using Username (email) and other details.
     */
    public void Register(String username, String password, String firstname, String lastname, String country)
            throws AuthenticationException {
        // Also sends name and country, and returns nothing on success.
        RegisterRequest request = new RegisterRequest(username, password, firstname, lastname, country);
        if (!request.Execute())
            throw new AuthenticationException(request.GetResponse());
    }

    /**
     * SignupRequest carries all the registration fields. Result and failure handling match the
     * two-argument form.
     */
    public String Register(SignupRequest signupRequest) throws AuthenticationException {
        RegisterRequest request = new RegisterRequest(signupRequest);
        if (!request.Execute())
            throw new AuthenticationException(request.GetResponse());

        return request.GetV5Response().GetRegistrationKey();
    }


    /***
     * Send reset password request to server.
     *
     * @param email Email address to reset password request sent to.
     */
    public void resetPassword(String email) throws CopException {
        // Failure raises CopException rather than AuthenticationException.
        PasswordResetRequest request = new PasswordResetRequest(email);
        if (!request.Execute())
            throw new CopException(request.GetResponse());
    }

    /***
     * Login with a user name and password.
     *
     * @param username Username of user
     * @param password Password associated with the username
     * @return True if login successfully, false if login unsuccessfully.
     * @throws AuthenticationException Throws AuthenticationException
     */
    public boolean Login(String username, String password, boolean persist, int appId)
            throws AuthenticationException, LoginIDNotVerifiedException {
        // An existing valid session is dropped before the request, so a failed login leaves no
        // stored credentials behind.
        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }
        LoginRequest request = new LoginRequest(username, password, LoginType.Email, appId);
        IRazerUser user;
        if (request.Execute()) {
            // The user is built from the parsed response and the username, with no OAuth token
            // yet.
            user = new RazerUser(request.GetResponse(), username, null);

            //save uuid
            if (TextUtils.isEmpty(user.GetId())) {
                // In this overload a successful response without a user id still counts as
                // failure.
                throw new AuthenticationException(request.GetResponse());
            }
            SynapseSharedPrefHelper.saveData("UUID", user.GetId());

            // The raw response becomes the stored SSO credentials, and the result is OAuthLogin's.
            return OAuthLogin(request.GetRawResponse());
        }
        // A failed response that carries a registration key marks an unverified login id, so the
        // caller gets LoginIDNotVerifiedException instead of a plain AuthenticationException.
        if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey())) {
            throw new LoginIDNotVerifiedException(request.GetResponse());
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /***
     * Login with a user name and password.
     *
     * @param loginId   Username of user
     * @param password  Password associated with the username
     * @param loginType Type of login id
     * @return True if login successfully, false if login unsuccessfully.
     * @throws AuthenticationException Throws AuthenticationException
     */
    public boolean Login(String loginId, String password, LoginType loginType, boolean persist, int appId)
            throws AuthenticationException {
        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }
        // Same flow as the email overload, except that a missing user id only skips saving the
        // UUID. Any failure is an AuthenticationException, even one with a registration key.
        LoginRequest request = new LoginRequest(loginId, password, loginType, appId);
        if (request.Execute()) {
            IRazerUser user = new RazerUser(request.GetResponse(), loginId, null);
            //save uuid
            if (!TextUtils.isEmpty(user.GetId())) {
                SynapseSharedPrefHelper.saveData("UUID", user.GetId());
            }
            return OAuthLogin(request.GetRawResponse());
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /***
     * Login with a oAuth Token
     *
     * @param loginId  Username of user
     * @return True if login successfully, false if login unsuccessfully.
     * @throws AuthenticationException Throws AuthenticationException
     */
    public boolean Login(String loginId, String appid, Token oAuthtoken, int requestAppId)
            throws AuthenticationException, NotLoggedInException, LoginIDNotVerifiedException {
        // Parses getLogin(loginId, ""), so the user gets an id but an empty session token, then
        // attaches the given OAuth token.
        LoginResponse response = new LoginResponse();
        response.Parse(Utilities.getInstance().getLogin(loginId, ""));
        IRazerUser user = new RazerUser(response, "", oAuthtoken);
        // Stored state is wiped unconditionally here, unlike the other overloads that check
        // isLoggedin first. Then the OAuth token and the id-only SSO credentials are saved.
        // saveOAuthCredentials stamps the current time, which getToken uses as the expiry base.
        ClearSavedCredentials();
        clearSSOCredentials();
        clearOAuthCredentials();
        saveOAuthCredentials(user.GetOAuthToken());
        saveSSOCredentials(Utilities.getInstance().getLogin(loginId, ""));
        //save uuid
        if (!TextUtils.isEmpty(user.GetId())) {
            SynapseSharedPrefHelper.saveData("UUID", user.GetId());
        }
        // Refreshes the access token, then fetches a session for requestAppId. Refresh or I/O
        // failures go to callAuthenticationFailed, which throws AuthenticationException.
        try {
            if (getAccessToken()) {
                return getSessionToken(requestAppId);
            }
        } catch (IOException e) {
            callAuthenticationFailed();
        } catch (InvalidRefreshTokenException e) {
            callAuthenticationFailed();
        }
        return false;
    }

    /***
     * Login with Third party ID
     *
     * @param provider    Third party name
     * @param thirdPartId Third party Id
     * @param token       Token associated with the Third party ID
     * @param username    User name associated with the Third party ID
     * @param email       Email address associated with the Third party ID
     * @return True if login successfully, false if login unsuccessfully.
     * @throws AuthenticationException Throws AuthenticationException
     */
    public boolean Login(String provider, String thirdPartId, String token,
                         String username, String email) throws AuthenticationException {
        // Same clearing as the other login paths.
        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(provider, thirdPartId, token, username, email);
        IRazerUser user;
        if (request.Execute()) {
            // A third-party user has no username, and the UUID is saved only when present.
            user = new RazerUser(request.GetResponse(), "", null);
            //save uuid
            if (!TextUtils.isEmpty(user.GetId())) {
                SynapseSharedPrefHelper.saveData("UUID", user.GetId());
            }
            return OAuthLogin(request.GetRawResponse());
        }
        // Any failed third-party request is an AuthenticationException, whatever its registration
        // key.
        throw new AuthenticationException(request.GetResponse());
    }

    /***
     * Try to automatically login with previously saved credentials
     *
     * @return True if login successfully, false if login unsuccessfully.
     */
    public boolean TryAutoLogin(int appId) throws NotLoggedInException, LoginIDNotVerifiedException, IOException {
        try {
            // Username, password and login type are read encrypted from a private preferences
            // file.
            SharedPreferences persistStore = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
            String encryptedUsername = persistStore.getString(KEY_USERNAME, null);
            String encryptedPassword = persistStore.getString(KEY_PASSWORD, null);
            String encryptedLoginType = persistStore.getString(KEY_LOGINTYPE, null);

            // Without both a saved username and password, auto-login falls back to the stored
            // OAuth refresh token.
            if (TextUtils.isEmpty(encryptedUsername) || TextUtils.isEmpty(encryptedPassword)) {
                return tryAutoLogin(appId);
            }
            String username = Encryptor.Decrypt(encryptedUsername);
            String password = Encryptor.Decrypt(encryptedPassword);

            // A missing login type uses the email overload.
            if (encryptedLoginType == null) {
                return Login(username, password, true, appId);
            } else {
                // valueOf throws on an unknown name. That is caught below and reported as
                // NotLoggedInException.
                LoginType loginType = LoginType.valueOf(encryptedLoginType);
                return Login(username, password, loginType, true, appId);
            }
        } catch (LoginIDNotVerifiedException e) {
            // Unverified-id and I/O errors pass through unchanged. Anything else, including
            // AuthenticationException from Login and decryption errors, becomes
            // NotLoggedInException.
            Logger.e("Authentication", "Login Id not verified", e);
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Logger.e("Authentication", "Autologin failed", e);
            throw new NotLoggedInException();
        }
    }

    /**
     * Removes only the saved username, password and login type. SSO and OAuth data have their own
     * clear methods, which is why the login paths call all three.
     */
    public void ClearSavedCredentials() {
        Logger.i("Authentication", "Clearing saved login data");
        SharedPreferences persistStore = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = persistStore.edit();
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_LOGINTYPE);
        // commit writes synchronously, so a following read sees the removal.
        editor.commit();
    }

    public void Logout() {
        LogoutRequest request = new LogoutRequest(getSSOCredentials());
        // Failures of the logout and revoke calls are only logged, never thrown.
        if (!request.Execute())
            Logger.d("Authentication", "Logout failed: " + request.GetResponse().GetStatus().Message);

        // Revokes only when a stored OAuth token is still inside its refresh window, since
        // getToken returns null otherwise.
        if (getToken() != null) {
            RevokeTokenRequest revokeToken = new RevokeTokenRequest(getToken());
            if (!revokeToken.Execute())
                Logger.d("Authentication", "Revoke Token failed: " + revokeToken.GetResponse().GetError());
        }
    }

    /**
     * Decrypts the stored SSO credentials on each call. Returns null when none are stored or
     * decryption fails.
     */
    public IRazerUser GetCurrentUser() {
        return getSSOCredentials();
    }

    public void SetCurrentUser(IRazerUser user) {
        // Encodes the user's id and token as a credentials string and stores it as SSO
        // credentials, which also restarts the one-day session window.
        String razerCredentials = Utilities.getInstance().getLogin(user.GetId(), user.GetToken());
        saveSSOCredentials(razerCredentials);
    }

    protected void UpdatePassword(String password) {
        try {
            SharedPreferences persistStore = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", Context.MODE_PRIVATE);
            String encryptedPassword = persistStore.getString(KEY_PASSWORD, null);

            // Rewrites a password only if one was already persisted, so a login that saved none
            // doesn't gain one here.
            if (encryptedPassword != null) {
                Logger.i("Authentication", "Updating encrypted login data");
                encryptedPassword = Encryptor.Encrypt(password);
                SharedPreferences.Editor editor = persistStore.edit();
                editor.putString(KEY_PASSWORD, encryptedPassword);
                editor.commit();
            }
        } catch (Exception e) {
            // Errors are only logged and not rethrown.
            Logger.e("Authentication", "Failed to save updated password", e);
        }
    }

    private boolean OAuthLogin(String razerCredentials) {

        try {
            // Stored before the token exchange because getRefreshToken reads the user back from
            // storage.
            saveSSOCredentials(razerCredentials);
            // Without a configured OAuth client id, the session alone counts as a successful
            // login.
            if (TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId()))
                return true;
            return getRefreshToken(getSSOCredentials());
        } catch (InvalidRefreshTokenException e) {
            // A missing user or a failed token request yields false, and the SSO credentials just
            // saved remain.
            e.printStackTrace();
            return false;
        }
    }

    private boolean tryAutoLogin(int requestAppId) throws LoginIDNotVerifiedException, IOException {
        boolean isAuthenticatedUsingAccessToken = false;
        // getToken already returns null for an absent or expired token, so this is true only for a
        // stored token inside the 45-day window.
        boolean isValidRefreshToken = isValidRefreshToken(getToken());
        if (isValidRefreshToken) {
            try {
                // getAccessToken returns true or throws, so reaching getSessionToken means the
                // refresh worked. An AuthenticationException there yields false without clearing
                // storage.
                isAuthenticatedUsingAccessToken = getAccessToken();
                try {
                    return getSessionToken(requestAppId);
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (InvalidRefreshTokenException e) {
                // A failed refresh leaves the flag false, so storage is cleared below.
                e.printStackTrace();
            }
        }
        // Reached only after a missing or failed refresh, so all three credential groups are
        // removed.
        if (!isAuthenticatedUsingAccessToken) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }
        return isAuthenticatedUsingAccessToken;
    }

    private boolean getRefreshToken(IRazerUser razerUser) throws InvalidRefreshTokenException {
        if (razerUser == null) throw new InvalidRefreshTokenException();
        // Exchanges the stored session's user id and token for an OAuth token, using form headers.
        TokenRequest tokenRequest = new TokenRequest(razerUser.GetId(), razerUser.GetToken(), ServerUtility.getFormHeaders());

        if (!tokenRequest.Execute()) {
            throw new InvalidRefreshTokenException();
        } else {
            // The new token is saved with a fresh timestamp. Saved username/password are removed,
            // so the next TryAutoLogin takes the token path.
            saveOAuthCredentials(tokenRequest.GetResponse().GetToken());
            ClearSavedCredentials();
            return true;
        }
    }

    private boolean getAccessToken() throws InvalidRefreshTokenException, IOException {

        Token token = getToken();
        // Null means no stored token or an expired refresh window.
        if (token == null) throw new InvalidRefreshTokenException();
        // Only the refresh token is sent. updateOAuthCredentials keeps the stored refresh token
        // and copies in the new access token, scope and expiry.
        TokenRefreshRequest tokenRefreshRequest = new TokenRefreshRequest(token.refreshToken, ServerUtility.getFormHeaders());
        if (!tokenRefreshRequest.Execute()) {
            throw new InvalidRefreshTokenException();
        } else {
            updateOAuthCredentials(tokenRefreshRequest.GetResponse().GetToken());
            return true;
        }
    }

    private boolean getSessionToken(int requestAppId) throws AuthenticationException, LoginIDNotVerifiedException {
        // Both come from storage, and getSSOCredentials also calls getToken internally.
        Token token = getToken();
        IRazerUser razerUser = getSSOCredentials();
        return getSessionToken(razerUser, token, requestAppId);
    }

    private boolean getSessionToken(IRazerUser razerUser, Token token, int requestAppId) throws AuthenticationException, LoginIDNotVerifiedException {

        // An access token passes with a non-empty value and positive expiry. A missing user or
        // token goes to callAuthenticationFailed, which throws.
        if (isValidAccessToken(token) && razerUser != null) {
            SessionTokenRequest sessionTokenRequest = new SessionTokenRequest(razerUser.GetId(), token.accessToken, requestAppId);
            if (sessionTokenRequest.Execute()) {
                // The raw session response replaces the stored SSO credentials, restarting the
                // one-day session window, and saved username/password are removed.
                saveSSOCredentials(sessionTokenRequest.GetRawResponse());
                ClearSavedCredentials();

                return true;
            } else {

                // A failure with a registration key means an unverified id. Other failures return
                // false.
                if (!TextUtils.isEmpty(sessionTokenRequest.GetResponse().GetRegistrationKey())) {
                    throw new LoginIDNotVerifiedException(sessionTokenRequest.GetResponse());
                }
            }
        } else {
            callAuthenticationFailed();
        }
        return false;
    }

    /**
     * Always throws: it builds a failure CopResponse with a fixed code and message and wraps it in
     * an AuthenticationException.
     */
    private static void callAuthenticationFailed() throws AuthenticationException {
        CopResponse response = new CopResponse();
        response.Parse(Utilities.getInstance().GetFailResponse(4003, "Invalid Authentication Token"));
        throw new AuthenticationException(response);
    }

    public IRazerUser VerifyRazerLogin(String username, String password) throws AuthenticationException {
        // Checks the credentials without touching stored state. The two-argument LoginRequest
        // sends no login type or app id.
        LoginRequest request = new LoginRequest(username, password);

        IRazerUser user;
        if (request.Execute()) {
            // The returned user carries no username and no OAuth token.
            user = new RazerUser(request.GetResponse(), "", null);

            return user;
        }

        throw new AuthenticationException(request.GetResponse());
    }

    public IRazerUser VerifyRazerLoginV5(String username, String password) throws AuthenticationException {
        // Same request and result as the previous verify method.
        LoginRequest request = new LoginRequest(username, password);
        IRazerUser user;
        if (request.Execute()) {
            user = new RazerUser(request.GetResponse(), "", null);
            return user;
        }
        throw new AuthenticationException(request.GetResponse());
    }

    public boolean MergeAccount(IRazerUser razerUser)
            throws CopException, InvalidTokenException {
        // Does nothing unless logged in, returning false without a request.
        if (isLoggedin()) {
            IRazerUser currentUser = getSSOCredentials();
            // Sends the id/token pairs of the current and the other account.
            AccountMergeRequest request = new AccountMergeRequest(currentUser.GetId(), currentUser.GetToken(), razerUser.GetId(), razerUser.GetToken());

            if (request.Execute()) {


                // After a merge, stored state is wiped and the other account's id and token become
                // the new session through OAuthLogin, which may also fetch an OAuth token.
                ClearSavedCredentials();
                clearOAuthCredentials();
                clearSSOCredentials();
                return OAuthLogin(Utilities.getInstance().getLogin(razerUser.GetId(), razerUser.GetToken()));
            }

            // IsTokenValid separates a rejected request (CopException with the response) from a
            // bad token (InvalidTokenException). ChangePassword, RequestVerification and the
            // login-id methods use the same split.
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());

            throw new InvalidTokenException();
        }

        return false;
    }

    void ChangePassword(IRazerUser razerUser, String currentPassword, String newPassword, String confirmPassword) throws CopException, InvalidTokenException {
        // Uses the passed user's id and token, not the stored session.
        ChangePasswordRequest request = new ChangePasswordRequest(razerUser.GetId(), razerUser.GetToken(),
                currentPassword, newPassword, confirmPassword);
        if (request.Execute()) {
            // Keeps a persisted password in step with the new one.
            Authentication.getIntance().UpdatePassword(newPassword);
            return;
        }

        if (request.GetResponse().IsTokenValid())
            throw new CopException(request.GetResponse());

        throw new InvalidTokenException();


    }


    public void RequestVerification(IRazerUser user, String loginId, LoginType loginType, String id) throws CopException, InvalidTokenException {
        RequestVerificationRequest verificationRequest;
        // With a null id the request is built from the user object, otherwise from the given id.
        if (id == null) {
            verificationRequest = new RequestVerificationRequest(user, loginId, loginType);
        } else {
            verificationRequest = new RequestVerificationRequest(id, loginId, loginType);
        }

        if (!verificationRequest.Execute()) {
            if (verificationRequest.GetResponse().IsTokenValid())
                throw new CopException(verificationRequest.GetResponse());

            throw new InvalidTokenException();
        }
    }

    public void AddLoginId(String loginId, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {
        // Acts on the stored session user; GetCurrentUser returns null when nothing is stored.
        UpdateLoginRequest loginRequest = new UpdateLoginRequest(GetCurrentUser(), loginId, loginType, UpdateLoginRequest.UpdateType.Add);
        if (!loginRequest.Execute()) {
            if (loginRequest.GetResponse().IsTokenValid())
                throw new CopException(loginRequest.GetResponse());
            throw new InvalidTokenException();
        }
    }

    public void RemoveLoginId(String loginId, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException {
        // Same handling as AddLoginId, but with UpdateType.Remove.
        UpdateLoginRequest loginRequest = new UpdateLoginRequest(GetCurrentUser(), loginId, loginType, UpdateLoginRequest.UpdateType.Remove);
        if (!loginRequest.Execute()) {
            if (loginRequest.GetResponse().IsTokenValid())
                throw new CopException(loginRequest.GetResponse());
            throw new InvalidTokenException();
        }
    }

    public void SendVerification(String loginId, LoginType loginType, String uuid) throws CopException {
        // Needs only a uuid, not a session, and any failure is a CopException.
        SendVerificationRequest verificationRequest = new SendVerificationRequest(uuid, loginId, loginType);
        if (!verificationRequest.Execute())
            throw new CopException(verificationRequest.GetResponse());
    }

    public void AddLoginId(String loginId, String password, String signupKey, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException {
        // Variant that also sends a password and signup key.
        UpdateLoginRequest loginRequest = new UpdateLoginRequest(GetCurrentUser(), loginId, password, signupKey, loginType, UpdateLoginRequest.UpdateType.Add);
        if (!loginRequest.Execute()) {
            if (loginRequest.GetResponse().IsTokenValid())
                throw new CopException(loginRequest.GetResponse());
            throw new InvalidTokenException();
        }
    }

    public void saveSSOCredentials(String razerCredentials) {
        try {
            Logger.i("Authentication", "Saving encrypted sso login data");
            // The old value is deleted before saving. The KEY_LAST_LOGIN stamp starts the one-day
            // window that isValidSessionToken checks.
            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_SSO_CREDENTIALS, Encryptor.Encrypt(razerCredentials));
            SynapseSharedPrefHelper.saveData(KEY_LAST_LOGIN, System.currentTimeMillis());
        } catch (Exception e) {
            // Failure is only logged, so callers can't tell that storage failed.
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void clearSSOCredentials() {
        try {
            Logger.i("Authentication", "Clearing encrypted sso login data");
            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);
            // Removing the timestamp makes isValidSessionToken false at once.
            SynapseSharedPrefHelper.deleteData(KEY_LAST_LOGIN);
        } catch (Exception e) {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void saveOAuthCredentials(Token token) {
        try {
            Logger.i("Authentication", "Saving encrypted oauth login data");
            // Encrypts first, so if encryption throws, the old token is left in place.
            String razerCredentials = Encryptor.Encrypt(token.getJsonString());
            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, razerCredentials);
            SynapseSharedPrefHelper.saveData(KEY_LOGINTYPE, LoginType.OAUTH.name());
            // This timestamp is both the start of the 45-day refresh window and the base that
            // getToken adds the token's expiry to.
            SynapseSharedPrefHelper.saveData(KEY_LAST_OAUTH_LOGIN, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void updateOAuthCredentials(Token token) {
        try {
            Logger.i("Authentication", "Updating encrypted oauth login data");
            String encryptedSavedToken = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
            // Does nothing when no token is stored, since there is no refresh token to keep.
            if (!TextUtils.isEmpty(encryptedSavedToken)) {
                String savedToken = Encryptor.Decrypt(encryptedSavedToken);
                Token saveAccessToken = new Token(savedToken);
                // The refresh token from the stored copy is kept. Access token, scope and expiry
                // come from the refresh response.
                saveAccessToken.accessToken = token.accessToken;
                saveAccessToken.scope = token.scope;
                saveAccessToken.expiry = token.expiry;

                encryptedSavedToken = Encryptor.Encrypt(saveAccessToken.getJsonString());
                SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, encryptedSavedToken);
                SynapseSharedPrefHelper.saveData(KEY_LOGINTYPE, LoginType.OAUTH.name());
                // The new stamp restarts the 45-day refresh window from now.
                SynapseSharedPrefHelper.saveData(KEY_LAST_OAUTH_LOGIN, System.currentTimeMillis());
            }
        } catch (Exception e) {
            Logger.e("Authentication", "Failed to save credentials", e);
        }
    }

    public void clearOAuthCredentials() {
        try {
            Logger.i("Authentication", "Clearing encrypted oauth login data");
            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.deleteData(KEY_LOGINTYPE);
            // Without this timestamp, isValidRefreshToken returns false.
            SynapseSharedPrefHelper.deleteData(KEY_LAST_OAUTH_LOGIN);
        } catch (Exception e) {
            Logger.e("Authentication", "Failed to Clearing OAuth credentials", e);
        }
    }

    protected Token getToken() {
        try {
            String encryptedSavedToken = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
            long lastLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_OAUTH_LOGIN);

            if (!TextUtils.isEmpty(encryptedSavedToken)) {
                try {
                    String savedToken = Encryptor.Decrypt(encryptedSavedToken);
                    Token token = new Token(savedToken);
                    // Treats the stored expiry as seconds and makes it an absolute millisecond
                    // time. For example, a token saved at 1,000,000 ms with expiry 3600 gives
                    // 1,000,000 + 3,600,000 = 4,600,000. The converted value exists only in
                    // memory.
                    token.expiry = lastLogin + (token.expiry * 1000);
                    // An expired refresh window wipes all three credential groups as a side
                    // effect. Any caller of getToken, including isLoggedin, can therefore log the
                    // user out.
                    if (isValidRefreshToken(token))
                        return token;
                    else {
                        clearOAuthCredentials();
                        clearSSOCredentials();
                        ClearSavedCredentials();
                    }
                } catch (JSONException e) {
                    // A token that fails to parse is logged and null is returned, without clearing
                    // storage.
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public IRazerUser getSSOCredentials() {
        //decrypt razer credentials and load user info
        try {
            String encryptedSavedToken = SynapseSharedPrefHelper.getStringData(KEY_SSO_CREDENTIALS);
            if (!TextUtils.isEmpty(encryptedSavedToken)) {
                // Parses the decrypted JSON as a login response. The user gets the current token
                // from getToken, which may clear storage.
                String razerCredentials = Encryptor.Decrypt(encryptedSavedToken);
                LoginResponse response = new LoginResponse();
                response.Parse(razerCredentials);
                return new RazerUser(response, "", getToken());
            }
        } catch (UnsupportedEncodingException e) {
            // Decryption errors give null, the same as having no stored session.
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Checks only that refreshToken is present and how old the KEY_LAST_OAUTH_LOGIN stamp is, not
     * the token's own expiry.
     */
    public boolean isValidRefreshToken(Token token) {
        if (token == null || TextUtils.isEmpty(token.refreshToken)) {
            return false;
        }

        long lastOAuthLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_OAUTH_LOGIN);
        if (lastOAuthLogin == 0) return false;
        // Valid while now − (last + 1000) < 45 × 86,400,000 = 3,888,000,000 ms. A token saved at
        // time T lapses 45 days and 1 second later.
        if (System.currentTimeMillis() - (lastOAuthLogin + offset) >= (45 * dayInMills)) {
            return false;
        } else return true;
    }

    /**
     * Checks only for a non-empty access token and a positive expiry. After getToken's conversion,
     * expiry holds an absolute time.
     */
    public boolean isValidAccessToken(Token token) {
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            return false;
        }
        if (token.expiry <= 0) {
            return false;
        } else return true;
    }

    public boolean isValidSessionToken() {
        IRazerUser loginResponse = getSSOCredentials();
        // A session needs a stored user with both an id and a token.
        if (loginResponse == null || TextUtils.isEmpty(loginResponse.GetId()) || TextUtils.isEmpty(loginResponse.GetToken())) {
            return false;
        }
        long lastLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_LOGIN);
        if (lastLogin == 0) return false;
        // Stale once now − (T + 1000) ≥ 86,400,000, where T is the last save of SSO credentials.
        if (System.currentTimeMillis() - (lastLogin + offset) >= (1 * dayInMills)) {
            return false;
        } else return true;
    }

    public boolean isLoggedin() {
        // With an OAuth client id configured, a lapsed refresh window means logged out whatever
        // the session says, and getToken may wipe storage here. Otherwise only the session check
        // counts.
        if (!TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId()) && !isValidRefreshToken(getToken())) {
            return false;
        } else {
            return isValidSessionToken();
        }
    }
}
