/*
 * Owns the creation and schema of the SQLite database that BookmarksDAO also opens, using the same
 * name and version. open builds the helper and asks it for a writable database, which makes
 * SQLiteOpenHelper run onCreate on first use or onUpgrade when the stored version is lower. close
 * uses the helper that open created, so open must come first.
 */
package com.fenrivio.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrivio.utils.Utils;

/**
 * Creates the main database with the Bookmark table
 */
public class MainDatabaseMaker {
	
	//DB Name
	public static final String DB_NAME = "quran_al_majeed";
	
	//DB Version
	public static final int DB_VERSION = 1;
	private SQLiteDatabase db;
	private DBHelper mDBHelper;
	private Context mContext = null;

	/**
	 * Constructor
	 */
	public MainDatabaseMaker(Context context) {
		
		mContext = context;
	}

	public MainDatabaseMaker open() {
		
		mDBHelper = new DBHelper(mContext);
		db = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {

		mDBHelper.close();
	}

	//Database Helper class
	private static class DBHelper extends SQLiteOpenHelper {
		
		public DBHelper(Context context) {
			
			super(context, DB_NAME, null, DB_VERSION);
		}

		//If not created then create table
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// The table keys on its own autoincrement _id, and Id is a plain integer column with
			// no unique constraint, so the schema does not reject two rows with equal Id.
			String CREATE_TABLE_QUERY = "CREATE TABLE "
					+ BookmarksDAO.BOOKMARK_TABLE_NAME + "(_id integer PRIMARY KEY autoincrement"
					+ "," +BookmarksDAO.BOOKMARK_FIELD_ID + " integer "
					+ "," + BookmarksDAO.BOOKMARK_FIELD_TYPE+ " text "
					+ ","+BookmarksDAO.BOOKMARK_FIELD_URL+" text"
					+ ","+BookmarksDAO.BOOKMARK_FIELD_PAGE_NUMBER+" text"
					+ ","+BookmarksDAO.BOOKMARK_FIELD_AUDIO_POSITION+" text"
					+ ","+ BookmarksDAO.BOOKMARK_FIELD_STATUS_CODE+" integer);";

			Utils.showLog(CREATE_TABLE_QUERY, this.getClass());

			db.execSQL(CREATE_TABLE_QUERY);
		}

		//If database updated then drop existing table and create it again
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Any upgrade drops the whole table, so raising DB_VERSION from 1 leaves it empty.
			db.execSQL("DROP TABLE IF EXISTS " + BookmarksDAO.BOOKMARK_TABLE_NAME);
			onCreate(db);

		}
	}
}
