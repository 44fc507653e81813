/*
 * Holds one barrel's figures, all eighteen as Strings, and shows them through toString. Each
 * setter takes one String, the shape ReflectUtil.reflectMethod calls, so a key such as
 * "reloadTime" reaches setReloadTime; only the key's first letter is raised, so "ReloadTime" lands
 * there too. Values are stored as given, with no parsing or range check, so a bad number surfaces
 * only where a caller parses it.
 */
package com.talralia.app.entity.vehicle_;

import java.io.Serializable;

/** Plain holder for the stats of one barrel, every value kept as text; a part file's record fills it. */
public class VehicleBarrel implements Serializable {

	private String gen;
	private String barrelType;
	/**
	 * minAttack and maxAttack are separate texts; nothing keeps min at or below max, and comparing
	 * them as text puts "100" before "95".
	 */
	private String minAttack;
	private String maxAttack;
	private String piercing;
	private String precision;
	/**
	 * effRange and range are likewise independent texts with no ordering between them.
	 */
	private String effRange;
	private String range;
	private String attackInterval;
	/**
	 * Text, so a capacity such as "30" must be parsed before use as a number.
	 */
	private String clipCapacity;
	private String reloadTime;
	private String damageRange;
	private String weaponPitchSpeed;
	private String crossShrinkSpeed;
	private String crossScaleByFire;
	/**
	 * A ratio kept as text, so "0.5" stays a string until parsed.
	 */
	private String hiddenByFireRatio;
	/**
	 * partImg and shapeTextName hold names only; no image or file is loaded here.
	 */
	private String partImg;
	private String shapeTextName;

	public String getGen() {
		return gen;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getBarrelType() {
		return barrelType;
	}

	public void setBarrelType(String barrelType) {
		this.barrelType = barrelType;
	}

	public String getMinAttack() {
		return minAttack;
	}

	public void setMinAttack(String minAttack) {
		this.minAttack = minAttack;
	}

	public String getMaxAttack() {
		return maxAttack;
	}

	public void setMaxAttack(String maxAttack) {
		this.maxAttack = maxAttack;
	}

	public String getPiercing() {
		return piercing;
	}

	public void setPiercing(String piercing) {
		this.piercing = piercing;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getEffRange() {
		return effRange;
	}

	public void setEffRange(String effRange) {
		this.effRange = effRange;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getAttackInterval() {
		return attackInterval;
	}

	public void setAttackInterval(String attackInterval) {
		this.attackInterval = attackInterval;
	}

	public String getClipCapacity() {
		return clipCapacity;
	}

	public void setClipCapacity(String clipCapacity) {
		this.clipCapacity = clipCapacity;
	}

	public String getReloadTime() {
		return reloadTime;
	}

	public void setReloadTime(String reloadTime) {
		this.reloadTime = reloadTime;
	}

	public String getDamageRange() {
		return damageRange;
	}

	public void setDamageRange(String damageRange) {
		this.damageRange = damageRange;
	}

	public String getWeaponPitchSpeed() {
		return weaponPitchSpeed;
	}

	public void setWeaponPitchSpeed(String weaponPitchSpeed) {
		this.weaponPitchSpeed = weaponPitchSpeed;
	}

	public String getCrossShrinkSpeed() {
		return crossShrinkSpeed;
	}

	public void setCrossShrinkSpeed(String crossShrinkSpeed) {
		this.crossShrinkSpeed = crossShrinkSpeed;
	}

	public String getCrossScaleByFire() {
		return crossScaleByFire;
	}

	public void setCrossScaleByFire(String crossScaleByFire) {
		this.crossScaleByFire = crossScaleByFire;
	}

	public String getHiddenByFireRatio() {
		return hiddenByFireRatio;
	}

	public void setHiddenByFireRatio(String hiddenByFireRatio) {
		this.hiddenByFireRatio = hiddenByFireRatio;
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
		// Lists all eighteen fields in declaration order; an unset one prints as "null", so a
		// partly filled record is easy to spot when printed.
		return "VehicleBarrel [gen=" + gen + ", barrelType=" + barrelType + ", minAttack=" + minAttack + ", maxAttack=" + maxAttack + ", piercing=" + piercing + ", precision=" + precision + ", effRange=" + effRange + ", range=" + range + ", attackInterval=" + attackInterval + ", clipCapacity=" + clipCapacity + ", reloadTime=" + reloadTime + ", damageRange=" + damageRange + ", weaponPitchSpeed=" + weaponPitchSpeed + ", crossShrinkSpeed=" + crossShrinkSpeed + ", crossScaleByFire=" + crossScaleByFire + ", hiddenByFireRatio=" + hiddenByFireRatio + ", partImg=" + partImg + ", shapeTextName=" + shapeTextName + "]";
	}
}
