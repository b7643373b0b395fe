/*
 * Runs a step-by-step check of speech synthesis: it plays a bundled audio sample, has the device
 * engine speak a phrase, asks the user to rate it, and can open a store page and a manual link.
 * goodtts_step, from 0 to 4, decides which text and buttons ShowText reveals. onClick moves that
 * step forward or back to 0. onPause saves the step and goodtts_flag to the default shared
 * preferences, and onResume reads both back before redrawing, so progress survives leaving for
 * another app. Colors follow the "dark" preference, sizes come from SetSize scaled by "font_size",
 * and each button tap starts a short RippleTask highlight.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

public class GoodTTS extends Activity implements OnClickListener, OnInitListener {
	/**
	 * Request code for the voice-data check started in checkTTS; onActivityResult acts only on
	 * results that carry it.
	 */
	private final int CHECKTTS_WORK = 5162;
	/**
	 * This screen's own engine, made only when the voice-data check passes; it stays null
	 * otherwise, and every use below checks for null first.
	 */
	Speaker TTS2;
	/**
	 * Result handed to the caller; onResume, the back image, Button31 and Button7 each put the
	 * flag into it as a string extra and set it with RESULT_OK.
	 */
	Intent answerIntent;
	LinearLayout ll1, ll2;
	TextView Button1, Button2, Button31, Button32, Button33, Button4, Button5, Button6, Button7;
	ImageView ivBack;
	TableRow trHeader;
	TextView tvZag, tvText1, tvText2, tvText3, tvText4, tvText5;
	MediaPlayer mediaPlayer;
	SharedPreferences prefs;
	/**
	 * Mirrors the "dark" preference and picks the night or day palette in SetColor and in both
	 * RippleTask callbacks.
	 */
	boolean dark = false;
	/**
	 * HTML wrappers for bold text, rebuilt from the "dark" preference in onCreate and again in
	 * onResume.
	 */
	String bncolor1, bncolor2;
	/**
	 * prefs_font_size is a percent scale for text; goodtts_step is the stage from 0 to 4 that
	 * ShowText draws; goodtts_flag is returned to the caller, and this screen only ever sets it to
	 * 2, when the store page is opened.
	 */
	int prefs_font_size = 100, goodtts_step = 0, goodtts_flag = 0;
	/**
	 * Body text size in dip computed by SetSize; the header size and all paddings derive from it.
	 */
	float mydp;
	RippleTask rippletask;
	/**
	 * Code 1 to 9 of the last tapped button, set in onClick just before each RippleTask is built.
	 */
	int ripple = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so the title bar is removed
		// and fullscreen is set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		answerIntent = new Intent();
		// Starts the voice-data check early; its answer comes later through onActivityResult, so
		// TTS2 is still null while the layout is first built.
		checkTTS();
		setContentView(R.layout.goodtts);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// In dark mode the bold wrapper also carries the GreenNight color, inserted as the decimal
		// int that getColor returns.
		if(prefs.getBoolean("dark", false)){
			dark = true;
			bncolor1 = "<font color=\""+getResources().getColor(R.color.GreenNight)+"\"><b>";
			bncolor2 = "</b></font>";
		}else{
			dark = false;
			bncolor1 = "<b>";
			bncolor2 = "</b>";
		}
		
		ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		ll2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		trHeader = (TableRow) findViewById(R.id.TableRow1);
		tvZag = (TextView) findViewById(R.id.TextViewZag);
		tvText1 = (TextView) findViewById(R.id.TextView1);
		tvText2 = (TextView) findViewById(R.id.TextView2);
		tvText3 = (TextView) findViewById(R.id.TextView3);
		tvText4 = (TextView) findViewById(R.id.TextView4);
		tvText5 = (TextView) findViewById(R.id.TextView5);
		Button1 = (TextView) findViewById(R.id.Button1);
		Button2 = (TextView) findViewById(R.id.Button2);
		Button31 = (TextView) findViewById(R.id.Button31);
		Button32 = (TextView) findViewById(R.id.Button32);
		Button33 = (TextView) findViewById(R.id.Button33);
		Button4 = (TextView) findViewById(R.id.Button4);
		Button5 = (TextView) findViewById(R.id.Button5);
		Button6 = (TextView) findViewById(R.id.Button6);
		Button7 = (TextView) findViewById(R.id.Button7);
		ivBack = (ImageView) findViewById(R.id.imageBack);

		// The back image, every button and both layouts send taps to onClick, which dispatches on
		// the view id; taps on the layouts match no branch there.
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		Button1.setOnClickListener(this);
		Button2.setOnClickListener(this);
		Button31.setOnClickListener(this);
		Button32.setOnClickListener(this);
		Button33.setOnClickListener(this);
		Button4.setOnClickListener(this);
		Button5.setOnClickListener(this);
		Button6.setOnClickListener(this);
		Button7.setOnClickListener(this);
		
		// Turns off the system click sound on every view listed, including the views that have no
		// click listener.
		ll1.setSoundEffectsEnabled(false);
		ll2.setSoundEffectsEnabled(false);
		trHeader.setSoundEffectsEnabled(false);
		tvZag.setSoundEffectsEnabled(false);
		tvText1.setSoundEffectsEnabled(false);
		tvText2.setSoundEffectsEnabled(false);
		tvText3.setSoundEffectsEnabled(false);
		tvText4.setSoundEffectsEnabled(false);
		tvText5.setSoundEffectsEnabled(false);
		ivBack.setSoundEffectsEnabled(false);
		Button1.setSoundEffectsEnabled(false);
		Button2.setSoundEffectsEnabled(false);
		Button31.setSoundEffectsEnabled(false);
		Button32.setSoundEffectsEnabled(false);
		Button33.setSoundEffectsEnabled(false);
		Button4.setSoundEffectsEnabled(false);
		Button5.setSoundEffectsEnabled(false);
		Button6.setSoundEffectsEnabled(false);
		Button7.setSoundEffectsEnabled(false);
		
		// The texts are HTML, so each <br> becomes a line break; the first two steps end with the
		// same TTS_Example phrase that Button2 later has the engine speak.
		tvText1.setText(Html.fromHtml(text1+"<br><br>"+getString(R.string.TTS_Example)));
		tvText2.setText(Html.fromHtml(text2+"<br><br>"+getString(R.string.TTS_Example)));
		tvText3.setText(Html.fromHtml(text3));
		tvText4.setText(Html.fromHtml(text4));
		tvText5.setText(Html.fromHtml(text5));
	}

	@Override
	public void onResume() {
		try {
			// Preferences are applied again on each resume because this screen can come back from
			// another activity, such as the store page, and they may have changed meanwhile.
			if(prefs.getBoolean("dark", false)){
				dark = true;
				bncolor1 = "<font color=\""+getResources().getColor(R.color.GreenNight)+"\"><b>";
				bncolor2 = "</b></font>";
			}else{
				dark = false;
				bncolor1 = "<b>";
				bncolor2 = "</b>";
			}
			// Colors come first; the size and the step read below feed SetSize and ShowText, so
			// those two calls must stay after the reads.
			SetColor();
			// font_size is stored as a string; a value that is not a number throws here, and the
			// catch below then skips the step and flag reads, the result and both redraws.
			prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
			// These were written by onPause, so a return from the store page resumes at the step
			// reached, for example step 4 with flag 2 after Button4.
			goodtts_step = prefs.getInt("goodtts_step", 0);
			goodtts_flag = prefs.getInt("goodtts_flag", 0);
			// Because the result is set on each resume, any way of leaving, including the system
			// back key, hands the caller the current flag.
			answerIntent.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", ""+goodtts_flag);
			setResult(RESULT_OK, answerIntent);
			SetSize();
			ShowText();
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		// Outside the try, so the framework call still happens when a preference read fails.
		super.onResume();
	}

	/**
	 * Each branch tests the id on its own, so a tap matches at most one branch. The step moves
	 * forward only from the step just before it, so a repeated tap leaves it unchanged: Button1
	 * moves 0 to 1, Button2 moves 1 to 2, Button32 or Button33 move 2 to 3, and Button4 moves 3 to
	 * 4.
	 */
	public void onClick(View v) {
		try {
			// Finishes without resetting goodtts_step, so onPause saves the current step and the
			// next visit opens at it.
			if(v.getId() == R.id.imageBack){
				answerIntent.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", ""+goodtts_flag);
				setResult(RESULT_OK, answerIntent);
				finish();
			}
			if(v.getId() == R.id.Button1){
				// ripple selects which button RippleTask highlights; each task keeps its own copy.
				ripple = 1;
				rippletask = new RippleTask();
				rippletask.execute();
				// A new MediaPlayer is created on each tap; the one before it is released first.
				releaseMP();
				// Plays the bundled sample; onPause also releases the player when the screen
				// leaves the foreground.
				mediaPlayer = MediaPlayer.create(this, R.raw.sampletts);
				mediaPlayer.start();
				// Only step 0 moves to 1; replaying the sample from a later step keeps that step.
				if(goodtts_step == 0) goodtts_step = 1;
				ShowText();
			}
			if(v.getId() == R.id.Button2){
				ripple = 2;
				rippletask = new RippleTask();
				rippletask.execute();
				// Main.mTTS is used when it is set, otherwise TTS2 if the check made one.
				// QUEUE_ADD queues the phrase after any speech in progress, so several taps are
				// spoken one after another. With neither engine nothing is spoken, but the step
				// still advances.
				if (Main.mTTS != null) {
					Main.mTTS.speak(getString(R.string.TTS_Example), TextToSpeech.QUEUE_ADD, null);
				} else {
					if (TTS2 != null) TTS2.speak(getString(R.string.TTS_Example));
				}
				if(goodtts_step == 1) goodtts_step = 2;
				ShowText();
			}
			// Resets the step to 0 and finishes with the current flag; onPause then saves step 0,
			// so the next visit starts over.
			if(v.getId() == R.id.Button31){
				ripple = 3;
				rippletask = new RippleTask();
				rippletask.execute();
				goodtts_step = 0;
				answerIntent.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", ""+goodtts_flag);
				setResult(RESULT_OK, answerIntent);
				finish();
			}
			// Button32 and Button33 act the same way: both lead from the rating question at step 2
			// to the store step 3.
			if(v.getId() == R.id.Button32){
				ripple = 4;
				rippletask = new RippleTask();
				rippletask.execute();
				if(goodtts_step == 2) goodtts_step = 3;
				ShowText();
			}
			if(v.getId() == R.id.Button33){
				ripple = 5;
				rippletask = new RippleTask();
				rippletask.execute();
				if(goodtts_step == 2) goodtts_step = 3;
				ShowText();
			}
			// Sets the flag to 2 before leaving for the store link. The result intent is not
			// updated here, but onPause saves the flag and onResume puts it into the result on
			// return.
			if(v.getId() == R.id.Button4){
				ripple = 6;
				rippletask = new RippleTask();
				rippletask.execute();
				if(goodtts_step == 3) goodtts_step = 4;
				goodtts_flag = 2;
				// Opens a URI string from resources with ACTION_VIEW; if no app handles it,
				// startActivity throws and the catch logs it, which skips ShowText although the
				// step and flag have already changed in memory.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TTS_GOOGLE))));
				ShowText();
			}
			if(v.getId() == R.id.Button5){
				ripple = 7;
				rippletask = new RippleTask();
				rippletask.execute();
				// Opens the manual link without touching the step or the flag.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TTS_MANUAL))));
			}
			// Goes back to step 0 and stays on this screen, so the walkthrough can be repeated.
			if(v.getId() == R.id.Button6){
				ripple = 8;
				rippletask = new RippleTask();
				rippletask.execute();
				goodtts_step = 0;
				ShowText();
			}
			// Behaves like Button31: it resets the step to 0 and finishes with the current flag.
			if(v.getId() == R.id.Button7){
				ripple = 9;
				rippletask = new RippleTask();
				rippletask.execute();
				goodtts_step = 0;
				answerIntent.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", ""+goodtts_flag);
				setResult(RESULT_OK, answerIntent);
				finish();
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A result without data is ignored, so TTS2 then stays as it was, which is null unless
			// an earlier check passed.
			if (data == null) {
				Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
				return;
			}
			if (requestCode == CHECKTTS_WORK) {
				// Any other result code leaves this screen without its own engine.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					TTS2 = new Speaker(this);
				} else {
					TTS2 = null;
				}
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Only ORIENTATION_LANDSCAPE counts; square or undefined orientations go through the portrait
	 * branches of SetSize.
	 */
	boolean Landscape() {
		try {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return false;
	}

	/**
	 * Applies one of two fixed palettes according to dark; the header text color is the same in
	 * both. RippleTask restores the same AnswerBg colors, so a change to the button colors here
	 * has to be matched there.
	 */
	void SetColor() {
		try {
			if(dark){
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				tvText1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvText2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvText3.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvText4.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvText5.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button31.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button31.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button32.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button32.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button33.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button33.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button4.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button5.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button6.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				Button7.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				Button7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				ll2.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
			}else{
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				tvText1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvText2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvText3.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvText4.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvText5.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button31.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button31.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button32.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button32.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button33.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button33.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button4.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button5.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button6.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				Button7.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				Button7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				ll2.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void SetSize() {
		try {
			// A percentage outside 0 to 1000 falls back to 100; 0 itself is kept and gives a text
			// size of zero.
			if(prefs_font_size < 0 || prefs_font_size > 1000) prefs_font_size = 100;
			
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			// Portrait uses a reference height of 800 px and a base factor of 0.038, landscape 480
			// px and 0.053. The correction ppedit grows by 0.0025 for each reference height and is
			// rounded to three decimals.
			if (!Landscape()) {
				if(metrics.heightPixels != 800){
					float ppedit = metrics.heightPixels/800f * 0.0025f;
					BigDecimal bd = new BigDecimal(ppedit);
					bd = bd.setScale(3, RoundingMode.HALF_UP);
					ppedit = bd.floatValue();
					// heightPixels * DENSITY_DEFAULT / densityDpi is integer arithmetic, so the
					// height in dp is truncated before the float factor applies. Example: 1920 px
					// at 480 dpi gives 640 dp, and ppedit is 2.4 * 0.0025 = 0.006, so the result
					// is 640 * (0.038 - 0.006) = 20.48.
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (0.038f - ppedit);
				}else{
					// At exactly 800 px no correction is subtracted.
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (0.038f);
				}
			} else {
				if(metrics.heightPixels != 480){
					float ppedit = metrics.heightPixels/480f * 0.0025f;
					BigDecimal bd = new BigDecimal(ppedit);
					bd = bd.setScale(3, RoundingMode.HALF_UP);
					ppedit = bd.floatValue();
					// Example: 1080 px at 480 dpi gives 360 dp, and ppedit is 2.25 * 0.0025 =
					// 0.005625, rounded to 0.006, so the result is 360 * 0.047 = 16.92.
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (0.053f - ppedit);
				}else{
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (0.053f);
				}
			}
			// Rounded to a whole dip before any scaling: 20.48 becomes 20 and 16.92 becomes 17.
			BigDecimal bd = new BigDecimal(mydp);
			bd = bd.setScale(0, RoundingMode.HALF_UP);
			mydp = bd.floatValue();
			// Scaled by the percentage, so 150 gives 1.5 times. Portrait text then loses a further
			// 3 percent, so the 20 above becomes 19.4 at 100 percent, while landscape keeps 17.
			mydp = mydp * (prefs_font_size / 100f);
			if (!Landscape()) mydp = mydp * 0.97f;
			// Both are truncated to int: 19.4 gives 5 and 17. padhd is used as the header text
			// size in dip and also as button padding, which setPadding reads as pixels.
			int paddd = (int) (mydp * 0.3f);
			int padhd = (int) (mydp * 0.9f);
			
			if (Landscape()) {
				// getDimension returns pixels; the cast truncates them to an int margin for the
				// back image, the header and the content layout.
				int MainMenuMarSize1 = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
				ivBack.setPadding(MainMenuMarSize1, 0, MainMenuMarSize1, 0);
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, padhd);
				tvZag.setPadding(0, paddd, MainMenuMarSize1, paddd);
				ll2.setPadding(MainMenuMarSize1, MainMenuMarSize1, MainMenuMarSize1 , MainMenuMarSize1);
				tvText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button1.setPadding(padhd, padhd, padhd, padhd);
				Button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button2.setPadding(padhd, padhd, padhd, padhd);
				Button31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button31.setPadding(padhd, padhd, padhd, padhd);
				Button32.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button32.setPadding(padhd, padhd, padhd, padhd);
				Button33.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button33.setPadding(padhd, padhd, padhd, padhd);
				Button4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button4.setPadding(padhd, padhd, padhd, padhd);
				Button5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button5.setPadding(padhd, padhd, padhd, padhd);
				Button6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button6.setPadding(padhd, padhd, padhd, padhd);
				Button7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button7.setPadding(padhd, padhd, padhd, padhd);
			} else {
				// Same layout as the landscape branch, with the portrait margin dimension.
				int MainMenuMarSize2 = (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				ivBack.setPadding(MainMenuMarSize2, 0, MainMenuMarSize2, 0);
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, padhd);
				tvZag.setPadding(0, paddd, MainMenuMarSize2, paddd);
				ll2.setPadding(MainMenuMarSize2, MainMenuMarSize2, MainMenuMarSize2 , MainMenuMarSize2);
				tvText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvText5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button1.setPadding(padhd, padhd, padhd, padhd);
				Button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button2.setPadding(padhd, padhd, padhd, padhd);
				Button31.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button31.setPadding(padhd, padhd, padhd, padhd);
				Button32.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button32.setPadding(padhd, padhd, padhd, padhd);
				Button33.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button33.setPadding(padhd, padhd, padhd, padhd);
				Button4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button4.setPadding(padhd, padhd, padhd, padhd);
				Button5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button5.setPadding(padhd, padhd, padhd, padhd);
				Button6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button6.setPadding(padhd, padhd, padhd, padhd);
				Button7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				Button7.setPadding(padhd, padhd, padhd, padhd);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Shuts down only this screen's engine; Main.mTTS is only stopped, in onPause, and
			// never destroyed here.
			if (TTS2 != null) TTS2.destroy();
			super.onDestroy();
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	@Override
	protected void onPause() {
		try {
			// Speech and playback stop whenever the screen leaves the foreground, including the
			// trip to the store page or the manual.
			StopTTS();
			releaseMP();
			// commit returns after the write is done, so the saved step and flag are there for
			// onResume when the screen comes back.
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("goodtts_step", goodtts_step);
			ed.putInt("goodtts_flag", goodtts_flag);
			ed.commit();
			
			super.onPause();
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Step 0 shows the first text with the sample button, and step 1 the engine text with Button2.
	 * Step 2 keeps that and adds the rating question with Button31 to Button33, step 3 shows the
	 * store text with Button4, and step 4 the settings text with Button5 to Button7. Each hidden
	 * view ends as GONE and takes no space; a step outside 0 to 4 leaves visibility as it was.
	 */
	void ShowText(){
		try {
			switch (goodtts_step) {
			case 0:
				tvText1.setVisibility(View.VISIBLE);
				Button1.setVisibility(View.VISIBLE);
				tvText2.setVisibility(View.INVISIBLE);
				tvText2.setVisibility(View.GONE);
				Button2.setVisibility(View.INVISIBLE);
				Button2.setVisibility(View.GONE);
				tvText3.setVisibility(View.INVISIBLE);
				tvText3.setVisibility(View.GONE);
				Button31.setVisibility(View.INVISIBLE);
				Button31.setVisibility(View.GONE);
				Button32.setVisibility(View.INVISIBLE);
				Button32.setVisibility(View.GONE);
				Button33.setVisibility(View.INVISIBLE);
				Button33.setVisibility(View.GONE);
				tvText4.setVisibility(View.INVISIBLE);
				tvText4.setVisibility(View.GONE);
				Button4.setVisibility(View.INVISIBLE);
				Button4.setVisibility(View.GONE);
				tvText5.setVisibility(View.INVISIBLE);
				tvText5.setVisibility(View.GONE);
				Button5.setVisibility(View.INVISIBLE);
				Button5.setVisibility(View.GONE);
				Button6.setVisibility(View.INVISIBLE);
				Button6.setVisibility(View.GONE);
				Button7.setVisibility(View.INVISIBLE);
				Button7.setVisibility(View.GONE);
				break;
			case 1:
				tvText1.setVisibility(View.INVISIBLE);
				tvText1.setVisibility(View.GONE);
				Button1.setVisibility(View.INVISIBLE);
				Button1.setVisibility(View.GONE);
				tvText2.setVisibility(View.VISIBLE);
				Button2.setVisibility(View.VISIBLE);
				tvText3.setVisibility(View.INVISIBLE);
				tvText3.setVisibility(View.GONE);
				Button31.setVisibility(View.INVISIBLE);
				Button31.setVisibility(View.GONE);
				Button32.setVisibility(View.INVISIBLE);
				Button32.setVisibility(View.GONE);
				Button33.setVisibility(View.INVISIBLE);
				Button33.setVisibility(View.GONE);
				tvText4.setVisibility(View.INVISIBLE);
				tvText4.setVisibility(View.GONE);
				Button4.setVisibility(View.INVISIBLE);
				Button4.setVisibility(View.GONE);
				tvText5.setVisibility(View.INVISIBLE);
				tvText5.setVisibility(View.GONE);
				Button5.setVisibility(View.INVISIBLE);
				Button5.setVisibility(View.GONE);
				Button6.setVisibility(View.INVISIBLE);
				Button6.setVisibility(View.GONE);
				Button7.setVisibility(View.INVISIBLE);
				Button7.setVisibility(View.GONE);
				break;
			case 2:
				tvText1.setVisibility(View.INVISIBLE);
				tvText1.setVisibility(View.GONE);
				Button1.setVisibility(View.INVISIBLE);
				Button1.setVisibility(View.GONE);
				tvText2.setVisibility(View.VISIBLE);
				Button2.setVisibility(View.VISIBLE);
				tvText3.setVisibility(View.VISIBLE);
				Button31.setVisibility(View.VISIBLE);
				Button32.setVisibility(View.VISIBLE);
				Button33.setVisibility(View.VISIBLE);
				tvText4.setVisibility(View.INVISIBLE);
				tvText4.setVisibility(View.GONE);
				Button4.setVisibility(View.INVISIBLE);
				Button4.setVisibility(View.GONE);
				tvText5.setVisibility(View.INVISIBLE);
				tvText5.setVisibility(View.GONE);
				Button5.setVisibility(View.INVISIBLE);
				Button5.setVisibility(View.GONE);
				Button6.setVisibility(View.INVISIBLE);
				Button6.setVisibility(View.GONE);
				Button7.setVisibility(View.INVISIBLE);
				Button7.setVisibility(View.GONE);
				break;
				case 3:
				tvText1.setVisibility(View.INVISIBLE);
				tvText1.setVisibility(View.GONE);
				Button1.setVisibility(View.INVISIBLE);
				Button1.setVisibility(View.GONE);
				tvText2.setVisibility(View.INVISIBLE);
				tvText2.setVisibility(View.GONE);
				Button2.setVisibility(View.INVISIBLE);
				Button2.setVisibility(View.GONE);
				tvText3.setVisibility(View.INVISIBLE);
				tvText3.setVisibility(View.GONE);
				Button31.setVisibility(View.INVISIBLE);
				Button31.setVisibility(View.GONE);
				Button32.setVisibility(View.INVISIBLE);
				Button32.setVisibility(View.GONE);
				Button33.setVisibility(View.INVISIBLE);
				Button33.setVisibility(View.GONE);
				tvText4.setVisibility(View.VISIBLE);
				Button4.setVisibility(View.VISIBLE);
				tvText5.setVisibility(View.INVISIBLE);
				tvText5.setVisibility(View.GONE);
				Button5.setVisibility(View.INVISIBLE);
				Button5.setVisibility(View.GONE);
				Button6.setVisibility(View.INVISIBLE);
				Button6.setVisibility(View.GONE);
				Button7.setVisibility(View.INVISIBLE);
				Button7.setVisibility(View.GONE);
				break;
				case 4:
				tvText1.setVisibility(View.INVISIBLE);
				tvText1.setVisibility(View.GONE);
				Button1.setVisibility(View.INVISIBLE);
				Button1.setVisibility(View.GONE);
				tvText2.setVisibility(View.INVISIBLE);
				tvText2.setVisibility(View.GONE);
				Button2.setVisibility(View.INVISIBLE);
				Button2.setVisibility(View.GONE);
				tvText3.setVisibility(View.INVISIBLE);
				tvText3.setVisibility(View.GONE);
				Button31.setVisibility(View.INVISIBLE);
				Button31.setVisibility(View.GONE);
				Button32.setVisibility(View.INVISIBLE);
				Button32.setVisibility(View.GONE);
				Button33.setVisibility(View.INVISIBLE);
				Button33.setVisibility(View.GONE);
				tvText4.setVisibility(View.INVISIBLE);
				tvText4.setVisibility(View.GONE);
				Button4.setVisibility(View.INVISIBLE);
				Button4.setVisibility(View.GONE);
				tvText5.setVisibility(View.VISIBLE);
				Button5.setVisibility(View.VISIBLE);
				Button6.setVisibility(View.VISIBLE);
				Button7.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * The check activity is launched only when some activity resolves the install-data intent. If
	 * none does, or if the launch throws ActivityNotFoundException, TTS2 is set to null and no
	 * result for CHECKTTS_WORK arrives.
	 */
	private void checkTTS() {
		try {
			Intent check = new Intent();
			check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			try {
				Intent intent = new Intent();
				intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				PackageManager pm = getPackageManager();
				ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (ri == null) {
					TTS2 = null;
				} else {
					startActivityForResult(check, CHECKTTS_WORK);
				}
			} catch (ActivityNotFoundException e) {
				TTS2 = null;
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e);
		}
	}
	
	/**
	 * Setting the field to null after release keeps a later call from releasing the same player
	 * again; with no player it does nothing.
	 */
	private void releaseMP() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops whichever engine Button2 would speak with: Main.mTTS when it is set, otherwise TTS2.
	 */
	private void StopTTS() {
		if (Main.mTTS != null) {
			Main.mTTS.stop();
		} else {
			if (TTS2 != null) TTS2.stop();
		}
	}
	
	/**
	 * Engine init callback; this screen takes no action on it.
	 */
	@Override
	public void onInit(int arg0) {
	}
	
	/**
	 * Flashes one button. onPreExecute paints the ripple color on the UI thread, doInBackground
	 * waits 100 ms off that thread, and onPostExecute restores the normal answer color back on it.
	 * Codes 1 to 9 map in order to Button1, Button2, Button31, Button32, Button33, Button4,
	 * Button5, Button6 and Button7; any other code changes nothing.
	 */
	class RippleTask extends AsyncTask<Void, Void, Void> {
		// The button chosen when the task was made, so that a second tap within 100 ms restores
		// each button.
		int ripple = GoodTTS.this.ripple;

		/**
		 * The ripple color follows dark as it is when the task starts.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			switch (ripple) {
			case 1:
				if(dark){
					Button1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 2:
				if(dark){
					Button2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 3:
				if(dark){
					Button31.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button31.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 4:
				if(dark){
					Button32.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button32.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 5:
				if(dark){
					Button33.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button33.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 6:
				if(dark){
					Button4.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button4.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 7:
				if(dark){
					Button5.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button5.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 8:
				if(dark){
					Button6.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button6.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;
			case 9:
				if(dark){
					Button7.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				}else{
					Button7.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				}
				break;

			default:
				break;
			}
		}

		protected Void doInBackground(Void... params) {
			try {
				// An interrupt only ends the wait early; null is still returned and the restore
				// step follows.
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Restores the AnswerBg color for the current value of dark, which is the same color
		 * SetColor gives the button.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			switch (ripple) {
			case 1:
				if(dark){
					Button1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 2:
				if(dark){
					Button2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 3:
				if(dark){
					Button31.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button31.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 4:
				if(dark){
					Button32.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button32.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 5:
				if(dark){
					Button33.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button33.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 6:
				if(dark){
					Button4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 7:
				if(dark){
					Button5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 8:
				if(dark){
					Button6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;
			case 9:
				if(dark){
					Button7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				}else{
					Button7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				}
				break;

			default:
				break;
			}
		}
	}

	//Тексты описания функции Озвучивание текста (TTS)
	private static final String text1 = "Для работы приложения используется синтезатор речи. " +
			"Это современная технология, которая активно развивается. Например, ее используют цифровые ассистенты с " +
			"искусственным интеллектом и уже сейчас их речь порой не отличить от живого человека, а то ли еще будет :)" +
			"<br><br>Всё замечательно, но есть одно НО... синтезатор нужно правильно настроить!" +
			"<br><br>Давайте начнем с того, что послушаем, как звучит правильно настроенный синтезатор речи Google:";
	
	/**
	 * Step 1 and step 2 text, followed in onCreate by the phrase that Button2 has the engine
	 * speak.
	 */
	private static final String text2 = "А сейчас давайте послушаем, как звучит ваш синтезатор речи:";
	
	/**
	 * Step 2 question shown above Button31, Button32 and Button33.
	 */
	private static final String text3 = "Ну как, нормально?";
	
	/**
	 * Step 3 text shown with Button4, which opens the store link.
	 */
	private static final String text4 = "Вам необходимо установить синтезатор речи Google." +
			" Это бесплатно. Нажмите на кнопку, чтобы перейти в Play маркет:";
	
	/**
	 * Step 4 text shown with Button5 for the manual and Button6 and Button7 to restart or leave;
	 * its <br> tags become line breaks through Html.fromHtml.
	 */
	private static final String text5 = "Ну как, установился? Если да, то проверьте его звучание. " +
			"Для этого необходимо зайти в Настройки вашей системы Андроид. " +
			"Разделы зависят от версии системы, но смысл в том, что вам нужно добраться до \"Озвучивание текста\" или \"Параметры TTS\". " +
			"В этих настройках предпочитаемым модулем TTS нужно выбрать \"Синтезатор речи Google\". " +
			"Там же можно установить подходящий темп речи и выбрать голос диктора (мужской или женский)." +
			"<br><br>Если возникли какие-то затруднения, то посмотрите инструкцию:";
}
