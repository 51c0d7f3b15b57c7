/*
 * Callbacks for a download's start and its completion, which reports an int quality.
 */
package com.fenrivio.interfaces;

public interface onDownloadListener {
	public void onDownloadStart();
	public void onDownloadComplete(int quality);
}
