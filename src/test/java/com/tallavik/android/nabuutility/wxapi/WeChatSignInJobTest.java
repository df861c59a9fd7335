package com.tallavik.android.nabuutility.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.signin.ActivitySignIn;
import com.tallavik.android.nabuutility.views.wechat.ActivityWeChatLinkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import standin.server.Account;
import standin.server.Servers;

/** WeChat SDK sign-in (shown for zh-CN): the WeChat stand-in answers in WXEntryActivity with a code. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInJobTest extends JobTestBase {
    /**
     * Captured when the test instance is built, before chinese() runs, so back() can restore the
     * original default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void chinese() {
        // Locale.setDefault is JVM-wide, which is why back() must undo it after every test.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void back() {
        Locale.setDefault(locale);
    }

    /** From the first start through the WeChat button; ends on the link screen offered to an unlinked account. */
    private void weChatSignIn(String openId) {
        Servers.setWeChatOpenId(openId);
        firstStart();
        click(R.id.btnSignIn);
        click(R.id.btnWeChat);
        waitFor(ActivityWeChatLinkStart.class);
    }

    @Test
    public void anUnlinkedAccountLinksByTheSignInOfAnExistingOne() {
        Account existing = Servers.register("linked@mail.example", "password1", true);
        weChatSignIn("wx-link");
        click(R.id.btnLogin);
        waitFor(ActivitySignIn.class);
        type(R.id.etEmail, "linked@mail.example");
        type(R.id.etPassword, "password1");
        click(R.id.btnSignIn);
        waitFor(ActivityMain.class);
        // Signing in from the link screen attaches the WeChat open id to the account that already
        // existed.
        assertEquals("wx-link", existing.weChatOpenId);
    }

    @Test
    public void anUnlinkedAccountLinksByCreatingAnEmailLogin() {
        weChatSignIn("wx-create");
        click(R.id.btnCreateRazerId);
        // Kept so the sign-up's result code can still be read after the sign-up activity has
        // finished.
        Activity signUp = host.top();
        fillInTheSignUp("created@mail.example", "password1");
        waitFor(ActivityMain.class);
        Account account = Servers.account("created@mail.example");
        assertEquals("wx-create", account.weChatOpenId);
        assertEquals("password1", account.password);
        // the link screen took the sign-up's OK: the account now signs in by email, with push registered
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // A false WECHAT_LOGIN flag means the app now treats the session as an email sign-in.
        assertFalse(SharedPrefHelper.getBooleanData(app, "WECHAT_LOGIN"));
        // Push registration reaches the server asynchronously, so this waits for a device token
        // before asserting.
        waitUntil(() -> !account.deviceTokens.isEmpty());
        assertFalse(account.deviceTokens.isEmpty());
    }

    @Test
    public void skipGoesToTheMainScreenWhoseDrawerStillOffersTheLink() {
        weChatSignIn("wx-skip");
        // Before skipping, the link screen offers the create button.
        assertTrue(host.top().findViewById(R.id.btnCreateRazerId).isShown());
        click(R.id.tvSkip);
        waitFor(ActivityMain.class);
        // After a skip the account is still unlinked, so the drawer's tvWeChat entry stays
        // visible.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.tvWeChat).getVisibility());
    }
}
