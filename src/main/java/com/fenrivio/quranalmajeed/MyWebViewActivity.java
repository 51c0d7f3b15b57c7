package com.fenrivio.quranalmajeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the "url" extra in a WebView under a header with the "title" extra and a Close button
 */
public class MyWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Bundle b = getIntent().getExtras();

		((TextView) findViewById(R.id.Header_text_view)).setText(b.getString("title"));

		Button mCloseBtn = (Button) findViewById(R.id.Header_left_btn);
		mCloseBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setText("Close");
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((WebView) findViewById(R.id.WebViewActivity_webview)).loadUrl(b.getString("url"));
	}
}
