/*
 * Lazily creates one shared object that builds paths under external storage in a folder named
 * after the app, with Audio and PDF subfolders and per-title folders below them. The get and
 * create methods make a folder with mkdir when it is missing, so the parent must already exist;
 * createDirectories makes the main folder before Audio and PDF for that reason. The availability
 * checks only test whether a file exists, and the delete methods remove a file only after that
 * check passes.
 */
package com.fenrivio.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.fenrivio.quranalmajeed.R;

import org.apache.http.util.ByteArrayBuffer;

public class SDCardDirectorySingleTon {

	/**
	 * Set from the app_name string resource in the constructor, so every path depends on that
	 * resource.
	 */
	private String mainFolderName = "";

	private static SDCardDirectorySingleTon instance = null;

	/**
	 * The instance is made on the first call and then reused.
	 */
	public static SDCardDirectorySingleTon getInstance() {
		if (instance == null)
			instance = new SDCardDirectorySingleTon();
		return instance;
	}

	private SDCardDirectorySingleTon() {
		mainFolderName = Utils.getStringFromResource(R.string.app_name);
	}

	public boolean createDirectories() {

		// Returns false without touching the file system when external storage is not mounted.
		if (isExternalStorageAvailableAndWriteable()) {
			getMainDirect();
			getAudioDirect();
			getPDFDirect();
			return true;
		} else {
			return false;
		}
	}

	public boolean isExternalStorageAvailableAndWriteable() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Both flags change together, so the result is true exactly when the state is
		// MEDIA_MOUNTED.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}

		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	public void deletePDF(String path){
		// A null path or a missing file leaves nothing to delete.
		if(isPDFAvailable(path)){
			File f=new File(path);
			f.delete();
		}
	}
	
	public void deleteAudio(String path){
		if(isAudioAvailable(path)){
			File f=new File(path);
			f.delete();
		}
	}

	public boolean isPDFAvailable(String folderName, String fileName) {
		File f = getPDFDirect();
		// Path form is PDF/folderName/fileName, the same as getPDFPathForSaving produces.
		String desFile = f.getAbsolutePath() + "/" + folderName + "/"
				+ fileName;
		File desf = new File(desFile);
		if (desf.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPDFAvailable(String path) {
		// A null path counts as not available.
		if (path != null) {
		File desf = new File(path);
		if (desf.exists()) {
			return true;
		} else {
			return false;
		}
		}else{
			return false;
		}
	}
	
	public boolean isAudioAvailable(String path) {
		if (path != null) {
		File desf = new File(path);
		if (desf.exists()) {
			return true;
		} else {
			return false;
		}
		}else{
			return false;
		}
	}

	public boolean isAudioAvailable(String folderName, String FileName) {
		File f = getAudioDirect();
		String desFile = f.getAbsolutePath() + "/" + folderName + "/"
				+ FileName;
		File desf = new File(desFile);
		if (desf.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public String getMusicPath(String fileName) {
		File f = getAudioDirect();
		// Unlike the title-based paths, this points straight into the Audio folder with no title
		// subfolder.
		return f.getAbsolutePath() + "/" + fileName;
	}

	public String getAudioPathForSaving(String title, String fileName) {
		File f = getAudioDirect();
		// No extension here; the downloader renames the file to add .mp3 once it is complete.
		return f.getAbsolutePath() + "/" + title + "/" + fileName;
	}

	public String getAudioPathForReading(String title, String fileName) {
		File f = getAudioDirect();
		// The .mp3 suffix matches the name given to a finished audio download.
		return f.getAbsolutePath() + "/" + title + "/" + fileName + ".mp3";
	}

	public String getPDFPathForSaving(String title, String fileName) {
		File f = getPDFDirect();
		return f.getAbsolutePath() + "/" + title + "/" + fileName;
	}
	
	public boolean setPDFNameOnCompleteDownload(String path){
		File fromFile=new File(path);
		File toFile=new File(path+".pdf");
		// Returns false if the rename does not succeed, for instance when no file exists at the
		// path.
		return fromFile.renameTo(toFile);
	}

	public String getPDFPathForReading(String title, String fileName) {
		File f = getPDFDirect();
		return f.getAbsolutePath() + "/" + title + "/" + fileName;
	}

	public boolean saveImage(String imageTitle, ByteArrayBuffer baf)
			throws IOException {

		// The main folder is resolved, and created if needed, before the storage check; with
		// storage unmounted the method returns false and writes nothing.
		File f = getMainDirect();
		File desFile = new File(f.getPath() + "/" + imageTitle);
		boolean saved = false;
		if (isExternalStorageAvailableAndWriteable()) {
			FileOutputStream fos = new FileOutputStream(desFile);
			try {
				// A write failure is thrown to the caller after the finally block closes the
				// stream.
				fos.write(baf.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			saved = true;
		}
		return saved;
	}

	public void deletePDFTemp(String title, String fileName) {
		File f = getPDFDirect();
		// Deletes the name without the .pdf suffix, that is, the file before its completion
		// rename.
		String path = f.getAbsolutePath() + "/" + title + "/" + fileName;
		File file = new File(path);
		file.delete();
	}

	private File getMainDirect() {
		File temp = new File(Environment.getExternalStorageDirectory()
				+ "/QuranAlMajeed");
		// A folder with the fixed name QuranAlMajeed is renamed to the app-name folder before that
		// folder is checked or created.
		if(temp.exists()){
			File mainDirect = new File(Environment.getExternalStorageDirectory()
			+ "/" + mainFolderName);
			temp.renameTo(mainDirect);
		}
		
		File mainDirect = new File(Environment.getExternalStorageDirectory()
				+ "/" + mainFolderName);
		if (!mainDirect.exists()) {
			// mkdir makes one level only, so it works here because the storage root already
			// exists.
			mainDirect.mkdir();
		}
		return mainDirect;
	}

	public File getPDFDirect() {
		File mainDirect = new File(Environment.getExternalStorageDirectory()
				+ "/" + mainFolderName + "/PDF");
		// Creates PDF only if the main folder exists, which createDirectories ensures by calling
		// getMainDirect first.
		if (!mainDirect.exists()) {
			mainDirect.mkdir();
		}
		return mainDirect;
	}

	private File getAudioDirect() {
		File mainDirect = new File(Environment.getExternalStorageDirectory()
				+ "/" + mainFolderName + "/Audio");
		if (!mainDirect.exists()) {
			mainDirect.mkdir();
		}
		return mainDirect;
	}

	/**
	 * The per-title PDF folder is created only when getPDFDirect has already made PDF.
	 */
	public File createPDFDirectWithName(String name) {
		File mainDirect = new File(Environment.getExternalStorageDirectory()
				+ "/" + mainFolderName + "/PDF" + "/" + name);
		if (!mainDirect.exists()) {
			mainDirect.mkdir();
		}
		return mainDirect;
	}

	/**
	 * The per-title audio folder needs the Audio folder to exist first.
	 */
	public File createAudioDirectWithName(String name) {
		File mainDirect = new File(Environment.getExternalStorageDirectory()
				+ "/" + mainFolderName + "/Audio" + "/" + name);
		if (!mainDirect.exists()) {
			mainDirect.mkdir();
		}
		return mainDirect;
	}
}
