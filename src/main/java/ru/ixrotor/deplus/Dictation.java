package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Section 5, dictation: speaks a German phrase, the user types it, and the answer is checked word
 * by word as in Pron. One score digit per phrase ('3' learned), stars as in AuditionWords.
 */
public class Dictation extends Activity implements View.OnClickListener  
{
	 // Column 0 is deutsch_phrase, column 1 russian_phrase.
	 String[][] Words = new String[2000][2];
	 private final int CHECKTTS_WORK=5155;
	 private final int GOODTTS_WORK=2155;	 
	 boolean flag = false;
	 boolean dark = false;
	 boolean TTS_pause = false;
	 boolean quiet = false;
	 boolean gstar = false;
	 boolean pronunciation = true;
	 boolean mininterface = true;
	 
	 int wordIndex=0;
	 int maxwords=0;
	 int pos_wdl=0;
	 // Saved as n: 0 the question is open, 4 a wrong answer is shown, 5 a right one (as in Pron).
	 int stage=0;
	 String ansr="";
	 String ansr_html="";
	 String greenFont,redFont;
	 int percent=0;	

	 int quality;	 
	 int sound_effect=0;
	 int type_dic=1;
	 int adCounter=1;

	 TextView tvZag,tvQuestion,tvAnswer,tvTrans,tvPhrase,tvScore,tvCheck,tvPrompt,tvNext;
	 ImageView ivMenu,ivAudition,ivStar1,ivStar2,ivStar3,ivBack,ivHelp;
	 EditText etAnswer;
	 TableRow trHeader,trNav;
	 LinearLayout mainLayout;
	 
	 MediaPlayer mediaPlayer;
	 SharedPreferences prefs;
	 String name_dic="";
	 
	 int scratchIndex;
	 float mydp;
	 String source_dic;
	 String scoreString;
	 Intent answerIntent;
	 
	 AlertDialog alert;
	 
	 String tempText;

	 Random rand = new Random();
	 String parsedNameDic,parsedSourceDic;
	 int prefs_font_size=100;
	 ArrayList <Integer> LearnList = new ArrayList <Integer>();
	 
	 int  MAXList;
	 public final static int MAXList0=20;
	 public final static int MAXList1=20;
	 public final static int MAXList2=10;  
	 
	 private static final int PREF_WORK = 125;
	 private static final int END_WORK = 325;
	 private static final int ADV_WORK = 925;
	 ArrayList <String> AdvIDList = new ArrayList <String> ();
	 ArrayList <String> AdvTextList = new ArrayList <String> ();
	 ArrayList <String> AdvUrlList = new ArrayList <String> ();
	 int randomAdv;
	 
	 int ripple=0;
	 RippleTask rippletask;
	 Speaker fallbackSpeaker;
	 
	 int randomAuth; 
	 
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			try 
			{
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

			MAXList=MAXList0+MAXList1+MAXList2;
			
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("prefs_quiet", false)) quiet = true; else quiet = false;
			if (prefs.getBoolean("pronunciation", true)) pronunciation = true; else pronunciation = false;
			if (prefs.getBoolean("mininterface", false)) mininterface = true; else mininterface = false;
			if (prefs.getBoolean("dark", false)) dark = true; else dark = false;
			
			if (Integer.parseInt(getString(R.string.IADV)) != 9999)	adCounter=prefs.getInt("iA", 1); 
			
			setContentView(R.layout.dictation);
			mainLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
			trHeader = (TableRow)findViewById(R.id.TableRow1);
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

			mainLayout.setOnClickListener(this);
			tvQuestion.setOnClickListener(this);
			tvAnswer.setOnClickListener(this);
			tvTrans.setOnClickListener(this);
			tvPhrase.setOnClickListener(this);
			tvPrompt.setOnClickListener(this);
			ivMenu.setOnClickListener(this);
			ivAudition.setOnClickListener(this);
			ivBack.setOnClickListener(this);
			ivHelp.setOnClickListener(this);
			tvNext.setOnClickListener(this);
			
