/*
 * Shows a full-screen list of twelve fixed help sections, and tapping one opens Help with a code
 * from 901 to 912 chosen by its row position. onCreate picks the portrait or landscape layout and
 * wires the header icons. onResume rereads the shared preferences each time the screen comes back,
 * recolours the views, rescales the header text and rebuilds the list with one of four row
 * layouts. The menu icon opens a popup or options menu that starts the settings screen or GoodTTS,
 * or closes the activity. When GoodTTS returns flag 2, the activity is recreated so the whole
 * setup runs again.
 */
package ru.ixrotor.deplus;

import android.annotation.SuppressLint;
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

public class List4 extends Activity implements android.view.View.OnClickListener
{
	/**
	 * Request code for GoodTTS; onActivityResult reacts only to results carrying this code.
	 */
	private final int GOODTTS_WORK = 2175; //ответ от GoodTTS
    /**
     * Holds the last GOODTTS_FLAG string read from a GoodTTS result; only the value 2 triggers a
     * rebuild.
     */
    String goodTtsFlag;
    
    /**
     * These three keys form the from-array of every SimpleAdapter below, which maps them in order
     * to text1, text3 and img.
     */
    private static final String DICKEY = "dicname"; //имя словаря
    private static final String PERCENT = "percent"; //поле процентов
    private static final String ICON = "icon"; //значок рядом с названием списка
    /**
     * Request code sent with the settings screen; onActivityResult does not act on it, so new
     * settings take effect through onResume instead.
     */
    private static final int PREF_WORK = 1517; //настройки программы
    
    LinearLayout ll1;
    LinearLayout ll2;
    TableRow trHeader;
    TextView tvZag; //заголовок активити
    TextView tvTextList1; //текст название списка
    ListView listView; //список словарей
    
    ImageView ivBack; //обычные кнопки
    ImageView ivPlus;
    ImageView ivMenu;
    
    Intent answerIntent;
    /**
     * Rebuilt from scratch in every onResume, so it holds exactly the twelve section rows.
     */
    private ArrayList<HashMap<String, Object>> DicList; //лист для настройки отображения
    SharedPreferences prefs; //настройки, через которые программа взаимодействует с пользователем
    
