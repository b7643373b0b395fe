/*
 * An Android activity showing a header, five paired text rows and a "go" text that opens the link
 * in R.string.APP_LINK_NEXT through an ACTION_VIEW intent. onCreate binds the views and click
 * listeners. onResume then rereads the "dark", "prefs_quiet" and "font_size" preferences and
 * applies them through SetColor and SetSize, which depend on the fields set just before them. The
 * back image and the quit menu items close the screen. The progress items of both the popup and
 * the options menu go through StartProgress, which raises a preference flag and opens List. Each
 * method catches Exception and logs it under the TAG string.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FullVersion extends Activity implements View.OnClickListener {
	
	private static final int PREF_WORK = 177;
	private final int GOODTTS_WORK = 2182;
	
	/**
	 * Refreshed from preferences in onResume; dark selects the palette used by SetColor.
	 */
	boolean dark=false,quiet=false;
	TextView tvZag,tvGo,tvN1,tvN2,tvN3,tvN4,tvN5,tvS1,tvS2,tvS3,tvS4,tvS5;
	LinearLayout ll1;
	ImageView ivMenu,ivBack;
	SharedPreferences prefs;
	/**
	 * prefs_font_size is a percentage of the computed base size, 100 by default; SetSize resets it
	 * to 100 when it is outside 0..1000.
	 */
	int i=0,prefs_font_size=100;
	/**
	 * Text size in dip computed by SetSize and reused for padding and heights.
	 */
	float mydp;
	/**
	 * bncolor1 and bncolor2 are the opening and closing HTML fragments around bold text, built in
	 * onResume; in dark mode they add a font tag with the GreenNight color.
	 */
	String bncolor1;
	String bncolor2;
