/*
 * Runs the word quiz of one dictionary: a question word with up to six translations to choose
 * from, or a card for a new word. Progress is kept per word and direction as digits in score_en
 * and score_ru. The session lives in fields that WriteConfig saves after each step, both to
 * tconfig1.xml and to the result intent. onCreate restores those fields through SetState from the
 * extras and from that file, before loading words. onClick sends taps to CheckAnswer while a
 * question is open and to FlagTask afterwards. FlagTask continues to NextQuote, Adv or End.
 * ShowQuestion redraws everything from the fields, and SayWord and PlaySound add speech and
 * sounds.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Изучение слов (раздел 1): слово на одном языке и шесть вариантов перевода. С немецкого счёт идёт
 * в score_en, с русского – в score_ru, по цифре на слово; слово выучено, когда его цифры равны 3.
 */
public class LearnWords extends Activity implements View.OnClickListener
{
	ImageView ivMenu, ivStar1, ivStar2, ivStar3, ivBack, ivCard, ivHelp, ivPron;
	TextView tvZag, tvQuestion, tvPhrase, tvPrompt, tvScore, tvNext;
	TextView[] tvAnswer = new TextView[6]; // шесть вариантов ответа
	TableRow trHeader, trNav;
	LinearLayout ll1;
	/**
	 * Each row holds the attributes read by ReadWordsNew: 0 German word, 1 transcription, 2 part
	 * of speech, 3 Russian word, 4 German phrase, 5 Russian phrase, 6 phrase transcription. Only
	 * 2000 rows exist.
	 */
	String[][] Words = new String[2000][7];
	/**
	 * Index k here matches tvAnswer[k], choice_word[k] and choice_color[k].
	 */
	static final int[] ANSWER_IDS = { R.id.TextViewAnswer1, R.id.TextViewAnswer2, R.id.TextViewAnswer3,
			R.id.TextViewAnswer4, R.id.TextViewAnswer5, R.id.TextViewAnswer6 };
	// Состояние в порядке столбцов DL1 (List.java) и pos_wdl: так называются атрибуты tconfig1.xml,
	// ключи extras – те же имена заглавными буквами после TAG.
	static final String[] KEYS = { "name_dic", "source_dic", "maxwords", "point", "score_en", "score_ru",
			"choice1_word", "choice1_color", "choice2_word", "choice2_color", "choice3_word", "choice3_color",
			"choice4_word", "choice4_color", "choice5_word", "choice5_color", "choice6_word", "choice6_color",
			"flag", "n", "lang_now_en", "test_now_word", "test_type", "lang_type", "percent", "type_dic", "pos_wdl" };
	int[] choice_word = new int[6]; // номер слова на варианте
	int[] choice_color = new int[6]; // 0 – не выбран, 1 – верный, 2 – неверный
	int q, i; // i – индекс текущего слова
	/**
	 * maxwords is the number of words in use and the length of both score strings. pos_wdl must
	 * match for a saved session to be reused. type_dic selects the source in ReadWordsNew.
	 */
	int maxwords, pos_wdl, type_dic;
	private final int CHECKTTS_WORK = 5151;
	private final int GOODTTS_WORK = 2151;
	private static final int END_WORK = 321;
	private static final int ADV_WORK = 921;
	boolean flag = false; // верный вариант найден или показана карточка: следующее касание – дальше
	boolean cardnow = false; // карточка нового слова (test_now_word="0")
	boolean lang_now_en = true; // вопрос немецким словом, иначе русским
	boolean dark = false;
	boolean transcription = true;
	/**
	 * PlaySound sets this after an effect, so the next RunTTS waits 1500 ms of silence instead of
	 * 500 before speaking.
	 */
	boolean TTS_pause = false;
	boolean quiet = false;
	boolean pronunciation = true;
	int n = 0; // число неверных вариантов в текущем вопросе
	int test_type = 0; // 0 – новое слово сначала карточкой, 1 – только выбор
	int lang_type = 0; // 0 – в обе стороны, 1 – только с немецкого, 2 – только с русского
	int percent = 0;
	/**
	 * Index of the chosen effect, 0..6, mapped from the preference text in ReadPrefs and used by
	 * PlaySound.
	 */
	int sound_effect = 0;
	/**
	 * Question counter kept in the "iA" preference. FlagTask starts Adv when it is a multiple of
	 * IADV.
	 */
	int iA = 1;
	String name_dic = "";
	/**
	 * Each score string has one character per word, from '0' to '3'. bncolor1 and bncolor2 replace
	 * the square brackets that mark highlighted text in phrases.
	 */
	String str, source_dic, score_en, score_ru, bncolor1, bncolor2;
	SharedPreferences prefs;
	Intent answerIntent;
	Speaker TTS2;
	MediaPlayer mediaPlayer;
	Random rand = new Random();
	int prefs_font_size = 100;
	float mydp;
	AlertDialog alert;
	/**
	 * Tells RippleTask which view to flash: 1 help, 2 pronunciation, 3 Next. It is copied when the
	 * task is constructed.
	 */
	int ripple = 0;
	RippleTask rippletask;
	/**
	 * Rebuilt on every NextQuote, holding the candidates for the next word.
	 */
	ArrayList<Integer> LearnList = new ArrayList<Integer>();
	public static final int MAXList = 10; // сколько невыученных слов учится одновременно
	/**
	 * The three ad lists are parallel: StartAdv reads the same index from each.
	 */
	ArrayList<String> AdvIDList = new ArrayList<String>();
	ArrayList<String> AdvTextList = new ArrayList<String>();
	ArrayList<String> AdvUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			ReadPrefs();
			// The question counter is only restored and advanced when IADV is not 9999.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)
				iA = prefs.getInt("iA", 1);

