/*
 * Main screen: a grid whose positions 0 to 14 each open a PDF listing, a list screen or a web page
 * when tapped. On creation it sizes the grid columns from the screen width and resets
 * Utils.BASE_URL to the default. If a network and a stored user id are both present, it also
 * starts a bookmark sync and a configuration download. It answers a ringing call by broadcasting a
 * stop action, and answers a restart broadcast by replacing itself; onDestroy undoes both
 * registrations. onResume shows the sign-in button only when no user id is stored and starts the
 * analytics session that onStop ends.
 */
package com.fenrivio.quranalmajeed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.fenrivio.adapters.DashboradGridCellAdapter;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.utils.Utils;
import com.fenrivio.webservices.ConfigDownloadWebservice;
import com.fenrivio.webservices.DownloadSyncBookmarksData;

public class DashboardActivity extends Activity {

	private GridView mGridView = null;

	private int mColumnWidth = 0;
	
	private DashboradGridCellAdapter mAdapter = null;
	
	private Button mSignInSignUpBtn = null;

	// grid view on item click listener
	AdapterView.OnItemClickListener onGridCellClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 to 10 set pdfurl, 11 sets only the heading, and 12 to 14 set a web url.
			// Any other position leaves all three null.
			String heading = null;
			String url = null;
			String pdfurl = null;
			// Utils.BASE_URL is read at tap time, so a later change to it is picked up. For
			// example, position 0 yields BASE_URL plus "Quran_Arabic_Uthmani_PDF/".
			String baseUrl = Utils.BASE_URL;
			switch (position) {
			case 0:
				heading = "Arabic Uthmanic Font1";
				pdfurl = baseUrl + "Quran_Arabic_Uthmani_PDF/";
				break;

			case 1:
				heading = "Arabic IndoPak Font1";
				pdfurl = baseUrl + "Quran_Arabic_InPak_iPhone/";
				break;

			case 2:
				heading = "Arabic IndoPak Font2";
				pdfurl = baseUrl + "Quran_Arabic_InPak2_PDF/";
				break;

			case 3:
				heading = "Arabic Uthmanic Font2";
				pdfurl = baseUrl + "Quran_Arabic_MEast_iPhone/";
				break;

			case 4:
				heading = "Arb-Eng Uthmani Font";
				pdfurl = baseUrl + "Quran_Arabic_Eng_Uthmani_PDF/";
				break;

			case 5:
				heading = "Arb-Eng IndoPak Font";
				pdfurl = baseUrl + "Quran_Arabic_Eng_iPhone/";
				break;

			case 6:
				heading = "Arb-Eng Pickthall Font";
				pdfurl = baseUrl + "Quran_Arabic_English/Quran_Arb_Eng_Pickthall/";
				break;

			case 7:
				heading = "Arb-Eng English Font";
				pdfurl = baseUrl + "Quran_English/Pickthall_PDF/";
				break;

			case 8:
				heading = "Arbabic Urdu Font1";
				pdfurl = baseUrl + "Quran_Arabic_Urdu_iPhone/";
				break;

			case 9:
				heading = "Arbabic Urdu Font2";
				pdfurl = baseUrl + "Quran_Arabic_Urdu2/";
				break;

			case 10:
				heading = "Tafheemul Quran";
				pdfurl = baseUrl + "Tafheemul_Quran_Arabic_Eng/PDF/";
				break;

			case 11:
				heading = "Quranic Arb";
				break;

			case 12:
				heading = "Reader.example";
				url = "http://www.reader.example";
				break;

			case 13:
				heading = "Maker.example";
				url = "http://www.maker.example/rfp";
				break;

			case 14:
				heading = "Credits";
				url = "http://www.app.example/credits/";
				break;

			default:
				break;
			}
			Utils.showLog(heading, getClass());
			// log event
			FlurryAgent.logEvent(heading);

			// intent
			Bundle b = new Bundle();
			b.putString(MyConstants.TITLE, heading);
			// The second title comes from the adapter's label at the same position, so the grid
			// order and this switch must stay aligned.
			b.putString(
					MyConstants.TITLE_FOR_QARI_DETAIL_SCREEN,
					mAdapter.getmLabels(position));

