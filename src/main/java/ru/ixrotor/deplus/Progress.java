/*
 * Shows a screen with three actions over saved progress data: exporting it to one file, importing
 * a file, and restoring from a local copy, plus a back button and a menu that opens settings,
 * opens GoodTTS or quits. Export reads the seven private files dl1.xml to dl7.xml and joins them
 * with a PMARK line after each. The result goes either to a storage-access document, finished in
 * onActivityResult, or straight to external storage on older devices. Import and restore apply no
 * data here; they finish with a result whose TAG+"ARG_PROGRESS" extra holds one of the markers
 * [!path!], [!buffer!] or [!copy!]. onResume re-reads the theme and font preferences into fields
 * that SetColor, SetSize and RippleTask share, and most methods wrap their work in a try/catch
 * that only logs.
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
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Activity that is also the click listener for every tappable view it binds, so onClick tells the
 * taps apart only by view id.
 */
public class Progress extends Activity implements OnClickListener {

    /**
     * Default shared preferences, bound in onCreate and read on every onResume; if onCreate threw
     * before assigning it, onResume throws too and only logs.
     */
    SharedPreferences prefs;

    /**
     * Views bound in onCreate from whichever layout matches the orientation; both layouts need
     * every id used here, because findViewById returns null for a missing one and its first use
     * then throws.
     */
    TextView tvZag;
    TextView tvAnswer1;
    TextView tvAnswer2;
    TextView tvAnswer3;
    TableRow trHeader;
    TableRow trQuote;
    LinearLayout ll1;
    ImageView ivBack;
    ImageView ivMenu;

    /**
     * Request codes for startActivityForResult; they must stay distinct, since onActivityResult
     * tells the results apart only by these numbers.
     */
    private final int GOODTTS_WORK = 2177;
    /**
     * No branch of onActivityResult checks PREF_WORK; changed settings take effect through
     * onResume, which runs again when the settings screen returns.
     */
    private static final int PREF_WORK = 278;
    private final int SAVEFILE_WORK = 2175;
    private final int LOADFILE_WORK = 2176;

    /**
     * Answer text size in dip, recomputed by SetSize on each resume; its truncated integer part is
     * also used as padding in pixels.
     */
    float mydp;
    /**
     * Set from the "dark" preference in onResume; SetColor and RippleTask both read it to choose
     * night or day colors, so a tap flash restores the matching background.
     */
    boolean dark = false;
    /**
     * Percentage scale for text, parsed from font_size or font_size_land; SetSize replaces values
     * outside 0 to 1000 with 100.
     */
    int prefs_font_size = 100;
    /**
     * Result intent created once in onCreate; the import and restore paths put the ARG_PROGRESS
     * extra on it before setResult and finish.
     */
    Intent answerIntent;

    RippleTask rippletask;
    /**
     * Which answer row, 1 to 3, RippleTask should highlight, with 0 meaning none; it is set just
     * before each task starts and reset to 0 when the task ends.
     */
    int ripple = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // The title feature and fullscreen flags are requested before setContentView, as the
        // platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is chosen once here by orientation, so a rotation that recreates the activity
        // loads the other layout.
        if (Landscape()) {
            setContentView(R.layout.progress_land);
        } else {
            setContentView(R.layout.progress_port);
        }

        // Binding and listener setup share one try: a missing view stops everything after it,
        // leaving later views without listeners, and the error is only logged.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);

            tvZag = (TextView) findViewById(R.id.TextViewZag);
            tvAnswer1 = (TextView) findViewById(R.id.TextViewAnswer1);
            tvAnswer2 = (TextView) findViewById(R.id.TextViewAnswer2);
            tvAnswer3 = (TextView) findViewById(R.id.TextViewAnswer3);
            trHeader = (TableRow) findViewById(R.id.TableRow1);
            trQuote = (TableRow) findViewById(R.id.TableRow2);

            ivBack = (ImageView) findViewById(R.id.imageBack);
            ivMenu = (ImageView) findViewById(R.id.imageMenu);

            tvZag.setOnClickListener(this);
            tvAnswer1.setOnClickListener(this);
            tvAnswer2.setOnClickListener(this);
            tvAnswer3.setOnClickListener(this);
            trHeader.setOnClickListener(this);
            trQuote.setOnClickListener(this);

            ivBack.setOnClickListener(this);
            ivMenu.setOnClickListener(this);

