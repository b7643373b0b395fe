/*
 * Runs a listening vocabulary quiz: it speaks a word and its example phrase aloud, the user types
 * the translation, and the typed text is checked against the expected answer of the current word.
 * Words come from a bundled XML resource or a private XML file into the Words table. Each word's
 * progress is one digit in scoreString, from 0 to 3, and 3 counts as learned. After nearly every
 * change, WriteConfig saves the session to tconfig4.xml and into the result intent, and onCreate
 * restores it from there. The flow is CheckAnswer, then GreenTask, GreenTask2 or RedTask to reveal
 * the result, then FlagTask, which leads to TryAnother, NextQuote, StartAdv or TheEnd. The fields
 * scratchIndex, quality and tempText are scratch space shared by many methods.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuditionWords extends Activity implements View.OnClickListener  
{
	 String letters;
	 /**
	  * One row per word, filled by ReadWordsNew. Column 0 is the spoken word, 1 its transcription,
	  * 2 the part of speech, 3 the expected answer, 4 the example phrase with [ ] around the
	  * highlighted part, 5 the phrase translation and 6 the phrase transcription. Rows at or
	  * beyond maxwords stay null.
	  */
	 String[][] Words = new String[2000][7];
	 /**
	  * Request code for the voice-data check started by checkTTS; the result arrives in
	  * onActivityResult.
	  */
	 private final int CHECKTTS_WORK=5152;
	 private final int GOODTTS_WORK=2152;	 
	 /**
	  * False while the current word is waiting for input. GreenTask, GreenTask2 and RedTask set it
	  * once a result is shown. onClick and the phrase long-press act only when it is true.
	  */
	 boolean flag = false;
	 boolean dark = false;
	 boolean transcription = true;
	 /**
	  * Set by PlaySound when an effect clip plays, so the next RunTTS starts with 1500 ms of
	  * silence instead of 500 and does not talk over the clip. Every RunTTS call clears it.
	  */
	 boolean TTS_pause = false;
	 boolean TTS_phrase = true;
	 boolean final_sound_on = false;
	 boolean quiet = false;
	 /**
	  * True while the current word can still earn a star. RedTask and GreenTask2 clear it, so a
	  * correct answer that comes after a wrong one adds nothing in CheckAnswer.
	  */
	 boolean gstar = false;
	 boolean pronunciation = true;
	 /**
	  * When true, GreenTask and GreenTask2 keep the navigation row hidden, and any tap on the
	  * revealed answer area advances through FlagTask.
	  */
	 boolean mininterface = true;
	 
	 /**
	  * Row in Words and character position in scoreString of the current word. Callers keep it in
	  * 0 to maxwords-1, resetting it to 0 when a restored value is out of range.
	  */
	 int wordIndex=0;
	 int maxwords=0;
	 int pos_wdl=0;
	 /**
	  * Checks made on the current word. 0 means fresh. RedTask shows different hints for 1 and 2.
	  * A wrong check made at 2 or above reveals the answer, and any value above 2 means the word
	  * is finished.
	  */
	 int attemptCount=0;
	 String answerText;
	 /**
	  * Cached result of GetPercent, refreshed by each WriteConfig and shown by ShowResults.
	  */
	 int percent=0;	

	 /**
	  * Scratch value reused by AddScore, GetScore, GetStars, CreateLearnList and onActivityResult;
	  * no value survives between calls.
	  */
	 int quality;	 
	 /**
	  * Index of the chosen sound-effect item, 0 to 6. PlaySound maps 1 to 4 directly onto clips
	  * and draws a random clip for 5; 0 and 6 match no clip case.
	  */
	 int sound_effect=0;
	 /**
	  * 0 loads the private file name_dic + ".xml"; 1 to 4 select bundled resources dic1 to dic4.
	  */
	 int type_dic=1;
	 /**
	  * Incremented by NextQuote for each new word and saved under "iA". FlagTask starts an ad when
	  * it is a multiple of the IADV resource; this counter is used only when IADV differs from
	  * 9999.
	  */
	 int adCounter=1;

	 TextView tvZag,tvQuestion,tvAnswer,tvTrans,tvPhrase,tvScore,tvCheck,tvPrompt,tvNext;
	 ImageView ivMenu,ivAudition,ivStar1,ivStar2,ivStar3,ivBack,ivHelp,ivPron;
	 EditText etAnswer;
	 TableRow trHeader,trQuestion,trPhrase,trStars,trNav;
	 LinearLayout mainLayout,phraseLayout,footerLayout;
	 
	 MediaPlayer mediaPlayer;
	 SharedPreferences prefs;
	 String name_dic="";
	 
	 /**
	  * Loop counter shared by several methods. A method looping on it must not call another method
	  * that loops on it inside that loop, or the outer loop's position is overwritten.
	  */
	 int scratchIndex;
	 /**
	  * Base text size in dp computed by SetSize; all other sizes are fractions of it.
	  */
	 float mydp;
	 String source_dic;
	 /**
	  * One digit per word, indexed like Words: '0' not yet known, '1' and '2' partly learned, '3'
	  * learned. Its length must be at least maxwords, or the reading methods throw and fall back
	  * to their catch branches.
	  */
	 String scoreString;
	 /**
	  * Refilled by every WriteConfig and passed to setResult, so the caller always receives the
	  * latest progress when this activity finishes.
	  */
	 Intent answerIntent;
	 
	 AlertDialog alert;
	 
	 String tempText;

	 Random rand = new Random();
	 int noScoreMarker=9999;
	 String parsedNameDic,parsedSourceDic;
	 int prefs_font_size=100;
	 /**
	  * Candidate word indices for the next pick, rebuilt by CreateLearnList before every NextQuote
	  * choice.
	  */
	 ArrayList <Integer> LearnList = new ArrayList <Integer>();
	 
	 /**
	  * Set in onCreate to 50 + 30 + 20 = 100, the largest number of candidates CreateLearnList
	  * collects.
	  */
	 int  MAXList;
	 public final static int MAXList0=50; // Words that have not learned to learn not more than...
	 public final static int MAXList1=30;
	 public final static int MAXList2=20;  
	 
	 /**
	  * HTML that GreenTask puts in place of "[" and "]" in the phrase. The text is bold in both
	  * themes, and the dark theme also adds a font colour.
	  */
	 String bncolor1,bncolor2;
	 TimePickerDialog tpd;
	 
	 private static final int PREF_WORK = 124;
	 private static final int END_WORK = 324;
	 private static final int ADV_WORK = 924;
	 /**
	  * AdvIDList, AdvTextList and AdvUrlList are parallel: each <adv> tag adds one element to each
	  * list, so one index selects one complete ad.
	  */
	 ArrayList <String> AdvIDList = new ArrayList <String> ();
	 ArrayList <String> AdvTextList = new ArrayList <String> ();
	 ArrayList <String> AdvUrlList = new ArrayList <String> ();
	 int randomAdv;
	 
	 /**
	  * Tells the running RippleTask which control to flash: 1 help, 2 pronunciation, 3 next, 0
	  * none. The task reads it both before and after its delay.
	  */
	 int ripple=0;
	 RippleTask rippletask;
	 /**
	  * Used only when the shared engine Main.mTTS is null. onActivityResult creates it after a
	  * successful voice-data check and sets it to null after a failed one.
	  */
	 Speaker fallbackSpeaker;
	 
	 /**
	  * Random position in LearnList chosen by NextQuote.
	  */
	 int randomAuth; 
	 
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			try 
			{
			
			// Window features must be requested before setContentView further down, otherwise
			// Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

			MAXList=MAXList0+MAXList1+MAXList2;
			
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// These settings are read before any view exists because later steps in onCreate, such
			// as RunTTS, depend on them.
			if (prefs.getBoolean("prefs_quiet", false)) quiet = true; else quiet = false;
			if (prefs.getBoolean("pronunciation", true)) pronunciation = true; else pronunciation = false;
			if (prefs.getBoolean("mininterface", false)) mininterface = true; else mininterface = false;
			// The stored value is a display string. Each later contains test overrides an earlier
			// one, so if one item's text contained another's, the later item would win.
			String prefs_sound_effect=prefs.getString("prefs_sound_effect",getString(R.string.array_sound_effect_item1));
			
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item1))) sound_effect=0;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item2))) sound_effect=1;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item3))) sound_effect=2;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item4))) sound_effect=3;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item5))) sound_effect=4;			
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item6))) sound_effect=5;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item7))) sound_effect=6;
			
			if (prefs.getBoolean("dark", false))
			{
				dark=true; 
				// getColor returns the colour as an int, which is written into the font tag as a
				// decimal number.
				bncolor1="<font color=\""+getResources().getColor(R.color.GreenNight)+"\">"+"<b>";
				bncolor2="</b>"+"</font>";
			}
			else
			{
				dark = false;
				bncolor1="<b>";
				bncolor2="</b>";						
			}
			
			// Restores the ad counter only when ads are enabled; otherwise adCounter keeps its
			// initial 1.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)	adCounter=prefs.getInt("iA", 1); 
			
			// Views are looked up only after the layout is set; before that, findViewById would
			// return nothing.
			setContentView(R.layout.audition_words);
			trPhrase = (TableRow)findViewById(R.id.TableRow3);
			mainLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
			phraseLayout = (LinearLayout)findViewById(R.id.LinearLayout3);			
			footerLayout = (LinearLayout)findViewById(R.id.LinearLayout5);
			trHeader = (TableRow)findViewById(R.id.TableRow1);
			trQuestion = (TableRow)findViewById(R.id.TableRow2);
			trStars = (TableRow)findViewById(R.id.TableRow6);
			trNav = (TableRow)findViewById(R.id.TableRow5);
			tvZag = (TextView)findViewById(R.id.TextViewZag);
			tvQuestion = (TextView)findViewById(R.id.TextViewQuestion);
			tvAnswer = (TextView)findViewById(R.id.TextViewAnswer);
			etAnswer = (EditText)findViewById(R.id.EditText1);
			tvTrans = (TextView)findViewById(R.id.TextViewTrans);
			tvPhrase = (TextView)findViewById(R.id.TextViewPhrase);
			tvScore = (TextView)findViewById(R.id.TextViewFinalScore);
			tvCheck = (TextView)findViewById(R.id.TextViewCheck);
			tvPrompt = (TextView)findViewById(R.id.TextViewPrompt);
			tvNext = (TextView)findViewById(R.id.TextViewNext);
			ivMenu = (ImageView)findViewById(R.id.imageMenu);
			ivAudition = (ImageView)findViewById(R.id.imageAudition);
			ivStar1 = (ImageView)findViewById(R.id.imageStar1);
			ivStar2 = (ImageView)findViewById(R.id.imageStar2);
			ivStar3 = (ImageView)findViewById(R.id.imageStar3);
			ivBack = (ImageView)findViewById(R.id.imageBack);
			ivHelp = (ImageView)findViewById(R.id.imageHelp);
			ivPron = (ImageView)findViewById(R.id.imagePron);

			tvQuestion.setOnLongClickListener(new View.OnLongClickListener() 
			{
				// A long press on the word repeats only the word, stopping any speech already
				// queued.
				public boolean onLongClick(View v) 
				{
					StopTTS();
					RunTTS(Words[wordIndex][0]);	    			
					return true;
				}
			});
			
			tvPhrase.setOnLongClickListener(new View.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
				    // Works only after a result is shown, and not while a wrong answer still has
				    // retries. Brackets are stripped so the speech engine does not read them.
				    if (!flag) return true;
					if (!isAnswerCorrect()&&attemptCount<=2) return true;
					tempText=Words[wordIndex][4];
					tempText=tempText.replace("[", "");
					tempText=tempText.replace("]", "");
					StopTTS();
					RunTTS(tempText);	    							
					return true;
				}
			});
			
			etAnswer.setOnLongClickListener(new View.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
				    // A long press on the input before answering opens TestEnough, which lets the
				    // user mark the word as known.
				    if (!flag) TestEnough();							
					return true;
				}
			});			
				
			tvZag.setOnClickListener(this);
			tvQuestion.setLongClickable(true);
			tvQuestion.setOnClickListener(this);
			tvAnswer.setOnClickListener(this);
			etAnswer.setOnClickListener(this);
			tvTrans.setOnClickListener(this);
			tvPhrase.setOnClickListener(this);
			tvScore.setOnClickListener(this);
			tvScore.setLongClickable(true);			
			tvCheck.setOnClickListener(this);
			tvPrompt.setOnClickListener(this);
			trHeader.setOnClickListener(this);
			trQuestion.setOnClickListener(this);
			trPhrase.setOnClickListener(this);
			ivMenu.setOnClickListener(this);
			ivAudition.setOnClickListener(this);
			ivBack.setOnClickListener(this);
			ivHelp.setClickable(true);			
			ivHelp.setOnClickListener(this);
			ivPron.setClickable(true);
			ivPron.setOnClickListener(this);	
			tvNext.setClickable(true);			
			tvNext.setOnClickListener(this);
			
			tvScore.setOnLongClickListener(new View.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
					// Opens dialog 1, which onCreateDialog builds as the service-code time picker.
					showDialog(1); 
					return true;
				}
			});
			
			// This replaces the activity-level listener set on tvCheck earlier, because a view
			// keeps only its last click listener; Check taps go straight to CheckAnswer and never
			// reach onClick.
			tvCheck.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CheckAnswer();
				}
			});
		
			// Stars stay hidden until GetStars shows them after a correct answer.
			SetStars(2);
			
			//-------------Входение в программу---------------//
			answerIntent = new Intent();
			
			Bundle arguments = getIntent().getExtras();
			if (prefs.getBoolean("transcription", true)) transcription = true; else transcription = false;
			// There are two entry modes. With no dictionary name, the whole session comes from the
			// saved file through ReadTempConfig2. Otherwise the values come from the extras, and
			// ReadTempConfig overrides them only when the saved file belongs to the same
			// dictionary.
			name_dic=arguments.getString(getString(R.string.TAG) + "NAME_DIC");
		
			if (name_dic==null||name_dic.isEmpty())
			{
				ReadTempConfig2();
				// Keeps wordIndex valid when a saved index exceeds the word count, then saves at
				// once so the file and the result intent agree.
				if (wordIndex>=maxwords) wordIndex=0; 
				WriteConfig();
			}
			else
			{
				source_dic=arguments.getString(getString(R.string.TAG) + "SOURCE_DIC");
				// Numeric extras arrive as strings. A missing one makes parseInt throw, and the
				// catch below then skips the rest of the setup.
				maxwords=Integer.parseInt(arguments.getString(getString(R.string.TAG) + "MAXWORDS"));
				wordIndex=Integer.parseInt(arguments.getString(getString(R.string.TAG) + "POINT"));
				scoreString=arguments.getString(getString(R.string.TAG) + "SCORE");
				answerText=arguments.getString(getString(R.string.TAG) + "ANSWER");
				letters=arguments.getString(getString(R.string.TAG) + "STATUS");
				String s=arguments.getString(getString(R.string.TAG) + "FLAG");
				// Flags travel as "1" or "0", the same encoding WriteConfig uses.
				if (Integer.parseInt(s)==1) flag=true; else flag=false;
				s=arguments.getString(getString(R.string.TAG) + "N");
				attemptCount=Integer.parseInt(s);
				s=arguments.getString(getString(R.string.TAG) + "GSTAR");
				if (Integer.parseInt(s)==1) gstar=true; else gstar=false;			
				s=arguments.getString(getString(R.string.TAG) + "POS_WDL");
				pos_wdl=Integer.parseInt(s);
				s=arguments.getString(getString(R.string.TAG) + "TYPE_DIC");
				type_dic=Integer.parseInt(s);
				ReadTempConfig();
				if (wordIndex>=maxwords) wordIndex=0;	
				WriteConfig();
				
			}	
			
			// Initial layout: the word is hidden and only the hint text and input show. Where
			// INVISIBLE is followed by GONE, the GONE call is the one that takes effect.
			tvZag.setText(name_dic);
			tvPhrase.setVisibility(View.GONE);
			tvQuestion.setVisibility(View.GONE);
			tvTrans.setVisibility(View.VISIBLE);
			tvTrans.setText(getString(R.string.message29));
			tvAnswer.setText("");
			tvAnswer.setVisibility(View.GONE);
			tvScore.setVisibility(View.INVISIBLE);
			tvScore.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
			
			//----------- Нажатие ENTER---------------//
			
			etAnswer.setOnKeyListener(new View.OnKeyListener() 
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Enter on key-down checks the answer. Returning false still lets the EditText
					// handle the key itself.
					if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						CheckAnswer();
					}
					return false;
				}
			});
			
			//-----------Подготовка к первому вопросу---------------//
	
			ReadWordsNew();
			// Runs after the session is read, because ReadWordsNew relies on type_dic, name_dic
			// and maxwords, which the steps above set.
			ReadAdvList();
			
			// If fewer words are learned than exist, the saved answer and score are restored on
			// screen. Otherwise the end screen follows, unless "endruning" shows End was already
			// launched, in which case the flag is cleared and the activity closes so End does not
			// open twice.
			if (GetScore()<maxwords) 
			{
				tvAnswer.setText("");
				ShowAnswer();
				ShowResults();

				trNav.setVisibility(View.INVISIBLE);
				trNav.setVisibility(View.GONE);
				
				// The keyboard opens only when the word is still waiting for an answer.
				// isAnswerCorrect reads the text that ShowAnswer just restored, so a saved correct
				// answer keeps the keyboard closed.
				if (attemptCount<2&&!isAnswerCorrect())
	            {
					etAnswer.requestFocus();
					
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.showSoftInput(etAnswer, InputMethodManager.SHOW_IMPLICIT);
	            	
	            	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	            			           
	            }
			}
			else 
			{
				if (prefs.getBoolean("endruning", false))
				{
					SharedPreferences.Editor editor = prefs.edit(); 
					editor.putBoolean("endruning", false);
				    editor.commit();
				    finish();
				}
				else TheEnd();				
			}
			// The word and the phrase are joined with the TTS_Pause marker, which RunTTS splits on
			// to put silence between them.
			tempText=Words[wordIndex][4];
			tempText=tempText.replace("[", "");
			tempText=tempText.replace("]", "");			
			RunTTS(Words[wordIndex][0]+getString(R.string.TTS_Pause)+tempText);	    							
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	@Override
	public void onResume() 
	{
		try
		{
			// Settings are read again here because the settings screen may have changed them while
			// this activity was paused.
			if (prefs.getBoolean("dark", false))
			{
				dark=true; 
				bncolor1="<font color=\""+getResources().getColor(R.color.GreenNight)+"\">"+"<b>";
				bncolor2="</b>"+"</font>";
			}
			else
			{
				dark = false;
				bncolor1="<b>";
				bncolor2="</b>";						
			}
		
			SetColor();
			
			if (prefs.getBoolean("prefs_quiet", false)) quiet = true; else quiet = false;
			String prefs_sound_effect=prefs.getString("prefs_sound_effect",getString(R.string.array_sound_effect_item1));
			
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item1))) sound_effect=0;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item2))) sound_effect=1;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item3))) sound_effect=2;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item4))) sound_effect=3;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item5))) sound_effect=4;			
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item6))) sound_effect=5;
			if (prefs_sound_effect.contains(getString(R.string.array_sound_effect_item7))) sound_effect=6;
						
			if (prefs.getBoolean("pronunciation", true)) pronunciation = true; else pronunciation = false;
			SetSound();
			
			if (prefs.getBoolean("transcription", true)) transcription = true; else transcription = false;
			// A font-size value that is not a number throws, and the catch then skips the state
			// restore below.
			prefs_font_size=Integer.parseInt(prefs.getString("font_size","100"));
			SetSize();
			
			// Rebuilds the result view from attemptCount. Above 2 the word is finished: GreenTask
			// if the saved text is correct, otherwise GreenTask2. At 1 or 2, correct gives
			// GreenTask and wrong gives RedTask, which also speaks again. At 0 the input screen
			// stays.
			if (attemptCount>2) 
				if (isAnswerCorrect()) 
					GreenTask(); 
				else
					GreenTask2();
			
			else if (attemptCount>0) 
				if (isAnswerCorrect()) 
					GreenTask(); 
				else 
					RedTask();
			
			// Asks the user to turn speech back on when it is off, because the quiz gives the word
			// only as sound.
			CheckQuiet();

		 }
		 catch (Exception e)
		 {
		    Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
		super.onResume();
	}
 
	private void showPopupMenu(View v) 
	{
		// The same actions as the options menu, shown as an anchored popup on API 11 and above.
		PopupMenu popup = new PopupMenu(AuditionWords.this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popupsection, popup.getMenu());
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				switch (item.getItemId())
				{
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
						Restart(2); 
						return true;
					case R.id.menu5:
						finish(); 
						return true;
					default:
						return false;
				}	
			}
		});

		popup.setOnDismissListener(new PopupMenu.OnDismissListener() 
		{
			@Override
			public void onDismiss(PopupMenu menu) {}
		});

		popup.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.section, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
			case R.id.action_goodtts:
				StartGoodTTS();
				return true;
			case R.id.action_help:
				StartHelp();
				return true;
			// Restart(2) asks for confirmation before clearing progress.
			case R.id.action_restart:
				Restart(2);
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
		catch (Exception e)
		{
		    Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return super.onOptionsItemSelected(item);
			    
	}
	
	void StartSettings()
	{
		try
		{
			// Started for a result so that onActivityResult can reset the current word after the
			// settings screen closes.
			Intent goIntent = new Intent(this, Prefs.class);				   			
	   			goIntent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "23");
				startActivityForResult(goIntent,PREF_WORK);
	   	}
	   	catch (Exception e)
	   	{
	   		Log.e(getString(R.string.TAG), "Получено исключение", e);
	   	}
	 }

	
	void StartHelp()
	{
		try
		{
			// Started without a result; nothing here changes when help closes.
			Intent goIntent = new Intent(this, Help.class);				   			
			goIntent.putExtra(getString(R.string.TAG) + "HELP_FLAG", "4");
			startActivity(goIntent); 	
	   	}
	    catch (Exception e)
	    {
	   		Log.e(getString(R.string.TAG), "Получено исключение", e);
	   	}
	}

	
	void StartGoodTTS()
	{
		try
		{
		   	// A GOODTTS_FLAG of "2" in the returned data recreates this activity.
		   	Intent goIntent = new Intent(this, GoodTTS.class);				   			
		   		goIntent.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
		   		startActivityForResult(goIntent,GOODTTS_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Picks a random entry from the ad list. An empty list throws; the exception is logged and
	 * the next word is shown.
	 */
	void StartAdv()
	{
		try
		{
			randomAdv=rand.nextInt(AdvTextList.size());
			
			Intent goIntent = new Intent(this, Adv.class);
				goIntent.putExtra(getString(R.string.TAG) + "ADV_ARG1", AdvTextList.get(randomAdv));
				goIntent.putExtra(getString(R.string.TAG) + "ADV_ARG2", AdvUrlList.get(randomAdv));
				goIntent.putExtra(getString(R.string.TAG) + "ADV_ARG3", AdvIDList.get(randomAdv));
				// When the ad screen returns, onActivityResult sets the counter back to 1 and
				// shows the next word.
				startActivityForResult(goIntent,ADV_WORK);
		}
		catch (Exception e)
		{
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
    	   	// Without an ad to show, the quiz simply continues.
    	   	NextQuote();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			// Creates the fallback speaker only when the engine reports that voice data is
			// present.
			if (requestCode == CHECKTTS_WORK)
					if (resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) fallbackSpeaker = new Speaker(AuditionWords.this); else fallbackSpeaker = null;

			if (requestCode == PREF_WORK)
			{
					// Returning from settings restarts the current word: the index is kept, while
					// attempts, answer, star eligibility and the layout are reset the same way
					// NextQuote resets them. Wrong attempts already made on this word are
					// forgotten.
					if (prefs.getBoolean("mininterface", false)) mininterface = true; else mininterface = false;
						flag = false;
						gstar = true;
						attemptCount=0;
						answerText="";
						tvAnswer.setText("");
					SetStars(2);
			 			TTS_phrase = true;
					tvPhrase.setVisibility(View.GONE);
			    	tvQuestion.setVisibility(View.GONE);
					ivAudition.setVisibility(View.VISIBLE);
					tvTrans.setVisibility(View.VISIBLE);
					tvTrans.setText(getString(R.string.message29));
			    	tvAnswer.setVisibility(View.GONE);
			    	etAnswer.setVisibility(View.VISIBLE);
			    	tvCheck.setVisibility(View.VISIBLE);
			    	ivMenu.setVisibility(View.VISIBLE);
			    	tvScore.setVisibility(View.INVISIBLE);
			    	tvScore.setVisibility(View.GONE);
			    	tvPrompt.setVisibility(View.INVISIBLE);
			    	tvPrompt.setVisibility(View.GONE);
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);
					tvZag.setText(name_dic);
			    	ShowAnswer();
	    	    	ShowResults();			

	    	    	WriteConfig();

					//Запуск клавиатуры и Ввод автоматом 
					etAnswer.requestFocus();						
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etAnswer, InputMethodManager.SHOW_IMPLICIT);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

					tempText=Words[wordIndex][4];
					tempText=tempText.replace("[", "");
					tempText=tempText.replace("]", "");						
					RunTTS(Words[wordIndex][0]+getString(R.string.TTS_Pause)+tempText);						
			}
			
			if (requestCode == ADV_WORK) 
			{
				// Example with IADV at 5: the counter becomes 1 here and 2 in NextQuote, so the
				// words counted 2, 3, 4 and 5 are shown, and the next ad starts after the fifth.
				if (Integer.parseInt(getString(R.string.IADV)) != 9999) adCounter=1;
				NextQuote();
			}
			
	    	if (requestCode == END_WORK)
	    	{
	    		// Cleared first so that a later onCreate does not take End for still running, even
	    		// when data is missing.
	    		SharedPreferences.Editor editor = prefs.edit(); 
	    		editor.putBoolean("endruning", false);
	    	    editor.commit();
		   	    
				if (data == null) 
	   	    	{
					Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
	   	    		return;
	   	    	}

	    		tempText = data.getStringExtra(getString(R.string.TAG)+"FLAG");
	    		if (tempText != null && !tempText.isEmpty())
	    		{
		    		// "1" from the end screen clears progress without asking; any other value
		    		// closes this activity.
		    		quality=Integer.parseInt(tempText);
	    			if (quality==1)
	    			{
	    				Restart(1);
	    			}
	    			else 
	    			{
	    				finish();
	    			}
	    		}
	    	}
	    	
	    	if (requestCode == GOODTTS_WORK)
			{
	    		if (data == null) 
	   	    	{
					Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
	   	    		return;
	   	    	}
	    		
	    		tempText = data.getStringExtra(getString(R.string.TAG)+"GOODTTS_FLAG");
	    		if (tempText != null && !tempText.isEmpty())
	    		{
	    			if (Integer.parseInt(tempText)==2)
	    			{
	    				// The activity is rebuilt so the changed speech settings take effect from
	    				// a fresh start.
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
	
	void Restart(int mode)
	{
		try
		{
			// Any playing effect is stopped before the progress reset.
			releaseMP();
			
			if (mode==1)
			{
				// Every digit goes back to '0'. The random index serves only as the current word
				// that NextQuote avoids when it picks.
				scoreString=ScoreToZero(maxwords);
    	    	wordIndex=rand.nextInt(maxwords);
    	    	WriteConfig();
    	    	NextQuote();
			}
			else
			{
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(getString(R.string.message5)+" "+"\""+name_dic+"\" "+getString(R.string.message5_2))
		    		   .setTitle(getString(R.string.message4))
		    		   .setCancelable(false)
		    		   .setPositiveButton(getString(R.string.message6),new DialogInterface.OnClickListener()
		    		   			{
		    		   				public void onClick(DialogInterface dialog, int id)
		    		   				{
		    		   				    scoreString=ScoreToZero(maxwords);				    		   	    	
		    		   	    	    	wordIndex=rand.nextInt(maxwords);
		    		   	    	    	WriteConfig();	
		    		   	    	    	NextQuote();
		    		   					dialog.cancel();
		    		   				}
		    		   			})
		    		   .setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener() 
		    		   			{
		    		   				public void onClick(DialogInterface dialog, int id)
		    		   				{
		    		   					dialog.cancel();
		    		   				}
		    		   			});
		    	alert = builder.create();
		    	alert.show();			
			}				
		}
		catch (Exception e)
		{
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * Returns size zeros, for example "0000" for 4, and an empty string for 0.
	 */
	String ScoreToZero(int size)
	{
		StringBuilder mStringBuilder = null;
		int i;
		try
		{	
	    	mStringBuilder = new StringBuilder();
	    	for (i=0;i<size;i++)
	    	{
	    		mStringBuilder.append('0');
	    	}
		}
		catch (Exception e)
		{
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
    	   	return "";	    	    
		}
	 		 
		return mStringBuilder.toString();
	}

	void TestEnough()
	{
		try
		{
			// Effects and speech are stopped so the dialog is not talked over.
			releaseMP(); 

	    	StopTTS();

	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(getString(R.string.message9))
	    		   .setTitle(getString(R.string.message4))
	    		   .setCancelable(false)
	    		   .setPositiveButton(getString(R.string.message6),new DialogInterface.OnClickListener()
	    		   			{
	    		   				public void onClick(DialogInterface dialog, int id)
	    		   				{
	    		   					//Добавляем балл без подсказки
	    		   					AddScore(9999); 
	    		   					// With a correct answer in the input, attemptCount 2 sends
	    		   					// both onResume and FlagTask down the correct path.
	    		   					attemptCount=2;

	    		   					// The expected answer is put into the input so that
	    		   					// isAnswerCorrect holds for this word from now on.
	    		   					answerText=Words[wordIndex][3];
	    		   					etAnswer.setText(answerText);
	    		   					AnswerToConfig();
	    		   					 	 
	    		   					PlaySound(1);
	    		   					RunTTS(Words[wordIndex][0]);
	    		   				    // Because gstar is still set, GreenTask shows three stars for
	    		   				    // the '3' just stored.
	    		   				    GreenTask();
	    		   					dialog.cancel();
	    		   				}
	    		   			})
	    		   .setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener() 
	    		   			{
	    		   				public void onClick(DialogInterface dialog, int id)
	    		   				{
	    		   					dialog.cancel();
	    		   				}
	    		   			});
	    	alert = builder.create();
	    	alert.show();
		}
	    catch (Exception e)
	    {
	    	Log.e(getString(R.string.TAG), "Получено исключение", e);
	    }
	}
	
	/**
	 * Mode 1 makes the answer area tappable after a result is shown so onClick can advance. Mode 2
	 * turns that off while input is expected. Other modes change nothing.
	 */
	void SetClickable(int mode)
	{			
		switch (mode)
		{
		case 1:				
			tvZag.setClickable(true);				
			tvQuestion.setClickable(true);
			tvTrans.setClickable(true);
			tvScore.setClickable(true);
			tvPhrase.setClickable(true);
			tvPrompt.setClickable(true);
			trHeader.setClickable(true);						
			trQuestion.setClickable(true);
			trPhrase.setClickable(true);	
			break;
		case 2:
			tvZag.setClickable(false);				
			tvQuestion.setClickable(false);
			tvTrans.setClickable(false);
			tvScore.setClickable(false);
			tvPhrase.setClickable(false);
			tvPrompt.setClickable(false);
			trHeader.setClickable(false);						
			trQuestion.setClickable(false);
			trPhrase.setClickable(false);
			break;
		}
	}

	/**
	 * Turns off the system click sound on these views, since the activity plays its own effect
	 * clips and speech.
	 */
	void SetSound()
	{
		try
		{
			tvZag.setSoundEffectsEnabled(false);
			tvQuestion.setSoundEffectsEnabled(false);
			tvAnswer.setSoundEffectsEnabled(false);
			etAnswer.setSoundEffectsEnabled(false);
			ivAudition.setSoundEffectsEnabled(false);
			tvTrans.setSoundEffectsEnabled(false);
			tvScore.setSoundEffectsEnabled(false);
			tvCheck.setSoundEffectsEnabled(false);
			tvPhrase.setSoundEffectsEnabled(false);
			tvPrompt.setSoundEffectsEnabled(false);
			tvNext.setSoundEffectsEnabled(false);
			trHeader.setSoundEffectsEnabled(false);
			trQuestion.setSoundEffectsEnabled(false);
			trPhrase.setSoundEffectsEnabled(false);
			mainLayout.setSoundEffectsEnabled(false);
		    phraseLayout.setSoundEffectsEnabled(false);		
		    ivMenu.setSoundEffectsEnabled(false);
		    ivBack.setSoundEffectsEnabled(false);
		    ivHelp.setSoundEffectsEnabled(false);
		    ivPron.setSoundEffectsEnabled(false);
		}
		catch (Exception e)
		{
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void SetColor()
	{
		 try
		 {
		  	  // Day and night themes set the same views; a view added to one branch must also be
		  	  // added to the other.
		  	  if (dark)
		  	  {
		  		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
		  		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		  		trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		  		trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		  		trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
	  			tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			etAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			etAnswer.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
	  			tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			tvTrans.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
		  		mainLayout.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		  		tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		  		tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
		  		tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorNight));
		  		tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
		  		ivAudition.setImageResource(R.drawable.ic_audition_dark);
		  		ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		  		ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		  		tvCheck.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		  		tvCheck.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		  	  }
		  	  else
		  	  {
		  		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
		  		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		  		trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		  		trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		  		trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		  		mainLayout.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
			  	tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));			
			  	tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		etAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		etAnswer.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  		tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		tvTrans.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
		  		tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		  		tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
		  		tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorDay));
		  		tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
		  		ivAudition.setImageResource(R.drawable.ic_audition_light);
		  		ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  		ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  		tvCheck.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		tvCheck.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  	  }
		  	  
		 }
		 catch (Exception e)
		 {
	    	 Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }

	}

	void SetSize()
	{
		try
	   	{
			// Values outside 0 to 1000 percent fall back to 100.
			if (prefs_font_size<0||prefs_font_size>1000) prefs_font_size=100;
			
			Display display = getWindowManager().getDefaultDisplay();
		    DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		    display.getMetrics(dmDisplayMetrics);

		    // Portrait uses an 800-pixel reference height and landscape a 480-pixel one. The base
		    // size is the height in dp times a factor reduced by k, which grows with the screen
		    // height.
		    if (!Landscape())
		    {
			    if (dmDisplayMetrics.heightPixels!=800)
			    {
			    	// Example: with a height of 1600 px at 320 dpi, k = 2 * 0.0025 = 0.005. The
			    	// height in dp is 1600 * 160 / 320 = 800, and 800 * (0.038 - 0.005) = 26.4.
			    	float k=((float)dmDisplayMetrics.heightPixels/(float)800)*0.0025f;
			    	float value2 = new BigDecimal(k).setScale(3, RoundingMode.HALF_UP).floatValue();
			    	// All three factors of the height are ints, so that division truncates; 800 px
			    	// at 240 dpi gives 533, not 533.3.
			    	mydp=(dmDisplayMetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/dmDisplayMetrics.densityDpi)*(0.038f-value2);			    	
			    }
			    else mydp=(dmDisplayMetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/dmDisplayMetrics.densityDpi)*0.038f;
		    }
		    else
		    {
		    	if (dmDisplayMetrics.heightPixels!=480)
			    {
			    	float k=((float)dmDisplayMetrics.heightPixels/(float)480)*0.0025f;
			    	float value2 = new BigDecimal(k).setScale(3, RoundingMode.HALF_UP).floatValue();
			    	mydp=(dmDisplayMetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/dmDisplayMetrics.densityDpi)*(0.053f-value2);
			    }
		    	else mydp=(dmDisplayMetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/dmDisplayMetrics.densityDpi)*0.053f;	
		    }    
		   
		    // Rounds to whole dp before applying the user's scale. 26.4 becomes 26, and at 150 %
		    // that gives 39.
		    mydp=new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
    	    mydp*=prefs_font_size/(float)100;
    	   
    	    int MarSize;
    	    // Portrait text is made 3 % smaller, so 26 becomes 25.22.
    	    if (!Landscape()) mydp*=0.97f;
    	    
    	    // Every other size is a fraction of mydp. With 25.22, fontSize9 is 30, fontSize13 is
    	    // 22 and fontSize10 is 5.
    	    int fontSize9=(int)(mydp*1.2f);
    	    int fontSize10=(int)(mydp*0.2f);
    	    int fontSize11=(int)(mydp*0.3f);
    	    int fontSize12=(int)(mydp*0.6f);    	   
    	    int fontSize13=(int)(mydp*0.9f);    	    
    	    int fontSize14=(int)mydp;
    	    // A pixel value, not dp; it is used as the Next button height, which setHeight takes
    	    // in pixels.
    	    int fontSize36=dmDisplayMetrics.heightPixels/10;    
    	    
    	    if (Landscape())
    	    {
    	  		MarSize=(int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);  	  		
    	    	ivBack.setPadding(MarSize, 0, MarSize,0);
    	    	tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize13);
    	    	tvZag.setPadding(0, fontSize11, 0,fontSize11);
    	    	ivMenu.setPadding(MarSize, 0, MarSize, 0);
    	    	tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvQuestion.setPadding(MarSize, 0, MarSize,0);      	    	
    	    	trQuestion.setPadding(0, MarSize, 0,MarSize);
    	    	tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvAnswer.setPadding(MarSize, 0, MarSize,0);
    	    	etAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize12+fontSize10);
    	    	tvTrans.setPadding(MarSize, (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize2), MarSize,0);     	    	
    	    	tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvPhrase.setPadding(MarSize, MarSize, MarSize,(int)getResources().getDimension(R.dimen.gvPadB));
    	    	ivStar1.setPadding(0, fontSize11, 0,fontSize11);
    	    	ivStar2.setPadding(fontSize13+fontSize10, fontSize11, 0,fontSize11);
    	    	ivStar3.setPadding(fontSize13+fontSize10, fontSize11, 0,fontSize11);
    	    	tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize13);
    	    	tvScore.setPadding(fontSize11, fontSize11, MarSize,fontSize11); 
    	    	tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvCheck.setPadding(MarSize, fontSize12, MarSize, fontSize12);
    	    	tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize12);
    	    	tvPrompt.setPadding(MarSize, MarSize, MarSize,MarSize);
    	    	tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvNext.setPadding(fontSize9, 0, fontSize9,0);
    	    	tvNext.setHeight(dmDisplayMetrics.heightPixels/7);       	    	
    	    	ivHelp.setPadding(fontSize9, 0, fontSize9,0);
    	    	ivPron.setPadding(fontSize9, 0, fontSize9,0);        	    			
    	    }
    	    else
    	    {	  
    	    	MarSize=(int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2); 
    	    	ivBack.setPadding(MarSize, 0, MarSize,0);
    	       	tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize13);
    	    	tvZag.setPadding(0, fontSize11, 0,fontSize11);
    	    	ivMenu.setPadding(MarSize, 0, MarSize, 0);
    	    	tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvQuestion.setPadding(MarSize, 0, MarSize,0);  
    	    	trQuestion.setPadding(0, (int)getResources().getDimension(R.dimen.gvPadB), 0,MarSize);
    	    	tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvAnswer.setPadding(MarSize, 0, MarSize,0);    	    	
    	    	etAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize12+fontSize10);
    	    	tvTrans.setPadding(MarSize, MarSize, MarSize,0);
    	    	tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvPhrase.setPadding(MarSize, MarSize, MarSize,(int)getResources().getDimension(R.dimen.gvPadB));
    	    	ivStar1.setPadding(0, fontSize12, 0,fontSize12);
    	    	ivStar2.setPadding(fontSize9, fontSize12, 0,fontSize12);
    	    	ivStar3.setPadding(fontSize9, fontSize12, 0,fontSize12);
    	    	tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize13);
    	    	tvScore.setPadding(fontSize11, fontSize11, MarSize,fontSize11); 
    	    	tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvCheck.setPadding(MarSize, fontSize12, MarSize, fontSize12);
    	    	tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize9-fontSize10-fontSize11);
    	    	tvPrompt.setPadding(MarSize, MarSize, MarSize,MarSize);
    	    	tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
    	    	tvNext.setPadding(fontSize14, 0, fontSize14,0);
    	    	tvNext.setHeight(fontSize36);         	    			    			
    	    	ivHelp.setPadding(fontSize14, 0, fontSize14,0);
    	    	ivPron.setPadding(fontSize14, 0, fontSize14,0);
    	    }			
	    }
	    catch (Exception e)
	    {
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
	    }
	}	
	 
	@Override
	  protected void onStop()
	  {
	    super.onStop();
	  }
	 
	@Override
	protected void onPause()
	{
		try
	    {
	   		// Stops sound before the activity leaves the screen and saves the session, because the
	   		// process may be killed after pause.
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
		try
		{
			// The help and pronunciation checks are separate ifs, so these clicks also continue
			// into the chain below.
			if (v.getId() == R.id.imageHelp)
			{
				ripple=1;
				rippletask=new RippleTask();
				rippletask.execute(); 
				StartHelp();
			}
			
			if (v.getId() == R.id.imagePron)
			{
				ripple=2;
				rippletask=new RippleTask();
				rippletask.execute();
				tempText=Words[wordIndex][4];
				tempText=tempText.replace("[", "");
				tempText=tempText.replace("]", "");
				StopTTS();
				RunTTS(Words[wordIndex][0]+getString(R.string.TTS_Pause)+tempText);	    							
			}
			
			if (v.getId() == R.id.imageBack)
			{
				finish();
			}
			else if (v.getId() == R.id.imageMenu)
			{
				// PopupMenu exists from API 11; older devices get the options menu.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) showPopupMenu(v); else openOptionsMenu();
			}
			else if (flag&&v.getId() != R.id.imageAudition)
			{		
				// In the full interface, Next advances after any result, while other taps advance
				// only while a wrong answer still has retries, which leads FlagTask to TryAnother.
				if (!mininterface)
				{
					if (v.getId()==R.id.TextViewNext)
					{
						ripple=3; 
						rippletask=new RippleTask();
						rippletask.execute();
						
						// While both preference flags are set, a tip dialog shows first. Its only
						// button clears tts_prompt and interface_prompt and then advances, so the
						// tip stops appearing once the button is pressed.
						if (prefs.getBoolean("fm0", true)&&prefs.getBoolean("tts_prompt", true))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.message96)).setMessage(getString(R.string.message135))
						           .setCancelable(false)
						           .setNegativeButton(getString(R.string.message98),
						           new DialogInterface.OnClickListener()
						           {
						        	   	public void onClick(DialogInterface dialog, int id)
						        	   	{
										    SharedPreferences.Editor editor = prefs.edit();
										    editor.putBoolean("tts_prompt", false);
										    editor.putBoolean("interface_prompt", false);
						        	   	    editor.commit();				
						        	   		
											FlagTask(); 
						        	   		dialog.cancel();
						        	   	}
						           });
							alert = builder.create();
							alert.show();
						}
						else 
						{
							FlagTask();    	
						} 
					}
					else 
					if (attemptCount<=2&&!isAnswerCorrect())
					{
						FlagTask();    	 	
					}
				}
				else FlagTask();        	
			}
			else if (v.getId() == R.id.imageAudition)
			{
				tempText=Words[wordIndex][4];
				tempText=tempText.replace("[", "");
				tempText=tempText.replace("]", "");
				StopTTS();
				RunTTS(Words[wordIndex][0]+getString(R.string.TTS_Pause)+tempText);	    							
			}
	    }
	    catch (Exception e)
	    {
	    	Log.e(getString(R.string.TAG), "Получено исключение", e);
	    }
	 }
	 
	 void FlagTask()
	 {
		 try
		 {
			// Decides what follows a shown result. Example: after one wrong check (attemptCount
			// 1), the input comes back; after the third wrong check (attemptCount 3), the next
			// word or an ad follows.
			StopTTS();
			
			// If every word is learned, the end screen opens instead of another word.
			if (GetScore()>=maxwords) TheEnd(); 
			else 
			{
				// Taps on the answer area are turned off until the next result is shown.
				SetClickable(2);
				if (!isAnswerCorrect()&&attemptCount<=2)
				{
					flag=false;
					TryAnother();
				}
				else
				{
					// An ad starts only when ads are on and the counter is a multiple of IADV;
					// otherwise the next word follows.
					if (Integer.parseInt(getString(R.string.IADV)) != 9999 && adCounter%Integer.parseInt(getString(R.string.IADV))==0) StartAdv(); else NextQuote();	
				}
			}
		 }
		    catch (Exception e)
		    {
		   		Log.e(getString(R.string.TAG), "Получено исключение", e);
		   	}

	 }
	

	 void TestEnd()
	 {
		 try
		 {
			// Marks every word learned except the last, which gets '2', so exactly one word is
			// left to study. With maxwords 3 the result is "332". When maxwords is 0, index -1
			// throws and the catch leaves the string unchanged.
			StringBuilder mStringBuilder = new StringBuilder(scoreString);
		    for (scratchIndex=0;scratchIndex<maxwords-1;scratchIndex++)
		    {
		    	mStringBuilder.setCharAt(scratchIndex,'3');
		    	scoreString=mStringBuilder.toString();
		    }
		    
	    	mStringBuilder.setCharAt(maxwords-1,'2');
	    	scoreString=mStringBuilder.toString();
	    	WriteConfig();
		 }
		 catch (Exception e)
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }
 
	 
	 void AddScore(int score)
	 {
		 try
		 {
			StringBuilder mStringBuilder = new StringBuilder(scoreString);
			switch (score)
		    {
		    // 9999 jumps straight to '3'.
		    case 9999:
		    	mStringBuilder.setCharAt(wordIndex,'3');
		    	scoreString=mStringBuilder.toString();
		    	WriteConfig();
		    	break;
		    case 1:	
		    	// 1 raises the digit by one, for example '1' to '2'. A digit already at '3'
		    	// becomes 4, which no case handles, so it stays '3'. Any other score value changes
		    	// nothing.
		    	quality=Integer.parseInt(Character.toString(scoreString.charAt(wordIndex)));
		    	quality++;
	    	
		    	switch (quality)
		    	{
		    	case 1:
		    		mStringBuilder.setCharAt(wordIndex,'1');
		    		scoreString=mStringBuilder.toString();
		    	    WriteConfig();	    	    						
		    		break;	    	
		    	case 2:
	        		mStringBuilder.setCharAt(wordIndex,'2');
	        		scoreString=mStringBuilder.toString();
		    	    WriteConfig();
		    		break;
		    	case 3:
					mStringBuilder.setCharAt(wordIndex,'3');
		    		scoreString=mStringBuilder.toString();
		    		WriteConfig();
		    		break;
		    	}
		    	break;
		    }
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
	 }

 
	 String sklon(int num)
	 {
		 String rfin="";
		 try
		 {
		     // Chooses among three strings from the last two digits. 11 to 19 give message17;
		     // otherwise a final 1 gives message15, a final 2 to 4 gives message16, and anything
		     // else gives message17. Examples: 21 gives message15, 23 gives message16, 12 and 25
		     // give message17.
		     int ostatok = Math.abs(num)%100;
		     int ostatokFinish =  Math.abs(ostatok)%10;
		     
		     if(ostatok>10 && ostatok<20)
		         return getString(R.string.message17);
		     if(ostatokFinish>1 && ostatokFinish<5)
		    	 rfin= getString(R.string.message16);
		     else 
		     if(ostatokFinish==1) 
		    	 rfin= getString(R.string.message15);
		     else
		    	 rfin= getString(R.string.message17);
		 }
		 catch (Exception e)
		 {
			 Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	     return rfin;
	 }
	 
	 void TheEnd()
	 {
		 try
		 {
			// The end screen gets the dictionary name and a coloured line such as "+20 ..." built
			// from maxwords and sklon.
			Intent endIntent = new Intent(this, End.class);	
				endIntent.putExtra(getString(R.string.TAG) + "FLAG","0");
				endIntent.putExtra(getString(R.string.TAG)+"NAME_DIC",name_dic); 

				if (dark)
					tempText="<font color=\""+getResources().getColor(R.color.GoldNight)+"\">";
				else
					tempText="<font color=\""+getResources().getColor(R.color.GoldDay)+"\">";
				
				endIntent.putExtra(getString(R.string.TAG) + "PLUS",tempText+"+" + maxwords +" "+ sklon(maxwords)+" "+getString(R.string.message13_4)+"</font>");

				// Set before launching End so a recreated activity can tell the end screen is
				// already open; the END_WORK result clears it.
				SharedPreferences.Editor editor = prefs.edit(); 
	    		editor.putBoolean("endruning", true);
	    	    editor.commit();
				
			    startActivityForResult(endIntent,END_WORK);	    	
		 }
		 catch (Exception e)
		 {
			 Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }
	 
	 int GetPercent()
	 {
		 int rfin=0;
		 float proc;
		 try
		 {
			// An exact match returns 100. Otherwise the ratio is truncated, so 2 learned out of 3
			// gives 66. With maxwords 0 both counts are 0, so the result is 100.
			if (GetScore()==maxwords) rfin=100; else
		    {
		    	proc=((float)GetScore()/(float)maxwords)*100;
		    	rfin=(int)proc;
		    }
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
		 return rfin;
	 }
 
	 	
	 int GetScore()
	 {
		 int rfin=0;
		 try
		 {
			// Counts digits of 3 or more among the first maxwords characters. A short score string
			// or a non-digit makes it return 0.
			for (scratchIndex=0;scratchIndex<maxwords;scratchIndex++)
			{
				quality=Integer.parseInt(Character.toString(scoreString.charAt(scratchIndex)));
		    	if (quality>=3) rfin++;
			}
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return 0;
	     }
		   
		 return rfin;
	 }

	 
	 String GetWordTranscription()
	 {
		 String rfin="";
		 try
		 {
			// Gives " [transcription]" only when transcription display is on and the word has one;
			// otherwise an empty string.
			if (transcription) 
				if (Words[wordIndex][1]!=null&&!Words[wordIndex][1].isEmpty()) rfin=" [" +Words[wordIndex][1]+"]";
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
		 return rfin;
	 }

	 String GetPhraseTranscription()
	 {
		 String rfin="";
		 try
		 {
			// The two <br> tags put the phrase transcription on its own line below the phrase
			// HTML.
			if (transcription) 
				if (Words[wordIndex][6]!=null&&!Words[wordIndex][6].isEmpty()) rfin="<br><br>"+"["+ Words[wordIndex][6]+"]";
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
		 return rfin;
	 }
	 
	 void GetStars()
	 {
		 try
		 {
			// Stars appear for the current word's digit. At 3 the header also changes, the score
			// percentage appears and the menu icon is hidden.
			SetStars(1); 
			
			quality=Integer.parseInt(Character.toString(scoreString.charAt(wordIndex)));
	    	switch (quality)
	    	{
	    	case 0:
	    		ivStar1.setImageResource(R.drawable.ic_star_off);
	    		ivStar2.setImageResource(R.drawable.ic_star_off);
	    		ivStar3.setImageResource(R.drawable.ic_star_off);
	    		break;
	    	case 1:
	    		ivStar1.setImageResource(R.drawable.ic_star_on);
	    		ivStar2.setImageResource(R.drawable.ic_star_off);
	    		ivStar3.setImageResource(R.drawable.ic_star_off);
	    		break;
	    	case 2:
	    		ivStar1.setImageResource(R.drawable.ic_star_on);
	    		ivStar2.setImageResource(R.drawable.ic_star_on);
	    		ivStar3.setImageResource(R.drawable.ic_star_off);
	    		break;
	    	case 3:
	    		tvZag.setText(getString(R.string.message30));
	    		ivStar1.setImageResource(R.drawable.ic_star_on);
	    		ivStar2.setImageResource(R.drawable.ic_star_on);
	    		ivStar3.setImageResource(R.drawable.ic_star_on);

	    		tvScore.setVisibility(View.VISIBLE);
	    		ivMenu.setVisibility(View.INVISIBLE);
	    		ShowResults();
	    		break;
	    	}
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
		   
	 }
 
	 void SetStars(int mode)
	 {
		 try
		 {
		    // Mode 1 shows the three stars and mode 2 removes them from layout; other values do
		    // nothing.
		    switch (mode)
		    {
		    case 1:
		    	ivStar1.setVisibility(View.VISIBLE);
		    	ivStar2.setVisibility(View.VISIBLE);
		    	ivStar3.setVisibility(View.VISIBLE);
		    	break;
		    case 2:
		    	ivStar1.setVisibility(View.GONE);
		    	ivStar2.setVisibility(View.GONE);
		    	ivStar3.setVisibility(View.GONE);
		    	break;
		    }
		}
		catch (Exception e) 
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	}

	 boolean Landscape()
	 {
		 boolean rfin=false;
		 
		 try
		 {
			// Orientation comes from the current resource configuration, so the value after a
			// rotation is read each time.
			int rotation=getResources().getConfiguration().orientation;
		    if (rotation==Configuration.ORIENTATION_LANDSCAPE) rfin=true;
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
		   
		return rfin;
	 }

	 
	 
	 void CheckQuiet()
	 {
		 try
		 {
			 // Blocks the quiz while speech is off. One button turns the settings back on and
			 // rebuilds the activity; the other closes it.
			 if (!pronunciation||quiet)
			 {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.message58)).setTitle(getString(R.string.message4))
					       .setCancelable(false)
					       .setPositiveButton(getString(R.string.message59),
					       new DialogInterface.OnClickListener()
					       {
					    	   	public void onClick(DialogInterface dialog, int id)
					    	   	{
									SharedPreferences.Editor editor = prefs.edit();
					    	   		if (!pronunciation) editor.putBoolean("pronunciation", true);
					    	   		if (quiet) editor.putBoolean("prefs_quiet", false);
					    	   		editor.commit();
					    	   		ReCreate(); 
					    	   		dialog.cancel();
					    	   	}
					       })
					       .setNegativeButton(getString(R.string.message7),
					       new DialogInterface.OnClickListener()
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
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
	 }

	 void ShowAnswer()
	 {
		 try
		 {
			 // Null and empty both give an empty input.
			 if (!TextUtils.isEmpty(answerText)) etAnswer.setText(answerText);
			 else etAnswer.setText("");
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
	 }

	 void AnswerToConfig()
	 {
		 try
		 {
			// Trimmed so leading or trailing spaces are not saved or restored.
			answerText=etAnswer.getText().toString();
		    answerText=answerText.trim();
	    	WriteConfig();
	    }
	    catch (Exception e) 
	    {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	 }

	 void TryAnother()
	 {
		 try
		 {
		    // Shows the input again for another try; attemptCount keeps the number of checks so
		    // far.
		    tvAnswer.setVisibility(View.GONE);
		    trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
		    etAnswer.setVisibility(View.VISIBLE);
		    tvCheck.setVisibility(View.VISIBLE);
		    etAnswer.requestFocus();
	    	tvTrans.setText(getString(R.string.message29));	    						
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	 }

	 void CheckAnswer()
	 {
		 try
		 {
			 // The typed text is saved first so the session file has it even if a later step
			 // throws.
			 AnswerToConfig();
			 
			 // Example: a fresh word answered wrong three times goes 0 to 1 (first hint), 1 to 2
			 // (second hint) and 2 to 3, after which GreenTask2 reveals the answer. A correct
			 // answer at any point adds a star only if gstar is still set.
			 if (attemptCount>=2)
			 {
			    if (isAnswerCorrect())
		    	{
			    	//Added balls without hint
		   	    	if (gstar) AddScore(1);
	   	    	    PlaySound(1);
	   	    	    RunTTS(Words[wordIndex][0]);
		   	    	attemptCount++;	   	    	    	
		   	    	GreenTask();
		    	}
			    else
		    	{
	   	    	    PlaySound(2);	
	   	    	    RunTTS(Words[wordIndex][0]);
		   	    	attemptCount++;
			   	
			   	    GreenTask2();
			   	    return;
		    	}
			 }
			 else
			 {
				 if (isAnswerCorrect())
		    	  {
		    		   //Added balls without hint
		   	    	   if (gstar) AddScore(1);
		   	    	   
		   	    	   PlaySound(1);	
		   	    	   RunTTS(Words[wordIndex][0]);
 		   	    	   attemptCount++;
		   	    	   
		   	    	   GreenTask();
		    	  }
		    	  else
		    	  {	
		   	    	   PlaySound(2);
					   attemptCount++;
			   	
			   	       RedTask();
			   	       return;
		    	  }
			 }
	    }
	    catch (Exception e) 
	    {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	 
	 boolean isAnswerCorrect() 
	 {
		    try 
		    {
		        // Both sides have runs of whitespace collapsed, ё and Ё folded to е and Е, and
		        // case ignored, so "Ёлка  " matches "елка". A null expected answer throws and
		        // counts as wrong.
		        if (normalizeAnswer(Words[wordIndex][3]).compareToIgnoreCase(normalizeAnswer(etAnswer.getText().toString().replaceAll("\\s+", " ").trim())) == 0) return true;
		    } 
		    catch (Exception e) 
		    {
		    	Log.e(getString(R.string.TAG), "Получено исключение", e);
		    	return false;
		    }

		    return false;
	}

	String normalizeAnswer(String combinedAnswer) 
	{
		    String normalizedAnswer = combinedAnswer;
		    try 
		    {
		        // replaceAll takes a regular expression; these patterns contain no special
		        // characters, so they match literally.
		        normalizedAnswer = normalizedAnswer.replaceAll("ё", "е");
		        normalizedAnswer = normalizedAnswer.replaceAll("Ё", "Е");
		        normalizedAnswer = normalizedAnswer.replaceAll("\\s+", " ").trim();
		    } catch (Exception e) 
		    {
		    	Log.e(getString(R.string.TAG), "Получено исключение", e);
		    }

		    return normalizedAnswer;
	}

	 void ShowResults()
	 {
		 try
		 {
		    // 0 % shows an empty field rather than "0%".
		    if (percent>0) tvScore.setText(percent+"%");	
		    else tvScore.setText("");
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		  }
	}

	 void NextQuote()
	 {
		try
		{     
    		// Speech and the effect clip of the previous word are stopped before the layout
    		// resets.
    		StopTTS();
			releaseMP();
			    		
    		SetStars(2);
		    TTS_phrase = true;
	    	tvPhrase.setVisibility(View.GONE);
	    	tvQuestion.setVisibility(View.GONE);
			ivAudition.setVisibility(View.VISIBLE);
			tvTrans.setVisibility(View.VISIBLE);
			tvTrans.setText(getString(R.string.message29));
	    	tvAnswer.setVisibility(View.GONE);
	    	etAnswer.setVisibility(View.VISIBLE);
	    	tvCheck.setVisibility(View.VISIBLE);
	    	ivMenu.setVisibility(View.VISIBLE);
	    	tvScore.setVisibility(View.INVISIBLE);
	    	tvScore.setVisibility(View.GONE);
	    	tvPrompt.setVisibility(View.INVISIBLE);
	    	tvPrompt.setVisibility(View.GONE);
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
			tvZag.setText(name_dic);
			    		
	    	SetColor();
	    		    	
	    	// The candidate list is rebuilt from the current scores, so words learned just now are
	    	// already left out.
	    	CreateLearnList();
	    	
	    	// An empty list means no word below '3' is left, so the quiz ends.
	    	if (LearnList.isEmpty())
	    	{
	    		TheEnd();
	    	}
	    	else
	    	{
	    		if (LearnList.size()>1)
	    		{
	    			// CreateLearnList adds each index at most once, so with two or more candidates
	    			// at least one differs from wordIndex and this loop ends.
	    			do { randomAuth=rand.nextInt(LearnList.size());} while (LearnList.get(randomAuth)==wordIndex);
	    			wordIndex=LearnList.get(randomAuth);
	    		}
	    		else wordIndex=LearnList.get(0);
			    	
				flag = false;
				gstar = true;
				attemptCount=0;
				// Each newly shown word counts toward the next ad.
				if (Integer.parseInt(getString(R.string.IADV)) != 9999) adCounter=adCounter+1;
				answerText="";
				tvAnswer.setText("");
				ShowAnswer();				
	    		ShowResults();
		    	WriteConfig();
		    	
					//Запуск клавиатуры и Ввод автоматом 
		    	
		    	etAnswer.requestFocus();
		    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.showSoftInput(etAnswer, InputMethodManager.SHOW_IMPLICIT);
			
		    	tempText=Words[wordIndex][4];
		    	tempText=tempText.replace("[", "");
		    	tempText=tempText.replace("]", "");
		    	RunTTS(Words[wordIndex][0]+getString(R.string.TTS_Pause)+tempText);
		    	
		    	// Checked for every word, because the settings may have changed while the quiz
		    	// ran.
		    	CheckQuiet();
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
			// recreate exists from API 11. Older devices restart the same intent with animations
			// off, so the swap is not visible.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) recreate();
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

	 void CreateLearnList()
	 {
		 int i0=0;
		 int i1=0;
		 int i2=0;
		 int max0=MAXList0;
		 int max1=MAXList1;
		 int max2=MAXList2;

		 try
		 {
			 // The list is filled in index order, skipping learned ('3') words. The first step
			 // checks the caps 50, 30 and 20; after it, each cap becomes 100 minus the other two
			 // counts, so every test reduces to a total under 100. Example: "0312" gives [0, 2,
			 // 3]. A string of 200 zeros gives indices 0 to 99.
			 scratchIndex=0;
			 LearnList.clear();
			 do
			 {
			 quality=Integer.parseInt(Character.toString(scoreString.charAt(scratchIndex)));
			 switch (quality)
			 {
			 case 0:
				 if (i0<max0) 
				 {
					 LearnList.add(scratchIndex);
					 i0++; 
				 }
				 break;
			 case 1:
				 if (i1<max1) 
				 {
					 LearnList.add(scratchIndex);
					 i1++;
				 }
				 break;
			 case 2:
				 if (i2<max2) 
				 {
					 LearnList.add(scratchIndex);
					 i2++;
				 }
				 break;
			}
		    // The do-while runs at least once, so with maxwords 0 charAt(0) throws and the catch
		    // leaves the list empty, which ends the quiz.
		    scratchIndex++;
			
		    max0=MAXList-i1-i2;
		    max1=MAXList-i0-i2;
		    max2=MAXList-i0-i1;			   
			
			}
			while (scratchIndex<maxwords&&(i0<max0||i1<max1||i2<max2));
			                           
		 }
		 catch (Exception e)
	     {
		    Log.e(getString(R.string.TAG), "Получено исключение", e);
	     }

	 }
	        
	 void ReadWordsNew()
	 {
		 try
		 {
			 XmlPullParserFactory factory;
 		   	 // Starts on dic1 so a type_dic outside 0 to 4 still reads a bundled dictionary.
 		   	 XmlPullParser parser = getResources().getXml(R.xml.dic1);
 		   	 FileInputStream fis = null;
 		   	
			 if (type_dic==0)
			 {
				 factory = XmlPullParserFactory.newInstance();
				 factory.setNamespaceAware(true);
				 parser = factory.newPullParser();
				 // A user dictionary lives in private storage under its name plus ".xml".
				 fis = openFileInput(name_dic+".xml");
				 if (fis!=null) parser.setInput(new InputStreamReader(fis));		
			 }
			 else
			 {
				 switch (type_dic)
				 {
				   case 1:
					parser = getResources().getXml(R.xml.dic1);
					break;
				   case 2:
					parser = getResources().getXml(R.xml.dic2);
					break;
				   case 3:
					parser = getResources().getXml(R.xml.dic3);
					break;
				   case 4:
					parser = getResources().getXml(R.xml.dic4);
					break;
				 }
			 }

			 for (scratchIndex=0;parser.getEventType()!=XmlPullParser.END_DOCUMENT;parser.next())
			 {
				 // Only the first maxwords <word> tags are stored, in document order; the rest of
				 // the document is still scanned.
				 if (parser.getEventType()==XmlPullParser.START_TAG&&parser.getName().equals("word")&&scratchIndex<maxwords)
				 {
					 //de_word
					 Words[scratchIndex][0]=parser.getAttributeValue(null,"deutsch_word");
				 
					 //de_trans   
					 Words[scratchIndex][1]=parser.getAttributeValue(null,"transcription_word");
				 
					 //part_of_speech   
					 Words[scratchIndex][2]=parser.getAttributeValue(null,"part_of_speech");
				 	
					 //ru_word
					 Words[scratchIndex][3]=parser.getAttributeValue(null,"russian_word");
					 
					 //de_phrase
					 Words[scratchIndex][4]=parser.getAttributeValue(null,"deutsch_phrase");
					 // A missing phrase attribute makes this throw. The catch then shows a toast,
					 // leaves the remaining rows null and skips closing the file.
					 Words[scratchIndex][4]=Words[scratchIndex][4].replaceAll("\\s+"," ").trim();
					 
					 //ru_phrase
					 Words[scratchIndex][5]=parser.getAttributeValue(null,"russian_phrase");
					
					 //trans_phrase
					 Words[scratchIndex][6]=parser.getAttributeValue(null,"transcription_phrase");
					 
					 scratchIndex++;
				}
			}
			 if (fis!=null) fis.close();
		}
		catch (Throwable se)
	    {
			 Toast.makeText(AuditionWords.this, getString(R.string.error1)+": "+se.toString(), Toast.LENGTH_SHORT).show();
		}
	} 
        	
	 void ReadTempConfig()
	 {
		 try
		 {
			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			 factory.setNamespaceAware(true);
			 XmlPullParser parser = factory.newPullParser();
			 FileInputStream fis = openFileInput("tconfig4.xml");

			 if (fis!=null)
			 {
				 parser.setInput(new InputStreamReader(fis));
				 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
				 {
					 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("options"))
					 {
						 parsedNameDic=parser.getAttributeValue(null,"name_dic");
						 parsedSourceDic=parser.getAttributeValue(null,"source_dic");
						 // Saved values are applied only when the dictionary name, source and
						 // pos_wdl all match the launch, so another dictionary's saved session is
						 // ignored. A null name or source throws here.
						 if (parsedNameDic.compareToIgnoreCase(name_dic)==0&&parsedSourceDic.compareToIgnoreCase(source_dic)==0&&pos_wdl==Integer.parseInt(parser.getAttributeValue(null,"pos_wdl")))
						 {
							 //maxwords
							 maxwords=Integer.parseInt(parser.getAttributeValue(null,"maxwords"));
							 //point
							 wordIndex=Integer.parseInt(parser.getAttributeValue(null,"point"));
							 //score
							 scoreString=parser.getAttributeValue(null,"score");
							 //answer
							 answerText=parser.getAttributeValue(null,"answer");	
							 //status
							 letters=parser.getAttributeValue(null,"letters");
							 //flag
							 if (Integer.parseInt(parser.getAttributeValue(null,"flag"))==1) flag=true; else flag=false;
							 //n
							 attemptCount=Integer.parseInt(parser.getAttributeValue(null,"n"));
							 //gstar
							 if (Integer.parseInt(parser.getAttributeValue(null,"gstar"))==1) gstar=true; else gstar=false;
							 //percent
							 percent=Integer.parseInt(parser.getAttributeValue(null,"percent"));
							 //type_dic
							 type_dic=Integer.parseInt(parser.getAttributeValue(null,"type_dic"));
							 //pos_wdl
							 pos_wdl=Integer.parseInt(parser.getAttributeValue(null,"pos_wdl"));
						 }
					 }
				 }
				 fis.close();
			 }
		 }
		 catch (Throwable e)
		 {
		 }
	}
	        
	 void ReadTempConfig2()
	 {
		 try
		 {
			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			 factory.setNamespaceAware(true);
			 XmlPullParser parser = factory.newPullParser();
			 FileInputStream fis = openFileInput("tconfig4.xml");
			 
			 if (fis!=null)
			 {
				 parser.setInput(new InputStreamReader(fis));
				 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
				 {
					 // Every <options> tag overwrites the whole session, so the last one in the
					 // file wins.
					 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("options"))
					 {
						//name_dic
						name_dic=parser.getAttributeValue(null,"name_dic");
						//source_dic
						source_dic=parser.getAttributeValue(null,"source_dic");
						//maxwords
						maxwords=Integer.parseInt(parser.getAttributeValue(null,"maxwords"));
						//point
						wordIndex=Integer.parseInt(parser.getAttributeValue(null,"point"));
						//score
						scoreString=parser.getAttributeValue(null,"score");
						//answer
						answerText=parser.getAttributeValue(null,"answer");	
						//status
						letters=parser.getAttributeValue(null,"letters");
						//flag
						if (Integer.parseInt(parser.getAttributeValue(null,"flag"))==1) flag=true; else flag=false;
						//n
						attemptCount=Integer.parseInt(parser.getAttributeValue(null,"n"));	
						//gstar
						if (Integer.parseInt(parser.getAttributeValue(null,"gstar"))==1) gstar=true; else gstar=false;
						//percent
						percent=Integer.parseInt(parser.getAttributeValue(null,"percent"));
						//type_dic
						type_dic=Integer.parseInt(parser.getAttributeValue(null,"type_dic"));
						//pos_wdl
						pos_wdl=Integer.parseInt(parser.getAttributeValue(null,"pos_wdl"));	
					 }
				}
				fis.close();
			}
		}
		catch (Throwable e)
		{
		}
	}
	 
	        
	 void ReadAdvList()
	 {
		 try
		 {
			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			 factory.setNamespaceAware(true);
			 XmlPullParser parser = factory.newPullParser();
			 // The ad list first comes from a private file. Any exception, including a missing
			 // file, falls back to the bundled resource.
			 FileInputStream fis =openFileInput(getString(R.string.ADVLIST_FNAME)); 
			 if (fis!=null)
			 {
				 parser.setInput(new InputStreamReader(fis));
				 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
				 {
					 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("adv"))
					 {					
						 //id
						 if (parser.getAttributeValue(null,"id")==null) AdvIDList.add("null"); else AdvIDList.add(parser.getAttributeValue(null,"id"));
					                                                
						 //text
						 AdvTextList.add(parser.getAttributeValue(null,"text"));
					                                                
						 //url
						 AdvUrlList.add(parser.getAttributeValue(null,"url"));
					 }
				}
		   }
		}
		catch (Exception e)
		{
			// Entries parsed before a failure stay in the lists, and the resource entries are
			// appended after them.
			ReadAdvListRes();
		}
	}         
	        
	 void ReadAdvListRes()
	 {
		 try
		 {
			 // The bundled copy used when the private ad file cannot be read.
			 XmlPullParser parser = getResources().getXml(R.xml.advlist);
                
			 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
			 {
				 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("adv"))
				 {					
					 //id
					 if (parser.getAttributeValue(null,"id")==null) AdvIDList.add("null"); else AdvIDList.add(parser.getAttributeValue(null,"id"));
						                                                
					 //text
					 AdvTextList.add(parser.getAttributeValue(null,"text"));
							                                                
					 //url
					 AdvUrlList.add(parser.getAttributeValue(null,"url"));
			     }
			}
		}
		catch (Exception e)
		{
			 Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	 // Escapes a value for an XML attribute; null is written as "null"
	 String escapeXml(String value)
	 {
		 if (value==null) return "null";
		 // htmlEncode escapes quotes, < and & so a value cannot end the attribute early. A null
		 // written as "null" reads back as the text "null", not as null.
		 return TextUtils.htmlEncode(value);
	 }
	    
	 void WriteConfig()
	 {
		 BufferedWriter bw;
		 try
		 {
			 // percent is recomputed first so the intent and the file both carry the current
			 // value.
			 percent=GetPercent();
			 // Intent keys match the extras onCreate reads, so a caller can pass a returned
			 // session straight back in.
			 answerIntent.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			 answerIntent.putExtra(getString(R.string.TAG) + "SOURCE_DIC", source_dic);
			 answerIntent.putExtra(getString(R.string.TAG) + "MAXWORDS", ""+maxwords);
			 answerIntent.putExtra(getString(R.string.TAG) + "POINT", ""+wordIndex);
			 answerIntent.putExtra(getString(R.string.TAG) + "SCORE", scoreString);
			 answerIntent.putExtra(getString(R.string.TAG) + "ANSWER", answerText);
			 answerIntent.putExtra(getString(R.string.TAG) + "STATUS", letters);
			 if (flag) answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "1"); else answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "0");
			 answerIntent.putExtra(getString(R.string.TAG) + "N", ""+attemptCount);
			 if (gstar) answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "1");else answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "0");
			 answerIntent.putExtra(getString(R.string.TAG) + "PERCENT", ""+percent);	
			 answerIntent.putExtra(getString(R.string.TAG) + "POS_WDL", ""+pos_wdl);	
			 answerIntent.putExtra(getString(R.string.TAG) + "TYPE_DIC", ""+type_dic);
			 setResult(RESULT_OK,answerIntent);
			 
			 if (Integer.parseInt(getString(R.string.IADV)) != 9999)
			 { 
				 SharedPreferences.Editor editor = prefs.edit(); 
				 editor.putInt("iA", adCounter);
				 editor.commit();
			 }

			 // In MODE_PRIVATE each save replaces the whole file.
			 bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("tconfig4.xml", MODE_PRIVATE)));
			 bw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			 bw.write("<tempconfig>\n");
			 bw.write("<options\n");
			 bw.write(" name_dic=\""+escapeXml(name_dic)+"\"\n");
			 bw.write(" source_dic=\""+escapeXml(source_dic)+"\"\n");
			 bw.write(" maxwords=\""+maxwords+"\"\n");
			 bw.write(" point=\""+wordIndex+"\"\n"); 
			 bw.write(" score=\""+escapeXml(scoreString)+"\"\n"); 
			 bw.write(" answer=\""+escapeXml(answerText)+"\"\n");
			 bw.write(" letters=\""+escapeXml(letters)+"\"\n");
			 if (flag) bw.write(" flag=\"1\"\n");else bw.write(" flag=\"0\"\n");
			 bw.write(" n=\""+attemptCount+"\"\n"); 
			 if (gstar) bw.write(" gstar=\"1\"\n");else bw.write(" gstar=\"0\"\n");
			 bw.write(" percent=\""+percent+"\"\n");
			 bw.write(" type_dic=\""+type_dic+"\"\n");	
			 bw.write(" pos_wdl=\""+pos_wdl+"\"/>\n");	
			 bw.write("</tempconfig>\n");
		     getFilesDir();
		     bw.flush();
		     bw.close();
		 }
		 catch (FileNotFoundException e) {
		     e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		}
	}        
	  
	 void GreenTask()
	 {	
		 try
		 { 
			// Stars appear only when this word's answer could still earn one.
			if (gstar) GetStars();

		 	SetClickable(1);
						
		 	// A result is now shown, so taps may advance and the phrase long-press works.
		 	flag = true;
		   
		 	ivAudition.setVisibility(View.GONE);
		 	tvQuestion.setVisibility(View.VISIBLE);
		 	tvPhrase.setVisibility(View.VISIBLE);
			tvTrans.setVisibility(View.GONE);
			tvQuestion.setText(Html.fromHtml("<b>"+Words[wordIndex][0]+"</b>"+GetWordTranscription()));
		 	tvAnswer.setVisibility(View.VISIBLE);
		 	// The navigation row with Next appears only in the full interface.
		 	if (!mininterface) trNav.setVisibility(View.VISIBLE);
		 	tvAnswer.setText(Html.fromHtml("<b>"+Words[wordIndex][3]+"</b>"));
		 	if (dark)
		 		tvAnswer.setTextColor(getResources().getColor(R.color.GreenNight));
		 	else
		 		tvAnswer.setTextColor(getResources().getColor(R.color.GreenDay));
		   
		 	etAnswer.setVisibility(View.GONE);
		 	tvCheck.setVisibility(View.GONE);
		 	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 	// The keyboard is hidden because no more input is expected for this word.
		 	imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
					
		 	// Brackets mark the highlighted part: "A [b] c — t" becomes "A <b>b</b> c — t" in the
		 	// day theme.
		 	tempText=Words[wordIndex][4]+" — " +Words[wordIndex][5];
	    		
		 	tempText=tempText.replace("[", bncolor1);
		 	tempText=tempText.replace("]", bncolor2);
		    	
		 	tvPhrase.setText(Html.fromHtml(tempText));
		   
		 	// The mini-interface tip shows once; fm4 is cleared before it is displayed.
		 	if (prefs.getBoolean("fm4", true)&&mininterface)
		 	{
		 		SharedPreferences.Editor editor = prefs.edit(); 
		 		editor.putBoolean("fm4", false);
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
	 
	 /**
	  * Used when the answer is revealed after the last wrong try. It matches GreenTask except that
	  * star eligibility is cleared and no stars are shown.
	  */
	 void GreenTask2()
	 {	
		 try
		 {
			 SetClickable(1);
			 
			 flag = true;
			 gstar = false;
			   
			 ivAudition.setVisibility(View.GONE);
			 tvQuestion.setVisibility(View.VISIBLE);
			 tvPhrase.setVisibility(View.VISIBLE);
			 tvTrans.setVisibility(View.GONE);
			 tvQuestion.setText(Html.fromHtml("<b>"+Words[wordIndex][0]+"</b>"+GetWordTranscription()));
			 tvAnswer.setVisibility(View.VISIBLE);
			 if (!mininterface) trNav.setVisibility(View.VISIBLE);
			 tvAnswer.setText(Html.fromHtml("<b>"+Words[wordIndex][3]+"</b>"));
			 if (dark)
			 		tvAnswer.setTextColor(getResources().getColor(R.color.GreenNight));
			 else
			 		tvAnswer.setTextColor(getResources().getColor(R.color.GreenDay));
			   
			 etAnswer.setVisibility(View.GONE);
			 tvCheck.setVisibility(View.GONE);
			 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
				
			 tempText=Words[wordIndex][4]+" — " +Words[wordIndex][5];
	    		
			 tempText=tempText.replace("[", bncolor1);
			 tempText=tempText.replace("]", bncolor2);
		    	
			 tvPhrase.setText(Html.fromHtml(tempText));
			   
			 if (prefs.getBoolean("fm4", true)&&mininterface)
			 {
				 SharedPreferences.Editor editor = prefs.edit(); 
				 editor.putBoolean("fm4", false);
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
	 

	 void RedTask()
	 {	
		 try
		 {
			 SetClickable(1);
			 
			 flag = true;
			 gstar = false;

			 // Saved before the layout changes so the file already records the shown result and
			 // the lost star.
			 WriteConfig();

			 tvAnswer.setVisibility(View.VISIBLE);
		 	 // The wrong answer stays visible in red.
		 	 tvAnswer.setText(etAnswer.getText().toString());
		 	 if (dark)
		 		tvAnswer.setTextColor(getResources().getColor(R.color.RedNight));
		 	 else
		 		tvAnswer.setTextColor(Color.RED);
		   
		 	 etAnswer.setVisibility(View.GONE);
		 	 tvCheck.setVisibility(View.GONE);
		 	 tempText="";
		    	
		 	 // The first hint shows the first letter and one " _" per remaining letter. For
		 	 // "house" that is "h _ _ _ _". Answers of two letters or fewer get no mask.
		 	 if (attemptCount==1)
		 	 {
		 		
		 		tempText=getString(R.string.message26)+"<br>";
		 		if (Words[wordIndex][3].length()>2)
		 		{
		 			tempText+=getString(R.string.message134)+" "+"<b>"+Words[wordIndex][3].charAt(0);
		 			for (scratchIndex=1;scratchIndex<Words[wordIndex][3].length();scratchIndex++)
		 				tempText+=" _"; 
		 			tempText+="</b>"+"<br>";    		
		 		}
		 	 }
		    	
		 	 // The second hint also reveals the letters at even positions. For "house" that is "h
		 	 // _ u _ e".
		 	 if (attemptCount==2)
		 	 {
		 		tempText=getString(R.string.message27)+"<br>";
		 		if (Words[wordIndex][3].length()>2)
		 		{
		 			tempText+=getString(R.string.message134)+" "+"<b>"+Words[wordIndex][3].charAt(0);
		 			for (scratchIndex=1;scratchIndex<Words[wordIndex][3].length();scratchIndex++)
		 			{	
		 			  	if (scratchIndex%2==0)
		 			  			tempText+=" "+Words[wordIndex][3].charAt(scratchIndex); 
		 			  	else
		 			  			tempText+=" _";
		 			}
		 			tempText+="</b>"+"<br>";    		
		 		}
		 	 }
		   
		 	 tempText+=getString(R.string.message28);
		 	 tvTrans.setText(Html.fromHtml(tempText));
	    	
		 	 tempText=Words[wordIndex][4];
		 	 tempText=tempText.replace("[", "");
		 	 tempText=tempText.replace("]", "");
	    		    		    		
		 	 // After a wrong answer, the word and phrase are spoken again.
		 	 RunTTS(Words[wordIndex][0]+getString(R.string.TTS_Pause)+tempText);  								
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	}

	 void RunTTS(String Text)
	 {
		 String[] SubText;
		 try
		 {
			 // Every early return clears TTS_pause so a stale pause does not delay later speech.
			 if (quiet)
			 {   
				TTS_pause = false;
				return;
			 }
			
			 if (!pronunciation)
			 {
				TTS_pause = false;
				return;
			 }
			
			 if (TextUtils.isEmpty(Text))
			 {
				  TTS_pause = false;
				  return;
			 }

			 // Dashes are removed and the curly apostrophe becomes a plain one before the text is
			 // spoken.
			 Text=Text.replace("—","");
			 Text=Text.replace("—","");
			 Text=Text.replace("–","");
			 Text=Text.replace("’","'");
			
			 // The shared engine Main.mTTS is preferred, with fallbackSpeaker as the second
			 // choice. Everything is queued with QUEUE_ADD, so it plays after what is already
			 // queued, with 1500 ms of leading silence after an effect clip and 500 ms otherwise.
			 if (Main.mTTS!=null)
			 {
				if (TTS_pause) Main.mTTS.playSilence(1500, TextToSpeech.QUEUE_ADD, null);
				else Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);			
				
				if (Text.contains(getString(R.string.TTS_Pause)))
				{
					// split treats the marker as a regular expression. Each piece is followed by
					// 500 ms of silence.
					SubText=Text.split(getString(R.string.TTS_Pause));
					for (scratchIndex=0;scratchIndex<SubText.length;scratchIndex++)
					{
				            Main.mTTS.speak(SubText[scratchIndex], TextToSpeech.QUEUE_ADD, null);
					        Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);
					}	
				}
				else
				{
					 Main.mTTS.speak(Text,TextToSpeech.QUEUE_ADD,null);
				}
			} 
			else 
			{
				if (fallbackSpeaker!=null)
				{
					if (TTS_pause) fallbackSpeaker.pause(1500);
					else fallbackSpeaker.pause(500);			
						
					if (Text.contains(getString(R.string.TTS_Pause)))
					{
						SubText=Text.split(getString(R.string.TTS_Pause));
						for (scratchIndex=0;scratchIndex<SubText.length;scratchIndex++)
						{
							fallbackSpeaker.speak(SubText[scratchIndex]);			            
						    fallbackSpeaker.pause(500); 
						}	 	
					}
					else
					{
						fallbackSpeaker.speak(Text); 	
					}
				}
				else
				{
					// With no engine available, a voice-data check starts; this speech request is
					// dropped, and a Speaker created from the check serves later calls.
					checkTTS();
					TTS_pause = false;
					return;
				}
			}
			 
		    TTS_pause = false;
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }

	  @Override
	  public void onDestroy()
	  {
	    // Stops the shared engine so speech does not continue after the activity is gone. The
	    // session is saved once more.
	    if (Main.mTTS != null) Main.mTTS.stop();
	    WriteConfig();
	    
	    // An open dialog is dismissed so its window does not outlive the activity.
	    if (alert!=null) alert.dismiss();
	    
	    if (fallbackSpeaker!=null) fallbackSpeaker.destroy();
		
	    super.onDestroy();
	  }
	  
	  private void releaseMP() {
		    if (mediaPlayer != null) 
		    {
		        try 
		        {
		            // The field is set to null after release so every later call knows there is no
		            // player.
		            mediaPlayer.release();
		            mediaPlayer = null;
		        } catch(Exception exception) 
		        {
		          exception.printStackTrace();
		        }
		    }
	  }

	  void PlaySound(int param)
	  {
		 String lastSound;
		 try
		 {
			 // param 1 plays a correct sound, 2 a wrong sound and 3 the final sound. Quiet mode
			 // plays nothing and also leaves TTS_pause unchanged.
			 if (quiet) return;

		     StopTTS();
			
			 // Any effect other than 0 makes the next RunTTS wait longer before speaking.
			 if (sound_effect!=0) TTS_pause = true;		
				
			 if (sound_effect==5)
			 {
				if (param==1) lastSound="last_true_sound"; else lastSound="last_false_sound";			
				// Draws a clip from 1 to 4 different from the one last used for the same result.
				// Example: if the last correct clip was 2, one of 1, 3 or 4 is drawn and then
				// saved.
				do {scratchIndex=rand.nextInt(4)+1;} while (scratchIndex==prefs.getInt(lastSound, 1));
				
				SharedPreferences.Editor editor = prefs.edit(); 
				editor.putInt(lastSound, scratchIndex);
				editor.commit();
			 }
			 else scratchIndex=sound_effect;
			 		 			
			 // The previous player is released before a new one replaces it.
			 releaseMP();
			 switch (param)
			 {
			 case 1:
				
				switch (scratchIndex)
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
			 case 2:						
				switch (scratchIndex)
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
			 case 3:	
				if (sound_effect!=0)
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

	  @Override 
	  protected Dialog onCreateDialog(int id) 
	  {
	      if (id == 1) 
	      {
	    	   // Dialog 1 is a 24-hour time picker used to enter a code.
	    	   tpd = new TimePickerDialog(this, myCallBack, 0, 0, true);
	    	   tpd.setTitle("Enter the service code");
	    	   return tpd;
	      }
	      return super.onCreateDialog(id);
	  }
	  
	 TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() 
	 {
	 	    public void onTimeSet(TimePicker view, int hour, int minute) 
	 	    {

	 	    	tpd.setTitle("Enter the service code");
	 	    	
	 	    	// Only hour 1 with minute 33 acts: it leaves one word unlearned through TestEnd
	 	    	// and moves to the next word.
	 	    	if (hour==1&&minute==33)
	 	    	{
	 	    		TestEnd();
					final_sound_on = false;	 	    		
					NextQuote();
	 	    	}
	 	    }
	 };

	  private void checkTTS() 
	  {
		  try 
		  {
			  Intent checkIntent = new Intent();
			  checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			  try
			  {
				  Intent installIntent = new Intent();
				  installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				  // The check activity starts only if some activity can handle installing voice
				  // data; otherwise no fallback speaker is created. Because RunTTS calls this on
				  // every request without an engine, the check can start repeatedly.
				  if (getPackageManager().resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) fallbackSpeaker=null; else startActivityForResult(checkIntent, CHECKTTS_WORK);
			  }
			  catch (ActivityNotFoundException e)
			  {
				  fallbackSpeaker=null;
			  }
		  } 
		  catch (Exception e) 
		  {
			  Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e);
		  }
	  }
	  
	  private void StopTTS()
	  {
		  // Only one engine is stopped: the shared one if it exists, otherwise the fallback.
		  if (Main.mTTS != null)
			  Main.mTTS.stop(); 
		  else 
		  if (fallbackSpeaker!=null)
			  fallbackSpeaker.stop();
	  }
	  
	  /**
	   * Briefly highlights the pressed control. onPreExecute sets the highlight colour on the UI
	   * thread, doInBackground waits 100 ms off the UI thread, and onPostExecute restores the
	   * theme colour. Because ripple is read again at the end, it must not change while a task
	   * runs.
	   */
	  class RippleTask extends AsyncTask<Void, Void,Void> 
	  {
		    
	        @Override
	        protected void onPreExecute() 
	        {
	            super.onPreExecute();
	            switch (ripple)
	            {
	            case 1:
	                if (dark)
	                	ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
	                else
	                	ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
	            	break;
	            case 2:
	                if (dark)
	                	ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
	                else
	                	ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
	            	break;
	            case 3:
	                if (dark)
	                	tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorNight));
	                else
	                	tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorDay));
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
	            	if (dark)
	                	ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
	                else
	                	ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
			    	break;	
	            case 2:                
	            	if (dark)
	                	ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
	                else
	                	ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
			   		break;
	            case 3: 
	            	if (dark)
	                	tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
	                else
	                	tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
	    	    	break;
	            }
	    	    // Reset so a later task without a new ripple value changes nothing.
	    	    ripple=0;	    	    
	    	}
	    }
}
