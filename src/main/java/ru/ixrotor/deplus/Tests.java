/*
 * Runs a multiple-choice drill over a word list. Each entry holds a question and up to five
 * answers; answer column 1 is the one CheckAnswer accepts, and the options are shown in shuffled
 * order. Progress lives in a digit string with one status character per entry: CreateLearnList
 * scans it to find the entries still due, and GetScore counts it for the score. A correct pick
 * starts a two-second GreenTask that records the mark and then moves on through NextQuote, an Adv
 * screen, or the End screen once nothing is due. WriteConfig saves state into the result intent
 * and the private file tconfig7.xml, which onCreate reads back. The scratch fields idx and tmp are
 * shared by many methods, so a loop driven by them must not call another method that also writes
 * them.
 */
package ru.ixrotor.deplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Activity that shows one question at a time. It is also the click listener for the header views,
 * though onClick acts only on the back and menu images.
 */
public class Tests extends Activity implements View.OnClickListener {

	/**
	 * Request code for the GoodTTS screen; onActivityResult matches it to rebuild the activity
	 * when that screen returns flag 2.
	 */
	private final int GOODTTS_WORK = 2179;

	/**
	 * Request codes that let onActivityResult tell the settings, End and Adv results apart; they
	 * only need to differ from each other and from GOODTTS_WORK.
	 */
	private static final int PREF_WORK = 128;
	private static final int END_WORK = 328;
	private static final int ADV_WORK = 928;

	LinearLayout ll1, llQ1, llQ2, llA1, llA2;
	TableRow trHeader;
	TextView tvZag, tvQuestion, tvScore;
	ImageView ivMenu, ivBack;

	RadioGroup radiogroup;
	RadioButton rbAnswer1, rbAnswer2, rbAnswer3, rbAnswer4, rbAnswer5;
	
	/**
	 * Holds the latest GreenTask; a new one is built for each correct pick, since an AsyncTask
	 * instance can be executed only once.
	 */
	GreenTask greentask;
	
	/**
	 * Parallel lists filled by ReadAdvList or ReadAdvListRes: index i in each list belongs to the
	 * same adv element, so StartAdv can use one random index for all three.
	 */
	ArrayList<String> AdvIDList = new ArrayList<String>(), AdvTextList = new ArrayList<String>(), AdvUrlList = new ArrayList<String>();

	java.util.List<String> list;

	/**
	 * Saved and restored with the rest of the state, and reset to false for each new question in
	 * NextQuote.
	 */
	boolean flag = false;
	/**
	 * Reset to zero in NextQuote; while it is above zero, a later correct pick scores 2 instead of
	 * 1, and ShowAnswers repaints the last wrong pick in red.
	 */
	int wrongCount = 0; // счетчик неправильных ответов
	boolean dark = false;
	SharedPreferences prefs;
	/**
	 * Guard for the radio listener: while it is false, check changes made by code or during the
	 * GreenTask pause are ignored, so setChecked and clearCheck calls are not taken as answers.
	 */
	boolean greentasknotrun = true;

	TimePickerDialog tpd;

	/**
	 * Room for 2000 entries of six columns: column 0 is the question and columns 1 to 5 the
	 * answers; ReadWords fills at most maxwords rows.
	 */
	public Tests() {
		Words = new String[2000][6];
	}

	String name_dic = "";
	String source_dic;

	/**
	 * maxwords is the number of entries in use and the number of characters of scr that are read;
	 * point is the row of the current question.
	 */
	int maxwords,point;
	/**
	 * 1-based button slot of the last wrong pick, kept so ShowAnswers can mark it red again after
	 * a redraw.
	 */
	int sts = 1;
	/**
	 * scr holds one digit per entry, with 0 for not yet learned, 1 and 2 as written by AddScore,
	 * and 3 for AddScore(3); ansr lists the shown order as column numbers separated by spaces, for
	 * example "3 1 2".
	 */
	String scr,ansr;
	
	/**
	 * Selects where ReadWords loads entries from: 0 reads the private file named after the
	 * dictionary, 1 to 7 read the bundled resources test1 to test7.
	 */
	int type_dic = 1;
	String str, str1, str2;
	int tmp,idx;

	/**
	 * Carried unchanged through the intent extras and the saved file.
	 */
	int pos_wdl;
	/**
	 * Selects which entries CreateLearnList collects: status 0 when true, which is the first pass,
	 * and status 2 when false, which is a pass over entries answered after mistakes.
	 */
	boolean gstar = false;

	/**
	 * Cached result of GetPercent, refreshed by each WriteConfig and shown by ShowResults.
	 */
	int percent = 0;

	/**
	 * Question counter for the Adv screen; it is loaded from and saved to the preference "iA" only
	 * while the IADV resource differs from 9999.
	 */
	int iA = 1;
	int r = 9999;

	Intent answerIntent;

	boolean TTS_pause = false;

	boolean final_sound_on = false;
	/**
	 * When true, PlaySound returns at once.
	 */
	boolean quiet = false;
	boolean card = true;
	/**
	 * Sound set chosen in the preferences, from 0 to 6; PlaySound reads it.
	 */
	int sound_effect = 0;

	/**
	 * Text scale in percent, read from the font_size preference in onResume and applied by
	 * SetSize.
	 */
	int prefs_font_size = 100;

	String bncolor1, bncolor2;

	/**
	 * Indices into Words that are still due in the current pass, rebuilt by CreateLearnList.
	 */
	ArrayList<Integer> LearnList = new ArrayList<Integer>();

