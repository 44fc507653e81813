/*
 * Builds short coloured labels that compare a selected set of vehicle parts (barrel, turret, body,
 * engine, track) against a default set, with one public method per stat. Each method reads the
 * matching values from both sets through the Utils parsers or VehicleGradeDataValueUtil, subtracts
 * default from selected, and picks a colour helper that wraps the number in an HTML font tag
 * inside parentheses and converts it with Html.fromHtml. Some stats add two parts together first:
 * body plus turret, or engine plus track. All state is fixed in the constructor and no method
 * changes it, so the methods can be called in any order and any number of times. Most integer
 * stats report only an increase, while a few stats colour both directions.
 */
package com.talralia.app.utils;

import android.text.Html;
import android.text.Spanned;

import com.talralia.app.entity.vehicle_.VehicleBarrel;
import com.talralia.app.entity.vehicle_.VehicleBody;
import com.talralia.app.entity.vehicle_.VehicleEngine;
import com.talralia.app.entity.vehicle_.VehicleTrack;
import com.talralia.app.entity.vehicle_.VehicleTurret;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class VehicleGradeDifferenceValueUtil {

    /**
     * Selected parts are the side the defaults are subtracted from. Each method reads only the
     * parts it needs: the barrel for attack and fire stats, the turret and body for armour and
     * sight stats, and the engine and track for movement stats.
     */
    private VehicleBarrel selectedVehicleBarrel;
    private VehicleTurret selectedVehicleTurret;
    private VehicleBody selectedVehicleBody;
    private VehicleEngine selectedVehicleEngine;
    private VehicleTrack selectedVehicleTrack;

    /**
     * Baseline parts. Every difference is selected minus default, so a positive result means the
     * selected part's value is larger.
     */
    private VehicleBarrel defaultVehicleBarrel;
    private VehicleTurret defaultVehicleTurret;
    private VehicleBody defaultVehicleBody;
    private VehicleEngine defaultVehicleEngine;
    private VehicleTrack defaultVehicleTrack;

    /**
     * When true, every public method returns its neutral white label before it reads any part
     * field.
     */
    private boolean defaultGradeFlag;

    /**
     * Stores the eleven arguments as given, with no checks. A null part causes a
     * NullPointerException in any method that dereferences it, unless defaultGradeFlag is true,
     * because that check comes before any part is read. crossScaleInterval_ and
     * weaponPitchInterval_ null-check the interval strings but still need non-null turrets.
     */
    public VehicleGradeDifferenceValueUtil(VehicleBarrel selectedVehicleBarrel,
                                           VehicleTurret selectedVehicleTurret,
                                           VehicleBody selectedVehicleBody,
                                           VehicleEngine selectedVehicleEngine,
                                           VehicleTrack selectedVehicleTrack,
                                           VehicleBarrel defaultVehicleBarrel,
                                           VehicleTurret defaultVehicleTurret,
                                           VehicleBody defaultVehicleBody,
                                           VehicleEngine defaultVehicleEngine,
                                           VehicleTrack defaultVehicleTrack,
                                           boolean defaultGradeFlag) {
        this.selectedVehicleBarrel = selectedVehicleBarrel;
        this.selectedVehicleTurret = selectedVehicleTurret;
        this.selectedVehicleBody = selectedVehicleBody;
        this.selectedVehicleEngine = selectedVehicleEngine;
        this.selectedVehicleTrack = selectedVehicleTrack;

        this.defaultVehicleBarrel = defaultVehicleBarrel;
        this.defaultVehicleTurret = defaultVehicleTurret;
        this.defaultVehicleBody = defaultVehicleBody;
        this.defaultVehicleEngine = defaultVehicleEngine;
        this.defaultVehicleTrack = defaultVehicleTrack;

        this.defaultGradeFlag = defaultGradeFlag;
    }

    /**
     * The white helpers prefix "+", so the neutral result used throughout the class reads "(+0)"
     * in #ffffff.
     */
    private Spanned getValueColorWhite(String value) {
        return Html.fromHtml("(<font color=\"#ffffff\">+" + value + "</font>)");
    }
    private Spanned getValueColorWhite(int value) {
        return Html.fromHtml("(<font color=\"#ffffff\">+" + value + "</font>)");
    }

    /**
     * The String overload adds no sign. Callers pass text that already holds a minus sign from sub
     * or the reload formatting, or text with no sign at all. The int overload below prefixes "+",
     * and every caller in this class passes it a difference already checked to be positive.
     */
    private Spanned getValueColorGreen(String value) {
        return Html.fromHtml("(<font color=\"#00ffff\">" + value + "</font>)");
    }
    private Spanned getValueColorGreen(int value) {
        return Html.fromHtml("(<font color=\"#00ffff\">+" + value + "</font>)");
    }

    /**
     * Like the green pair, the String overload adds no sign, so the callers in this class prepend
     * "+" themselves when the difference is positive and rely on the minus from sub when it is
     * negative.
     */
    private Spanned getValueColorRed(String value) {
        return Html.fromHtml("(<font color=\"#ff0000\">" + value + "</font>)");
    }
    private Spanned getValueColorRed(int value) {
        return Html.fromHtml("(<font color=\"#ff0000\">+" + value + "</font>)");
    }

    /**
     * Produces "(a,b)", with each half in its own colour. The colour is given as six hex digits
     * without "#", because the "#" is added here. No sign is added, so positive ints show bare and
     * negative ones show their "-". Callers that want "+" use the String overload.
     */
    private Spanned getValueColor(String color, int value, String color2, int value2) {
        return Html.fromHtml("(<font color=\"#"+color+"\">" + value + "</font>"
                + ",<font color=\"#"+color2+"\">" + value2 + "</font>)");
    }

    private Spanned getValueColor(String color, String value, String color2, String value2) {
        return Html.fromHtml("(<font color=\"#"+color+"\">" + value + "</font>"
                + ",<font color=\"#"+color2+"\">" + value2 + "</font>)");
    }



    /**
     * Only a gain is shown. If the selected barrel has 120 and the default has 100, the result is
     * "(+20)" in #00ffff. An equal or lower value returns white "(+0)", so a loss looks the same
     * as no change. Most later integer methods follow this same shape.
     */
    public Spanned minAttack_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        // Both raw values come from barrel getters and are turned into ints by Utils.getIntValue
        // before they are compared.
        int selectedMinAttackV = Utils.getIntValue(selectedVehicleBarrel.getMinAttack());
        int defaultMinAttackV = Utils.getIntValue(defaultVehicleBarrel.getMinAttack());

        if(selectedMinAttackV > defaultMinAttackV){
            return getValueColorGreen(selectedMinAttackV - defaultMinAttackV);
        }else{
            return getValueColorWhite(0);
        }


    }

    /**
     * Computed independently of minAttack_, so one barrel can show a gain here and "(+0)" there.
     */
    public Spanned maxAttack_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedMaxAttackV = Utils.getIntValue(selectedVehicleBarrel.getMaxAttack());
        int defaultMaxAttackV = Utils.getIntValue(defaultVehicleBarrel.getMaxAttack());

        if(selectedMaxAttackV > defaultMaxAttackV){
            return getValueColorGreen(selectedMaxAttackV - defaultMaxAttackV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Only an increase in piercing is reported. A selected value of 40 against 35 gives "(+5)".
     */
    public Spanned piercing_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedPiercingV = Utils.getIntValue(selectedVehicleBarrel.getPiercing());
        int defaultPiercingV = Utils.getIntValue(defaultVehicleBarrel.getPiercing());

        if(selectedPiercingV > defaultPiercingV){
            return getValueColorGreen(selectedPiercingV - defaultPiercingV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * The same gain-only comparison as the attack stats, applied to the barrel's precision.
     */
    public Spanned precision_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedPrecisionV = Utils.getIntValue(selectedVehicleBarrel.getPrecision());
        int defaultPrecisionV = Utils.getIntValue(defaultVehicleBarrel.getPrecision());

        if(selectedPrecisionV > defaultPrecisionV){
            return getValueColorGreen(selectedPrecisionV - defaultPrecisionV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Effective range and the range in range_ are separate barrel fields and are compared
     * separately.
     */
    public Spanned effRange_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedEffRangeV = Utils.getIntValue(selectedVehicleBarrel.getEffRange());
        int defaultEffRangeV = Utils.getIntValue(defaultVehicleBarrel.getEffRange());

        if(selectedEffRangeV > defaultEffRangeV){
            return getValueColorGreen(selectedEffRangeV - defaultEffRangeV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * A lower selected range returns "(+0)" rather than a negative number.
     */
    public Spanned range_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedRangeV = Utils.getIntValue(selectedVehicleBarrel.getRange());
        int defaultRangeV = Utils.getIntValue(defaultVehicleBarrel.getRange());

        if(selectedRangeV > defaultRangeV){
            return getValueColorGreen(selectedRangeV - defaultRangeV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Unlike reloadTime_, a larger attack interval goes down the coloured branch here, and a
     * smaller one shows the neutral label.
     */
    public Spanned attackInterval_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedAttackIntervalV = Utils.getIntValue(selectedVehicleBarrel.getAttackInterval());
        int defaultAttackIntervalV = Utils.getIntValue(defaultVehicleBarrel.getAttackInterval());

        if(selectedAttackIntervalV > defaultAttackIntervalV){
            return getValueColorGreen(selectedAttackIntervalV - defaultAttackIntervalV);
        }else{
            return getValueColorWhite(0);
        }

    }

    /**
     * A clip that holds 30 against a default of 25 shows "(+5)".
     */
    public Spanned clipCapacity_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedClipCapacityV = Utils.getIntValue(selectedVehicleBarrel.getClipCapacity());
        int defaultClipCapacityV = Utils.getIntValue(defaultVehicleBarrel.getClipCapacity());

        if(selectedClipCapacityV > defaultClipCapacityV){
            return getValueColorGreen(selectedClipCapacityV - defaultClipCapacityV);
        }else{
            return getValueColorWhite(0);
        }


    }

    /**
     * Both directions are shown, and a shorter reload gets the #00ffff colour. The raw difference
     * is divided by 1000 and cut to one decimal, then passed through
     * VehicleGradeDataValueUtil.endCharHandle before it is wrapped.
     */
    public Spanned reloadTime_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedReloadTimeV = Utils.getIntValue(selectedVehicleBarrel.getReloadTime());
        int defaultReloadTimeV = Utils.getIntValue(defaultVehicleBarrel.getReloadTime());

        // Example: selected 2350 and default 3000 give -650, which becomes -0.65 and then -0.6,
        // because ROUND_DOWN moves toward zero rather than toward negative infinity.
        if(selectedReloadTimeV < defaultReloadTimeV){
            double result = (double) (selectedReloadTimeV - defaultReloadTimeV)/1000;
            BigDecimal   b   =   BigDecimal.valueOf(result);
            // BigDecimal.valueOf takes the double's shortest decimal form, so the truncation works
            // on "-0.65" rather than on its binary expansion.
            result   =   b.setScale(1,   BigDecimal.ROUND_DOWN).doubleValue();
            return getValueColorGreen(VehicleGradeDataValueUtil.endCharHandle(result+""));
        }else if(selectedReloadTimeV > defaultReloadTimeV) {
            double result = (double)(selectedReloadTimeV - defaultReloadTimeV)/1000;
            BigDecimal   b   =   BigDecimal.valueOf(result);
            result   =   b.setScale(1,   BigDecimal.ROUND_DOWN).doubleValue();
            // The String red helper adds no sign, so "+" is prepended here. With 3000 against 2350
            // the text starts as "+0.6".
            return getValueColorRed("+"+VehicleGradeDataValueUtil.endCharHandle(result+""));
        } else{
            return getValueColorWhite(0);
        }


    }

    /**
     * A wider damage range than the default shows the gain. A narrower one shows "(+0)".
     */
    public Spanned damageRange_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedDamageRangeV = Utils.getIntValue(selectedVehicleBarrel.getDamageRange());
        int defautDamageRangeV = Utils.getIntValue(defaultVehicleBarrel.getDamageRange());

        if(selectedDamageRangeV > defautDamageRangeV){
            return getValueColorGreen(selectedDamageRangeV - defautDamageRangeV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Pitch speed is a barrel field, unlike yaw speed in weaponYawSpeed_, which comes from the
     * turret.
     */
    public Spanned weaponPitchSpeed_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedWeaponPitchSpeedV = Utils.getIntValue(selectedVehicleBarrel.getWeaponPitchSpeed());
        int defaultWeaponPitchSpeedV = Utils.getIntValue(defaultVehicleBarrel.getWeaponPitchSpeed());

        if(selectedWeaponPitchSpeedV > defaultWeaponPitchSpeedV){
            return getValueColorGreen(selectedWeaponPitchSpeedV - defaultWeaponPitchSpeedV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Parsed as doubles and compared in both directions, with one decimal from sub. An increase is
     * wrapped by the String green overload, so it shows without "+", for example "(0.5)". A
     * decrease shows in red with sub's minus sign, for example "(-0.5)".
     */
    public Spanned crossShrinkSpeed_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        double selectedCrossShrinkSpeedV = Utils.getDoubleValue(selectedVehicleBarrel.getCrossShrinkSpeed());
        double defaultCrossShrinkSpeedV = Utils.getDoubleValue(defaultVehicleBarrel.getCrossShrinkSpeed());

        if(selectedCrossShrinkSpeedV > defaultCrossShrinkSpeedV){
            return getValueColorGreen(sub(selectedCrossShrinkSpeedV, defaultCrossShrinkSpeedV, 1));
        }else if(selectedCrossShrinkSpeedV < defaultCrossShrinkSpeedV){
            return getValueColorRed(sub(selectedCrossShrinkSpeedV, defaultCrossShrinkSpeedV, 1));
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * The colours are inverted compared with the gain stats. A smaller value gets #00ffff and
     * keeps sub's minus sign, while a larger value is red with an explicit "+". Selected 1.2
     * against default 1.5 gives "(-0.3)".
     */
    public Spanned crossScaleByFire_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        double selectedCrossScaleByFireV = Utils.getDoubleValue(selectedVehicleBarrel.getCrossScaleByFire());
        double defaultCrossScaleByFireV = Utils.getDoubleValue(defaultVehicleBarrel.getCrossScaleByFire());

        if(selectedCrossScaleByFireV < defaultCrossScaleByFireV){
            return getValueColorGreen(sub(selectedCrossScaleByFireV, defaultCrossScaleByFireV, 1));
        }else if(selectedCrossScaleByFireV > defaultCrossScaleByFireV){
            return getValueColorRed("+"+sub(selectedCrossScaleByFireV, defaultCrossScaleByFireV, 1));
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * The same inverted colouring and one-decimal precision as crossScaleByFire_, applied to the
     * barrel's hidden-by-fire ratio.
     */
    public Spanned hiddenByFireRatio_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        double selectedHiddenByFireRatioV = Utils.getDoubleValue(selectedVehicleBarrel.getHiddenByFireRatio());
        double defaultHiddenByFireRatioV = Utils.getDoubleValue(defaultVehicleBarrel.getHiddenByFireRatio());

        if(selectedHiddenByFireRatioV < defaultHiddenByFireRatioV){
            return getValueColorGreen(sub(selectedHiddenByFireRatioV, defaultHiddenByFireRatioV, 1));
        }else if(selectedHiddenByFireRatioV > defaultHiddenByFireRatioV){
            return getValueColorRed("+"+sub(selectedHiddenByFireRatioV, defaultHiddenByFireRatioV, 1));
        }else{
            return getValueColorWhite(0);
        }

    }

    /**
     * Body and turret counts are added on each side before comparing. For example, selected 2 plus
     * 3 and default 2 plus 1 give "(+2)". A gain on one part can be cancelled by a loss on the
     * other.
     */
    public Spanned reactiveArmorHandNum_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedBodyReactiveArmorHandNumV = Utils.getIntValue(selectedVehicleBody.getReactiveArmorHandNum());
        int defaultBodyReactiveArmorHandNumV = Utils.getIntValue(defaultVehicleBody.getReactiveArmorHandNum());

        int selectedTurretReactiveArmorHandNumV = Utils.getIntValue(selectedVehicleTurret.getReactiveArmorHandNum());
        int defaultTurretReactiveArmorHandNumV = Utils.getIntValue(defaultVehicleTurret.getReactiveArmorHandNum());

        int selectedReactiveArmorHandNumV = selectedBodyReactiveArmorHandNumV + selectedTurretReactiveArmorHandNumV;
        int defaultReactiveArmorHandNumV = defaultBodyReactiveArmorHandNumV + defaultTurretReactiveArmorHandNumV;

        if(selectedReactiveArmorHandNumV > defaultReactiveArmorHandNumV){
            return getValueColorGreen(selectedReactiveArmorHandNumV - defaultReactiveArmorHandNumV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Health is the sum of body and turret health on each side. For example, selected 1000 plus
     * 400 against default 900 plus 450 gives "(+50)".
     */
    public Spanned health_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedBodyHealthV = Utils.getIntValue(selectedVehicleBody.getHealth());
        int defaultBodyHealthV = Utils.getIntValue(defaultVehicleBody.getHealth());
        int selectedTurretHealthV = Utils.getIntValue(selectedVehicleTurret.getHealth());
        int defaultTurretHealthV = Utils.getIntValue(defaultVehicleTurret.getHealth());
        int selectedHealthV = selectedBodyHealthV + selectedTurretHealthV;
        int defaultHealthV = defaultBodyHealthV + defaultTurretHealthV;

        if(selectedHealthV > defaultHealthV){
            return getValueColorGreen(selectedHealthV - defaultHealthV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Armour is summed the same way as health, so only the net change across body and turret is
     * reported.
     */
    public Spanned armor_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedBodyArmorV = Utils.getIntValue(selectedVehicleBody.getArmor());
        int defaultBodyArmorV = Utils.getIntValue(defaultVehicleBody.getArmor());
        int selectedTurretArmorV = Utils.getIntValue(selectedVehicleTurret.getArmor());
        int defaultTurretArmorV = Utils.getIntValue(defaultVehicleTurret.getArmor());
        int selectedArmorV = selectedBodyArmorV + selectedTurretArmorV;
        int defaultArmorV = defaultBodyArmorV + defaultTurretArmorV;


        if(selectedArmorV > defaultArmorV){
            return getValueColorGreen(selectedArmorV - defaultArmorV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Compares a two-number turret interval written as "first second", and returns "(x,y)" with
     * each half coloured on its own. Every invalid input falls back to white "(0,0)".
     */
    public Spanned crossScaleInterval_() {

        if(defaultGradeFlag){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String selectedCrossScaleInterval = selectedVehicleTurret.getCrossScaleInterval();
        if(selectedCrossScaleInterval == null || "".equals(selectedCrossScaleInterval)){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String defaultCrossScaleInterval = defaultVehicleTurret.getCrossScaleInterval();

        if(defaultCrossScaleInterval == null
                || "".equals(defaultCrossScaleInterval)){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }


        // String.split(" ") needs exactly two tokens. "5  10" with two spaces splits into "5", "",
        // "10", which is three tokens, so it gets the neutral result.
        String[] selectedCrossScaleIntervalArray = selectedCrossScaleInterval.split(" ");
        if(selectedCrossScaleIntervalArray == null
                || selectedCrossScaleIntervalArray.length != 2){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String[] defaultCrossScaleIntervalArray = defaultCrossScaleInterval.split(" ");
        if(defaultCrossScaleIntervalArray == null
                || defaultCrossScaleIntervalArray.length != 2){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String selectFirst = selectedCrossScaleIntervalArray[0];
        String selectSecond = selectedCrossScaleIntervalArray[1];
        int selectFirstV = Utils.getIntValue(selectFirst);
        int selectSecondV = Utils.getIntValue(selectSecond);

        String defautFirst = defaultCrossScaleIntervalArray[0];
        String defaultSecond = defaultCrossScaleIntervalArray[1];
        int defautFirstV = Utils.getIntValue(defautFirst);
        int defaultSecondV = Utils.getIntValue(defaultSecond);

        // A higher first value is red and a lower one is #00ffff. The second value is red when
        // higher, #00ffff when lower and white when equal. The inner checks repeat the outer
        // condition, so only the second value chooses among them. Example: selected "10 30"
        // against default "8 35" gives red "2" and #00ffff "-5", shown as "(2,-5)".
        if(selectFirstV > defautFirstV){
            if(selectFirstV > defautFirstV
                    && selectSecondV > defaultSecondV){
                // This takes the int overload, so a positive difference shows with no "+".
                return getValueColor("ff0000", (selectFirstV - defautFirstV), "ff0000", (selectSecondV - defaultSecondV));
            }else if(selectFirstV > defautFirstV
                    && selectSecondV < defaultSecondV){
                return getValueColor("ff0000", (selectFirstV - defautFirstV), "00ffff", (selectSecondV - defaultSecondV));
            }else{
                return getValueColor("ff0000", (selectFirstV - defautFirstV), "ffffff", (selectSecondV - defaultSecondV));
            }
        }else if(selectFirstV < defautFirstV){
            if(selectFirstV < defautFirstV
                    && selectSecondV > defaultSecondV){
                return getValueColor("00ffff", ""+(selectFirstV - defautFirstV), "ff0000", ""+(selectSecondV - defaultSecondV));
            }else if(selectFirstV < defautFirstV
                    && selectSecondV < defaultSecondV){
                return getValueColor("00ffff", ""+(selectFirstV - defautFirstV), "00ffff", ""+(selectSecondV - defaultSecondV));
            }else{
                return getValueColor("00ffff", ""+(selectFirstV - defautFirstV), "ffffff", ""+(selectSecondV - defaultSecondV));
            }
        }else{
            // When the first values are equal, both halves are white even if the second values
            // differ. For example, "8 30" against "8 35" shows a white "(0,-5)".
            return getValueColor("ffffff", (selectFirstV - defautFirstV), "ffffff", (selectSecondV - defaultSecondV));
        }

    }

    /**
     * The same inverted colouring as crossScaleByFire_, but with two decimals. Selected 0.5
     * against 0.75 gives "(-0.25)".
     */
    public Spanned crossScaleByMove_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        double selectedCrossScaleByMoveV = Utils.getDoubleValue(selectedVehicleTurret.getCrossScaleByMove());
        double defaultCrossScaleByMoveV = Utils.getDoubleValue(defaultVehicleTurret.getCrossScaleByMove());

        if(selectedCrossScaleByMoveV < defaultCrossScaleByMoveV){
            return getValueColorGreen(sub(selectedCrossScaleByMoveV, defaultCrossScaleByMoveV, 2));
        }else if(selectedCrossScaleByMoveV > defaultCrossScaleByMoveV){
            return getValueColorRed("+"+sub(selectedCrossScaleByMoveV, defaultCrossScaleByMoveV, 2));
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Only a faster turret yaw speed is reported. A slower one shows "(+0)".
     */
    public Spanned weaponYawSpeed_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedWeaponYawSpeedV = Utils.getIntValue(selectedVehicleTurret.getWeaponYawSpeed());

        int defaultWeaponYawSpeedV = Utils.getIntValue(defaultVehicleTurret.getWeaponYawSpeed());

        if(selectedWeaponYawSpeedV > defaultWeaponYawSpeedV){
            return getValueColorGreen(selectedWeaponYawSpeedV - defaultWeaponYawSpeedV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Same parsing and fallbacks as crossScaleInterval_, but the colours are different. A higher
     * first value is red and a lower one #00ffff. A higher second value is #00ffff and a lower one
     * red. Positive halves get an explicit "+".
     */
    public Spanned weaponPitchInterval_() {

        if(defaultGradeFlag){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String selectedWeaponPitchInterval = selectedVehicleTurret.getWeaponPitchInterval();
        if(selectedWeaponPitchInterval == null || "".equals(selectedWeaponPitchInterval)){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String defaultWeaponPitchInterval = defaultVehicleTurret.getWeaponPitchInterval();

        if(defaultWeaponPitchInterval == null
                || "".equals(defaultWeaponPitchInterval)){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }


        String[] selectedWeaponPitchIntervalArray = selectedWeaponPitchInterval.split(" ");
        if(selectedWeaponPitchIntervalArray == null
                || selectedWeaponPitchIntervalArray.length != 2){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String[] defaultWeaponPitchIntervalArray = defaultWeaponPitchInterval.split(" ");
        if(defaultWeaponPitchIntervalArray == null
                || defaultWeaponPitchIntervalArray.length != 2){
            return getValueColor("ffffff", 0, "ffffff", 0);
        }

        String selectFirst = selectedWeaponPitchIntervalArray[0];
        String selectSecond = selectedWeaponPitchIntervalArray[1];
        int selectFirstV = Utils.getIntValue(selectFirst);
        int selectSecondV = Utils.getIntValue(selectSecond);

        String defautFirst = defaultWeaponPitchIntervalArray[0];
        String defaultSecond = defaultWeaponPitchIntervalArray[1];
        int defautFirstV = Utils.getIntValue(defautFirst);
        int defaultSecondV = Utils.getIntValue(defaultSecond);

        // Example: selected "-10 20" against default "-8 15" falls in the lower-first branch and
        // gives #00ffff "-2" and #00ffff "+5", shown as "(-2,+5)".
        if(selectFirstV > defautFirstV){
            if(selectSecondV > defaultSecondV){
                return getValueColor("ff0000", "+"+(selectFirstV - defautFirstV), "00ffff", "+"+(selectSecondV - defaultSecondV));
            }else if(selectSecondV < defaultSecondV){
                return getValueColor("ff0000", "+"+(selectFirstV - defautFirstV), "ff0000", ""+(selectSecondV - defaultSecondV));
            }else{
                return getValueColor("ff0000", "+"+(selectFirstV - defautFirstV), "ffffff", ""+(selectSecondV - defaultSecondV));
            }
        }else if(selectFirstV < defautFirstV){
            if(selectSecondV > defaultSecondV){
                return getValueColor("00ffff", ""+(selectFirstV - defautFirstV), "00ffff", "+"+(selectSecondV - defaultSecondV));
            }else if(selectSecondV < defaultSecondV){
                return getValueColor("00ffff", ""+(selectFirstV - defautFirstV), "ff0000", ""+(selectSecondV - defaultSecondV));
            }else{
                return getValueColor("00ffff", ""+(selectFirstV - defautFirstV), "ffffff", ""+(selectSecondV - defaultSecondV));
            }
        }else{
            // Unlike crossScaleInterval_, an equal first value still lets the second value be
            // coloured. "-8 20" against "-8 15" shows a white "0" and a #00ffff "+5".
            if(selectSecondV > defaultSecondV){
                return getValueColor("ffffff", ""+(selectFirstV - defautFirstV), "00ffff", "+"+(selectSecondV - defaultSecondV));
            }else if(selectSecondV < defaultSecondV){
                return getValueColor("ffffff", ""+(selectFirstV - defautFirstV), "ff0000", ""+(selectSecondV - defaultSecondV));
            }else{
                return getValueColor("ffffff", ""+(selectFirstV - defautFirstV), "ffffff", ""+(selectSecondV - defaultSecondV));
            }
        }
    }

    /**
     * Spot value is read from the turret. Only an increase is shown.
     */
    public Spanned spotValue_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedSpotValueV = Utils.getIntValue(selectedVehicleTurret.getSpotValue());
        int defaultSpotValueV = Utils.getIntValue(defaultVehicleTurret.getSpotValue());

        if(selectedSpotValueV > defaultSpotValueV){
            return getValueColorGreen(selectedSpotValueV - defaultSpotValueV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Maximum and minimum scope are compared separately, and each one reports only its own
     * increase.
     */
    public Spanned spotMaxScope_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedSpotMaxScopeV = Utils.getIntValue(selectedVehicleTurret.getSpotMaxScope());
        int defaultSpotMaxScopeV = Utils.getIntValue(defaultVehicleTurret.getSpotMaxScope());

        if(selectedSpotMaxScopeV > defaultSpotMaxScopeV){
            return getValueColorGreen(selectedSpotMaxScopeV - defaultSpotMaxScopeV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * A larger minimum scope takes the coloured gain branch just like the maximum does.
     */
    public Spanned spotMinScope_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedSpotMinScopeV = Utils.getIntValue(selectedVehicleTurret.getSpotMinScope());
        int defaultSpotMinScopeV = Utils.getIntValue(defaultVehicleTurret.getSpotMinScope());

        if(selectedSpotMinScopeV > defaultSpotMinScopeV){
            return getValueColorGreen(selectedSpotMinScopeV - defaultSpotMinScopeV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Hidden value comes from the body, not the turret. Only an increase is shown.
     */
    public Spanned hiddenValue_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedHiddenValueV = Utils.getIntValue(selectedVehicleBody.getHiddenValue());
        int defaultHiddenValueV = Utils.getIntValue(defaultVehicleBody.getHiddenValue());

        if(selectedHiddenValueV > defaultHiddenValueV){
            return getValueColorGreen(selectedHiddenValueV - defaultHiddenValueV);
        }else{
            return getValueColorWhite(0);
        }

    }

    /**
     * Both branches return the same white "(+0)", so this label never reflects the parts.
     */
    public Spanned hiddenByMove_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }else{
            return getValueColorWhite(0);
        }

    }

    /**
     * Mass is converted with VehicleGradeDataValueUtil.getChassisMass rather than
     * Utils.getIntValue. After that, the usual gain-only comparison applies.
     */
    public Spanned chassisMass_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedChassisMassV = VehicleGradeDataValueUtil.getChassisMass(selectedVehicleBody.getChassisMass());
        int defaultChassisMassV = VehicleGradeDataValueUtil.getChassisMass(defaultVehicleBody.getChassisMass());

        if(selectedChassisMassV > defaultChassisMassV){
            return getValueColorGreen(selectedChassisMassV - defaultChassisMassV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Only an engine with a higher top speed produces a coloured difference.
     */
    public Spanned maxSpeed_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedMaxSpeedV = Utils.getIntValue(selectedVehicleEngine.getMaxSpeed());
        int defaultMaxSpeedV = Utils.getIntValue(defaultVehicleEngine.getMaxSpeed());

        if(selectedMaxSpeedV > defaultMaxSpeedV){
            return getValueColorGreen(selectedMaxSpeedV - defaultMaxSpeedV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Acceleration is the engine value plus the track value on each side. For example, selected 10
     * plus 5 against default 8 plus 5 gives "(+2)".
     */
    public Spanned accelerate_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedEngineAccelerateV = Utils.getIntValue(selectedVehicleEngine.getAccelerate());
        int defaultEngineAccelerateV = Utils.getIntValue(defaultVehicleEngine.getAccelerate());
        int selectedTrackAccelerateV = Utils.getIntValue(selectedVehicleTrack.getAccelerate());

        int defaultTrackAccelerateV = Utils.getIntValue(defaultVehicleTrack.getAccelerate());


        int selectedAccelerateV = selectedEngineAccelerateV + selectedTrackAccelerateV;
        int defaultAccelerateV = defaultEngineAccelerateV + defaultTrackAccelerateV;

        if(selectedAccelerateV > defaultAccelerateV){
            return getValueColorGreen(selectedAccelerateV - defaultAccelerateV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Shows the difference as a percentage from NumberFormat.getPercentInstance, which follows the
     * default locale. A higher rate is red with "+" and a lower one is #00ffff. Example: 0.35
     * against 0.20 goes through sub to "0.15", which formats as "15%" and is shown as "(+15%)".
     */
    public Spanned fireRate_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        double selectedFireRateV = Utils.getDoubleValue(selectedVehicleEngine.getFireRate());
        double defaultFireRateV = Utils.getDoubleValue(defaultVehicleEngine.getFireRate());

        if(selectedFireRateV > defaultFireRateV){
            String     result     = sub(selectedFireRateV, defaultFireRateV, 2);

            double resultDoubleV = 0;
            // If sub's text cannot be parsed, the message is printed to standard error and 0 is
            // used, so the label reads "0%".
            try {
                resultDoubleV = Double.valueOf(result);
            } catch (NumberFormatException e) {
                System.err.println("" + e.getMessage());
            }

            return getValueColorRed("+"+NumberFormat.getPercentInstance().format(resultDoubleV));
        }else if(selectedFireRateV < defaultFireRateV){
            String result = sub(selectedFireRateV, defaultFireRateV, 2);

            double resultDoubleV = 0;
            try {
                resultDoubleV = Double.valueOf(result);
            } catch (NumberFormatException e) {
                System.err.println(""+e.getMessage());
            }

            // For a decrease, sub keeps the minus sign, so 0.20 against 0.35 becomes "-15%". The
            // String overload then wraps it with no extra sign.
            return getValueColorGreen(
                    ""+NumberFormat.getPercentInstance().format(
                            resultDoubleV
                    )
            );

        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Only a higher track damage value is reported, as a plus-prefixed integer gain.
     */
    public Spanned trackDamageValue_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedTrackDamageValueV = Utils.getIntValue(selectedVehicleTrack.getTrackDamageValue());
        int defaultTrackDamageValueV = Utils.getIntValue(defaultVehicleTrack.getTrackDamageValue());

        if(selectedTrackDamageValueV > defaultTrackDamageValueV){
            return getValueColorGreen(selectedTrackDamageValueV - defaultTrackDamageValueV);
        }else{
            return getValueColorWhite(0);
        }
    }

    /**
     * Same gain-only rule as trackDamageValue_, applied to the track's destroy value.
     */
    public Spanned trackDestroyValue_() {

        if(defaultGradeFlag){
            return getValueColorWhite(0);
        }

        int selectedTrackDestroyValueV = Utils.getIntValue(selectedVehicleTrack.getTrackDestroyValue());
        int defaultTrackDestroyValueV = Utils.getIntValue(defaultVehicleTrack.getTrackDestroyValue());

        if(selectedTrackDestroyValueV > defaultTrackDestroyValueV){
            return getValueColorGreen(selectedTrackDestroyValueV - defaultTrackDestroyValueV);
        }else{
            return getValueColorWhite(0);
        }

    }

    /**
     * Subtracts through BigDecimal and rounds the result to pointNum decimals with HALF_DOWN.
     * toString keeps trailing zeros, so a scale of 2 gives "0.20" rather than "0.2". new
     * BigDecimal(double) takes the exact binary values. For sub(0.3, 0.1, 1), the difference is
     * about 0.19999999999999998 and rounds to "0.2". Negative differences keep their minus sign,
     * and callers depend on this.
     */
    public String sub(double v1, double v2, int pointNum) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return new BigDecimal(b1.subtract(b2).doubleValue()).setScale(pointNum, BigDecimal.ROUND_HALF_DOWN).toString();
    }

}
