/*
 * Shows a full-screen list of two games under a header with back and menu buttons, and starts the
 * chosen game's activity when a row is tapped. onCreate only inflates the layout for the current
 * orientation and looks up the views. onResume reads the "dark" and "font_size" preferences,
 * colours and sizes the header through SetColor and SetSize, then fills the list through a
 * SimpleAdapter. The menu button opens a popup or the options menu, and both lead to the settings
 * screen, GoodTTS or closing the activity.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Список игр: строка 0 открывает GameArithmetica, строка 1 — GameBasis.
 * Оформление и список перестраиваются в каждом onResume, чтобы изменения из Prefs были видны.
 */
public class List3 extends Activity implements android.view.View.OnClickListener
{
	/**
	 * Request code for the GoodTTS activity; onActivityResult compares against it before reading
	 * the returned flag.
	 */
	private final int GOODTTS_WORK = 2178; //ответ от GoodTTS
    String goodTtsFlag;
    
    /**
     * DICKEY and ICON are the map keys SimpleAdapter binds, in that order, to R.id.text1 and
     * R.id.img.
     */
    private static final String DICKEY = "dicname"; //название игры
    private static final String ICON = "icon"; //значок рядом с названием
    /**
     * Request code used when opening Prefs; onActivityResult has no branch for it.
     */
    private static final int PREF_WORK = 1518; //настройки программы
    
    LinearLayout ll1;
    LinearLayout ll2;
    TableRow trHeader;
    TextView tvZag; //заголовок активити
    ListView listView; //список игр
    
    ImageView ivBack; //обычные кнопки
    ImageView ivMenu;
    
    /**
     * Replaced by a new list on every onResume, so rows never accumulate across resumes.
     */
    private ArrayList<HashMap<String, Object>> DicList; //лист для настройки отображения
    SharedPreferences prefs;
    