Intent answerIntent;
String adv_arg1;
String adv_arg2;
int c;
int j;
int q;
String str;
String str1;
String str2;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup shares one try, so a failure part way leaves later view fields null; the calls
		// in onResume then fail inside their own catch blocks.
		try {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("prefs_quiet", false)) {
			quiet=true;
		} else {
			quiet=false;
		}
		// The layout must be inflated before any findViewById call, or every lookup returns null.
		setContentView(R.layout.fullversion);
		ll1=(LinearLayout)findViewById(R.id.LinearLayout1);
		tvZag=(TextView)findViewById(R.id.TextViewZag);
		tvGo=(TextView)findViewById(R.id.TextViewGo);
		tvN1=(TextView)findViewById(R.id.TextViewN1);
		tvN2=(TextView)findViewById(R.id.TextViewN2);
		tvN3=(TextView)findViewById(R.id.TextViewN3);
		tvN4=(TextView)findViewById(R.id.TextViewN4);
		tvN5=(TextView)findViewById(R.id.TextViewN5);
		tvS1=(TextView)findViewById(R.id.TextViewS1);
		tvS2=(TextView)findViewById(R.id.TextViewS2);
		tvS3=(TextView)findViewById(R.id.TextViewS3);
		tvS4=(TextView)findViewById(R.id.TextViewS4);
		tvS5=(TextView)findViewById(R.id.TextViewS5);
		ivMenu=(ImageView)findViewById(R.id.imageMenu);
		ivBack=(ImageView)findViewById(R.id.imageBack);	
		ivBack.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		tvGo.setOnClickListener(this);		
		// Click sounds are turned off for the clickable and container views.
		ll1.setSoundEffectsEnabled(false);
		tvZag.setSoundEffectsEnabled(false);
		tvGo.setSoundEffectsEnabled(false);
		ivMenu.setSoundEffectsEnabled(false);
		ivBack.setSoundEffectsEnabled(false);
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
		}

	}

	@Override
	public void onResume(){
		try {
		// Runs after onCreate and on every return to the screen, so preference changes made
		// elsewhere take effect here.
		if (prefs.getBoolean("dark", false)) {
			dark=true;
			bncolor1="<font color=\""+getResources().getColor(R.color.GreenNight)+"\"><b>";
			bncolor2="</b></font>";
		} else {
			dark=false; 
			bncolor1="<b>";
			bncolor2="</b>"; 
		}			
		SetColor();
		if (prefs.getBoolean("prefs_quiet", false)) {
			quiet=true;
		} else {
			quiet=false;
		}
		// font_size is stored as a string; a non-numeric value throws here, the catch logs it,
		// SetSize is skipped and the previous sizes stay.
		prefs_font_size=Integer.parseInt(prefs.getString("font_size","100"));
		SetSize();
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
		}
	       // Called after the try, so the superclass runs even when applying preferences failed.
	       super.onResume();
	}	

	 /**
	  * The popup is anchored to the tapped view; menu1 starts progress, menu2 closes the screen,
	  * and any other item returns false so it is not consumed.
	  */
	 private void showPopupMenu(View v) {
	        PopupMenu popupMenu = new PopupMenu(this, v);
	        popupMenu.getMenuInflater().inflate(R.menu.popuppro, popupMenu.getMenu());
	        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        	@Override
	            public boolean onMenuItemClick(MenuItem item) {
	                switch (item.getItemId()) {
	                case R.id.menu1:
	            	StartProgress();
	            	return true;
	                case R.id.menu2:
	            	finish();
	            	return true;
	                default:
	            	return false;
	                }
	            }
	        });
	        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
	        	@Override
	            public void onDismiss(PopupMenu menu) {
	            }
	        });
	        popupMenu.show();

	    }
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pro, menu);
		return true;
	}

	/**
	 * Mirrors the popup actions for the options menu, which onClick uses on older API levels.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.action_progress:
				StartProgress();
				return true;
			case R.id.action_quit:
				finish();
				return true;
			default: {
				return super.onOptionsItemSelected(item);
			}
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
			return super.onOptionsItemSelected(item);

		}
	}
	/**
	 * The flag is written with commit, which is synchronous, before List starts, so List can read
	 * "startprogressfrommain" as true; the extra key is TAG followed by "SECTION", with the string
	 * "1".
	 */
	void StartProgress() {
		try {
		SharedPreferences.Editor editor= prefs.edit();
		editor.putBoolean("startprogressfrommain",true);
		editor.commit();
		Intent intentsl=new Intent(this,List.class);
		intentsl.putExtra(getString(R.string.TAG)+"SECTION","1");
		startActivity(intentsl); 	
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
		}
	}
	/**
	 * Only the row labels (N) and the go text differ in colour; the header colour is the same in
	 * both modes.
	 */
	void SetColor(){
		try {
		if (dark) {
			ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
			tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
			tvN1.setTextColor(getResources().getColor(R.color.FooterTxtColorDay));
			tvN2.setTextColor(getResources().getColor(R.color.FooterTxtColorDay));
			tvN3.setTextColor(getResources().getColor(R.color.FooterTxtColorDay));
			tvN4.setTextColor(getResources().getColor(R.color.FooterTxtColorDay));
			tvN5.setTextColor(getResources().getColor(R.color.FooterTxtColorDay));
			tvS1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvS2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvS3.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvS4.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvS5.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvGo.setTextColor(getResources().getColor(R.color.FooterTxtColorDay));

		} else {
			ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
			tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
			tvN1.setTextColor(getResources().getColor(R.color.White));
			tvN2.setTextColor(getResources().getColor(R.color.White));
			tvN3.setTextColor(getResources().getColor(R.color.White));
			tvN4.setTextColor(getResources().getColor(R.color.White));
			tvN5.setTextColor(getResources().getColor(R.color.White));
			tvS1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvS2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvS3.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvS4.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvS5.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvGo.setTextColor(getResources().getColor(R.color.White));
		}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
		}
	}
	// Base text size derived from screen height and density, scaled by the font size preference
	void SetSize() {
		 try{
		 // A value of 0 passes the check and gives zero-sized text.
		 if (prefs_font_size<0 || prefs_font_size>1000) prefs_font_size=100;
		 final Display d=getWindowManager().getDefaultDisplay();
		 final DisplayMetrics dm=new DisplayMetrics();
		 d.getMetrics(dm);
		// The reference height is 800 px in portrait and 480 px in landscape; the correction xx
		// grows with screen height relative to it.
		if (!Landscape()) {
			if (dm.heightPixels!=800) {
			float mfl = (float)dm.heightPixels/800f;
			float mfl2 = 0.0025f*mfl;
			// mfl2 is rounded half-up to three decimals; at 1280 px portrait, mfl is 1.6 and xx is
			// 0.004.
			float xx = new BigDecimal(mfl2).setScale(3, RoundingMode.HALF_UP).floatValue();
			// heightPixels*160/densityDpi is integer division before the float factor. Example:
			// 1600 px at 320 dpi gives 800, times (0.038-0.005) = 26.4, which the rounding below
			// makes 26.
			mydp = dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi * (0.038f-xx);
			} else
			{
			mydp = dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi * (0.038f);
			}
		}
		else
		{
			if (dm.heightPixels!=480) {
				float mfl = (float)dm.heightPixels/480f;
				float mfl2 = 0.0025f*mfl;
				float xx = new BigDecimal(mfl2).setScale(3, RoundingMode.HALF_UP).floatValue();
				mydp = dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi * (0.053f-xx);
				} 
				else
			{
			mydp = dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi * (0.053f);
			} 	
		}
		//расчистка от дробной части
		mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
		// Example: 26 at 100% stays 26; in portrait the next step makes it 25.22.
		mydp=mydp * ((float)prefs_font_size/100);
		if (!Landscape()) {
		mydp=mydp * 0.97f;
		}
		int padgo1 = 0;
		int padgo2 = 0;
		int sizeh1 = 0;
		int x;
		// Landscape gives the go text a height of one seventh of the screen and padding on all
		// sides; portrait uses one tenth and horizontal padding only. Heights are in pixels, text
		// sizes in dip.
		if (Landscape())
		{
		padgo1= (int) (mydp*1.2f);
		padgo2= (int) (mydp);
		sizeh1= (int) (mydp*0.3f);
		// The header is 90% of the base size; with 25.22 this truncates to 22, and sizeh1 becomes
		// 7.
		x = (int) (mydp*0.9f);
		int y = -1;
		y = dm.heightPixels / 7;
	    // getDimension converts the resource to pixels; the cast truncates it, and it pads both
	    // sides of the two images.
	    int mar= (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
		ivBack.setPadding(mar, 0, mar, 0);
		tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,x);
		tvZag.setPadding(0, sizeh1, 0, sizeh1);
        ivMenu.setPadding(mar, 0, mar, 0);
		tvGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
		tvGo.setPadding(padgo1, padgo2, padgo1, padgo2);
		tvGo.setHeight(y);
	        }
	     else
		{
		padgo1= (int) (mydp*1.2f);
		padgo2= (int) (mydp);
		sizeh1= (int) (mydp*0.3f);
		x = (int) (mydp*0.9f);
		int y = -1;
		// With 1600 px this gives a go height of 160 px.
		y = dm.heightPixels / 10;
		int mar= (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
		ivBack.setPadding(mar, 0, mar, 0);
		tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,x);
		tvZag.setPadding(0, sizeh1, 0, sizeh1);
        ivMenu.setPadding(mar, 0, mar, 0);
		tvGo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
		tvGo.setPadding(padgo2, 0, padgo2, 0);
		tvGo.setHeight(y);
		} 	
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
		}
	}
	@Override
	public void onClick(View v) {
		try {
			if (v.getId()==R.id.imageBack) {
				finish();
			} else if (v.getId()==R.id.imageMenu){
				// PopupMenu exists only above API 10, so older devices fall back to the options
				// menu.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) 
				{
					showPopupMenu(v);
				}
				else
				{
			       openOptionsMenu();		
				}
			} else if (v.getId()==R.id.TextViewGo){
			      // If no installed app can handle the URI, startActivity throws, and the catch
			      // below only logs it.
			      Intent intent = new Intent(Intent.ACTION_VIEW);    
			      intent.setData(Uri.parse(getString(R.string.APP_LINK_NEXT)));  
			      startActivity(intent);	
			}			
		} catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
		}
	}
	/**
	 * Every orientation other than landscape counts as portrait, and so does any exception, which
	 * returns false.
	 */
	boolean Landscape() {
		try{
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else { return false; }
		}		catch (Exception e) {
			Log.e(getString(R.string.TAG),"\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",e);
			return false;	
		} 
	}
}
