/*
 * Checks that a fitness read survives an expired access token. A user signs in, and the server
 * gets one minute of fitness for a band. The token is then expired both on the server and in the
 * phone's stored copy. The read through the service's fitness processor must refresh and hand that
 * one record to its callback, not an error message. The result is written from the callback and
 * polled with the host's await.
 */
package com.tallavik.android.nabu.api.concrete.processor.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.OAuthUtils;
import com.tallavik.android.nabu.base.db.models.NabuFitness;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import standin.server.Account;
import standin.server.Servers;

/** The third-party reads refresh an expired access token first and read with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyReadRulesTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void aReadAfterTheAccessTokenExpiredRefreshesItAndGetsTheData() {
        AppHost host = new AppHost();
        Account account = BandJobs.signIn(host, "refresh@example.com");
        long now = System.currentTimeMillis() / 1000;
        TreeMap<Long, int[]> minutes = new TreeMap<>();
        // Keys the record by the start of the current minute, so it lies inside the read window of
        // now plus or minus an hour; with now = 1000 the key is 1000 - 40 = 960.
        minutes.put(now - now % 60, new int[]{42, 1, 3, 30});
        account.fitness.put("B0005", minutes);
        // an hour on: the sign-in's access token has run out on the server and on the phone
        // (saveAccessToken turns the duration into a deadline); the refresh token stays good
        Context app = RuntimeEnvironment.getApplication();
        // Waits up to ten seconds for sign-in to have stored a token; without one, the lines below
        // would work on null.
        assertTrue(host.await(() -> OAuthUtils.getToken(app) != null, 10000));
        Servers.expireTokens(account.email);
        Token token = OAuthUtils.getToken(app);
        // A negative duration makes the saved deadline earlier than now, so the processor cannot
        // use the token as it stands.
        token.expiry = -1;
        OAuthUtils.saveAccessToken(app, token);

        // One-slot array the anonymous callback can write to; it ends up holding either the
        // fitness array or the failure message.
        Object[] result = new Object[1];
        APIModule.getInstance().provideMisoService().newFitnessProcessor().getFitnessData(app, now - 3600, now + 3600, null, null,
                new RequestCallback<NabuFitness[]>() {
                    @Override
                    public void onRequestSuccess(NabuFitness[] fitness) {
                        result[0] = fitness;
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        result[0] = error;
                    }
                });
        assertTrue(host.await(() -> result[0] != null, 10000));
        // The slot's text is the assertion message, so an error string from onRequestFailed is
        // shown if the read failed.
        assertTrue(String.valueOf(result[0]), result[0] instanceof NabuFitness[]);
        assertEquals(1, ((NabuFitness[]) result[0]).length);
    }
}
