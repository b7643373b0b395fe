package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import java.util.ArrayList;
import java.util.HashMap;

//Сам класс
public class List extends Activity implements View.OnClickListener {
    // Все переменные, задействованные в приложении
	ListView listView;
	/**
	 * Each entry is one visible row, with the keys "dicname", "description", "percent" and "icon"
	 * that the adapter maps onto the row views.
	 */
	private ArrayList<HashMap<String, Object>> DicList;
	/**
	 * Dictionary rows for section 1: column 0 is the name, 2 the word count, 24 the percent and 25
	 * the type. The click handler passes columns 0 to 25 on as extras.
	 */
	String[][] DL1;
	/**
	 * Dictionary rows for sections 2 to 7: column 0 is the name, 2 the count, 10 the percent and
	 * 11 the type.
	 */
	String[][] DL2;
	int j;
	/**
	 * section picks the reader, the row layout, the count wording and the training activity. pos
	 * holds the row chosen by a long click until the delete dialog answers.
	 */
	int pos, section, type_dic;
    // Предпочтения
    SharedPreferences prefs;
    boolean dark;
    int prefs_font_size;
    // Функция, которая работает после того, как отображается Activity
    @Override
    public void onResume() {
        // Any exception in here, such as a count, type or font size that does not parse as a
        // number, is only logged. The rest of the screen setup is then skipped.
        try {
            // Получаем данные с файла настроек - темный интерфейс или нет. По-умолчанию - светлый.
            if (prefs.getBoolean("dark", false)) {
                dark = true;
            } else {
                dark = false;
            }
            // The theme has to be known before the adapter is built, because dark also picks the
            // row layout further down.
            SetColor();
            // Получаем данные с файла настроек - размер шрифта. По-умолчанию - 100
            prefs_font_size = Integer.parseInt(prefs.getString("font_size", "100"));

            SetSize();
            // Создаем массив в который будем заливать все данные про список
            DicList = new ArrayList<HashMap<String, Object>>();
            // Разрешаем лонг клик на наш список
            listView.setLongClickable(true);
            // Sections 3 to 7 have their own reader and config check, but they all build rows from
            // DL2 with the same column layout as section 2.
            switch(section){
                case (1): {
                    ReadDL1();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig1();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL1[j][2] != null) {
                            if (!TextUtils.isEmpty(DL1[j][2])) {
                                if (Integer.parseInt(DL1[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL1[j][0]);
                                    // The count is followed by a word form chosen for that number,
                                    // for example "5 " plus the form sklon_words gives for 5.
                                    map.put("description", DL1[j][2] + " " + sklon_words(Integer.parseInt(DL1[j][2])));
                                    map.put("percent", DL1[j][24] + "%");
                                    // Type 0 rows get the ic_dic2 icon and are the only ones the
                                    // long click offers to delete. Any other type gets ic_dic1.
                                    if (Integer.parseInt(DL1[j][25]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                    // This one-shot flag comes from elsewhere. Progress runs once, and then the
                    // flag is cleared.
                    if (prefs.getBoolean("startprogressfrommain", false)) {
                        Progress();
                        // Возвращаем значение флага в его исходное положение.
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean("startprogressfrommain", false);
                        // commit writes synchronously, so the flag is already false if the
                        // activity resumes again right away.
                        ed.commit();
                    }
                break;}
                case (2): {
                    ReadDL2();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig2();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL2[j][2] != null) {
                            if (!TextUtils.isEmpty(DL2[j][2])) {
                                if (Integer.parseInt(DL2[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL2[j][0]);
                                    map.put("description", DL2[j][2] + " " + sklon_words(Integer.parseInt(DL2[j][2])));
                                    map.put("percent", DL2[j][10] + "%");
                                    if (Integer.parseInt(DL2[j][11]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                break;}
                case (3): {
                    ReadDL3();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig3();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL2[j][2] != null) {
                            if (!TextUtils.isEmpty(DL2[j][2])) {
                                if (Integer.parseInt(DL2[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL2[j][0]);
                                    // Sections 3, 5 and 6 word the count with sklon_phrases,
                                    // section 7 with sklon_tasks, and the other sections with
                                    // sklon_words.
                                    map.put("description", DL2[j][2] + " " + sklon_phrases(Integer.parseInt(DL2[j][2])));
                                    map.put("percent", DL2[j][10] + "%");
                                    if (Integer.parseInt(DL2[j][11]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                break;}
                case (4): {
                    ReadDL4();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig4();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL2[j][2] != null) {
                            if (!TextUtils.isEmpty(DL2[j][2])) {
                                if (Integer.parseInt(DL2[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL2[j][0]);
                                    map.put("description", DL2[j][2] + " " + sklon_words(Integer.parseInt(DL2[j][2])));
                                    map.put("percent", DL2[j][10] + "%");
                                    if (Integer.parseInt(DL2[j][11]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                break;}
                case (5): {
                    ReadDL5();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig5();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL2[j][2] != null) {
                            if (!TextUtils.isEmpty(DL2[j][2])) {
                                if (Integer.parseInt(DL2[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL2[j][0]);
                                    map.put("description", DL2[j][2] + " " + sklon_phrases(Integer.parseInt(DL2[j][2])));
                                    map.put("percent", DL2[j][10] + "%");
                                    if (Integer.parseInt(DL2[j][11]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                break;}
                case (6): {
                    ReadDL6();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig6();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL2[j][2] != null) {
                            if (!TextUtils.isEmpty(DL2[j][2])) {
                                if (Integer.parseInt(DL2[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL2[j][0]);
                                    map.put("description", DL2[j][2] + " " + sklon_phrases(Integer.parseInt(DL2[j][2])));
                                    map.put("percent", DL2[j][10] + "%");
                                    if (Integer.parseInt(DL2[j][11]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                break;}
                case (7): {
                    ReadDL7();
                    // Проверяем есть ли файл с конфигурационными данными и создаем их если нет и актуализируем данные, если нужно
                    CheckTconfig7();
                    // Создаем цикл, который заполняет список активити
                    for (j = 0; j < 100; j++) {
                        if (DL2[j][2] != null) {
                            if (!TextUtils.isEmpty(DL2[j][2])) {
                                if (Integer.parseInt(DL2[j][2]) != 0) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dicname", DL2[j][0]);
                                    map.put("description", DL2[j][2] + " " + sklon_tasks(Integer.parseInt(DL2[j][2])));
                                    map.put("percent", DL2[j][10] + "%");
                                    if (Integer.parseInt(DL2[j][11]) == 0) {
                                        map.put("icon", R.drawable.ic_dic2);
                                    } else {
                                        map.put("icon", R.drawable.ic_dic1);
                                    }
                                    DicList.add(map);
                                }
                            }
                        }
                    }
                break;}
            }
            // The four layouts share the same view ids, so only the layout resource changes with
            // orientation and theme.
            if (Landscape()) {
                if (dark) {
                    // The order of the key array has to match the order of the id array. Each key
                    // is bound to the view at the same index.
                    SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
                            R.layout.list_dictionaries_item_land_dark,
                            new String[]{"dicname", "description", "percent", "icon"},
                            new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.img});
                    listView.setAdapter(sAdapter);
                } else {
                    SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
                            R.layout.list_dictionaries_item_land_light,
                            new String[]{"dicname", "description", "percent", "icon"},
                            new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.img});
                    listView.setAdapter(sAdapter);
                }
            } else {
                if (dark) {
                    SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
                            R.layout.list_dictionaries_item_port_dark,
                            new String[]{"dicname", "description", "percent", "icon"},
                            new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.img});
                    listView.setAdapter(sAdapter);
                } else {
                    SimpleAdapter sAdapter = new SimpleAdapter(this, DicList,
                            R.layout.list_dictionaries_item_port_light,
                            new String[]{"dicname", "description", "percent", "icon"},
                            new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.img});
                    listView.setAdapter(sAdapter);
                }
            }
            // Single choice mode keeps one row marked as chosen.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Функция, которая обрабатывает ситуацию, когда ты тыкнул на определенный словарь в списке
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position is used straight as a row index into DL1 or DL2, and so is the
                    // long-click pos.
                    switch (section) {
                        case (1): {
                            // Вход в активити тренировки слов ru<-->en
                            Intent in = new Intent(List.this, LearnWords.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL1[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL1[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL1[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL1[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE_EN", DL1[position][4]);
                            in.putExtra(getString(R.string.TAG) + "SCORE_RU", DL1[position][5]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE1_WORD", DL1[position][6]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE1_COLOR", DL1[position][7]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE2_WORD", DL1[position][8]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE2_COLOR", DL1[position][9]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE3_WORD", DL1[position][10]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE3_COLOR", DL1[position][11]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE4_WORD", DL1[position][12]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE4_COLOR", DL1[position][13]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE5_WORD", DL1[position][14]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE5_COLOR", DL1[position][15]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE6_WORD", DL1[position][16]);
                            in.putExtra(getString(R.string.TAG) + "CHOICE6_COLOR", DL1[position][17]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL1[position][18]);
                            in.putExtra(getString(R.string.TAG) + "N", DL1[position][19]);
                            in.putExtra(getString(R.string.TAG) + "LANG_NOW_EN", DL1[position][20]);
                            in.putExtra(getString(R.string.TAG) + "TEST_NOW_WORD", DL1[position][21]);
                            in.putExtra(getString(R.string.TAG) + "TEST_TYPE", DL1[position][22]);
                            in.putExtra(getString(R.string.TAG) + "LANG_TYPE", DL1[position][23]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL1[position][24]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL1[position][25]);
                            // The position is sent back so the result can be matched to its
                            // dictionary row.
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                // Each section uses its own request code (111 to 116, and 175 for
                                // tests), so the returned result can tell which training it came
                                // from.
                                startActivityForResult(in, 111);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                        break;}
                        case (2): {
                            // Вход в активити тренировки написания слов
                            Intent in = new Intent(List.this, WriteWords.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL2[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL2[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL2[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL2[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE", DL2[position][4]);
                            in.putExtra(getString(R.string.TAG) + "ANSWER", DL2[position][5]);
                            in.putExtra(getString(R.string.TAG) + "STATUS", DL2[position][6]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL2[position][7]);
                            in.putExtra(getString(R.string.TAG) + "N", DL2[position][8]);
                            in.putExtra(getString(R.string.TAG) + "GSTAR", DL2[position][9]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL2[position][10]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL2[position][11]);
                            in.putExtra(getString(R.string.TAG) + "ENLOG", DL2[position][12]);
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                startActivityForResult(in, 112);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                        break;}
                        case (3): {
                            // Вход в активити тренировки написания фраз
                            Intent in = new Intent(List.this, WritePhrases.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL2[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL2[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL2[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL2[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE", DL2[position][4]);
                            in.putExtra(getString(R.string.TAG) + "ANSWER", DL2[position][5]);
                            in.putExtra(getString(R.string.TAG) + "STATUS", DL2[position][6]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL2[position][7]);
                            in.putExtra(getString(R.string.TAG) + "N", DL2[position][8]);
                            in.putExtra(getString(R.string.TAG) + "GSTAR", DL2[position][9]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL2[position][10]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL2[position][11]);
                            in.putExtra(getString(R.string.TAG) + "ENLOG", DL2[position][12]);
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                startActivityForResult(in, 113);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                        break;}
                        case (4): {
                            // Вход в активити тренировки аудирования слов
                            Intent in = new Intent(List.this, AuditionWords.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL2[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL2[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL2[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL2[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE", DL2[position][4]);
                            in.putExtra(getString(R.string.TAG) + "ANSWER", DL2[position][5]);
                            in.putExtra(getString(R.string.TAG) + "STATUS", DL2[position][6]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL2[position][7]);
                            in.putExtra(getString(R.string.TAG) + "N", DL2[position][8]);
                            in.putExtra(getString(R.string.TAG) + "GSTAR", DL2[position][9]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL2[position][10]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL2[position][11]);
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                startActivityForResult(in, 114);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                        break;}
                        case (5): {
                            // Вход в активити тренировки диктанта
                            Intent in = new Intent(List.this, Dictation.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL2[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL2[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL2[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL2[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE", DL2[position][4]);
                            in.putExtra(getString(R.string.TAG) + "ANSWER", DL2[position][5]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL2[position][7]);
                            in.putExtra(getString(R.string.TAG) + "N", DL2[position][8]);
                            in.putExtra(getString(R.string.TAG) + "GSTAR", DL2[position][9]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL2[position][10]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL2[position][11]);
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                startActivityForResult(in, 115);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                        break;}
                        case (6): {
                            // Вход в активити тренировки произношения
                            Intent in = new Intent(List.this, Pron.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL2[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL2[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL2[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL2[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE", DL2[position][4]);
                            in.putExtra(getString(R.string.TAG) + "ANSWER", DL2[position][5]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL2[position][7]);
                            in.putExtra(getString(R.string.TAG) + "N", DL2[position][8]);
                            in.putExtra(getString(R.string.TAG) + "GSTAR", DL2[position][9]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL2[position][10]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL2[position][11]);
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                startActivityForResult(in, 116);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                        break;}
                        case (7): {
                            // Вход в активити тестирования
                            Intent in = new Intent(List.this, Tests.class);
                            // Передаем содержимое словаря
                            in.putExtra(getString(R.string.TAG) + "NAME_DIC", DL2[position][0]);
                            in.putExtra(getString(R.string.TAG) + "SOURCE_DIC", DL2[position][1]);
                            in.putExtra(getString(R.string.TAG) + "MAXWORDS", DL2[position][2]);
                            in.putExtra(getString(R.string.TAG) + "POINT", DL2[position][3]);
                            in.putExtra(getString(R.string.TAG) + "SCORE", DL2[position][4]);
                            in.putExtra(getString(R.string.TAG) + "ANSWER", DL2[position][5]);
                            in.putExtra(getString(R.string.TAG) + "STATUS", DL2[position][6]);
                            in.putExtra(getString(R.string.TAG) + "FLAG", DL2[position][7]);
                            in.putExtra(getString(R.string.TAG) + "N", DL2[position][8]);
                            in.putExtra(getString(R.string.TAG) + "GSTAR", DL2[position][9]);
                            in.putExtra(getString(R.string.TAG) + "PERCENT", DL2[position][10]);
                            in.putExtra(getString(R.string.TAG) + "TYPE_DIC", DL2[position][11]);
                            in.putExtra(getString(R.string.TAG) + "POS_WDL", position + "");
                            // Запуск активити
                            try {
                                startActivityForResult(in, 175);
                            } catch (Exception e) {
                                Log.e(getString(R.string.TAG), "Получено исключение", e);
                            }
                            break;}
                    }
                }
            });

            //Функция, которая обрабатывает лонг клик в списке
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  //Для всех типов тренировок воспринимать лонг клик по строке и уничтожать словарь с подтверждением по Yes
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int pos, long id) {
                    switch (section){
                        // The type column is 25 in DL1 and 11 in DL2. Only type 0 leads to the
                        // delete dialog.
                        case (1):{type_dic = Integer.parseInt(DL1[pos][25]);break;}
                        case (2):case (3):case (4):case (5):case (6):case (7):{type_dic = Integer.parseInt(DL2[pos][11]);break;}
                    }
                    if (type_dic == 0) {
                        // Переменной pos присваиваем содержимое pos ( позиция )
                        List.this.pos = pos;
                        AlertDialog dlgAlert = new AlertDialog.Builder(List.this).create();
                        dlgAlert.setTitle(getString(R.string.message4));
                        switch (section){
                            case (1):{dlgAlert.setMessage(getString(R.string.message34) + " \"" + DL1[pos][0] + "\" " + getString(R.string.message34_2)); break;}
                            case (2):case (3):case (4):case (5):case (6):case (7):{dlgAlert.setMessage(getString(R.string.message34) + " \"" + DL2[pos][0] + "\" " + getString(R.string.message34_2)); break;}
                        }

                        // The positive button deletes the dictionary by its name (column 0) and
                        // then rebuilds the screen with ReCreate.
                        dlgAlert.setButton(getString(R.string.message6),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (section){
                                            case (1):{DelDictionary(DL1[List.this.pos][0]); ReCreate(); break;}
                                            case (2):case (3):case (4):case (5):case (6):case (7):{DelDictionary(DL2[List.this.pos][0]); ReCreate(); break;}
                                        }
                                    }
                                });
                        // Cancel only closes the dialog and leaves the list unchanged.
                        dlgAlert.setButton2(getString(R.string.message7),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No action
                                    }
                                });
                        dlgAlert.show();
                    } else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(List.this);
                        // A non-zero type only shows a message. Since it cannot be cancelled, the
                        // only way out is its single button.
                        builder.setTitle(getString(R.string.message36)).setMessage(getString(R.string.message35)).setCancelable(false).setNegativeButton(getString(R.string.message37) , new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                // Returning true consumes the long click, so the normal item click does not also
                // start a training.
                return true;
                }
            });
            super.onResume();
        }
        catch(Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }
}
