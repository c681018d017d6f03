/*
 * Orders tasks so a higher getPriority value sorts first; compareTo casts its argument, so
 * comparing with a non-PriorityTask throws ClassCastException.
 */
package com.example.lupingshenqi.download.network;

public abstract class PriorityTask implements Comparable {
	public abstract int getPriority();

	public int comparePriority(PriorityTask other) {
		if (getPriority() < other.getPriority())
			return 1;
		else if (getPriority() > other.getPriority())
			return -1;
		else
			return 0;
	}

	public abstract boolean startDownload();

	@Override
	public int compareTo(Object another) {
		return comparePriority((PriorityTask) another);
	}
}
