package com.fenrivio.quranalmajeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.models.Model;

/**
 * This class receives the stop play broadcast
 * 
 * see {@link BroadcastReceiver}
 * 
 */
public class StopMediaPlayerBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * This function stops the media player and resets the playing state
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Acts only while audio is playing. A paused player is left untouched.
		if (QariDetailAudioTextAdapter.mPlayer != null && QariDetailAudioTextAdapter.mPlayer.isPlaying())
		{
			QariDetailAudioTextAdapter.mPlayer.stop();
			QariDetailAudioTextAdapter.mPlayer.reset();
			QariDetailAudioTextAdapter.mPlayer.release();
			// Cleared after release so other code sees no player rather than a released one.
			QariDetailAudioTextAdapter.mPlayer = null;
			Model.setPlaying(false);
			// -1 means no position is playing.
			Model.setWhichPlayingPos(-1);
		}
	}

}
