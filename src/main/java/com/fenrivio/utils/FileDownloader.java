/*
 * Downloads one PDF over HTTP into a local path as an AsyncTask and drives the Model's PDF
 * progress bar. doInBackground checks status, size and Accept-Ranges with a HEAD, then fetches
 * either the whole file or only the missing tail, and appends it. onPostExecute renames a complete
 * file with a .pdf suffix and marks it available; otherwise it leaves the partial file and shows a
 * toast. The listener gets the row position in every outcome except a cancel.
 */
package com.fenrivio.utils;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.view.View;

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

public class FileDownloader extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;
	private String mDestFile;
	/**
	 * Expected size taken from Content-Length; the starting value 1 stays only until the HEAD
	 * reply replaces it.
	 */
	private Long mFileSize;
	private Long mDownloaded;
	private Model model;
	private int position;
	private onDownloadListener mListener=null;
	public FileDownloader(Context c, String output, Model model,onDownloadListener lis,int pos) {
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
		model.getmProgressBarPDF().setVisibility(View.VISIBLE);
	}

	// onProgressUpdate
	@Override
	protected void onProgressUpdate(Integer... progress) {
		model.getmProgressBarPDF().setProgress(progress[0]);
		model.setDownloadProgress(progress[0]);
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
			mFileSize = (long) Integer.parseInt(mResponse.getLastHeader("Content-Length")
					.getValue());
			// Bytes already on disk are the resume point. Example: 30000 of 120000 bytes resume,
			// but 120000 bytes, or any size when the server lacks byte ranges, means delete and
			// start over.
			mDownloaded = destFile.length();

			// shall we resume?
			if (!resumable || mDownloaded >= mFileSize) {
				destFile.delete();
				mDownloaded = Long.valueOf(0);
			}

			// start download
			HttpGet mGet = new HttpGet(params[0]);
			if (mDownloaded > 0) {
				// Asking for bytes=30000- makes a range-aware server send only the remaining 90000
				// bytes with status 206.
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
					// Example: 30000 * 100 / 120000 = 25, shown before the loop adds anything.
					publishProgress((int) (mDownloaded * 100 / mFileSize));
				}
				InputStream is = mResponse.getEntity().getContent();
				bufferedInput = new BufferedInputStream(is);
				// Opening in append mode is what joins the 206 body to the kept prefix.
				output = new FileOutputStream(destFile, true);
				bufferedOutput = new BufferedOutputStream(output);

				byte data[] = new byte[8192];
				int read = -1;
				while ((read = bufferedInput.read(data, 0, data.length)) != -1) {

					// check if cancelled
					if (isCancelled()) {
						// The finally block still closes the streams and client; AsyncTask then
						// calls onCancelled, not onPostExecute.
						return false;
					}
					bufferedOutput.write(data, 0, read);
					mDownloaded += read;
					// Example: 60000 of 120000 bytes gives 0.5 * 100 = 50 percent.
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
		if (model.getmProgressBarPDF().isShown()) {
			model.getmProgressBarPDF().setVisibility(View.INVISIBLE);
		}
	}

	// onPostExecute
	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			// Only an exact match of bytes written and Content-Length counts as done; a short
			// stream keeps the partial file so the next run can resume.
			if (mFileSize.longValue() == mDownloaded.longValue()) {
				if (model.getmProgressBarPDF().isShown()) {
					model.getmProgressBarPDF().setVisibility(View.INVISIBLE);
				}
				model.setDownloading(false);
				model.setPDFAvailable(true);
				File fromFile=new File(model.getmPDFPath());
				File toFile=new File(model.getmPDFPath()+".pdf");
				// setPDFNameOnCompleteDownload in SDCardDirectorySingleTon performs the same
				// rename.
				fromFile.renameTo(toFile);
			} else {
				if (model.getmProgressBarPDF().isShown()) {
					model.getmProgressBarPDF().setVisibility(View.INVISIBLE);
				}
				model.setDownloading(false);
				Utils.showToast("Internet connection is slow please try later");
			}
			mListener.onDownloadComplete(position);
		} else {
			// The download failed: the row is ready to start it again.
			if (model.getmProgressBarPDF().isShown()) {
				model.getmProgressBarPDF().setVisibility(View.INVISIBLE);
			}
			model.setDownloading(false);
			Utils.showToast(mContext.getString(R.string.server_not_responding));
			mListener.onDownloadComplete(position);
		}
	}
}
