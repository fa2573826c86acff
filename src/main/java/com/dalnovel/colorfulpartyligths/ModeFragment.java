/*
 * Base fragment for one light mode. Subclasses fill colors, durations, blinkPattern and
 * durationScale in setup(), and startBlink() runs a background thread that steps through these
 * arrays. The thread fades the shared background view to each color and switches the flash through
 * MainActivity.flashController. Blinking state is kept in statics shared by every mode:
 * MainActivity.isActive turns blinking on or off, MainActivity.currentModeId picks the one mode
 * allowed to blink, and blinkRun lets only the newest thread go on. onActivityCreated runs
 * setup(), starts blinking for the current mode and wires the speed bar, play button and
 * brightness button. setUserVisibleHint moves blinking and the tap handler over to a mode when it
 * becomes visible.
 */
package com.dalnovel.colorfulpartyligths;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovel.colorfulpartyligths.util.AppUtils;
import com.dalnovel.warninglights.R;
import com.google.android.gms.ads.AdListener;

public class ModeFragment extends Fragment{
	
	LinearLayout fabPlay;
	LinearLayout fabBrightness;
	
	ImageView lightView;
	SeekBar speedBar;
	
	 boolean visible = false;
	 /**
	  * 1 means the buttons and light image are shown and 3 means they are hidden; the tap handler
	  * in setupToggle moves between these, and from 2 it hides only the light image.
	  */
	 int menuState = 1;
	 /**
	  * Each subclass constructor sets its own value.
	  */
	 int modeId = 1;
	 boolean panelHidden = false;
	 
	 AnimationDrawable frameAnimation = null;
	 Animation animation = null;
	 
	String modeName;
	/**
	 * Each entry is multiplied by durationScale to give that step's time in ms. Both arrays are
	 * indexed with the same index as colors, so they must be at least as long.
	 */
	protected double[] durations;
	protected int[] blinkPattern;
	
	/**
	 * Subclasses start it at 200; the speed bar replaces it through setSpeed while the blink
	 * thread keeps reading it.
	 */
	protected int durationScale; // ms
	
	/**
	 * One view shared by all modes; every setupToggle call points it at the calling fragment's
	 * my_view.
	 */
	protected static View sharedView = null;
	/** Counts startBlink calls in every mode, so only the newest blink thread keeps running. */
	protected static volatile int blinkRun = 0;
	int lastColor = Color.WHITE; // marks that no color has been shown yet
	
	/**
	 * An empty array makes the blink loop end at once until setup() fills it.
	 */
	protected int[] colors = new int[] {};
	
