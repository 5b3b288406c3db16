/*
 * Turns a platform name into one cached Platform instance, creating the concrete class the first
 * time Facebook, Instagram, Line, Twitter or WhatsApp is asked for. Caching matters because the
 * listener is stored on the instance, and TransparentActivity finds it by looking the platform up
 * by name again.
 */
package com.cs.glive.share;

import java.util.HashMap;
import java.util.Map;

public class PlatformFactory {

	private static Map<String, Platform> platformCache;

	public static Platform getPlatform(String platformName) {
		if (platformCache == null) {
			platformCache = new HashMap<>();
		}
		Platform platform = platformCache.get(platformName);
		if (platform == null) {
			if ("Facebook".equals(platformName)) {
				platform = new com.cs.glive.share.facebook.FacebookPlatform();
			} else if ("Instagram".equals(platformName)) {
				platform = new com.cs.glive.share.ins.InstagramPlatform();
			} else if ("Line".equals(platformName)) {
				platform = new com.cs.glive.share.line.LinePlatform();
			} else if ("Twitter".equals(platformName)) {
				platform = new com.cs.glive.share.twitter.TwitterPlatform();
			} else if ("WhatsApp".equals(platformName)) {
				platform = new com.cs.glive.share.whatsapp.WhatsAppPlatform();
			}
			// An unknown name is stored as null, so every lookup for it returns a new
			// NullPlatform.
			platformCache.put(platformName, platform);
		}
		return platform != null ? platform : Platform.createNull();
	}

}
