/*
 * Singleton emoji registry: it reads an asset plist that pairs emoji keys with image file names,
 * then turns those keys into bitmaps and image spans on demand. loadEmojiPackage must run first,
 * because every lookup reads the key list and name map it fills. Bitmaps are decoded lazily from
 * assets and cached in two maps, one at full size and one scaled to SMALL_ICON_SIZE pixels high.
 * The small bitmaps back the ImageSpans that the text conversion methods attach over emoji codes
 * found in message strings.
 */
package com.cydelix.tangmeeting.chat.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 表情管理类
 */

public class EmojiManager {
	/**
	 * Target height in pixels for the scaled bitmaps used inside text spans.
	 */
	public static final int SMALL_ICON_SIZE = 60;

	private static EmojiManager mInstance = null;
	private Map<String, String> mEmojiNameMap = new HashMap<>(); // 键-文件名 映射
	private Map<String, Bitmap> mEmojiBmpMap = new HashMap<>(); // 键-Bmp 映射
	private Map<String, Bitmap> mEmojiSmallBmpMap = new HashMap<>(); // 键-SmallBmp 映射
	/**
	 * Keys in the order they appear in the plist; position-based methods index into this list.
	 */
	private List<String> mEmojiList = new LinkedList<>(); // 表情列表

	/**
	 * The first saved key sets mMaxKeyLength and the second sets mMinKeyLength; only after that
	 * does each new key widen the range.
	 */
	private int mMinKeyLength = 0; // 所有表情key的最小长度
	private int mMaxKeyLength = 0; // 所有表情key的最大长度
	/**
	 * Only the key set is used: each value is null, so this records which characters start a key.
	 */
	private Map<Character, String> mKeyPreMap = new HashMap<>();

