package com.fenrivio.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrivio.interfaces.MyConstants;
import com.fenrivio.models.BookmarkModel;
import com.fenrivio.utils.Utils;

import java.util.ArrayList;

/**
 * Bookmark DAO class to provide facility to perform different CRUD (Create update delete) operations on Bookmark table
 */
public class BookmarksDAO {
	
	/**
	 * Main Table name
	 */
	public static final String BOOKMARK_TABLE_NAME = "Bookmark";
	
	/**
	 * Field name constants
	 */
	public static final String BOOKMARK_FIELD_ID = "Id";
	public static final String BOOKMARK_FIELD_TYPE = "BookmarkType";
	public static final String BOOKMARK_FIELD_PAGE_NUMBER = "PageNumber";
	public static final String BOOKMARK_FIELD_URL = "Url";
	public static final String BOOKMARK_FIELD_STATUS_CODE = "StatusCode";
	public static final String BOOKMARK_FIELD_AUDIO_POSITION = "AudioPosition";
	
	private Context context;
	/**
	 * Static fields are shared by every instance. Each open() replaces both, and every query needs
	 * open() to have run first.
	 */
	public static DBHelper dbHelper = null;
	public static SQLiteDatabase db = null;


	public BookmarksDAO(Context context) {
		
		this.context = context
				;
	}
	
	public BookmarksDAO open() throws SQLException {
		
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();

		return this;
	}

	public void close() {
		
		dbHelper.close();
	}
	
	public long addData(BookmarkModel data) {
		
		ContentValues values = new ContentValues();
		values.put(BOOKMARK_FIELD_ID, data.getId());

		values.put(BOOKMARK_FIELD_TYPE, data.getBookmarkType());
		values.put(BOOKMARK_FIELD_URL, data.getUrl());
		values.put(BOOKMARK_FIELD_PAGE_NUMBER, data.getPageNumber());
		values.put(BOOKMARK_FIELD_AUDIO_POSITION, data.getAudioPosition());

		values.put(BOOKMARK_FIELD_STATUS_CODE, data.getStatusCode());
		// With CONFLICT_IGNORE a conflicting insert is skipped and -1 is returned instead of
		// throwing. The Id column itself has no unique constraint in the table that
		// MainDatabaseMaker creates.
		long id = db.insertWithOnConflict(BOOKMARK_TABLE_NAME, null,values,SQLiteDatabase.CONFLICT_IGNORE);
		Utils.showLog("Add: "+values.toString(),this.getClass());

		return id;
	}
	
	/**
	 * Updating information based on id
	 * @param id :primary key
	 * @param data :Content value to update in DB
	 * @return 
	 */
	public boolean updateInformation(String id, BookmarkModel data) {
		
		ContentValues values = new ContentValues();
		values.put(BOOKMARK_FIELD_ID, data.getId());
		values.put(BOOKMARK_FIELD_TYPE, data.getBookmarkType());
		values.put(BOOKMARK_FIELD_URL, data.getUrl());
		values.put(BOOKMARK_FIELD_PAGE_NUMBER, data.getPageNumber());
		values.put(BOOKMARK_FIELD_AUDIO_POSITION, data.getAudioPosition());

		values.put(BOOKMARK_FIELD_STATUS_CODE, data.getStatusCode());

		// This matches the Id column, not the autoincrement _id key.
		boolean success = db.update(BOOKMARK_TABLE_NAME, values, BOOKMARK_FIELD_ID+ "=?", new String[]{String.valueOf(id)}) > 0;

		Utils.showLog("update : "+values,this.getClass());

		return success;
	}
	
	/**
	 * Updating information based on loc Url
	 * @param loc :DB Url for find out location
	 * @param data :Content value for update
	 * @return 
	 */
	public boolean updateInformationUsingUrl(String loc, BookmarkModel data) {
		
		ContentValues values = new ContentValues();

		values.put(BOOKMARK_FIELD_ID, data.getId());
		values.put(BOOKMARK_FIELD_URL, data.getUrl());
		values.put(BOOKMARK_FIELD_TYPE, data.getBookmarkType());
		values.put(BOOKMARK_FIELD_PAGE_NUMBER, data.getPageNumber());
		values.put(BOOKMARK_FIELD_AUDIO_POSITION, data.getAudioPosition());
		values.put(BOOKMARK_FIELD_STATUS_CODE, data.getStatusCode());

		// Every row with this Url is updated, not just the first.
		boolean success = db.update(BOOKMARK_TABLE_NAME,values,BOOKMARK_FIELD_URL+ "=?", new String[]{String.valueOf(loc)}) > 0;
		Utils.showLog("update url: "+values.toString(),this.getClass());

		return success;
	}
	
