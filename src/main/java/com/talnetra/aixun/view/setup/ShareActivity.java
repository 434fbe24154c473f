/*
 * Shows one share message, chosen by boolean extras on the launching Intent, and on the share
 * button passes it as plain text to the system chooser. The text is picked once in onCreate and
 * kept in a field for onClick.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talnetra.aixun.R;

/**
 * 分享页面：按调用方的标志选分享文字，交给系统的分享选择器（没有分享SDK）
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	/** KEYS[i] picks TEXTS[i]; with no key set the generic invite share_text_1 is used. */
	private static final String[] KEYS = { "friendInfoActUnreg", "friendInfoAct", "iGuessResultAct_10",
			"iAlreadyBiaobaiActivity", "matchSuccessActivity_9_1", "matchSuccessActivity_9_2",
			"matchSuccessActivity_9_3" };
	/**
	 * Must match KEYS in length and order, since onCreate reads TEXTS[i] for each index i of KEYS.
	 */
	private static final int[] TEXTS = { R.string.share_text_1, R.string.share_text_2, R.string.share_text_3,
			R.string.share_text_4, R.string.share_text_5, R.string.share_text_6, R.string.share_text_7 };

	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_activity);

		int res = R.string.share_text_1;
		// There is no break, so every key is checked and the last true one wins: with
		// friendInfoAct and matchSuccessActivity_9_2 both true, res ends as TEXTS[5],
		// share_text_6.
		for (int i = 0; i < KEYS.length; i++) {
			if (getIntent().getBooleanExtra(KEYS[i], false)) {
				res = TEXTS[i];
			}
		}
		text = getString(res);
		((TextView) findViewById(R.id.share_to_text)).setText(text);
		findViewById(R.id.share_close).setOnClickListener(this);
		findViewById(R.id.share_weixin_friends).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_weixin_friends) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(send, "分享到"));
		}
		// Runs for both views that have this listener, so the screen closes on the close button
		// and also right after the chooser is started.
		finish();
	}
}
