/*
 * Runs the main menu screen. It loads a landscape or portrait layout, and a tap on one of ten rows
 * opens a section list or another screen. Help, speech, settings, progress and quit are offered
 * through a popup or an options menu. Colours and text sizes are recomputed from shared
 * preferences on every onResume, so values changed in the settings screen apply on return. A
 * static text-to-speech engine is created per instance with a German locale, stopped on pause, and
 * shut down only by the instance that still owns it. Background tasks flash a tapped row, refresh
 * a cached list file at most once an hour, and can send one request while no progress files exist.
 */
package ru.ixrotor.deplus;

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
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for the ten rows and the menu icon, and as the init listener for
 * the speech engine, so onClick and onInit receive callbacks from the views and engine wired up in
 * onCreate.
 */
public class Main extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {

/**
 * ll1 to ll10 are the tappable rows that onClick, SetColor and RippleTask address one by one.
 * llAnswer2 is styled only when Landscape() is true.
 */
LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9, ll10, llAnswer1, llAnswer2;
ScrollView sv;
ImageView ivMenu;
/**
 * tvZag is the header text, sized at 0.9 of the row text by SetSize. tvAnswer1 to tvAnswer10 are
 * recoloured and resized together by SetColor and SetSize.
 */
TextView tvZag, tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvAnswer5, tvAnswer6, tvAnswer7, tvAnswer8, tvAnswer9, tvAnswer10;
	TableRow trHeader;
	SharedPreferences prefs;
	/**
	 * Keeps the most recently created prompt dialog so onDestroy can dismiss it instead of leaving
	 * its window attached to a destroyed screen.
	 */
	AlertDialog alert;

	/**
	 * Theme flag read from the dark preference in onResume. SetColor and both halves of RippleTask
	 * read it to pick night or day colours.
	 */
	boolean dark=false;
	/**
	 * Percent scale for row text, parsed from the font_size preference string. SetSize resets
	 * anything outside 0 to 1000 back to 100.
	 */
	int prefs_font_size=100;
	
	//Pref
	private static final int PREF_WORK = 101;
	
	//GOODTTS
	private final int GOODTTS_WORK = 2176;
	/**
	 * Static, so the reference is shared by every instance of this screen. onInit, onPause and
	 * onDestroy all act on this field rather than on ownTTS.
	 */
	static TextToSpeech mTTS;
	// The engine this screen made; a restarted screen may already have replaced mTTS.
	TextToSpeech ownTTS;
	
	/**
	 * Row text size in dip, computed by SetSize. The header size and all paddings are fractions of
	 * it.
	 */
	float mydp;
	
