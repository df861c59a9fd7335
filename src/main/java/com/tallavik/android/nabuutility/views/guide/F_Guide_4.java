/*
 * Shows one setup-guide step whose layout depends on the model number stored in the fragment
 * arguments. On models other than 1, a phrase in the info text becomes a tappable link that opens
 * a locale-specific help page in ActivityWebView. The Next button starts ActivityPostSetup with
 * the model and the first-setup flag, then finishes the host activity. The flag is read from the
 * host activity's intent in onActivityCreated, which runs after onCreateView and before any click
 * can reach next(). The animated image is restarted in onResume and cleared in onStop.
 */
package com.tallavik.android.nabuutility.views.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ActivityWebView;
import com.tallavik.android.nabuutility.views.custom_ui.AnimatedImageView;
import com.tallavik.android.nabuutility.views.custom_ui.CustomClickableSpan;
import com.tallavik.android.nabuutility.views.setup.ActivityPostSetup;

import java.util.Locale;

public class F_Guide_4 extends Fragment {

    /**
     * Read from the arguments in onCreateView, then used to pick the layout, to decide whether the
     * link text is built, and to forward the model from next().
     */
    int deviceModel;

    /**
     * Optional binding: stays null when the inflated layout has no such view, which is why
     * onResume and onStop check it before use.
     */
    @BindView(R.id.aImg1)
    @Nullable
    AnimatedImageView aImg1;

    @BindView(R.id.tvMoreInfo)
    @Nullable
    TextView tvMoreInfo;

    boolean isFirstSetup = false;

    public F_Guide_4() {
    }

    /**
     * Keeps the model in the arguments Bundle so it survives fragment recreation; onCreateView
     * reads it back under the same key.
     */
    public static F_Guide_4 getInstance(int model) {
        F_Guide_4 fragment_guide_3 = new F_Guide_4();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EXTRA_MODEL, model);
        fragment_guide_3.setArguments(bundle);
        return fragment_guide_3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the animation drawable again each time the fragment resumes, pairing with clear()
        // in onStop so the animation runs only while visible.
        if (aImg1 != null)
            aImg1.setImageResource(R.drawable.animated_notif_disconnect);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only ever set to true here, so a fragment shown without the extra keeps the default
        // false.
        if (getActivity().getIntent().hasExtra(Constants.EXTRA_FIRST_SETUP))
            isFirstSetup = true;
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        deviceModel = getArguments().getInt(Constants.EXTRA_MODEL);

        View myView;

        // Only model 1 gets f_guidex4; model 2 and every other value get f_guide1.
        if (deviceModel == 2)
            myView = inflater.inflate(R.layout.f_guide1, container, false);
        else if (deviceModel == 1)
            myView = inflater.inflate(R.layout.f_guidex4, container, false);
        else
            myView = inflater.inflate(R.layout.f_guide1, container, false);


        // Binding must happen before tvMoreInfo is used below, otherwise the optional field is
        // still unset.
        ButterKnife.bind(this, myView);

        //set clickable part
        if (deviceModel != 1) {
            // LinkMovementMethod is what lets the clickable spans receive taps; without it the
            // span text would render but not respond.
            String txtLong = getString(R.string.guidetext1_4);
            tvMoreInfo.setMovementMethod(LinkMovementMethod.getInstance());
            String[] clickTexts = new String[]{
                    getString(R.string.guide_more_info_)
            };
            tvMoreInfo.setText(addClickablePart(txtLong, clickTexts));
        }

        return myView;
    }

    /**
     * Bound to btnNext through the view binding class with a debouncing listener.
     */
    @OnClick(R.id.btnNext)
    public void next() {
        Intent intent = new Intent(getActivity(), ActivityPostSetup.class);
        intent.putExtra(Constants.EXTRA_MODEL, deviceModel);
        if (isFirstSetup)
            intent.putExtra(Constants.EXTRA_FIRST_SETUP, true);
        startActivity(intent);
        // Finishing the host means Back from the post-setup screen does not return to this guide.
        getActivity().finish();
    }

    /**
     * Wraps every occurrence of each phrase from arrayTexts found in str with a white clickable
     * span, searching left to right without overlap. For example, a 9-character phrase at index 10
     * gets a span over [10,19), and the search resumes at 19. Phrases that are not found leave the
     * text unchanged. Only a span whose phrase equals arrayTexts[0] triggers onMoreInfoClicked.
     */
    private SpannableStringBuilder addClickablePart(String str, final String[] arrayTexts) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        for (final String text : arrayTexts) {
            int idx = str.indexOf(text);
            while (idx != -1) {
                // A final copy is needed because the anonymous span class and the span range must
                // see this match's index, not the loop variable that changes.
                final int index = idx;
                CustomClickableSpan clickable = new CustomClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (text.equals(arrayTexts[0]))
                            onMoreInfoClicked();
                    }
                };
                clickable.setColor(getResources().getColor(R.color.white));
                ssb.setSpan(clickable, index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Resumes the search past the end of the current match, so the next span cannot
                // overlap this one.
                idx = str.indexOf(text, index + text.length());
            }
        }

        return ssb;
    }
    /**
     * Picks the help URL by substring test on Locale.toString(), first match wins. For example,
     * "zh_CN" is checked before the generic tests, "fr_CA" contains "fr" and gets the French page,
     * and anything unmatched gets the English page.
     */
    private void onMoreInfoClicked() {
        Intent intent = new Intent(getActivity(), ActivityWebView.class);
        intent.putExtra("PAGE_TITLE", getString(R.string.help));
        String langCountry = Locale.getDefault().toString();
        String url;
        if (langCountry.contains("zh_CN"))
            url = "http://www.support.example/band/android-cn";
        else if (langCountry.contains("zh_TW"))
            url = "http://www.support.example/band/android-tw";
        else if (langCountry.contains("de"))
            url = "http://www.support.example/band/android-de";
        else if (langCountry.contains("fr"))
            url = "http://www.support.example/band/android-fr";
        else if (langCountry.contains("it"))
            url = "http://www.support.example/band/android-it";
        else if (langCountry.contains("ja"))
            url = "http://www.support.example/band/android-jp";
        else if (langCountry.contains("ko"))
            url = "http://www.support.example/band/android-kr";
        else
            url = "http://www.support.example/band/android-en";

        intent.putExtra("URL", url);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the animation when the fragment is no longer visible; onResume restarts it.
        if (aImg1 != null)
            aImg1.clear();
    }
}
