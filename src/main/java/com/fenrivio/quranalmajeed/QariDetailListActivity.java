package com.fenrivio.quranalmajeed;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivio.adapters.QariDetailAudioTextAdapter;
import com.fenrivio.adapters.QariDetailTextAdapter;
import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.Model;
import com.fenrivio.utils.SDCardDirectorySingleTon;
import com.fenrivio.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists one row per surah in R.array.SurahName and records whether its PDF and MP3 exist on the SD
 * card. The "text_only" extra chooses the text adapter (0) or the audio adapter (anything else).
 */
public class QariDetailListActivity extends ListActivity
{
	//------------------------------------------------------------------------
	// Instance Variables
	//------------------------------------------------------------------------
	/**
	 * Object For Storing Screen State
	 */
	public static boolean	isScreenOff = false;
	/**
	 * Object For {@link SDCardDirectorySingleTon}
	 */
	private SDCardDirectorySingleTon mSDWorker;

	/**
	 * Object of {@link Button}
	 */
	private Button 							mCloseBtn		= null;
	/**
	 * Object of {@link Button}
	 */
	private Button 							mEditBtn		= null;
	private TextView 						mHeaderTextView = null;
	/**
	 * Adapter Forr Showing list of TExt Adapter
	 */
	private QariDetailTextAdapter 			mAdapter 		= null;
	/**
	 * Adapter For Showing List Of AUdios
	 */
	private QariDetailAudioTextAdapter mAudioAdapter	= null;
	/**
	 * Getting Bundle From Previous Activity
	 */
	private Bundle 							bundle;
	/**
	 * Arary Of Strings FOr Holding Name of PDF Files
	 */
	private String[] 						pdfFileNameForDownload;
	/**
	 * Array of String For Holding Name of Downloading Audio files
	 */
	private String[] 						mp3FileNameForDownload;
	/**
	 * Object To view File In WebView
	 */
	private boolean							otherThenWebview = true;
	/**
	 * Object Of {@link RelativeLayout}
	 */
	private RelativeLayout					mMediaPlayerLayout = null;
	/**
	 * Object Of {@link BookmarksDAO} For Bookmarking
	 */
	private BookmarksDAO					mBookmarkDAO = null;
	/**
	 * Object Of {@link Model} For Showing As Adapter
	 */
	private ArrayList<Model>				mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qari_detail);	
		init();
	}

	/**
	 * Initialization Of {@link Activity} Components
	 */
	private void init()
	{
		// These receivers are paired with the unregisterReceiver calls in onDestroy. Removing one
		// side breaks the pairing.
		IntentFilter screenfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenReceiver, screenfilter);

		//AddingReceiver 
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		//As Broadcast Receiver Is Used To Show Downloading Notification
		registerReceiver(mNetworkStateIntentReceiver, filter);

		//Getting Names of PDF Files For Downloading 
		this.pdfFileNameForDownload = getResources().getStringArray(R.array.PDF_DOWNLOAD_SURAH_NAMES);
		//Getting Names of AUdios For Downloading
		this.mp3FileNameForDownload = getResources().getStringArray(R.array.AUDIO_DOWNLOAD_SURA_NAME);

		//Get Bundle Form Previous activity
		this.bundle			= getIntent().getExtras();
		this.mSDWorker	= SDCardDirectorySingleTon.getInstance();

		//Getting Name of Suarhs
		String[] temp = getResources().getStringArray(R.array.SurahName);
		//Instantiating Array List
		this.mData	= new ArrayList<Model>();
		//Getting PDF Folder Name
		String mPDFFolderName 	= bundle.getString("title");
		//Replacing / with - and saving in folder because 
		//there should not be any \ or / in foldername
		mPDFFolderName	= mPDFFolderName.replace("/", "-");
		//Getting Audio Folder Name
		String mAudioFolderName	= bundle.getString("audio_folder_name");

		//Creating Folder With Name
		mSDWorker.createPDFDirectWithName(mPDFFolderName);
		mSDWorker.createAudioDirectWithName(mAudioFolderName);
		Model m;
		// Row i comes from SurahName[i]. Handlers index pdfFileNameForDownload and
		// mp3FileNameForDownload by that same position, so the three arrays must stay in the same
		// order and length.
		for(int i=0; i<temp.length; ++i)
		{
			//Instantiate Model
			m = new Model();
			//Set Name
			m.setmName(temp[i]);
			//Set Downloading flag To False because it don't have any downloading
			m.setDownloading(false);
			m.setAudioDownloading(false);
			//Check File Exsistance in SDCard of PDF
			m.setPDFAvailable(mSDWorker.isPDFAvailable(mPDFFolderName, temp[i]+".pdf"));
			//Check File Exsistance in SDCard of AUDIO
			m.setMP3Available(mSDWorker.isAudioAvailable(mAudioFolderName, temp[i]+".mp3"));
			//Finally addting model into array list
			mData.add(m);
		}

		//Creating Object of RelativeLayout
		mMediaPlayerLayout = (RelativeLayout)findViewById(R.id.MediaPlayer_layout);
		//Checking whether Text or AUdio Both
		if(bundle.getInt("text_only")	== MyConstants.TEXT_ONLY_VALUE)
		{
			//Instantiate Adapter For List
			mAdapter	= new QariDetailTextAdapter(this, mData, bundle);
			//Settingt Adapter to List View
			setListAdapter(mAdapter);
			// In text-only mode a tap opens the PDF and a long press offers PDF deletion.
			getListView().setOnItemClickListener(onItemClick);
			getListView().setOnItemLongClickListener(onLongClick);
		}
		else
		{
			//Instantiate Bookmark DAO
			mBookmarkDAO		= new BookmarksDAO(QariDetailListActivity.this);
			// mBookmarkDAO is only created in audio mode and stays null in text-only mode.
			mBookmarkDAO.open();
			//Instantiate Adapter For List
			this.mAudioAdapter	= new QariDetailAudioTextAdapter(this, mData, bundle, mMediaPlayerLayout, mBookmarkDAO);
			//Sett Adapter to list
			setListAdapter(mAudioAdapter);
			getListView().setOnItemClickListener(onAudioItemClick);
			getListView().setOnItemLongClickListener(onAudioLongItemClick);
		}

		//Getting Refereence of right-left Buttons and Title from the Header
		mHeaderTextView = (TextView) findViewById(R.id.Header_text_view);
		//Seting Title
		mHeaderTextView.setText(bundle.getString("title_for_header"));

		mCloseBtn	= (Button) findViewById(R.id.Header_left_btn);
		//setting up its on click listener
		mCloseBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setText("Close");
		mCloseBtn.setOnClickListener(onClose);

		//Edit button is not implemented, so it stays hidden
		mEditBtn	= (Button) findViewById(R.id.Header_right_btn);
		// INVISIBLE keeps the button's layout space in the header, unlike GONE.
		mEditBtn.setVisibility(View.INVISIBLE);
		mEditBtn.setText("Edit");
	}

	/**
	 * ListView Click Listener On Audio Item Click
	 */
	AdapterView.OnItemClickListener onAudioItemClick = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			otherThenWebview	= false;
			//Checking Whether Audio is Available Or NOt
			String mPDFPath	= mAudioAdapter.getPDFPath(pos);
			if(mPDFPath != null)//Checking whether Selected is available or NOt
			{
				//Getting File
				File file			= new File(mPDFPath);
				//Creating new intent for PDF view of AUdio
				Intent intent 		= new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				try 
				{
					startActivity(intent);
					
					// With the PDF viewer now in front, a notification lets the user stop the
					// surah that is still playing.
					if(QariDetailAudioTextAdapter.mPlayer != null	&& QariDetailAudioTextAdapter.mPlayer.isPlaying())
						showMediaPlayer(Model.getWhichPlayingPos());
				}
				catch(ActivityNotFoundException e)
				{
					// No installed app handles application/pdf.
					Utils.showAdobeDownloader(QariDetailListActivity.this);
				}
			}
			else
			{
				if(Utils.hasNetwork())
				{
					// The online viewer loads pdf_url followed by the file name at pos. If pdf_url
					// is "base/" and the name is "x.pdf", it loads "base/x.pdf".
					String webURL		= "https://docs.google.com/gview?embedded=true&url="+getIntent().getExtras().getString("pdf_url")+pdfFileNameForDownload[pos];
					Intent intent 		= new Intent(QariDetailListActivity.this, MyWebViewActivity.class);
					Bundle b			= new Bundle();
					b.putString("title", mData.get(pos).getmName());
					b.putString("url", webURL);
					intent.putExtras(b);
					startActivity(intent);
				}
				else
					Utils.showToast(getString(R.string.please_check_internet_connection));
			}
		}
	};

	/**
	 * ListView Long Click Listener for AUdios Delete Option 
	 */
	AdapterView.OnItemLongClickListener onAudioLongItemClick = new AdapterView.OnItemLongClickListener() 
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id)
		{
			boolean bReturn	= false;
			final String pathPDF	= mAudioAdapter.getPDFPath(pos);
			final String pathMP3	= mAudioAdapter.getMP3Path(pos);
			
			//Flags describe only the currently selected item
			isPDFAvailable		= false;
			isAudioAvailable	= false;

			//Checking Whether Audio is Available Or Not
			if(mSDWorker.isPDFAvailable(pathPDF))//Checking whether Selected is available or NOt
				isPDFAvailable	= true;
			
			if(mSDWorker.isAudioAvailable(pathMP3))//Checking whether Selected is available or NOt
				isAudioAvailable	= true;
			
			// Returning true consumes the long press so no click follows. Returning false when
			// nothing is stored lets normal handling continue.
			if(isPDFAvailable == true	|| isAudioAvailable == true)
			{
				//Building Alert to show the user whether he wants to delete the selected item or not	
				AlertDialog.Builder b = new AlertDialog.Builder(QariDetailListActivity.this);
				b.setTitle(R.string.app_name);
				b.setMessage(R.string.you_want_to_delete_this_downloaded_file_);
				b.setPositiveButton("Yes", new DialogInterface.OnClickListener()  
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						
						Model current	= mData.get(pos);
						//Checking Whether Selected Surah Is The Playing One
						if(pos != Model.getWhichPlayingPos())
						{
							if(isPDFAvailable)//Checking whether Selected is available or NOt
								mSDWorker.deletePDF(pathPDF);

							if(isAudioAvailable)//Checking whether Selected is available or NOt
							{
								mSDWorker.deleteAudio(pathMP3);
							}
							// This clears both availability flags for the row after its files are
							// removed.
							mAudioAdapter.setAudioPDFAvailableToFalse(pos);
						}
						else
						{
							Utils.showToast(getString(R.string.suarah_is_playing_please_wait));
						}
					}
				});
				b.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				//Checking wheteher the selected postion file is downloading or not
				if(!mData.get(pos).isDownloading()	&& !mData.get(pos).isAudioDownloading() && (mData.get(pos).isPDFAvailable() || mData.get(pos).isMP3Available()))
					b.create().show();
				bReturn = true;
			}
			
			return bReturn;
		}
	};

	/**
	 * ListView Click Listener for PDFs 
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{
			otherThenWebview	= false;
			//Checking Whether PDF is Available Or NOt
			String mPDFPath	= mAdapter.getPDFPath(pos);
			if(mPDFPath !=null)//Checking whether Selected is available or NOt
			{
				//Getting File
				File file		= new File(mPDFPath);
				//Creating new intent for PDF view
				Intent intent 	= new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				try 
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					// Without a local PDF viewer, this falls back to the online viewer. Unlike the
					// audio list, it makes no network check here.
					String webURL	= "https://docs.google.com/gview?embedded=true&url="+getIntent().getExtras().getString("pdf_url")+pdfFileNameForDownload[pos];
					Intent intended = new Intent(QariDetailListActivity.this, MyWebViewActivity.class);
					Bundle b 		= new Bundle();
					b.putString("title", mData.get(pos).getmName());
					b.putString("url", webURL);
					intended.putExtras(b);
					startActivity(intended);
				}
			}
			else//if not available in SD Card then go to Web view 
			{
				String webURL	= "https://docs.google.com/gview?embedded=true&url="+getIntent().getExtras().getString("pdf_url")+pdfFileNameForDownload[pos];
				Intent intent 	= new Intent(QariDetailListActivity.this, MyWebViewActivity.class);
				Bundle b 		= new Bundle();
				b.putString("title", mData.get(pos).getmName());
				b.putString("url", webURL);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	};

	boolean isAudioAvailable	= false;
	boolean isPDFAvailable		= false;
	/**
	 * ListView Long Click Listener for PDFs Delete Option 
	 */
	AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() 
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id)
		{
			boolean bReturn	= false;
			final String pathPDF	= mAdapter.getPDFPath(pos);

			//Checking Whether PDF is Available Or NOt
			if(mSDWorker.isPDFAvailable(pathPDF))//Checking whether Selected is available or NOt
			{
				//Building Alert to show the user whether he wants to delete the selected item or not					
				AlertDialog.Builder b = new AlertDialog.Builder(QariDetailListActivity.this);
				b.setTitle(R.string.app_name);
				b.setMessage(R.string.you_want_to_delete_this_downloaded_file_);
				b.setPositiveButton("Yes", new DialogInterface.OnClickListener()  
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						mSDWorker.deletePDF(pathPDF);
						mAdapter.setPDFAvailableToFalse(pos);
					}
				});
				b.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				//Checking wheteher the selected postion file is downloading or not
				if(!mData.get(pos).isDownloading() && mData.get(pos).isPDFAvailable())
					b.create().show();
				bReturn = true;
			}

			return bReturn;
		}
	};

	/**
	 * Listener for Back Button and Finish Activity
	 */
	View.OnClickListener onClose	= new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Each pending PDF download task is cancelled with interruption before the screen
			// closes.
			for(int i=0; i<mData.size(); ++i)
			{ 
				if(mData.get(i).getPdfDownloadRef() != null)
				{
					mData.get(i).getPdfDownloadRef().cancel(true);//Cancelling Asynch TAsk
				}
			}
			onBackPressed();
		}
	};

	/**
	 * Listener for Edit Button 
	 */
	View.OnClickListener onEdit	= new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws the audio rows on return so they show playback and download changes made while
		// the activity was hidden.
		this.otherThenWebview	= true;
		if(this.mAudioAdapter != null)
			this.mAudioAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

	}

	@Override
	protected void onDestroy() 
	{
		// Both receivers registered in init must be unregistered exactly once, because
		// unregistering an unknown receiver throws IllegalArgumentException.
		unregisterReceiver(mScreenReceiver);
		unregisterReceiver(mNetworkStateIntentReceiver);
		
		if(QariDetailAudioTextAdapter.mPlayer != null	&& QariDetailAudioTextAdapter.mPlayer.isPlaying())
		{
			//Getting URL of Playing Surah
			String mURL		= bundle.getString("audio_url")+mp3FileNameForDownload[Model.getWhichPlayingPos()];
			if(mBookmarkDAO != null && mBookmarkDAO.isBookmarked(mURL) == 0)
			{
				//Bookmark only if not already present
				Utils.setBookmark(mURL, QariDetailAudioTextAdapter.mPlayer.getCurrentPosition()/1000);
			}
			
			//Then Stop Player
			QariDetailAudioTextAdapter.mPlayer.stop();
			QariDetailAudioTextAdapter.mPlayer.reset();
			QariDetailAudioTextAdapter.mPlayer.release();
			QariDetailAudioTextAdapter.mPlayer	= null;

			//Disabling Playing State
			Model.setPlaying(false);
			//Setting Playing Position to -1 as playing is stopped
			Model.setWhichPlayingPos(-1);
		}

		if(mBookmarkDAO	!=null)
		{
			mBookmarkDAO.close();
		}

		super.onDestroy();
	}
	
	/**
	 * Finishes And Shows Downloading Notification When Network Is Lost While Downloading
	 */
	BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
			{
				// The activity finishes and a downloading notification is shown only when
				// connectivity is lost while one of the adapters reports an active download.
				if(Utils.hasNetwork() == false)
				{
					//Showing Download Notification
					if(mAdapter != null	&& mAdapter.anyFileIsDownloading() == true)
					{
						QariDetailListActivity.this.finish();
						Utils.showDownloadingNotification();
					}
					else if(mAudioAdapter != null	&& mAudioAdapter.anyFileIsDownloading() == true)
					{
						QariDetailListActivity.this.finish();
						Utils.showDownloadingNotification();
					}
				}
			}
		}
	};

	BroadcastReceiver mScreenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
			{
				QariDetailListActivity.isScreenOff	= true;
			} 
			else 
			{
				QariDetailListActivity.isScreenOff	= false;
			}
		}
	};
	
	/**
	 * Show Media Player Notification When User Clickes on Downloaded Item And User Wants View PDF
	 * @param pos of Playing
	 */
	private void showMediaPlayer(int pos)
	{
		
		// The fixed id 0 means each call replaces the previous notification. FLAG_AUTO_CANCEL
		// removes it when tapped.
		int notifID = 0;
		Intent i 	= new Intent("com.fenrivio.stop.activity");	
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		i.putExtra("notificationID", notifID);	
		PendingIntent detailsIntent = PendingIntent.getActivity(this, 0, i, 0);		
		NotificationManager nm =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.ic_launcher,  "Surah "+mData.get(pos).getmName(), System.currentTimeMillis());
		CharSequence from = "Surah "+mData.get(pos).getmName()+" playing";
		CharSequence message = "Click to stop media player";
		notif.setLatestEventInfo(this, from, message, detailsIntent);		
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(notifID, notif);
	}
}