	/**
	 * Number of the row being flashed, 1 to 10, or 0 when none. onClick sets it before each
	 * RippleTask and onPostExecute resets it to 0.
	 */
	int ripple = 0;
	/**
	 * Latest flash task; each tap replaces the reference with a new task.
	 */
	RippleTask rippletask;
	
/* Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
// Builds the screen once per instance: layout by orientation, speech engine, view lookups and
// listeners, then the optional list download and the two prompts.
super.onCreate(savedInstanceState);
// hide title bar
this.requestWindowFeature(Window.FEATURE_NO_TITLE);
// The no-title feature requested just above has to be requested before setContentView, which is
// why the window setup comes first.
this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//PreferenceManager
		prefs = PreferenceManager.getDefaultSharedPreferences(Main.this);
		
// The layout is chosen once here. A rotation recreates the activity by default, so onCreate runs
// again and picks the other layout.
if (this.Landscape()) { 
setContentView(R.layout.section_menu_land);
} else {
setContentView(R.layout.section_menu_port);
}
		
		//GoodTTS
mTTS = new TextToSpeech(this, this);
ownTTS = mTTS;

// SetColor, SetSize and RippleTask use these views without null checks, so every id looked up here
// must exist in the loaded layout. llAnswer2 is the exception, since it is used only in landscape.
ll1 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow1);
ll2 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow2);
ll3 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow3);
ll4 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow4);
ll5 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow5);
ll6 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow6);
ll7 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow7);
ll8 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow8);
ll9 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow9);
ll10 = (LinearLayout) this.findViewById(R.id.LinearLayoutRow10);
sv = (ScrollView) this.findViewById(R.id.scrollView1);
llAnswer1 = (LinearLayout) this.findViewById(R.id.LinearLayoutAnswerCol1);
llAnswer2 = (LinearLayout) this.findViewById(R.id.LinearLayoutAnswerCol2);
trHeader = (TableRow) this.findViewById(R.id.TableRow1);

tvZag = (TextView) this.findViewById(R.id.TextViewZag);
tvAnswer1 = (TextView) this.findViewById(R.id.TextViewAnswer1);
tvAnswer2 = (TextView) this.findViewById(R.id.TextViewAnswer2);
tvAnswer3 = (TextView) this.findViewById(R.id.TextViewAnswer3);
tvAnswer4 = (TextView) this.findViewById(R.id.TextViewAnswer4);
tvAnswer5 = (TextView) this.findViewById(R.id.TextViewAnswer5);
tvAnswer6 = (TextView) this.findViewById(R.id.TextViewAnswer6);
tvAnswer7 = (TextView) this.findViewById(R.id.TextViewAnswer7);
tvAnswer8 = (TextView) this.findViewById(R.id.TextViewAnswer8);
tvAnswer9 = (TextView) this.findViewById(R.id.TextViewAnswer9);
tvAnswer10 = (TextView) this.findViewById(R.id.TextViewAnswer10);
ivMenu = (ImageView) this.findViewById(R.id.imageMenu);

// Only the rows and the menu icon route to onClick; the header, the scroll view and the text views
// get no listener.
ll1.setOnClickListener(this);
ll2.setOnClickListener(this);
ll3.setOnClickListener(this);
ll4.setOnClickListener(this);
ll5.setOnClickListener(this);
ll6.setOnClickListener(this);
ll7.setOnClickListener(this);
ll8.setOnClickListener(this);
ll9.setOnClickListener(this);
ll10.setOnClickListener(this);
ivMenu.setOnClickListener(this);

// Click sounds are switched off for every view on the screen, including the views that have no
// listener.
ll1.setSoundEffectsEnabled(false);
ll2.setSoundEffectsEnabled(false);
ll3.setSoundEffectsEnabled(false);
ll4.setSoundEffectsEnabled(false);
ll5.setSoundEffectsEnabled(false);
ll6.setSoundEffectsEnabled(false);
ll7.setSoundEffectsEnabled(false);
ll8.setSoundEffectsEnabled(false);
ll9.setSoundEffectsEnabled(false);
ll10.setSoundEffectsEnabled(false);

sv.setSoundEffectsEnabled(false);
llAnswer1.setSoundEffectsEnabled(false);
// Same landscape guard that SetColor uses for llAnswer2.
if (this.Landscape()) { 
	llAnswer2.setSoundEffectsEnabled(false);
}

trHeader.setSoundEffectsEnabled(false);

tvZag.setSoundEffectsEnabled(false);
tvAnswer1.setSoundEffectsEnabled(false);
tvAnswer2.setSoundEffectsEnabled(false);
tvAnswer3.setSoundEffectsEnabled(false);
tvAnswer4.setSoundEffectsEnabled(false);
tvAnswer5.setSoundEffectsEnabled(false);
tvAnswer6.setSoundEffectsEnabled(false);
tvAnswer7.setSoundEffectsEnabled(false);
tvAnswer8.setSoundEffectsEnabled(false);
tvAnswer9.setSoundEffectsEnabled(false);
tvAnswer10.setSoundEffectsEnabled(false);

ivMenu.setSoundEffectsEnabled(false);


//Get ADV List
if (Integer.parseInt(getString(R.string.IADV)) != 9999) { 
	// Reached when IADV is anything but 9999. Devices below Lollipop fetch from a separate URL
	// resource; newer ones use ADVLIST_URL.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		// GetStringFromUrl skips the network entirely while the cached file is under an hour old,
		// so starting it on each onCreate sends no request during that hour.
		GetStringFromUrl GSFU = new GetStringFromUrl();
        GSFU.execute(getString(R.string.ADVLIST_URL_OLD));
	} else {
		GetStringFromUrl GSFU = new GetStringFromUrl();
        GSFU.execute(getString(R.string.ADVLIST_URL));
	}
} else {
	// Setting INVISIBLE and then GONE ends as GONE, which also frees the row's space in the
	// layout.
	ll10.setVisibility(View.INVISIBLE);
	ll10.setVisibility(View.GONE);
}		

		//Сброс настроек подсказок - БЕЗ вопросов
		
		SharedPreferences.Editor editor = prefs.edit();
		// Both flags are cleared on every start with a synchronous commit, before either prompt
		// below reads its own flag.
		editor.putBoolean("tts_prompt", false);
		editor.putBoolean("interface_prompt", false);
		editor.commit();  // Коммитим настройки
		
		
		//InterfacePrompt
if (prefs.getBoolean("fm0", true) == false && prefs.getBoolean("interface_prompt", true) == true) { 
	// Create and show the dialog.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or by an outside tap. Its single button is the
		// only way out, and pressing it stores interface_prompt as false.
		builder.setTitle( getString(R.string.message96) )
		   .setMessage( getString(R.string.message136) )
		   .setCancelable(false)
		   .setNegativeButton( getString(R.string.message98),
		       new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	 //Запомнить что данный диалог больше не нужен
					 SharedPreferences.Editor editor = prefs.edit();
					 editor.putBoolean("interface_prompt", false);
					 editor.commit();  // Коммитим настройки
		             dialog.cancel();
		           }
		       });
	// Stored in alert so onDestroy can dismiss it if the screen goes away while it is open.
	alert = builder.create();
	alert.show();
}  
		
		//ProgressPrompt
if (Integer.parseInt(getString(R.string.IADV)) == 9999 && prefs.getBoolean("progress_prompt", true) == true) { 
//Проверить, есть ли файлы прогресса по разделам
	if (this.Fexists(this.getFilesDir().getPath().toString() + "/" + "dl1.xml") == false &&
		this.Fexists(this.getFilesDir().getPath().toString() + "/" + "dl2.xml") == false &&
		this.Fexists(this.getFilesDir().getPath().toString() + "/" + "dl3.xml") == false
			) { 
		// Create and show the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// This prompt needs three conditions: IADV is 9999, progress_prompt is still true, and
			// none of dl1.xml, dl2.xml or dl3.xml exists in the app files directory. If any one of
			// those files exists, the else branch clears progress_prompt, so the file checks are
			// not repeated on later starts.
			builder.setTitle( getString(R.string.message96) )
			   .setMessage( getString(R.string.message146) )
			   .setCancelable(false)
			   .setNegativeButton( getString(R.string.message98),
			       new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	 //Запомнить что данный диалог больше не нужен
						 SharedPreferences.Editor editor = prefs.edit();
						 editor.putBoolean("progress_prompt", false);
						 editor.commit();  // Коммитим настройки
			             dialog.cancel();
			           }
			       });
		alert = builder.create();
		alert.show();
		// The request runs off the UI thread after the dialog is shown, so the dialog appears
		// without waiting for the network.
		MSTT MSTTtask = new MSTT();
		//Получаем имя программы без расширения
		String INUM;
		// FILE_PROGRESS must contain a dot. INUM keeps everything before the last dot, so a value
		// like a.b.c gives a.b. With no dot, lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, which onCreate does not catch.
		INUM = getString(R.string.FILE_PROGRESS);
		INUM = INUM.substring(0, INUM.lastIndexOf("."));
        // The query carries INUM as the app name and the SDK level as a plain integer.
        MSTTtask.execute("https://stats.example/mstt.php?app=" + INUM + "&sdk=" + Build.VERSION.SDK_INT + "&key=" + "YOUR_API_KEY");
	} else {
		 // At least one progress file exists, so the prompt is not needed. Storing false here
		 // skips these checks from now on.
		 SharedPreferences.Editor progressEditor = prefs.edit();
		 progressEditor.putBoolean("progress_prompt", false);
		 progressEditor.commit();  // Коммитим настройки
	}
}

}

@Override
public void onResume() {

try { 

	// Theme and size are reapplied on every resume, so returning from Prefs picks up changed
	// values without recreating the screen.
	if (prefs.getBoolean("dark", false) == true) { 
		dark = true;
	} else {
		dark = false;
	}
	SetColor();
	
	// Размер шрифта
	prefs_font_size= Integer.parseInt(prefs.getString("font_size", "100"));
	SetSize();
	
}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  

// super.onResume sits outside the try, so it runs even when reading the preferences fails.
super.onResume();

}

@Override
public void onClick(View v) {
	
// Any exception from a launch, such as a missing target activity, is logged and swallowed. The tap
// then leaves the screen where it is, apart from the flash that was already started.
try { 

// From Honeycomb on, the icon opens a PopupMenu. Older devices fall back to the options menu built
// in onCreateOptionsMenu.
if( v.getId() == R.id.imageMenu ){
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { showPopupMenu(v);} else { openOptionsMenu(); }
}else{	

switch (v.getId()) { 

			// Rows 1 to 7 all open List and differ only in the SECTION extra, keyed by TAG plus
			// SECTION; row 3, for example, sends "3". Rows 8, 9 and 10 open List3, List4 and
			// FullVersion without extras.
			case R.id.LinearLayoutRow1:
				// ripple must be set before execute(). onPreExecute runs on this thread inside
				// execute() and reads ripple to choose the row to highlight.
				ripple = 1;
				rippletask = new RippleTask();
		        // From Honeycomb on, AsyncTask.execute uses one shared serial thread. The 10 ms
		        // sleep can therefore queue behind a running GetStringFromUrl or MSTT download,
		        // and the row stays highlighted until that download ends.
		        rippletask.execute();

				// The launch does not wait for the flash; both are started within the same click.
				Intent intentLL1 = new Intent( this, List.class );
		    	intentLL1.putExtra(getString(R.string.TAG)+"SECTION", "1");
				startActivity(intentLL1);
				break;
	
			case R.id.LinearLayoutRow2:
				ripple = 2;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL2 = new Intent( this, List.class );
		    	intentLL2.putExtra(getString(R.string.TAG)+"SECTION", "2");
				startActivity(intentLL2);
				break;
	
			case R.id.LinearLayoutRow3:
				ripple = 3;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL3 = new Intent( this, List.class );
		    	intentLL3.putExtra(getString(R.string.TAG)+"SECTION", "3");
				startActivity(intentLL3);
				break;

			case R.id.LinearLayoutRow4:
				ripple = 4;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL4 = new Intent( this, List.class );
		    	intentLL4.putExtra(getString(R.string.TAG)+"SECTION", "4");
				startActivity(intentLL4);
				break;
			
			case R.id.LinearLayoutRow5:
				ripple = 5;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL5 = new Intent( this, List.class );
		    	intentLL5.putExtra(getString(R.string.TAG)+"SECTION", "5");
				startActivity(intentLL5);
				break;
			
			case R.id.LinearLayoutRow6:
				ripple = 6;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL6 = new Intent( this, List.class );
		    	intentLL6.putExtra(getString(R.string.TAG)+"SECTION", "6");
				startActivity(intentLL6);
				break;
			
			case R.id.LinearLayoutRow7:
				ripple = 7;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL7 = new Intent( this, List.class );
		    	intentLL7.putExtra(getString(R.string.TAG)+"SECTION", "7");
				startActivity(intentLL7);
				break;
			
			case R.id.LinearLayoutRow8:
				ripple = 8;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL8 = new Intent( this, List3.class );
				startActivity(intentLL8);
				break;
			
			case R.id.LinearLayoutRow9:
				ripple = 9;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL9 = new Intent( this, List4.class );
				startActivity(intentLL9);
				break;
			
			case R.id.LinearLayoutRow10:
				//Полная версия
				ripple = 10;
				rippletask = new RippleTask();
		        rippletask.execute();

				Intent intentLL10 = new Intent( this, FullVersion.class );
				startActivity(intentLL10);
				break;
		
	} //END SWITCH
}
	
}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}

/** Показываем Popup Menu */
private void showPopupMenu(View v) {
	// The popup items mirror onOptionsItemSelected one for one and call the same Start methods, so
	// a change to one menu needs the same change in the other.
	PopupMenu popup = new PopupMenu(this, v);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.popupmain, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu1:
        	StartHelp();
        	return true;
        case R.id.menu2:
        	StartGoodTTS();
        	return true;
        case R.id.menu3:
        	StartSettings();
        	return true;
        case R.id.menu4:
        	StartProgress();
        	return true;
        case R.id.menu5:
			finish();
        	return true;
        }
        // Returning false leaves items not listed above unhandled.
        return false;
    }
    });
  
    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
        	//Закрыли меню - ничего не делаем
        }
		});
		
	popup.show();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// This menu is opened by openOptionsMenu from onClick below Honeycomb, and by the device menu
	// key where one exists.
	getMenuInflater().inflate(R.menu.main, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

try { 

// Handle item selection
switch (item.getItemId()) {

	case R.id.action_help:
		StartHelp();
		return true;

	case R.id.action_goodtts:
		StartGoodTTS();
		return true;

	case R.id.action_settings:
		StartSettings();
		return true;

	case R.id.action_progress:
		StartProgress();
		return true;

	case R.id.action_quit:
		finish();
		return true;



default:
	return super.onOptionsItemSelected(item);
}

}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
// After an exception the item is passed to the superclass as if nothing here matched it.
return super.onOptionsItemSelected(item);
}  
}

