package com.fenrivio.quranalmajeed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the "Click to stop media player" notification (action "com.fenrivio.stop.activity"):
 * stops the playing surah as StopMediaPlayerBroadcastReceiver does, then closes
 */
public class StopMediaPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new StopMediaPlayerBroadcastReceiver().onReceive(this, getIntent());
		finish();
	}
}
