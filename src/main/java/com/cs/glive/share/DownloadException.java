/*
 * Checked exception with no extra data; MediaDownloader passes it to onError when a download
 * fails.
 */
package com.cs.glive.share;

public class DownloadException extends Exception {

}