void StartSettings () {
	
try {
	
Intent pref_intent = new Intent(this, Prefs.class);
pref_intent.putExtra(getString(R.string.TAG)+"PREF_FLAG", "3"); //для возврата
// The result for PREF_WORK reaches onActivityResult, which acts only on GOODTTS_WORK. New settings
// therefore take effect through onResume, not through the result.
startActivityForResult(pref_intent, PREF_WORK);

}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}

void StartProgress () {
	
try {

		//Отмечаем, что прогресс открыт из главного меню
		 SharedPreferences.Editor editor = prefs.edit();
		 // commit() writes synchronously, so the flag is already stored when List starts. List
		 // opens on section 1, the same as a tap on row 1.
		 editor.putBoolean("startprogressfrommain", true);
		 editor.commit();  // Коммитим настройки
	
	Intent Startprogress_intent = new Intent(this, List.class);
	Startprogress_intent.putExtra(getString(R.string.TAG)+"SECTION", "1");
	startActivity(Startprogress_intent);
	
}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}


void StartHelp () {
	
try {
	
Intent help_intent = new Intent(this, Help.class);
help_intent.putExtra(getString(R.string.TAG)+"HELP_FLAG", "0");
startActivity(help_intent);

}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}

void StartGoodTTS () {
	
try {
	
Intent GoodTTS_intent = new Intent(this, GoodTTS.class);
GoodTTS_intent.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", "0");
// Started for a result so onActivityResult can recreate this screen when GoodTTS returns
// GOODTTS_FLAG 2.
startActivityForResult(GoodTTS_intent, GOODTTS_WORK);

}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data){
	super.onActivityResult(requestCode, resultCode, data);
	
	// Only GOODTTS_WORK results are examined; results from Prefs under PREF_WORK pass through
	// untouched.
	if (requestCode == GOODTTS_WORK) { 
		try {

			if (data == null) {
				//intent не пришел
				Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
			} else {

			String strGOODTTSFLAG = data.getStringExtra(getString(R.string.TAG)+"GOODTTS_FLAG");
			// Recreates only when the flag parses to 2, so "2" and "02" both qualify. A null or
			// empty extra skips the parse, and a non-numeric string throws NumberFormatException,
			// which is logged below.
			if (strGOODTTSFLAG != null && !strGOODTTSFLAG.isEmpty() && Integer.parseInt(strGOODTTSFLAG) == 2) {

				ReCreate();

			}
			
			}
			return;

		}
		catch (Exception e) {
		Log.e(getString(R.string.TAG), "Получено исключение", e);
		}  
	}
			
}

