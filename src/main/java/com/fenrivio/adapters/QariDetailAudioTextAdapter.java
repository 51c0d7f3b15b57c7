package com.fenrivio.adapters;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.interfaces.onDownloadListener;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.models.Model;
import com.fenrivio.quranalmajeed.QariDetailListActivity;
import com.fenrivio.quranalmajeed.R;
import com.fenrivio.utils.AudioFileDownloader;
import com.fenrivio.utils.FileDownloader;
import com.fenrivio.utils.SDCardDirectorySingleTon;
import com.fenrivio.utils.Utils;
import com.fenrivio.webservices.BookmarkWebservice;
import com.fenrivio.webservices.DeleteBookmarkWebservice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Adapter for the list of surahs of a qari.
 * Responsible for showing and controlling (start, stop) the audio file, the bookmark button
 * of the media player layout and the download button of each row
 *
 */
public class QariDetailAudioTextAdapter extends BaseAdapter implements onDownloadListener
{
	//static so the playing audio track is shared by all instances of this adapter
	public static MediaPlayer mPlayer = null;

	//reference of play/pause btn of the row whose audio is playing, to
	//change its icon back to play when another row is clicked
	private static Button refBtn = null;

	//key for audio file name for bookmark
	private static String playingAudioFileNameForBookMarkKey = null;

	//reference of class which created object of this class
	private QariDetailListActivity mContext = null;

	//responsible to inflate the layout
	private LayoutInflater mInflater = null;

	//to store and provide values passed by calling class if any
	private Bundle mBundle = null;

	/**
	 * All list cell items and its properties will be stored in it
	 */
	private ArrayList<Model> mData = null;

	//SIngleton object of SDcard to fetch or save at sdcard
	private SDCardDirectorySingleTon mSDCardWorker = null;

	//layout of media player which is responsible for controlling the audio player
	private RelativeLayout mMediaPlayerLayout = null;

	//seek bar of above mentioned layout
	private SeekBar mSeekBar = null;

	//textview of above mentioned layout which will show sura name
	private TextView mSuraNameTextView = null;

	//bookmark button on above mentioned layout
	private Button mBookmarkBtn = null;

	//static array containing names of PDF file to download
	private String[] pdfFileNameForDownload = null;

	//static array  containing names of MP3 file to download
	private String[] mp3FileNameForDownload = null;

	//folder name to store and fetch PDF files at sdcard
	private String mPDFFolderName = null;

	//folder name to store and fetch MP3 files at sdcard
	private String mAudioFolderName = null;

	//TextView which will show current playback time below the seek bar
	private TextView mDynamicTextView = null;

	//TextView which will show total duration below the seek bar
	private TextView mStaticTextVIew = null;

	//ImageView which will show the bookmarked icon of a row
	private ImageView mBookmarkImage = null;

	//user identification for saving bookmark on server
	private String UserId = null;

	//Media Player Layout animation from top to down
	//when showing on screen
	private Animation mAnimToptoBottom = null;
	
	//object for saving and restoring of bookmark
	private BookmarksDAO mBookmarkDAO = null;
	
