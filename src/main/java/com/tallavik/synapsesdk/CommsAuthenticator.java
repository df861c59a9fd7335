package com.tallavik.synapsesdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallavik.synapsesdk.cop.Token;
import com.tallavik.synapsesdk.cop.TokenRefreshRequest;
import com.tallavik.synapsesdk.cop.TokenRequest;

import java.io.IOException;

/**
 * Authenticator backed by the account authenticator of the device for ACCOUNT_TYPE. Its auth
 * token (AUTH_TOKEN_TYPE) is the COP token of the account, and the result bundle carries the COP
 * user ID under KEY_USER_ID. A login through it becomes the current user of the SDK, with OAuth
 * tokens when an OAuth client ID is set. The options sent to the authenticator carry the app ID
 * and, once set, the icon.
 */
public class CommsAuthenticator implements IAuthenticator {
    private static final String TAG = "CommsAuthenticator";
    private static final String ACCOUNT_TYPE = "com.tallavik.comms";
    private static final String AUTH_TOKEN_TYPE = "cop";
    private static final String KEY_USER_ID = "Auth_userid";
    private static final String KEY_APP_ID = "Auth_appid";
    private static final String KEY_ICON = "Auth_icon";

    private final Context m_context;
    private final AccountManager m_accountManager;
    private final Bundle m_options = new Bundle();
    private Account m_account;
    private String m_token;

    CommsAuthenticator(Context context, int appId) {
        m_context = context;
        m_accountManager = AccountManager.get(context);
        m_options.putInt(KEY_APP_ID, appId);
    }

    @Override
    public boolean HasAuthenticator() {
        return GetAuthenticatorDescription() != null;
    }

    /**
     * Logs in with the first account, adding one first when there is none. Failures are logged and
     * give false.
     */
    @Override
    public boolean TryAutoLogin(Activity activity) {
        try {
            Account[] accounts = GetAccounts();
            if (accounts.length == 0) {
                AddAccount(activity);
                accounts = GetAccounts();
            }
            return accounts.length > 0 && Login(accounts[0], activity);
        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
            Logger.e(TAG, "TryAutoLogin failed", e);
        }
        return false;
    }

    /**
     * Drops the COP token of the last login from the account manager's cache.
     */
    @Override
    public void ClearSavedCredentials() {
        if (m_token != null) {
            m_accountManager.invalidateAuthToken(ACCOUNT_TYPE, m_token);
        }
        m_token = null;
        m_account = null;
    }

    @Override
    public Account[] GetAccounts() {
        return m_accountManager.getAccountsByType(ACCOUNT_TYPE);
    }

    /**
     * Gets the COP token of the account, letting the authenticator ask the user through the
     * activity when it needs to. Must not run on the main thread.
     */
    @Override
    public boolean Login(Account account, Activity activity) throws OperationCanceledException, AuthenticatorException, IOException {
        Bundle result = m_accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, m_options, activity, null, null).getResult();
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        String userId = result.getString(KEY_USER_ID);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            return false;
        }

        TokenRequest tokenRequest = null;
        if (!TextUtils.isEmpty(SynapseSDK.GetInstance().GetOAuthClientId())) {
            tokenRequest = new TokenRequest(userId, token, ServerUtility.getFormHeaders());
            if (!tokenRequest.Execute()) {
                return false;
            }
        }

        Authentication.getIntance().SetCurrentUser(new RazerUser(token, userId, account));
        SynapseSharedPrefHelper.saveData("UUID", userId);

        if (tokenRequest != null) {
            Authentication.getIntance().saveOAuthCredentials(tokenRequest.GetResponse().GetToken());
        }

        m_account = account;
        m_token = token;
        return true;
    }

    @Override
    public void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException {
        m_accountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, m_options, activity, null, null).getResult();
    }

    /**
     * Has the authenticator check the password of the logged-in account. False when nobody logged
     * in through the authenticator or the check failed.
     */
    @Override
    public boolean ConfirmCredentials(Activity activity, String password) {
        if (m_account == null) {
            return false;
        }

        Bundle options = new Bundle(m_options);
        options.putString(AccountManager.KEY_PASSWORD, password);
        try {
            Bundle result = m_accountManager.confirmCredentials(m_account, options, activity, null, null).getResult();
            return result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
            Logger.e(TAG, "ConfirmCredentials failed", e);
        }
        return false;
    }

    /**
     * Lets the authenticator ask the user for the new password of the logged-in account.
     */
    @Override
    public void ChangePassword(Activity activity, IRazerUser user) throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException {
        if (user == null || m_account == null) {
            throw new NotLoggedInException();
        }

        m_accountManager.updateCredentials(m_account, AUTH_TOKEN_TYPE, m_options, activity, null, null).getResult();
    }

    /**
     * Gets a new OAuth access token with the stored refresh token.
     */
    @Override
    public RefreshTokenResponse RefreshToken() {
        Token token = Authentication.getIntance().getToken();
        if (token == null) {
            return RefreshTokenResponse.FAILED;
        }

        try {
            TokenRefreshRequest request = new TokenRefreshRequest(token.refreshToken, ServerUtility.getFormHeaders());
            if (request.Execute()) {
                Authentication.getIntance().updateOAuthCredentials(request.GetResponse().GetToken());
                return RefreshTokenResponse.SUCCESS;
            }
        } catch (InvalidRefreshTokenException | IOException e) {
            Logger.e(TAG, "RefreshToken failed", e);
        }
        return RefreshTokenResponse.FAILED;
    }

    @Override
    public RefreshTokenResponse RefreshToken(Activity activity) {
        return RefreshToken();
    }

    @Override
    public void SetAuthenticatorIcon(int resourceId) {
        SetAuthenticatorIcon(BitmapFactory.decodeResource(m_context.getResources(), resourceId));
    }

    @Override
    public void SetAuthenticatorIcon(Bitmap bitmap) {
        m_options.putParcelable(KEY_ICON, bitmap);
    }

    /**
     * Stores the version name of the authenticator's package in SynapseSDK.AUTHENTICATOR_VERSION.
     */
    @Override
    public void GetAuthenticatorVersion() {
        try {
            SynapseSDK.AUTHENTICATOR_VERSION = m_context.getPackageManager()
                    .getPackageInfo(GetAuthenticatorDescription().packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to retrieve authenticator version", e);
        }
    }

    private AuthenticatorDescription GetAuthenticatorDescription() {
        for (AuthenticatorDescription description : m_accountManager.getAuthenticatorTypes()) {
            if (ACCOUNT_TYPE.equals(description.type)) {
                return description;
            }
        }
        return null;
    }
}