//Пересоздание активности
void ReCreate()
{
try { 

	// recreate() exists from Honeycomb on. Older devices finish this instance and start the same
	// intent again instead.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
		recreate();
	} else {
   		//Пересоздание через перезапуск intent
   		Intent intent = getIntent();
   		// NO_ANIMATION and the two overridePendingTransition(0, 0) calls suppress the exit and
   		// enter transitions, so the restart looks like an in-place refresh.
   		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
   		finish();
   		//Отменяем анимацию
   		overridePendingTransition(0, 0);
   		// finish() only schedules the teardown, so the same intent, extras included, can still
   		// start a fresh instance here.
   		startActivity(intent);
   		overridePendingTransition(0, 0);
	}

}
catch (Exception e) {
Log.e(getString(R.string.TAG), "Получено исключение", e);
}  

}

/**
 * Returns false if reading the configuration throws, so callers then take their portrait branch.
 */
boolean Landscape () {

	try { 
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} 
		return false;
	}
	catch (Exception e) {
		Log.e(getString(R.string.TAG), "Получено исключение", e);
	}
	return false; 
}


//Цвета дневной и темной темы
void SetColor()
{
	
try { 

	// The header text uses HeaderTxtColor in both themes; only the header background switches
	// between night and day.
	if (dark) {
		
		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));

		ll1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll8.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll9.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		ll10.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		
		sv.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		llAnswer1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		// llAnswer2 is recoloured only in landscape, matching the guard in onCreate.
		if (this.Landscape()) {
			llAnswer2.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		}
		
		tvAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer3.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer4.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer5.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer6.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer7.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer8.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer9.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		tvAnswer10.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		
	} else { 
		
		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		
		ll1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll8.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll9.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		ll10.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		
		sv.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		llAnswer1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		if (this.Landscape()) {
			llAnswer2.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		}
		
		tvAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer3.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer4.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer5.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer6.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer7.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer8.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer9.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		tvAnswer10.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		
	}
	
}
catch (Exception e) {
	Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}

