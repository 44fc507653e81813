/*
 * Holds one track's seven figures as Strings, set through one-String setters such as
 * setTrackDamageValue, which a key "trackDamageValue" reaches through ReflectUtil.reflectMethod.
 * Values are stored as given, unparsed and unchecked.
 */
package com.talralia.app.entity.vehicle_;

import java.io.Serializable;

/** Plain holder for the stats of one track, every value kept as text; a part file's record fills it. */
public class VehicleTrack implements Serializable {

	private String gen;
	/**
	 * A separate string from VehicleEngine's accelerate; nothing here combines them.
	 */
	private String accelerate;
	/**
	 * trackDamageValue and trackDestroyValue are separate texts; no order between them is kept,
	 * and as text "100" sorts before "95".
	 */
	private String trackDamageValue;
	private String trackDestroyValue;
	private String weaponType;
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

	public String getTrackDamageValue() {
		return trackDamageValue;
	}

	public void setTrackDamageValue(String trackDamageValue) {
		this.trackDamageValue = trackDamageValue;
	}

	public String getTrackDestroyValue() {
		return trackDestroyValue;
	}

	public void setTrackDestroyValue(String trackDestroyValue) {
		this.trackDestroyValue = trackDestroyValue;
	}

	public String getWeaponType() {
		return weaponType;
	}

	public void setWeaponType(String weaponType) {
		this.weaponType = weaponType;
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
		// Lists all seven fields in declaration order; an unset one prints as "null".
		return "VehicleTrack [gen=" + gen + ", accelerate=" + accelerate + ", trackDamageValue=" + trackDamageValue + ", trackDestroyValue=" + trackDestroyValue + ", weaponType=" + weaponType + ", partImg=" + partImg + ", shapeTextName=" + shapeTextName + "]";
	}
}
