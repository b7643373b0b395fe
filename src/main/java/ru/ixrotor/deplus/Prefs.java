/*
 * Shows one of several preference screens chosen by the PREF_FLAG string extra, themed dark or
 * light from the stored "dark" value. Clicking the "dark" entry rebuilds the activity so the new
 * theme applies, and clicking "customPref" closes the screen. Nested preference screens get a copy
 * of this window's background so their dialogs match it.
 */
package ru.ixrotor.deplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager;

public class Prefs extends PreferenceActivity
{
    SharedPreferences prefs; //настройки программы
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // The superclass opens nested screens first, so the dialog exists before its background is
        // set; the background is copied through its ConstantState so the dialog gets its own
        // drawable, and the method returns false whatever the superclass returned.
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // Диалогу вложенного экрана задаём фон текущего окна
        if (preference != null)
            if (preference instanceof PreferenceScreen)
                if (((PreferenceScreen)preference).getDialog() != null)
                	((PreferenceScreen)preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
     
        return false;
    }//..onPreferenceTreeClick..
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The theme must be set before super.onCreate, since the views created there use it; the
    	// stored "dark" value picks Theme_Black or Theme_Light.
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if (prefs.getBoolean("dark", false))
    		this.setTheme(android.R.style.Theme_Black);
    	else
    		this.setTheme(android.R.style.Theme_Light);
    	super.onCreate(savedInstanceState);
    	try
        {
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		// A missing or non-numeric PREF_FLAG throws and is logged, leaving the screen with no
    		// preferences loaded.
    		int flag = Integer.parseInt(getIntent().getExtras().getString(getString(R.string.TAG) + "PREF_FLAG"));
    		// Each known flag loads its matching XML, and any other number falls back to
    		// preferences1; List4 sends 3.
    		switch (flag)
    		{
    			case 1:
    				addPreferencesFromResource(R.xml.preferences1);
    				break;
    			case 2:
    				addPreferencesFromResource(R.xml.preferences2);
    				break;
    			case 21:
    				addPreferencesFromResource(R.xml.preferences21);
    				break;
    			case 22:
    				addPreferencesFromResource(R.xml.preferences22);
    				break;
    			case 23:
    				addPreferencesFromResource(R.xml.preferences23);
    				break;
    			case 3:
    				addPreferencesFromResource(R.xml.preferences3);
    				break;
    			case 4:
    				addPreferencesFromResource(R.xml.preferences4);
    				break;
    			case 41:
    				addPreferencesFromResource(R.xml.preferences41);
    				break;
    			case 5:
    				addPreferencesFromResource(R.xml.preferences5);
    				break;
    			default:
    				addPreferencesFromResource(R.xml.preferences1);
    				break;
    		}//...switch...
    		// Every loaded XML needs both the "dark" and "customPref" keys; if "dark" is missing,
    		// the null result throws and the customPref listener is never set.
    		Preference button = findPreference("dark");
    		button.setOnPreferenceClickListener(new OnPreferenceClickListener()
        	{
        		public boolean onPreferenceClick(Preference preference)
        		{
        			// Recreating runs onCreate again, which reapplies the theme from the changed
        			// "dark" value.
        			ReCreate();
        			return true;
        		}
        	});
    		button = findPreference("customPref");
    		button.setOnPreferenceClickListener(new OnPreferenceClickListener()
        	{
        		public boolean onPreferenceClick(Preference preference)
        		{
        			// Closing returns to the caller; for List4, its onResume then rereads the
        			// stored preferences.
        			finish();
        			return true;
        		}
        	});
        }//...try...
        catch(Exception e)
		{
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
    }//..protected void onCreate..
    
    //Функция ландшафтности/портретности
    boolean Landscape()
	{
    	// True only for the landscape configuration; any exception gives false.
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
    
    //Пересоздание активити
    void ReCreate()
    {
    	try
        {
    		// From Honeycomb on, recreate is used; older versions finish and restart the same
    		// intent with both animations suppressed.
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	    {
    			recreate();
    	    }//...if...
    		else
    			{
    				Intent intent = getIntent();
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
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }//...protected void onPause...
}//..public class Prefs extends PreferenceActivity...
