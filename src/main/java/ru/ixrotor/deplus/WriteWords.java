/*
 * Runs a spelling exercise. For the current word it shows the prompt from column 3 of Words, lays
 * out the shuffled letters of column 0 in a GridView, and lets the user tap them into the answer
 * line until the last letter triggers CheckAnswer. A correct answer raises that word's digit in
 * the score string scr toward 3 and shows green feedback with speech. A wrong one shows red
 * feedback, and FlagTask then keeps the letters already in place and offers the rest again. The
 * attempt is held in the index lists Answer, Letters and EnLog, where 999 marks an empty slot;
 * WriteConfig saves them with the score into the result Intent and tconfig2.xml, so onCreate can
 * resume from either. NextQuote takes the next word from CreateLearnList's list of unlearned
 * words, and TheEnd opens End once every word scores 3.
 */
package ru.ixrotor.deplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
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
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The Activity itself receives clicks from most text views, rows and icons, and touches from the
 * phrase row. The letter grid and several text views have their own anonymous listeners, set up in
 * onCreate.
 */
public class WriteWords extends Activity implements View.OnClickListener, View.OnTouchListener
{
	ImageView ivMenu, ivStar1, ivStar2, ivStar3, ivBack, ivCard, ivHelp, ivPron;
	TextView tvZag, tvQuestion, tvAnswer, tvTrans, tvPhrase, tvPrompt, tvScore, tvNext, tvB;
	TableRow trHeader, trQuote, trPhrase, trAnswers, trStars, trNav;
	LinearLayout ll1, ll3, ll5;
	/**
	 * Rows are words and columns are the attributes read in ReadWordsNew: 0 the word to spell, 1
	 * its transcription, 2 part of speech, 3 the prompt shown as the question, 4 the phrase with
	 * the answer in square brackets, 5 the translated phrase, 6 the phrase transcription. Only the
	 * first maxwords rows are filled; the rest stay null.
	 */
	String[][] Words = new String[2000][7];
	List<Integer> Answer = new ArrayList<Integer>(); // список букв ответа –
														// номера букв слова
														// или 999 для пустых
														// позиций
	List<Integer> Letters = new ArrayList<Integer>(); // перемешанные номера
														// букв слова, 999 –
														// буква уже использована
	List<Integer> EnLog = new ArrayList<Integer>(); // порядок ввода букв в текущей попытке
	/**
	 * q and j are also shared scratch counters, reused by almost every method, including
	 * WriteConfig, ShowAnswer and CheckAnswer. A caller must not rely on their values after
	 * calling another method of this class.
	 */
	int q, j, i; // i – индекс текущего слова
	/**
	 * Number of words in the current dictionary. It limits the rows read into Words and the digits
	 * of scr that are counted.
	 */
	int maxwords;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int CHECKTTS_WORK = 5165;
	private final int GOODTTS_WORK = 2165;
	private static final int PREF_WORK = 122;
	private static final int END_WORK = 322;
	private static final int ADV_WORK = 922;
	int maxletters; // максимальное кол-во букв в слове
	/**
	 * type_dic 0 reads the dictionary from the private file name_dic + ".xml"; 1 to 4 select one
	 * of the bundled XML resources in ReadWordsNew.
	 */
	int pos_wdl, type_dic;
	/**
	 * While true, the grid is hidden and the next accepted tap goes to FlagTask instead of the
	 * letter input.
	 */
	boolean flag = false; // флаг перехода на след. вопрос после верного или
							// неверного ответа
	boolean dark = false; // флаг темной темы оформления
	boolean transcription = true; // показывать транскрипцию
	boolean TTS_pause = false; // флаг необходимости паузы перед чтением
	boolean TTS_phrase = true; // флаг чтения фразы
	boolean final_sound_on = false;
	boolean quiet = false;
	/**
	 * A correct answer adds a star only while this is true. RedTask clears it and NextQuote sets
	 * it, so a word answered wrongly earns no star until the next word is chosen.
	 */
	boolean gstar = false;
	/**
	 * card is the preference that shows a study card for words scored 0. cardnow is true while
	 * that card is on screen, and FlagTask clears it.
	 */
	boolean card = true;
	boolean cardnow = false;
	boolean pronunciation = true;
	/**
	 * When true, used letters are dropped from the grid instead of kept as hidden cells, so tapped
	 * positions must be mapped through GetRealLettersPos.
	 */
	boolean sdvigletters = false;
	/**
	 * When true, the Next row stays hidden, any clickable area advances after a result, and taps
	 * are throttled by last_tap.
	 */
	boolean mininterface = true;
	/**
	 * Number of letters currently placed in the answer. onCreate checks it against the count of
	 * non-999 entries in Answer and restarts the attempt if they differ.
	 */
	int n = 0;

	int percent = 0; // процент знания слов
	/**
	 * Index 0 to 6 taken from the sound-effect preference string. PlaySound and SetSound switch on
	 * it.
	 */
	int sound_effect = 0;
	int randadv, randauth;
	String name_dic = "";
	/**
	 * Shared scratch strings. Several methods also use str1 and str2 to hold opening font tags
	 * while building HTML.
	 */
	String str, str1, str2, source_dic;
	/**
	 * Tags placed around highlighted text. HideAnswerInString builds its "***" placeholder from
	 * the same pair, and the phrase listeners search for that exact placeholder, so both must read
	 * the current values.
	 */
	String bncolor1, bncolor2;
	SharedPreferences prefs;
	Intent answerIntent;
	Speaker TTS2;
	MediaPlayer mediaPlayer;
	GridView gvMain;
	ArrayAdapter<String> adapter;
	List<String> list;
	/**
	 * Placeholder content for the first adapter. ShowLetters replaces the adapter with the real
	 * letters.
	 */
	String[] data = new String[] { "a", "b", "c" };
	Random rand = new Random();
	int r = 9999;
	/**
	 * Space-separated serialized forms of Answer, Letters and EnLog, such as "2 0 999 999". They
	 * move through the Intent extras and tconfig2.xml.
	 */
	String ansr, letters, scr, enlog;

	/**
	 * Percent scale factors from the font_size and bottom_size preferences. SetSize falls back to
	 * 100 when they are out of range.
	 */
	int prefs_font_size = 100;
	int prefs_bottom_size = 100;

	AlertDialog alert;
	
	/**
	 * Time in milliseconds of the last accepted tap, compared against 500 or 1000 ms windows when
	 * mininterface is set.
	 */
	long last_tap = 0;

	/**
	 * Tells RippleTask which control to flash: 1 help, 2 pronounce, 3 Next, 0 none.
	 */
	int ripple=0;
	RippleTask rippletask;

	/**
	 * Total size limit of LearnList, set by CreateLearnList from the constants below.
	 */
	int MAXList;
	ArrayList<Integer> LearnList = new ArrayList<Integer>();
	/**
	 * Per-score quotas for CreateLearnList. The set ending in an underscore is used while fewer
	 * than 5 words score 3, and the other set after that.
	 */
	public static final int MAXList0 = 20;
	public static final int MAXList1 = 20;
	public static final int MAXList2 = 10;

	public static final int MAXList0_ = 10;
	public static final int MAXList1_ = 10;
	public static final int MAXList2_ = 5;

	private void adjustGridView() {

	}
	
