/*
 * Runs a German phrase quiz on one Android screen: a translation is shown, the player types or
 * speaks the German phrase, and the answer is checked word by word against the phrase. Phrases
 * come from an XML resource, and a list of already asked phrases is kept in a private file so they
 * are not repeated. Score, level, current index and answer state go to the default
 * SharedPreferences after each step and are restored in onCreate. An answer runs CheckAnswer and
 * then GreenTask or RedTask, which sets flag and shows the result. A later tap runs CardTask or
 * FlagTask to show the topic card or move on, and the help, settings, end and ad screens report
 * back through onActivityResult by request code.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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

public class GameBasis extends Activity implements View.OnTouchListener, View.OnClickListener
	{
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the settings, speech-check,
	 * voice-setup, end and ad screens apart only by these values, so they must stay distinct from
	 * each other and from the literal 100 used for speech recognition.
	 */
	private static final int PREF_WORK = 12281;
	private final int CHECKTTS_WORK = 5155;
	private final int GOODTTS_WORK = 2155;
	/**
	 * Cap on recent phrases: ReadTmpA reads back at most this many item_tmp entries, and WriteTmpA
	 * writes only the last this-many entries of WordsTmp.
	 */
	final int MaxTmpA = 100;
	/**
	 * True while a result (right, wrong, revealed or given up) is on screen and the input row is
	 * hidden; saved as game7flag so onResume can rebuild that result view after a restart.
	 */
	boolean flag = false;
	boolean dark = false;	
	boolean pronunciation = true;
	boolean TTS_pause = false;
	boolean TTS_phrase = true;
	boolean final_sound_on = false;	
	boolean quiet = false;
	/**
	 * When true, the next tap shows the topic card instead of moving on; RedTask and TestEnough2
	 * set it, and CardTask and Restart clear it.
	 */
	boolean card_now = false;
	/**
	 * Cleared on a wrong answer or a give-up so that a later right answer to the same phrase earns
	 * no point; SetQuestion sets it again for each new phrase.
	 */
	boolean game7addscore = true;
	/**
	 * With the minimal interface on, the navigation row stays hidden and a tap on any clickable
	 * view advances, subject to onClick's one-second guard; with it off, only the Next button
	 * advances.
	 */
	boolean mininterface = true;
	/**
	 * Index of the current phrase in the parallel phrase lists; saved as game7i and read back
	 * before the lists are loaded.
	 */
	int wordIndex = 0;
	/**
	 * Shared scratch counters that several methods reuse as loop indices; neither keeps a meaning
	 * from one call to the next.
	 */
	int i, counter;
	/**
	 * Answer sound set from the preference: PlaySound maps 1 to 4 to a fixed clip pair, 5 to a
	 * random clip that differs from the last one, and 0 or 6 to no answer clip.
	 */
	int sound_effect = 0;
	int type_dic = 1;
	/**
	 * Questions since the last ad: SetQuestion adds one per question, FlagTask opens the ad screen
	 * when it is a multiple of the IADV resource, and the return from the ad screen sets it back
	 * to 1.
	 */
	int adCounter = 1;
	int randauth, randadv;
	String name_dic = "";
	Random rand = new Random();
	/**
	 * When the IADV string resource parses to this value, counting, showing and saving of ads are
	 * all skipped.
	 */
	int sentinel = 9999;
	/**
	 * Score thresholds checked in FlagTask: a score equal to EM1 sets level 2, EM2 sets level 3,
	 * and ENDMAX sets level 99 and opens the end screen.
	 */
	int ENDMAX = 100;
	int EM1 = 30;
	int EM2 = 60;	
	/**
	 * Difficulty tier read by GoodChoice: level 1 admits only phrases tagged 1, level 2 rejects
	 * those tagged 3, and any other level admits every phrase.
	 */
	int game7level = 1;
	int game7score = 0;
	/**
	 * ansr is the player's trimmed answer; ansr_html is the coloured per-word markup CheckAnswer
	 * builds from it for RedTask; prompt is the result message saved as game7prompt and shown
	 * again after a restart.
	 */
	String ansr, ansr_html, tmpText, bncolor1, bncolor2, prompt;
	/**
	 * Opening font tags for right and wrong words in the current theme; only CheckAnswer sets
	 * them, after its empty-answer check, so GreenTask and TestEnough rely on an earlier check of
	 * a non-empty answer.
	 */
	String greenOpen, redOpen;
	final private static int END_WORK = 32281;
	final private static int ADV_WORK = 92281;
	TextView tvZag;
	TextView tvQuestion;
	TextView tvAnswer1;
	TextView tvAnswer2;
	TextView tvPhrase1;
	TextView tvPhrase2;
	TextView tvPrompt;
	TextView tvCheck;
	TextView tvNext;
	TextView tvGiveUp;
	TextView tvKeyboard;
	EditText etAnswer;
	ImageView ivMenu;
	ImageView ivBack;
	ImageView ivCard;
	ImageView ivHelp;
	ImageView ivPron;
	ImageView ivMicrophone;
	/**
	 * Text scale in percent from the font_size preference; SetSize resets any value outside 0 to
	 * 1000 to 100 before using it.
	 */
	int prefs_font_size = 100;
	/**
	 * Time in milliseconds of the last tap that onClick accepted, used for its one-second guard.
	 */
	long last_tap = 0;
	AlertDialog alert;	
	SharedPreferences prefs;
	TableRow trHeader;
	TableRow trQuestion;
	TableRow trPhrase;
	TableRow trNav;
	TableRow trEnter;
	Intent answerIntent;
	MediaPlayer mediaPlayer;
	/**
	 * Fallback speech engine, created only after a passing voice-data check; RunTTS and StopTTS
	 * use it only when Main.mTTS is null.
	 */
	Speaker TTS2;
	int tmpIndex;
	/**
	 * Chooses the control that RippleTask flashes: 1 help, 2 pronounce, 3 Next, 4 microphone, 5
	 * keyboard, 6 give up, and 0 none; it is reset to 0 when the flash ends.
	 */
	int ripple = 0;
	GameBasis.RippleTask rippletask;
	LinearLayout ll1;	
	LinearLayout ll3;	
	LinearLayout ll5;
	LinearLayout ll7;
	/**
	 * Parallel ad lists filled together by ReadAdvList or ReadAdvListRes, so one index names the
	 * id, text and url of the same ad.
	 */
	ArrayList<String> AdvIDList = new ArrayList<String>();
	ArrayList<String> AdvTextList = new ArrayList<String>();
	ArrayList<String> AdvUrlList = new ArrayList<String>();
	/**
	 * Parallel lists filled by ReadDic, one entry per word element: Phrase1 is the phrase the
	 * player must produce, Phrase2 the translation shown as the question, Prompt the topic, Level
	 * the difficulty tag, Trans the transcription; wordIndex addresses all of them.
	 */
	ArrayList<String> Phrase1 = new ArrayList<String>();
	ArrayList<String> Phrase2 = new ArrayList<String>();
	ArrayList<String> Prompt = new ArrayList<String>();
	ArrayList<String> Level = new ArrayList<String>();
	ArrayList<String> Trans = new ArrayList<String>();
	/**
	 * Phrases already asked, stored by translation text; GoodChoice rejects any match ignoring
	 * case, SetQuestion appends each pick, and WriteTmpA keeps the newest MaxTmpA entries.
	 */
	ArrayList<String> WordsTmp = new ArrayList<String>();
	float fromPosition;
	/**
	 * Base text size in dp computed by SetSize; CardTask scales it down for the card text, so
	 * SetSize must run first.
	 */
	float mydp;
	
	/**
	 * Builds the screen: reads display preferences, binds all views and listeners, hides every
	 * result view, then restores the saved game and loads phrases and ads. Sizes, colours and the
	 * question text are left to onResume, which runs next. If the saved score is at ENDMAX and no
	 * result is pending, it either opens the end screen or closes at once when the end screen is
	 * already running.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		// One try covers all setup, so an exception midway leaves later views unbound and the
		// state not restored; it is only logged.
		try
			{
			// Скрываем ActionBar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// Скрываем статус бар
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
			// Читаем настройки
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
			// quiet silences both answer sounds and speech; pronunciation turns off speech alone.
			if (prefs.getBoolean("prefs_quiet", false) == true)
				quiet = true;
				else
				quiet = false;
			
			if (prefs.getBoolean("pronunciation", true) == true)
				pronunciation = true;
				else
				pronunciation = false;
			
			if (prefs.getBoolean("mininterface", false) == true)
				mininterface = true;
				else
				mininterface = false;		
		
			// Each item text is tested with contains in order, so when one item's text contains
			// another's the later match wins; an unset preference falls back to item1, which is
			// effect 0.
			String sound_effect_pref = prefs.getString("prefs_sound_effect",
				getString(R.string.array_sound_effect_item1));
			
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item1)))
				sound_effect = 0;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item2)))
				sound_effect = 1;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item3)))
				sound_effect = 2;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item4)))
				sound_effect = 3;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item5)))
				sound_effect = 4;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item6)))
				sound_effect = 5;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item7)))
				sound_effect = 6;
		
			// In dark mode, bold markup also carries the night green colour, written into the font
			// tag as the signed decimal int that getColor returns.
			if (prefs.getBoolean("dark", false) == true)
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

			// Определяем используемый макет и обрабатываемые строки
			setContentView(R.layout.game_basis);
		
			trPhrase = (TableRow)findViewById(R.id.TableRow3);
			ll1 = (LinearLayout)findViewById(R.id.LinearLayout1);
			ll3 = (LinearLayout)findViewById(R.id.LinearLayout3);
			ll5 = (LinearLayout)findViewById(R.id.LinearLayout5);
			ll7 = (LinearLayout)findViewById(R.id.LinearLayout7);
		
			trHeader = (TableRow)findViewById(R.id.TableRow1);
			trQuestion = (TableRow)findViewById(R.id.TableRow2);
			trNav = (TableRow)findViewById(R.id.TableRow5);
			trEnter = (TableRow)findViewById(R.id.TableRow7);
			
			tvZag = (TextView) findViewById(R.id.TextViewZag);			
			tvQuestion = (TextView) findViewById(R.id.TextViewQuestion);			
			tvAnswer1 = (TextView) findViewById(R.id.TextViewAnswer1);
			tvAnswer2 = (TextView) findViewById(R.id.TextViewAnswer2);
			tvPhrase1 = (TextView) findViewById(R.id.TextViewPhrase1);			
			tvPhrase2 = (TextView) findViewById(R.id.TextViewPhrase2);
			tvPrompt = (TextView) findViewById(R.id.TextViewPrompt);
			tvCheck = (TextView) findViewById(R.id.TextViewCheck);
			tvNext = (TextView) findViewById(R.id.TextViewNext);
			tvGiveUp = (TextView) findViewById(R.id.TextViewGiveUp);
			tvKeyboard = (TextView) findViewById(R.id.TextViewKeyboard);
			etAnswer = (EditText) findViewById(R.id.EditText1);			
		
			ivMenu = (ImageView) findViewById(R.id.imageMenu);			
			ivBack = (ImageView) findViewById(R.id.imageBack);				
			ivCard = (ImageView) findViewById(R.id.imageCard);
			ivHelp = (ImageView) findViewById(R.id.imageHelp);
			ivPron = (ImageView) findViewById(R.id.imagePron);
			ivMicrophone = (ImageView) findViewById(R.id.imageMicrophone);
			
			// Several listeners set in this block are replaced below: the microphone, Check,
			// keyboard and give-up controls get their own anonymous listeners, which take the
			// place of this activity's onClick for them.
			ivBack.setOnClickListener(this);
			ivHelp.setClickable(true);
			ivHelp.setOnClickListener(this);
			ivPron.setClickable(true);
			ivPron.setOnClickListener(this);
			ivMicrophone.setClickable(true);
			ivMicrophone.setOnClickListener(this);
			tvZag.setOnClickListener(this);			
			tvQuestion.setOnClickListener(this);
			tvQuestion.setLongClickable(true);
			tvAnswer1.setOnClickListener(this);
			tvAnswer1.setLongClickable(true);
			tvAnswer2.setOnClickListener(this);
			tvAnswer2.setLongClickable(true);			
			tvPhrase1.setOnClickListener(this);			
			tvPhrase2.setOnClickListener(this);	
			tvPrompt.setOnClickListener(this);
			tvCheck.setOnClickListener(this);
			tvCheck.setLongClickable(true);
			etAnswer.setOnClickListener(this);
			trHeader.setOnClickListener(this);
			trQuestion.setOnClickListener(this);
			trPhrase.setOnClickListener(this);
			trEnter.setOnClickListener(this);
			ivMenu.setOnClickListener(this);
			// onTouch returns false, so touches on the phrase row still reach its click handling.
			trPhrase.setOnTouchListener(this);

			tvNext.setClickable(true);
			tvNext.setOnClickListener(this);	
			tvGiveUp.setClickable(true);
			tvGiveUp.setOnClickListener(this);	
			tvKeyboard.setClickable(true);
			tvKeyboard.setOnClickListener(this);
			
			// Checks a typed answer. State is saved and speech stopped before the check. On a
			// match a point is added only if this phrase had no miss, then a random praise, the
			// right sound, the spoken phrase and the right-answer view follow. On a miss, scoring
			// is blocked for this phrase and the wrong-answer view is shown.
			tvCheck.setOnClickListener(
				new View.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						// Вводим ответ и удаляем ненужные пробелы
						ansr = etAnswer.getText().toString();
						// Trimming makes leading or trailing spaces harmless; inner double spaces
						// still reach CheckAnswer as empty words.
						ansr = ansr.trim();
						
						// Записываем данные
						WriteConfig();
					
						// Останавливаем речь
						StopTTS();
					
						if (CheckAnswer() == true)
							{							
							// Добавим очки
							if (game7addscore == true)
								game7score++;

							// Wraps the score to 1 once it passes one million, so it stays within
							// bounds across very long play.
							if (game7score > 1000000)
								game7score = 1;
							
							// Объявляем результаты
							prompt = GameMessage(1);						
							tvPhrase1.setText(Html.fromHtml(prompt));
							// Воспроизводим звук ответа								
							PlaySound(1);
							RunTTS(Phrase1.get(wordIndex));
							GreenTask();
							}
							else
							{
							// Запрещаем добавлять очки
							game7addscore = false;
							
							// Объявляем результаты
							prompt = GameMessage(2);
							tvPhrase1.setText(Html.fromHtml(prompt));							
							// Воспроизводим звук ответа
							PlaySound(2);
							RunTTS(Phrase1.get(wordIndex));
							RedTask();
							} 
						}
					}
			);
		
			// Flashes the microphone, hides text entry and starts speech recognition; the heard
			// text comes back through onActivityResult with request code 100 and is checked there.
			ivMicrophone.setOnClickListener(
				new ImageView.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						// Запускаем анимацию
						ripple = 4;
						rippletask = new GameBasis.RippleTask();
						rippletask.execute();		
						
						// Скрываем едиттекст и кнопку проверить
						etAnswer.setVisibility(View.INVISIBLE);
						// The later GONE call is the one that takes effect: the view is taken out
						// of the layout, not just hidden. The same pair recurs throughout.
						etAnswer.setVisibility(View.GONE);
						tvCheck.setVisibility(View.INVISIBLE);
						tvCheck.setVisibility(View.GONE);
						
						promptSpeechInput();
						}
					}
			);
			
			// Shows the entry field and Check button again after speech input hid them.
			tvKeyboard.setOnClickListener(
				new View.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						// Запускаем анимацию
						ripple = 5;
						rippletask = new GameBasis.RippleTask();
						rippletask.execute();							
						
						// Выводим едиттекст и кнопку проверить
						etAnswer.setVisibility(View.VISIBLE);
						tvCheck.setVisibility(View.VISIBLE);						
						
						// The keyboard is raised only while no result is on screen, so it does not
						// cover the result view.
						if (flag == false)
							{
							etAnswer.requestFocus();
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.showSoftInput(etAnswer, InputMethodManager.SHOW_IMPLICIT);
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
							}
						}
					}
			);
		
			// Gives up on the current phrase through TestEnough2, which goes straight to the topic
			// card.
			tvGiveUp.setOnClickListener(
				new View.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						// Запускаем анимацию
						ripple = 6;
						rippletask = new GameBasis.RippleTask();
						rippletask.execute();								
						
						// Ну почти сдался
						TestEnough2();
						}
					}
			);
			
			// Enter on key down runs the same check as the Check button, with the same scoring and
			// result handling.
			etAnswer.setOnKeyListener(
				new TextView.OnKeyListener()
					{
					public boolean onKey(View v, int keyCode, KeyEvent event)
						{
						// Если нажали на кнопку проверки
						if ((event.getAction() == KeyEvent.ACTION_DOWN) & (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
							{
							// Вводим ответ и удаляем ненужные пробелы
							ansr = etAnswer.getText().toString();
							ansr = ansr.trim();
							
							// Записываем данные
							WriteConfig();
						
							// Останавливаем речь
							StopTTS();
						
							if (CheckAnswer() == true)
								{							
								// Добавим очки
								if (game7addscore == true)
									game7score++;

								if (game7score > 1000000)
									game7score = 1;
								
								// Объявляем результаты
								prompt = GameMessage(1);						
								tvPhrase1.setText(Html.fromHtml(prompt));
								// Воспроизводим звук ответа								
								PlaySound(1);
								RunTTS(Phrase1.get(wordIndex));
								GreenTask();
								}
								else
								{
								// Запрещаем добавлять очки
								game7addscore = false;
								
								// Объявляем результаты
								prompt = GameMessage(2);
								tvPhrase1.setText(Html.fromHtml(prompt));	
								// Воспроизводим звук ответа							
								PlaySound(2);								
								RunTTS(Phrase1.get(wordIndex));
								RedTask();
								} 							
							}
							
						// False leaves the key event unconsumed, so the edit field still gets its
						// normal handling for every key, Enter included.
						return false;
						}
					}
			);
		
			// A long press on the answer line speaks the correct phrase again, but only while a
			// result is on screen.
			tvAnswer1.setOnLongClickListener(
				new View.OnLongClickListener()
					{
					@Override
					public boolean onLongClick(View v)
						{
						if (flag == true)
							{
							// Воспроизводим текущее слово
							RunTTS(Phrase1.get(wordIndex));
							}
			
						return true;
						}
					}
			);
			
			// A long press on the comparison line offers to reveal the answer, and only when the
			// current answer does not match.
			tvAnswer2.setOnLongClickListener(
				new View.OnLongClickListener()
					{
					@Override
					public boolean onLongClick(View v)
						{
						if (CheckAnswer() == false)
							{							
							TestEnough();
							}
						
						return true;
						}
					}
			);
			
			answerIntent = new Intent();
			
			// Starts in input state with every result view removed; when a result was pending,
			// onResume rebuilds it from the restored flags.
			tvAnswer1.setVisibility(View.INVISIBLE);
			tvAnswer1.setVisibility(View.GONE);
			tvAnswer2.setVisibility(View.INVISIBLE);
			tvAnswer2.setVisibility(View.GONE);
			tvPhrase1.setVisibility(View.INVISIBLE);
			tvPhrase1.setVisibility(View.GONE);
			tvPhrase2.setVisibility(View.INVISIBLE);
			tvPhrase2.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			ivCard.setVisibility(View.INVISIBLE);
			ivCard.setVisibility(View.GONE);
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
			etAnswer.setVisibility(View.INVISIBLE);
			etAnswer.setVisibility(View.GONE);
			tvCheck.setVisibility(View.INVISIBLE);
			tvCheck.setVisibility(View.GONE);
			// The input row is the only section made visible here; the entry field and Check
			// button inside it appear only after the keyboard control is tapped.
			trEnter.setVisibility(View.VISIBLE);
		
			// Читаем сохраненные данные						
			game7level = prefs.getInt("game7level", 1);
			// Saved values are read before the phrase lists are loaded; no list is indexed until
			// onResume, after ReadWords has filled them.
			game7score = prefs.getInt("game7score", 0);
			ansr = prefs.getString("game7ansr", "");
			flag = prefs.getBoolean("game7flag", false);
			game7addscore = prefs.getBoolean("game7addscore", true);						
			card_now = prefs.getBoolean("game7card", false);
			wordIndex = prefs.getInt("game7i", 0);
			// Phrases must be loaded before the ad list and before any method that indexes the
			// phrase lists.
			ReadWords();
			// Ads are read from the private file, or from the bundled resource if that fails.
			ReadAdvList();
			prompt = prefs.getString("game7prompt", "");
			
			// Restores the last result message, so a restored result view shows the same praise or
			// consolation line.
			tvPhrase1.setText(Html.fromHtml(prompt));
			
			if (TextUtils.isEmpty(ansr) == false)
				{
				etAnswer.setText(ansr);
				}
				else
				{
				etAnswer.setText("");
				}
				
			// Показываем рекорды
			if (game7score == ENDMAX)
				{
				// At ENDMAX with no pending result: if the end screen is already marked as
				// running, the mark is cleared and this screen closes; otherwise TheEnd opens the
				// end screen.
				if (flag == false)
					{
					if (prefs.getBoolean("endruning", false) == true)
						{
						// Восстановим
						SharedPreferences.Editor ed = prefs.edit();
						ed.putBoolean("endruning", false);
						ed.commit();
						finish();	
						}
						else
						{
				 		TheEnd();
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
	 * Reapplies theme, sound and size preferences, since they may have changed in settings, then
	 * redraws the question and score. The intro dialog appears until it is dismissed once. A
	 * pending result is rebuilt: a matching answer gives the right-answer view, otherwise card_now
	 * picks between the topic card and the wrong-answer view. super.onResume runs last, outside
	 * the try.
	 */
	@Override
	public void onResume()
		{
		// prefs is set in onCreate; if onCreate failed before that, the first prefs call here
		// throws and the whole block is skipped and only logged.
		try
			{		
			// Смена цветов
			if (prefs.getBoolean("dark", false) == true)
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

			// Colours are applied before SetSize, which also calls CheckAnswer and so rebuilds the
			// colour tags for the current theme.
			SetColor();
		
			if (prefs.getBoolean("prefs_quiet", false) == true)
				quiet = true;
				else
				quiet = false;
			
			if (prefs.getBoolean("pronunciation", true) == true)
				pronunciation = true;
				else
				pronunciation = false;
			
			String sound_effect_pref = prefs.getString("prefs_sound_effect",
				getString(R.string.array_sound_effect_item1));
			
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item1)))
				sound_effect = 0;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item2)))
				sound_effect = 1;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item3)))
				sound_effect = 2;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item4)))
				sound_effect = 3;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item5)))
				sound_effect = 4;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item6)))
				sound_effect = 5;
		
			if (sound_effect_pref.contains(getString(R.string.array_sound_effect_item7)))
				sound_effect = 6;		
				
			SetSound();
			// A non-numeric font_size makes parseInt throw; the rest of this block, including the
			// question text, is then skipped and only logged.
			prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
			SetSize();
			ShowQuestion();
			ShowResults();
					
			// Показ стартового сообщения
			if (prefs.getBoolean("fm871", true) == true)
				{				
				// Выводим диалог с сообщением
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				// The dialog is kept in alert so onPause and onDestroy can dismiss it before the
				// window goes away.
				builder.setTitle(getString(R.string.message36))			    
					.setMessage(getString(R.string.message124))
					.setCancelable(false)		   
					.setNegativeButton(getString(R.string.message37),
						new DialogInterface.OnClickListener()
							{
							public void onClick(DialogInterface dialog, int id)
								{
								// Сохраним настройки
								SharedPreferences.Editor ed = prefs.edit();
								// fm871 is committed false only on dismissal, so the intro shows
								// on every resume until the button is pressed.
								ed.putBoolean("fm871", false);
								ed.commit();	
								dialog.cancel();
 								}
							}
						);
			
				alert = builder.create();
				alert.show();
				}

			// Rebuild rule: a matching answer goes to GreenTask; otherwise card_now false goes to
			// CardTask and card_now true to RedTask. After a miss RedTask sets card_now, so a
			// restart shows the wrong-answer view again, and after the card it shows the card.
			if (flag == true)
				{		
				if (CheckAnswer() == true)
					GreenTask();
					else
					{
					if (card_now == false)
						{
					 	CardTask();
						}
						else
						{						
						RedTask();
						}
					}
				}

			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}

		// Событие
		super.onResume();
		}
	
	// Всплывающее меню
	private void showPopupMenu(View v)
		{
		// Popup menu shown from the header menu icon on newer platforms; its items map to the same
		// actions as the options menu.
		PopupMenu popupMenu = new PopupMenu(this, v);
		
		popupMenu.getMenuInflater().inflate(R.menu.popupsection, popupMenu.getMenu());
		
		popupMenu.setOnMenuItemClickListener(
			new PopupMenu.OnMenuItemClickListener()
				{		 
				public boolean onMenuItemClick(MenuItem item)
					{
					// Unknown items return false so the menu can handle them further.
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
							Restart();
							return true;
						case R.id.menu5:
							finish();
							return true;
						default:
							break;
						}
						
					return false;
					}
				}
			);
		
		popupMenu.setOnDismissListener(
			new PopupMenu.OnDismissListener()
				{
				@Override
				public void onDismiss(PopupMenu menu)
					{
					// Ничего не происходит
					}
				}
			);
		
		popupMenu.show();
		}
	
	// Показ сообщений
	public void showMessageOK(String message)
		{
		// One-button information dialog; it is stored in alert like the other dialogs so onPause
		// and onDestroy can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.message36))			    
			.setMessage(message)
			.setCancelable(false)		   
			.setNegativeButton(getString(R.string.message37),
				new DialogInterface.OnClickListener()
					{
					public void onClick(DialogInterface dialog, int id)
						{
						dialog.cancel();
						}
					}
				);
		
		alert = builder.create();
		alert.show();
		}
	
	/**
	 * Older platforms without the popup menu reach the same actions through this options menu,
	 * opened from onClick.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		// Раздуваем меню; это добавляет элементы на панель действий, если она присутствует.
		getMenuInflater().inflate(R.menu.section, menu);
		
		return true;
		}

	// Коды выбора
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		try
			{
			switch (item.getItemId())
				{
				case R.id.action_settings:
					StartSettings();
					return true;
				case R.id.action_help:
					StartHelp();
					return true;
				case R.id.action_goodtts:
					StartGoodTTS();
					return true;					
				case R.id.action_quit:
					finish();
					return true;
				case R.id.action_restart:
					Restart();
					return true;
				}
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
						
		// Событие по умолчанию			
		return super.onOptionsItemSelected(item);
		}
	
	/**
	 * Builds a random result message wrapped in a theme colour tag: game_oc 1 picks one of nine
	 * praises in gold, and any other value one of six hint-coloured consolations. The opening tag
	 * is also left in tmpText. Any exception yields an empty string, which tvPhrase1 then shows as
	 * blank.
	 */
	String GameMessage(int game_oc)
		{
		try
			{
			String messages = "";
						
			if (game_oc == 1)
				{
				if (dark == true)
					tmpText = "<font color=\"" + getResources().getColor(R.color.GoldNight) + "\">";
					else
					tmpText = "<font color=\"" + getResources().getColor(R.color.GoldDay) + "\">";					
				
				// nextInt(9) gives 0 to 8, so each value has its own case and the default branch
				// is never taken.
				switch (rand.nextInt(9))
					{
					case 0:
						return tmpText + getString(R.string.gamemessage1) + "</font>";
					case 1:
						return tmpText + getString(R.string.gamemessage2) + "</font>";
					case 2:
						return tmpText + getString(R.string.gamemessage3) + "</font>";
					case 3:
						return tmpText + getString(R.string.gamemessage4) + "</font>";
					case 4:
						return tmpText + getString(R.string.gamemessage5) + "</font>";
					case 5:
						return tmpText + getString(R.string.gamemessage6) + "</font>";
					case 6:
						return tmpText + getString(R.string.gamemessage7) + "</font>";
					case 7:
						return tmpText + getString(R.string.gamemessage8) + "</font>";
					case 8:
						return tmpText + getString(R.string.gamemessage9) + "</font>";
					default:
						return tmpText + getString(R.string.gamemessage1) + "</font>";
					}
				}
				else
				{
				if (dark == true)
					tmpText = "<font color=\"" + getResources().getColor(R.color.HintTxtColorNight) + "\">";
					else
					tmpText = "<font color=\"" + getResources().getColor(R.color.HintTxtColorDay) + "\">";					
				
				// Case 0 stores into messages and breaks to the return after the switch; every
				// other case returns directly, with the same result shape.
				switch (rand.nextInt(6))
					{
					case 0:
						messages = tmpText + getString(R.string.gamemessage21) + "</font>";
						break;
					case 1:
						return tmpText + getString(R.string.gamemessage22) + "</font>";
					case 2:
						return tmpText + getString(R.string.gamemessage23) + "</font>";
					case 3:
						return tmpText + getString(R.string.gamemessage24) + "</font>";
					case 4:
						return tmpText + getString(R.string.gamemessage25) + "</font>";
					case 5:
						return tmpText + getString(R.string.gamemessage26) + "</font>";
					default:
						return tmpText + getString(R.string.gamemessage21) + "</font>";
					}
						
				return messages;				
				}

			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return "";
			}
		}
	
	/**
	 * Opens the preferences screen, passing a flag string under a TAG-prefixed key; its return
	 * arrives as PREF_WORK.
	 */
	void StartSettings()
		{
		try
			{
			Intent I = new Intent(GameBasis.this, Prefs.class);	
			I.putExtra(getString(R.string.TAG) + "PREF_FLAG", "5");
			startActivityForResult(I, PREF_WORK);			
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}	
	
	/**
	 * Opens help with its flag extra; no result is expected, so plain startActivity is enough.
	 */
	void StartHelp()
		{
		try
			{
			Intent I = new Intent(GameBasis.this, Help.class);
			I.putExtra(getString(R.string.TAG) + "HELP_FLAG", "87");
			startActivity(I);			
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}	
	
	/**
	 * Opens the speech setup screen; a GOODTTS_FLAG of 2 in its result makes onActivityResult
	 * recreate this activity.
	 */
	void StartGoodTTS()
		{
		try
			{
			Intent I = new Intent(GameBasis.this, GoodTTS.class);
			I.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
			startActivityForResult(I, GOODTTS_WORK);			
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}	
		
	/**
	 * Picks a random ad and passes its text, url and id; with no ads loaded nextInt throws, the
	 * catch logs it and no ad screen opens.
	 */
	void StartAdv()
		{
		try
			{
			// Выбираем случайный баннер
			randadv = rand.nextInt(AdvTextList.size());
					
			Intent I = new Intent(GameBasis.this, Adv.class);					
			I.putExtra(getString(R.string.TAG) + "ADV_ARG1", AdvTextList.get(randadv));
			I.putExtra(getString(R.string.TAG) + "ADV_ARG2", AdvUrlList.get(randadv));
			I.putExtra(getString(R.string.TAG) + "ADV_ARG3", AdvIDList.get(randadv));					
			startActivityForResult(I, ADV_WORK);				
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}			
	
	/**
	 * Routes results by request code. Each block is a separate if, and a single try covers them
	 * all, so a failure in one block is logged and skips the rest.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		
		try
			{		
			// Проверка наличия TTS
			if (requestCode == CHECKTTS_WORK)
				{
				// Any result other than CHECK_VOICE_DATA_PASS leaves the fallback engine unset, so
				// RunTTS will check for TTS again next time.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
					TTS2 = new Speaker(this);
					else
					TTS2 = null;
				}
				
			// Возврат из рекламы
			if (requestCode == ADV_WORK)
				{
				// Resets the ad counter on return from the ad screen, unless ads are switched off
				// by the sentinel.
				if (Integer.parseInt(getString(R.string.IADV)) != sentinel)
					adCounter = 1;
				}				
			
			// Действие по завершению
			if (requestCode == END_WORK)
				{
				// Восстановим
				SharedPreferences.Editor ed = prefs.edit();
				// Clears the running mark so a later onCreate does not treat the end screen as
				// open.
				ed.putBoolean("endruning", false);
								
				if (data == null)
					{
					Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");

					return;
					}

				// The end screen reports its choice in a TAG-prefixed FLAG extra.
				tmpText = data.getStringExtra(getString(R.string.TAG) + "FLAG");
			
				if ((tmpText != null) && !tmpText.isEmpty())
					{
					counter = Integer.parseInt(tmpText);
					
					// A value of 2 marks the end screen as seen (fm872 false) and play continues
					// at ENDMAX without reopening it; any other non-empty value closes this screen
					// as well.
					if (counter == 2)
						{
						ed.putBoolean("fm872", false);
					 	}
						else
						{
						finish();	
						}					
					}
					
				// Сохраняем настройки
				ed.commit();
				}
				
			// Распознавание речи
			if (requestCode == 100)
				{
				// Speech result: the first recognised alternative is taken as the answer and
				// checked like a typed one. Unlike the typed path, a match does not speak the
				// phrase, and a miss also shows a hint in tvPrompt, with an extra line when the
				// minimal interface is on.
				if (resultCode == RESULT_OK)
					{
					if (null != data)
						{						
						// Текст найден успешно
						ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						
						// Вводим ответ
						ansr = result.get(0);
						
						// Записываем данные
						WriteConfig();
							
						// State is saved before the check, as on the typed path, so the heard
						// answer survives a restart.
						if (CheckAnswer() == true)
							{							
							// Добавим очки
							if (game7addscore == true)
								game7score++;

							if (game7score > 1000000)
								game7score = 1;
							
							// Объявляем результаты
							prompt = GameMessage(1);							
							tvPhrase1.setText(Html.fromHtml(prompt));							
							// Воспроизводим звук ответа
							PlaySound(1);
							GreenTask();
							}
							else
							{
							// Запрещаем добавлять очки
							game7addscore = false;
							
							// Объявляем результаты
							prompt = GameMessage(2);
							
							// Theme colour for the hint text; GameMessage above already set
							// tmpText, and this overwrites it.
							if (dark == true)
								tmpText = "<font color=\"" + getResources().getColor(R.color.HintTxtColorNight) + "\">";
								else
								tmpText = "<font color=\"" + getResources().getColor(R.color.HintTxtColorDay) + "\">";	
							
							tvPhrase1.setText(Html.fromHtml(prompt));
							
							// With the minimal interface on, the extra line in the hint is
							// message102, the same one-time hint CardTask and GreenTask show.
							if (mininterface == true)
								tvPrompt.setText(Html.fromHtml(tmpText
									+ getString(R.string.message76) + "</font><br><br>" + getString(R.string.message102)));
								else
								tvPrompt.setText(Html.fromHtml(tmpText
									+ getString(R.string.message76) + "</font>"));
									
							tvPrompt.setVisibility(View.VISIBLE);							
							// Воспроизводим звук ответа
							PlaySound(2);
							RunTTS(Phrase1.get(wordIndex));
							RedTask();
							}						
						}
					}					
				}
				
			// Настройки
			if (requestCode == PREF_WORK)
				{
				// Rereads the minimal-interface choice after settings. Turning it on hides the
				// navigation row at once; turning it off shows the row only at the next result
				// view.
				if (prefs.getBoolean("mininterface", false) == true)
					mininterface = true;
					else
					mininterface = false;			
			
				if (mininterface == true)
					{
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);					
					}
				}
			
			if (requestCode == PREF_WORK)
				{
				if (flag == true)
					{
					}				
				}
			
			// Перезапуск GoodTTS
			if (requestCode == GOODTTS_WORK)
				{
				// Data can be null when the screen closes without setting a result; nothing is
				// done then.
				if (data == null)
					{
					Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");

					return;
					}
			
				// Any value other than 2, or no value, leaves this activity as it is.
				tmpText = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");

				if ((tmpText != null) && !tmpText.isEmpty())

					if (Integer.parseInt(tmpText) == 2)
						ReCreate();
				}
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}		
	
	/**
	 * Restarts this activity in place, for use after speech setup changed.
	 */
	void ReCreate()
		{
		try
			{
			// On older platforms the activity is restarted through its own intent, with transition
			// animations suppressed on both finish and start so it looks like a redraw.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
				recreate();
				}
				else
				{
				final Intent intent = getIntent();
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
	
	/**
	 * Confirms, then starts the game over: level 1, score 0, result and scoring flags reset, fm872
	 * set so the end screen can show again, phrases reloaded, a new question drawn and the layout
	 * returned to input state, then saved. The media player is released even if the player
	 * cancels.
	 */
	void Restart()
		{
		try
			{
			// Освобождаем медиаплеер
			releaseMP();
			// Выводим диалог с сообщением
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(getString(R.string.message105))		    
				.setTitle(getString(R.string.message4))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.message6),
					new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int id)
							{
							// These resets must come before SetQuestion and ShowResults, which
							// read the level and the score.
							game7level = 1;
							game7score = 0;
							flag = false;
							card_now = false;
							game7addscore = true;
							
							// Сохраним настройки
							SharedPreferences.Editor ed = prefs.edit();
							// Setting fm872 true lets TheEnd and FlagTask open the end screen
							// again on this run.
							ed.putBoolean("fm872", true);						
							ed.commit();
							
							// ReadWords has to run first, since SetQuestion and ShowQuestion index
							// the lists it fills.
							ReadWords();
							SetQuestion();
							ShowQuestion();
							ShowResults();
							SetClickable(2);
							ansr = "";
							etAnswer.setText("");
							tvAnswer1.setText("");
							tvAnswer2.setText("");
							tvPhrase1.setText("");
							tvAnswer1.setVisibility(View.INVISIBLE);
							tvAnswer1.setVisibility(View.GONE);
							tvAnswer2.setVisibility(View.INVISIBLE);
							tvAnswer2.setVisibility(View.GONE);
							tvPhrase1.setVisibility(View.INVISIBLE);
							tvPhrase1.setVisibility(View.GONE);
							tvPhrase2.setText("");
							tvPhrase2.setVisibility(View.INVISIBLE);
							tvPhrase2.setVisibility(View.GONE);
							tvPrompt.setVisibility(View.INVISIBLE);
							tvPrompt.setVisibility(View.GONE);
							ivCard.setVisibility(View.INVISIBLE);
							ivCard.setVisibility(View.GONE);
							trNav.setVisibility(View.INVISIBLE);
							trNav.setVisibility(View.GONE);
							trEnter.setVisibility(View.VISIBLE);
							// Записываем данные
							WriteConfig();
							dialog.cancel();
							}
						}
					)
				.setNegativeButton(getString(R.string.message7),
					new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int id)
							{
							dialog.cancel();
							}
						}
					);
	
			alert = builder.create();
			alert.show();
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);	
			}
		}	
	
	/**
	 * Offers to reveal the answer. On yes the correct phrase goes into ansr and is shown green in
	 * tvAnswer2, flag is set and card_now cleared. The next tap then reaches FlagTask, where
	 * CheckAnswer compares the phrase with itself, sees a match and moves on without a point,
	 * since none is added here.
	 */
	void TestEnough()
		{
		try
			{
			// Освобождаем медиаплеер
			releaseMP();
			// Останавливаем речь
			StopTTS();
			// Выводим диалог с сообщением
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(getString(R.string.message74))		    
				.setTitle(getString(R.string.message4))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.message6),
					new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int id)
							{
							// Выводим ответ
							prompt = "...";
							tvPhrase1.setText(Html.fromHtml(prompt));
							SetClickable(1);
							SetSize();
							// Result state with card_now false, so the topic card is skipped for a
							// revealed answer.
							flag = true;
							card_now = false;						
							trEnter.setVisibility(View.GONE);
							etAnswer.setVisibility(View.GONE);
							tvCheck.setVisibility(View.GONE);
							// Storing the correct phrase as the answer is what lets FlagTask treat
							// this phrase as done.
							ansr = Phrase1.get(wordIndex);
							tvAnswer2.setText(Html.fromHtml(greenOpen + "<b>" + ansr + "</b></font>"));
							// Показываем счёт
							ShowResults();
							// Записываем данные
							WriteConfig();
							dialog.cancel();
							}
						}
					)
				.setNegativeButton(getString(R.string.message7),
					new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int id)
							{
							dialog.cancel();
							}
						}
					);
	
			alert = builder.create();
			alert.show();
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);	
			}			
		}
	
	/**
	 * Give-up: blocks scoring for this phrase, enters result state and shows the topic card at
	 * once. CardTask clears card_now again, so the next tap goes to FlagTask. There the stored
	 * answer still fails the check, so the same phrase returns with the entry cleared.
	 */
	void TestEnough2()
		{
		try
			{
			// Освобождаем медиаплеер
			releaseMP();
			// Останавливаем речь
			StopTTS();	
			game7addscore = false;
			SetClickable(1);
			SetSize();
			flag = true;
			// Set true only for CardTask, which clears it again straight away.
			card_now = true;
			CardTask();
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);	
			}			
		}
	
	/**
	 * Mode 1 makes the result views and rows clickable, so a tap anywhere reaches onClick in
	 * result state; mode 2 turns them off during input. Mode 2 leaves trPhrase as it is, and any
	 * other value changes nothing.
	 */
	void SetClickable(int sclt)
		{
		// Установка кликабельности объектов
		switch (sclt)
			{
			case 1:
				tvZag.setClickable(true);
				tvQuestion.setClickable(true);
				tvAnswer1.setClickable(true);
				tvAnswer2.setClickable(true);
				tvPhrase1.setClickable(true);
				tvPhrase2.setClickable(true);
				tvPrompt.setClickable(true);			
				trHeader.setClickable(true);
				trQuestion.setClickable(true);			
				trPhrase.setClickable(true);
				trEnter.setClickable(true);
				break;
			case 2:
				tvZag.setClickable(false);
				tvQuestion.setClickable(false);
				tvAnswer1.setClickable(false);
				tvAnswer2.setClickable(false);
				tvPhrase1.setClickable(false);
				tvPhrase2.setClickable(false);
				tvPrompt.setClickable(false);				
				trHeader.setClickable(false);
				trQuestion.setClickable(false);			
				trEnter.setClickable(false);
				break;
			default:
				break;
			}
		}

	// Отключение звуков при нажатии
	void SetSound()
		{
		// Turns off the system click sound on every tappable view, so only the game's own sounds
		// play.
		try
			{	
			tvZag.setSoundEffectsEnabled(false);
			tvQuestion.setSoundEffectsEnabled(false);
			tvAnswer1.setSoundEffectsEnabled(false);
			tvAnswer2.setSoundEffectsEnabled(false);
			tvPhrase1.setSoundEffectsEnabled(false);
			tvPhrase2.setSoundEffectsEnabled(false);
			tvPrompt.setSoundEffectsEnabled(false);
			tvCheck.setSoundEffectsEnabled(false);
			tvNext.setSoundEffectsEnabled(false);
			tvGiveUp.setSoundEffectsEnabled(false);
			etAnswer.setSoundEffectsEnabled(false);
			trHeader.setSoundEffectsEnabled(false);
			trQuestion.setSoundEffectsEnabled(false);
			trPhrase.setSoundEffectsEnabled(false);
			trEnter.setSoundEffectsEnabled(false);
			ll1.setSoundEffectsEnabled(false);
			ll3.setSoundEffectsEnabled(false);
			ll7.setSoundEffectsEnabled(false);			
			ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
			ivHelp.setSoundEffectsEnabled(false);
			ivPron.setSoundEffectsEnabled(false);
			ivMicrophone.setSoundEffectsEnabled(false);
			tvKeyboard.setSoundEffectsEnabled(false);
			}
			catch(Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}
	
	// Смена цветов
	void SetColor()
		{
		// Applies day or night colours from resources to every row, text view and icon background,
		// and swaps the card image. onResume calls it on every return, so a theme change made in
		// settings takes effect then.
		try
			{
			if (dark == true)
				{
				// Фон заголовка
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				// Цвет текста в заголовке
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				// Фон секции вопроса
				trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				// Фон секции фразы
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));				
				// Фон панели навигации
				trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));				
				// Фон секции ввода ответа
				trEnter.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));								
				// Цвет текста
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));				
				tvPhrase1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				tvPhrase2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));				
				tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorNight));				
				tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorNight));	
				tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
				tvGiveUp.setTextColor(getResources().getColor(R.color.NextTxtColorNight));	
				tvGiveUp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				tvKeyboard.setTextColor(getResources().getColor(R.color.NextTxtColorNight));	
				tvKeyboard.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
				etAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				etAnswer.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				tvCheck.setTextColor(getResources().getColor(R.color.MainTxtColorNight));	
				tvCheck.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				ivCard.setImageResource(R.drawable.ic_card_dark);
				ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
				ivMicrophone.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
				}
				else
				{
				// Фон заголовка
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				// Цвет текста в заголовке
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));				
				// Фон секции вопроса
				trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				// Фон секции фразы
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));								
				// Фон панели навигации
				trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				// Фон секции ввода ответа
				trEnter.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));								
				// для заднего фона
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));				
				// Цвет текста
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));				
				tvPhrase1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvPhrase2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));					
				tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
				etAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				etAnswer.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				tvCheck.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvCheck.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorDay));	
				tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
				tvGiveUp.setTextColor(getResources().getColor(R.color.NextTxtColorDay));	
				tvGiveUp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				tvKeyboard.setTextColor(getResources().getColor(R.color.NextTxtColorDay));	
				tvKeyboard.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
				ivCard.setImageResource(R.drawable.ic_card_light);
				ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
				ivMicrophone.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
				}			
			}
			catch(Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}
	
	/**
	 * Sets all text sizes and paddings from a base size mydp derived from the screen height, then
	 * scales it by the font preference. Portrait uses 3.8% of the height in dp and landscape 5.3%,
	 * each minus a correction when the height differs from 800 or 480 px. Because it calls
	 * CheckAnswer it also rebuilds ansr_html and the colour tags.
	 */
	void SetSize()
		{
		// Размеры
		try
			{
			// Для безопасности
			if ((prefs_font_size <0) || (prefs_font_size > 1000))
				prefs_font_size = 100;
				
			// Медиана
			float median;
			// Определяем размер экрана		
			Display display = getWindowManager().getDefaultDisplay();
			// Display metrics give the raw pixel height and density used by every formula below.
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			if (Landscape() == false)
				{
				// Портретная ориентация
				
				// Сдвиг для экранов с другим разрешением
				if (metrics.heightPixels != 800)
					{
					// Correction grows with the height: height/800×0.0025, rounded half-up to
					// three places. Example: 1600 px gives 0.005, so the factor is 0.038−0.005 =
					// 0.033.
					median = (float)metrics.heightPixels / 800f * 0.0025f;
					median = new BigDecimal(median).setScale(3, RoundingMode.HALF_UP).floatValue();													
					// The integer part is evaluated left to right in int, so the height in dp is
					// truncated. Example: 1600×160/320 = 800, then 800×0.033 = 26.4, which the
					// rounding below turns into 26.
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (0.038f - median);
					}
					else
					{
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * 0.038f;					
					}					
				} else 
				{			
				// Ландшафтная ориентация
				
				// Сдвиг для экранов с другим разрешением
				if (metrics.heightPixels != 480)
					{
					median = (float)metrics.heightPixels / 480f * 0.0025f;
					// Landscape uses the same scheme against 480 px. Example: 960 px gives a
					// correction of 0.005 and a factor of 0.048.
					median = new BigDecimal(median).setScale(3, RoundingMode.HALF_UP).floatValue();													
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * (0.053f - median);					
					} else
					{									
					mydp = metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi * 0.053f;
					}
				}

			// Округляем корректно
			mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
						
			// Вычисляем пропорцию
			mydp *= ((float)prefs_font_size / 100f); 
			
			// Portrait sizes are cut a further 3%. Example: 26 at 100% becomes 25.22.
			if (Landscape() == false)
				mydp *= 0.97f;
			
			// Derived sizes, truncated to int. From 25.22: 1.2× gives 30, 0.2× gives 5, 0.9× gives
			// 22, 0.6× gives 15 and 0.3× gives 7.
			int bpt4 = (int)(mydp * 1.2f);
			int bpt1 = (int)(mydp * 0.2f);
			int pt35 = (int)(mydp * 0.9f);
			int pt2 = (int)(mydp * 0.6f);
			int mpt2 = (int)(mydp * 0.3f);					
							
			int pt0 = (int)(mydp);					
			// Portrait button height is a tenth of the screen height, e.g. 160 px for 1600.
			int h = (int)((float)metrics.heightPixels / 10f);
				
			if (Landscape() == true)
				{
				// The landscape margin comes from a dimension resource, not from mydp.
				int mar;
				// Альбомная ориентация								
				mar = (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
										
				ivBack.setPadding(mar, 0, mar, 0);		
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pt35);
				tvZag.setPadding(0, mpt2, 0, mpt2);
				ivMenu.setPadding(mar, 0, mar, 0);			
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvQuestion.setPadding(mar, 0, mar, 0);
				trQuestion.setPadding(0, mar, 0, mar);
				tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer1.setPadding(mar, 0, mar, 0);
				tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer2.setPadding(mar, mar, mar, 0);
				
				// After a match, tvPhrase1 holds the praise, so it is drawn at bpt1×8 instead of
				// mydp. With bpt1 = 5 that is 40 dp against 25.22.
				if (CheckAnswer() == true)
					tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bpt1 * 8);
					else
					tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);					
				
				tvPhrase1.setPadding(mar, mar, mar, mar);
				tvPhrase2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);				
				tvPhrase2.setPadding(mar, 0, mar, (int)getResources().getDimension(R.dimen.gvPadB));
				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pt2);				
				tvPrompt.setPadding(mar, mar, mar, mar * 3);
				etAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);					
				tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvCheck.setPadding(mar, pt2, mar, pt2);				
				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvNext.setPadding(bpt4, 0, bpt4, 0);
				// Landscape buttons are a seventh of the screen height tall.
				tvNext.setHeight(metrics.heightPixels / 7);
				tvGiveUp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvGiveUp.setPadding(bpt4, 0, bpt4, 0);
				tvGiveUp.setHeight(metrics.heightPixels / 7);
				tvKeyboard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvKeyboard.setPadding(bpt4, 0, bpt4, 0);
				tvKeyboard.setHeight(metrics.heightPixels / 7);
				ivHelp.setPadding(bpt4, 0, bpt4, 0);
				ivPron.setPadding(bpt4, 0, bpt4, 0);
				ivMicrophone.setPadding(bpt4, 0, bpt4, 0);											
				}
				else
				{
				// Портретная ориентация
				
				// Определяем отступ
				int mar;
				// The portrait margin comes from its own dimension resource.
				mar = (int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				
				// Размеры для портретной ориентации
				ivBack.setPadding(mar, 0, mar, 0);		
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pt35);
				tvZag.setPadding(0, mpt2, 0, mpt2);
				ivMenu.setPadding(mar, 0, mar, 0);			
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvQuestion.setPadding(mar, 0, mar, 0);
				trQuestion.setPadding(0, (int)getResources().getDimension(R.dimen.gvPadB), 0, mar);
				tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer1.setPadding(mar, 0, mar, 0);
				tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer2.setPadding(mar, mar, mar, 0);
				
				if (CheckAnswer() == true)
					tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bpt1 * 8);
					else
					tvPhrase1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);					
				
				tvPhrase1.setPadding(mar, mar, mar, mar);				
				tvPhrase2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);					
				tvPhrase2.setPadding(mar, 0, mar, (int)getResources().getDimension(R.dimen.gvPadB));					
				// Portrait prompt size is bpt4−bpt1−mpt2, e.g. 30−5−7 = 18 dp.
				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bpt4 - bpt1 - mpt2);				
				tvPrompt.setPadding(mar, mar, mar, mar * 4);
				etAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);					
				tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvCheck.setPadding(mar, pt2, mar, pt2);											
				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvNext.setPadding(pt0, 0, pt0, 0);
				tvNext.setHeight(h);
				tvGiveUp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvGiveUp.setPadding(pt0, 0, pt0, 0);
				tvGiveUp.setHeight(h);
				tvKeyboard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvKeyboard.setPadding(pt0, 0, pt0, 0);
				tvKeyboard.setHeight(h);
				ivHelp.setPadding(pt0, 0, pt0, 0);
				ivPron.setPadding(pt0, 0, pt0, 0);
				ivMicrophone.setPadding(pt0, 0, pt0, 0);							
				}									
		}
			catch(Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}	
	
	/**
	 * Stops speech and sound, dismisses any open dialog so its window does not leak, and saves the
	 * entry field's current text as the answer so a half-typed reply survives.
	 */
	@Override
	protected void onPause()
		{
		try
			{
			StopTTS();
			// Освобождаем медиаплеер
			releaseMP();								
			// Закрываем окно сообщения,
			// предотвращая утечку окна			
			if (alert != null)
				{
				alert.dismiss();
				}
			
			// The text is taken from the field, not from ansr, so typing not yet checked is saved
			// too.
			ansr = etAnswer.getText().toString();
			ansr = ansr.trim();
			// Записываем данные
			WriteConfig();
			
			// Событие
			super.onPause();
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}				
		}
	
	/**
	 * Shared click handler. Help and pronounce always act, and back and menu return early. Any
	 * other tap acts only in result state: with card_now set it shows the card, otherwise it runs
	 * FlagTask. Without the minimal interface only the Next button advances; with it, any
	 * clickable view does.
	 */
	@Override
	public void onClick(View v)
		{
		try
			{		
			// Отсекаем слишком частые касания
			long now = new Date().getTime();
			
			// The one-second guard applies only in result state with the minimal interface on.
			// Example: a tap 600 ms after the last accepted one is dropped, and since last_tap is
			// not updated then, the window counts from the accepted tap.
			if (flag == true)
				{				
				if (mininterface == true)
					{
					if ((now - last_tap) < 1000)
						return;
					}
				}
				
			// Every tap that passes the guard is recorded, including taps in input state.
			last_tap = now;
				
			if (v.getId() == R.id.imageHelp)
				{
				// Анимация
				ripple = 1;
				rippletask = new GameBasis.RippleTask();
				rippletask.execute();						
				
				StartHelp();
				}	
			
			// Speech is stopped first so the current phrase is not queued behind earlier speech.
			if (v.getId() == R.id.imagePron)
				{
				// Анимация
				ripple = 2;
				rippletask = new GameBasis.RippleTask();
				rippletask.execute();	
				
				StopTTS();
				RunTTS(Phrase1.get(wordIndex));
				}
								
			// Нажатие по иконке Назад
			if (v.getId() == R.id.imageBack)
				{
				finish();
				return;
				}
				
			// Нажатие по иконке меню
			if (v.getId() == R.id.imageMenu)
				{				
				// Newer platforms get the popup menu anchored to the icon; older ones open the
				// options menu.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
					// Всплывающее меню
					showPopupMenu(v);
					}
					else
					{		
					openOptionsMenu();
					}
						
				return;
				}
				
			// card_now is checked before flag, so after a wrong answer the first tap shows the
			// card and only a later tap reaches FlagTask.
			if (card_now == true)
				{
				if (mininterface == false)
					{
					if (v.getId() == R.id.TextViewNext)
						{
						// Анимация
						ripple = 3;
						rippletask = new GameBasis.RippleTask();
						rippletask.execute();						
						
						CardTask();
						}
					}
					else
					{
					CardTask();
					}
				} else if (flag == true)
				{
				if (mininterface == false)
					{
					if (v.getId() == R.id.TextViewNext)
						{
						// Анимация
						ripple = 3;
						rippletask = new GameBasis.RippleTask();
						rippletask.execute();				
						
						FlagTask();								
						}
					}
					else
					{
					FlagTask();								
					}
				}
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}		

	// Переход к следующему вопросу
	void FlagTask()
		{
		// Leaves the result state. On a match it either opens the end screen at ENDMAX if not yet
		// seen, staying in result state, or counts toward the next ad, updates the level, draws a
		// new phrase and resets the layout. On a miss the same phrase is shown again with the
		// entry cleared and the sizes refreshed.
		try
			{
			if (CheckAnswer() == true)
				{
				// Конечный баланс
				if ((game7score == ENDMAX)
					&& (prefs.getBoolean("fm872", true) == true))
					{
					TheEnd();
					}
					else
					{							
					flag = false;
					SetClickable(2);
					
					// Example with IADV 5: when FlagTask runs at adCounter 5 or 10 the ad screen
					// opens; SetQuestion below then adds one, and the return from the ad sets it
					// back to 1.
					if (Integer.parseInt(getString(R.string.IADV)) != sentinel)
						{
						if (adCounter % Integer.parseInt(getString(R.string.IADV)) == 0)
							{
							StartAdv();
							}
						}
				
					// Меняем уровни
					if (game7score == EM1)											
						game7level = 2;										
					// Levels change only on an exact score match, which a one-point step reaches
					// on the way up; later questions at the same score just set the same level
					// again.
					if (game7score == EM2)					
						game7level = 3;																
					if (game7score == ENDMAX)					
						game7level = 99;
																		
					// SetQuestion picks the index and clears the answer; ShowQuestion then shows
					// it.
					SetQuestion();
					ShowQuestion();
					tvAnswer1.setText("");
					tvAnswer2.setText("");
					tvPhrase1.setText("");
					tvAnswer1.setVisibility(View.INVISIBLE);
					tvAnswer1.setVisibility(View.GONE);
					tvAnswer2.setVisibility(View.INVISIBLE);
					tvAnswer2.setVisibility(View.GONE);
					tvPhrase1.setVisibility(View.INVISIBLE);
					tvPhrase1.setVisibility(View.GONE);
					tvPhrase2.setText("");					
					tvPhrase2.setVisibility(View.INVISIBLE);
					tvPhrase2.setVisibility(View.GONE);
					tvPrompt.setVisibility(View.INVISIBLE);
					tvPrompt.setVisibility(View.GONE);
					ivCard.setVisibility(View.INVISIBLE);
					ivCard.setVisibility(View.GONE);
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);					
					trEnter.setVisibility(View.VISIBLE);								
				}
				}
				else
				{
				// No new phrase is drawn: wordIndex stays, so the player answers the same
				// translation again.
				flag = false;
				SetClickable(2);
				// Новый шрифт
				SetSize();
				ShowQuestion();
				ansr = "";
				etAnswer.setText("");	
				tvAnswer1.setText("");
				tvAnswer2.setText("");
				tvPhrase1.setText("");
				tvAnswer1.setVisibility(View.INVISIBLE);
				tvAnswer1.setVisibility(View.GONE);
				tvAnswer2.setVisibility(View.INVISIBLE);
				tvAnswer2.setVisibility(View.GONE);
				tvPhrase1.setVisibility(View.INVISIBLE);
				tvPhrase1.setVisibility(View.GONE);
				tvPhrase2.setText("");					
				tvPhrase2.setVisibility(View.INVISIBLE);
				tvPhrase2.setVisibility(View.GONE);
				tvPrompt.setVisibility(View.INVISIBLE);
				tvPrompt.setVisibility(View.GONE);
				ivCard.setVisibility(View.INVISIBLE);
				ivCard.setVisibility(View.GONE);
				trNav.setVisibility(View.INVISIBLE);
				trNav.setVisibility(View.GONE);
				trEnter.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}

	private void promptSpeechInput()
		{
		// Requests free-form recognition in German. A device with no recognizer gets a short
		// toast, and the entry stays hidden until the keyboard control is tapped.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
			RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		
		// Язык распознавания
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "de");		
		// The current translation is shown as the on-screen prompt of the recognizer.
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, Phrase2.get(wordIndex));
			    
		try 
			{
			startActivityForResult(intent, 100);
			} catch (ActivityNotFoundException a)
			{
			Toast.makeText(getApplicationContext(),
				getString(R.string.speech_not_supported),
				Toast.LENGTH_SHORT).show();
			}
		}
	
	/**
	 * Opens the end screen while fm872 is true, passing the section title with the score in
	 * brackets.
	 */
	void TheEnd()
		{
		try
			{				
			// fm872 false means the player already chose to carry on, so nothing opens.
			if (prefs.getBoolean("fm872", true) == true)
				{
				// Задаем начальное действие
				Intent I = new Intent(GameBasis.this, End.class);
				I.putExtra(getString(R.string.TAG) + "FLAG", "8");
				I.putExtra(getString(R.string.TAG) + "NAME_DIC",
					getString(R.string.sectionmessage87) + " (" + game7score + ")");
				I.putExtra(getString(R.string.TAG) + "PLUS", "");					
	
				// Сохраним запуск End для блокировки перезапуска
				SharedPreferences.Editor ed = prefs.edit();
				// The running mark is committed before the start, so an onCreate during the end
				// screen closes this screen instead of opening End twice.
				ed.putBoolean("endruning", true);						
				ed.commit();	
	
				startActivityForResult(I, END_WORK);	
				}			
			}
			catch(Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);	
			}				
		}				
	
	/**
	 * True only in landscape; any error, including an unknown orientation, counts as portrait.
	 */
	boolean Landscape()
		{
		try{
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
			return true;
			}
			else
			return false;
			}
			catch(Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			} return false;
		}

	/**
	 * Picks a new phrase. It clears the answer and allows scoring again, then draws random indexes
	 * until GoodChoice accepts one or 50 draws are used; after 50 the last draw is kept even if it
	 * failed. The pick is added to WordsTmp. An empty list makes nextInt throw, which is logged
	 * and leaves wordIndex unchanged.
	 */
	void SetQuestion()
		{
		try
			{
			// Стираем ответ
			ansr = "";
			etAnswer.setText("");			
			
			// Заново разрешаем добавлять очки
			game7addscore = true;
			
			// counter caps the draws, since at some levels every phrase may be tagged out or
			// already asked.
			counter = 0;
			// Подбираем подходящее слово, не более 50 попыток
			do
				{
				counter++;				
				// Определяем случайное слово
				randauth = rand.nextInt(Phrase2.size());
				}
				while (GoodChoice(randauth) != true && counter < 50);
				
				// Only the last draw is kept, whether it was accepted or the draw limit ended the
				// loop.
				wordIndex = randauth;				
										
				// Сохраняем это слово во временном дополнительном словаре
				WordsTmp.add(Phrase2.get(randauth));
				
				// Each question counts toward the next ad unless ads are off.
				if (Integer.parseInt(getString(R.string.IADV)) != sentinel)
					adCounter++;
				
				return;					
			}
			catch (Exception e)
				{
				Log.e(getString(R.string.TAG), "Получено исключение", e);
				}
		}
	
	/**
	 * Accepts an index if its level tag fits game7level and its translation is not yet in
	 * WordsTmp, ignoring case. At level 2 a phrase tagged 3 is rejected and tags 1 and 2 pass. At
	 * levels 1 and 2 a missing or non-numeric tag throws and counts as a rejection.
	 */
	boolean GoodChoice(int index)
		{
		// Задаем проверку
		try
			{
			// Отбор
			if (game7level == 1)
				{
				if (Integer.parseInt(Level.get(index)) != 1)
					return false;
				}						
			
			if (game7level == 2)
				{
				if (Integer.parseInt(Level.get(index)) == 3)
					return false;
				}

			// Сверка с дополнительным словарем
			i = 0;

			// Linear scan of the recent list for every draw.
			while (i < WordsTmp.size())
				{
				if (WordsTmp.get(i).compareToIgnoreCase(Phrase2.get(index)) == 0)
					{
					return false;
					}

				i++;
				}

			// Искомое слово
			return true;
			}
			catch (Exception e)
			{
			// Исключение
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return false;
			}
		}
	
	/**
	 * An index out of range throws; it is logged and the old question text stays.
	 */
	void ShowQuestion()
		{
		// Показываем фразу
		try
			{
				tvQuestion.setText(Phrase2.get(wordIndex));
			}
			catch(Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}		
		}
		
	/**
	 * Compares the answer with Phrase1 word by word, both split on single spaces, and colours each
	 * typed word green if it matches the word at the same place, else red. Extra typed words are
	 * red; missing words fail the check without markup. Example: for "Ich bin müde", "ich bin
	 * mude!" is all green and true, while "ich bin" fails because only two of three words are
	 * there.
	 */
	boolean CheckAnswer()
		{
		// Проверяем ответ
		try
			{					
			String rightPhrase = "";
			// Результат
			boolean good = true;
			// Стираем html
			ansr_html = "";
			
			// Не проверяем пустой ответ
			if (ansr.isEmpty() == true)
				{
				return false;
				}
			
			// The colour tags are rebuilt on every check, so they follow a theme change.
			if (dark == true)
				greenOpen = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
				else
				greenOpen = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
				
			// Day mode red is a fixed colour value; night red comes from resources.
			if (dark == true)
				redOpen = "<font color=\"" + getResources().getColor(R.color.RedNight) + "\">";
				else
				redOpen = "<font color=\"-65536\">";				
			
			// По пробелу начинаем разбирать ответ
			rightPhrase = Phrase1.get(wordIndex);
			// Splitting on one space means a double space yields an empty word. Example: "ich
			// bin" splits into "ich", "" and "bin", so "bin" lands one place too late and fails.
			String[] fras2 = rightPhrase.split(" ");
			// Слова ответа
			String[] str = ansr.split(" ");			
			i = 0;
						
			// Цикл разбора
			while ((i < str.length))
				{
				// Words past the end of the correct phrase are marked red and fail the check.
				if (i < fras2.length)
					{
					// Сравниваем слова без учёта регистра и акцентов
					if (ClearString(fras2[i]).compareToIgnoreCase(ClearString(str[i])) != 0)
						{
						// Добавляем
						ansr_html += redOpen + str[i] + "</font> ";
						// Ошибка
						good = false;
						}
						else
						{
						// Добавляем
						ansr_html += greenOpen + str[i] + "</font> ";
						}
					}
					else
					{
					// Добавляем
					ansr_html += redOpen + str[i] + "</font> ";
					// Ошибка
					good = false;
					}

				i++;
				}
				
			// Fewer typed words than the phrase has is a failure even if every typed word matched.
			if (i < fras2.length)
				good = false;			
			
			// Drops the trailing space left by the last appended word.
			ansr_html = ansr_html.trim();
			
			return good;
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
						
		return false;
		}

	// Очищаем буквы с акцентами
	String ClearString(String word)
		{
		// Normalises a word for comparison: lower-cases it, folds ä, ö and ü to plain vowels and ß
		// to ss, strips anything but ASCII letters, digits and whitespace, and collapses
		// whitespace. Example: "Straße," becomes "strasse". Other accented letters such as é are
		// dropped, not folded.
		try
			{
			word = word.toLowerCase();
			word = word.replaceAll("ä","a");
			word = word.replaceAll("ö","o");			
			word = word.replaceAll("ß","ss");
			word = word.replaceAll("ü","u");			
			// Punctuation is removed here, so a trailing comma, full stop or question mark never
			// makes a word wrong.
			word = word.replaceAll("[^A-Za-z0-9\\s]", "");
			word = word.replaceAll("\\s+", " ").trim();
			return word;									
		}
		catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return word;
		}
	}
	
	// Отключаем скобки в варианте с двумя переводами	
	String DP(String phrase)
		{
		// Cuts a translation at its first "(" for display on the card; "Haus (das)" gives "Haus "
		// with the space kept. Text with no bracket is returned whole.
		try
			{
			if (phrase.contains("("))
				return phrase.substring(0, phrase.indexOf("("));
				else
				return phrase;
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
						
		return phrase;
		}	
	
	/**
	 * The header shows the section title, with the score in brackets only once it is above zero.
	 */
	void ShowResults()
		{
		try
			{
			// Показываем результат
			if (game7score > 0)
				tvZag.setText(getString(R.string.sectionmessage87) + " (" + game7score + ")");
				else
				tvZag.setText(R.string.sectionmessage87);
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}	
	
	/**
	 * Clears the phrase lists and loads them again from the dictionary and the recent-phrase file.
	 * Any Throwable is silently swallowed, leaving the lists partly filled or empty.
	 */
	void ReadWords()
		{
		// Читаем словарь
		try
			{
			Phrase1.clear();
			Phrase2.clear();			
			Prompt.clear();
			Trans.clear();
			ReadDic();
			ReadTmpA();
			}
			// Обработка исключений для защиты приложения от вылетов
			catch (Throwable t)
			{
			}
		}
	
	/**
	 * Walks the bundled dictionary XML and, for each word element, appends its five attributes to
	 * the parallel lists in one step, so one index means one entry in every list. A missing
	 * attribute is stored as null.
	 */
	void ReadDic()
		{
		// Получаем парсер
		try
			{			
			XmlResourceParser _xml = getResources().getXml(R.xml.dicbasis);
			// Ход обработки
			while (_xml.getEventType() != XmlPullParser.END_DOCUMENT)
				{
				// Ищем тэги word
				if (_xml.getEventType() == XmlPullParser.START_TAG &&
					_xml.getName().equals("word"))
					{
					// All five adds must stay together; skipping one would shift that list against
					// the others.
					Phrase1.add(_xml.getAttributeValue(null, "phrase"));
					Phrase2.add(_xml.getAttributeValue(null, "translation"));
					Prompt.add(_xml.getAttributeValue(null, "prompt"));							
					Level.add(_xml.getAttributeValue(null, "level"));
					Trans.add(_xml.getAttributeValue(null, "transcription"));
					}
				// Переход далее в любом случае(чтобы не попасть в бесконечный цикл)
				_xml.next();
				}
			}
			// Обработка исключений для защиты приложения от вылетов
			catch (Throwable t)
			{
			}
		}
	
	/**
	 * Reloads the recent-phrase list from the private file, keeping at most MaxTmpA entries. If
	 * the file does not exist yet, openFileInput throws, the error is swallowed and the list stays
	 * empty.
	 */
	void ReadTmpA()
		{
		// Читаем массив
		try
			{
			// Очистим список
			WordsTmp.clear();					
				
			// A fresh parser reads the file as text through an InputStreamReader.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
	
			// Загружаем готовый массив из предыдущего сеанса
			FileInputStream fis;
					
			// Загружаем из памяти
			fis = openFileInput("game7tmpa.xml");
				
			// Составляем дополнительный массив
			if (fis != null)
				{
				xpp.setInput(new InputStreamReader(fis));
						
				// Ход обработки
				i = 0;
						
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
					{
					// Ищем тэги item_tmp
					if (xpp.getEventType() == XmlPullParser.START_TAG &&
						xpp.getName().equals("item_tmp"))
						{
						// Пока не заполнен
						if (i < MaxTmpA)
							{
						    WordsTmp.add(xpp.getAttributeValue(null, "word1"));
							
							// Увеличиваем счетчик добавленных
							i++;
							}
						}
					// Переход далее в любом случае (чтобы не попасть в бесконечный цикл)
					xpp.next();
					}							
				fis.close();
				}
			}
			// Обработка исключений для защиты приложения от вылетов
			catch (Throwable t)
				{
				}
		}
	
	// Сохранение дополнительного временного массива
	void WriteTmpA()
		{
		// Writes the newest MaxTmpA entries of WordsTmp as item_tmp elements. Example: with 130
		// entries and a cap of 100, writing starts at index 30. Values are HTML-escaped so quotes
		// and ampersands keep the file parseable by ReadTmpA.
		try
			{
			// Подготавливаем список
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("game7tmpa.xml", MODE_PRIVATE)));
			// Начинаем запись
			bw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<tempa>\n");
			// Сохраняем не более MaxTmpA последних слов
			i = WordsTmp.size() - MaxTmpA;
				
			if (i < 0)
				i = 0;
				
			// Ход обработки
			while (i < WordsTmp.size())
				{
				String word = WordsTmp.get(i);
				// Добавляем элемент
				bw.write("<item_tmp\n");
				// Значение атрибута экранируем для XML
				bw.write(" word1" + "=\"" + (word != null ? TextUtils.htmlEncode(word) : word) + "\"/>\n");
				// Следующий
				i++;
				}
				
			// Заканчиваем файл
			bw.write("</tempa>\n");
					
			getFilesDir();
			bw.flush();
			bw.close();
		}
		catch (FileNotFoundException e)
			{
			e.printStackTrace();
		}
		catch (IOException e1)
			{
			e1.printStackTrace();
		}				
	}
	
	/**
	 * Reads the ad list from the private file named by ADVLIST_FNAME; any exception, including a
	 * missing file, falls back to the bundled resource. A missing id is stored as the text null,
	 * so the three lists keep the same length.
	 */
	void ReadAdvList()
		{
		try
			{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			// Загружаем готовый массив
			FileInputStream fis;
	
			// Загружаем из памяти
			fis = openFileInput(getString(R.string.ADVLIST_FNAME));
				
			// Составляем дополнительный массив
			if (fis != null)
				{
				xpp.setInput(new InputStreamReader(fis));					
					
				// Ход обработки
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
					{
					// Ищем тэги adv
					if (xpp.getEventType() == XmlPullParser.START_TAG &&
						xpp.getName().equals("adv"))
						{
						// null на случай ошибки
						if (xpp.getAttributeValue(null, "id") == null)
							AdvIDList.add("null");
							else
							AdvIDList.add(xpp.getAttributeValue(null, "id"));
						
						// Text and url are added even when null, keeping every index aligned with
						// AdvIDList.
						AdvTextList.add(xpp.getAttributeValue(null, "text"));
						
						AdvUrlList.add(xpp.getAttributeValue(null, "url"));									
						}
						// Переход далее в любом случае (чтобы не попасть в бесконечный цикл)
						xpp.next();
					}					
				fis.close();
				}
			}
			// При ошибке читаем список из ресурса
			catch (Exception e)
			{
			ReadAdvListRes();
			}
		}
	
	// Чтение из ресурса
	void ReadAdvListRes()
		{
		// Bundled ad list in the same format, read with the same rules as the file version.
		try
			{
			// Получаем парсер
			XmlResourceParser xml = getResources().getXml(R.xml.advlist);
			
			// Ход обработки
			while (xml.getEventType() != XmlPullParser.END_DOCUMENT)
				{
				// Ищем тэги adv
				if (xml.getEventType() == XmlPullParser.START_TAG &&
					xml.getName().equals("adv"))
					{
					// null на случай ошибки
					if (xml.getAttributeValue(null, "id") == null)
						AdvIDList.add("null");
						else
						AdvIDList.add(xml.getAttributeValue(null, "id"));
						
					AdvTextList.add(xml.getAttributeValue(null, "text"));
						
					AdvUrlList.add(xml.getAttributeValue(null, "url"));									
					}
					// Переход далее в любом случае (чтобы не попасть в бесконечный цикл)
					xml.next();
				}
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}
	
	/**
	 * Saves the whole game state with commit, so it is written before the call returns. It runs
	 * before each answer check and after each change of view. The ad counter is saved only when
	 * ads are on.
	 */
	void WriteConfig()
		{
		try
			{
			SharedPreferences.Editor ed = prefs.edit();
			// Сохраняем состояние игры
			ed.putInt("game7level", game7level);
			ed.putInt("game7score", game7score);
			ed.putString("game7ansr", ansr);
			ed.putBoolean("game7flag", flag);
			ed.putBoolean("game7addscore", game7addscore);
			ed.putBoolean("game7card", card_now);
			ed.putInt("game7i", wordIndex);
			ed.putString("game7prompt", prompt);
			
			// parseInt on IADV runs on every save; a non-numeric resource would throw and be
			// logged before commit.
			if (Integer.parseInt(getString(R.string.IADV)) != sentinel)
				ed.putInt("iA", adCounter);			
			// Сохраняем настройки
			ed.commit();
		}
		catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
				
		}
	
	// Показываем карточку темы
	void CardTask()		
		{
		// Shows the topic card. The question row shows the topic with commas turned into line
		// breaks, and tvAnswer1 lists every entry of that topic as phrase — translation, with the
		// current one in bold. card_now is cleared so the next tap goes to FlagTask, and state is
		// saved.
		try
			{
			// Кликабельность объектов
			SetClickable(1);
			// Новый шрифт
			SetSize();
			// Карточка
			card_now = false;
			// Переключаем видимые объекты
			trEnter.setVisibility(View.GONE);
			etAnswer.setVisibility(View.GONE);
			tvCheck.setVisibility(View.GONE);
			tvAnswer2.setVisibility(View.GONE);
			tvPhrase1.setVisibility(View.GONE);
			tvPhrase2.setVisibility(View.GONE);
			ivCard.setVisibility(View.VISIBLE);		
			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			
			if (mininterface == false)
				trNav.setVisibility(View.VISIBLE);
			
			// Скрываем клавиатуру
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
			// Формируем строку
			tmpText = Prompt.get(wordIndex);
			
			// Landscape uses one break per comma and portrait two, to fit the taller screen.
			if (Landscape() == true)
				tmpText = tmpText.replace(",", "<br>");
				else
				tmpText = tmpText.replace(",", "<br><br>");					

			// The colon marks the topic as a heading for the list below.
			tmpText += ":";
			tvQuestion.setText(Html.fromHtml(tmpText));
			// Формируем список
			tmpText = "";
			// Проходим весь список
			i = 0;
						
			// Ищем одинаковые темы
			while (i < Prompt.size())
				{
				// Если темы одинаковые
				if (Prompt.get(i).compareToIgnoreCase(Prompt.get(wordIndex)) == 0)
					{
					// Текущее слово выделяем жирным
					 if (((Phrase1.get(i) + Phrase2.get(i))
						.compareToIgnoreCase(Phrase1.get(wordIndex) + Phrase2.get(wordIndex))) == 0)
						{
						// The current entry is found by comparing phrase and translation joined,
						// so any duplicate entry with both equal is bolded as well.
						tmpText += "<b>" + Phrase1.get(i) + " — " + DP(Phrase2.get(i)) + "</b><br>";
						}
						else
						{
						tmpText += Phrase1.get(i) + " — " + DP(Phrase2.get(i)) + "<br>";
						}
					}
						
				// Следующий
				i++;
				}					
			
			// The card text is shrunk from mydp, which SetSize has just recomputed.
			if (Landscape() == true)
				{
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(mydp * 0.8f));
				tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(mydp * 0.7f));
				}
				else
				{
				tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(mydp * 0.8f));
				}
						
			tvAnswer1.setVisibility(View.VISIBLE);
			tvAnswer1.setText(Html.fromHtml(tmpText));
			
			// Показ стартового сообщения
			if (prefs.getBoolean("fm873", true) == true && (mininterface == true))
				{
				// Сохраним настройки
				SharedPreferences.Editor ed = prefs.edit();
				// In minimal mode the first card shows a one-time hint, and fm873 is committed
				// false so it never shows again.
				ed.putBoolean("fm873", false);
				ed.commit();			
				
				tvPrompt.setText(getString(R.string.message102));
				tvPrompt.setVisibility(View.VISIBLE);
				}							
			
			// The header is redrawn and the cleared card_now is saved, so a restart does not show
			// the card again.
			ShowResults();
			// Записываем данные
			WriteConfig();
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}			
		}
	
	// Правильный ответ
	void GreenTask()
		{
		// Right-answer view: the correct phrase in green bold, the praise line and the
		// transcription in brackets; the comparison line tvAnswer2 stays hidden. card_now is left
		// as it is, so normally the next tap runs FlagTask.
		try
			{
			// Кликабельность объектов
			SetClickable(1);
			// Новый шрифт
			SetSize();
			// Флаг
			flag = true;				
			// Переключаем видимые объекты
			trEnter.setVisibility(View.GONE);
			etAnswer.setVisibility(View.GONE);
			tvCheck.setVisibility(View.GONE);			
			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			
			if (mininterface == false)
				trNav.setVisibility(View.VISIBLE);
			
			// Скрываем клавиатуру
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
			tvAnswer1.setVisibility(View.VISIBLE);
			tvPhrase1.setVisibility(View.VISIBLE);
			// Transcription is shown in square brackets below the praise.
			tvPhrase2.setText("[" + Trans.get(wordIndex) + "]");
			tvPhrase2.setVisibility(View.VISIBLE);
			// Зеленый цвет
			tvAnswer1.setText(Html.fromHtml(greenOpen + "<b>" + Phrase1.get(wordIndex) + "</b></font>"));
			
			// Показ стартового сообщения
			if (prefs.getBoolean("fm87", true) == true && (mininterface == true))
				{
				// Сохраним настройки
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("fm87", false);
				ed.commit();			
				
				tvPrompt.setText(getString(R.string.message102));
				tvPrompt.setVisibility(View.VISIBLE);
				}			
							
			ShowResults();
			// Записываем данные
			WriteConfig();
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}						
		}	

	// Неправильный ответ
	void RedTask()
		{
		// Wrong-answer view: the correct phrase in bold, the player's words coloured by the last
		// CheckAnswer, the transcription and the consolation line. It relies on ansr_html from
		// that check, so CheckAnswer must run first.
		try
			{
			// Кликабельность объектов
			SetClickable(1);
			// Новый шрифт
			SetSize();
			// Флаг и карта
			flag = true;
			// card_now makes the first tap afterwards show the topic card; only the tap after that
			// reaches FlagTask.
			card_now = true;
			// Переключаем видимые объекты
			trEnter.setVisibility(View.GONE);
			etAnswer.setVisibility(View.GONE);
			tvCheck.setVisibility(View.GONE);
			
			if (mininterface == false)
				trNav.setVisibility(View.VISIBLE);
			
			// Скрываем клавиатуру
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
					
			// Полный ответ
			tvAnswer1.setVisibility(View.VISIBLE);
			tvAnswer2.setVisibility(View.VISIBLE);
			tvPhrase1.setVisibility(View.VISIBLE);
			tvPhrase2.setText("[" + Trans.get(wordIndex) + "]");
			tvPhrase2.setVisibility(View.VISIBLE);
			// Правильная фраза
			tvAnswer1.setText(Html.fromHtml("<b>" + Phrase1.get(wordIndex) + "</b>"));
			// Сравниваем ответы
			tvAnswer2.setText(Html.fromHtml(ansr_html));		
			// Записываем данные
			WriteConfig();			
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}						
		}	
	
	// Воспроизведение речи
	void RunTTS(String ttsText)
		{
		// Speaks text unless quiet is on, pronunciation is off or the text is empty. Dashes, the
		// apostrophe, full stops, !, ? and commas are removed first. Main.mTTS is preferred and
		// queues after speech already playing; TTS2 is the fallback. With neither, checkTTS starts
		// a voice check and nothing is spoken this time.
		try
			{
			if (quiet == true)
				{
				TTS_pause = false;
				return;
				}	
				
			// Every exit resets TTS_pause, so the flag PlaySound sets never outlasts one speech
			// request.
			if ((TextUtils.isEmpty(ttsText) == true) ||
				(pronunciation == false))
				{
				TTS_pause = false;
				return;
				}
			
			// Удаление ненужного
			ttsText = ttsText.replace("—", "");			
			ttsText = ttsText.replace("—", "");
			ttsText = ttsText.replace("–", "");
			ttsText = ttsText.replace("’", "");
			ttsText = ttsText.replace(".", "");
			ttsText = ttsText.replace("!", "");			
			ttsText = ttsText.replace("?", "");			
			ttsText = ttsText.replace(",", "");
						
			// Произносит
			if (Main.mTTS != null)
				Main.mTTS.speak(ttsText, TextToSpeech.QUEUE_ADD, null);
				else if (TTS2 != null)
				TTS2.speak(ttsText);
				else
				{							
				// Проверяем наличие TTS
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
	
	/**
	 * Stops the shared engine held in Main without shutting it down, saves the game and the
	 * recent-phrase file, dismisses any dialog and frees TTS2.
	 */
	@Override
	public void onDestroy()
		{
		// WriteTmpA runs only here, so phrases asked in this run reach the file only when the
		// activity is destroyed.
		if (Main.mTTS != null)
			Main.mTTS.stop();
		// Записываем данные
		WriteConfig();
		// Записываем файл
		WriteTmpA();
		
		// Закрываем окно сообщения,
		// предотвращая утечку окна
		if (alert != null)
			{
			alert.dismiss();
			}
		
		// Освобождаем ресурсы TTS
		if (TTS2 != null)
			TTS2.destroy();
			
		// Освобождаем ресурсы
		super.onDestroy();
		}
		
	/**
	 * Releases and clears the player so PlaySound can make a new one; it does nothing when no
	 * player exists.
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
	
	// Воспроизведение звука
	void PlaySound(int so)
		{		
		// Plays a clip: so 1 a right-answer clip, 2 a wrong-answer clip, 3 the final clip when any
		// effect is chosen. Speech is stopped first so the two do not overlap.
		try
			{
			if (quiet == true)
				return;
				
			// Останавливаем речь
			StopTTS();
					
			// Marks speech as paused while an effect plays; RunTTS clears it again.
			if (sound_effect != 0)
				TTS_pause = true;					
			
			// With effect 5 a clip 1 to 4 is drawn at random, redrawing until it differs from the
			// last one saved for that kind. Example: last right clip 3, so draws of 3 repeat until
			// 1, 2 or 4 comes up, and that is stored.
			if (sound_effect == 5)
				{					
				String lastsound;

				// Задаем начальное
				if (so == 1)
					lastsound = "last_true_sound";
					else
					lastsound = "last_false_sound";
				
				// The last clip defaults to 1 when none is saved, so the first random right clip
				// is never clip 1.
				do
					{
					// Автоматически случайный
					tmpIndex = rand.nextInt(4) + 1;					
					}
					while (tmpIndex == prefs.getInt(lastsound, 1));

				// Восстановим
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt(lastsound, tmpIndex);
				ed.commit();
				}
				else
				tmpIndex = sound_effect;

			// The previous player is released before a new one is made.
			releaseMP();

			// Effects 0 and 6 match no inner case, so answers stay silent though effect 6 still
			// sets TTS_pause.
			switch (so)
				{
				case 1:
					switch (tmpIndex)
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
						default:
							break;
						}
					break;
				case 2:
					switch (tmpIndex)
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
						default:
							break;
						}
					break;
				// The final clip plays for any effect but 0, including 6.
				case 3:						
					if (sound_effect != 0)
						{
						mediaPlayer = MediaPlayer.create(this, R.raw.final1);
						mediaPlayer.start();
						}
					break;
				default:
					break;
			}

			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}
	
	// Проверка наличия TTS on device
	final private void checkTTS()
		{
		// Starts the voice-data check only when an activity to install TTS data resolves;
		// otherwise TTS2 stays null. The result arrives as CHECKTTS_WORK in onActivityResult.
		try
			{
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			
			try
				{
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				
				ResolveInfo resolveInfo =
					getPackageManager().resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
			
				// No installer found means no voice check is started, and RunTTS stays silent.
				if (resolveInfo == null)
					{
					TTS2 = null;
					}
					else
					// Запускаем
					startActivityForResult(checkIntent, CHECKTTS_WORK);
				}
				catch (ActivityNotFoundException e)
				{
				TTS2 = null;
				}
			}
			catch (Exception e)
			{
			Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e);
			}
		}
	
	/**
	 * Stops whichever engine RunTTS would use, with Main.mTTS first.
	 */
	private void StopTTS()
		{
		if (Main.mTTS != null)
			Main.mTTS.stop();
			else if (TTS2 != null)
			TTS2.stop();
		}
	
	/**
	 * Flashes the control chosen by ripple for about 100 ms: onPreExecute paints the flash colour
	 * on the UI thread, doInBackground sleeps off it, and onPostExecute restores the normal colour
	 * and resets ripple.
	 */
	class RippleTask extends AsyncTask<Void, Void, Void>
		{
		@Override
		protected void onPreExecute()
			{
			super.onPreExecute();

			// ripple is read when the task starts; each tap creates a new task.
			switch (ripple)
				{
				case 1:
					if (dark == true)
						ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else
						ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 2:
					if (dark == true)
						ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else
						ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;					
				case 3:
					if (dark == true)
						tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorNight));
					else
						tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorDay));
					break;
				case 4:
					if (dark == true)
						ivMicrophone.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else
						ivMicrophone.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 5:
					if (dark == true)
						tvKeyboard.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else
						tvKeyboard.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;
				case 6:
					if (dark == true)
						tvGiveUp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
					else
						tvGiveUp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
					break;					
				default:
					break;
				}
			}

		@Override
		protected Void doInBackground(Void... params)
			{
			try
				{
				// The sleep runs on a worker thread, so the UI stays responsive during the flash.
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

			// ripple is read again here, so the restore applies to whichever control ripple names
			// at the end.
			switch (ripple)
				{
				case 1:
					if (dark == true)
						ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else
						ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;
				case 2:
					if (dark == true)
						ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else
						ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;					
				case 3:					
					if (dark == true)
						tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
					else
						tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
					break;
				case 4:
					if (dark == true)
						ivMicrophone.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
					else
						ivMicrophone.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
					break;
				case 5:
					if (dark == true)
						tvKeyboard.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
					else
						tvKeyboard.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
					break;					
				case 6:
					if (dark == true)
						tvGiveUp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
					else
						tvGiveUp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
					break;
				default:
					break;
				}
				
			// Reset so no control is left selected between taps.
			ripple = 0;
			}
		}
	
	// Обязательные переопределения
	@Override
	public boolean onTouch(View v, MotionEvent event)
		{
		// False leaves the touch unconsumed, so the phrase row's click still fires.
		return false;
		}
	}
