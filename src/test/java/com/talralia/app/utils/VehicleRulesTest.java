package com.talralia.app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.talralia.app.activity.R;
import com.talralia.app.entity.VehicleInfo;
import com.talralia.app.entity.vehicle_.Vehicle;
import com.talralia.app.entity.vehicle_.VehicleBarrel;
import com.talralia.app.entity.vehicle_.VehicleBody;
import com.talralia.app.entity.vehicle_.VehicleEngine;
import com.talralia.app.entity.vehicle_.VehicleTrack;
import com.talralia.app.entity.vehicle_.VehicleTurret;
import com.talralia.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The rules under the vehicle screens: the filters, the G value, the difference colours, the part parser. */
@RunWith(RobolectricTestRunner.class)
public class VehicleRulesTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// The Robolectric application is the context both for the vehicle lists and for reading
		// raw resources.
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theFiltersTakeNationalityTypeOrBoth() {
		// "all" on either side matches every value, and names keep the order getVehicleList
		// returns them in. A pair with no vehicle gives an empty string.
		assertEquals("69式主战坦克 WZ523侦察车 PTL02突击炮", names("cn", "all"));
		assertEquals("PTL02突击炮 M1128机动火炮", names("all", "c"));
		assertEquals("M60A3主战坦克", names("us", "a"));
		assertEquals("", names("us", "b"));
	}

	@Test
	public void theGValueIsTheSixGensTruncatedToOneDecimal() {
		// gen puts total minus 2500 on the barrel and 500 on each of the five other parts, so the
		// six gens sum to total. The totals 4350 and 4490 both show 1.9G.
		assertEquals("1.9G", gen(4350));
		assertEquals("1.9G", gen(4490));
		assertEquals("0.8G", gen(2700));
	}

	@Test
	public void aBetterStatIsCyanAWorseOneRedAndTheBaseWhite() {
		// The first barrel is the one shown and the sixth argument the one compared with. 134
		// against 110 gives (+24) in cyan, 1.9 against 1.5 gives (+0.4) in red, and reload 5800
		// against 6500 is -700, shown as (-0.7) in cyan.
		VehicleBarrel base = barrel("110", "1.5", "6500");
		VehicleBarrel better = barrel("134", "1.9", "5800");
		VehicleGradeDifferenceValueUtil diff = new VehicleGradeDifferenceValueUtil(better, null, null, null, null,
				base, null, null, null, null, false);
		assertColour("(+24)", 0x00ffff, diff.minAttack_());
		assertColour("(+0.4)", 0xff0000, diff.crossScaleByFire_());
		assertColour("(-0.7)", 0x00ffff, diff.reloadTime_());
		// Swapped, attack 110 against 134 shows (+0) in white, and reload 6500 against 5800 shows
		// (+0.7) in red.
		diff = new VehicleGradeDifferenceValueUtil(base, null, null, null, null, better, null, null, null, null, false);
		assertColour("(+0)", 0xffffff, diff.minAttack_());
		assertColour("(+0.7)", 0xff0000, diff.reloadTime_());
		// With the last flag true, even the better barrel's attack shows (+0) in white.
		diff = new VehicleGradeDifferenceValueUtil(better, null, null, null, null, base, null, null, null, null, true);
		assertColour("(+0)", 0xffffff, diff.minAttack_());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theParserSkipsKeysWithNoSetter() throws Exception {
		// Every record's "type" key has no setter on the part classes but VehicleTurret.
		Map<String, Object> parts = ParserVehicleUtils.parserVehiclePart(app, R.raw.part_type69);
		List<VehicleBarrel> barrels = (List<VehicleBarrel>) parts.get("listVehicleBarrel");
		// part_type69 holds three barrels, and values stay strings as read, including the
		// space-separated "4 12" interval.
		assertEquals(3, barrels.size());
		assertEquals("110", barrels.get(0).getMinAttack());
		assertEquals("100mm线膛炮", barrels.get(0).getShapeTextName());
		assertEquals("Turret", ((List<VehicleTurret>) parts.get("listVehicleTurret")).get(0).getType());
		assertEquals("4 12", ((List<VehicleTurret>) parts.get("listVehicleTurret")).get(0).getCrossScaleInterval());
		assertEquals("730", ((List<Vehicle>) parts.get("listVehicle")).get(0).getGen());
	}

	private String names(String nationality, String type) {
		StringBuilder names = new StringBuilder();
		// Joins names with one space and no leading space, so an empty list yields "".
		for (VehicleInfo info : VehicleInfoUtils.getVehicleList(app, nationality, type)) {
			names.append(names.length() > 0 ? " " : "").append(info.getVehicleName());
		}
		return names.toString();
	}

	private static String gen(int total) {
		VehicleBarrel barrel = new VehicleBarrel();
		barrel.setGen(String.valueOf(total - 2500));
		VehicleTurret turret = new VehicleTurret();
		turret.setGen("500");
		VehicleBody body = new VehicleBody();
		body.setGen("500");
		VehicleEngine engine = new VehicleEngine();
		engine.setGen("500");
		VehicleTrack track = new VehicleTrack();
		track.setGen("500");
		Vehicle vehicle = new Vehicle();
		vehicle.setGen("500");
		return new VehicleGradeDataValueUtil(barrel, turret, body, engine, track, vehicle).getGen();
	}

	private static VehicleBarrel barrel(String minAttack, String crossScaleByFire, String reloadTime) {
		VehicleBarrel barrel = new VehicleBarrel();
		barrel.setMinAttack(minAttack);
		barrel.setCrossScaleByFire(crossScaleByFire);
		barrel.setReloadTime(reloadTime);
		return barrel;
	}

	private static void assertColour(String text, int colour, Spanned shown) {
		assertEquals(text, shown.toString());
		// Only the first ForegroundColorSpan is checked and its alpha is masked off, so 0x00ffff
		// matches any opacity. A text with no span throws ArrayIndexOutOfBoundsException.
		assertEquals(colour, shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0].getForegroundColor() & 0xffffff);
	}
}