    int index = 0;
    int count = 0;
    float mydp; //размер шрифта заголовков
    /**
     * Percentage scale for the header text, read in onResume; SetSize resets it to 100 when it
     * falls outside 0..1000.
     */
    int prefs_font_size = 100; //настройки, получаемые при инициализации
    /**
     * Theme flag read in onResume; it drives both SetColor and the choice of row layout.
     */
    boolean dark = false;
    
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		// The title has to be removed before setContentView, otherwise Android throws; any failure
		// in this block is caught below and only logged.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	try
        {
    		// Orientation is read here only to pick the layout; SetSize and onResume query it
    		// again on their own.
    		if (Landscape())
    	    	setContentView(R.layout.list3_dictionaries_land);
        	else
        		setContentView(R.layout.list3_dictionaries_port);
    		
    		ll1 = (LinearLayout)findViewById(R.id.LinearLayout1);
    		ll2 = (LinearLayout)findViewById(R.id.LinearLayout2);
    		trHeader = (TableRow)findViewById(R.id.TableRow1);
    		tvZag = (TextView)findViewById(R.id.TextViewZag);
    		tvTextList1 = (TextView)findViewById(R.id.text1);
    		ivBack = (ImageView)findViewById(R.id.imageBack);
    		ivMenu = (ImageView)findViewById(R.id.imageMenu);
    		ivPlus = (ImageView)findViewById(R.id.imagePlus);
    		// onClick has cases only for Back and Menu, and the Plus icon is hidden below, so its
    		// listener never acts.
    		ivPlus.setOnClickListener(this);
    		ivBack.setOnClickListener(this);
    		ivMenu.setOnClickListener(this);
    		// Click sounds are switched off for every container and icon of this screen.
    		ll1.setSoundEffectsEnabled(false);
    		ll2.setSoundEffectsEnabled(false);
    		trHeader.setSoundEffectsEnabled(false);
    		tvZag.setSoundEffectsEnabled(false);
    		ivMenu.setSoundEffectsEnabled(false);
    		ivPlus.setSoundEffectsEnabled(false);
    		ivBack.setSoundEffectsEnabled(false);
    		
    		listView = (ListView)findViewById(R.id.list3);
    		listView.setSoundEffectsEnabled(false);
    		// GONE removes the Plus icon from the layout entirely, so the header keeps no blank
    		// space for it.
    		ivPlus.setVisibility(View.INVISIBLE);
			ivPlus.setVisibility(View.GONE);
			tvZag.setText(getString(R.string.sectionmessage9));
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
    		// Preferences are read on every resume, so changes made in Prefs or GoodTTS show when
    		// this screen returns to the front.
    		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		// dark ends up true only when the stored "dark" value is true; it is false when the
    		// key is absent.
    		if (prefs.getBoolean("dark", false))
    			dark = (prefs.getBoolean("dark", false));
    		else
    			dark = false;
    		// Colours are applied before sizes; both helpers catch their own exceptions, so a
    		// failure inside them does not stop the list from being built.
    		SetColor();
    		// A stored value that is not a number throws here, skipping the list build; values
    		// outside 0..1000 are reset to 100 in SetSize.
    		prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
    		SetSize();
    		// A new list replaces the old one on each resume, so rows never pile up across visits.
    		DicList = new ArrayList<HashMap<String, Object>>();
    		listView.setLongClickable(true);

    		HashMap<String, Object> m;
    		// Each row stores its section title, an empty percent text and the same icon; the
    		// order of these twelve rows fixes the help code sent on click.
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage901));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage902));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage903));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage904));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage905));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage906));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage907));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage908));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage909));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage910));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage911));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);
    		m = new HashMap<String, Object>();
    		m.put(DICKEY, getString(R.string.sectionmessage912));
    		m.put(PERCENT, "");
    		m.put(ICON, R.drawable.ic_dic1);
    		DicList.add(m);

    		// Four row layouts cover landscape or portrait in the dark or light theme; all of them
    		// bind the same three keys to text1, text3 and img.
    		if (Landscape())
    		{
    			if (dark)
    			{
    				SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
    				R.layout.list3_dictionaries_item_land_dark, new String[] { DICKEY, PERCENT, ICON }, new int[] { R.id.text1, R.id.text3, R.id.img });
    				listView.setAdapter(sAdapter);
    			}//..if...
	    		else
	    		{
	    			SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
	    			R.layout.list3_dictionaries_item_land_light, new String[] { DICKEY, PERCENT, ICON }, new int[] { R.id.text1, R.id.text3, R.id.img });
	    			listView.setAdapter(sAdapter);
	    		}//...else...
    		}//...if...
    		else
    			if (dark)
    			{
    				SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
    				R.layout.list3_dictionaries_item_port_dark, new String[] { DICKEY, PERCENT, ICON }, new int[] { R.id.text1, R.id.text3, R.id.img });
    				listView.setAdapter(sAdapter);
    			}//..if...
	    		else
	    		{
	    			SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
	    			R.layout.list3_dictionaries_item_port_light, new String[] { DICKEY, PERCENT, ICON }, new int[] { R.id.text1, R.id.text3, R.id.img });
	    			listView.setAdapter(sAdapter);
	    		}//...else...

    		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	        // Row position p opens Help with HELP_FLAG set to the string 901+p, so the first row
	        // sends "901" and the twelfth sends "912", matching the sectionmessage order above.
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    	{
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		      {
		    	  Intent intent = new Intent(List4.this, Help.class);
		    	  intent.putExtra(getString(R.string.TAG) + "HELP_FLAG", "" + (901+position));
		    	  List4.this.startActivity(intent);
		      }
	    	});
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
        // super.onResume runs after the try, so it is reached even when building the list fails.
        super.onResume();
    	
    }//...public void onResume()
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only GoodTTS results are handled; other request codes, including the settings one, fall
    	// through with nothing done.
    	if (requestCode == GOODTTS_WORK)
    	{
    		try
			{
	    		// A result without data is logged and ignored.
	    		if (data == null)
	    		{
	    		    Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
	    		    return;
	    		}//...if...
	    		goodTtsFlag = data.getStringExtra(getString(R.string.TAG) + "GOODTTS_FLAG");
	    		// The null and empty checks come first so parseInt only sees a present string; a
	    		// non-numeric flag still throws and is logged by the catch below.
	    		if ((goodTtsFlag != null) && (!goodTtsFlag.isEmpty()) && (Integer.parseInt(goodTtsFlag) == 2))
	    		{
	    			ReCreate();
	    		}//...if...
			}//...try...
			catch(Exception e)
			{
				Log.e(getString(R.string.TAG), "Получено исключение", e);
			}
    	}//...if...
    }//...protected void onActivityResult...

    /**
     * Rebuilds the activity so that onCreate and onResume run again with fresh preferences and
     * layouts.
     */
    void ReCreate()
    {
    	try
        {
    		// From Honeycomb on, the platform recreate call is used; older versions finish and
    		// restart with the same intent instead.
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	    {
    			recreate();
    	    }//...if...
    		else
    			{
    				Intent intent = getIntent();
    	    		// NO_ANIMATION plus the two zero transitions hide both the closing and the
    	    		// opening animation, so the restart looks like a single screen.
    	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	    		finish();	    	     
    	    		overridePendingTransition(0, 0);
    	    		startActivity(intent);
    	    		overridePendingTransition(0, 0);
    			}
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void ReCreate()...
    
    /**
     * Reached only from onClick on Honeycomb and later, where PopupMenu exists; its items match
     * the options menu: GoodTTS, settings and close.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopupMenu(View v)
    {
    	PopupMenu popupMenu = new PopupMenu(this, v);
    	popupMenu.getMenuInflater().inflate(R.menu.popuphelp, popupMenu.getMenu());
    	// Это обработчик нажатий на пункты меню
    	popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    	{
    	@Override
    	public boolean onMenuItemClick(MenuItem item)
    	{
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
    				// Returning false leaves unknown items unhandled by this listener.
    				return false;
    		}
    	}
    	});
    	// Это обработчик закрытия меню
    	popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
    	{
    	@Override
    	public void onDismiss(PopupMenu menu)
    	{
    	}
    	});

    	popupMenu.show();
    }//...private void showPopupMenu...

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.help, menu);
    	// Returning true lets the options menu be shown; onClick opens it directly on versions
    	// before Honeycomb.
    	return true;
    }//...public boolean onCreateOptionsMenu...
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		// If a handler throws, the catch logs it and control reaches the super call after the
		// block.
		try
        {
        	// Handle item selection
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
        return super.onOptionsItemSelected(item);
    }//...public boolean onOptionsItemSelected...
    
    //Открытие настроек программы
    void StartSettings()
    {
    	try
        {
    		// PREF_FLAG "3" makes Prefs load preferences3; changed settings are applied when
    		// onResume runs again after that screen closes.
    		Intent next = new Intent(List4.this, Prefs.class);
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
    		// Started for a result with flag "0", so onActivityResult can read the GOODTTS_FLAG
    		// that comes back.
    		Intent next = new Intent(List4.this, GoodTTS.class);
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
    	// Both branches colour the same five views; the header text uses the same colour resource
    	// in either theme.
    	try
        {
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
    	// Derives the header text size from the screen height in density-independent pixels, then
    	// scales it by prefs_font_size and applies text size and padding to the header.
    	try
        {
    		// Out-of-range values fall back to the default 100 percent instead of being clamped to
    		// the nearest edge.
    		if (prefs_font_size < 0 || prefs_font_size > 1000)
    			prefs_font_size = 100;
    		Display display = getWindowManager().getDefaultDisplay();
	        DisplayMetrics metrics = new DisplayMetrics();
	        display.getMetrics(metrics);
	        // Portrait uses 800 pixels as the reference height with factor 0.038, and landscape
	        // uses 480 with 0.053; any other height lowers the factor by height/reference*0.0025,
	        // rounded to three places.
	        if (Landscape() == false)
	        {
	        	if (metrics.heightPixels != 800)
	        	{
	        		float korrSize = 0;
	        		float otx_scr = (float)metrics.heightPixels/(float)800;
	        		korrSize = otx_scr*0.0025f;
	        		korrSize = new BigDecimal(korrSize).setScale(3, RoundingMode.HALF_UP).floatValue();
	        		// The height in dp is computed with integer division before the cast, so
	        		// fractions are dropped. Example: 1280 px at 320 dpi gives 640 dp; 1280/800 =
	        		// 1.6, correction 0.004, so mydp = 640 * 0.034 = 21.76.
	        		mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*(0.038f-korrSize);
	        	}//...if...
    			else
    				mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*0.038f;
	        }//...if...
	        else
	        {
	        	if (metrics.heightPixels != 480)
	        	{
	        		float korrSize = 0;
	        		float otx_scr = (float)metrics.heightPixels/(float)480;
	        		korrSize = otx_scr*0.0025f;
	        		korrSize = new BigDecimal(korrSize).setScale(3, RoundingMode.HALF_UP).floatValue();
	        		mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*(0.053f-korrSize);
	        	}//...if...
    			else
    				mydp = (float)(metrics.heightPixels*DisplayMetrics.DENSITY_DEFAULT/metrics.densityDpi)*0.053f;
	        }//...else...
	        // Rounded to whole dp before the user scale: 21.76 becomes 22, times 100/100 stays 22,
	        // and portrait then gives 22 * 0.97 = 21.34.
	        mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP).floatValue();
	        mydp = mydp * ((float)(prefs_font_size)/100);
    	    if (Landscape() == false)
        	    mydp = mydp * 0.97f;
    	    // Vertical padding is 30 percent and text size 90 percent of mydp, both truncated:
    	    // 21.34 gives a padding of 6 and a text size of 19 dp.
    	    int mydpINTFULL = (int)(mydp * 0.3f);
    	    int mydpINT = (int)(mydp * 0.9f);
	        if (Landscape() == true)
	        {
	        	// Only the dimension resource for side padding differs between orientations; Back
	        	// gets it on both sides, while Plus and Menu get half of it on their inner side.
	        	int plus = (int)getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
	        	ivBack.setPadding(plus, 0, plus, 0);
		        tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpINT);
		        tvZag.setPadding(0, mydpINTFULL, 0, mydpINTFULL);
		        ivPlus.setPadding(plus, 0, plus/2, 0);
		        ivMenu.setPadding(plus/2, 0, plus, 0);
	        }//...if...
	        else
	        {
	        	int plus = (int)getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
	        	ivBack.setPadding(plus, 0, plus, 0);
		        tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpINT);
		        tvZag.setPadding(0, mydpINTFULL, 0, mydpINTFULL);
		        ivPlus.setPadding(plus, 0, plus/2, 0);
		        ivMenu.setPadding(plus/2, 0, plus, 0);
	        }//...else...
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
    		// Only Back and Menu have cases; any other view id, including Plus, does nothing.
    		switch (id)
    		{
    			case R.id.imageBack:
    				finish();
    				break;
    			case R.id.imageMenu:
    				// PopupMenu needs Honeycomb; older versions open the options menu instead.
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
    	// Returns true only for the landscape configuration; any other orientation, or an
    	// exception, gives false.
    	try
        {
    		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			return true;
    		}//...if...
    		else
    		{
    			return false;
    		}
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    	return false;
	}//...boolean Landscape()...
    
    //Метод, открывающий поясняющую активити, стартует Help
    void StartHelp()
    {
    	try
        {
    		// Opens Help with HELP_FLAG "99", outside the 901..912 range the list uses, and
    		// expects no result.
    		Intent next = new Intent(List4.this,Help.class);
        	next.putExtra(getString(R.string.TAG) + "HELP_FLAG", "99");
        	startActivity(next);
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//...void StartHelp()...
    
}//...public class List4 extends Activity implements android.view.View.OnClickListener...
