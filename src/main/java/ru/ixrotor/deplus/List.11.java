package ru.ixrotor.deplus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each CheckTconfigN compares one options file in app storage with the rows of DL2 and overwrites
 * the matching row when the file's version ranks higher. Every exception is caught and logged, so
 * callers never see a failure.
 */
public class List extends Activity implements View.OnClickListener {

    /**
     * Rows are read by index up to 99 in every CheckTconfigN, so the array must have at least 100
     * rows. Columns 0 and 1 are the name and source used to find a row, and column 4 is the score
     * string.
     */
    String[][] DL2;
    /**
     * The loops use these fields as counters instead of locals, so after a match j still holds the
     * index of the matched DL2 row.
     */
    int j;
    int q;

/**
 -----------------------------------------------------------------------------------------------------------------------------------------------------------------
  Проверки подключаемых словарей на наличие параметров
 -----------------------------------------------------------------------------------------------------------------------------------------------------------------
*/

    // Проверка tconfig2.xml
    void CheckTconfig2() {
        // This holds a single row with the same 13 columns as DL2, so the copy below can move
        // values across by column index.
        String[][] T2 = new String[1][13];
        try {
            // The file's existence is checked before openFileInput, so a missing file makes the
            // method a silent no-op rather than a logged exception.
            if (Fexists(getFilesDir().getPath().toString()+"/tconfig2.xml")) {
                XmlPullParserFactory factory;
                XmlPullParser xpp;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
                FileInputStream infi;
                infi = openFileInput("tconfig2.xml");
                if (infi!= null) {
                    InputStreamReader isr = new InputStreamReader(infi);
                    xpp.setInput(isr);
                    // Читаем конфигурационный файл
                    while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            // If the file has several options tags, each one overwrites T2, so
                            // only the last tag counts. With no options tag at all, T2[0][0] stays
                            // null and the comparison below throws, which is caught and logged
                            // with no change to DL2.
                            if (xpp.getName().equals("options")) {
                                // A missing attribute gives null here. In column 1 that makes the
                                // source comparison throw, and in column 4 GetScore turns it into
                                // 0.
                                T2[0][0] = xpp.getAttributeValue(null, "name_dic");
                                T2[0][1] = xpp.getAttributeValue(null, "source_dic");
                                T2[0][2] = xpp.getAttributeValue(null, "maxwords");
                                T2[0][3] = xpp.getAttributeValue(null, "point");
                                T2[0][4] = xpp.getAttributeValue(null, "score");
                                T2[0][5] = xpp.getAttributeValue(null, "answer");
                                T2[0][6] = xpp.getAttributeValue(null, "letters");
                                T2[0][7] = xpp.getAttributeValue(null, "flag");
                                T2[0][8] = xpp.getAttributeValue(null, "n");
                                T2[0][9] = xpp.getAttributeValue(null, "gstar");
                                T2[0][10] = xpp.getAttributeValue(null, "percent");
                                T2[0][11] = xpp.getAttributeValue(null, "type_dic");
                                T2[0][12] = xpp.getAttributeValue(null, "enlog");

                            }
                        }
                        xpp.next();
                    }
                }

                // Rows with a null or empty name are skipped, so gaps in DL2 are allowed anywhere
                // in the first 100 rows.
                for (j=0; j<100; j++) {
                   if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {

                       // Name and source are both matched ignoring case. Both must match, so a
                       // file with the same name but a different source leaves the row alone.
                       if (T2[0][0].compareToIgnoreCase(DL2[j][0]) == 0) {
                           // Нашли оба одинаковых словаря в БД и в файле
                           if (T2[0][1].compareToIgnoreCase(DL2[j][1]) == 0) {
                               // Проверка на повышение рейтинга словаря
                               if (GetScore(DL2[j][4]) < GetScore(T2[0][4])) {
                                   Log.i(getString(R.string.TAG), "!!! tconfig2.xml");
                                   // Only columns 3 to 12 are copied. Name, source and column 2 of
                                   // the stored row are kept, even if the file has a different
                                   // value in column 2.
                                   for (q = 3; q < 13; q++) {
                                       DL2[j][q] = T2[0][q];
                                   }
                                   // The write happens only when a column was actually replaced.
                                   // It runs after the copy so the saved data holds the new
                                   // values.
                                   WriteDL2();
                               }
                               // The first row that matches both name and source ends the search,
                               // whether or not it was updated, so a later duplicate row is never
                               // looked at.
                               return;
                           }
                       }
                    }
                }

            }
        } catch(Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
        }
    }

    // Проверка tconfig3.xml
    void CheckTconfig3() {
        String[][] T3 = new String[1][13];
        try {
            if (Fexists(getFilesDir().getPath().toString()+"/tconfig3.xml")) {
                XmlPullParserFactory factory;
                XmlPullParser xpp;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();
                
                FileInputStream infi;
                infi = openFileInput("tconfig3.xml");
                if (infi!= null) {
                    InputStreamReader isr = new InputStreamReader(infi);
                    xpp.setInput(isr);
                    // Читаем конфигурационный файл
                    while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            if (xpp.getName().equals("options")) {
                                T3[0][0] = xpp.getAttributeValue(null, "name_dic");
                                T3[0][1] = xpp.getAttributeValue(null, "source_dic");
                                // This file reads maxphrases and phrase where the others read
                                // maxwords and letters. They land in the same columns 2 and 6 of
                                // DL2.
                                T3[0][2] = xpp.getAttributeValue(null, "maxphrases");
                                T3[0][3] = xpp.getAttributeValue(null, "point");
                                T3[0][4] = xpp.getAttributeValue(null, "score");
                                T3[0][5] = xpp.getAttributeValue(null, "answer");
                                T3[0][6] = xpp.getAttributeValue(null, "phrase");
                                T3[0][7] = xpp.getAttributeValue(null, "flag");
                                T3[0][8] = xpp.getAttributeValue(null, "n");
                                T3[0][9] = xpp.getAttributeValue(null, "gstar");
                                T3[0][10] = xpp.getAttributeValue(null, "percent");
                                T3[0][11] = xpp.getAttributeValue(null, "type_dic");
                                T3[0][12] = xpp.getAttributeValue(null, "enlog");

                            }
                        }
                        xpp.next();
                    }
                }

                for (j=0; j<100; j++) {
                    if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
                        if (T3[0][0].compareToIgnoreCase(DL2[j][0]) == 0) {
                            // Нашли оба одинаковых словаря в БД и в файле
                            if (T3[0][1].compareToIgnoreCase(DL2[j][1]) == 0) {
                                // Проверка на повышение рейтинга словаря
                                if (GetScore(DL2[j][4]) < GetScore(T3[0][4])) {
                                    // Apart from the source file, the only other difference from
                                    // CheckTconfig2 is that this branch saves with WriteDL3.
                                    Log.i(getString(R.string.TAG), "!!! tconfig3.xml");
                                    for (q = 3; q < 13; q++) {
                                        DL2[j][q] = T3[0][q];
                                    }
                                    WriteDL3();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        } catch(Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
        }
    }

    // Проверка tconfig4.xml
    void CheckTconfig4() {
        String[][] T4 = new String[1][13];
        try {
            if (Fexists(getFilesDir().getPath().toString()+"/tconfig4.xml")) {
                XmlPullParserFactory factory;
                XmlPullParser xpp;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                FileInputStream infi;
                infi = openFileInput("tconfig4.xml");
                if (infi!= null) {
                    InputStreamReader isr = new InputStreamReader(infi);
                    xpp.setInput(isr);
                    // Читаем конфигурационный файл
                    while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            if (xpp.getName().equals("options")) {
                                T4[0][0] = xpp.getAttributeValue(null, "name_dic");
                                T4[0][1] = xpp.getAttributeValue(null, "source_dic");
                                T4[0][2] = xpp.getAttributeValue(null, "maxwords");
                                T4[0][3] = xpp.getAttributeValue(null, "point");
                                T4[0][4] = xpp.getAttributeValue(null, "score");
                                T4[0][5] = xpp.getAttributeValue(null, "answer");
                                T4[0][6] = xpp.getAttributeValue(null, "letters");
                                T4[0][7] = xpp.getAttributeValue(null, "flag");
                                T4[0][8] = xpp.getAttributeValue(null, "n");
                                T4[0][9] = xpp.getAttributeValue(null, "gstar");
                                T4[0][10] = xpp.getAttributeValue(null, "percent");
                                T4[0][11] = xpp.getAttributeValue(null, "type_dic");
                                // This file has no enlog attribute. Column 12 is set to an empty
                                // string, so an update clears column 12 in the DL2 row.
                                T4[0][12] = "";
                            }
                        }
                        xpp.next();
                    }
                }

                for (j=0; j<100; j++) {
                    if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
                        if (T4[0][0].compareToIgnoreCase(DL2[j][0]) == 0) {
                            // Нашли оба одинаковых словаря в БД и в файле
                            if (T4[0][1].compareToIgnoreCase(DL2[j][1]) == 0) {
                                // Проверка на повышение рейтинга словаря
                                if (GetScore(DL2[j][4]) < GetScore(T4[0][4])) {
                                    Log.i(getString(R.string.TAG), "!!! tconfig4.xml");
                                    for (q = 3; q < 13; q++) {
                                        DL2[j][q] = T4[0][q];
                                    }
                                    WriteDL4();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        } catch(Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
        }
    }

    // Проверка tconfig5.xml
    void CheckTconfig5() {
        String[][] T5 = new String[1][13];
        try {
            if (Fexists(getFilesDir().getPath().toString()+"/tconfig5.xml")) {
                XmlPullParserFactory factory;
                XmlPullParser xpp;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                FileInputStream infi;
                infi = openFileInput("tconfig5.xml");
                if (infi!= null) {
                    InputStreamReader isr = new InputStreamReader(infi);
                    xpp.setInput(isr);
                    // Читаем конфигурационный файл
                    while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            if (xpp.getName().equals("options")) {
                                T5[0][0] = xpp.getAttributeValue(null, "name_dic");
                                T5[0][1] = xpp.getAttributeValue(null, "source_dic");
                                T5[0][2] = xpp.getAttributeValue(null, "maxwords");
                                T5[0][3] = xpp.getAttributeValue(null, "point");
                                T5[0][4] = xpp.getAttributeValue(null, "score");
                                T5[0][5] = xpp.getAttributeValue(null, "answer");
                                // This file type has no value for column 6, so an update also
                                // blanks column 6 in the matched row, as well as column 12.
                                T5[0][6] = "";
                                T5[0][7] = xpp.getAttributeValue(null, "flag");
                                T5[0][8] = xpp.getAttributeValue(null, "n");
                                T5[0][9] = xpp.getAttributeValue(null, "gstar");
                                T5[0][10] = xpp.getAttributeValue(null, "percent");
                                T5[0][11] = xpp.getAttributeValue(null, "type_dic");
                                T5[0][12] = "";
                            }
                        }
                        xpp.next();
                    }
                }

                for (j=0; j<100; j++) {
                    if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
                        if (T5[0][0].compareToIgnoreCase(DL2[j][0]) == 0) {
                            // Нашли оба одинаковых словаря в БД и в файле
                            if (T5[0][1].compareToIgnoreCase(DL2[j][1]) == 0) {
                                // Проверка на повышение рейтинга словаря
                                if (GetScore(DL2[j][4]) < GetScore(T5[0][4])) {
                                    Log.i(getString(R.string.TAG), "!!! tconfig5.xml");
                                    for (q = 3; q < 13; q++) {
                                        DL2[j][q] = T5[0][q];
                                    }
                                    WriteDL5();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        } catch(Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
        }
    }

    // Проверка tconfig6.xml
    void CheckTconfig6() {
        String[][] T6 = new String[1][13];
        try {
            if (Fexists(getFilesDir().getPath().toString()+"/tconfig6.xml")) {
                XmlPullParserFactory factory;
                XmlPullParser xpp;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                FileInputStream infi;
                infi = openFileInput("tconfig6.xml");
                if (infi!= null) {
                    InputStreamReader isr = new InputStreamReader(infi);
                    xpp.setInput(isr);
                    // Читаем конфигурационный файл
                    while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            if (xpp.getName().equals("options")) {
                                T6[0][0] = xpp.getAttributeValue(null, "name_dic");
                                T6[0][1] = xpp.getAttributeValue(null, "source_dic");
                                T6[0][2] = xpp.getAttributeValue(null, "maxwords");
                                T6[0][3] = xpp.getAttributeValue(null, "point");
                                T6[0][4] = xpp.getAttributeValue(null, "score");
                                T6[0][5] = xpp.getAttributeValue(null, "answer");
                                // The same layout as tconfig5.xml: columns 6 and 12 are written as
                                // empty on update.
                                T6[0][6] = "";
                                T6[0][7] = xpp.getAttributeValue(null, "flag");
                                T6[0][8] = xpp.getAttributeValue(null, "n");
                                T6[0][9] = xpp.getAttributeValue(null, "gstar");
                                T6[0][10] = xpp.getAttributeValue(null, "percent");
                                T6[0][11] = xpp.getAttributeValue(null, "type_dic");
                                T6[0][12] = "";
                            }
                        }
                        xpp.next();
                    }
                }

                for (j=0; j<100; j++) {
                    if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
                        if (T6[0][0].compareToIgnoreCase(DL2[j][0]) == 0) {
                            // Нашли оба одинаковых словаря в БД и в файле
                            if (T6[0][1].compareToIgnoreCase(DL2[j][1]) == 0) {
                                // Проверка на повышение рейтинга словаря
                                if (GetScore(DL2[j][4]) < GetScore(T6[0][4])) {
                                    Log.i(getString(R.string.TAG), "!!! tconfig6.xml");
                                    for (q = 3; q < 13; q++) {
                                        DL2[j][q] = T6[0][q];
                                    }
                                    WriteDL6();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        } catch(Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
        }
    }

    // Проверка tconfig7.xml
    void CheckTconfig7() {
        String[][] T7 = new String[1][13];
        try {
            if (Fexists(getFilesDir().getPath().toString()+"/tconfig7.xml")) {
                XmlPullParserFactory factory;
                XmlPullParser xpp;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                FileInputStream infi;
                infi = openFileInput("tconfig7.xml");
                if (infi!= null) {
                    InputStreamReader isr = new InputStreamReader(infi);
                    xpp.setInput(isr);
                    // Читаем конфигурационный файл
                    while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
                        if (xpp.getEventType() == XmlPullParser.START_TAG) {
                            if (xpp.getName().equals("options")) {
                                T7[0][0] = xpp.getAttributeValue(null, "name_dic");
                                T7[0][1] = xpp.getAttributeValue(null, "source_dic");
                                T7[0][2] = xpp.getAttributeValue(null, "maxwords");
                                T7[0][3] = xpp.getAttributeValue(null, "point");
                                T7[0][4] = xpp.getAttributeValue(null, "score");
                                T7[0][5] = xpp.getAttributeValue(null, "answer");
                                // Column 6 is read from the status attribute for this file.
                                T7[0][6] = xpp.getAttributeValue(null, "status");
                                T7[0][7] = xpp.getAttributeValue(null, "flag");
                                T7[0][8] = xpp.getAttributeValue(null, "n");
                                T7[0][9] = xpp.getAttributeValue(null, "gstar");
                                T7[0][10] = xpp.getAttributeValue(null, "percent");
                                T7[0][11] = xpp.getAttributeValue(null, "type_dic");
                                T7[0][12] = "";
                            }
                        }
                        xpp.next();
                    }
                }

                for (j=0; j<100; j++) {
                    if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
                        if (T7[0][0].compareToIgnoreCase(DL2[j][0]) == 0) {
                            // Нашли оба одинаковых словаря в БД и в файле
                            if (T7[0][1].compareToIgnoreCase(DL2[j][1]) == 0) {
                                // Проверка на повышение процента словаря
                                if (Integer.parseInt(DL2[j][10]) < Integer.parseInt(T7[0][10])) {
                                    Log.i(getString(R.string.TAG), "!!! tconfig7.xml");
                                    for (q = 3; q < 13; q++) {
                                        DL2[j][q] = T7[0][q];
                                    }
                                    WriteDL7();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        } catch(Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
        }
    }

    // Подсчет цифр 3 в строке оценки
    int GetScore(String sc) {
        int get = 0;
        try {
            for (int i = 0; i < sc.length(); i++) {
                // Every character must be a digit. Any other character, or a null string, throws
                // and makes the whole result 0, even if some 3s were already counted. So "33a"
                // scores 0, not 2.
                if (Integer.parseInt(Character.toString(sc.charAt(i))) == 3) get = get + 1;
            }
            return get;
        } catch (Exception lk){
            Log.e(getString(R.string.TAG), "Получено исключение", lk);
            // A score of 0 on the file side never beats a stored row. On the stored side, a row
            // whose score fails to parse counts as 0 and is replaced by any file row containing a
            // 3.
            return 0;
        }
    }

}
