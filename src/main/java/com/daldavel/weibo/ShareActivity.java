/*
 * Shows a text box and a send button. A click opens a progress dialog and posts the text from a
 * background thread, signed with the tokens in OAuthConstant. The thread sends 0 or 1 to handler,
 * which closes the dialog and either toasts success and finishes or toasts failure and stays open
 * for a retry. WeiboEntry's stored first-upload flag decides whether WeiboActivity.BonusCallBack
 * is called.
 */
package com.daldavel.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldavel.thirdblade.normal.freefull.mm.cn.android.common.R;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;

/**
 * The share page: sends the player's text to Weibo. The first share pays the game's bonus once.
 */
public class ShareActivity extends Activity {
	private ProgressDialog progressDialog;

	/**
	 * Created on the UI thread, so the worker's messages are handled there, where the dialog and
	 * toasts may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 0) {
				Toast.makeText(ShareActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ShareActivity.this, "分享失败，请重新尝试。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		final EditText shareText = (EditText) findViewById(R.id.share_text);
		Button sendBtn = (Button) findViewById(R.id.share_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(shareText.getText().toString());
			}
		});
	}

	private void share(final String text) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("网络连接中,请稍候...");
		progressDialog.setIndeterminate(true);
		// The user can't dismiss the dialog; only handler closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Weibo weibo = OAuthConstant.getInstance().getWeibo();
					weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
					User user = weibo.updateStatus(text);
					// The bonus is paid for the first share only.
					if (!WeiboEntry.checkFirstUpload()) {
						WeiboEntry.saveFirstUpload(ShareActivity.this);
						WeiboActivity.BonusCallBack((int) user.getId());
					}
					msg.what = 0;
				} catch (WeiboException e) {
					e.printStackTrace();
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
