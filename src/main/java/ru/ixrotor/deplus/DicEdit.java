/*
 * Shows a form with a name field and a text field and returns a result to the activity that
 * started it. The first button checks both fields and writes the text to a private file. It then
 * returns the name with a marker appended. The second button returns "99". onResume reads the
 * theme and font-size preferences, then calls SetColor and SetSize; SetSize sizes all text from
 * the display height. Each button press starts a RippleTask that tints the pressed button for 100
 * ms, choosing the button through the shared ripple field.
 */
package ru.ixrotor.deplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class DicEdit extends Activity implements View.OnClickListener {
	
	/**
	 * Base text size in dip computed by SetSize; header size, paddings and margins are taken as
	 * fractions of it.
	 */
	float mydp;

	/**
	 * Selects the button RippleTask tints: 1 is the first button, 2 the second, 0 none; onClick
	 * sets it before execute and onPostExecute resets it to 0.
	 */
	int ripple;
	SharedPreferences prefs;
	/**
	 * Percentage scale for all text sizes, read from the "font_size" preference; SetSize replaces
	 * values outside 0..1000 with 100.
	 */
	int prefs_font_size;
	/**
	 * Theme flag from the "dark" preference, read by SetColor and by both RippleTask callbacks to
	 * choose night or day colors.
	 */
	boolean dark; 
	
	/**
	 * fileText receives the second field's text when the first button is pressed and is what gets
	 * written to the file.
	 */
	String text1,text2,fileText;
	EditText etName, etFile;
	ImageView ivBack,ivMenu;
	TextView tvName,tvFile,tvBut1,tvBut2,tvZag;
	TableRow trHeader;
	/**
	 * Result Intent created once in onCreate; onClick adds the answer extra just before setResult.
	 */
	Intent answerIntent;
	/**
	 * Request codes passed to startActivityForResult when the GoodTTS and Prefs screens are
	 * opened.
	 */
	private final int GOODTTS_WORK = 2183;
	private static final int PREF_WORK = 377;
	LinearLayout ll1,ll2,ll3;
	int counter;
	RippleTask rippletask;
	
	/**
	 * Defaults in force until onResume reads the stored preferences.
	 */
	public DicEdit(){
		dark = false;
		prefs_font_size = 100;
		ripple = 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// requestWindowFeature must run before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.dic_edit);
			
			// These lookups need the layout set above; if anything here throws, the remaining
			// fields stay null, and later calls on them end in each method's own catch block.
			etName = (EditText)findViewById(R.id.editText1);
			etFile = (EditText)findViewById(R.id.editText2);
			
			tvName = (TextView)findViewById(R.id.textView1);
			tvFile = (TextView)findViewById(R.id.textView2);
			tvBut1 = (TextView)findViewById(R.id.textView3);
			tvBut2 = (TextView)findViewById(R.id.textView4);
			
			trHeader = (TableRow)findViewById(R.id.TableRow1);
			tvZag = (TextView)findViewById(R.id.TextViewZag);
			ll1 = (LinearLayout)findViewById(R.id.LinearLayout1);
			ll2 = (LinearLayout)findViewById(R.id.LinearLayout2);
			ll3 = (LinearLayout)findViewById(R.id.LinearLayout3);

			ivBack = (ImageView)findViewById(R.id.imageBack);
			ivMenu = (ImageView)findViewById(R.id.imageMenu);
			
			// The two text views act as buttons, both routed to this activity's onClick.
			tvBut1.setClickable(true);
			tvBut1.setOnClickListener(this);
			
			tvBut2.setClickable(true);
			tvBut2.setOnClickListener(this);
			
			ivBack.setOnClickListener(this);
			ivMenu.setOnClickListener(this);
			
			// Turns off the click sound for every view on the screen.
			ll1.setSoundEffectsEnabled(false);
			ll2.setSoundEffectsEnabled(false);
			ll3.setSoundEffectsEnabled(false);
			trHeader.setSoundEffectsEnabled(false);
			tvZag.setSoundEffectsEnabled(false);
			etName.setSoundEffectsEnabled(false);
			etFile.setSoundEffectsEnabled(false);
			tvFile.setSoundEffectsEnabled(false);
			tvBut1.setSoundEffectsEnabled(false);
			tvBut2.setSoundEffectsEnabled(false);
			ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
			
		    answerIntent = new Intent();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	@Override
	public void onResume(){
		try{
			// Read on every resume, so changes made in the settings screen apply when the user
			// returns to this one.
			prefs = PreferenceManager.getDefaultSharedPreferences(DicEdit.this);
			if(prefs.getBoolean("dark", false))
				this.dark = true;
			else
				this.dark = false;
		
			SetColor();
			
			// The size is stored as a string; a non-numeric value throws NumberFormatException,
			// the catch logs it, and SetSize is skipped for this resume.
			prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
			SetSize();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		super.onResume();
	}
	
	/**
	 * Popup counterpart of the options menu: menu1 opens GoodTTS, menu2 opens settings and menu3
	 * closes the screen.
	 */
	private void showPopupMenu(View info) {
		PopupMenu popup = new PopupMenu(DicEdit.this, info);
		popup.getMenuInflater().inflate(R.menu.popuphelp,
			popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu1:
						DicEdit.this.StartGoodTTS();
						return true;
					case R.id.menu2:
						DicEdit.this.StartSettings();
						return true;
					case R.id.menu3:
						DicEdit.this.finish();
						return true;
					default:
						return false;
				}
			}
		});

		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {

			}
		});

		popup.show();
	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu){
	   // This menu is reached through openOptionsMenu in onClick on devices older than Honeycomb.
	   getMenuInflater().inflate(R.menu.help, menu);
	   return true;
	 }
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {

		try{
			switch (item.getItemId()) {
				case R.id.action_goodtts:
					StartGoodTTS();
					return true;
				case R.id.action_settings:
					StartSettings();
					return true;
				case R.id.action_quit:
					finish();
					return true;
				default:
				return super.onOptionsItemSelected(item);
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		// Reached only if the switch threw, because every case including default already returns.
		return super.onOptionsItemSelected(item);
	}
	
	void StartSettings(){
		try{
			Intent intent = new Intent(DicEdit.this,Prefs.class);
			// The extra key is the TAG string with "PREF_FLAG" appended, and the value is the
			// string "2", not an int.
			intent.putExtra(getString(R.string.TAG) + "PREF_FLAG","2");
			startActivityForResult(intent,PREF_WORK);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void StartGoodTTS(){
		try{
			Intent intent = new Intent(DicEdit.this,GoodTTS.class);
			// The key is built the same way, with the "GOODTTS_FLAG" suffix and the string value
			// "0".
			intent.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG","0");
			startActivityForResult(intent,GOODTTS_WORK);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	// вывод на экран сообщения на короткое время
	public void showMessage(String message) {
		Toast t = Toast.makeText(getApplicationContext(), //контекст
				                 message, 
				                 Toast.LENGTH_SHORT);//продолжительность
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();		
	}	


	/**
	 * Applies either the night or the day color set according to dark; the header text color is
	 * the same in both.
	 */
	void SetColor(){
		try{	
			if(this.dark){
				//Тёмная тема
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				
				tvName.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				etName.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvFile.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				etFile.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvBut1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvBut1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				tvBut2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvBut2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
			}
			else{
				//Светлая тема
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				
				tvName.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				etName.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvFile.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				etFile.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvBut1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvBut1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				tvBut2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvBut2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
			}	
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * Example, portrait, heightPixels 1600, densityDpi 320: f1 = 2.0, f2 = 0.005, 1600*160/320 =
	 * 800, mydp = 800*0.033 = 26.4, which rounds to 26, stays 26 at 100%, and becomes 25.22 after
	 * the portrait 0.97 factor.
	 */
	void SetSize(){
		try{
			
			// Keeps the percentage inside 0..1000; any other stored value falls back to 100
			// percent.
			if(prefs_font_size>=0 && prefs_font_size<=1000)
				;
			else
				prefs_font_size = 100;
			
			Display display = getWindowManager().getDefaultDisplay();
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			
			if(!Landscape()){
				// 800 px is the portrait reference height, where the factor is exactly 0.038;
				// taller screens subtract 0.0025 per multiple of 800, rounded to three decimals.
				if(displaymetrics.heightPixels!=800){
					float f1 = (float)displaymetrics.heightPixels/(float)800;
					float f2= 0.0025F*f1;		
					BigDecimal bd = new BigDecimal(f2);
					bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
					f2 = bd.floatValue();
					
					// heightPixels*160/densityDpi is integer division, so the height in dp is
					// truncated before the float multiply.
					mydp = (displaymetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/displaymetrics.densityDpi)*(0.038F-f2);
				}
				else
					mydp = (displaymetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/displaymetrics.densityDpi)*0.038F;
			}
			else{
				// Landscape uses 480 px as the reference height and a larger base factor of 0.053,
				// with the same correction per multiple of 480.
				if(displaymetrics.heightPixels!=480){
					float f1 = (float)displaymetrics.heightPixels/(float)480;
					float f2= 0.0025F*f1;
					BigDecimal bd = new BigDecimal(f2);
					bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
					f2 = bd.floatValue();
					
					mydp = (displaymetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/displaymetrics.densityDpi)*(0.053F-f2);
				}
				else
					mydp = (displaymetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/displaymetrics.densityDpi)*0.053F;
			}
					
			// Rounded to a whole number first, so only the percentage scaling and the portrait
			// factor can give fractional sizes.
			BigDecimal bd = new BigDecimal(mydp);
			bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
			mydp = bd.floatValue();
			
			mydp = mydp*((float)prefs_font_size/(float)100);
			if(!Landscape()){
				// Portrait text is reduced by a further 3 percent.
				mydp = mydp*0.97F;
			}
				
				
			// The int casts truncate; with mydp 25.22 these become 30, 7, 15 and 22.
			int buttonMargin_height = (int) (mydp*1.2F);
			int ima_height = (int) (mydp*0.3F);
			int bimg_height = (int) (mydp*0.6F);
			int zag_size = (int) (mydp*0.9F);
				
			if(Landscape()){
				// getDimension returns pixels, truncated here, so side paddings come from
				// resources while vertical spacing follows mydp.
				int land_padding_size = (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
				
				ivBack.setPadding(land_padding_size, 0, land_padding_size, 0);
					
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, zag_size);
				tvZag.setPadding(0, ima_height, 0, ima_height);
					
				ivMenu.setPadding(land_padding_size, 0, land_padding_size, 0);
				
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				etName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvFile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				
				ll2.setPadding(land_padding_size, bimg_height, land_padding_size, bimg_height);
				ll3.setPadding(land_padding_size, bimg_height, land_padding_size, buttonMargin_height);
				
				tvBut1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvBut1.setPadding(land_padding_size, bimg_height, land_padding_size, bimg_height);
				
				tvBut2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvBut2.setPadding(land_padding_size, bimg_height, land_padding_size, bimg_height);
				
			}
			else{
				int port_padding_size = (int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);

				ivBack.setPadding(port_padding_size, 0, port_padding_size, 0);
				
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, zag_size);
				tvZag.setPadding(0, ima_height, 0, ima_height);
				
				ivMenu.setPadding(port_padding_size, 0, port_padding_size, 0);
				
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				etName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvFile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				
				// Portrait uses the smaller ima_height for the field rows and the resource padding
				// under the buttons, where landscape uses bimg_height and buttonMargin_height.
				ll2.setPadding(port_padding_size, ima_height, port_padding_size, ima_height);
				ll3.setPadding(port_padding_size, ima_height, port_padding_size, port_padding_size);
				
				tvBut1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvBut1.setPadding(port_padding_size, bimg_height, port_padding_size, bimg_height);
				
				tvBut2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvBut2.setPadding(port_padding_size, bimg_height, port_padding_size, bimg_height);
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		try{
			super.onPause();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId())
			{
				case R.id.textView3:
				{
					// ripple must be set before execute, because onPreExecute runs on the calling
					// thread at execute time and reads it there.
					ripple = 1;
					rippletask = new RippleTask();
					rippletask.execute();
					// An empty name shows an alert and leaves the screen open with nothing saved.
					if(etName.getText().toString()==null || etName.getText().toString().isEmpty()){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.message44));
						builder.setMessage(getString(R.string.message45))
						.setCancelable(false)
								.setNegativeButton(getString(R.string.message37),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else{
						// The name is filled in but the text is empty, so a second alert shows and
						// nothing is saved.
						fileText = etFile.getText().toString();
						if(fileText==null || TextUtils.isEmpty(fileText)){
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.message44));
							builder.setMessage(getString(R.string.message46))
							.setCancelable(false)
									.setNegativeButton(getString(R.string.message37),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
						else{
							BufferedWriter writer;
							try {
								// In MODE_PRIVATE each save replaces the previous
								// content of tempdicfrombuffer.xml.
								writer = new BufferedWriter(new OutputStreamWriter(openFileOutput("tempdicfrombuffer.xml", MODE_PRIVATE)));
								// OutputStreamWriter without a charset argument encodes with the
								// platform default charset; if opening or writing fails, the stack
								// trace is printed and the result below is still sent.
								writer.write(fileText);
								getFilesDir();
								writer.flush();
								writer.close();
							}
							catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
							// The answer is the name with "[!buffer!]" appended, so the name
							// "Animals" is returned as "Animals[!buffer!]".
							answerIntent.putExtra(getString(R.string.TAG) +"ARG_DICEDIT", etName.getText().toString()+"[!buffer!]");
							setResult(RESULT_OK, answerIntent);
							finish();
						}
					}
					break;
				}
				case R.id.textView4:
					ripple = 2;
					rippletask = new RippleTask();
					rippletask.execute();
					// The second button also reports RESULT_OK and tells its answer apart only by
					// the "99" value.
					answerIntent.putExtra(getString(R.string.TAG) +"ARG_DICEDIT", "99");
					setResult(RESULT_OK, answerIntent);
					finish();
					break;
				
				case R.id.imageBack:
					// No setResult here, so the caller receives the default RESULT_CANCELED.
					finish();
					break;

				case R.id.imageMenu:
					// PopupMenu exists from API 11; older devices fall back to the options menu.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						showPopupMenu(v);
					} else
						openOptionsMenu();
					break;
				default:
					break;
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * Returns true only for landscape orientation; any other orientation, or an exception, gives
	 * false.
	 */
	boolean Landscape(){
		try{
			Configuration config = getResources().getConfiguration();

			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				return true;
			else
				return false;
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return false;
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	
	// Кратковременная подсветка нажатой кнопки
	 class RippleTask extends AsyncTask<Void, Void, Void> {
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch(ripple){
				case 1:	// Первая кнопка
				if(dark)
					tvBut1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				else
					tvBut1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				break;
				case 2:
				if(dark)
					tvBut2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
				else
					tvBut2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
				break;
			}
		}
		 
 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This sleep sets how long the tint stays on the button.
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Restores the pressed button's normal background using the theme in force when the
			// sleep ends.
			switch(ripple){
				case 1:	// Первая кнопка
				if(dark)
					tvBut1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				else
					tvBut1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				break;
				case 2:
				if(dark)
					tvBut2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				else
					tvBut2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				break;
			} 
			ripple = 0;
		}
 
	}
	
	
}
