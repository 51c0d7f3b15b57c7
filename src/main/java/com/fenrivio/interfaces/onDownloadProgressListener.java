/*
 * Adds a progress callback to onDownloadListener's start and completion callbacks.
 */
package com.fenrivio.interfaces;

public interface onDownloadProgressListener extends onDownloadListener{
	public void onDownloadProgress(int progress);
}
