/*
 * Holds one vehicle's names and values as Strings, set through one-String setters and read through
 * getters. It is Serializable, so the whole entry can travel in an Intent extra or a Bundle.
 */
package com.talralia.app.entity;

import java.io.Serializable;

/** One vehicle of the vehicle list: a line of res/raw/vehicle_data (the names of its pictures and files, its G range). */
public class VehicleInfo implements Serializable {

	private String vehicleImageV;
	/**
	 * Paired with rigthV; both are text, so nothing here checks which is smaller.
	 */
	private String leftV;
	/**
	 * The accessors are getRigthV and setRigthV; any lookup by name must use "rigthV" as written.
	 */
	private String rigthV;
	private String nationality;
	private String type;
	private String vehicleName;
	private String partFileName;
	/**
	 * Spelled "vechicle" in the field and both accessors, so name-based lookups need that
	 * spelling.
	 */
	private String vechicleHistoryText;
	private String vechicleHistoryImg;

	public String getVehicleImageV() {
		return vehicleImageV;
	}

	public void setVehicleImageV(String vehicleImageV) {
		this.vehicleImageV = vehicleImageV;
	}

	public String getLeftV() {
		return leftV;
	}

	public void setLeftV(String leftV) {
		this.leftV = leftV;
	}

	public String getRigthV() {
		return rigthV;
	}

	public void setRigthV(String rigthV) {
		this.rigthV = rigthV;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public String getPartFileName() {
		return partFileName;
	}

	public void setPartFileName(String partFileName) {
		this.partFileName = partFileName;
	}

	public String getVechicleHistoryText() {
		return vechicleHistoryText;
	}

	public void setVechicleHistoryText(String vechicleHistoryText) {
		this.vechicleHistoryText = vechicleHistoryText;
	}

	public String getVechicleHistoryImg() {
		return vechicleHistoryImg;
	}

	public void setVechicleHistoryImg(String vechicleHistoryImg) {
		this.vechicleHistoryImg = vechicleHistoryImg;
	}
}
