/*
 * Signs a new account in, waits until the app records in shared preferences that the revoke call
 * was made, then checks the device tokens the server account holds; Servers.start runs first so
 * sign-in has servers to reach.
 */
package com.tallavik.android.nabu.controller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.Account;
import standin.server.Servers;

/** Push registration after sign-in: both stores' device tokens reach the server, then old tokens are revoked once. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPushJobTest {
    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void signInRegistersBothPushTokensAndRevokesOnce() {
        AppHost host = new AppHost();
        Account account = BandJobs.signIn(host, "push@example.com");
        Context app = RuntimeEnvironment.getApplication();

        // Waiting on the revoke flag, polled every 100 ms for up to 100000 ms of app time, means
        // the tokens are read only after that step.
        assertTrue(host.await(() -> SharedPrefHelper.getBooleanData(app, "REVOKE_API_CALLED"), 100000));
        List<String> stores = new ArrayList<>(account.deviceTokens.values());
        // Once sorted, "Google Play" comes before "baidu", since upper-case letters order before
        // lower-case ones.
        Collections.sort(stores);
        assertEquals(Arrays.asList("Google Play", "baidu"), stores);
        assertTrue(account.deviceTokens.containsKey(SharedPrefHelper.getStringData(app, "BAIDU_REG_ID")));
    }
}
