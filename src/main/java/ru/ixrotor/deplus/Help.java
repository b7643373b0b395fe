/*
 * Shows one raw text resource, chosen by the HELP_FLAG string extra, with a back button and a
 * menu. Colors and sizes come from the "dark" and "font_size" preferences. onCreate reads and sets
 * the text once. onResume reapplies colors and sizes on every return, so changes made in Prefs
 * show as soon as the screen comes back. The menu, a popup or the options menu depending on the
 * API level, starts Prefs or GoodTTS for a result. A GoodTTS result whose flag is "2" recreates
 * the screen. Most methods catch and log their exceptions, so a failure leaves the screen partly
 * set up instead of closing it.
 */
package ru.ixrotor.deplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.TableRow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Справка: показывает текст из res/raw по флагу HELP_FLAG, который передаёт вызвавший экран
 * ("0" главное меню, "1".."7" тренажёры, "111", "112" карточки, "85", "87" игры, "99" список
 * словарей, "901".."912" темы теории).
 */
public class Help extends Activity implements android.view.View.OnClickListener
{
	/**
	 * Request code that lets onActivityResult recognise the GoodTTS answer.
	 */
	private final int GOODTTS_WORK = 2177; //ответ от GoodTTS
    /**
     * Request code that StartSettings passes when it opens Prefs.
     */
    private static final int PREF_WORK = 1519; //настройки программы
    String goodTtsFlag;
    String helpFlag;
    
    LinearLayout ll1;
    TableRow trHeader;
    TextView tvZag; //заголовок активити
    TextView tvHelp; //текст справки
    
    ImageView ivBack; //обычные кнопки
    ImageView ivMenu;
    
    SharedPreferences prefs;
    
    /**
     * Base text size in dip, recomputed by SetSize from the screen metrics and prefs_font_size.
     */
    float mydp; //размер шрифта заголовков
    /**
     * Percentage scale for all text. SetSize replaces values outside 0..1000 with 100.
     */
    int prefs_font_size = 100; //настройки, получаемые при инициализации
    boolean dark = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this runs before the layout
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	try
        {
    		setContentView(R.layout.help);
    		
    		ll1 = (LinearLayout)findViewById(R.id.LinearLayout1);
    		trHeader = (TableRow)findViewById(R.id.TableRow1);
    		tvZag = (TextView)findViewById(R.id.TextViewZag);
    		tvHelp = (TextView)findViewById(R.id.TextViewHelp);
    		ivBack = (ImageView)findViewById(R.id.imageBack);
    		ivMenu = (ImageView)findViewById(R.id.imageMenu);
    		ivBack.setOnClickListener(this);
    		ivMenu.setOnClickListener(this);
    		// Click sounds are turned off on the header views.
    		ll1.setSoundEffectsEnabled(false);
    		trHeader.setSoundEffectsEnabled(false);
    		tvZag.setSoundEffectsEnabled(false);
    		ivMenu.setSoundEffectsEnabled(false);
    		ivBack.setSoundEffectsEnabled(false);
    		
    		// The extra's key is the TAG string followed by "HELP_FLAG", the same way callers
    		// build it. LearnWords, for example, sends "111" while a word card is shown and "1"
    		// otherwise.
    		helpFlag = getIntent().getStringExtra(getString(R.string.TAG) + "HELP_FLAG");
    		// A missing or non-numeric flag makes Integer.parseInt throw. The catch below then
    		// logs it, and the text view keeps whatever the layout gives it.
    		tvHelp.setText(ReadHelp(HelpText(helpFlag)));
        }//...try...
        catch(Exception e)
        {
        	Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }//...public void onCreate...

