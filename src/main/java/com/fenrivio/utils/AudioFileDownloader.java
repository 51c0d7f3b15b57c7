/*
 * Downloads one audio file over HTTP into a local path as an AsyncTask and resumes from the bytes
 * already on disk when the server accepts byte ranges. doInBackground sends a HEAD to learn the
 * size and range support, then a GET, with a Range header when resuming, and appends the body to
 * the file. onProgressUpdate moves the Model's MP3 progress bar. onPostExecute marks the audio
 * available and renames a complete file with a .mp3 suffix, and it reports the row position to the
 * listener in every outcome except a cancel.
 */
package com.fenrivio.utils;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.interfaces.onDownloadListener;
import com.fenrivio.models.Model;
import com.fenrivio.quranalmajeed.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

public class AudioFileDownloader extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;
	private String mDestFile;
	private Long mFileSize;
	/**
	 * Bytes held in the destination file; onPostExecute compares this with mFileSize to decide
	 * whether the download finished.
	 */
	private Long mDownloaded;
	private QariDetailAudioTextAdapter mAdapter;
	private Model model;
	private int position;
	private onDownloadListener mListener=null;
	public AudioFileDownloader(Context c, String output, Model model,onDownloadListener lis,int pos) {
		//init
		mContext = c;
		position=pos;
		mFileSize = Long.valueOf(1);
		mDownloaded = Long.valueOf(0);
		mDestFile = output;
		this.model = model;
		this.mListener=lis;
	}

	@Override
	protected void onPreExecute() {
		model.getmProgressBarMP3().setVisibility(View.VISIBLE);
	}

	// onProgressUpdate
	@Override
	protected void onProgressUpdate(Integer... progress) {
		model.getmProgressBarMP3().setProgress(progress[0]);
		model.setDownloadProgressAudio(progress[0]);
	}

	// doInBackground
	@Override
	protected Boolean doInBackground(String... params) {
		FileOutputStream output = null;
		BufferedInputStream bufferedInput = null;
		BufferedOutputStream bufferedOutput = null;

		// add user-agent
		AndroidHttpClient mClient = AndroidHttpClient
				.newInstance("AndroidDownloader");

		try {
			// check if resumable
			HttpHead mHead = new HttpHead(params[0]);
			HttpResponse mResponse = mClient.execute(mHead);
			if (mResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return false;

			// resumable?
			Boolean resumable = mResponse.containsHeader("Accept-Ranges") && mResponse.getLastHeader("Accept-Ranges")
					.getValue().equals("bytes");
			File destFile = new File(mDestFile);
			// Content-Length of the HEAD reply is the full size; if the header is absent,
			// getLastHeader returns null and the catch below makes the task return false.
			mFileSize = (long) Integer.parseInt(mResponse.getLastHeader("Content-Length")
					.getValue());
			// A missing file has length 0. Example: 40000 of 100000 bytes on disk with
			// Accept-Ranges: bytes keeps the file, while 100000 or more bytes, or a server without
			// byte ranges, deletes it and restarts.
			mDownloaded = destFile.length();

			// shall we resume?
			if (!resumable || mDownloaded >= mFileSize) {
				Log.e("Check",
						"Invalid size / Non resumable - removing file");
				destFile.delete();
				mDownloaded = Long.valueOf(0);
			}

			// start download
			HttpGet mGet = new HttpGet(params[0]);
			if (mDownloaded > 0) {
				Log.i("Check", "Resume download from " + mDownloaded);
				// With 40000 bytes saved this asks for bytes=40000-, so a 206 reply carries only
				// the missing tail.
				mGet.setHeader("Range", "bytes=" + mDownloaded + "-");
			}
			mResponse = mClient.execute(mGet);
			if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					|| mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK && mDownloaded > 0) {
					// The whole file came instead of the range: it is written again from the first byte.
					destFile.delete();
					mDownloaded = Long.valueOf(0);
				}
				if (mDownloaded > 0) {
					// Shows the resumed share before any new byte arrives: 40000 * 100 / 100000 =
					// 40 percent.
					publishProgress((int) (mDownloaded * 100 / mFileSize));
				}
				InputStream is = mResponse.getEntity().getContent();
				bufferedInput = new BufferedInputStream(is);
				// Append mode lets a 206 body continue the kept bytes; after a delete the file is
				// gone, so appending starts a fresh file.
				output = new FileOutputStream(destFile, true);
				bufferedOutput = new BufferedOutputStream(output);

				byte data[] = new byte[8192];
				int read = -1;
				while ((read = bufferedInput.read(data, 0, data.length)) != -1) {

					// check if cancelled
					if (isCancelled()) {
						// Returning here still runs the finally block, and AsyncTask then calls
						// onCancelled instead of onPostExecute; the partial file stays for a later
						// resume.
						return false;
					}
					bufferedOutput.write(data, 0, read);
					mDownloaded += read;
					// Float division keeps small steps visible without long overflow: 8192 of
					// 1000000 bytes gives 0.8192, cast to 0, and 500000 bytes gives 50.
					publishProgress((int)(((float)mDownloaded / mFileSize.longValue()*100)));
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (bufferedOutput != null) {
					bufferedOutput.close();
				}
				if (output != null) {
					output.close();
				}
				if (mClient != null) {
					mClient.close();
				}
				if (bufferedInput != null) {
					bufferedInput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected void onCancelled() {
		model.setDownloading(false);
		if (model.getmProgressBarMP3().isShown()) {
			model.getmProgressBarMP3().setVisibility(View.INVISIBLE);
		}
	}

	// onPostExecute
	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			// A stream that ended before Content-Length bytes counts as incomplete; the file is
			// kept, so the next run can resume from it.
			if (mFileSize.longValue() == mDownloaded.longValue()) {
				if (model.getmProgressBarMP3().isShown()) {
					model.getmProgressBarMP3().setVisibility(View.INVISIBLE);
				}
				model.setAudioDownloading(false);
				model.setMP3Available(true);
				File fromFile=new File(model.getmAudioPath());
				File toFile=new File(model.getmAudioPath()+".mp3");
				// The .mp3 suffix is also what getAudioPathForReading appends when it builds the
				// path to read.
				fromFile.renameTo(toFile);
			} else {
				if (model.getmProgressBarMP3().isShown()) {
					model.getmProgressBarMP3().setVisibility(View.INVISIBLE);
				}
				model.setAudioDownloading(false);
				model.setMP3Available(false);
				Utils.showToast("Internet connection is slow please try later");
			}
			// mListener must be set for every run that is not cancelled.
			mListener.onDownloadComplete(position);
		} else {
			// The download failed: the row is ready to start it again.
			if (model.getmProgressBarMP3().isShown()) {
				model.getmProgressBarMP3().setVisibility(View.INVISIBLE);
			}
			model.setAudioDownloading(false);
			Utils.showToast(mContext.getString(R.string.server_not_responding));
			mListener.onDownloadComplete(position);
		}
	}
}
