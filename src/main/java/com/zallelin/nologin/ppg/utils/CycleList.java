package com.zallelin.nologin.ppg.utils;

/**
 * Ring buffer of the samples shown by the live wave charts. It always holds capacity samples,
 * all 0 at first; each add drops the oldest sample, so the wave scrolls in from the end.
 */
public class CycleList {

	private final short[] values;
	/** Position of the oldest sample. */
	private int start;

	public CycleList(int capacity) {
		values = new short[capacity];
	}

	public void add(short value) {
		values[start] = value;
		start = (start + 1) % values.length;
	}

	/**
	 * The sample at index, 0 being the oldest and size() - 1 the newest.
	 */
	public Object get(int index) {
		return Short.valueOf(values[(start + index) % values.length]);
	}

	/**
	 * A copy of the samples, oldest first.
	 */
	public short[] getArray() {
		short[] array = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			array[i] = values[(start + i) % values.length];
		}
		return array;
	}

	public int size() {
		return values.length;
	}
}
