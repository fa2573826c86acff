/*
 * Lava light mode, with mode id 3. setup() sets two equal 200 ms steps for the blink loop, with
 * the flash off on the first step and on for the second. It sizes the light image from the shorter
 * screen side and starts the lava frame animation.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dalnovel.warninglights.R;

public class LavaMode extends ModeFragment {
	
	public LavaMode(){
		super();
		
		modeId = 3;
	}
	
	@Override
	public void setup(){
		int red = Color.rgb(255, 0, 0);
		int green = Color.rgb(127, 255, 0);
		int yellow = Color.rgb(255, 255, 0);
		int blue = Color.rgb(255, 127, 0);
		int purple = Color.rgb(190, 0, 191);
		
		colors =  new int[] {Color.BLACK, Color.BLACK};
		durations = new double[] {1.0, 1.0};
		blinkPattern = new int[] {0, 1};
		
		this.durationScale = 200;
		
		modeName = getString(R.string.lava);
		 
		lightView = (ImageView)getView().findViewById(R.id.imageView);
		 lightView.setBackgroundResource(R.drawable.anim_frame_lava);
		 
		 int w = Math.min(MainActivity.screenWidth, MainActivity.screenHeight);
		 lightView.getLayoutParams().width = w;
		 // Example: with a shorter side of 720, the image is 720 wide and 1224 high.
		 lightView.getLayoutParams().height = (int)(w*1.7);
		 
		 frameAnimation = (AnimationDrawable) lightView.getBackground();
		 frameAnimation.start();
	}
}
