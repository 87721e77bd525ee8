/*
 * Relays a payment result carried in its launching intent. It logs the out_trade_no, return_code
 * and return_msg extras, then posts a message to the handler held by XmwTimeData with what 22 and
 * arg1 set to 1 on success or 0 otherwise. The activity has no layout and finishes as soon as the
 * message is sent.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.ss.android.common.applog.TeaAgent;
import com.calribex.data.XmwTimeData;

public class paytendWXEntryActivity extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onResp();
	}

	private void onResp() {

		String substream = "out_trade_no=" + getIntent().getStringExtra("out_trade_no")
				+ "\n";
		substream += "return_code=" + getIntent().getStringExtra("return_code")
				+ "\n";
		substream += "return_msg=" + getIntent().getStringExtra("return_msg");
		System.out.println("xxxxxx-----str:" + substream );
		Message msg= new Message();
		// The comparison ignores case, so "success" counts as success; a missing return_code or
		// any other value gives arg1 0 and shows return_msg as a toast.
		if ("SUCCESS".equalsIgnoreCase(getIntent().getStringExtra("return_code")) ) {

			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
			Toast.makeText(this, getIntent().getStringExtra("return_msg"), Toast.LENGTH_SHORT).show();
		}
		msg.what = 22;
		XmwTimeData.getInstance().handler.sendMessage(msg);
		this.finish();
	}

	protected void onResume() {
		super.onResume();
		TeaAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		TeaAgent.onPause(this);
	}
}
