/*
 * Wraps a single SynapseSDK object that is built lazily by initialize and then used for account
 * work: sign-up, login, logout, password reset, user data, tokens, feedback, social search and
 * verification. Most public methods first call the private initialize(context), which passes
 * avatar 220 and context name "Miso"; only the first successful build takes effect, because later
 * calls see sdk already set. Successful login stores the SDK's current user id in shared
 * preferences through SharedPrefUtility, and logout or clearing credentials deletes it. getId
 * reads that stored id before asking the SDK. Some methods swallow exceptions and return "" or
 * false, while others let SDK exceptions reach the caller.
 */
package com.tallavik.android.nabu.api.concrete;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.AuthenticatorType;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.Feedback;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.RazerUser;
import com.tallavik.synapsesdk.SocialProvider;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.UserDataV7;
import com.tallavik.synapsesdk.cop.Token;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SynapseServiceImpl implements SynapseService {
    /**
     * Read from URLConfig when this class is initialized. Because URLConfig.OAUTH_APP_ID is not
     * final, a later change to it is not seen here.
     */
    public static final String APP_ID = URLConfig.OAUTH_APP_ID;
    /**
     * Handed to the SDK in this order: COP, then COMPLETE, whose string value is "fitness".
     */
    public static final String[] SCOPES = {Scope.COP, Scope.COMPLETE};

    /**
     * Stays null until the first initialize call and is never replaced afterwards, so the avatar
     * and context arguments of that first call are the ones the SDK keeps.
     */
    SynapseSDK sdk;
    /**
     * Replaced by the value from SharedPrefUtility.getUserAgent right before the SDK is built.
     */
    String userAgent = "";

    String emilyEndpoint = "";
    String oAuthEndpoint = "";

    /**
     * Copies the endpoints from URLConfig when the object is constructed, so reassigning
     * URLConfig's fields later has no effect on an existing instance.
     */
    public SynapseServiceImpl() {

        emilyEndpoint = URLConfig.SYNAPSE_ENDPOINT;
        oAuthEndpoint = URLConfig.OAUTH_ENDPOINT;
        userAgent = "";
    }

    public static class Scope {

        public static final String COP = "cop";
        public static final String COMPLETE = "fitness";
    }

    @Override
    public String getId(Context context) {
        String userId = "";

        try {
            userId = SharedPrefUtility.getCurrentUserId(context);
            if(TextUtils.isEmpty(userId)) {
                RazerUser currentUser = getCurrentUser(context);
                if (currentUser != null && !TextUtils.isEmpty(currentUser.GetId())) {
                    userId = currentUser.GetId();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    @Override
    public void initialize(Context context, int appAvatar, String context1) {
        if (this.sdk == null) {
            userAgent = SharedPrefUtility.getUserAgent(context);
            this.sdk = SynapseSDK.GetInstance(context, appAvatar, context1, emilyEndpoint, oAuthEndpoint, userAgent, APP_ID, SCOPES, AuthenticatorType.NONE, 7);
            this.sdk.enableLog(false);
        }
    }

    @Override
    public String signup(Context context, String email, String password) throws AuthenticationException {
        // Returns whatever the SDK's Register returns, and an AuthenticationException from it
        // reaches the caller unchanged.
        this.initialize(context);
        return this.sdk.Register(email, password);
    }

    @Override
    public boolean resetPassword(Context context, String email) throws CopException {
        // Returns true on every path that completes; a failure shows up only as the CopException
        // thrown by the SDK.
        this.initialize(context);
        this.sdk.resetPassword(email);
        return true;
    }

    /**
     * Default set-up for the public methods, using avatar 220 and context name "Miso". If the
     * three-argument initialize already ran, these values are ignored.
     */
    private void initialize(final Context context) {
        this.initialize(context, 220, "Miso");
    }

    @Override
    public boolean tryAutoLogin(Context context) throws LoginIDNotVerifiedException {
        try {
            if (context != null) {
                this.initialize(context);
                return this.sdk.TryAutoLogin();
            } else return false;

        } catch (LoginIDNotVerifiedException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public RazerUser getCurrentUser(Context context) {
        this.initialize(context);
        return this.sdk.GetCurrentUser();
    }

    @Override
    public boolean isValidRefreshToken() {
        return this.sdk.isValidRefreshToken();
    }

    public String getSSOToken(Context context) {
        // A null pointer or any other exception while reading the current user's token is printed
        // and turned into an empty string.
        this.initialize(context);
        try {
            return this.sdk.GetCurrentUser().GetToken();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String forgotPassword(Context context) {
        this.initialize(context);
        try {
            return this.sdk.GetPasswordResetUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public UserDataV7 getUserData(Context context) throws NotLoggedInException, CopException, InvalidTokenException {
        this.initialize(context);
        return this.sdk.GetUserDataV7();
    }

    @Override
    public boolean login(Context context, String email, String password, boolean asThirdParty) throws AuthenticationException, LoginIDNotVerifiedException {
        this.initialize(context);
        this.sdk.Login(email, password, asThirdParty);

        saveCurrentUserId(context);

        return true;
    }

    @Override
    public void login(Context context, String email, String password, String avatar, String contextId, String appAvatar) throws AuthenticationException {
        this.initialize(context);
        this.sdk.Login(email, password, avatar, contextId, appAvatar);
        saveCurrentUserId(context);
    }

    /**
     * Writes nothing when the SDK, its current user or that user's id is missing or empty, so a
     * previously stored id stays in place in that case.
     */
    private void saveCurrentUserId(Context context) {
        if (sdk != null && sdk.GetCurrentUser() != null && !TextUtils.isEmpty(sdk.GetCurrentUser().GetId()))
            SharedPrefUtility.saveCurrentUserId(context, sdk.GetCurrentUser().GetId());
    }

    @Override
    public boolean isLoggedin(Context context) {
        this.initialize(context);

        try {
            return this.sdk.IsLoggedin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean haveCurrentUser(Context context) {
        this.initialize(context);
        return this.sdk.GetCurrentUser() != null;
    }

    @Override
    public boolean putUserData(Context context, UserDataV7 info, boolean replaceAvatar) throws NotLoggedInException, CopException, InvalidTokenException {
        this.initialize(context);

        // optionally clear the avatar payload
        UserDataV7 modInfo = info.clone();
        if (!replaceAvatar)
            modInfo.SetAvatar(null);

        // The two leading arguments are passed as null, so only the clone carries the data to
        // send.
        this.sdk.PutUserDataV7(null, null, modInfo);
        return true;
    }

    @Override
    public void logout(Context context) {
        this.initialize(context);

        try {
            this.sdk.Logout();
            SharedPrefUtility.deleteCurrentUserId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearSavedCredentials(Context context) {
        this.initialize(context);

        try {
            this.sdk.ClearSavedCredentials();
            SharedPrefUtility.deleteCurrentUserId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Long submitFeedback(Context context, Feedback.Category category, String subject, String body, boolean attachLog, String contactInfo, List<File> attachments) {
        this.initialize(context);
        return this.sdk.SubmitFeedback(category, subject, body, attachLog, contactInfo, attachments);
    }

    @Override
    public Long submitFeedback(Context context, Feedback.Category category, String subject, String body, boolean attachLog) {
        this.initialize(context);
        return this.sdk.SubmitFeedback(category, subject, body, attachLog);
    }

    @Override
    public Map<String, String> searchGet(Context context, SocialProvider provider, List<String> IDs) throws CopException, NotLoggedInException, InvalidTokenException {
        this.initialize(context);
        return this.sdk.SearchGet(provider, IDs);
    }

    @Override
    public void searchPut(Context context, SocialProvider provider, String ID) throws CopException, NotLoggedInException, InvalidTokenException {
        this.initialize(context);
        this.sdk.SearchPut(provider, ID);
    }

    @Override
    public void sendVerificationEmail(Context context, String razerID, String source) throws CopException, InvalidTokenException {
        this.initialize(context);
        this.requestVerification(context, razerID, LoginType.Email, source);
    }

    @Override
    public String getRefreshToken(Context context) {
        this.initialize(context);
        return this.sdk.getRefreshToken();
    }

    private boolean sendVerification(Context context, String razerID, LoginType idType, String source) throws CopException {
        this.initialize(context);
        this.sdk.SendVerification(razerID, idType, source);
        return true;
    }

    private boolean requestVerification(Context context, String razerID, LoginType idType, String source) throws CopException, InvalidTokenException {
        this.initialize(context);
        this.sdk.RequestVerification(razerID, idType, source);
        return true;
    }

    @Override
    public RazerUser verifyRazerLogin(Context context, String username, String password) throws AuthenticationException {
        this.initialize(context);
        return this.sdk.VerifyRazerLogin(username, password);
    }

    @Override
    public boolean mergeAccount(Context context, RazerUser user) throws CopException, NotLoggedInException, InvalidTokenException {
        this.initialize(context);
        return this.sdk.MergeAccount(user);
    }

    @Override
    public void addLoginID(Context context, String loginId, String externalId, LoginType basicLoginType) throws NotLoggedInException, CopException, InvalidTokenException {
        this.initialize(context);
        // Always passes the fixed string "wechat" as the second argument, whatever basicLoginType
        // is.
        this.sdk.AddLoginId(loginId, "wechat", externalId, basicLoginType);
    }

    @Override
    public Token getAccessToken(Context context) {
        this.initialize(context);
        return this.sdk.getAccessToken();
    }
}