            // Click sounds are turned off on every bound view, including the container ll1, which
            // has no click listener.
            ll1.setSoundEffectsEnabled(false);
            trHeader.setSoundEffectsEnabled(false);
            trQuote.setSoundEffectsEnabled(false);
            tvZag.setSoundEffectsEnabled(false);
            tvAnswer1.setSoundEffectsEnabled(false);
            tvAnswer2.setSoundEffectsEnabled(false);
            tvAnswer3.setSoundEffectsEnabled(false);
            ivMenu.setSoundEffectsEnabled(false);
            ivBack.setSoundEffectsEnabled(false);

            answerIntent = new Intent();

        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }

    }

    @Override
    public void onResume() {

        try {
            if (prefs.getBoolean("dark", false)) {
                dark = true;
            } else {
                dark = false;
            }
            SetColor();
            SetSound();
            // Portrait and landscape keep separate font-scale keys, both defaulting to "100".
            if (Landscape()) {
                prefs_font_size = Integer.parseInt(prefs.getString(
                        "font_size_land", "100"));
            } else {
                prefs_font_size = Integer.parseInt(prefs.getString("font_size",
                        "100"));
            }
            SetSize();
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }

        super .onResume();
    }

    /**
     * Anchors a PopupMenu built from the popuphelp resource to the tapped menu icon; its three
     * items run the same actions as the options menu handled in onOptionsItemSelected, and unknown
     * ids return false so the platform may handle them.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater inf = popupMenu.getMenuInflater();
        inf.inflate(R.menu.popuphelp, popupMenu.getMenu());
        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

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
        // The dismiss listener does nothing, so closing the popup without a choice leaves the
        // screen unchanged.
        popupMenu
                .setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                    }
                });
        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.help, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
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
                    return super .onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
        return super .onOptionsItemSelected(item);
    }

    /**
     * Opens the Prefs activity under PREF_WORK and passes the text "2", not an int, under
     * TAG+"PREF_FLAG", so the receiving side must read it as a string.
     */
    void StartSettings() {
        try {
            Intent pref = new Intent(Progress.this, Prefs.class);
            pref.putExtra(getString(R.string.TAG) + "PREF_FLAG", "" + 2);
            startActivityForResult(pref, PREF_WORK);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * Opens GoodTTS with the text "0" under TAG+"GOODTTS_FLAG"; onActivityResult reads the same
     * key from the returned data and rebuilds this screen when it comes back as "2".
     */
    void StartGoodTTS() {
        try {
            Intent pref = new Intent(Progress.this, GoodTTS.class);
            pref.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "" + 0);
            startActivityForResult(pref, GOODTTS_WORK);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * Paints the header, the quote row, the container and the three answer rows from the night or
     * day color set picked by dark; the header text uses HeaderTxtColor in both modes. RippleTask
     * restores the same answer background resources after its flash, so the two methods must keep
     * using the same colors.
     */
    void SetColor() {
        try {
            if (dark) {
                trHeader.setBackgroundColor(getResources().getColor(
                        R.color.HeaderBgColorNight));
                tvZag.setTextColor(getResources().getColor(
                        R.color.HeaderTxtColor));
                trQuote.setBackgroundColor(getResources().getColor(
                        R.color.MainBgColorNight));
                ll1.setBackgroundColor(getResources().getColor(
                        R.color.MainBgColorNight));
                tvAnswer1.setTextColor(getResources().getColor(
                        R.color.MainTxtColorNight));
                tvAnswer1.setBackgroundColor(getResources().getColor(
                        R.color.AnswerBgColorNight));
                tvAnswer2.setTextColor(getResources().getColor(
                        R.color.MainTxtColorNight));
                tvAnswer2.setBackgroundColor(getResources().getColor(
                        R.color.AnswerBgColorNight));
                tvAnswer3.setTextColor(getResources().getColor(
                        R.color.MainTxtColorNight));
                tvAnswer3.setBackgroundColor(getResources().getColor(
                        R.color.AnswerBgColorNight));
            } else {
                trHeader.setBackgroundColor(getResources().getColor(
                        R.color.HeaderBgColorDay));
                tvZag.setTextColor(getResources().getColor(
                        R.color.HeaderTxtColor));
                trQuote.setBackgroundColor(getResources().getColor(
                        R.color.MainBgColorDay));
                ll1.setBackgroundColor(getResources().getColor(
                        R.color.MainBgColorDay));
                tvAnswer1.setTextColor(getResources().getColor(
                        R.color.MainTxtColorDay));
                tvAnswer1.setBackgroundColor(getResources().getColor(
                        R.color.AnswerBgColorDay));
                tvAnswer2.setTextColor(getResources().getColor(
                        R.color.MainTxtColorDay));
                tvAnswer2.setBackgroundColor(getResources().getColor(
                        R.color.AnswerBgColorDay));
                tvAnswer3.setTextColor(getResources().getColor(
                        R.color.MainTxtColorDay));
                tvAnswer3.setBackgroundColor(getResources().getColor(
                        R.color.AnswerBgColorDay));
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * Computes mydp from the screen height and density, then applies it as text size and padding
     * to the answer rows and the header title.
     */
    void SetSize() {
        try {
            // Guards the parsed percentage: 2000 or -5 becomes 100, while 0 is kept and gives a
            // text size of zero.
            if (prefs_font_size < 0 || prefs_font_size > 1000) {
                prefs_font_size = 100;
            }
            // Text size is derived from the screen height, then scaled by the user setting
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Reference heights are 800 px in portrait and 480 px in landscape. At exactly those
            // heights the base factor, 0.038 or 0.053, is used as is; at any other height, 0.0025
            // scaled by height over reference and rounded to three decimals is subtracted from it.
            if (!Landscape()) {
                if (outMetrics.heightPixels != 800) {
                    float f = 0.0025f;
                    float aa = outMetrics.heightPixels / (float) 800;
                    f *= aa;
                    float ff = new BigDecimal(f).setScale(3,
                            RoundingMode.HALF_UP).floatValue();
                    // heightPixels * DENSITY_DEFAULT / densityDpi is int arithmetic, so the height
                    // in dp is truncated before the float factor applies. At 1280 px and 320 dpi:
                    // f = 0.0025 * 1.6 = 0.004, height = 1280 * 160 / 320 = 640 dp, mydp = 640 *
                    // (0.038 - 0.004) = 21.76.
                    mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT
                            / outMetrics.densityDpi * (0.038f - ff);
                } else {
                    // At 800 px and 240 dpi: 800 * 160 / 240 truncates 533.33 to 533, and 533 *
                    // 0.038 is about 20.25.
                    mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT
                            / outMetrics.densityDpi * 0.038f;
                }
            } else {
                if (outMetrics.heightPixels != 480) {
                    float f = 0.0025f;
                    float aa = outMetrics.heightPixels / (float) 480;
                    f *= aa;
                    float ff = new BigDecimal(f).setScale(3,
                            RoundingMode.HALF_UP).floatValue();
                    // At 960 px and 320 dpi in landscape: f = 0.0025 * 2 = 0.005, height = 480 dp,
                    // mydp = 480 * (0.053 - 0.005) = 23.04.
                    mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT
                            / outMetrics.densityDpi * (0.053f - ff);
                } else {
                    mydp = outMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT
                            / outMetrics.densityDpi * 0.053f;
                }
            }

            // Rounds to a whole dip before the user scale, so 21.76 becomes 22 and 23.04 becomes
            // 23; the percentage applies afterwards, so 22 at 150 gives 33.
            mydp = new BigDecimal(mydp).setScale(0, RoundingMode.HALF_UP)
                    .floatValue();
            mydp *= (float) prefs_font_size / 100f;
            // zi is mydp truncated to an int and used as padding in pixels on all four sides of
            // each answer row, so larger text also gets more padding.
            int zi = (int) mydp;

            tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
            tvAnswer1.setPadding(zi, zi, zi, zi);
            tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
            tvAnswer2.setPadding(zi, zi, zi, zi);
            tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
            tvAnswer3.setPadding(zi, zi, zi, zi);

            // The title gets 90 percent of mydp as its size and 30 percent as top and bottom
            // padding, each truncated to an int; with mydp 22 that is size 19 and padding 6. Only
            // the icons' side padding differs by orientation, taken in pixels from dimension
            // resources.
            if (Landscape()) {
                int v = (int) getResources().getDimension(
                        R.dimen.gvMainMenuLandMarSize1);
                ivBack.setPadding(v, 0, v, 0);
                tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (0.9f * mydp));
                tvZag.setPadding(0, (int) (0.3f * mydp), 0, (int) (0.3f * mydp));
                ivMenu.setPadding(v, 0, v, 0);

            } else {
                int v = (int) getResources().getDimension(
                        R.dimen.gvMainMenuPortMarSize2);
                ivBack.setPadding(v, 0, v, 0);
                tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (0.9f * mydp));
                tvZag.setPadding(0, (int) (0.3f * mydp), 0, (int) (0.3f * mydp));
                ivMenu.setPadding(v, 0, v, 0);
            }

        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * Sets click sounds off again on each resume for the title, header and quote views, three of
     * the views onCreate already silenced.
     */
    void SetSound() {
        try {
            tvZag.setSoundEffectsEnabled(false);
            trHeader.setSoundEffectsEnabled(false);
            trQuote.setSoundEffectsEnabled(false);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * True only when the current configuration reports ORIENTATION_LANDSCAPE, so square or
     * undefined orientations count as portrait; it is evaluated anew on each call from onCreate,
     * onResume and SetSize.
     */
    boolean Landscape() {
        try {
            boolean flag = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                flag = true;
            return flag;
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            File file;
            InputStream input;
            InputStreamReader inputStreamReader;
            BufferedReader bufferedReader;
            String newLine;
            // Target for the pre-KITKAT export: the FILE_PROGRESS name at the root of external
            // storage, built on every tap even when it goes unused.
            String outputPath = Environment.getExternalStorageDirectory()
                    .toString() + "/" + getString(R.string.FILE_PROGRESS);
            switch (v.getId()) {
                case R.id.imageBack:
                    finish();
                    break;
                case R.id.imageMenu:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        showPopupMenu(v);
                    } else {
                        openOptionsMenu();
                    }
                    break;
                // Answer 1 exports progress. From KITKAT on, the user picks where to save through
                // ACTION_CREATE_DOCUMENT with FILE_PROGRESS as the suggested name, and the writing
                // happens in onActivityResult under SAVEFILE_WORK.
                case R.id.TextViewAnswer1:
                    ripple = 1;
                    rippletask = new RippleTask();
                    rippletask.execute();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        mIntent.setType("*/*");
                        mIntent.putExtra(Intent.EXTRA_TITLE, "" +
                                getString(R.string.FILE_PROGRESS));
                        startActivityForResult(mIntent, SAVEFILE_WORK);
                    } else {
                        // Older devices build the export here. Each of dl1.xml to dl7.xml is read
                        // line by line with every line ending normalized to "\n", and a PMARK line
                        // follows each file, giving seven sections each closed by a separator. If
                        // any file is missing, openFileInput throws and nothing is written.
                        input = openFileInput("dl1.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        input = openFileInput("dl2.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        input = openFileInput("dl3.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        input = openFileInput("dl4.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        input = openFileInput("dl5.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        input = openFileInput("dl6.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        input = openFileInput("dl7.xml");
                        if (input != null) {
                            inputStreamReader = new InputStreamReader(input);
                            bufferedReader = new BufferedReader(
                                    inputStreamReader);
                            while ((newLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(newLine + "\n");
                            }
                            input.close();
                        }
                        stringBuilder.append(getString(R.string.PMARK) + "\n");
                        // createNewFile keeps an existing file and FileOutputStream then truncates
                        // it, so an earlier export at the same path is overwritten; getBytes
                        // encodes with the platform default charset.
                        file = new File(outputPath);
                        file.createNewFile();
                        FileOutputStream output = new FileOutputStream(file);
                        output.write(stringBuilder.toString().getBytes());
                        output.close();
                        // The confirmation shows the full path; dismissing it also finishes the
                        // activity, because showMessageOK calls finish.
                        showMessageOK(getString(R.string.message77) + " " + outputPath);
                    }

                    break;
                // Answer 2 imports progress. From KITKAT on, ACTION_OPEN_DOCUMENT in a chooser
                // accepts any MIME type and hands the chosen document to onActivityResult under
                // LOADFILE_WORK.
                case R.id.TextViewAnswer2:
                    ripple = 2;
                    rippletask = new RippleTask();
                    rippletask.execute();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        mIntent.setType("*/*");
                        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(mIntent,
                                getString(R.string.message33)), LOADFILE_WORK);
                    } else {
                        // Older devices first see a notice that only its single button can close;
                        // that button opens a FileDialog rooted at external storage that lists
                        // files ending in .progress.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle(getString(R.string.message36))
                                .setMessage(getString(R.string.message78))
                                .setCancelable(false)
                                .setNegativeButton(
                                        getString(R.string.message37),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                                File mPath = new File(
                                                        ""
                                                                + Environment
                                                                .getExternalStorageDirectory());
                                                FileDialog fileDialog = new FileDialog(
                                                        Progress.this, mPath);
                                                fileDialog
                                                        .setFileEndsWith(".progress");
                                                fileDialog
                                                        .addFileListener(new FileDialog.FileSelectedListener() {
                                                            public void fileSelected(
                                                                    File file) {
                                                                // The chosen file is not read here: its path
                                                                // followed by the [!path!] marker goes back under
                                                                // TAG+"ARG_PROGRESS", and the activity finishes with
                                                                // RESULT_OK.
                                                                answerIntent
                                                                        .putExtra(
                                                                                getString(R.string.TAG)
                                                                                        + "ARG_PROGRESS",
                                                                                file.toString()
                                                                                        + "[!path!]");
                                                                setResult(
                                                                        RESULT_OK,
                                                                        answerIntent);
                                                                finish();
                                                            }
                                                        });
                                                // Directory selection is switched off and its
                                                // listener is empty, so only picking a file leaves
                                                // this screen.
                                                fileDialog
                                                        .addDirectoryListener(new FileDialog.DirectorySelectedListener() {
                                                            public void directorySelected(
                                                                    File directory) {
                                                            }
                                                        });
                                                fileDialog
                                                        .setSelectDirectoryOption(false);
                                                fileDialog.showDialog();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                // Answer 3 restores from dl1copy.xml in the app files directory, and only if that
                // file exists. Its modification time, formatted as a medium date and short time,
                // is shown so the user can confirm which copy is meant.
                case R.id.TextViewAnswer3:
                    ripple = 3;
                    rippletask = new RippleTask();
                    rippletask.execute();
                    file = new File(getFilesDir().toString() + "/" + "dl1copy"
                            + ".xml");
                    if (file.exists()) {
                        DateFormat df = DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM, DateFormat.SHORT);
                        String dateAndTime = df.format(new Date(file
                                .lastModified()));
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage(
                                getString(R.string.message137) + " " + "\""
                                        + dateAndTime + "\". "
                                        + getString(R.string.message138))
                                .setTitle(getString(R.string.message4))
                                .setCancelable(false)
                                .setPositiveButton(
                                        getString(R.string.message6),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    final int id) {
                                                // Confirming returns only the [!copy!] marker, with
                                                // no path or data; the negative button closes the
                                                // dialog and stays on this screen.
                                                answerIntent
                                                        .putExtra(
                                                                getString(R.string.TAG)
                                                                        + "ARG_PROGRESS",
                                                                "[!copy!]");
                                                setResult(RESULT_OK,
                                                        answerIntent);
                                                finish();
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton(
                                        getString(R.string.message7),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    final int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();

                    } else {
                        // With no copy present, a message is shown, and dismissing it closes this
                        // screen as well.
                        showMessageOK(getString(R.string.message139));
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super .onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == GOODTTS_WORK) {
                // A GoodTTS return without a data intent is logged and ignored.
                if (data == null) {
                    Log.i(getString(R.string.TAG),
                            "In the _MainActivity.onActivityResult_ field _data_ is null");
                    return;
                }

                String goodttsFlag = data.getStringExtra(getString(R.string.TAG)
                        + "GOODTTS_FLAG");
                // Only a flag that parses to 2 rebuilds this screen through ReCreate; a null,
                // empty or other numeric value does nothing, and a non-numeric one makes parseInt
                // throw into the outer catch.
                if (goodttsFlag != null && !goodttsFlag.isEmpty()) {
                    if (Integer.parseInt(goodttsFlag) == 2) {
                        ReCreate();
                        return;
                    }
                }
            }
            // Storage-access export: the same concatenation as the pre-KITKAT branch of onClick,
            // written to the document the user created. Any change to the order or separators must
            // be made in both places. An IOException anywhere here is swallowed, so a failed save
            // shows nothing to the user; the output stream is closed either way.
            if (requestCode == SAVEFILE_WORK && resultCode == RESULT_OK) {
                StringBuilder stringBuilder = new StringBuilder();
                String newLine;
                InputStream input;
                InputStreamReader inputStreamReader;
                BufferedReader bufferedReader;
                OutputStream output = null;
                Uri currentUri = data.getData();
                try {
                    output = getContentResolver().openOutputStream(
                            currentUri);
                    input = openFileInput("dl1.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    input = openFileInput("dl2.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    input = openFileInput("dl3.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    input = openFileInput("dl4.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    input = openFileInput("dl5.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    input = openFileInput("dl6.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    input = openFileInput("dl7.xml");
                    if (input != null) {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        while ((newLine = bufferedReader.readLine()) != null) {
                            stringBuilder.append(newLine + "\n");
                        }
                        input.close();
                    }
                    stringBuilder.append(getString(R.string.PMARK) + "\n");
                    // The whole export is assembled in memory and written in one call, so a
                    // failure while reading any dl file writes no bytes, even though the document
                    // stream is already open.
                    output.write(stringBuilder.toString().getBytes());
                    output.flush();
                    output.close();
                    Log.i(getString(R.string.TAG), "!!! Save progress");
                } catch (IOException e) {
                    if (output != null) try { output.close(); } catch (IOException e2) { }
                }
            }
            // Import needs a non-null data intent. The chosen document's text, with line endings
            // normalized to "\n", is copied into temp.progress in the app files directory,
            // replacing any earlier copy.
            if (requestCode == LOADFILE_WORK && resultCode == RESULT_OK
                    && data != null) {
                InputStream input;
                InputStreamReader inputStreamReader;
                BufferedReader bufferedReader;
                Uri currentUri = data.getData();
                input = null;
                try {
                    input = getContentResolver().openInputStream(
                            currentUri);
                } catch (FileNotFoundException fnfe) {
                    Log.d("onPageFinished()", "FileNotFoundException");
                    fnfe.printStackTrace();
                }
                if (input != null) {
                    try {
                        inputStreamReader = new InputStreamReader(input);
                        bufferedReader = new BufferedReader(
                                inputStreamReader);
                        StringBuilder data2 = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            data2.append(line + "\n");
                        }
                        input.close();
                        File file = new File(getFilesDir().getPath()
                                .toString()
                                + "/" + "temp" + ".progress");
                        file.createNewFile();
                        FileOutputStream mFileOutputStream = new FileOutputStream(
                                file);
                        mFileOutputStream.write(data2.toString()
                                .getBytes());
                        mFileOutputStream.close();
                        Log.i(getString(R.string.TAG),
                                "!!! Read progress to buffer");
                        // The caller receives the [!buffer!] marker rather than the content; the
                        // data itself is left in temp.progress.
                        answerIntent.putExtra(
                                getString(R.string.TAG)
                                        + "ARG_PROGRESS", "[!buffer!]");
                        setResult(RESULT_OK, answerIntent);
                        finish();
                        return;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * Rebuilds the activity so that layout, colors and sizes are applied from scratch. Below
     * HONEYCOMB, where recreate is unavailable, it finishes and restarts with the same intent,
     * with FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) around both steps so the
     * restart shows no transition.
     */
    void ReCreate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            } else {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    /**
     * Non-cancelable notice with one button; pressing it closes the dialog and finishes the
     * activity, so each caller of this method ends the screen.
     */
    public void showMessageOK(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.message36)).setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.message37), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Brief tap highlight for the answer row named by ripple. onPreExecute sets the ripple color
     * on the UI thread, doInBackground sleeps 100 ms off it, and onPostExecute restores the normal
     * answer background and clears ripple. As an inner class it reads ripple and dark from the
     * activity at both ends rather than capturing them at the start.
     */
    class RippleTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any value other than 1, 2 or 3 leaves every row unchanged.
            switch (ripple){
                case 1:
                    if(dark){
                        tvAnswer1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
                    }else{
                        tvAnswer1.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
                    }
                    break;
                case 2:
                    if(dark){
                        tvAnswer2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
                    }else{
                        tvAnswer2.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
                    }
                    break;
                case 3:
                    if(dark){
                        tvAnswer3.setBackgroundColor(getResources().getColor(R.color.RippleBgColorNight));
                    }else{
                        tvAnswer3.setBackgroundColor(getResources().getColor(R.color.RippleBgColorDay));
                    }
                    break;
                default:
                break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The 100 ms pause is the full visible length of the highlight; an interrupt cuts
                // it short and is only printed.
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Restores the same AnswerBgColor resources SetColor uses, chosen by the current value
            // of dark.
            switch (ripple){
                case 1:
                    if(dark){
                        tvAnswer1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
                    }else{
                        tvAnswer1.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
                    }
                    break;
                case 2:
                    if(dark){
                        tvAnswer2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
                    }else{
                        tvAnswer2.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
                    }
                    break;
                case 3:
                    if(dark){
                        tvAnswer3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorNight));
                    }else{
                        tvAnswer3.setBackgroundColor(getResources().getColor(R.color.AnswerBgColorDay));
                    }
                    break;
                default:
                    break;
            }
            // Clearing ripple marks that no highlight is pending.
            ripple = 0;
        }

    }
}
