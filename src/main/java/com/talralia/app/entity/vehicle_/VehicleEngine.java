/*
 * Holds one engine's six figures as Strings, set through one-String setters such as setMaxSpeed,
 * which a map key "maxSpeed" reaches through ReflectUtil.reflectMethod. No value is parsed or
 * checked.
 */
package com.talralia.app.entity.vehicle_;

import java.io.Serializable;

/** Plain holder for the stats of one engine, every value kept as text; a part file's record fills it. */
public class VehicleEngine implements Serializable {

	private String gen;
	/**
	 * Shares its name with VehicleTrack's accelerate; the two are separate strings and nothing
	 * here adds them.
	 */
	private String accelerate;
	private String maxSpeed;
	private String fireRate;
	private String partImg;
	private String shapeTextName;

	public String getGen() {
		return gen;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getAccelerate() {
		return accelerate;
	}

	public void setAccelerate(String accelerate) {
		this.accelerate = accelerate;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getFireRate() {
		return fireRate;
	}

	public void setFireRate(String fireRate) {
		this.fireRate = fireRate;
	}

	public String getPartImg() {
		return partImg;
	}

	public void setPartImg(String partImg) {
		this.partImg = partImg;
	}

	public String getShapeTextName() {
		return shapeTextName;
	}

	public void setShapeTextName(String shapeTextName) {
		this.shapeTextName = shapeTextName;
	}

	@Override
	public String toString() {
		// Lists all six fields in declaration order; an unset one prints as "null".
		return "VehicleEngine [gen=" + gen + ", accelerate=" + accelerate + ", maxSpeed=" + maxSpeed + ", fireRate=" + fireRate + ", partImg=" + partImg + ", shapeTextName=" + shapeTextName + "]";
	}
}
