package ru.ixrotor.deplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class List extends Activity implements View.OnClickListener{
    int section;
    String str;
    int j;
    int q;
    int z;
    int pos_wdl;
    String[][] DL1;
    String[][] DL2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
        if (data == null) {
            Log.i(getString(R.string.TAG), "In the _onActivityResult_ field _data_ is null");
            return;
        }
        // Each request code pairs a result with one stored list: 111 uses DL1 and its file, and
        // 112 to 116 and 175 each reload and save their own list through the shared DL2 buffer.
        // Any parse failure in this method is caught at the bottom and only logged.
        if(requestCode == 111){
            str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
            if (str != null && !TextUtils.isEmpty(str)){
                pos_wdl = Integer.parseInt(str);
                // Rows live in 100-slot tables, so a position of 100 or more is dropped without a
                // save.
                if (pos_wdl < 100) {
                    // The list is reread before the returned fields go into the row, so the other
                    // rows are written back as they are on disk and not from stale memory.
                    ReadDL1();
                    // Columns 0 to 2 (name, source, max words) and 25 (type) are kept from the
                    // file. Only the progress columns come back from the test screen.
                    DL1[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                    DL1[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE_EN");
                    DL1[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE_RU");
                    DL1[pos_wdl][6] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE1_WORD");
                    DL1[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE1_COLOR");
                    DL1[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE2_WORD");
                    DL1[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE2_COLOR");
                    DL1[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE3_WORD");
                    DL1[pos_wdl][11] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE3_COLOR");
                    DL1[pos_wdl][12] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE4_WORD");
                    DL1[pos_wdl][13] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE4_COLOR");
                    DL1[pos_wdl][14] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE5_WORD");
                    DL1[pos_wdl][15] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE5_COLOR");
                    DL1[pos_wdl][16] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE6_WORD");
                    DL1[pos_wdl][17] = data.getStringExtra(this.getString(R.string.TAG) + "CHOICE6_COLOR");
                    DL1[pos_wdl][18] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                    DL1[pos_wdl][19] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                    DL1[pos_wdl][20] = data.getStringExtra(this.getString(R.string.TAG) + "LANG_NOW_EN");
                    DL1[pos_wdl][21] = data.getStringExtra(this.getString(R.string.TAG) + "TEST_NOW_WORD");
                    DL1[pos_wdl][22] = data.getStringExtra(this.getString(R.string.TAG) + "TEST_TYPE");
                    DL1[pos_wdl][23] = data.getStringExtra(this.getString(R.string.TAG) + "LANG_TYPE");
                    DL1[pos_wdl][24] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                    WriteDL1();
                }
            }
        }

            if(requestCode == 112){
                    str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
                    if (str != null && !TextUtils.isEmpty(str)){
                        pos_wdl = Integer.parseInt(str);
                        if (pos_wdl < 100) {
                            ReadDL2();
                            // DL2 columns 3 to 10 and 12 are overwritten. Column 11 is always kept
                            // from the file.
                            DL2[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                            DL2[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE");
                            DL2[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "ANSWER");
                            DL2[pos_wdl][6] = data.getStringExtra(this.getString(R.string.TAG) + "STATUS");
                            DL2[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                            DL2[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                            DL2[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "GSTAR");
                            DL2[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                            DL2[pos_wdl][12] = data.getStringExtra(this.getString(R.string.TAG) + "ENLOG");
                            WriteDL2();
                        }
                    }
            }

            if(requestCode == 113){
                    str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
                    if (str != null && !TextUtils.isEmpty(str)){
                        pos_wdl = Integer.parseInt(str);
                        if (pos_wdl < 100) {
                            ReadDL3();
                            // DL2 also serves as the buffer for the third list, so it is filled by
                            // ReadDL3 and saved by WriteDL3, not the DL2 pair.
                            DL2[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                            DL2[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE");
                            DL2[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "ANSWER");
                            DL2[pos_wdl][6] = data.getStringExtra(this.getString(R.string.TAG) + "STATUS");
                            DL2[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                            DL2[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                            DL2[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "GSTAR");
                            DL2[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                            DL2[pos_wdl][12] = data.getStringExtra(this.getString(R.string.TAG) + "ENLOG");
                            WriteDL3();
                        }
                    }
            }

            if(requestCode == 114){
                str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
                if (str != null && !TextUtils.isEmpty(str)){
                    pos_wdl = Integer.parseInt(str);
                    if (pos_wdl < 100) {
                        ReadDL4();
                        // This list takes no ENLOG value, so column 12 stays as it was read.
                        DL2[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                        DL2[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE");
                        DL2[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "ANSWER");
                        DL2[pos_wdl][6] = data.getStringExtra(this.getString(R.string.TAG) + "STATUS");
                        DL2[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                        DL2[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                        DL2[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "GSTAR");
                        DL2[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                        WriteDL4();
                    }
                }
            }

            if(requestCode == 115){
                str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
                if (str != null && !TextUtils.isEmpty(str)){
                    pos_wdl = Integer.parseInt(str);
                    if (pos_wdl < 100) {
                        ReadDL5();
                        // STATUS is not copied here, so column 6 keeps its stored value. Column 12
                        // is left alone as well.
                        DL2[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                        DL2[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE");
                        DL2[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "ANSWER");
                        DL2[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                        DL2[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                        DL2[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "GSTAR");
                        DL2[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                        WriteDL5();
                    }
                }
            }

            if(requestCode == 116){
                str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
                if (str != null && !TextUtils.isEmpty(str)){
                    pos_wdl = Integer.parseInt(str);
                    if (pos_wdl < 100) {
                        ReadDL6();
                        // As with 115, columns 6 and 12 keep their stored values.
                        DL2[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                        DL2[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE");
                        DL2[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "ANSWER");
                        DL2[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                        DL2[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                        DL2[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "GSTAR");
                        DL2[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                        WriteDL6();
                    }
                }
            }

            if(requestCode == 175){
                str = data.getStringExtra(this.getString(R.string.TAG) + "POS_WDL");
                if (str != null && !TextUtils.isEmpty(str)){
                    pos_wdl = Integer.parseInt(str);
                    if (pos_wdl < 100) {
                        ReadDL7();
                        DL2[pos_wdl][3] = data.getStringExtra(this.getString(R.string.TAG) + "POINT");
                        DL2[pos_wdl][4] = data.getStringExtra(this.getString(R.string.TAG) + "SCORE");
                        DL2[pos_wdl][5] = data.getStringExtra(this.getString(R.string.TAG) + "ANSWER");
                        DL2[pos_wdl][6] = data.getStringExtra(this.getString(R.string.TAG) + "STATUS");
                        DL2[pos_wdl][7] = data.getStringExtra(this.getString(R.string.TAG) + "FLAG");
                        DL2[pos_wdl][8] = data.getStringExtra(this.getString(R.string.TAG) + "N");
                        DL2[pos_wdl][9] = data.getStringExtra(this.getString(R.string.TAG) + "GSTAR");
                        DL2[pos_wdl][10] = data.getStringExtra(this.getString(R.string.TAG) + "PERCENT");
                        WriteDL7();
                    }
                }
            }
        //AddDic
            if(requestCode == 173){
                // The marker in the argument selects the source. For [!file!], the rest of the
                // string is the dictionary name and the data sits in tempdicfrombuffer.xml. For
                // [!path!], the rest is the file path and its file name becomes the name. For
                // [!buffer!], ".xml" is appended to the name.
                str = data.getStringExtra(this.getString(R.string.TAG) + "ARG_ADDDIC");
                if (str != null && !TextUtils.isEmpty(str)) {
                    if (str.contains("[!file!]")){
                        str = str.replace("[!file!]", "");
                        AddDicToList("tempdicfrombuffer.xml",str);
                    }
                    else if (str.contains("[!path!]")){
                        str = str.replace("[!path!]", "");
                        AddDicToList(str, new File(str).getName());
                    }
                    else if (str.contains("[!buffer!]")){
                        str = str.replace("[!buffer!]", "");
                        AddDicToList("tempdicfrombuffer.xml",str + ".xml");
                    }
                    else {
                        // Any other value goes through parseInt only. A non-numeric string throws
                        // and is logged by the outer catch.
                        Integer.parseInt(str);
                    }
                }
            }
            //AddProgress
            if(requestCode == 174){
                str = data.getStringExtra(this.getString(R.string.TAG) + "ARG_PROGRESS");
                if (str != null && !TextUtils.isEmpty(str)) {
                    if (str.contains("[!path!]")){
                        str = str.replace("[!path!]", "");
                        // AddProgress returns 0 on success. Any other value shows the failure
                        // message.
                        if (AddProgress(str) == 0)
                            showMessageOK(getString(R.string.message79));
                        else showMessageOK(getString(R.string.message80));
                    }
                    else if (str.contains("[!buffer!]")){
                        // A buffer import needs temp.progress in the app's files directory.
                        // Without it the failure message appears and nothing is read.
                        if (Fexists(getFilesDir().getPath().toString() + "/temp.progress"))
                        {
                            if (AddProgress(getFilesDir().getPath().toString() + "/temp.progress") == 0)
                                showMessageOK(getString(R.string.message79));
                            else showMessageOK(getString(R.string.message80));
                        }
                        else showMessageOK(getString(R.string.message80));
                    }
                    else if (str.contains("[!copy!]")){
                        if (CopyProgress() == 0)
                            showMessageOK(getString(R.string.message82));
                        else showMessageOK(getString(R.string.message83));
                    }
                }
            }
//GoodTTS
            if(requestCode == 2172){
                if (data == null) {
                    Log.i(getString(R.string.TAG), "In the _MainActivity.onActivityResult_ field _data_ is null");
                    return;
                }
                str = data.getStringExtra(this.getString(R.string.TAG) + "GOODTTS_FLAG");
                if (str != null && !str.isEmpty()) {
                    // Only a flag of 2 rebuilds the screen. Other values are ignored, and a
                    // non-numeric flag is caught and logged.
                    if (Integer.parseInt(str) == 2) {
                        ReCreate();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    public boolean isExternalStorageReadable() {
        // A read-only mount counts as readable too. Use this check only for reading, not for
        // writing.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    void ReadDL() {
        try{
        // Sections without a case here, including 1 and 3, load nothing.
        switch (section){
            case (4):
                ReadDL4();
                break;
            case (2):
                ReadDL2();
                break;
            case (5):
                ReadDL5();
                break;
            case (6):
                ReadDL6();
                break;
            case (7):
                ReadDL7();
                break;
            default:
                break;
        }
        }
        catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

    void ReadDL1(){
        try{
            // Loads dl1.xml into DL1, at most 100 rows of 26 columns. Any error, including a
            // missing file or a bad number, falls back to ReadDL1res.
            XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
            pf.setNamespaceAware(true);
            XmlPullParser xpp = pf.newPullParser();
            FileInputStream fis = openFileInput("dl1.xml");
            if (fis != null) {
                xpp.setInput(new InputStreamReader(fis));
                j = 0;
                int eventType = xpp.getEventType();
                int type_dic = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType != XmlPullParser.START_TAG) {
                        //Пропускаем не помеченные части Xml-файла
                    } else if (xpp.getName().equals("item_dl")) {
                        // Entries past the hundredth are skipped, not stored.
                        if (j < 100) {
                            DL1[j][0] = xpp.getAttributeValue(null, "name_dic");
                            DL1[j][1] = xpp.getAttributeValue(null, "source_dic");
                            DL1[j][2] = xpp.getAttributeValue(null, "maxwords");
                            DL1[j][3] = xpp.getAttributeValue(null, "point");
                            DL1[j][4] = xpp.getAttributeValue(null, "score_en");
                            DL1[j][5] = xpp.getAttributeValue(null, "score_ru");
                            if (TextUtils.isEmpty(DL1[j][4])) {
                                // An empty score gets one '0' per word, so maxwords "5" gives
                                // "00000". A missing maxwords makes parseInt throw and sends the
                                // whole read to the fallback.
                                DL1[j][4] = ScoreToZero(Integer.parseInt(DL1[j][2]));
                            }
                            if (TextUtils.isEmpty(DL1[j][5])) {
                                DL1[j][5] = ScoreToZero(Integer.parseInt(DL1[j][2]));
                            }
                            DL1[j][6] = xpp.getAttributeValue(null, "choice1_word");
                            DL1[j][7] = xpp.getAttributeValue(null, "choice1_color");
                            DL1[j][8] = xpp.getAttributeValue(null, "choice2_word");
                            DL1[j][9] = xpp.getAttributeValue(null, "choice2_color");
                            DL1[j][10] = xpp.getAttributeValue(null, "choice3_word");
                            DL1[j][11] = xpp.getAttributeValue(null, "choice3_color");
                            DL1[j][12] = xpp.getAttributeValue(null, "choice4_word");
                            DL1[j][13] = xpp.getAttributeValue(null, "choice4_color");
                            DL1[j][14] = xpp.getAttributeValue(null, "choice5_word");
                            DL1[j][15] = xpp.getAttributeValue(null, "choice5_color");
                            DL1[j][16] = xpp.getAttributeValue(null, "choice6_word");
                            DL1[j][17] = xpp.getAttributeValue(null, "choice6_color");
                            DL1[j][18] = xpp.getAttributeValue(null, "flag");
                            DL1[j][19] = xpp.getAttributeValue(null, "n");
                            DL1[j][20] = xpp.getAttributeValue(null, "lang_now_en");
                            DL1[j][21] = xpp.getAttributeValue(null, "test_now_word");
                            DL1[j][22] = xpp.getAttributeValue(null, "test_type");
                            DL1[j][23] = xpp.getAttributeValue(null, "lang_type");
                            DL1[j][24] = xpp.getAttributeValue(null, "percent");
                            DL1[j][25] = xpp.getAttributeValue(null, "type_dic");
                            // A type_dic of 0 is counted apart, so only rows of other types are
                            // compared with the resource list below.
                            if (Integer.parseInt(DL1[j][25]) == 0) {
                                type_dic++;
                            }
                            j = j + 1;
                        }
                    }
                    xpp.next();
                    eventType = xpp.getEventType();
                }
                // Clear the unused rows
                q = j;
                // Rows past the last entry read are blanked, so leftover rows from an earlier,
                // longer list cannot show.
                while (q < 100) {
                    z = 0;
                    while (z < 26) {
                        DL1[q][z] = "";
                        z++;
                    }
                    q++;
                }
                // When the stored file holds fewer rows of nonzero type than ReadDL1resToTmp
                // reports, the list is updated and saved again.
                if (j - type_dic < ReadDL1resToTmp()) {
                    UpdateDL1();
                    WriteDL1();
                }
            }
        }
        catch (Throwable ex) {
            ReadDL1res();
        }

    }

    void AddDicToList(String nomefile, String nomedic){
        try {
        // A result of 10 or 0 counts as added, and only those record the change date. In section 7
        // a result of 0 shows its own message and records no date. Codes 1 to 4 each map to one
        // error message, and any other code shows nothing.
        int ret = ChangeDictionaryList(nomefile, nomedic);
        switch (ret){
            case(10):
                showMessageOK(getString(R.string.message54));
                WriteChangeDate();
                break;
            case(0):
                if (section == 7) {
                    showMessageOK(getString(R.string.message93));
                    break;
                }
                showMessageOK(getString(R.string.message53));
                WriteChangeDate();
                break;
            case(1):
                showMessageOK(getString(R.string.message48));
                break;
            case(2):
                showMessageOK(getString(R.string.message49));
                break;
            case(3):
                showMessageOK(getString(R.string.message50));
                break;
            case(4):
                showMessageOK(getString(R.string.message51));
                break;
            default:break;
        }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }

    }


    void ReCreate() {
        try {
            // recreate() exists from API 11. Older devices restart the activity through its own
            // intent with all transition animations turned off.
            if (Build.VERSION.SDK_INT >= 11) {
                recreate();
            }
            else
            {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                // Called once after finish and once after startActivity, so neither the exit nor
                // the entry animates.
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Log.e(getString(R.string.TAG), "Получено исключение", e);
        }
    }

String ScoreToZero(int n){
    try{
        StringBuilder t = new StringBuilder();
        // Returns an empty string when n is 0 or negative.
        for(int i=0;i<n;i++){
            t.append('0');
        }
        return t.toString();
    }
    catch (Exception e) {
        Log.e(getString(R.string.TAG), "Получено исключение", e);
        return "";
    }
}

    public void showMessage(String message){


        // The application context lets the toast outlive this activity, which is often rebuilt.
        Toast myToast = Toast.makeText(this.getApplicationContext(), message,Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        myToast.show();
    }

    public void showMessageOK(String message) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.message36))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.message37),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ReCreate();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