	/**
	 * Updating statuscode information based on Id
	 * @param Id :Id of the bookmark row
	 * @param statuscode :StatusCode to update in DB
	 */
	public boolean updateStatusCode(String Id, int statuscode) {
		
		ContentValues values = new ContentValues();
		values.put(BOOKMARK_FIELD_STATUS_CODE, statuscode);

		return db.update(BOOKMARK_TABLE_NAME, values, BOOKMARK_FIELD_ID+"=?", new String[]{String.valueOf(Id)}) > 0;
	}
	
	/**
	 * Same as updateStatusCode above, but it also stores the audio position.
	 */
	public boolean updateStatusCode(String Id, int statuscode,String pos) {
		
		ContentValues values = new ContentValues();
		values.put(BOOKMARK_FIELD_STATUS_CODE, statuscode);
		values.put(BOOKMARK_FIELD_AUDIO_POSITION, pos);
		return db.update(BOOKMARK_TABLE_NAME, values, BOOKMARK_FIELD_ID+ "=?", new String[]{String.valueOf(Id)}) > 0;
	}
	
	/**
	 * Deleting information based on Id
	 * @param Id :Id of the bookmark row
	 */
	public boolean deleteInformation(String Id) {

		return db.delete(BOOKMARK_TABLE_NAME, BOOKMARK_FIELD_ID + " = ?", new String[]{String.valueOf(Id)}) > 0;
	}
	
	/**
	 * Return all information from Bookmark table
	 */
	public Cursor getAllInformation() {

		// The caller owns the returned cursor and must close it.
		Cursor c = db.rawQuery("SELECT * FROM " + BOOKMARK_TABLE_NAME, null);
		return c;
	}
	
	public long getBookmarkId(String loc) {
		
		int data = 0;
		String s = "SELECT " + BOOKMARK_FIELD_ID + " FROM "
				+ BOOKMARK_TABLE_NAME + " WHERE " + BOOKMARK_FIELD_URL + " = ?";
		Cursor c = db.rawQuery(s, new String[]{String.valueOf(loc)});
		// Only the first matching row is read. When nothing matches, the result is 0.
		if (c.getCount() > 0) {
			c.moveToNext();
			data = c.getInt(c.getColumnIndex(BOOKMARK_FIELD_ID));
		}
		c.close();
		return data;
	}

	/**
	 * Returns the saved audio position of a bookmark, or 0 when it is not bookmarked
	 */
	public long isBookmarked(String loc) {
		
		int data = 0;
		String s = "SELECT * FROM " + BOOKMARK_TABLE_NAME + " WHERE "
				+ BOOKMARK_FIELD_URL + " = ?";
		Cursor c = db.rawQuery(s, new String[]{String.valueOf(loc)});
		if (c.getCount() > 0) {
			c.moveToNext();

			// A row with status code 3 gives 0, the same result as a Url that is not bookmarked.
			if (c.getInt(c.getColumnIndex(BOOKMARK_FIELD_STATUS_CODE)) != MyConstants.DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_DELETE_BOOKMARK) {				

				data = c.getInt(c.getColumnIndex(BOOKMARK_FIELD_AUDIO_POSITION));	
			} 
		}

		c.close();
		return data;
	}

	/**
	 * Deleting information based on location URL
	 * @param loc :DB Url for find out location
	 */
	public int delete(String loc) {
		int rowsEffected = 0;
		rowsEffected = db.delete(BOOKMARK_TABLE_NAME, BOOKMARK_FIELD_URL + " = ?", new String[]{String.valueOf(loc)});

		return rowsEffected;
	}
	
	/**
	 * Deleting all information in Bookmark Table
	 */
	public void deleteAll() {
		
		db.delete(BOOKMARK_TABLE_NAME, null, null);
	}

