package com.fenrivio.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrivio.interfaces.onDownloadListener;
import com.fenrivio.models.Model;
import com.fenrivio.quranalmajeed.R;
import com.fenrivio.utils.FileDownloader;
import com.fenrivio.utils.SDCardDirectorySingleTon;
import com.fenrivio.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * QARI Details Adapter , this adapter hold all rows to display
 */
public class QariDetailTextAdapter extends BaseAdapter implements onDownloadListener {
	
	/**
	 * Each Model also holds its row's download state, progress value and current progress bar.
	 */
	private ArrayList<Model> mData;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Bundle bundle = null;
	private SDCardDirectorySingleTon mSDCardWorker = null;
	private DownloadManager dm;
	private String mPDFFolderName;
	private String[] pdfFileNameForDownload;

	private boolean isFromQuranicArab = false;

	
	/**
	 * Adapter constructor
	 */
	public QariDetailTextAdapter(Context context, ArrayList<Model> Data,Bundle bundle) {
		// Store our context, data context
		mContext = context;
		mData = Data;
		// layoutInflater will be used to inflate rows
		mInflater = LayoutInflater.from(mContext);
		this.bundle = bundle;
		//Singleton class used to handle PDF saving in local storage
		mSDCardWorker = SDCardDirectorySingleTon.getInstance();
		// File names are matched to rows by position. PDFDownloader appends them to the bundle's
		// "pdf_url", so the array needs at least one entry per row.
		pdfFileNameForDownload = context.getResources().getStringArray(R.array.PDF_DOWNLOAD_SURAH_NAMES);
		//Name of the PDF folder
		mPDFFolderName = bundle.getString("title").replace("/", "-");
		// The title has "/" replaced by "-" so it forms a single folder name. For example, "A/B"
		// becomes "A-B".
		mSDCardWorker.createPDFDirectWithName(mPDFFolderName);

		dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Adapter constructor with one more parameter to check list is for quranic arabic or not
	 */
	public QariDetailTextAdapter(Context context, ArrayList<Model> Data,Bundle bundle, boolean fromQuranicArb) {
		// Store our context, data context
		mContext = context;
		// check list is for quranic arabic or not
		isFromQuranicArab = fromQuranicArb;
		mData = Data;
		// layoutInflater will be used to inflate rows
		mInflater = LayoutInflater.from(mContext);
		this.bundle = bundle;
		//Singleton class used to handle PDF saving in local storage
		mSDCardWorker = SDCardDirectorySingleTon.getInstance();

		// Entries 0 to 3 are complete URLs that PDFDownloader uses unchanged. Entry 4 is the link
		// returned by getYouTubeLink, and its row's button is hidden in getView.
		pdfFileNameForDownload = new String[5];
		pdfFileNameForDownload[0] = "http://www.pdf-library.example/Dict_Grammar_PC/Quranic_Arabic_Eng_Dictionary.pdf";
		pdfFileNameForDownload[1] = "http://www.pdf-library.example/Dict_Grammar_PC/Quranic_Arabic_Urdu_Dictionary.pdf";
		pdfFileNameForDownload[2] = "http://www.pdf-library.example/Dict_Grammar_iPhone/Quranic_Arabic_Eng_Grammar.pdf";
		pdfFileNameForDownload[3] = "http://www.pdf-library.example/IQRA/Quran_For_Beginners.pdf";
		pdfFileNameForDownload[4] = "http://www.youtube.com/channel/YOUR_CHANNEL_ID";

		//Name of the PDF folder
		mPDFFolderName = bundle.getString("title").replace("/", "-");
		mSDCardWorker.createPDFDirectWithName(mPDFFolderName);
	}
	
	@Override
	public int getCount() {

		// Returns total number of cells
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns PDF path from local storage
	 */
	public String getPDFPath(int pos) {

		// Returns null when the file "<name>.pdf" is not yet in the folder.
		return mSDCardWorker.isPDFAvailable(mPDFFolderName, mData.get(pos).getmName() + ".pdf") ? 
				mSDCardWorker.getPDFPathForReading(mPDFFolderName, mData.get(pos).getmName() + ".pdf") : null;

	}

	/**
	 * Make PDF availability flag to false, when user deletes PDF
	 */
	public void setPDFAvailableToFalse(int pos) {

		mData.get(pos).setPDFAvailable(false);
		notifyDataSetChanged();
	}

	//Return YouTube link
	public String getYouTubeLink() {

		return pdfFileNameForDownload[4];
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// A new row is inflated on every call because convertView is not used. The model's
		// progress bar reference is therefore replaced by this row's bar each time.
		View row = mInflater.inflate(R.layout.activity_qari_detail_row, parent, false);
		final TextView tapToDownload = (TextView) row.findViewById(R.id.QariDetailRow_tap_to_download_text_view);
		TextView text = (TextView) row.findViewById(R.id.QariDetailRow_surah_name_text_view);
		final Button btn = (Button) row.findViewById(R.id.QariDetailRow_btn);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.QariDetailRow_audio_progress_bar);
		ProgressBar temp = (ProgressBar) row.findViewById(R.id.QariDetailRow_progress_bar);
		// Hide the temporary progress bar
		temp.setVisibility(View.GONE);
		mData.get(pos).setmProgressBarPDF(progress);

		// A value of -1 means no progress is recorded. onDownloadComplete sets it back to -1.
		if (mData.get(pos).getDownloadProgress() != -1) {

			progress.setProgress(mData.get(pos).getDownloadProgress());
		}

		// State priority is available, then downloading, then paused, then idle.
		if (mData.get(pos).isPDFAvailable()) {
			
			btn.setBackgroundResource(R.drawable.pdf_icon);
		} else {
			
			if (mData.get(pos).isDownloading()) {
				
				mData.get(pos).getmProgressBarPDF().setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.pause_icon);
				tapToDownload.setVisibility(View.GONE);
				
			} else if (mData.get(pos).isPause()) {
				
				btn.setBackgroundResource(R.drawable.single_download_icon);
				tapToDownload.setVisibility(View.VISIBLE);
				
			} else {
				
				btn.setBackgroundResource(R.drawable.single_download_icon);
			}
		}
		// Positions start at 0, so the first row reads "0. <name>".
		text.setText(pos+ ". "+ mData.get(pos).getmName());

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Once the PDF is available, the button does nothing here.
				if (!mData.get(pos).isPDFAvailable()) {

					if(Utils.hasNetwork()) {

						if (mData.get(pos).isDownloading()) {

							// pause downloading
							mData.get(pos).setDownloading(false);
							mData.get(pos).setPause(true);
							// Pausing cancels the running FileDownloader. A later tap starts a new
							// one through PDFDownloader.
							mData.get(pos).getPdfDownloadRef().cancel(true);

							btn.setBackgroundResource(R.drawable.single_download_icon);
							tapToDownload.setVisibility(View.VISIBLE);
						} else {

							btn.setBackgroundResource(R.drawable.pause_icon);
							PDFDownloader(pos);
							tapToDownload.setVisibility(View.GONE);
						}
					} else {
						Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
					}
				}
			}
		});

		// Last cell (YouTube link)
		if (isFromQuranicArab) {

			// In Quranic Arabic mode the last row is the YouTube link, which has no download.
			// INVISIBLE hides the button but keeps its space in the layout.
			if((getCount() - 1) == pos) {

				btn.setVisibility(View.INVISIBLE);
			}
		}

		return row;
	}

	/**
	 * Return whether any file is downloading or not
	 */
	public boolean anyFileIsDownloading () {

		// Returns true as soon as one row is downloading, and false for an empty list.
		for(int i = 0; i < mData.size(); i++) {
			
			if(mData.get(i).isDownloading()) {
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * PDF downloading method, called on PDF download button click. Creates the PDF directories, checks network
	 * availability and then starts downloading from the given URL using FileDownloader
	 */
	private void PDFDownloader(int pos) {

		SDCardDirectorySingleTon sdCardSingleTon = SDCardDirectorySingleTon.getInstance();
		sdCardSingleTon.createDirectories();

		mSDCardWorker.createPDFDirectWithName(mPDFFolderName);
		String url;
		if (Utils.hasNetwork()) {

			if (isFromQuranicArab) {

				// Quranic Arabic rows hold full URLs. Other rows combine the bundle's base URL
				// with the file name.
				url = pdfFileNameForDownload[pos];

			} else {

				url = bundle.getString("pdf_url")+pdfFileNameForDownload[pos];
			}
			final File f = new File(mSDCardWorker.getPDFPathForSaving(mPDFFolderName,
					mData.get(pos).getmName()));

			// The flag is set and the task reference is stored before execute, so the pause branch
			// in getView can find and cancel it.
			mData.get(pos).setDownloading(true);
			FileDownloader fd = new FileDownloader(mContext, f.getAbsolutePath(), mData.get(pos), this,pos);
			mData.get(pos).setmPDFPath(f.getAbsolutePath());
			mData.get(pos).setPdfDownloadRef(fd);
			fd.execute(url);
		} else {

			Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
		}
	}

	@Override
	public void onDownloadStart() {

	}

	@Override
	public void onDownloadComplete(int position) {
		notifyDataSetChanged();

		mData.get(position).setDownloadProgress(-1);
	}
}