void SetSize()
{
	
try { 

// Keeps stored values in range. 1500 or -5 becomes 100, while 0 passes and gives zero-size text.
if (prefs_font_size < 0 || prefs_font_size > 1000) { prefs_font_size = 100;  } //Защита от совсем неправильных настроек из preference

Display display = getWindowManager().getDefaultDisplay();
DisplayMetrics metrics = new DisplayMetrics();
display.getMetrics(metrics);


// The text size starts from the screen height in dip, scaled by 0.053 in landscape or 0.038 in
// portrait. A small correction is subtracted that grows with the height relative to 480 or 800
// pixels; at exactly that height no correction applies.
if (this.Landscape()) { 
	//Landscape
	if (metrics.heightPixels != 480) { 
		//Авто-Корректировка размера
		float tempdp = ((float)metrics.heightPixels / (float)480) * (float)0.0025;
		// The correction is rounded to three decimals. For example, 1920 px in portrait gives 1920
		// / 800 * 0.0025 = 0.006.
		tempdp =  new BigDecimal(tempdp).setScale(3, RoundingMode.HALF_UP).floatValue(); 
		mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * ((float)0.053 - tempdp);
	} else { 
		// Example: 480 px at 240 dpi gives 480 * 160 / 240 = 320, and 320 * 0.053 = 16.96. The
		// product and division are int arithmetic, so any remainder is dropped before the float
		// factor applies.
		mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (float)0.053;
	}
} else { 
	//Portrait
	if (metrics.heightPixels != 800) { 
		//Авто-Корректировка размера 
		float tempdp = ((float)metrics.heightPixels / (float)800) * (float)0.0025;
		tempdp =  new BigDecimal(tempdp).setScale(3, RoundingMode.HALF_UP).floatValue(); 
		// Example: 1920 px at 480 dpi gives 1920 * 160 / 480 = 640 dip, and 640 * (0.038 - 0.006)
		// = 640 * 0.032 = 20.48.
		mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * ((float)0.038 - tempdp);
	} else { 
		mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (float)0.038;
	}
}

// Rounds half up to whole dip, so 20.48 becomes 20 and 16.96 becomes 17.
mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue(); //Округляем ровно mydp(18.818 > 19, 18.168 > 18) 

// Applies the font_size percent; for example, 150 turns 20 into 30.
mydp = mydp * ((float)prefs_font_size / (float)100);
// Portrait shrinks the size a further 3%, so 20 at 100% becomes 19.4.
if (!this.Landscape()) { mydp = mydp * (float)0.97; }//Для портрета

int tempInt1, tempInt2, tempInt3;

// The casts truncate. For 19.4, tempInt1 is 5, tempInt2 is 11 and tempInt3 is 17. The header uses
// tempInt3 as its text size. setPadding takes pixels, so tempInt1 becomes each row's top and
// bottom padding and tempInt2 its right padding.
tempInt1 = (int)(mydp*((float)0.3)); 
tempInt2 = (int)(mydp*((float)0.6));
tempInt3 = (int)(mydp*((float)0.9));

if (this.Landscape() == true) { 
	
	// getDimension returns pixels already scaled for the screen density, cast down to int. The
	// value sets the header's left padding and both side paddings of the menu icon.
	int tempMarginSize = (int) (getResources().getDimension(R.dimen.gvMainMenuLandMarSize1));
	
	tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tempInt3);
		tvZag.setPadding(tempMarginSize, tempInt1, 0, tempInt1); 
		ivMenu.setPadding(tempMarginSize, 0, tempMarginSize, 0);
	tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer1.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer2.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer3.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer4.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer5.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer6.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer7.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer8.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer9.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer10.setPadding(0, tempInt1, tempInt2, tempInt1);

} else { 
	
	// Portrait uses a separate dimension resource for the same paddings; the rest mirrors the
	// landscape branch.
	int tempMarginSize = (int) (getResources().getDimension(R.dimen.gvMainMenuPortMarSize2));
	
	tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tempInt3);
		tvZag.setPadding(tempMarginSize, tempInt1, 0, tempInt1);
		ivMenu.setPadding(tempMarginSize, 0, tempMarginSize, 0);
	tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer1.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer2.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer3.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer4.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer5.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer6.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer7.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer8.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer9.setPadding(0, tempInt1, tempInt2, tempInt1);
	tvAnswer10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		tvAnswer10.setPadding(0, tempInt1, tempInt2, tempInt1);

}

}
catch (Exception e) {
	Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}

