/*
 * The setters only store texts and listeners; onCreate, which runs on the first show, applies
 * them. They must therefore be set before show, because later changes don't reach the buttons.
 * Title and message are fixed at construction.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.Rxmw;

/**
 * The SDK's two-button message dialog. The left button is the negative one, the right button the positive one.
 */
public class WKDialog extends Dialog {
    private final String title;
    private final String message;
    /**
     * Labels used when setButtonText isn't called.
     */
    private String leftText = "取消";
    private String rightText = "确定";
    private View.OnClickListener positive;
    private View.OnClickListener negative;

    public WKDialog(Context context, String title, String message) {
        // Uses the SDK's dialog style from its resources.
        super(context, Rxmw.style.xmw_AlertDialog_new);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Rxmw.layout.xmw_wkdialog);
        ((TextView) findViewById(Rxmw.id.xmw_dialog_title)).setText(title);
        ((TextView) findViewById(Rxmw.id.xmw_dialog_message)).setText(message);
        Button left = findViewById(Rxmw.id.xmw_dialog_left);
        Button right = findViewById(Rxmw.id.xmw_dialog_right);
        left.setText(leftText);
        right.setText(rightText);
        // A listener that was never set stays null, so that button does nothing, not even close
        // the dialog; callers dismiss it in their listeners.
        left.setOnClickListener(negative);
        right.setOnClickListener(positive);
    }

    public void setButtonText(String left, String right) {
        leftText = left;
        rightText = right;
    }

    public void setPositiveButton(View.OnClickListener listener) {
        positive = listener;
    }

    public void setNegitiveButton(View.OnClickListener listener) {
        negative = listener;
    }
}