	/**
	 * 
	 * @param context calling activity
	 * @param aData ArrayList<Model> list of MP3 and PDF file to display in list
	 * with different icons on cell click to activate for downloading or
	 *  make it pause or play state
	 * @param aBundle to store extra and needed values from calling object
	 * @param aMediaPlayerLayout to add instance of Layout as media Player layout
	 * and showing details and controlling audio playback of MP3
	 * @param bookmarkdao object for saving and restoring of bookmarks
	 */
	public QariDetailAudioTextAdapter(
			QariDetailListActivity context, ArrayList<Model> aData,
			Bundle aBundle, RelativeLayout aMediaPlayerLayout
			,BookmarksDAO bookmarkdao
			)
	{
		super();
		
		//db object initialize
		mBookmarkDAO =bookmarkdao;
		
		//user id for saving on server url
		UserId=Utils.APPLICATION_SHARED_PREFERENCE
				.getString("UserId", null);

		//context of activity
		mContext = context;

		//array list containing model objects
		//having properties of MP3,PDF related of each cell item
		mData = aData;

		//reference of media player layout
		//having play controlling views of Media player
		mMediaPlayerLayout = aMediaPlayerLayout;

		//reference of seek bar of above mentioned layout 
		mSeekBar = (SeekBar) mMediaPlayerLayout
				.findViewById(R.id.MediaPlayer_seek_bar);

		//reference of Dynamic Text view textview 
		//which will show the state of time below the seek bar
		mDynamicTextView = (TextView) aMediaPlayerLayout
				.findViewById(R.id.MediaPlayer_dynamic_time_text_view);

		//reference of static textview of layout
		//which will store total duration of above seek bar below it
		mStaticTextVIew = (TextView) aMediaPlayerLayout
				.findViewById(R.id.MediaPlayer_static_time_text_view);

		//refence of sura name
		mSuraNameTextView = (TextView) mMediaPlayerLayout
				.findViewById(R.id.MediaPlayer_surah_name_text_view);

		mBookmarkBtn = (Button) mMediaPlayerLayout
				.findViewById(R.id.MediaPlayer_bookmark_btn);
		// The listener reads mBundle and mp3FileNameForDownload, which are assigned later in this
		// constructor. This works because they are only read at click time.
		mBookmarkBtn.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View aV)
			{
				//if the playing track is bookmarked then on click on it
				//its bookmark will be removed
				if(mBookmarkBtn.getTag().toString().equals(mContext.getString(R.string.remove)))
				{
					//generate url used as bookmark key
					String ABook=mBundle.getString("audio_url")+mp3FileNameForDownload[Model.getWhichPlayingPos()];
					
					//if user is logged in then
					if(UserId!=null)
					{
						// Status codes used here: 1 means stored on the server, 2 means local
						// only, 3 means pending deletion, and 4 means queued to be added again.
						int aStatusCode=mBookmarkDAO.getStatusCode(ABook);

						//if status code is 1 then the bookmark is already added on server,
						//so it will be deleted from server via background task,
						//or marked as pending deletion when there is no network
						if(aStatusCode==MyConstants.DATABASE_SYNC_STATUS_UPLOADED)
						{
							//getting server reference id for bookamrk
							int aCode=(int)mBookmarkDAO.getBookmarkId(ABook);

							// Online, the task receives the adapter, button and DAO so it can
							// update them itself. The icon is not changed here.
							if(
									Utils.hasNetwork()
									)
							{
								//deleting bookmarks from server via thread
								new DeleteBookmarkWebservice(mContext)
								.execute
								(
										QariDetailAudioTextAdapter.this,
										mBookmarkBtn,
										mBookmarkDAO,
										aCode,
										ABook
										);
							}

							else
							{
								//updating status code to 3 which marks the bookmark
								//as pending deletion
								if(mBookmarkDAO.updateStatusCode
										(
												String.valueOf(aCode),
												MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_DELETE_BOOKMARK
										)
								)
								{
									// Offline, the row is kept with status 3 under its server id,
									// so the deletion can be sent later. The button flips right
									// away.
									mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
									mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
									
									//this is to remove previous icon for bookmarks
									//of other cells from the above position
									QariDetailAudioTextAdapter.this.notifyDataSetChanged();
								}
							}
						}
						//if 2 then the bookmark is not yet on server,
						//so it is simply deleted from local db
						else if(aStatusCode==MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_ADD_BOOKMARK)
						{
							// A status 2 bookmark never reached the server, so deleting the local
							// row is enough.
							mBookmarkDAO.delete(ABook);
							
							QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
							QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
							QariDetailAudioTextAdapter.this.notifyDataSetChanged();
						}
						//if status code is 4 then updating status code back to 3
						else if(aStatusCode==MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_UPDATE_BOOKMARK)
						{
							//getting server reference id for bookamrk
							int aCode=(int)mBookmarkDAO.getBookmarkId(ABook);
							
							// A status 4 bookmark was a re-add queued over a pending deletion.
							// Setting it back to 3 cancels the re-add and restores the deletion.
							if(mBookmarkDAO.updateStatusCode(String.valueOf(aCode), MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_DELETE_BOOKMARK))
							{
								mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
								mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
								QariDetailAudioTextAdapter.this.notifyDataSetChanged();
							}
						}
					}
					//if no user is logged in then the bookmark is only deleted from local db
					else
					{
						mBookmarkDAO.delete(ABook);
						
						
						QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
						QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
						QariDetailAudioTextAdapter.this.notifyDataSetChanged();
					}
				}
				//if the playing track is not bookmarked then on click on it
				//a bookmark will be added at the current playback position
				else if(mBookmarkBtn.getTag().toString().equals(mContext.getString(R.string.bookmark)))
				{
					// With no track selected, getWhichPlayingPos() is -1, so
					// mp3FileNameForDownload[-1] throws ArrayIndexOutOfBoundsException, a subclass
					// of the caught type. The click then does nothing.
					try
					{
						String ABook=mBundle.getString("audio_url")+mp3FileNameForDownload[Model.getWhichPlayingPos()];
						//if user is there, means logged in
						if(UserId!=null)
						{
							//getting status value of this bookmark in local db
							int aCode=mBookmarkDAO.getStatusCode(ABook);
							
							if(Utils.hasNetwork())
							{
								// The position is sent in seconds. The button is not changed here;
								// it is left to the webservice.
								new BookmarkWebservice(mContext)
								.execute(
										QariDetailAudioTextAdapter.this,
										mBookmarkBtn,
										mBookmarkDAO,
										UserId,
										ABook,
										String.valueOf(mPlayer.getCurrentPosition()/1000),
										MyConstants.BOOKMARK_TYPE_AUDIO
										);
								Utils.showLog(ABook, getClass());
								
								
							}
							else 
							{
								// A row pending deletion (3) still exists, so it is switched to 4
								// with the new position instead of adding a second row for the
								// same key.
								if(aCode==MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_DELETE_BOOKMARK)
								{
									int aBookmarkID=(int)mBookmarkDAO.getBookmarkId(ABook);
									
									//else updating status code as to be added again later on internet connection
									if(mBookmarkDAO.updateStatusCode(
											String.valueOf(aBookmarkID),
											MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_UPDATE_BOOKMARK,
											String.valueOf(mPlayer.getCurrentPosition()/1000)
											)
											)
									{
										mBookmarkBtn.setTag(mContext.getString(R.string.remove));
										mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_active);
										QariDetailAudioTextAdapter.this.notifyDataSetChanged();
									}
								}
								else
								{
									//adding in Local db with status code 2
									BookmarkModel aBookmarkModel=new BookmarkModel(
											"-1",
											ABook,
											"0",
											String.valueOf(mPlayer.getCurrentPosition()/1000),
											MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_ADD_BOOKMARK,
											"2"
											);
									mBookmarkDAO.addData(aBookmarkModel);

									mBookmarkBtn.setTag(mContext.getString(R.string.remove));
									mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_active);
									QariDetailAudioTextAdapter.this.notifyDataSetChanged();
								}
							}
						}
						//if no user found meaning not logged in
						else
						{
							//adding in Local db only
							BookmarkModel aBookmarkModel=new BookmarkModel(
									"-1",
									ABook,
									"",
									String.valueOf(mPlayer.getCurrentPosition()/1000),
									MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_ADD_BOOKMARK,
									"2"
									);
							mBookmarkDAO.addData(aBookmarkModel);

							QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.remove));
							QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_active);
							QariDetailAudioTextAdapter.this.notifyDataSetChanged();
						}
					}
					catch(IndexOutOfBoundsException eio)
					{
						//no track is selected, so there is nothing to bookmark
					}			
				}
			}
		});

		//inflater for the row layouts
		mInflater = LayoutInflater.from(mContext);

		//bundle of calling class
		mBundle = aBundle;

		//creating instance of singleton fetching SDcard content
		//for downloading and restoring files and folders of server
		//at the sdcard of client
		mSDCardWorker = SDCardDirectorySingleTon.getInstance();

		//setting up files names of PDF from resource file to
		//download from server and save at client device
		pdfFileNameForDownload = mContext.getResources()
				.getStringArray(R.array.PDF_DOWNLOAD_SURAH_NAMES);

		//setting up names of files of MP3 from resource file to
		//download from server and save at client device
		mp3FileNameForDownload = mContext.getResources()
				.getStringArray(R.array.AUDIO_DOWNLOAD_SURA_NAME);

		mPDFFolderName = mBundle.getString("title");
		// The title is used as a folder name, so a slash would create a nested directory. For
		// example, "A/B" becomes "A-B". The bundle must contain "title", otherwise replace throws.
		mPDFFolderName = mPDFFolderName.replace("/", "-");


		mAudioFolderName = mBundle.getString("audio_folder_name");

		// Every new adapter replaces the shared static player with a fresh one set to the music
		// stream.
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		//loading MediaPlayer layout animation from XML resource file into object
		//to attach with mediaplayer layout at given time if condition fulfil for it
		mAnimToptoBottom = AnimationUtils.loadAnimation(mContext, R.anim.top_to_bottom);


	}

	/**
	 * 
	 * @return size of ArrayList containing items to show in the form of cell 
	 * inside ListView
	 */
	public int getCount() 
	{
		return mData.size();
	}

	public Object getItem(int arg0) 
	{
		// Always null. Row data must be read from mData.
		return null;
	}

	public long getItemId(int arg0) 
	{
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Holds the views of a row having name of MP3 ,PDF and Button
	 * which will show downloading icon if file not availble at client device
	 *
	 */
	private class ViewHolder
	{
		TextView mPDFlblTxtView;

		TextView mAudiolblTxtView;

		//button for showing download sign if the MP3 and PDF not available at client device
		//otherwise play or pause sign is shown
		Button mDownloadBtnView;

		//Progress bar with percent state of current downloading value
		ProgressBar mProgressBar;
	}

	/**
	 * Returns null when the PDF is not on the card. The file name is the model name plus ".pdf",
	 * for example "Name" gives "Name.pdf".
	 */
	public String getPDFPath(int aPos)
	{
		//if pdf file not available then return null
		if(mSDCardWorker.isPDFAvailable(
				mPDFFolderName,
				mData.get(aPos).getmName()+".pdf"
				)
				)
			return mSDCardWorker.getPDFPathForReading(
					mPDFFolderName,
					mData.get(aPos).getmName()+".pdf"
					)
					;
		return null;
	}

	/**
	 * Returns null when the MP3 is not on the card.
	 */
	public String getMP3Path(int aPos)
	{
		if(mSDCardWorker.isAudioAvailable(
				mAudioFolderName,
				mData.get(aPos).getmName()+".mp3"
				)
				)
			return mSDCardWorker.getAudioPathForReading(mAudioFolderName, mData.get(aPos).getmName());
		return null;
	}

	/**
	 * Marks both files of the row as missing and redraws it, so the row shows its download state
	 * again.
	 */
	public void setAudioPDFAvailableToFalse(int aPos)
	{
		mData.get(aPos).setPDFAvailable(false);
		mData.get(aPos).setMP3Available(false);
		notifyDataSetChanged();
	}

	public View getView(final int pos, View convertView, ViewGroup parent) 
	{
		/*
		 * convertView is not reused, a new row layout is inflated for every position
		 */
		final View rowView;

		//inflating the layout against this cell
		rowView =	mInflater.inflate(R.layout.activity_qari_detail_row, parent, false);	

		//finding views of the row layout
		final ViewHolder aHolder=new ViewHolder();
		aHolder.mPDFlblTxtView = (TextView) rowView
				.findViewById(R.id.QariDetailRow_tap_to_download_text_view);
		aHolder.mAudiolblTxtView = (TextView) rowView
				.findViewById(R.id.QariDetailRow_surah_name_text_view);
		aHolder.mDownloadBtnView = (Button) rowView
				.findViewById(R.id.QariDetailRow_btn);
		aHolder.mProgressBar = (ProgressBar) rowView
				.findViewById(R.id.QariDetailRow_progress_bar);
		final ProgressBar aMP3ProgressBar = (ProgressBar) rowView
				.findViewById(R.id.QariDetailRow_audio_progress_bar);

		mBookmarkImage = (ImageView) rowView
				.findViewById(R.id.QariDetailRow_bookmark_image);

		//show the bookmark icon if this row has a bookmark
		//whose status code is not 3 (pending deletion)
		String ABook=mBundle.getString("audio_url")+mp3FileNameForDownload[pos];
		int aCode =mBookmarkDAO.getStatusCode(ABook);
		long aBookMarkID=mBookmarkDAO.getBookmarkId(ABook);
		// The icon is shown only if a row exists (id not 0) and it is not pending deletion. Row 0
		// never shows it, since it has no audio.
		if(aCode!=MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_DELETE_BOOKMARK && pos!=0 && aBookMarkID!=0)
			mBookmarkImage.setVisibility(View.VISIBLE);


		//saving reference of progress bars and button in model objects
		Model aModel=mData.get(pos);
		// Because rows are never reused, each getView call hands the model the views of the newest
		// row. onDownloadComplete updates the row through these references.
		aModel.setmProgressBarPDF(aHolder.mProgressBar);
		aModel.setmProgressBarMP3(aMP3ProgressBar);
		aModel.setmPlayPauseBtnRef(aHolder.mDownloadBtnView);

		/**
		 * This if condition is necessary
		 * because with downloading file's progress state
		 * when the list scrolls the state of percent of downloading 
		 * should be kept in mind to display correct percentage
		 * of progress bar till last state
		 */
		if(mData.get(pos).getDownloadProgress()!=-1)
			aHolder.mProgressBar
			.setProgress(mData.get(pos)
					.getDownloadProgress());
		// -1 means no saved progress. onDownloadComplete sets it once the matching download is no
		// longer flagged as downloading.
		if(mData.get(pos).getDownloadProgressAudio()!=-1)
			aMP3ProgressBar
			.setProgress(mData.get(pos)
					.getDownloadProgressAudio());

		/*
		 * Setting values to Views( MP3 and PDF display view)
		 */
		if(pos==0)
		{
			//if pdf already downloaded then show PDF icon
			//on button
			if(mData.get(pos).isPDFAvailable())
			{
				//only pdf record needs to be restored 
				aHolder.mDownloadBtnView
				.setBackgroundResource(R.drawable.pdf_icon);
			}
			//if the file currently downloading
			//then simply show pause button on it 
			else if(mData.get(pos).isDownloading())
			{
				mData.get(pos).getmProgressBarPDF().setVisibility(View.VISIBLE);
				mData.get(pos).getmProgressBarMP3().setVisibility(View.VISIBLE);
				aHolder.mDownloadBtnView
				.setBackgroundResource(R.drawable.pause_icon);
				aHolder
				.mPDFlblTxtView
				.setVisibility(View.GONE);
			}
			else
			{
				aHolder.mDownloadBtnView
				.setBackgroundResource(R.drawable.single_download_icon);
			}
		}
		else
		{
			boolean aPDFAvailability=mData.get(pos).isPDFAvailable();
			boolean aMP3Availability=mData.get(pos).isMP3Available();

			//initial picture on button
			aHolder.mDownloadBtnView
			.setBackgroundResource(R.drawable.double_download_icon);

			//if PDF and MP3 is available
			//then show button having play backgrounded against it		
			if(aPDFAvailability && aMP3Availability)
			{
				//condition for playing pause condition of audio
				//responsible for changing the play, pause icon of audio at this
				//position cell
				if(Model.getWhichPlayingPos()==pos && Model.isPlaying())
				{
					aHolder
					.mDownloadBtnView
					.setBackgroundResource(R.drawable.pause_icon_green);
				}
				else if(Model.getWhichPlayingPos()==pos && !Model.isPlaying())
				{
					aHolder
					.mDownloadBtnView
					.setBackgroundResource(R.drawable.play_icon_green);
					// getView changes static state here. A row that is still marked as the playing
					// position but is no longer playing gets its selection cleared to -1 when it
					// is redrawn. That is how a track stopped by clicking its own row stops
					// counting as selected.
					Model.setWhichPlayingPos(-1);
				}
				else
				{
					aHolder
					.mDownloadBtnView
					.setBackgroundResource(R.drawable.play_icon_green);
				}

				aHolder
				.mPDFlblTxtView	
				.setVisibility(View.GONE);

			}
			else if( (!aPDFAvailability && !aMP3Availability))
			{
				//if pdf is downloading
				if(mData.get(pos).isDownloading())
				{
					mData.get(pos).getmProgressBarPDF().setVisibility(View.VISIBLE);
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.pause_icon);
				}


				if(mData.get(pos).isAudioDownloading())
				{
					mData.get(pos).getmProgressBarMP3().setVisibility(View.VISIBLE);
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.pause_icon);
				}

				//if both pdf and song not yet downloaded 
				//but model pause key is true then show
				//diffent layout for it
				if(
						mData.get(pos).isPause()
						||
						mData.get(pos).isMP3Pause()
						)
				{
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.double_download_icon);
					aHolder.mPDFlblTxtView
					.setVisibility(View.VISIBLE);
				}
			}
			else if(!mData.get(pos).isDownloading() && !mData.get(pos).isAudioDownloading())
			{
				if(mData.get(pos).isPause() || mData.get(pos).isMP3Pause())
				{
					aHolder.mPDFlblTxtView
					.setVisibility(View.VISIBLE);
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.single_download_icon);
				}
				else
				{
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.single_download_icon);
				}
			}
			//update UI according to downloading PDF or MP3 is downloading
			//right now
			else 
			{

				if(mData.get(pos).isDownloading())
				{
					mData.get(pos).getmProgressBarPDF().setVisibility(View.VISIBLE);
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.pause_icon);
					aHolder.mPDFlblTxtView
					.setVisibility(View.GONE);
				}
				if(mData.get(pos).isAudioDownloading())
				{
					mData.get(pos).getmProgressBarMP3().setVisibility(View.VISIBLE);
					aHolder.mDownloadBtnView
					.setBackgroundResource(R.drawable.pause_icon);
					aHolder.mPDFlblTxtView
					.setVisibility(View.GONE);
				}
			}
		}

		//displaying position and surah name of the row
		aHolder.mAudiolblTxtView.setText(pos+". "+mData.get(pos).getmName());

		//implementing event listener on button to know if clicked by user
		aHolder.mDownloadBtnView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aV) 
			{
				//first row only holds a PDF
				if(pos==0)
				{
					// When the PDF is already on the card and the network is up, clicking row 0
					// does nothing.
					if(Utils.hasNetwork())
					{
						if(!mData.get(pos).isPDFAvailable())
						{
							if(
									(mData.get(pos).isDownloading())
									)
							{
								mData.get(pos).setDownloading(false);
								mData.get(pos).setPause(true);
								mData.get(pos).getPdfDownloadRef().cancel(true);

								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.single_download_icon);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.VISIBLE);
							}
							else
							{
								PDFDownloader(pos);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.GONE);

								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.pause_icon);
							}
						}
					}
					else 
					{
						// Offline, the click only shows a toast, and any running download keeps
						// its state.
						Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
					}
				}
				//other rows hold both a PDF and an MP3
				else
				{
					boolean aPDFAvailability=mData.get(pos).isPDFAvailable();
					boolean aMP3Availability=mData.get(pos).isMP3Available();

					//if pdf and mp3 is available then
					//audio will be played or stopped by the static mediaplayer object
					if(aPDFAvailability && aMP3Availability)
					{
						try
						{
							//path of the audio file at sdcard
							String aPath=mSDCardWorker
									.getAudioPathForReading
									(
											mAudioFolderName,
											mData.get(pos).getmName()
											);

							//if audio in playing state right now
							if(Model.isPlaying())
							{
								String ABook=mBundle.getString("audio_url")+mp3FileNameForDownload[Model.getWhichPlayingPos()];

								//if there is no bookmark for this song then with stopping it
								//its position will be stored as bookmark
								if(mBookmarkDAO.isBookmarked(ABook)==0)
								{
									// Stopping an unbookmarked track saves its position, in
									// seconds, through Utils rather than the DAO. onPrepared reads
									// and removes it later.
									Utils.setBookmark(ABook,mPlayer.getCurrentPosition()/1000);
								}

								// The player is shared, so it must be stopped and reset to its
								// idle state before setDataSource can load the next file.
								mPlayer.stop();

								//since it is shared it is necessary
								//to reset audio player first then set path
								mPlayer.reset();

								Model.setPlaying(false);
								refBtn		
								.setBackgroundResource(R.drawable.play_icon_green);

								//for refreshing previous
								QariDetailAudioTextAdapter.this.notifyDataSetChanged();
								QariDetailAudioTextAdapter.this.initMediaPlayerViews();

								//if another row was clicked then its audio will be played
								if(Model.getWhichPlayingPos()!=pos)
								{
									//keeping reference of button statically
									refBtn=aHolder.mDownloadBtnView;

									Model.setPlaying(true);
									Model.setWhichPlayingPos(pos);

									if(mPlayer==null)
									{
										mPlayer=new MediaPlayer();
										mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

									}

									mPlayer.setDataSource(aPath);
									mPlayer.prepare();

									mPlayer
									.setOnPreparedListener
									(
											new MediaPlayer.OnPreparedListener()
											{

												public void onPrepared(MediaPlayer aMP)
												{
													String ABook=mBundle.getString("audio_url")+mp3FileNameForDownload[Model.getWhichPlayingPos()];
													long aBookmarkValue=mBookmarkDAO.isBookmarked(ABook);


													//to refresh bookmark Icon at its current position
													if(aBookmarkValue==0)
													{

														QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
														QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
													}
													else
													{
														QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.remove));
														QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_active);
													}

													// A bookmark in the DAO takes priority. Otherwise
													// the position saved by Utils.setBookmark when the
													// track was last stopped is used and then removed,
													// so it only affects the next play of this track.
													if(aBookmarkValue==0)
													{
														aBookmarkValue=Utils.getBookmark(ABook);
														Utils.removeBookmark(ABook);
													}
													// The saved position is in seconds and is converted
													// back to milliseconds here. For example, 65 gives
													// seekTo(65000).
													mPlayer.seekTo((int)(aBookmarkValue*1000));

													mSeekBar.setMax(mPlayer.getDuration());
													mSeekBar.setProgress((int)aBookmarkValue*1000);
													mPlayer.start();
													mMediaPlayerLayout.setVisibility(View.VISIBLE);
													mMediaPlayerLayout.startAnimation(mAnimToptoBottom);

													//animating the list along with the media player layout
													mContext.getListView().startAnimation(mAnimToptoBottom);

													//setting total duration of audio
													//below the seek bar
													mStaticTextVIew.setText
													(
															getTimeString(mPlayer.getDuration())
															);

													//media player layout
													mSuraNameTextView.setText
													(
															mData.get(pos)
															.getmName()
															);

													//updating seek bar and time every second while playing
													new Thread(new Runnable() 
													{
														public void run() 
														{
															// One updater thread is started per successful
															// prepare. It ends as soon as the player stops
															// playing, so pausing or stopping ends the updates.
															while( mPlayer !=null && mPlayer.isPlaying()) 
															{
																Message msg = mHandler.obtainMessage();
																Bundle bundle = new Bundle();
																bundle.putInt("Progress", mPlayer.getCurrentPosition());
																msg.setData(bundle);
																mHandler.sendMessage(msg);
																try 
																{
																	// Progress is reported once a second, so the time
																	// label below the seek bar changes in one-second
																	// steps.
																	Thread.sleep(1000);
																} 
																catch (InterruptedException e)
																{
																	e.printStackTrace();
																}
															}
														}
													}).start();

													//changing bg image of the row button
													//to pause image
													aHolder
													.mDownloadBtnView
													.setBackgroundResource
													(R.drawable.pause_icon_green
															);
												}
											}
											);

									mPlayer
									.setOnCompletionListener
									(
											new MediaPlayer.OnCompletionListener() 
											{
												// Clearing the static playing state means the next
												// click goes through the idle path, which resets the
												// player and starts fresh.
												public void onCompletion(MediaPlayer mp) 
												{
													aHolder
													.mDownloadBtnView
													.setBackgroundResource(R.drawable.play_icon_green);
													aHolder
													.mDownloadBtnView
													.invalidate();
													Model.setPlaying(false);
													Model.setWhichPlayingPos(-1);
													QariDetailAudioTextAdapter.this.initMediaPlayerViews();
													QariDetailAudioTextAdapter.this.notifyDataSetChanged();
												}
											}
											)
											;

								}
							}
							//if no audio is playing then the audio of this row will be played
							else
							{
								playingAudioFileNameForBookMarkKey=mAudioFolderName+mData.get(pos).getmName();

								//keeping reference of button statically
								refBtn=aHolder.mDownloadBtnView;

								Model.setPlaying(true);
								Model.setWhichPlayingPos(pos);

								mSuraNameTextView.setText(mData.get(pos).getmName());

								if(mPlayer==null)
								{
									mPlayer=new MediaPlayer();
									mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								}

								//player may have been used before so reset it first
								mPlayer.reset();
								mPlayer.setDataSource(aPath);
								mPlayer.prepare();

								mPlayer
								.setOnPreparedListener
								(
										new MediaPlayer.OnPreparedListener()
										{

											public void onPrepared(MediaPlayer aMP)
											{
												String ABook=mBundle.getString("audio_url")+mp3FileNameForDownload[Model.getWhichPlayingPos()];
												long aBookmarkValue=mBookmarkDAO.isBookmarked(ABook);

												//to refresh bookmark Icon at its current position
												if(aBookmarkValue==0)
												{
													QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
													QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);
												}
												else
												{
													QariDetailAudioTextAdapter.this.mBookmarkBtn.setTag(mContext.getString(R.string.remove));
													QariDetailAudioTextAdapter.this.mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_active);
												}

												mSuraNameTextView.setText
												(
														mData.get(Model.getWhichPlayingPos())
														.getmName()
														);

												mSeekBar.setMax(mPlayer.getDuration());

												//setting total duration of audio
												//below the seek bar
												mStaticTextVIew.setText
												(
														getTimeString(mPlayer.getDuration())
														);

												mSeekBar.setProgress((int)aBookmarkValue*1000);
												// Only this path attaches the seek listener. The
												// track-switch path above relies on it having been
												// attached here by an earlier play.
												mSeekBar.setOnSeekBarChangeListener(mSeekbarChangeListener);

												if(aBookmarkValue==0)
												{
													aBookmarkValue=Utils.getBookmark(ABook);
													Utils.removeBookmark(ABook);
												}
												mPlayer.seekTo((int)(aBookmarkValue*1000));
												mPlayer.start();
												mMediaPlayerLayout.setVisibility(View.VISIBLE);
												mMediaPlayerLayout.startAnimation(mAnimToptoBottom);

												//animating the list along with the media player layout
												mContext.getListView().startAnimation(mAnimToptoBottom);

												aHolder
												.mDownloadBtnView
												.setBackgroundResource
												(R.drawable.pause_icon_green
														);

												//updating seek bar and time every second while playing
												new Thread(new Runnable() 
												{
													public void run() 
													{
														while( mPlayer !=null && mPlayer.isPlaying()) 
														{
															Message msg = mHandler.obtainMessage();
															Bundle bundle = new Bundle();
															bundle.putInt("Progress", mPlayer.getCurrentPosition());
															msg.setData(bundle);
															mHandler.sendMessage(msg);
															try 
															{
																Thread.sleep(1000);
															} 
															catch (InterruptedException e)
															{
																e.printStackTrace();
															}
														}
													}
												}).start();
											}
										}
										);

								mPlayer
								.setOnCompletionListener
								(
										new MediaPlayer.OnCompletionListener() 
										{
											// Clearing the static playing state means the next
											// click goes through the idle path, which resets the
											// player and starts fresh.
											public void onCompletion(MediaPlayer mp) 
											{
												aHolder
												.mDownloadBtnView
												.setBackgroundResource(R.drawable.play_icon_green);
												aHolder
												.mDownloadBtnView
												.invalidate();
												Model.setPlaying(false);
												Model.setWhichPlayingPos(-1);
												QariDetailAudioTextAdapter.this.initMediaPlayerViews();
												QariDetailAudioTextAdapter.this.notifyDataSetChanged();
											}
										}
										)
										;
							}
						}
						catch(IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						catch (IllegalStateException e) 
						{
							e.printStackTrace();
						}
						catch(IOException e)
						{
							e.printStackTrace();
							// the file could not be played: no row counts as playing
							Model.setPlaying(false);
							Model.setWhichPlayingPos(-1);
						}
					}
					else if(!aPDFAvailability && !aMP3Availability)
					{
						if(Utils.hasNetwork())
						{
							if(
									(!mData.get(pos).isDownloading())
									&&
									(!mData.get(pos).isAudioDownloading())
									)
							{
								// One click starts both downloads. A later click while either one
								// is running pauses whichever is running.
								PDFDownloader(pos);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.GONE);
								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.pause_icon);

								AudioDownloader(pos);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.GONE);
								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.pause_icon);
							}
							else
							{
								if(
										mData.get(pos).isDownloading()
										)
								{
									// The flags are set before cancel so that getView, which only
									// reads the flags, shows the paused state.
									mData.get(pos).setPause(true);
									mData.get(pos).setDownloading(false);
									mData.get(pos).getPdfDownloadRef().cancel(true);
								}

								if(mData.get(pos).isAudioDownloading())
								{
									mData.get(pos).setMP3Pause(true);
									mData.get(pos).setAudioDownloading(false);
									mData.get(pos).getAudioDownloadRef().cancel(true);
								}

								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.double_download_icon);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.VISIBLE);
							}
						}
						else 
						{
							Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
						}
					}

					//if MP3 is there
					//but PDF not available
					else if(!aPDFAvailability)
					{
						if(Utils.hasNetwork())
						{
							//if pdf downloading right now then pause it
							//otherwise start its download
							if(mData.get(pos).isDownloading())
							{
								mData.get(pos).setDownloading(false);
								mData.get(pos).setPause(true);
								mData.get(pos).getPdfDownloadRef().cancel(true);

								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.single_download_icon);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.VISIBLE);
							}
							else
							{
								PDFDownloader(pos);
								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.pause_icon);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.GONE);
							}
						}
						else 
						{
							Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
						}
					}

					//if PDF is there
					//but MP3 not available
					else if(!aMP3Availability)
					{
						if(Utils.hasNetwork())
						{
							//if audio downloading right now then pause it
							//otherwise start its download
							if(mData.get(pos).isAudioDownloading())
							{
								mData.get(pos).setMP3Pause(true);
								mData.get(pos).setAudioDownloading(false);
								mData.get(pos).getAudioDownloadRef().cancel(true);

								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.single_download_icon);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.VISIBLE);
							}
							else
							{
								AudioDownloader(pos);
								aHolder.mDownloadBtnView
								.setBackgroundResource(R.drawable.pause_icon);
								aHolder
								.mPDFlblTxtView
								.setVisibility(View.GONE);
							}
						}
						else 
						{
							Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
						}
					}
				}
			}
		});

		return rowView;
	}

	/**
	 * Checks whether any MP3 or PDF file of the list is still downloading
	 * @return true if any file is downloading
	 */
	public boolean anyFileIsDownloading()
	{
		// Returns false for an empty list. Both PDF and MP3 flags of every row are checked.
		for(int i=0;i<mData.size();i++)
		{
			if(
					(mData.get(i).isAudioDownloading())
					||
					(mData.get(i).isDownloading())
					)
				return true;
		}
		return false;
	}

	//when audio is stopped or completed this method will be called
	//to reset audio player views playback state to zero
	//and hide the media player layout
	private void initMediaPlayerViews() 
	{
		// The seek bar and both time labels are zeroed before the layout slides out.
		mSeekBar.setProgress(0);
		mDynamicTextView.setText("00:00:00");
		mStaticTextVIew.setText("00:00:00");


		Animation anim = AnimationUtils.loadAnimation(mContext ,
				R.anim.bottom_to_top); 
		anim.setAnimationListener(new Animation.AnimationListener() 
		{

			public void onAnimationStart(Animation animation)
			{
			}

			public void onAnimationRepeat(Animation animation) 
			{
			}

			// The layout is hidden only after the slide animation ends. Hiding it earlier would
			// skip the animation.
			public void onAnimationEnd(Animation animation) 
			{
				mMediaPlayerLayout.setVisibility(View.GONE);
			}			

		});

		mMediaPlayerLayout.startAnimation(anim);
		mContext.getListView().startAnimation
		(
				AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top_for_list)
		);

		// With nothing playing, the bookmark button goes back to the not-bookmarked state.
		mBookmarkBtn.setTag(mContext.getString(R.string.bookmark));
		mBookmarkBtn.setBackgroundResource(R.drawable.bookmark_inactive);

	}

	/**
	 * This method starts downloading of the MP3 file of the given row
	 * and marks the row as audio downloading
	 * @param pos position of clicked list row cell in adapter class
	 */
	private void AudioDownloader(int pos)
	{
		//getting instance of singleton which will give access to SDcard
		SDCardDirectorySingleTon aS=SDCardDirectorySingleTon.getInstance();		
		//creating main folder
		aS.createDirectories();

		//if pdf and audio folder with their respective names not exists then make them
		mSDCardWorker.createPDFDirectWithName(mPDFFolderName);
		// Both folders are created even when only one file is downloaded, so the other download
		// can follow without setup.
		mSDCardWorker.createAudioDirectWithName(mAudioFolderName);


		// The network check is repeated here because the download starts only if it passes at this
		// point.
		if(Utils.hasNetwork())
		{
			//url of audio file of on web server as remote file
			String aFileURL=mBundle.getString("audio_url")+mp3FileNameForDownload[pos];

			File f=new File(mSDCardWorker
					.getAudioPathForSaving(mAudioFolderName,mData.get(pos).getmName()));

			// The flag is set before execute, so a quick second click sees the download as running
			// and pauses it instead of starting a duplicate.
			mData.get(pos).setAudioDownloading(true);

			AudioFileDownloader fd=	new AudioFileDownloader(mContext,f.getAbsolutePath(),mData.get(pos),this,pos);

			mData.get(pos).setmAudioPath(f.getAbsolutePath());
			mData.get(pos).setAudioDownloadRef(fd);

			fd.execute(aFileURL);
		}
		else 
		{
			Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
		}

	}


	/**
	 * This method starts downloading of the PDF file of the given row
	 * and marks the row as downloading
	 * @param pos position of clicked list row cell in adapter class
	 */
	private void PDFDownloader(int pos)
	{
		//getting instance of singleton which will give access to SDcard
		SDCardDirectorySingleTon aS=SDCardDirectorySingleTon.getInstance();
		//creating main folder
		aS.createDirectories();

		//if pdf and audio folder with their respective names not exists then make them
		mSDCardWorker.createPDFDirectWithName(mPDFFolderName);
		mSDCardWorker.createAudioDirectWithName(mAudioFolderName);


		if(Utils.hasNetwork())
		{
			//url of pdf file on web server as remote file
			String aFileURL=mBundle.getString("pdf_url")+pdfFileNameForDownload[pos];

			File f=new File(mSDCardWorker
					.getPDFPathForSaving(mPDFFolderName,mData.get(pos).getmName()));

			//setting downloading property of PDF of current position to true
			mData.get(pos).setDownloading(true);
			// The position is passed so the listener can find this row again in
			// onDownloadComplete.
			FileDownloader fd=	new FileDownloader(mContext,f.getAbsolutePath(),mData.get(pos),this,pos);

			mData.get(pos).setmPDFPath(f.getAbsolutePath());
			mData.get(pos).setPdfDownloadRef(fd);
			fd.execute(aFileURL);
		}
		else 
		{
			Utils.showToast(mContext.getString(R.string.please_check_internet_connection));
		}

	}

	/**
	 * Nothing to do when a download starts
	 */
	public void onDownloadStart() 
	{
	}

	//when a download completes this method will be called
	//to update progress bars and the button of the row
	public void onDownloadComplete(int pos) 
	{
		// If the PDF flag is still set, its bar stays visible. Otherwise its saved progress is
		// cleared, so a redraw does not restore an old percentage.
		if(mData.get(pos).isDownloading())
			mData.get(pos).getmProgressBarPDF().setVisibility(View.VISIBLE);
		else
			mData.get(pos).setDownloadProgress(-1);

		if(mData.get(pos).isAudioDownloading())
			mData.get(pos).getmProgressBarMP3().setVisibility(View.VISIBLE);
		else
			mData.get(pos).setDownloadProgressAudio(-1);

		boolean aPDFAvailability=mData.get(pos).isPDFAvailable();
		boolean aMP3Availability=mData.get(pos).isMP3Available();
		// The play icon appears only once both files are on the card. One file alone keeps the
		// download icon.
		if(aMP3Availability && aPDFAvailability)
		{
			//changing icon of the row button from download to play
			mData
					.get(pos)
					.getmPlayPauseBtnRef()
					.setBackgroundResource(R.drawable.play_icon_green);
		}		
	}



	/**
	 * this handler is responsible for setting the value of the seek bar
	 * and of the dynamic textview below it on every run of the progress thread
	 */
	Handler mHandler = new Handler()
	{
		// The Handler is created in a field initializer, so it is bound to the looper of the
		// thread that constructs the adapter. View updates from the updater threads are delivered
		// there.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The "Progress" key must match the one written by the updater threads. A missing key
			// reads as 0.
			int current = msg.getData().getInt("Progress");

			mSeekBar.setProgress(current);
			mDynamicTextView.setText(getTimeString(current));
		}
	};

	//seek bar change listener
	//to seek the audio when the user moves the seek bar
	private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}

		/**
		 * Seeks the player to the position chosen by the user
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags seek the player. The handler calls setProgress every second, and
			// without this check each of those calls would seek the track to where it already is.
			if(fromUser)
				mPlayer.seekTo(progress);
		}
	};

	/**
	 * This method converts the passed parameter to string to show on text view below the seek bar
	 * will be called at every new second of audio progress state
	 * @param millis time in milli sec
	 * @return String format of string to display
	 */
	private String getTimeString(long millis) 
	{
		StringBuffer buf = new StringBuffer();

		// Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours
		// have no upper limit, and %02d only pads, so 100 hours shows as "100".
		int hours =(int) (millis / (1000 * 60 * 60));
		int minutes = (int) ( (millis % (1000*60*60)) / (1000*60));
		int seconds = (int) (((millis % (1000*60*60)) % (1000*60)) / 1000);

		buf
		.append(String.format("%02d", hours))
		.append(":")
		.append(String.format("%02d", minutes))
		.append(":")
		.append(String.format("%02d", seconds));

		return buf.toString();
	}
}
