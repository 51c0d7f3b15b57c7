/*
 * Shared constants for the app: bundle and preference keys, sync status codes, bookmark type
 * codes, and the server and file base addresses. Interface fields are implicitly public static
 * final, so the modifiers on TAG change nothing.
 */
package com.fenrivio.interfaces;

public interface MyConstants {

	public static final String TAG = "Quran";

	String IS_FROM_SIGN_IN = "is_from_sign_in";
	String IS_FROM_DETAIL = "is_from_detail";
	int SPLASH_TIME = 1000;

	/**
	 * USER_ID is the preference key whose presence DashboardActivity treats as signed in.
	 * USER_EMAIL is the JSON field name that ForgotPasswordFragment posts.
	 */
	String USER_ID = "UserId";
	String USER_EMAIL = "Email";
	String FILE_URL = "Url";
	String AUDIO_POSITION = "AudioPosition";
	String STATUS_CODE = "StatusCode";
	String BOOKMARK_TYPE = "BookmarkType";

	String TITLE_FOR_QARI_DETAIL_SCREEN = "title_for_qari_detail_screen";
	String TITLE_FOR_HEADER = "title_for_header";
	String TITLE = "title";
	String URL = "url";
	String PDF_URL = "pdf_url";
	String AUDIO_URL = "audio_url";
	String AUDIO_FOLDER_NAME = "audio_folder_name";
	int PASSWORD_LENGTH = 5;

	int TEXT_ONLY_VALUE = 0;

	/**
	 * Sync codes: 1 means uploaded, and 2, 3 and 4 mark a pending add, delete or update.
	 */
	int DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_ADD_BOOKMARK = 2;
	int DATABASE_SYNC_STATUS_UPLOADED = 1;
	int DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_DELETE_BOOKMARK = 3;
	int DATABASE_SYNC_STATUS_NOT_UPLOADED_AND_UPDATE_BOOKMARK = 4;

	String SERVER_NAME = "http://api.service.example/1.0/";

	String APP_ID = "2";

	String IS_FIRST_TIME_AFTER_SIGN_IN = "is_first_time_after_sign_in";

	String DEFAULT_BASE_URL = "http://files.example:2080/QuranPDA/";

	/*
	 * app configuration
	 */
	String CONFIG_FILE_URL = "http://files.example:2080/quranAlMajid/configuration.txt";

	/*
	 * text only,full case
	 */
	String TEXT_ONLY_CONST = "text_only";

	/*
	 * bookmarktype
	 */
	int BOOKMARK_TYPE_PDF = 1;
	int BOOKMARK_TYPE_AUDIO = 2;
	int BOOKMARK_TYPE_BOTH = 3;

}
