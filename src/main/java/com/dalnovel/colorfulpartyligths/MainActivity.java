package com.dalnovel.colorfulpartyligths;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalnovel.warninglights.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hosts the mode pages in a pager and holds the state they share: screen size, the current mode,
 * blinking, the flash and the interstitial ad.
 */
public class MainActivity extends FragmentActivity {

	/** At least this long passes between two interstitials, in ms. */
	static final long AD_INTERVAL = 60 * 1000;

	public static int screenWidth;
	public static int screenHeight;
	public static int dialogWidth;

	public static int currentModeId = 1;
	public static boolean isActive = false;

	public static boolean flashOn = false;
	public static boolean flashBlinkEnabled = false;
	public static int flashCounter = 0;
	public static FlashController flashController;

	public static InterstitialAd interstitialAd;
	public static long lastAdTime;
	static ProStatus proStatus;

	View flashButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		dialogWidth = Math.min(screenWidth, screenHeight) * 4 / 5;

		flashController = new FlashController(this);
		flashBlinkEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		flashButton = findViewById(R.id.flash);
		showFlashState();
		flashButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				flashOn = !flashOn;
				if (!flashOn)
					flashController.turnOff();
				showFlashState();
			}
		});

		proStatus = new ProStatus(this);
		interstitialAd = new InterstitialAd(this);
		// The first interval runs from the start, so no ad shows while the pages are set up.
		lastAdTime = System.currentTimeMillis();
		loadInterstitialTest();

		final Fragment[] modes = {new BlueMode(), new EsmeraldMode(), new LavaMode(), new PurpleMode(),
				new RedMode(), new SapphireMode(), new YellowMode()};
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return modes[position];
			}

			@Override
			public int getCount() {
				return modes.length;
			}
		});
	}

	void showFlashState() {
		flashButton.setBackgroundColor(flashOn ? Color.YELLOW : Color.GRAY);
	}

	@Override
	public void onBackPressed() {
		new ExitDialog(this).show();
	}

	/**
	 * Shows the interstitial if one is loaded, the user is not pro and AD_INTERVAL has passed since
	 * lastAdTime. Returns whether it was shown.
	 */
	public static boolean showInterstitialIfReady() {
		if (!proStatus.isPro() && interstitialAd.isLoaded()
				&& System.currentTimeMillis() - lastAdTime >= AD_INTERVAL) {
			interstitialAd.show();
			return true;
		}
		return false;
	}

	public static void loadInterstitialTest() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
