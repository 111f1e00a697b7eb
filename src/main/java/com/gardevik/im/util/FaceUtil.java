/*
 * Maps the face codes [face:0] to [face:104] to drawables named face_0 to face_104, built once in
 * a lazily created shared instance. addFacesToTextView replaces each known code in a text with an
 * image span. addFaceToEditText inserts one code at the cursor, shown as its image. onDestroy
 * drops the shared instance so the next getFaceUtil builds it again.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.gardevik.im.view.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：编码 [face:N] 与表情图片的对应，以及在文本中显示表情
 */
public class FaceUtil {

	/** 表情个数（表情面板每页28个，共4页，最后一页不满） */
	private static final int FACE_COUNT = 105;
	/**
	 * Matches any number, including ones outside 0 to 104; the map lookup decides which matches
	 * become images.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[face:[0-9]+\\]");
	private static FaceUtil faceUtil;

	/** 表情编码，下标与 faceIds 对应 */
	public final String[] faceCodes = new String[FACE_COUNT];
	/** 表情图片 */
	public final int[] faceIds = new int[FACE_COUNT];
	/** 表情编码 → 表情图片 */
	public final Map<String, Integer> mFaceMap = new HashMap<String, Integer>();

	private FaceUtil() {
		for (int i = 0; i < FACE_COUNT; i++) {
			faceCodes[i] = "[face:" + i + "]";
			try {
				// Finds the drawable field by name through reflection. When the field is missing
				// the id is 0, and addFacesToTextView leaves that code as plain text.
				faceIds[i] = R.drawable.class.getField("face_" + i).getInt(null);
			} catch (Exception e) {
				faceIds[i] = 0;
			}
			mFaceMap.put(faceCodes[i], faceIds[i]);
		}
	}

	public static synchronized FaceUtil getFaceUtil() {
		if (faceUtil == null) {
			faceUtil = new FaceUtil();
		}
		return faceUtil;
	}

	private ImageSpan faceSpan(Context context, int faceId, float textSize) {
		Drawable drawable = context.getResources().getDrawable(faceId);
		// Icons are 1.4 times the text size, so 40-pixel text gives 56-pixel squares.
		int size = (int) (textSize * 1.4f);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/**
	 * @功能 显示文本，其中已知的 [face:N] 显示为表情图片
	 */
	public void addFacesToTextView(Context context, TextView textView, String text) {
		if (text == null) {
			textView.setText("");
			return;
		}
		SpannableString span = new SpannableString(text);
		Matcher m = FACE_PATTERN.matcher(text);
		while (m.find()) {
			Integer faceId = mFaceMap.get(m.group());
			if (faceId != null && faceId != 0) {
				span.setSpan(faceSpan(context, faceId, textView.getTextSize()), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(span);
	}

	/**
	 * @功能 在输入框光标处插入表情编码，并显示为表情图片
	 */
	public void addFaceToEditText(Context context, EditText editText, String faceCode, int faceId) {
		SpannableString span = new SpannableString(faceCode);
		span.setSpan(faceSpan(context, faceId, editText.getTextSize()), 0, faceCode.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable editable = editText.getText();
		// getSelectionStart returns -1 when there is no cursor, so the insert then goes to the
		// start.
		int start = Math.max(editText.getSelectionStart(), 0);
		editable.insert(start, span);
	}

	/**
	 * @功能 释放共享的表情数据，下次使用时重新建立
	 */
	public void onDestroy() {
		// Locks the class, as the synchronized getFaceUtil does, and clears the field only if it
		// still points at this instance.
		synchronized (FaceUtil.class) {
			if (faceUtil == this) {
				faceUtil = null;
			}
		}
	}
}
