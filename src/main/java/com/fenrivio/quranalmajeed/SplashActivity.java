package com.fenrivio.quranalmajeed;

import android.app.Activity;
import android.os.Bundle;

import com.fenrivio.daos.BookmarksDAO;
import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.utils.Utils;

import java.util.Map;
import java.util.Set;

/**
 * Welcome Screen
 * 
 * @see {@link Activity}
 */
public class SplashActivity extends Activity
{
	private Thread t;
	private Runnable waitThenOpenDashboard;
	private volatile boolean isLocaltoSqlPortingComplete = false;
	private static final String LOCAL_TO_SQL_PORTING_COMPLETE = "local_to_sql_porting_complete";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Read once at start. If an earlier launch finished porting, the thread below moves on
		// after its delay and no porting runs.
		isLocaltoSqlPortingComplete = Utils.APPLICATION_SHARED_PREFERENCE.getBoolean(LOCAL_TO_SQL_PORTING_COMPLETE,
				false);

		// Waits at least one second, then loops until the porting flag is true before opening the
		// dashboard.
		waitThenOpenDashboard = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(MyConstants.SPLASH_TIME);

					while (!isLocaltoSqlPortingComplete)
					{
						// wait until local to sql table porting is not
						// complete
					}
					Utils.goToNextActivityAndFinishCurrent(SplashActivity.this, DashboardActivity.class);

				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		};
		t = new Thread(waitThenOpenDashboard);
		t.start();

		// Porting runs synchronously on this thread after the waiting thread has started.
		if (!isLocaltoSqlPortingComplete)
			startLocalToSqlPorintg();
	}

	/**
	 * This Function port the local bookmarks of user from shared pref to sql
	 */
	private void startLocalToSqlPorintg()
	{
		BookmarksDAO dao = new BookmarksDAO(this);
		dao.open();
		Map<String, ?> map = Utils.APPLICATION_SHARED_PREFERENCE.getAll();

		String keyData;
		String qariName;
		String url;
		Set<String> keys = map.keySet();

		BookmarkModel model;

		// iterate over keys
		for (Object object : keys)
		{
			keyData = object.toString();
			// Entries whose value is not an integer throw here and stay in preferences.
			try
			{
				// A key becomes a bookmark only if it contains a qari name and that qari name
				// directly followed by a surah name.
				qariName = qariNameContainThenReturn(keyData);

				if (qariName != null)
				{
					url = isKeyMatchedThenReturnUrl(keyData, qariName);
					if (url != null)
					{
						// The stored value is divided by 1000 before saving, e.g. 90500 becomes
						// "90".
						model = new BookmarkModel("-1", url, "",
								String.valueOf((Integer.parseInt(map.get(keyData).toString()) / 1000)), MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_ADD_BOOKMARK, "2");
						dao.addData(model);
						// Each ported entry is removed so it cannot be ported twice.
						Utils.APPLICATION_SHARED_PREFERENCE.edit().remove(keyData).commit();
					}
				}
			}
			catch (Exception e)
			{
				// entries that cannot be ported are skipped
			}
		}

		// Set even when some entries failed, so porting runs at most once.
		isLocaltoSqlPortingComplete = true;
		Utils.APPLICATION_SHARED_PREFERENCE.edit()
				.putBoolean(LOCAL_TO_SQL_PORTING_COMPLETE, isLocaltoSqlPortingComplete).commit();
		dao.close();
	}

	/**
	 * This Function used to match the url by constructing the url string and
	 * match with the cosntructed one
	 * 
	 * @param data
	 * @param qariName
	 * @return url string otherwise null
	 */
	private String isKeyMatchedThenReturnUrl(String data, String qariName)
	{
		String url = null;
		String[] surah = getResources().getStringArray(R.array.SurahName);

		String[] downloadSurahName = getResources().getStringArray(R.array.AUDIO_DOWNLOAD_SURA_NAME);
		String createdKey = null;
		for (int i = 0; i < surah.length; i++)
		{
			// The first matching surah index wins, and that same index selects the download name,
			// so both arrays must share one order.
			createdKey = qariName + surah[i];
			if (data.contains(createdKey))
			{
				url = "http://www.quranpda.com/" + getQariDownloadName(qariName) + "/" + downloadSurahName[i];
				break;
			}
		}

		return url;
	}

	/**
	 * This method turn the qari name to some url specified format
	 * 
	 * @param qariname
	 * @return qari name
	 */
	private String getQariDownloadName(String qariname)
	{
		String qariString = null;

		if (qariname.equals("Abdul Basit"))
			qariString = "Abdul_Basit";
		else if (qariname.equals("Dr Israr"))
			qariString = "Tafseerul_Quran";
		else if (qariname.equals("Maududi"))
			qariString = "Tafheemul_Quran";
		else if (qariname.equals("Basit Azhar"))
			qariString = "Basit_Azhar";
		else if (qariname.equals("Sudais-Shuraim"))
			qariString = "Sudais_Shuraim";
		else if (qariname.equals("Mishary"))
			qariString = "Mishary_AlAfasy";
		else if (qariname.equals("Basit Shamshad"))
			qariString = "Basit_Shamshad";
		else if (qariname.equals("Abdul Basit"))
			qariString = "Abdul_Basit";

		return qariString;
	}

	/**
	 * This Function match key with qari name and return the qari name if key
	 * contain otherwise null
	 * 
	 * @param data
	 * @return qari name and null
	 */
	private String qariNameContainThenReturn(String data)
	{
		String[] qariNames = getResources().getStringArray(R.array.DashboardDetailArray_qari_names);

		for (int i = 0; i < qariNames.length; i++)
		{
			if (data.contains(qariNames[i]))
				return qariNames[i];
		}
		return null;
	}

	@Override
	protected void onStop()
	{
		// Interrupt ends the thread only during its initial sleep. The wait loop does not check
		// the interrupt flag. onRestart waits again.
		if (t.isAlive())
		{
			Utils.showToast("Alive");
			t.interrupt();
		}
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (!t.isAlive())
		{
			t = new Thread(waitThenOpenDashboard);
			t.start();
		}
	}

	/**
	 * Back is ignored so the splash screen cannot be left before it moves on.
	 */
	@Override
	public void onBackPressed()
	{

	}
}
