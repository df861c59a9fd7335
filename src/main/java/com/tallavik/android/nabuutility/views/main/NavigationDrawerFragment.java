/*
 * Runs the side drawer: it binds its item views, fills in the user's name and avatar, and reports
 * taps to the host activity through NavigationDrawerCallbacks. The host must implement that
 * interface and must call setUp once the drawer and the container exist, and onOptionsItemSelected
 * lets the toggle handle the Home button. Most taps go through selectItem, which marks the page if
 * it is one shown in the container, closes the drawer and calls back the host. The selected
 * position is kept in the saved state across recreation, and setUp replays it.
 */
package com.tallavik.android.nabuutility.views.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.wechat.ActivityWeChatLinkStart;
import com.tallavik.synapsesdk.UserDataV7;

/**
 * The drawer of ActivityMain. Items are reported to the activity by position: 0 dashboard, 1 goals,
 * 2 devices, 4 marketplace, 5 help, 6 about, 7 log out, 8 profile, 10 badges. The WeChat SDK
 * link item (3) is shown only to users signed in through the WeChat SDK and opens the link screen
 * from here.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity, which receives the item positions listed above.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Bundle key under which mCurrentSelectedPosition survives recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    @BindView(R.id.svBase)
    ScrollView svBase;
    @BindView(R.id.imgProfile)
    ImageView imgProfile;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.tvDashboard)
    TextView tvDashboard;
    @BindView(R.id.vDashboard)
    View vDashboard;
    @BindView(R.id.tvGoals)
    TextView tvGoals;
    @BindView(R.id.vGoals)
    View vGoals;
    @BindView(R.id.tvDevices)
    TextView tvDevices;
    @BindView(R.id.vDevices)
    View vDevices;
    @BindView(R.id.tvBadges)
    TextView tvBadges;
    @BindView(R.id.vBadges)
    View vBadges;
    @BindView(R.id.tvWeChat)
    TextView tvWeChat;
    @BindView(R.id.tvMarketplace)
    TextView tvMarketPlace;
    @BindView(R.id.tvHelp)
    TextView tvHelp;
    @BindView(R.id.tvAbout)
    TextView tvAbout;
    @BindView(R.id.tvLogOut)
    TextView tvLogout;

    /**
     * Set in onAttach and null after onDetach; selectItem skips the call while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * These three fields are set only in setUp and stay null until then.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * The page shown in the activity's container: 0, 1, 2 or 10.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the last marked page; setUp applies it again later.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // The drawer toggle is the Home button of the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_navigation_drawer, container, false);
        // Must run before onResume, which writes into the bound views.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // May be null; the name and avatar then keep whatever the layout already shows.
        UserDataV7 userData = AppSingleton.getInstance().getSDKUserData(getActivity());
        if (userData != null) {
            // The name joins first and last names with a space, using whichever are present, and
            // falls back to the nickname only when both are empty: first "A" and last "B" give "A
            // B", and last "B" alone gives "B".
            String name = "";
            if (!TextUtils.isEmpty(userData.GetFirstName()))
                name = userData.GetFirstName();
            if (!TextUtils.isEmpty(userData.GetLastName()))
                name = TextUtils.isEmpty(name) ? userData.GetLastName() : name + " " + userData.GetLastName();
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(userData.GetNickname()))
                name = userData.GetNickname();
            tvUserName.setText(name);
            // Without an avatar the previous image stays.
            if (userData.GetAvatar() != null)
                imgProfile.setImageBitmap(userData.GetAvatar());
        }
        // Read on every resume, so a change to the WECHAT_LOGIN preference shows the next time the
        // fragment resumes.
        tvWeChat.setVisibility(SharedPrefHelper.getBooleanData(getActivity(), "WECHAT_LOGIN") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Called by the activity once its layout is set: hooks the drawer to the action bar's Home
     * button and shows the selected page, the dashboard on a fresh start.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shows the Home button so that the toggle's drawer icon can be tapped.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the pending work on the UI thread and the icon
        // matches the drawer's open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Replays the saved or default selection: it marks the page, closes the drawer and tells
        // the host to show that page, so the dashboard appears on a fresh start.
        selectItem(mCurrentSelectedPosition);
    }

    /**
     * Marks the page at position as the selected one: 0, 1, 2 and 10 have a marker, any other
     * position clears them.
     */
    public void updateUI(int position) {
        mCurrentSelectedPosition = position;
        // INVISIBLE keeps each marker's space, so the rows keep their layout whether they are
        // marked or not.
        vDashboard.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        vGoals.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        vDevices.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        vBadges.setVisibility(position == 10 ? View.VISIBLE : View.INVISIBLE);
    }

    private void selectItem(int position) {
        // Only the pages shown in the container are marked; the other items open screens.
        if (position == 0 || position == 1 || position == 2 || position == 10) {
            updateUI(position);
        }
        // Null before setUp, so a selection made earlier only updates the markers and informs the
        // host.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @OnClick({R.id.tvDashboard, R.id.tvGoals, R.id.tvDevices, R.id.tvWeChat, R.id.tvMarketplace,
            R.id.tvHelp, R.id.tvAbout, R.id.tvLogOut, R.id.tvBadges, R.id.rlProflie})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDashboard:
                selectItem(0);
                break;
            case R.id.tvGoals:
                selectItem(1);
                break;
            case R.id.tvDevices:
                selectItem(2);
                break;
            case R.id.tvWeChat:
                // Opens its own screen and skips selectItem, so the markers and the host are left
                // untouched.
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                startActivity(new Intent(getActivity(), ActivityWeChatLinkStart.class));
                break;
            case R.id.tvMarketplace:
                selectItem(4);
                break;
            case R.id.tvHelp:
                selectItem(5);
                break;
            case R.id.tvAbout:
                selectItem(6);
                break;
            case R.id.tvLogOut:
                selectItem(7);
                break;
            // The profile header reports position 8 without moving the marker.
            case R.id.rlProflie:
                selectItem(8);
                break;
            case R.id.tvBadges:
                selectItem(10);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the Home button tap and opens or closes the drawer; any other item
        // falls through to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