//TTS
public void onInit(int status) {

	//Локаль
	Locale loc = new Locale("de", "DE");

	// German (de_DE) is requested on mTTS, which holds this instance's engine unless a later
	// instance has replaced it. Missing or unsupported language data is only logged.
	if (status == TextToSpeech.SUCCESS) {
		int result = mTTS.setLanguage(loc);
		if (result == TextToSpeech.LANG_MISSING_DATA
				|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.e("TTS", "Lang missing data or lang not supported");
		}
	} else {
		Log.e("TTS", "Error");
	}
}

@Override
public void onDestroy() {
	
try { 
	
	// Comparing with ownTTS stops an old instance, destroyed after recreate(), from shutting down
	// the engine the new instance has already placed in mTTS.
	if (mTTS != null && mTTS == ownTTS) {
		//Более корректное завершение работы
		mTTS.stop();
		mTTS.shutdown();
	}
	if (alert != null) {
		// Dismissing here keeps an open prompt from outliving the activity window it belongs to.
		alert.dismiss();
	}
	super.onDestroy();

}
catch (Exception e) {
	Log.e(getString(R.string.TAG), "Получено исключение", e);
}
}

@Override
protected void onPause() {
	
try { 
	
	// Speech is stopped when the screen leaves the foreground, but the engine is not shut down
	// here.
	if (mTTS != null) { mTTS.stop(); }
    super.onPause();
    
}
catch (Exception e) {
	Log.e(getString(R.string.TAG), "Получено исключение", e);
}  
}


