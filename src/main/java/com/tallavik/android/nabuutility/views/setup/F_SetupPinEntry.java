/*
 * Collects a four-digit PIN in four PinView boxes and hands it to the host activity for
 * authentication. A text watcher on each box moves focus forward when a character is typed, and
 * the delete-key callback moves it back. A character in the fourth box triggers parsing of all
 * four boxes: an invalid box is cleared and refocused, otherwise the digits go to
 * authenticateDevice while the boxes are locked. The activity reports back through onAuthSuccess
 * or onAuthFailed, and the failure path clears and reopens the boxes. A delayed handler post shows
 * the not-working link again six seconds after the boxes lock.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.Action;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Setter;
import butterknife.ViewCollections;

import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.PinView;

import java.util.List;

/**
 * Implements the delete-key listener so the PIN boxes can report a delete and this class can move
 * focus back.
 */
public class F_SetupPinEntry extends Fragment implements PinView.DeleteKeyListener
{
    public interface F_SetupPinEntry_Listener
    {
        void authenticateDevice(int [] pinArray);
    }

    /**
     * Stays null until onAttach succeeds; onLastPinEntered skips authentication while it is null.
     */
    F_SetupPinEntry_Listener mActivity = null;

    /**
     * The order of ids fixes the indexes used everywhere else: index 0 is p1 and index 3 is p4.
     */
    @BindViews({ R.id.p1, R.id.p2, R.id.p3, R.id.p4 })
    List<PinView> pinViews;

    @BindView(R.id.tvMessage)
    TextView tvMessage;

    @BindView(R.id.tvNotWorking)
    TextView tvNotWorking;

    @BindView(R.id.rlAction)
    RelativeLayout rlAction;

    @BindView(R.id.tvAction)
    TextView tvAction;

    /**
     * Created in onActivityCreated; while it is null, enablePinViews(false) skips the delayed
     * re-show of the not-working link.
     */
    Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.f_setup_pin_entry, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Setup runs here rather than in onCreateView because it needs both the bound views and the
     * activity for the input method service.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setupPinViews();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @OnClick(R.id.tvNotWorking)
    public void notWorking()
    {
        // Uses the activity's fragment manager and adds the screen to the back stack, so Back
        // returns to PIN entry.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, F_DeviceNotFound.getInstance(false), F_DeviceNotFound.class.getSimpleName()).addToBackStack(F_DeviceNotFound.class.getSimpleName()).commit();
    }