	final int MaxAnswers = 5;
	/**
	 * Scratch buffer for SetAnswers; after a shuffle, only its first tmp slots hold meaningful
	 * values.
	 */
	int[] Answer = new int[MaxAnswers]; // Список ответов
	String Words[][];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features have to be requested before setContentView, which is why this step
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The default preferences also hold the keys iA, endruning, fm7 and the last-sound
			// keys used further down.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("prefs_quiet", false)) {
				quiet = true;
			} else {
				quiet = false;
			}
			card = false;
			// Each later match overrides an earlier one, so if the stored text contains several
			// item texts, the last matching item decides; an unmatched text keeps sound_effect at
			// 0.
			final String sound_effect_prefs = prefs.getString("prefs_sound_effect",getString(R.string.array_sound_effect_item1));
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item1))) {sound_effect = 0;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item2))) {sound_effect = 1;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item3))) {sound_effect = 2;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item4))) {sound_effect = 3;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item5))) {sound_effect = 4;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item6))) {sound_effect = 5;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item7))) {sound_effect = 6;}
			// dark picks the night or day palette that SetColor and the green and red marks use.
			if (prefs.getBoolean("dark", false)) {
				dark = true;
				bncolor1 = "<font color=\""
						+ getResources().getColor(R.color.GreenNight)
						+ "\"><b>";
				bncolor2 = "</b></font>";
			} else {
				dark = false;
				bncolor1 = "<b>";
				bncolor2 = "</b>";
			}
			// iA is restored only when the IADV resource differs from 9999, the same test that
			// lets GreenTask open StartAdv; otherwise it stays at 1.
			if (Integer.parseInt(getString(R.string.IADV)) != Integer.parseInt("9999")) {
				iA = prefs.getInt("iA", 1);
			}
			// The layout must be set before the findViewById calls below can return views.
			setContentView(R.layout.tests);
			ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
			llQ1 = (LinearLayout) findViewById(R.id.LinearLayoutQ1);
			llQ2 = (LinearLayout) findViewById(R.id.LinearLayoutQ2);
			llA1 = (LinearLayout) findViewById(R.id.LinearLayoutA1);
			llA2 = (LinearLayout) findViewById(R.id.LinearLayoutA2);

			trHeader = (TableRow) findViewById(R.id.TableRow1);
			tvZag = (TextView) findViewById(R.id.TextViewZag);
			tvQuestion = (TextView) findViewById(R.id.TextViewQuestion);
			radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
			rbAnswer1 = (RadioButton) findViewById(R.id.RadioButton01);
			rbAnswer2 = (RadioButton) findViewById(R.id.RadioButton02);
			rbAnswer3 = (RadioButton) findViewById(R.id.RadioButton03);
			rbAnswer4 = (RadioButton) findViewById(R.id.RadioButton04);
			rbAnswer5 = (RadioButton) findViewById(R.id.RadioButton05);
			tvScore = (TextView) findViewById(R.id.TextViewFinalScore);
			ivMenu = (ImageView) findViewById(R.id.imageMenu);
			ivBack = (ImageView) findViewById(R.id.imageBack);

			tvQuestion.setLongClickable(true);
			radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
			// This listener runs synchronously on every check change, including changes made by
			// code, which is why everything inside sits behind the greentasknotrun guard.
			radiogroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (greentasknotrun) {
								// Resets all option colors first, so a red mark from an earlier
								// wrong pick is cleared before the new mark is painted.
								SetColor();
								// clearCheck reports -1, which is not an answer.
								if (checkedId != -1) {
									switch (checkedId) {
									case R.id.RadioButton01:
										// The five cases differ only in button and slot number. A
										// correct pick hands control to GreenTask, which records
										// the score and advances; a wrong pick leaves the question
										// on screen for another try.
										if (CheckAnswer(1)){
											PlaySound(1);
											if (dark) {
												rbAnswer1.setTextColor(getResources().getColor(R.color.GreenNight));
											} else {
												rbAnswer1.setTextColor(getResources().getColor(R.color.GreenDay));
											}
											greentask=new GreenTask();
											greentask.execute();
											WriteConfig();
										} else {
											PlaySound(2);
											wrongCount++;
											// sts remembers the slot so ShowAnswers can repaint
											// the red mark after onResume, and WriteConfig saves
											// it together with the raised wrongCount.
											sts = 1;
											if (dark) {
												rbAnswer1.setTextColor(getResources().getColor(R.color.RedNight));
											} else {
												rbAnswer1.setTextColor(Color.RED);
											}
											RedTask();
											WriteConfig();
										}
										break;
										
									case R.id.RadioButton02:
										if (CheckAnswer(2)) {
											PlaySound(1);		
											if (dark) {rbAnswer2.setTextColor(getResources().getColor(R.color.GreenNight));} 
											else {rbAnswer2.setTextColor(getResources().getColor(R.color.GreenDay));}
											greentask=new GreenTask();
											greentask.execute();
											WriteConfig();
										} else {
											PlaySound(2);
											wrongCount++;
											sts = 2;
											if (dark) {
												rbAnswer2.setTextColor(getResources().getColor(R.color.RedNight));
											} else {
												rbAnswer2.setTextColor(Color.RED);
											}
											RedTask();
											WriteConfig();
										}
										break;
										
									case R.id.RadioButton03:
										if (CheckAnswer(3)) {
											PlaySound(1);
											if (dark) {rbAnswer3.setTextColor(getResources().getColor(R.color.GreenNight));} 
											else {rbAnswer3.setTextColor(getResources().getColor(R.color.GreenDay));}
											greentask=new GreenTask();
											greentask.execute();
											WriteConfig();
										} else {
											PlaySound(2);
											wrongCount++;
											sts = 3;
											if (dark) {
												rbAnswer3.setTextColor(getResources().getColor(R.color.RedNight));
											} else {
												rbAnswer3.setTextColor(Color.RED);
											}
											RedTask();
											WriteConfig();
										}
										break;
										
									case R.id.RadioButton04:
										if (CheckAnswer(4))
										{
											PlaySound(1);
											if (dark) {rbAnswer4.setTextColor(getResources().getColor(R.color.GreenNight));} 
											else {rbAnswer4.setTextColor(getResources().getColor(R.color.GreenDay));}
											greentask=new GreenTask();
											greentask.execute();
											WriteConfig();
										} else {
											PlaySound(2);
											wrongCount++;
											sts = 4;
											if (dark) {
												rbAnswer4
														.setTextColor(getResources()
																.getColor(
																		R.color.RedNight));
											} else {
												rbAnswer4.setTextColor(Color.RED);
											}
											RedTask();
											WriteConfig();
										}
										break;
										
									case R.id.RadioButton05:
										if (CheckAnswer(5)) {
											PlaySound(1);
											if (dark) {rbAnswer5.setTextColor(getResources().getColor(R.color.GreenNight));} 
											else {rbAnswer5.setTextColor(getResources().getColor(R.color.GreenDay));}
											greentask=new GreenTask();
											greentask.execute();
											WriteConfig();
										} else {
											PlaySound(2);
											wrongCount++;
											sts = 5;
											if (dark) {rbAnswer5.setTextColor(getResources().getColor(R.color.RedNight));} 
											else {rbAnswer5.setTextColor(Color.RED);}
											RedTask();
											WriteConfig();
										}
										break;
									} 
								}
							}
						}
					});

			tvZag.setOnClickListener(this);
			tvQuestion.setOnClickListener(this);
			tvScore.setOnClickListener(this);
			tvScore.setLongClickable(true);
			trHeader.setOnClickListener(this);
			ivMenu.setOnClickListener(this);
			ivBack.setOnClickListener(this);

			// A long press on the score opens dialog 1, the time picker built in onCreateDialog.
			tvScore.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDialog(1);
					return true;
				}
			});

			// Created before any WriteConfig call, since WriteConfig fills this intent and sets it
			// as the result.
			answerIntent = new Intent();
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			name_dic = extras.getString(getString(R.string.TAG)+ "NAME_DIC");
			// When the extras carry no dictionary name, all state, including the name itself, is
			// taken from the last saved record; the save that follows writes it back and sets the
			// result.
			if (name_dic == null || name_dic.isEmpty()) {
				ReadTempConfig2();
				WriteConfig();
				
			} else {
				source_dic = extras.getString(getString(R.string.TAG) + "SOURCE_DIC");
				// The extras arrive as strings and are parsed here; a value that is not a number
				// throws, and the outer catch then skips the rest of the setup.
				maxwords = Integer.parseInt(extras.getString(getString(R.string.TAG) + "MAXWORDS"));
				point = Integer.parseInt(extras.getString(getString(R.string.TAG) + "POINT"));
				scr = extras.getString(getString(R.string.TAG) + "SCORE");
				ansr = extras.getString(getString(R.string.TAG) + "ANSWER");
				sts = Integer.parseInt(extras.getString(getString(R.string.TAG) + "STATUS"));
				if(Integer.parseInt(extras.getString(getString(R.string.TAG) + "FLAG"))==1) {
					flag = true;}
				else{flag = false;}
				wrongCount = Integer.parseInt(extras.getString(getString(R.string.TAG) + "N"));
				if (Integer.parseInt(extras.getString(getString(R.string.TAG) + "GSTAR")) == 1) {
					gstar = true;}
				else{gstar = false;}
				pos_wdl = Integer.parseInt(extras.getString(getString(R.string.TAG) + "POS_WDL"));
				type_dic = Integer.parseInt(extras.getString(getString(R.string.TAG)+ "TYPE_DIC"));
				// A saved record with the same dictionary name and source, compared without regard
				// to case, overrides the values just taken from the extras.
				ReadTempConfig();
				WriteConfig();
			}
		
		tvZag.setText(name_dic);
		tvScore.setVisibility(View.INVISIBLE);
		tvScore.setVisibility(View.GONE);

		// Words are loaded after the state is restored because ReadWords depends on type_dic,
		// name_dic and maxwords.
		ReadWords();// Читаем многомерный массив слов
		ReadAdvList();
		
		// GetScore counts entries with status 1. When all maxwords entries have it, or maxwords is
		// 0, there is nothing to ask and the end branch runs.
		if (GetScore() < maxwords) {// Идёт обучение, а не просмотр результата
			CreateLearnList(); // Создаём список слов

			if (LearnList.isEmpty()) {// Список пуст — пора заканчивать
				// TheEnd sets endruning before it opens End, and onActivityResult clears it when
				// End returns. Finding it set here means End was already launched, so the activity
				// closes instead of opening End again.
				if (prefs.getBoolean("endruning",false)) { // Если окончание приложения запущено
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("endruning", false);
					editor.commit();
					finish();
				} else {
					TheEnd();
				}
			} else {
				ShowQuestion();
				// A saved order is reused so a restored question keeps the same layout of options;
				// a new shuffle happens only when no order was saved.
				if (ansr==null || ansr.isEmpty()) {SetAnswers();}
				ShowAnswers();
				}
		} else {
			if (prefs.getBoolean("endruning",false)) { // Если окончание приложения запущено
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("endruning", false);
				editor.commit();
				finish();
			} else {
				TheEnd();
			}
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Reapplies the theme, sound and font settings each time the screen comes back, so changes
	 * made on the settings screen take effect, then redraws the question so a pending red mark
	 * shows again.
	 */
	@Override
	public void onResume() {
		try {
			if (prefs.getBoolean("dark", false)) {
				dark = true;
				bncolor1 = "<font color=\""
						+ getResources().getColor(R.color.GreenNight)
						+ "\"><b>";
				bncolor2 = "</b></font>";
			} else {
				dark = false;
				bncolor1 = "<b>";
				bncolor2 = "</b>";
			}
			// Colors are reset before ShowAnswers, which paints the red mark over them.
			SetColor();
		
			if (prefs.getBoolean("prefs_quiet", false)) {
				quiet = true;
			} else {
				quiet = false;
			}
			final String sound_effect_prefs = prefs.getString("prefs_sound_effect",getString(R.string.array_sound_effect_item1));
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item1))) {sound_effect = 0;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item2))) {sound_effect = 1;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item3))) {sound_effect = 2;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item4))) {sound_effect = 3;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item5))) {sound_effect = 4;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item6))) {sound_effect = 5;}
			if (sound_effect_prefs.contains(getString(R.string.array_sound_effect_item7))) {sound_effect = 6;}
			SetSound();
			// A font_size value that is not a number throws here, and the catch then skips SetSize
			// and the redraw below.
			prefs_font_size = Integer.parseInt(prefs.getString("font_size","100"));
			SetSize();
			
			ShowQuestion();
			ShowAnswers();

		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
		// super.onResume sits after the try, so it is reached even when a step above throws.
		super.onResume();
	}

	/**
	 * PopupMenu exists from API 11 on; onClick falls back to the options menu on older systems.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPopupMenu(final View view) {
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.popupsection, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu1: StartHelp();return true;
					case R.id.menu2: StartGoodTTS();return true;
					case R.id.menu3: StartSettings();return true;
					// Mode 2 asks for confirmation before clearing the progress.
					case R.id.menu4: Restart(2);return true;
					case R.id.menu5: finish();return true;
				}
				return false;
			}
		});
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			public void onDismiss(PopupMenu menu) {}});
		popupMenu.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.section, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {
		try{
			switch (item.getItemId())
			{
				case R.id.action_goodtts: StartGoodTTS();return true;
				case R.id.action_help: StartHelp();return true;
				case R.id.action_quit: finish();return true;
				case R.id.action_restart: Restart(2);return true;
				case R.id.action_settings: StartSettings();return true;
				default: return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens the settings for a result, but onActivityResult takes no action on PREF_WORK; onResume
	 * picks up the changes instead.
	 */
	void StartSettings() {
		try {
        	Intent intent = new Intent(this, Prefs.class);
        	intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "3");
        	startActivityForResult(intent, PREF_WORK);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}
	
	void StartHelp() {
		try {
			Intent intent = new Intent(this, Help.class);
			intent.putExtra(getString(R.string.TAG) + "HELP_FLAG", "7");
			startActivity(intent);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}
	
	void StartGoodTTS() {
		try {
			Intent intent = new Intent(this, GoodTTS.class);
			intent.putExtra(getString(R.string.TAG)+ "GOODTTS_FLAG", "0");
			startActivityForResult(intent, GOODTTS_WORK);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	Random rand = new Random();
	int randadv, randauth;
	/**
	 * Picks one random adv entry and passes its text, link and id as extras; the result comes back
	 * under ADV_WORK, which moves on to the next question.
	 */
	void StartAdv() {
		try {
			// nextInt throws when no ads were loaded; the catch then skips the ad screen and
			// goes on to the next question.
			randadv = rand.nextInt(AdvTextList.size());
				Intent intent = new Intent(this, Adv.class);
				intent.putExtra(getString(R.string.TAG)+"ADV_ARG1", AdvTextList.get(randadv));
				intent.putExtra(getString(R.string.TAG)+"ADV_ARG2", AdvUrlList.get(randadv));
				intent.putExtra(getString(R.string.TAG)+"ADV_ARG3", AdvIDList.get(randadv));
				startActivityForResult(intent, ADV_WORK);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e); NextQuote();}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Returning from an ad starts the counter again at 1, so the next ad comes only after
			// iA climbs back to a multiple of IADV.
			if (requestCode == ADV_WORK) {
				if (Integer.parseInt(getString(R.string.IADV)) != Integer.parseInt("9999")) {
					iA = 1;
				}
				NextQuote();
			}
			if (requestCode == END_WORK) {
				// endruning is cleared first, so onCreate does not treat a later start as an End
				// screen still in progress.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("endruning", false);
				editor.commit();

				if (data == null) {
					Log.i(getString(R.string.TAG),
							"In the _MainActivity.onActivityResult_ field _data_ is null");
					} else {
						str = data.getStringExtra(getString(R.string.TAG)+ "FLAG");
						if(str==null || str.isEmpty()){}else{
							// FLAG 1 restarts the whole list, 2 starts a pass over entries
							// answered after mistakes by clearing gstar, and any other number
							// closes the activity; a missing or empty flag changes nothing.
							tmp = Integer.parseInt(str);
							if ( tmp == 1) {
								Restart(1);
							} else if (tmp == 2) {
								gstar = false;
								NextQuote();
							} else {
								finish();
							}
						}
					}
			}
			if (requestCode == GOODTTS_WORK) {
				if (data == null) {
					Log.i(getString(R.string.TAG),
							"In the _MainActivity.onActivityResult_ field _data_ is null");
				} else {
					str = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");
					if(str==null || str.isEmpty()){}else{
						// Flag 2 from GoodTTS rebuilds the activity, and onCreate then restores
						// the state from the intent and the saved file.
						if (Integer.parseInt(str) == 2) {
							ReCreate();
						}
					}	
				}
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// mode=1 - полное повторение изучения
	// mode=2 - то же, но с запросом подтверждения
	void Restart(int mode) {
		try {
			// The player is freed before any reset, so a sound from the current question does not
			// keep playing into the next one.
			releaseMP();
			if (mode == 1) {
				// Overwrites every character of scr with '0' while keeping its length, so "1201"
				// becomes "0000". The mode then switches to the first pass, so CreateLearnList
				// picks up every entry again.
				StringBuilder builder = new StringBuilder(scr);
				tmp = scr.length();
				idx = 0;
				while (idx < tmp) {
					builder.setCharAt(idx, '0');
					scr = builder.toString();
					idx++;
				}
				gstar = true;
				WriteConfig();
				NextQuote();
			} else {
				// The confirm button repeats the mode 1 steps; the cancel button only closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.message5) + " \""+ name_dic + "\" "+ getString(R.string.message5_2))
						.setTitle(getString(R.string.message4)).setCancelable(false)
						.setPositiveButton(getString(R.string.message6),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								StringBuilder builder = new StringBuilder(scr);
								tmp = scr.length();
								idx = 0;
								while (idx < tmp) {
									builder.setCharAt(idx, '0');
									scr = builder.toString();
									idx++;
								}
								gstar = true;
								WriteConfig();
								NextQuote();
								dialog.cancel();
								}
							})
						.setNegativeButton(getString(R.string.message7),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {dialog.cancel();}});
				AlertDialog alert = builder.create();
				alert.show();
				}
			} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// mode (1)-включить (2)-выключить
	void SetClickable(int mode) {
		// Any mode other than 1 or 2 leaves clickability unchanged.
		switch (mode) {
		case 1:
			tvZag.setClickable(true);
			tvQuestion.setClickable(true);
			tvScore.setClickable(true);
			trHeader.setClickable(true);
			break;
		case 2:
			tvZag.setClickable(false);
			tvQuestion.setClickable(false);
			tvScore.setClickable(false);
			trHeader.setClickable(false);
			break;
		}
	}
	
	/**
	 * Turns off the platform click sound on the header, layout, back and menu views.
	 */
	void SetSound() {
		try {
			tvZag.setSoundEffectsEnabled(false);
			tvQuestion.setSoundEffectsEnabled(false);
			tvScore.setSoundEffectsEnabled(false);
			trHeader.setSoundEffectsEnabled(false);
			ll1.setSoundEffectsEnabled(false);
			ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}
	
	/**
	 * Restores the neutral text colors of the question and all five options for the current theme,
	 * which erases any green or red mark.
	 */
	void SetColor() {
		try {
			if (dark) {
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				rbAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				rbAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				rbAnswer3.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				rbAnswer4.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				rbAnswer5.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
			} else {
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				rbAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				rbAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				rbAnswer3.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				rbAnswer4.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				rbAnswer5.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
				tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	float mydp;
	/**
	 * Derives one text size from the screen height in dp, scaled by the font_size percentage.
	 * Headers use 90% of it, and vertical offsets use 30%.
	 */
	void SetSize() {
		try {
			// Percentages outside 0 to 1000 fall back to 100.
			if (prefs_font_size < 0 || prefs_font_size > 1000) {prefs_font_size = 100;}
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			if (Landscape() == false) {
				// In portrait, the height in dp is heightPixels * 160 / densityDpi, computed with
				// integers. For 1920 px at 480 dpi that is 640 dp; t = 1920 / 800 * 0.0025 =
				// 0.006, so mydp = (0.038 - 0.006) * 640 = 20.48. At exactly 800 px the t term is
				// left out.
				if (outMetrics.heightPixels != 800) {
					float t = outMetrics.heightPixels / 800F * 0.0025F;
					BigDecimal bd = new BigDecimal(t).setScale(3,RoundingMode.HALF_UP);
					float myt = bd.floatValue();
					mydp = (0.038F - myt)* (float) ((outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT) / outMetrics.densityDpi);
				} else {
					mydp = ((outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT) / outMetrics.densityDpi) * 0.038F;}
			} else {
				// Landscape uses the same formula with 480 px and the factor 0.053 in place of 800
				// px and 0.038.
				if (outMetrics.heightPixels != 480) {
					float t = outMetrics.heightPixels / 480F * 0.0025F;
					BigDecimal bd = new BigDecimal(t).setScale(3,RoundingMode.HALF_UP);
					float myt = bd.floatValue();
					mydp = (0.053F - myt)* (float) ((outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT) / outMetrics.densityDpi);
					} else {
						mydp = ((outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT) / outMetrics.densityDpi) * 0.053F;
					}
			}
			// Rounds to a whole dp before the preference is applied. Continuing the example, 20.48
			// becomes 20, stays 20 at 100%, and the portrait factor 0.97 gives 19.4, so myoffset
			// is 5 and myh6 is 17.
			BigDecimal bd = new BigDecimal(mydp).setScale(0,RoundingMode.HALF_UP);
			mydp = bd.floatValue();
			mydp *= (float)prefs_font_size/100F;
			if (Landscape() == false){mydp *= 0.97F;}

			float myhh = mydp;
			int myoffset = (int) (mydp * 0.3F);
			
			int myh6 = (int) (mydp * 0.9F);
			if (Landscape()) {
				int mypadding = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);

				ivBack.setPadding(mypadding, 0, mypadding, 0);

				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myh6);
				tvZag.setPadding(0,myoffset,0,myoffset);
				
				ivMenu.setPadding(mypadding, 0, mypadding, 0);
				
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				tvQuestion.setPadding(mypadding, 0, mypadding, 0);
				
				rbAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				// From API 17 on, the radio buttons get the plain side padding; older versions get
				// three times as much.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
					rbAnswer1.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer2.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer3.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer4.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer5.setPadding(mypadding, 0, mypadding, 0);
				}else{
					rbAnswer1.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer2.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer3.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer4.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer5.setPadding(mypadding*3, 0, mypadding*3, 0);
				}
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myh6);
				tvScore.setPadding(myoffset, myoffset, mypadding, myoffset);
			} else {
				int mypadding = (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				
				ivBack.setPadding(mypadding, 0, mypadding, 0);

				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myh6);
				tvZag.setPadding(0,myoffset,0,myoffset);
				
				ivMenu.setPadding(mypadding, 0, mypadding, 0);
				
				tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				tvQuestion.setPadding(mypadding, 0, mypadding, 0);
				
				rbAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				rbAnswer5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myhh);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
					rbAnswer1.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer2.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer3.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer4.setPadding(mypadding, 0, mypadding, 0);
					rbAnswer5.setPadding(mypadding, 0, mypadding, 0);
				}else{
					rbAnswer1.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer2.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer3.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer4.setPadding(mypadding*3, 0, mypadding*3, 0);
					rbAnswer5.setPadding(mypadding*3, 0, mypadding*3, 0);
				}
				tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, myh6);
				tvScore.setPadding(myoffset, myoffset, mypadding, myoffset);
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	@Override
	protected void onStop() {super.onStop();}
	
	@Override
	protected void onPause() {
		try {
			// Stops any sound and saves the state whenever the screen leaves the foreground.
			releaseMP();
			WriteConfig();
			super.onPause();
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// Обработчик событий
	public void onClick(View v) {
		// Only the back and menu images act; the other registered views reach this method without
		// effect.
		try {
			if (v.getId() == R.id.imageBack) {
				finish();
			} else if (v.getId() == R.id.imageMenu) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					showPopupMenu(v);
				} else {
					openOptionsMenu();
				}
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// Режим просмотра итогов тестирования
	void TestEnd() {
		// Marks every entry but the last as learned without mistakes and the last as not learned,
		// so with maxwords 4, scr becomes "1110".
		try {
			StringBuilder builder = new StringBuilder(scr);
			idx = 0;
			while (idx < maxwords - 1) {
				builder.setCharAt(idx, '1');
				scr = builder.toString();
				idx++;
			}
			builder.setCharAt(maxwords - 1, '0');
			scr = builder.toString();

			WriteConfig();
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}	

	// Добавить балл в массив scr: 0 - не изучено, 1 - изучено с первой попытки,
	// без ошибок, 2 - были ошибки
	void AddScore(int mark) {
		// Writes the mark at the current point and saves at once; marks other than 1, 2 and 3
		// change nothing.
		try {
			StringBuilder builder = new StringBuilder(scr);
			switch (mark) {
			case 1:// Без ошибок
				builder.setCharAt(point, '1');
				scr = builder.toString();
				WriteConfig();
				break;
			case 2:// Ошибки были
				builder.setCharAt(point, '2');
				scr = builder.toString();
				WriteConfig();
				break;
			case 3:
				builder.setCharAt(point, '3');
				scr = builder.toString();
				WriteConfig();
				break;
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}
	// Провека, что балл не подготовлен, т.е. 0
	boolean Score0() {
		int value;
		// A character that is not a digit, or a point outside scr, gives false.
		try {
			value = Integer.parseInt(Character.toString(scr.charAt(point)));
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);return false;
		}
		if (value == 0) {return true; } else {return false;}
	}

	/**
	 * Opens End with the score text and a FLAG that tells End whether a pass over the entries with
	 * mistakes is possible.
	 */
	void TheEnd() {
		try {
			Intent iEnd = new Intent(this, End.class);
			iEnd.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			if (dark) {
				str = "<font color=\""+ getResources().getColor(R.color.GoldNight) + "\">";
			} else {
				str = "<font color=\""+ getResources().getColor(R.color.GoldDay) + "\">";
			}
			// PLUS carries HTML: the learned count, maxwords and two resource strings inside a
			// font tag colored for the theme.
			iEnd.putExtra(getString(R.string.TAG) + "PLUS", str + GetScore()+ " " + getString(R.string.message88) + " "+ maxwords + " " + getString(R.string.message13_7)+ "</font>");
				// In the first pass, CreateLearnList runs once in mistakes mode to check for any
				// entry with status 2; FLAG 3 offers that pass and 0 does not. gstar is restored
				// afterwards, but LearnList keeps the mistakes list.
				if (gstar) {
					gstar = false;
					CreateLearnList();
					gstar = true;
					if (LearnList.isEmpty()) {iEnd.putExtra(getString(R.string.TAG) + "FLAG", "0");} else {iEnd.putExtra(getString(R.string.TAG) + "FLAG","3");}
				} else {iEnd.putExtra(getString(R.string.TAG) + "FLAG", "0");}
			// Set before End starts, so onCreate can tell that End is running if the activity is
			// created again meanwhile.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("endruning", true);
			editor.commit();
			startActivityForResult(iEnd, END_WORK);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	int GetPercent() {
		int percent;
		// The division truncates, so 1 of 3 gives 33 and 7 of 20 gives 35; only a full score
		// reaches 100. A maxwords of 0 also gives 100, since GetScore is then 0 as well.
		try {
			if (GetScore() == maxwords) {percent = 100;} else {
					float ft = ((float) GetScore() / (float) maxwords)* 100F;
					percent = (int) ft;
				}
			return percent;
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);return 0;}
	}

	// Функция возвращает количество изученных элементов
	int GetScore() {
		// Counts the '1' digits within the first maxwords characters. Any character that is not a
		// digit, or a scr shorter than maxwords, makes the whole result 0. It overwrites the
		// fields idx and tmp.
		int r = 0;
		try {
			for (idx = 0; idx < maxwords; idx++) {
				tmp = Integer.parseInt(Character.toString(scr.charAt(idx)));
				if (tmp == 1) {r++;}
			}
			return r;
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);return 0;}
	}

	// Проверка, что экран установлен в ландшафтный режим
	boolean Landscape() {
		try {
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) { return true;} else { return false;}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);return false;}
	}	

	// Установка ответов в массив
	void SetAnswers() {
		// Collects the answer columns 1 to 5 that have text, shuffles them and stores the order in
		// ansr. If only answers 1 to 3 exist, Answer starts as 1, 2, 3 and may become "3 1 2",
		// which places the correct column 1 on the second button.
		try {
			tmp = 0;
			for (idx = 1; idx < 6; idx++) {
				if ((!TextUtils.isEmpty(Words[point][idx]))) {
					Answer[tmp] = idx;
					tmp++;
				}
			}
			Shuffle(Answer, tmp);
			ansr = "";
			for (idx = 0; idx < tmp; idx++) {
				ansr += Answer[idx] + " ";
			}
			ansr = ansr.trim();
			WriteConfig();
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// Перемешивает ответы в массиве
	public static void Shuffle(int[] a, int n) {
		// Shuffles the first n values in place, Fisher–Yates style: position i swaps with a random
		// position from i to n-1, so every order is equally likely. An n of 0 leaves the array as
		// it is, and the first nextInt result is discarded.
		try {
			Random random = new Random();
			random.nextInt();
			for (int i = 0; i < n; i++) {
				int change = i + random.nextInt(n - i);
				swap(a, i, change);
			}
		} catch (Exception e) {Log.e("Shuffle", "Получено исключение", e);}
	}

	private static void swap(int[] a, int i, int change) {
		int helper = a[i];
		a[i] = a[change];
		a[change] = helper;
	}
	
	void ShowAnswers() {
		// Hides all five buttons, then shows one per token in ansr, each with the text of the
		// column its token names; tokens past the fifth are ignored.
		try {
			rbAnswer1.setVisibility(View.INVISIBLE);
			rbAnswer1.setVisibility(View.GONE);
			rbAnswer2.setVisibility(View.INVISIBLE);
			rbAnswer2.setVisibility(View.GONE);
			rbAnswer3.setVisibility(View.INVISIBLE);
			rbAnswer3.setVisibility(View.GONE);
			rbAnswer4.setVisibility(View.INVISIBLE);
			rbAnswer4.setVisibility(View.GONE);
			rbAnswer5.setVisibility(View.INVISIBLE);
			rbAnswer5.setVisibility(View.GONE);
			
			String[] strings;
			if(!TextUtils.isEmpty(ansr)){
				strings = ansr.split(" ");	
				for(idx=0;idx<strings.length;idx++){
					switch(idx) {
						case 0:
							rbAnswer1.setText(Words[point][Integer.parseInt(strings[idx])]);rbAnswer1.setVisibility(View.VISIBLE);
							break;
						case 1:
							rbAnswer2.setText(Words[point][Integer.parseInt(strings[idx])]);rbAnswer2.setVisibility(View.VISIBLE);
							break;
						case 2:
							rbAnswer3.setText(Words[point][Integer.parseInt(strings[idx])]);rbAnswer3.setVisibility(View.VISIBLE);
							break;
						case 3:
							rbAnswer4.setText(Words[point][Integer.parseInt(strings[idx])]);rbAnswer4.setVisibility(View.VISIBLE);
							break;
						case 4:
							rbAnswer5.setText(Words[point][Integer.parseInt(strings[idx])]);rbAnswer5.setVisibility(View.VISIBLE);
							break;
					}				
				}
			}
			
			// After a wrong pick, the button at slot sts is marked red and checked with the
			// listener muted, so the redraw is not taken as a new answer. Otherwise the selection
			// is cleared, also with the listener muted.
			if (wrongCount > 0) {
				switch(sts) {
					case 1:
						if (dark) {rbAnswer1.setTextColor(getResources().getColor(R.color.RedNight));} else {rbAnswer1.setTextColor(Color.RED);}
						greentasknotrun=false;
						rbAnswer1.setChecked(true);
						greentasknotrun=true;
						break;
					case 2:
						if (dark) {rbAnswer2.setTextColor(getResources().getColor(R.color.RedNight));} else {rbAnswer2.setTextColor(Color.RED);}
						greentasknotrun=false;
						rbAnswer2.setChecked(true);
						greentasknotrun=true;
						break;
					case 3:
						if (dark) {rbAnswer3.setTextColor(getResources().getColor(R.color.RedNight));} else {rbAnswer3.setTextColor(Color.RED);}
						greentasknotrun=false;
						rbAnswer3.setChecked(true);
						greentasknotrun=true;
						break;
					case 4:
						if (dark) {rbAnswer4.setTextColor(getResources().getColor(R.color.RedNight));} else {rbAnswer4.setTextColor(Color.RED);}
						greentasknotrun=false;
						rbAnswer4.setChecked(true);
						greentasknotrun=true;
						break;
					case 5:
						if (dark) {rbAnswer5.setTextColor(getResources().getColor(R.color.RedNight));} else {rbAnswer5.setTextColor(Color.RED);}
						greentasknotrun=false;
						rbAnswer5.setChecked(true);
						greentasknotrun=true;
						break;
				}	
			} else {greentasknotrun=false;radiogroup.clearCheck();greentasknotrun=true;}	
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}		
	}
	 
	// Проверка, что пользователь выбрал правильный ответ
	// answer - выбранный пользователем на форме ответ
	boolean CheckAnswer(int answer) {
		int value;
		// Maps the 1-based button slot to a column through ansr and reports whether that column is
		// 1, the correct answer; with ansr "3 1 2", only slot 2 is correct. An empty ansr, or a
		// slot past the token count, gives false.
		try {
			if(TextUtils.isEmpty(ansr)){return false;}
	        String[] strings = ansr.split(" ");
	        if(answer>strings.length){return false;}
	        value = Integer.parseInt(strings[answer-1]);
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);return false;}
	    if(value==1){return true;}else{return false;}
	}

	void ShowResults() {
		// Shows the percentage stored by the last WriteConfig; a value of 0 shows nothing.
		try {
			if (percent > 0) {tvScore.setText(percent+"%");} else {tvScore.setText("");}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}
	
	// Переход к следующему вопросу
	void NextQuote() {
		// Clears the end-of-question display, rebuilds the due list and moves to a new entry; an
		// empty list ends the drill through TheEnd.
		try {
			releaseMP();
			ivMenu.setVisibility(View.VISIBLE);
			tvScore.setVisibility(View.INVISIBLE);
			tvScore.setVisibility(View.GONE);
			tvZag.setText(name_dic);
			SetColor();
			CreateLearnList();
			if (LearnList.isEmpty()) { TheEnd();} else {
				//Выбираем новую позицию
				if (LearnList.size() > 1) {
					// Draws again until the index differs from the current point, so whenever more
					// than one entry is due, the next question differs from the current one.
					do {
					randauth = rand.nextInt(LearnList.size());
					} while (LearnList.get(randauth) == point);
					point = LearnList.get(randauth);
				} else {
					point = LearnList.get(0);
				}
				flag = false;
				wrongCount = 0;
				// The counter that GreenTask tests before opening an ad rises once per new
				// question.
				if (Integer.parseInt(getString(R.string.IADV)) != Integer.parseInt("9999")) {
					iA += 1;
				}
				// Clearing ansr before SetAnswers forces a fresh shuffle for the new entry.
				ansr = "";
				ShowQuestion();
				SetAnswers();
				ShowAnswers();
				WriteConfig();
				}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	void ReCreate(){
		try {
			// recreate exists from API 11 on; older systems restart the same intent with the
			// transition animations turned off.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				recreate();
			}else{
				Intent intent= getIntent(); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);} 
	}
	
	// Функция создаёт список индексов элементов для изучения
	void CreateLearnList() {
		// Walks the first maxwords characters of scr and keeps the indices with status 0 in the
		// first pass, or status 2 in the mistakes pass; "1020" gives [1, 3] when gstar is true and
		// [2] when it is false. The do-while reads index 0 even when maxwords is 0. An exception
		// leaves the list with whatever was added before it.
		try {
			idx = 0;
			LearnList.clear();
			if (gstar) {
				do {
					tmp = Integer.parseInt(Character.toString(scr.charAt(idx)));
					if (tmp == 0) {
						LearnList.add(idx);
					}
					idx++;
				} while (idx < maxwords);
			} else {
				do {
					tmp = Integer.parseInt(Character.toString(scr.charAt(idx)));
					if (tmp == 2) {
						LearnList.add(idx);
					}
					idx++;
				} while (idx < maxwords);
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// Функция чтения из файла
	void ReadWords() {
		try {
			// Defaults to the first bundled list, which also stays in use for any type_dic outside
			// 0 to 7.
			XmlPullParser parser = getResources().getXml(R.xml.test1);
			FileInputStream input = null;
			if (type_dic == 0) {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				// Reads the dictionary from the app's private files, using name_dic with ".xml"
				// appended as the file name.
				input = openFileInput(name_dic+ ".xml");
				if (input != null) {
					xpp.setInput(new InputStreamReader(input));
			}
				parser = xpp;
			} else {
				switch (type_dic) {
				case 1:
					parser = getResources().getXml(R.xml.test1);
					break;
				case 2:
					parser = getResources().getXml(R.xml.test2);
					break;
				case 3:
					parser = getResources().getXml(R.xml.test3);
					break;
				case 4:
					parser = getResources().getXml(R.xml.test4);
					break;
				case 5:
					parser = getResources().getXml(R.xml.test5);
					break;
				case 6:
					parser = getResources().getXml(R.xml.test6);
					break;
				case 7:
					parser = getResources().getXml(R.xml.test7);
					break;
				}
			}
			idx = 0;
			// Pull-parser loop: each pass moves one event forward until END_DOCUMENT.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// Only "word" elements are read, in document order, up to maxwords rows; a
					// missing attribute leaves null, which SetAnswers treats as no answer. A
					// maxwords above 2000 runs past the array and ends in the toast below.
					if (parser.getName().equals("word") && idx < maxwords) {
						Words[idx][0] = parser.getAttributeValue(null,"question");
						Words[idx][1] = parser.getAttributeValue(null,"answer1");
						Words[idx][2] = parser.getAttributeValue(null,"answer2");
						Words[idx][3] = parser.getAttributeValue(null,"answer3");
						Words[idx][4] = parser.getAttributeValue(null,"answer4");
						Words[idx][5] = parser.getAttributeValue(null,"answer5");
						idx++;
					}
				}
				parser.next();
			}
			if (input != null) input.close();
		} catch (Throwable t) {
			// Any failure, including a missing file, is reported as a toast, and the rows already
			// read stay filled.
			Toast.makeText(this,getString(R.string.error1) + ": " + t.toString(),Toast.LENGTH_LONG).show();
		}
	}

	// Чтение временного файла настроек
	void ReadTempConfig() {
		// Applies the saved record only when its name and source match the current ones, without
		// regard to case. Every error is swallowed, which leaves the values taken from the extras.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			FileInputStream input=  openFileInput("tconfig7.xml");
			if (input != null) {
				xpp.setInput(new InputStreamReader(input));
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("options")) {
							str1 = xpp.getAttributeValue(null, "name_dic");
							str2 = xpp.getAttributeValue(null, "source_dic");
							if (str1.compareToIgnoreCase(name_dic) == 0 && str2.compareToIgnoreCase(source_dic) == 0) {
								maxwords = Integer.parseInt(xpp.getAttributeValue(null, "maxwords"));
								point = Integer.parseInt(xpp.getAttributeValue(null, "point"));
								scr = xpp.getAttributeValue(null, "score");
								ansr = xpp.getAttributeValue(null, "answer");
								sts = Integer.parseInt(xpp.getAttributeValue(null, "status"));
								if(Integer.parseInt(xpp.getAttributeValue(null, "flag"))==1) {
									flag = true;}
								else{flag = false;}
								wrongCount = Integer.parseInt(xpp.getAttributeValue(null, "n"));
								if (Integer.parseInt(xpp.getAttributeValue(null,"gstar")) == 1) {
									gstar = true;}
								else{gstar = false;}
								// percent is read back, but the next WriteConfig recomputes it
								// from scr.
								percent = Integer.parseInt(xpp.getAttributeValue(null, "percent"));
								type_dic = Integer.parseInt(xpp.getAttributeValue(null, "type_dic"));
								pos_wdl = Integer.parseInt(xpp.getAttributeValue(null, "pos_wdl"));
							}
						}
					}
					xpp.next();
				}
				input.close();
			}
		} catch (Throwable t) {}
	}

	/**
	 * Reads the saved record without any matching test and takes every value from it, including
	 * the dictionary name; if there are several options elements, the last one wins. Errors are
	 * swallowed, so a missing file leaves the field defaults in place.
	 */
	void ReadTempConfig2() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			FileInputStream input = openFileInput("tconfig7.xml");
			if (input != null) {
				xpp.setInput(new InputStreamReader(input));
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("options")) {
							name_dic = xpp.getAttributeValue(null, "name_dic");
							source_dic = xpp.getAttributeValue(null, "source_dic");
							maxwords = Integer.parseInt(xpp.getAttributeValue(null, "maxwords"));
							point =  Integer.parseInt(xpp.getAttributeValue(null, "point"));
							scr = xpp.getAttributeValue(null, "score");
							ansr = xpp.getAttributeValue(null, "answer");
							sts = Integer.parseInt(xpp.getAttributeValue(null, "status"));
							if(Integer.parseInt(xpp.getAttributeValue(null, "flag"))==1) {
								flag = true;}
								else{flag = false;}
							wrongCount = Integer.parseInt(xpp.getAttributeValue(	null, "n"));
							if (Integer.parseInt(xpp.getAttributeValue(	null, "gstar")) == 1)	{
								gstar = true;}
								else{gstar = false;}
							percent = Integer.parseInt(xpp.getAttributeValue(null, "percent"));
							type_dic = Integer.parseInt(xpp.getAttributeValue(null, "type_dic"));
							pos_wdl = Integer.parseInt(xpp.getAttributeValue(null, "pos_wdl"));
						}
					}
					xpp.next();
				}
			}
		} catch (Throwable t) { }
	}
	
	/**
	 * Loads the ads from the private file named by ADVLIST_FNAME. Any exception, such as a missing
	 * file, falls back to the bundled list, and entries read before the error stay in the lists.
	 */
	void ReadAdvList() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			FileInputStream input = openFileInput(getString(R.string.ADVLIST_FNAME));
			if (input != null) {
				xpp.setInput(new InputStreamReader(input));
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("adv")) {
							// A missing id is stored as the text "null", so the three lists keep
							// the same length.
							if (xpp.getAttributeValue(null, "id") == null) {
								AdvIDList.add("null");
							} else {
								AdvIDList.add(xpp.getAttributeValue(null, "id"));
							}
							AdvTextList.add(xpp.getAttributeValue(null,"text"));
							AdvUrlList.add(xpp.getAttributeValue(null, "url"));
						}
					}
					xpp.next();
				}
			}
		} catch (Exception e) {ReadAdvListRes();}
	}

	void ReadAdvListRes() {
		try {
			XmlPullParser parser = getResources().getXml(R.xml.advlist);
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("adv")) {
						if (parser.getAttributeValue(null, "id") == null) {
							AdvIDList.add("null");
						} else {
							AdvIDList.add(parser.getAttributeValue(null, "id"));
						}
						AdvTextList.add(parser.getAttributeValue(null, "text"));
						AdvUrlList.add(parser.getAttributeValue(null, "url"));
					}
				}
				parser.next();
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG),"Получено исключение", e);}
	}
	
	// Запись основных настроечных переменных во временный файл
	void WriteConfig() {
		try {
			// percent is refreshed first, so the intent and the file both carry the current value.
			percent = GetPercent();
			answerIntent.putExtra(getString(R.string.TAG) + "NAME_DIC",name_dic);
			answerIntent.putExtra(getString(R.string.TAG) + "SOURCE_DIC",source_dic);
			answerIntent.putExtra(getString(R.string.TAG) + "MAXWORDS", "" + maxwords);
			answerIntent.putExtra(getString(R.string.TAG) + "POINT", "" + point);
			answerIntent.putExtra(getString(R.string.TAG) + "SCORE", scr);
			answerIntent.putExtra(getString(R.string.TAG) + "ANSWER", ansr);
			answerIntent.putExtra(getString(R.string.TAG) + "STATUS", "" + sts);
			// Booleans are stored as "1" or "0", the form that onCreate and the readers parse.
			if(flag){ answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "1");} else {answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "0");}
			answerIntent.putExtra(getString(R.string.TAG) + "N", "" + wrongCount);
			if(gstar){ answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "1");} else { answerIntent.putExtra(getString(R.string.TAG) + "GSTAR", "0");}
			answerIntent.putExtra(getString(R.string.TAG) + "PERCENT", ""+ percent);
			answerIntent.putExtra(getString(R.string.TAG) + "POS_WDL", ""+ pos_wdl);
			answerIntent.putExtra(getString(R.string.TAG) + "TYPE_DIC", ""+ type_dic);
			// The result is updated on every save, so whichever path closes the activity returns
			// the latest state to the caller.
			setResult(RESULT_OK, answerIntent);
			if (Integer.parseInt(getString(R.string.IADV)) != Integer.parseInt("9999")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("iA", iA);
				editor.commit();
			}
			// The attribute names match those parsed by ReadTempConfig and ReadTempConfig2, and
			// MODE_PRIVATE replaces the whole file on each save.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					openFileOutput("tconfig7.xml", Context.MODE_PRIVATE)));
			bw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			bw.write("<tempconfig>\n");
			bw.write("<options\n");
			bw.write(" name_dic=\"" + name_dic + "\"\n");
			bw.write(" source_dic=\"" + source_dic + "\"\n");			
			bw.write(" maxwords=\"" + maxwords + "\"\n");
			bw.write(" point=\"" + point + "\"\n");
			bw.write(" score=\"" + scr + "\"\n");
			bw.write(" answer=\"" + ansr + "\"\n");
			bw.write(" status=\"" + sts + "\"\n");
			if (flag) {
				bw.write(" flag=\"1\"\n");
			} else {
				bw.write(" flag=\"0\"\n");
			}
			bw.write(" n=\"" + wrongCount + "\"\n");
			if (gstar) {
				bw.write(" gstar=\"1\"\n");
			} else {
				bw.write(" gstar=\"0\"\n");
			}
			bw.write(" percent=\"" + percent + "\"\n");
			bw.write(" type_dic=\"" + type_dic + "\"\n");
			bw.write(" pos_wdl=\"" + pos_wdl + "\"/>\n");
			bw.write("</tempconfig>\n");
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void RedTask() {
		try{
			// Shows the hint message94 only on the first wrong pick ever; the fm7 preference, true
			// by default, records that the hint was shown.
			if (prefs.getBoolean("fm7", true)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("fm7", false);
				editor.commit();
				Toast.makeText(getApplicationContext(),getString(R.string.message94), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so the two-second pause keeps the green mark visible without blocking the screen.
	 */
	class GreenTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Muting the listener here keeps taps made during the pause from counting as answers.
			greentasknotrun=false;
			// A first-try success scores 1 and briefly shows the percentage in place of the menu
			// icon; a success after mistakes scores 2.
			if (wrongCount == 0) {AddScore(1);tvScore.setVisibility(View.VISIBLE);ivMenu.setVisibility(View.INVISIBLE);ShowResults();}
			else {AddScore(2);}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
		        TimeUnit.SECONDS.sleep(2);
		    } catch (InterruptedException e) {
		        e.printStackTrace();
		    }
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// clearCheck runs while the listener is still muted, so its -1 callback is ignored.
			radiogroup.clearCheck();
			greentasknotrun=true;
			// An ad opens when iA is a multiple of the IADV resource value, unless that value is
			// 9999. With IADV at 5, for example, iA 5 opens Adv and iA 6 goes straight to
			// NextQuote.
			if(Integer.parseInt(getString(R.string.IADV))!= Integer.parseInt("9999") && iA% Integer.parseInt(getString(R.string.IADV)) == 0) {StartAdv();}else{NextQuote();}
		}
	}

	void ShowQuestion() {
		// Shows column 0 of the current row.
		tvQuestion.setText(Words[point][0]);
	}
	
	// Функция завершения работы приложения
		@Override
		public void onDestroy() {
			// Saves once more on destruction, which also updates the result intent.
			WriteConfig();
			super.onDestroy();
		}

	MediaPlayer mediaPlayer;

	private void releaseMP() {
		// Releases the player and drops the reference, so the next create starts from nothing; a
		// null player is skipped.
		if (mediaPlayer != null) {
			try {mediaPlayer.release();mediaPlayer = null;} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	// 0-нет звука 1..4-набор звуков 5-случайный набор из 1..4
	// kind 1-правильный 2-неправильный 3-завершение
    void PlaySound(int kind) {
    	try {
    		
    		// Sound set 6 plays nothing for right or wrong picks, and kind 3 plays final1 for any
    		// set except 0. In random mode, a set from 1 to 4 is drawn until it differs from the
    		// one saved for that kind, so a last value of 3 leaves 1, 2 or 4; kinds 2 and 3 share
    		// the key used for wrong answers.
    		if (quiet) return;
    		if(sound_effect!=0){TTS_pause=true;}
    		if(sound_effect==5){
        		String lastSound;
        		if (kind==1) {lastSound="last_true_sound";} else {lastSound="last_false_sound";}
        		do {
        			tmp=rand.nextInt(4) + 1;// 1 - 4
        		} while(tmp==prefs.getInt(lastSound, 1));
        		SharedPreferences.Editor editor = prefs.edit();
    			editor.putInt(lastSound,tmp);
    			editor.commit();
    			idx=tmp;
    		}else{idx=sound_effect;}

    		// Frees the earlier player before a new one is created.
    		releaseMP();
    		switch(kind) {
    			case 1:
    				switch(idx) {
    					case 1:
    						// Each call makes a new player; releaseMP above frees the previous one.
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
    				switch(idx) {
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
    				if(sound_effect!=0){
    					mediaPlayer = MediaPlayer.create(this, R.raw.final1);
    			        mediaPlayer.start();
    				}
    				break;
    		}
    	} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Dialog 1, opened by a long press on the score, is a 24-hour time picker that starts at
    	// 0:00.
    	if (id == 1) {
        	tpd = new TimePickerDialog(this, myCallBack, 0,0,true);
			tpd.setTitle("Enter the service code");
			return tpd;
    	}
    	return super.onCreateDialog(id);
    }

    /**
     * Acts only when the chosen time is exactly 1:33: it rewrites scr through TestEnd and then
     * moves on to the next question.
     */
    TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			tpd.setTitle("Enter the service code");
			if (hourOfDay == 1 && minute == 33) {TestEnd();final_sound_on=false;NextQuote();}
    	}
    };
}