	/**
	 * The blink thread cannot touch views, so the change is posted to the UI thread.
	 */
	private void animateColor(final int toColor, final int duration){
		getActivity().runOnUiThread(new Runnable(){
			public void run(){
				try{
					// ObjectAnimator and ArgbEvaluator exist from API 11, so older devices set the
					// color directly.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && lastColor != Color.WHITE){// fade from the previously shown color
						ObjectAnimator bgAnim = ObjectAnimator.ofObject(sharedView, "backgroundColor",  new ArgbEvaluator(), lastColor, toColor);
					    bgAnim.setDuration(duration);
					    bgAnim.start();
					}else{
						sharedView.setBackgroundColor(toColor);
					}
					
					
					// Saved so that the next fade starts from the color now on screen.
					lastColor = toColor;
				}catch(final Exception e){
					
				}
			}
		});
	}
	
	/**
	 * Computes 1000 / (1 + speedRaw), truncated: 0 gives 1000 ms, 1 gives 500 ms and 100 gives 9
	 * ms.
	 */
	public int calcDelay(double speedRaw){
		int delay = (int)(1000.0d / (1.0d+speedRaw));
		return delay;
	}
	
	public void setup(){
		
	}
	
	/**
	 * Sets screenBrightness, 0 to 1, on this activity's window only, which changes the screen
	 * while the window is shown.
	 */
	public void setBrightness(float brightness) {
	    Activity activity = getActivity();
	    WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
	    layout.screenBrightness = brightness;
	    activity.getWindow().setAttributes(layout);
	}
	
	public void setSpeed(int newdelay){
		durationScale = newdelay;
	}
	
	/**
	 * Blocks the calling thread for duration ms, so it must run on the blink thread and not the UI
	 * thread.
	 */
	public void showColor(int color, int duration){
		animateColor(color, duration);
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pos picks the placement: with a screen height of 1920, 0 puts the toast 384 px above the
	 * bottom, 1 puts it 174 px below the top, and 2 centers it 30 px up. Any other value keeps the
	 * default placement.
	 */
	void showToast(String msg, int duration, int pos){
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getView().findViewById(R.id.custom_toast_container));
	    
	    // set a message
	    TextView text = (TextView) layout.findViewById(R.id.toast_text);
	    text.setText(msg);
	 
	    Toast toast = new Toast(getActivity().getApplicationContext());
	    
	    switch(pos){
	    case 0:
	    	 toast.setGravity(Gravity.BOTTOM, 0, MainActivity.screenHeight/5);
		    break;
	    case 1:
	    	
	    	 toast.setGravity(Gravity.TOP, 0, MainActivity.screenHeight/11);
		    break;
	    case 2:
	    	
	    	 toast.setGravity(Gravity.CENTER, 0, -30);
		    break;
	    }
	   
	    toast.setDuration(duration);
	    toast.setView(layout);
	    toast.show();
	}
	
	/**
	 * Sets isActive before the thread starts, so the loop condition holds on its first check.
	 */
	public void startBlink(){
		MainActivity.isActive = true;
		new Thread(new Runnable() {
		   
			int index = 0;
			// This initializer runs on the calling thread when the Runnable is built. blinkRun is
			// therefore bumped before the thread starts, and any older thread sees run != blinkRun
			// on its next check and exits.
			final int run = ++blinkRun;
			
		    public void run() 
		    {
		    	// runs until blinking stops, another mode becomes current or a newer thread starts
		    	while(MainActivity.isActive && run == blinkRun &&
		    			MainActivity.currentModeId == modeId && colors.length > 0){
		    		// Wraps back to the first step so the pattern repeats.
		    		if(index >= colors.length)
		    			index = 0;
		    		
		    		
					// Flash steps follow blinkPattern: 1 turns the flash on and resets
					// flashCounter, and any other value turns it off. The counter is then bumped
					// on every step that drives the flash.
					if(MainActivity.flashOn && MainActivity.flashBlinkEnabled){
						if(blinkPattern[index] == 1){
							MainActivity.flashCounter = 0;
							MainActivity.flashController.turnOn();
					   	 }else{
					   		MainActivity.flashController.turnOff();
					   	}
						
						MainActivity.flashCounter++;
					}
		        	 // showColor sleeps for the step's length, which is what paces the loop; with
		        	 // 1.0 × 200, each step lasts 200 ms.
		        	 showColor(colors[index], (int)(durations[index]*durationScale));
		        	 
		        	 
		        	
		        	index++;
		    	}
		    	
		    	// However the loop ended, the flash is left off when flash mode is on.
		    	if(MainActivity.flashOn){
		    		MainActivity.flashController.turnOff();
		    		
		    		System.out.println("OFFF " + modeId);
		    	}
		    }
		}).start();
	}
	
	/**
	 * Clears the shared flag, so every running blink thread leaves its loop after its current
	 * step.
	 */
	public void stopBlink(){
		
		MainActivity.isActive = false;
	}

	
	/**
	 * Binds the tap handler on the background view. A tap hides the speed bar and then steps
	 * menuState. While blinking, state 1 hides the play and brightness buttons, and state 2 hides
	 * the light image. State 3 shows the buttons and image again whether or not blinking is on.
	 */
	public void setupToggle(){
		sharedView = getView().findViewById(R.id.my_view);
		AppUtils.setRadialBackground(sharedView, MainActivity.dialogWidth);
		 OnClickListener ocl = new OnClickListener(){

				@Override
				public void onClick(View v) {
					speedBar.setVisibility(View.INVISIBLE);
					panelHidden = false;
					if(menuState == 1 && MainActivity.isActive){
						 menuState = 3; // all invisible
						  AppUtils.hideViews(fabPlay, fabBrightness, speedBar);
					}else if(menuState == 2 && MainActivity.isActive){
					   menuState = 3; // all invisible
					   AppUtils.hideView(lightView);
					}else if(menuState == 3){ // all visible
						menuState = 1;
						AppUtils.showViews(fabPlay, fabBrightness, lightView);
					}
				}
	        	
	        };
	        
	        sharedView.setOnClickListener(ocl);
	}
	
	/**
	 * Order matters here. setup() fills the arrays that startBlink reads, and setupToggle stores a
	 * click handler that reads speedBar only when tapped, so speedBar may be assigned afterwards.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		setup();
		
		// Only the fragment of the current mode starts blinking.
		if(MainActivity.currentModeId == this.modeId){
			setupToggle();
			
			startBlink();
		}

		 speedBar = (SeekBar)getView().findViewById(R.id.seekBar);
		    speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		        double delay = 0.0d;
		    	@Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    		// Maps progress p to log10(p+1) × (p+1)² / 200. Progress 0 gives 0, so each
		    		// step lasts 1000 ms. Progress 99 gives 2 × 50 = 100, so each step lasts 1000
		    		// / 101, or 9 ms.
		    		int x = (progress+1);
		    		delay = (Math.log10(x))*((x*x)/200.0d);
		    		
		    		setSpeed(calcDelay(delay));
		        }

		        @Override
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }

		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
		        	// Applies the last value computed in onProgressChanged again when the drag
		        	// ends.
		        	setSpeed(calcDelay(delay));
		        }

		       
		    });
		    
		    fabPlay=(LinearLayout) getView().findViewById(R.id.fab1);
		      
		     
		    fabPlay.setOnClickListener(new OnClickListener() {
		    	
		           
				public void onClick(View v) {
					
					// When showInterstitialIfReady() returns true, the toggle moves into
					// onAdClosed, which also reloads the interstitial and records lastAdTime;
					// otherwise the toggle runs at once.
					if(MainActivity.showInterstitialIfReady()){
		        		
		        		MainActivity.interstitialAd.setAdListener(new AdListener(){
		        			public void onAdClosed() {
		        				MainActivity.loadInterstitialTest();
		        				MainActivity.lastAdTime = System.currentTimeMillis();
		        				
		        				
		        				// Toggle: if not blinking, start the thread and the frame
		        				// animation. If blinking, stop both, clear isActive and put the
		        				// radial background back.
		        				if(!MainActivity.isActive){
		        					 startBlink();
		        					 
		        					 if(animation != null)
			        	        		 animation.start();
			        	        	 if(frameAnimation != null)
			        	        		 frameAnimation.start();
		        				}else{
		        					if(animation != null)
			        	        		 animation.cancel();
				    	        	 if(frameAnimation != null)
				    	        		 frameAnimation.stop();
				    	        	 
		        					stopBlink();
		        					
		        					AppUtils.setRadialBackground(sharedView, MainActivity.dialogWidth);
		        				}
		        			}
		        		});
		        	}else{
		        	
		        	
		        	if(!MainActivity.isActive){
						 startBlink();
						 
						 if(animation != null)
		        	        animation.start();
		        	 if(frameAnimation != null)
		        		 frameAnimation.start();
					}else{
						if(animation != null)
		        	        animation.cancel();
			        	 if(frameAnimation != null)
			        		 frameAnimation.stop();
			        	 
		        	
						stopBlink();
						
						AppUtils.setRadialBackground(sharedView, MainActivity.dialogWidth);
					}
		        	
		        	}
					
					
				}       
		    });
		    fabBrightness = (LinearLayout)getView().findViewById(R.id.fab3);

		    // Same ad deferral as the play button, followed by a list whose entries set brightness
		    // 1.0, 0.7, 0.3 and 0.1 in list order.
		    fabBrightness.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					
					if(MainActivity.showInterstitialIfReady()){
		        		
		        		MainActivity.interstitialAd.setAdListener(new AdListener(){
		        			public void onAdClosed() {
		        				MainActivity.loadInterstitialTest();
		        				MainActivity.lastAdTime = System.currentTimeMillis();
		        				

		        				final CharSequence[] items = {"100%","70%","30%","0%"};

		        				AlertDialog.Builder builder ;
		        				// The themed Builder constructor is only available from API 11.
		        				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		        					    builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
		        				}else{
		        					builder = new AlertDialog.Builder(getActivity());
		        				}
		        				builder.setTitle("Brightness");
		        				builder.setItems(items, new DialogInterface.OnClickListener() {
		        				    public void onClick(DialogInterface dialog, int item) {
		        				        switch(item){
		        				        case 0:
		        				        	setBrightness(1.0f);
		        				        	break;
		        				        case 1:
		        				        	setBrightness(0.7f);
		        				        	break;
		        				        case 2:
		        				        	setBrightness(0.3f);
		        				        	break;
		        				        case 3:
		        				        	setBrightness(0.1f);
		        				        	break;
		        				        }
		        				    }
		        				});

		        				builder.create().show();
		        			}
		        		});
		        	}else{
					
		        		
		        		 // Same dialog as in onAdClosed, shown at once when no ad was shown.
		        		 final CharSequence[] items = {"100%","70%","30%","0%"};

		        		 AlertDialog.Builder builder ;
	        				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        					    builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
	        				}else{
	        					builder = new AlertDialog.Builder(getActivity());
	        				}
		 				builder.setTitle("Brightness");
		 				builder.setItems(items, new DialogInterface.OnClickListener() {
		 				    public void onClick(DialogInterface dialog, int item) {
		 				        switch(item){
		 				        case 0:
		 				        	setBrightness(1.0f);
		 				        	break;
		 				        case 1:
		 				        	setBrightness(0.7f);
		 				        	break;
		 				        case 2:
		 				        	setBrightness(0.3f);
		 				        	break;
		 				        case 3:
		 				        	setBrightness(0.1f);
		 				        	break;
		 				        }
		 				    }
		 				});

		 				builder.create().show();
		        	}
					
					
					
				}
		    	
		    });
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_mode,container, false);
		 
		
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		
		// isActive is shared, so destroying any mode fragment stops blinking in every mode.
		stopBlink();
		
		
		super.onDestroy();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		// Runs on every visibility change, shown or hidden, before the mode switch below.
		if(MainActivity.showInterstitialIfReady()){
    		
    		MainActivity.interstitialAd.setAdListener(new AdListener(){
    			public void onAdClosed() {
    				MainActivity.loadInterstitialTest();
    				MainActivity.lastAdTime = System.currentTimeMillis();
    			}
    		});
    	}
		
		if (isVisibleToUser) {
			
			// Changing currentModeId makes the blink thread of the mode shown before fail its loop
			// check and end.
			MainActivity.currentModeId = modeId;
			
			visible = true;
			
			menuState = 1;
			
			// This can be called before the view exists, when lightView, fabPlay and sharedView
			// are not set yet.
			if(getView() != null){
				
				// keep blinking in this mode if blinking was already on
				if(MainActivity.isActive){

    				 // Starting a new thread bumps blinkRun, so any older thread for this mode
    				 // also stops.
    				 startBlink();

    				 if(animation != null)
    	        		 animation.start();
    	        	 if(frameAnimation != null)
    	        		 frameAnimation.start();
    			}else{

    				if(animation != null)
    	        		 animation.cancel();
    		        	 if(frameAnimation != null)
    		        		 frameAnimation.stop();
    			}
				
				showToast(modeName, Toast.LENGTH_SHORT, 1);
				
				AppUtils.showViews(fabPlay, fabBrightness, lightView);
				
				setupToggle();
			}
			
		}else{
			visible = false;
			
			// sharedView stays null until some fragment has run setupToggle.
			if(sharedView != null){
				AppUtils.setRadialBackground(sharedView, MainActivity.dialogWidth);
			}
		}
		
	}
}
