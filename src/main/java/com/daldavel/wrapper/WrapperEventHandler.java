package com.daldavel.wrapper;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

/**
 * Queues touch and key events until the renderer's process() hands them to the game. Each event
 * is {type, action, id, x, y}: for a touch, id is the pointer id; for a key, id is the key code.
 */
public class WrapperEventHandler implements View.OnTouchListener {
	public static final int EVENT_TOUCH = 0;
	public static final int EVENT_KEY = 1;

	private final LinkedList<int[]> events = new LinkedList<int[]>();
	/**
	 * Every method that touches the queue or these fields is synchronized, because adding and
	 * taking may happen on different threads.
	 */
	private boolean holdEvent = false;
	private int pointCount = 0;

	/**
	 * While held, incoming events are dropped.
	 */
	public synchronized void setHoldEvent(boolean hold) {
		holdEvent = hold;
	}

	/**
	 * Forgets the pointers that are down; the game is told with a cancel so that no finger stays
	 * pressed across a pause.
	 */
	public synchronized void ResetPointCount() {
		if (pointCount > 0) {
			// One cancel, with id 0 at (0, 0), stands for all pointers.
			events.add(new int[] { EVENT_TOUCH, MotionEvent.ACTION_CANCEL, 0, 0, 0 });
		}
		pointCount = 0;
	}

	public void setShowInputControls(boolean show) {
		WrapperJinterface.IsShowInputControls = show;
	}

	public synchronized void getKeyDown(int keyCode) {
		if (!holdEvent) {
			events.add(new int[] { EVENT_KEY, KeyEvent.ACTION_DOWN, keyCode, 0, 0 });
		}
	}

	public synchronized void getKeyUp(int keyCode) {
		if (!holdEvent) {
			events.add(new int[] { EVENT_KEY, KeyEvent.ACTION_UP, keyCode, 0, 0 });
		}
	}

	public synchronized boolean isEventEmpty() {
		return events.isEmpty();
	}

	/**
	 * Returns the oldest event, or null when none is queued.
	 */
	public synchronized int[] getEvent() {
		return events.poll();
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		if (holdEvent) {
			// Held events are still consumed, so the view does not pass them on.
			return true;
		}
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			pointCount++;
			addTouch(action, event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Never below zero, even for an up with no matching down.
			if (pointCount > 0) {
				pointCount--;
			}
			addTouch(action, event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move is queued once for each pointer down; two fingers give two events.
			for (int i = 0; i < event.getPointerCount(); i++) {
				addTouch(action, event, i);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends every pointer, so the count starts over.
			pointCount = 0;
			addTouch(action, event, 0);
			break;
		}
		return true;
	}

	private void addTouch(int action, MotionEvent event, int index) {
		// Coordinates are truncated to whole pixels, so 10.7 becomes 10.
		events.add(new int[] { EVENT_TOUCH, action, event.getPointerId(index), (int) event.getX(index), (int) event.getY(index) });
	}
}
