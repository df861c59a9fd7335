/*
 * Wraps the user-profile and user-data calls to the COP server behind one shared instance. Each
 * method builds a request object for the given user, runs Execute, and then either returns the
 * parsed payload or turns the failure into an exception. On failure, the response's IsTokenValid
 * check picks the exception type: a reply listing the authentication-failed code becomes
 * InvalidTokenException, and any other failure becomes CopException wrapping the response so
 * callers can read its codes. The processor keeps no state besides the singleton reference, so its
 * methods need no particular call order.
 */
package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.DeleteUserProfileRequest;
import com.tallavik.synapsesdk.cop.GetUserDataRequest;
import com.tallavik.synapsesdk.cop.GetUserDataRequestV7;
import com.tallavik.synapsesdk.cop.GetUserProfileRequest;
import com.tallavik.synapsesdk.cop.PutUserDataRequest;
import com.tallavik.synapsesdk.cop.PutUserDataRequestV7;
import com.tallavik.synapsesdk.cop.PutUserProfileRequest;

public class UserProfileProcessor {
    // Static members
    private static UserProfileProcessor  instance = null;
    private UserProfileProcessor() {}

    // Singleton
    public static UserProfileProcessor getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test keeps two threads that both saw null from each building one.
        if (instance == null) {
            synchronized(UserProfileProcessor.class) {
                if (instance == null) {
                    instance = new UserProfileProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the profile read from a successful response. A failed request always ends in one of
     * the two exceptions, so a failure is never reported through the return value.
     */
    UserProfile GetUserProfile(IRazerUser user) throws CopException, InvalidTokenException {
        GetUserProfileRequest request = new GetUserProfileRequest(user);

        if (request.Execute()) {
            return request.GetResponse().GetUserProfile();
        } else {
            // IsTokenValid is false only when the response lists the authentication-failed code,
            // so parse failures and other server errors land in CopException.
            if (request.GetResponse().IsTokenValid()) {
                throw new CopException(request.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    /**
     * Returns silently on success; only a failed Execute throws, using the same token check as
     * GetUserProfile.
     */
    void DeleteUserProfile(IRazerUser user, String tag) throws CopException, InvalidTokenException {
        DeleteUserProfileRequest request = new DeleteUserProfileRequest(user, tag);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid()) {
                throw new CopException(request.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    void PutUserProfile(IRazerUser user, UserProfile userProfile) throws CopException, InvalidTokenException {
        PutUserProfileRequest request = new PutUserProfileRequest(user, userProfile);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid()) {
                throw new CopException(request.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    void PutUserData(IRazerUser user, UserData userData) throws NotLoggedInException, CopException, InvalidTokenException {
        PutUserDataRequest request = new PutUserDataRequest(user, userData);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid()) {
                throw new CopException(request.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    /**
     * Passes the product name and version through to the V7 request; the failure handling matches
     * PutUserData.
     */
    void PutUserDataV7(IRazerUser user, String productName, String productVersion, UserDataV7 userData) throws NotLoggedInException, CopException, InvalidTokenException {
        PutUserDataRequestV7 request = new PutUserDataRequestV7(user, productName, productVersion, userData);

        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid()) {
                throw new CopException(request.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    public UserData GetUserData(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException {
        GetUserDataRequest request = new GetUserDataRequest(user);

        if (request.Execute()) {
            return request.GetResponse().GetUserData();
        } else {
            // Tests the token before the other cases, the reverse of the methods above, but the
            // outcome is the same: an invalid token gives InvalidTokenException and any other
            // failure gives CopException.
            if (request.GetResponse().IsTokenValid() == false) {
                throw new InvalidTokenException();
            } else {
                throw new CopException(request.GetResponse());
            }
        }
    }

    public UserDataV7 GetUserDataV7(IRazerUser user) throws CopException, InvalidTokenException, NotLoggedInException {
        GetUserDataRequestV7 request = new GetUserDataRequestV7(user);

        if (request.Execute()) {
            return request.GetResponse().GetUserDataV7();
        } else {
            if (request.GetResponse().IsTokenValid() == false) {
                throw new InvalidTokenException();
            } else {
                throw new CopException(request.GetResponse());
            }
        }
    }
}