/**
 * Any exception during the check, such as a security error, is logged and reported as a missing
 * file.
 */
boolean Fexists (String Fname) {

try {
	
	File file = new File(Fname);
	if (!file.exists()) {
		return false;
	}
	return true;
	
}
catch (Exception e) {
	Log.e(getString(R.string.TAG), "Получено исключение", e);
	return false; // something is wrong
}
}

//MSTT
private class MSTT extends AsyncTask<String, Void, String>{
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
	protected String doInBackground(String... urls) {
	    // Reads the whole response body into memory byte by byte and returns it decoded with the
	    // platform default charset. A malformed URL, an HTTP error status that makes
	    // getInputStream throw, or a read failure is logged and yields null.
	    try {
	    	URL url = new URL(urls[0]);
	    	HttpURLConnection urlConnection =
	    	(HttpURLConnection) url.openConnection();
	    	try {
	    	InputStream in =
	    	new BufferedInputStream(urlConnection.getInputStream());
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	int ch;
	    	while ((ch = in.read()) != -1)
	    	baos.write(ch);
	    	return baos.toString();
	    	} finally {
	    	// disconnect runs whether the read succeeds or throws.
	    	urlConnection.disconnect();
	    	}
	    } catch(Exception e) {
	    Log.e("Get Url","Error in downloading: " + e.toString());
	    }
	    return null;
    }
    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
    }
}

//Ripple
class RippleTask extends AsyncTask<Void, Void, Void> {
	
