/*
 * Describes a theme style parsed from JSON, with id, name, preview image, resource zip URL and
 * type. Font color, size and padding are read only for the TEXT type. The Padding inner class
 * holds four inset values that parsePadding and buildPadding build from a shorthand string. parse
 * never fills the drawable, which is set only through setDrawable.
 */
package com.cs.glive.app.live.bean;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import org.json.JSONObject;

public class ThemeStyle {

	public static class Padding {

		public int left;
		public int top;
		public int right;
		public int bottom;

		public Padding(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	private String id;

	private String name;

	private String previewImg;

	private String resourceZipUrl;

	private String type;

	/**
	 * Stays 0 when the type is not TEXT or when the color string fails to parse.
	 */
	private int fontColor = 0;

	private int fontSize;

	private Padding padding;

	private Drawable drawable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreviewImg() {
		return previewImg;
	}

	private void setPreviewImg(String previewImg) {
		this.previewImg = previewImg;
	}

	public String getResourceZipUrl() {
		return resourceZipUrl;
	}

	private void setResourceZipUrl(String resourceZipUrl) {
		this.resourceZipUrl = resourceZipUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public Padding getPadding() {
		return padding;
	}

	public void setPadding(Padding padding) {
		this.padding = padding;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public static ThemeStyle parse(JSONObject jsonObject) {
		ThemeStyle themeStyle = new ThemeStyle();
		themeStyle.setId(jsonObject.optString("id"));
		themeStyle.setName(jsonObject.optString("name"));
		themeStyle.setPreviewImg(jsonObject.optString("preview_img"));
		themeStyle.setResourceZipUrl(jsonObject.optString("resource_zip_url"));
		String type = jsonObject.optString("type");
		// The check is exact and case-sensitive. Any other type keeps fontColor 0, fontSize 0 and
		// a null padding.
		if (type != null && type.equals("TEXT")) {
			try {
				// parseColor 会校验格式，不合法的格式会抛异常
				themeStyle.setFontColor(Color.parseColor(jsonObject.optString("font_color")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			themeStyle.setFontSize(jsonObject.optInt("font_size"));
			themeStyle.setPadding(parsePadding(jsonObject.optString("padding")));
		}
		// The type is stored after the branch by reading the same key again, and a missing key
		// stores "".
		themeStyle.setType(jsonObject.optString("type"));
		return themeStyle;
	}

	/**
	 * The px split runs first and returns whenever it yields at least one piece. The dp and space
	 * branches are therefore reached only when that split is empty. The final zero padding covers
	 * the case where all three splits are empty. For example "4px" splits to ["4"] and goes to
	 * buildPadding as one value.
	 */
	private static Padding parsePadding(String s) {
		String[] list = s.split("px");
		if (list.length > 0) {
			return buildPadding(list);
		}
		list = s.split("dp");
		if (list.length > 0) {
			Padding padding = buildPadding(list);
			// This branch converts each dp value to pixels through ScreenUtil.dpToPx before
			// returning.
			return new Padding(ScreenUtil.dpToPx(padding.left),
					ScreenUtil.dpToPx(padding.top),
					ScreenUtil.dpToPx(padding.right),
					ScreenUtil.dpToPx(padding.bottom));
		}
		list = s.split(" ");
		if (list.length > 0) {
			return buildPadding(list);
		}
		return new Padding(0, 0, 0, 0);
	}

	/**
	 * Expands one to four values, shorthand style, into left, top, right and bottom. For example
	 * ["8","4"] gives left 8, top 4, right 8 and bottom 4. An empty array leaves all four at 0,
	 * and items past the fourth are ignored.
	 */
	private static Padding buildPadding(String[] list) {
		int left = 0, right = 0, top = 0, bottom = 0;
		// 4 个值，左上右下
		if (list.length > 3) {
			left = TextHelper.parseIntOrZero(list[0]);
			top = TextHelper.parseIntOrZero(list[1]);
			right = TextHelper.parseIntOrZero(list[2]);
			bottom = TextHelper.parseIntOrZero(list[3]);
		}
		// 3个值，左、上下、右
		else if (list.length == 3) {
			left = TextHelper.parseIntOrZero(list[0]);
			top = TextHelper.parseIntOrZero(list[1]);
			right = TextHelper.parseIntOrZero(list[2]);
			bottom = top;
		}
		// 2个值，左右、上下
		else if (list.length == 2) {
			left = TextHelper.parseIntOrZero(list[0]);
			top = TextHelper.parseIntOrZero(list[1]);
			right = left;
			bottom = top;
		}
		// 1个值，上下左右
		else if (list.length == 1) {
			left = TextHelper.parseIntOrZero(list[0]);
			top = left;
			right = left;
			bottom = top;
		}

		return new Padding(left, top, right, bottom);
	}
}
