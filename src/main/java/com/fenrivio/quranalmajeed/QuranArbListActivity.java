/*
 * Lists the Quranic Arabic reference titles from a string resource and marks each row by whether
 * its PDF is already stored in a per-title folder. A tap opens the stored PDF in an external
 * viewer. When no copy is stored, the tap shows the remote copy through an online document viewer
 * inside MyWebViewActivity, and the last row opens a video link instead. A long press on a row
 * whose PDF exists asks to delete it, then tells the adapter the row is no longer available. The
 * row position indexes both the adapter and the download URL array, so their orders must match.
 */
package com.fenrivio.quranalmajeed;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivio.adapters.QariDetailTextAdapter;
import com.fenrivio.models.Model;
import com.fenrivio.utils.SDCardDirectorySingleTon;
import com.fenrivio.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class QuranArbListActivity extends ListActivity {

	private Button mCloseBtn = null;
	private Button mEditBtn = null;
	private TextView mHeaderTextView = null;
	private ArrayList<Model> mData;
	private QariDetailTextAdapter mAdapter = null;
	private SDCardDirectorySingleTon mSDWorker = null;
	/**
	 * Remote addresses indexed by list row; the click handler reads them only for rows other than
	 * the last, which takes its link from the adapter instead.
	 */
	private String pdfFileNameForDownload[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qari_detail);
		init();
	}

	private void init() {

		String BASE_URL = Utils.BASE_URL;

		pdfFileNameForDownload = new String[5];
		pdfFileNameForDownload[0] = BASE_URL
				+ "Dict_Grammar_PC/Quranic_Arabic_Eng_Dictionary.pdf";
		pdfFileNameForDownload[1] = BASE_URL
				+ "Dict_Grammar_PC/Quranic_Arabic_Urdu_Dictionary.pdf";
		pdfFileNameForDownload[2] = BASE_URL
				+ "Dict_Grammar_iPhone/Quranic_Arabic_Eng_Grammar.pdf";
		pdfFileNameForDownload[3] = BASE_URL + "IQRA/Quran_For_Beginners.pdf";
		pdfFileNameForDownload[4] = "http://www.youtube.com/channel/UCexamplechannel0000000";

		// Expects a "title" extra; it names both the header and the storage folder.
		Bundle mExtras = getIntent().getExtras();
		mSDWorker = SDCardDirectorySingleTon.getInstance();
		String temp[] = this.getResources().getStringArray(R.array.Quranic_Arb);

		mData = new ArrayList<Model>();
		// Slashes would create nested directories, so they become dashes, e.g. "Grammar/Dict"
		// gives folder "Grammar-Dict"; the availability checks below must use this same name.
		String mPDFFolderName = mExtras.getString("title")
				.replace("/", "-");
		mSDWorker.createPDFDirectWithName(mPDFFolderName);
		// Each row starts with no download in progress, and its availability is looked up as the
		// row name plus ".pdf" inside that folder.
		for (int i = 0; i < temp.length; i++) {
			Model m = new Model();
			m.setmName(temp[i]);
			m.setDownloading(false);
			m.setAudioDownloading(false);
			m.setPDFAvailable(mSDWorker.isPDFAvailable(mPDFFolderName,
					temp[i] + ".pdf"));
			mData.add(m);
		}

		// The adapter gets this same list of Model objects, so later getPDFPath and
		// setPDFAvailableToFalse calls act on these rows.
		mAdapter = new QariDetailTextAdapter(this, mData, mExtras, true);
		this.setListAdapter(mAdapter);

		this.getListView().setOnItemClickListener(onItemClick);
		this.getListView().setOnItemLongClickListener(onLongClick);
		this.setListAdapter(mAdapter);

		mHeaderTextView = (TextView) findViewById(R.id.Header_text_view);
		mHeaderTextView.setText(mExtras.getString("title"));

		mCloseBtn = (Button) findViewById(R.id.Header_left_btn);
		mCloseBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setText("Close");
		mCloseBtn.setOnClickListener(onClose);

		mEditBtn = (Button) findViewById(R.id.Header_right_btn);
		// The Edit button is hidden, so only Close is usable on this screen.
		mEditBtn.setVisibility(View.INVISIBLE);
		mEditBtn.setText("Edit");
		
		this.getListView().setOnItemClickListener(onItemClick);		
	}

	/**
	 * Listener functions for the controls
	 */
	android.widget.AdapterView.OnItemClickListener onItemClick = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The last row is treated as the video link; every other row is a document.
			if (position != mAdapter.getCount() - 1) {
				String mPDFPath = mAdapter.getPDFPath(position);
				// A non-null path from the adapter means a stored copy exists; otherwise the
				// remote copy is shown.
				if (mPDFPath != null) {
					// Opening PDF file in PDF viewer
					File pdfFile = new File(
							mPDFPath);
					Intent target = new Intent(Intent.ACTION_VIEW);
					target.setDataAndType(Uri.fromFile(pdfFile),
							"application/pdf");
					try {
						startActivity(target);
					} catch (ActivityNotFoundException e) {
						Utils.showAdobeDownloader(QuranArbListActivity.this);
					}	
				}
				else{
					// The remote file is wrapped in an embedded online viewer address so the web
					// view can render it without a PDF app, and the row name becomes the page
					// title.
					String url = "https://docs.google.com/gview?embedded=true&url=" + pdfFileNameForDownload[position];
					Intent mIntent=new Intent(QuranArbListActivity.this, MyWebViewActivity.class);
					Bundle mbundle=new Bundle();
					mbundle.putString("title",mData.get(position).getmName());
					mbundle.putString("url",url);
					mIntent.putExtras(mbundle);
					startActivity(mIntent);
				}
					
			}
			else{
				Intent i = new Intent(Intent.ACTION_VIEW ,  Uri.parse(mAdapter.getYouTubeLink()));        
				startActivity(i);
			}
		}
	};

	android.widget.AdapterView.OnItemLongClickListener onLongClick = new android.widget.AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> view, View row, int pos,
				long rowId) {
			// Stays false when no PDF is stored, leaving the long press unconsumed.
			boolean returnVal = false;
			final int position = pos;
			final String pathPDF = mAdapter.getPDFPath(position);
			// Only an existing download can be deleted; the dialog callbacks use the final path
			// and position captured above.
			if (mSDWorker.isPDFAvailable(pathPDF)) {
				// Ask before deleting the downloaded PDF
				AlertDialog.Builder b = new AlertDialog.Builder(QuranArbListActivity.this);
				b.setTitle(R.string.app_name);
				b.setMessage(R.string.you_want_to_delete_this_downloaded_file_);
				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						mSDWorker.deletePDF(pathPDF);
						// Updating the adapter after deleting keeps the row's flag in step with
						// storage, so the next tap takes the remote path.
						mAdapter.setPDFAvailableToFalse(position);
					}
				});
				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				b.create().show();
				returnVal = true;
			}
			return returnVal;
		}
	};

	View.OnClickListener onClose = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Close behaves like the back key.
			onBackPressed();
		}
	};

	View.OnClickListener onEdit = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};
}
