/*
 * Robolectric tests that launch MainActivity as the launcher would and check the mode pages,
 * blinking threads, the flash, interstitial timing, the brightness and exit dialogs, and the pro
 * flag. MainActivity keeps its shared state in static fields, so a hook before each test resets
 * that state and a hook after each test stops blinking and waits for the threads to leave. The
 * run() helper moves real time and the main looper forward together, so sleeping threads and
 * queued main-thread work both advance.
 */
package com.dalnovel.colorfulpartyligths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovel.warninglights.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by launch(), which every test that reads the pages must call first.
	 */
	MainActivity activity;

	@Before
	public void resetStatics() {
		// A new activity does not reset these statics, so each test sets them itself to start on
		// mode 1, stopped, with the flash off.
		MainActivity.currentModeId = 1;
		MainActivity.isActive = false;
		MainActivity.flashOn = false;
		MainActivity.flashCounter = 0;
	}

	@After
	public void endBlinkThreads() throws InterruptedException {
		// A blink thread leaves its loop only after its current step, which lasts up to 666 ms here.
		MainActivity.isActive = false;
		// 700 ms is longer than the longest step, so blinkThreads() in the next test does not
		// count a thread left over from this one.
		Thread.sleep(700);
	}

	void launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() carries the activity through create, start and resume, so the pages and their
		// views exist when this returns.
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	void run(int ms) throws InterruptedException {
		// Integer division gives the number of rounds: run(250) does 5 rounds of 50 ms, and
		// anything under 50 does none.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	ModeFragment mode(int modeId) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Mode ids 1 to 7 map to positions 0 to 6. getItem returns the adapter's own array entry,
		// so this is the fragment the pager shows.
		return (ModeFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(modeId - 1);
	}

	View view(int id) {
		// Looks the id up in the view of the page for the current mode.
		return mode(MainActivity.currentModeId).getView().findViewById(id);
	}

	CameraManager addCamera() {
		// This must come before launch(), because onCreate reads the flash feature and the
		// FlashController constructor reads the camera list.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CAMERA_SERVICE);
		shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		return cameras;
	}

	int blinkThreads() {
		int threads = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(ModeFragment.class.getName() + "$") && frame.getMethodName().equals("run")) {
					threads++;
					break;
				}
		return threads;
	}

	/** A page whose setup() takes a while, as on a slow device. */
	public static class SlowSetupMode extends BlueMode {
		@Override
		public void setup() {
			try {
				// The delay comes before super.setup(), so the test can check that blinking does
				// not wait for setup to finish.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			super.setup();
		}
	}

	boolean torchTurnsOn(CameraManager cameras) throws InterruptedException {
		// A step lasts 200 ms, so the torch has been set once this first wait is over.
		run(250);
		// This polls up to 20 more times at 50 ms each, so the torch has about 1250 ms in all to
		// come on.
		for (int i = 0; i < 20 && !shadowOf(cameras).getTorchMode("0"); i++)
			run(50);
		return shadowOf(cameras).getTorchMode("0");
	}

	@Test
	public void startShowsSevenModesInOrderWithBlueAnimating() {
		launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		for (int i = 1; i <= 7; i++)
			assertEquals(i, mode(i).modeId);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(1, MainActivity.currentModeId);
		// The window must be in full-screen mode from launch.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ModeFragment blue = mode(1);
		assertEquals("Blue", blue.modeName);
		assertTrue(blue.lightView.getBackground() instanceof AnimationDrawable);
		assertTrue(blue.frameAnimation.isRunning());
		// The light view's width equals the shorter screen side.
		assertEquals(Math.min(MainActivity.screenWidth, MainActivity.screenHeight), blue.lightView.getLayoutParams().width);
	}

	@Test
	public void currentPageBlinksFromItsCreationEvenWhenSetupIsSlow() throws InterruptedException {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A plain FragmentActivity holds only this one page, and commitNow adds it at once, so any
		// blink thread found belongs to it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SlowSetupMode()).commitNow();
		run(100);
		assertEquals(1, blinkThreads());
	}

	@Test
	public void swipingMakesTheModeCurrentToastsItsNameAndKeepsBlinking() {
		launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(1, false);
		// Position 2 is mode id 3, Lava. Moving without smooth scrolling lets idling the looper
		// finish the page change.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, MainActivity.currentModeId);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Lava", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
		assertEquals(Gravity.TOP, toast.getGravity());
		assertTrue(MainActivity.isActive);
		assertTrue(mode(3).frameAnimation.isRunning());
	}

	@Test
	public void playTogglesBlinkingAndStopRestoresTheRadialBackground() throws InterruptedException {
		launch();
		View background = view(R.id.my_view);
		run(100);
		// Just after launch the page is blinking, and at this moment the background is black.
		assertEquals(Color.BLACK, ((ColorDrawable) background.getBackground()).getColor());
		view(R.id.fab1).performClick();
		assertFalse(MainActivity.isActive);
		assertFalse(mode(1).frameAnimation.isRunning());
		// Stopping the blinking puts the radial gradient back.
		assertTrue(background.getBackground() instanceof GradientDrawable);
		view(R.id.fab1).performClick();
		assertTrue(MainActivity.isActive);
		assertTrue(mode(1).frameAnimation.isRunning());
		run(100);
		assertTrue(background.getBackground() instanceof ColorDrawable);
		// The thread of the first play wakes at 200 ms and must leave, so one thread blinks.
		run(200);
		assertEquals(1, blinkThreads());
	}

	@Test
	public void speedSliderSetsTheStepTime() {
		launch();
		((SeekBar) view(R.id.seekBar)).setProgress(9);
		// Slider progress 9 must give a 666 ms step, the longest step the after-test wait allows
		// for.
		assertEquals(666, mode(1).durationScale);
	}

	@Test
	public void brightnessDialogSetsTheWindowBrightness() {
		launch();
		view(R.id.fab3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(dialog).getItems().length);
		// Clicking the third of the four items must set the window brightness to 0.3.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void tappingTheBackgroundWhileBlinkingHidesAndShowsTheControls() {
		launch();
		// The page is blinking after launch, so this tap hides the controls and a second tap shows
		// them again.
		view(R.id.my_view).performClick();
		assertEquals(View.INVISIBLE, view(R.id.fab1).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.fab3).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.seekBar).getVisibility());
		view(R.id.my_view).performClick();
		assertEquals(View.VISIBLE, view(R.id.fab1).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imageView).getVisibility());
	}

	@Test
	public void flashFollowsTheBlinkPatternAndGoesOffWhenSwitchedOffOrBlinkingStops() throws InterruptedException {
		CameraManager cameras = addCamera();
		launch();
		assertTrue(MainActivity.flashBlinkEnabled);
		View flash = activity.findViewById(R.id.flash);
		flash.performClick();
		assertTrue(MainActivity.flashOn);
		assertTrue(torchTurnsOn(cameras));
		flash.performClick();
		assertFalse(MainActivity.flashOn);
		// The torch goes off at once, because the flash button's click handler calls turnOff.
		assertFalse(shadowOf(cameras).getTorchMode("0"));
		flash.performClick();
		assertTrue(torchTurnsOn(cameras));
		view(R.id.fab1).performClick();
		// 300 ms is longer than one 200 ms step, so a blink thread still running would have
		// switched the torch by now.
		run(300);
		assertFalse(shadowOf(cameras).getTorchMode("0"));
	}

	@Test
	public void playWaitsForTheInterstitialOnceTheIntervalHasPassed() {
		launch();
		// A lastAdTime of 0 means the ad interval has long passed, so the next action shows an
		// interstitial.
		MainActivity.lastAdTime = 0;
		view(R.id.fab1).performClick();
		assertTrue(MainActivity.isActive);
		shadowOf(Looper.getMainLooper()).idle();
		// The click does not stop the blinking at once. It stops only when idling delivers the
		// close that InterstitialAd.show() posts.
		assertFalse(MainActivity.isActive);
		// show() clears the loaded flag, so true here means a new ad was loaded after the one
		// shown.
		assertTrue(MainActivity.interstitialAd.isLoaded());
		view(R.id.fab1).performClick();
		assertTrue(MainActivity.isActive);
	}

	@Test
	public void brightnessDialogOpensWhenTheInterstitialCloses() {
		launch();
		MainActivity.lastAdTime = 0;
		view(R.id.fab3).performClick();
		// The dialog waits for the ad to close, and the close has not run yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void proUserGetsNoInterstitial() {
		launch();
		new ProStatus(activity).setPro(true);
		MainActivity.lastAdTime = 0;
		view(R.id.fab1).performClick();
		// A pro user gets no ad, so the click stops the blinking at once. The loaded ad is never
		// shown, so it stays loaded.
		assertFalse(MainActivity.isActive);
		assertTrue(MainActivity.interstitialAd.isLoaded());
	}

	@Test
	public void backOpensTheExitDialogWithItsThreeButtons() {
		launch();
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());
		// The "no" button closes the dialog and leaves the activity running.
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.more_apps).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// "More apps" opens the developer page with a view intent.
		assertTrue(page.getDataString().contains("developer"));

		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void proFlagIsStoredAndReadFromDefaultPreferences() {
		launch();
		ProStatus pro = new ProStatus(activity);
		pro.setPro(true);
		assertTrue(pro.isPro());
		pro.setPro(false);
		assertFalse(pro.isPro());
		// A value written straight to the "isFull" key is what isPro reads, so the flag is not
		// held anywhere else.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isFull", true).commit();
		assertTrue(pro.isPro());
	}
}