			tvCheck.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CheckAnswer();
				}
			});
			
			etAnswer.setOnKeyListener(new View.OnKeyListener() 
			{
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						CheckAnswer();
					}
					return false;
				}
			});
		
			SetStars(2);
			
			answerIntent = new Intent();
			
			Bundle arguments = getIntent().getExtras();
			name_dic=arguments.getString(getString(R.string.TAG) + "NAME_DIC");
		
			// With no dictionary in the extras, the last session is resumed from tconfig5.xml.
			// Otherwise the extras are used and then overridden by a matching saved session.
			if (name_dic==null||name_dic.isEmpty())
			{
				ReadTempConfig2();
				if (wordIndex>=maxwords) wordIndex=0; 
				WriteConfig();
			}
			else
			{
				source_dic=arguments.getString(getString(R.string.TAG) + "SOURCE_DIC");
				maxwords=Integer.parseInt(arguments.getString(getString(R.string.TAG) + "MAXWORDS"));
				wordIndex=Integer.parseInt(arguments.getString(getString(R.string.TAG) + "POINT"));
				scoreString=arguments.getString(getString(R.string.TAG) + "SCORE");
				ansr=arguments.getString(getString(R.string.TAG) + "ANSWER");
				String s=arguments.getString(getString(R.string.TAG) + "FLAG");
				if (Integer.parseInt(s)==1) flag=true; else flag=false;
				s=arguments.getString(getString(R.string.TAG) + "N");
				stage=Integer.parseInt(s);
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
			
			ReadWordsNew();
			ReadAdvList();
			
			// Some phrases are still unlearned: the question is shown, or the checked answer is
			// rebuilt for onResume to draw.
			if (GetScore()<maxwords) 
			{
				ShowQuestion();
				if (stage==0) RunTTS(Words[wordIndex][0]);
				else AnswerToHtml(Words[wordIndex][0],ansr);
			}
			else 
			{
				// endruning is set by TheEnd and cleared when End returns. If it is still set
				// here, End is already open for this dictionary, so this screen closes.
				if (prefs.getBoolean("endruning", false))
				{
					SharedPreferences.Editor editor = prefs.edit(); 
					editor.putBoolean("endruning", false);
				    editor.commit();
				    finish();
				}
				else TheEnd();				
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
			if (prefs.getBoolean("dark", false)) dark = true; else dark = false;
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
			prefs_font_size=Integer.parseInt(prefs.getString("font_size","100"));
			SetSize();
			
			// A checked phrase is drawn again from the saved stage.
			if (stage==4) RedTask();
			if (stage==5) GreenTask();
			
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
		PopupMenu popup = new PopupMenu(Dictation.this, v);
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
			Intent goIntent = new Intent(this, Prefs.class);				   			
			goIntent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "2");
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
			Intent goIntent = new Intent(this, Help.class);				   			
			goIntent.putExtra(getString(R.string.TAG) + "HELP_FLAG", "5");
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
	 * Picks a random entry from the ad list. An empty list throws, and the exception is only
	 * logged.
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
			startActivityForResult(goIntent,ADV_WORK);
		}
		catch (Exception e)
		{
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			if (requestCode == CHECKTTS_WORK)
				if (resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) fallbackSpeaker = new Speaker(Dictation.this); else fallbackSpeaker = null;

			// Settings may have changed, so the current phrase is asked again from scratch.
			if (requestCode == PREF_WORK)
			{
				if (prefs.getBoolean("mininterface", false)) mininterface = true; else mininterface = false;
				flag = false;
				stage = 0;
				gstar = true;
				ansr="";
				ShowQuestion();
				WriteConfig();
				RunTTS(Words[wordIndex][0]);						
			}
			
			if (requestCode == ADV_WORK) 
			{
				if (Integer.parseInt(getString(R.string.IADV)) != 9999) adCounter=1;
				NextQuote();
			}
			
	    	// End returns FLAG 1 to start the dictionary over, and any other value to close this
	    	// screen.
	    	if (requestCode == END_WORK)
	    	{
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
		    		quality=Integer.parseInt(tempText);
	    			if (quality==1) Restart(1); else finish();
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
	    		if (tempText != null && !tempText.isEmpty() && Integer.parseInt(tempText)==2) ReCreate();
			}
		}
		catch (Exception e)
		{
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
	/**
	 * Mode 1 resets every phrase to 0 without asking. Any other mode asks first. Both start from a
	 * random phrase.
	 */
	void Restart(int mode)
	{
		try
		{
			releaseMP();
			
			if (mode==1)
			{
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
	 * Returns size zeros, so every phrase starts unlearned.
	 */
	String ScoreToZero(int size)
	{
		StringBuilder mStringBuilder = new StringBuilder();
		for (int i=0;i<size;i++) mStringBuilder.append('0');
		return mStringBuilder.toString();
	}

	void SetColor()
	{
		 try
		 {
		  	  if (dark)
		  	  {
		  		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
		  		mainLayout.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
	  			tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			etAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			etAnswer.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
	  			tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
	  			tvTrans.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
		  		tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorNight));
		  		tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorNight));
		  		tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorNight));
		  		ivAudition.setImageResource(R.drawable.ic_audition_dark);
		  		ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		  		tvCheck.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		  		tvCheck.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		  	  }
		  	  else
		  	  {
		  		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
		  		mainLayout.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
			  	tvQuestion.setTextColor(getResources().getColor(R.color.MainTxtColorDay));			
			  	tvAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		etAnswer.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		etAnswer.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  		tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		tvTrans.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
		  		tvPrompt.setTextColor(getResources().getColor(R.color.HintTxtColorDay));
		  		tvNext.setTextColor(getResources().getColor(R.color.NextTxtColorDay));
		  		tvNext.setBackgroundColor(getResources().getColor(R.color.NextBgColorDay));
		  		ivAudition.setImageResource(R.drawable.ic_audition_light);
		  		ivHelp.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  		tvCheck.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		  		tvCheck.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		  	  }
		  	  tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		  	  tvScore.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		 }
		 catch (Exception e)
		 {
	    	 Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	}

	/**
	 * Derives the base text size mydp in dip from the screen height, as AuditionWords does:
	 * portrait uses 800 px as the reference and factor 0.038, landscape 480 px and 0.053.
	 */
	void SetSize()
	{
		try
	   	{
			if (prefs_font_size<0||prefs_font_size>1000) prefs_font_size=100;
			
			Display display = getWindowManager().getDefaultDisplay();
		    DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		    display.getMetrics(dmDisplayMetrics);

		    int refHeight=Landscape() ? 480 : 800;
		    float factor=Landscape() ? 0.053f : 0.038f;
		    if (dmDisplayMetrics.heightPixels!=refHeight)
		    {
		    	float k=((float)dmDisplayMetrics.heightPixels/(float)refHeight)*0.0025f;
		    	factor-=new BigDecimal(k).setScale(3, RoundingMode.HALF_UP).floatValue();
		    }
		    mydp=(dmDisplayMetrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/dmDisplayMetrics.densityDpi)*factor;
		    mydp=new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
    	    mydp*=prefs_font_size/(float)100;
    	    if (!Landscape()) mydp*=0.97f;
    	   
    	    int fontSize11=(int)(mydp*0.3f);
    	    int fontSize12=(int)(mydp*0.6f);    	   
    	    int fontSize13=(int)(mydp*0.9f);    	    
    	    int MarSize;
    	    if (Landscape()) MarSize=(int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
    	    else MarSize=(int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
    	    
	    	ivBack.setPadding(MarSize, 0, MarSize,0);
	    	ivMenu.setPadding(MarSize, 0, MarSize, 0);
	    	tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize13);
	    	tvZag.setPadding(0, fontSize11, 0,fontSize11);
	    	tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize13);
	    	tvScore.setPadding(fontSize11, fontSize11, MarSize,fontSize11); 
	    	tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
	    	tvQuestion.setPadding(MarSize, MarSize, MarSize,0);
	    	tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
	    	tvAnswer.setPadding(MarSize, MarSize, MarSize,0);
	    	etAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
	    	tvCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
	    	tvCheck.setPadding(MarSize, fontSize12, MarSize, fontSize12);
	    	tvTrans.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize12+fontSize11);
	    	tvTrans.setPadding(MarSize, MarSize, MarSize,0);
	    	tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize13);
	    	tvPhrase.setPadding(MarSize, MarSize, MarSize,(int)getResources().getDimension(R.dimen.gvPadB));
	    	tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize12);
	    	tvPrompt.setPadding(MarSize, MarSize, MarSize,MarSize);
	    	tvNext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
	    	tvNext.setHeight(dmDisplayMetrics.heightPixels/(Landscape() ? 7 : 10));
	    	ivHelp.setPadding((int)mydp, 0, (int)mydp,0);
	    }
	    catch (Exception e)
	    {
    	   	Log.e(getString(R.string.TAG), "Получено исключение", e);
	    }
	}	
	 
	/**
	 * Speech and sound stop and the session is saved whenever the screen leaves the foreground.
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
			if (v.getId() == R.id.imageHelp)
			{
				ripple=1;
				rippletask=new RippleTask();
				rippletask.execute(); 
				StartHelp();
			}
			else if (v.getId() == R.id.imageBack)
			{
				finish();
			}
			else if (v.getId() == R.id.imageMenu)
			{
				// PopupMenu exists only from API 11, so older devices open the options menu.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) showPopupMenu(v); else openOptionsMenu();
			}
			else if (v.getId() == R.id.imageAudition)
			{
				StopTTS();
				RunTTS(Words[wordIndex][0]);	    							
			}
			else if (flag)
			{		
				// With the full interface only the Next button moves on; the minimal interface
				// moves on with a tap anywhere.
				if (mininterface) FlagTask();
				else if (v.getId()==R.id.TextViewNext)
				{
					ripple=3; 
					rippletask=new RippleTask();
					rippletask.execute();
					
					// Shows the first-run tip once. Its only button clears both prompt flags
					// and then continues.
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
					else FlagTask();    	
				}
			}
	    }
	    catch (Exception e)
	    {
	    	Log.e(getString(R.string.TAG), "Получено исключение", e);
	    }
	 }
	 
	 /**
	  * Runs when moving on from a checked phrase: End once everything is learned, Adv on every
	  * IADV-th phrase, otherwise the next phrase.
	  */
	 void FlagTask()
	 {
		 try
		 {
			StopTTS();
			
			if (GetScore()>=maxwords) TheEnd(); 
			else if (Integer.parseInt(getString(R.string.IADV)) != 9999 && adCounter%Integer.parseInt(getString(R.string.IADV))==0) StartAdv(); 
			else NextQuote();	
		 }
		 catch (Exception e)
		 {
		   	Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }
	 
	 /**
	  * A right answer raises the phrase's digit by one, up to 3 (learned).
	  */
	 void AddScore()
	 {
		 try
		 {
			StringBuilder mStringBuilder = new StringBuilder(scoreString);
	    	quality=Integer.parseInt(Character.toString(scoreString.charAt(wordIndex)));
	    	if (quality<3) mStringBuilder.setCharAt(wordIndex,(char)('1'+quality));
	    	scoreString=mStringBuilder.toString();
	    	WriteConfig();
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }
 
	 /**
	  * Picks the Russian plural form of "phrase" for num, as Pron does: 21 gives message18, 12
	  * gives message20, 104 gives message19.
	  */
	 String sklon(int num)
	 {
		 num=Math.abs(num)%100; 
		 int n1=num%10;
		 if (num>10&&num<20) return getString(R.string.message20);
		 if (n1>1&&n1<5) return getString(R.string.message19);
		 if (n1==1) return getString(R.string.message18);
		 return getString(R.string.message20);
	 }
	 
	 /**
	  * Sets endruning before End starts, so a relaunch while End is open can detect it.
	  */
	 void TheEnd()
	 {
		 try
		 {
			Intent endIntent = new Intent(this, End.class);	
			endIntent.putExtra(getString(R.string.TAG) + "FLAG","0");
			endIntent.putExtra(getString(R.string.TAG)+"NAME_DIC",name_dic); 

			if (dark)
				tempText="<font color=\""+getResources().getColor(R.color.GoldNight)+"\">";
			else
				tempText="<font color=\""+getResources().getColor(R.color.GoldDay)+"\">";
			
			endIntent.putExtra(getString(R.string.TAG) + "PLUS",tempText+"+" + maxwords +" "+ sklon(maxwords)+" "+getString(R.string.message65)+"</font>");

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
	 
	 /**
	  * Whole percent of learned phrases, truncated: 7 of 20 gives 35, all of them exactly 100.
	  */
	 int GetPercent()
	 {
		 if (GetScore()==maxwords) return 100;
		 return (int)(((float)GetScore()/(float)maxwords)*100);
	 }
 
	 /**
	  * Counts phrases whose digit in scoreString is 3. A non-digit or a too-short string makes
	  * this return 0.
	  */
	 int GetScore()
	 {
		 int rfin=0;
		 try
		 {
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

	 /**
	  * Draws one lit star per level. At level 3 the header changes, the menu is hidden and the
	  * score is shown.
	  */
	 void GetStars()
	 {
		 try
		 {
			SetStars(1); 
			quality=Integer.parseInt(Character.toString(scoreString.charAt(wordIndex)));
    		ivStar1.setImageResource(quality>=1 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
    		ivStar2.setImageResource(quality>=2 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
    		ivStar3.setImageResource(quality>=3 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
	    	if (quality==3)
	    	{
	    		tvZag.setText(getString(R.string.message66));
	    		tvScore.setVisibility(View.VISIBLE);
	    		ivMenu.setVisibility(View.INVISIBLE);
	    		ShowResults();
	    	}
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }
 
	 void SetStars(int mode)
	 {
		 int visibility=(mode==1) ? View.VISIBLE : View.GONE;
		 ivStar1.setVisibility(visibility);
		 ivStar2.setVisibility(visibility);
		 ivStar3.setVisibility(visibility);
	 }

	 boolean Landscape()
	 {
		 return getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
	 }
	 
	 /**
	  * Sound is required on this screen. If pronunciation is off or quiet mode is on, the user can
	  * turn them back on, which restarts the activity, or leave.
	  */
	 void CheckQuiet()
	 {
		 try
		 {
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

	 void AnswerToConfig()
	 {
		 ansr=etAnswer.getText().toString().trim();
		 WriteConfig();
	 }

	 /**
	  * The typed phrase is checked and spoken again. Right: one more point and the stars. Wrong:
	  * the words are shown red where they differ.
	  */
	 void CheckAnswer()
	 {
		 try
		 {
			 AnswerToConfig();
			 AnswerToHtml(Words[wordIndex][0],ansr);
			 if (gstar)
			 {
				 AddScore();
				 PlaySound(1);
				 GreenTask();
			 }
			 else
			 {
				 PlaySound(2);
				 RedTask();
			 }
			 RunTTS(Words[wordIndex][0]);
	    }
	    catch (Exception e) 
	    {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	 
    /**
     * Compares the answer with the reference by word position, as Pron does: word i of the
     * answer is checked only against word i of the reference. Sets gstar to the result.
     */
    void AnswerToHtml(String reference, String myanswer)
	{
		try 
		{ 
		    ansr_html = "";
			gstar = true;
			if (dark) greenFont = "<font color=\"" + getResources().getColor(R.color.GreenNight) + "\">"; 
			else greenFont = "<font color=\"" + getResources().getColor(R.color.GreenDay) + "\">";
			if (dark) redFont = "<font color=\"" + getResources().getColor(R.color.RedNight) + "\">"; 
			else redFont = "<font color=\"-65536\">";
		    if (!TextUtils.isEmpty(myanswer)) 
		    {
		        reference = ClearPhrase(reference);	
			    myanswer = ClearPhrase(myanswer);				
				String referenceArr[] = reference.split(" ");
				String myanswerArr[] = myanswer.split(" ");
			    for (scratchIndex=0;scratchIndex<myanswerArr.length;scratchIndex++) 
			    {
                    // Extra words beyond the reference length are shown red.
                    if (scratchIndex<referenceArr.length&&ClearString(referenceArr[scratchIndex]).compareToIgnoreCase(ClearString(myanswerArr[scratchIndex]))==0)
			    		ansr_html = ansr_html + greenFont + myanswerArr[scratchIndex] + "</font> ";
			    	else
			    	{
                        ansr_html = ansr_html + redFont + myanswerArr[scratchIndex] + "</font> ";
			    		if (scratchIndex<referenceArr.length) gstar = false;
			    	}
				}
			    // Fewer answer words than reference words means the answer is incomplete.
			    if (myanswerArr.length<referenceArr.length) gstar = false;
		    } 
		    else gstar = false;
		    ansr_html = ansr_html.trim();
		} 
		catch (Exception e) { Log.e(getString(R.string.TAG), "Получено исключение", e); }
	}
    
	/**
	 * Case-insensitive word key: umlauts are folded (ä to a, ß to ss), then every character
	 * outside ASCII letters, digits and whitespace is dropped.
	 */
	String ClearString(String Phrase)
	{
	    String newPhrase = Phrase.toLowerCase();
	    newPhrase = newPhrase.replaceAll("ä","a");
	    newPhrase = newPhrase.replaceAll("ö","o");
        newPhrase = newPhrase.replaceAll("ß","ss");
        newPhrase = newPhrase.replaceAll("ü","u");
	    newPhrase = newPhrase.replaceAll("[^A-Za-z0-9\\s]","");
	    return newPhrase.replaceAll("\\s+"," ").trim();		
	}
	
	/**
	 * Removes dashes and punctuation before the phrase is split on spaces.
	 */
	String ClearPhrase(String Phrase)
	{
		Phrase = Phrase.replaceAll("[—–\\-!?.,:;$&()\\[\\]{}+=%#]","");
		return Phrase.replaceAll("\\s+"," ").trim();
	}

	 void ShowResults()
	 {
	    if (percent>0) tvScore.setText(percent+"%");	
	    else tvScore.setText("");
	 }

	 /**
	  * The listening state: the phrase is hidden, the input and the check button are shown.
	  */
	 void ShowQuestion()
	 {
		SetStars(2);
    	tvQuestion.setVisibility(View.GONE);
    	tvPhrase.setVisibility(View.GONE);
    	tvAnswer.setVisibility(View.GONE);
		tvTrans.setVisibility(View.VISIBLE);
		tvTrans.setText(getString(R.string.message64));
		etAnswer.setText(ansr);
    	etAnswer.setVisibility(View.VISIBLE);
    	tvCheck.setVisibility(View.VISIBLE);
    	ivMenu.setVisibility(View.VISIBLE);
    	tvScore.setVisibility(View.GONE);
    	tvPrompt.setVisibility(View.GONE);
		trNav.setVisibility(View.GONE);
		tvZag.setText(name_dic);
		ShowResults();
		etAnswer.requestFocus();
	 }

	 /**
	  * Resets the screen to the listening state and picks the next phrase from LearnList. When the
	  * pool is empty it goes to End instead.
	  */
	 void NextQuote()
	 {
		try
		{     
    		StopTTS();
			releaseMP();
	    	CreateLearnList();
	    	
	    	if (LearnList.isEmpty())
	    	{
	    		TheEnd();
	    	}
	    	else
	    	{
	    		// With two or more candidates the phrase just shown is never drawn again.
	    		if (LearnList.size()>1)
	    		{
	    			do { randomAuth=rand.nextInt(LearnList.size());} while (LearnList.get(randomAuth)==wordIndex);
	    			wordIndex=LearnList.get(randomAuth);
	    		}
	    		else wordIndex=LearnList.get(0);
			    	
				flag = false;
				stage = 0;
				gstar = true;
				if (Integer.parseInt(getString(R.string.IADV)) != 9999) adCounter=adCounter+1;
				ansr="";
				ShowQuestion();
		    	WriteConfig();
		    	RunTTS(Words[wordIndex][0]);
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

	 /**
	  * Builds the pool of phrase indices still to ask, as AuditionWords does: at most MAXList0
	  * new (0), MAXList1 (1) and MAXList2 (2) phrases, unused room in one level going to the
	  * others. Learned phrases (3) are never added.
	  */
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
			 scratchIndex=0;
			 LearnList.clear();
			 do
			 {
				 quality=Integer.parseInt(Character.toString(scoreString.charAt(scratchIndex)));
				 if (quality==0&&i0<max0) { LearnList.add(scratchIndex); i0++; }
				 if (quality==1&&i1<max1) { LearnList.add(scratchIndex); i1++; }
				 if (quality==2&&i2<max2) { LearnList.add(scratchIndex); i2++; }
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
	        
	 /**
	  * Loads the phrases of the first maxwords entries. type_dic 0 reads the user file
	  * name_dic.xml, 1-4 and 101/102 the bundled dictionaries. Highlight brackets are dropped.
	  */
	 void ReadWordsNew()
	 {
		 try
		 {
			 XmlPullParserFactory factory;
 		   	 XmlPullParser parser = getResources().getXml(R.xml.dic1);
 		   	
			 if (type_dic==0)
			 {
				 factory = XmlPullParserFactory.newInstance();
				 factory.setNamespaceAware(true);
				 parser = factory.newPullParser();
				 FileInputStream fis = openFileInput(name_dic+".xml");
				 if (fis!=null) parser.setInput(new InputStreamReader(fis));		
			 }
			 else
			 {
				 switch (type_dic)
				 {
				   case 2:
					parser = getResources().getXml(R.xml.dic2);
					break;
				   case 3:
					parser = getResources().getXml(R.xml.dic3);
					break;
				   case 4:
					parser = getResources().getXml(R.xml.dic4);
					break;
				   case 101:
					parser = getResources().getXml(R.xml.dic101);
					break;
				   case 102:
					parser = getResources().getXml(R.xml.dic102);
					break;
				 }
			 }

			 for (scratchIndex=0;parser.getEventType()!=XmlPullParser.END_DOCUMENT;parser.next())
			 {
				 if (parser.getEventType()==XmlPullParser.START_TAG&&parser.getName().equals("word")&&scratchIndex<maxwords)
				 {
					 Words[scratchIndex][0]=parser.getAttributeValue(null,"deutsch_phrase").replace("[","").replace("]","").replaceAll("\\s+"," ").trim();
					 Words[scratchIndex][1]=parser.getAttributeValue(null,"russian_phrase");
					 scratchIndex++;
				}
			}
		}
		catch (Throwable se)
	    {
			 Toast.makeText(Dictation.this, getString(R.string.error1)+": "+se.toString(), Toast.LENGTH_SHORT).show();
		}
	} 
        	
	 /**
	  * Restores the saved session only when the stored dictionary name, source and pos_wdl all
	  * match the ones passed in. Any read or parse error is ignored.
	  */
	 void ReadTempConfig()
	 {
		 try
		 {
			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			 factory.setNamespaceAware(true);
			 XmlPullParser parser = factory.newPullParser();
			 parser.setInput(new InputStreamReader(openFileInput("tconfig5.xml")));
			 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
			 {
				 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("options"))
				 {
					 parsedNameDic=parser.getAttributeValue(null,"name_dic");
					 parsedSourceDic=parser.getAttributeValue(null,"source_dic");
					 if (parsedNameDic.compareToIgnoreCase(name_dic)==0&&parsedSourceDic.compareToIgnoreCase(source_dic)==0&&pos_wdl==Integer.parseInt(parser.getAttributeValue(null,"pos_wdl")))
						 ReadOptions(parser);
				 }
			 }
		 }
		 catch (Throwable e)
		 {
		 }
	}
	        
	 /**
	  * Used when no dictionary name is passed: the last saved session is taken as it stands,
	  * including the dictionary name.
	  */
	 void ReadTempConfig2()
	 {
		 try
		 {
			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			 factory.setNamespaceAware(true);
			 XmlPullParser parser = factory.newPullParser();
			 parser.setInput(new InputStreamReader(openFileInput("tconfig5.xml")));
			 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
			 {
				 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("options"))
				 {
					 name_dic=parser.getAttributeValue(null,"name_dic");
					 source_dic=parser.getAttributeValue(null,"source_dic");
					 ReadOptions(parser);
				 }
			}
		}
		catch (Throwable e)
		{
		}
	}
	 
	 // The session attributes of tconfig5.xml that both readers take.
	 void ReadOptions(XmlPullParser parser)
	 {
		 maxwords=Integer.parseInt(parser.getAttributeValue(null,"maxwords"));
		 wordIndex=Integer.parseInt(parser.getAttributeValue(null,"point"));
		 scoreString=parser.getAttributeValue(null,"score");
		 ansr=parser.getAttributeValue(null,"answer");	
		 flag=Integer.parseInt(parser.getAttributeValue(null,"flag"))==1;
		 stage=Integer.parseInt(parser.getAttributeValue(null,"n"));
		 gstar=Integer.parseInt(parser.getAttributeValue(null,"gstar"))==1;
		 percent=Integer.parseInt(parser.getAttributeValue(null,"percent"));
		 type_dic=Integer.parseInt(parser.getAttributeValue(null,"type_dic"));
		 pos_wdl=Integer.parseInt(parser.getAttributeValue(null,"pos_wdl"));	
	 }
	        
	 /**
	  * Reads the ad list from the downloaded file. On any exception it falls back to the bundled
	  * advlist resource.
	  */
	 void ReadAdvList()
	 {
		 try
		 {
			 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			 factory.setNamespaceAware(true);
			 XmlPullParser parser = factory.newPullParser();
			 parser.setInput(new InputStreamReader(openFileInput(getString(R.string.ADVLIST_FNAME))));
			 ReadAdv(parser);
		}
		catch (Exception e)
		{
			ReadAdvListRes();
		}
	}         
	        
	 void ReadAdvListRes()
	 {
		 try
		 {
			 ReadAdv(getResources().getXml(R.xml.advlist));
		}
		catch (Exception e)
		{
			 Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	 // Entries with no id are stored as "null", so the three lists keep matching indices.
	 void ReadAdv(XmlPullParser parser) throws Exception
	 {
		 for (;parser.getEventType() != XmlPullParser.END_DOCUMENT;parser.next())
		 {
			 if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("adv"))
			 {					
				 if (parser.getAttributeValue(null,"id")==null) AdvIDList.add("null"); else AdvIDList.add(parser.getAttributeValue(null,"id"));
				 AdvTextList.add(parser.getAttributeValue(null,"text"));
				 AdvUrlList.add(parser.getAttributeValue(null,"url"));
		     }
		}
	 }

	 // Escapes a value for an XML attribute; null is written as "null"
	 String escapeXml(String value)
	 {
		 if (value==null) return "null";
		 return TextUtils.htmlEncode(value);
	 }
	    
	 /**
	  * Saves the session twice: into the result intent for List, and into tconfig5.xml, which
	  * ReadTempConfig, ReadTempConfig2 and List's CheckTconfig5 read. percent is recomputed first.
	  */
	 void WriteConfig()
	 {
		 BufferedWriter bw;
		 try
		 {
			 percent=GetPercent();
			 answerIntent.putExtra(getString(R.string.TAG) + "NAME_DIC", name_dic);
			 answerIntent.putExtra(getString(R.string.TAG) + "SOURCE_DIC", source_dic);
			 answerIntent.putExtra(getString(R.string.TAG) + "MAXWORDS", ""+maxwords);
			 answerIntent.putExtra(getString(R.string.TAG) + "POINT", ""+wordIndex);
			 answerIntent.putExtra(getString(R.string.TAG) + "SCORE", scoreString);
			 answerIntent.putExtra(getString(R.string.TAG) + "ANSWER", ansr);
			 if (flag) answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "1"); else answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "0");
			 answerIntent.putExtra(getString(R.string.TAG) + "N", ""+stage);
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
			 bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("tconfig5.xml", MODE_PRIVATE)));
			 bw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			 bw.write("<tempconfig>\n");
			 bw.write("<options\n");
			 bw.write(" name_dic=\""+escapeXml(name_dic)+"\"\n");
			 bw.write(" source_dic=\""+escapeXml(source_dic)+"\"\n");
			 bw.write(" maxwords=\""+maxwords+"\"\n");
			 bw.write(" point=\""+wordIndex+"\"\n"); 
			 bw.write(" score=\""+escapeXml(scoreString)+"\"\n"); 
			 bw.write(" answer=\""+escapeXml(ansr)+"\"\n");
			 if (flag) bw.write(" flag=\"1\"\n");else bw.write(" flag=\"0\"\n");
			 bw.write(" n=\""+stage+"\"\n"); 
			 if (gstar) bw.write(" gstar=\"1\"\n");else bw.write(" gstar=\"0\"\n");
			 bw.write(" percent=\""+percent+"\"\n");
			 bw.write(" type_dic=\""+type_dic+"\"\n");	
			 bw.write(" pos_wdl=\""+pos_wdl+"\"/>\n");	
			 bw.write("</tempconfig>\n");
		     bw.flush();
		     bw.close();
		 }
		 catch (FileNotFoundException e) {
		     e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		}
	}        
	  
	 /**
	  * Shows the phrase, its translation and the answer with its words coloured, and hides the
	  * input. flag=true makes the next tap move on.
	  */
	 void ShowChecked()
	 {
	 	flag = true;
	 	tvQuestion.setText(Words[wordIndex][0]);
	 	tvQuestion.setVisibility(View.VISIBLE);
	 	tvPhrase.setText(Words[wordIndex][1]);
	 	tvPhrase.setVisibility(View.VISIBLE);
	 	tvAnswer.setText(Html.fromHtml(ansr_html));
	 	tvAnswer.setVisibility(View.VISIBLE);
	 	etAnswer.setVisibility(View.GONE);
	 	tvCheck.setVisibility(View.GONE);
	 	if (!mininterface) trNav.setVisibility(View.VISIBLE);
	   
	 	// The fm5 tip appears only once, in the minimal interface.
	 	if (prefs.getBoolean("fm5", true)&&mininterface)
	 	{
	 		SharedPreferences.Editor editor = prefs.edit(); 
	 		editor.putBoolean("fm5", false);
	 	    editor.commit();
	 		tvPrompt.setText(getString(R.string.message102));
	 		tvPrompt.setVisibility(View.VISIBLE);
	 	}	   
	 	WriteConfig();							
	 }

	 void GreenTask()
	 {	
		 try
		 { 
			stage = 5;
			if (gstar) GetStars();
			tvTrans.setVisibility(View.GONE);
			ShowChecked();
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
			 stage = 4;
			 gstar = false;
			 tvTrans.setText(getString(R.string.message76));
			 tvTrans.setVisibility(View.VISIBLE);
			 ShowChecked();
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	}

	 /**
	  * Queues the phrase behind a leading silence of 1500 ms after a sound effect (TTS_pause),
	  * otherwise 500 ms. Main's shared engine comes first, then fallbackSpeaker; with neither, the
	  * voice-data check starts and onActivityResult may create fallbackSpeaker.
	  */
	 void RunTTS(String Text)
	 {
		 try
		 {
			 if (quiet||!pronunciation||TextUtils.isEmpty(Text))
			 {   
				TTS_pause = false;
				return;
			 }
			 Text=Text.replace("—","");
			 Text=Text.replace("–","");
			 Text=Text.replace("’","'");
			
			 if (Main.mTTS!=null)
			 {
				if (TTS_pause) Main.mTTS.playSilence(1500, TextToSpeech.QUEUE_ADD, null);
				else Main.mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, null);			
				Main.mTTS.speak(Text,TextToSpeech.QUEUE_ADD,null);
			 } 
			 else if (fallbackSpeaker!=null)
			 {
				if (TTS_pause) fallbackSpeaker.pause(1500);
				else fallbackSpeaker.pause(500);			
				fallbackSpeaker.speak(Text); 	
			 }
			 else checkTTS();
		     TTS_pause = false;
		 }
		 catch (Exception e) 
		 {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		 }
	 }

	  /**
	   * The shared engine is stopped but not shut down, since it belongs to Main. The fallback
	   * speaker belongs to this screen and is destroyed here.
	   */
	  @Override
	  public void onDestroy()
	  {
	    if (Main.mTTS != null) Main.mTTS.stop();
	    WriteConfig();
	    if (alert!=null) alert.dismiss();
	    if (fallbackSpeaker!=null) fallbackSpeaker.destroy();
	    super.onDestroy();
	  }
	  
	  private void releaseMP() {
		    if (mediaPlayer != null) 
		    {
		        try 
		        {
		            mediaPlayer.release();
		            mediaPlayer = null;
		        } catch(Exception exception) 
		        {
		          exception.printStackTrace();
		        }
		    }
	  }

	  /**
	   * param 1 plays a right-answer sound, 2 a wrong-answer one. Effect 5 draws a random sound
	   * from 1 to 4 that differs from the last one used for the same kind of answer.
	   */
	  void PlaySound(int param)
	  {
		 String lastSound;
		 try
		 {
			 if (quiet) return;
		     StopTTS();
			 if (sound_effect!=0) TTS_pause = true;		
				
			 if (sound_effect==5)
			 {
				if (param==1) lastSound="last_true_sound"; else lastSound="last_false_sound";			
				do {scratchIndex=rand.nextInt(4)+1;} while (scratchIndex==prefs.getInt(lastSound, 1));
				SharedPreferences.Editor editor = prefs.edit(); 
				editor.putInt(lastSound, scratchIndex);
				editor.commit();
			 }
			 else scratchIndex=sound_effect;
			 
			 int[] sounds;
			 if (param==1) sounds=new int[] {R.raw.true1,R.raw.true2,R.raw.true3,R.raw.true4};
			 else sounds=new int[] {R.raw.false1,R.raw.false2,R.raw.false3,R.raw.false4};
			 if (scratchIndex>=1&&scratchIndex<=4)
			 {
				mediaPlayer = MediaPlayer.create(this, sounds[scratchIndex-1]);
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
			  Intent installIntent = new Intent();
			  installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			  // If nothing can install voice data, no check is started and fallbackSpeaker
			  // stays null.
			  if (getPackageManager().resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) fallbackSpeaker=null; else startActivityForResult(checkIntent, CHECKTTS_WORK);
		  }
		  catch (ActivityNotFoundException e)
		  {
			  fallbackSpeaker=null;
		  }
		  catch (Exception e) 
		  {
			  Log.e(getString(R.string.TAG), "Получено исключение - TTS does not support (", e);
		  }
	  }
	  
	  private void StopTTS()
	  {
		  if (Main.mTTS != null)
			  Main.mTTS.stop(); 
		  else 
		  if (fallbackSpeaker!=null)
			  fallbackSpeaker.stop();
	  }
	  
	  /**
	   * Flashes the tapped control for 100 ms: 1 the help image, 3 the Next button.
	   */
	  class RippleTask extends AsyncTask<Void, Void,Void> 
	  {
	        @Override
	        protected void onPreExecute() 
	        {
	            super.onPreExecute();
	            if (ripple==1)
	            	ivHelp.setBackgroundColor(getResources().getColor(dark ? R.color.RippleBgColorNight : R.color.RippleBgColorDay));
	            if (ripple==3)
	            	tvNext.setBackgroundColor(getResources().getColor(dark ? R.color.RippleNextBgColorNight : R.color.RippleNextBgColorDay));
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
	            if (ripple==1)
	            	ivHelp.setBackgroundColor(getResources().getColor(dark ? R.color.AnswerBgColorNight : R.color.AnswerBgColorDay));
	            if (ripple==3)
	            	tvNext.setBackgroundColor(getResources().getColor(dark ? R.color.NextBgColorNight : R.color.NextBgColorDay));
	    	    ripple=0;	    	    
	    	}
	    }
}
