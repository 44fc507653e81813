package com.talralia.app.activity.jpct;

/** Holds the movement that HelloWorld applies on each frame; no input feeds it, so it stays still. */
public class MovementHandler {

	/**
	 * One instance for the object's life; callers change its fields in place.
	 */
	private final Movement movement = new Movement();

	public Movement getMovement() {
		return movement;
	}
}
