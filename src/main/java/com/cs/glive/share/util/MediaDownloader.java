/*
 * Downloads an image or video URL into a fixed folder on external storage using a background
 * AsyncTask, then hands the local path to a callback on the main thread. A single shared instance
 * keeps the list of URLs in flight, and a request for a URL already in that list is dropped
 * without any callback. A file that already exists under the derived name is returned without a
 * network fetch, so the same URL path always maps to the same stored file.
 */
package com.cs.glive.share.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.cs.glive.share.DownloadException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloader {

	/**
	 * Relative to the external storage root; used both to create the folder and to build file
	 * paths.
	 */
	private static String shareDirectory = "/GLiVe/GoLive_Share";

	private static MediaDownloader instance;

	/**
	 * Added in doInBackground only when a real fetch starts and removed in onPostExecute, so it is
	 * touched from both the worker thread and the main thread.
	 */
	private List<String> pendingUrls = new ArrayList<>();

	private MediaDownloader() {}

	public static MediaDownloader getInstance() {
		if (instance == null) {
			instance = new MediaDownloader();
		}
		return instance;
	}

	public void downloadImage(String url, DownloadCallback callback) {
		if (pendingUrls.contains(url)) {
			return;
		}
		DownloadTask task = new DownloadTask(DownloadTask.TYPE_IMAGE, url, callback);
		task.execute();
	}

	public void downloadVideo(String url, DownloadCallback callback) {
		if (pendingUrls.contains(url)) {
			return;
		}
		DownloadTask task = new DownloadTask(DownloadTask.TYPE_VIDEO, url, callback);
		task.execute();
	}

	public interface DownloadCallback {
		void onStart();
		void onSuccess(String filePath);
		void onError(Exception e);
	}

	private static class DownloadTask extends AsyncTask<String, Object, String> {

		public static final int TYPE_IMAGE = 1;
		public static final int TYPE_VIDEO = 2;

		private int mediaType;
		private String url;
		private DownloadCallback callback;

		public DownloadTask(int mediaType, String url, DownloadCallback callback) {
			this.mediaType = mediaType;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				this.url = "http://" + url;
			} else {
				this.url = url;
			}
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... params) {

			HttpURLConnection connection = null;
			InputStream inn = null;
			FileOutputStream outt = null;
			BufferedInputStream inputStream;
			FileOutputStream outputStream;

			try {

				URL httpUrl = new URL(url);

				// Create the file path and file name.
				File cacheFolder = new File(Environment.getExternalStorageDirectory().getPath(), shareDirectory);
				cacheFolder.mkdirs();
				File file = resolveFile(httpUrl);

				// If file exists, reuse it without downloading.
				if (file.exists()) {
					String path = file.getAbsolutePath();
					return path;
				}

				MediaDownloader.getInstance().pendingUrls.add(url);

				connection = (HttpURLConnection) httpUrl.openConnection();
				// Three-second connect and read timeouts; a timeout throws, is caught below, and
				// yields null.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				inputStream = new BufferedInputStream(inn = connection.getInputStream());
				file.createNewFile();
				outputStream = outt = new FileOutputStream(file);

				int c;
				byte[] bytes = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while (-1 != (c = inputStream.read(bytes))) {
					outputStream.write(bytes, 0, c);
				}
				outputStream.close();
				inputStream.close();
				connection.disconnect();

				String path = file.getAbsolutePath();
				return path;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing again after the explicit closes does no harm; on the exception path
				// these calls close the raw stream and the file.
				closeQuietly(inn);
				closeQuietly(outt);
			}

			// A null result makes onPostExecute report a DownloadException.
			return null;
		}

		private void closeQuietly(Closeable closeable) {
			if (closeable == null) {
				return;
			}
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private File resolveFile(URL httpUrl) {
			String path = httpUrl.getPath();
			// The file name is the last path segment. The extension test looks at the whole path,
			// so "/img/avatar" becomes avatar.jpg for an image, "/img/a.png" stays a.png, and
			// "/v1.2/photo" stays photo.
			String fileName = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;
			if (!path.contains(".")) {
				if (mediaType == TYPE_IMAGE) {
					fileName = fileName + ".jpg";
				} else if (mediaType == TYPE_VIDEO) {
					fileName = fileName + ".mp4";
				}
			}
			return new File(new File(Environment.getExternalStorageDirectory().getPath(), shareDirectory), fileName);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback == null) {
				return;
			}
			callback.onStart();
		}

		@Override
		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
			// Removed before the cancel and callback checks so that a finished URL can be
			// requested again.
			MediaDownloader.getInstance().pendingUrls.remove(url);
			if (isCancelled()) {
				return;
			}
			if (callback == null) {
				return;
			}
			// A null path, which results from any caught exception, is reported as a
			// DownloadException.
			if (TextUtils.isEmpty(filePath)) {
				callback.onError(new DownloadException());
			} else {
				callback.onSuccess(filePath);
			}
		}
	}
}