    @Override
    public void onResume()
    {
    	try
        {
    		// Preferences are read again on every resume, so a theme or size changed in Prefs
    		// applies when this screen returns.
    		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		dark = prefs.getBoolean("dark", false);
    		SetColor();
    		// font_size is stored as a string. A non-number throws here, and SetSize is skipped
    		// for this resume.
    		prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
    		SetSize();
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    	super.onResume();
    }//...public void onResume()
    
    //Текст справки для флага
    int HelpText(String flag)
    {
    	// Numbers not listed fall to help0. That covers "0" from the main menu and any unknown
    	// value such as "8".
    	switch (Integer.parseInt(flag))
    	{
    		case 1: return R.raw.help1;
    		case 2: return R.raw.help2;
    		case 3: return R.raw.help3;
    		case 4: return R.raw.help4;
    		case 5: return R.raw.help5;
    		case 6: return R.raw.help6;
    		case 7: return R.raw.help7;
    		case 85: return R.raw.help85;
    		case 87: return R.raw.help87;
    		case 99: return R.raw.help99;
    		case 111: return R.raw.help111;
    		case 112: return R.raw.help112;
    		case 901: return R.raw.theory1;
    		case 902: return R.raw.theory2;
    		case 903: return R.raw.theory3;
    		case 904: return R.raw.theory4;
    		case 905: return R.raw.theory5;
    		case 906: return R.raw.theory6;
    		case 907: return R.raw.theory7;
    		case 908: return R.raw.theory8;
    		case 909: return R.raw.theory9;
    		case 910: return R.raw.theory10;
    		case 911: return R.raw.theory11;
    		case 912: return R.raw.theory12;
    		default: return R.raw.help0;
    	}
    }//...int HelpText...
    
    //Чтение текста из res/raw (UTF-8)
    String ReadHelp(int id) throws Exception
    {
    	// The whole resource is collected as bytes before decoding. Decoding chunk by chunk could
    	// split a multibyte UTF-8 character at a 1024-byte boundary.
    	InputStream is = getResources().openRawResource(id);
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	byte[] buf = new byte[1024];
    	int n;
    	while ((n = is.read(buf)) != -1)
    		baos.write(buf, 0, n);
    	is.close();
    	// All bytes are decoded in one step as UTF-8, so Cyrillic text comes out whole.
    	return baos.toString("UTF-8");
    }//...String ReadHelp...
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a GoodTTS result carrying flag "2" rebuilds the activity.
    	if (requestCode == GOODTTS_WORK)
    	{
    		try
			{
	    		// data is null when the started screen closes without putting an intent into its
	    		// result.
	    		if (data == null)
	    		{
	    		    Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
	    		    return;
	    		}//...if...
	    		goodTtsFlag = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");
	    		// The null and empty checks come first, because Integer.parseInt throws on either.
	    		if ((goodTtsFlag != null) && (!goodTtsFlag.isEmpty()) && (Integer.parseInt(goodTtsFlag) == 2))
	    		{
	    			// recreate runs onCreate and onResume again, reloading the text and reapplying
	    			// colors and sizes.
	    			recreate();
	    		}//...if...
			}//...try...
			catch(Exception e)
			{
				Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
    	}//...if...
    }//...protected void onActivityResult...

    /**
     * onClick calls this only on Honeycomb and later, where PopupMenu exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopupMenu(View v)
    {
    	PopupMenu popupMenu = new PopupMenu(this, v);
    	popupMenu.getMenuInflater().inflate(R.menu.popuphelp, popupMenu.getMenu());
    	popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    	{
    	@Override
    	public boolean onMenuItemClick(MenuItem item)
    	{
    		// The popup items lead to the same actions as the options menu: GoodTTS, settings, and
    		// closing the screen.
    		switch (item.getItemId())
    		{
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
    	popupMenu.show();
    }//...private void showPopupMenu...

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	// The options menu is the fallback that onClick opens on devices older than Honeycomb.
    	getMenuInflater().inflate(R.menu.help, menu);
    	return true;
    }//...public boolean onCreateOptionsMenu...
    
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
        		case R.id.action_goodtts:
        			StartGoodTTS();
        			return true;
        		case R.id.action_quit:
        			finish();
        			return true;
        		default:
        	        return super.onOptionsItemSelected(item);
        	}//...switch...
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
        // Reached only when a handler above threw, so the item still goes to the default handling.
        return super.onOptionsItemSelected(item);
    }//...public boolean onOptionsItemSelected...
    
    //Открытие настроек программы
    void StartSettings()
    {
    	try
        {
    		Intent next = new Intent(Help.this, Prefs.class);
        	// PREF_FLAG tells Prefs which screen opened it. Help sends "3", while LearnWords sends
        	// "1".
        	next.putExtra(getString(R.string.TAG) + "PREF_FLAG", "3");
        	startActivityForResult(next, PREF_WORK);
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void StartSettings()...
    
    //Запуск GoodTTS
    void StartGoodTTS()
    {
    	try
        {
    		Intent next = new Intent(Help.this, GoodTTS.class);
        	// GOODTTS_FLAG "0" goes out. An answer of "2" coming back makes onActivityResult
        	// recreate this screen.
        	next.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
        	startActivityForResult(next, GOODTTS_WORK);
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void StartGoodTTS()...

    //Установим цветовую гамму
    void SetColor()
    {
    	try
        {
    		if (dark)
        	{
        		ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
        		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
        		// The header text color is the same resource in both themes. Only the backgrounds
        		// and the body text change.
        		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
        		tvHelp.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
            }//...if...
        	else
        	{
        		ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
        		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
        		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
        		tvHelp.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
        	}//...else...
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void SetColor()...

    //Функция для установки размера заголовков и текста
    void SetSize()
    {
    	try
        {
    		// Out-of-range percentages, such as a negative or an oversized font_size, reset to 100
    		// before any scaling.
    		if (prefs_font_size < 0 || prefs_font_size > 1000)
    			prefs_font_size = 100;
    		Display display = getWindowManager().getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics);
	        if (Landscape() == false)
	        {
	        	if (metrics.heightPixels != 800)
	        	{
	        		// The correction grows with screen height above the reference height. For
	        		// example, in portrait with heightPixels 1280 it is 1280/800*0.0025 = 0.004.
	        		float korrSize = (float)metrics.heightPixels/(float)800*0.0025f;
	        		// BigDecimal rounds the correction to three decimals, so 0.00375 becomes
	        		// 0.004.
	        		korrSize = new BigDecimal(korrSize).setScale(3, RoundingMode.HALF_UP).floatValue();
	        		// heightPixels*160/densityDpi is integer division before the float cast,
	        		// giving the height in dp rounded down. For example, 1280*160/320 = 640 and
	        		// 640*(0.038-0.004) = 21.76.
	        		mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*(0.038f-korrSize);
	        	}//...if...
    			else
    				mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*0.038f;
	        }//...if...
	        else
	        {
	        	if (metrics.heightPixels != 480)
	        	{
	        		float korrSize = (float)metrics.heightPixels/(float)480*0.0025f;
	        		korrSize = new BigDecimal(korrSize).setScale(3, RoundingMode.HALF_UP).floatValue();
	        		mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*(0.053f-korrSize);
	        	}//...if...
    			else
    				mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*0.053f;
	        }//...else...
	        // mydp is rounded to a whole dip before the font scale, so 21.76 becomes 22.
	        mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
	        // font_size 150 multiplies by 1.5. The default of 100 leaves 22 unchanged.
	        mydp = mydp * ((float)(prefs_font_size)/100);
    	    // Portrait text is reduced a further 3%, so 22 becomes 21.34.
    	    if (Landscape() == false)
        	    mydp = mydp * 0.97f;
    	    // Padding takes 30% and text takes 90% of mydp, truncated to int. With 21.34 that
    	    // gives 6 and 19.
    	    int mydpINTFULL = (int)(mydp * 0.3f);
    	    int mydpINT = (int)(mydp * 0.9f);
    	    int plus;
	        // getDimension returns pixels, so the side padding follows the dimension resource for
	        // the current orientation rather than mydp.
	        if (Landscape() == true)
	        	plus = (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
	        else
	        	plus = (int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
	        ivBack.setPadding(plus, 0, plus, 0);
	        // The text size is set in dip units, so the value from the dp-based formula scales
	        // with density.
	        tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpINT);
	        tvZag.setPadding(0, mydpINTFULL, 0, mydpINTFULL);
	        ivMenu.setPadding(plus, 0, plus, 0);
	        tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpINT);
	        tvHelp.setPadding(plus, plus, plus, plus);
        }//...try...
    	catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void SetSize()...
    
    @Override
	public void onClick(View v)
    {
    	try
        {
    		int id = v.getId();
    		switch (id)
    		{
    			case R.id.imageBack:
    				finish();
    				break;
    			case R.id.imageMenu:
    				// PopupMenu exists only from Honeycomb on. Older devices get the options menu
    				// instead.
    				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    					showPopupMenu(v);
			        else
			        	openOptionsMenu();
	            break;
    		}//...switch...
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...public void onClick(View v)...
    
    //Функция для определения ландшафтности или портретности ориентации экрана
    boolean Landscape()
	{
    	try
        {
    		// If reading the configuration fails, the catch returns false, so SetSize uses the
    		// portrait values.
    		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    	return false;
	}//...boolean Landscape()...
    
}//...public class Help extends Activity implements android.view.View.OnClickListener...
