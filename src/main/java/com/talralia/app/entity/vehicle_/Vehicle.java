/*
 * Holds the whole vehicle's own figures, apart from the part classes' fields. Each setter takes
 * one String, the shape ReflectUtil.reflectMethod calls, so a map key equal to a field name such
 * as "spotValue" reaches setSpotValue.
 */
package com.talralia.app.entity.vehicle_;

import java.io.Serializable;

/** Plain holder for the stats of the assembled vehicle (the figures that no part holds), every value kept as text; a part file's record fills it. */
public class Vehicle implements Serializable {

	private String gen;
	private String health;
	private String armor;
	private String spotValue;
	/**
	 * spotMaxScope and spotMinScope are separate texts; nothing keeps the min below the max.
	 */
	private String spotMaxScope;
	private String spotMinScope;
	private String hiddenByMove;

	public String getGen() {
		return gen;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getHealth() {
		return health;
	}

	public void setHealth(String health) {
		this.health = health;
	}

	public String getArmor() {
		return armor;
	}

	public void setArmor(String armor) {
		this.armor = armor;
	}

	public String getSpotValue() {
		return spotValue;
	}

	public void setSpotValue(String spotValue) {
		this.spotValue = spotValue;
	}

	public String getSpotMaxScope() {
		return spotMaxScope;
	}

	public void setSpotMaxScope(String spotMaxScope) {
		this.spotMaxScope = spotMaxScope;
	}

	public String getSpotMinScope() {
		return spotMinScope;
	}

	public void setSpotMinScope(String spotMinScope) {
		this.spotMinScope = spotMinScope;
	}

	public String getHiddenByMove() {
		return hiddenByMove;
	}

	public void setHiddenByMove(String hiddenByMove) {
		this.hiddenByMove = hiddenByMove;
	}

	@Override
	public String toString() {
		// Lists all seven fields in declaration order; an unset field prints as "null".
		return "Vehicle [gen=" + gen + ", health=" + health + ", armor=" + armor + ", spotValue=" + spotValue + ", spotMaxScope=" + spotMaxScope + ", spotMinScope=" + spotMinScope + ", hiddenByMove=" + hiddenByMove + "]";
	}
}
