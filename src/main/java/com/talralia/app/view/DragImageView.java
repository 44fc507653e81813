package com.talralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture that a finger drags about within the screen size it is given: a picture smaller than
 * the screen stays inside it, a larger one keeps covering it.
 */
public class DragImageView extends ImageView {

	private Activity mActivity;
	private int screen_W;
	private int screen_H;
	private int lastX;
	private int lastY;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen coordinates, so the distance moved is not changed by the view moving under the
		// finger.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int left = bound(getLeft() + x - lastX, screen_W - getWidth());
			int top = bound(getTop() + y - lastY, screen_H - getHeight());
			layout(left, top, left + getWidth(), top + getHeight());
		}
		// Stored on every event, including the first touch, so the first move measures from where
		// the finger went down.
		lastX = x;
		lastY = y;
		return true;
	}

	/** The edge's position kept between 0 and room, the screen's size less the picture's. */
	private static int bound(int position, int room) {
		// For room 100 the result stays in 0 to 100. For room -50, a larger picture, it stays in
		// -50 to 0, so the screen stays covered.
		return Math.max(Math.min(0, room), Math.min(Math.max(0, room), position));
	}
}