	/**
	 * Add bookmark to Bookmark table based on bookmarks list
	 */
	public void syncData(ArrayList<BookmarkModel> bookmarks) {
		
		//Checks bookmarks size
		if (bookmarks.size() > 0) {
			
			//Find out bookmarks id
			StringBuilder ids = new StringBuilder();
			StringBuilder placeholders = new StringBuilder();
			// Ids are bound as arguments, one "?" each, in the NOT IN clause below.
			String[] idArgs = new String[bookmarks.size()];
			int i = 0;
			for(i=0;i<bookmarks.size();i++){
				ids.append(bookmarks.get(i).getId()+",");
				placeholders.append("?,");
				idArgs[i] = String.valueOf(bookmarks.get(i).getId());
			}
			// Strips the trailing comma. The list is non-empty here, so at least one comma exists.
			ids.deleteCharAt(ids.length()-1);
			placeholders.deleteCharAt(placeholders.length()-1);

			//Delete bookmarks whose Id's not in ids string from table
			db.delete(BOOKMARK_TABLE_NAME,  BOOKMARK_FIELD_ID + " NOT IN (" + placeholders.toString() + ")", idArgs);
			// After the delete, the table holds only rows whose Id appears in bookmarks.
			i = 0;
			Cursor c = db.rawQuery("SELECT * FROM " + BOOKMARK_TABLE_NAME, null);

			StringBuilder insertIds = new StringBuilder();

			if(c.getCount() > 0) {
				//Find out which bookmarks already exist in the table
				while(i<bookmarks.size())
				{
					// The cursor is rewound for each bookmark, and Ids are compared as strings.
					c.moveToFirst();
					do {
						if (c.getString(c.getColumnIndex(BOOKMARK_FIELD_ID)).equals(bookmarks.get(i).getId())) {

							insertIds.append(bookmarks.get(i).getId()+",");
							break;
						}
					} while (c.moveToNext());
					i++;
				}

				c.close();
				insertIds.deleteCharAt(insertIds.length() - 1);
				// first split insert
				String[] firstArray = insertIds.toString().split(",");
				String[] secondArray = ids.toString().split(",");

				String[] slaveArray,masterArray;
				// The Ids already present are taken out of the longer list, and what remains is
				// inserted. For example, ids "1,2,3" with existing "2" gives master [1,-1,3], so 1
				// and 3 are added.
				if(firstArray.length>secondArray.length){
					masterArray = firstArray;
					slaveArray = secondArray;
				}else{
					masterArray =secondArray;
					slaveArray = firstArray;
				}
				
				//Replace similar element with -1 in Id strings which need to insert
				for(i=0;i<masterArray.length;i++)
				{
					for(int j=0;j<slaveArray.length;j++)
					{
						if(masterArray[i].equals(slaveArray[j]))
						{
							masterArray[i] = "-1";
						}
					}
				}

				//Now inserting bookmarks into table whose Id is not transformed to -1
				for(i=0;i<masterArray.length;i++)
				{
					// "-1" is the marker value, so a bookmark whose Id is literally "-1" is never
					// inserted.
					if(!masterArray[i].equals("-1"))
					{
						for(int j=0;j<bookmarks.size();j++)
						{
							if(bookmarks.get(j).getId().equals(masterArray[i]))
							{
								addData(bookmarks.get(j));
							}
						}
					}
				}

			}else
			{
				c.close();
				// no row exist in table, adding new rows 
				for(i=0;i<bookmarks.size();i++){

					// The table is empty, so every bookmark is added.
					addData(bookmarks.get(i));
				}
			}
		} else {
			
			// An empty list clears the whole table.
			deleteAll();
		}
	}
	
	/**
	 * Return status code for bookmark from DB
	 */
	public int getStatusCode(String loc) {
		// Returns 0 when no row has this Url.
		int data = 0;
		String s = "SELECT * FROM " + BOOKMARK_TABLE_NAME + " WHERE "+ BOOKMARK_FIELD_URL + " = ?";
		Cursor c = db.rawQuery(s, new String[]{String.valueOf(loc)});
		if (c.getCount() > 0) {
			c.moveToNext();
			data = c.getInt(c.getColumnIndex(BOOKMARK_FIELD_STATUS_CODE));
		}
		c.close();
		return data;
	}
	
	/**
	 * Logs all rows of the Bookmark table
	 */
	public void trace(){
		
		Cursor c = db.rawQuery("SELECT * FROM " + BOOKMARK_TABLE_NAME, null);
		if (c.moveToFirst()) {
			do
			{		        
				Utils.showLog(
						c.getInt(c.getColumnIndex(BOOKMARK_FIELD_ID))+":"+
						c.getString(c.getColumnIndex(BOOKMARK_FIELD_PAGE_NUMBER))+":"+
						c.getString(c.getColumnIndex(BOOKMARK_FIELD_AUDIO_POSITION))+":"+
						c.getString(c.getColumnIndex(BOOKMARK_FIELD_URL))+":"+
						c.getString(c.getColumnIndex(BOOKMARK_FIELD_TYPE))+":"+
						c.getInt(c.getColumnIndex(BOOKMARK_FIELD_STATUS_CODE))
						
						,getClass());
			}while(c.moveToNext());
		}
		c.close();
	}
	
	/**
	 * This uses the same name and version as MainDatabaseMaker, so it opens the same file. Its
	 * onCreate creates nothing, so the Bookmark table exists only if MainDatabaseMaker has opened
	 * the database first.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		
		public DBHelper(Context context) {
			
			super(context, MainDatabaseMaker.DB_NAME, null, MainDatabaseMaker.DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