			// The layout is chosen once per creation, from the orientation at that moment.
			if (Landscape())
				setContentView(R.layout.learn_words_land);
			else
				setContentView(R.layout.learn_words_port);

			ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
			trHeader = (TableRow) findViewById(R.id.TableRow1);
			trNav = (TableRow) findViewById(R.id.TableRow5);
			tvZag = (TextView) findViewById(R.id.TextViewZag); // заголовок - название словаря
			tvQuestion = (TextView) findViewById(R.id.TextViewQuestion);
			tvPhrase = (TextView) findViewById(R.id.TextViewPhrase);
			tvPrompt = (TextView) findViewById(R.id.TextViewPrompt);
			tvScore = (TextView) findViewById(R.id.TextViewFinalScore);
			tvNext = (TextView) findViewById(R.id.TextViewNext);
			ivMenu = (ImageView) findViewById(R.id.imageMenu);
			ivStar1 = (ImageView) findViewById(R.id.imageStar1);
			ivStar2 = (ImageView) findViewById(R.id.imageStar2);
			ivStar3 = (ImageView) findViewById(R.id.imageStar3);
			ivBack = (ImageView) findViewById(R.id.imageBack);
			ivCard = (ImageView) findViewById(R.id.imageCard);
			ivHelp = (ImageView) findViewById(R.id.imageHelp);
			ivPron = (ImageView) findViewById(R.id.imagePron);
			for (int k = 0; k < 6; k++)
				tvAnswer[k] = (TextView) findViewById(ANSWER_IDS[k]);

			// Every tappable view shares this activity as its listener, with click sounds off.
			View[] clickable = { ivBack, ivMenu, ivHelp, ivPron, tvNext, tvAnswer[0], tvAnswer[1], tvAnswer[2],
					tvAnswer[3], tvAnswer[4], tvAnswer[5] };
			for (View v : clickable)
			{
				v.setOnClickListener(this);
				v.setSoundEffectsEnabled(false);
			}

			// WriteConfig fills this intent and sets it as the result on each save, so the caller
			// gets the latest state whenever this screen closes.
			answerIntent = new Intent();

			// With no dictionary name, the last session comes whole from tconfig1.xml. Otherwise the
			// extras from List are used, and tconfig1.xml replaces them only for the same name,
			// source and list position.
			name_dic = getIntent().getStringExtra(getString(R.string.TAG) + "NAME_DIC");
			if (name_dic != null && !name_dic.isEmpty())
			{
				// Each extra's key is TAG followed by the upper-case KEYS name, for example
				// TAG+"SCORE_EN".
				String[] v = new String[KEYS.length];
				for (int k = 0; k < KEYS.length; k++)
					v[k] = getIntent().getStringExtra(getString(R.string.TAG) + KEYS[k].toUpperCase(Locale.ROOT));
				SetState(v);
			}
			// Runs in both cases. With a name given, it comes after SetState, so source_dic and
			// pos_wdl are already set for the comparison.
			ReadTempConfig();

			// Words load only after the state is known, because the source depends on type_dic and
			// name_dic and the count on maxwords.
			ReadWordsNew(); // Загрузка словаря из xml-файла
			ReadAdvList();

