/*
 * Holds one turret's stats and asset file names as plain strings, each behind a getter and setter
 * that do no validation or conversion. Numeric values such as health or armor therefore reach
 * callers as text and must be parsed there. Fields start as null and stay null until set.
 * Implementing Serializable lets a whole instance go through Java serialization, and since every
 * field is a String, all of it is written. toString lists every field for logging.
 */
package com.talralia.app.entity.vehicle_;

import java.io.Serializable;

public class VehicleTurret implements Serializable {
	/**
	 * Values are stored exactly as given, including null or empty text. Nothing here checks that
	 * numeric fields hold numbers, or that related pairs such as spotMaxScope and spotMinScope are
	 * in order.
	 */
	private String gen;// 迭代次数
	private String grade;// 等级
	private String type;// 类型
	private String reactiveArmorHandNum;// 反应装甲槽数量
	private String health;// 生命值
	private String armor;// 装甲值
	private String crossScaleInterval;// 射击精度 初始值
	private String crossScaleByMove;// 移动时精度
	private String weaponYawSpeed; // 水平转向速度
	private String weaponPitchInterval; // 俯角角度 上
	private String spotValue;// 侦察范围值
	private String spotMaxScope;// 瞄准时最大范围
	private String spotMinScope;// 瞄准时最小范围
	/**
	 * The last three fields name asset files rather than stats; this class keeps only the names
	 * and never opens or checks the files.
	 */
	private String shapeName;// 形状文件名
	private String partImg;// 零部件摘要图片文件名
	private String shapeTextName;// 纹理文件名

	public String getGen() {
		return gen;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getCrossScaleInterval() {
		return crossScaleInterval;
	}

	public void setCrossScaleInterval(String crossScaleInterval) {
		this.crossScaleInterval = crossScaleInterval;
	}

	public String getCrossScaleByMove() {
		return crossScaleByMove;
	}

	public void setCrossScaleByMove(String crossScaleByMove) {
		this.crossScaleByMove = crossScaleByMove;
	}

	public String getWeaponYawSpeed() {
		return weaponYawSpeed;
	}

	public void setWeaponYawSpeed(String weaponYawSpeed) {
		this.weaponYawSpeed = weaponYawSpeed;
	}

	public String getWeaponPitchInterval() {
		return weaponPitchInterval;
	}

	public void setWeaponPitchInterval(String weaponPitchInterval) {
		this.weaponPitchInterval = weaponPitchInterval;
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

	public String getShapeName() {
		return shapeName;
	}

	public void setShapeName(String shapeName) {
		this.shapeName = shapeName;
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
		// Concatenation prints a null field as the text null, and values are neither quoted nor
		// escaped. A value containing a comma or bracket therefore makes the output ambiguous, so
		// it suits reading in logs rather than parsing.
		return "VehicleTurret [gen=" + gen + ", grade=" + grade + ", type=" + type + ", reactiveArmorHandNum=" + reactiveArmorHandNum + ", health=" + health + ", armor=" + armor + ", crossScaleInterval=" + crossScaleInterval + ", crossScaleByMove=" + crossScaleByMove + ", weaponYawSpeed=" + weaponYawSpeed + ", weaponPitchInterval=" + weaponPitchInterval + ", spotValue=" + spotValue + ", spotMaxScope=" + spotMaxScope + ", spotMinScope=" + spotMinScope + ", shapeName=" + shapeName + ", partImg=" + partImg + ", shapeTextName=" + shapeTextName + "]";
	}

}
