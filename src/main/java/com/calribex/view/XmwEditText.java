/*
 * Adds a clear button at the right edge of an EditText, shown only while the field has focus and
 * holds text. The focus listener and text watcher both recompute visibility, and
 * setClearDrawableVisible applies a change only when the state flips. onTouchEvent treats a press
 * inside the icon's area as a request to clear the text and notify OndelTouched. setnextedit moves
 * focus to another field on the keyboard's Next action, and setShakeAnimation attaches a short
 * diagonal shake.
 */
package com.calribex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calribex.app.lib.Rxmw;

public class XmwEditText extends EditText {
    private Drawable mRightDrawable;
    private boolean isHasFocus;
    /**
     * Records whether the clear icon is currently set; touch handling checks it so presses count
     * only while the icon is shown.
     */
    private boolean isVisb = false;
    public OndelTouched OndelTouched;
    public XmwEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    public XmwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    public XmwEditText(Context context) {
        super(context);

        init();
    }

    private void init() {
        mRightDrawable = getResources().getDrawable(Rxmw.drawable.xmw_new_close);

        // The bounds are shifted 10 px left of the drawable's own origin, and setCompoundDrawables
        // draws with these bounds as given.
        mRightDrawable.setBounds(-10, 0, mRightDrawable.getMinimumWidth() - 10, mRightDrawable.getMinimumHeight());

        setOnFocusChangeListener(new FocusChangeListenerImpl());

        addTextChangedListener(new TextWatcherImpl());

        // isVisb starts false, so this returns early and the field starts without the icon.
        setClearDrawableVisible(false);
        // NO_EXTRACT_UI stops the full-screen extract editor in landscape; DONE sets the label of
        // the action key.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

    }
    /**
     * Moves focus to editText on the editor's Next action. This replaces the IME options set in
     * init, and other actions fall through to default handling.
     */
    public void setnextedit(final XmwEditText editText) {
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Other action ids return false so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    private class FocusChangeListenerImpl implements OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            isHasFocus = hasFocus;
            if (isHasFocus) {
                // Shows the icon only for non-empty text, e.g. "a" shows it and "" hides it.
                boolean isVisible = getText().toString().length() >= 1;
                setClearDrawableVisible(isVisible);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    private class TextWatcherImpl implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Runs after every edit, including setText("") from a clear tap, so removing the last
         * character hides the icon.
         */
        public void afterTextChanged(Editable s) {
            if (isHasFocus) {
                boolean isVisible = getText().toString().length() >= 1;
                setClearDrawableVisible(isVisible);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isVisb) {
                    // The hit zone runs from where right padding plus icon begin to where plain
                    // right padding begins; e.g. width 300, paddingRight 12 and totalPaddingRight
                    // 60 accept x strictly between 240 and 288.
                    boolean touchable = event.getX() > getWidth() - getTotalPaddingRight()
                            && event.getX() < getWidth() - getPaddingRight();
                    if (touchable) {
                        setText("");
                        if (OndelTouched != null) {
                            OndelTouched.onItemOntouch();
                        }
                    }
                }
                // Re-evaluated on every press, so the icon hides right after a clear.
                setClearDrawableVisible(getText().toString().length() >= 1);
                break;

        }
        // The event still reaches EditText, so caret placement and focus happen even after a
        // clear.
        return super.onTouchEvent(event);
    }

    public interface OndelTouched {
        void onItemOntouch();
    }

    public void setOndelTouched(OndelTouched OnDelTouched) {
        this.OndelTouched = OnDelTouched;
    }

    /**
     * Calls setCompoundDrawables only when visibility actually changes; that call also clears any
     * left, top and bottom compound drawables.
     */
    public void setClearDrawableVisible(boolean isVisible) {
        Drawable rightDrawable;
        if (isVisible) {
            if (isVisb) {
                return;
            } else {
                isVisb = true;
                rightDrawable = mRightDrawable;
            }
        } else {
            if (isVisb) {
                isVisb = false;
                rightDrawable = null;
            } else {
                return;
            }
        }
        setCompoundDrawables(null, null, rightDrawable, null);
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * CycleInterpolator swings the 10 px diagonal offset between -10 and +10 on both axes; five
     * cycles over 1000 ms give about 200 ms per swing.
     */
    public Animation shakeAnimation(int CycleTimes) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 10);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