	private EmojiManager() {
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static EmojiManager getInstance() {
		if (mInstance == null) {
			synchronized (EmojiManager.class) {
				if (mInstance == null) {
					mInstance = new EmojiManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 读取本地表情包 (从assets中读取)
	 * @param context
	 */
	public void loadEmojiPackage(Context context) {
		// Resets the key-derived state so that reloading does not append duplicate keys.
		mEmojiBmpMap.clear();
		mEmojiNameMap.clear();
		mEmojiList.clear();
		mKeyPreMap.clear();
		mMinKeyLength = 0;
		mMaxKeyLength = 0;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			String cfgName = "emoji/expression.plist";
			InputStream is = context.getAssets().open(cfgName);

			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(is, null);
		
			int eventType = xpp.getEventType();
			
			String strKey = "";
			String strIconName = "";
			// Pairing rule: a key or string value is held until its partner arrives, then saved
			// and both are reset. For example, <key>/ab</key> alone fails saveKeyValue because the
			// name is empty; the following <string>a.png</string> completes the pair and stores
			// /ab → a.png.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {

				} else if (eventType == XmlPullParser.START_TAG) {
					if ("key".equalsIgnoreCase(xpp.getName())) { // 表情名字
						strKey = xpp.nextText();
						if (saveKeyValue(strKey, strIconName)) {
							strKey = "";
							strIconName = "";
						}
					} else if ("string".equalsIgnoreCase(xpp.getName())) { // 表情对应的文件名
						strIconName = xpp.nextText();
						if (saveKeyValue(strKey, strIconName)) {
							strKey = "";
							strIconName = "";
						}
					}

				} 
				
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false, storing nothing, until both parts are non-empty; the caller uses true to
	 * clear its pending pair.
	 */
	private boolean saveKeyValue(String strKey, String strIconName) {
		if (strKey.length() > 0 && strIconName.length() > 0) {
			mEmojiList.add(strKey);
			mEmojiNameMap.put(strKey, strIconName);

			int len = strKey.length();
			if (mMaxKeyLength == 0) {
				mMaxKeyLength = len;
			} else { // mMaxKeyLength > 0
				if (mMinKeyLength == 0) {
					mMinKeyLength = len;

				} else {
					if (len > mMaxKeyLength) {
						mMaxKeyLength = len;
					} else if (len < mMinKeyLength) {
						mMinKeyLength = len;
					}
				}
			}

			char pre = strKey.charAt(0);
			if (!mKeyPreMap.containsKey(pre)) {
				mKeyPreMap.put(pre, null);
			}

			return true;
		}
		return false;
	}

	/**
	 * 通过key，获取表情对应的文件名
	 * @return
	 */
	public String getIconName(String key) {
		return mEmojiNameMap.get(key);
	}

	/**
	 * 获取assets我文件夹中的图片
	 * @param context
	 * @param imgFileName
	 * @return
	 */
	public static Bitmap getImageFromAssetFile(Context context, String imgFileName) {
		// Any failure while opening or decoding is printed and reported as null, so callers test
		// for null rather than catch.
		Bitmap image = null;
		try {

			InputStream is = context.getAssets().open(imgFileName);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return image;
	}

	/**
	 * 通过表情的编号key获取表情图像的span（imagespan)
	 *
	 * @param context
	 * @param key     value
	 * @return
	 */
	private ImageSpan getSpanByKey(Context context, String key) {
		// Returns null when the key is unknown or its image fails to load, and callers then leave
		// that text unstyled.
		Bitmap bmp = getSmallBitmapByKey(context, key);
		if (bmp == null) {
			return null;
		}
		ImageSpan span = new ImageSpan(context, bmp);
		return span;
	}

	/**
	 * 通过表情的key(表情的编号key())获取表情图像
	 * @param context
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapByKey(Context context, String key) {
		Bitmap bitmap = null;
		// Caches full-size images so each asset is decoded at most once per key; failed loads are
		// not cached and are retried on the next call.
		if (mEmojiBmpMap.containsKey(key)) {
			bitmap = mEmojiBmpMap.get(key);
		} else {
			String iconName = getIconName(key);
			if (iconName != null) {
				// File names in the plist are relative to the emoji asset folder.
				iconName = "emoji/" + iconName;

				Bitmap bmp = getImageFromAssetFile(context, iconName);
				if (bmp != null) {
					mEmojiBmpMap.put(key, bmp);
					bitmap = bmp;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 通过key(表情的编号), 获取缩小了的bitmap
	 *
	 * @param context
	 * @param key     value
	 * @return
	 */
	private Bitmap getSmallBitmapByKey(Context context, String key) {
		Bitmap dstbmp = null;
		if (mEmojiSmallBmpMap.containsKey(key)) {
			dstbmp = mEmojiSmallBmpMap.get(key);
		} else {
			Bitmap bmp = getBitmapByKey(context, key);
			if (bmp == null) {
				return dstbmp;
			}
			Matrix matrix = new Matrix();
			int oldWidth = bmp.getWidth();
			int oldHeight = bmp.getHeight();
			// The same factor is applied to both axes, so the aspect ratio is kept: a 90×120 image
			// becomes 45×60.
			int newHeight = SMALL_ICON_SIZE;// 以高度为基准
			float scaleHeight = ((float) newHeight) / oldHeight;
			matrix.postScale(scaleHeight, scaleHeight);
			dstbmp = Bitmap.createBitmap(bmp, 0, 0, oldWidth, oldHeight, matrix, true);
			mEmojiSmallBmpMap.put(key, dstbmp);
		}
		return dstbmp;
	}

	/**
	 * 以begpos为开始，获取后续的count个表情图像
	 *
	 * @param beginPos
	 * @param count
	 * @return
	 */
	public List<Bitmap> getEmojiBitmapList(Context context, int beginPos,
			int count) {
		List<Bitmap> list = new LinkedList<>();
		int emojiSize = mEmojiList.size();
		// A negative beginPos yields an empty list; with beginPos 20, count 10 and 25 keys,
		// indices 20–24 give five entries. An entry is null when its image failed to load.
		for (int i = beginPos; i >= 0 && i < beginPos + count
				&& i < emojiSize; i++) {
			String key = mEmojiList.get(i);
			list.add(getBitmapByKey(context, key));
		}
		return list;
	}

	/**
	 * 将字符串中的表情代码(如 /ab)转换成表情图像
	 *
	 * @param context
	 * @param source
	 * @return
	 */
	public SpannableString stringToExpression(Context context, String source) {
		SpannableString spannableString = new SpannableString(source);
		// Matches a slash followed by exactly two lowercase letters; a match that is not a known
		// key gets no span.
		String regexEmotion = "/[a-z][a-z]";
		Pattern patternEmotion = Pattern.compile(regexEmotion);

		Matcher matcherEmotion = patternEmotion.matcher(spannableString);

		while (matcherEmotion.find()) {
			String key = matcherEmotion.group();
			int start = matcherEmotion.start();

			ImageSpan span = getSpanByKey(context, key);
			if (span != null) {
				spannableString.setSpan(span, start, start
								+ key.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 将字符串中的表情代码(如 [xx])转换成表情图像
	 * @param context
	 * @param source
	 * @return
	 */
	public SpannableString stringToExpression1(Context context, String source) {
		SpannableString spannableString = new SpannableString(source);
		// Matches square brackets around one or more Chinese characters or word characters, such
		// as [smile].
		String regexEmotion = "\\[([\u4e00-\u9fa5\\w])+\\]";
		Pattern patternEmotion = Pattern.compile(regexEmotion);

		Matcher matcherEmotion = patternEmotion.matcher(spannableString);

		while (matcherEmotion.find()) {
			String key = matcherEmotion.group();
			int start = matcherEmotion.start();

			ImageSpan span = getSpanByKey(context, key);
			if (span != null) {
				spannableString.setSpan(span, start, start
								+ key.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 获取当前图标集合的第x个表情的spannablestring
	 *
	 * @return
	 */
	public SpannableString getEmojiSpannableString(Context context, int allPosition) {
		SpannableString sstr = null;
		// Returns null for an out-of-range position or an image that fails to load; otherwise the
		// key text is fully covered by its image.
		if (allPosition >= 0 && allPosition < getEmojiCount()) {
			String key = mEmojiList.get(allPosition);
			ImageSpan span = getSpanByKey(context, key);
			if (span != null) {
				sstr = new SpannableString(key);
				sstr.setSpan(span, 0, sstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sstr;
	}

	/**
	 * 获取表情的个数
	 *
	 * @return
	 */
	public int getEmojiCount() {
		return mEmojiList.size();
	}

}
