/*
 * Shows a grid of reciter entries and, on a tap, starts QariDetailListActivity with a bundle built
 * from this screen's extras plus the tapped cell. onCreate measures the screen before calling
 * init, so the grid's column width is already known. init sets the header from the "title" extra
 * and wires the close button and the item listener. Position 0 passes only titles and the PDF base
 * URL, while later positions also pass audio data.
 */
package com.fenrivio.quranalmajeed;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrivio.adapters.DashboradGridCellAdapter;
import com.fenrivio.utils.Utils;

public class QariDataActivity extends Activity
{
	//------------------------------------------------------------------------
	// Instance Variables
	//------------------------------------------------------------------------

	/**
	 * {@link GridView} For Qari Items
	 */
	private GridView 				mGridView 		= null;
	/**
	 * Width For Each Column of GridView
	 */
	private int 					mColumnWidth 	= 0;
	/**
	 * Adapter For {@link #mGridView}
	 */
	private DashboradGridCellAdapter mAdapter	= null;
	/**
	 * {@link Button} For Finishing The Opened Activity
	 */
	private Button 					mCloseBtn		= null;
	/**
	 * {@link TextView} For Showing Title OF Activity 
	 */
	private TextView 				mHeaderTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qari_data);

		//Getting Screen Width	
		WindowManager wm 		= getWindowManager();
		DisplayMetrics metrics 	= new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		//Setting width of each column
		this.mColumnWidth	= metrics.widthPixels/5;
		// init must run after mColumnWidth is set, because it applies that width to the grid.
		init();
	}
	
	/**
	 * Initialization Of {@link Activity} Components
	 */
	private void init()
	{
		Bundle b = getIntent().getExtras();

		mHeaderTextView = (TextView) findViewById(R.id.Header_text_view);
		mHeaderTextView.setText(b.getString("title"));
			
		mCloseBtn	= (Button) findViewById(R.id.Header_left_btn);
		mCloseBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setText("Close");
		mCloseBtn.setOnClickListener(onClose);

		
		//Instantiating
		mGridView = (GridView)findViewById(R.id.QariActivity_grid);
		// Each column is one fifth of the screen width; for example, a 1080 px wide screen gives
		// 216 px columns.
		mGridView.setColumnWidth(mColumnWidth);	//Setting Column Width
		mAdapter	= new DashboradGridCellAdapter(this, true);//Intialing Adapter
		mGridView.setAdapter(mAdapter);	//Setting adapter
		mGridView.setOnItemClickListener(onItemClick);
	}

	/**
	 * Listener For {@link #mGridView}
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			// The next screen's title comes from its own extra, and its header joins that title, a
			// slash and the tapped cell's label.
			String title  		= getIntent().getExtras().getString("title_for_qari_detail_screen");

			Bundle b = new Bundle();
			b.putString("title", title);
			b.putString("title_for_header", title+"/"+mAdapter.getLabel(pos));
			b.putString("pdf_url", getIntent().getExtras().getString("pdf_url"));

			// Position 0 adds no audio keys, so the next screen finds them absent.
			if(pos != 0)
			{
				String baseUrl		= "http://www.quranpda.com/";
				String audioUrl		= null;

				// Positions 1 to 7 each add one folder to the base URL; any higher position leaves
				// audioUrl null, and that null is still put into the bundle.
				switch(pos)
				{
				case 1:
					audioUrl = baseUrl+"Abdul_Basit/";
					break;
				case 2:
					audioUrl = baseUrl+"Sudais_Shuraim/";
					break;
				case 3:
					audioUrl = baseUrl+"Mishary_AlAfasy/";
					break;
				case 4:
					audioUrl = baseUrl+"Basit_Shamshad/";
					break;
				case 5:
					audioUrl = baseUrl+"Basit_Azhar/";
					break;
				case 6:
					audioUrl = baseUrl+"Tafheemul_Quran/";
					break;
				case 7:
					audioUrl = baseUrl+"Tafseerul_Quran/";
					break;
				}

				// The folder name comes from getmLabels, while the header above uses getLabel.
				b.putString("audio_folder_name", mAdapter.getmLabels(pos));
				b.putString("audio_url", audioUrl);
				b.putInt("text_only", 1);
			}

			Utils.goToNextActivity(QariDataActivity.this, QariDetailListActivity.class, b);
		}
	};

	/**
	 * Listener for Back Button and Finish Activity
	 */
	View.OnClickListener onClose	= new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Closing goes through onBackPressed, so it acts like the system back key.
			onBackPressed();
		}
	};
}
