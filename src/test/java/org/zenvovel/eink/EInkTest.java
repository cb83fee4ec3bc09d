/*
 * Checks the e-ink behaviour for each device family: screen detection and the user's override, the
 * fast modes entered for page-turn animations, the GL16 mode set before a full refresh on a Nook,
 * the changes to the animator's timing, and front-light levels expressed as percentages. The
 * device is switched by setting Build values, which DeviceType reads afresh on every call.
 */
package org.zenvovel.eink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.EinkManager;
import android.os.NookEpd;
import android.os.enote.ENoteSetting;
import android.view.View;


import com.artatech.inkbooksdk.InkBookSDK;
import com.onyx.android.sdk.api.device.FrontLightController;
import com.onyx.android.sdk.api.device.epd.EpdController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EInkTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Only the manufacturer and model change; Build.DEVICE keeps whatever value it has.
	 */
	private static void device(String manufacturer, String model) {
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(model);
	}

	private boolean screenIsEInk(String manufacturer) {
		device(manufacturer, "Note Air");
		// Clears the cached options through reflection so that the next instance is built for the
		// newly set device.
		ReflectionHelpers.setStaticField(EInkOptions.class, "_instance", null);
		return EInkOptions.instance(context).screenIsEInk.getValue();
	}

	private static Animator configuredAnimator() {
		// A 300 ms animator; the tests read back the duration and start delay that
		// configureWaveAnimator leaves on it.
		final Animator animator = ValueAnimator.ofInt(0, 1).setDuration(300);
		EInkUtil.configureWaveAnimator(animator);
		return animator;
	}

	@Test
	public void detectsEInkScreenUnlessTheUserSaysOtherwise() {
		// "ONYX" with "Note Air" matches ONYX_OTHER, which is e-ink, while "Google" gives GENERIC.
		// A stored value then wins over detection, whichever way it points.
		assertTrue(screenIsEInk("ONYX"));
		assertFalse(screenIsEInk("Google"));
		EInkOptions.instance(context).screenIsEInk.setValue(true);
		assertTrue(screenIsEInk("Google"));
		EInkOptions.instance(context).screenIsEInk.setValue(false);
		assertFalse(screenIsEInk("ONYX"));
	}

	@Test
	public void onyxEntersFastModeForAnimationsOnlyWhenItWasOff() {
		device("ONYX", "Livingstone");
		assertTrue(EInkUtil.supportsAnimationUpdate());
		// Passing no view is enough on Onyx, which enters fast mode at once.
		final EInkUtil.AnimationUpdate update = EInkUtil.prepareAnimationUpdate(null);
		assertTrue(EpdController.isInFastMode());
		update.finish();
		assertFalse(EpdController.isInFastMode());
		final int changes = EpdController.modeChanges;
		// A second finish must not change the mode again, so the mode-change count must stay the
		// same.
		update.finish();
		assertEquals(changes, EpdController.modeChanges);

		EpdController.applyApplicationFastMode("other", true, true);
		// When another app has already turned fast mode on, no update is returned and fast mode is
		// left on.
		assertNull(EInkUtil.prepareAnimationUpdate(null));
		assertTrue(EpdController.isInFastMode());
		EpdController.applyApplicationFastMode("other", false, true);
		// Onyx shortens the 300 ms animation to 200 ms.
		assertEquals(200, configuredAnimator().getDuration());
	}

	@Test
	public void viwoodsSwitchesToFastRefresh() {
		// "AiPaper Reader" normalizes to "aipaperreader" and matches VIWOODS_AIPAPER_READER.
		device("Viwoods", "AiPaper Reader");
		final ENoteSetting settings = ENoteSetting.getInstance();
		assertTrue(EInkUtil.supportsAnimationUpdate());
		settings.setCurrRealEpdMode(0);
		assertNotNull(EInkUtil.prepareAnimationUpdate(null));
		// Both the animation update and enableFastRefreshMode are expected to set mode 4, and the
		// animator to gain a 100 ms start delay.
		assertEquals(4, settings.currRealEpdMode);
		settings.setCurrRealEpdMode(0);
		EInkUtil.enableFastRefreshMode();
		assertEquals(4, settings.currRealEpdMode);
		assertEquals(100, configuredAnimator().getStartDelay());
	}

	@Test
	public void moaanUsesDu4ModeAndRestoresTheFormerOne() {
		device("Moaan", "InkPalm Plus");
		final EinkManager manager = new EinkManager();
		// Serves the EinkManager as the "eink" system service to views built on this context.
		final Context eInkContext = new ContextWrapper(context) {
			@Override
			public Object getSystemService(String name) {
				return "eink".equals(name) ? manager : super.getSystemService(name);
			}
		};
		assertTrue(EInkUtil.supportsAnimationUpdate());
		// Without a view there is no context to reach the manager through, so no update is made.
		assertNull(EInkUtil.prepareAnimationUpdate(null));
		final EInkUtil.AnimationUpdate update = EInkUtil.prepareAnimationUpdate(new View(eInkContext));
		// Mode "15" is expected during the animation, and "1" after finish.
		assertEquals("15", manager.getMode());
		update.finish();
		assertEquals("1", manager.getMode());
	}

	@Test
	public void nookGetsGl16BeforeAFullRefreshAndPlainDevicesGetNothing() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The model "NOOK" does not contain "nook12", so it matches the catch-all NOOK entry.
		device("BarnesAndNoble", "NOOK");
		NookEpd.mode = 0;
		EInkUtil.prepareSingleFullRefresh(activity);
		// The 2 here equals Nook2Util's GL16 mode, applied to the activity's decor view.
		assertEquals(2, NookEpd.mode);
		assertEquals(activity.getWindow().getDecorView(), NookEpd.view);

		device("Google", "Pixel");
		NookEpd.mode = 0;
		ENoteSetting.getInstance().setCurrRealEpdMode(0);
		EInkUtil.prepareSingleFullRefresh(activity);
		EInkUtil.enableFastRefreshMode();
		// On a GENERIC device, neither the Nook mode nor the Viwoods mode changes, no update is
		// made, and the animator keeps 300 ms with no delay.
		assertEquals(0, NookEpd.mode);
		assertEquals(0, ENoteSetting.getInstance().currRealEpdMode);
		assertFalse(EInkUtil.supportsAnimationUpdate());
		assertNull(EInkUtil.prepareAnimationUpdate(new View(context)));
		assertEquals(300, configuredAnimator().getDuration());
		assertEquals(0, configuredAnimator().getStartDelay());
	}

	@Test
	public void inkBookLightIsSetAndReadInPercent() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(InkBookUtil.brightnessControlIsAvailable(activity));
		// The expected values fit a 0 to 255 scale with rounding: 50% gives 128, 25% gives 64, and
		// 128 reads back as 50%.
		InkBookUtil.setBrightness(50, activity);
		assertEquals(128, InkBookSDK.Companion.getBrightness(activity));
		assertEquals(50, InkBookUtil.getBrightness(activity));
		InkBookUtil.setTemperature(25, activity);
		assertEquals(64, InkBookSDK.Companion.getTemperature(activity));
		InkBookSDK.Companion.setTemperature(activity, 128);
		assertEquals(50, InkBookUtil.getTemperature(activity));
	}

	@Test
	public void onyxFrontLightIsAPercentOfTheDeviceRange() {
		// The percentage maps onto the range from the first to the last listed value: 10 + 50% of
		// (210 - 10) = 110, and 110 reads back as 50.
		FrontLightController.warmValues = new Integer[] {10, 60, 210};
		OnyxUtil.setBacklightLevel(context, 50, true);
		assertEquals(110, FrontLightController.warmValue);
		assertEquals(50, OnyxUtil.getBacklightLevel(context, true));
		FrontLightController.warmValue = 500;
		// Values outside the range read as 100 or 0.
		assertEquals(100, OnyxUtil.getBacklightLevel(context, true));
		FrontLightController.warmValue = 0;
		assertEquals(0, OnyxUtil.getBacklightLevel(context, true));

		// With no list of values, reading gives 50 whatever the stored value is, and setting
		// leaves the value at 7.
		FrontLightController.coldValues = null;
		FrontLightController.coldValue = 7;
		assertEquals(50, OnyxUtil.getBacklightLevel(context, false));
		OnyxUtil.setBacklightLevel(context, 80, false);
		assertEquals(7, FrontLightController.coldValue);
		// A range of zero width (5 to 5) reads as 50, and setting 80% gives 5.
		FrontLightController.coldValues = new Integer[] {5, 5};
		assertEquals(50, OnyxUtil.getBacklightLevel(context, false));
		OnyxUtil.setBacklightLevel(context, 80, false);
		assertEquals(5, FrontLightController.coldValue);
	}
}
