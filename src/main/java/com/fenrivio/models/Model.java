/*
 * Holds the playback and download state for one item that has both a PDF and an audio file:
 * progress values, in-progress flags, the running FileDownloader and AudioFileDownloader tasks,
 * local paths, availability flags and a label. It also keeps a play/pause Button and two
 * ProgressBars, so the views to update can be reached from the same object as the download state.
 * Which position is playing, and whether anything is playing, are static and therefore shared by
 * every Model; everything else is per instance. Each setter just stores its value, so callers must
 * keep related fields in step, such as isDownloading with pdfDownloadRef.
 */
package com.fenrivio.models;

import android.widget.Button;
import android.widget.ProgressBar;

import com.fenrivio.utils.AudioFileDownloader;
import com.fenrivio.utils.FileDownloader;

public class Model {
	
	//mp3
	private static int whichPlayingPos = -1;
	/**
	 * whichPlayingPos starts at -1 and isPlaying at false. Both are static, so a change made
	 * through the class shows in every Model.
	 */
	private static boolean isPlaying = false;
	/**
	 * isPause and isMP3Pause are separate per-instance flags, and nothing here ties either one to
	 * the static isPlaying.
	 */
	private boolean isPause = false;
	private boolean isMP3Pause = false;
	private Button mPlayPauseBtnRef = null; 
	/**
	 * Both progress values start at 0. Their range is whatever the caller stores, because the
	 * setters do not clamp.
	 */
	private int downloadProgress = 0;
	private int downloadProgressAudio = 0;

	// progress bars
	private ProgressBar mProgressBarPDF = null;
	private ProgressBar mProgressBarMP3 = null;

	private boolean isDownloading = false;
	private boolean isAudioDownloading = false;

	// async task reference
	private AudioFileDownloader audioDownloadRef = null;

	// async task reference
	private FileDownloader pdfDownloadRef = null;

	// pdf path
	private String mPDFPath = null;

	// mp3 path
	private String mAudioPath = null;

	// label name
	private String mName = null;

	// pdf available
	private boolean isPDFAvailable = false;

	// audio available
	private boolean isMP3Available = false;
	
	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	
	public int getDownloadProgressAudio() {
		return downloadProgressAudio;
	}

	public void setDownloadProgressAudio(int downloadProgressAudio) {
		this.downloadProgressAudio = downloadProgressAudio;
	}

	public Button getmPlayPauseBtnRef() {
		return mPlayPauseBtnRef;
	}

	public void setmPlayPauseBtnRef(Button mPlayPauseBtnRef) {
		this.mPlayPauseBtnRef = mPlayPauseBtnRef;
	}

	public static int getWhichPlayingPos() {
		return whichPlayingPos;
	}

	public static void setWhichPlayingPos(int whichPlayingPos) {
		Model.whichPlayingPos = whichPlayingPos;
	}

	/**
	 * @return the isPlaying
	 */
	public static boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * @param isPlaying the isPlaying to set
	 */
	public static void setPlaying(boolean isPlaying) {
		Model.isPlaying = isPlaying;
	}

	public boolean isMP3Pause() {
		return isMP3Pause;
	}

	public void setMP3Pause(boolean isMP3Pause) {
		this.isMP3Pause = isMP3Pause;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * Both task references start null, and null is the only sign here that no task has been
	 * stored.
	 */
	public AudioFileDownloader getAudioDownloadRef() {
		return audioDownloadRef;
	}

	public void setAudioDownloadRef(AudioFileDownloader audioDownloadRef) {
		this.audioDownloadRef = audioDownloadRef;
	}

	/**
	 * @return the isAudioDownloading
	 */
	public boolean isAudioDownloading() {
		return isAudioDownloading;
	}

	/**
	 * @param isAudioDownloading
	 *            the isAudioDownloading to set
	 */
	public void setAudioDownloading(boolean isAudioDownloading) {
		this.isAudioDownloading = isAudioDownloading;
	}

	public String getmPDFPath() {
		return mPDFPath;
	}

	public void setmPDFPath(String mPDFPath) {
		this.mPDFPath = mPDFPath;
	}

	public String getmAudioPath() {
		return mAudioPath;
	}

	public void setmAudioPath(String mAudioPath) {
		this.mAudioPath = mAudioPath;
	}

	public FileDownloader getPdfDownloadRef() {
		return pdfDownloadRef;
	}

	public void setPdfDownloadRef(FileDownloader pdfDownloadRef) {
		this.pdfDownloadRef = pdfDownloadRef;
	}

	/**
	 * The availability flags start false and change only through these setters.
	 */
	public boolean isPDFAvailable() {
		return isPDFAvailable;
	}

	public void setPDFAvailable(boolean isPDFAvailable) {
		this.isPDFAvailable = isPDFAvailable;
	}

	public boolean isMP3Available() {
		return isMP3Available;
	}

	public void setMP3Available(boolean isMP3Available) {
		this.isMP3Available = isMP3Available;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public ProgressBar getmProgressBarPDF() {
		return mProgressBarPDF;
	}

	public void setmProgressBarPDF(ProgressBar mProgressBarPDF) {
		this.mProgressBarPDF = mProgressBarPDF;
	}

	public ProgressBar getmProgressBarMP3() {
		return mProgressBarMP3;
	}

	public void setmProgressBarMP3(ProgressBar mProgressBarMP3) {
		this.mProgressBarMP3 = mProgressBarMP3;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

}