    /**
     * Header size in dp computed by SetSize; the header text gets 90% of it and each vertical
     * padding 30%.
     */
    float mydp; //размер шрифта заголовков
    /**
     * Percentage scale for the header size; SetSize resets values below 0 or above 1000 to 100.
     */
    int prefs_font_size = 100; //настройки, получаемые при инициализации
    boolean dark = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	try
        {
    		// Both layouts must define every view id looked up below, or the casts and listener
    		// calls fail and the exception is only logged.
    		if (Landscape())
    	    	setContentView(R.layout.list2_dictionaries_land);
        	else
        		setContentView(R.layout.list2_dictionaries_port);
    		
    		ll1 = (LinearLayout)findViewById(R.id.LinearLayout1);
    		ll2 = (LinearLayout)findViewById(R.id.LinearLayout2);
    		trHeader = (TableRow)findViewById(R.id.TableRow1);
    		tvZag = (TextView)findViewById(R.id.TextViewZag);
    		ivBack = (ImageView)findViewById(R.id.imageBack);
    		ivMenu = (ImageView)findViewById(R.id.imageMenu);
    		ivBack.setOnClickListener(this);
    		ivMenu.setOnClickListener(this);
    		ll1.setSoundEffectsEnabled(false);
    		ll2.setSoundEffectsEnabled(false);
    		trHeader.setSoundEffectsEnabled(false);
    		tvZag.setSoundEffectsEnabled(false);
    		ivMenu.setSoundEffectsEnabled(false);
    		ivBack.setSoundEffectsEnabled(false);
    		
    		listView = (ListView)findViewById(R.id.list2);
    		listView.setSoundEffectsEnabled(false);
			tvZag.setText(getString(R.string.sectionmessage8));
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
    		// SetColor runs before the font size is parsed, so colours are still applied when
    		// "font_size" holds a non-numeric string; parseInt then throws, the exception is
    		// logged and the list is not rebuilt on this resume.
    		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		dark = prefs.getBoolean("dark", false);
    		SetColor();
    		prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
    		SetSize();
    		// Row order must match the click handler: 0 GameArithmetica, 1 GameBasis.
    		DicList = new ArrayList<HashMap<String, Object>>();

    		HashMap<String, Object> m;
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage85));
    		m.put(ICON, R.drawable.ic_games);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage87));
    		m.put(ICON, R.drawable.ic_games);
    		DicList.add(m);

    		// Four row layouts: orientation times theme. All contain text1 and img.
    		int row;
    		if (Landscape())
    		{
    			if (dark)
    				row = R.layout.list2_dictionaries_item_land_dark;
	    		else
	    			row = R.layout.list2_dictionaries_item_land_light;
    		}//...if...
    		else
    		{
    			if (dark)
    				row = R.layout.list2_dictionaries_item_port_dark;
	    		else
	    			row = R.layout.list2_dictionaries_item_port_light;
    		}//...else...
    		// SimpleAdapter puts the DICKEY string into text1 and uses the Integer drawable id
    		// under ICON as the image resource for img.
    		SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
    			row, new String[] { DICKEY, ICON }, new int[] { R.id.text1, R.id.img });
    		listView.setAdapter(sAdapter);

	        // The listener is replaced on each resume. Every position other than 0 opens
	        // GameBasis, so a third row added above without changing this check would also open
	        // GameBasis.
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    	{
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		      {
		    	  Intent intent;
		    	  if (position == 0)
		    		  intent = new Intent(List3.this, GameArithmetica.class);
		    	  else
		    		  intent = new Intent(List3.this, GameBasis.class);
		    	  List3.this.startActivity(intent);
		      }
	    	});
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
        // Runs after the try block whether or not building the list succeeded, because the
        // framework requires super.onResume to be called.
        super.onResume();
    	
    }//...public void onResume()
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a GoodTTS result carrying flag "2" rebuilds the activity.
    	if (requestCode == GOODTTS_WORK)
    	{
    		try
			{
	    		// A result can arrive with no intent; there is then no flag to read, so nothing
	    		// happens.
	    		if (data == null)
	    		{
	    		    Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
	    		    return;
	    		}//...if...
	    		// The key is the TAG string plus "GOODTTS_FLAG", the same key StartGoodTTS sends
	    		// with "0".
	    		goodTtsFlag = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");
	    		// Null or empty flags are skipped before parsing; a non-numeric flag throws
	    		// NumberFormatException, which is logged. For example "2" recreates the activity,
	    		// while "0" leaves it as is.
	    		if ((goodTtsFlag != null) && (!goodTtsFlag.isEmpty()) && (Integer.parseInt(goodTtsFlag) == 2))
	    		{
	    			// recreate runs onCreate and onResume again, so the layout, colours, sizes and
	    			// list are all rebuilt.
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
     * PopupMenu needs API level 11; onClick only calls this method when SDK_INT is at least
     * HONEYCOMB.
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
    		// Returning false for an unknown id leaves the click unhandled by this listener.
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
        // Reached only when the switch threw, since every case above returns.
        return super.onOptionsItemSelected(item);
    }//...public boolean onOptionsItemSelected...
    
    //Открытие настроек программы
    void StartSettings()
    {
    	try
        {
    		Intent next = new Intent(List3.this, Prefs.class);
        	// The extra key is prefixed with the TAG string, like the GoodTTS flag.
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
    		Intent next = new Intent(List3.this, GoodTTS.class);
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
    		// Only the background colours differ between themes; the header text colour is the
    		// same resource in both branches.
    		if (dark)
        	{
        		ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
        		ll2.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
        		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
        		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
                listView.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
            }//...if...
        	else
        	{
        		ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
        		ll2.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
        		trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
        		tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
                listView.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
        	}//...else...
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void SetColor()...

    //Функция для установки размера заголовков
    void SetSize()
    {
    	try
        {
    		// Guards the multiplication below against a stored percentage far outside the usual
    		// range.
    		if (prefs_font_size < 0 || prefs_font_size > 1000)
    			prefs_font_size = 100;
    		Display display = getWindowManager().getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics);
	        // The screen height in dp is computed with integer arithmetic before the cast, so
	        // fractions are dropped. Example: portrait, heightPixels 1920 and densityDpi 480 give
	        // 1920*160/480 = 640; korrSize = 1920/800*0.0025 = 0.006; mydp = 640*(0.038-0.006) =
	        // 20.48.
	        if (Landscape() == false)
	        {
	        	if (metrics.heightPixels != 800)
	        	{
	        		// The correction grows with the pixel height relative to the 800-pixel
	        		// reference and is subtracted from the base factor.
	        		float korrSize = (float)metrics.heightPixels/(float)800*0.0025f;
	        		korrSize = new BigDecimal(korrSize).setScale(3, RoundingMode.HALF_UP).floatValue();
	        		mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*(0.038f-korrSize);
	        	}//...if...
    			else
    				mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*0.038f;
	        }//...if...
	        else
	        {
	        	// Landscape uses a 480-pixel reference height and a larger base factor of 0.053,
	        	// because the height is then the shorter side.
	        	if (metrics.heightPixels != 480)
	        	{
	        		float korrSize = (float)metrics.heightPixels/(float)480*0.0025f;
	        		korrSize = new BigDecimal(korrSize).setScale(3, RoundingMode.HALF_UP).floatValue();
	        		mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*(0.053f-korrSize);
	        	}//...if...
    			else
    				mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*0.053f;
	        }//...else...
	        // Rounded to a whole dp before the user scale is applied. In the example, 20.48
	        // becomes 20, stays 20 at 100%, and becomes 19.4 after the portrait factor below.
	        mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
	        mydp = mydp * ((float)(prefs_font_size)/100);
    	    if (Landscape() == false)
        	    mydp = mydp * 0.97f;
    	    // Truncating casts: in the example, 19.4 gives padding (int)5.82 = 5 and text size
    	    // (int)17.46 = 17.
    	    int mydpINTFULL = (int)(mydp * 0.3f);
    	    int mydpINT = (int)(mydp * 0.9f);
    	    int plus;
	        // getDimension returns pixels, and the cast truncates them to whole pixels for the
	        // horizontal padding of both buttons.
	        if (Landscape() == true)
	        	plus = (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
	        else
	        	plus = (int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
	        ivBack.setPadding(plus, 0, plus, 0);
	        // Text size is set in dip units, so it scales with screen density like the dp height
	        // above.
	        tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpINT);
	        tvZag.setPadding(0, mydpINTFULL, 0, mydpINTFULL);
	        ivMenu.setPadding(plus, 0, plus, 0);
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
    				// Devices below HONEYCOMB fall back to the options menu inflated from
    				// R.menu.help.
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
    		// Any orientation other than landscape, including portrait, square and undefined,
    		// yields false, so portrait layouts and factors are used for it.
    		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    	return false;
	}//...boolean Landscape()...
    
}//...public class List3 extends Activity implements android.view.View.OnClickListener...
