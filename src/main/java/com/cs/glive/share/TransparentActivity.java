/*
 * Hosts Facebook and Twitter sharing inside an activity that can be started from any Context, so
 * the SDK dialogs and login screens have an Activity and onActivityResult to work with. A static
 * starter puts the ShareParams and a platform tag into the intent. onCreate reads the tag and
 * sends the params to the Facebook share dialog. For Twitter it either logs in first or opens the
 * tweet composer directly. Outcomes go to the listener registered on the Platform that
 * PlatformFactory caches, looked up by name when the share starts.
 */
package com.cs.glive.share;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cs.glive.share.Platform.ShareParams;
import com.cs.glive.share.util.MediaDownloader;
import com.cs.glive.share.util.NetworkChecker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;

public class TransparentActivity extends Activity {

	/**
	 * Set in onCreate from the intent; onActivityResult uses it to decide which SDK gets the
	 * results.
	 */
	private String platformName;
	/**
	 * Created in shareToFacebook; onActivityResult forwards to it on the Facebook route.
	 */
	private CallbackManager facebookCallbackManager;
	/**
	 * Created lazily in loginTwitter, which runs only when there is no valid session.
	 */
	private TwitterAuthClient twitterAuthClient;

	/**
	 * NEW_TASK is added because the context may not be an Activity; the params travel as a
	 * Parcelable extra.
	 */
	public static void startFacebook(Context context, ShareParams params) {
		Intent intent = new Intent();
		intent.setClass(context, TransparentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("SHARE_PARAMS", params);
		intent.putExtra("FROM_PLATFORM", "Facebook");
		context.startActivity(intent);
	}

	/**
	 * Same as startFacebook, with the Twitter tag so that onCreate takes the Twitter route.
	 */
	public static void startTwitter(Context context, ShareParams params) {
		Intent intent = new Intent();
		intent.setClass(context, TransparentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("SHARE_PARAMS", params);
		intent.putExtra("FROM_PLATFORM", "Twitter");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		platformName = intent.getStringExtra("FROM_PLATFORM");
		ShareParams params = intent.getParcelableExtra("SHARE_PARAMS");
		// Only the Facebook and Twitter tags lead to any action.
		if ("Facebook".equals(platformName)) {
			shareToFacebook(params);
		} else if ("Twitter".equals(platformName)) {
			TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
			// Log in first when there is no usable session
			if (session == null || session.getAuthToken().isExpired()) {
				loginTwitter(params);
			} else {
				shareToTwitter(params, session);
				// finish runs as soon as shareToTwitter returns, even while an image download it
				// started is still pending.
				finish();
			}
		}
	}

	/**
	 * Registers the dialog callback before showing the dialog. Each outcome finishes the activity
	 * and then notifies the listener. Content is chosen in priority order: local image, then local
	 * video, then a link post. For example, params with both imagePath and link share only the
	 * photo.
	 */
	private void shareToFacebook(final ShareParams params) {
		// Must exist before any result arrives, because onActivityResult forwards dialog results
		// to it.
		facebookCallbackManager = CallbackManager.Factory.create();
		final Platform platform = PlatformFactory.getPlatform("Facebook");
		// The listener is read once here, and it may be null once its weak reference is cleared; a
		// listener set later is not seen by these callbacks.
		final PlatformListener listener = platform.getListener();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				finish();
				if (listener != null) {
					listener.onSuccess(platform);
				}
			}

			@Override
			public void onCancel() {
				finish();
				if (listener != null) {
					listener.onCancel(platform);
				}
			}

			@Override
			public void onError(FacebookException error) {
				finish();
				if (listener != null) {
					listener.onError(platform, error);
				}
			}
		});
		String imagePath = params.getImagePath();
		String videoPath = params.getVideoPath();
		if (!TextUtils.isEmpty(imagePath)) {
			// Decodes the whole file into a Bitmap; the text and link are not attached to photo
			// content.
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(BitmapFactory.decodeFile(imagePath))
					.build();
			SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();
			shareDialog.show(sharePhotoContent);
		} else if (!TextUtils.isEmpty(videoPath)) {
			ShareVideo video = new ShareVideo.Builder()
					.setLocalUrl(Uri.fromFile(new File(videoPath)))
					.build();
			ShareVideoContent content = new ShareVideoContent.Builder()
					.setVideo(video)
					.build();
			shareDialog.show(content);
		} else {
			// Each field is optional; an empty text, link or image URL is simply left off the
			// builder.
			ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
			String text = params.getText();
			if (!TextUtils.isEmpty(text)) {
				builder.setQuote(text);
			}
			String link = params.getLink();
			if (!TextUtils.isEmpty(link)) {
				builder.setContentUrl(Uri.parse(link));
			}
			String imageUrl = params.getImageUrl();
			if (!TextUtils.isEmpty(imageUrl)) {
				builder.setImageUrl(Uri.parse(imageUrl));
			}
			ShareLinkContent content = builder.build();
			shareDialog.show(content);
		}
	}

	/**
	 * On success it shares with the new session and closes; on failure it closes and reports the
	 * TwitterException. The auth screen's result reaches the client through onActivityResult.
	 */
	private void loginTwitter(final ShareParams params) {
		// Reused if an earlier call already created it.
		if (twitterAuthClient == null) {
			twitterAuthClient = new TwitterAuthClient();
		}
		final Platform platform = PlatformFactory.getPlatform("Twitter");
		final PlatformListener listener = platform.getListener();
		twitterAuthClient.authorize(this, new Callback<TwitterSession>() {

			@Override
			public void success(Result<TwitterSession> result) {
				shareToTwitter(params, result.data);
				finish();
			}

			@Override
			public void failure(TwitterException exception) {
				finish();
				if (listener != null) {
					listener.onError(platform, exception);
				}
			}
		});
	}

	/**
	 * Builds a composer intent from the text and the local image. When an image URL is present,
	 * that image is downloaded first and set on the builder after the local one, and the composer
	 * starts from the download callback.
	 */
	private void shareToTwitter(final ShareParams params, TwitterSession session) {
		final Platform platform = PlatformFactory.getPlatform("Twitter");
		final PlatformListener listener = platform.getListener();
		final ComposerActivity.Builder builder = new ComposerActivity.Builder(this)
				.session(session);
		String text = params.getText();
		if (!TextUtils.isEmpty(text)) {
			builder.text(text);
		}
		String imagePath = params.getImagePath();
		if (!TextUtils.isEmpty(imagePath)) {
			builder.image(Uri.fromFile(new File(imagePath)));
		}
		String imageUrl = params.getImageUrl();
		if (!TextUtils.isEmpty(imageUrl)) {

			// The early return happens only when a listener exists; without one, the download is
			// attempted even when offline.
			if (!NetworkChecker.isNetworkAvailable(this) && listener != null) {
				listener.onError(platform, new NetworkErrorException());
				return;
			}

			// MediaDownloader ignores a URL that is already downloading, and in that case none of
			// these callbacks fire.
			MediaDownloader.getInstance().downloadImage(imageUrl, new MediaDownloader.DownloadCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String path) {
					builder.image(Uri.fromFile(new File(path)));
					Uri parse = Uri.fromFile(new File(path));
					// Asks the media scanner to index the saved file so that other apps can see
					// it.
					TransparentActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, parse));
					Intent intent = builder.createIntent();
					// resolveActivity checks that some activity can handle the intent; if none
					// can, a plain Exception is reported.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else if (listener != null) {
						listener.onError(platform, new Exception());
					}
				}

				@Override
				public void onError(Exception e) {
					if (listener != null) {
						listener.onError(platform, e);
					}
				}
			});

		} else {
			Intent intent = builder.createIntent();
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else if (listener != null) {
				listener.onError(platform, new Exception());
			}
		}
	}

	/**
	 * Both SDKs deliver their login and dialog results here, so they are routed by the tag saved
	 * in onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ("Facebook".equals(platformName)) {
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		} else if ("Twitter".equals(platformName)) {
			twitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}
	}
}
