package com.talralia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * The lottery's wheel: six prize sectors under a pointer at the top. setStopRoter(false) sets it
 * turning on its own thread; it turns at least three times, slows down and stops with the sector of
 * setStopPlace (1 to 6) under the pointer, and getStopRoter() then answers true.
 */
public class Circleview extends View implements Runnable {

	private static final String[] NAMES = { "一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖" };
	private static final int[] COLORS = { 0xFFE6B800, 0xFF8A8A8A, 0xFFC06A2B, 0xFF3E9E4A, 0xFF2F78C4, 0xFF7A5A9A };

	private final int screenWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path pointer = new Path();
	/** The wheel's turn, in degrees clockwise. */
	private volatile float angle;
	private volatile int stopPlace = 1;
	private volatile boolean stopRoter = true;
	private Thread roter;

	public Circleview(Context context, int screenWidth) {
		super(context);
		this.screenWidth = screenWidth;
	}

	public void setStopPlace(int place) {
		stopPlace = place;
	}

	/** false starts the wheel unless it already turns. */
	public synchronized void setStopRoter(boolean stop) {
		stopRoter = stop;
		// While the wheel turns, false only sets the flag. The turn under way keeps the place that
		// run() read at its start.
		if (!stop && roter == null) {
			roter = new Thread(this);
			roter.start();
		}
	}

	public boolean getStopRoter() {
		return stopRoter;
	}

	@Override
	public void run() {
		// A place outside 1 to 6 stops on sector 1.
		int place = stopPlace < 1 || stopPlace > 6 ? 1 : stopPlace;
		// The sector's middle is (place - 1) * 60 + 30 degrees clockwise from the wheel's top.
		float target = 360 - ((place - 1) * 60 + 30);
		// Three full turns plus the clockwise distance to the target, kept in 0 to 360 by the
		// double modulo. At angle 300 and target 270: -30 becomes 330, so 1410 degrees.
		float left = 3 * 360 + ((target - angle) % 360 + 360) % 360;
		while (left > 0) {
			// A thirtieth of what is left, at least 2 degrees and never more than left, so the
			// wheel slows down and lands exactly on target.
			float step = Math.min(left, Math.max(2, left / 30));
			angle = (angle + step) % 360;
			left -= step;
			postInvalidate();
			SystemClock.sleep(25);
		}
		// Same lock as setStopRoter, so a new start cannot slip in before roter is cleared.
		synchronized (this) {
			roter = null;
			stopRoter = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius follows the given screen width and the view's height, not the view's width.
		float r = Math.min(screenWidth, getHeight()) * 0.45f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setTextSize(r / 6);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.save();
		canvas.rotate(angle, cx, cy);
		for (int i = 0; i < 6; i++) {
			paint.setColor(COLORS[i]);
			// drawArc measures from three o'clock clockwise, so -90 puts sector 0 right of the top
			// pointer.
			canvas.drawArc(oval, -90 + i * 60, 60, true, paint);
			double middle = Math.toRadians(-90 + i * 60 + 30);
			paint.setColor(Color.WHITE);
			canvas.drawText(NAMES[i], cx + (float) Math.cos(middle) * r * 0.65f,
					cy + (float) Math.sin(middle) * r * 0.65f, paint);
		}
		canvas.restore();
		pointer.reset();
		pointer.moveTo(cx - r / 10, cy - r - r / 8);
		pointer.lineTo(cx + r / 10, cy - r - r / 8);
		pointer.lineTo(cx, cy - r + r / 5);
		pointer.close();
		paint.setColor(0xFFD32F2F);
		canvas.drawPath(pointer, paint);
	}
}
