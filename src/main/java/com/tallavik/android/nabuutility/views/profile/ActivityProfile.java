/*
 * Profile screen with two tabs, an info page and a settings page, under an avatar and name header.
 * On creation it asks ProfilePresenterImpl to load the user data; setUserData and reloadUser store
 * that data and push it to whichever tab fragments already exist. The tabs report edits through
 * onSaveButtonClick and onSettingsChanged, which save via the presenter and then rewrite the
 * display unit of each paired band whose stored unit differs. userdata is shared state read by the
 * avatar picker and by getUserData and getUserSettings. For a WeChat login the header and avatar
 * lead to the WeChat linking screen instead.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.system.events.TryAutoLoginFailedEvent;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.ImageUtilities;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.SlidingTabLayout;
import com.tallavik.android.nabuutility.views.splash.ActivitySplash;
import com.tallavik.android.nabuutility.views.wechat.ActivityWeChatLinkStart;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityProfile
        extends BaseBLEActivity
        implements
        ProfileView,
        F_ProfileInfo.FragmentProfileInfoListener,
        F_ProfileSettings.FragmentProfileSettingsListener {

    /**
     * Number of pages returned by the adapter's getCount; positions 0 and 1 map to the info and
     * settings tabs.
     */
    int size = 2;

    @BindView(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.imgProfile)
    ImageView imgProfile;

    @BindView(R.id.tvName)
    TextView tvNickName;

    /**
     * Set in instantiateItem when the pager creates or restores each page; null until then, so
     * every use is null-checked.
     */
    F_ProfileInfo profile;
    F_ProfileSettings settings;

    ScreenSlidePagerAdapter adapter;
    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    private final int PICK_FROM_GALLERY_REQUEST_CODE = 3333;

    ProfilePresenter presenter;

    // Locale at creation; a restored instance with a different locale is restarted
    Locale currentLocale;

    /**
     * Last picked, downscaled avatar; passed with every later profile save, and null if none was
     * picked in this instance.
     */
    Bitmap avatar;
    UserDataV7 userdata;
    /**
     * Non-cancellable wait dialog opened by showProgress and closed by hideProgress.
     */
    ProgressDialog progressBar;
    boolean hasAvatarChanged = false;

    /**
     * Read from the WECHAT_LOGIN shared preference in onCreate; switches the header text and the
     * avatar and name taps to the WeChat linking screen.
     */
    boolean isWechatUser = false;
    boolean isUserAddedAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.get("Locale") != null) {
                // If the saved locale differs from the current default, this instance finishes and
                // a fresh ActivityProfile starts without the saved state; the return skips all
                // setup below, leaving presenter null.
                if (!TextUtils.equals(savedInstanceState.get("Locale").toString(), Locale.getDefault().toString())) {
                    finish();
                    Intent i = new Intent(this, ActivityProfile.class);
                    startActivity(i);
                    return;
                }
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        setContentView(R.layout.a_profile);
        isWechatUser = SharedPrefHelper.getBooleanData(this, "WECHAT_LOGIN");
        // Also loads userdata from AppSingleton as a side effect, before the presenter load below.
        isUserAddedAccount = isUserAddedAccount();

        progressBar = new ProgressDialog(this);
        progressBar.setMessage(getString(R.string.please_wait));
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);

        // Binding must follow setContentView so the views of a_profile exist; it fills the fields
        // used just below.
        ButterKnife.bind(this);

        // Saved in onSaveInstanceState and compared against the default locale on the next
        // restore.
        currentLocale = Locale.getDefault();

        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The tab strip reads its titles from the adapter's getPageTitle.
        mSlidingTabLayout.setViewPager(mViewPager);

        presenter = new ProfilePresenterImpl(this);
        presenter.loadUserData(this);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles on the settings tab (position 1) the soft keyboard is
                // hidden, so one opened on the info tab does not stay over the settings page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mViewPager.getCurrentItem() == 1) {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
                    }
                }
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The locale's toString, for example en_US, is what onCreate compares with
        // Locale.getDefault().toString().
        outState.putString("Locale", currentLocale.toString());
        //after putting in the locale information, call super to save
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // WeChat users get a prompt string instead of a name, and the header becomes clickable so
        // nickName can open the linking screen.
        if (isWechatUser) {
            tvNickName.setText(R.string.create_razer_id);
            tvNickName.setClickable(true);
        }
    }

    @OnClick(R.id.imgProfile)
    public void onAvatarClick() {
        // WeChat users go to account linking instead of picking an image; others get a gallery
        // pick intent, sent only if some app can handle it.
        if (isWechatUser) {
            startActivity(new Intent(this, ActivityWeChatLinkStart.class));
        } else {
            Intent i = new Intent();
            // ACTION_PICK on the media store's image URI lets the user choose one image; the
            // result returns with PICK_FROM_GALLERY_REQUEST_CODE.
            i.setAction(Intent.ACTION_PICK);
            i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (ImageUtilities.isIntentAvailable(this, i)) {
                startActivityForResult(i, PICK_FROM_GALLERY_REQUEST_CODE);
            } else {
                Toast.makeText(this, "Action is not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery pick carrying a URI proceeds; a cancelled pick or other
        // request codes skip straight to super.
        if (requestCode == PICK_FROM_GALLERY_REQUEST_CODE &&
                resultCode == RESULT_OK &&
                data != null &&
                data.getData() != null) {

            try {
                // The profile is saved with the new avatar and the fields from userdata, then the
                // image is shown. Any exception here, including one from a null userdata, is
                // logged and reported to the user.
                avatar = ImageUtilities.getDownScaledBitmap(this, Uri.parse(data.getData().toString()));

                presenter.saveUserData(this,
                        avatar,
                        userdata.GetFirstName(),
                        userdata.GetLastName(),
                        userdata.GetBirthdate(),
                        userdata.GetHeight(),
                        userdata.GetHeightFitnessUnit(),
                        userdata.GetWeight(),
                        userdata.GetWeightFitnessUnit(),
                        userdata.GetGender(),
                        true);
                imgProfile.setImageBitmap(avatar);
            } catch (Exception ex) {
                ex.printStackTrace();
                showError("The profile picture could not be updated");
            }
        }
        // super is called for every result so other request codes still reach the base class and
        // its fragments.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is reported as cancelled to any caller that started this screen for a result.
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserData(UserDataV7 userData) {
        // A null result leaves the stored data, name, tabs and avatar unchanged.
        if (userData == null) {
            return;
        }
        this.userdata = userData;
        if (!isWechatUser) {
            String firstName = "";
            String lastName = "";
            if (!TextUtils.isEmpty(userData.GetFirstName())) {
                firstName = userData.GetFirstName();
            }
            if (!TextUtils.isEmpty(userData.GetLastName())) {
                lastName = userData.GetLastName();
            }

            /* Show at least the nickname if both first and last name are empty */
            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(userData.GetNickname())) {
                    firstName = userData.GetNickname();
                }
            }

            // With first name Ann and an empty last name this shows "Ann " with a trailing space;
            // with both names and the nickname empty it shows a single space.
            tvNickName.setText(firstName + " " + lastName);
        }
        // Tabs not yet instantiated are skipped here; they can fetch the stored userdata later
        // through getUserData and getUserSettings.
        if (settings != null) {
            settings.setSettings(userData);
        }
        if (profile != null) {
            profile.setUserData(userData);
        }
        // Only a non-null avatar replaces the image, so a user without one keeps whatever is
        // shown.
        if (userData.GetAvatar() != null) {
            imgProfile.setImageBitmap(userData.GetAvatar());
        }
    }

    /**
     * Returns true when the SDK user data has a WeChat login value, and stores that data in
     * userdata as well; a NullPointerException during the lookup is printed and treated as false.
     */
    private boolean isUserAddedAccount() {
        try {
            userdata = AppSingleton.getInstance().getSDKUserData(this);
            if (userdata != null) {
                if (userdata.GetWechatLogin() != null) return true;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void reloadUser(boolean silent) {
        // Rereads from AppSingleton rather than taking data from the caller; unlike setUserData
        // there is no nickname fallback and no avatar refresh.
        userdata = AppSingleton.getInstance().getSDKUserData(this);

        if (!isWechatUser) {
            String fname = "";
            String lname = "";
            if (!TextUtils.isEmpty(userdata.GetFirstName())) {
                fname = userdata.GetFirstName();
            }
            if (!TextUtils.isEmpty(userdata.GetLastName())) {
                lname = userdata.GetLastName();
            }
            tvNickName.setText(fname + " " + lname);
        }

        if (profile != null) {
            profile.setUserData(userdata);
        }
        if (settings != null) {
            settings.setSettings(userdata);
        }
        // The confirmation toast appears only when silent is false.
        if (!silent)
            Toast.makeText(ActivityProfile.this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();

    }

    @OnClick(R.id.tvName)
    public void nickName() {
        if (isWechatUser) {
            startActivity(new Intent(this, ActivityWeChatLinkStart.class));
        }
    }

    @Override
    public void showError(String error) {
        // Each error is shown twice: as a long toast and through ViewsUtils.notifyUser.
        Toast.makeText(ActivityProfile.this, error, Toast.LENGTH_LONG).show();
        ViewsUtils.notifyUser(this, error);
    }

    @Override
    public void showProgress() {
        progressBar.show();
    }

    @Override
    public void hideProgress() {
        // Any exception from dismiss is printed and ignored.
        try {
            if (progressBar != null)
                progressBar.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveButtonClick(String firstName,
                                  String lastName,
                                  Date birthdate,
                                  float height,
                                  FitnessUnit heightUnit,
                                  float weight,
                                  FitnessUnit weightUnit,
                                  Gender gender) {
        // presenter is null when onCreate returned early for a locale restart; nothing is saved
        // then.
        if (presenter == null) return;

        // The current avatar field is sent along with the edited fields, with false as the last
        // flag, where the avatar pick passes true.
        presenter.saveUserData(this, avatar, firstName, lastName, birthdate, height, heightUnit, weight, weightUnit, gender, false);

        List<WearableDevice> mPairedDevices = AppSingleton.getInstance().getPairedDeviceList(this);
        for (WearableDevice w : mPairedDevices) {
            NabuSettings b = BandSettingsFactory.getInstance().loadSettings(this, w.mDeviceId);
            if (b != null) {
                // Band settings store the display unit as an int: 1 means Imperial, anything else
                // Metric. With heightUnit Imperial and a stored 0, DisplayUnit becomes 1, is saved
                // and written to that band's address; equal units skip both writes.
                FitnessUnit oldDU = b.DisplayUnit == 1 ? FitnessUnit.Imperial : FitnessUnit.Metric;

                if (oldDU != heightUnit) {
                    b.DisplayUnit = heightUnit == FitnessUnit.Imperial ? 1 : 0;
                    BandSettingsFactory.getInstance().saveSettings(this, w.mDeviceId, b, true);
                    super.writeUserPreferenceSettings(w.mAddress, b);
                }
            }
        }
    }

    @Override
    public void getUserData() {
        if (profile != null) {
            profile.setUserData(userdata);
        }
    }

    @Override
    public void onSettingsChanged(boolean heartRateCollectorEnabledForMonitoring, boolean sleepCollectorEnabledForMonitoring, String reminderPeriod,
                                  boolean useHeartRateSensor, String hungryDuration, FitnessUnit distanceFitnessUnit, FitnessUnit heightFitnessUnit) {
        if (presenter == null) return;

        presenter.saveUserSettings(this, heartRateCollectorEnabledForMonitoring, sleepCollectorEnabledForMonitoring, reminderPeriod,
                useHeartRateSensor, hungryDuration, distanceFitnessUnit, heightFitnessUnit);

        List<WearableDevice> mPairedDevices = AppSingleton.getInstance().getPairedDeviceList(this);

        for (WearableDevice w : mPairedDevices) {
            NabuSettings b = BandSettingsFactory.getInstance().loadSettings(this, w.mDeviceId);
            if (b != null) {
                FitnessUnit oldDU = b.DisplayUnit == 1 ? FitnessUnit.Imperial : FitnessUnit.Metric;

                // Same band update as onSaveButtonClick but keyed on distanceFitnessUnit;
                // heightFitnessUnit only goes to the presenter.
                if (oldDU != distanceFitnessUnit) {
                    b.DisplayUnit = distanceFitnessUnit == FitnessUnit.Imperial ? 1 : 0;
                    BandSettingsFactory.getInstance().saveSettings(this, w.mDeviceId, b, true);
                    super.writeUserPreferenceSettings(w.mAddress, b);
                }
            }
        }
    }

    @Override
    public void getUserSettings() {
        if (settings != null) {
            settings.setSettings(userdata);
        }
    }

    /**
     * Reacts to a failed auto-login: the failure is always logged, and the user is prompted only
     * when the event carries a registration key.
     */
    public void onEventMainThread(TryAutoLoginFailedEvent evt) {
        Logger.e("ActivityProfile: Try auto login failed. " + evt.getMessage());

        if (!TextUtils.isEmpty(evt.getRegistrationKey())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewsUtils.notifyUser(ActivityProfile.this, R.string.try_auto_login_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(ActivityProfile.this, ActivitySplash.class);
                            // CLEAR_TOP removes activities above an existing ActivitySplash in the
                            // task, and finish also closes this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change that reaches this handler closes the screen rather than
        // updating it.
        finish();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.info);
            } else {
                return getString(R.string.settings);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the info tab and any other position the settings tab; with size 2 only
            // 0 and 1 occur.
            if (position == 0) {
                return new F_ProfileInfo();
            } else {
                return new F_ProfileSettings();
            }
        }

        /**
         * FragmentStatePagerAdapter can return a restored fragment without calling getItem, so the
         * references are captured here, where both paths pass.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            switch (position) {
                case 0:
                    // The casts rely on getItem putting F_ProfileInfo at position 0 and
                    // F_ProfileSettings at 1.
                    profile = (F_ProfileInfo) createdFragment;
                    break;
                case 1:
                    settings = (F_ProfileSettings) createdFragment;
                    break;
            }
            return createdFragment;
        }

        @Override
        public int getCount() {
            return size;
        }
    }
}
