/*
 * Shows a full-screen promotional message with three answer choices, and restyles it from shared
 * preferences each time the screen resumes. onCreate picks the portrait or landscape layout, wires
 * the views and reads three intent extras: the message, a link, and an id. onResume turns the
 * bracket-marked message into HTML, then applies colors through SetColor and sizes through
 * SetSize. The first answer sends a background HTTP request through MSTT and opens the link, the
 * second asks before opening a fixed link, and the third or the back image closes the screen. A
 * menu opens settings or GoodTTS, or closes the screen.
 */
package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;

public class Adv extends Activity implements View.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult when StartGoodTTS launches GoodTTS.
	 */
	private final int GOODTTS_WORK=2182;
	
	LinearLayout ll1,ll2,ll3;
	TableRow trHeader,trAdv,trAnswers;
	TextView tvZag,tvAdv,tvAnswer1,tvAnswer2,tvAnswer3;
	ImageView ivMenu,ivBack;
	
	int q,c,j;
	/**
	 * Base text size in dip, computed by SetSize from screen height and density and scaled by the
	 * font-size preference; the paddings are derived from it too.
	 */
	float mydp;
	String str,str1,str2;
	/**
	 * Request code passed to startActivityForResult when StartSettings launches Prefs.
	 */
	private static final int PREF_WORK=177;
	
	SharedPreferences prefs;
	
	/**
	 * dark is refreshed from the "dark" preference on every resume and read by SetColor; quiet
	 * mirrors "prefs_quiet" and is set in both onCreate and onResume.
	 */
	boolean dark=false,quiet=false;
	
	/**
	 * prefs_font_size is a percentage read from the "font_size" preference, where 100 means no
	 * scaling; SetSize resets values outside 0..1000 to 100.
	 */
	int i=0,prefs_font_size=100;
	
	Intent answerIntent;
	
	/**
	 * bncolor1 and bncolor2 are the HTML opening and closing tags that replace '[' and ']' in the
	 * message; adv_arg1 is the message, adv_arg2 the link opened by the first answer, adv_arg3 the
	 * id sent in the statistics request.
	 */
	String bncolor1,bncolor2,
	adv_arg1,adv_arg2,adv_arg3;

	@Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        try{
	        // requestWindowFeature must run before setContentView, which is why the window flags
	        // are set before the layout is chosen.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			prefs=PreferenceManager.getDefaultSharedPreferences(this);//устанавливаем настройки
				
			if (prefs.getBoolean("prefs_quiet",false)) quiet=true;
			else quiet=false;
			
			// Both layouts must define every id looked up below, because each lookup is cast
			// straight to a concrete view type.
			if (Landscape()) setContentView(R.layout.adv_land);
	        else setContentView(R.layout.adv_port);
	
	        ll1 = (LinearLayout)findViewById(R.id.LinearLayout1);
	        ll2 = (LinearLayout)findViewById(R.id.LinearLayoutAdv);
	        ll3 = (LinearLayout)findViewById(R.id.LinearLayoutAnswer);
	        
	        trHeader = (TableRow)findViewById(R.id.TableRow1);
			trAdv = (TableRow)findViewById(R.id.TableRow2);
			trAnswers = (TableRow)findViewById(R.id.TableRow4);
	        
	        tvZag = (TextView)findViewById(R.id.TextViewZag);
	        tvAdv = (TextView)findViewById(R.id.TextViewAdv);
			tvAnswer1 = (TextView)findViewById(R.id.TextViewAnswer1);
			tvAnswer2 = (TextView)findViewById(R.id.TextViewAnswer2);
			tvAnswer3 = (TextView)findViewById(R.id.TextViewAnswer3);
	
	        ivMenu = (ImageView)findViewById(R.id.imageMenu);
	        ivBack = (ImageView)findViewById(R.id.imageBack);
			
			ivBack.setOnClickListener(this);
	        tvAnswer1.setOnClickListener(this);
	        tvAnswer1.setClickable(true);
	        tvAnswer1.setLongClickable(true);
	        tvAnswer2.setOnClickListener(this);
	        tvAnswer2.setClickable(true);
	        tvAnswer2.setLongClickable(true);
	        tvAnswer3.setOnClickListener(this);
	        tvAnswer3.setClickable(true);
	        tvAnswer3.setLongClickable(true);
	        ivMenu.setOnClickListener(this);
	        
	        // Sound effects are turned off for every view, so taps on the answers and icons make
	        // no click sound.
	        ll1.setSoundEffectsEnabled(false);
	        ll2.setSoundEffectsEnabled(false);
	        ll3.setSoundEffectsEnabled(false);
	        trHeader.setSoundEffectsEnabled(false);
	        trAdv.setSoundEffectsEnabled(false);
	        trAnswers.setSoundEffectsEnabled(false);
	        tvZag.setSoundEffectsEnabled(false);
	        tvAdv.setSoundEffectsEnabled(false);
	        tvAnswer1.setSoundEffectsEnabled(false);
	        tvAnswer2.setSoundEffectsEnabled(false);
	        tvAnswer3.setSoundEffectsEnabled(false);
	        ivMenu.setSoundEffectsEnabled(false);
	        ivBack.setSoundEffectsEnabled(false);
			
			answerIntent=new Intent();
			//Из предыдущей формы получаем данные
	        Bundle extras = getIntent().getExtras();
	        // Each extra key is the TAG string plus a suffix, so the caller must build its keys
	        // with the same prefix.
	        adv_arg1=extras.getString(getString(R.string.TAG)+"ADV_ARG1");
	        adv_arg2=extras.getString(getString(R.string.TAG)+"ADV_ARG2");
	        adv_arg3=extras.getString(getString(R.string.TAG)+"ADV_ARG3");
        }catch(Exception ex){
        	// Any exception during setup is only logged, and the activity stays open with whatever
        	// fields were assigned before the failure.
        	Log.e(getString(R.string.TAG),"Получено исключение",ex);
        }
    }
	
	@Override
	public void onResume(){
        try{
	        // This runs on every resume, including the return from Prefs, so new color and size
	        // settings take effect without recreating the activity.
	        if (prefs.getBoolean("dark",false)==true){
	    		dark=true;
	    		// getColor returns a packed ARGB int that is written into the tag as a signed
	    		// decimal; for example, 0xFF00FF00 becomes "-16711936".
	    		bncolor1="<font color=\""+getResources().getColor(R.color.GreenNight)+"\"><b>";
	        	bncolor2="</b></font>";
	    	}
	    	else {
	    		dark=false;
	    		bncolor1="<b>";
	    		bncolor2="</b>";
	    	}
	        
	        // Every '[' and ']' is replaced; in day mode "Try [Pro] now" becomes "Try <b>Pro</b>
	        // now" before Html.fromHtml renders it.
	        String message=adv_arg1;
	        message=message.replace("[", bncolor1);
	        message=message.replace("]", bncolor2);
			tvAdv.setText(Html.fromHtml(message));
			SetColor();
			
	        if (prefs.getBoolean("prefs_quiet",false)==true) quiet=true;
			else quiet=false;
	        
	        // A non-numeric "font_size" makes parseInt throw, which jumps to the catch and skips
	        // SetSize for this resume.
	        prefs_font_size=Integer.parseInt(prefs.getString("font_size","100"));
			SetSize();
        }catch(Exception ex){
        	Log.e(getString(R.string.TAG),"Получено исключение",ex);
        }
        // super.onResume sits outside the try, so it runs even when the styling above fails.
        super.onResume();
    }
    
	//Функция показа popup меню
    private void showPopupMenu(View v) {
        // The popup items menu1, menu2 and menu3 map to the same three actions as the options
        // menu: GoodTTS, settings and close.
        PopupMenu popupMenu = new PopupMenu(this, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popuphelp, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
	            switch (item.getItemId()){
	            case R.id.menu1:
	            	StartGoodTTS();
	            	return true;
	            case R.id.menu2:
	            	StartSettings();
	            	return true;
	            case R.id.menu3:
	            	finish();
	            	return true;
	            default:
	            	return false;
	            }
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener(){
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }
    
	//Функция вывода сообщений и Toast
    public void showMessage(String message){
		// Uses the application context and centers the toast on the screen instead of the default
		// bottom position.
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
    
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Used when the menu key is pressed, and on devices before Honeycomb, where onClick calls
		// openOptionsMenu instead of showing the popup.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
		    int id = item.getItemId();
		    switch (id){
		    case R.id.action_goodtts:
		    	StartGoodTTS();
				return true;
		    case R.id.action_settings:
	            StartSettings();
	            return true;
		    case R.id.action_quit:
	            finish();
	            return true;
		    default:
		        break;
		    }
		    return super.onOptionsItemSelected(item);
        }catch(Exception ex){
        	Log.e(getString(R.string.TAG),"Получено исключение",ex);
        	return super.onOptionsItemSelected(item);
        }
	}
	
	//Запуск активити настроек
	void StartSettings(){
		try{
			Intent i=new Intent(this,Prefs.class);
			// PREF_FLAG is passed as the string "2"; Prefs reads it under the same TAG-prefixed
			// key.
			i.putExtra(getString(R.string.TAG)+"PREF_FLAG", "2");
			startActivityForResult(i,PREF_WORK);//запускакм активити настроек
		}catch(Exception ex){
        	Log.e(getString(R.string.TAG),"Получено исключение",ex);
        }
	}
	
	//Запуск активити GoodTTS
	void StartGoodTTS(){
		try{
			Intent i=new Intent(this,GoodTTS.class);
			// GOODTTS_FLAG is passed as the string "0" under the TAG-prefixed key.
			i.putExtra(getString(R.string.TAG)+"GOODTTS_FLAG", "0");
			startActivityForResult(i,GOODTTS_WORK);
		}catch(Exception ex){
        	Log.e(getString(R.string.TAG),"Получено исключение",ex);
        }
	}
	
	//Функция установки цвета элементов в зависимости от настроек
	void SetColor(){
		try{
			// Only the header text color is shared by both branches; every other background and
			// text color comes from the matching Night or Day resource set.
			if (dark){
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
		        tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		        trAdv.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		        trAnswers.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		        tvAdv.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		        ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
		        tvAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		        tvAnswer1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		        tvAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		        tvAnswer2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
		        tvAnswer3.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
		        tvAnswer3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
	        }
	        else {
	        	trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
		        tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
		        trAdv.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		        trAnswers.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		        ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
		        tvAdv.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		        tvAnswer1.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		        tvAnswer1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		        tvAnswer2.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		        tvAnswer2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
		        tvAnswer3.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
		        tvAnswer3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
	        }
		}catch(Exception ex){
        	Log.e(getString(R.string.TAG),"Получено исключение",ex);
        }
	}
	
	//Функция установки размеров шрифтов и кнопок
  	@SuppressWarnings({ "deprecation", "unused" })
	void SetSize(){
      	try{
          	if ((prefs_font_size<0)||(prefs_font_size>1000)) prefs_font_size=100;
          	
	      	Display display=getWindowManager().getDefaultDisplay();
	  		DisplayMetrics metrics=new DisplayMetrics();
	  		display.getMetrics(metrics);
	  		
	  		if (!Landscape()){
	  			// Screen heights other than 800 px (portrait) or 480 px (landscape) get a
	  			// correction subtracted from the factor. Example: 1280 px at 320 dpi gives
	  			// errordelta 0.004, then integer 1280*160/320 = 640, then 640*(0.038-0.004) =
	  			// 21.76.
	  			if (metrics.heightPixels!=800){
	  				float errordelta=metrics.heightPixels/800.0F*0.0025F;
	  				// new BigDecimal(float) takes the exact binary value, and setScale rounds it
	  				// half-up to three decimals, so e1 becomes a value like 0.004 or 0.005.
	  				float e1=new BigDecimal(errordelta).setScale(3,RoundingMode.HALF_UP).floatValue();
	  				// heightPixels*DENSITY_DEFAULT/densityDpi is integer division, so it truncates
	  				// before the float factor applies. At exactly 800 px and 240 dpi it gives 533,
	  				// not 533.33.
	  				mydp=metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi*(0.038F-e1);
	  			}
	  			else mydp=metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi*0.038F;
	  		}
	  		else {
	  			if (metrics.heightPixels!=480){
	  				float errordelta=metrics.heightPixels/480.0F*0.0025F;
	  				float e1=new BigDecimal(errordelta).setScale(3,RoundingMode.HALF_UP).floatValue();
	  				// Landscape example: 960 px at 320 dpi gives e1 = 0.005 and 960*160/320 = 480,
	  				// so mydp = 480*0.048 = 23.04.
	  				mydp=metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi*(0.053F-e1);
	  			}
	  			else mydp=metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi*0.053F;
	  		}
	  		
	  		// mydp is rounded to a whole number before scaling, but not after, so the final text
	  		// size can be fractional. For example, 21.76 becomes 22, and in portrait at 100% it
	  		// ends as 22*0.97 = 21.34.
	  		mydp=new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
	  		mydp=mydp*((float)prefs_font_size/100);
	  		if (!Landscape()) mydp=mydp*(float)0.97;
	  		
	  		int padding;
	  		
	  		// With mydp 21.34 these casts truncate to padding 25, padding1 21, padding_zag 6 and
	  		// txt_zag 19. setPadding takes pixels, so these values are not density-scaled, unlike
	  		// the dip text sizes.
	  		padding=(int) (mydp*1.2F);
	  		int padding1=(int) mydp;
	  		int padding_zag=(int) (mydp*0.3F);
	  		int txt_zag=(int) (mydp*0.9F);
	  		// Answer height is one tenth of the screen height in pixels and is applied only in
	  		// portrait.
	  		int textbutton_height=metrics.heightPixels/10;
	  		
	  		if (Landscape()){
	  			// Landscape pads the icons and message from a dimension resource, and pads the
	  			// answers with padding horizontally and padding1 vertically.
	  			int margin=(int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
				ivBack.setPadding(margin, 0, margin, 0);
				
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,txt_zag);
				tvZag.setPadding(0, padding_zag, 0, padding_zag);
				
				ivMenu.setPadding(margin,0, margin, 0);
				
				tvAdv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAdv.setPadding(margin, margin, margin, 0);
				
				tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAnswer1.setPadding(padding,padding1,padding,padding1);
				
				tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAnswer2.setPadding(padding,padding1,padding,padding1);
				
				tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAnswer3.setPadding(padding,padding1,padding,padding1);
	  		}
	  		else{
	  			// Portrait replaces the computed padding with a dimension resource for the icons
	  			// and message, gives the answers only horizontal padding1, and sets a fixed height
	  			// instead.
	  			padding=(int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				ivBack.setPadding(padding, 0, padding, 0);
				
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,txt_zag);
				tvZag.setPadding(0, padding_zag, 0, padding_zag);
				
				ivMenu.setPadding(padding, 0, padding, 0);
				
				tvAdv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAdv.setPadding(padding, (int)getResources().getDimension(R.dimen.gvPadB), padding, 0);

				tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAnswer1.setPadding(padding1,0,padding1,0);
				tvAnswer1.setHeight(textbutton_height);
				
				tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAnswer2.setPadding(padding1, 0, padding1, 0);
				tvAnswer2.setHeight(textbutton_height);
				
				tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,mydp);
				tvAnswer3.setPadding(padding1,0,padding1,0);
				tvAnswer3.setHeight(textbutton_height);
	  		}
          
      	}catch(Exception ex){
	    Log.e(getString(R.string.TAG),"Получено исключение",ex);
      	}
      }
	
	@Override
    public void onClick(View v) {
		try{
		    switch (v.getId()) {
		    case R.id.imageBack:
		        finish();
				break;
				
		    case R.id.imageMenu:
		    	// PopupMenu needs API level 11 (Honeycomb), so older devices get the options menu
		    	// instead.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    		showPopupMenu(v);
		    	}
		    	else openOptionsMenu();
		    	break;
		    	
		    case R.id.TextViewAnswer1:
		    	// Strips the last extension from the FILE_PROGRESS resource, so "progress.dat"
		    	// becomes "progress". A name with no dot makes substring throw, which is caught
		    	// below, and then neither the request nor the browser starts.
		    	String link=getString(R.string.FILE_PROGRESS).substring(0, getString(R.string.FILE_PROGRESS).lastIndexOf("."));
				String url="https://stats.example/mstt.php?app="+link+"&sdk="+Build.VERSION.SDK_INT+"&id="+adv_arg3+"&key=YOUR_API_KEY";
		    	// The request runs on a background thread, and the browser opens at once without
		    	// waiting for its response.
		    	new MSTT().execute(new String[]{url});
		    	
		    	// adv_arg2 is parsed as a URI and handed to any activity that handles ACTION_VIEW.
		    	Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse(adv_arg2));
				startActivity(browserIntent);
		    	break;
		    	
		    case R.id.TextViewAnswer2:
		    	AlertDialog adb1=new AlertDialog.Builder(this).create();
			    adb1.setTitle(getString(R.string.message4));
			    adb1.setMessage(getString(R.string.message68));
			    // The positive button opens the APP_LINK_NEXT link; the negative button below has
			    // an empty handler, so pressing it just dismisses the dialog.
			    adb1.setButton(getString(R.string.message6),new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {  
				    	Intent browserIntent1 = new Intent("android.intent.action.VIEW",Uri.parse(getString(R.string.APP_LINK_NEXT)));
		    			startActivity(browserIntent1);
				    }
			    });
			    adb1.setButton2(getString(R.string.message7),new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {  
				    }  
	        	});
	        	adb1.show();
		    	break;
		    	
		    case R.id.TextViewAnswer3:
		    	finish();
		    	break;
		    	
		    default:
		        break;
		    }
        }catch(Exception ex){
            Log.e(getString(R.string.TAG),"Получено исключение",ex);
        }
	}
	
	//Функция проверки в каком режиме находится телефон, для выбора дизайна
  	boolean Landscape(){
  		try{
  			// Reads the current configuration on each call, so SetSize and onCreate always see the
  			// orientation at that moment.
  			if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) return true;
  			else return false;
  		}catch(Exception ex){
  	        Log.e(getString(R.string.TAG),"Получено исключение",ex);
  	        return false;
  	    }
  	}
  	
    //Inner Class: загружает ответ по переданному адресу в фоне
    private class MSTT extends AsyncTask<String,Void,String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
        	    URL url = new URL(params[0]);
        	    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        	    try {
        	        // Reads the response body one byte at a time through the buffer, and toString
        	        // decodes it with the platform default charset.
        	        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        	        ByteArrayOutputStream result = new ByteArrayOutputStream();
        	        int b;
        	        while ((b = in.read()) != -1) {
        	            result.write(b);
        	        }
        	        return result.toString();
        	    } finally {
        	        // disconnect runs in finally, so the connection is released on success and on
        	        // a read failure alike.
        	        urlConnection.disconnect();
        	    }
        	} catch (Exception e) {
        	    Log.e("Get Url", "Error in downloading: " + e.toString());
        	}
        	// Returns null after any failure, including a bad URL, no connectivity or an HTTP
        	// error status that makes getInputStream throw.
        	return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