			// The choice depends on position alone: below 11 goes to QariDataActivity with the PDF
			// url, and exactly 11 goes to QuranArbListActivity. Anything higher opens the web
			// view, but only when a network is available; otherwise a toast is shown.
			if (position < 11) {
				b.putString(MyConstants.PDF_URL, pdfurl);
				Utils.goToNextActivity(DashboardActivity.this,
						QariDataActivity.class, b);
			} else if (position == 11) {
				Utils.goToNextActivity(DashboardActivity.this,
						QuranArbListActivity.class, b);
			} else {
				if (Utils.hasNetwork()) {
					b.putString(MyConstants.URL, url);
					Utils.goToNextActivity(DashboardActivity.this,
							MyWebViewActivity.class, b);
				} else {
					Utils.showToast(getString(R.string.please_check_internet_connection));
				}
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		// initialize column width
		mColumnWidth = getColumnWidth();

		// init
		init();
		
		// init phone status listener
		initPhoneListener();
		
		// A non-null user id is the only test of being signed in, both here and in onResume.
		String userId = Utils.APPLICATION_SHARED_PREFERENCE
				.getString(MyConstants.USER_ID, null);

		/*
		 * using default base url
		 */
		Utils.BASE_URL = MyConstants.DEFAULT_BASE_URL;

		// With a network but no user id, nothing is fetched and no message is shown.
		if (Utils.hasNetwork()) {

			if (userId != null) {

				// download sync bookmarks data
				DownloadSyncBookmarksData syncBookmarksData = new DownloadSyncBookmarksData(DashboardActivity.this);
				syncBookmarksData.execute(userId);

				// download configuration file
				new ConfigDownloadWebservice(DashboardActivity.this).execute();
			}

		} else {
			Utils.showToast(getString(R.string.internet_not_available));
		}
		
		/*
		 * broadcast
		 */
		IntentFilter filter = new IntentFilter("com.fenrivio.restart_app");
		receiver = new RestartAppBroadcastReceiver();
		registerReceiver(receiver, filter);
		
	}
	
	/**
	 * getting column width
	 * @return
	 */
	private int getColumnWidth() {
		WindowManager wm = getWindowManager();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		// A fifth of the screen width in pixels, using integer division: a 1080-pixel-wide display
		// gives 216.
		return displaymetrics.widthPixels / 5;
	}

	/**
	 * listener for phone status
	 */
	private void initPhoneListener() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only CALL_STATE_RINGING sends the stop broadcast; the idle and off-hook states are
		// ignored.
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// on an incoming call, ask the players to stop
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					Intent i = new Intent();
					i.setAction("com.fenrivio.stop.receiver");
					sendBroadcast(i);
				}
			}
			;
		};
		// The listener is kept in a field because onDestroy must pass the same object with
		// LISTEN_NONE to stop it.
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * init views
	 */
	private void init() {
		// init view elements
		mGridView = (GridView) findViewById(R.id.MainActivity_grid);
		mGridView.setColumnWidth(mColumnWidth);
		mAdapter = new DashboradGridCellAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(onGridCellClick);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		boolean isSignIn;
		
		if(Utils.APPLICATION_SHARED_PREFERENCE
				.getString(MyConstants.USER_ID, null) != null){
			isSignIn = true;
		}else{
			isSignIn = false;
		}
		
		// The button is looked up again on every resume. For a signed-in user it is hidden, and
		// nothing here makes it visible again.
		mSignInSignUpBtn = (Button)findViewById(R.id.MainActivity_signin_signup_btn);
		if(!isSignIn){
			mSignInSignUpBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					signInSignUpHandler();
				}
			});
		}else{
			mSignInSignUpBtn.setVisibility(View.GONE);
		}
		
		// On start session for flurry
		FlurryAgent.onStartSession(DashboardActivity.this,
				getString(R.string.flurryAPIKey));
	}
	
	@Override
	protected void onStop() {
		// On end session for flurry
		FlurryAgent.onEndSession(DashboardActivity.this);
		super.onStop();
	}
	
	// receiver
	RestartAppBroadcastReceiver receiver;
	// incoming call listener
	PhoneStateListener callStateListener;
	
	/**
	 * a broadcast receiver that restarts this activity
	 */
	public class RestartAppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Intent i = new Intent(DashboardActivity.this,
					DashboardActivity.class);
			// The new instance starts before this one finishes, and the zero transition suppresses
			// the animation between them. Its onCreate repeats the whole setup, sync included.
			startActivity(i);
			
			//animate activity
			overridePendingTransition(0, 0);
			finish();

		}
	}
	
	@Override
	protected void onDestroy() {
	
		//unregister receiver
		unregisterReceiver(receiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		
		super.onDestroy();
	}
	
	/**
	 * sign in sign up handler
	 */
	private void signInSignUpHandler() {
		Utils.goToNextActivity(DashboardActivity.this,
				SignInSignUpActivity.class);

		// This override must follow the start call to replace the default animation, so the
		// sign-in screen slides in from the bottom.
		overridePendingTransition(R.anim.bottom_to_top_for_sign_activity,
				R.anim.constant_anim);

	}
	
}
