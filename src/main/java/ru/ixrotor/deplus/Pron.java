/*
 * Runs a spoken-answer drill over a dictionary of phrases: it shows a German phrase, starts the
 * system speech recognizer, compares the recognized words with the reference word by word, and
 * colors the answer green or red. Progress lives in scr, one digit from 0 to 3 per dictionary
 * entry, which AddScore raises, GetScore counts and CreateLearnList uses to choose the pool that
 * NextQuote draws the next card from. State changes go through WriteConfig, which both sets the
 * activity result and rewrites tconfig6.xml, and onCreate reads that file back through
 * ReadTempConfig or ReadTempConfig2 to resume. Speech goes to the shared Main.mTTS when it exists
 * and otherwise to a local Speaker, and stage (0 question, 4 red, 5 green) tells onResume which
 * screen to rebuild.
 */
package ru.ixrotor.deplus;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
 * Activity and the one click listener for every tappable view; onClick tells the views apart by
 * id, and long presses get their own listeners in onCreate.
 */
public class Pron extends Activity implements View.OnClickListener 
{
	String text;
	SharedPreferences prefs;
	/**
	 * Set by GreenTask and RedTask once an answer is judged and cleared when a new card starts;
	 * while it is true, a tap on any listened view other than back, menu or the microphone moves
	 * on through FlagTask instead of asking again.
	 */
	boolean flag = false;       //флаг завершения теста (0 false - тест выполняется, 1 true - тест завершен)
	boolean dark = false; //тёмная тема
	TextView tvQuestion;
	TextView tvAnswer;
	TextView tvTrans;
	TextView tvPhrase;
	TextView tvZag;
	TextView tvScore;
	TextView tvNext;
	TextView tvPrompt;
	ImageView ivMenu;
	ImageView ivMic; //от английского microphone (микрофон)
	ImageView ivStar1;
	ImageView ivStar2;
	ImageView ivStar3;
	ImageView ivBack;
	ImageView ivCard;
	ImageView ivHelp;
	ImageView ivPron;
	TableRow trHeader;
	TableRow trQuestion;
	TableRow trPhrase;
	TableRow trNav;
	TableRow trStars;
	LinearLayout ll1;
	LinearLayout ll3;
	LinearLayout ll5;
	/**
	 * These seed caps only apply to the first pass of CreateLearnList; after each entry it
	 * recomputes the caps from MAXList, so the three groups together never exceed MAXList entries.
	 */
	final static public int MAXList0 = 20; //предел для списка рецепции
    final static public int MAXList1 = 20; //предел для списка воспроизведения
    final static public int MAXList2 = 10; //предел для списка уверенности  
	/**
	 * Set to 50 in onCreate and used by CreateLearnList as the upper bound on the size of
	 * LearnList.
	 */
	int MAXList; //предел для списка изучаемых слов
	/**
	 * ReadWordsNew fills columns 0 to 6 from the word tag attributes deutsch_word,
	 * transcription_word, part_of_speech, russian_word, deutsch_phrase (whitespace collapsed),
	 * russian_phrase and transcription_phrase; the 2000 rows mean maxwords must not exceed 2000.
	 */
	String[][] Words = new String[2000][11]; //учебные карточки
	String name_dic = "";      //наименование cловаря
	String source_dic;    //источник словаря
	/**
	 * 0 loads name_dic plus ".xml" from app storage; 1 to 4, 101 and 102 select bundled XML
	 * resources in ReadWordsNew; any other value keeps the dic1 resource.
	 */
	int type_dic = 1;         //тип словаря
	boolean transcription = true;
	/**
	 * Request code for the TTS data check launched by checkTTS; its result decides in
	 * onActivityResult whether a local Speaker is built.
	 */
	private final int CHECKTTS_WORK = 5163; //CHECK TTS
    Speaker TTS2;
    private final int GOODTTS_WORK = 2178; //GoodTTS
    /**
     * One-shot flag: when set, the next RunTTS leads with 1500 ms of silence instead of 500 ms,
     * and RunTTS clears it on each normal return, including the early ones.
     */
    boolean TTS_pause = false;
    boolean TTS_phrase = true;
	boolean final_sound_on = false;
	boolean quiet = false;
	/**
	 * Result of the last AnswerToHtml comparison: it stays true unless a word differed, the answer
	 * was empty, or the answer had fewer words than the reference.
	 */
	boolean gstar = false;           //ответ верный
	/**
	 * Cleared in onCreate; while it is false a correct answer sets the entry straight to 3, and
	 * the first-sight branch with the longer pause before speech is not taken.
	 */
	boolean card = true;
	boolean cardnow = false;         //мы сейчас в карточке
	boolean pronunciation = true;
	/**
	 * When true the navigation row stays hidden and, after a judged answer, a tap on any listened
	 * view moves on; when false only the Next button advances.
	 */
	boolean mininterface = true;     //true - панель навигации не показывать
	int wordIndex = 0;
	int maxwords = 0;
	/**
	 * Taken from the launching intent and compared in ReadTempConfig, so saved progress is only
	 * reused when it matches together with the dictionary name and source.
	 */
	int pos_wdl = 0;
	/**
	 * Saved as attribute n and the N extra; onResume redraws the question, the red screen or the
	 * green screen according to this value.
	 */
	int stage = 0;                   //стадия: 0 - вопрос, 4 - красная, 5 - зеленая
	/**
	 * Raw recognized text for the current card, trimmed before saving; it is persisted so
	 * AnswerToHtml can recolor it after a restart.
	 */
	String ansr;
	String ansr_html;
	String bncolor1, bncolor2;       //html-теги выделения
	Intent answerIntent;
	int scoreDigit;
	String redFont, greenFont;
	/**
	 * Whole percent of entries at score 3, refreshed in WriteConfig through GetPercent;
	 * ShowResults leaves the score text empty while it is 0.
	 */
	int percent = 0;
	/**
	 * Index of the matching entry of the sound effect preference; PlaySound uses 1 to 4 as fixed
	 * clips, 5 as a random choice, and 0 plays nothing.
	 */
	int sound_effect = 0;  //эффект звука
	private static final int END_WORK = 328; //конец сессии
	/**
	 * Counts cards shown since the last ad; it is loaded, advanced and saved as iA only when the
	 * IADV resource is not 9999, which turns ads off everywhere in this class.
	 */
	int adCounter = 1;
	/**
	 * Position i holds the digit for Words[i], from 0 to 3, and GetScore counts digits of 3 or
	 * more as learned; for example "0312" has one learned entry out of four.
	 */
	String scr; //строка баллов по словам
    /**
     * Scratch loop counter shared by GetScore, CreateLearnList, AnswerToHtml, RunTTS, TestEnd,
     * ReadWordsNew and PlaySound, so none of those loops may call another of these methods while
     * it runs.
     */
    int cursor; //счетчик
	/**
	 * The most recently built dialog, dismissed in onDestroy so it is not left attached to a
	 * closed window.
	 */
	AlertDialog alert; //текущий диалог
	Random rand = new Random();
	TimePickerDialog tpd;	    
	/**
	 * Picking the time 01:33 in the service time picker marks every entry but the last as learned
	 * and then draws a card, which can only be that last entry because it is the only one left in
	 * LearnList.
	 */
	TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener()
	{
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			tpd.setTitle("Enter the service code");
			if (hourOfDay == 1 && minute == 33) //служебный код
			{
				TestEnd();
				final_sound_on = false;
				NextQuote();
			}
		}
	};
	private static final int  PREF_WORK = 128;
	/**
	 * Position in LearnList chosen by NextQuote; the card shown is LearnList.get(randauth), not
	 * randauth itself.
	 */
	int randauth;
	/**
	 * Percent scale from the font_size preference; SetSize replaces values outside 0 to 1000 with
	 * 100.
	 */
	int prefs_font_size = 100;
	/**
	 * Indexes into Words that may be drawn as the next card, rebuilt by CreateLearnList before
	 * each draw.
	 */
	ArrayList<Integer> LearnList = new ArrayList<Integer>();
    /**
     * The ad id, text and url lists are appended together, one entry per adv tag, so one index
     * addresses the same ad in all three.
     */
    ArrayList<String> AdvIDList = new ArrayList<String>();
    ArrayList<String> AdvTextList = new ArrayList<String>();
    ArrayList<String> AdvUrlList = new ArrayList<String>();
	int randadv;
	private static final int  ADV_WORK = 928; 
	/**
	 * Which view RippleTask flashes: 1 help, 2 speaker, 3 Next; onPostExecute sets it back to 0.
	 */
	int ripple = 0;  //кнопка для рипла
    RippleTask rippletask; //ripple
    /**
     * Base text size in dp computed by SetSize from screen height and density, then scaled by the
     * font preference.
     */
    float mydp;
    
    //ОСНОВНЫЕ ПРОЦЕДУРЫ
   
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    // Reads preferences, binds views, restores the session and shows or speaks the current
	    // card, all inside one try, so any failure only logs and leaves the screen as far as it
	    // got; requestWindowFeature has to run before setContentView to take effect.
	    super.onCreate(savedInstanceState);                   
		try
		{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);						
		MAXList = 50; //предел для списка
		prefs = PreferenceManager.getDefaultSharedPreferences(this); //по умолчанию
		if(prefs.getBoolean("prefs_quiet", false)) {
			quiet = true;
		} else {
			quiet = false;
		}				            
		if(prefs.getBoolean("pronunciation", true)) {
			pronunciation = true; 
		} else {
			pronunciation = false; 
		}
		if(prefs.getBoolean("mininterface", false)) {
			mininterface = true; 
		} else {
			mininterface = false; 
		}
		card = false;		
	    // Each check can overwrite the previous one, so if a stored value contains several item
	    // strings the last matching item decides the index.
	    String soundEffect = prefs.getString("prefs_sound_effect",getString(R.string.array_sound_effect_item1));
			if(soundEffect.contains(getString(R.string.array_sound_effect_item1))){sound_effect = 0;};
			if(soundEffect.contains(getString(R.string.array_sound_effect_item2))){sound_effect = 1;};
			if(soundEffect.contains(getString(R.string.array_sound_effect_item3))){sound_effect = 2;};
			if(soundEffect.contains(getString(R.string.array_sound_effect_item4))){sound_effect = 3;};
			if(soundEffect.contains(getString(R.string.array_sound_effect_item5))){sound_effect = 4;};
			if(soundEffect.contains(getString(R.string.array_sound_effect_item6))){sound_effect = 5;};
			if(soundEffect.contains(getString(R.string.array_sound_effect_item7))){sound_effect = 6;};
		if(prefs.getBoolean("dark", false)) {
			dark = true; 			
			bncolor1 = ("<font color=\"" + getResources().getColor(R.color.GreenNight) + "\"><b>"); 
			bncolor2 = ("</b></font>");		
		} else {
			dark = false; 
			bncolor1 = ("<b>"); 
			bncolor2 = ("</b>");
		}
		// IADV is a string resource parsed as a number; 9999 switches ads off, so the saved
		// counter is only read when it differs.
		if ( Integer.parseInt(getString(R.string.IADV)) != 9999 ) {
		    adCounter = prefs.getInt("iA", 1);
		}
		setContentView(R.layout.pron);
		
		trPhrase = (TableRow) this.findViewById(R.id.TableRow3);
		ll1 = (LinearLayout) this.findViewById(R.id.LinearLayout1);
		ll3 = (LinearLayout) this.findViewById(R.id.LinearLayout3);
		ll5 = (LinearLayout) this.findViewById(R.id.LinearLayout5);
		trHeader = (TableRow) this.findViewById(R.id.TableRow1);
		trQuestion = (TableRow) this.findViewById(R.id.TableRow2);
		trStars = (TableRow) this.findViewById(R.id.TableRow6);
		trNav = (TableRow) this.findViewById(R.id.TableRow5);
		tvZag = (TextView) this.findViewById(R.id.TextViewZag);
		tvQuestion = (TextView) this.findViewById(R.id.TextViewQuestion);
		tvAnswer = (TextView) this.findViewById(R.id.TextViewAnswer);
		tvTrans = (TextView) this.findViewById(R.id.TextViewTrans);
		tvPhrase = (TextView) this.findViewById(R.id.TextViewPhrase);
		tvPrompt = (TextView) this.findViewById(R.id.TextViewPrompt);
		tvScore = (TextView) this.findViewById(R.id.TextViewFinalScore);
		tvNext = (TextView) this.findViewById(R.id.TextViewNext);
		ivMenu = (ImageView) this.findViewById(R.id.imageMenu);
		ivMic = (ImageView) this.findViewById(R.id.imageMic);
		ivStar1 = (ImageView) this.findViewById(R.id.imageStar1);
		ivStar2 = (ImageView) this.findViewById(R.id.imageStar2);
		ivStar3 = (ImageView) this.findViewById(R.id.imageStar3);
		ivBack = (ImageView) this.findViewById(R.id.imageBack);
		ivCard = (ImageView) this.findViewById(R.id.imageCard);
		ivHelp = (ImageView) this.findViewById(R.id.imageHelp);
		ivPron = (ImageView) this.findViewById(R.id.imagePron);
		
		// Long press on the question stops current speech and speaks column 0 for idioms and the
		// phrase in column 4 for everything else.
		tvQuestion.setOnLongClickListener(new View.OnLongClickListener() 
		{
			public boolean onLongClick(View v)
			{ 
				if (Words[wordIndex][2].equals("idiom")) {					
					StopTTS();
					RunTTS(Words[wordIndex][0],1);
				} else {					
					StopTTS();
					RunTTS(Words[wordIndex][4],1);
				}
			    return true; 
			}
		});
		// Long press on the answer asks whether to count the card as known; see TestEnough.
		tvAnswer.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) { 
					TestEnough();				
					return true;
				}
		});
		tvZag.setOnClickListener(this);
		tvQuestion.setLongClickable(true); 
		tvQuestion.setOnClickListener(this);
		tvAnswer.setLongClickable(true); 
		tvAnswer.setOnClickListener(this);
		tvTrans.setOnClickListener(this);
		tvPhrase.setOnClickListener(this);
		tvScore.setOnClickListener(this);
		tvScore.setLongClickable(true); 
		tvPrompt.setOnClickListener(this);
		trHeader.setOnClickListener(this);
		trQuestion.setOnClickListener(this);
		trPhrase.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		ivMic.setOnClickListener(this);
		ivBack.setOnClickListener(this);		
		ivHelp.setClickable(true); 
		ivHelp.setOnClickListener(this);
		ivPron.setClickable(true); 
        ivPron.setOnClickListener(this);	
		tvNext.setClickable(true); 
		tvNext.setOnClickListener(this);
		
		// Long press on the score opens dialog 1, the service time picker built in onCreateDialog.
		tvScore.setOnLongClickListener(new View.OnLongClickListener() 
		{
			public boolean onLongClick(View v)
			{ 
				showDialog(1); 
			    return true; 
			}
		});
		
		SetStars(2);	//скрыть звезды
		
		// One result intent reused by every WriteConfig call, so the caller receives the latest
		// state whenever the activity closes.
		answerIntent = new Intent(); //настройка чтобы сохранить установки
		Bundle extras = getIntent().getExtras();
		
		if(prefs.getBoolean("transcription", true)) {
			transcription = true; 
		} else {
			transcription = false; 
		}
		
		// An absent or empty NAME_DIC extra means a resume, and the whole session comes from
		// tconfig6.xml; otherwise the extras form the session and ReadTempConfig overrides them
		// only when the saved file belongs to the same dictionary.
		name_dic = extras.getString(getString(R.string.TAG)+"NAME_DIC");
		if(name_dic == null || name_dic.isEmpty()) {			
			ReadTempConfig2(); //имя словаря не передано - читаем временный конфиг
		    // Guards a stale index before anything reads Words: for example point 25 with maxwords
		    // 20 becomes 0.
		    if(wordIndex >= maxwords) {
			   wordIndex = 0; 
		    }
		    WriteConfig();
		} else {
			source_dic = extras.getString(getString(R.string.TAG)+"SOURCE_DIC");
			// Every extra arrives as a string and is parsed here; a missing or non-numeric value
			// throws and the outer catch only logs it.
			maxwords = Integer.parseInt(extras.getString(getString(R.string.TAG)+"MAXWORDS"));
			wordIndex = Integer.parseInt(extras.getString(getString(R.string.TAG)+"POINT"));
			scr = extras.getString(getString(R.string.TAG)+"SCORE");
			ansr = extras.getString(getString(R.string.TAG)+"ANSWER");
			int xflag = Integer.parseInt(extras.getString(getString(R.string.TAG)+"FLAG"));
				if(xflag == 1) {
					flag = true;
				} else {
					flag = false;
				}
			stage = Integer.parseInt(extras.getString(getString(R.string.TAG)+"N"));
			int xgstar = Integer.parseInt(extras.getString(getString(R.string.TAG)+"GSTAR"));
				if(xgstar == 1) {
					gstar = true;
				} else {
					gstar = false;
				}
			pos_wdl = Integer.parseInt(extras.getString(getString(R.string.TAG)+"POS_WDL"));
			type_dic = Integer.parseInt(extras.getString(getString(R.string.TAG)+"TYPE_DIC"));
			ReadTempConfig(); //если словарь совпадает, берем данные из временного конфига
		    if(wordIndex >= maxwords) {
			   wordIndex = 0; 
		    }
		    WriteConfig(); 
	    }
		        
	    tvZag.setText(name_dic); 
	    tvPhrase.setVisibility(View.GONE); 	
	    tvAnswer.setText(""); 
	    // fm61 is a one-time hint flag: the first start with no judged answer shows message73 once
	    // and clears the flag in the preferences.
	    if(prefs.getBoolean("fm61", true) && flag == false) {
		    SharedPreferences.Editor editor = prefs.edit(); //fm
		    editor.putBoolean("fm61", false);    
		    editor.commit();
		    tvTrans.setText(getString(R.string.message73)); 
	    }  else {
	    	tvTrans.setText(""); 
	    } 
	    tvAnswer.setVisibility(View.GONE);
	    tvScore.setVisibility(View.INVISIBLE); 
	    // Only the final GONE counts, so the score view takes no space until GetStars shows it.
	    tvScore.setVisibility(View.GONE);
	    tvPrompt.setVisibility(View.INVISIBLE); 
	    tvPrompt.setVisibility(View.GONE);
	    trNav.setVisibility(View.INVISIBLE); 
	    trNav.setVisibility(View.GONE);
	    
	    // The dictionary has to be loaded before anything below reads Words[wordIndex]; only the
	    // first maxwords entries are stored.
	    ReadWordsNew(); //считываем словарь
	    ReadAdvList(); //рекламный список
	    
	    // While entries remain, the saved answer is recolored so a red or green result survives a
	    // restart, and speech starts only when the card is still at the question stage.
	    if(GetScore() < maxwords) {
	    	if (Words[wordIndex][2].equals("idiom")) {
                AnswerToHtml(Words[wordIndex][1],ansr);
		    } else {
		    	AnswerToHtml(Words[wordIndex][4],ansr);
		    } 
	        ShowQuestion();
    	    ShowAnswer();
    	    ShowResults();
    	    if(stage == 0) {  
    	    	// With card false, as set above, this condition fails and the text is queued in
    	    	// mode 3, speech followed by a 500 ms pause.
    	    	if(Score0()&&card) {
    	    		text = Words[wordIndex][4];
                    text = text.replace("[","");
	                text = text.replace("]","");
	                text = text.trim();
	                TTS_pause = true;
                    if (Words[wordIndex][2].equals("idiom")) {
                        RunTTS(Words[wordIndex][0],1);
            	    } else {
            		    RunTTS(text,1);
                    }	                
    	    	} else {
                    if (Words[wordIndex][2].equals("idiom")) {
                        RunTTS(Words[wordIndex][0],3);
		            } else {
		        	    RunTTS(Words[wordIndex][4],3);
                    }
    	        }	       
	        }	
	    } else {
	    	// TheEnd sets endruning before opening the end screen and the END_WORK result clears
	    	// it; if it is still set here, the flag is cleared and the activity finishes instead
	    	// of opening the end screen a second time.
	    	if(prefs.getBoolean("endruning", false) == false) { //не подтвердили конец сессии
		    	TheEnd();
		    } else {
		    	SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("endruning",false);
		        editor.commit();
		    	finish();
		    }
	    }
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	    
	}
	
	@Override
	public void onResume() 
	{
		// Re-reads theme, quiet mode, sound effect, pronunciation, transcription and font size on
		// every resume, since Prefs can change them, then redraws according to stage;
		// super.onResume stays outside the try so it runs even when a step throws.
		try 
		{ 	
		    if(prefs.getBoolean("dark", false)) {
					dark = true; 		
					bncolor1 = ("<font color=\"" + getResources().getColor(R.color.GreenNight) + "\"><b>"); 
					bncolor2 = ("</b></font>");
		    } else {
					dark = false; 
					bncolor1 = ("<b>");
		    	    bncolor2 = ("</b>");
		    }
		    // Colors depend on dark, so SetColor must follow the theme read above.
		    SetColor(); //установка цветов после возврата из настроек
		    if(prefs.getBoolean("prefs_quiet", false)) {
			    quiet = true;
		    } else {
			    quiet = false; 
		    } 
		    String soundEffect = prefs.getString("prefs_sound_effect",getString(R.string.array_sound_effect_item1));
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item1))){sound_effect = 0;};
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item2))){sound_effect = 1;};
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item3))){sound_effect = 2;};
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item4))){sound_effect = 3;};
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item5))){sound_effect = 4;};   
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item6))){sound_effect = 5;};
			    if(soundEffect.contains(getString(R.string.array_sound_effect_item7))){sound_effect = 6;};
            if(prefs.getBoolean("pronunciation", true)) {
			    pronunciation = true; 
		    } else {
			    pronunciation = false; 
		    }
		    SetSound();
			if(prefs.getBoolean("transcription", true)) {
			    transcription = true; 
		    } else {
			    transcription = false; 
		    }
		    // font_size is stored as a string; a non-numeric value throws and skips the rest of
		    // this try.
		    prefs_font_size = Integer.parseInt(prefs.getString("font_size","100"));
		    SetSize();
			SetCard(2);  //скрыть карточку
		    // Stage 0 recomputes the coloring from ansr; stages 4 and 5 rebuild the judged screen
		    // from ansr_html as already computed in onCreate or by the last answer.
		    switch (stage) {
		        case 0: if (Words[wordIndex][2].equals("idiom")) {
                            AnswerToHtml(Words[wordIndex][1],ansr);
                        } else {
                        	AnswerToHtml(Words[wordIndex][4],ansr);
                        } 
    	                ShowQuestion();
    	                ShowAnswer();
    	                ShowResults();
                        break;		
		        case 4: RedTask(); //Красный
		                break;
		        case 5: GreenTask(); //Зеленый
		                break;
	        }
	        // Runs on every resume, so while speech is disabled the user is asked again each time
	        // the activity returns.
	        CheckQuiet();			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
		super.onResume();	
	}
		
	/**
	 * Popup menu used on API 11 and later; its five items trigger the same actions as the options
	 * menu in onOptionsItemSelected.
	 */
	private void showPopupMenu(View v) {
        //Для версии api 11 и выше, создаем всплывающее меню
        PopupMenu popup = new PopupMenu(this, v); //новое меню
        MenuInflater inflater = popup.getMenuInflater(); //меню стандартно
        inflater.inflate(R.menu.popupsection, popup.getMenu());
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
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show(); //отображаем всплывающее меню
    }
    
    public void showFMessage()
    {
    	// The toast appears only while the current card is already judged.
    	if(flag) {
    		Toast.makeText(getApplicationContext(), getString(R.string.message3), Toast.LENGTH_LONG).show();
    	}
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
		        default:
                     return super.onOptionsItemSelected(item);
            }
		} 
        catch (Exception e) 
        { Log.e(getString(R.string.TAG), "Получено исключение", e); }
        return super.onOptionsItemSelected(item);
    }
      
    /**
     * Starts Prefs for a result; the PREF_WORK branch of onActivityResult then resets the card to
     * the question stage.
     */
    void StartSettings() //запуск настроек
    {
		try 
		{
			Intent intent = new Intent(this, Prefs.class);
			intent.putExtra(getString(R.string.TAG)+"PREF_FLAG", "23");
			startActivityForResult(intent,PREF_WORK);
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	 
    }
    
    void StartHelp() 
    {
    	try 
    	{
    		Intent intent = new Intent(this, Help.class); //в параметр отдаем объект
    		intent.putExtra(getString(R.string.TAG)+"HELP_FLAG", "6");
        	startActivity(intent);
    	} 
    	catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }  
    }
    
    /**
     * A GOODTTS_FLAG of 2 in the returned data makes onActivityResult recreate the activity.
     */
    void StartGoodTTS() 
    {
    	try 
    	{
    		Intent intent = new Intent(this, GoodTTS.class); //в параметр отдаем объект
    		intent.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", "0");
        	startActivityForResult(intent,GOODTTS_WORK);
    	} 
    	catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
    	    	
    }
    
    /**
     * Picks a random ad entry; the three lists are filled in step, so one index addresses the same
     * entry in each. An empty list makes nextInt throw; the catch logs it and shows the next card.
     */
    void StartAdv() {
    	try 
    	{
        randadv = rand.nextInt(AdvTextList.size());
    	Intent intent = new Intent(this, Adv.class);
    	intent.putExtra(getString(R.string.TAG)+"ADV_ARG1",AdvTextList.get(randadv));
    	intent.putExtra(getString(R.string.TAG)+"ADV_ARG2",AdvUrlList.get(randadv));
        intent.putExtra(getString(R.string.TAG)+"ADV_ARG3",AdvIDList.get(randadv));
        // The ADV_WORK result resets the ad counter and draws the next card.
        startActivityForResult(intent,ADV_WORK);    	
    	} catch (Exception e)
    	{
    		Log.e(getString(R.string.TAG), "Получено исключение", e);
    		NextQuote();
    	}	
    }
  
    /**
     * Dispatches on request code through independent if blocks in one try; the early returns for
     * null data in the END_WORK and GOODTTS_WORK blocks leave the whole method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    super.onActivityResult(requestCode, resultCode, data);
       try 
       {
    	// Any result other than CHECK_VOICE_DATA_PASS leaves no local synthesizer, so while
    	// Main.mTTS is also null the next RunTTS runs checkTTS again.
    	if (requestCode == CHECKTTS_WORK)	
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
		{
            TTS2 = new Speaker(this);
		} else {
            TTS2 = null; 
		}
    	    
    	// Coming back from settings re-reads mininterface, then resets to the question stage on
    	// the same entry, clearing the answer and stars, saves, and speaks the card again.
    	if (requestCode == PREF_WORK) 
    	{
    		if(prefs.getBoolean("mininterface", false)) { 
			    mininterface = true; 
		    } else {
		    	mininterface = false; 
		    }	
			flag = false;
			cardnow = false;
			stage = 0;
			gstar = true;
			ansr = "";
			tvAnswer.setText("");
			SetStars(2); //скрыть звезды
			TTS_phrase = true;
			tvPhrase.setVisibility(View.GONE);			
			ivMic.setVisibility(View.VISIBLE);
			ShowQuestion();
			tvAnswer.setVisibility(View.GONE);
			ivMenu.setVisibility(View.VISIBLE);
			tvScore.setVisibility(View.INVISIBLE); 
			tvScore.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.INVISIBLE); 
			tvPrompt.setVisibility(View.GONE);
			trNav.setVisibility(View.INVISIBLE);
			trNav.setVisibility(View.GONE);
			tvZag.setText(name_dic);
			ShowQuestion();
    	    ShowAnswer();
    	    ShowResults();    	    
	        WriteConfig();
	        if (Words[wordIndex][2].equals("idiom")) {
                RunTTS(Words[wordIndex][0],3);
            } else {
        	    RunTTS(Words[wordIndex][4],3);
            }
    	}
            
    	if (requestCode == ADV_WORK)  
    	{
    		if ( Integer.parseInt(getString(R.string.IADV)) != 9999 ) {
    		    adCounter = 1;
    		}    		
    		NextQuote();
    	}
    	
    	// End screen result: endruning is cleared first so a later onCreate opens the end screen
    	// normally, then FLAG 1 restarts the session without asking and any other number closes
    	// the activity.
    	if (requestCode == END_WORK)	
        {
    		SharedPreferences.Editor editor = prefs.edit(); //сбрасываем признак конца сессии
		    editor.putBoolean("endruning",false);
		    editor.commit();
            if (data == null) {
                Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
                return; //дальше не идем иначе ошибка нулл поинтер
            }	
            text = data.getStringExtra(getString(R.string.TAG)+"FLAG");
            if (TextUtils.isEmpty(text)) return;
            scoreDigit = Integer.parseInt(text);  //1 (restart) или 0 (finish)
            if(scoreDigit == 1) {
                Restart(1);  //рестарт
            } else {
                finish(); 
            }            
        }
        
        // Speech result: the first hypothesis becomes the answer, is trimmed and saved, then
        // graded; for example reference "Ich gehe nach Hause." and heard "ich gehe nach hause"
        // grade green because punctuation and case are ignored.
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK && data != null) {
        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        ansr = result.get(0);
        AnswerToConfig();
        if (Words[wordIndex][2].equals("idiom")) {
                AnswerToHtml(Words[wordIndex][1],ansr);
        } else {
        	    AnswerToHtml(Words[wordIndex][4],ansr);
        } 
	    // A correct answer raises the score, plays the success clip, speaks the reference and
	    // shows the green screen; a wrong one leaves the score digit as it is, plays the failure
	    // clip, shows message76 and the red screen.
	    if(gstar) {
	  		if(card) {
	            AddScore(1); 
	  		} else {
	  			AddScore(9999);
	  		}
	        PlaySound(1);
	  		if (Words[wordIndex][2].equals("idiom")) {
                RunTTS(Words[wordIndex][0],1);
            } else {
        	    RunTTS(Words[wordIndex][4],1);
            }	    
	        GreenTask();	        
	    } else {	    	
		    PlaySound(2);
		    if (Words[wordIndex][2].equals("idiom")) {
                RunTTS(Words[wordIndex][0],1);
            } else {
        	    RunTTS(Words[wordIndex][4],1);
            }	  
		    tvTrans.setText(getString(R.string.message76)); 
		    tvTrans.setVisibility(View.VISIBLE);
	        RedTask();	       
	    }		
        }
        
        if (requestCode == GOODTTS_WORK) 
    	{
            if (data == null) {
                Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
                return; //дальше не идем иначе ошибка нулл поинтер
            }
            String goodttsFlag = data.getStringExtra(getString(R.string.TAG)+"GOODTTS_FLAG");
            // The emptiness check runs first so parseInt never sees a missing flag.
            if (!TextUtils.isEmpty(goodttsFlag) && Integer.parseInt(goodttsFlag) == 2) ReCreate();
        }
    }
    catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }		
    }
	
    /**
     * act 1 resets without asking, as after the end screen; any other value asks first. Both paths
     * set every score digit to 0 and start from a random entry, for example maxwords 4 gives scr
     * "0000" and an index from 0 to 3.
     */
    void Restart(int act)  //запрос на перезагрузку  (без проверки очков)
	{
	    try 
	    { 
	    	releaseMP();
			if(act == 1)
			{
				scr = ScoreToZero(maxwords); //функция для сброса промежуточных результатов
				wordIndex =  rand.nextInt(maxwords);
				WriteConfig();
			    NextQuote();
			} else {			
				AlertDialog.Builder builder = new AlertDialog.Builder(this); //стандартное окно для просмотра (alertdialog)
		        builder.setMessage(getString(R.string.message5)+" \""+ name_dic+"\" "+getString(R.string.message5_2) )
			    .setTitle(getString(R.string.message4))
			    .setCancelable(false)
			    .setPositiveButton(getString(R.string.message6),
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
		                scr = ScoreToZero(maxwords);
    		            wordIndex =  rand.nextInt(maxwords);					
			            WriteConfig();
		                NextQuote();
			            dialog.cancel();
				    }
			    })
			    .setNegativeButton(getString(R.string.message7),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel(); 					
			        }		
			    }); 
		        alert = builder.create(); 
		        alert.show(); 
			}
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	
	}
	
    /**
     * Builds one '0' per entry, for example 3 gives "000"; 0 or a negative count gives an empty
     * string.
     */
    String ScoreToZero(int max)
	{
		try 
		{			
		    final StringBuilder scorezero = new StringBuilder();
			int index;
			for(index = 0; index < max; index++)
			{
					scorezero.append('0');
			}
			return scorezero.toString();
			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return "";}
		
	}
    
    /**
     * Stops sound and speech, then asks for confirmation; on yes the entry is set to 3, the
     * reference without brackets becomes the answer shown in green, and the green screen follows.
     */
    void TestEnough()
	{
		try 
		{
			releaseMP();
			StopTTS();
		    AlertDialog.Builder builder = new AlertDialog.Builder(this); //стандартное окно для просмотра (alertdialog)
		    builder.setMessage(getString(R.string.message74))
			.setTitle(getString(R.string.message4))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.message6),
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
                        AddScore(9999); //в зеленый
                        if(dark) {
                        greenFont = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">"; }
                        else {
                        greenFont = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
                        }
                        if (Words[wordIndex][2].equals("idiom")) {
                            ansr = Words[wordIndex][1];
                            ansr = ansr.replace("[","");
        	                ansr = ansr.replace("]","");                            
                        } else {
                        	ansr = Words[wordIndex][4];
                            ansr = ansr.replace("[","");
        	                ansr = ansr.replace("]","");
                        }
                        ansr_html = greenFont + ansr + "</font>";
            	        PlaySound(1);
            	        GreenTask();			            
		                dialog.cancel();
				    }
			    })
			    .setNegativeButton(getString(R.string.message7),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel(); 					
			        }		
			    }); 
		    alert = builder.create(); 
		    alert.show();
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	
	}
    
	/**
	 * 1 makes the text views and rows clickable so a tap can move on after judging; 2 turns them
	 * off when a new card is opened from FlagTask.
	 */
	void SetClickable(int act)
	{
	    switch(act)
		{
			case 1: tvZag.setClickable(true);			
				tvQuestion.setClickable(true);
		        tvTrans.setClickable(true);
		        tvScore.setClickable(true);
		        tvPhrase.setClickable(true);
				tvPrompt.setClickable(true);
		        trHeader.setClickable(true);
		        trQuestion.setClickable(true);
		        trPhrase.setClickable(true);
					break;
			case 2: tvZag.setClickable(false);			
				tvQuestion.setClickable(false);
		        tvTrans.setClickable(false);
				tvScore.setClickable(false);
		        tvPhrase.setClickable(false);
				tvPrompt.setClickable(false);
		        trHeader.setClickable(false);
		        trQuestion.setClickable(false);
		        trPhrase.setClickable(false);
				break;
			default:
					break;
		}
	}	
    
    /**
     * Turns off the system click sound on every tappable view, leaving only PlaySound clips and
     * speech audible.
     */
    void SetSound()
	{
		try 
		{
			tvZag.setSoundEffectsEnabled(false);			
			tvQuestion.setSoundEffectsEnabled(false);
		    tvAnswer.setSoundEffectsEnabled(false);
            ivMic.setSoundEffectsEnabled(false);			
		    tvTrans.setSoundEffectsEnabled(false);
		    tvScore.setSoundEffectsEnabled(false);
		    tvPhrase.setSoundEffectsEnabled(false);		
		    tvPrompt.setSoundEffectsEnabled(false);
		    tvNext.setSoundEffectsEnabled(false);
		    trHeader.setSoundEffectsEnabled(false);
		    trQuestion.setSoundEffectsEnabled(false);
		    trPhrase.setSoundEffectsEnabled(false);
		    ll1.setSoundEffectsEnabled(false);
	        ll3.setSoundEffectsEnabled(false);
		    ivMenu.setSoundEffectsEnabled(false);
			ivBack.setSoundEffectsEnabled(false);
			ivHelp.setSoundEffectsEnabled(false);
			ivPron.setSoundEffectsEnabled(false);			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }		
	}

    /**
     * Applies day or night colors from dark to rows, texts and icons; onResume and NextQuote call
     * it so a theme change takes effect on return.
     */
    void SetColor()
	{
		try 
		{
		    if(dark) {    //ночная тема
            trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
			tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));			
		    trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		    trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		    trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		    tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
			tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
		    tvTrans.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
		    tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorNight));
		    tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));   
		    ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		    tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		    ivMic.setImageResource(R.drawable.ic_mic_dark);
		    ivCard.setImageResource(R.drawable.ic_card_dark);
		    ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
            ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		    
		    } else { //дневная тема
			       		    
		    trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
			tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));			
		    trQuestion.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		    trPhrase.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		    trNav.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		    ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		    tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
			tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		    tvTrans.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
		    tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));		    
		    tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
		    tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorDay));
		    tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
		    ivMic.setImageResource(R.drawable.ic_mic_light);
		    ivCard.setImageResource(R.drawable.ic_card_light);
		    ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
            ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
			}			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	/**
	 * Derives one base size, mydp, from the screen height in dp and scales every text size and
	 * padding from it, with separate factors for portrait and landscape.
	 */
	void SetSize()
	{
		try 
		{
			//ЭКРАН
			
			if(prefs_font_size < 0 || prefs_font_size > 1000) prefs_font_size = 100;			
			Display display = getWindowManager().getDefaultDisplay();
		    DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			if(Landscape() == false) {
				// Portrait example: heightPixels 1600 at 320 dpi gives adjust 0.0025 times 2 =
				// 0.005, and the height term (160 * 1600) / 320 = 800 by integer division, so mydp
				// = 800 * (0.038 - 0.005) = 26.4.
				if(displayMetrics.heightPixels != 800) {
					float adjust = 0.0025f; // dp
                    adjust = adjust * (displayMetrics.heightPixels/800f); //коррекция 
                    adjust = new BigDecimal(adjust).setScale(3, RoundingMode.HALF_UP).floatValue();
				
					mydp = (DisplayMetrics.DENSITY_DEFAULT*displayMetrics.heightPixels)/displayMetrics.densityDpi * (0.038f - adjust);
				} else {
				    mydp = (DisplayMetrics.DENSITY_DEFAULT*displayMetrics.heightPixels)/displayMetrics.densityDpi * 0.038f;
				}				
		    } else { //Landscape
		    	// Landscape uses a 480 pixel reference and 0.053: for example heightPixels 960 at
		    	// 320 dpi gives adjust 0.005, height term 480, and mydp = 480 * 0.048 = 23.04.
		    	if(displayMetrics.heightPixels != 480) {
					float adjust = 0.0025f; // dp
                    adjust = adjust * (displayMetrics.heightPixels/480f); //коррекция 
                    adjust = new BigDecimal(adjust).setScale(3, RoundingMode.HALF_UP).floatValue();
				
					mydp = (DisplayMetrics.DENSITY_DEFAULT*displayMetrics.heightPixels)/displayMetrics.densityDpi * (0.053f - adjust);
				} else {		    	
					mydp = (DisplayMetrics.DENSITY_DEFAULT*displayMetrics.heightPixels)/displayMetrics.densityDpi * 0.053f;
				}
			}
			// Rounds to a whole dp, then applies the font percent and, in portrait, 0.97: the 26.4
			// example becomes 26 and then 25.22 at 100 percent.
			mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
			mydp *= (prefs_font_size/100f); //масштаб шрифта из настроек
			if(Landscape() == false) { mydp *= 0.97f; }
		    // From 25.22 these give addWhiteOut 30, addWhiteIn 5, cutBlackIn 7, cutBlackOut 15,
		    // FinalScoreTextSize 22 and block 25, each cast down to an int.
		    int addWhiteOut = (int) (mydp*1.2f);
		    int addWhiteIn = (int) (mydp*0.2f);
		    int cutBlackIn = (int) (mydp*0.3f);
		    int cutBlackOut = (int) (mydp*0.6f);
		    int FinalScoreTextSize = (int) (mydp*0.9f);
		    int block = (int) mydp;
		    // One tenth of the pixel height, for example 160 for a 1600 pixel screen, used as the
		    // Next button height in portrait.
		    int mybutton = displayMetrics.heightPixels / 10;
		     		
			 if(Landscape()) {
			 // Fixed margins from dimension resources are used as side padding in landscape, while
			 // the other sizes come from mydp.
			 int LandCutOutReserve = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
		     ivBack.setPadding(LandCutOutReserve,0,LandCutOutReserve,0);
		     tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FinalScoreTextSize);
		     tvZag.setPadding(0,cutBlackIn,0,cutBlackIn);
		     ivMenu.setPadding(LandCutOutReserve,0,LandCutOutReserve,0);
		     tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		     tvQuestion.setPadding(LandCutOutReserve,0,LandCutOutReserve,0);
		     trQuestion.setPadding(0,LandCutOutReserve,0,LandCutOutReserve);
		     tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		     tvAnswer.setPadding(LandCutOutReserve,0,LandCutOutReserve,0);
		     tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
			 int LandCutOutReserve2 = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize2);
		     tvTrans.setPadding(LandCutOutReserve,LandCutOutReserve2,LandCutOutReserve,0);
		     tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		     tvPhrase.setPadding(LandCutOutReserve,LandCutOutReserve,LandCutOutReserve,(int) getResources().getDimension(R.dimen.gvPadB));
		     ivMic.setPadding(0,0,0,(int) getResources().getDimension(R.dimen.gvPadB) * 2);
		     ivStar1.setPadding(0,cutBlackIn,0,cutBlackIn);
		     ivStar2.setPadding(FinalScoreTextSize + addWhiteIn,cutBlackIn,0,cutBlackIn);
		     ivStar3.setPadding(FinalScoreTextSize + addWhiteIn,cutBlackIn,0,cutBlackIn);
		     tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FinalScoreTextSize);
		     tvScore.setPadding(cutBlackIn,cutBlackIn,LandCutOutReserve,cutBlackIn);
		     tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cutBlackOut);
		     tvPrompt.setPadding(LandCutOutReserve,LandCutOutReserve,LandCutOutReserve,LandCutOutReserve);
		     tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		     tvNext.setPadding(addWhiteOut,0,addWhiteOut,0); 
		     tvNext.setHeight(displayMetrics.heightPixels / 7);
		     ivHelp.setPadding(addWhiteOut,0,addWhiteOut,0);
             ivPron.setPadding(addWhiteOut,0,addWhiteOut,0);
            } else {    		 
		    int PortCutOutReserve = (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
		    ivBack.setPadding(PortCutOutReserve,0,PortCutOutReserve,0);
		    tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FinalScoreTextSize);
		    tvZag.setPadding(0,cutBlackIn,0,cutBlackIn);
		    ivMenu.setPadding(PortCutOutReserve,0,PortCutOutReserve,0);
		    tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		    tvQuestion.setPadding(PortCutOutReserve,0,PortCutOutReserve,0);
		    trQuestion.setPadding(0,(int) getResources().getDimension(R.dimen.gvPadB),0,PortCutOutReserve);
		    tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		    tvAnswer.setPadding(PortCutOutReserve,0,PortCutOutReserve, 0);
		    tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		    tvTrans.setPadding(PortCutOutReserve,PortCutOutReserve, PortCutOutReserve, 0);
		    tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		    tvPhrase.setPadding(PortCutOutReserve,PortCutOutReserve,PortCutOutReserve, (int) getResources().getDimension(R.dimen.gvPadB));
		    ivMic.setPadding(0,0, 0, (int) getResources().getDimension(R.dimen.gvPadB) * 2);
		    tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FinalScoreTextSize);
		    tvScore.setPadding(cutBlackIn,cutBlackIn, PortCutOutReserve, cutBlackIn);
		    ivStar1.setPadding(0,cutBlackOut,0, cutBlackOut);
	        ivStar2.setPadding(addWhiteOut,cutBlackOut,0, cutBlackOut);
		    ivStar3.setPadding(addWhiteOut,cutBlackOut,0, cutBlackOut);			
		    // In the portrait example the prompt size is 30 - 5 - 7 = 18 dp.
		    tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, addWhiteOut-addWhiteIn-cutBlackIn);
		    tvPrompt.setPadding(PortCutOutReserve,PortCutOutReserve,PortCutOutReserve,PortCutOutReserve);
		    tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
		    tvNext.setPadding(block,0,block,0); 
		    tvNext.setHeight(mybutton);
		    ivHelp.setPadding(block,0,block,0);
            ivPron.setPadding(block,0,block,0);
		}		
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
    
    @Override
    protected void onStop() 
	{
    super.onStop();

	}
	
	/**
	 * Stops speech and sound and saves state each time the activity leaves the foreground, so the
	 * saved file holds the last state; super.onPause is inside the try and is skipped if an
	 * earlier step throws.
	 */
	@Override
	protected void onPause() 
	{
		try 
		{
			StopTTS();
			releaseMP();
            WriteConfig();
	        super.onPause();
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }						    
	}
	
	/**
	 * Help and speaker taps are handled first as separate ifs, so those views also reach the
	 * if-else chain below, which handles back, menu, moving on when the card is judged (any id but
	 * the microphone), and the microphone.
	 */
	@Override
	public void onClick(View v) //обработчик одного клика с разными событиями
	{	
		try 
		{			
			if(v.getId() == R.id.imageHelp) { //лампочка
            	ripple = 1;
                rippletask = new RippleTask();
                rippletask.execute();
            	StartHelp();
        	}
        	
			if(v.getId() == R.id.imagePron) { //динамик
            	ripple = 2;
                rippletask = new RippleTask();
                rippletask.execute();
	        	// Speaks the phrase column even for idioms, with brackets removed.
	        	text = Words[wordIndex][4];
                text = text.replace("[","");
	            text = text.replace("]","");
                StopTTS();
                RunTTS(text,1);
        	}	
       	    	if(v.getId() == R.id.imageBack) { //назад
			    finish();        		
        	} else if(v.getId() == R.id.imageMenu)  { //меню
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		            showPopupMenu(v); //показываем всплывающее меню
		        } else {
		            openOptionsMenu();
		        }
		    } else if(flag && v.getId() != R.id.imageMic) { //ответ уже получен - переход дальше
			    if(mininterface) {     		    
				    FlagTask();
		        } else {
					if(v.getId() == R.id.TextViewNext) {
		            		ripple = 3;
                            rippletask = new RippleTask();
                            rippletask.execute();
		            		// With the full interface, while both flags are set a dialog appears
		            		// whose only button clears tts_prompt and interface_prompt and then
		            		// moves on.
		            		if(prefs.getBoolean("fm0", true) && prefs.getBoolean("tts_prompt", true)) {
						        AlertDialog.Builder builder = new AlertDialog.Builder(this); //стандартное окно для просмотра (alertdialog)
		                        builder.setTitle(getString(R.string.message96)).setMessage(getString(R.string.message135))
			                    .setCancelable(false)
			                    .setNegativeButton(getString(R.string.message98),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
	                    SharedPreferences.Editor editor = prefs.edit();     //больше не показывать подсказки
                        editor.putBoolean("tts_prompt", false);         
    	                editor.putBoolean("interface_prompt", false);         
    	                editor.commit();
				        FlagTask();					        		
				        dialog.cancel();					
			        }
			    }); 
		                        alert = builder.create(); 
		                        alert.show();	
				            } else {
				           	    FlagTask();
				            }
				    }						        
		        }
		    }  else if(v.getId() == R.id.imageMic) {  
        		promptSpeechInput();
            }
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	/**
	 * Moves on from a judged card: ends the session when every entry is at 3; otherwise shows an
	 * ad when the counter is a multiple of IADV, asks the same card again in card mode, or draws
	 * the next card.
	 */
	void FlagTask()
	{
		try 
		{
			StopTTS();   			       
		    if (GetScore() >= maxwords) { //все слова выучены
			    TheEnd(); //конец сессии				
		    } else {
			    SetClickable(2);
			    // For example with IADV 5 an ad opens when adCounter reaches 5; the ADV_WORK
			    // result sets it back to 1 and NextQuote raises it to 2.
			    if((Integer.parseInt(getString(R.string.IADV)) != 9999) && (adCounter % Integer.parseInt(getString(R.string.IADV)) == 0)) { 
				    StartAdv();
			    } else if(cardnow) { //режим карточки
				    // In card mode the digit is set to 1 and the recognizer opens again for the
				    // same entry.
				    AddScore(9997); //9997 - сброс балла до 1
			        tvPrompt.setVisibility(View.INVISIBLE); 
				    tvPrompt.setVisibility(View.GONE);
				    trNav.setVisibility(View.INVISIBLE); 
			        trNav.setVisibility(View.GONE);
				    SetCard(2);
	    			cardnow = false; //выход из режима карточки
	    			flag = false;
					StopTTS();
					ivMic.setVisibility(View.VISIBLE);
					ShowQuestion(); 
				    promptSpeechInput();		
			    } else {   			      
		            NextQuote();
		        }								
		    } 			    		
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	
	}
	
	/**
	 * Sets every digit but the last to 3 and the last to 2, for example maxwords 4 gives "3332",
	 * leaving exactly one entry to learn; scr must be at least maxwords long or setCharAt throws
	 * and the catch only logs.
	 */
	void TestEnd() //служебно: все слова кроме последнего выучены
	{
		try
		{
			StringBuilder scr2 = new StringBuilder(scr);
			cursor = 0;
			while (cursor < maxwords - 1) 
			{				
				scr2.setCharAt(cursor,'3'); //кроме крайней правой
				scr = scr2.toString();
				cursor++;
			}
			scr2.setCharAt(maxwords - 1,'2');
			scr = scr2.toString(); 
			WriteConfig();
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
    /**
     * 1 raises the current digit by one up to 3 (a digit already at 3 stays), 9997 sets it to 1,
     * 9999 sets it to 3, and each change is saved at once; for example "0120" at wordIndex 2
     * becomes "0130".
     */
    void AddScore(int num)
	{
		try
		{
			StringBuilder scr2 = new StringBuilder(scr);
			switch(num)
			{
				case 1: { //повысить балл на 1
					    scoreDigit = Integer.parseInt(Character.toString(scr.charAt(wordIndex)));
			            scoreDigit = scoreDigit + 1;
			            switch(scoreDigit) {
				            case 1: {scr2.setCharAt(wordIndex,'1');
					                 scr = scr2.toString();
					                 WriteConfig();
					                 break; }
					        case 2: {scr2.setCharAt(wordIndex,'2');
					                 scr = scr2.toString();
					                 WriteConfig();
					                 break; }
					        case 3: {scr2.setCharAt(wordIndex,'3');
					                 scr = scr2.toString();
					                 WriteConfig();
					                 break; }
					        default: break; 
				        }
						break; }
			    //9997 - сбросить балл до 1
			    case 9997: {	scr2.setCharAt(wordIndex,'1');
					                 scr = scr2.toString();
					                 WriteConfig();
					                 break; }    
			    //9999 - слово сразу выучено
				case 9999: {	scr2.setCharAt(wordIndex,'3');
					                scr = scr2.toString();
					                WriteConfig();
					                break; }
				default: break; 
			}
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}       
    
    /**
     * True when the current entry's digit is 0; a short scr or non-digit throws and yields false.
     */
    boolean Score0()
	{
		try
		{
			int checksum = 0;
			checksum = Integer.parseInt(Character.toString(scr.charAt(wordIndex)));
			if(checksum == 0) { return true; } else { return false; }
			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return false;}		
	}
    
    /**
     * Chooses one of three strings from the last two digits of the count: 11 to 19 give message20,
     * a last digit of 2 to 4 gives message19, 1 gives message18, anything else message20. For
     * example 21 gives message18, 12 gives message20, 23 gives message19.
     */
    String sklon(int num)
	{
		try
		{
    		num = Math.abs(num) % 100; 
		    int n1 = Math.abs(num) % 10;
		    if (num > 10 && num < 20) return getString(R.string.message20);
		    if (n1 > 1 && n1 < 5) return getString(R.string.message19);
		    if (n1 == 1) return getString(R.string.message18);
		    return getString(R.string.message20);
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return "";}
	}
	    		
	/**
	 * Opens the end screen with the dictionary name and a gold colored line built from maxwords
	 * and the form chosen by sklon; endruning is committed before the launch so onCreate can tell
	 * the end screen is pending.
	 */
	void TheEnd()
	{
		try 
		{			
			final Intent intent = new Intent(this, End.class);
			intent.putExtra(getString(R.string.TAG)+"FLAG", "0");
			intent.putExtra(getString(R.string.TAG)+"NAME_DIC", name_dic);
			if(dark) {	
	        text = "<font color=\"" + getResources().getColor(R.color.GoldNight) + "\">"; 
	        } else {
	        text = "<font color=\"" + getResources().getColor(R.color.GoldDay) + "\">";
	        }
	        String sklonenie = text + "+" + maxwords + " " + sklon(maxwords) + " " + getString(R.string.message13_6) + "</font>";
	    	intent.putExtra(getString(R.string.TAG)+"PLUS", sklonenie);
	    	SharedPreferences.Editor editor = prefs.edit(); //признак открытого окна конца сессии
            editor.putBoolean("endruning",true);
            editor.commit();
			startActivityForResult(intent,END_WORK);
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }     			
	}	
	
	/**
	 * Whole percent of entries at 3, truncated: 1 of 3 gives 33. When the count equals maxwords
	 * the result is set to 100 directly, which also covers maxwords 0.
	 */
	int GetPercent() {
        try 
		{		  
		    int sum = 0; //percent
	    	if(GetScore() == maxwords) {
	    		sum = 100;
	    	} else {
	        sum = (int) (((float) GetScore() / (float) maxwords) * 100);
	    	}
			return sum;
		} 
		catch (Exception e) {
		Log.e(getString(R.string.TAG), "Получено исключение", e);
		return 0;
		}
	}

	/**
	 * Counts digits of 3 or more in the first maxwords positions of scr; a short scr or a
	 * non-digit throws and the catch returns 0.
	 */
	int GetScore()
	{
		try 
		{
		    int score = 0;		  
		    cursor = 0;		
			while (cursor < maxwords) 
			{
		        scoreDigit = Integer.parseInt(Character.toString(scr.charAt(cursor)));				
		        if(scoreDigit >= 3) score++;
			    cursor++;
			}
			return score;
		}
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return 0;}
	}
	
	//НАСТРОЙКИ ВНЕШНОГО ВИДА
    
    String GetPhraseTranscription(int act)
	{
		// Transcription of the phrase in brackets, empty when transcription is off or the field is
		// null or empty; act 1 adds a trailing dash for the phrase line, act 2 prefixes two HTML
		// line breaks for the question, any other value gives the bare brackets.
		try 
		{ 
		    if(transcription) { 	
		        if((Words[wordIndex][6] != null) && (!Words[wordIndex][6].isEmpty()) ) {
			        if (act == 1) return "[" + Words[wordIndex][6] + "] — "; //tvPhrase
				    else if(act == 2) return "<br><br>[" + Words[wordIndex][6] + "]"; //tvQuestion
					else return "[" + Words[wordIndex][6] + "]";
		        } else {
		        	return "";
		        }
	        } else {
	        	return "";
	        }
		} 
        catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return "";}
	}
           
    /**
     * Shows the stars and lights one per score point; at 3 it also puts message70 in the header,
     * shows the percent and hides the menu button.
     */
    void GetStars() 
    {
    	try 
    	{
        SetStars(1);			
	    scoreDigit = Integer.parseInt(Character.toString(scr.charAt(wordIndex)));
            switch(scoreDigit) { //цвет звезды
	            case 0: {ivStar1.setImageResource(R.drawable.ic_star_off);
				         ivStar2.setImageResource(R.drawable.ic_star_off);
					     ivStar3.setImageResource(R.drawable.ic_star_off);		
					    break; }
                case 1: {ivStar1.setImageResource(R.drawable.ic_star_on);
				         ivStar2.setImageResource(R.drawable.ic_star_off);
					     ivStar3.setImageResource(R.drawable.ic_star_off);
						break; }
                case 2: {ivStar1.setImageResource(R.drawable.ic_star_on);
				         ivStar2.setImageResource(R.drawable.ic_star_on);
					     ivStar3.setImageResource(R.drawable.ic_star_off);
						break; }
                case 3: {
                	     tvZag.setText(getString(R.string.message70));
	                     ivStar1.setImageResource(R.drawable.ic_star_on);
				         ivStar2.setImageResource(R.drawable.ic_star_on);
					     ivStar3.setImageResource(R.drawable.ic_star_on);
					     tvScore.setVisibility(View.VISIBLE); 
					     ivMenu.setVisibility(View.INVISIBLE);
					     ShowResults(); 
						break; }
                default: break; 
            }       	            
        } 
        catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
    }  
    
    /**
     * 1 shows the three stars and hides the card image through SetCard(2); 2 hides the stars.
     */
    void SetStars(int act)
	{
        try 
        { 
		    switch(act)
		    {
			    case 1: {ivStar1.setVisibility(View.VISIBLE);			
					     ivStar2.setVisibility(View.VISIBLE);
					     ivStar3.setVisibility(View.VISIBLE);
					     SetCard(2);
					     break; }
				case 2: { ivStar1.setVisibility(View.GONE);			
					      ivStar2.setVisibility(View.GONE);
					      ivStar3.setVisibility(View.GONE);
				          break; }
		        default: break;
		    }
	    }
	    catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); } 
	}
	
	/**
	 * 1 hides the stars and shows the card image, and shows the navigation row only without the
	 * mini interface; 2 hides the card image and the navigation row.
	 */
	void SetCard(int act)
	{
		try 
		{
		    switch(act)
		    {
			    case 1: {
				    ivStar1.setVisibility(View.INVISIBLE); 
		            ivStar1.setVisibility(View.GONE);
		            ivStar2.setVisibility(View.INVISIBLE); 
		            ivStar2.setVisibility(View.GONE);
		            ivStar3.setVisibility(View.INVISIBLE); 
		            ivStar3.setVisibility(View.GONE);
		            ivCard.setVisibility(View.VISIBLE); 
		            if(mininterface == false) {
                    trNav.setVisibility(View.VISIBLE); }
                    else {
		            trNav.setVisibility(View.INVISIBLE); 
		            trNav.setVisibility(View.GONE);	 }  	                           	     
					break; }
				case 2: { 
		            ivCard.setVisibility(View.INVISIBLE);
		            ivCard.setVisibility(View.GONE);
			        trNav.setVisibility(View.INVISIBLE);
			        trNav.setVisibility(View.GONE);			
					break; }
				default: break;
	        }
	    }
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}	
	
	/**
	 * True only for landscape; an undefined orientation or any exception counts as portrait.
	 */
	boolean Landscape()
	{
		try
		{
		    int orientation = getResources().getConfiguration().orientation;
		    if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				return true;
			} else {
				return false;
		    }
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return false; }
	}
	
	/**
	 * While pronunciation is off or quiet mode is on, a non-cancelable dialog offers to turn
	 * speech back on, which saves both preferences and recreates the activity, or to close the
	 * activity.
	 */
	void CheckQuiet()
	{
		try 
		{
		    if(pronunciation == false || quiet == true) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(getString(R.string.message58))
			    .setTitle(getString(R.string.message4))
			    .setCancelable(false)
			    .setPositiveButton(getString(R.string.message59),
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
                        //включить произношение и убрать "тихий режим"
                        SharedPreferences.Editor editor = prefs.edit(); 
        			    if(!pronunciation) editor.putBoolean("pronunciation",true);
        			    if(quiet) editor.putBoolean("prefs_quiet",false);    
        			    editor.commit();
		                ReCreate();  //пересоздаем активити, чтобы применить настройки
					    dialog.cancel();
				    }
			    })
			    .setNegativeButton(getString(R.string.message7),
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
				        finish();						
				        dialog.cancel();					
			        }
			    }); 
			    alert = builder.create(); 
		        alert.show();
				}		
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	//СЕРВИСЫ ДЛЯ ОБРАБОТКИ СТРОК И ИХ ПРЕОБРАЗОВАНИИ
		
	void AnswerToConfig()
	{
		// Trims the answer before saving so stored and graded text match; a null ansr throws in
		// trim and is only logged.
		try 
		{
			ansr = ansr.trim();
			WriteConfig(); 			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
    /**
     * Compares answer and reference position by position after ClearPhrase removes punctuation and
     * both are split on spaces; each answer word is wrapped green when its ClearString form
     * matches ignoring case, otherwise red. For example reference "Guten Morgen, Anna!" and answer
     * "guten abend anna" give green, red, green and gstar false.
     */
    void AnswerToHtml(String reference, String myanswer)
	{
		try 
		{ 
		    //сравнение ответа по словам
		    ansr_html = "";
			gstar = true;
			    if(dark) {	
		        greenFont = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">"; 
		        } else {
		        greenFont = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
		        }
			    if(dark) {	
		        redFont = "<font color=\"" + getResources().getColor(R.color.RedNight) + "\">"; 
		        } else {
		        redFont = "<font color=\"-65536\">";
		        }
		    // An empty or null answer produces no HTML and counts as wrong.
		    if(!TextUtils.isEmpty(myanswer)) {
		        reference = ClearPhrase(reference);	
			    myanswer = ClearPhrase(myanswer);				
				String referenceArr[] = reference.split(" ");
				String myanswerArr[] = myanswer.split(" ");
                cursor = 0;
			    while (cursor < myanswerArr.length) {
                    if (cursor < referenceArr.length) {
			            if (ClearString(referenceArr[cursor]).compareToIgnoreCase(ClearString(myanswerArr[cursor])) != 0) {
                            ansr_html = ansr_html + redFont + myanswerArr[cursor] + "</font> ";
			    		    gstar = false;
				        } else {
			    		    ansr_html = ansr_html + greenFont + myanswerArr[cursor] + "</font> ";
						}	
				    } else {
				        // Answer words past the reference's length are shown in red.
				        ansr_html = ansr_html + redFont + myanswerArr[cursor] + "</font> ";
				    }
				    cursor++;
				}
			    // An answer with fewer words than the reference is wrong even when every given
			    // word matched.
			    if(cursor < referenceArr.length) gstar = false; //ответ короче эталона
		    } else {
		        gstar = false;
		    }
		    ansr_html = ansr_html.trim();
			return;			
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
    
	/**
	 * Lowercases, turns ä, ö, ü into a, o, u and ß into ss, drops everything but ASCII letters,
	 * digits and whitespace, and collapses whitespace; for example "Grüße!" becomes "grusse".
	 */
	String ClearString(String Phrase)
	{
		try 
		{ 
		    String newPhrase = "";	    
            newPhrase = Phrase.toLowerCase(); //слово
		    newPhrase = newPhrase.replaceAll("ä","a");
		    newPhrase = newPhrase.replaceAll("ö","o");
	        newPhrase = newPhrase.replaceAll("ß","ss");
	        newPhrase = newPhrase.replaceAll("ü","u");
		    newPhrase = newPhrase.replaceAll("[^A-Za-z0-9\\s]","");
		    return newPhrase.replaceAll("\\s+"," ").trim();		
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return Phrase;}
	}
	
	/**
	 * Removes dashes and common punctuation but keeps case, then trims and runs the double-space
	 * replacement twice, so runs of up to four spaces shrink to one; for example "Ja - gut!"
	 * becomes "Ja gut".
	 */
	String ClearPhrase(String Phrase)
	{
		try 
		{ 
		Phrase = Phrase.replaceAll("—","");
		Phrase = Phrase.replaceAll("–","");
		Phrase = Phrase.replaceAll("-","");  	
		Phrase = Phrase.replaceAll("\\!",""); //!	
		Phrase = Phrase.replaceAll("\\?",""); //?
		Phrase = Phrase.replaceAll("\\.",""); //.
		Phrase = Phrase.replaceAll("\\,",""); //,
		Phrase = Phrase.replaceAll("\\:",""); //:
		Phrase = Phrase.replaceAll("\\;",""); //;
		Phrase = Phrase.replaceAll("\\$",""); //$
		Phrase = Phrase.replaceAll("\\&",""); //&		
		Phrase = Phrase.replaceAll("\\(",""); //(
		Phrase = Phrase.replaceAll("\\)",""); //)
		Phrase = Phrase.replaceAll("\\[",""); //[
		Phrase = Phrase.replaceAll("\\]",""); //]
		Phrase = Phrase.replaceAll("\\{",""); //{
		Phrase = Phrase.replaceAll("\\}",""); //}
		Phrase = Phrase.replaceAll("\\+",""); //+
		Phrase = Phrase.replaceAll("\\=",""); //=
		Phrase = Phrase.replaceAll("\\%",""); //%
		Phrase = Phrase.replaceAll("\\#",""); //#
		Phrase = Phrase.trim();
		Phrase = Phrase.replaceAll("  "," "); //двойные пробелы
        Phrase = Phrase.replaceAll("  "," "); 
        return Phrase;
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); return Phrase;}
	}
	
	void ShowResults()
	{
		try 
		{
				if (percent > 0) {
				    tvScore.setText(percent + "%");
				} else {
					tvScore.setText("");
				}
			} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	/**
	 * Resets the views to the question state, rebuilds LearnList and draws a random index from it;
	 * an empty list means nothing below 3 remains and opens the end screen.
	 */
	void NextQuote()    
	{
		try 
		{ 
			StopTTS();
			releaseMP();                          
		    SetStars(2); //скрыть звезды
		    TTS_phrase = true;
		    tvPhrase.setVisibility(View.GONE);
			ivMic.setVisibility(View.VISIBLE);
		    ShowQuestion();
			tvAnswer.setVisibility(View.GONE);
		    ivMenu.setVisibility(View.VISIBLE);
		    tvScore.setVisibility(View.INVISIBLE); 
	        tvScore.setVisibility(View.GONE);
		    tvPrompt.setVisibility(View.INVISIBLE); 
			tvPrompt.setVisibility(View.GONE);
		    trNav.setVisibility(View.INVISIBLE); 
	        trNav.setVisibility(View.GONE);
		    tvZag.setText(name_dic); 
		    SetColor();
	        CreateLearnList();
	        if (LearnList.isEmpty()) {
	        	TheEnd();
			} else {
				if( LearnList.size() > 1) {
				    // With two or more entries the loop always ends, since LearnList holds
				    // distinct indexes and at least one differs from the current card.
				    do {
				        randauth = rand.nextInt(LearnList.size());
				    } while ((LearnList.get(randauth)) == wordIndex); //не повторять текущее слово
			        wordIndex = LearnList.get(randauth);
				} else {
				    wordIndex = LearnList.get(0);
				}
			flag = false;
			stage = 0;
            // The ad counter only advances when ads are on.
            if ( Integer.parseInt(getString(R.string.IADV)) != 9999 ) {
			    adCounter = adCounter + 1;
		    }
			gstar = true;
			ansr = "";
			tvAnswer.setText("");
		    ShowQuestion();
			ShowAnswer();
			ShowResults();
	        if(Score0()&&card) {
	      	   text = Words[wordIndex][4];
                   text = text.replace("[","");
	            text = text.replace("]","");
	            text = text.trim();
	            TTS_pause = true;
                if (Words[wordIndex][2].equals("idiom")) {
                        RunTTS(Words[wordIndex][0],1);
        	    } else {
        		    RunTTS(text,1);
                }	                
	      	} else {
                if (Words[wordIndex][2].equals("idiom")) {
                        RunTTS(Words[wordIndex][0],3);
		        } else {
		        	    RunTTS(Words[wordIndex][4],3);
                }
	        }	        
			// The state is saved before CheckQuiet, which may recreate or close the activity.
			WriteConfig();
			CheckQuiet();
		    // Shows the one-time hint message73 on the first card drawn while fm61 is still set,
		    // and clears it.
		    if(prefs.getBoolean("fm61", true)) {
			    SharedPreferences.Editor editor = prefs.edit(); //fm
		        editor.putBoolean("fm61", false);    
		        editor.commit();
		        tvTrans.setText(getString(R.string.message73)); 
		        tvTrans.setVisibility(View.VISIBLE);
		    } else {
		    	tvTrans.setText(""); 
		        tvTrans.setVisibility(View.GONE);
		    }
		    
		}
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	
	}
	
	/**
	 * recreate on API 11 and later; earlier versions finish and restart the same intent with
	 * transitions turned off.
	 */
	void ReCreate()
	{
		try 
		{
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    recreate();
		    } else {
			    //перезапуск без анимации
			    Intent intent = getIntent();
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    finish();
				overridePendingTransition(0, 0);
			    startActivity(intent);
			    overridePendingTransition(0, 0);
				return;					
		    }
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	/**
	 * Walks scr from index 0, adding entries with digits 0, 1 and 2 and skipping learned ones.
	 * After each entry a group may only grow into the room the other two leave below MAXList, for
	 * example with c1 15 and c2 5 cmax0 is 30, so the list never exceeds 50; the walk stops at
	 * maxwords or when no group has room, and the lowest-indexed eligible entries fill the list
	 * first.
	 */
	void CreateLearnList() //список слов для изучения по группам баллов 0, 1, 2
	{
		try 
		{ 
	        cursor = 0;
		    LearnList.clear(); 
		    int c0 = 0;
		    int c1 = 0;
		    int c2 = 0;
		    int cmax0 = MAXList0;
		    int cmax1 = MAXList1;
		    int cmax2 = MAXList2;
		    do 
		    {
		        scoreDigit = Integer.parseInt(Character.toString(scr.charAt(cursor)));
	            switch (scoreDigit) 
	            {
	                case 0:
					        if(c0 < cmax0) { 
					            LearnList.add(cursor); // Integer
							    c0++; //c0
						    }
				            break;
		            case 1:
					        if(c1 < cmax1) {
						        LearnList.add(cursor);
							    c1++; //c1
					        }
			                break;
		            case 2:
					        if(c2 < cmax2) {
						        LearnList.add(cursor);
							    c2++; //c2
					        }
			                break;
		            default: break; //выученные слова не берем
	            }
			    cursor++;
			    cmax0 = MAXList - c1 - c2; //свободные места отдаем остальным группам
			    cmax1 = MAXList - c0 - c2;
			    cmax2 = MAXList - c0 - c1;
		    } while((cursor < maxwords) && (c0 < cmax0 || c1 < cmax1 || c2 < cmax2));
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); } 	
	}
		
	/**
	 * Loads the first maxwords word tags from the selected source into Words; any error, including
	 * a missing attribute or file, ends the load with a toast, keeping the rows read so far.
	 */
	void ReadWordsNew() //чтение словаря
	{	
		try 
		{ 
			XmlPullParser xpp = getResources().getXml(R.xml.dic1);			
			FileInputStream fIn = null;
			if(type_dic == 0) { //внешний словарь				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			    factory.setNamespaceAware(true);
			    xpp = factory.newPullParser();
			    fIn = openFileInput(name_dic+".xml"); //МОЖЕТ ВОЗНИКНУТЬ ИСКЛЮЧЕНИЕ
			    if(fIn!= null) {						
                    xpp.setInput(new InputStreamReader(fIn));
				}
			} else {  //встроенный словарь
			switch(type_dic) {
				case 1: xpp = getResources().getXml(R.xml.dic1);
						break;
				case 2: xpp = getResources().getXml(R.xml.dic2);
						break;
				case 3: xpp = getResources().getXml(R.xml.dic3);
						break;
				case 4: xpp = getResources().getXml(R.xml.dic4);
						break;
				
				case 101: xpp = getResources().getXml(R.xml.dic101);
						break;
				case 102: xpp = getResources().getXml(R.xml.dic102);
						break;
		    }
		}
            cursor = 0;
            while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT)
            {
                if(xpp.getEventType() == XmlResourceParser.START_TAG)
            	    if(xpp.getName().equals("word"))
                    {
					    if (cursor < maxwords) {
            	            Words[cursor][0] = xpp.getAttributeValue(null, "deutsch_word");
				            Words[cursor][1] = xpp.getAttributeValue(null, "transcription_word");
				            Words[cursor][2] = xpp.getAttributeValue(null, "part_of_speech");
				            Words[cursor][3] = xpp.getAttributeValue(null, "russian_word");
				            // deutsch_phrase must be present, since replaceAll on a null value
				            // throws.
				            Words[cursor][4] = xpp.getAttributeValue(null, "deutsch_phrase").replaceAll("\\s+"," ").trim();
				            Words[cursor][5] = xpp.getAttributeValue(null, "russian_phrase");
				            Words[cursor][6] = xpp.getAttributeValue(null, "transcription_phrase"); 
				            cursor++;
					    }
                    }
            xpp.next();
            }
            if(fIn!= null) fIn.close();
		} 
		catch (Throwable e) { Toast.makeText(this, getString(R.string.error1) + ": " + e.toString(), Toast.LENGTH_SHORT).show(); }
	}
	
	void ReadTempConfig()
	{
		// Any failure, including no saved file on first run, is ignored and the values from the
		// intent stay in place.
		try 
		{			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        FileInputStream fIn = openFileInput("tconfig6.xml"); //МОЖЕТ ВОЗНИКНУТЬ ИСКЛЮЧЕНИЕ
            if(fIn!= null) {						
                xpp.setInput(new InputStreamReader(fIn));
	            while ( xpp.getEventType() != XmlResourceParser.END_DOCUMENT)
                {
				    if(xpp.getEventType() == XmlResourceParser.START_TAG) 
            	        if(xpp.getName().equals("options")) //опшнс
				        {
				        // greenFont and redFont hold the saved name and source here for the
				        // comparison; AnswerToHtml sets them again before they are used as colors.
				        greenFont = xpp.getAttributeValue(null, "name_dic");
						redFont = xpp.getAttributeValue(null, "source_dic"); 
						// Saved state is applied only when name and source match ignoring case and
						// pos_wdl is equal; otherwise the intent values stand.
						if((greenFont.compareToIgnoreCase(name_dic) == 0) && (redFont.compareToIgnoreCase(source_dic) == 0) && (pos_wdl == Integer.parseInt(xpp.getAttributeValue(null, "pos_wdl" )))) { //тот же словарь
					        maxwords = Integer.parseInt(xpp.getAttributeValue(null, "maxwords" ));
			                wordIndex = Integer.parseInt(xpp.getAttributeValue(null, "point" ));			                
							scr = xpp.getAttributeValue(null, "score" );
							ansr = xpp.getAttributeValue(null, "answer" );
							int xflag = Integer.parseInt(xpp.getAttributeValue(null, "flag"));
						    if(xflag == 1) {
						    	flag = true;
						    } else {
						    	flag = false;
							}
							stage = Integer.parseInt(xpp.getAttributeValue(null, "n"));
							int xgstar = Integer.parseInt(xpp.getAttributeValue(null, "gstar"));
						    if(xgstar == 1) {
						    	gstar = true;
						    } else {
						    	gstar = false;
							}			                
			                percent = Integer.parseInt(xpp.getAttributeValue(null, "percent" ));			                
							type_dic = Integer.parseInt(xpp.getAttributeValue(null, "type_dic" ));
							pos_wdl = Integer.parseInt(xpp.getAttributeValue(null, "pos_wdl" ));							
			            }
                    }
                xpp.next();
                }
            }
		} 	        
        catch (Throwable e) {
		}	
	}
	
	void ReadTempConfig2()
	{
		// Unlike ReadTempConfig it takes every saved value without comparing, including name_dic
		// and source_dic; any failure is ignored and leaves the fields as they were.
		try 
		{			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        FileInputStream fIn = openFileInput("tconfig6.xml"); //МОЖЕТ ВОЗНИКНУТЬ ИСКЛЮЧЕНИЕ
            if(fIn!= null) {						
                xpp.setInput(new InputStreamReader(fIn));
	            while ( xpp.getEventType() != XmlResourceParser.END_DOCUMENT)
                {
				    if(xpp.getEventType() == XmlResourceParser.START_TAG) 
            	        if(xpp.getName().equals("options")) //опшнс
				        {
				    		name_dic = xpp.getAttributeValue(null, "name_dic");
				    		source_dic = xpp.getAttributeValue(null, "source_dic");
					        maxwords = Integer.parseInt(xpp.getAttributeValue(null, "maxwords" ));
			                wordIndex = Integer.parseInt(xpp.getAttributeValue(null, "point" ));			                
							scr = xpp.getAttributeValue(null, "score" );
							ansr = xpp.getAttributeValue(null, "answer" );
							flag = Integer.parseInt(xpp.getAttributeValue(null, "flag")) == 1;
							stage = Integer.parseInt(xpp.getAttributeValue(null, "n"));
							gstar = Integer.parseInt(xpp.getAttributeValue(null, "gstar")) == 1;
			                percent = Integer.parseInt(xpp.getAttributeValue(null, "percent" ));			                
							type_dic = Integer.parseInt(xpp.getAttributeValue(null, "type_dic" ));
							pos_wdl = Integer.parseInt(xpp.getAttributeValue(null, "pos_wdl" ));							
			            }
                    xpp.next();
                }
            }
		} 	        
        catch (Throwable e) {
		}	
	}
	
		void ReadAdvList()  
	{
		// Reads ads from the app file named by ADVLIST_FNAME; any exception, such as a missing
		// file, falls back to the bundled advlist resource.
		try 
		{
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();
	        FileInputStream fIn = openFileInput(getString(R.string.ADVLIST_FNAME)); //МОЖЕТ ВОЗНИКНУТЬ ИСКЛЮЧЕНИЕ
            if(fIn!= null) {						
                xpp.setInput(new InputStreamReader(fIn));
	             while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT)
                 {
                     if(xpp.getEventType() == XmlResourceParser.START_TAG)
            	         if(xpp.getName().equals("adv"))
                         {
                            // A missing id is stored as the text "null" so the three lists stay
                            // the same length.
                            if(xpp.getAttributeValue(null, "id") == null) {
						        AdvIDList.add("null");
                            } else {
						        AdvIDList.add(xpp.getAttributeValue(null, "id"));
                            }
						    AdvTextList.add(xpp.getAttributeValue(null, "text"));
						    AdvUrlList.add(xpp.getAttributeValue(null, "url"));
                         }
                 xpp.next();
                 }
            }
		} 	        
        catch (Exception e) { ReadAdvListRes(); }		
	}
	
	void ReadAdvListRes() //резервный список из ресурсов
	{
		try 
		{
		    // Bundled fallback list, read the same way as the file and appended to the same lists.
		    XmlResourceParser xpp = getResources().getXml(R.xml.advlist);
            while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT)
            {
                if(xpp.getEventType() == XmlResourceParser.START_TAG)
            	    if(xpp.getName().equals("adv"))
                    {
						if(xpp.getAttributeValue(null, "id") == null) {
						    AdvIDList.add("null");
                        } else {
						    AdvIDList.add(xpp.getAttributeValue(null, "id"));
                        }
						AdvTextList.add(xpp.getAttributeValue(null, "text"));
						AdvUrlList.add(xpp.getAttributeValue(null, "url"));
                    }
                xpp.next();
            }
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	/**
	 * null becomes the text "null", which reads back as that string; other values go through
	 * htmlEncode, so quotes and ampersands cannot end the attribute early.
	 */
	String EscapeXml(String s) //экранирование значения атрибута xml
	{
		if (s == null) return "null";
		return TextUtils.htmlEncode(s);
	}
	
	/**
	 * Refreshes percent, copies the session into the result intent as strings, saves the ad
	 * counter when ads are on, and rewrites tconfig6.xml; every field it writes is read back by
	 * ReadTempConfig or ReadTempConfig2.
	 */
	void WriteConfig() {
	try {
        percent = GetPercent(); //процент хранится здесь
        answerIntent.putExtra(getString(R.string.TAG)+"NAME_DIC", name_dic);
		answerIntent.putExtra(getString(R.string.TAG)+"SOURCE_DIC", source_dic);
		answerIntent.putExtra(getString(R.string.TAG)+"MAXWORDS", "" + maxwords);
		answerIntent.putExtra(getString(R.string.TAG)+"POINT", "" + wordIndex);
		answerIntent.putExtra(getString(R.string.TAG)+"SCORE", scr);
		answerIntent.putExtra(getString(R.string.TAG)+"ANSWER", ansr);
		if(flag) {
			    answerIntent.putExtra(getString(R.string.TAG)+"FLAG", "1");
		} else {
			    answerIntent.putExtra(getString(R.string.TAG)+"FLAG", "0");
		}
		answerIntent.putExtra(getString(R.string.TAG)+"N", "" + stage);
		if(gstar) {
			    answerIntent.putExtra(getString(R.string.TAG)+"GSTAR", "1");
		} else {
			    answerIntent.putExtra(getString(R.string.TAG)+"GSTAR", "0");
		}
        answerIntent.putExtra(getString(R.string.TAG)+"PERCENT", "" + percent);
		answerIntent.putExtra(getString(R.string.TAG)+"POS_WDL", "" + pos_wdl);
        answerIntent.putExtra(getString(R.string.TAG)+"TYPE_DIC", "" + type_dic);
		setResult(RESULT_OK, answerIntent);	
        if ( Integer.parseInt(getString(R.string.IADV)) != 9999 ) {
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putInt("iA", adCounter);
		    editor.commit();
		}
	// Private mode replaces the file on each save.
	OutputStreamWriter fOut = new OutputStreamWriter(openFileOutput("tconfig6.xml", MODE_PRIVATE));
    // The file is rebuilt from scratch each time, so every attribute the readers parse has to be
    // written here.
    fOut.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    fOut.write("<tempconfig>\n");
    fOut.write("<options\n");
    fOut.write(" name_dic=\"" + EscapeXml(name_dic) + "\"\n");
    fOut.write(" source_dic=\"" + EscapeXml(source_dic) + "\"\n");
    fOut.write(" maxwords=\"" + maxwords + "\"\n");
	fOut.write(" point=\"" + wordIndex + "\"\n"); 		
	// scr is written without escaping since it only holds digits as built by ScoreToZero, AddScore
	// and TestEnd.
	fOut.write(" score=\"" + scr + "\"\n");
	fOut.write(" answer=\"" + EscapeXml(ansr) + "\"\n");
		if(flag) {
			fOut.write(" flag=\"1\"\n");
		} else {
			fOut.write(" flag=\"0\"\n");
		}
	fOut.write(" n=\"" + stage + "\"\n");
		if(gstar) {
			fOut.write(" gstar=\"1\"\n");
		} else {
			fOut.write(" gstar=\"0\"\n");
		}
    fOut.write(" percent=\"" + percent + "\"\n");
    fOut.write(" type_dic=\"" + type_dic + "\"\n");
    fOut.write(" pos_wdl=\"" + pos_wdl + "\"/>\n");
    fOut.write("</tempconfig>\n");
	    
	getFilesDir();			
	fOut.flush();
	fOut.close();		    
	} catch (FileNotFoundException e) {
	  e.printStackTrace();
	} catch (IOException e) {
	  e.printStackTrace();
	} 	
        }
	
	/**
	 * Shows the judged screen for a correct answer: stage 5, stars, the reference without brackets
	 * as the question, transcription and translation below, and the colored answer; a one-time
	 * hint appears with the mini interface.
	 */
	void GreenTask()
	{
		try 
		{
        	SetClickable(1);
        	flag = true;
		    stage = 5;
		    GetStars(); //показать звезды
            ivMic.setVisibility(View.GONE);
            tvQuestion.setVisibility(View.VISIBLE);
            tvPhrase.setVisibility(View.VISIBLE);
            tvTrans.setVisibility(View.GONE);
            if(!mininterface) {
                trNav.setVisibility(View.VISIBLE);
            }
            if (Words[wordIndex][2].equals("idiom")) {
                    text = Words[wordIndex][1];
                    text = text.replace("[","");
    	            text = text.replace("]","");
                    tvQuestion.setText(Html.fromHtml(text));
                    // For idioms the phrase line shows the example phrase and its translation
                    // after the transcription.
                    tvPhrase.setText(Html.fromHtml(GetPhraseTranscription(1)+Words[wordIndex][4]+" — "+Words[wordIndex][5]));
            } else {	        	
	        	text = Words[wordIndex][4];
                text = text.replace("[","");
	            text = text.replace("]","");
                tvQuestion.setText(Html.fromHtml(text));
	            text = Words[wordIndex][5];
                text = text.replace("[","");
	            text = text.replace("]","");
                tvPhrase.setText(Html.fromHtml(GetPhraseTranscription(1)+text));
            }
            if(!TextUtils.isEmpty(ansr_html)) {
	            tvAnswer.setText(Html.fromHtml(ansr_html));
            }
	            tvAnswer.setVisibility(View.VISIBLE);	
			if(prefs.getBoolean("fm6", true)) {
			 if(mininterface) {
				 SharedPreferences.Editor editor = prefs.edit();
    			 editor.putBoolean("fm6", false);
		    	 editor.commit();
				 tvPrompt.setText(getString(R.string.message102)); 
		         tvPrompt.setVisibility(View.VISIBLE);
			 }
			}
            WriteConfig();
        } 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }	
	}
	
	/**
	 * Same layout as GreenTask without stars or hint, for a wrong answer at stage 4; it saves
	 * before touching the views.
	 */
	void RedTask() {
        try {
			SetClickable(1);
		    flag = true;
			stage = 4;
			WriteConfig();
			ivMic.setVisibility(View.GONE);
		    tvQuestion.setVisibility(View.VISIBLE);
		    tvPhrase.setVisibility(View.VISIBLE);
		    if(!mininterface) {
		        trNav.setVisibility(View.VISIBLE);
		    }
			if (Words[wordIndex][2].equals("idiom")) {
                text = Words[wordIndex][1];
                text = text.replace("[","");
    	        text = text.replace("]","");
                tvQuestion.setText(Html.fromHtml(text));
	            tvPhrase.setText(Html.fromHtml(GetPhraseTranscription(1)+Words[wordIndex][4]+" — "+Words[wordIndex][5]));
            } else {	        	
	        	text = Words[wordIndex][4];
                text = text.replace("[","");
	            text = text.replace("]","");
                tvQuestion.setText(Html.fromHtml(text));
	            text = Words[wordIndex][5];
                text = text.replace("[","");
	            text = text.replace("]","");
                tvPhrase.setText(Html.fromHtml(GetPhraseTranscription(1)+text));
            }
		    if(!TextUtils.isEmpty(ansr_html)) {	
			    tvAnswer.setText(Html.fromHtml(ansr_html));
			}
		    tvAnswer.setVisibility(View.VISIBLE);
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }        
	}
	
	/**
	 * Question text: the phrase without brackets, for idioms followed by column 1 on a new line,
	 * then the transcription; there is no try here, so a null entry throws to the caller's catch.
	 */
	void ShowQuestion()
	{
		text = Words[wordIndex][4];
        text = text.replace("[","");
	    text = text.replace("]","");
        if (Words[wordIndex][2].equals("idiom")) {
        text = text + "<br><br>" + (Words[wordIndex][1]);
        }
        text = text + GetPhraseTranscription(2);
        tvQuestion.setText(Html.fromHtml(text));
	}
	
	/**
	 * Queues speech: mode 1 speaks the text, 2 word by word with 500 ms pauses, 3 the text
	 * followed by a 500 ms pause; nothing is queued in quiet mode, with pronunciation off or for
	 * empty text.
	 */
	void RunTTS(String s, int k) //k: 1 - фраза, 2 - по словам, 3 - фраза с паузой
	{
		try 
		{
			if (quiet) { TTS_pause = false; return; }
			if (pronunciation == false) { TTS_pause = false; return; }			
			if (TextUtils.isEmpty(s)) { TTS_pause = false; return; }
			// Curly apostrophes become straight ones before ClearPhrase strips punctuation.
			s = s.replace("’", "'");
	        s = ClearPhrase(s);
			// The shared engine is used when present; QUEUE_ADD appends after anything already
			// queued.
			if(Main.mTTS != null) {
			if(TTS_pause) { Main.mTTS.playSilence(1500, Main.mTTS.QUEUE_ADD, null); } else 
            {Main.mTTS.playSilence(500, Main.mTTS.QUEUE_ADD, null); }
			if(k == 1)  {
            Main.mTTS.speak(s, Main.mTTS.QUEUE_ADD, null); 
			} 
			if(k == 2)  {
            String words[] = s.split(" ");
			    cursor = 0;  
				while (cursor < words.length)
				    {
			        Main.mTTS.speak(words[cursor], Main.mTTS.QUEUE_ADD, null);
                    Main.mTTS.playSilence(500, Main.mTTS.QUEUE_ADD, null);
				    cursor++;
				    } 
			} 
			if(k == 3) {
            Main.mTTS.speak(s, Main.mTTS.QUEUE_ADD, null);
            Main.mTTS.playSilence(500, Main.mTTS.QUEUE_ADD, null);			    
            }			
			} else { //собственный синтезатор
				// Without any engine, checkTTS starts the data check and this call speaks nothing.
				if(TTS2==null) { checkTTS(); TTS_pause = false; return; }
			if(TTS_pause) { TTS2.pause(1500); } else { TTS2.pause(500); }
				if(k == 1)  {
				TTS2.speak(s); 
				}
				if(k == 2)  {
									String words[] = s.split(" ");
					cursor = 0;  
					while (cursor < words.length)
					{
						TTS2.speak(words[cursor]);
                        TTS2.pause(500);
						cursor++;
					} 
				}
			if(k == 3) {
				TTS2.speak(s); 
				TTS2.pause(500);
            }
			} 
            TTS_pause = false;	
		} catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	void ShowAnswer() {
	}
	
	/**
	 * Stops the shared engine, saves the trimmed answer, dismisses the last dialog and destroys
	 * the local Speaker before the activity goes.
	 */
	@Override
	public void onDestroy()
	{
		if(Main.mTTS != null) { Main.mTTS.stop(); }
		AnswerToConfig();
		if (alert != null) {
    		alert.dismiss();
		}
		if(TTS2!=null) { TTS2.destroy(); }
		super.onDestroy();
	}
	
	MediaPlayer mediaPlayer;
	
    /**
     * Releases the player and drops the reference; with no player it does nothing.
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
	 * k 1 plays a success clip, 2 a failure clip, 3 the final clip; nothing plays in quiet mode,
	 * and any effect other than 0 sets TTS_pause so the next speech waits 1500 ms.
	 */
	void PlaySound(int k) //k: 1 - верно, 2 - неверно, 3 - финал
	{
		try 
		{    	
			if(quiet) return;
			StopTTS();
			if(sound_effect != 0) TTS_pause = true; //пауза перед произношением после звука
			if(sound_effect == 5) { //случайный звук, не повторяющий предыдущий
				String lastSound;
                if (k == 1) lastSound = "last_true_sound"; else lastSound = "last_false_sound";
				do {
                // Picks 1 to 4 until it differs from the stored last clip, which defaults to 1;
                // for example after clip 3 the choice is among 1, 2 and 4, and on first use it is
                // never 1.
                cursor = rand.nextInt(4) + 1; } while (cursor == prefs.getInt(lastSound, 1));
				SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(lastSound, cursor);
    	        editor.commit();
		    } else {
			    cursor = sound_effect;
		    }
			switch(k) {
				case 1: switch(cursor) { //правда
					    case 1: mediaPlayer = MediaPlayer.create(this, R.raw.true1);
		                        mediaPlayer.start();
				                    break;
				        case 2: mediaPlayer = MediaPlayer.create(this, R.raw.true2);
		                        mediaPlayer.start(); 
				                    break;
						case 3: mediaPlayer = MediaPlayer.create(this, R.raw.true3);
		                        mediaPlayer.start(); 
				                    break;
						case 4: mediaPlayer = MediaPlayer.create(this, R.raw.true4);
		                        mediaPlayer.start(); 
				                    break; 
					}
                            break;
                case 2: switch(cursor) { //ложь
					    case 1: mediaPlayer = MediaPlayer.create(this, R.raw.false1);
		                        mediaPlayer.start();
					   		        break;
				        case 2: mediaPlayer = MediaPlayer.create(this, R.raw.false2);
		                        mediaPlayer.start();
					   		        break;
						case 3: mediaPlayer = MediaPlayer.create(this, R.raw.false3);
		                        mediaPlayer.start();
					   		        break;
				        case 4: mediaPlayer = MediaPlayer.create(this, R.raw.false4);
		                        mediaPlayer.start(); 
					   		        break;					        
				    }  
                            break;
                case 3: if(sound_effect != 0) { mediaPlayer = MediaPlayer.create(this, R.raw.final1);
		                        mediaPlayer.start(); 
				}           break;
			    default: break;
			}
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
	
	/**
	 * Dialog 1 is a 24-hour time picker starting at 00:00, used to enter the service code handled
	 * in myCallBack.
	 */
	@Override
    protected Dialog onCreateDialog(int id) //диалоговое окно
    {
		if (id == 1)
        {
		    tpd = new TimePickerDialog(this, myCallBack, 0, 0, true);
		    tpd.setTitle("Enter the service code");
		    return tpd;
        }
        return super.onCreateDialog(id);
    }
	
	private final int REQ_CODE_SPEECH_INPUT = 100; 
	
	/**
     * Showing speech input dialog
     */
    private void promptSpeechInput() {
        // Requests free-form German recognition with the reference text, brackets removed, as the
        // on-screen prompt; the answer comes back in onActivityResult under REQ_CODE_SPEECH_INPUT.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "de");
        if (Words[wordIndex][2].equals("idiom")) {
            text = (Words[wordIndex][1]);
        } else {
            text = (Words[wordIndex][4]);
        }
        text = text.replace("[","");
	    text = text.replace("]","");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                text);
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT); 
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Starts the TTS data check only when an activity answers the install action; otherwise, or
	 * when no activity answers the check, the local synthesizer stays null.
	 */
	private void checkTTS() {
        //проверка, установлен ли синтезатор речи
		try {			
		    Intent checkTTSIntent = new Intent();
		    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		    try {
				Intent installIntent = new Intent();
                installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			    if (getPackageManager().resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
				    TTS2 = null;
			    } else {
			        startActivityForResult(checkTTSIntent, CHECKTTS_WORK);
                }
		    } catch (ActivityNotFoundException e) {
				TTS2 = null;
		    }
		} catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e); }
	}
	
	/**
	 * Stops the shared engine when it exists, otherwise the local Speaker; with neither it does
	 * nothing.
	 */
	private void StopTTS() {
		if(Main.mTTS != null) {
			    Main.mTTS.stop();
		} else if(TTS2 != null) {
                TTS2.stop();
		}
	}
    
    //рипл
    class RippleTask extends AsyncTask<Void, Void, Void> {

        /**
         * Flashes the pressed view: onPreExecute and onPostExecute run on the UI thread and set
         * the ripple and normal colors, and the background step only sleeps 100 ms between them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            switch (ripple){
                case 1:
                    if(dark) {
                        ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
                    } else {
                        ivHelp.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
                    }
                    break;
                case 2:
                    if(dark) {
                        ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
                    } else {
                        ivPron.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
                    }
                    break;
                case 3:
                    if(dark) {
                        tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorNight));
                    } else {
                        tvNext.setBackgroundColor(getResources().getColor(R.color.RippleNextBgColorDay));
                    }
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            switch (ripple){
                case 1:
                    if(dark) {
                        ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
                    } else {
                        ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
                    }
                    break;
                case 2:
                    if(dark) {
                        ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
                    } else {
                        ivPron.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
                    }
                    break;
                case 3:
                    if(dark) {
                        tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
                    } else {
                        tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
                    }
                    break;
            }
            // Cleared so a later task does not reuse the old view choice.
            ripple = 0;
        }
    }
    
}
