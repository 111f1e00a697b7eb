/*
 * Supplies wheel text either as consecutive numbers from minValue with a suffix, or from a fixed
 * label list limited to the number range. Indexes outside the item count return null.
 */
package com.gardevik.im.widget;

import java.util.Arrays;
import java.util.List;

/**
 * 滚轮的数据：min 到 max 的数字加单位（如"3天"），或给定的文字列表
 */
public class NumericWheelAdapter implements WheelView.WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;
	private final List<String> labels;

	/**
	 * @param format 数字后的单位
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format == null ? "" : format;
		this.labels = null;
	}

	/**
	 * @param key    数据的名称
	 * @param labels 依次显示的文字，最多 max - min + 1 项
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String key, String[] labels) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		// In label mode the key is stored but getItem does not use it; if labels is null, the key
		// becomes the number suffix.
		this.format = key;
		this.labels = labels == null ? null : Arrays.asList(labels);
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (labels != null) {
			return labels.get(index);
		}
		// For example, min 1 with suffix "天" gives "3天" for index 2.
		return (minValue + index) + format;
	}

	@Override
	public int getItemsCount() {
		int count = maxValue - minValue + 1;
		// With labels the count is the smaller of the range and the list size; for example, min 0
		// and max 9 with 5 labels gives 5.
		return labels != null ? Math.min(count, labels.size()) : count;
	}
}
