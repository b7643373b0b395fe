/*
 * Runs a spoken arithmetic trainer as an Android activity. SetQuestion picks operands for the
 * current level, and SayQuestion reads them aloud through text-to-speech. The user taps digits on
 * an eleven-cell grid, and the '#' cell closes the answer. CheckAnswer then decides between
 * GreenTask and RedTask, which set flag and show the full equation until FlagTask raises the level
 * and starts the next question. Trainer state lives in shared fields (ansr, flag, the game5 fields
 * and the scratch string text) and is written to SharedPreferences by WriteConfig so onCreate can
 * restore it. SetSize must compute dpSize before SetGridSize uses it.
 */
package ru.ixrotor.deplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameArithmetica extends Activity implements OnClickListener, OnTouchListener
{
	/**
	 * Request code for the text-to-speech data check started by checkTTS; onActivityResult matches
	 * it to decide whether to build the fallback ttsEngine.
	 */
	private final int CHECKTTS_WORK = 5154; 
	/**
	 * Request code for the GoodTTS screen; a returned flag of "2" makes onActivityResult rebuild
	 * the activity through ReCreate.
	 */
	private final int GOODTTS_WORK = 2154;
	/**
	 * Request code for the settings screen; on return only the mininterface preference is re-read
	 * here, and onResume re-reads the rest.
	 */
	private static final int PREF_WORK = 1225;
	/**
	 * Request code for the End screen opened by TheEnd; its result decides between continuing the
	 * trainer and finishing the activity.
	 */
	private static final int END_WORK = 3225;
	/**
	 * Request code for the mini-app screen opened by StartAdv; on return the answer counter goes
	 * back to 1 and the new question is spoken.
	 */
	private static final int ADV_WORK = 9225;
	
	/**
	 * Score at which the End screen opens. onCreate and FlagTask compare with ==, so it triggers
	 * only at exactly this score and not again as the score keeps growing past it.
	 */
	public static final int ENDMAX = 100;
	
	GridView gvMain;  
	/**
	 * Grid width in pixels computed by SetGridSize from the column width, dpSize and the number of
	 * input characters.
	 */
	int gridWidth;
	
	TableRow trHeader; 
	TableRow trQuestion;
	TableRow trPhrase;
	TableRow trAnswers;
	TableRow trNav;
	
	TextView tvZag; 
	TextView tvQuestion;
	TextView tvAnswer;
	TextView tvPhrase1;
	TextView tvPhrase2;
	TextView tvPrompt;
	TextView tvNext;
	TextView tvBottom;
	
	ImageView ivMenu;
	ImageView ivBack;
	ImageView ivAudition;
	ImageView ivHelp;
	ImageView ivPron;
	
	/**
	 * Items for the input grid, one single-character string per character of Letters, rebuilt by
	 * ShowLetters.
	 */
	java.util.List<String> list;   
	/**
	 * Y coordinate recorded on ACTION_DOWN in onTouch and compared on ACTION_UP to detect a
	 * downward swipe.
	 */
	float fromPosition;   
	
	/**
	 * Shared scratch string written by GameMessage, ShowQuestion, GetQuestion, ShowAnswer,
	 * CheckAnswer, GreenTask, RedTask and onActivityResult; its value is meaningful only right
	 * after the method that set it.
	 */
	String text; 
	/**
	 * Opening font tags built by GreenTask and RedTask around the shown answer, picked by theme.
	 */
	String greenTag;
	String redTag;
	/**
	 * Bold wrappers set in onCreate and onResume; in the dark theme the bold text is also wrapped
	 * in the GreenNight colour.
	 */
	String bncolor1;
	String bncolor2;
	/**
	 * Base text size in dp, computed by SetSize from the screen metrics and the font percentage,
	 * then reused by SetGridSize for grid spacing and width.
	 */
	float dpSize;
	/**
	 * True while a checked answer is on screen; GreenTask and RedTask set it, while FlagTask and
	 * Restart clear it. It turns taps from input into "next question", blocks the erase swipe and
	 * is saved as game5flag.
	 */
	boolean flag = false;
	boolean dark = false;
	boolean pronunciation = true;
	/**
	 * Set by PlaySound when a sound effect is chosen, so that RunTTS queues 1500 ms of silence
	 * before the next speech; RunTTS clears it on every path it takes.
	 */
	boolean TTS_pause = false;
	boolean TTS_phrase = true;
	boolean final_sound_on = false;
	
	boolean quiet = false;
	/**
	 * When true, the navigation row stays hidden and, while flag is set, any tap on a listened
	 * view advances to the next question, with a 1000 ms double-tap guard through last_tap.
	 */
	boolean mininterface = true; // Мининтерфейс.	
	
	LinearLayout llContainer;
	LinearLayout llPhrase;
	LinearLayout llFooter;
	
	/**
	 * Holds the most recently created dialog so that onDestroy can dismiss it.
	 */
	AlertDialog alert; // Диалоги.
	SharedPreferences prefs;
	
	int counter = 0;
	/**
	 * Shared field used as the loop counter by ShowAnswer, ShowLetters and GreenTask, and as the
	 * chosen sound number in PlaySound.
	 */
	int index;
	int letterCount;
	/**
	 * Index of the chosen sound option, 0 to 6, matched from the prefs_sound_effect string.
	 * PlaySound plays files only for the values 1 to 5, with 5 meaning a random one of 1 to 4.
	 * SetSound enables the system click sound on the grid only for 6.
	 */
	int sound_effect = 0;
	/**
	 * Completed answers since the last mini-app, saved under "iA". It is loaded, incremented and
	 * saved only when R.string.IADV differs from defaultAdvValue, and ADV_WORK resets it to 1.
	 */
	int adCounter = 1;
	
	/**
	 * HTML feedback phrase shown in tvPhrase1 after an answer; saved as game5prompt so onCreate
	 * can restore it.
	 */
	String prompt;
	/**
	 * Characters typed so far, taken from Letters; a '#' anywhere marks the answer as complete for
	 * EndNum. Saved as game5ansr.
	 */
	String ansr;
	
    MediaPlayer mediaPlayer; // Плеер для MP3.
    Intent answerIntent;
    
    /**
     * Single random source for questions, feedback phrases, random sounds, level choice after 100
     * and mini-app choice.
     */
    Random rand = new Random();
    
    /**
     * When R.string.IADV parses to this value, the mini-app counter is never loaded, incremented,
     * saved or checked.
     */
    int defaultAdvValue = 9999;
    /**
     * Flag returned by the End screen, parsed from a string; 2 continues the trainer, and any
     * other number finishes the activity.
     */
    int resultFlag;
    /**
     * Random index shared by the three parallel mini-app lists, so text, url and id come from one
     * entry.
     */
    int randadv;
    int randauth;
    
    // Шрифт.
    int prefs_font_size = 100;
    // Размер Home.
    int prefs_bottom_size = 100; 
	/**
	 * The grid handler checks this guard only while ansr is empty, and onClick checks it only
	 * while flag is set; both handlers refresh it.
	 */
	long last_tap = 0; // Для предотвращения двойного нажатия в миниатюрном интерфейсе.
	
	ArrayAdapter<String> adapter;
	
	/**
	 * Three parallel lists filled together by ReadAdvList or ReadAdvListRes, so entries with the
	 * same index belong to one adv element; a missing id is stored as the string "null".
	 */
	ArrayList<String> AdvIDList = new ArrayList<String>();
	ArrayList<String> AdvTextList = new ArrayList<String>();
	ArrayList<String> AdvUrlList = new ArrayList<String>();
	/**
	 * Created only after the voice-data check passes in onActivityResult; RunTTS and StopTTS use
	 * it only when Main.mTTS is null.
	 */
	Speaker ttsEngine; // Запасной движок Text To Speech.
	
	// Начальные данные грида.
	String[] data = { "a", "b", "c" }; 
	
	/**
	 * Grid position indexes this string, so position 0 is '1', position 9 is '0' and position 10
	 * is '#', which completes the answer.
	 */
	public static final String Letters = "1234567890#"; // Символы для ввода. 
	
	// Тренажер.
	int game5level = 1;
	/**
	 * Count of correct answers. It drives the level thresholds in FlagTask and the End screen
	 * check, and the grid handler resets it to 1 once it passes 1,000,000.
	 */
	int game5score = 0;
	/**
	 * Current problem as first operand, second operand and operator code: 0 is addition, 1
	 * subtraction, 2 multiplication and 3 integer division, as read by GetResult, ShowQuestion and
	 * GetQuestion.
	 */
	int game5num1 = 0;
	int game5num2 = 1;
	int game5oper = 0;
	
	/**
	 * Restores the preferences and the saved trainer state, wires every listener, then either
	 * opens or skips the End screen or speaks the current question. All steps share one try block,
	 * so a failure is logged and leaves the activity only partly set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// Устанавливаем вид окна для данной activity.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The no-title feature and the fullscreen flags are set before setContentView below,
			// because Android accepts requestWindowFeature only before the content is set.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// Готовим настройки.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);  
			
			// Отключить звуки.
			if (prefs.getBoolean("prefs_quiet", false)) quiet = true; else quiet = false;
			
			// Отключить озвучку.
			if (prefs.getBoolean("pronunciation", true)) pronunciation = true; else pronunciation = false;
			
			// Мини-интерфейс.
			if (prefs.getBoolean("mininterface", false)) mininterface = true; else mininterface = false;
			
			// Звук Effect
			String sound_effect_default = getString(R.string.array_sound_effect_item1); // По умолчанию.
			String sound_effect_x;
			sound_effect_x = prefs.getString("prefs_sound_effect", sound_effect_default);
	        // The contains checks run in order, so a later match overwrites an earlier one; a
	        // string that matches none of them leaves sound_effect at its current value, which
	        // starts at 0.
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item1))) sound_effect = 0;  
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item2))) sound_effect = 1;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item3))) sound_effect = 2;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item4))) sound_effect = 3;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item5))) sound_effect = 4;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item6))) sound_effect = 5;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item7))) sound_effect = 6;
			
			// Темная тема.
			if (prefs.getBoolean("dark", false))
			{
				dark = true;
				bncolor1 = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\"><b>";
				bncolor2 = "</b></font>";
			}
			else 
			{
				dark = false;
				bncolor1 = "<b>";
				bncolor2 = "</b>";
			}
			
			// The saved mini-app counter is restored only when the counter is enabled; otherwise
			// adCounter keeps its initial 1.
			if (Integer.parseInt(getString(R.string.IADV))!=defaultAdvValue)
			adCounter = prefs.getInt("iA", 1);
			
			setContentView(R.layout.game_spell);  
			
			trPhrase = (TableRow)findViewById(R.id.TableRow3);
			
			// Temporary adapter; ShowLetters replaces it with one built from Letters and the
			// themed item layout during onResume.
			adapter = new ArrayAdapter<String>(this, R.id.GridText, data);
			
			gvMain = (GridView)findViewById(R.id.gridView1);  	  
			gvMain.setAdapter(adapter);	 
			adjustGridView();	 
			
			// Each tap appends one character and redraws the answer. Once a '#' is present, speech
			// stops, the mini-app counter advances, and the answer is judged: praise, a point, a
			// sound and the spoken full equation followed by GreenTask, or a hint, a sound, the
			// equation and RedTask.
			gvMain.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)  
				{ 
					// Для мини-интерфейса (предотвращает двойное нажатие).
					long now = new Date().getTime();
					// The guard applies only before the first character and only in the mini
					// interface, so a grid tap within 1000 ms of the tap that closed the previous
					// result is ignored. Example: last_tap at 5000 ms ignores a tap at 5400 but
					// accepts one at 6100.
					if (ansr.isEmpty() && mininterface && now - last_tap < 1000) return;
					last_tap = now;
					
					// Example: tapping positions 0, 9 and 10 builds "10#", which EndNum treats as
					// complete.
					ansr = ansr + Letters.charAt(position);
					ShowAnswer();
					
					if (EndNum(ansr))
					{
						StopTTS();
						if (Integer.parseInt(getString(R.string.IADV))!=defaultAdvValue)
						adCounter++;
						
						if (CheckAnswer())
						{
							prompt = GameMessage(1);
							tvPhrase1.setText(Html.fromHtml(prompt));
							game5score++;
							// The score wraps, so 1,000,001 becomes 1 instead of growing further.
							if (game5score > 1000000) game5score = 1;
							PlaySound(1);
							// Mode 2 speaks the operands together with the result, so the user
							// hears the correct equation after the sound effect.
							SayQuestion(2);
							GreenTask(); 
						}
						else
						{
							prompt = GameMessage(2);
							tvPhrase1.setText(Html.fromHtml(prompt));
							PlaySound(2);
							SayQuestion(2);
							RedTask(); 
						}
					}
				}
			}); 
			
			// A long press anywhere on the grid offers to give up the current question through
			// TestEnough.
			gvMain.setOnItemLongClickListener(new OnItemLongClickListener() 
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					TestEnough();
					return true;
				}
			});
			
			llContainer = (LinearLayout)findViewById(R.id.LinearLayout1);
			llPhrase = (LinearLayout)findViewById(R.id.LinearLayout3);
			llFooter = (LinearLayout)findViewById(R.id.LinearLayout5);
			
			trHeader = (TableRow)findViewById(R.id.TableRow1); 
			trQuestion = (TableRow)findViewById(R.id.TableRow2); 
			trAnswers = (TableRow)findViewById(R.id.TableRow4); 
			trNav = (TableRow)findViewById(R.id.TableRow5); 
		 
			tvZag = (TextView)findViewById(R.id.TextViewZag);  
			tvQuestion = (TextView)findViewById(R.id.TextViewQuestion);  
			tvAnswer = (TextView)findViewById(R.id.TextViewAnswer);  
			tvPhrase1 = (TextView)findViewById(R.id.TextViewPhrase1);  
			tvPhrase2 = (TextView)findViewById(R.id.TextViewPhrase2);  
			tvPrompt = (TextView)findViewById(R.id.TextViewPrompt);  
			tvNext = (TextView)findViewById(R.id.TextViewNext);  
			tvBottom = (TextView)findViewById(R.id.TextViewBottom); 
			
			ivMenu = (ImageView)findViewById(R.id.imageMenu);
			ivBack = (ImageView)findViewById(R.id.imageBack);
			ivAudition = (ImageView)findViewById(R.id.imageAudition);
			ivHelp = (ImageView)findViewById(R.id.imageHelp);
			ivPron = (ImageView)findViewById(R.id.imagePron);

		    ivBack.setOnClickListener(this);
		    ivHelp.setClickable(true);
		    ivHelp.setOnClickListener(this);
		    ivPron.setClickable(true);
		    ivPron.setOnClickListener(this);
		    gvMain.setLongClickable(true);
		    tvZag.setOnClickListener(this);
		    tvQuestion.setOnClickListener(this);
		    tvQuestion.setLongClickable(true);
		    tvAnswer.setOnClickListener(this);
		    tvAnswer.setLongClickable(true);
		    tvPhrase1.setOnClickListener(this);
		    tvPhrase2.setOnClickListener(this);
		    tvPrompt.setOnClickListener(this);
		    trHeader.setOnClickListener(this);
		    trQuestion.setOnClickListener(this);
		    trPhrase.setOnClickListener(this);
		    trAnswers.setOnClickListener(this);
		    ivMenu.setOnClickListener(this);
		    ivAudition.setOnClickListener(this);
		    
		    // Only the phrase row gets the touch listener; onTouch turns a downward swipe on it
		    // into erasing the last character.
		    trPhrase.setOnTouchListener(this);
	        
		    tvNext.setClickable(true);
		    tvNext.setOnClickListener(this);
		    
            // A long press on the question speaks the full equation with its result, the same
            // speech as the pronounce button.
            tvQuestion.setOnLongClickListener(new OnLongClickListener() 
	        {
				@Override
				public boolean onLongClick(View v)
				{
					SayQuestion(2);
					return true;
				}
			});  
	        
		    answerIntent = new Intent();
		    
		    // Each view is set INVISIBLE and then GONE, so GONE is the final state and the view
		    // takes no layout space.
		    tvQuestion.setVisibility(View.INVISIBLE);
		    tvQuestion.setVisibility(View.GONE);
		    tvPhrase1.setVisibility(View.INVISIBLE);
		    tvPhrase1.setVisibility(View.GONE);
		    tvPhrase2.setVisibility(View.INVISIBLE);
		    tvPhrase2.setVisibility(View.GONE);
		    tvPrompt.setVisibility(View.INVISIBLE);
		    tvPrompt.setVisibility(View.GONE);
		    ivAudition.setVisibility(View.VISIBLE);
		    trNav.setVisibility(View.INVISIBLE);
		    trNav.setVisibility(View.GONE);
		    
		    // Тренажер.
            game5level = prefs.getInt("game5level", 1);
            // Restores the trainer state saved by WriteConfig; with nothing saved, game5num1 is 0
            // and a new question is generated below.
            game5score = prefs.getInt("game5score", 0);
            game5num1 = prefs.getInt("game5num1", 0);
            game5num2 = prefs.getInt("game5num2", 1);
            game5oper = prefs.getInt("game5oper", 0);
            ansr = prefs.getString("game5ansr", "");
            flag = prefs.getBoolean("game5flag", false);
            prompt = prefs.getString("game5prompt", "");
            // The restored phrase is put into tvPhrase1, which stays hidden until GreenTask or
            // RedTask makes it visible.
            tvPhrase1.setText(Html.fromHtml(prompt));
            
            // The mini-app list is loaded once here, before FlagTask can call StartAdv.
            ReadAdvList();
            
            // The trainer reached the end and the result is not yet being shown. If "endruning" is
            // still set, the End screen was already launched, so this activity clears the mark and
            // closes instead of launching it twice. After the user chose to go on there ("fm852"
            // cleared), the question is spoken as usual.
            if (game5score == ENDMAX && !flag && prefs.getBoolean("fm852", true))
            {
            	// Окончание тренажера.
				if (prefs.getBoolean("endruning", false))
				{
					// The End screen was already started once with endruning set, so the mark is
					// cleared and this activity closes instead of starting it again.
					Editor editor = prefs.edit(); 
					editor.putBoolean("endruning", false);
					editor.commit();
					finish();
				}
				else TheEnd();
            }
            else
            {
            	// Every branch of SetQuestion sets game5num1 to at least 1, so 0 can only mean
            	// that no question was saved yet.
            	if (game5num1 == 0) SetQuestion();
                
                // On the first run (fm851 still true) nothing is spoken here, because onResume
                // shows the intro dialog whose button speaks through CheckQuiet(1). Otherwise a
                // completed answer gets the full equation and an open question only the operands.
                if (prefs.getBoolean("fm851", true))
                {}
                else if(EndNum(ansr)) SayQuestion(2);
                else SayQuestion(1);
            }
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}	  	
	
	/**
	 * Re-applies the preferences that the settings screen may have changed: theme, quiet mode,
	 * pronunciation, sound option, font and bottom sizes. It then rebuilds the grid and redraws a
	 * finished answer. super.onResume sits outside the try so it runs even when a step fails.
	 */
	@Override
	public void onResume()
	{
		try
		{
			if (prefs.getBoolean("dark", false))
			{
				dark = true;
				bncolor1 = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\"><b>";
				bncolor2 = "</b></font>";
			}
			else 
			{
				dark = false;
				bncolor1 = "<b>";
				bncolor2 = "</b>";
			}
			
			// SetColor reads the dark field set just above, so this order must hold.
			SetColor();
			
			// Отключить звуки.
			if (prefs.getBoolean("prefs_quiet", false)) quiet = true; else quiet = false;
			
			// Отключить озвучку.
			if (prefs.getBoolean("pronunciation", true)) pronunciation = true; else pronunciation = false;
			
			// Звук Effect
			String sound_effect_default = getString(R.string.array_sound_effect_item1); // По умолчанию.
			String sound_effect_x;
			sound_effect_x = prefs.getString("prefs_sound_effect", sound_effect_default);
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item1))) sound_effect = 0;  
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item2))) sound_effect = 1;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item3))) sound_effect = 2;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item4))) sound_effect = 3;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item5))) sound_effect = 4;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item6))) sound_effect = 5;
	        if (sound_effect_x.contains(getString(R.string.array_sound_effect_item7))) sound_effect = 6;			
	        
	        // SetSound runs after sound_effect is refreshed, because the grid's system click
	        // depends on option 6.
	        SetSound();
	        
			// Извлекаем размеры шрифта из настроек.
	        prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
	        // Выставляет шрифт  и размер Home из настроек.
	        prefs_bottom_size = Integer.parseInt(prefs.getString("bottom_size", "100"));
	        // SetSize clamps out-of-range sizes back to 100 and also calls SetGridSize with the
	        // new dpSize.
	        SetSize();
			
	        ShowAnswer();
			// ShowLetters rebuilds the grid adapter with the layout for the current theme and
			// makes the grid visible again.
			ShowLetters();
			
			SetGridSize();
			
			ShowResults();
			
			// An answer that was already completed, for example one restored after recreation, is
			// judged again so that the green or red result screen reappears and flag is set.
			if (EndNum(ansr))
			{
				if (CheckAnswer()) GreenTask();
				else RedTask();
			}
			
			// The fm851 mark is cleared before the intro dialog is shown, so the dialog appears
			// only once. Its button calls CheckQuiet(1), which also speaks the question; later
			// resumes run CheckQuiet(2), which only checks the sound settings.
			if (prefs.getBoolean("fm851", true)) // Тренажер.
			{
				Editor editor = prefs.edit(); 
				editor.putBoolean("fm851", false);
				editor.commit();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.message36)).setMessage(getString(R.string.message115))
				
				.setCancelable(false)
				.setNegativeButton(getString(R.string.message37), 
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							CheckQuiet(1);
							dialog.cancel();
						}
					});
				alert = builder.create();
				alert.show();
			}
			else CheckQuiet(2);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
		
		super.onResume();
	}
	
	// Создаем расширенное меню для Android >= 3.0
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPopupMenu(View v)
	{
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popupsection, popup.getMenu());
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
					case (R.id.menu1): StartHelp(); 
						return true;
					case (R.id.menu2): StartGoodTTS();
						return true; 
					case (R.id.menu3): StartSettings(); 
						return true;
					case (R.id.menu4): Restart();
						return true;
					case (R.id.menu5): finish();
						return true;
					default: return false;
				}
			}
		});

		// The dismiss listener does nothing, so closing the menu without a choice leaves the
		// trainer unchanged.
		popup.setOnDismissListener(new PopupMenu.OnDismissListener()
		{
		  @Override
		  public void onDismiss(PopupMenu menu) {  }
		});

		popup.show();
	}
    
	/**
	 * Shows a non-cancelable dialog with the given message and one closing button, and stores it
	 * in alert so onDestroy can dismiss it.
	 */
	public void showMessageOK(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message36)).setMessage(message).setCancelable(false)
		.setNegativeButton(getString(R.string.message37), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		alert = builder.create();
		alert.show();
	}
	
	// Подбор похвалы. 
	String GameMessage(int type_message)
	{
		// Type 1 returns one of nine praise strings in the gold colour for the theme; any other
		// type returns one of six hint strings in the hint colour. The random bound matches the
		// case count and the default repeats the first string. On an exception it returns an empty
		// string.
		try
		{
			// Правильно.
			if (type_message == 1)
			{
				// Цвет поощрения.
				if (dark)
				text = "<font color=\"" + getResources().getColor(R.color.GoldNight) + "\">";  
				else
				text = "<font color=\"" + getResources().getColor(R.color.GoldDay) + "\">";  
				
				// Обычное поощрение.
				switch (rand.nextInt(9))
				{
					case 0: return text + getString(R.string.gamemessage1) + "</font>";
					case 1: return text + getString(R.string.gamemessage2) + "</font>";
					case 2: return text + getString(R.string.gamemessage3) + "</font>";
					case 3: return text + getString(R.string.gamemessage4) + "</font>";
					case 4: return text + getString(R.string.gamemessage5) + "</font>";
					case 5: return text + getString(R.string.gamemessage6) + "</font>";
					case 6: return text + getString(R.string.gamemessage7) + "</font>";
					case 7: return text + getString(R.string.gamemessage8) + "</font>";
					case 8: return text + getString(R.string.gamemessage9) + "</font>";
					default: return text + getString(R.string.gamemessage1) + "</font>";
				}
			}
			else  // Неправильно.
			{
				if (dark)
				{
					text = "<font color=\"" + getResources().getColor(R.color.HintTxtColorNight) + "\">"; 
				}
				else
				{
					text = "<font color=\"" + getResources().getColor(R.color.HintTxtColorDay) + "\">";
				}
				
				switch (rand.nextInt(6))
				{
					case 0: return text + getString(R.string.gamemessage21) + "</font>";
					case 1: return text + getString(R.string.gamemessage22) + "</font>";
					case 2: return text + getString(R.string.gamemessage23) + "</font>";
					case 3: return text + getString(R.string.gamemessage24) + "</font>";
					case 4: return text + getString(R.string.gamemessage25) + "</font>";
					case 5: return text + getString(R.string.gamemessage26) + "</font>";
					default: return text + getString(R.string.gamemessage21) + "</font>";
				} 
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
			return "";
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Инфлейтим меню, что бы в ActionBar добавились элементы.
		getMenuInflater().inflate(R.menu.section, menu);
		// Returning true makes the inflated section menu visible.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each handled item runs the same method as the matching popup entry and returns true; any
		// other item goes to the superclass.
		try
		{
			// Обрабатываем щелчок на элементе ActionBar.
			switch (item.getItemId())
			{
			// Справка.
			case R.id.action_help:
				StartHelp(); return true;
				
			// Good Text To Speech.
			case R.id.action_goodtts:
				StartGoodTTS(); return true;
			
			// Настройки.
			case R.id.action_settings:
				StartSettings(); return true;
				
			// Сброс.
			case R.id.action_restart:
				Restart(); return true;
			
			// Выход.
			case R.id.action_quit:
				finish(); return true;
				
			default: return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
			return super.onOptionsItemSelected(item);
		}
	}
	
	// Запуск Настроек.
	void StartSettings()
	{
		// Opens the settings screen for a result so that onActivityResult can re-read the
		// mininterface preference under PREF_WORK.
		try
		{
			Intent i = new Intent(this, Prefs.class);
			i.putExtra(getString(R.string.TAG)+"PREF_FLAG", "4");
			startActivityForResult(i, PREF_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	// Запуск Помощи.
	void StartHelp()
	{
		// Opens the help screen without waiting for a result.
		try
		{
			Intent i = new Intent(this, Help.class);
			i.putExtra(getString(R.string.TAG)+"HELP_FLAG", "85");
			startActivity(i);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}

	// Запуск GoodTTS.
	void StartGoodTTS()
	{
		// Opens GoodTTS for a result; a returned GOODTTS_FLAG of "2" recreates this activity.
		try
		{
			Intent i = new Intent(this, GoodTTS.class);
			i.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", "0");
			startActivityForResult(i, GOODTTS_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}  
	}
	
	// Запуск Мини-Приложения.
	void StartAdv()
	{
		// Picks one random entry from the parallel lists and passes its text, url and id. With
		// empty lists nextInt(0) throws, the catch logs it and no mini-app opens.
		try
		{
			randadv = rand.nextInt(AdvTextList.size());
			
			Intent i = new Intent(this, Adv.class);
			i.putExtra(getString(R.string.TAG)+"ADV_ARG1", AdvTextList.get(randadv));
			i.putExtra(getString(R.string.TAG)+"ADV_ARG2", AdvUrlList.get(randadv));
			i.putExtra(getString(R.string.TAG)+"ADV_ARG3", AdvIDList.get(randadv));
			startActivityForResult(i, ADV_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	/**
	 * Handles the results of the TTS check, settings, mini-app, End and GoodTTS screens. The
	 * branches are independent if statements matched by request code, and all of them share one
	 * try block.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{
			if (requestCode == CHECKTTS_WORK) 
			{
				// Only a passing voice-data check creates the fallback Speaker; any other result
				// clears ttsEngine, so RunTTS starts a new check on its next call.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
				{
					ttsEngine = new Speaker(this);
				} 
				else
				{
					// Данных нет.
					ttsEngine = null;
				}	
			}
			
			// Настройки.
			if (requestCode == PREF_WORK)
			{
				// Мини-интерфейс.
				if (prefs.getBoolean("mininterface", false)) mininterface = true; else mininterface = false;
				// Only hiding is done here; GreenTask and RedTask decide whether the navigation
				// row is shown for the next result.
				if (mininterface)
				{
		    		trNav.setVisibility(View.INVISIBLE);
		    		trNav.setVisibility(View.GONE);
				}
			}
			
            if (requestCode==ADV_WORK)
            {
            	// FlagTask already set the new question before the mini-app opened, so only the
            	// counter reset and the spoken operands are needed here.
            	if (Integer.parseInt(getString(R.string.IADV))!=defaultAdvValue)
            	adCounter = 1;
            	SayQuestion(1); 
            }
            
			// Окончание тренажера. 
			if (requestCode == END_WORK)
			{
				// endruning is cleared in the same editor that commits below, so onCreate will not
				// treat the End screen as still running.
				Editor editor = prefs.edit();
				editor.putBoolean("endruning", false);
				
				if (null == data) 
			    {
			        Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
			        return;
			    } 
			    else 
			    {
			        text = data.getStringExtra(getString(R.string.TAG)+"FLAG");
			        
			        if (text != null && !text.isEmpty())
			        {
				        resultFlag = Integer.parseInt(text);
				        // A flag of 2 means the user chose to continue: fm852 is cleared so
				        // neither onCreate nor FlagTask opens the End screen again, and the new
				        // question is spoken. Any other number closes this activity.
				        if (resultFlag == 2) 
				        {
				             editor.putBoolean("fm852", false); // Тренажер
				             SayQuestion(1);
				        }
				        else finish(); // В главное меню.
			        }
			        
			    }
				editor.commit();
			}
			
			if (requestCode == GOODTTS_WORK)
			{
			    if (null == data) 
			    {
			        Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
			        return;
			    } 
			    else 
			    {
			        text = data.getStringExtra(getString(R.string.TAG)+"GOODTTS_FLAG");
			        
			        // Only the value "2" triggers ReCreate; a missing or empty flag leaves the
			        // activity as it is.
			        if (!(text == null || text.isEmpty()) && Integer.parseInt(text)==2)
			        {
			        	ReCreate();
			        }
			        
			    }
			}
		} 
		catch (Exception e) 
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
    }
	
	/**
	 * Returns true when a '#' appears anywhere in the string, for example "12#" gives true and
	 * "12" gives false. An empty string gives false, and a null string throws inside the try,
	 * which also returns false.
	 */
	boolean EndNum(String string)
	{
		try
		{
			if (string.isEmpty()) return false;
			for(int i = 0; i < string.length(); i++)
			{
				if (string.charAt(i) == '#') return true;
			}			
			return false;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
			return false;
		}
	}
	
	// Сброс.
	void Restart()
	{
		try
		{
			// Releases any playing sound, then asks for confirmation. Confirming resets level,
			// score, answer and flag, sets fm852 so the End screen can appear again at ENDMAX,
			// starts and speaks a fresh question, restores the input layout and saves. The
			// mini-app counter is not reset.
			releaseMP();
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
			dialog2.setMessage(getString(R.string.message105)).setTitle(getString(R.string.message4))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.message6), 
			new DialogInterface.OnClickListener()
			{
				@Override 
				public void onClick(DialogInterface dialog, int which) 
				{
						// Новая игра.
						game5level = 1;
						game5score = 0;
			    		ansr = "";
			    		flag = false;
			    				    		
			    		Editor editor = prefs.edit(); 
			    		editor.putBoolean("fm852", true);
			    		editor.commit();
			    		
			    		SetQuestion();
			    		SayQuestion(1);
			            ShowAnswer();
			            ShowResults();
			            
			            SetClickable(2);
				    	
						gvMain.setVisibility(View.VISIBLE);
				    	tvBottom.setVisibility(View.VISIBLE);  
				    	
					    ivAudition.setVisibility(View.VISIBLE);
					    tvPhrase1.setText("");
				 	    tvPhrase1.setVisibility(View.INVISIBLE); 
			    		tvPhrase1.setVisibility(View.GONE);
					    tvPrompt.setVisibility(View.INVISIBLE); 
				    	tvPrompt.setVisibility(View.GONE);
				    	trNav.setVisibility(View.INVISIBLE);
			    		trNav.setVisibility(View.GONE);
			    		
			            WriteConfig();
			            
						dialog.cancel();
				}
			})
			.setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			});
			alert = dialog2.create();
			alert.show();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	/**
	 * Stops sound and speech, then asks whether to give up. Confirming speaks the full equation
	 * and stores "#" as the answer. EndNum then sees a completed answer, while CheckAnswer strips
	 * it to an empty string and returns false, so RedTask shows the red result and onResume
	 * redraws it the same way.
	 */
	void TestEnough()
	{
		try
		{
			releaseMP();
			StopTTS();
			
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
			dialog2.setMessage(getString(R.string.message104)).setTitle(getString(R.string.message4))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.message6), 
			new DialogInterface.OnClickListener()
			{
				@Override 
				public void onClick(DialogInterface dialog, int which) 
				{
						SayQuestion(2); 
						ansr ="#";
						prompt = "...";
						tvPhrase1.setText(prompt);
						
						RedTask();
						
						dialog.cancel();
				}
			})
			.setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			});
			alert = dialog2.create();
			alert.show();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * Mode 1 makes the header, question, answer, phrase and prompt views tappable while a result
	 * is shown, so that onClick can advance; mode 2 turns them back off. Mode 2 leaves trPhrase as
	 * it is, and any other value changes nothing.
	 */
	void SetClickable(int type)
	{
		switch (type)
		{
			case 1:
				tvZag.setClickable(true);
				tvQuestion.setClickable(true);
				tvAnswer.setClickable(true);
				tvPhrase1.setClickable(true);
				tvPrompt.setClickable(true);
				trHeader.setClickable(true);
				trQuestion.setClickable(true);
				trPhrase.setClickable(true);
				trAnswers.setClickable(true);
				break;
				
			case 2:
				tvZag.setClickable(false);
				tvQuestion.setClickable(false);
				tvAnswer.setClickable(false);
				tvPhrase1.setClickable(false);
				tvPrompt.setClickable(false);
				trHeader.setClickable(false);
				trQuestion.setClickable(false);
				trAnswers.setClickable(false);
				break;
		}
	}
	
	/**
	 * Turns off the system click sound on every control so that only the app's own effects play;
	 * the grid keeps the system click only when sound option 6 is chosen.
	 */
	void SetSound()
	{
		try
		{
			tvZag.setSoundEffectsEnabled(false);
			tvQuestion.setSoundEffectsEnabled(false);
			tvAnswer.setSoundEffectsEnabled(false);
			tvPhrase1.setSoundEffectsEnabled(false);
			tvPrompt.setSoundEffectsEnabled(false);
			tvNext.setSoundEffectsEnabled(false);
			trHeader.setSoundEffectsEnabled(false);
			trQuestion.setSoundEffectsEnabled(false);
			trPhrase.setSoundEffectsEnabled(false);
			trAnswers.setSoundEffectsEnabled(false);
			llContainer.setSoundEffectsEnabled(false);
			llPhrase.setSoundEffectsEnabled(false);
			ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
			ivAudition.setSoundEffectsEnabled(false);
			ivHelp.setSoundEffectsEnabled(false);
			ivPron.setSoundEffectsEnabled(false);
			
			// Default sound.
			if (sound_effect == 6) gvMain.setSoundEffectsEnabled(true);
			else gvMain.setSoundEffectsEnabled(false);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	// При загрузке и смене цвета. 
	void SetColor()
	{
		// Applies the night or day palette to every row, text and icon according to dark; onResume
		// calls it after re-reading the theme preference.
		try
		{
			if (dark)
			{
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));  
			  
				trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight)); 
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight)); 
				trAnswers.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight)); 
				trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvPhrase1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
				
				tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorNight));
				tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
				
				llContainer.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				
				ivAudition.setImageResource(R.drawable.ic_audition_dark);
				
				ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		        ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
			}
			else
			{
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				
				trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay)); 
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay)); 
				trAnswers.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay)); 
				trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				llContainer.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvPhrase1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
				
				tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorDay));
				tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
				
				ivAudition.setImageResource(R.drawable.ic_audition_light);
				
				ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		        ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	// При загрузке и смене шрифта. 
	void SetSize()
	{
		// Derives dpSize from the screen height in dp, tuned to 800 px in portrait and 480 px in
		// landscape, then scales it by the font percentage and lays out every view from it.
		try
		{
			// Font percentages outside 0 to 1000 and bottom percentages outside 1 to 500 fall back
			// to 100.
			if (prefs_font_size < 0 || prefs_font_size > 1000) prefs_font_size = 100;
			if (prefs_bottom_size < 1 || prefs_bottom_size > 500) prefs_bottom_size = 100;
		  
			// Получаем объект "дисплей".
			Display ekran = getWindowManager().getDefaultDisplay();  
			// Получаем объект с метрикой.
			DisplayMetrics dm = new DisplayMetrics(); 
			// Уточняем метрику.
			ekran.getMetrics(dm);
			
			// In portrait the base factor is 0.038 of the height in dp. Any height other than 800
			// px subtracts a correction of height/800 times 0.0025, rounded to three decimals.
			if (!Landscape())
			{	
				if (dm.heightPixels != 800) 
				{
					// Example: 1280 px at 320 dpi gives a correction of 0.004 and a height of
					// 1280*160/320 = 640 dp in integer math, so dpSize is 640 * 0.034 = 21.76.
					BigDecimal bd1 = new BigDecimal(((float)dm.heightPixels/(float)800)*(float)0.0025); 
					bd1 = bd1.setScale(3, RoundingMode.HALF_UP);
					float bresult1 = bd1.floatValue();
					dpSize = ((dm.heightPixels*DisplayMetrics.DENSITY_DEFAULT)/dm.densityDpi)*((float)0.038-bresult1);		
				}
				else dpSize = ((dm.heightPixels*DisplayMetrics.DENSITY_DEFAULT)/dm.densityDpi)*(float)0.038;	
			}
			else
			{
				if (dm.heightPixels != 480) 
				{
					// Landscape uses the same scheme with 480 px as the reference height and 0.053
					// as the base factor.
					BigDecimal bd1 = new BigDecimal(((float)dm.heightPixels/(float)480)*(float)0.0025); 
					bd1 = bd1.setScale(3, RoundingMode.HALF_UP);
					float bresult1 = bd1.floatValue();
					dpSize = ((dm.heightPixels*DisplayMetrics.DENSITY_DEFAULT)/dm.densityDpi)*((float)0.053-bresult1);		
				}
				else dpSize = ((dm.heightPixels*DisplayMetrics.DENSITY_DEFAULT)/dm.densityDpi)*(float)0.053;	
			}
			
			// dpSize is rounded to a whole dp before the font percentage is applied, so 21.76
			// becomes 22, and 150 percent then gives 33.
			BigDecimal bd = new BigDecimal(dpSize); 
		    bd = bd.setScale(0, RoundingMode.HALF_UP);
		    dpSize = bd.floatValue();
		    
		    dpSize = dpSize * ( (float)prefs_font_size / (float)100 ); 
		    // Portrait text is reduced by a further three percent, so 22 becomes 21.34.
		    if (!Landscape()) dpSize = dpSize * (float)0.97;		    	
		    
		    // Derived sizes are truncated multiples of dpSize; with 21.34 they are 25, 4, 6, 12
		    // and 19 for the factors 1.2, 0.2, 0.3, 0.6 and 0.9.
		    int dpStep = (int)(dpSize*(float)1.2);	
	    	int dpStep_2 = (int)(dpSize*(float)0.2); 	
	    	int dpStep_3 = (int)(dpSize*(float)0.3);	
	    	int dpStep_6 = (int)(dpSize*(float)0.6); 
	    	int dpStep_9 = (int)(dpSize*(float)0.9); 
	    	int dpSizeInt = (int)dpSize;
	    	// The Next button in portrait is one tenth of the screen height in pixels, for example
	    	// 128 px on a 1280 px screen.
	    	int dpHeightNext = dm.heightPixels/10;
	    	int hVis;
			
			if (Landscape())
			{
				hVis = (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1); // Горизонтальный отступ View.

				ivBack.setPadding(hVis, 0, hVis, 0); 
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpStep_9); 
				tvZag.setPadding(0, dpStep_3, 0, dpStep_3);  
				ivMenu.setPadding(hVis, 0, hVis, 0);
				 
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);	
				tvQuestion.setPadding(hVis, 0, hVis, 0);	
				trQuestion.setPadding(0, hVis, 0, 0); 
				
				tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);	
				tvAnswer.setPadding(hVis, hVis, hVis, 0);		  
				
				// A correct answer gets a larger phrase size of eight times dpStep_2, for example
				// 4 * 8 = 32 dp, while a wrong answer uses dpSize itself.
				if (CheckAnswer()) tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpStep_2*8);	
				else tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
				
				tvPhrase1.setPadding(hVis, hVis, hVis, hVis); 
				
				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpStep_6); 
				tvPrompt.setPadding(hVis, hVis, hVis, (int)getResources().getDimension(R.dimen.gvPadB)); 
				
				// The grid is resized here because its spacing depends on the dpSize just
				// computed.
				SetGridSize();
				
				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);		
				tvNext.setPadding(dpStep, 0, dpStep, 0);		 
				tvNext.setHeight(dm.heightPixels/7);
				ivHelp.setPadding(dpStep, 0, dpStep, 0);
				ivPron.setPadding(dpStep, 0, dpStep, 0);	 
				tvBottom.setHeight(((int)getResources().getDimension(R.dimen.gvPadB))*(prefs_bottom_size/100) - ((int)getResources().getDimension(R.dimen.gvPadB))); 
			}
			else
			{
				hVis = (int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2); // Горизонтальный отступ View.

				ivBack.setPadding(hVis, 0, hVis, 0); 
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpStep_9); 
				tvZag.setPadding(0, dpStep_3, 0, dpStep_3); 
				ivMenu.setPadding(hVis, 0, hVis, 0);
				 
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);	
				tvQuestion.setPadding(hVis, 0, hVis, 0);	
				trQuestion.setPadding(0, (int)getResources().getDimension(R.dimen.gvPadB), 0, 0); 
				
				tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);	
				tvAnswer.setPadding(hVis, hVis, hVis, 0);		 		    		
				
				if (CheckAnswer()) tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpStep_2*8);	
				else tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
				
				tvPhrase1.setPadding(hVis, hVis, hVis, hVis); 	
				
				// Portrait prompt text is dpStep minus dpStep_2 and dpStep_3, for example 25 - 4 -
				// 6 = 15 dp.
				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpStep-dpStep_2-dpStep_3); 
				tvPrompt.setPadding(hVis, hVis, hVis, (int)getResources().getDimension(R.dimen.gvPadB)); 
				
				SetGridSize();
				
				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);		
				tvNext.setPadding(dpSizeInt, 0, dpSizeInt, 0);		 
				tvNext.setHeight(dpHeightNext);
				ivHelp.setPadding(dpSizeInt, 0, dpSizeInt, 0);
				ivPron.setPadding(dpSizeInt, 0, dpSizeInt, 0);	 
				tvBottom.setHeight(((int)(getResources().getDimension(R.dimen.gvPadB)*2))*(prefs_bottom_size/100)); 
			}
		
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	// При загрузке и смене размера. 
	void SetGridSize()
	{
		// Makes the grid wide enough for all eleven input characters, each taking one column plus
		// dpSize, and caps it at the screen width minus one column. Example: a 60 px column and
		// dpSize 21 give 81 * 11 = 891, so a 720 px screen gets 660. Spacing in both directions
		// equals dpSize.
		try
		{
			// Получаем объект "дисплей".
			Display ekran = getWindowManager().getDefaultDisplay();  
			// Получаем объект с метрикой.
			DisplayMetrics dm = new DisplayMetrics(); 
			// Уточняем метрику.
			ekran.getMetrics(dm);

			android.view.ViewGroup.LayoutParams params = gvMain.getLayoutParams();
			int dpSizeInt = (int)dpSize;
			int columnWidth = 0;
			gridWidth = 0;
			columnWidth = (int)getResources().getDimension(R.dimen.gvColWidth);
			gridWidth = (columnWidth + dpSizeInt) * Letters.length();
			if (gridWidth < dm.widthPixels - columnWidth) params.width = gridWidth;
			else params.width = dm.widthPixels - columnWidth; 
			gvMain.setLayoutParams(params);
			gvMain.setVerticalSpacing(dpSizeInt);
			gvMain.setHorizontalSpacing(dpSizeInt); 
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	@Override
	protected void onPause()
	{
		// Stops speech, releases the player and saves the trainer state before the activity leaves
		// the foreground.
		try
		{
			StopTTS();
			releaseMP();
			WriteConfig();
			super.onPause();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	@Override
	public void onClick(View v)
    {
		// The ripple taps on help and pronounce are separate if statements, so the if-else chain
		// below still runs for those views. While flag is set in the mini interface, they
		// therefore also advance to the next question.
		try
		{
			long now = new Date().getTime();
			
            // Для мини-интерфейса (предотвращает двойное нажатие).
            if (flag && mininterface && (now - last_tap < 1000)) return;
            last_tap = now;
            
            if (v.getId() == R.id.imageHelp)
            {
            	ripple = 1; 
            	rippletask = new RippleTask(); 
            	rippletask.execute();
            	
            	StartHelp();
            }
            if (v.getId() == R.id.imagePron)
            {
            	ripple = 2; 
            	rippletask = new RippleTask(); 
            	rippletask.execute();
            	
            	SayQuestion(2); 
            }
            if (v.getId() == R.id.imageBack)
        	{
	            finish();
        	}
            else if (v.getId() == R.id.imageMenu)
        	{
            	// The popup menu needs API level 11; older systems open the regular options menu.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) showPopupMenu(v);
            	else openOptionsMenu();
        	}
            else if (flag)
            {
            	// With the full interface only the Next button advances; with the mini interface
            	// any listened view does.
            	if (!mininterface)
            	{
	                if (v.getId() == R.id.TextViewNext)
	                {
	                	ripple = 3; 
	                	rippletask = new RippleTask(); 
	                	rippletask.execute();
	                	
	                	FlagTask(); 
	                }
            	}
            	else
            	{
            		FlagTask(); 	
            	}
            }
            else
            {
                // Before the answer is complete, a tap on the answer erases its last character and
                // the audition icon repeats the operands.
                if (v.getId() == R.id.TextViewAnswer) LetterBack();
                else if (v.getId() == R.id.imageAudition) SayQuestion(1);
            }
            
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }
	
	// Кратковременная подсветка нажатой кнопки. 
	int ripple = 0;
	RippleTask rippletask;
	/**
	 * Briefly highlights the tapped button chosen by ripple: 1 is help, 2 is pronounce and 3 is
	 * Next. onPreExecute colours it on the UI thread, doInBackground waits 100 ms off it, and
	 * onPostExecute restores the normal colour for the theme.
	 */
	class RippleTask extends AsyncTask<Void, Void, Void> 
	{
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        switch (ripple)
	        {
				case 1:
					if (dark) ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 2:
					if (dark) ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 3:
					if (dark) tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorNight));
					else tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorDay));
					break;
	        }
	    }
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	        try 
	        {
	            TimeUnit.MILLISECONDS.sleep(100);
	        } 
	        catch (InterruptedException e) 
	        {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        super.onPostExecute(result);
	        switch (ripple)
	        {
				case 1:
					if (dark) ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;
				case 2:
					if (dark) ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;
				case 3:
					if (dark) tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
					else tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
					break;
	        }
	        // ripple goes back to 0 so that a later run without a new choice changes no colour.
	        ripple = 0;
	    }
	}
	
	// Переход к следующему вопросу.
	void FlagTask()
	{
		// Leaves the result screen. Levels change only at the exact scores 10, 20, 40 and 70, so a
		// score of 15 keeps level 2 from the answer that reached 10. From 100 on, each question
		// takes a random level from 2 to 5.
		try
		{
            flag = false;
    		SetClickable(2);
    		
            if (game5score == 10) game5level = 2;
            if (game5score == 20) game5level = 3;
            if (game5score == 40) game5level = 4;
            if (game5score == 70) game5level = 5;
            if (game5score >= 100) game5level = rand.nextInt(4) + 2;

            // A new question is generated before deciding what comes next. At ENDMAX with fm852
            // still set, the End screen opens. Otherwise, with IADV at 5 and adCounter reset to 1,
            // four completed answers bring it to 5 and a mini-app opens. In all other cases the
            // operands are spoken.
            SetQuestion();
            
            // The end screen, until the user chose to go on there, has priority over a mini-app.
            // Otherwise a mini-app runs every IADV completed answers, when the counter is enabled.
            if (game5score == ENDMAX && prefs.getBoolean("fm852", true)) TheEnd();
            else if (Integer.parseInt(this.getString(R.string.IADV))!=defaultAdvValue && adCounter % Integer.parseInt(this.getString(R.string.IADV))==0) StartAdv();
            else SayQuestion(1);
            
            // The answer line is redrawn for the empty answer that SetQuestion left, and the
            // result views are hidden again.
            ShowAnswer();
            
    		gvMain.setVisibility(View.VISIBLE);
	    	tvBottom.setVisibility(View.VISIBLE);  
    		
		    ivAudition.setVisibility(View.VISIBLE); 
		    tvPhrase1.setText("");
		    tvPhrase1.setVisibility(View.INVISIBLE); 
		    tvPhrase1.setVisibility(View.GONE); 
		    tvPrompt.setVisibility(View.INVISIBLE); 
	    	tvPrompt.setVisibility(View.GONE);
	    	trNav.setVisibility(View.INVISIBLE);
    		trNav.setVisibility(View.GONE);
    		
            // Saving here keeps the cleared flag and the new question if the process stops before
            // onPause.
            WriteConfig();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event)
	{
		try
		{
			// Y grows downward, so an up-event below the down-event is a downward swipe. On the
			// phrase row, with no result shown, it erases the last character and consumes the
			// event; every other case returns false so normal click handling goes on.
			switch (event.getAction())
			{
			  case MotionEvent.ACTION_DOWN:
			    fromPosition = event.getY();
			    break;
	
			  case MotionEvent.ACTION_UP:
			    float toPosition = event.getY();
	
			    // Переместили сверху вниз.
			    if (v.getId() == R.id.TableRow3 && fromPosition < toPosition && !flag)
			    {
			    	LetterBack();	
			    	return true;
			    }
			    break;
			}
			return false;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
			return false;
		}
    }
	
	// Стирание последнего символа.
	void LetterBack()
	{
		try
		{
			// An empty answer stays empty, so a swipe or tap at the start has no effect beyond
			// redrawing and saving.
			if (!ansr.isEmpty()) ansr = ansr.substring(0, ansr.length()-1);
			
			ShowAnswer(); 
			WriteConfig();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	void TheEnd()
	{
		try
		{
			// The End screen opens only while fm852 is set, and the extras carry the section title
			// with the current score.
			if (prefs.getBoolean("fm852", true)) // Тренажер.
			{
				Intent i = new Intent(this, End.class);
				i.putExtra(getString(R.string.TAG)+"FLAG", "8"); 
				i.putExtra(getString(R.string.TAG)+"NAME_DIC", getString(R.string.sectionmessage85)+" ("+game5score+")");
				i.putExtra(getString(R.string.TAG)+"PLUS",""); 
				
				// Ставим признак запуска окончания тренажера.
				Editor editor = prefs.edit(); 
				// endruning is written before the launch, and onCreate reads it to avoid starting
				// the End screen a second time.
				editor.putBoolean("endruning", true);
				editor.commit();
				
				startActivityForResult(i, END_WORK);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
	}
	
	void CheckQuiet(int action)
	{
		try
		{
			// When speech or sound is off, a dialog offers to turn both back on. Accepting writes
			// the preferences and recreates the activity; declining closes the activity.
			if (!pronunciation || quiet)
	    	{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.message58)).setTitle(getString(R.string.message4)) 
				.setCancelable(false)
				.setPositiveButton(getString(R.string.message59),  
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
									Editor editor = prefs.edit(); 
									if (!pronunciation) editor.putBoolean("pronunciation", true);
									if (quiet) editor.putBoolean("prefs_quiet", false);
									editor.commit();
									ReCreate();
									dialog.cancel();
							}
						})
				.setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog, int id) 
					{
							finish(); 
							dialog.cancel();
					}
				});
				alert = builder.create();
				alert.show();
	    	}
			
			// The dialog does not block, so action 1 asks for speech at once, and RunTTS still
			// returns early while quiet or pronunciation-off is in effect.
			if (action == 1) // Произносим вопрос.
			{
               	if(EndNum(ansr)) SayQuestion(2);
               	else SayQuestion(1);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	void ReCreate()
	{
		try
		{
			// From API level 11 the platform recreate is used; older systems restart the same
			// intent with animations suppressed, before finish and after startActivity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) recreate(); 
			else 
			{
				Intent intent = getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	boolean Landscape()
	{
		try
		{
			// Any orientation other than landscape, including an undefined one, counts as
			// portrait.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return true;
			else return false;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return false;
		}
	}
	
	// Устанавливаем вопрос.
	void SetQuestion()
	{
		try
		{
			// The answer is cleared and the question view hidden, because the question is given by
			// speech and ShowQuestion shows it only after answering.
			ansr = "";
			tvQuestion.setVisibility(View.INVISIBLE);  
			tvQuestion.setVisibility(View.GONE); 
			
			// RandomOper picks addition (1) or subtraction (2) for levels 1 and 2, and RandomMult
			// picks one of five divisors for level 5.
			int RandomOper = rand.nextInt(2) + 1;
			int RandomMult = rand.nextInt(5) + 1;
			
			// These defaults remain, as 2 + 3, only when game5level holds a value outside 1 to 5.
			game5num1 = 2;
            game5num2 = 3;
            game5oper = 0;
			
			switch (game5level)
            {
                case 1:
                	if (RandomOper == 1)
                	{
	                	game5num1 = rand.nextInt(9) + 1;
	                	// The second operand is bounded so the sum stays at most 10; for example a
	                	// first operand of 7 gives nextInt(3) + 1, so 1 to 3.
	                	game5num2 = rand.nextInt(10 - game5num1) + 1;
	                	game5oper = 0;
                	}
                	else
                	{
	                	game5num1 = rand.nextInt(9) + 2;
	                	// The first operand is 2 to 10 and the second 1 less at most, so the
	                	// difference is always at least 1.
	                	game5num2 = rand.nextInt(game5num1 - 1) + 1;
	                	game5oper = 1;
                	}
                	
                	break;

                case 2:
                	if (RandomOper == 1)
                	{
	                	game5num1 = rand.nextInt(19) + 1;
	                	// Level 2 repeats level 1 with a limit of 20 for sums and for the first
	                	// operand of a subtraction.
	                	game5num2 = rand.nextInt(20 - game5num1) + 1;
	                	game5oper = 0;
                	}
                	else
                	{
	                	game5num1 = rand.nextInt(19) + 2;
	                	game5num2 = rand.nextInt(game5num1 - 1) + 1;
                	game5oper = 1;
                	}
                	
                	break;

                case 3:
                	game5num1 = 100;
                	// Level 3 subtracts 1 to 99 from 100, so results range from 1 to 99.
                	game5num2 = rand.nextInt(99) + 1;
                	game5oper = 1;
                	break;

                case 4:
                	// Level 4 multiplies two operands from 2 to 9, so products range from 4 to 81.
                	game5num1 = rand.nextInt(8) + 2;
                	game5num2 = rand.nextInt(8) + 2;
                	game5oper = 2;
                	break;

                case 5:
                	if (RandomMult == 1)
                	{
                		// The dividend is built as a multiple of the divisor, so the integer
                		// division in GetResult is exact; for example nextInt(50) = 36 gives 74 /
                		// 2 = 37.
                		game5num1 = (rand.nextInt(50) + 1)*2;
                    	game5num2 = 2;
                    	game5oper = 3;
                	}
                	
                	if (RandomMult == 2)
                	{
                		game5num1 = (rand.nextInt(9) + 1)*3;
                    	game5num2 = 3;
                    	game5oper = 3;
                	}

                	if (RandomMult == 3)
                	{
                		game5num1 = (rand.nextInt(9) + 1)*4;
                    	game5num2 = 4;
                    	game5oper = 3;
                	}
                	
                	if (RandomMult == 4)
                	{
                		game5num1 = (rand.nextInt(9) + 1)*5;
                    	game5num2 = 5;
                    	game5oper = 3;
                	}
                	
                	if (RandomMult == 5)
                	{
                		game5num1 = (rand.nextInt(9) + 1)*8;
                    	game5num2 = 8;
                    	game5oper = 3;
                	}
                	break;
            }
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	// Показать вопрос.
	void ShowQuestion()
	{
		// Writes the whole equation with its result, for example "7 + 3 = 10". Only GreenTask and
		// RedTask call it, so the equation appears only after the answer is judged.
		try
		{
			text = game5num1 + " ";
			
			switch (game5oper)
            {
				case 0: text = text + "+ "; 
					break;
				
				case 1: text = text + "- ";
					break;
				
				case 2: text = text + "* ";
					break;
				
				case 3: text = text + "/ ";
					break;
            }
            
            text = text + game5num2 + " = " + GetResult();
            
			tvQuestion.setText(text);
			tvQuestion.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	// Текст вопроса для озвучки.
	String GetQuestion(int action)
	{
		// Builds the spoken form with the operator words from resources. Action 1 gives only the
		// operands, such as "7 plus 3", and any other action appends the equals word and the
		// result.
		try
		{
			text = game5num1 + " ";
			
			switch (game5oper)
            {
				case 0: text = text + getString(R.string.message106)+ " "; 
					break;
				
				case 1: text = text + getString(R.string.message107)+ " ";
					break;
				
				case 2: text = text + getString(R.string.message108)+ " ";
					break;
				
				case 3: text = text + getString(R.string.message109)+ " ";
					break;
            }
            
            text = text + game5num2 + " ";
            if (action == 1) 
            {
            	
            }
            else text = text + getString(R.string.message110) + " " + GetResult();
            
			return text;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return "";
		}
	}
	
	// Получить результат.
	int GetResult()
	{
		// The local ansr hides the field of the same name, so the typed answer is untouched. An
		// operator code outside 0 to 3 yields 0.
		try
		{
			int ansr = 0;
			switch (game5oper)
            {
				case 0: ansr = game5num1 + game5num2; 
					break;
				
				case 1: ansr = game5num1 - game5num2;
					break;
				
				case 2: ansr = game5num1 * game5num2;
					break;
				
				case 3: ansr = game5num1 / game5num2;
					break;
            }
			
			return ansr;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return 0;
		}
	}
	
	// Сказать вопрос.
	void SayQuestion(int action)
	{
		// Current speech is stopped first so the new text is not queued behind older phrases.
		try
		{
			StopTTS();
			
			if (action == 1) RunTTS(GetQuestion(1));
			else RunTTS(GetQuestion(2)); 
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
    // Показать ответ.
    void ShowAnswer()
    {
        // Spaces out the typed characters and adds a cursor, for example "12" shows as "1 2 _" and
        // "12#" as "1 2 # _".
        try
        {
        	text = "";
            
        	for (index = 0; index < ansr.length(); index++)
            {
            	text = text + Character.toString(ansr.charAt(index)) + " ";
            }
            
            text = text + "_";
            tvAnswer.setText(text);
            tvAnswer.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }

    // Вывод символов для ввода.
    void ShowLetters()
    {
        // Builds one grid item for each of the eleven characters of Letters, using the dark or
        // light item layout to match the theme.
        try
        {
        	list = new ArrayList<String>();
            
        	for(index = 0; index < Letters.length(); index++)
        	{
        		list.add(Character.toString(Letters.charAt(index))); 
        	}
        	
        	if (dark)
        	adapter = new ArrayAdapter<String>(this, R.layout.item_dark, R.id.GridText, list); 
        	else
        	adapter = new ArrayAdapter<String>(this, R.layout.item_light, R.id.GridText, list);
        	gvMain.setAdapter(adapter);
        	
        	gvMain.setVisibility(View.VISIBLE);
        	tvBottom.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }

    // Поверка правильности ответа.
    boolean CheckAnswer()
    {
        // Removes every '#', keeps at most the first four digits and compares them with GetResult.
        // For example, "10#" becomes 10 and "12345#" becomes 1234. An empty answer, including the
        // "#" set by TestEnough, returns false.
        try
        {
    		text = ansr;
			text = text.replace("#", "");
			
			if (text.length() > 4)
            {
				text = text.substring(0, 4);
            }
			
            if (text.isEmpty())
            {
            	return false;
            }

            if (GetResult() == Integer.parseInt(text))
            {
            	return true;
            }
            else return false;
        }
        catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return false;
		}
    }
    
    void ShowResults()
	{
		try
		{
			// The header shows the score in brackets once it is above 0, and only the section
			// title at 0.
			if (game5score > 0) tvZag.setText(getString(R.string.sectionmessage85)+" (" + game5score + ")");
			else tvZag.setText(R.string.sectionmessage85);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
    
    // Чтение списка мини-приложений. 
	void ReadAdvList()
	{
		// Reads the mini-app list from the app's private file storage, adding one entry per adv
		// start tag. Any exception, such as a missing file, closes the stream and falls back to
		// the bundled list. Entries added before the failure stay in the lists.
		FileInputStream fis = null;
		try
		{
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			final XmlPullParser xpp = factory.newPullParser();
			
			fis = openFileInput(getString(R.string.ADVLIST_FNAME)); 
			if (fis != null)
			{
				InputStreamReader theReader = new InputStreamReader(fis);
		        xpp.setInput(theReader);
		        
		        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
		        {
		            if ( (xpp.getEventType() == XmlPullParser.START_TAG) && xpp.getName().equals("adv"))
		            {
		            	// A missing id is stored as the string "null", while missing text or url
		            	// attributes are stored as null.
		            	if (xpp.getAttributeValue(null,"id") == null) AdvIDList.add("null");
		            	else AdvIDList.add(xpp.getAttributeValue(null,"id"));
		            	AdvTextList.add(xpp.getAttributeValue(null,"text"));
		            	AdvUrlList.add(xpp.getAttributeValue(null,"url")); 
		            } 
		            // next advances the parser one event, so the loop visits every tag until
		            // END_DOCUMENT.
		            xpp.next();
		        } 
		        fis.close();
			}
		}
		catch (Exception e)
		{
			try { if (fis != null) fis.close(); } catch (Exception e2) {}
			ReadAdvListRes();
		}
	}    
    
	// Чтение встроенного списка мини-приложений. 
	void ReadAdvListRes()
	{
		try
		{
	        // Parses the bundled XML resource with the same rules as the file version; errors are
	        // only logged and leave the lists as they are.
	        final XmlPullParser xpp = getResources().getXml(R.xml.advlist);
	        
	        while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
	        {
	            if ( (xpp.getEventType() == XmlPullParser.START_TAG) && xpp.getName().equals("adv"))
	            {
	            	if (xpp.getAttributeValue(null,"id") == null) AdvIDList.add("null");
	            	else AdvIDList.add(xpp.getAttributeValue(null,"id"));
	            	AdvTextList.add(xpp.getAttributeValue(null,"text"));
	            	AdvUrlList.add(xpp.getAttributeValue(null,"url")); 
	            } 
	            xpp.next();
	        } 
		}
		catch (Exception e)
		{
        	Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
    // Запись настроечных параметров программы. 
    void WriteConfig()
    {        
    	// Saves the whole trainer state read back by onCreate. commit writes synchronously, so the
    	// values are stored before the method returns.
    	try
        {
	    	// Запоминаем данные.
	    	Editor editor = prefs.edit();
	    	// Тренажер.
	    	editor.putInt("game5level", game5level);
	    	editor.putInt("game5score", game5score);
	    	editor.putInt("game5num1", game5num1);
	    	editor.putInt("game5num2", game5num2);
	    	editor.putInt("game5oper", game5oper);
	    	editor.putString("game5prompt", prompt);
	    	editor.putString("game5ansr", ansr);
	    	editor.putBoolean("game5flag", flag);
	    	// Для рекламы.
	    	if (Integer.parseInt(getString(R.string.IADV))!=defaultAdvValue)
	    	editor.putInt("iA", adCounter); 
	    	// Применяем изменения.
	    	editor.commit(); 
        }  
        catch (Exception e)
        {
        	Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }
    
    /**
     * Shows a correct answer. It enables the tap targets, resizes the views, sets flag, hides the
     * grid, cursor and audition icon, shows the navigation row in the full interface, and writes
     * the full equation. The typed digits appear in bold green without the '#'.
     */
    void GreenTask()
    {
    	try
		{	
    		SetClickable(1);
    		
    		// SetSize runs here because the phrase size depends on CheckAnswer, which now sees the
    		// completed answer.
    		SetSize();
    		
    		flag = true;  
			gvMain.setVisibility(View.INVISIBLE);
			gvMain.setVisibility(View.GONE);
			tvBottom.setVisibility(View.INVISIBLE);
			tvBottom.setVisibility(View.GONE);
		    ivAudition.setVisibility(View.INVISIBLE);
		    ivAudition.setVisibility(View.GONE);
		    if (!mininterface)
		        trNav.setVisibility(View.VISIBLE);
			
		    if (dark)
			greenTag = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else
			greenTag = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
		    
		    tvPhrase1.setVisibility(View.VISIBLE);
		    
		    ShowQuestion();
		    
    		text = "";
    		
            // Example: "10#" becomes "1 0 # ", then "1 0  " after removing '#', and "1 0" after
            // trimming.
            for (index = 0; index < ansr.length(); index++)
            {
            	text = text + Character.toString(ansr.charAt(index)) + " ";
            }
            
            text = text.replace("#", "");
    		text = text.trim();
            
    		tvAnswer.setText(Html.fromHtml(greenTag + "<b>" + text + "</b></font>"));
			
    		// Показываем подсказку.
            if (prefs.getBoolean("fm85", true) && mininterface)
            {
            	Editor editor = prefs.edit();
				editor.putBoolean("fm85", false);
				editor.commit();
				tvPrompt.setText(getString(R.string.message102)); 
				tvPrompt.setVisibility(View.VISIBLE);
            }
            
            // Only the correct branch refreshes the header, because only a correct answer changes
            // the score.
            ShowResults();
    			
			WriteConfig();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
    }
    
    /**
     * Shows a wrong or abandoned answer in the same result layout as GreenTask. The typed digits
     * appear in red without spaces, for example "12#" becomes "12", and the score header is left
     * unchanged.
     */
    void RedTask()
    {
    	try
		{
    		SetClickable(1);
    		
    		SetSize();
    		
    		flag = true;
			gvMain.setVisibility(View.INVISIBLE);  
			gvMain.setVisibility(View.GONE);
			tvBottom.setVisibility(View.INVISIBLE);
			tvBottom.setVisibility(View.GONE);
		    ivAudition.setVisibility(View.INVISIBLE);
		    ivAudition.setVisibility(View.GONE);
		    tvPhrase1.setVisibility(View.VISIBLE); 
		    if (!mininterface)
		        trNav.setVisibility(View.VISIBLE);
		    
		    ShowQuestion();
		    
		    text = "";
		    
		    if (dark)
		    redTag = "<font color=\"" + getResources().getColor(R.color.RedNight) + "\">";
		    else
		    redTag = "<font color=\"-65536\">"; // красный.
		    
		    text = ansr;
			text = text.replace("#", "");
			
			text = redTag + text + "</font> "; 
			
			tvAnswer.setText(Html.fromHtml(text));
    			
    		// Показываем подсказку.
            if (prefs.getBoolean("fm85", true) && mininterface)
            {
            	Editor editor = prefs.edit();
				editor.putBoolean("fm85", false);
				editor.commit();
				tvPrompt.setText(getString(R.string.message102)); 
				tvPrompt.setVisibility(View.VISIBLE);
            }
            
    		WriteConfig();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e); 
		}
    }
	
	// Функция, осуществляющая проговор выбранных элементов...
    void RunTTS(String text_to_speak)
    {
    	// Speaks nothing when quiet, pronunciation is off or the text is empty. It uses the shared
    	// Main.mTTS first, then the fallback ttsEngine, and with neither it starts checkTTS and
    	// drops this phrase. Both engines queue with QUEUE_ADD, after a 1500 ms pause when a sound
    	// effect played.
    	try
    	{
    		if (quiet)
    		{
    			TTS_pause = false; 
    			return; 
    		}
    		
    		// Если нет текста или озвучка выключена...
    		if (TextUtils.isEmpty(text_to_speak) || !pronunciation)
    		{
    			TTS_pause = false; 
    			return; 
    		}
    		
    		// Если надо, убираем лишние прочерки...
    		text_to_speak = text_to_speak.replace("—","");
    		text_to_speak = text_to_speak.replace("—","");
    		text_to_speak = text_to_speak.replace("–","");
    		// На «правильный» апостроф...
    		text_to_speak = text_to_speak.replace("’","'");
    		
		    if (Main.mTTS != null)
		    {
		        if (TTS_pause) Main.mTTS.playSilence(1500, TextToSpeech.QUEUE_ADD, null);
		        Main.mTTS.speak(text_to_speak, TextToSpeech.QUEUE_ADD, null); 
		    }
		    else if (ttsEngine != null)
			{	
		    	if (TTS_pause) ttsEngine.pause(1500);
		    	ttsEngine.speak(text_to_speak);
			}	
		    else
			{	
		    	// No engine exists yet, so a voice-data check is started; a later call can speak
		    	// once onActivityResult has built ttsEngine.
		    	checkTTS();
		    	TTS_pause = false;
		    	return;
			}		
    		
		    TTS_pause = false;
    	}
    	catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }
	
    // Завершение работы activity.
	@Override
    public void onDestroy() 
	{
		// Speech is stopped, the state saved and any open dialog dismissed so that it does not
		// outlive the activity window. The fallback engine is destroyed before the superclass
		// call.
		if (Main.mTTS != null) Main.mTTS.stop(); // Прекращаем речь, если мы выходим из приложения.
		WriteConfig();
		if (alert != null) alert.dismiss();
		if (ttsEngine != null) ttsEngine.destroy();
        super.onDestroy();
    }
	
	/**
	 * Releases the player and clears the reference so the next sound creates a fresh one; a failed
	 * release is only printed.
	 */
	private void releaseMP() 
	{
	    if (mediaPlayer != null) 
	    {
	        try 
	        {
	            mediaPlayer.release();
	            mediaPlayer = null;
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	    }
	}
	
	// Воспроизведение звука.
    void PlaySound(int sound)
    {
    	try
    	{
	        // Does nothing in quiet mode. Otherwise it stops speech, marks a pause before the next
	        // speech when a sound option is set, picks the sound number and plays the matching raw
	        // file for a correct answer (1) or an error (2).
	        if (quiet) return;
	        
	        StopTTS(); // Если мы чего-то читали, замолкаем его.
	        
	        // Если звук включен, перед следующей речью нужна пауза.
	        if (sound_effect != 0) TTS_pause = true;
	        
	        // Используем "рандомный" звук в случае, 
	        // если выбран соответсвующий пункт в настройках))
	        if (sound_effect == 5) 
	        {
	        	int last_sound = 0;
	        	int new_sound = 0;
	        	String kind_sound = "";
	        	
	        	if (sound == 1) kind_sound = "last_true_sound";
	        	else kind_sound = "last_false_sound";
		        
		        // Redraws until the number differs from the last one stored for this kind, so with
		        // 3 stored the result is 1, 2 or 4; the new number is saved for the next call.
		        do {new_sound = rand.nextInt(4) + 1; last_sound = prefs.getInt(kind_sound, 1);} // Меняем звук, если он такой же.
		        while (new_sound == last_sound);
		        
		        Editor editor = prefs.edit();
		        editor.putInt(kind_sound, new_sound);
		        editor.commit();
		        
		        index = new_sound; // Звучок является рандомным.
	        }
	        // ...иначе обычный звук.
	        else index = sound_effect;
	        
	        releaseMP(); // The previous player is released before a new one is made.
	        
	        // В зависимости от типа звука.
	        switch (sound)
	        {
	        	case 1: // Правильно
	        		switch (index)
	        		{
						case 1: 
							mediaPlayer = MediaPlayer.create(this, R.raw.true1);
							mediaPlayer.start();
							break;
						case 2: 
							mediaPlayer = MediaPlayer.create(this, R.raw.true2);
							mediaPlayer.start();
							break;
						case 3: 
							mediaPlayer = MediaPlayer.create(this, R.raw.true3);
							mediaPlayer.start();
							break;
						case 4: 
							mediaPlayer = MediaPlayer.create(this, R.raw.true4);
							mediaPlayer.start();
							break;
					}
	        		break;
	        		
	        	case 2: // Ошибка.
	        		switch (index)
	        		{
						case 1: 
							mediaPlayer = MediaPlayer.create(this, R.raw.false1);
							mediaPlayer.start(); 
							break;
						case 2: 
							mediaPlayer = MediaPlayer.create(this, R.raw.false2);
							mediaPlayer.start();
							break;
						case 3:
							mediaPlayer = MediaPlayer.create(this, R.raw.false3);
							mediaPlayer.start();
							break;
						case 4:
							mediaPlayer = MediaPlayer.create(this, R.raw.false4);
							mediaPlayer.start();
							break;
					}
	        		break;
	        		
	        	case 3: // Окончание
	        		// The closing sound plays only when a sound option other than 0 is chosen.
	        		if (sound_effect != 0) 
	        		{
	        			mediaPlayer = MediaPlayer.create(this, R.raw.final1);
						mediaPlayer.start();
	        		}
	        		break;
	        }
    	}
    	catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }
    
	private void adjustGridView()
	{
	}
	
	// Проверка поддержки TTS
    private void checkTTS() 
	{
		// Starts the voice-data check only when some activity can install TTS data; otherwise, or
		// when no activity handles the request, ttsEngine is set to null. The check's result
		// arrives in onActivityResult under CHECKTTS_WORK.
		try
		{
	    	Intent check = new Intent();
		    check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		    try {
			      Intent dataInstall = new Intent();
			      dataInstall.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			      
			      // Если нет активности установки данных TTS.
			      if (getPackageManager().resolveActivity(dataInstall,
			          PackageManager.MATCH_DEFAULT_ONLY) == null) 
			      {
			    	  // TTS is not supported.
			    	  ttsEngine = null;
			      }
			      else startActivityForResult(check, CHECKTTS_WORK);
		    }
		    // TTS is not supported.
		    catch (ActivityNotFoundException e) 
		    { 
		    	ttsEngine = null;
		    }
		} 
		catch (Exception e) 
		{
			Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e);
		}
    }
    
	// Отключает TTS
	private void StopTTS()
	{
	    // Stops the same engine that RunTTS would choose, preferring Main.mTTS over the fallback.
	    if (Main.mTTS != null) Main.mTTS.stop();
	    else if (ttsEngine != null) ttsEngine.stop();
	}
}
