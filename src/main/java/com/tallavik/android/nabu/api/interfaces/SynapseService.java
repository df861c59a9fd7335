/*
 * Declares the account operations the app runs against the Synapse SDK: setup, login and signup,
 * session and token access, account merging and search, user data read and write, and feedback
 * submission. Every method except isValidRefreshToken takes an Android Context. APIModule keeps
 * one SynapseServiceImpl behind this interface for the whole app.
 */
package com.tallavik.android.nabu.api.interfaces;

import android.content.Context;

import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.Feedback;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.RazerUser;
import com.tallavik.synapsesdk.SocialProvider;
import com.tallavik.synapsesdk.UserDataV7;
import com.tallavik.synapsesdk.cop.Token;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface SynapseService {
    /**
     * Returns nothing and declares no checked exception, so a setup failure cannot surface through
     * this signature.
     */
    void initialize(Context context, int env, String clientID);

    boolean isLoggedin(Context context);

    /**
     * Token overload: takes an already issued access token, scope and open id, returns nothing,
     * and reports failure only through AuthenticationException.
     */
    void login(Context context, String email, String accessToken, String scope, String openID, String hifiveProfileId)
            throws AuthenticationException;

    /**
     * Password overload: returns a boolean and, unlike the token overload, can also throw
     * LoginIDNotVerifiedException.
     */
    boolean login(Context context, String email, String password, boolean verify)
            throws AuthenticationException, LoginIDNotVerifiedException;

    RazerUser getCurrentUser(Context context);

    RazerUser verifyRazerLogin(Context context, String loginid, String password)
            throws AuthenticationException;

    /**
     * Declares NotLoggedInException and InvalidTokenException beside CopException, so callers
     * handle a missing session and a rejected token apart from other failures; addLoginID,
     * searchGet, searchPut, getUserData and putUserData declare the same three.
     */
    boolean mergeAccount(Context context, RazerUser secondaryUser) throws CopException, NotLoggedInException,
            InvalidTokenException;

    boolean resetPassword(Context context, String loginId) throws CopException;

    String signup(Context context, String email, String password) throws AuthenticationException;

    void clearSavedCredentials(Context context);

    void addLoginID(Context context, String email, String password, LoginType loginType)
            throws NotLoggedInException, CopException, InvalidTokenException;

    String getSSOToken(Context context);

    /**
     * Returns a boolean and may throw LoginIDNotVerifiedException, the same checked exception as
     * the password login.
     */
    boolean tryAutoLogin(Context context) throws LoginIDNotVerifiedException;

    Map<String, String> searchGet(Context context, SocialProvider searchType, List<String> loginID)
            throws CopException, NotLoggedInException, InvalidTokenException;

    void searchPut(Context context, SocialProvider searchType, String userToken)
            throws CopException, NotLoggedInException, InvalidTokenException;

    String forgotPassword(Context context);

    void sendVerificationEmail(Context context, String email, String mobile)
            throws CopException, InvalidTokenException;

    boolean haveCurrentUser(Context context);

    /**
     * The access token comes back as the SDK Token type, while getRefreshToken returns a plain
     * String.
     */
    Token getAccessToken(Context context);

    String getRefreshToken(Context context);

    void logout(Context context);

    boolean isValidRefreshToken();

    UserDataV7 getUserData(Context context) throws NotLoggedInException, CopException, InvalidTokenException;

    boolean putUserData(Context context, UserDataV7 data, boolean b)
            throws NotLoggedInException, CopException, InvalidTokenException;

    String getId(Context context);

    /**
     * Two overloads: the second adds an image name and a list of files, and both return a boxed
     * Long, which can be null where a long could not.
     */
    Long submitFeedback(Context context, Feedback.Category category, String subject,
                        String description, boolean includeLogs);

    Long submitFeedback(Context context, Feedback.Category category, String subject,
                        String description, boolean includeLogs, String imageName, List<File> files);

}