	@Override
	  protected void onPreExecute() {
	    super.onPreExecute();

	    //Подсветка нажатой строки
	    switch (ripple) {
        // Each case recolours only its own row. 0, or any value outside 1 to 10, hits default and
        // leaves every row as it is.
        case 1:
        	if (dark) {
        		ll1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 2:
        	if (dark) {
        		ll2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 3:
        	if (dark) {
        		ll3.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll3.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 4:
        	if (dark) {
        		ll4.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll4.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 5:
        	if (dark) {
        		ll5.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll5.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 6:
        	if (dark) {
        		ll6.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll6.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 7:
        	if (dark) {
        		ll7.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll7.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 8:
        	if (dark) {
        		ll8.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll8.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 9:
        	if (dark) {
        		ll9.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll9.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        case 10:
        	if (dark) {
        		ll10.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
        	} else { 
        		ll10.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
        	}
            break;
        default:
          	break;
		    }

	    
	  }
	  @Override
	  protected Void doInBackground(Void... params) {
		 try {
				// The sleep only spaces the highlight from the restore. An interrupt is printed
				// and the task still completes, so the restore in onPostExecute always follows.
				TimeUnit.MILLISECONDS.sleep(10);
			}  catch (InterruptedException e) {
				e.printStackTrace();
			}
	    return null;
	  }
	  @Override
	  protected void onPostExecute(Void result) {
	    super.onPostExecute(result);

	    //Возврат обычного цвета строки
	    switch (ripple) {
        // Restores the same AnswerBg colours SetColor uses, with the theme taken from dark at the
        // moment this runs.
        case 1:
        	if (dark) {
        		ll1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 2:
        	if (dark) {
        		ll2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 3:
        	if (dark) {
        		ll3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 4:
        	if (dark) {
        		ll4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll4.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 5:
        	if (dark) {
        		ll5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll5.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 6:
        	if (dark) {
        		ll6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll6.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 7:
        	if (dark) {
        		ll7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll7.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 8:
        	if (dark) {
        		ll8.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll8.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 9:
        	if (dark) {
        		ll9.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll9.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        case 10:
        	if (dark) {
        		ll10.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
        	} else { 
        		ll10.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
        	}
            break;
        default:
          	break;
		    }
	    
	    // Back to 0, so no row is marked as flashing until the next tap sets it again.
	    ripple = 0;

	  }
	}

//GetAdvlist
private class GetStringFromUrl extends AsyncTask<String, Void, String>{
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
	protected String doInBackground(String... urls) {
	    try {
	    	
	    	//Базовое время для проверки
	    	long delay = 1L;
			// The cached file's modification time serves as the freshness stamp. With no file,
			// delay stays at 1, so the hour test passes and a download starts. Example: for a file
			// written 30 minutes ago, lastModified + 3600000 is still ahead of now, so null is
			// returned and nothing is written.
			File f = new File(getFilesDir().toString() + "/" + getString(R.string.ADVLIST_FNAME));
			if (f.exists()) { delay = f.lastModified(); }// в миллисекундах
	    	// Проверяем, прошел ли час с момента получения списка
			if ((delay + 3600000L) > System.currentTimeMillis()) { return null; }
	    	
	    	// Only urls[0] is read; onCreate passes exactly one URL.
	    	URL url = new URL(urls[0]);
	    	HttpURLConnection urlConnection =
	    	(HttpURLConnection) url.openConnection();
	    	try {
	    	InputStream in =
	    	new BufferedInputStream(urlConnection.getInputStream());
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	int ch;
	    	while ((ch = in.read()) != -1)
	    	baos.write(ch);
	    	return baos.toString();
	    	} finally {
	    	urlConnection.disconnect();
	    	}
	    } catch(Exception e) {
	    Log.e("Get Url","Error in downloading: " + e.toString());
	    }
	    return null;
    }
    @Override
    protected void onPostExecute(String response) {
     super.onPostExecute(response);
     // null covers both a fresh cache and a failed download, and in both cases the existing file
     // is left as it was.
     if (response == null)
     {
      //Нечего сохранять
     } else {
      BufferedWriter writer = null;
      try {
	   	   // openFileOutput in MODE_PRIVATE replaces the previous list in the app files directory,
	   	   // and the writer uses the platform default charset. Writing also refreshes
	   	   // lastModified, which starts a new one-hour window.
	   	   writer = new BufferedWriter(new OutputStreamWriter(openFileOutput(getString(R.string.ADVLIST_FNAME), MODE_PRIVATE)));
	    writer.write(response);
   	   getFilesDir();
	    writer.flush();
	    writer.close();
		} catch (FileNotFoundException e) {
		 // The file could not be opened, so the writer is still null and there is nothing to close
		 // or delete.
		 e.printStackTrace();
		} catch (IOException e) {
		 e.printStackTrace();
		 // A list that was not written whole is not kept.
		 try { writer.close(); } catch (IOException e2) { e2.printStackTrace(); }
		 // With the partial file gone, the next freshness check finds no file and downloads again
		 // instead of waiting out the hour.
		 deleteFile(getString(R.string.ADVLIST_FNAME));
		}
     }
    }
}

}