			// GetScore counts the learned words. When all maxwords are learned, no question is
			// made.
			if (GetScore() < maxwords)
			{
				// A saved question is shown again only if the current word is on one of its choices;
				// otherwise (a new dictionary) the first question is made.
				if (QuestionValid())
				{
					// Saving first recomputes percent and refreshes the result before the restored
					// question appears.
					WriteConfig();
					ShowQuestion();
					SayWord();
				}
				else
					NextQuote();
			}
			else
			{
				// endruning is set before End starts: if End is already open, this screen closes.
				if (prefs.getBoolean("endruning", false))
				{
					// The flag is cleared and committed before finish, so the next start of this
					// screen does not close again.
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean("endruning", false);
					ed.commit();
					finish();
				}
				else
					TheEnd();
			}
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
			ReadPrefs();
			SetColor();
			prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
			SetSize();
			ShowQuestion();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		super.onResume();
	}

	// Настройки, которые читаются и при создании, и при возврате на экран
	void ReadPrefs()
	{
		// In the dark theme, the bracket markers become bold text in GreenNight, written as the
		// integer color value inside a font tag for Html.fromHtml.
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
		quiet = prefs.getBoolean("prefs_quiet", false);
		pronunciation = prefs.getBoolean("pronunciation", true);
		transcription = prefs.getBoolean("transcription", true);

		// The checks run in order and the last match wins. A value that matches none of the seven
		// texts keeps the previous sound_effect.
		String se = prefs.getString("prefs_sound_effect", getString(R.string.array_sound_effect_item1));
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

		// Списки хранят текст выбранного пункта, как prefs_sound_effect
		test_type = prefs.getString("type_of_test", getString(R.string.test_type0)).equals(getString(R.string.test_type1)) ? 1 : 0;
		String lt = prefs.getString("type_of_lang", getString(R.string.lang_type0));
		// lang_type becomes 1 or 2 only on an exact text match, otherwise 0, which means both
		// directions.
		lang_type = lt.equals(getString(R.string.lang_type1)) ? 1 : lt.equals(getString(R.string.lang_type2)) ? 2 : 0;
	}

	/**
	 * onClick calls this only on Honeycomb and later, where PopupMenu exists.
	 */
	private void showPopupMenu(View v)
	{
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.popupsection, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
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
				}
				return false;
			}
		});
		popupMenu.show();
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

	void StartSettings()
	{
		try
		{
			// New settings take effect in onResume and from the next question.
			Intent pref = new Intent(this, Prefs.class);
			pref.putExtra(getString(R.string.TAG) + "PREF_FLAG", "1");
			startActivity(pref);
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
			Intent help = new Intent(this, Help.class);
			// Help.HelpText maps "111" to the card help and "1" to the help for this trainer.
			help.putExtra(getString(R.string.TAG) + "HELP_FLAG", cardnow ? "111" : "1");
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
			goodTTS.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
			startActivityForResult(goodTTS, GOODTTS_WORK);
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void StartAdv()
	{
		try
		{
			// rand.nextInt throws on an empty list. The catch below then goes straight to the next
			// question. The same index picks matching entries from all three lists.
			int randadv = rand.nextInt(AdvTextList.size());
			Intent adv = new Intent(this, Adv.class);
			adv.putExtra(getString(R.string.TAG) + "ADV_ARG1", AdvTextList.get(randadv));
			adv.putExtra(getString(R.string.TAG) + "ADV_ARG2", AdvUrlList.get(randadv));
			adv.putExtra(getString(R.string.TAG) + "ADV_ARG3", AdvIDList.get(randadv));
			startActivityForResult(adv, ADV_WORK);
		}
		catch (Exception e)
		{ // пустой список рекламы – сразу следующий вопрос
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			NextQuote();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if (requestCode == CHECKTTS_WORK)
			{
				// A Speaker is created only when the voice data check passes. Any other result
				// leaves RunTTS with no fallback engine.
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
					TTS2 = new Speaker(this);
				else
					TTS2 = null;
			}

			// After the ad, the counter restarts at 1 and the question that FlagTask held back is
			// made.
			if (requestCode == ADV_WORK)
			{
				if (Integer.parseInt(getString(R.string.IADV)) != 9999)
					iA = 1;
				NextQuote();
			}

			// End returns FLAG 1 to start the dictionary again; anything else closes this screen.
			if (requestCode == END_WORK)
			{
				// endruning is cleared before looking at data, so even a null result lets the next
				// start of this screen run normally.
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("endruning", false);
				ed.commit();
				if (data == null)
				{
					Log.i(getString(R.string.TAG), "In the _LearnWords.onActivityResult_ field _data_ is null");
					return;
				}
				str = data.getStringExtra(getString(R.string.TAG) + "FLAG");
				if (str != null && !str.isEmpty())
				{
					if (Integer.parseInt(str) == 1)
						Restart(1);
					else
						finish();
				}
			}

			if (requestCode == GOODTTS_WORK)
			{
				if (data == null)
				{
					Log.i(getString(R.string.TAG), "In the _LearnWords.onActivityResult_ field _data_ is null");
					return;
				}
				// "2" from GoodTTS rebuilds the screen, so layout, colors and engine state are set
				// up again.
				str = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");
				if (str != null && !str.isEmpty() && Integer.parseInt(str) == 2)
					ReCreate();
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
			// recreate needs Honeycomb. Older devices restart the same intent with the transition
			// animations switched off.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				recreate();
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

	// r==1 resets with no question (after End); any other value asks first.
	void Restart(int r)
	{
		try
		{
			// Any effect still playing is released before the scores change.
			releaseMP();
			if (r == 1)
			{
				// Both scores become all zeros, for example "0000" for four words. Every word is
				// then unlearned, and with test_type 0 each opens as a card again.
				score_en = ScoreToZero(maxwords);
				score_ru = ScoreToZero(maxwords);
				NextQuote();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog cannot be cancelled by touch or back, so only its two buttons close
				// it.
				builder.setMessage(getString(R.string.message5) + " \"" + name_dic + "\" " + getString(R.string.message5_2))
						.setTitle(getString(R.string.message4))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.message6), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								score_en = ScoreToZero(maxwords);
								score_ru = ScoreToZero(maxwords);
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
				// Kept in a field so onDestroy can dismiss it if the screen closes while it is
				// open.
				alert = builder.create();
				alert.show();
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	String ScoreToZero(int x)
	{ // создать строку счёта из нулевых символов
		StringBuilder builder = new StringBuilder();
		for (int k = 0; k < x; k++)
			builder.append('0');
		return builder.toString();
	}

	void SetColor()
	{
		try
		{
			trHeader.setBackgroundColor(getResources().getColor(dark ? R.color.HeaderBgColorNight : R.color.HeaderBgColorDay));
			ll1.setBackgroundColor(getResources().getColor(dark ? R.color.MainBgColorNight : R.color.MainBgColorDay));
			trNav.setBackgroundColor(getResources().getColor(dark ? R.color.MainBgColorNight : R.color.MainBgColorDay));
			tvQuestion.setTextColor(getResources().getColor(dark ? R.color.MainTxtColorNight : R.color.MainTxtColorDay));
			tvPhrase.setTextColor(getResources().getColor(dark ? R.color.MainTxtColorNight : R.color.MainTxtColorDay));
			tvPrompt.setTextColor(getResources().getColor(dark ? R.color.HintTxtColorNight : R.color.HintTxtColorDay));
			tvNext.setTextColor(getResources().getColor(dark ? R.color.NextTxtColorNight : R.color.NextTxtColorDay));
			tvNext.setBackgroundColor(getResources().getColor(dark ? R.color.NextBgColorNight : R.color.NextBgColorDay));
			ivCard.setImageResource(dark ? R.drawable.ic_card_dark : R.drawable.ic_card_light);
			ivHelp.setBackgroundColor(getResources().getColor(dark ? R.color.AnswerBgColorNight : R.color.AnswerBgColorDay));
			ivPron.setBackgroundColor(getResources().getColor(dark ? R.color.AnswerBgColorNight : R.color.AnswerBgColorDay));
			for (int k = 0; k < 6; k++)
				tvAnswer[k].setBackgroundColor(getResources().getColor(dark ? R.color.AnswerBgColorNight : R.color.AnswerBgColorDay));
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Base text size mydp in dip from the screen height, as on the other trainers: portrait takes
	 * 0.038 of the height in dp (reference 800 px), landscape 0.053 (480 px), scaled by font_size.
	 */
	void SetSize()
	{
		try
		{
			if (prefs_font_size < 0 || prefs_font_size > 1000)
				prefs_font_size = 100;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int base = Landscape() ? 480 : 800;
			float k = Landscape() ? 0.053f : 0.038f;
			// Worked example in landscape with heightPixels 720 and densityDpi 320: correction
			// 720/480*0.0025 = 0.00375, rounded to 0.004, so k = 0.049. Then 720*160/320 = 360
			// (integer division) and 360*0.049 = 17.64, which rounds to 18. So the question text
			// is 18 dip and the header (int)(18*0.9) = 16.
			if (dm.heightPixels != base)
				k -= new BigDecimal(((float) dm.heightPixels / (float) base) * 0.0025f).setScale(3, RoundingMode.HALF_UP).floatValue();
			mydp = new BigDecimal((dm.heightPixels * DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi) * k).setScale(0, RoundingMode.HALF_UP).floatValue();
			mydp *= prefs_font_size / (float) 100;
			if (!Landscape())
				mydp *= 0.97f;

			// Padding comes in pixels from the dimension resource for the orientation, independent
			// of mydp.
			int MarSize = (int) getResources().getDimension(Landscape() ? R.dimen.gvMainMenuLandMarSize1 : R.dimen.gvMainMenuPortMarSize2);
			tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (mydp * 0.9f));
			tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (mydp * 0.9f));
			tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
			tvQuestion.setPadding(MarSize, MarSize, MarSize, MarSize);
			tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (mydp * 0.8f));
			tvPhrase.setPadding(MarSize, MarSize, MarSize, (int) getResources().getDimension(R.dimen.gvPadB));
			tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (mydp * 0.7f));
			tvPrompt.setPadding(MarSize, 0, MarSize, MarSize);
			tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
			tvNext.setPadding(MarSize, MarSize, MarSize, MarSize);
			for (int j = 0; j < 6; j++)
			{
				tvAnswer[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
				tvAnswer[j].setPadding(MarSize, MarSize, MarSize, MarSize);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	@Override
	protected void onPause()
	{
		try
		{
			// Speech and sound stop here and the session is saved, so reopening the screen
			// continues from the same question.
			StopTTS();
			releaseMP();
			WriteConfig(); // Записать файл конфигурации
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		super.onPause();
	}

	public void onClick(View v)
	{
		try
		{
			if (v.getId() == R.id.imageHelp)
			{
				// ripple must be set before the task is constructed, because RippleTask copies it
				// into r at that moment.
				ripple = 1;
				rippletask = new RippleTask();
				rippletask.execute();
				StartHelp();
			}
			else if (v.getId() == R.id.imagePron)
			{
				ripple = 2;
				rippletask = new RippleTask();
				rippletask.execute();
				// A German answer is not spoken before it is found.
				if (flag || lang_now_en)
				{
					StopTTS();
					// Word and phrase are joined by the TTS_Pause marker, and RunTTS splits them
					// there. The brackets are removed so they are not read aloud.
					RunTTS(Words[i][0] + getString(R.string.TTS_Pause) + Words[i][4].replace("[", "").replace("]", ""));
				}
			}
			else if (v.getId() == R.id.imageBack)
				finish();
			else if (v.getId() == R.id.imageMenu)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					showPopupMenu(v);
				else
					openOptionsMenu();
			}
			else if (flag)
			{ // после верного ответа или карточки – дальше по «Далее» или по любому варианту
				// Only Next flashes. A tap on any answer also moves on, because flag routes every
				// tap here.
				if (v.getId() == R.id.TextViewNext)
				{
					ripple = 3;
					rippletask = new RippleTask();
					rippletask.execute();
				}
				FlagTask();
			}
			else
			{
				// While the question is open, only a tap on one of the six choices has an effect.
				for (int k = 0; k < 6; k++)
					if (v.getId() == ANSWER_IDS[k])
						CheckAnswer(k);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	// Tap on choice k of an open question.
	void CheckAnswer(int k)
	{
		// A choice already marked is ignored, so each wrong choice raises n only once.
		if (choice_color[k] != 0)
			return; // вариант уже отмечен
		// The right choice is the one whose word index equals the current word i.
		if (choice_word[k] == i)
		{
			choice_color[k] = 1;
			// The word's score rises only when no wrong choice came first.
			if (n == 0)
				AddScore();
			// With flag set, the Next row appears and the next tap goes to FlagTask.
			flag = true;
			PlaySound(1);
			// Saving after every answer lets a resumed session show the same marks.
			WriteConfig();
			ShowQuestion();
			SayWord();
		}
		else
		{
			// A wrong choice turns red and raises n, so a later right answer no longer adds to the
			// score.
			choice_color[k] = 2;
			n++;
			PlaySound(2);
			WriteConfig();
			ShowQuestion();
		}
	}

	void FlagTask()
	{
		try
		{
			StopTTS();
			// After a card, the same word and direction come back as a question, with no new
			// choices drawn.
			if (cardnow)
			{ // после карточки – вопрос по тому же слову
				cardnow = false;
				flag = false;
				WriteConfig();
				ShowQuestion();
				SayWord();
			}
			else if (GetScore() >= maxwords)
				TheEnd(); // запустить активити Конец задания
			// Every IADV-th question starts Adv first; NextQuote runs when it returns.
			else if (Integer.parseInt(getString(R.string.IADV)) != 9999 && iA % Integer.parseInt(getString(R.string.IADV)) == 0)
				StartAdv();
			else
				NextQuote();
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	// The word's digit in the score of the current direction goes up by 1, to 3 at most.
	void AddScore()
	{
		// For example, with score_en "0120" and i = 2, the digit '2' becomes '3', giving "0130". A
		// digit already at '3' stays.
		StringBuilder builder = new StringBuilder(lang_now_en ? score_en : score_ru);
		if (builder.charAt(i) < '3')
			builder.setCharAt(i, (char) (builder.charAt(i) + 1));
		if (lang_now_en)
			score_en = builder.toString();
		else
			score_ru = builder.toString();
	}

	String sklon(int n)
	{ // склонение слова по числу: 1 слово, 2 слова, 5 слов, 11 слов
		// Traced: 112 gives n100 12 and message17; 22 gives n10 2 and message16; 21 gives
		// message15; 25 gives message17.
		int n100 = Math.abs(n) % 100;
		int n10 = n100 % 10;
		if (n100 > 10 && n100 < 20)
			return getString(R.string.message17);
		if (n10 > 1 && n10 < 5)
			return getString(R.string.message16);
		if (n10 == 1)
			return getString(R.string.message15);
		return getString(R.string.message17);
	}

	void TheEnd()
	{
		try
		{
			Intent end = new Intent(this, End.class);
			// End gets FLAG "0", the dictionary name, and the PLUS line in gold: "+" with maxwords
			// and the word form chosen by sklon.
			end.putExtra(getString(R.string.TAG) + "FLAG", "0");
			end.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			if (dark)
				str = "<font color=\"" + getResources().getColor(R.color.GoldNight) + "\">";
			else
				str = "<font color=\"" + getResources().getColor(R.color.GoldDay) + "\">";
			end.putExtra(getString(R.string.TAG) + "PLUS", str + "+" + maxwords + " " + sklon(maxwords) + " " + getString(R.string.message13_1) + "</font>");

			// endruning is committed before End starts. onActivityResult clears it when End
			// answers.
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

	int GetPercent()
	{ // целый процент выученных слов, с отбрасыванием дробной части
		if (GetScore() == maxwords)
			return 100;
		// For example, 7 learned of 9 gives 77.7…, truncated to 77. Only a complete dictionary
		// reports 100.
		return (int) (((float) GetScore() / (float) maxwords) * 100);
	}

	// Learned: '3' in every direction that lang_type asks.
	boolean Learned(int k)
	{
		// For example, with lang_type 1, a word whose score_en digit is '3' counts as learned even
		// with score_ru '0'.
		return (lang_type == 2 || score_en.charAt(k) == '3') && (lang_type == 1 || score_ru.charAt(k) == '3');
	}

	int GetScore()
	{ // число выученных слов
		try
		{
			// A score string shorter than maxwords makes charAt throw. The catch then returns 0.
			int score = 0;
			for (int k = 0; k < maxwords; k++)
				if (Learned(k))
					score++;
			return score;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
		return 0;
	}

	String GetWordTranscription()
	{
		// The transcription is added only when the setting is on and the dictionary gives a
		// non-empty one.
		if (transcription && !TextUtils.isEmpty(Words[i][1]))
			return " [" + Words[i][1] + "]";
		return "";
	}

	// Stars of the current direction's digit; a learned word puts message30 in the header.
	void GetStars()
	{
		// The digit of the asked direction, 0 to 3, lights that many of the three stars.
		q = (lang_now_en ? score_en : score_ru).charAt(i) - '0';
		ivStar1.setImageResource(q >= 1 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
		ivStar2.setImageResource(q >= 2 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
		ivStar3.setImageResource(q >= 3 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
		SetStars(View.VISIBLE);
		// The header switches from the dictionary name to message30 once the word is learned in
		// every required direction.
		if (Learned(i))
			tvZag.setText(getString(R.string.message30));
	}

	void SetStars(int visibility)
	{
		ivStar1.setVisibility(visibility);
		ivStar2.setVisibility(visibility);
		ivStar3.setVisibility(visibility);
	}

	boolean Landscape()
	{ // true – альбомная ориентация
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	int ChoiceCount()
	{ // шесть вариантов, или все слова словаря, если их меньше
		// For example, a four-word dictionary shows four choices.
		return Math.min(6, maxwords);
	}

	boolean QuestionValid()
	{
		boolean found = false;
		for (int k = 0; k < ChoiceCount(); k++)
		{
			// Any index outside 0..maxwords-1 rejects the saved question, so ShowQuestion never
			// reads a row outside the loaded words.
			if (choice_word[k] < 0 || choice_word[k] >= maxwords)
				return false;
			if (choice_word[k] == i)
				found = true;
		}
		return found;
	}

	void ShowResults()
	{
		// 0% shows nothing, so a fresh dictionary has an empty score.
		if (percent > 0)
			tvScore.setText(percent + "%");
		else
			tvScore.setText("");
	}

	// Draws the current state: the card, or the question with its choices marked.
	void ShowQuestion()
	{
		try
		{
			ShowResults();
			tvZag.setText(name_dic);
			SetStars(View.GONE);
			ivCard.setVisibility(cardnow ? View.VISIBLE : View.GONE);
			// The Next row is visible only while flag is set: after a right answer or on a card.
			trNav.setVisibility(flag ? View.VISIBLE : View.GONE);
			// For example, in the light theme "Ich [gehe]" becomes "Ich <b>gehe</b>", followed by
			// " — " and the Russian phrase.
			str = (Words[i][4] + " — " + Words[i][5]).replace("[", bncolor1).replace("]", bncolor2);
			if (cardnow)
			{ // карточка нового слова: слово, транскрипция, часть речи, перевод и фраза
				// The card shows everything at once, with the part of speech in italics. Choices
				// and the separate phrase view are hidden.
				tvQuestion.setText(Html.fromHtml(bncolor1 + Words[i][0] + bncolor2 + GetWordTranscription() + " <i>" + Words[i][2]
						+ "</i> — " + bncolor1 + Words[i][3] + bncolor2 + "<br><br>" + str));
				tvPhrase.setVisibility(View.GONE);
				for (int k = 0; k < 6; k++)
					tvAnswer[k].setVisibility(View.GONE);
				return;
			}
			if (lang_now_en)
				tvQuestion.setText(Html.fromHtml("<b>" + Words[i][0] + "</b>" + GetWordTranscription()));
			else
				tvQuestion.setText(Html.fromHtml("<b>" + Words[i][3] + "</b>"));
			for (int k = 0; k < 6; k++)
			{
				// Choices from ChoiceCount on are hidden. NextQuote fills those slots with i, but
				// they are never shown.
				tvAnswer[k].setVisibility(k < ChoiceCount() ? View.VISIBLE : View.GONE);
				// Choices are in the other language: Russian (column 3) for a German question,
				// German (column 0) for a Russian one.
				tvAnswer[k].setText(Words[choice_word[k]][lang_now_en ? 3 : 0]);
				if (choice_color[k] == 1)
					tvAnswer[k].setTextColor(getResources().getColor(dark ? R.color.GreenNight : R.color.GreenDay));
				else if (choice_color[k] == 2)
					tvAnswer[k].setTextColor(dark ? getResources().getColor(R.color.RedNight) : Color.RED);
				else
					tvAnswer[k].setTextColor(getResources().getColor(dark ? R.color.MainTxtColorNight : R.color.MainTxtColorDay));
			}
			if (flag)
			{
				// Stars and the phrase appear only once the right choice has been found.
				GetStars();
				tvPhrase.setText(Html.fromHtml(str));
				tvPhrase.setVisibility(View.VISIBLE);
			}
			else
				tvPhrase.setVisibility(View.GONE);

			// "fm1" is set to false on first use, so the hint shows on one question only.
			if (prefs.getBoolean("fm1", true))
			{ // одноразовая подсказка к первому вопросу
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("fm1", false); // Больше не показывать
				ed.commit();
				tvPrompt.setText(getString(R.string.message143));
				tvPrompt.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	// The German word is spoken when a German question opens; after a right answer and on a card,
	// the word and its phrase.
	void SayWord()
	{
		// After a right answer the phrase is spoken too. A Russian question stays silent until it
		// is answered.
		if (flag)
			RunTTS(Words[i][0] + getString(R.string.TTS_Pause) + Words[i][4].replace("[", "").replace("]", ""));
		else if (lang_now_en)
			RunTTS(Words[i][0]);
	}

	/**
	 * Picks the next word among the first MAXList unlearned ones (never the same word twice in a
	 * row), a direction it is not learned in, and six choices; a new word opens as a card when
	 * test_type is 0. With nothing left to learn, End starts.
	 */
	void NextQuote()
	{
		try
		{
			StopTTS();
			releaseMP();
			tvPrompt.setVisibility(View.GONE);

			// Candidates are the first MAXList unlearned words in dictionary order. For example,
			// with words 0-4 learned among 30, they are 5..14.
			LearnList.clear();
			for (int k = 0; k < maxwords && LearnList.size() < MAXList; k++)
				if (!Learned(k))
					LearnList.add(k);
			if (LearnList.isEmpty())
			{
				TheEnd();
				return;
			}
			// Redrawing until the word differs from i keeps the same word from repeating. With a
			// single candidate the loop is skipped, because it could never end.
			if (LearnList.size() > 1)
			{
				do
					q = LearnList.get(rand.nextInt(LearnList.size()));
				while (q == i);
				i = q;
			}
			else
				i = LearnList.get(0);

			// A word counts in a direction only if lang_type asks for that direction and its digit
			// there is below '3'. Since the word is unlearned, at least one of the two is true.
			boolean en = lang_type != 2 && score_en.charAt(i) != '3';
			boolean ru = lang_type != 1 && score_ru.charAt(i) != '3';
			// German is chosen when only score_en is open, Russian when only score_ru is open, and
			// at random when both are open.
			lang_now_en = en && (!ru || rand.nextBoolean());

			// All other words are shuffled, then i is inserted at a random position below
			// ChoiceCount, so the right answer is always among the visible choices.
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int k = 0; k < maxwords; k++)
				if (k != i)
					list.add(k);
			Collections.shuffle(list, rand);
			list.add(rand.nextInt(ChoiceCount()), i);
			for (int k = 0; k < 6; k++)
			{
				// For example, with four words, choices 0-3 come from the list and slots 4 and 5
				// hold i, hidden.
				choice_word[k] = k < ChoiceCount() ? list.get(k) : i;
				choice_color[k] = 0;
			}

			n = 0;
			// A card is shown only with test_type 0 and both digits '0'. flag starts equal to it,
			// so the next tap turns the card into a question.
			cardnow = test_type == 0 && score_en.charAt(i) == '0' && score_ru.charAt(i) == '0';
			flag = cardnow;
			// The counter advances once per new question and is saved by WriteConfig.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)
				iA++;

			WriteConfig();
			ShowQuestion();
			SayWord();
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
			// dic1 is the default, so type_dic 1 and any unlisted value read it.
			XmlPullParser parser = getResources().getXml(R.xml.dic1);
			if (type_dic == 0)
			{ // словарь из файла
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				// type_dic 0 reads the app-private file named after the dictionary, with ".xml"
				// added.
				parser.setInput(new InputStreamReader(openFileInput(name_dic + ".xml")));
			}
			else if (type_dic == 2)
				parser = getResources().getXml(R.xml.dic2);
			else if (type_dic == 3)
				parser = getResources().getXml(R.xml.dic3);
			else if (type_dic == 4)
				parser = getResources().getXml(R.xml.dic4);

			// Only the first maxwords entries are read.
			for (int k = 0; parser.getEventType() != XmlPullParser.END_DOCUMENT; parser.next())
			{
				// Only "word" start tags fill rows, and the count stops at maxwords even if the
				// file has more.
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("word") && k < maxwords)
				{
					Words[k][0] = parser.getAttributeValue(null, "deutsch_word");
					Words[k][1] = parser.getAttributeValue(null, "transcription_word");
					Words[k][2] = parser.getAttributeValue(null, "part_of_speech");
					Words[k][3] = parser.getAttributeValue(null, "russian_word");
					Words[k][4] = parser.getAttributeValue(null, "deutsch_phrase");
					Words[k][5] = parser.getAttributeValue(null, "russian_phrase");
					Words[k][6] = parser.getAttributeValue(null, "transcription_phrase");
					k++;
				}
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	// Fills the fields from values in KEYS order; percent, test_type and lang_type are not read:
	// percent is counted again and the types come from the settings.
	void SetState(String[] v)
	{
		name_dic = v[0];
		source_dic = v[1];
		maxwords = Integer.parseInt(v[2]);
		i = Integer.parseInt(v[3]);
		score_en = v[4];
		score_ru = v[5];
		for (int k = 0; k < 6; k++)
		{
			choice_word[k] = Integer.parseInt(v[6 + 2 * k]);
			choice_color[k] = Integer.parseInt(v[7 + 2 * k]);
		}
		flag = "1".equals(v[18]);
		n = Integer.parseInt(v[19]);
		lang_now_en = "1".equals(v[20]);
		// test_now_word is stored inverted: "0" means a card is shown. GetState writes the
		// opposite in the same way.
		cardnow = "0".equals(v[21]);
		type_dic = Integer.parseInt(v[25]);
		pos_wdl = Integer.parseInt(v[26]);
	}

	String[] GetState()
	{
		String[] v = new String[KEYS.length];
		v[0] = name_dic;
		v[1] = source_dic;
		v[2] = maxwords + "";
		v[3] = i + "";
		v[4] = score_en;
		v[5] = score_ru;
		for (int k = 0; k < 6; k++)
		{
			v[6 + 2 * k] = choice_word[k] + "";
			v[7 + 2 * k] = choice_color[k] + "";
		}
		v[18] = flag ? "1" : "0";
		v[19] = n + "";
		v[20] = lang_now_en ? "1" : "0";
		// Written inverted to match SetState, so a card is saved as "0".
		v[21] = cardnow ? "0" : "1";
		v[22] = test_type + "";
		v[23] = lang_type + "";
		v[24] = percent + "";
		v[25] = type_dic + "";
		v[26] = pos_wdl + "";
		return v;
	}

	// Takes the saved session whole when no dictionary was passed, else only for the same name,
	// source and list position.
	void ReadTempConfig()
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// A missing file only logs at info level and leaves the fields as they already are.
			FileInputStream fis = openFileInput("tconfig1.xml");
			parser.setInput(new InputStreamReader(fis));
			// Each matching options element is applied, so if several match, the last one wins.
			for (; parser.getEventType() != XmlPullParser.END_DOCUMENT; parser.next())
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("options"))
				{
					String[] v = new String[KEYS.length];
					for (int k = 0; k < KEYS.length; k++)
						v[k] = parser.getAttributeValue(null, KEYS[k]);
					// The dictionary name and source compare case-insensitively, while the list
					// position must be equal.
					if (name_dic == null || name_dic.isEmpty()
							|| (v[0].compareToIgnoreCase(name_dic) == 0 && v[1].compareToIgnoreCase(source_dic) == 0 && Integer.parseInt(v[26]) == pos_wdl))
						SetState(v);
				}
			}
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			Log.i(getString(R.string.TAG), "No tconfig1.xml yet");
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void ReadAdvList()
	{
		try
		{
			XmlPullParser parser;
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				parser.setInput(new InputStreamReader(openFileInput(getString(R.string.ADVLIST_FNAME))));
			}
			catch (FileNotFoundException e)
			{ // скачанного списка нет – список из ресурсов
				// Without a downloaded ad list, the list in the resources is read instead.
				parser = getResources().getXml(R.xml.advlist);
			}
			for (; parser.getEventType() != XmlPullParser.END_DOCUMENT; parser.next())
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("adv"))
				{
					// A missing id is stored as the text "null", so the three lists keep equal
					// length.
					AdvIDList.add(parser.getAttributeValue(null, "id") == null ? "null" : parser.getAttributeValue(null, "id"));
					AdvTextList.add(parser.getAttributeValue(null, "text"));
					AdvUrlList.add(parser.getAttributeValue(null, "url"));
				}
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	// escapes a value for an xml attribute; null is written as "null"
	static String EscapeXml(String s)
	{
		if (s == null)
			return "null";
		// "&" is replaced first, so the "&" of entities added later is not escaped again. For
		// example, a"b becomes a&quot;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Saves the session twice: as the result for List (every key of KEYS) and into tconfig1.xml,
	 * which ReadTempConfig and List's CheckTconfig1 read.
	 */
	void WriteConfig()
	{
		try
		{
			// percent is recomputed before GetState so the saved value is current.
			percent = GetPercent();
			String[] v = GetState();
			// MODE_PRIVATE replaces the previous file, which holds one options element.
			BufferedWriter outStream = new BufferedWriter(new OutputStreamWriter(openFileOutput("tconfig1.xml", MODE_PRIVATE)));
			outStream.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<tempconfig>\n<options\n");
			for (int k = 0; k < KEYS.length; k++)
			{
				// null values go into the extras as the text "null", the same text EscapeXml
				// writes to the file.
				answerIntent.putExtra(getString(R.string.TAG) + KEYS[k].toUpperCase(Locale.ROOT), v[k] == null ? "null" : v[k]);
				// Each attribute goes on its own line. The last one closes the options element.
				outStream.write(" " + KEYS[k] + "=\"" + EscapeXml(v[k]) + (k < KEYS.length - 1 ? "\"\n" : "\"/>\n"));
			}
			outStream.write("</tempconfig>\n");
			outStream.close();
			// The result is refreshed on every save, so the caller sees this state whenever the
			// screen finishes.
			setResult(RESULT_OK, answerIntent);

			// The counter is saved only when IADV is not 9999, matching where it is read.
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)
			{
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("iA", iA);
				ed.commit();
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void RunTTS(String str)
	{
		try
		{
			// With quiet on, pronunciation off, or empty text, nothing is spoken, and the longer
			// pause is dropped as well.
			if (quiet || !pronunciation || TextUtils.isEmpty(str))
			{
				TTS_pause = false;
				return;
			}
			// Dashes are removed and the typographic apostrophe becomes a plain one before
			// speaking.
			String text = str.replace("—", "").replace("–", "").replace("’", "'");
			// String.split treats the marker as a regular expression. Each part is spoken with 500
			// ms of silence after it.
			String[] strSpl = text.split(getString(R.string.TTS_Pause));
			// The shared engine in Main is used first, TTS2 as the fallback; with neither, the
			// voice-data check runs and its result may create TTS2.
			if (Main.mTTS != null)
			{
				// Everything is queued with QUEUE_ADD: the leading silence, then each part, so
				// StopTTS is what cuts earlier speech.
				Main.mTTS.playSilence(TTS_pause ? 1500 : 500, TextToSpeech.QUEUE_ADD, null);
				for (String s : strSpl)
				{
					Main.mTTS.speak(s, TextToSpeech.QUEUE_ADD, null);
					Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);
				}
			}
			else if (TTS2 != null)
			{
				// The same pattern goes through Speaker: the leading pause is 1500 ms after an
				// effect, otherwise 500.
				TTS2.pause(TTS_pause ? 1500 : 500);
				for (String s : strSpl)
				{
					TTS2.speak(s);
					TTS2.pause(500);
				}
			}
			else
				checkTTS();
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
		// Only stopped, not shut down, because that engine belongs to Main. This screen's own
		// Speaker is destroyed.
		if (Main.mTTS != null)
			Main.mTTS.stop();
		if (alert != null)
			alert.dismiss();
		if (TTS2 != null)
			TTS2.destroy();
		super.onDestroy();
	}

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
				Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
		}
	}

	/**
	 * Effect s from 1 to 4 plays entry s-1 of these arrays.
	 */
	static final int[] TRUE_SOUNDS = { R.raw.true1, R.raw.true2, R.raw.true3, R.raw.true4 };
	static final int[] FALSE_SOUNDS = { R.raw.false1, R.raw.false2, R.raw.false3, R.raw.false4 };

	// 1 – right answer, 2 – wrong. Effects 1-4 play their sound, 5 a random one that differs from
	// the last of its kind; 0 and 6 play nothing.
	void PlaySound(int kind)
	{
		try
		{
			if (quiet)
				return;
			StopTTS();
			releaseMP();
			// Any effect other than 0 lengthens the silence before the next speech, even for
			// effect 6, which plays nothing.
			if (sound_effect != 0)
				TTS_pause = true;
			int s = sound_effect;
			// Effect 5 draws 1 to 4 until the draw differs from the last sound of that kind
			// (default 1) and stores it. For example, after 3, it draws until 1, 2 or 4 comes up.
			if (sound_effect == 5)
			{
				String last = kind == 1 ? "last_true_sound" : "last_false_sound";
				do
					s = rand.nextInt(4) + 1;
				while (s == prefs.getInt(last, 1));
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt(last, s);
				ed.commit();
			}
			if (s >= 1 && s <= 4)
			{
				// The player is kept in a field so releaseMP can free it before the next sound or
				// on pause.
				mediaPlayer = MediaPlayer.create(this, kind == 1 ? TRUE_SOUNDS[s - 1] : FALSE_SOUNDS[s - 1]);
				mediaPlayer.start();
			}
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	private void checkTTS()
	{
		try
		{
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			Intent goodttsIntent = new Intent();
			goodttsIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			// The voice data check starts only when an activity for installing voice data
			// resolves. Otherwise TTS2 stays null.
			if (getPackageManager().resolveActivity(goodttsIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
				startActivityForResult(checkIntent, CHECKTTS_WORK);
			else
				TTS2 = null;
		}
		catch (ActivityNotFoundException anfe)
		{
			TTS2 = null;
		}
		catch (Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e);
		}
	}

	class RippleTask extends AsyncTask<Void, Void, Void>
	{ // кратковременная подсветка нажатой кнопки: 1 – справка, 2 – произношение, 3 – «Далее»
		/**
		 * Copied when constructed, so a later ripple value cannot change which view this task
		 * restores.
		 */
		final int r = ripple;

		View view()
		{
			return r == 1 ? ivHelp : r == 2 ? ivPron : tvNext;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (r == 3)
				tvNext.setBackgroundColor(getResources().getColor(dark ? R.color.RippleNextBgColorNight : R.color.RippleNextBgColorDay));
			else
				view().setBackgroundColor(getResources().getColor(dark ? R.color.RippleBgColorNight : R.color.RippleBgColorDay));
		}

		@Override
		protected Void doInBackground(Void... arg)
		{
			try
			{
				// The 100 ms wait runs off the UI thread. onPostExecute then restores the color on
				// the UI thread.
				TimeUnit.MILLISECONDS.sleep(100);
			}
			catch (InterruptedException e)
			{
				Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg)
		{
			super.onPostExecute(arg);
			// Next goes back to its own background. Help and pronunciation go back to the answer
			// background.
			if (r == 3)
				tvNext.setBackgroundColor(getResources().getColor(dark ? R.color.NextBgColorNight : R.color.NextBgColorDay));
			else
				view().setBackgroundColor(getResources().getColor(dark ? R.color.AnswerBgColorNight : R.color.AnswerBgColorDay));
			// The ripple value is cleared once the highlight ends.
			ripple = 0;
		}
	}

	private void StopTTS()
	{ // останавливается только один движок: Main, иначе TTS2
		if (Main.mTTS != null)
			Main.mTTS.stop();
		else if (TTS2 != null)
			TTS2.stop();
	}
}
