/*
 * Declares what an authenticator offers: checking that one is present, logging in automatically or
 * with a chosen account, adding accounts, clearing saved credentials, confirming and changing a
 * password, refreshing tokens with or without an Activity, setting its icon and querying its
 * version.
 */
package com.tallavik.synapsesdk;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * The <code>IAuthenticator</code> interface aims to provide an abstraction layer
 * to the operations that an authenticator can perform.
 */
public interface IAuthenticator {
	/**
	 * Constant key string shared by every implementation and caller of this interface.
	 */
	String KEY_USERNAME = "Auth_username";
	boolean HasAuthenticator();
	boolean TryAutoLogin(Activity activity);
	void ClearSavedCredentials();
	Account[] GetAccounts();
	boolean Login(Account account, Activity activity)  throws OperationCanceledException, AuthenticatorException, IOException;
	void AddAccount(Activity activity)   throws OperationCanceledException, AuthenticatorException, IOException;
	
	boolean ConfirmCredentials(Activity activity, String password);
	void ChangePassword(Activity activity, IRazerUser user)  throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException;
	RefreshTokenResponse RefreshToken(); 
	RefreshTokenResponse RefreshToken(Activity activity); 

	void SetAuthenticatorIcon(int resourceId);
	void SetAuthenticatorIcon(Bitmap bitmap); 

	void GetAuthenticatorVersion();

}
