/*
 * Finds a channel id's position in one comma list and returns the entry at the same position in a
 * parallel list of names. An unknown or null id gives index -1; getChannelName then hits an
 * out-of-range index, which is caught, and returns null.
 */
package com.cs.glive.utils;

public class ChannelLookup {
	
	private static final String CHANNELS = "999,101,11740,11352";
	private static final String CHANNEL_NAME = "acme_999,coda_101,zoomy2_11740,uc9apps_11352";
	
	public static boolean containsChannel(final String channel) {
		return indexOfId(CHANNELS, channel) != -1;
	}
	
	private static int indexOfId(final String ids, final String id) {
		try {
			String[] array = ids.split(",");
			for (int i = 0, count = array.length; i < count; i++) {
				if (id.equals(array[i])) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	private static String splitItemAt(final String ids, final int position) {
		try {
			String[] array = ids.split(",");
			return array[position];
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getChannelName(final String channel) {
		return splitItemAt(CHANNEL_NAME, indexOfId(CHANNELS, channel));
	}
	
}