	/**
	 * Reads preferences, binds views and listeners, restores the attempt from the Intent extras or
	 * tconfig2.xml, loads the dictionary, and then shows either the card, the saved result, or a
	 * fresh attempt. Every failure inside is caught and logged, so a missing extra leaves the
	 * screen half built instead of crashing.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// получить настройки
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("prefs_quiet", false))
				quiet = true;
			else
				quiet = false;
			
			if (prefs.getBoolean("pronunciation", true))
				pronunciation = true;
			else
				pronunciation = false;

			if (prefs.getBoolean("card", true))
				card = true;
			else
				card = false;
			
			if (prefs.getBoolean("mininterface", false))
				mininterface = true;
			else
				mininterface = false;

			// Each contains test runs in turn, so when one label contains another, the later index
			// wins.
			String se = prefs.getString("prefs_sound_effect",
					getString(R.string.array_sound_effect_item1));
			if (se.contains(getString(R.string.array_sound_effect_item1)))
				sound_effect = 0;
			if (se.contains(getString(R.string.array_sound_effect_item2)))
				sound_effect = 1;
			if (se.contains(getString(R.string.array_sound_effect_item3)))
				sound_effect = 2;
			if (se.contains(getString(R.string.array_sound_effect_item4)))
				sound_effect = 3;
			if (se.contains(getString(R.string.array_sound_effect_item5)))
				sound_effect = 4;
			if (se.contains(getString(R.string.array_sound_effect_item6)))
				sound_effect = 5;
			if (se.contains(getString(R.string.array_sound_effect_item7)))
				sound_effect = 6;

			// In the dark theme the highlight tag includes a color taken from a resource and
			// inserted as its integer value.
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

			// The iA counter is restored from preferences only when the IADV resource is not 9999;
			// the same test guards every other use of iA.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)
				iA = prefs.getInt("iA", 1);
							
			setContentView(R.layout.write_words);

			trPhrase = (TableRow) findViewById(R.id.TableRow3);

			// This first adapter is replaced in ShowLetters, which builds one from the item_dark
			// or item_light layout.
			adapter = new ArrayAdapter<String>(this, R.id.GridText, data);
			gvMain = (GridView) findViewById(R.id.gridView1);
			gvMain.setAdapter(adapter);
			adjustGridView();
			// Main input path. Every tap moves one letter from the grid into the answer, and the
			// tap that fills the last slot checks the answer and shows green or red feedback.
			gvMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					long t = new Date().getTime();
					
					// last_tap is set here only after the final letter, so in mininterface mode
					// taps are ignored for one second after a result appears.
					if (t - last_tap < 1000 && mininterface)
						return;
					
					// For a 4-letter word, taps with n at 0, 1 and 2 take this branch; the tap
					// with n at 3 is the last letter and goes to the else branch.
					if (n < maxletters - 1)
					{
						// With sdvigletters the grid shows only unused letters, so the visible
						// position must be turned into a Letters index.
						if (sdvigletters)
							AddLetterToAnswer(GetRealLettersPos(position)); // добавить букву к ответу
						else
							AddLetterToAnswer(position);
						ShowAnswer(); // Показать ответ в строке ответа
						ShowLetters(); // Показать в таблице оставшиеся буквы
						SetGridSize();
						n++; // число добавленных к ответу букв
						WriteConfig(); // Записать файл конфигурации

					}
					else // для последней буквы
					{
						if (sdvigletters)
							AddLetterToAnswer(GetRealLettersPos(0)); // осталась одна буква
						else
							AddLetterToAnswer(position);
						ShowAnswer(); // Показать ответ в строке ответа
						ShowLetters(); // Показать оставшиеся буквы
						SetGridSize();
						if (CheckAnswer())
						{ // Напечатан верный вариант ответа
							if (gstar)
								AddScore(1); // Добавить 1 к значению ячейки, соответствующей слову
							PlaySound(1);
							// The brackets mark the answer within the phrase; they are removed so
							// they are not spoken.
							str = Words[i][4]; // DeutschPhrase
							str = str.replace("[", "");
							str = str.replace("]", "");

							// The TTS_Pause resource string joins the parts; RunTTS splits on it
							// and puts a silence between them.
							RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);

							n++;

							last_tap = t;

							// GreenTask sets flag, so the next accepted tap goes to FlagTask and
							// moves to another word.
							GreenTask();
							
						}
						else // Напечатан неверный вариант ответа
						{
							PlaySound(2);
							n++;
							
							last_tap = t;

							// RedTask sets flag as well, and FlagTask then keeps the correct
							// letters and offers the rest again.
							RedTask();
						}
					}
				} // - конец метода onItemClick
			}); // – конец onItemClickListener

			// A long press on any letter opens the TestEnough dialog, which can count the word as
			// learned or show its card.
			gvMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			    @Override
			    public boolean onItemLongClick(AdapterView<?> parent, View v,
			            int position, long id) {
					TestEnough();
			        return true;

			}
			});

			
			ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
			ll3 = (LinearLayout) findViewById(R.id.LinearLayout3);
			ll5 = (LinearLayout) findViewById(R.id.LinearLayout5);

			trHeader = (TableRow) findViewById(R.id.TableRow1);
			trQuote = (TableRow) findViewById(R.id.TableRow2);
			trAnswers = (TableRow) findViewById(R.id.TableRow4);
			trStars = (TableRow) findViewById(R.id.TableRow6);
			trNav = (TableRow) findViewById(R.id.TableRow5);
			
			tvZag = (TextView) findViewById(R.id.TextViewZag); // заголовок - название словаря
			tvQuestion = (TextView) findViewById(R.id.TextViewQuestion); // вопрос - русское слово
			
			tvAnswer = (TextView) findViewById(R.id.TextViewAnswer); // окно ответа
			tvTrans = (TextView) findViewById(R.id.TextViewTrans); // транскрипция для слов
			tvPhrase = (TextView) findViewById(R.id.TextViewPhrase); // фразы к словам
			tvPrompt = (TextView) findViewById(R.id.TextViewPrompt); // фразы с подсказками
			tvScore = (TextView) findViewById(R.id.TextViewFinalScore);
			tvNext = (TextView) findViewById(R.id.TextViewNext); // кнопка след. вопрос		
			tvB = (TextView)findViewById(R.id.TextViewBottom);
			
			
			ivMenu = (ImageView) findViewById(R.id.imageMenu);
			
			ivStar1 = (ImageView) findViewById(R.id.imageStar1);
			ivStar2 = (ImageView) findViewById(R.id.imageStar2);
			ivStar3 = (ImageView) findViewById(R.id.imageStar3);
			
			ivBack = (ImageView) findViewById(R.id.imageBack);
			ivCard = (ImageView) findViewById(R.id.imageCard);
			ivHelp = (ImageView) findViewById(R.id.imageHelp);
			ivPron = (ImageView) findViewById(R.id.imagePron);

			// Long-pressing the question repeats the word and phrase only while the card is shown.
			// Outside card mode the question must not give the answer away.
			tvQuestion.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (cardnow){
						str = Words[i][4]; // DeutschPhrase
						str = str.replace("[", "");
						str = str.replace("]", "");
						
						StopTTS();
						RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);
					}
					return true;
				}
			});
					
			// Long-pressing the answer or transcription speaks the word only after a result, and
			// only if it was correct or the card is shown.
			tvAnswer.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (flag){
						if (cardnow || CheckAnswer()){
							StopTTS();
							RunTTS(Words[i][0]);
						}
					}
					return true;
				}
			});
					
			tvTrans.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (flag){
						if (cardnow || CheckAnswer()){
							StopTTS();
							RunTTS(Words[i][0]);
						}
					}
					return true;
				}
			});
					
			// Before the word is solved, the phrase is spoken with the answer left out. The text
			// before and after the "***" placeholder is spoken with a pause between, and only the
			// first placeholder splits it. After solving, the whole phrase is spoken.
			tvPhrase.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (!cardnow && !CheckAnswer()) {
						str = Words[i][4]; // DeutschPhrase
						str = HideAnswerInString(str);

						if (str.contains(bncolor1+"***"+bncolor2))
						{

							String oldstring = str.substring(0,
									str.indexOf(bncolor1+"***"+bncolor2));
							String newstring = str.substring(str.indexOf(bncolor1+"***"+bncolor2) + (bncolor1+"***"+bncolor2).length(),
									str.length());
							StopTTS();
							RunTTS(ClearString(oldstring)
									+ getString(R.string.TTS_Pause)
									+ ClearString(newstring));

						}

					}
					else{
						str = Words[i][4]; // DeutschPhrase
						str = str.replace("[", "");
						str = str.replace("]", "");
							
						StopTTS();
						RunTTS(str);					
					}
					return true;
				}
			});
		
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
			tvTrans.setOnClickListener(this);
			tvTrans.setLongClickable(true);
			tvPrompt.setOnClickListener(this);
			tvPhrase.setOnClickListener(this);
			tvScore.setOnClickListener(this);
			tvScore.setLongClickable(true);
			
			trHeader.setOnClickListener(this);
			trQuote.setOnClickListener(this);
			trPhrase.setOnClickListener(this);
			trAnswers.setOnClickListener(this);

			ivMenu.setOnClickListener(this);
			
			trPhrase.setOnTouchListener(this); // слушатель касания экрана
			
			tvNext.setClickable(true);
			tvNext.setOnClickListener(this);

			// ввод сервисного кода
			tvScore.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDialog(1);
					return true;
				}
			});

			SetStars(2);
			
			answerIntent = new Intent();

			// Get the intent
			Intent intent = getIntent();
			Bundle b = intent.getExtras(); // загрузить переданные значения в
											// объект класса Bundle b

			if (prefs.getBoolean("transcription", true))
				transcription = true;
			else
				transcription = false;
 
			
			// With no dictionary name in the extras, the whole state comes from tconfig2.xml
			// through ReadTempConfig2. Otherwise the extras are read first, and ReadTempConfig
			// then overrides them only if the saved file is for the same dictionary.
			name_dic = b.getString(getString(R.string.TAG) + "NAME_DIC"); // получить
																			// имя
																			// текущего
																			// словаря
			if (name_dic == null || name_dic.isEmpty())
			{ // проверить на пустоту
				ReadTempConfig2();
				// Guards against a saved word index beyond the current word count, for example
				// after the dictionary shrank.
				if (i >= maxwords)
					i = 0;
			}
			else
			{
				source_dic = b.getString(getString(R.string.TAG)
						+ "SOURCE_DIC");
				maxwords = Integer.parseInt(b.getString(getString(R.string.TAG) + "MAXWORDS"));
				i = Integer.parseInt(b.getString(getString(R.string.TAG) + "POINT"));
				scr = b.getString(getString(R.string.TAG) + "SCORE");
				ansr = b.getString(getString(R.string.TAG) + "ANSWER");
				letters = b.getString(getString(R.string.TAG) + "STATUS");
				if (Integer.parseInt(b.getString(getString(R.string.TAG) + "FLAG")) == 1)
					flag = true;
				else
					flag = false;
				n = Integer.parseInt(b.getString(getString(R.string.TAG) + "N"));
				if (Integer.parseInt(b.getString(getString(R.string.TAG)
						+ "GSTAR")) == 1)
					gstar = true;
				else
					gstar = false;
				pos_wdl = Integer.parseInt(b.getString(getString(R.string.TAG)
						+ "POS_WDL")); // позиция словаря в списке
				type_dic = Integer.parseInt(b.getString(getString(R.string.TAG)
						+ "TYPE_DIC"));

				enlog = b.getString(getString(R.string.TAG) + "ENLOG");

				ReadTempConfig(); // Получение temp-конфигурации

				if (i >= maxwords)
					i = 0;
			}

			tvZag.setText(name_dic); // отображение в заголовке названия словаря

			tvTrans.setText("");
			tvTrans.setVisibility(View.INVISIBLE);
			tvTrans.setVisibility(View.GONE);

			tvPhrase.setText("");
			tvPhrase.setVisibility(View.INVISIBLE);
			tvPhrase.setVisibility(View.GONE);

			tvScore.setVisibility(View.INVISIBLE);
			tvScore.setVisibility(View.GONE);

			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);

			// ReadWordsNew needs type_dic, name_dic, maxwords and scr already set, because it
			// writes '3' into scr for words shorter than 2 characters. So it must come after the
			// state is restored.
			ReadWordsNew(); // Загрузка словаря из xml-файла
			ReadAdvList();
			
			// SetAnswer and SetLetters size their lists from maxletters, so it must be set before
			// they run.
			maxletters = Words[i][0].length(); // получить текущую длину слова
												// для определения кол-ва
												// составляющих его букв

			if (GetScore() < maxwords)
			{
				ShowQuestionWord(); // Загрузка текущего вопроса в текст вью вопроса

				SetAnswer(); // Генерация ответа из строки ansr
				SetLetters(); // Генерация перемешанных букв
				SetEnLog();

				WriteConfig(); // Записать файл конфигурации

				ShowAnswer(); // Показать ответ в строке ответа
				ShowResults(); // Показать процент знаний

				// Найти число букв в массиве ответов, значение которых не
				// равно 999
				q = 0;
				for (j = 0; j < Answer.size(); j++)
				{
					if (Answer.get(j) != 999)
						q++;
				} // for end

				if (n != q)
				{ // состояние ответа не согласовано – начать ответ заново
					flag = false;
					n = 0;
					ansr = ""; // Обнулить строку ответа
					letters = "";
					enlog = "";

					SetStars(2);

					TTS_phrase = true;
					
					tvTrans.setText("");
					tvTrans.setVisibility(View.INVISIBLE);
					tvTrans.setVisibility(View.GONE);

					tvPhrase.setText("");
					tvPhrase.setVisibility(View.INVISIBLE);
					tvPhrase.setVisibility(View.GONE);

					ivMenu.setVisibility(View.VISIBLE);
					tvScore.setVisibility(View.INVISIBLE);
					tvScore.setVisibility(View.GONE);

					tvPrompt.setVisibility(View.INVISIBLE);
					tvPrompt.setVisibility(View.GONE);
					
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);

					tvZag.setText(name_dic);

					// Получить ответ и буквы
					SetAnswer();
					SetLetters();
					
					SetEnLog();

					SetGridSize();

					WriteConfig(); // Записать файл конфигурации
					ShowAnswer(); // Показать ответ в строке ответа
					ShowLetters(); // Показать буквы

				} 

				// n at maxletters means the answer was complete when the state was saved, so the
				// same green or red result is shown again.
				if (n >= maxletters)
				{ // ответ уже введён полностью
					if (CheckAnswer())
					{
						GreenTask();
					}
					else
					{
						RedTask();
					}
				}
				else
				// новое слово
				{
					// A word never answered correctly first gets its study card, but only at the
					// start of an attempt and when the card preference is on.
					if (Score0() && n==0 && card){
						str = Words[i][4]; // DeutschPhrase
						str = str.replace("[", "");
						str = str.replace("]", "");
						RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);
						CardTask();
					}
				}

			}
			else // GetScore() >= maxwords
			{ // у всех слов три звезды

				// TheEnd sets "endruning" before opening End, and the END_WORK result clears it.
				// If it is still set here, this activity was re-created while End was open, so it
				// closes instead of opening End a second time.
				if (prefs.getBoolean("endruning", false))
				{ // активити End уже запускалась
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean("endruning", false);
					ed.commit();

					finish();
				}
				else
				{
					TheEnd(); // запустить активити Конец задания
				}

			} // if GetScore() < maxwords

		}// try end
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Reapplies every preference the settings screen may have changed, then redraws the question,
	 * answer and grid, and restores the result or card view that matches the saved state.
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
			SetColor();

			if (prefs.getBoolean("prefs_quiet", false))
				quiet = true;
			else
				quiet = false;
			
			String se = prefs.getString("prefs_sound_effect",
					getString(R.string.array_sound_effect_item1));
			if (se.contains(getString(R.string.array_sound_effect_item1)))
				sound_effect = 0;
			if (se.contains(getString(R.string.array_sound_effect_item2)))
				sound_effect = 1;
			if (se.contains(getString(R.string.array_sound_effect_item3)))
				sound_effect = 2;
			if (se.contains(getString(R.string.array_sound_effect_item4)))
				sound_effect = 3;
			if (se.contains(getString(R.string.array_sound_effect_item5)))
				sound_effect = 4;
			if (se.contains(getString(R.string.array_sound_effect_item6)))
				sound_effect = 5;
			if (se.contains(getString(R.string.array_sound_effect_item7)))
				sound_effect = 6;
			
			if (prefs.getBoolean("pronunciation", true))
				pronunciation = true;
			else
				pronunciation = false;
			
			SetSound();

			if (prefs.getBoolean("card", true))
				card = true;
			else
				card = false;
			
			if (prefs.getBoolean("transcription", true))
				transcription = true;
			else
				transcription = false;

			prefs_font_size = Integer.parseInt(prefs.getString("font_size",
					"100"));
			prefs_bottom_size = Integer.parseInt(prefs.getString("bottom_size",
					"100"));
			
			if (prefs.getBoolean("sdvigletters", false))
				sdvigletters = true;
			else
				sdvigletters = false;

			// SetSize reads prefs_font_size and prefs_bottom_size, so they are parsed just before
			// it.
			SetSize();

			ShowQuestionWord();
			ShowAnswer();
			ShowLetters();
			SetGridSize();

			// card
			SetCard(2);
			if (n >= maxletters)
			{ // ответ уже введён полностью
				if (CheckAnswer())
				{
					GreenTask();
				} else
				{
					RedTask();
				}
			}
			else
			// новое слово
			{
				if (Score0() && n==0 && card) CardTask();
			}

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		super.onResume();
	}

	@SuppressLint("NewApi") 
	private void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.popupsection, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()){
						case (R.id.menu1):
							StartHelp();
							return true;
						case (R.id.menu2):
							StartGoodTTS();
							return true;
						case (R.id.menu3):
							StartSettings();
							return true;
						case (R.id.menu4):
							Restart(2);
							return true;
						case (R.id.menu5):
							finish();
							return true;	
					}
					return false;
				}
		});
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
		    @Override
		    public void onDismiss(PopupMenu menu) {

		    }
		});
		popupMenu.show();
	}
	

	/**
	 * Shows a one-button message. The dialog is kept in alert so that onDestroy can dismiss it.
	 */
	public void showMessageOK(String m)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.message36))
				.setMessage(m).setCancelable(false)
				.setNegativeButton(getString(R.string.message37),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});
		alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.section, menu);
		return true;
	}

	/**
	 * Same item-to-action mapping as showPopupMenu; used where the popup is not available.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int id = item.getItemId();
			switch (id)
			{
			case R.id.action_help:
				StartHelp();
				return true;
			case R.id.action_goodtts:
				StartGoodTTS();
				return true;
			case R.id.action_settings:
				StartSettings();
				return true;
			case R.id.action_restart:
				Restart(2);
				return true;
			case R.id.action_quit:
				finish();
				return true;
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * The PREF_WORK result makes onActivityResult discard the current attempt and rebuild the
	 * grid.
	 */
	void StartSettings()
	{
		try
		{
			Intent pref = new Intent(this, Prefs.class);
			pref.putExtra(getString(R.string.TAG) + "PREF_FLAG", "21");
			startActivityForResult(pref, PREF_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * The help flag differs while the card is shown, so Help can show the page matching the
	 * screen.
	 */
	void StartHelp()
	{
		try
		{
			Intent help = new Intent(this, Help.class);
			if (cardnow)
			{
				help.putExtra(getString(R.string.TAG) + "HELP_FLAG", "112");
			}
			else
			{
				help.putExtra(getString(R.string.TAG) + "HELP_FLAG", "2");
			}
			startActivity(help);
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
			Intent goodTTS = new Intent(this, GoodTTS.class);
			goodTTS.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0"); // flag=0
			startActivityForResult(goodTTS, GOODTTS_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Picks one entry by the same random index from the three parallel lists, so they must stay
	 * equal in length. An empty list makes nextInt throw, and the exception is logged.
	 */
	void StartAdv()
	{
		try
		{
			randadv = rand.nextInt(AdvTextList.size());

			Intent adv = new Intent(this, Adv.class);
			adv.putExtra(getString(R.string.TAG) + "ADV_ARG1",
					AdvTextList.get(randadv));
			adv.putExtra(getString(R.string.TAG) + "ADV_ARG2",
					AdvUrlList.get(randadv));
			adv.putExtra(getString(R.string.TAG) + "ADV_ARG3",
					AdvIDList.get(randadv));

			startActivityForResult(adv, ADV_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	// обработка результатов запущенных активити
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// A Speaker is created only when the voice data check passes. Otherwise TTS2 stays
			// null, and the next RunTTS runs the check again.
			if (requestCode == CHECKTTS_WORK)
			{
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
					TTS2 = new Speaker(this);
				else
					TTS2 = null;
			}

			// After the Adv screen the counter restarts at 1 and the next word is shown.
			if (requestCode == ADV_WORK)
			{
				if (Integer.parseInt(getString(R.string.IADV)) != 9999)
					iA = 1;
				NextQuote();
			}

			// Letter mode may have changed, so the attempt for the current word starts over with a
			// new shuffle. The word and its score stay as they were.
			if (requestCode == PREF_WORK)
			{
				if (prefs.getBoolean("mininterface", false))
					mininterface = true;
				else
					mininterface = false;
				
				if (prefs.getBoolean("sdvigletters", false))
					sdvigletters = true;
				else
					sdvigletters = false;
				
				flag = false;
				n = 0;
				ansr = ""; // Обнулить строку ответа
				letters = "";
				enlog = "";

				SetStars(2);

				TTS_phrase = true;
				
				tvTrans.setText("");
				tvTrans.setVisibility(View.INVISIBLE);
				tvTrans.setVisibility(View.GONE);

				tvPhrase.setText("");
				tvPhrase.setVisibility(View.INVISIBLE);
				tvPhrase.setVisibility(View.GONE);

				ivMenu.setVisibility(View.VISIBLE);
				tvScore.setVisibility(View.INVISIBLE);
				tvScore.setVisibility(View.GONE);

				tvPrompt.setVisibility(View.INVISIBLE);
				tvPrompt.setVisibility(View.GONE);
				
				trNav.setVisibility(View.INVISIBLE);
				trNav.setVisibility(View.GONE);

				tvZag.setText(name_dic);

				// Получить ответ и буквы
				SetAnswer();
				SetLetters();
				
				SetEnLog();

				SetGridSize();

				WriteConfig(); // Записать файл конфигурации
				ShowAnswer(); // Показать ответ в строке ответа
				ShowLetters(); // Показать буквы
			}

			// "endruning" is cleared first so onCreate will not close the activity later. FLAG 1
			// from End restarts the dictionary; any other value closes this screen.
			if (requestCode == END_WORK)
			{ // возврат из End
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("endruning", false);
				ed.commit();

				if (data == null)
				{
					Log.i(getString(R.string.TAG),
							"In the _MainActivity.onActivityResult_ field _data_ is null");
					return;
				}

				str = data.getStringExtra(getString(R.string.TAG)
						+ "FLAG");
				if (str != null && !str.isEmpty())
				{
					q = Integer.parseInt(str);
					if (q == 1)
						Restart(1);
					else
						finish();
				}
			}
			// A GOODTTS_FLAG of 2 re-creates the activity, so its state is rebuilt from
			// tconfig2.xml and the extras.
			if (requestCode == GOODTTS_WORK)
			{ // возврат из GoodTTS
				if (data == null)
				{
					Log.i(getString(R.string.TAG),
							"In the _MainActivity.onActivityResult_ field _data_ is null");
					return;
				}
				str = data.getStringExtra(getString(R.string.TAG)
						+ "GOODTTS_FLAG");
				if (str != null && !str.isEmpty())
				{
					if (Integer.parseInt(str) == 2)
						ReCreate();
				}
			}

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Before API 11 there is no recreate(), so the activity is restarted from its own Intent with
	 * transition animations turned off.
	 */
	void ReCreate()
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				recreate(); // >= API 11: Android recreate() activity
			}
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

	/**
	 * r 1 restarts without asking, after the End screen; r 2 asks first, from the menu. Both zero
	 * every score, pick a random word and go on with NextQuote.
	 */
	void Restart(int r)
	{
		try
		{
			releaseMP();
			if (r == 1)
			{ // перезапуск после окончания словаря
				// Words shorter than 2 characters get '3' again, as ReadWordsNew does, so they
				// stay out of LearnList.
				scr = ScoreToZero(maxwords);

				StringBuilder builder = new StringBuilder(scr);
				for (j = 0; j < maxwords; j++)
				{
					if (Words[j][0].length() < 2)
					{
						builder.setCharAt(j, '3');
						scr = builder.toString();
					}
				}

				// This random word is only a starting point; NextQuote picks a different word from
				// LearnList when the list holds more than one.
				i = rand.nextInt(maxwords); // Случайно взять одно из имеющихся слов
				WriteConfig(); // Записать файл конфигурации
				NextQuote();
			}
			else
			{ // при нажатии кнопки перезапуск в меню (r=2)
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						getString(R.string.message5) + " \"" + name_dic + "\" "
								+ getString(R.string.message5_2))
						.setTitle(getString(R.string.message4))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.message6),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int id)
									{
										scr = ScoreToZero(maxwords);
										i = rand.nextInt(maxwords); // Случайно взять одно из имеющихся слов

										WriteConfig(); // Записать файл конфигурации
										NextQuote();

										dialog.cancel();
									}
								})
						.setNegativeButton(getString(R.string.message7),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int id)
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
	} // – Restart

	/**
	 * Builds x zero digits; for example 3 gives "000". A negative x gives an empty string.
	 */
	String ScoreToZero(int x)
	{ // создать строку счёта из нулевых символов
		try
		{
			StringBuilder builder = new StringBuilder();
			for (int k = 0; k < x; k++)
			{
				builder.append('0');
			}
			return builder.toString();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return "";
	}

	/**
	 * The dialog has three choices. The positive button counts the word as learned and shows it
	 * solved; the neutral button resets the attempt and shows the card; the negative button only
	 * closes.
	 */
	void TestEnough()
	{
		try
		{
			releaseMP();
			StopTTS();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.message9))
					.setTitle(getString(R.string.message4))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.message6),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									// 9999 sets the word's digit straight to 3, without the gstar
									// check that normal answers go through.
									AddScore(9999);

									// Answer is filled with 0 to n-1, the letters in their own
									// order, so CheckAnswer passes. Every Letters cell is set to
									// 999, so the grid is empty.
									n = Words[i][0].length(); // n - число введённых букв
									for (j = 0; j < n; j++)
									{
										Answer.set(j, j);
									}
									Letters.clear();
									for (j = 0; j < n; j++)
									{
										Letters.add(999);
									}
									WriteConfig(); // Записать файл конфигурации

									ShowAnswer();
									ShowLetters();

									PlaySound(1);

									str = Words[i][4]; // DeutschPhrase
									str = str.replace("[", "");
									str = str.replace("]", "");
									RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);

									GreenTask();
									dialog.cancel();
								} // onClick
							}) // OK
					.setNeutralButton(getString(R.string.message71),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									// AddScore has no case for 9998, so this choice leaves the
									// score unchanged.
									AddScore(9998);

									n = 0; // n - число введённых букв
									tvAnswer.setText(""); // Сбросить строку ответа
									ShowQuestionWord(); // Перечитать строку вопроса из массива

									ansr = ""; // Обнулить строку ответа
									letters = "";
									enlog = "";
									
									SetAnswer();
									SetLetters();
									
									SetEnLog();

									SetGridSize();
									
									WriteConfig();

									ShowAnswer();
									ShowLetters();

									ShowResults(); // Напечатать процент

									str = Words[i][4]; // DeutschPhrase
									str = str.replace("[", "");
									str = str.replace("]", "");
									RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);

									CardTask();

									dialog.cancel();
								} // onClick
							}) // TRY AGAIN
					.setNegativeButton(getString(R.string.message7),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int id)
								{
									dialog.cancel();
								}
							}); // NO

			alert = builder.create();
			alert.show();

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}


	/**
	 * 1 makes the text areas and rows clickable, so a tap anywhere reaches onClick while a result
	 * or card is shown. 2 turns most of them off again.
	 */
	void SetClickable(int flag){
		switch (flag){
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
			trAnswers.setClickable(true);
			break;
		case 2:
			tvZag.setClickable(false);
			tvQuestion.setClickable(false);
			tvAnswer.setClickable(false);
			tvTrans.setClickable(false);
			tvScore.setClickable(false);
			tvPhrase.setClickable(false);
			tvPrompt.setClickable(false);
			trHeader.setClickable(false);
			trQuote.setClickable(false);
			trAnswers.setClickable(false);
			break;
		}
	}

	
	/**
	 * System click sounds are turned off everywhere except the grid, and only for sound_effect 6.
	 * That index plays no file in PlaySound, so the grid click is its only sound.
	 */
	void SetSound(){
		try
		{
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
			trAnswers.setSoundEffectsEnabled(false);
			
			ll1.setSoundEffectsEnabled(false);
			ll3.setSoundEffectsEnabled(false);
			
			ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
			ivHelp.setSoundEffectsEnabled(false);
			ivPron.setSoundEffectsEnabled(false);
			
			if (sound_effect == 6)
				gvMain.setSoundEffectsEnabled(true);
			else
				gvMain.setSoundEffectsEnabled(false);

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Chooses day or night colors for each region, and the matching card icon.
	 */
	void SetColor()
	{
		try
		{
			if (dark)
			{
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				trQuote.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				trAnswers.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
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
			}
			else
			{
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				trQuote.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				trAnswers.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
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
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * mydp is the base text size in dp computed by SetSize; SetGridSize also uses it as spacing.
	 * fromPosition is the y of the last ACTION_DOWN, compared in onTouch.
	 */
	float mydp, fromPosition;

	/**
	 * Scales the text and padding to the screen height. Portrait example: heightPixels 1280 at 320
	 * dpi gives a correction of 0.004. The integer part 1280*160/320 is 640, and 640*(0.038-0.004)
	 * is 21.76, which rounds to 22. At font 100 it becomes 22*0.97 = 21.34 dp. That gives i25dp
	 * 25, i5dp 4, i10dp 6, i20dp 12, i30dp 19 and i40dp 21.
	 */
	void SetSize()
	{
		try
		{

			if (prefs_font_size < 0 || prefs_font_size > 1000)
				prefs_font_size = 100;

			if (prefs_bottom_size < 1 || prefs_bottom_size > 500)
				prefs_bottom_size = 100;
			
			
			Display display = getWindowManager().getDefaultDisplay(); 
			DisplayMetrics outMetrics = new DisplayMetrics (); 
			display.getMetrics(outMetrics);

			// высота экрана в dp считается в целых числах
			if (!Landscape()){
				// At exactly 800 pixels in portrait, or 480 in landscape, no correction is
				// subtracted from the base factor.
				if (outMetrics.heightPixels!=800){
					// The correction grows with screen height: 1600 pixels give 1600/800*0.0025 =
					// 0.005, rounded to three decimals.
					float multi_dp = (float)outMetrics.heightPixels / 800F * 0.0025F;
					multi_dp = new BigDecimal(multi_dp).setScale(3, RoundingMode.HALF_UP).floatValue();
					mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / outMetrics.densityDpi * (0.038F - multi_dp);
				}else{
					mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / outMetrics.densityDpi * 0.038F;
				}
			}else{
				if (outMetrics.heightPixels!=480){
					float multi_dp = (float)outMetrics.heightPixels / 480F * 0.0025F;
					multi_dp = new BigDecimal(multi_dp).setScale(3, RoundingMode.HALF_UP).floatValue();
					mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / outMetrics.densityDpi * (0.053F - multi_dp);
				}else{
					mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / outMetrics.densityDpi * 0.053F;
				}}
			
			// The size is rounded to a whole dp before the font preference scales it.
			mydp=new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();

			
			mydp*=(float)prefs_font_size/(float)100;
			if (!Landscape())
				mydp*=0.97F;

			int i25dp = (int) (mydp * 1.2F);
			int i5dp = (int) (mydp * 0.2F);
			int i10dp = (int) (mydp * 0.3F);
			int i20dp = (int) (mydp * 0.6F);
			int i30dp = (int) (mydp * 0.9F);
			
			int i40dp = (int) (mydp );
			
			// In portrait the Next button is one tenth of the screen height; landscape uses one
			// seventh further down.
			int height = outMetrics.heightPixels/10; // высота кнопки
			
			if (Landscape())
			{

				// получить параметры
				int padhor = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
				ivBack.setPadding(padhor, 0, padhor, 0);
				
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i30dp);
				tvZag.setPadding(0, i10dp, 0, i10dp);
				
				ivMenu.setPadding(padhor, 0, padhor, 0);

				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvQuestion.setPadding(padhor, (int) getResources().getDimension(R.dimen.gvPadB), padhor, 0);

				tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer.setPadding(padhor, padhor, padhor, 0);

				tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvTrans.setPadding(padhor, padhor, padhor, 0);

				tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvPhrase.setPadding(padhor, 0, padhor, (int) getResources().getDimension(R.dimen.gvPadB));

				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i20dp);
				tvPrompt.setPadding(padhor, padhor, padhor, padhor);

				ivStar1.setPadding(0, i10dp, 0, i10dp);
				ivStar2.setPadding(i30dp+i5dp, i10dp, 0, i10dp);				
				ivStar3.setPadding(i30dp+i5dp, i10dp, 0, i10dp);
				
				SetGridSize();
				
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i30dp);
				tvScore.setPadding(i10dp, i10dp, padhor, i10dp);
				
				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvNext.setPadding(i25dp, 0, i25dp, 0);
				
				tvNext.setHeight(outMetrics.heightPixels/7);
				
				ivHelp.setPadding(i25dp, 0, i25dp, 0);
				ivPron.setPadding(i25dp, 0, i25dp, 0);
				
				
				// Landscape bottom spacer: with bottom_size 100 it is gvPadB*1 - gvPadB = 0, and
				// with 200 it is one gvPadB.
				tvB.setHeight((int) getResources().getDimension(R.dimen.gvPadB)*(int)((float)prefs_bottom_size/100F) - (int) getResources().getDimension(R.dimen.gvPadB));
			}
			else
			{

				// получить параметры
				int padhor = (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				ivBack.setPadding(padhor, 0, padhor, 0);
				
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i30dp);
				tvZag.setPadding(0, i10dp, 0, i10dp);
				
				ivMenu.setPadding(padhor, 0, padhor, 0);

				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvQuestion.setPadding(padhor, (int) getResources().getDimension(R.dimen.gvPadB), padhor, 0);

				tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer.setPadding(padhor, padhor, padhor, 0);

				tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvTrans.setPadding(padhor, padhor, padhor, 0);

				tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvPhrase.setPadding(padhor, 0, padhor, (int) getResources().getDimension(R.dimen.gvPadB));

				tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i25dp-i5dp-i10dp);
				tvPrompt.setPadding(padhor, padhor, padhor, padhor);

				ivStar1.setPadding(0, i20dp, 0, i20dp);				
				ivStar2.setPadding(i25dp, i20dp, 0, i20dp);				
				ivStar3.setPadding(i25dp, i20dp, 0, i20dp);
				
				SetGridSize();

				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i30dp);
				tvScore.setPadding(i10dp, i10dp, padhor, i10dp);
				
				tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvNext.setPadding(i40dp, 0, i40dp, 0);
				
				tvNext.setHeight(height);
				
				ivHelp.setPadding(i40dp, 0, i40dp, 0);
				ivPron.setPadding(i40dp, 0, i40dp, 0);
				
				
				// Portrait bottom spacer: with bottom_size 100 it is twice gvPadB, and with 200
				// four times gvPadB.
				tvB.setHeight((int) (getResources().getDimension(R.dimen.gvPadB)*(float)2)*(int)((float)prefs_bottom_size/100F));
				
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Grid width in pixels computed by the last SetGridSize call.
	 */
	int c;

	/**
	 * Sizes the grid to fit its letters, capped at the screen width minus one button. Example:
	 * button width 60 px, spacing 21 and 5 cells give (60+21)*5 = 405. Until SetSize has run, mydp
	 * is 0 and the spacing is 0.
	 */
	void SetGridSize(){
		try{
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);

		ViewGroup.LayoutParams params = gvMain.getLayoutParams();
		int i5dp = (int) (mydp);
		int gap = 0;
		c=0;
		
		int buttonwidth = (int) getResources().getDimension(R.dimen.gvColWidth);
		
		if (sdvigletters){
			for (j = 0; j < Letters.size(); j++) {
				if (Letters.get(j)!=999){
					c+=buttonwidth;
					gap++;
				}
			}
			c+=gap*i5dp;
		}else{
			 // Without sdvigletters every Letters entry keeps a cell, used or not, so all of them
			 // count toward the width.
			 c = (buttonwidth + i5dp) * (Letters.size());
		}
	
		
			if (c < outMetrics.widthPixels-buttonwidth)
				params.width = c;
			else
				params.width = outMetrics.widthPixels-buttonwidth;
		
		
		gvMain.setLayoutParams(params);
		gvMain.setVerticalSpacing(i5dp);
		gvMain.setHorizontalSpacing(i5dp);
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

	/**
	 * Speech and the sound player are stopped, and the state is saved, before the activity can be
	 * stopped or killed.
	 */
	@Override
	protected void onPause()
	{
		try
		{
			StopTTS();
			releaseMP();
			WriteConfig(); // Записать файл конфигурации
			super.onPause();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * The tap handler first drops too-fast taps in mininterface mode: 1000 ms at the start of an
	 * attempt or on the card, and 500 ms after a result. It then handles help, pronounce, back and
	 * menu. After a result it moves on through FlagTask; during input, a tap on the answer line
	 * removes the last letter.
	 */
	public void onClick(View v)
	{
		try
		{
			long t = new Date().getTime();
			
			if (!cardnow && n==0 && mininterface && t - last_tap < 1000){
				return;
			}
			if (cardnow && mininterface && t - last_tap < 1000){
				return;
			}
			if (flag && mininterface && t - last_tap < 500){
				return;
			}
			
			last_tap = t;
			
			if (v.getId() == R.id.imageHelp){
				ripple=1;
				rippletask = new RippleTask();
				rippletask.execute();

				StartHelp();
			}
			if (v.getId() == R.id.imagePron){
				ripple=2;
				rippletask = new RippleTask();
				rippletask.execute();

				// After solving, or on the card, the word and full phrase are spoken. Before that
				// only the phrase is spoken, with its answer part left out.
				if (cardnow || CheckAnswer()){
					str = Words[i][4]; // DeutschPhrase
					str = str.replace("[", "");
					str = str.replace("]", "");						
		
					StopTTS();
					RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);			
				} else {							
					str = Words[i][4]; // DeutschPhrase
					str = HideAnswerInString(str);
					
					if (str.contains(bncolor1+"***"+bncolor2)){
						
						String oldstring = str.substring(0, str.indexOf(bncolor1+"***"+bncolor2));
						String newstring = str.substring(str.indexOf(bncolor1+"***"+bncolor2) + (bncolor1+"***"+bncolor2).length(), str.length());
						StopTTS();
						RunTTS(ClearString(oldstring) + getString(R.string.TTS_Pause) + ClearString(newstring));					
					}				
				}
			}
			if (v.getId() == R.id.imageBack)
			{
				finish();
			}
			else
				if (v.getId() == R.id.imageMenu)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					showPopupMenu(v);
				else
					openOptionsMenu();
			}
			
			else
			{
				// After a result, mininterface mode lets any tap continue. Otherwise only the Next
				// button does, and the first time it shows a notice whose button clears
				// "padb_prompt" before continuing.
				if (flag) // после вывода правильного / неправильного ответа
				{
					if (!mininterface)
					{
						if (v.getId() == R.id.TextViewNext)
						{
							ripple=3;
							rippletask = new RippleTask();
							rippletask.execute();
							
							if (prefs.getBoolean("padb_prompt", true))
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getString(R.string.message96))
										.setMessage(getString(R.string.message147))
										.setCancelable(false)
										.setNegativeButton(getString(R.string.message98),
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog,
															int id)
													{
														// больше не показывать это предупреждение
														SharedPreferences.Editor ed = prefs.edit();
														ed.putBoolean("padb_prompt", false);
														ed.commit();

														FlagTask();
														dialog.cancel();
													}
												});
								alert = builder.create();
								alert.show();
							}
							else
								FlagTask();
						}
					}
					else
						FlagTask();
				}
				else
				{
					// The last letter can be taken back only while the answer is partly filled. At
					// n equal to maxletters the result is already shown.
					if (v.getId() == R.id.TextViewAnswer && n > 0 && n < maxletters)
					{
						LetterBack();
						WriteConfig(); // Записать файл конфигурации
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
	 * Moves on after a result or a card. If every word is learned, End opens. A correct answer
	 * goes to the next word, or to the Adv screen when iA is a multiple of IADV. A wrong answer or
	 * a dismissed card stays on the same word.
	 */
	void FlagTask()
	{
		try
		{
			StopTTS();
			
			if (GetScore() >= maxwords) // у всех слов три звезды
			{
				TheEnd(); // запустить активити Конец задания
			}
			else
			{

				SetClickable(2);
				
				// On the card n is 0 and Answer holds only 999, and CheckAnswer returns true for
				// that. The n test sends a dismissed card to the retry branch instead of to the
				// next word.
				if (CheckAnswer() && n != 0) // ответ верный
				{
					if (Integer.parseInt(getString(R.string.IADV)) != 9999
							&& iA % Integer.parseInt(getString(R.string.IADV)) == 0)
					{

						StartAdv();

					}
					else
						NextQuote();
				}
				else
				{
					flag = false;

					// TryAnother sets letters to the indices it removed, so the rebuilt grid holds
					// only the wrong letters, in the order they stood in the answer. On the card n
					// is 0, and Answer and Letters are kept as they are.
					if (n!=0){
						TryAnother(); // в строке ответа остаются только буквы на своих местах

						SetLetters();
						SetGridSize();
					}
					
					WriteConfig(); 

					ShowQuestionWord();
					ShowAnswer();
					ShowLetters();

					tvPrompt.setVisibility(View.INVISIBLE);
					tvPrompt.setVisibility(View.GONE);
					
					trNav.setVisibility(View.INVISIBLE);
					trNav.setVisibility(View.GONE);
					
					SetCard(2);
					
					cardnow = false;
					StopTTS();
				}
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	
	/**
	 * A downward swipe on the phrase row, where the finger ends lower than it started, removes the
	 * last letter while no result is shown. Returning true consumes the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		try
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: // нажатие
				fromPosition = event.getY();
				break;

			case MotionEvent.ACTION_UP: // отпускание
				float toPosition = event.getY();
				if (v.getId() == R.id.TableRow3 && fromPosition < toPosition && !flag) // жест вниз
				{
					LetterBack();
					WriteConfig();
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

	/**
	 * The letter is returned to the first empty grid cell. Example: word "ab", Letters [1,0], a
	 * tap on cell 0 gives Answer [1,999], Letters [999,0] and EnLog [1]. LetterBack finds cell 0
	 * empty, scans Answer from the end, finds index 1 at slot 0, and restores Letters [1,0] and
	 * Answer [999,999].
	 */
	void LetterBack()
	{ // вернуть в таблицу последнюю введённую букву
		try
		{
			if (EnLog.size() >= 1) // есть что возвращать
			{
				boolean runing = false; // буква возвращена
				for (j = 0; j < Letters.size(); j++) // с самого начала таблицы Letters
				{
					if (Letters.get(j) == 999) // найдена пустая ячейка таблицы
					{
						q = Answer.size() - 1;
						do
						{
							if (Answer.get(q) == EnLog.get(EnLog.size() - 1))
							{ // найдена последняя введённая буква
								
								Letters.set(j, Answer.get(q)); // вернуть букву в таблицу
								Answer.set(q, 999); // удалить из ответа
								EnLog.remove(EnLog.size() - 1);
								n--;
								if (n < 0)
									n = 0;
								WriteConfig();// Записать файл конфигурации
								ShowAnswer(); // Показать ответ в строке ответа
								SetGridSize();
								ShowLetters(); // Показать оставшиеся буквы
								runing = true;
							} 
							q--;
						} while (q >= 0 && runing == false);
					} 
					if (runing)
						return;
				} 
			} 
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} 

	
	/**
	 * Leaves only the last word one correct answer short of 3, so the next correct answer on it
	 * reaches the End screen. scr must hold at least maxwords digits.
	 */
	void TestEnd()
	{
		try
		{
			// все слова, кроме последнего, отметить выученными
			StringBuilder builder = new StringBuilder(scr);
			for (j = 0; j < maxwords - 1; j++)
			{
				builder.setCharAt(j, '3');
				scr = builder.toString();
			}

			builder.setCharAt(maxwords - 1, '2');
			scr = builder.toString();

			WriteConfig();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Case 1 raises the word's digit by one: 0 to 1, 1 to 2, 2 to 3. A digit already at 3 becomes
	 * 4, no case matches, and it stays at 3.
	 */
	void AddScore(int scor)
	{ // добавить баллы к значению ячейки, соответствующей слову
		try
		{
			StringBuilder builder = new StringBuilder(scr);

			switch (scor)
			{
			case 1:
				
				q = Integer.parseInt(Character.toString(scr.charAt(i)));
				q++;
				switch (q)
				{
				case 1:
					builder.setCharAt(i, '1');
					scr = builder.toString();
					WriteConfig(); // Записать файл конфигурации
					break;

				case 2:
					builder.setCharAt(i, '2');
					scr = builder.toString();
					WriteConfig(); // Записать файл конфигурации
					break;

				case 3:
					builder.setCharAt(i, '3');
					scr = builder.toString();
					WriteConfig(); // Записать файл конфигурации
					break;

				}
				break;
			case 9999:
				builder.setCharAt(i, '3');
				scr = builder.toString();

				WriteConfig(); // Записать файл конфигурации
				break;
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		
	}

	/**
	 * True when the current word's digit is 0. A missing or malformed score gives false.
	 */
	boolean Score0(){
		try
		{
			return Integer.parseInt(Character.toString(scr.charAt(i))) == 0;
		} catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return false;
	}
	
	/**
	 * Picks one of three resource strings by the number, as plural forms need: 11 to 19 and 12
	 * give message17; 21 gives message15; 23 gives message16; 5 gives message17.
	 */
	String sklon(int n)
	{ // склонение слова по числу
		try
		{
			String str0 = "";
			int n100 = Math.abs(n) % 100;
			int n10 = Math.abs(n100) % 10;
			
			if (n100>10 && n100<20){
				str0 = getString(R.string.message17);
			}else{
				if (n10 > 1 && n10 < 5) {
					str0 = getString(R.string.message16);
				}else{
					if (n10 == 1) {
						str0 = getString(R.string.message15);
					}else{
						str0 = getString(R.string.message17);
					}
				} 
			}
			return str0;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return "";
	}

	/**
	 * Marks End as running before starting it; onCreate and onActivityResult rely on that mark.
	 * The PLUS extra is HTML giving the word count with the matching plural form.
	 */
	void TheEnd()
	{
		try
		{
			Intent end = new Intent(this, End.class);
			end.putExtra(getString(R.string.TAG) + "FLAG", "0"); // flag=0
			end.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic); // имя словаря

			if (dark)
				str = "<font color=\"" + getResources().getColor(R.color.GoldNight) + "\">";
			else
				str = "<font color=\"" + getResources().getColor(R.color.GoldDay) + "\">";

			end.putExtra(
					getString(R.string.TAG) + "PLUS",
					str + "+" + maxwords + " " + sklon(maxwords) + " "
							+ getString(R.string.message13_2) + "</font>");

			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("endruning", true); // End запущен
			ed.commit();

			startActivityForResult(end, END_WORK);

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} 

	/**
	 * The percent is truncated, so 7 of 30 words gives 23. The equality test gives 100 when every
	 * word is learned. If maxwords is 0, the score is 0 and the 0/0 float cast also gives 0.
	 */
	int GetPercent()
	{ 
		try
		{
			int percent;
			if (GetScore() == maxwords)
			{
				percent = 100;
			}
			else
				percent = (int) (((float) GetScore() / (float) maxwords) * 100);

			return percent;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}

		return 0;
	}

	/**
	 * Counts the digits of 3 or more among the first maxwords characters of scr. A shorter or null
	 * scr throws, and the result is 0.
	 */
	int GetScore()
	{ // число выученных слов (три звезды)
		try
		{
			int score = 0;
			for (j = 0; j < maxwords; j++) 
			{
				q = Integer.parseInt(Character.toString(scr.charAt(j)));
				if (q >= 3) 
				{
					score++;
				}
			}
			return score;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return 0;
	} 
	

	/**
	 * Returns the word transcription in square brackets, or an empty string when it is turned off
	 * or missing.
	 */
	String GetWordTranscription()
	{
		try
		{
			if (transcription)
			{
				if (!(Words[i][1] == null) && !Words[i][1].isEmpty())
					return "[" + Words[i][1] + "]"; 
				else
					return "";
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return "";
	} // – GetWordTranscription
	
	/**
	 * The two line breaks put the phrase transcription under the phrase on the card.
	 */
	String GetPhraseTranscription()
	{
		try
		{
			if (transcription)
			{
				if (!(Words[i][6] == null) && !Words[i][6].isEmpty())
					return "<br><br>" + "[" + Words[i][6] + "]"; 
				else
					return "";
			}
			else
			{
				return "";
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return "";
	} 

	/**
	 * Shows one star per point of the word's digit. At 3 the header shows the learned message, and
	 * the percent replaces the menu icon. GreenTask calls this only when gstar is set.
	 */
	void GetStars()
	{
		try
		{
			SetStars(1);
			
			q = Integer.parseInt(Character.toString(scr.charAt(i)));
			switch (q)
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

				ShowResults(); // Напечатать процент
				break;
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} 

	/**
	 * 1 shows all three stars. 2 hides them and removes their space.
	 */
	void SetStars(int flag){
		try
		{
			switch (flag)
			{

			case 1:
				ivStar1.setVisibility(View.VISIBLE);
				ivStar2.setVisibility(View.VISIBLE);
				ivStar3.setVisibility(View.VISIBLE);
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
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * 1 shows the card icon in place of the stars, and the Next row unless mininterface is set. 2
	 * hides both.
	 */
	void SetCard(int flag){
		try
		{
			switch (flag)
			{

			case 1:
				ivStar1.setVisibility(View.INVISIBLE);
				ivStar1.setVisibility(View.GONE);
				ivStar2.setVisibility(View.INVISIBLE);
				ivStar2.setVisibility(View.GONE);
				ivStar3.setVisibility(View.INVISIBLE);
				ivStar3.setVisibility(View.GONE);
				ivCard.setVisibility(View.VISIBLE);
				if (!mininterface)
					trNav.setVisibility(View.VISIBLE);
				else{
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
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	boolean Landscape()
	{ // true – альбомная ориентация
		try
		{
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				return true;
			else
				// ORIENTATION_PORTRAIT
				return false;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return false;
	}
	
	/**
	 * CardTask writes the whole card into tvQuestion, so this is called again to put back the bare
	 * prompt.
	 */
	void ShowQuestionWord()
	{ // загрузка вопроса в текст вью
		try
		{
			tvQuestion.setText(Html.fromHtml("<b>" + Words[i][3] + "</b>"));
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Parses ansr and pads with 999 up to maxletters. For example "2 0" with maxletters 4 gives
	 * [2,0,999,999]. An empty ansr gives maxletters empty slots.
	 */
	void SetAnswer()
	{
		try
		{
			Answer.clear();

			if (!TextUtils.isEmpty(ansr))
			{ // значение строки не пустое
				// получить массив в соответствии с разделителем
				String[] str2 = ansr.split(" ");
				q = str2.length; // длина
				for (j = 0; j < q; j++)
				{
					Answer.add(Integer.valueOf(Integer.parseInt(str2[j])));
				}
				for (j = q; j < maxletters; j++)
				{
					Answer.add(Integer.valueOf(999)); // оставшиеся позиции
														// – 999
				}
			}
			else
			{
				for (j = 0; j < maxletters; j++)
				{
					Answer.add(Integer.valueOf(999));
				}
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * A saved letters string is restored in its order. With none, the cells are numbered 0 to
	 * maxletters-1 and shuffled until CheckLetters reports an order that does not spell the word.
	 */
	void SetLetters()
	{
		try
		{
			Letters.clear();

			if (!TextUtils.isEmpty(letters))
			{ // значение строки не пустое
				// получить массив в соответствии с разделителем
				String[] str2 = letters.split(" ");
				q = str2.length; // длина
				for (j = 0; j < q; j++)
				{
					Letters.add(Integer.valueOf(Integer.parseInt(str2[j])));
				}
			}
			else
			{
				// заполнить таблицу
				for (j = 0; j < maxletters; j++)
				{
					Letters.add(Integer.valueOf(j)); // первоначальный
															// порядковый номер
				} // for end
				do
				{
					// The loop repeats until the order differs from the word by at least one
					// character. A word whose letters are all the same, like "aa", has no such
					// order, so CheckLetters is false for it at once.
					Shuffle(Letters, maxletters); // перемешать, пока буквы стоят в верном порядке
				} // do end
				while (CheckLetters()); 
			} 
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} 

	
	/**
	 * An empty enlog leaves EnLog empty, so every placed letter is drawn as kept from an earlier
	 * attempt.
	 */
	void SetEnLog()
	{
		try
		{
			EnLog.clear();

			if (!TextUtils.isEmpty(enlog))
			{			
				String[] str = enlog.split(" ");				
				for (j = 0; j < str.length; j++)
				{
					EnLog.add(Integer.valueOf(Integer.parseInt(str[j])));
				}
			} 
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} 
	
	
	// перемешать первые x элементов списка
	public static void Shuffle(List<Integer> a, int x)
	{
		try
		{
			Random rnd = new Random();
			rnd.nextInt();
			for (int i = 0; i < x; i++)
			{
				swap(a, i, i + rnd.nextInt(x - i));
			}
		}
		catch (Exception e)
		{
			Log.e("Shuffle", "Получено исключение", e);
		}
	} 
	private static void swap(List<Integer> a, int i, int j)
	{
		int t = a.get(i);
		a.set(i, a.get(j));
		a.set(j, t);
	}

	
	/**
	 * Strips the listed punctuation and collapses whitespace, so "Hallo, Welt!" becomes "Hallo
	 * Welt". If that throws, the input is returned as it is.
	 */
	String ClearString(String x)
	{
		try
		{
			String y = null;
			try
			{
				y = x.replaceAll("[.,:;!?{}()]", ""); // убрать знаки  препинания
				y = y.replaceAll("\\s+", " ").trim(); //убрать все лишние пробелы
			} catch (Exception e){
				Log.e(getString(R.string.TAG), "Получено исключение", e);
				y = x;
			}
				
			return y;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return null;
	} 

	/**
	 * Builds the answer line as HTML. Empty slots are "_". Spaces in the word become two
	 * non-breaking spaces. Letters tapped in this attempt use the normal color, and letters kept
	 * from an earlier attempt are green. For word "cat" with Answer [0,999,999] and EnLog empty,
	 * the line shows a green "c" followed by "_ _".
	 */
	void ShowAnswer()
	{ // Показать ответ в строке ответа
		try
		{
			str = ""; // answertext
			if (dark)
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">"; // /green
			for (j = 0; j < Answer.size(); j++) 
			{
				if (Answer.get(j) != 999)
				{
					if (Words[i][0].charAt(Answer.get(j)) == ' ')
						str = str + "&nbsp;&nbsp;";
					else{
						if (EnLog.contains(Answer.get(j))){// буква введена в этой попытке
							str = str + Character.toString(Words[i][0].charAt(Answer .get(j))) + " ";
						}else{// буква сохранена с прошлой попытки – зелёным
							str = str + str1+ Character.toString(Words[i][0].charAt(Answer.get(j)))+"</font> ";
						}
					}
				}
				else
					str = str + "_ ";
			} // for end

			str = str.trim();
			tvAnswer.setText(Html
					.fromHtml(str));
			tvAnswer.setVisibility(View.VISIBLE);

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} // – ShowAnswer

	/**
	 * Makes a new adapter from Letters on every call. Without sdvigletters a used letter becomes a
	 * "*" cell that getView hides while keeping its position, so tap positions still match Letters
	 * indices.
	 */
	void ShowLetters()
	{ // Показывает оставшиеся буквы в таблице кнопок
		try
		{
			list = new ArrayList<String>();

			for (j = 0; j < Letters.size(); j++) 
			{
				if (Letters.get(j) != 999)
					list.add(Character
							.toString(Words[i][0].charAt(Letters.get(j))));
				else
				    if (!sdvigletters)
				        list.add("*");
			}

			
			if (dark)
			{				
				if (sdvigletters){
					adapter = new ArrayAdapter<String>(this, R.layout.item_dark,
							R.id.GridText, list);
				} else{ 
					adapter = new ArrayAdapter<String>(this, R.layout.item_dark,
							R.id.GridText, list){
					    @Override
					    public View getView(int position, View convertView, ViewGroup root)
					    {
					        LinearLayout view = (LinearLayout)super.getView(position, convertView, root);
					        if (list.get(position).compareToIgnoreCase("*")!=0){
					        	view.setVisibility(View.VISIBLE);
					        }
					        else{
					        	view.setVisibility(View.INVISIBLE);
					        }
					        return view;
		
					    }				
					};
				}
			}
			else{
				if (sdvigletters){
					adapter = new ArrayAdapter<String>(this,
							R.layout.item_light, R.id.GridText, list);
				}else{
					adapter = new ArrayAdapter<String>(this,
							R.layout.item_light, R.id.GridText, list){
					    @Override
					    public View getView(int position, View convertView, ViewGroup root)
					    {
					        LinearLayout view = (LinearLayout)super.getView(position, convertView, root);
					        if (list.get(position).compareToIgnoreCase("*")!=0){
					        	view.setVisibility(View.VISIBLE);
					        }
					        else{
					        	view.setVisibility(View.INVISIBLE);
					        }
					        return view;
		
					    }				
					};
				}
			}
			
			gvMain.setAdapter(adapter);
			gvMain.setVisibility(View.VISIBLE); // отобразить таблицу букв
			tvB.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} // – ShowLetters

	/**
	 * Turns the x-th visible letter into its Letters index by skipping 999 entries. Example:
	 * Letters [999,3,999,0] with x 1 counts index 1 as visible 0 and index 3 as visible 1, and
	 * returns 3.
	 */
	int GetRealLettersPos(int x){
		// номер в Letters для x-й видимой буквы
		int r;
		try
		{
			j = 0;
			int g = -1;
			
			do {
				if (Letters.get(j) != 999){
					g++;	
				}
				j++;
				r = j;
			} while (j<Letters.size() && g<x);
			
			return r-1;
			
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return 0;
	}
	
	/**
	 * Moves the letter in grid cell x into the first empty answer slot, logs it in EnLog, and
	 * marks the cell used. A position out of range or already used changes nothing. With no empty
	 * slot the lists stay as they are, though the state is still saved.
	 */
	void AddLetterToAnswer(int x)
	{ // Добавить букву (id x), по которой кликнули, к ответу
		try
		{
			boolean f = false;
			if (x >= Letters.size()){
				return; 
			}
			
			if (Letters.get(x) == 999)
			{ // выбрана уже использованная буква
				return; 
			}

			// поиск первой пустой позиции в ответе
			j = 0;
			do
			{

				if (Answer.get(j) == 999)
				{ // пустая позиция найдена
					f = true;
				}
				j++;
			} while (j < Answer.size() && f == false); 
			if (f)
			{
				// вставка буквы в первую пустую позицию и ее удаление из таблицы
				Answer.set(j - 1, Letters.get(x));
				EnLog.add(Letters.get(x));
				Letters.set(x, 999);
			}
			WriteConfig();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Prepares a retry by keeping every slot whose letter matches the word there, by index or by
	 * character, and counting those into n. Other slots are cleared and their indices go into
	 * letters. Example: "cat" with Answer [0,2,1] keeps slot 0, which gives letters "2 1" and n 1.
	 * EnLog is cleared, so the kept letters show green.
	 */
	void TryAnother()
	{
		try
		{
			j = 0;
			str = "";
			tvPhrase.setText("");
			tvPhrase.setVisibility(View.INVISIBLE);trNav.setVisibility(View.INVISIBLE);
			tvPhrase.setVisibility(View.GONE);trNav.setVisibility(View.GONE);
			n = 0;
			EnLog.clear();
			enlog = "";
			boolean allRight = true;
			do
			{
				if (Answer.get(j) == j || Words[i][0].charAt(Answer.get(j)) == Words[i][0]
						.charAt(j))
				{ // буква на своём месте – оставить
					n++; 
				}
				else
				{
					str = str + String.valueOf(Answer.get(j)) + " ";
					Answer.set(j, 999); 
					
					allRight = false; 
				} 
				j++; 
			}
			while (j < Answer.size());

			if (!allRight) // есть неверные буквы – вернуть их в таблицу
			{
				str = str.trim();
				letters = str;
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * A slot passes when it holds its own index or any index with the same character, so repeated
	 * letters may be swapped: "noon" with [3,1,2,0] passes. Slots holding 999 are skipped, so an
	 * all-empty answer returns true.
	 */
	boolean CheckAnswer()
	{ 
		try
		{
			j = 0; // сброс
			if (Answer.isEmpty())
			{
				return false;
			}

			boolean t = true;
			do
			{ // проверка, что каждая буква ответа стоит на своём месте
				if (Answer.get(j) < Words[i][0].length())
				{	
					if (Answer.get(j) != j
						&& Words[i][0].charAt(Answer.get(j)) != Words[i][0]
								.charAt(j))
					{
						t = false;
					}
				}
				j++;
			} while (j < Answer.size() && t == true);

			return t;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return false;
	} 

	boolean CheckLetters()
	{ // true, если перемешанные буквы стоят в верном порядке
		try
		{
			j = 0; 
			// This early false stops SetLetters from looping forever on a word of one repeated
			// letter (a one-letter word too), or on an empty list.
			if (Words[i][0].matches("(.)\\1*") || Letters.isEmpty())
			{
				return false; 
			}
			boolean t = true;
			do
			{
				if (Letters.get(j) < Words[i][0].length())
				{	
					// This uses the same rule as CheckAnswer. The shuffle is redone while the
					// scrambled row would spell the word as it stands. Words of one repeated
					// letter return false early, because no shuffle can change them.
					if (Letters.get(j) != j
						&& Words[i][0].charAt(Letters.get(j)) != Words[i][0]
								.charAt(j))
					{
						t = false; 
					}
				}// if end
				j++; // переход к следующей букве
			} while (j < Letters.size() && t == true);

			return t;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return false;
	} 

	/**
	 * Shows the percent stored by the last WriteConfig; 0 shows nothing.
	 */
	void ShowResults()
	{
		try
		{
			if (percent > 0)
				tvScore.setText(percent + "%");
			else
				tvScore.setText("");
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		

	}

	/**
	 * Clears the result display, rebuilds LearnList and picks a random word from it, avoiding the
	 * current one when it can. It then starts a fresh attempt with gstar set, and opens the card
	 * first for a word scored 0. With an empty list it opens End instead.
	 */
	void NextQuote()
	{
		try
		{
			StopTTS();
			releaseMP();
			
			SetStars(2);

			TTS_phrase = true;
			
			tvTrans.setText("");
			tvTrans.setVisibility(View.INVISIBLE);
			tvTrans.setVisibility(View.GONE);
			
			tvPhrase.setText("");
			tvPhrase.setVisibility(View.INVISIBLE);
			tvPhrase.setVisibility(View.GONE);

			ivMenu.setVisibility(View.VISIBLE);
			tvScore.setVisibility(View.INVISIBLE);
			tvScore.setVisibility(View.GONE);

			tvPrompt.setVisibility(View.INVISIBLE);
			tvPrompt.setVisibility(View.GONE);
			
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);

			tvZag.setText(name_dic);

			CreateLearnList();
			
			if (LearnList.isEmpty()) // не осталось слов для изучения
			{
				TheEnd(); // запустить активити Конец задания
			}
			else
			{
				if (LearnList.size() > 1)
				{
					// LearnList holds each index at most once, so with two or more entries this
					// loop finds one different from i.
					do
					{
						randauth = rand.nextInt(LearnList.size());
					} while (LearnList.get(randauth) == i); // не повторять текущее слово
					i = LearnList.get(randauth);
				}
				else
				{
					i = LearnList.get(0);
				}
				flag = false;
				gstar = true;

				n = 0;

				if (Integer.parseInt(getString(R.string.IADV)) != 9999)
					iA++;

				// maxletters must follow the new word before SetAnswer and SetLetters size their
				// lists.
				maxletters = Words[i][0].length(); // получить текущую длину
				// слова
				// для определения кол-ва
				// составляющих его букв
				tvAnswer.setText(""); // Сбросить строку ответа
				ShowQuestionWord(); // Загрузка текущего вопроса в текст вью вопроса

				ansr = ""; // Обнулить строку ответа
				letters = "";
				enlog = "";

				// Получить ответ и буквы
				SetAnswer();
				SetLetters();
				
				SetEnLog();

				SetGridSize();
				
				WriteConfig();
				ShowAnswer(); // Показать ответ в строке ответа
				ShowLetters(); // Показать буквы

				ShowResults(); // Показать процент знаний
				SetCard(2);
			
				if (Score0() && card) {
					str = Words[i][4]; // DeutschPhrase
					str = str.replace("[", "");
					str = str.replace("]", "");
					RunTTS(Words[i][0]+getString(R.string.TTS_Pause)+str);
					CardTask();
				}
			}

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	
	/**
	 * Collects indices of words scored 0, 1 or 2, in dictionary order. After the first word each
	 * quota becomes MAXList minus the other two counts, so every test reduces to n0+n1+n2 <
	 * MAXList. The list is therefore the first 25 unlearned words while fewer than 5 score 3, and
	 * the first 50 after that. Words scored 3 match no case and are skipped.
	 */
	void CreateLearnList()
	{
		try
		{
			int q3 = GetScore();
			int q0 = MAXList0;
			int q2 = MAXList2_;
			int q1 = MAXList1_;
			int n0 = 0, n1 = 0, n2 = 0;

			if (q3 < 5)
			{
				MAXList = MAXList0_ + MAXList1_ + MAXList2_;
				q0 = MAXList0_;
			}
			else
			{
				MAXList = MAXList0 + MAXList1 + MAXList2;
				q2 = MAXList2;
				q1 = MAXList1;
			}
			j = 0;

			LearnList.clear();

			// Добавление слов
			do 	{
				// со счётом «0», «1» и «2» в пределах своих лимитов
				q = Integer.parseInt(Character.toString(scr.charAt(j)));

				switch (q)
				{
				case 0: // q = 0
					if (n0 < q0)
					{
						LearnList.add(j); // Добавить в список номер слова
						n0++;
					}
					break;

				case 1: // q = 1
					if (n1 < q1)
					{
						LearnList.add(j);
						n1++;
					}
					break;

				case 2: // q = 2
					if (n2 < q2)
					{
						LearnList.add(j);
						n2++;
					}
					break;
				} // switch end
				j++;// переход к следующему слову
				q0 = MAXList - n1 - n2;
				q1 = MAXList - n0 - n2;
				q2 = MAXList - n0 - n1;
			} while (j < maxwords
					&& (n0 < q0 || n1 < q1 || n2 < q2));

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Chooses the parser from type_dic, a private file for 0 and a bundled resource for 1 to 4,
	 * then copies the attributes of each <word> element into the next row of Words, up to
	 * maxwords. Any error, such as a missing file, shows a toast with the exception text.
	 */
	void ReadWordsNew()
	{
		FileInputStream fis = null;
		try
		{
			XmlPullParser parser = getResources().getXml(R.xml.dic1);
			if (type_dic == 0)
			{
				// словарь из файла
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				fis = openFileInput(name_dic + ".xml");
				if (fis != null)
				{
					parser.setInput(new InputStreamReader(fis));
				}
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

			j = 0;

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals("word"))
					{
						if (j < maxwords)
						{
							Words[j][0] = parser.getAttributeValue(null,
									"deutsch_word");
							// Runs of whitespace become one space, so each space counts as exactly
							// one letter cell.
							Words[j][0] = Words[j][0].replaceAll("\\s+", " ").trim(); 
							
							// Words shorter than 2 characters are given score 3, so
							// CreateLearnList never offers them.
							if (Words[j][0].length() < 2)
							{
								StringBuilder builder = new StringBuilder(scr);
								builder.setCharAt(j, '3');
								scr = builder.toString();								
							}
							
							Words[j][1] = parser.getAttributeValue(null,
									"transcription_word");
							Words[j][2] = parser.getAttributeValue(null,
									"part_of_speech");
							Words[j][3] = parser.getAttributeValue(null,
									"russian_word");
							Words[j][4] = parser.getAttributeValue(null,
									"deutsch_phrase");
							Words[j][5] = parser.getAttributeValue(null,
									"russian_phrase");
							Words[j][6] = parser.getAttributeValue(null,
									"transcription_phrase");

							j++;
						}// if (j < maxwords)
					}
				}
				parser.next();
			}
		}
		catch (Throwable t)
		{
			Toast.makeText(
					this,
					getString(R.string.error1) + ": " + t.toString(),
					Toast.LENGTH_SHORT).show();
		}
		finally
		{
			// The dictionary file is closed whether it was read to the end or not.
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (Exception e)
			{
				Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}
	}

	/**
	 * Takes the saved state only when name_dic, source_dic and pos_wdl all match the values from
	 * the extras, so a file saved for another dictionary is ignored. Any read or parse error is
	 * silently ignored, and the extras values stay.
	 */
	void ReadTempConfig()
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			FileInputStream fis = openFileInput("tconfig2.xml");
			if (fis != null)
			{
				parser.setInput(new InputStreamReader(fis));
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						if (parser.getName().equals("options"))
						{
							// состояние читается, только если в temp-конфигурации
							// сохранён тот же словарь
							str1 = parser.getAttributeValue(null, "name_dic");
							str2 = parser.getAttributeValue(null,
									"source_dic");
							
							// A saved name_dic or source_dic that is missing makes this comparison
							// throw; the exception ends the read.
							if (str1.compareToIgnoreCase(name_dic) == 0 && str2.compareToIgnoreCase(source_dic) == 0
									&& pos_wdl == Integer
									.parseInt(parser.getAttributeValue(null,
											"pos_wdl")))
							{ 
								maxwords = Integer.parseInt(parser
										.getAttributeValue(null, "maxwords"));
								i = Integer.parseInt(parser.getAttributeValue(
										null, "point"));
								scr = parser.getAttributeValue(null, "score");
								ansr = parser.getAttributeValue(null, "answer");
								letters = parser.getAttributeValue(null,
										"letters");

								if (Integer.parseInt(parser.getAttributeValue(
										null, "flag")) == 1)
									flag = true;
								else
									flag = false;

								n = Integer.parseInt(parser.getAttributeValue(
										null, "n"));

								if (Integer.parseInt(parser.getAttributeValue(
										null, "gstar")) == 1)
									gstar = true;
								else
									gstar = false;

								percent = Integer.parseInt(parser
										.getAttributeValue(null, "percent"));
								type_dic = Integer.parseInt(parser
										.getAttributeValue(null, "type_dic"));

								enlog = parser.getAttributeValue(null, "enlog");
								pos_wdl = Integer.parseInt(parser.getAttributeValue(null, "pos_wdl"));
							}
						}
					}
					parser.next();
				}
				fis.close();
			}
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Used when no dictionary was passed in: every saved value is taken unconditionally, including
	 * the dictionary name. Errors are silently ignored, which leaves the fields at their defaults.
	 */
	void ReadTempConfig2()
	{
		// состояние последнего открытого словаря
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			FileInputStream fis = openFileInput("tconfig2.xml");
			if (fis != null)
			{
				parser.setInput(new InputStreamReader(fis));
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						if (parser.getName().equals("options"))
						{
							name_dic = parser.getAttributeValue(null, "name_dic"); 
							source_dic = parser.getAttributeValue(null,
									"source_dic"); 							
							maxwords = Integer.parseInt(parser
									.getAttributeValue(null, "maxwords")); 
							i = Integer.parseInt(parser.getAttributeValue(null,
									"point"));
							scr = parser.getAttributeValue(null, "score");
							ansr = parser.getAttributeValue(null, "answer");
							letters = parser.getAttributeValue(null, "letters");

							if (Integer.parseInt(parser.getAttributeValue(null,
									"flag")) == 1)
								flag = true;
							else
								flag = false;

							n = Integer.parseInt(parser.getAttributeValue(null,
									"n"));

							if (Integer.parseInt(parser.getAttributeValue(null,
									"gstar")) == 1)
								gstar = true;
							else
								gstar = false;

							percent = Integer.parseInt(parser
									.getAttributeValue(null, "percent"));
							type_dic = Integer.parseInt(parser
									.getAttributeValue(null, "type_dic"));
							enlog = parser.getAttributeValue(null, "enlog");
							pos_wdl = Integer.parseInt(parser.getAttributeValue(null, "pos_wdl"));
						}
					}
					parser.next();
				}
			}
		}
		catch (Throwable t)
		{
		}
	} 

	/**
	 * Parallel lists, one entry per <adv> element; StartAdv reads the same index from each.
	 */
	ArrayList<String> AdvIDList = new ArrayList<String>();
	ArrayList<String> AdvTextList = new ArrayList<String>();
	ArrayList<String> AdvUrlList = new ArrayList<String>();

	/**
	 * Reads the list from the private file named by ADVLIST_FNAME. Any exception, including a
	 * missing file, falls back to the bundled advlist resource.
	 */
	void ReadAdvList()
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			FileInputStream fis = openFileInput(getString(R.string.ADVLIST_FNAME));
			if (fis != null)
			{
				parser.setInput(new InputStreamReader(fis));
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						if (parser.getName().equals("adv"))
						{
							// при отсутствии id записывается "null"
							if (parser.getAttributeValue(null, "id") == null)
								AdvIDList.add("null");
							else
								AdvIDList.add(parser.getAttributeValue(null,
										"id"));

							AdvTextList.add(parser.getAttributeValue(null,
									"text"));
							AdvUrlList.add(parser.getAttributeValue(null, "url"));
						}
					}
					parser.next();
				}
			}
		}
		catch (Exception t)
		{
			ReadAdvListRes();
		}
	}

	void ReadAdvListRes()
	{
		try
		{
			XmlPullParser parser = getResources().getXml(R.xml.advlist);
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					if (parser.getName().equals("adv"))
					{
						if (parser.getAttributeValue(null, "id") == null)
							AdvIDList.add("null");
						else
							AdvIDList.add(parser.getAttributeValue(null,
									"id"));

						AdvTextList.add(parser.getAttributeValue(null, "text"));
						AdvUrlList.add(parser.getAttributeValue(null, "url"));
					}
				}
				parser.next();
			}
		}
		catch (Exception t)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", t);
		}
	}

	/**
	 * Saves the whole state twice: as result extras, with the same keys onCreate reads, set
	 * through setResult so the caller gets the latest state, and as tconfig2.xml, with the
	 * attribute names the two ReadTempConfig methods parse. Nearly every state change calls it,
	 * and it also refreshes percent.
	 */
	void WriteConfig()
	{
		try
		{
			percent = GetPercent(); // получить процент знаний

			answerIntent.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			answerIntent.putExtra(getString(R.string.TAG) + "SOURCE_DIC", source_dic);
			answerIntent.putExtra(getString(R.string.TAG) + "MAXWORDS",
					maxwords + "");
			answerIntent.putExtra(getString(R.string.TAG) + "POINT", i + "");
			answerIntent.putExtra(getString(R.string.TAG) + "SCORE", scr);

			// Until the dictionary is loaded, Words[0][0] is null and the lists may be empty. The
			// strings read from the extras or file are then written back unchanged instead of
			// being overwritten with empty lists.
			if (!(Words[0][0] == null))
			{ 
				ansr = "";
				for (j = 0; j < Answer.size(); j++)
				{
					ansr = ansr + String.valueOf(Answer.get(j)) + " ";
				}
				ansr = ansr.trim();
			}
			answerIntent.putExtra(getString(R.string.TAG) + "ANSWER", ansr); 

			if (!(Words[0][0] == null))
			{
				letters = ""; 
				for (j = 0; j < Letters.size(); j++)
				{
					letters = letters + String.valueOf(Letters.get(j)) + " ";
				}
				letters = letters.trim();
			}
			answerIntent.putExtra(getString(R.string.TAG) + "STATUS", letters);

			if (flag)
				answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "1");
			else
				answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "0");

			answerIntent.putExtra(getString(R.string.TAG) + "N", n + "");

			if (gstar)
				answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "1");
			else
				answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "0");

			answerIntent.putExtra(getString(R.string.TAG) + "PERCENT",
					percent + "");
			answerIntent.putExtra(getString(R.string.TAG) + "POS_WDL", pos_wdl + "");
			answerIntent.putExtra(getString(R.string.TAG) + "TYPE_DIC",
							type_dic + "");
			
			
			enlog="";
			for (j = 0; j < EnLog.size(); j++)
			{
				enlog = enlog + String.valueOf(EnLog.get(j)) + " ";
			}
			enlog = enlog.trim();
			
			answerIntent.putExtra(getString(R.string.TAG) + "ENLOG", enlog);
			
			setResult(RESULT_OK, answerIntent);

			if (Integer.parseInt(getString(R.string.IADV)) != 9999)
			{
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("iA", iA);
				ed.commit();
			}

			// сохранить tempconfig
			BufferedWriter outStream = new BufferedWriter(new OutputStreamWriter(
					openFileOutput("tconfig2.xml", MODE_PRIVATE)));
			// Only the dictionary names are escaped. The other values are numbers, digit strings
			// or space-separated numbers.
			outStream.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			outStream.write("<tempconfig>\n");
			outStream.write("<options\n");
			outStream.write(" name_dic=\"" + EscapeXml(name_dic)
					+ "\"\n"); 
			outStream.write(" source_dic=\"" + EscapeXml(source_dic)
					+ "\"\n"); 
			outStream.write(" maxwords=\"" + maxwords + "\"\n"); 
			outStream.write(" point=\"" + i + "\"\n"); 
			outStream.write(" score=\"" + scr + "\"\n"); 
			outStream.write(" answer=\"" + ansr + "\"\n"); 
			outStream.write(" letters=\"" + letters + "\"\n"); 
			if (flag)
				outStream.write(" flag=\"1\"\n"); 
			else
				outStream.write(" flag=\"0\"\n"); 
			outStream.write(" n=\"" + n + "\"\n"); 
			if (gstar)
				outStream.write(" gstar=\"1\"\n");
			else
				outStream.write(" gstar=\"0\"\n");
			outStream.write(" percent=\"" + percent + "\"\n"); 
			outStream.write(" type_dic=\"" + type_dic
					+ "\"\n"); 			
			
			outStream.write(" enlog=\"" + enlog + "\"\n");
			
			
			outStream.write(" pos_wdl=\"" + pos_wdl + "\"/>\n");
			outStream.write("</tempconfig>\n"); 

			getFilesDir();

			outStream.flush();
			outStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// экранирование значения для записи в xml-атрибут
	static String EscapeXml(String s)
	{
		if (s == null)
			return null;
		// "&" must be replaced first. Otherwise the "&" inside "&lt;" and the others would be
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Shows a correct answer: stars if gstar, the answer in bold green, the transcription, and the
	 * translated phrase beside the original with the answer part highlighted. The grid is hidden
	 * and flag is set, so the next tap goes to FlagTask.
	 */
	void GreenTask()
	{
		try
		{
			if (gstar) GetStars();
			
			SetClickable(1);

			flag = true;
			gvMain.setVisibility(View.INVISIBLE);
			gvMain.setVisibility(View.GONE);
			
			tvB.setVisibility(View.INVISIBLE);
			tvB.setVisibility(View.GONE);
			
			if (!mininterface)
				trNav.setVisibility(View.VISIBLE);
			
			if (dark)
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">"; 

			tvAnswer.setText(Html.fromHtml(str1+"<b>" + tvAnswer.getText() + "</b></font>"));
			
			if (transcription)
			{
				tvTrans.setText(Html.fromHtml(str1
						+ GetWordTranscription() + "</font>"));

				tvTrans.setVisibility(View.VISIBLE);
			}
			else
			{
				tvTrans.setVisibility(View.INVISIBLE);
				tvTrans.setVisibility(View.GONE);
			}

			str = Words[i][5] + " — " + Words[i][4];

			str = str.replace("[", bncolor1);
			str = str.replace("]", bncolor2);
			tvPhrase.setText(Html.fromHtml(str));
			tvPhrase.setVisibility(View.VISIBLE);

			// "fm2" makes this hint show once. RedTask clears the same key, so the hint appears
			// after the first result of either kind.
			if (prefs.getBoolean("fm2", true) && mininterface)
			{ // одноразовая подсказка
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("fm2", false); // Больше не показывать
				ed.commit();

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
	 * Replaces the question with a study card: the word, transcription, part of speech, prompt,
	 * and both phrases. The answer line and grid are hidden. flag is set while n stays 0, which
	 * FlagTask treats as a dismissed card and not as a correct answer.
	 */
	void CardTask(){
		try
		{
			SetClickable(1);
			SetCard(1);
			
			flag = true;
			cardnow = true;

			gvMain.setVisibility(View.INVISIBLE);
			gvMain.setVisibility(View.GONE);
			
			tvB.setVisibility(View.INVISIBLE);
			tvB.setVisibility(View.GONE);
			
			if (!mininterface)
				trNav.setVisibility(View.VISIBLE);
			
			if (dark)
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">"; 

			str = Words[i][4] + " — " + Words[i][5];
			str2 = Words[i][4];

			str = str.replace("[", bncolor1);
			str = str.replace("]", bncolor2);
			str2 = str2.replace("[", "");
			str2 = str2.replace("]", "");

			str += GetPhraseTranscription();
			
			tvQuestion.setText(Html.fromHtml(bncolor1 + Words[i][0] + bncolor2 + " " + GetWordTranscription() + " <i>" + Words[i][2] + "</i> — " + bncolor1 + Words[i][3] + bncolor2 + "<br><br>" + str));
			
			tvTrans.setVisibility(View.INVISIBLE);
			tvTrans.setVisibility(View.GONE);
			tvPhrase.setVisibility(View.INVISIBLE);
			tvPhrase.setVisibility(View.GONE);
			tvAnswer.setVisibility(View.INVISIBLE);
			tvAnswer.setVisibility(View.GONE);

			if (prefs.getBoolean("fm0", true) && mininterface)
			{ 
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("fm0", false); // Больше не показывать
				ed.commit();

				tvPrompt.setText(getString(R.string.message95)+" "+getString(R.string.message102));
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
	 * Shows a wrong answer. gstar is cleared so this word earns no star until it is picked again.
	 * Each slot is green if it matches the word there by index or character, and red otherwise,
	 * with spaces drawn as "_". The phrase is shown with its answer part hidden.
	 */
	void RedTask()
	{
		try
		{

			SetClickable(1);
			
			flag = true;
			gstar = false;
			gvMain.setVisibility(View.INVISIBLE);
			gvMain.setVisibility(View.GONE);
			
			tvB.setVisibility(View.INVISIBLE);
			tvB.setVisibility(View.GONE);
			
			if (!mininterface)
				trNav.setVisibility(View.VISIBLE);
			
			// The state is saved before the display is built, so flag and gstar are stored even if
			// building the HTML fails.
			WriteConfig();

			// Вывод ответа с подсветкой верных и неверных букв
			str = "";

			if (dark)
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">";
			else
				str1 = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
			
			
			if (dark)
				str2 = "<font color=\"" + getResources().getColor(R.color.RedNight) + "\">";
			else
				str2 = "<font color=\"" + Color.RED + "\">";

			for (j = 0; j < Answer.size(); j++)
			{
				if (Answer.get(j) == j
						|| Words[i][0].charAt(Answer.get(j)) == Words[i][0]
								.charAt(j))
				{ 
					// верная буква
					if (Words[i][0].charAt(Answer.get(j)) == ' ')
						str = str + str1+"_</font> ";
					else
						str = str + str1
								+ (Words[i][0].charAt(Answer.get(j)))+"</font> "; 
				}
				else
				{ 
					// неверная буква
					if (Words[i][0].charAt(Answer.get(j)) == ' ')
						str = str + str2+"_</font> ";
					else
						str = str + str2
								+ (Words[i][0].charAt(Answer.get(j)))+"</font> ";
				}
			}
			str = str.trim();
			tvAnswer.setText(Html.fromHtml(str));

			str = Words[i][4]; // DeutschPhrase
			
			str = HideAnswerInString(str);
			
			str = Words[i][5] + " — " + str;

			str = str.replace("[", bncolor1);
			str = str.replace("]", bncolor2);
			tvPhrase.setText(Html.fromHtml(str));
			tvPhrase.setVisibility(View.VISIBLE);

			if (prefs.getBoolean("fm2", true) && mininterface)
			{ 
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("fm2", false); // Больше не показывать
				ed.commit();

				tvPrompt.setText(getString(R.string.message102));
				tvPrompt.setVisibility(View.VISIBLE);
			}

		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} // – RedTask

	/**
	 * Replaces each bracketed part with one placeholder built from bncolor1 and bncolor2, and
	 * drops the brackets. For example "Ich [habe] Zeit" becomes "Ich " + placeholder + " Zeit". A
	 * '[' with no closing ']' hides everything after it. On an exception the input is returned.
	 */
	String HideAnswerInString(String str){
		// текст в квадратных скобках заменяется одним "***"
		try
		{
			String str2 = "";
			int hidden = 0;
			boolean inBrackets = false;
			for (j=0;j<str.length();j++){
				if (str.charAt(j)=='['){
					inBrackets = true;
				} else{
					if (str.charAt(j)==']'){
						inBrackets = false;		
						hidden = 0;
					} else{
						if (inBrackets){ // символ в скобке
							if (hidden==0){
								hidden++;
								str2+=bncolor1+"***"+bncolor2;
							}
						} else{ //символ не в скобке
							str2+=str.charAt(j);
						}
					}
				}
			} //for end

			return str2;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return str;
		}
	}
	
	/**
	 * Queues speech on the shared Main.mTTS if it exists, otherwise on the Speaker. It starts with
	 * a silence of 1500 ms after a sound effect and 500 ms otherwise, and turns each TTS_Pause
	 * separator into a 500 ms silence. Quiet mode, pronunciation off or empty text return at once.
	 * With no engine at all, checkTTS starts the voice data check.
	 */
	void RunTTS(String str)
	{
		String text;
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
		if (TextUtils.isEmpty(str))
		{
			TTS_pause = false;
			return;
		}

		try {
			// Dashes are removed so they are not spoken, and the typographic apostrophe becomes a
			// plain one.
			text = str.replace("—", "").replace("—", "").replace("–", "").replace("’", "\'"); 

			if (Main.mTTS!=null){
				if (TTS_pause)
					Main.mTTS.playSilence(1500, TextToSpeech.QUEUE_ADD, null);
				else
					Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);
				if (text.contains(getString(R.string.TTS_Pause))){
					String[] strSpl = text.split(getString(R.string.TTS_Pause));
					for (j = 0; j < strSpl.length; j++){
						Main.mTTS.speak(strSpl[j], TextToSpeech.QUEUE_ADD, null);
						Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);
					}
				} else {
					Main.mTTS.speak(text, TextToSpeech.QUEUE_ADD, null);
				}
			}else{
				if (TTS2 != null)
				{
					if (TTS_pause)
						TTS2.pause(1500);
					else
						TTS2.pause(500);
					if (text.contains(getString(R.string.TTS_Pause))){
						String[] strSpl = text.split(getString(R.string.TTS_Pause));
						for (j = 0; j < strSpl.length; j++){
							TTS2.speak(strSpl[j]);
							TTS2.pause(500);
						}
					} else {
						TTS2.speak(text);
					}
				}
				else
				{
					checkTTS();
					TTS_pause = false;
					return;
				}
			}
			
			// TTS_pause is cleared on every path, so the longer silence applies only to the first
			// speech after a sound.
			TTS_pause = false;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	} 

	/**
	 * Stops the shared engine and saves the state before the views go away, then dismisses the
	 * last dialog so it is not left attached, and frees the Speaker.
	 */
	@Override
	public void onDestroy()
	{
	if (Main.mTTS!=null){
		Main.mTTS.stop();
	}
	
	WriteConfig(); // Записать файл конфигурации

	if (alert != null)
		alert.dismiss();

	if (TTS2 != null)
		TTS2.destroy();

	super.onDestroy();
	}


	/**
	 * Releases the current player and clears the field, so a later call does nothing.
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
	 * Counter restored from and saved to the "iA" preference. NextQuote raises it for each new
	 * word, FlagTask compares it against IADV, and it is set back to 1 after the Adv screen.
	 */
	int iA = 1;
	/**
	 * i selects the sound: 1 correct, 2 wrong, 3 final. Quiet mode plays nothing. Any sound_effect
	 * other than 0 sets TTS_pause, so the following speech waits 1500 ms. Effects 0 and 6 map to
	 * no file in the switches below.
	 */
	void PlaySound(int i)
	{
		try
		{
			if (quiet)
				return;
			
			StopTTS();
			// The player of the sound before is released before a new one takes its place.
			releaseMP();
			
			if (sound_effect != 0)
				TTS_pause = true;
			
			switch (sound_effect)
			{
				case 0: 
					j = 0;
					break;
				case 1:
					j = 1;
					break;
				case 2:
					j = 2;
					break;
				case 3:
					j = 3;
					break;
				case 4:
					j = 4;
					break;
				case 5:
					// случайный звук, не повторяющий предыдущий
					String lastSound;
					if (i==1)
						lastSound = "last_true_sound";
					else
						lastSound = "last_false_sound";
					// The index is chosen from 1 to 4 and must differ from the last one saved for
					// the same kind of sound. With no saved value the default 1 is treated as the
					// last, so the first choice is 2, 3 or 4.
					do {
						j = rand.nextInt(4)+1;
					}while(j == prefs.getInt(lastSound, 1));				
					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt(lastSound, j);
					ed.commit();
					
					break;
				case 6:
					j = 6;
					break;
			}

			switch (i)
			{
			// Звук верного ответа
			case 1:
				switch (j)
				{
				case 1:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.true1);
					mediaPlayer.start();
					break;
				case 2:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.true2);
					mediaPlayer.start();
					break;
				case 3:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.true3);
					mediaPlayer.start();
					break;
				case 4:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.true4);
					mediaPlayer.start();
					break;
				}
				break;
			// Звук неверного ответа.
			case 2:
				switch (j)
				{
				case 1:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.false1);
					mediaPlayer.start();
					break;
				case 2:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.false2);
					mediaPlayer.start();
					break;
				case 3:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.false3);
					mediaPlayer.start();
					break;
				case 4:
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.false4);
					mediaPlayer.start();
					break;
				}
				break;
			case 3:
				if (sound_effect!=0){
					mediaPlayer = MediaPlayer.create(WriteWords.this,
							R.raw.final1);
					mediaPlayer.start();
				}
				break;
			}
		}
		catch (Exception ex)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", ex);
		}
	}

	TimePickerDialog tpd; 
	
	/**
	 * Dialog 1 is a 24-hour time picker starting at 00:00, used as a code entry.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	   if (id == 1) {
	      tpd = new TimePickerDialog(this, myCallBack, 00, 00, true); // TWENTY_FOUR_HOUR
	      tpd.setTitle("Enter the service code");
	      return tpd;
	   }
	   return super.onCreateDialog(id);
	}
	
	/**
	 * When the chosen time equals one fixed hour and minute, TestEnd leaves only one unlearned
	 * word, the one-time hint flags are turned back on, and the next word is shown. Any other time
	 * does nothing.
	 */
	TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			tpd.setTitle("Enter the service code");
			
			if(hour == 1 && minute == 33)
			{
				TestEnd();
				final_sound_on = false;
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("fm0", true);					
				ed.putBoolean("fm1", true);
				ed.putBoolean("fm2", true);
				ed.putBoolean("fm3", true);
				ed.putBoolean("fm4", true);
				ed.putBoolean("fm5", true);
				ed.putBoolean("fm6", true);
				ed.putBoolean("fm61", true);
				ed.putBoolean("fm62", true);
				ed.putBoolean("fm7", true);
				ed.putBoolean("fm8", true);
				ed.putBoolean("fm81", true);
				ed.putBoolean("fm811", true);
				ed.putBoolean("fm82", true);
				ed.putBoolean("fm821", true);
				ed.putBoolean("fm831", true);
				
				ed.putBoolean("fm84", true);
				ed.putBoolean("fm841", true);
				
				ed.putBoolean("fm85", true);
				ed.putBoolean("fm851", true);
				ed.putBoolean("fm86", true);
				ed.putBoolean("fm861", true);
				ed.putBoolean("fm87", true);
				ed.putBoolean("fm871", true);											
				ed.putBoolean("fm873", true);
				ed.putBoolean("fm874", true);
				
				ed.putBoolean("tts_prompt", true);
				ed.putBoolean("interface_prompt", true);							
				ed.commit();
				NextQuote();
			}
		}
    };
	
	/**
	 * The check activity is started only when an activity for ACTION_INSTALL_TTS_DATA resolves.
	 * Otherwise TTS2 is left null. The CHECKTTS_WORK result creates the Speaker.
	 */
	private void checkTTS() {
		try
		{
			Intent checkIntent = new Intent();
			checkIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			try
			{
				Intent goodttsIntent = new Intent();
				goodttsIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

				if (getPackageManager().resolveActivity(goodttsIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
				{

					startActivityForResult(checkIntent, CHECKTTS_WORK); 
				}
				else
				{
					TTS2 = null;
				}
			}
			catch (ActivityNotFoundException anfe)
			{
				TTS2 = null;
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG),
					"Получено исключение - TTS does not support (", e);
		}
	} 

	
	/**
	 * Flashes the tapped control for about 100 ms. onPreExecute sets the highlight on the UI
	 * thread, doInBackground only sleeps, and onPostExecute restores the normal background. Both
	 * callbacks read the shared ripple field, so a new tap during the sleep changes which view is
	 * restored.
	 */
	class RippleTask extends AsyncTask<Void, Void, Void> {
		// кратковременная подсветка нажатой кнопки

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			switch (ripple){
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
		protected Void doInBackground(Void... arg) {
		  try {
		    TimeUnit.MILLISECONDS.sleep(100);
		  }
		  catch (InterruptedException e) {
		    e.printStackTrace();
		  }
		  return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			
			switch (ripple){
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
			ripple=0;
		}
	}	


	
	/**
	 * Only one engine is stopped: the shared Main.mTTS when it exists, otherwise this activity's
	 * Speaker.
	 */
	private void StopTTS(){
		if (Main.mTTS!=null){
			Main.mTTS.stop();
		}else{
			if (TTS2!=null){
				TTS2.stop();
			}
		}
	}

	
}// Конец WriteWords class
