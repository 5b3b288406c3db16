package com.cs.glive.share;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

/**
 * Platform represents the media, which we can share content to. For example,
 * Facebook, Twitter, Instagram, etc.
 * You can instantiate a platform by platform factory.
 * {@link PlatformFactory#getPlatform(String)}
 */
public abstract class Platform {

	/**
	 * Held weakly so a platform cached in PlatformFactory does not keep a caller's listener alive.
	 * It may read back as null once the listener is collected.
	 */
	private WeakReference<PlatformListener> listener;

	/**
	 * Get the platform name.
	 */
	public abstract String getName();

	/**
	 * Share the content to current platform.
	 * @param context Context of current running component.
	 * @param params Params wrapped a set of content properties
	 */
	public abstract void share(Context context, ShareParams params);

	/**
	 * Set a listener for platform sharing action feedback.
	 */
	public void setListener(PlatformListener listener) {
		// Passing null still creates a wrapper, so getListener then returns null.
		this.listener = new WeakReference<>(listener);
	}

	public PlatformListener getListener() {
		// Null before any listener is set, or after its referent has been collected.
		return listener != null ? listener.get() : null;
	}

	/**
	 * Create a NullPlatform object which do nothing.
	 */
	public static Platform createNull() {
		return new NullPlatform();
	}

	/**
	 * Returned for unknown names so callers need no null check. Its name is the empty string and
	 * sharing does nothing.
	 */
	public static class NullPlatform extends Platform {

		@Override
		public String getName() {
			return "";
		}

		@Override
		public void share(Context context, ShareParams params) {
			// NO-OP
		}
	}

	/**
	 * Wrapper the contents, which filled by the caller.
	 */
	public static class ShareParams implements Parcelable {

		private String link;
		private String text;
		private String imagePath;
		private String imageUrl;
		private String videoPath;
		private String extraData;

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getVideoPath() {
			return videoPath;
		}

		public void setVideoPath(String videoPath) {
			this.videoPath = videoPath;
		}

		public String getExtraData() {
			return extraData;
		}

		public ShareParams() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here must match the Parcel constructor below. Changing the order or adding a
		 * field on one side only shifts every later value.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.link);
			dest.writeString(this.text);
			dest.writeString(this.imagePath);
			dest.writeString(this.imageUrl);
			dest.writeString(this.videoPath);
			dest.writeString(this.extraData);
		}

		private ShareParams(Parcel in) {
			this.link = in.readString();
			this.text = in.readString();
			this.imagePath = in.readString();
			this.imageUrl = in.readString();
			this.videoPath = in.readString();
			this.extraData = in.readString();
		}

		/**
		 * Required by Parcelable so TransparentActivity can rebuild ShareParams from intent
		 * extras.
		 */
		public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {

			public ShareParams createFromParcel(Parcel source) {
				return parseParams(source);
			}

			public ShareParams[] newArray(int size) {
				return newParamsArray(size);
			}

			public ShareParams parseParams(Parcel source) {
				return new ShareParams(source);
			}

			public ShareParams[] newParamsArray(int size) {
				return new ShareParams[size];
			}
		};
	}

}
