/*
 * Shows the closing screen of a session: a title, a message, a score line and up to three answer
 * buttons, whose texts come from the launching Intent's extras and its FLAG value ("3", "8" or any
 * other). onCreate picks the layout by orientation, binds the views, fills the texts, sets a
 * default result of FLAG "0" and may play a sound. onResume then rereads preferences and reapplies
 * colors, click sounds and sizes, so changes made in settings take effect on return. Tapping an
 * answer button flashes it through RippleTask, then either reports FLAG "1" or "2" and finishes,
 * opens a store link, or just finishes. Shared fields such as dark, flag, butV and ripple carry
 * state between these steps.
 */
package ru.ixrotor.deplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Handles clicks on all of its own views; onClick sorts them by view id.
 */
@SuppressWarnings("deprecation")
public class End extends Activity implements View.OnClickListener  {
  // Меню настроек
  private final static int PREF_WORK = 577;
  /**
   * Request code sent with the GoodTTS launch; PREF_WORK above serves the settings launch the same
   * way.
   */
  private final int GOODTTS_WORK = 2184;

  /**
   * Night mode flag. It is read from the "dark" preference in onResume, and also in onCreate for
   * flag "8". SetColor and RippleTask use it to choose between the Night and Day colors.
   */
  boolean dark = false;
  boolean final_sound_on = false;
  /**
   * True when the "prefs_quiet" preference is set; PlaySound stays silent then.
   */
  boolean quiet = false;
  int lc, q, j, i, n, c = 0;
  int score = 0;
  TableRow trHeader, trPhrase, trAnswers;
  LinearLayout ll1, ll2, ll3;
  ImageView ivMenu, ivBack;
  TextView tvZag, tvPhrase;
  TextView tvAnswer1, tvAnswer2, tvAnswer3;
  TextView tvScore;
  String name_dic, str, str1, str2;
  /**
   * Result Intent returned to the caller; its FLAG extra is overwritten before each finish that
   * reports a choice.
   */
  Intent answerIntent;
  /**
   * Mode string from the launching Intent. "3" and "8" get their own texts, sizes and result
   * handling; any other value gets the default ones.
   */
  String flag;
  int percent = 0;
  /**
   * Index 0 to 6 of the sound-effect choice matched in onCreate and onResume; 0 means no end
   * sound.
   */
  int sound_effect = 0;
  SharedPreferences prefs;
  /**
   * Holds the end sound while it exists; null when nothing is held.
   */
  MediaPlayer mediaPlayer;
  /**
   * 1 or 2, drawn once in onCreate. It picks both the second button's label and the link that
   * button opens, so label and link stay paired.
   */
  int butV = 1;
  /**
   * Base text size in dip, computed by SetSize from screen height and density and scaled by
   * prefs_font_size percent.
   */
  float mydp;
  Random rand = new Random();
  int r = 9999;
  /**
   * Font scale in percent from the "font_size" preference; SetSize resets values outside 0 to 1000
   * to 100.
   */
  int prefs_font_size = 100;
  /**
   * Latest flash task; a new one is created for each tap because an AsyncTask can be executed only
   * once.
   */
  RippleTask rippletask;
  /**
   * Which answer button (1 to 3) RippleTask is flashing; 0 when none is.
   */
  int ripple = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so the window mode is set first.
    // Any exception here, including a missing extras Bundle or FLAG extra, is only logged and
    // leaves the screen partly set up.
    try {
      // Режим окна
      // Убрать заголовок
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Full screen
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Преференции
      prefs = PreferenceManager.getDefaultSharedPreferences(this);

      // Тихий режим
      if (prefs.getBoolean("prefs_quiet", false))
        quiet = true;
      else
        quiet = false;
      // Звуковые эффекты при переходе экранов
      String SoundEffect = prefs.getString("prefs_sound_effect",
          getString(R.string.array_sound_effect_item1));
      // Each matching check overwrites sound_effect. If the stored value contains several item
      // names, the last one in this order wins; with no match, the current value is kept.
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item1)))
        sound_effect = 0;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item2)))
        sound_effect = 1;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item3)))
        sound_effect = 2;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item4)))
        sound_effect = 3;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item5)))
        sound_effect = 4;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item6)))
        sound_effect = 5;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item7)))
        sound_effect = 6;

      // вставка разметки
      if (Landscape()) {
        // Both layouts share the view ids below except the phrase row, which is TableRow2 in
        // landscape and TableRow3 in portrait.
        setContentView(R.layout.end_land);
        trPhrase = (TableRow) findViewById(R.id.TableRow2);
      } else {
        setContentView(R.layout.end_port);
        trPhrase = (TableRow) findViewById(R.id.TableRow3);
      }

      ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
      ll2 = (LinearLayout) findViewById(R.id.LinearLayoutAnswerCol1);
      ll3 = (LinearLayout) findViewById(R.id.LinearLayout3);
      trHeader = (TableRow) findViewById(R.id.TableRow1);
      trAnswers = (TableRow) findViewById(R.id.TableRow4);
      tvZag = (TextView) findViewById(R.id.TextViewZag);
      tvPhrase = (TextView) findViewById(R.id.TextViewPhrase);
      tvAnswer1 = (TextView) findViewById(R.id.TextViewAnswer1);
      tvAnswer2 = (TextView) findViewById(R.id.TextViewAnswer2);
      tvAnswer3 = (TextView) findViewById(R.id.TextViewAnswer3);
      tvScore = (TextView) findViewById(R.id.TextViewFinalScore);
      ivMenu = (ImageView) findViewById(R.id.imageMenu);
      ivBack = (ImageView) findViewById(R.id.imageBack);

      // Добавить обработчики
      ivBack.setOnClickListener(this);
      // The answer buttons are made clickable explicitly. The container views get listeners too,
      // but SetClickable(2) below turns their clicking off.
      tvAnswer1.setOnClickListener(this);
      tvAnswer1.setClickable(true);
      tvAnswer2.setOnClickListener(this);
      tvAnswer2.setClickable(true);
      tvAnswer3.setOnClickListener(this);
      tvAnswer3.setClickable(true);
      ivMenu.setClickable(true);
      ivMenu.setOnClickListener(this);
      tvZag.setOnClickListener(this);
      tvPhrase.setOnClickListener(this);
      tvScore.setOnClickListener(this);
      trHeader.setOnClickListener(this);
      trPhrase.setOnClickListener(this);
      trAnswers.setOnClickListener(this);

      // Переменные
      answerIntent = new Intent();

      // Из массива
      Bundle extras = getIntent().getExtras();

      // Extras keys are the TAG string resource followed by a fixed suffix, so the caller must use
      // the same prefix.
      name_dic = extras.getString(getString(R.string.TAG) + "NAME_DIC");

      // The header shows the dictionary name passed in NAME_DIC.
      tvZag.setText(name_dic);

      // The PLUS extra is rendered as HTML, so any markup in it shows as styled text.
      tvScore.setText(Html.fromHtml(extras.getString(getString(R.string.TAG)
          + "PLUS")));
      flag = extras.getString(getString(R.string.TAG) + "FLAG");

      // compareToIgnoreCase returning 0 means equal ignoring case; a null flag throws here and is
      // caught below.
      if (flag.compareToIgnoreCase("3") == 0) {
        tvPhrase.setText(getString(R.string.message87));
        tvAnswer1.setText(getString(R.string.endmessage5));

      } else if (flag.compareToIgnoreCase("8") == 0) {
        // onResume has not run yet, so the night setting is read here.
        dark = prefs.getBoolean("dark", false);
        // The color int from resources is written into the font tag's color attribute to tint
        // message117.
        if (dark)
          str = "<font color=\"" + getResources().getColor(R.color.GoldNight)
              + "\">";
        else
          str = "<font color=\"" + getResources().getColor(R.color.GoldDay)
              + "\">";
        tvPhrase.setText(Html.fromHtml(str
            + getString(R.string.message117) + "</font>"));
        // In this mode the score line shows a fixed message in place of the PLUS extra set above,
        // and the third button gets a label.
        tvScore.setText(getString(R.string.message118));
        tvAnswer1.setText(getString(R.string.message119));
        tvAnswer3.setText(getString(R.string.message120));

      } else {
        tvPhrase.setText(getString(R.string.message8));
        tvAnswer1.setText(getString(R.string.endmessage1));
      }

      // Установить неактивность
      SetClickable(2);

      // Сигнал основной программе
      answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "0");
      // The default result is FLAG "0", so leaving by back, by the third button or by the menu
      // reports no choice. Only the first button replaces it.
      setResult(RESULT_OK, answerIntent);
      // Воспроизведение звука
      PlaySound();
      // Кнопка ссылки: случайный выбор текста
      butV = rand.nextInt(2) + 1;
      // nextInt(2) + 1 yields 1 or 2, so exactly one of these cases runs.
      switch (butV) {
      case 1:
        tvAnswer2.setText(getString(R.string.endmessage2));
        break;
      case 2:
        tvAnswer2.setText(getString(R.string.endmessage3));
        break;
      }
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // onResume
  @Override
  public void onResume() {

    // Runs on every return to the screen, including after Prefs or GoodTTS close, so changed
    // settings are applied here.
    try {
      // Темный режим
      if (prefs.getBoolean("dark", false))
        dark = true;
      else
        dark = false;
      // Цвета
      SetColor();

      // Тихий режим
      if (prefs.getBoolean("prefs_quiet", false))
        quiet = true;
      else
        quiet = false;
      // Звуковые эффекты при переходе экранов
      String SoundEffect = prefs.getString("prefs_sound_effect",
          getString(R.string.array_sound_effect_item1));
      // Same matching as in onCreate, repeated so that a change made in settings is picked up.
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item1)))
        sound_effect = 0;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item2)))
        sound_effect = 1;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item3)))
        sound_effect = 2;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item4)))
        sound_effect = 3;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item5)))
        sound_effect = 4;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item6)))
        sound_effect = 5;
      if (SoundEffect.contains(getString(R.string.array_sound_effect_item7)))
        sound_effect = 6;
      // Звук кнопок и т.д.
      SetSound();

      // Размеры шрифта
      prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));
      // Устанавливаем размеры шрифта и кнопок
      SetSize();

    } catch (Exception e) {
      // A non-numeric font_size makes parseInt throw and lands here, which skips SetSize and keeps
      // the previous sizes.
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
    // Called outside the try, so it runs even when a step above throws.
    super.onResume();
  }

  @SuppressLint("NewApi")
  private void showPopupMenu(View v) {
    // The popup is anchored to the tapped view; its three items mirror the options menu handled in
    // onOptionsItemSelected.
    PopupMenu popup = new PopupMenu(this, v);
    popup.getMenuInflater().inflate(R.menu.popuphelp, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled; other ids return false.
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
    // Dismissing the popup takes no action.
    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
      @Override
      public void onDismiss(PopupMenu menu) {
      }
    });
    popup.show();
  }

  // Меню
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.help, menu);
    // Returning true lets the menu be shown.
    return true;
  }

  // Обработка нажатия на кнопки меню
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    try {
      switch (item.getItemId()) {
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
      }
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
    // Reached only when the switch above throws.
    return super.onOptionsItemSelected(item);
  }

  // Запуск настроек
  void StartSettings() {
    try {
      // Prefs receives PREF_FLAG "3" and is started with request code PREF_WORK; the changed
      // settings are read again in onResume.
      Intent intent = new Intent(this, Prefs.class);
      intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "3");
      startActivityForResult(intent, PREF_WORK);
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // Запуск GoodTTS
  void StartGoodTTS() {
    try {
      // GoodTTS receives GOODTTS_FLAG "0" and request code GOODTTS_WORK.
      Intent intent = new Intent(this, GoodTTS.class);
      intent.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
      startActivityForResult(intent, GOODTTS_WORK);
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // Установить кликабельность
  void SetClickable(int flag) {
    // 1 enables and 2 disables clicks on the header, text and row views; any other value changes
    // nothing. The answer buttons and icons are left as they are.
    switch (flag) {
    case 1:
      tvZag.setClickable(true);
      tvPhrase.setClickable(true);
      tvScore.setClickable(true);
      trHeader.setClickable(true);
      trPhrase.setClickable(true);
      trAnswers.setClickable(true);
      break;
    case 2:
      tvZag.setClickable(false);
      tvPhrase.setClickable(false);
      tvScore.setClickable(false);
      trHeader.setClickable(false);
      trPhrase.setClickable(false);
      trAnswers.setClickable(false);
      break;
    }

  }

  // Отключить звуковые эффекты нажатий
  void SetSound() {
    try {
      // Turns off the system click sound on these views so taps are silent; this runs from
      // onResume each time.
      tvZag.setSoundEffectsEnabled(false);
      tvPhrase.setSoundEffectsEnabled(false);
      tvScore.setSoundEffectsEnabled(false);
      trHeader.setSoundEffectsEnabled(false);
      trPhrase.setSoundEffectsEnabled(false);
      trAnswers.setSoundEffectsEnabled(false);
      ll1.setSoundEffectsEnabled(false);
      ll2.setSoundEffectsEnabled(false);
      // ll3 is silenced only in landscape.
      if (Landscape())
        ll3.setSoundEffectsEnabled(false);
      tvAnswer1.setSoundEffectsEnabled(false);
      tvAnswer2.setSoundEffectsEnabled(false);
      tvAnswer3.setSoundEffectsEnabled(false);
      ivMenu.setSoundEffectsEnabled(false);
      ivBack.setSoundEffectsEnabled(false);

    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  void SetColor() {
    try {

      // The header text uses one color in both modes; backgrounds and the other texts switch
      // between the Night and Day color sets.
      if (dark) {
        trHeader.setBackgroundColor(getResources().getColor(
            R.color.HeaderBgColorNight));
        tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
        trPhrase.setBackgroundColor(getResources().getColor(
            R.color.MainBgColorNight));
        trAnswers.setBackgroundColor(getResources().getColor(
            R.color.MainBgColorNight));
        tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorNight));
        ll1.setBackgroundColor(getResources().getColor(
            R.color.MainBgColorNight));
        tvScore.setTextColor(getResources()
            .getColor(R.color.FooterTxtColorNight));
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
        tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
        trPhrase.setBackgroundColor(getResources().getColor(
            R.color.MainBgColorDay));
        trAnswers.setBackgroundColor(getResources().getColor(
            R.color.MainBgColorDay));
        ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
        tvPhrase.setTextColor(getResources().getColor(R.color.MainTxtColorDay));
        tvScore.setTextColor(getResources()
            .getColor(R.color.FooterTxtColorDay));
        tvAnswer1.setTextColor(getResources()
            .getColor(R.color.MainTxtColorDay));
        tvAnswer1.setBackgroundColor(getResources().getColor(
            R.color.AnswerBgColorDay));
        tvAnswer2.setTextColor(getResources()
            .getColor(R.color.MainTxtColorDay));
        tvAnswer2.setBackgroundColor(getResources().getColor(
            R.color.AnswerBgColorDay));
        tvAnswer3.setTextColor(getResources()
            .getColor(R.color.MainTxtColorDay));
        tvAnswer3.setBackgroundColor(getResources().getColor(
            R.color.AnswerBgColorDay));
      }

    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // Размер шрифта и кнопок
  @SuppressLint("NewApi")
  void SetSize() {
    try {
      // Out-of-range preference values fall back to 100 percent.
      if (prefs_font_size < 0 || prefs_font_size > 1000)
        prefs_font_size = 100;
      WindowManager wm = getWindowManager();
      Display display = wm.getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      // Portrait uses a base factor of 0.0380 with 800 px as the reference height; landscape uses
      // 0.0530 with 480 px. At the reference height the factor is used unchanged. Otherwise
      // (height / reference) × 0.0025, rounded to three decimals, is subtracted from it.
      if (!Landscape()) {
        if (metrics.heightPixels != 800) {
          float f = (metrics.heightPixels / 800f) * 0.0025f;
          BigDecimal bf = new BigDecimal(f);
          bf = bf.setScale(3, RoundingMode.HALF_UP);
          float finalf = bf.floatValue();
          // heightPixels × 160 / densityDpi uses integer division and gives the height in dip,
          // truncated. Example: 1920 px at 480 dpi gives 640 dip; f = 2.4 × 0.0025 = 0.006, so
          // mydp = 640 × 0.032 = 20.48.
          mydp = (metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi)
              * (0.0380f - finalf);
        } else
          mydp = (metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi) * 0.0380f;
      } else {
        if (metrics.heightPixels != 480) {
          float f = (metrics.heightPixels / 480f) * 0.0025f;
          BigDecimal bf = new BigDecimal(f);
          bf = bf.setScale(3, RoundingMode.HALF_UP);
          float finalf = bf.floatValue();
          // Example: a 960 px height at 480 dpi gives 320 dip; f = 2 × 0.0025 = 0.005, so mydp =
          // 320 × 0.048 = 15.36.
          mydp = (metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi)
              * (0.0530f - finalf);
        } else
          mydp = (metrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi) * 0.0530f;
      }
      // Rounds to a whole number before scaling: 20.48 becomes 20 and 15.36 becomes 15, and a 100
      // percent font size leaves them unchanged.
      BigDecimal bf = new BigDecimal(mydp);
      bf = bf.setScale(0, RoundingMode.HALF_UP);
      mydp = bf.floatValue();
      mydp = mydp * (prefs_font_size / 100f);

      // Portrait is shrunk by a further 3 percent, so 20 becomes 19.4.
      if (!Landscape())
        mydp = mydp * 0.97f;
      // The derived sizes are truncated to int. For mydp 19.4 they come to 31, 23, 19, 5 and 17.
      // btnmenu_h is one tenth of the screen height, 192 for 1920 px.
      int mydpX2 = (int) (mydp * 1.6f);
      int mydpX1ish = (int) (mydp * 1.2f);
      int mydpX1 = (int) mydp;
      int mydpFIN = (int) (mydp * .3f);
      int mydpBACK = (int) (mydp * .9f);
      int btnmenu_h = metrics.heightPixels / 10;
      if (Landscape()) {
        // getDimension returns pixels, which are used directly as padding around the back and menu
        // icons.
        int larr = (int) getResources().getDimension(
            R.dimen.gvMainMenuLandMarSize1);
        ivBack.setPadding(larr, 0, larr, 0);
        tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpBACK);
        tvZag.setPadding(0, mydpFIN, 0, mydpFIN);
        ivMenu.setPadding(larr / 2, 0, larr, 0);
        // For flag "8" the phrase gets the larger size and the score the base size; for other
        // flags it is the other way round.
        if (flag.compareToIgnoreCase("8") == 0) {
          tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpX2);
          tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        } else {
          tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
          tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpX2);
        }
        tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        // In landscape the buttons get vertical padding; in portrait they get a fixed height
        // instead.
        tvAnswer1.setPadding(mydpX1ish, mydpX1, mydpX1ish, mydpX1);
        tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        tvAnswer2.setPadding(mydpX1ish, mydpX1, mydpX1ish, mydpX1);
        tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        tvAnswer3.setPadding(mydpX1ish, mydpX1, mydpX1ish, mydpX1);

      } else {

        int parr = (int) getResources().getDimension(
            R.dimen.gvMainMenuPortMarSize2);
        ivBack.setPadding(parr, 0, parr, 0);
        tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpBACK);
        tvZag.setPadding(0, mydpFIN, 0, mydpFIN);
        ivMenu.setPadding(parr / 2, 0, parr, 0);
        if (flag.compareToIgnoreCase("8") == 0) {
          tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpX2);
          tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        } else {
          tvPhrase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
          tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydpX2);
        }
        tvAnswer1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        tvAnswer1.setPadding(mydpX1, 0, mydpX1, 0);
        // Fixed height of one tenth of the screen height in pixels.
        tvAnswer1.setHeight(btnmenu_h);
        tvAnswer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        tvAnswer2.setPadding(mydpX1, 0, mydpX1, 0);
        tvAnswer2.setHeight(btnmenu_h);
        tvAnswer3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mydp);
        tvAnswer3.setPadding(mydpX1, 0, mydpX1, 0);
        tvAnswer3.setHeight(btnmenu_h);

      }
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // Остановка активити
  @Override
  protected void onStop() {
    super.onStop();
  }

  // Активити на паузе
  @Override
  protected void onPause() {
    try {
      // Releases the end sound when the screen leaves the foreground, so it does not keep playing.
      releaseMP();
      super.onPause();
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // Клики
  @Override
  public void onClick(View v) {

    try {
      // Dispatches on the tapped view's id; views not listed here, such as the container rows, do
      // nothing.
      switch (v.getId()) {
      case R.id.TextViewAnswer1:
        ripple = 1;
        // execute runs onPreExecute at once on this thread, so the button is tinted before the
        // finish below. The tint is undone about 100 ms later in onPostExecute.
        rippletask = new RippleTask();
        rippletask.execute();
        // For flags "3" and "8", the first button reports FLAG "2" and closes without asking.
        if ((flag.compareToIgnoreCase("3") == 0 || flag
            .compareToIgnoreCase("8") == 0)) {
          // Сигнал основной программе
          answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "2");
          setResult(RESULT_OK, answerIntent);
          finish();

        } else {
          // Диалог подтверждения
          AlertDialog alert = new AlertDialog.Builder(this).create();
          // For other flags, confirmation is asked first, naming the dictionary from name_dic.
          alert.setTitle(getString(R.string.message4));
          alert.setMessage(getString(R.string.message5) + " \"" + name_dic
              + "\" " + getString(R.string.message5_2));
          // Confirming reports FLAG "1" and closes.
          alert.setButton(getString(R.string.message6),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  // Сигнал основной программе
                  answerIntent.putExtra(getString(R.string.TAG) + "FLAG", "1");
                  setResult(RESULT_OK, answerIntent);
                  finish();
                }
              });
          // Отмена
          alert.setButton2(getString(R.string.message7),
              new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog; the result keeps its earlier value.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
              });
          alert.show();
        }
        break;
      case R.id.TextViewAnswer2:
        ripple = 2;
        rippletask = new RippleTask();
        rippletask.execute();

        // butV was drawn together with the label in onCreate, so the link matches the text shown.
        switch (butV) {
        case 1:
          startActivity(new Intent(Intent.ACTION_VIEW, Uri
              .parse(getString(R.string.APP_LINK_THIS))));
          break;
        case 2:
          startActivity(new Intent(Intent.ACTION_VIEW, Uri
              .parse(getString(R.string.APP_LINK_NEXT))));
          break;
        }

        break;

      case R.id.TextViewAnswer3:
        ripple = 3;
        rippletask = new RippleTask();
        rippletask.execute();
        // Closes with the default result, FLAG "0".
        finish();
        break;

      case R.id.imageMenu:
        // PopupMenu needs Honeycomb or later; older systems fall back to the options menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          // меню привязывается к нажатой кнопке
          showPopupMenu(v);
        } else {
          openOptionsMenu();
        }
        break;
      case R.id.imageBack:
        // The back icon closes with the current result.
        finish();
        break;

      }
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  // Определяем ориентация экрана
  boolean Landscape() {
    // Defaults to false, so any failure reading the configuration is treated as portrait.
    boolean result = false;
    try {
      int ornt = getResources().getConfiguration().orientation;

      result = false;
      if (ornt == Configuration.ORIENTATION_LANDSCAPE)
        result = true;
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
    return result;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  // Остановка звука при ухода с экрана
  private void releaseMP() {
    // The null check makes repeat calls harmless, and setting the field to null afterwards keeps
    // release from running twice on the same player.
    if (mediaPlayer != null) {
      try {
        mediaPlayer.release();
        mediaPlayer = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // PlaySound
  void PlaySound() {
    try {

      // Plays only when a sound effect other than the first choice is selected and quiet mode is
      // off. The player is kept in mediaPlayer so releaseMP can stop it.
      if (!(sound_effect == 0) && !quiet) {
        mediaPlayer = MediaPlayer.create(this, R.raw.final1);
        mediaPlayer.start();
      }
    } catch (Exception e) {
      Log.e(getString(R.string.TAG), "Получено исключение", e);
    }
  }

  /**
   * Flashes one answer button. ripple chooses which one, onPreExecute sets the ripple color,
   * doInBackground waits 100 ms off the main thread, and onPostExecute restores the normal answer
   * color.
   */
  class RippleTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      switch (ripple) {
      case 1:
        if (dark)
          tvAnswer1.setBackgroundColor(getResources().getColor(
              R.color.RippleBgColorNight));
        else
          tvAnswer1.setBackgroundColor(getResources().getColor(
              R.color.RippleBgColorDay));
        break;

      case 2:
        if (dark)
          tvAnswer2.setBackgroundColor(getResources().getColor(
              R.color.RippleBgColorNight));
        else
          tvAnswer2.setBackgroundColor(getResources().getColor(
              R.color.RippleBgColorDay));
        break;

      case 3:
        if (dark)
          tvAnswer3.setBackgroundColor(getResources().getColor(
              R.color.RippleBgColorNight));
        else
          tvAnswer3.setBackgroundColor(getResources().getColor(
              R.color.RippleBgColorDay));
        break;

      }
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        // Only the delay runs in the background; all view changes stay in the UI-thread callbacks.
        TimeUnit.MILLISECONDS.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // ripple is read at completion time, so if another tap changed it in the meantime, that
      // button is the one restored.
      switch (ripple) {
      case 1:
        if (dark)
          tvAnswer1.setBackgroundColor(getResources().getColor(
              R.color.AnswerBgColorNight));
        else
          tvAnswer1.setBackgroundColor(getResources().getColor(
              R.color.AnswerBgColorDay));
        break;

      case 2:
        if (dark)
          tvAnswer2.setBackgroundColor(getResources().getColor(
              R.color.AnswerBgColorNight));
        else
          tvAnswer2.setBackgroundColor(getResources().getColor(
              R.color.AnswerBgColorDay));
        break;

      case 3:
        if (dark)
          tvAnswer3.setBackgroundColor(getResources().getColor(
              R.color.AnswerBgColorNight));
        else
          tvAnswer3.setBackgroundColor(getResources().getColor(
              R.color.AnswerBgColorDay));
        break;
      }

      // Resetting to 0 marks that no flash is running.
      ripple = 0;
    }
  }

}
