/*
 * Holds one body's eight figures as Strings, set through one-String setters of the shape
 * ReflectUtil.reflectMethod calls, so a key like "chassisMass" reaches setChassisMass. Values are
 * kept as given, with no parsing or range check.
 */
package com.talralia.app.entity.vehicle_;

import java.io.Serializable;

/** Plain holder for the stats of one body, every value kept as text; a part file's record fills it. */
public class VehicleBody implements Serializable {

	private String gen;
	/**
	 * A count kept as text; parse it before any arithmetic.
	 */
	private String reactiveArmorHandNum;
	/**
	 * health and armor share names with fields of Vehicle, but the two classes hold separate
	 * copies and nothing here combines them.
	 */
	private String health;
	private String armor;
	private String hiddenValue;
	private String chassisMass;
	private String partImg;
	private String shapeTextName;

	public String getGen() {
		return gen;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getReactiveArmorHandNum() {
		return reactiveArmorHandNum;
	}

	public void setReactiveArmorHandNum(String reactiveArmorHandNum) {
		this.reactiveArmorHandNum = reactiveArmorHandNum;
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

	public String getHiddenValue() {
		return hiddenValue;
	}

	public void setHiddenValue(String hiddenValue) {
		this.hiddenValue = hiddenValue;
	}

	public String getChassisMass() {
		return chassisMass;
	}

	public void setChassisMass(String chassisMass) {
		this.chassisMass = chassisMass;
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
		// Lists all eight fields in declaration order; an unset one prints as "null".
		return "VehicleBody [gen=" + gen + ", reactiveArmorHandNum=" + reactiveArmorHandNum + ", health=" + health + ", armor=" + armor + ", hiddenValue=" + hiddenValue + ", chassisMass=" + chassisMass + ", partImg=" + partImg + ", shapeTextName=" + shapeTextName + "]";
	}
}
