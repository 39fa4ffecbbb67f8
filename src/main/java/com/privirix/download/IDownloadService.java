/*
 * Listener for download progress, failure and successful completion.
 */
package com.privirix.download;

public interface IDownloadService {
	void onDownloading(int max, String remotePath);
	void onError(Exception e);
	void onSuccess();
}
