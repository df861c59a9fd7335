package com.tallavik.android.nabuutility.views.badges;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.controller.models.Badge;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;

import java.util.Locale;

/**
 * An earned distance badge, opened from the badge grid or the badge notification with the Badge
 * in the "BADGES" extra. The buttons share the badge's page through the chosen app; the WeChat
 * button is shown only for Simplified Chinese, like the WeChat SDK sign-in.
 */
public class ActivityBadges extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvCongrats)
    TextView tvCongrats;
    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;
    @BindView(R.id.btnShareWeChat)
    ImageButton btnShareWeChat;

    Badge badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_badges);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        badge = getIntent().getParcelableExtra("BADGES");
        setTitle(R.string.badges);
        tvCongrats.setText(String.format("%s %s %s", getString(R.string.you_have_earned), badge.name,
                getString(R.string.miles_badge)));
        tvTitle.setText(badge.value);
        tvSubTitle.setText(badge.description);

        if (!Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            btnShareWeChat.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnShareFB)
    public void onShareClickFB() {
        share("com.facebook.katana");
    }

    @OnClick(R.id.btnShareTwitter)
    public void onShareClickTwitter() {
        share("com.twitter.android");
    }

    @OnClick(R.id.btnShareWeChat)
    public void onShareWeChat() {
        share("com.tencent.mm");
    }

    @OnClick(R.id.btnShareOthers)
    public void onShareOthers() {
        share(null);
    }

    /**
     * Sends the badge text and link to the app with this package, or lets the user choose an app
     * when the package is null or not installed.
     */
    private void share(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, badge.value);
        intent.putExtra(Intent.EXTRA_TEXT, tvCongrats.getText() + " " + badge.shareURL);
        if (packageName != null) {
            intent.setPackage(packageName);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return;
            }
            intent.setPackage(null);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_badge)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