    /**
     * Must be called while attached, since it reads the input method service from getActivity().
     */
    public void showErrorMessage(String message)
    {
        tvMessage.setText(message);
        rlAction.setVisibility(View.GONE);
        enablePinViews(true);
        // Clearing fires each watcher with empty text, which the isEmpty checks ignore, so focus
        // does not jump while the boxes reset.
        ViewCollections.run(pinViews, CLEAR_Text);
        pinViews.get(0).requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinViews.get(0), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the connecting bar and locks the boxes before the callback, so no further typing can
     * start a second attempt.
     */
    public void onLastPinEntered(int [] pinArray)
    {
        rlAction.setVisibility(View.VISIBLE);
        tvAction.setText(R.string.connecting_);
        enablePinViews(false);
        if (mActivity != null)
        {
            mActivity.authenticateDevice(pinArray);
        }
    }

    public void onAuthSuccess()
    {
        tvAction.setText(R.string.syncing_);
    }

    public void onAuthFailed()
    {
        showErrorMessage(getString(R.string.pin_is_not_valid_try_again_));

    }

    /**
     * Attaches one watcher per box, each holding its own box so it can switch on that box's id,
     * then focuses the first box and asks for the soft keyboard.
     */
    private void setupPinViews()
    {
        pinViews.get(0).addTextChangedListener(new GenericTextWatcher(pinViews.get(0)));
        pinViews.get(1).addTextChangedListener(new GenericTextWatcher(pinViews.get(1)));
        pinViews.get(2).addTextChangedListener(new GenericTextWatcher(pinViews.get(2)));
        pinViews.get(3).addTextChangedListener(new GenericTextWatcher(pinViews.get(3)));

        pinViews.get(0).setDeleteListener(this);
        pinViews.get(1).setDeleteListener(this);
        pinViews.get(2).setDeleteListener(this);
        pinViews.get(3).setDeleteListener(this);

        pinViews.get(0).requestFocus();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pinViews.get(0), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A delete in p4, p3 or p2 moves focus one box back without clearing that box; a delete in p1
     * does nothing.
     */
    @Override
    public void onDeleteKey(PinView view) {
        switch (view.getId()) {
            case R.id.p4:
                pinViews.get(2).requestFocus();
                break;
            case R.id.p3:
                pinViews.get(1).requestFocus();
                break;
            case R.id.p2:
                pinViews.get(0).requestFocus();
                break;
        }
    }

    /**
     * Hides the keyboard through the first box's window token, which all four boxes share.
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pinViews.get(0).getWindowToken(), 0);
    }

    private class GenericTextWatcher implements TextWatcher
    {
        private View view;
        private GenericTextWatcher(View view)
        {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        public void afterTextChanged(Editable editable)
        {
            // Each case acts only on non-empty text, so programmatic clears are ignored.
            String text = editable.toString();
            switch(view.getId())
            {
                case R.id.p1:
                    if (!TextUtils.isEmpty(text))
                    {
                        // Clearing the next box first makes the new digit replace any old one;
                        // this clear fires the next box's watcher with empty text, which does
                        // nothing.
                        pinViews.get(1).setText("");
                        pinViews.get(1).requestFocus();
                        // Typing a new first digit removes any earlier error message.
                        tvMessage.setText("");
                    }
                    break;
                case R.id.p2:
                    if (!TextUtils.isEmpty(text))
                    {
                        pinViews.get(2).setText("");
                        pinViews.get(2).requestFocus();
                    }
                    break;
                case R.id.p3:
                    if (!TextUtils.isEmpty(text))
                    {
                        pinViews.get(3).setText("");
                        pinViews.get(3).requestFocus();
                    }
                    break;
                case R.id.p4:
                    if (!TextUtils.isEmpty(text))
                    {
                        // -1 marks a box whose text did not parse as an integer.
                        int pin1 = -1, pin2 = -1, pin3 = -1, pin4 = -1;
                        try {
                            pin1 = Integer.parseInt(pinViews.get(0).getText().toString());
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            pin2 = Integer.parseInt(pinViews.get(1).getText().toString());
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            pin3 = Integer.parseInt(pinViews.get(2).getText().toString());
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            pin4 = Integer.parseInt(pinViews.get(3).getText().toString());
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }


                        // The first invalid box wins. For boxes "1", "x", "3", "4", pin2 stays -1,
                        // box two is cleared and focused, and break leaves the switch without
                        // authenticating.
                        if (pin1 < 0)
                        {
                            pinViews.get(0).setText("");
                            pinViews.get(0).requestFocus();
                            break;
                        }

                        if (pin2 < 0)
                        {
                            pinViews.get(1).setText("");
                            pinViews.get(1).requestFocus();
                            break;
                        }

                        if (pin3 < 0)
                        {
                            pinViews.get(2).setText("");
                            pinViews.get(2).requestFocus();
                            break;
                        }

                        if (pin4 < 0)
                        {
                            pinViews.get(3).setText("");
                            pinViews.get(3).requestFocus();
                            break;
                        }

                        int [] pinArray = new int[4];
                        pinArray[0] = pin1;
                        pinArray[1] = pin2;
                        pinArray[2] = pin3;
                        pinArray[3] = pin4;

                        // The keyboard is hidden before authentication starts, and the boxes are
                        // locked in onLastPinEntered.
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(pinViews.get(3).getWindowToken(), 0);
                        onLastPinEntered(pinArray);
                    }
                    break;
            }
        }
    }

    /**
     * Applied by ViewCollections.set to every PIN box with the same enabled value.
     */
    static final Setter<View, Boolean> SET_ENABLE = new Setter<View, Boolean>() {
        @Override public void set(View view, Boolean value, int index) {
            view.setEnabled(value);
        }
    };

    /**
     * Casts each view to PinView, so it may only be run on the pinViews list.
     */
    static final Action<View> CLEAR_Text = new Action<View>() {
        @Override public void apply(View view, int index) {
            ((PinView)view).setText("");
        }
    };

    /**
     * Disabling also hides the not-working link for six seconds. If the boxes are enabled again
     * before then, the pending post still runs and only sets the link VISIBLE, which it already
     * is.
     */
    private void enablePinViews(Boolean value)
    {
        ViewCollections.set(pinViews, SET_ENABLE, value);
        if (value)
        {
            tvNotWorking.setVisibility(View.VISIBLE);
        }
        else
        {
            tvNotWorking.setVisibility(View.INVISIBLE);
            if (mHandler != null)
            {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The post is not cancelled when the fragment goes away, so it checks
                        // getActivity() before touching the view.
                        if (getActivity() != null)
                            tvNotWorking.setVisibility(View.VISIBLE);
                    }
                }, 6000);
            }

        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // If the activity does not implement the listener, the exception is printed and mActivity
        // stays null.
        try {
            mActivity = (F_SetupPinEntry_Listener) activity;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        mActivity = null;
        super.onDetach();
    }
}
