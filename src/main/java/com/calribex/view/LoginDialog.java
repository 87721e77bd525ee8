/*
 * Shows a full-screen login dialog with two login buttons, two agreement links and a checkbox. The
 * host must show the dialog before calling any set* method, because the views are looked up only
 * in onCreate. Tapping an agreement link stores the matching URL in the shared XmwTimeData
 * instance and starts H5Private, which loads it. Outside touches do not close the dialog, and the
 * back key is consumed.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.utils.Log;
import com.calribex.app.lib.Rxmw;
import com.calribex.data.XmwTimeData;

public class LoginDialog extends Dialog implements View.OnClickListener{
    Context mContext;
    protected ImageButton QQBtn;
    protected ImageButton WXBtn;
    protected TextView xieyi1_login,xieyi2_login;
    protected CheckBox checkBox_login;

    public LoginDialog(Context context) {
        super(context, Rxmw.style.transparentDialog);
        this.mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        View view = View.inflate(mContext, Rxmw.layout.xmw_c_login_ysdk, null);
        setContentView(view);
        // Outside taps do not close the dialog, though setCancelable(true) still lets cancel()
        // work.
        setCanceledOnTouchOutside(false);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // MATCH_PARENT on both sides stretches the window across the screen instead of wrapping
        // the layout.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        WXBtn = findViewById(Rxmw.id.btn_rl_wx);
        QQBtn = findViewById(Rxmw.id.btn_rl_qq);

        xieyi1_login = findViewById(Rxmw.id.xieyi1_login);
        xieyi2_login = findViewById(Rxmw.id.xieyi2_login);
        checkBox_login = findViewById(Rxmw.id.checkBox_login);
        xieyi1_login.setOnClickListener(this);
        xieyi2_login.setOnClickListener(this);
        // Clicks on the checkbox reach onClick but match neither branch; its checked state reaches
        // callers only through setCheckBox.
        checkBox_login.setOnClickListener(this);


    }

    /**
     * Like the other setters, valid only after onCreate; before that QQBtn is null and this throws
     * NullPointerException.
     */
    public void setRightButton(android.view.View.OnClickListener onclickListener) {
        QQBtn.setOnClickListener(onclickListener);

    }
    public void setCheckBox(CompoundButton.OnCheckedChangeListener changeListener) {
        checkBox_login.setOnCheckedChangeListener(changeListener);

    }
    /**
     * Replaces both link labels; the log lines echo the texts as set.
     */
    public void setTextview(String userAgreement,String privacyPolicy) {
        xieyi1_login.setText(userAgreement);
        xieyi2_login.setText(privacyPolicy);
        Log.e("xieyi1",xieyi1_login.getText()+"");
        Log.e("xieyi2",xieyi2_login.getText()+"");
    }

    public void setLeftButton(android.view.View.OnClickListener onclickListener) {
        WXBtn.setOnClickListener(onclickListener);

    }

    @Override
    public void onClick(View v) {
        if (v == xieyi1_login) {
            // AgreementUrl must be written before startActivity, because H5Private reads it once
            // when it is created.
            XmwTimeData.getInstance().AgreementUrl = XmwTimeData.getInstance().UserAgreementUrl;
            Intent i= new Intent();
            i.setClass(mContext,H5Private.class);
            mContext.startActivity(i);
        }
        else if (v == xieyi2_login) {
            XmwTimeData.getInstance().AgreementUrl = XmwTimeData.getInstance().PrivacyAgreementUrl;
            Intent i= new Intent();
            i.setClass(mContext,H5Private.class);
            mContext.startActivity(i);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back skips Dialog's own back handling; other keys get the default
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
