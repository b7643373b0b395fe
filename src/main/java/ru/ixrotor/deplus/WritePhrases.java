/*
 * Runs a phrase-building drill: a phrase from a dictionary XML is split into words, the words are
 * shuffled into a pool, and the user taps them in order to rebuild the phrase. Each phrase has one
 * digit in scoreString from 0 to 3, and 3 counts it as learned. Answer holds the word placed in
 * each slot, Phrase holds the shuffled pool, and EnLog holds either a copy of the shuffle or the
 * order in which words were placed, depending on sdvigwords; 999 marks an empty entry in all of
 * them. A tap on the pool goes through onClick, AddWordToAnswer and CheckAnswer to GreenTask or
 * RedTask; the next tap goes to FlagTask, which calls TryAnother or NextQuote. WriteConfig runs
 * after almost every change, so the result intent and tconfig3.xml always hold the latest state,
 * and onCreate restores the screen from them.
 */
package ru.ixrotor.deplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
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
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WritePhrases extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * One row per phrase, filled by ReadWordsNew from the attributes of each word element. Column
	 * 4 is the phrase the user rebuilds, column 5 is shown as the question, and columns 1 and 6
	 * hold transcriptions. Only the first maxphrases rows are filled, and there are at most 2000.
	 */
	String[][] Words = new String[2000][7];
	TableRow trHeader, trQuote, trPhrase, trNav, trStars;
	LinearLayout ll1, ll3, ll5;
	TextView tvZag, tvQuestion, tvAnswer, tvTrans, tvPrompt, tvPhrase, tvScore, tvNext, tvB;
	ImageView ivStar1, ivStar2, ivStar3, ivBack, ivMenu, ivCard, ivHelp, ivPron;
	String phrase, ansr, name_dic = "", source_dic, enlog;
	String scoreString;
	/**
	 * One entry per word slot of the current phrase (maxwords entries). Each entry is an index
	 * into ansrTmp for the word placed there, or 999 for an empty slot, which ShowAnswer draws as
	 * "_".
	 */
	java.util.List<Integer> Answer = new ArrayList<Integer>();
	/**
	 * The word pool, by position. Each entry is an ansrTmp index still available, or 999 once
	 * AddWordToAnswer has taken it.
	 */
	java.util.List<Integer> Phrase = new ArrayList<Integer>();
	private static final int ADV_WORK = 923;
	/**
	 * currentIndex is the Words row in play; maxwords is the word count of that phrase; maxphrases
	 * is the number of phrases and the length of scoreString; answeredCount is the number of
	 * filled slots, and it reaches maxwords once a result is shown.
	 */
	int currentIndex, maxwords, maxphrases, answeredCount, pos_wdl;
	/**
	 * Per-digit caps used by CreateLearnList: digit 0, 1 and 2 phrases. The underscored set
	 * applies while fewer than 5 phrases are learned.
	 */
	public static final int MAXList0 = 20;
	public static final int MAXList1 = 20;
	public static final int MAXList2 = 10;
	public static final int MAXList0_ = 10;
	public static final int MAXList1_ = 10;
	public static final int MAXList2_ = 5;
	int MAXList;
	Intent answerIntent;
	/**
	 * j is a shared index that many methods overwrite, including WriteConfig, GetScore,
	 * CheckPhrase and RunTTS. A loop over j must not call one of them and then keep looping.
	 */
	int type_dic = 1, percent, tempValue, j;
	private static final int END_WORK = 323;
	private static final int PREF_WORK = 123;
	private final int GOODTTS_WORK = 2164;
	private final int CHECKTTS_WORK = 5164;

	/**
	 * adventCounter counts the phrases started and is stored as "iA" only while the IADV resource
	 * is not 9999. FlagTask opens StartAdv when the count is a multiple of IADV.
	 */
	int adventCounter = 1, randadv, randauth;

	Random rand = new Random();
	int r = 9999;
	/**
	 * The last touch point from onTouch. onClick uses it to find which pool word was tapped.
	 */
	float gX, gY;
	/**
	 * fromPosition is the Y of the last ACTION_DOWN. mydp is the base text size set by SetSize,
	 * and it also scales the swipe distance in onTouch.
	 */
	float fromPosition, mydp;
	String[] ansrTmp;
	/**
	 * flag is true while a result or a card is shown, so the next tap goes to FlagTask. cardnow
	 * marks the card view, and gstar decides whether a correct answer earns a star. With
	 * mininterface set, the navigation row stays hidden and a tap on the main views advances.
	 */
	boolean flag = false, dark = false, transcription = true, TTS_pause = false, TTS_phrase = true, final_sound_on = false,
			quiet = false, gstar = false, card = true, cardnow = false, pronunciation = true, sdvigwords = false, mininterface = true;
	int sound_effect, prefs_font_size = 100, prefs_bottom_size = 100;
	SharedPreferences prefs;
	MediaPlayer mediaPlayer;
	ArrayList<Integer> LearnList = new ArrayList<Integer>();
	AlertDialog alert;
	ArrayList<String> AdvIDList = new ArrayList<>();
	ArrayList<String> AdvTextList = new ArrayList<>();
	ArrayList<String> AdvUrlList = new ArrayList<>();
	Speaker ttsEngine;

	java.util.List<Integer> EnLog = new ArrayList<Integer>();
	/**
	 * Maps each character offset of the pool text, minus one, to the pool position of the word
	 * drawn there. ShowPhrase rebuilds it and onClick reads it.
	 */
	java.util.List<Integer> PhraseMark = new ArrayList<Integer>();
	/**
	 * Padding marks added on each side of a word in PhraseMark, one per character of half the
	 * six-space gap. The word "haus" takes 3 + 4 + 3 = 10 marks.
	 */
	int PhrPad = 3;
	/**
	 * Time in milliseconds of the last advancing tap, used by the debounce checks in onClick.
	 */
	long last_tap = 0;

	/**
	 * Which control RippleTask flashes: 1 help, 2 pronunciation, 3 next.
	 */
	int ripple = 0;
	TimePickerDialog tpd;
	String text, firstPart, secondPart;
	RippleTask rippletask;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature has to come before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			quiet = prefs.getBoolean("prefs_quiet", false);
			pronunciation = prefs.getBoolean("pronunciation", true);
			card = prefs.getBoolean("card", true);
			mininterface = prefs.getBoolean("mininterface", false);
			sdvigwords = prefs.getBoolean("sdvigwords", false);
			// The checks run in order, so if the stored text contains several item strings, the
			// last match wins.
			String sound_effect_pref = prefs.getString("prefs_sound_effect", getString(R.string.array_sound_effect_item1));
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item1))) sound_effect = 0;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item2))) sound_effect = 1;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item3))) sound_effect = 2;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item4))) sound_effect = 3;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item5))) sound_effect = 4;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item6))) sound_effect = 5;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item7))) sound_effect = 6;

			// The stored counter is read only while ads are configured, meaning IADV is not 9999.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)
				adventCounter = prefs.getInt("iA", 1);

			setContentView(R.layout.write_phrases);
			ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
			ll3 = (LinearLayout) findViewById(R.id.LinearLayout3);
			ll5 = (LinearLayout) findViewById(R.id.LinearLayout5);

			trHeader = (TableRow) findViewById(R.id.TableRow1);
			trQuote = (TableRow) findViewById(R.id.TableRow2);
			trPhrase = (TableRow) findViewById(R.id.TableRow3);
			trStars = (TableRow) findViewById(R.id.TableRow6);
			trNav = (TableRow) findViewById(R.id.TableRow5);

			tvZag = (TextView) findViewById(R.id.TextViewZag);
			tvQuestion = (TextView) findViewById(R.id.TextViewQuestion);
			tvAnswer = (TextView) findViewById(R.id.TextViewAnswer);
			tvTrans = (TextView) findViewById(R.id.TextViewTrans);
			tvPhrase = (TextView) findViewById(R.id.TextViewPhrase);
			tvPrompt = (TextView) findViewById(R.id.TextViewPrompt);
			tvScore = (TextView) findViewById(R.id.TextViewFinalScore);
			tvNext = (TextView) findViewById(R.id.TextViewNext);
			tvB = (TextView) findViewById(R.id.TextViewBottom);

			ivMenu = (ImageView) findViewById(R.id.imageMenu);
			ivStar1 = (ImageView) findViewById(R.id.imageStar1);
			ivStar2 = (ImageView) findViewById(R.id.imageStar2);
			ivStar3 = (ImageView) findViewById(R.id.imageStar3);
			ivBack = (ImageView) findViewById(R.id.imageBack);
			ivCard = (ImageView) findViewById(R.id.imageCard);
			ivHelp = (ImageView) findViewById(R.id.imageHelp);
			ivPron = (ImageView) findViewById(R.id.imagePron);

			// Replaying the phrase needs a finished answer or the card view, and also CheckAnswer
			// to pass, so a wrong answer is never read out.
			tvAnswer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if ((answeredCount >= maxwords) || cardnow) {
						if (CheckAnswer()) {
							ModifyText(Words[currentIndex][4]);
							StopTTS();
							RunTTS(text);
						}
					}
					return true;
				}
			});

			// For idioms the word in column 0 is appended after the TTS_Pause marker. RunTTS
			// splits on that marker and puts a 500 ms silence between the parts.
			tvQuestion.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (cardnow) {
						ModifyText(Words[currentIndex][4]);
						StopTTS();
						if (Words[currentIndex][2].equals("idiom"))
							RunTTS(text + getString(R.string.TTS_Pause) + Words[currentIndex][0]);
						else RunTTS(text);
					}
					return true;
				}
			});

			// The transcription row speaks the word in column 0, and only for idioms.
			tvTrans.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (Words[currentIndex][2].equals("idiom")) {
						ModifyText(Words[currentIndex][0]);
						StopTTS();
						RunTTS(text);
					}
					return true;
				}
			});
			
			// A long press on the pool opens TestEnough, which offers to mark the phrase as known
			// or to start it again from the card.
			tvPhrase.setOnLongClickListener(new View.OnLongClickListener() {
			      @Override
			      public boolean onLongClick(View v) {
				TestEnough();
				return true;
			      }
			});

			ivBack.setOnClickListener(this);
			tvZag.setOnClickListener(this);

			tvQuestion.setOnClickListener(this);
			tvQuestion.setLongClickable(true);
			tvAnswer.setOnClickListener(this);
			tvAnswer.setLongClickable(true);
			tvTrans.setOnClickListener(this);
			tvTrans.setLongClickable(true);
			tvPhrase.setOnClickListener(this);
			tvPhrase.setLongClickable(true);

			tvPrompt.setOnClickListener(this);
			tvScore.setOnClickListener(this);
			tvScore.setLongClickable(true);

			trHeader.setOnClickListener(this);
			trQuote.setOnClickListener(this);
			trQuote.setOnTouchListener(this);
			trPhrase.setOnClickListener(this);
			trPhrase.setOnTouchListener(this);

			ivMenu.setOnClickListener(this);
			ll1.setOnClickListener(this);
			ll1.setOnTouchListener(this);
			tvPhrase.setOnTouchListener(this);

			ivHelp.setClickable(true);
			ivHelp.setOnClickListener(this);

			ivPron.setClickable(true);
			ivPron.setOnClickListener(this);

			tvNext.setClickable(true);
			tvNext.setOnClickListener(this);

			// Opens dialog id 1, the time picker built in onCreateDialog.
			tvScore.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDialog(1);
					return true;
				}
			});

			// Stars stay hidden until GetStars shows a result.
			SetStars(2);

			answerIntent = new Intent();
			// Without a NAME_DIC extra, the whole state comes from tconfig3.xml. Otherwise the
			// extras supply it, and ReadTempConfig replaces it only when the saved file has the
			// same dictionary name, source and pos_wdl.
			Bundle extras = getIntent().getExtras();
			transcription = prefs.getBoolean("transcription", true);
			name_dic = extras.getString(getString(R.string.TAG) + "NAME_DIC");
			if (name_dic == null || name_dic.isEmpty()) {
				ReadTempConfig2();
				if (currentIndex >= maxphrases) currentIndex = 0;
			} else {
				source_dic = extras.getString(getString(R.string.TAG) + "SOURCE_DIC");
				// The extras hold numbers as strings. If one does not parse, control jumps to the
				// catch and the rest of setup is skipped.
				maxphrases = Integer.parseInt(extras.getString(getString(R.string.TAG) + "MAXWORDS"));
				currentIndex = Integer.parseInt(extras.getString(getString(R.string.TAG) + "POINT"));
				scoreString = extras.getString(getString(R.string.TAG) + "SCORE");
				ansr = extras.getString(getString(R.string.TAG) + "ANSWER");
				phrase = extras.getString(getString(R.string.TAG) + "STATUS");
				if (Integer.parseInt(extras.getString(getString(R.string.TAG) + "FLAG"))
						== 1) flag = true;
				else flag = false;
				answeredCount = Integer.parseInt(extras.getString(getString(R.string.TAG) + "N"));
				if (Integer.parseInt(extras.getString((getString(R.string.TAG) + "GSTAR")))
						== 1) gstar = true;
				else gstar = false;
				pos_wdl = Integer.parseInt(extras.getString(getString(R.string.TAG) + "POS_WDL"));
				type_dic = Integer.parseInt(extras.getString(getString(R.string.TAG) + "TYPE_DIC"));
				enlog = extras.getString(getString(R.string.TAG) + "ENLOG");
				ReadTempConfig();
				if (currentIndex >= maxphrases) currentIndex = 0;
			}

			tvZag.setText(name_dic);
			tvTrans.setText("");
			tvTrans.setVisibility(View.INVISIBLE);
			tvTrans.setVisibility(View.GONE);
			tvScore.setVisibility(View.INVISIBLE);
			tvScore.setVisibility(View.GONE);
			tvPhrase.setVisibility(View.VISIBLE);
			tvB.setVisibility(View.VISIBLE);
			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);

			// Words must be loaded before ModifyText reads the current row, and the ad lists
			// before FlagTask can pick an ad.
			ReadWordsNew();
			ReadAdvList();

			// The answer words are the bracket-free phrase split on single spaces. "Ich [bin]
			// hier" becomes "Ich bin hier", so ansrTmp has 3 words and maxwords is 3.
			ModifyText(Words[currentIndex][4]);
			ansrTmp = text.split(" ");

			maxwords = ansrTmp.length;
			// GetScore counts the phrases whose digit is 3. When every phrase is learned, the end
			// screen opens instead of a drill.
			if (GetScore() < maxphrases) {
				ShowQuestionPhrase();
				// SetEnLog runs after SetPhrase on purpose. A fresh shuffle rebuilds EnLog and
				// WriteConfig stores it in enlog, so reading enlog back gives the same list.
				SetAnswer();
				SetPhrase();
				SetEnLog();
				WriteConfig();
				ShowAnswer();
				ShowResults();
				// Saved state does not fit the current phrase: start it anew
				if ((EnLog.size() != maxwords) && (!sdvigwords)) {
					flag = false;
					answeredCount = 0;
					ansr = "";
					phrase = "";
					enlog = "";
					SetStars(2);
					TTS_phrase = true;
					tvTrans.setText("");
					tvTrans.setVisibility(View.INVISIBLE);
					tvTrans.setVisibility(View.GONE);
					tvPhrase.setVisibility(View.VISIBLE);
					tvB.setVisibility(View.VISIBLE);
					ivMenu.setVisibility(View.VISIBLE);
					tvScore.setVisibility(View.INVISIBLE);
					tvScore.setVisibility(View.GONE);
					tvPrompt.setVisibility(View.INVISIBLE);
					tvPrompt.setVisibility(View.GONE);
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);
					tvZag.setText(name_dic);
					SetAnswer();
					SetPhrase();
					SetEnLog();
					WriteConfig();
					ShowAnswer();
					ShowPhrase();
				}
				// Restores the screen that was showing: the result when every slot is filled, or
				// the card when the phrase has never scored, nothing is placed yet and cards are
				// on.
				if (answeredCount >= maxwords) {
					if (CheckAnswer()) GreenTask();
					else RedTask();
				} else if (Score0() && answeredCount == 0 && card) {
					// TTS_pause makes RunTTS open with a 1500 ms silence instead of 500 ms.
					ModifyText(Words[currentIndex][4]);
					text = text.trim();
					TTS_pause = true;
					if (Words[currentIndex][2].equals("idiom"))
						RunTTS(text + getString(R.string.TTS_Pause) + Words[currentIndex][0]);
					else RunTTS(text);
					CardTask();
				}
			} else {
				// TheEnd sets endruning before it starts the end screen. Finding it set here means
				// that screen was already launched, so the flag is cleared and this activity
				// finishes instead of opening it again.
				if (prefs.getBoolean("endruning", false)) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("endruning", false);
					editor.commit();
					finish();
				} else TheEnd();
			}
		}
		catch (Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Reads again every setting the settings screen can change, applies colours, sound and sizes,
	 * redraws both lists, and then re-enters the result or card state the same way onCreate does.
	 */
	@Override
	public void onResume(){
		try {
			dark = prefs.getBoolean("dark", false);
			SetColor();
			quiet = prefs.getBoolean("prefs_quiet", false);
			String sound_effect_pref = prefs.getString("prefs_sound_effect", getString(R.string.array_sound_effect_item1));
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item1))) sound_effect = 0;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item2))) sound_effect = 1;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item3))) sound_effect = 2;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item4))) sound_effect = 3;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item5))) sound_effect = 4;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item6))) sound_effect = 5;
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item7))) sound_effect = 6;
			pronunciation = prefs.getBoolean("pronunciation", true);
			SetSound();
			card = prefs.getBoolean("card", true);
			sdvigwords = prefs.getBoolean("sdvigwords", false);
			transcription = prefs.getBoolean("transcription", true);
			// Sizes are stored as strings. A value that does not parse throws, and the catch skips
			// the rest of the refresh.
			prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
			prefs_bottom_size = Integer.parseInt(prefs.getString("bottom_size", "100"));
			SetSize();
			ShowAnswer();
			ShowPhrase();
			// Hides the card and the navigation row; the branch below shows them again when the
			// state needs them.
			SetCard(2);
			if (answeredCount >= maxwords) {
				if (CheckAnswer()) GreenTask();
				else RedTask();
			} else if (Score0() && answeredCount == 0 && card) CardTask();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
		super.onResume();
	}

	/**
	 * The popup offers the same actions as the options menu. Restart(2) asks for confirmation
	 * before it clears progress.
	 */
	@TargetApi(11)
	private void showPopupMenu(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popupsection, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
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
		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
			}
		});
		popup.show();
	}

	/**
	 * The dialog is kept in alert so onDestroy can dismiss it.
	 */
	public void showMessageOK(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message36))
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.message37), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.section, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		try {
			switch (item.getItemId()) {
				case R.id.action_goodtts:
					StartGoodTTS();
					return true;
				case R.id.action_help:
					StartHelp();
					return true;
				case R.id.action_quit:
					finish();
					return true;
				case R.id.action_restart:
					Restart(2);
					return true;
				case R.id.action_settings:
					StartSettings();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The result comes back under PREF_WORK, and onActivityResult then restarts the current phrase
	 * because the settings may have changed how the pool works.
	 */
	void StartSettings(){
		try {
			Intent t = new Intent(this, Prefs.class);
			t.putExtra(getString(R.string.TAG) + "PREF_FLAG", "22");
			startActivityForResult(t, PREF_WORK);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * The HELP_FLAG value is "112" during the card and "3" otherwise.
	 */
	void StartHelp() {
		try {
			Intent t = new Intent(this, Help.class);
			if (cardnow) t.putExtra(getString(R.string.TAG) + "HELP_FLAG", "112");
			else t.putExtra(getString(R.string.TAG) + "HELP_FLAG", "3");
			startActivity(t);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * If GoodTTS returns "2" in GOODTTS_FLAG, the activity is recreated.
	 */
	void StartGoodTTS(){
		try {
			Intent t = new Intent(this, GoodTTS.class);
			t.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
			startActivityForResult(t, GOODTTS_WORK);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * ReadAdvList fills the three ad lists in step, so one random index picks matching text, URL
	 * and id. With empty lists nextInt throws, and the catch only logs.
	 */
	void StartAdv() {
		try {
			randadv = rand.nextInt(AdvTextList.size());
			Intent t = new Intent(this, Adv.class);
			t.putExtra(getString(R.string.TAG) + "ADV_ARG1", AdvTextList.get(randadv));
			t.putExtra(getString(R.string.TAG) + "ADV_ARG2", AdvUrlList.get(randadv));
			t.putExtra(getString(R.string.TAG) + "ADV_ARG3", AdvIDList.get(randadv));
			startActivityForResult(t, ADV_WORK);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Each request code is handled in its own branch. Since the checks are separate if statements,
	 * only the branch whose code matches does anything.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(requestCode == CHECKTTS_WORK){
				// A Speaker is created only when the voice-data check passes, and RunTTS falls
				// back to it when Main.mTTS is null.
				if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) ttsEngine = new Speaker(this);
				else ttsEngine = null;
			}
			// After the ad the counter starts again at 1 and the next phrase is loaded.
			if(requestCode == ADV_WORK) {
				if (Integer.parseInt(getString(R.string.IADV)) != 9999) {
					adventCounter = 1;
				}
				NextQuote();
			}
			// The settings may have switched sdvigwords or mininterface, so the current phrase
			// restarts from empty with a new shuffle. The phrase's score digit is kept.
			if(requestCode == PREF_WORK){
				mininterface = prefs.getBoolean("mininterface", false);
				sdvigwords = prefs.getBoolean("sdvigwords", false);
				flag = false;
				answeredCount = 0;
				ansr = "";
				phrase = "";
				enlog = "";
				cardnow = false;
				// gstar is set to true so the next correct answer can earn a star again.
				gstar = true;
				SetStars(2);
				TTS_phrase = true;
				tvAnswer.setText("");
				tvTrans.setText("");
				tvTrans.setVisibility(View.INVISIBLE);
				tvTrans.setVisibility(View.GONE);
				tvPhrase.setVisibility(View.VISIBLE);
				tvB.setVisibility(View.VISIBLE);
				ivMenu.setVisibility(View.VISIBLE);
				tvScore.setVisibility(View.INVISIBLE);
				tvScore.setVisibility(View.GONE);
				tvPrompt.setVisibility(View.INVISIBLE);
				tvPrompt.setVisibility(View.GONE);
				trNav.setVisibility(View.INVISIBLE);
				trNav.setVisibility(View.GONE);
				tvAnswer.setVisibility(View.VISIBLE);
				tvZag.setText(name_dic);
				SetAnswer();
				SetPhrase();
				SetEnLog();
				WriteConfig();
				ShowQuestionPhrase();
				ShowAnswer();
				ShowPhrase();
			}
			// FLAG "1" from the end screen clears all progress and starts again. Any other
			// non-empty value closes this screen.
			if(requestCode == END_WORK){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("endruning", false);
				editor.commit();
				if(data!=null) {
					text = data.getStringExtra(getString(R.string.TAG) + "FLAG");
					if (text != null && !text.isEmpty()) {
						tempValue = Integer.parseInt(text);
						if (tempValue == 1) Restart(1);
						else finish();
					}
				} else {
					Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
				}
			}
			if(requestCode == GOODTTS_WORK){
				if(data!=null) {
					text = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");
					if (text != null && !text.isEmpty()) {
						if (Integer.parseInt(text) == 2) ReCreate();
					}
				} else {
					Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
				}
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * From API 11, recreate() is used. On older versions the same intent is restarted, with
	 * transition animations turned off.
	 */
	void ReCreate(){
		try {
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) recreate();
			else {
				Intent intent = getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * z == 1 resets at once, which the end screen's restart choice uses; any other value asks
	 * first. Both paths clear every digit, pick a random index and load a phrase through
	 * NextQuote.
	 */
	void Restart(int z){
		try {
			releaseMP();
			if(z==1) {
				scoreString = ScoreToZero(maxphrases);
				// NextQuote avoids this index when LearnList has more than one entry, so the
				// random pick only sets the phrase to skip.
				currentIndex = rand.nextInt(maxphrases);
				WriteConfig();
				NextQuote();
			}else{
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.message5) + " \"" + name_dic + "\" " + getString(R.string.message5_2))
						.setTitle(getString(R.string.message4))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.message6), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								scoreString = ScoreToZero(maxphrases);
								currentIndex = rand.nextInt(maxphrases);
								WriteConfig();
								NextQuote();
								dialog.cancel();
							}
						})
						.setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				alert = builder.create();
				alert.show();
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Builds a score string with t0 zeros: 4 gives "0000".
	 */
	String ScoreToZero(int t0){
		try{
			StringBuilder sb0 = new StringBuilder();
			for(int k=0; k<t0; k++) sb0.append('0');
			return sb0.toString();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return "";
		}
	}
	
	/**
	 * Offers three choices. The positive button marks the phrase learned (digit 3) and shows it
	 * solved, the neutral one sets the digit to 0 and replays the phrase as a card, and the
	 * negative one only closes the dialog.
	 */
	void TestEnough() {
		try{
			releaseMP();
			StopTTS();
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.message23))
				.setTitle(getString(R.string.message4))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.message6), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						AddScore(9999);
						answeredCount = maxwords;
						// Every slot gets its own word and every pool entry is marked taken. With
						// maxwords 3, Answer becomes [0,1,2] and Phrase becomes [999,999,999].
						for (j = 0; j < answeredCount; j++) {
							Answer.set(j, j);
							Phrase.set(j, 999);
						}
						WriteConfig();
						ShowAnswer();
						ShowPhrase();
						PlaySound(1);
						ModifyText(Words[currentIndex][4]);
						if (Words[currentIndex][2].equals("idiom"))
							RunTTS(text + getString(R.string.TTS_Pause) + Words[currentIndex][0]);
						else RunTTS(text);
						GreenTask();
						dialog.cancel();
					}
				})
				.setNeutralButton(getString(R.string.message71), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Setting the digit to 0 makes Score0 true, so onResume and NextQuote
						// treat the phrase as new and open it as a card.
						AddScore(9998);
						answeredCount = 0;
						ansr = "";
						phrase = "";
						enlog = "";
						SetAnswer();
						SetPhrase();
						SetEnLog();
						ShowAnswer();
						ShowPhrase();
						PlaySound(1);
						ModifyText(Words[currentIndex][4]);
						TTS_pause = true;
						if (Words[currentIndex][2].equals("idiom"))
							RunTTS(text + getString(R.string.TTS_Pause) + Words[currentIndex][0]);
						else RunTTS(text);
						CardTask();
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.message7), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
			alert = builder.create();
			alert.show();
		}catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Case 1 makes the views clickable so that after a result or card any tap advances. Case 2
	 * turns them off again but leaves tvPhrase and trPhrase clickable for word picking.
	 */
	void SetClickable(int what){
		switch(what){
			case 1:
				tvZag.setClickable(true);
				tvQuestion.setClickable(true);
				tvAnswer.setClickable(true);
				tvTrans.setClickable(true);
				tvScore.setClickable(true);
				tvPhrase.setClickable(true);
				tvPrompt.setClickable(true);
				trHeader.setClickable(true);
				trQuote.setClickable(true);
				trPhrase.setClickable(true);
				break;
			case 2:
				tvZag.setClickable(false);
				tvQuestion.setClickable(false);
				tvAnswer.setClickable(false);
				tvTrans.setClickable(false);
				tvPrompt.setClickable(false);
				tvScore.setClickable(false);
				trHeader.setClickable(false);
				trQuote.setClickable(false);
				break;
		}
	}

	/**
	 * Turns off the system click sound on every tappable view; PlaySound plays its own sounds.
	 */
	void SetSound(){
		try{
			tvZag.setSoundEffectsEnabled(false);
			tvQuestion.setSoundEffectsEnabled(false);
			tvAnswer.setSoundEffectsEnabled(false);
			tvTrans.setSoundEffectsEnabled(false);
			tvScore.setSoundEffectsEnabled(false);
			tvPhrase.setSoundEffectsEnabled(false);
			tvPrompt.setSoundEffectsEnabled(false);
			tvNext.setSoundEffectsEnabled(false);
			trHeader.setSoundEffectsEnabled(false);
			trQuote.setSoundEffectsEnabled(false);
			trPhrase.setSoundEffectsEnabled(false);
			ll1.setSoundEffectsEnabled(false);
			ll3.setSoundEffectsEnabled(false);
			ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
			ivHelp.setSoundEffectsEnabled(false);
			ivPron.setSoundEffectsEnabled(false);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}


	/**
	 * Picks the night or day resource colours for each view from dark. setVisibility is not called
	 * here.
	 */
	void SetColor(){
		try {
			if (dark) {
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				trQuote.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvTrans.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
				tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorNight));
				tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				ivCard.setImageResource(R.drawable.ic_card_dark);
				ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
			} else {
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				trQuote.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvTrans.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
				tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorDay));
				tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
				ivCard.setImageResource(R.drawable.ic_card_light);
				ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}

	}

	/**
	 * Works out mydp from the screen height in dp, using 800 px as the reference in portrait and
	 * 480 px in landscape, then sizes and pads every view from it.
	 */
	void SetSize() {
		try {
			//On Prefs: 0 - 1000, default - 100 %
			if (prefs_font_size < 0 || prefs_font_size > 1000) prefs_font_size = 100;
			// Values outside the accepted range fall back to 100 percent.
			if (prefs_bottom_size < 1 || prefs_bottom_size > 500) prefs_bottom_size = 100;
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			int w, h;
			display.getMetrics(dm);
			if (!Landscape()) {
				if (dm.heightPixels != 800) {
					// Example in portrait, 1600 px at 320 dpi: 1600 / 800 × 0.0025 = 0.005, and
					// the integer division gives 1600 × 160 / 320 = 800 dp, so mydp = 800 × (0.038
					// − 0.005) = 26.4.
					float tempFloat = (dm.heightPixels / (float) 800) * 0.0025F;
					tempFloat = new BigDecimal(tempFloat).setScale(3, RoundingMode.HALF_UP).floatValue();
					mydp = ((dm.heightPixels * dm.DENSITY_DEFAULT)/dm.densityDpi) * (0.038F - tempFloat);
				} else mydp = ((dm.heightPixels * dm.DENSITY_DEFAULT) / dm.densityDpi) * 0.038F;
				w = dm.widthPixels;
				h = dm.heightPixels;
			} else {
				if (dm.heightPixels != 480) {
					float tempFloat = (dm.heightPixels / (float) 480) * 0.0025F;
					tempFloat = new BigDecimal(tempFloat).setScale(3, RoundingMode.HALF_UP).floatValue();
					mydp = ((dm.heightPixels * dm.DENSITY_DEFAULT)/dm.densityDpi) * (0.053F - tempFloat);
				} else mydp = ((dm.heightPixels * dm.DENSITY_DEFAULT) / dm.densityDpi) * 0.053F;
				// In landscape, w and h are swapped here, but both are reassigned from dimensions
				// before they are used.
				w = dm.heightPixels;
				h = dm.widthPixels;
			}
			// Rounds to a whole number, scales by the font percentage, and shrinks by 3 percent in
			// portrait. 26.4 becomes 26, and at 100 percent in portrait that gives 25.22.
			BigDecimal bd = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP);
			mydp = bd.floatValue();
			mydp *= prefs_font_size / (float) 100;
			if (!Landscape()) mydp = 0.97F * mydp;
			// The derived sizes are truncated to int. With mydp 25.22, sz1 = 30, sz4 = 7, sz6 = 22
			// and sz7 = 25.
			int sz1 = (int) (1.2F * mydp);
			int sz2 = (int) (1.1F * mydp);
			int sz3 = (int) (0.2F * mydp);
			int sz4 = (int) (0.3F * mydp);
			int sz5 = (int) (0.6F * mydp);
			int sz6 = (int) (0.9F * mydp);
			int sz7 = (int) mydp;
			// In portrait the Next button is a tenth of the screen height tall.
			int ih = dm.heightPixels / 10;
			if (Landscape()) {
				h = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
				ivBack.setPadding(h, 0, h, 0);
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz6);
				tvZag.setPadding(0, sz4, 0, sz4);
				ivMenu.setPadding(h, 0, h, 0);

				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvQuestion.setPadding(h, 0, h, 0);

				tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer.setPadding(h, h, h, 0);

				tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvTrans.setPadding(h, 0, h, 0);

				tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz2);
				tvPhrase.setLineSpacing((float) 1.5, (float) 1.5);
				tvPhrase.setPadding(h, 0, h, 0);

				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz5);
				tvPrompt.setPadding(h, h, h, h);

				ivStar1.setPadding(0, sz4, 0, sz4);
				ivStar2.setPadding(sz6 + sz3, sz4, 0, sz4);
				ivStar3.setPadding(sz6 + sz3, sz4, 0, sz4);
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz6);
				tvScore.setPadding(sz4, sz4, h, sz4);

				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvNext.setPadding(sz1, 0, sz1, 0);
				tvNext.setHeight(dm.heightPixels / 7);
				ivHelp.setPadding(sz1, 0, sz1, 0);
				ivPron.setPadding(sz1, 0, sz1, 0);
				// The bottom percentage is truncated to an int before multiplying. 100 gives
				// gvPadB × 1 − gvPadB = 0, and 250 gives gvPadB × 2 − gvPadB.
				tvB.setHeight((int) (getResources().getDimension(R.dimen.gvPadB)) * (int)(prefs_bottom_size/ (float) 100) - (int)(getResources().getDimension(R.dimen.gvPadB)));
			} else {
				w = (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				ivBack.setPadding(w, 0, w, 0);
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz6);
				tvZag.setPadding(0, sz4, 0, sz4);
				ivMenu.setPadding(w, 0, w, 0);

				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvQuestion.setPadding(w, 0, w, 0);

				tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer.setPadding(w, w, w, 0);

				tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvTrans.setPadding(w, 0, w, 0);

				tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz1);
				tvPhrase.setLineSpacing((float)1.5, (float)1.5);
				tvPhrase.setPadding(w, 0, w, 0);

				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz1-sz3-sz4);
				tvPrompt.setPadding(w, w, w, w);

				ivStar1.setPadding(0, sz5, 0, sz5);
				ivStar2.setPadding(sz1, sz5, 0, sz5);
				ivStar3.setPadding(sz1, sz5, 0, sz5);
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz6);
				tvScore.setPadding(sz4, sz4, w, sz4);

				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvNext.setPadding(sz7, 0, sz7, 0);
				tvNext.setHeight(ih);
				ivHelp.setPadding(sz7, 0, sz7, 0);
				ivPron.setPadding(sz7, 0, sz7, 0);
				// In portrait the spacer is twice gvPadB times the truncated ratio, so both 100
				// and 150 give 2 × gvPadB.
				tvB.setHeight((int)(getResources().getDimension(R.dimen.gvPadB) * 2) * (int)(prefs_bottom_size/ (float) 100));
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops speech and sound, then saves the state so the phrase can be resumed after the activity
	 * is paused.
	 */
	@Override
	protected void onPause() {
		try {
			StopTTS();
			releaseMP();
			WriteConfig();
			super.onPause();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * One handler for every registered view. The help and pronunciation checks run first as
	 * separate ifs, and then one branch of the chain below runs: back, menu, advance while flag is
	 * set, or answer and pool taps.
	 */
	@Override
	public void onClick(View v){
		try {
			final long actual_tap = (new Date()).getTime();
			// In mininterface mode, taps within 1000 ms of the last advancing tap are ignored
			// during a card or before the first word, and within 500 ms while a result is shown.
			if ((!cardnow) && (answeredCount == 0) && (mininterface) && ((actual_tap - last_tap) < 1000)) return;
			if ((cardnow) && (mininterface) && ((actual_tap - last_tap) < 1000)) return;
			if ((flag) && (mininterface) && ((actual_tap - last_tap) < 500)) return;
			if (v.getId() == R.id.imageHelp) {
				ripple = 1;
				rippletask = new RippleTask();
				rippletask.execute();
				StartHelp();
			}
			if (v.getId() == R.id.imagePron) {
				ripple = 2;
				rippletask = new RippleTask();
				rippletask.execute();
				// Pronunciation is played only during the card or for a correct answer.
				if ((cardnow) || (CheckAnswer())) {
					ModifyText(Words[currentIndex][4]);
					StopTTS();
					RunTTS(text);
				}
			}
			if (v.getId() == R.id.imageBack) finish();
			else if (v.getId() == R.id.imageMenu) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) showPopupMenu(v);
				else openOptionsMenu();
			} else if (flag) {
				// With mininterface, any registered tap advances. Otherwise only the Next button
				// does, and the first time (padb_prompt) a dialog explains it and advances when it
				// is dismissed.
				if (!mininterface) {
					if (v.getId() == R.id.TextViewNext) {
						ripple = 3;
						rippletask = new RippleTask();
						rippletask.execute();
						if (prefs.getBoolean("padb_prompt", true)) {
							AlertDialog.Builder builder;
							builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.message96))
									.setMessage(getString(R.string.message147))
									.setCancelable(false)
									.setNegativeButton(getString(R.string.message98), new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											final SharedPreferences.Editor editor = prefs.edit();
											editor.putBoolean("padb_prompt", false);
											editor.commit();
											FlagTask();
											dialog.cancel();
										}
									});
							alert = builder.create();
							alert.show();
						} else FlagTask();
					}
				} else FlagTask();
				// Recording the tap time arms the debounce checks above for the next tap.
				last_tap = actual_tap;
			} else {
				switch (v.getId()) {
					case R.id.TextViewAnswer:
						// A tap on the answer takes back the last placed word, but only while the
						// answer is partly filled.
						if ((answeredCount > 0) && (answeredCount < maxwords)) {
							WordBack();
						}
						break;

					case R.id.TextViewPhrase:
						// Taps on the pool within 1000 ms of a result or advance are ignored.
						if (actual_tap - last_tap < 1000) return;
						// The character offset under the last touch point. PhraseMark at offset −
						// 1 gives the pool position, so every character of a word and its padding
						// maps to the same word.
						int offset = getOffsetForPosition(tvPhrase, gX, gY);
						// Offset 0, the -1 returned before layout, and offsets past the last mark
						// fall outside every word.
						if ((offset <= 0) || (offset > PhraseMark.size())) break;
						if (Phrase.get(PhraseMark.get(offset - 1)) == 999) {
							//если пользователь попал в зачеркнутое слово
							break;
						}
						// Before the last slot the word is only placed and counted. The last word
						// also checks the answer and shows the result.
						if (answeredCount < maxwords - 1) {
							AddWordToAnswer(PhraseMark.get(offset - 1));
							ShowAnswer();
							ShowPhrase();
							answeredCount++;
							WriteConfig();
						} else {
							AddWordToAnswer(PhraseMark.get(offset - 1));
							ShowAnswer();
							ShowPhrase();
							if (CheckAnswer()) {
								// A star is earned only while gstar holds. RedTask clears it, so a
								// phrase answered wrong first earns none this round.
								if (gstar) AddScore(1);
								PlaySound(1);
								ModifyText(Words[currentIndex][4]);
								if (Words[currentIndex][2].equals("idiom"))
									RunTTS(text + getString(R.string.TTS_Pause) + Words[currentIndex][0]);
								else RunTTS(text);
								// answeredCount reaches maxwords here, and onCreate and onResume
								// use that to reopen the result screen.
								answeredCount++;
								last_tap = actual_tap;
								GreenTask();
							} else {
								PlaySound(2);
								answeredCount++;
								last_tap = actual_tap;
								RedTask();
							}
						}
						break;
				}
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Moves on from a result or card. If every phrase is learned the end screen opens. A wrong
	 * answer or a card (answeredCount 0) keeps the same phrase, with wrong words taken back by
	 * TryAnother; a correct answer loads the next phrase, or an ad first.
	 */
	void FlagTask(){
		try{
			StopTTS();
			if (GetScore() >= maxphrases) TheEnd();
			else {
				SetClickable(2);
				// A card leaves answeredCount at 0, so it takes this branch and opens the assembly
				// view of the same phrase.
				if ((!CheckAnswer()) || (answeredCount == 0)) {
					flag = false;
					if (answeredCount != 0) TryAnother();
					WriteConfig();
					ShowAnswer();
					ShowPhrase();
					ShowQuestionPhrase();
					tvPhrase.setVisibility(View.VISIBLE);
					tvB.setVisibility(View.VISIBLE);
					tvAnswer.setVisibility(View.VISIBLE);
					tvPrompt.setVisibility(View.INVISIBLE);
					tvPrompt.setVisibility(View.GONE);
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);
					SetCard(2);
					cardnow = false;
					StopTTS();
				} else {
					// An ad opens when adventCounter is a multiple of IADV. With an IADV of 5,
					// that happens at counts 5, 10 and so on, and onActivityResult then calls
					// NextQuote.
					if ((Integer.parseInt(getString(R.string.IADV)) != 9999)
							&& (adventCounter % Integer.parseInt(getString(R.string.IADV)) == 0)) StartAdv();
					else NextQuote();
				}
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Stores the coordinates from every touched view for onClick. A downward swipe over trPhrase
	 * longer than 2 × mydp, while no result is shown, undoes the last word: with mydp 25, that
	 * means more than 50 px.
	 */
	public boolean  onTouch(View view, MotionEvent motionEvent) {
		try {
			gX = motionEvent.getX(); gY = motionEvent.getY();
			switch(motionEvent.getAction()){
				case MotionEvent.ACTION_DOWN :
					fromPosition = motionEvent.getY(); break;
				case MotionEvent.ACTION_UP :
					float toPosition  = motionEvent.getY();
					if ((view.getId() == R.id.TableRow3) && ((fromPosition+2*mydp) < toPosition) && (!flag)) {
						WordBack();
						return true;
					}
					break;
			}
			// Returning false lets the click listener still run for taps.
			return false;
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return false;
		}
	}

	/**
	 * Undoes the last placed word. In sdvigwords mode the word named by the last EnLog entry goes
	 * into the first free pool position and is removed from the log. Otherwise the last filled
	 * slot's word goes back to its own pool position, found through EnLog, which holds the
	 * shuffle.
	 */
	void WordBack() {
		try {
			if (sdvigwords) {
				// Nothing is undone while the log or the answer is empty.
				if ((EnLog.size() < 1) || (Answer.size() < 1)) return;
				tempValue = Answer.size() - 1;
				boolean flagSDV = false;
				do {
					//Обрабатываем заполненные слова, поднимаем в Phrase и чистим Answer
					if (Answer.get(tempValue) != 999) {
						if (Answer.get(tempValue) == EnLog.get(EnLog.size() - 1)) {
							//Заполненное слово найдено в EnLog
							j = 0;
							// Searches Phrase for the first 999, the first freed position.
							while (j < Phrase.size()) {
								if (Phrase.get(j) == 999) {
									//поднимаем слово наверх
									Phrase.set(j, Answer.get(tempValue));
									//кладем в Phrase на первое освобожденное место
									Answer.set(tempValue, 999);
									//чистим Answer (удаляем элемент)
									EnLog.remove(EnLog.size() - 1);
									//удаляем из EnLog последнее слово
									answeredCount--;
									//уменьшаем количество заполненных слов
									if (answeredCount < 0) answeredCount = 0;
									//защита от отрицательных значений
									WriteConfig();
									ShowAnswer();
									ShowPhrase();
									flagSDV = true;
									break;
								}
								j++;
							}
						}
					}
					// Goes on to earlier slots until one word has been moved back.
					tempValue--;
				} while ((tempValue >= 0) && (!flagSDV));
			} else{
				if((EnLog.size() < 1) || (Answer.size() < 1)) return;
				tempValue = Answer.size() - 1;
				boolean flag0 = false;
				do {
					//Обрабатываем заполненные слова, поднимаем в Phrase и чистим Answer
					if (Answer.get(tempValue) != 999) {
						j = 0;
						do {
							// EnLog holds the shuffled order here, so the position j where the
							// word appears is where it sat in the pool.
							if (Answer.get(tempValue) == EnLog.get(j)) {
								//Заполненное слово найдено
								if (Phrase.get(j) == 999) {
									Phrase.set(j, EnLog.get(j));
									//перемещаем на прежнее место
									Answer.set(tempValue, 999);
									//чистим Answer (удаляем элемент)
									answeredCount--;
									//уменьшаем количество заполненных слов
									if (answeredCount < 0) answeredCount = 0;
									//защита от отрицательных значений
									WriteConfig();
									ShowAnswer();
									ShowPhrase();
									flag0 = true;
								}
								break;
							}
							j++;
						} while (j < EnLog.size());
					}
					tempValue--;
				} while ((tempValue >= 0) && (!flag0));
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Sets every digit to 3 except the last, which becomes 2, so one phrase is left: with
	 * maxphrases 4 the string becomes "3332". scoreString must be at least maxphrases long.
	 */
	void TestEnd(){
		try {
			StringBuilder sb = new StringBuilder(scoreString);
			for (j = 0; j < maxphrases-1; j++) {
				sb.setCharAt(j, '3');
				scoreString = sb.toString();
			}
			sb.setCharAt(maxphrases-1, '2');
			scoreString = sb.toString();
			WriteConfig();
		}catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * z = 1 adds one to the current digit up to 3; a digit already at 3 gives 4, which matches no
	 * case, so it stays. 9999 sets the digit to 3 and 9998 sets it to 0. For "0120" at index 1, z
	 * = 1 gives "0220".
	 */
	void AddScore(int z){
		try{
			StringBuilder sb = new StringBuilder(scoreString);
			switch(z){
				case 1:
					tempValue = Integer.parseInt(Character.toString(scoreString.charAt(currentIndex)));
					tempValue++;
					switch(tempValue){
						case 1:
							sb.setCharAt(currentIndex, '1');
							scoreString = sb.toString();
							WriteConfig();
							break;
						case 2:
							sb.setCharAt(currentIndex, '2');
							scoreString = sb.toString();
							WriteConfig();
							break;
						case 3:
							sb.setCharAt(currentIndex, '3');
							scoreString = sb.toString();
							WriteConfig();
							break;
					}
					break;
				case 9999:
					sb.setCharAt(currentIndex, '3');
					scoreString = sb.toString();
					WriteConfig();
					break;
				case 9998:
					sb.setCharAt(currentIndex, '0');
					scoreString = sb.toString();
					WriteConfig();
					break;
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * True when the current phrase has never scored. A character that is not a digit returns false
	 * through the catch.
	 */
	boolean Score0() {
		try {
			int score = Integer.parseInt(Character.toString(scoreString.charAt(currentIndex)));
			return (score == 0);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return false;
		}
	}

	/**
	 * Picks one of three strings from the last digits of n. Endings 11 to 19 give message20;
	 * otherwise a last digit of 2 to 4 gives message19, a last digit of 1 gives message18, and any
	 * other gives message20. So 21 gives message18, 42 gives message19, and 12 or 5 give
	 * message20.
	 */
	String sklon(int n) {
		try {
			int nn = Math.abs(n) % 100;
			int n1 = Math.abs(nn) % 10;
			if (nn > 10 && nn < 20) {
				return getString(R.string.message20);
			}
			if (n1 > 1 && n1 < 5) {
				return getString(R.string.message19);
			}
			if (n1 == 1) {
				return getString(R.string.message18);
			}
			return getString(R.string.message20);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return "";
		}
	}

	/**
	 * Sets endruning before the end screen starts, which lets onCreate tell that it is already
	 * open. The PLUS extra is HTML text, coloured gold, with the phrase count.
	 */
	void TheEnd() {
		try {
			Intent t = new Intent(this, End.class);
			t.putExtra(getString(R.string.TAG) + "FLAG", "0");
			t.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			// getColor returns a packed int, which is written into the font tag as a decimal
			// number.
			if(dark) text = "<font color=\"" + getResources().getColor(R.color.GoldNight) + "\">";
			else text = "<font color=\"" + getResources().getColor(R.color.GoldDay) + "\">";
			t.putExtra(getString(R.string.TAG) + "PLUS", text + "+" + maxphrases + " " + sklon(maxphrases) + " " + getString(R.string.message13_3) + "</font>");
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("endruning", true);
			editor.commit();
			startActivityForResult(t, END_WORK);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * The learned share is truncated to a whole percent: 7 of 30 gives 23. A full score returns
	 * 100 directly, and so does maxphrases 0, since GetScore is 0 then.
	 */
	int GetPercent(){
		try{
			int result;
			if(GetScore() == maxphrases) result = 100;
			else result = (int) (((float) GetScore() / (float) maxphrases) * 100);
			return result;
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return 0;
		}
	}

	/**
	 * Counts the digits that are 3 or more over the first maxphrases characters. A non-digit or a
	 * short string throws, and the method returns 0.
	 */
	int GetScore() {
		try {
			int s = 0;
			for (j = 0; j < maxphrases; j++) {
				tempValue = Integer.parseInt(Character.toString(scoreString.charAt(j)));
				if (tempValue >= 3) s++;
			}
			return s;
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return 0;
		}
	}

	/**
	 * Gives the word transcription in brackets, or an empty string when transcription is off or
	 * the field is empty.
	 */
	String GetWordTranscription() {
		try {
			if (transcription) {
				if (Words[currentIndex][1] != null && !Words[currentIndex][1].isEmpty())
					return "[" + Words[currentIndex][1] + "]";
				else return "";
			} else return "";
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return "";
		}
	}

	/**
	 * z = 1 puts two line breaks in front so the result can be appended to other HTML.
	 */
	String GetPhraseTranscription(int z){
		try{
			if(transcription){
				if(Words[currentIndex][6]!=null && !Words[currentIndex][6].isEmpty()) {
					if(z==1) return "<br><br>[" + Words[currentIndex][6] + "]";
					else return  "[" + Words[currentIndex][6] + "]";
				}
				else return "";
			}
			else return "";
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return "";
		}
	}

	/**
	 * Shows the stars for the current digit. At 3 it also changes the header, shows the percentage
	 * and hides the menu icon.
	 */
	void GetStars() {
		try {
			SetStars(1);
			tempValue = Integer.parseInt(Character.toString(scoreString.charAt(currentIndex)));
			switch (tempValue) {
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
					// With three stars the header shows message30 instead of the dictionary name;
					// NextQuote puts the name back.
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
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * 1 shows the stars and hides the card, 2 hides the stars. Calling INVISIBLE and then GONE
	 * leaves each view GONE.
	 */
	void SetStars(int z){
		try{
			switch(z){
				case 1:
					ivStar1.setVisibility(View.VISIBLE);
					ivStar2.setVisibility(View.VISIBLE);
					ivStar3.setVisibility(View.VISIBLE);
					SetCard(2);
					break;
				case 2:
					ivStar1.setVisibility(View.INVISIBLE);
					ivStar1.setVisibility(View.GONE);
					ivStar2.setVisibility(View.INVISIBLE);
					ivStar2.setVisibility(View.GONE);
					ivStar3.setVisibility(View.INVISIBLE);
					ivStar3.setVisibility(View.GONE);
					break;
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * 1 shows the card icon and hides the stars, and shows the navigation row unless mininterface
	 * is set. 2 hides the card and the row.
	 */
	void SetCard(int z){
		try{
			switch(z){
				case 1:
					ivStar1.setVisibility(View.INVISIBLE);
					ivStar1.setVisibility(View.GONE);
					ivStar2.setVisibility(View.INVISIBLE);
					ivStar2.setVisibility(View.GONE);
					ivStar3.setVisibility(View.INVISIBLE);
					ivStar3.setVisibility(View.GONE);
					ivCard.setVisibility(View.VISIBLE);
					if (!mininterface) trNav.setVisibility(View.VISIBLE);
					else {
						trNav.setVisibility(View.INVISIBLE);
						trNav.setVisibility(View.GONE);
					}
					break;
				case 2:
					ivCard.setVisibility(View.INVISIBLE);
					ivCard.setVisibility(View.GONE);
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);
					break;
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	boolean Landscape(){
		try{
			return getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return false;
		}
	}

	/**
	 * Shows column 5 of the current row, with brackets removed, as HTML in the question view.
	 */
	void ShowQuestionPhrase() {
		try {
			ModifyText(Words[currentIndex][5]);
			tvQuestion.setText(Html.fromHtml(text));
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Rebuilds Answer from the saved ansr string, cutting it to maxwords entries or padding it
	 * with 999. With maxwords 4 and ansr "2 0" the list becomes [2,0,999,999].
	 */
	void SetAnswer(){
		try{
			Answer.clear();
			if(!TextUtils.isEmpty(ansr)) {
				String[] ansrTmp = ansr.split(" ");
				// A saved string longer than the phrase is cut, so Answer always ends with
				// maxwords entries.
				if(ansrTmp.length<maxwords) tempValue = ansrTmp.length;
				else tempValue = maxwords;
				for(j=0; j<tempValue; j++) Answer.add(Integer.parseInt(ansrTmp[j]));
				for(j=tempValue; j<maxwords; j++) Answer.add(999);
			}
			else for(j=0; j<maxwords; j++) Answer.add(999);
		}catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Rebuilds the pool from the saved phrase string in the same way as SetAnswer, or draws a new
	 * shuffle when none is saved.
	 */
	void SetPhrase(){
		try{
			Phrase.clear();
			if(!TextUtils.isEmpty(phrase)) {
				String[] ansrTmp = phrase.split(" ");
				if(ansrTmp.length<maxwords) tempValue = ansrTmp.length;
				else tempValue = maxwords;
				for(j=0; j<tempValue; j++) Phrase.add(Integer.parseInt(ansrTmp[j]));
				for(j=tempValue; j<maxwords; j++) Phrase.add(999);
			}
			else {
				// With no saved order, a new shuffle of 0..maxwords-1 is drawn and repeated while
				// CheckPhrase finds it reads the same as the solution (never when all words read the same).
				for (j = 0; j < maxwords; j++)
					Phrase.add(j);
				do {
					Shuffle(Phrase, maxwords);
				} while (CheckPhrase());
				// Outside sdvigwords mode EnLog becomes a copy of the shuffle, so each pool
				// position still knows its word after it is taken. ShowPhrase, WordBack and
				// TryAnother all depend on that.
				if(!sdvigwords) {
					EnLog.clear();
					for (j = 0; j < Phrase.size(); j++)
						EnLog.add(Phrase.get(j));
					WriteConfig();
				}
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}
	
	/**
	 * Shuffles the first ih entries in place: position i is swapped with a random position from i
	 * to ih − 1. The first nextInt result is thrown away.
	 */
	public static void Shuffle(java.util.List<Integer> list, int ih) {
		try{
			Random rnd = new Random();
			// Draws one value and does not use it.
			rnd.nextInt();
			int size = ih;
			for(int i = 0; i < size; i++){
				swap(list, i, i + rnd.nextInt(size - i));
			}
		}
		catch(Exception e){
			Log.e("Shuffle", "Получено исключение",e);
		}
	}
	
	/**
	 * Exchanges two list entries through a local copy.
	 */
	private static void swap(java.util.List<Integer> list, int i, int j){
		int temp = list.get(i);
		list.set(i, list.get(j));
		list.set(j, temp);
    }
	
	/**
	 * Parses the space-separated enlog string. An empty string leaves EnLog empty.
	 */
	void SetEnLog() {
		try {
			EnLog.clear();
			if (!TextUtils.isEmpty(enlog)) {
				String[] ansrTmp = enlog.split(" ");
				for (j = 0; j < ansrTmp.length; j++)
					EnLog.add(Integer.parseInt(ansrTmp[j]));
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Builds the answer line in lower case with "_" for empty slots. Placed words that are missing
	 * from EnLog are shown in green: after TryAnother clears EnLog in sdvigwords mode, these are
	 * the correct words it kept.
	 */
	void ShowAnswer() {
		try {
			text = "";
			if (dark) firstPart = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else firstPart = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
			for (j = 0; j < maxwords; j++) {
				if (Answer.get(j) != 999) {
					if (EnLog.contains(Answer.get(j))) {
						text = text + ansrTmp[Answer.get(j)] + " ";
					} else text = text + firstPart + ansrTmp[Answer.get(j)] + "</font> ";
				} else text = text + "_ ";
			}
			// ClearString runs after the HTML is built, and the font tags contain none of the
			// characters it removes.
			text = text.trim();
			text = text.toLowerCase();
			text = ClearString(text);
			tvAnswer.setText(Html.fromHtml(text));
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Builds the pool text and rebuilds PhraseMark alongside it, so a tap offset always points at
	 * the right position.
	 */
	void ShowPhrase() {
		try {
			if (Phrase.size() < 1) return;
			text = "";
			// These colours match the background, so taken words stay in place but cannot be seen.
			if (dark) firstPart = "<font color=\"#121212\">";
			else firstPart = "<font color=\"#ffffff\">";
			PhraseMark.clear();
			// In sdvigwords mode only the available words are drawn, joined by six plain spaces.
			// Otherwise every position is drawn, taken ones in the background colour, so the other
			// words do not move.
			if (sdvigwords) {
				for (j = 0; j < Phrase.size(); j++) {
					if (Phrase.get(j) != 999) {
						text += ClearString(ansrTmp[Phrase.get(j)]) + "      ";//6 spaces
						// Each word adds PhrPad + length + PhrPad marks: the three spaces before
						// it, its letters and three of the six spaces after it.
						for (int k = 0; k < PhrPad + ClearString(ansrTmp[Phrase.get(j)]).length() + PhrPad; k++)
							PhraseMark.add(j);
					}
				}
			} else {
				for (j = 0; j < Phrase.size(); j++) {
					if (Phrase.get(j) != 999) {
						text += ClearString(ansrTmp[Phrase.get(j)]) + "&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;";
						for (int k = 0; k < PhrPad + ClearString(ansrTmp[Phrase.get(j)]).length() + PhrPad; k++)
							PhraseMark.add(j);
					} else {
						// A taken position draws its word from EnLog, since Phrase now holds 999
						// there.
						text += firstPart + ClearString(ansrTmp[EnLog.get(j)]) + "</font>&nbsp;&nbsp; &nbsp;&nbsp;&nbsp;";
						for (int k = 0; k < PhrPad + ClearString(ansrTmp[EnLog.get(j)]).length() + PhrPad; k++)
							PhraseMark.add(j);
					}
				}
			}
			text = text.toLowerCase();
			if (sdvigwords) {
				// The three leading spaces act as the first word's left padding, and the last
				// three characters removed are the trailing padding of the last word.
				text = "   " + text;
				text = text.substring(0, text.length() - 3);
				tvPhrase.setText(text);
			} else {
				// " &nbsp;&nbsp;" draws three leading characters. Removing 18 characters drops the
				// last three &nbsp; entities of the final separator.
				text = " &nbsp;&nbsp;" + text;
				text = text.substring(0, text.length() - 18);
				tvPhrase.setText(Html.fromHtml(text));
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Removes the listed punctuation and collapses runs of whitespace: "Hallo, Welt!" becomes
	 * "Hallo Welt".
	 */
	String ClearString(String s){
		String result = s;
		try{
			result = result.replaceAll("[.,:;!?{}()]", "");
			result = result.replaceAll("\\s+", " ").trim();
		}catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
		return result;
	}
	
	/**
	 * Moves pool position k into the first empty slot. If no slot is empty, nothing moves. In
	 * sdvigwords mode the word is also appended to EnLog, which WordBack reads from the end.
	 */
	void AddWordToAnswer(int k){
		boolean flag_ = false;
		try{
			// After the loop j is one past the empty slot, so j − 1 below is that slot.
			j = 0;
			do{
				if(Answer.get(j) == 999) flag_ = true;
				j++;
			} while(j < Answer.size() && flag_ == false);
			if(flag_){
				Answer.set(j-1, Phrase.get(k));
				if (sdvigwords) EnLog.add(Phrase.get(k));
				Phrase.set(k, 999);
			}
			WriteConfig();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	// Takes the wrongly placed words out of the answer so the phrase can be tried again
	void TryAnother() {
		try {
			// Takes the wrong words out of the answer and counts the ones kept in answeredCount,
			// so a retry starts with the correct words in place.
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
			j = 0;
			text = "";
			answeredCount = 0;
			if (sdvigwords) {
				EnLog.clear();
				enlog = "";
				boolean flagsdv = true;
				do {
					if (Answer.get(j) != 999) {
						//Слово было вписано
						firstPart = ClearString(ansrTmp[j]);
						secondPart = ClearString(ansrTmp[Answer.get(j)]);
						// A word is kept when it is in its own slot or reads the same, ignoring
						// case and punctuation, so repeated words count in either order.
						if ((Answer.get(j) == j) || (secondPart.compareToIgnoreCase(firstPart) == 0))
							answeredCount++;
						else {
							text += String.valueOf(Answer.get(j)) + " ";
							Answer.set(j, 999);
							flagsdv = false;
						}
					}
					j++;
				} while (j < Answer.size());
				// The removed indices, in slot order, become the new pool string for SetPhrase.
				// For [0,2,1] the first slot is kept, the pool becomes [2,1,999] and answeredCount
				// is 1.
				if (!flagsdv) {
					text = text.trim();
					phrase = text;
				}
				SetPhrase();
			} else {
				// Outside sdvigwords mode, each wrong word goes back to its own pool position,
				// found by searching EnLog for it.
				if ((EnLog.size() < 1) || (Answer.size() < 1)) return;
				do {
					//Обрабатываем заполненные слова, находим неверно поставленные, возвращаем их в Phrase и чистим Answer
					firstPart = ClearString(ansrTmp[j]);
					secondPart = ClearString(ansrTmp[Answer.get(j)]);
					if ((Answer.get(j) == j) || (secondPart.compareToIgnoreCase(firstPart) == 0))
						answeredCount++;
					else {
						//Находим значение в EnLog по индексу
						for (int tempIndex = 0; tempIndex < EnLog.size(); tempIndex++) {
							if (!(Answer.get(j) == EnLog.get(tempIndex))) {
								continue;
							}
							if (Phrase.get(tempIndex) == 999) {
								Phrase.set(tempIndex, EnLog.get(tempIndex));
								Answer.set(j, 999);
							}
							break;
						}
					}
					j++;
				} while (j < Answer.size());
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * Passes when every filled slot holds its own word or a word that reads the same. Empty slots
	 * hold 999, which is not below maxwords, so they are skipped. In "das ist das", slot 0 holding
	 * index 2 passes because both words read "das".
	 */
	boolean CheckAnswer() {
		try{
			// A list shorter than the phrase is never correct.
			if(Answer.size()<maxwords) return false;
			j = 0;
			boolean flag_ = true;
			do{
				if(Answer.get(j) < maxwords){
					firstPart = ClearString(ansrTmp[j]);
					secondPart = ClearString(ansrTmp[Answer.get(j)]);
					if((Answer.get(j) != j) && (firstPart.compareToIgnoreCase(secondPart)!=0)) flag_ = false;
				}
				j++;
			} while(j < maxwords && flag_ == true);
			return(flag_);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			return(false);
		}
	}
	
	/**
	 * True when the shuffle reads exactly like the solution and must be redrawn. It compares raw
	 * words, punctuation included. False when all words read the same (a one-word phrase too),
	 * because no order can differ then.
	 */
	boolean CheckPhrase() {
		boolean result = true;
		try{
			if(Phrase.size()<maxwords) return false;
			// Skips the words that read the same as word 0. If all words match, no shuffle can
			// look different, and the redraw loop would never end.
			j = 1;
			while(j < maxwords && ansrTmp[j].compareToIgnoreCase(ansrTmp[0]) == 0) j++;
			if(j >= maxwords) return false;
			j = 0;
			do{
				// A single position holding a different-reading word is enough to accept the
				// shuffle.
				if((Phrase.get(j)  < maxwords) && (Phrase.get(j) != j) && (ansrTmp[j].compareToIgnoreCase(ansrTmp[Phrase.get(j)])!=0))
					result = false;
				j++;
			} while(j < maxwords && result == true);
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
			result = false;
		}
		return(result);
	}
	
	/**
	 * A percentage of 0 leaves the score view blank.
	 */
	void ShowResults(){
		try{
			if(percent > 0) tvScore.setText(percent + "%");
			else tvScore.setText("");
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Resets the screen, picks the next phrase from LearnList, splits it into ansrTmp, builds an
	 * empty answer and a new shuffle, saves, and opens the card when the phrase has never scored
	 * and cards are on.
	 */
	void NextQuote(){
		try{
			StopTTS();
			releaseMP();
			SetStars(2);
			TTS_phrase = true;
			tvTrans.setText("");
			tvTrans.setVisibility(View.INVISIBLE);
			tvTrans.setVisibility(View.GONE);
			tvPhrase.setVisibility(View.VISIBLE);
			tvB.setVisibility(View.VISIBLE);
			ivMenu.setVisibility(View.VISIBLE);
			tvScore.setVisibility(View.INVISIBLE);
			tvScore.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
			tvZag.setText(name_dic);
			// An empty LearnList means no phrase below digit 3 was found, so the drill ends.
			CreateLearnList();
			if (LearnList.isEmpty()) TheEnd();
			else {
				// The candidates are distinct indices, so with more than one entry the loop always
				// finds one different from the current phrase.
				if (LearnList.size() > 1) {
					do {
						randauth = rand.nextInt(LearnList.size());
					} while (LearnList.get(randauth) == currentIndex);
					currentIndex = LearnList.get(randauth);
				} else currentIndex = LearnList.get(0);
				flag = false;
				// Each new phrase can earn a star again, until a wrong answer clears gstar.
				gstar = true;
				answeredCount = 0;
				// Counted only while ads are configured, so FlagTask can open one every IADV
				// phrases.
				if (Integer.parseInt(getString(R.string.IADV)) != 9999)
					adventCounter++;
				ModifyText(Words[currentIndex][4]);

				ansrTmp = text.split(" ");
				maxwords = ansrTmp.length;
				tvAnswer.setText("");
				ShowQuestionPhrase();
				ansr = "";
				phrase = "";
				enlog = "";
				SetAnswer();
				SetPhrase();
				SetEnLog();
				WriteConfig();
				ShowAnswer();
				ShowPhrase();
				ShowResults();

				SetCard(2);
				// Only a never-scored phrase opens as a card; others go straight to assembly.
				if ((Score0()) && (card)) {
					ModifyText(Words[currentIndex][4]);
					text = text.trim();
					TTS_pause = true;
					if (Words[currentIndex][2].equals("idiom"))
						RunTTS(text + getString(R.string.TTS_Pause) + Words[currentIndex][0]);
					else RunTTS(text);
					CardTask();
				}
			}
		}catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Scans scoreString from index 0 and collects the indices of unlearned phrases into LearnList,
	 * with a cap for each digit 0, 1 and 2. The caps are reworked after each character and it
	 * stops once every group is full or the string ends. With fewer than 5 learned, a string of
	 * only zeros gives 25 entries.
	 */
	void CreateLearnList(){
	
		try{
			// Five or more learned phrases raise the limits and the total to 50.
			int j1 = GetScore();
			int l0;
			int l1;
			int l2;
			if (j1 < 5) {
				l0 = MAXList0_;
				l1 = MAXList1_;
				l2 = MAXList2_;
				MAXList = 25;
			} else {
				l0 = MAXList0;
				l1 = MAXList1;
				l2 = MAXList2;
				MAXList = 50;
			}
			int t0 = 0;
			int t1 = 0;
			int t2 = 0;
			j = 0;
			LearnList.clear();
			// Digit 3 matches no case, so learned phrases never enter the list.
			do {
				tempValue = Integer.parseInt(Character.toString(scoreString.charAt(j)));
				switch(tempValue){
					case 0:
						if (t0 < l0){
							LearnList.add(j);
							t0++;
						}
						break;
					case 1:
						if (t1 < l1){
							LearnList.add(j);
							t1++;
						}
						break;
					case 2:
						if (t2 < l2){
							LearnList.add(j);
							t2++;
						}
						break;
				}
				j++;
				// each group may take what the other two leave of MAXList
				l0 = MAXList - t1 - t2;
				l1 = MAXList - t0 - t2;
				l2 = MAXList - t0 - t1;
			} while((j < maxphrases) && ((t0 < l0) || (t1 < l1) || (t2 < l2)));
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * type_dic 0 reads the user dictionary name_dic.xml from app storage, and the other listed
	 * values pick a bundled resource. Any other value keeps the dic1 parser set on the first line.
	 * Only the first maxphrases word elements are stored.
	 */
	void ReadWordsNew(){
		try{
			XmlPullParser p = getResources().getXml(R.xml.dic1);
			if (type_dic==0){	
				XmlPullParserFactory pullParserFactory;
				pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(true);
				p = pullParserFactory.newPullParser(); 
				FileInputStream fIn;
				fIn = openFileInput(name_dic + ".xml");
				if (fIn != null)
					p.setInput( new InputStreamReader(fIn));
			}
			else {
				switch(type_dic){
					case 1:	p = getResources().getXml(R.xml.dic1); break;
					case 2:	p = getResources().getXml(R.xml.dic2); break;
					case 3:	p = getResources().getXml(R.xml.dic3); break;
					case 4:	p = getResources().getXml(R.xml.dic4); break;
					case 101: p = getResources().getXml(R.xml.dic101); break;
					case 102: p = getResources().getXml(R.xml.dic102); break;
				}
			}

			j = 0;
			while (p.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.START_TAG) {
					if(p.getName().equals("word")) {
						if(j<maxphrases) {
							Words[j][0] = p.getAttributeValue(null, "deutsch_word");
							Words[j][1] = p.getAttributeValue(null, "transcription_word");
							Words[j][2] = p.getAttributeValue(null, "part_of_speech");
							Words[j][3] = p.getAttributeValue(null, "russian_word");
							// Collapsing whitespace keeps split(" ") to one token per word later.
							// A missing phrase attribute throws here, which stops the read and
							// shows a toast.
							Words[j][4] = p.getAttributeValue(null, "deutsch_phrase").replaceAll("\\s+", " ").trim();
							Words[j][5] = p.getAttributeValue(null, "russian_phrase");
							Words[j][6] = p.getAttributeValue(null, "transcription_phrase");
							j++;
						}
					}
				}
				p.next();
			}
		}
		
		catch (Throwable t) {
			Toast.makeText(this,getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Overrides the extras with the saved state, but only when the saved name, source and pos_wdl
	 * match the ones requested. A missing or unreadable file is ignored, and the extras stand.
	 */
	void ReadTempConfig(){
		try{
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();   
			FileInputStream fIn;
			fIn = this.openFileInput("tconfig3.xml");
			if(fIn != null) {
				parser.setInput( new InputStreamReader(fIn));
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if (parser.getName().equals("options")) {
							firstPart = parser.getAttributeValue(null, "name_dic");
							secondPart = parser.getAttributeValue(null, "source_dic");
							// The attribute values are compared ignoring case.
							if(((firstPart.compareToIgnoreCase(name_dic)==0) && (secondPart.compareToIgnoreCase(source_dic)==0))
									&& (pos_wdl == Integer.parseInt(parser.getAttributeValue(null, "pos_wdl")))) {
								maxphrases = Integer.parseInt(parser.getAttributeValue(null, "maxphrases"));
								currentIndex = Integer.parseInt(parser.getAttributeValue(null, "point"));
								scoreString = parser.getAttributeValue(null, "score");
								ansr = parser.getAttributeValue(null, "answer");
								phrase = parser.getAttributeValue(null, "phrase");
								if (Integer.parseInt(parser.getAttributeValue(null, "flag")) == 1) flag = true;
								else flag = false;
								answeredCount = Integer.parseInt(parser.getAttributeValue(null, "n"));
								if(Integer.parseInt(parser.getAttributeValue(null, "gstar")) == 1 ) gstar = true;
								else gstar = false;
								percent = Integer.parseInt(parser.getAttributeValue(null, "percent"));
								type_dic = Integer.parseInt(parser.getAttributeValue(null, "type_dic"));
								enlog = parser.getAttributeValue(null, "enlog");
								pos_wdl = Integer.parseInt(parser.getAttributeValue(null, "pos_wdl"));
							}
						}
					}
					parser.next();
				}
			}
		}
		catch (Throwable e) {
		}
	}

	/**
	 * Takes the whole saved state without any check. onCreate uses it when no dictionary was
	 * passed in.
	 */
	void ReadTempConfig2(){
		try{
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			FileInputStream fIn;
			fIn = this.openFileInput("tconfig3.xml");
			if(fIn != null) {
				parser.setInput( new InputStreamReader(fIn));
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if (parser.getName().equals("options")) {
							name_dic = parser.getAttributeValue(null, "name_dic");
							source_dic = parser.getAttributeValue(null, "source_dic");
							maxphrases = Integer.parseInt(parser.getAttributeValue(null, "maxphrases"));
							currentIndex = Integer.parseInt(parser.getAttributeValue(null, "point"));
							scoreString = parser.getAttributeValue(null, "score");
							ansr = parser.getAttributeValue(null, "answer");
							phrase = parser.getAttributeValue(null, "phrase");
							if(Integer.parseInt(parser.getAttributeValue(null, "flag")) == 1 ) flag = true;
							else flag = false;
							answeredCount = Integer.parseInt(parser.getAttributeValue(null, "n"));
							if(Integer.parseInt(parser.getAttributeValue(null, "gstar")) == 1 ) gstar = true;
							else gstar = false;
							percent = Integer.parseInt(parser.getAttributeValue(null, "percent"));
							type_dic = Integer.parseInt(parser.getAttributeValue(null, "type_dic"));
							enlog = parser.getAttributeValue(null, "enlog");
							pos_wdl = Integer.parseInt(parser.getAttributeValue(null, "pos_wdl"));
						}
					}
					parser.next();
				}
			}
		}
		catch (Throwable e) {
		}
	}

	/**
	 * Reads the ad list from the file named by ADVLIST_FNAME. If anything throws, including a
	 * missing file, it falls back to the bundled advlist resource.
	 */
	void ReadAdvList(){
		try{
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();   
			FileInputStream fIn;
			fIn = this.openFileInput(getString(R.string.ADVLIST_FNAME));
			if(fIn != null) {
				parser.setInput( new InputStreamReader(fIn));
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if (parser.getName().equals("adv")) {
							// A missing id is stored as the string "null", so the three lists keep
							// the same length and indices.
							if(parser.getAttributeValue(null, "id")==null) AdvIDList.add("null");
							else AdvIDList.add(parser.getAttributeValue(null, "id"));
							AdvTextList.add(parser.getAttributeValue(null, "text"));
							AdvUrlList.add(parser.getAttributeValue(null, "url"));
						}
					}
					parser.next();
				}
			}
		}
		catch (Exception e) {
			ReadAdvListRes();
		}
	}

	/**
	 * Fills the same three lists from the bundled XML in the same way.
	 */
	void ReadAdvListRes(){
		try{
			XmlResourceParser p = getResources().getXml(R.xml.advlist);
			while (p.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (p.getEventType() == XmlPullParser.START_TAG) {
					if (p.getName().equals("adv")) {
						if(p.getAttributeValue(null, "id")==null) AdvIDList.add("null");
						else AdvIDList.add(p.getAttributeValue(null, "id"));
						AdvTextList.add(p.getAttributeValue(null, "text"));
						AdvUrlList.add(p.getAttributeValue(null, "url"));
					}
				}
				p.next();
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	// Escapes text for an XML attribute value; null stays null
	private String escapeXml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Saves the full state: it recomputes percent, fills the result intent, stores the ad counter,
	 * and rewrites tconfig3.xml.
	 */
	void WriteConfig(){
		try {
			percent = GetPercent();
			answerIntent.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			answerIntent.putExtra(getString(R.string.TAG) + "SOURCE_DIC", source_dic);
			answerIntent.putExtra(getString(R.string.TAG) + "MAXWORDS", "" + maxphrases);
			answerIntent.putExtra(getString(R.string.TAG) + "POINT", "" + currentIndex);
			answerIntent.putExtra(getString(R.string.TAG) + "SCORE", scoreString);
			// The lists are turned into strings only once Words is loaded. Before that, the
			// strings from the extras or the file are passed through unchanged.
			if (Words[0][0] != null) {
				ansr = "";
				for (j = 0; j < Answer.size(); j++) ansr += String.valueOf(Answer.get(j)) + " ";
				ansr = ansr.trim();
			}
			answerIntent.putExtra(getString(R.string.TAG) + "ANSWER", ansr);
			if (Words[0][0] != null) {
				phrase = "";
				for (j = 0; j < Phrase.size(); j++) phrase += String.valueOf(Phrase.get(j)) + " ";
				phrase = phrase.trim();
			}
			answerIntent.putExtra(getString(R.string.TAG) + "STATUS", phrase);
			if (flag) answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "1");
			else answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "0");
			answerIntent.putExtra(getString(R.string.TAG) + "N", "" + answeredCount);
			if (gstar) answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "1");
			else answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "0");
			answerIntent.putExtra(getString(R.string.TAG) + "PERCENT", "" + percent);
			answerIntent.putExtra(getString(R.string.TAG) + "POS_WDL", "" + pos_wdl);
			answerIntent.putExtra(getString(R.string.TAG) + "TYPE_DIC", "" + type_dic);
			// enlog is always rebuilt from EnLog, even before Words is loaded.
			enlog = "";
			for (j = 0; j < EnLog.size(); j++)
				enlog = enlog + String.valueOf(EnLog.get(j)) + " ";
			enlog = enlog.trim();
			answerIntent.putExtra(getString(R.string.TAG) + "ENLOG", enlog);
			// The result is set on every save, so whoever started this activity gets the latest
			// state however it finishes.
			setResult(RESULT_OK, answerIntent);

			// The counter is saved only while ads are configured.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("iA", adventCounter);
				editor.commit();
			}

			// MODE_PRIVATE replaces the file each time. Only the two names are escaped; the other
			// values are numbers or digit and index strings.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput("tconfig3.xml", MODE_PRIVATE)));
			writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			writer.write("<tempconfig>\n");
			writer.write("<options\n");
			writer.write(" name_dic=\"" + escapeXml(name_dic) + "\"\n");
			writer.write(" source_dic=\"" + escapeXml(source_dic) + "\"\n");
			writer.write(" maxphrases=\"" + maxphrases + "\"\n");
			writer.write(" point=\"" + currentIndex + "\"\n");
			writer.write(" score=\"" + scoreString + "\"\n");
			writer.write(" answer=\"" + ansr + "\"\n");
			writer.write(" phrase=\"" + phrase + "\"\n");
			if (flag) writer.write(" flag=\"1\"\n");
			else writer.write(" flag=\"0\"\n");
			writer.write(" n=\"" + answeredCount + "\"\n");
			if (gstar) writer.write(" gstar=\"1\"\n");
			else writer.write(" gstar=\"0\"\n");
			writer.write(" percent=\"" + percent + "\"\n");
			writer.write(" type_dic=\"" + type_dic + "\"\n");
			writer.write(" enlog=\"" + enlog + "\"\n");
			writer.write(" pos_wdl=\"" + pos_wdl + "\"/>\n");
			writer.write("</tempconfig>\n");
			getFilesDir();
			writer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a correct result: stars when gstar holds, the whole phrase in green, transcription
	 * when enabled, and the pool hidden. flag is set so the next tap goes to FlagTask.
	 */
	void GreenTask(){
		try {
			if (gstar) GetStars();
			SetClickable(1);
			flag = true;
			ModifyText(Words[currentIndex][4]);
			text = text.trim();
			tvAnswer.setText(text);
			if (dark)
				firstPart = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else
				firstPart = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
			tvAnswer.setText(Html.fromHtml(firstPart + tvAnswer.getText() + "</font>"));
			if (transcription) {
				// For idioms the row shows column 1 and then the phrase transcription on a new
				// paragraph.
				if (Words[currentIndex][2].equals("idiom")) {
					tvTrans.setText(Html.fromHtml(Words[currentIndex][1] + GetPhraseTranscription(1)));
				} else tvTrans.setText(Html.fromHtml(GetPhraseTranscription(0)));
				tvTrans.setVisibility(View.VISIBLE);
			} else {
				if (Words[currentIndex][2].equals("idiom")) {
					tvTrans.setText(Html.fromHtml(Words[currentIndex][1]));
					tvTrans.setVisibility(View.VISIBLE);
				} else {
					tvTrans.setVisibility(View.INVISIBLE);
					tvTrans.setVisibility(View.GONE);
				}
			}
			tvPhrase.setVisibility(View.GONE);
			tvB.setVisibility(View.GONE);
			if (!mininterface) trNav.setVisibility(View.VISIBLE);
			// The fm3 hint appears only once in mininterface mode, because its preference is
			// cleared here.
			if ((prefs.getBoolean("fm3", true)) && (mininterface)) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("fm3", false);
				editor.commit();
				tvPrompt.setText(getString(R.string.message102));
				tvPrompt.setVisibility(View.VISIBLE);
			}
			WriteConfig();
		}
		catch(Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Shows a wrong result. gstar is cleared so a later correct try earns no star, and each placed
	 * word is red when it is out of place and reads differently, and green otherwise.
	 */
	void RedTask(){
		try {
			SetClickable(1);
			flag = true;
			gstar = false;
			if (!mininterface) trNav.setVisibility(View.VISIBLE);
			WriteConfig();
			text = "";
			if (dark)
				firstPart = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else firstPart = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
			if (dark)
				secondPart = "<font color=\"" + getResources().getColor(R.color.RedNight) + "\">";
			else secondPart = "<font color=\"-65536\">";//Red
			text = "";
			for (j = 0; j < maxwords; j++) {
				if (Answer.get(j) != 999) {
					// Compares the raw words ignoring case; ClearString is applied only to the
					// finished line.
					if ((Answer.get(j) != j) && (ansrTmp[j].compareToIgnoreCase(ansrTmp[Answer.get(j)]) != 0))
						text += secondPart + ansrTmp[Answer.get(j)] + "</font> ";
					else text += firstPart + ansrTmp[Answer.get(j)] + "</font> ";
				}
			}
			text = text.trim();
			text = text.toLowerCase();
			text = ClearString(text);
			tvAnswer.setText(Html.fromHtml(text));
			if ((prefs.getBoolean("fm3", true)) && (mininterface)) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("fm3", false);
				editor.commit();
				tvPrompt.setText(getString(R.string.message102));
				tvPrompt.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Shows the phrase as a study card: the phrase, its question text, the word line for idioms,
	 * and the transcription, with the pool and answer hidden. flag and cardnow are set so the next
	 * tap goes through FlagTask back to assembly.
	 */
	void CardTask(){
		try{
			SetCard(1);
			SetClickable(1);
			flag = true;
			cardnow = true;
			// ModifyText takes the brackets out of both parts of the combined text.
			text = Words[currentIndex][4]+"<br><br>"+Words[currentIndex][5];
			ModifyText(text);
			if (Words[currentIndex][2].equals("idiom")) text+="<br><br>"+Words[currentIndex][1];
			text += GetPhraseTranscription(1);
			tvQuestion.setText(Html.fromHtml(text));
			tvTrans.setText("");
			tvTrans.setVisibility(View.INVISIBLE);
			tvTrans.setVisibility(View.GONE);
			tvPhrase.setVisibility(View.INVISIBLE);
			tvPhrase.setVisibility(View.GONE);
			tvB.setVisibility(View.INVISIBLE);
			tvB.setVisibility(View.GONE);
			tvAnswer.setVisibility(View.INVISIBLE);
			tvAnswer.setVisibility(View.GONE);
			if (!mininterface) trNav.setVisibility(View.VISIBLE);
			if ((prefs.getBoolean("fm0", true)) && (mininterface)) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("fm0", false);
				editor.commit();
				tvPrompt.setText(getString(R.string.message95) + " " + getString(R.string.message102));
				tvPrompt.setVisibility(View.VISIBLE);
			}
			WriteConfig();
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Reads text aloud unless quiet mode, pronunciation off, or empty text. It uses Main.mTTS when
	 * set and otherwise ttsEngine. Every call resets TTS_pause so the long opening silence is used
	 * only once.
	 */
	void RunTTS(String z) {
		try {
			if (quiet) {
				TTS_pause = false;
				return;
			}
			if (!pronunciation) {
				TTS_pause = false;
				return;
			}
			if (TextUtils.isEmpty(z)) {
				TTS_pause = false;
				return;
			}
			// Strips dash characters and turns the curly apostrophe into a plain one before
			// speaking.
			z = z.replace("—", "").replace("—", "").replace("–", "").replace("’", "'");
			// The opening silence is 1500 ms when a sound clip or card came just before, otherwise
			// 500 ms.
			if (Main.mTTS != null) {
				if (TTS_pause) Main.mTTS.playSilence(1500, TextToSpeech.QUEUE_ADD, null);
				else Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);
				if (z.contains(getString(R.string.TTS_Pause))) {
					// String.split reads the marker as a regular expression, and each part is
					// spoken with 500 ms of silence after it.
					String[] ss = z.split(getString(R.string.TTS_Pause));
					for (j = 0; j < ss.length; j++) {
						Main.mTTS.speak(ss[j], TextToSpeech.QUEUE_ADD, null);
						Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);
					}
				} else Main.mTTS.speak(z, TextToSpeech.QUEUE_ADD, null);
			} else {
				// With no engine at all, a data check starts; if it passes, onActivityResult
				// creates ttsEngine for later calls, and this text is not spoken.
				if (ttsEngine == null) {
					checkTTS();
					TTS_pause = false;
					return;
				}
				if (TTS_pause) ttsEngine.pause(1500);
				else ttsEngine.pause(500);
				if (z.contains(getString(R.string.TTS_Pause))) {
					String[] ss = z.split(getString(R.string.TTS_Pause));
					for (j = 0; j < ss.length; j++) {
						ttsEngine.speak(ss[j]);
						ttsEngine.pause(500);
					}
				} else ttsEngine.speak(z);
			}
			TTS_pause = false;
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	}

	/**
	 * Saves the state once more, dismisses any open dialog so no window is left behind, and
	 * releases the speech engine.
	 */
	@Override
	public void onDestroy() {
		if (Main.mTTS != null) Main.mTTS.stop();
		WriteConfig();
		if (alert != null) alert.dismiss();
		if (ttsEngine != null) ttsEngine.destroy();
		super.onDestroy();
	}

	/**
	 * Releases the player and clears the reference, so a second call does nothing.
	 */
	private void releaseMP() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * z is 1 for correct, 2 for wrong and 3 for the final sound. sound_effect 1 to 4 picks a fixed
	 * clip and 5 picks a random one. Other values match no clip case, so nothing plays.
	 */
	void PlaySound(int z){
		try {
			if (quiet) return;
			StopTTS();
			// The player of the sound before is released before a new one takes its place.
			releaseMP();
			// When a clip plays, the next RunTTS waits 1500 ms so speech does not cover it.
			if (sound_effect != 0) TTS_pause = true;
			if (sound_effect == 5) {
				if (z == 1) {
					do {
						// Draws 1 to 4 until it differs from the last clip of the same kind, then
						// saves the new choice.
						j = rand.nextInt(4) + 1;
					} while(j == prefs.getInt("last_true_sound", 1));
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("last_true_sound", j);
					editor.commit();
				} else {
					do {
						j = rand.nextInt(4) + 1;
					} while(j == prefs.getInt("last_false_sound", 1));
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("last_false_sound", j);
					editor.commit();
				}
			}
			else j = sound_effect;
			// MediaPlayer.create can return null; the following start() would then throw into the
			// catch.
			switch (z) {
				case 1:
					switch (j) {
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
					switch (j) {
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
					if (!(sound_effect == 0)) {
						mediaPlayer = MediaPlayer.create(this, R.raw.final1);
						mediaPlayer.start();
					}
					break;
			}
		}
		catch(Exception e){
			Log.e(getString(R.string.TAG), "Получено исключение",e);
		}
	} 	

	/**
	 * Dialog 1 is a 24-hour time picker starting at 0:00. It opens on a long press of the score.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
		    tpd = new TimePickerDialog(this, myCallBack, 0, 0, true);
		    tpd.setTitle("Enter the service code");
		    return tpd;
		}
		return super.onCreateDialog(id);
	}

	TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			tpd.setTitle("Enter the service code");
			// When the picked time matches the code checked here, every phrase but one is marked
			// learned, the first-run hint preferences are set back to true so the hints show
			// again, and the next phrase loads.
			if ((hourOfDay == 1) && (minute == 33)) {
				TestEnd();
				final_sound_on = false;
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("fm0", true);
				editor.putBoolean("fm1", true);
				editor.putBoolean("fm2", true);
				editor.putBoolean("fm3", true);
				editor.putBoolean("fm4", true);
				editor.putBoolean("fm5", true);
				editor.putBoolean("fm6", true);
				editor.putBoolean("fm61", true);
				editor.putBoolean("fm62", true);
				editor.putBoolean("fm7", true);
				editor.putBoolean("fm8", true);
				editor.putBoolean("fm81", true);
				editor.putBoolean("fm811", true);
				editor.putBoolean("fm82", true);
				editor.putBoolean("fm821", true);
				editor.putBoolean("fm831", true);
				editor.putBoolean("fm84", true);
				editor.putBoolean("fm841", true);
				editor.putBoolean("fm85", true);
				editor.putBoolean("fm851", true);
				editor.putBoolean("fm86", true);
				editor.putBoolean("fm861", true);
				editor.putBoolean("fm87", true);
				editor.putBoolean("fm871", true);
				editor.putBoolean("fm873", true);
				editor.putBoolean("fm874", true);
				editor.putBoolean("tts_prompt", true);
				editor.putBoolean("interface_prompt", true);
				editor.commit();
				NextQuote();
			}
		}
	};

	/**
	 * Gives the character offset under a point in textView, or -1 before the text has been laid
	 * out.
	 */
	public int getOffsetForPosition(TextView textView, float x, float y) {
		if (textView.getLayout() == null) {
			return -1;
		}
		final int line = getLineAtCoordinate(textView, y);
		final int offset = getOffsetAtCoordinate(textView, line, x);
		return offset;
	}

	/**
	 * Converts x to layout coordinates and asks the layout for the nearest offset on that line.
	 */
	private int getOffsetAtCoordinate(TextView textView, int line, float x) {
		x = convertToLocalHorizontalCoordinate(textView, x);
		return textView.getLayout().getOffsetForHorizontal(line, x);
	}

	/**
	 * Removes the left padding, clamps x inside the text area, and adds the horizontal scroll.
	 */
	private float convertToLocalHorizontalCoordinate(TextView textView, float x) {
		x -= textView.getTotalPaddingLeft();
		// Clamp the position to inside of the view.
		x = Math.max(0.0f, x);
		x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, x);
		x += textView.getScrollX();
		return x;
        }

	/**
	 * Does the same for y and asks the layout which line holds it.
	 */
	private int getLineAtCoordinate(TextView textView, float y) {
		y -= textView.getTotalPaddingTop();
		// Clamp the position to inside of the view.
		y = Math.max(0.0f, y);
		y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, y);
		y += textView.getScrollY();
		return textView.getLayout().getLineForVertical((int) y);
	}

	/**
	 * Starts the voice-data check only when some activity handles the install-data intent.
	 * Otherwise ttsEngine stays null and RunTTS stays silent.
	 */
	private void checkTTS(){
	    try {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try{
		    final Intent installIntent = new Intent();
		    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		    PackageManager manager = getPackageManager();
		    ResolveInfo infos = manager.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
		    if(infos == null) ttsEngine = null;
		    else startActivityForResult(checkIntent, CHECKTTS_WORK);
		}catch(ActivityNotFoundException e2){
		    ttsEngine = null;
		}
	    }
	    catch(Exception e){
		Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (",e);
	    }
	}

	/**
	 * Stops whichever engine RunTTS would use, preferring Main.mTTS.
	 */
	private void StopTTS(){
		if (Main.mTTS != null) Main.mTTS.stop();
		else {
			if (ttsEngine != null) ttsEngine.stop();
		}
	}

	/**
	 * Flashes a control for 100 ms. The colour changes in onPreExecute and onPostExecute, which
	 * run on the UI thread, and doInBackground only sleeps.
	 */
	class RippleTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (ripple) {
				case 1:
					if (dark)
						ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 2:
					if (dark)
						ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 3:
					if (dark)
						tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorNight));
					else tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorDay));
					break;
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The sleep sets how long the highlight stays.
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			switch (ripple) {
				case 1:
					if (dark)
						ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;
				case 2:
					if (dark)
						ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;
				case 3:
					if (dark)
						tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
					else tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
					break;
			}
			// Resets ripple so a later run with no new value changes nothing.
			ripple = 0;
		}
	}

	/**
	 * Puts s into text with square brackets removed: "[der] Hund" becomes "der Hund". Callers read
	 * the result from text.
	 */
	void ModifyText(String s) {
		text = s;
		text = text.replace("[", "");
		text = text.replace("]", "");
	}
}
