/*
 * Turns the six assembled parts of one vehicle (barrel, turret, body, engine, track and the
 * whole-vehicle assembly) into display strings for a stats panel. The constructor stores the
 * parts, and every public stat method reads one part or sums several through Utils.getIntValue.
 * Most results then go through setAlign, which pads them to six characters so columns line up.
 * getGen folds the six parts' gen values into a one-decimal "G" grade. The static helpers
 * endCharHandle and getChassisMass can also be used without an instance.
 */
package com.talralia.app.utils;

import com.talralia.app.entity.vehicle_.Vehicle;
import com.talralia.app.entity.vehicle_.VehicleBarrel;
import com.talralia.app.entity.vehicle_.VehicleBody;
import com.talralia.app.entity.vehicle_.VehicleEngine;
import com.talralia.app.entity.vehicle_.VehicleTrack;
import com.talralia.app.entity.vehicle_.VehicleTurret;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class VehicleGradeDataValueUtil {
	
	private VehicleBarrel vehicleBarrel;//炮管组装配件对象
	
	private VehicleTurret vehicleTurret;//炮塔组装配件对象
	
	private VehicleBody vehicleBody;//车身组装配件对象
	
	private VehicleEngine vehicleEngine;//引擎组装配件对象
	
	private VehicleTrack vehicleTrack;//履带组装配件对象
	
	private Vehicle vehicle;//坦克组装配件装配对象
	
	/**
	 * 构造器
	 * @param vehicleBarrel 炮管
	 * @param vehicleTurret 炮塔
	 * @param vehicleBody 车身
	 * @param vehicleEngine 引擎
	 * @param vehicleTrack 履带
	 * @param vehicle 坦克装配
	 */
	public VehicleGradeDataValueUtil(VehicleBarrel vehicleBarrel,VehicleTurret vehicleTurret,VehicleBody vehicleBody,
			VehicleEngine vehicleEngine,VehicleTrack vehicleTrack,Vehicle vehicle){
		// Each field is dereferenced by the methods that read it, so a null part throws
		// NullPointerException only when one of those methods is called.
		this.vehicleBarrel = vehicleBarrel;
		this.vehicleTurret = vehicleTurret;
		this.vehicleBody = vehicleBody;
		this.vehicleEngine =vehicleEngine;
		this.vehicleTrack = vehicleTrack;
		this.vehicle = vehicle;
	}

	//最小伤害
	public String minAttack(){
		return setAlign(vehicleBarrel.getMinAttack());
	}
	
	//最大伤害
	public String maxAttack(){
		return setAlign(vehicleBarrel.getMaxAttack());
	}
	
	//穿深
	public String piercing(){
		return setAlign(vehicleBarrel.getPiercing());
	}
	
	//精度
	public String precision(){
		return setAlign(vehicleBarrel.getPrecision());
	}
	
	//有效射程
	public String effRange(){
		return setAlign(vehicleBarrel.getEffRange()+"m");
	}
	
	//最远射程
	public String range(){
		return setAlign(vehicleBarrel.getRange()+"m");
	}
	
	//射击间隔
	public String attackInterval(){
		return setAlign(vehicleBarrel.getAttackInterval());
	}
	
	//弹舱容量
	public String clipCapacity(){
		return setAlign(vehicleBarrel.getClipCapacity());
	}
	
	//装弹耗时
	public String reloadTime(){
		// A positive value is taken as milliseconds. For example, 2350 becomes 2.35, is truncated
		// to 2.3 and is shown as "2.3s". 3000 becomes 3.0, endCharHandle trims it to "3", and the
		// result is "3s    ".
		int reloadTime = Utils.getIntValue(vehicleBarrel.getReloadTime());
		String reloadTimeV = null;
		if(reloadTime > 0){
			//毫秒转换为秒
			double result = reloadTime / 1000.0;
			BigDecimal bg = BigDecimal.valueOf(result);
			// ROUND_DOWN truncates rather than rounds, so 2.39 seconds is shown as 2.3 and never
			// as 2.4.
			result = bg.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
			reloadTimeV =endCharHandle(String.valueOf(result));
			reloadTimeV = setAlign(reloadTimeV+"s");
		}else{
			// A zero or negative parsed value skips the conversion, and the stored string is
			// padded as it stands, with no unit appended.
			reloadTimeV = setAlign(vehicleBarrel.getReloadTime());
		}
		return reloadTimeV;
	}
	
	//伤害范围
	public String damageRange(){
		return setAlign(vehicleBarrel.getDamageRange());
	}
	
	//炮塔转动速度
	public String weaponPitchSpeed(){
		return vehicleBarrel.getWeaponPitchSpeed();
	}
	
	//静止停车减少准星
	public String crossShrinkSpeed(){
		return setAlign(vehicleBarrel.getCrossShrinkSpeed());
	}
	
	//射击增加准星
	public String crossScaleByFire(){
		return setAlign(vehicleBarrel.getCrossScaleByFire());
	}
	
	//静止停车隐蔽
	public String hiddenByFireRatio(){
		return setAlign(vehicleBarrel.getHiddenByFireRatio());
	}

	//防补充板块（炮塔和车身之和）
	public String reactiveArmorHandNum(){
		int bodyReactiveArmorHandNum = Utils.getIntValue(vehicleBody.getReactiveArmorHandNum());
		int turretReactiveArmorHandNum = Utils.getIntValue(vehicleTurret.getReactiveArmorHandNum());
		// Both sides go through Utils.getIntValue before the int addition, so the strings are
		// never concatenated.
		int totalReactiveArmorHandNum = bodyReactiveArmorHandNum + turretReactiveArmorHandNum;
		return setAlign(String.valueOf(totalReactiveArmorHandNum));
	}
	
	//耐久（炮塔、车身、坦克装配之和）
	public String health(){
		int bodyHealth = Utils.getIntValue(vehicleBody.getHealth());
		int turretHealth = Utils.getIntValue(vehicleTurret.getHealth());
		int vehicleHealth = Utils.getIntValue(vehicle.getHealth());
		int totalHealth = bodyHealth + turretHealth + vehicleHealth;
		return setAlign(String.valueOf(totalHealth));
	}
	
	//装甲（炮塔、车身、坦克装配之和）
	public String armor(){
		int bodyArmor = Utils.getIntValue(vehicleBody.getArmor());
		int turretArmor = Utils.getIntValue(vehicleTurret.getArmor());
		int vehicleArmor = Utils.getIntValue(vehicle.getArmor());
		int totalArmor = bodyArmor + turretArmor + vehicleArmor;
		return setAlign(String.valueOf(totalArmor));
	}
	
	//准星范围
	public String crossScaleInterval(){
		String crossScaleInterval = vehicleTurret.getCrossScaleInterval();
		if(crossScaleInterval != null && !"".equals(crossScaleInterval)){
			// Every space becomes a comma, so "10 30" is displayed as "10,30". Null and empty
			// values skip the replace and go straight to setAlign.
			crossScaleInterval = crossScaleInterval.replace(" ", ",");
		}
		return setAlign(crossScaleInterval);
	}
	
	//移动时准星增加
	public String crossScaleByMove(){
		return setAlign(vehicleTurret.getCrossScaleByMove());
	}
	
	//转动速度
	public String weaponYawSpeed(){
		return setAlign(vehicleTurret.getWeaponYawSpeed());
	}
	
	//最大俯仰角度、最大俯仰角度俯仰范围
	public String weaponPitchInterval(){
		String weaponPitchInterval = vehicleTurret.getWeaponPitchInterval();
		if(weaponPitchInterval != null && !"".equals(weaponPitchInterval)){
			// Every space is replaced in the same way as in crossScaleInterval, so a stored "-8
			// 20" shows as "-8,20".
			weaponPitchInterval = weaponPitchInterval.replace(" ", ",");
		}
		return setAlign(weaponPitchInterval);
	}
	
	//发现值（炮塔、坦克装配之和）
	public String spotValue(){
		int turretSpotScope = Utils.getIntValue(vehicleTurret.getSpotValue());
		int vehicleSpotScope = Utils.getIntValue(vehicle.getSpotValue());
		int totalSpotScope = turretSpotScope + vehicleSpotScope;
		return setAlign(String.valueOf(totalSpotScope));
	}
	
	//最大视野距离（炮塔、坦克装配之和）
	public String spotMaxScope(){
		int turretSpotMaxScope = Utils.getIntValue(vehicleTurret.getSpotMaxScope());
		int vehicleSpotMaxScope = Utils.getIntValue(vehicle.getSpotMaxScope());
		int totalSpotMaxScope = turretSpotMaxScope + vehicleSpotMaxScope;
		return setAlign(String.valueOf(totalSpotMaxScope)+"m");
	}
	
	//最小视野距离（炮塔、坦克装配之和）
	public String spotMinScope(){
		int turretSpotMinScope = Utils.getIntValue(vehicleTurret.getSpotMinScope());
		int vehicleSpotMinScope = Utils.getIntValue(vehicle.getSpotMinScope());
		int totalSpotMinScope = turretSpotMinScope + vehicleSpotMinScope;
		return setAlign(String.valueOf(totalSpotMinScope)+"m");
	}
	
	//隐蔽值（车身）
	public String hiddenValue(){
		return setAlign(vehicleBody.getHiddenValue());
	}

	//底盘承重等级（按车身重量计算）
	public String chassisMass(){
		// The stored body weight is mapped to a 1–10 level by getChassisMass, so 12000 is shown as
		// "3     ".
		return setAlign(String.valueOf(getChassisMass(vehicleBody.getChassisMass())));
	}
	
	//最大速度
	public String maxSpeed(){
		return setAlign(vehicleEngine.getMaxSpeed()+"km/h");
	}
	
	//加速时间（当前取炮塔、坦克装配的最小视野距离之和）
	public String accelerate(){
		int turretSpotMinScope = Utils.getIntValue(vehicleTurret.getSpotMinScope());
		int vehicleSpotMinScope = Utils.getIntValue(vehicle.getSpotMinScope());
		// The sum is built exactly as in spotMinScope, but no "m" unit is appended.
		int totalSpotMinScope = turretSpotMinScope + vehicleSpotMinScope;
		return setAlign(String.valueOf(totalSpotMinScope));
	}
	
	//开火频率
	public String fireRate(){
		// Utils.getDoubleValue gives a fraction, and the default-locale percent format scales it
		// by 100. For example, 0.25 becomes "25%", and the format rounds it to a whole percent.
		return setAlign(NumberFormat.getPercentInstance().format(Utils.getDoubleValue(vehicleEngine.getFireRate())));
	}
	
	//履带伤害
	public String trackDamageValue(){
		return setAlign(vehicleTrack.getTrackDamageValue());
	}
	
	//履带毁灭
	public String trackDestroyValue(){
		return setAlign(vehicleTrack.getTrackDestroyValue());
	}
	
	//移动隐蔽
	public String hiddenByMove(){
		return setAlign(vehicle.getHiddenByMove());
	}

	//左对齐，右侧补空格至6位
	private String setAlign(String value){
		// Blank input goes through String.format with a left-justified width of 6, so it gets the
		// same six-character width as other values.
		if(value == null || "".equals(value.trim())){
			return String.format("%-6s", value);
		}
		// For values longer than six characters the padding is negative, the loop does not run,
		// and the value is returned unchanged. For example, "km/h" strings longer than six are
		// never cut.
		int padding = 6 - value.length();
		for(int i = 0; i < padding; i++){
			value = value + " ";
		}
		return value;
	}
	
	//坦克车辆G值（炮管 + 炮塔 + 车身 + 引擎 + 履带 + 坦克装配）
	public String getGen(){
		int barrelGen = Utils.getIntValue(vehicleBarrel.getGen());
		int turretGen = Utils.getIntValue(vehicleTurret.getGen());
		int bodyGen = Utils.getIntValue(vehicleBody.getGen());
		int engineGen = Utils.getIntValue(vehicleEngine.getGen());
		int trackGen = Utils.getIntValue(vehicleTrack.getGen());
		int tankGen = Utils.getIntValue(vehicle.getGen());
		int totalGen = barrelGen + turretGen + bodyGen + engineGen + trackGen+ tankGen;
		
		// Each 1500 of total gen above 3000 adds 1.0 to a base of 1. For example, a total of 3750
		// gives 1 + 750/1500 = 1.5, which becomes "1.5G", and a total of 3000 gives "1.0G". Totals
		// below 3000 give values under 1.
		double g = 1 + (totalGen - 3000) / 1500.0;
		BigDecimal bg = BigDecimal.valueOf(g);
		g = bg.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
		// The double is concatenated directly, without endCharHandle, so whole grades keep their
		// ".0" (for example "2.0G"). This matches the "1.0"–"4.0" key style of the image maps in
		// VehicleInfoUtils.
		return g+"G";
	}
	
	public static String endCharHandle(String result){
		// Everything from the first ".0" onward is cut off, so "3.0" becomes "3". Null, empty and
		// the literal "null" are returned untouched.
		if(result != null && !"".equals(result) && !"null".equals(result) && result.endsWith(".0")){
			result = result.substring(0,result.indexOf(".0"));
		}
		return result;
	}
	
	/**
	 * 底盘承重等级
	 * @param chassisMass 车身重量
	 * @return 等级
	 */
	public static int getChassisMass(String chassisMass){
		int chassisMassV = Utils.getIntValue(chassisMass);
		// Level 1 is the default, so a weight of zero, a negative weight, or a weight of 50000 or
		// more matches no branch and still yields 1.
		int carlevel = 1;
        //车重在0-4999kg为一级车底盘
        if (chassisMassV > 0 && chassisMassV <= 4999)
        {
        	carlevel = 1;
        }
        //车重在5000-9999kg为二级车底盘
        else if (chassisMassV >= 5000 && chassisMassV <= 9999)
        {
        	carlevel = 2;
        }
        //车重在10000-14999kg为三级车底盘
        else if (chassisMassV >= 10000 && chassisMassV <= 14999)
        {
        	carlevel = 3;
        }
        //车重在15000-19999kg为四级车底盘
        else if (chassisMassV >= 15000 && chassisMassV <= 19999)
        {
        	carlevel = 4;
        }
        //车重在20000-24999kg为五级车底盘
        else if (chassisMassV >= 20000 && chassisMassV <= 24999)
        {
        	carlevel = 5;
        }
        //车重在25000-29999kg为六级车底盘
        else if (chassisMassV >= 25000 && chassisMassV <= 29999)
        {
        	carlevel = 6;
        }
        //车重在30000-34999kg为七级车底盘
        else if (chassisMassV >= 30000 && chassisMassV <= 34999)
        {
        	carlevel = 7;
        }
        //车重在35000-39999kg为八级车底盘
        else if (chassisMassV >= 35000 && chassisMassV <= 39999)
        {
        	carlevel = 8;
        }
        //车重在40000-44999kg为九级车底盘
        else if (chassisMassV >= 40000 && chassisMassV <= 44999)
        {
        	carlevel = 9;
        }
        //车重在45000-49999kg为十级车底盘
        else if (chassisMassV >= 45000 && chassisMassV <= 49999)
        {
        	carlevel = 10;
        }
		return carlevel;
	}
}
