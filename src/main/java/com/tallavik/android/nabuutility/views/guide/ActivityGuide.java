/*
 * Hosts the step-by-step guide. It reads a model number from the launching intent and shows the
 * first guide page in the flHolder container. On back it either pops one page or, from the first
 * page, leaves for ActivityPostSetup with the same model number. Each page replaces the previous
 * one in that container and adds a back-stack entry, so the stack depth tracks which page is
 * shown.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.setup.ActivityPostSetup;

public class ActivityGuide extends BaseActivity {
    @BindView(R.id.flHolder)
    FrameLayout llHolder;

    /**
     * Model number passed on to the first page and to ActivityPostSetup; it is 0 when the intent
     * lacks the extra.
     */
    int mMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_guide);
        ButterKnife.bind(this);
        mMode = getIntent().getIntExtra(Constants.EXTRA_MODEL, 0);
        // The first page also goes on the back stack, so the stack count is 1 while it shows.
        // onBackPressed relies on that count. A recreated guide gets its stack back as it was.
        if (savedInstanceState != null) return;
        getSupportFragmentManager().beginTransaction().replace(R.id.flHolder,
                F_Guide_1.getInstance(mMode)).addToBackStack(null)
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim, R.anim.f_enter_anim, R.anim.f_exit_anim)
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With three pages shown in turn the count is 3, so back pops to page two; at count 1 the
        // first page is showing, and back ends the guide instead.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            Intent intent = new Intent(this, ActivityPostSetup.class);
            intent.putExtra(Constants.EXTRA_MODEL, mMode);
            startActivity(intent);
            finish();
        }
    }
}
