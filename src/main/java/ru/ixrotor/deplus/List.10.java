package ru.ixrotor.deplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class List extends Activity implements View.OnClickListener {

    SharedPreferences prefs;

    // dictionary list
    String DL1[][];
    // dictionary row
    String DL2[][];

    // dictionary index
    int j;
    // option column index
    int q;
    // row index
    int z;

    int section;

    boolean Landscape() {
        boolean flag = false;
        try {
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so portrait, square and
            // undefined all give false.
            if ((getResources().getConfiguration()).orientation == 2)
                flag = true;
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return false;
        }
        return flag;
    }

    boolean WordsDicListNotFull() {
        boolean flag = false;
        try {
            // The slot scan reads DL2 after ReadDL3, so the switch below reloads the list of the
            // current section afterwards. Sections other than 2, 4, 5, 6 and 7 get no reload.
            ReadDL3();
            // look for a free slot
            for (z = 0; z < 100; z++) {
                // A slot counts as free when column 2 is null, empty or parses to 0. A non-numeric
                // value throws, and the method then returns false. The field z is left at the free
                // slot's index, or at 100 when every slot is taken.
                if (DL2[z][2] == null || TextUtils.isEmpty(DL2[z][2]) || Integer.parseInt(DL2[z][2]) == 0) {
                    flag = true;
                    break;
                }
            }
            // reload the list of the current section
            switch (section) {
                case 2:
                    ReadDL2();
                    break;
                case 4:
                    ReadDL4();
                    break;
                case 5:
                    ReadDL5();
                    break;
                case 6:
                    ReadDL6();
                    break;
                case 7:
                    ReadDL7();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return false;
        }
        return flag;
    }

    // word form for a number of words
    String sklon_words(int k) {
        try {
            k = Math.abs(k) % 100;
            int T = Math.abs(k) % 10;
            // The number is first cut to its last two digits, so 11 to 19 always take the "many"
            // form whatever the last digit is. For example, 112 becomes 12 and gets message17, 21
            // has last digit 1 and gets message15, and 34 has last digit 4 and gets message16.
            if (k > 10 && k < 20) return getString(R.string.message17);
            if (T > 1 && T < 5) return getString(R.string.message16);
            if (T == 1) return getString(R.string.message15);
            return getString(R.string.message17);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return "";
        }
    }

    // word form for a number of phrases
    String sklon_phrases(int k) {
        try {
            k = Math.abs(k) % 100;
            int T = Math.abs(k) % 10;
            // This uses the same two-digit rule as sklon_words. For example, 13 gives message20,
            // 22 gives message19 and 101 gives message18.
            if (k > 10 && k < 20) return getString(R.string.message20);
            if (T > 1 && T < 5) return getString(R.string.message19);
            if (T == 1) return getString(R.string.message18);
            return getString(R.string.message20);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return "";
        }
    }

    // word form for a number of tasks
    String sklon_tasks(int k) {
        try {
            k = Math.abs(k) % 100;
            int T = Math.abs(k) % 10;
            // This uses the same two-digit rule as sklon_words. For example, 15 gives message91, 3
            // gives message90 and 31 gives message89.
            if (k > 10 && k < 20) return getString(R.string.message91);
            if (T > 1 && T < 5) return getString(R.string.message90);
            if (T == 1) return getString(R.string.message89);
            return getString(R.string.message91);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return "";
        }
    }

    // make sure all dictionary lists exist, then open the progress screen
    void Progress() {
        try {
            StringBuilder sb = new StringBuilder();
            File sdPathProgress = Environment.getExternalStorageDirectory();
            sdPathProgress = new File(sdPathProgress + "/" + getString(R.string.FILE_PROGRESS));
            // progress check
            if (!Fexists(getFilesDir().getPath().toString() + "/dl1.xml")) { ReadDL1(); WriteDL1(); }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl2.xml")) { ReadDL2(); WriteDL2(); }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl3.xml")) { ReadDL3(); WriteDL3(); }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl4.xml")) { ReadDL4(); WriteDL4(); }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl5.xml")) { ReadDL5(); WriteDL5(); }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl6.xml")) { ReadDL6(); WriteDL6(); }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl7.xml")) { ReadDL7(); WriteDL7(); }
            // progress
            startActivityForResult(new Intent(this, Progress.class), 174);
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
        }
    }

    // additional progress
    int AddProgress(String DLNAME) {
        try {
            StringBuilder progressClone = new StringBuilder();
            int number = 1;

            // file select
            File file = new File(DLNAME);
            FileReader fread = new FileReader(file);
            BufferedReader reader = new BufferedReader(fread);
            String line = "";
            // The file is split at every line containing PMARK. Each block before a marker goes to
            // dl1_.xml, dl2_.xml and so on in order, and the marker line itself is not written.
            // Text after the last marker is dropped, and an eighth or later block overwrites
            // dl1_.xml.
            while ((line = reader.readLine()) != null) {
                if (!line.contains(getString(R.string.PMARK))) {
                    progressClone.append(line + "\n");
                } else {
                    // add file
                    File fadd = null;
                    switch (number) {
                        case 1:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl1_.xml");
                            break;
                        case 2:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl2_.xml");
                            break;
                        case 3:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl3_.xml");
                            break;
                        case 4:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl4_.xml");
                            break;
                        case 5:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl5_.xml");
                            break;
                        case 6:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl6_.xml");
                            break;
                        case 7:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl7_.xml");
                            break;
                        default:
                            fadd = new File(getFilesDir().getPath().toString() + "/dl1_.xml");
                            break;
                    }
                    fadd.createNewFile();
                    FileOutputStream linfile = new FileOutputStream(fadd);
                    linfile.write(progressClone.toString().getBytes());
                    linfile.close();
                    ++number;
                    // The buffer is cleared so that each dlN_.xml holds only its own block.
                    progressClone.setLength(0);
                }
            }

            // make copy xml
            Fcopy("dl1.xml", "dl1copy.xml");
            Fcopy("dl2.xml", "dl2copy.xml");
            Fcopy("dl3.xml", "dl3copy.xml");
            Fcopy("dl4.xml", "dl4copy.xml");
            Fcopy("dl5.xml", "dl5copy.xml");
            Fcopy("dl6.xml", "dl6copy.xml");
            Fcopy("dl7.xml", "dl7copy.xml");

            // cycle add progress
            ReadDL1(); ReadDL1_(); UpdateDL1_(); WriteDL1();
            ReadDL2(); ReadDL2_(); UpdateDL2_(); WriteDL2();
            ReadDL3(); ReadDL3_(); UpdateDL2_(); WriteDL3();
            ReadDL4(); ReadDL4_(); UpdateDL2_(); WriteDL4();
            ReadDL5(); ReadDL5_(); UpdateDL2_(); WriteDL5();
            ReadDL6(); ReadDL6_(); UpdateDL2_(); WriteDL6();
            ReadDL7(); ReadDL7_(); UpdateDL2_(); WriteDL7();

            // delete files
            deleteFile("dl1_.xml");
            deleteFile("dl2_.xml");
            deleteFile("dl3_.xml");
            deleteFile("dl4_.xml");
            deleteFile("dl5_.xml");
            deleteFile("dl6_.xml");
            deleteFile("dl7_.xml");

            // delete tconfig files
            deleteFile("tconfig1.xml");
            deleteFile("tconfig2.xml");
            deleteFile("tconfig3.xml");
            deleteFile("tconfig4.xml");
            deleteFile("tconfig5.xml");
            deleteFile("tconfig6.xml");
            deleteFile("tconfig7.xml");

        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            // The method returns 1 on any failure and 0 on success. Files written before the
            // failure stay as they are.
            return 1;
        }
        return 0;
    }

    // additional progress from copy
    int CopyProgress() {
        try {
            // If any of the seven copies is missing, the method returns 1 before anything is
            // changed.
            if (!Fexists(getFilesDir().getPath().toString() + "/dl1copy.xml")) { return 1; }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl2copy.xml")) { return 1; }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl3copy.xml")) { return 1; }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl4copy.xml")) { return 1; }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl5copy.xml")) { return 1; }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl6copy.xml")) { return 1; }
            if (!Fexists(getFilesDir().getPath().toString() + "/dl7copy.xml")) { return 1; }

            // copy xml
            Fcopy("dl1copy.xml", "dl1_.xml");
            Fcopy("dl2copy.xml", "dl2_.xml");
            Fcopy("dl3copy.xml", "dl3_.xml");
            Fcopy("dl4copy.xml", "dl4_.xml");
            Fcopy("dl5copy.xml", "dl5_.xml");
            Fcopy("dl6copy.xml", "dl6_.xml");
            Fcopy("dl7copy.xml", "dl7_.xml");

            // cycle add progress
            ReadDL1(); ReadDL1_(); UpdateDL1_(); WriteDL1();
            ReadDL2(); ReadDL2_(); UpdateDL2_(); WriteDL2();
            ReadDL3(); ReadDL3_(); UpdateDL2_(); WriteDL3();
            ReadDL4(); ReadDL4_(); UpdateDL2_(); WriteDL4();
            ReadDL5(); ReadDL5_(); UpdateDL2_(); WriteDL5();
            ReadDL6(); ReadDL6_(); UpdateDL2_(); WriteDL6();
            ReadDL7(); ReadDL7_(); UpdateDL2_(); WriteDL7();

            // delete files
            deleteFile("dl1_.xml");
            deleteFile("dl2_.xml");
            deleteFile("dl3_.xml");
            deleteFile("dl4_.xml");
            deleteFile("dl5_.xml");
            deleteFile("dl6_.xml");
            deleteFile("dl7_.xml");

            // delete tconfig files
            deleteFile("tconfig1.xml");
            deleteFile("tconfig2.xml");
            deleteFile("tconfig3.xml");
            deleteFile("tconfig4.xml");
            deleteFile("tconfig5.xml");
            deleteFile("tconfig6.xml");
            deleteFile("tconfig7.xml");

        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return 1;
        }
        return 0;
    }

    // file copy
    void Fcopy(String filename1, String filename2) {
        try {
            StringBuilder text = new StringBuilder();
            String filename = getFilesDir().getPath().toString() + "/" + filename2;

            // openFileInput resolves names in the app files directory, the same directory used for
            // filename2. A missing source throws, the exception is caught, and no target is
            // written.
            InputStream instream = openFileInput(filename1);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    // Lines are rejoined with "\n", so every copy ends with a newline whatever
                    // line endings the source had.
                    text.append(line + "\n");
                }
                instream.close();
            }

            File fcopy = new File(filename);
            // An empty source still produces an empty target file.
            fcopy.createNewFile();
            FileOutputStream linfile = new FileOutputStream(fcopy);
            linfile.write(text.toString().getBytes());
            linfile.close();

        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
        }
    }

    // check file exists
    boolean Fexists(String filename) {
        try {
            File file = new File(filename);
            // This is also true for a directory of that name, not only for a regular file.
            if (!file.exists()) return false;
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
            return false;
        }
        return true;
    }

    // write change date
    void WriteChangeDate() {
        try {
            String WordsCountHold;
            long WordsCount;

            Date now = new Date();
            // The date is stored as milliseconds since the epoch, written as a decimal string.
            WordsCount = now.getTime();
            WordsCountHold = String.valueOf(WordsCount);

            SharedPreferences.Editor prefseditor = prefs.edit();
            prefseditor.putString("changedicdate", WordsCountHold);
            // commit() writes synchronously and returns only after the value is stored.
            prefseditor.commit();
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
        }
    }

    // rename italian tags to deutsch tags in user dictionaries
    void Patch55() {
        try {
            // With no dictionary list there is nothing to patch.
            if (!Fexists(getFilesDir().getPath().toString() + "/dl3.xml")) return;
            int type_dic;
            // load xml file
            ArrayList xml_dic = new ArrayList<>();
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            InputStream instream = openFileInput("dl3.xml");
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                parser.setInput(inputreader);
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("item_dl")) {
                            // Only entries with type_dic 0 are patched. A missing or non-numeric
                            // type_dic throws, and the whole patch is then skipped.
                            type_dic = Integer.parseInt(parser.getAttributeValue(null, "type_dic"));
                            if (type_dic == 0) xml_dic.add(parser.getAttributeValue(null, "name_dic"));
                        }
                    }
                    parser.next();
                }
            }
            if (xml_dic.isEmpty()) return;
            // patch dictionaries
            for (j = 0; j < xml_dic.size(); ++j) {
                if (!Fexists(getFilesDir().getPath().toString() + "/" + xml_dic.get(j) + ".xml")) continue;
                // The .cop copy keeps the unpatched dictionary and is never deleted here.
                Fcopy((String) xml_dic.get(j) + ".xml", (String) xml_dic.get(j) + ".cop");
                StringBuilder text = new StringBuilder();
                instream = openFileInput((String) xml_dic.get(j) + ".xml");
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    while ((line = buffreader.readLine()) != null) {
                        // simple patch
                        line = line.replace("italian_word", "deutsch_word").replace("italian_phrase", "deutsch_phrase");
                        text.append(line + "\n");
                    }
                    instream.close();
                }
                // save patch file
                File file = new File(getFilesDir().getPath().toString() + "/" + xml_dic.get(j) + ".tmp");
                file.createNewFile();
                FileOutputStream linfile = new FileOutputStream(file);
                linfile.write(text.toString().getBytes());
                linfile.close();
                // replace the dictionary with the patched file
                deleteFile((String) xml_dic.get(j) + ".xml");
                Fcopy((String) xml_dic.get(j) + ".tmp", (String) xml_dic.get(j) + ".xml");
                deleteFile((String) xml_dic.get(j) + ".tmp");
                Log.i(getString(R.string.TAG), "!!! Patch55 = " + (String) xml_dic.get(j) + ".xml");
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
        }
    }

    // restore dictionary options from tconfig1.xml when its scores are higher
    void CheckTconfig1() {
        // This holds the 26 option fields in the same column order DL1 uses. If several options
        // tags appear, the last one wins.
        String dictionary_text[][] = new String[1][26];
        try {
            if (Fexists(getFilesDir().getPath().toString() + "/tconfig1.xml")) {
                // load xml file
                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();
                pullParserFactory.setNamespaceAware(true);
                XmlPullParser parser = pullParserFactory.newPullParser();
                InputStream instream = openFileInput("tconfig1.xml");
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    parser.setInput(inputreader);
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("options")) {
                                dictionary_text[0][0] = parser.getAttributeValue(null, "name_dic");
                                dictionary_text[0][1] = parser.getAttributeValue(null, "source_dic");
                                dictionary_text[0][2] = parser.getAttributeValue(null, "maxwords");
                                dictionary_text[0][3] = parser.getAttributeValue(null, "point");
                                dictionary_text[0][4] = parser.getAttributeValue(null, "score_en");
                                dictionary_text[0][5] = parser.getAttributeValue(null, "score_ru");
                                dictionary_text[0][6] = parser.getAttributeValue(null, "choice1_word");
                                dictionary_text[0][7] = parser.getAttributeValue(null, "choice1_color");
                                dictionary_text[0][8] = parser.getAttributeValue(null, "choice2_word");
                                dictionary_text[0][9] = parser.getAttributeValue(null, "choice2_color");
                                dictionary_text[0][10] = parser.getAttributeValue(null, "choice3_word");
                                dictionary_text[0][11] = parser.getAttributeValue(null, "choice3_color");
                                dictionary_text[0][12] = parser.getAttributeValue(null, "choice4_word");
                                dictionary_text[0][13] = parser.getAttributeValue(null, "choice4_color");
                                dictionary_text[0][14] = parser.getAttributeValue(null, "choice5_word");
                                dictionary_text[0][15] = parser.getAttributeValue(null, "choice5_color");
                                dictionary_text[0][16] = parser.getAttributeValue(null, "choice6_word");
                                dictionary_text[0][17] = parser.getAttributeValue(null, "choice6_color");
                                dictionary_text[0][18] = parser.getAttributeValue(null, "flag");
                                dictionary_text[0][19] = parser.getAttributeValue(null, "n");
                                dictionary_text[0][20] = parser.getAttributeValue(null, "lang_now_en");
                                dictionary_text[0][21] = parser.getAttributeValue(null, "test_now_word");
                                dictionary_text[0][22] = parser.getAttributeValue(null, "test_type");
                                dictionary_text[0][23] = parser.getAttributeValue(null, "lang_type");
                                dictionary_text[0][24] = parser.getAttributeValue(null, "percent");
                                dictionary_text[0][25] = parser.getAttributeValue(null, "type_dic");
                            }
                        }
                        parser.next();
                    }
                }
                // recover last results
                for (j = 0; j < 100; ++j) {
                    // DL1 must have at least 100 rows. Empty rows are skipped.
                    if (DL1[j][0] == null || TextUtils.isEmpty(DL1[j][0])) continue;
                    // check dictionary
                    if (dictionary_text[0][0].compareToIgnoreCase(DL1[j][0]) != 0) continue;
                    // check source
                    if (dictionary_text[0][1].compareToIgnoreCase(DL1[j][1]) != 0) continue;
                    // keep current options when their scores are not lower
                    if ((GetScore(DL1[j][4]) >= GetScore(dictionary_text[0][4])) && (GetScore(DL1[j][5]) >= GetScore(dictionary_text[0][5]))) break;
                    Log.i(getString(R.string.TAG), "!!! tconfig1.xml");
                    // Columns 0 to 2 are kept as they are: name, source and maxwords. Only columns
                    // 3 to 25 are taken from tconfig1.xml.
                    for (q = 3; q < 26; ++q) {
                        DL1[j][q] = dictionary_text[0][q];
                    }
                    // write options
                    WriteDL1();
                    // Only the first row that matches on both name and source is considered.
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG),
                    "\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u0438\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
                    e);
        }
    }
}
