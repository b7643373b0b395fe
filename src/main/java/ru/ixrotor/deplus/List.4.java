package ru.ixrotor.deplus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each of the DL1 and DL2 tables is filled in place. Every reader writes rows 0 to 99, so both
 * arrays must already be allocated with at least 100 rows before any reader runs. DL1 rows need 26
 * columns and DL2 rows need 13.
 */
public class List extends Activity implements View.OnClickListener { //Класс создания списка слов

	String[][] DL1; //Общий массив списка словарей DL1, 0-25
	String[][] DL1tmp; //Периодический массив списка словарей DL1, 0-25
	String[][] DL2; //Основной массив словаря DL2, 0-12
	String[][] DL2tmp; //Периодический массив словаря DL2, 0-12
	/**
	 * After a successful read, j holds the number of rows taken from the last parsed source.
	 * ReadDL1resToTmp and ReadDL2resToTmp use a local counter and leave j alone.
	 */
	int j; //Индекс текущего словаря при чтении
	/**
	 * The q and z fields are shared loop counters for the padding loops. ReadDL2 and ReadDL3 call
	 * a ...resToTmp reader only after their own padding has finished, so the shared counters never
	 * clash.
	 */
	int q;
	int z;

			
	void ReadDL1res() {  //Чтение списка словарей DL1 из файла ресурсов
		try {
			XmlPullParser xpp_dl1 = getResources().getXml(R.xml.dl1);
			j = 0;		
			while ((xpp_dl1.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl1.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl1.getName().equals("item_dl")) { //Поиск тэга
						// Items past the hundredth are skipped, but parsing still runs to the end
						// of the document so the loop can terminate.
						if (j>=100) {
						} else {
						// getAttributeValue returns null for an absent attribute, so filled rows
						// may hold null cells. Padding rows hold "" instead.
						DL1[j][0] = xpp_dl1.getAttributeValue(null, "name_dic"); //Название словаря
						DL1[j][1] = xpp_dl1.getAttributeValue(null, "source_dic"); //Источник словаря
						DL1[j][2] = xpp_dl1.getAttributeValue(null, "maxwords"); //Всего слов
						DL1[j][3] = xpp_dl1.getAttributeValue(null, "point"); //Выбранная самая цифра словаря
						DL1[j][4] = xpp_dl1.getAttributeValue(null, "score_en");
						DL1[j][5] = xpp_dl1.getAttributeValue(null, "score_ru");
						// A missing or empty score_en is rebuilt from maxwords. That makes
						// maxwords mandatory for such rows, because parseInt throws on null or on
						// non-numeric text and the whole read stops.
						if (TextUtils.isEmpty(DL1[j][4]) == true) {
							DL1[j][4] = ScoreToZero(Integer.parseInt(DL1[j][2]));
						 }	
						// The same rebuild from maxwords is applied to score_ru.
						if (TextUtils.isEmpty(DL1[j][5]) == true) {
							DL1[j][5] = ScoreToZero(Integer.parseInt(DL1[j][2]));
						 }								
						DL1[j][6] = xpp_dl1.getAttributeValue(null, "choice1_word"); //Выбор Word
						DL1[j][7] = xpp_dl1.getAttributeValue(null, "choice1_color"); //Выбор Word
						DL1[j][8] = xpp_dl1.getAttributeValue(null, "choice2_word"); //Выбор Word
						DL1[j][9] = xpp_dl1.getAttributeValue(null, "choice2_color"); //Выбор Word
						DL1[j][10] = xpp_dl1.getAttributeValue(null, "choice3_word"); //Выбор Word
						DL1[j][11] = xpp_dl1.getAttributeValue(null, "choice3_color"); //Выбор Word
						DL1[j][12] = xpp_dl1.getAttributeValue(null, "choice4_word"); //Выбор Word
						DL1[j][13] = xpp_dl1.getAttributeValue(null, "choice4_color"); //Выбор Word
						DL1[j][14] = xpp_dl1.getAttributeValue(null, "choice5_word"); //Выбор Word
						DL1[j][15] = xpp_dl1.getAttributeValue(null, "choice5_color"); //Выбор Word
						DL1[j][16] = xpp_dl1.getAttributeValue(null, "choice6_word"); //Выбор Word
						DL1[j][17] = xpp_dl1.getAttributeValue(null, "choice6_color"); //Выбор Word
						DL1[j][18] = xpp_dl1.getAttributeValue(null, "flag"); //Закрепленный ли Словарь или нет
						DL1[j][19] = xpp_dl1.getAttributeValue(null, "n"); //Номер словаря
						DL1[j][20] = xpp_dl1.getAttributeValue(null, "lang_now_en"); //Last name_word
						DL1[j][21] = xpp_dl1.getAttributeValue(null, "test_now_word"); //Позиция текущего теста
						DL1[j][22] = xpp_dl1.getAttributeValue(null, "test_type"); //Тип теста
						DL1[j][23] = xpp_dl1.getAttributeValue(null, "lang_type"); //Тип языка теста
						DL1[j][24] = xpp_dl1.getAttributeValue(null, "percent"); //Учитывать ли при поиске
						DL1[j][25] = xpp_dl1.getAttributeValue(null, "type_dic"); //Тип словаря							
						j++;//Индекс текущего словаря при чтении DL1
						}
					}
				}
				xpp_dl1.next();
			}
			//Дозаполняем нулевыми данные
        for(q = j; q < 100;q++){
            for(z = 0; z < 26;z++){
                DL1[q][z] = "";
            }
        }   
	} catch (Throwable t) {
		// On failure, the rows read so far stay in DL1, the remaining rows are not blanked, and
		// only a short toast reports the error.
		Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}		
	} 
	
	/**
	 * Fills DL1tmp from the resource and returns the number of rows read. It returns 0 on any
	 * error, even when some rows were already written.
	 */
	int ReadDL1resToTmp() {  //Чтение списка словарей DL1 из файла ресурсов
		try {
			XmlPullParser xpp_dl1 = getResources().getXml(R.xml.dl1);
			int i; //УНИВЕРСАЛЬНЫЙ СЧЕТЧИК!				
			i = 0;		
			while ((xpp_dl1.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl1.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl1.getName().equals("item_dl")) { //Поиск тэга
						if (i>=100) {
						} else {
						DL1tmp[i][0] = xpp_dl1.getAttributeValue(null, "name_dic"); //Название словаря
						DL1tmp[i][1] = xpp_dl1.getAttributeValue(null, "source_dic"); //Источник словаря
						DL1tmp[i][2] = xpp_dl1.getAttributeValue(null, "maxwords"); //Всего слов
						DL1tmp[i][3] = xpp_dl1.getAttributeValue(null, "point"); //Выбранная самая цифра словаря
						DL1tmp[i][4] = xpp_dl1.getAttributeValue(null, "score_en");
						DL1tmp[i][5] = xpp_dl1.getAttributeValue(null, "score_ru");
						if (TextUtils.isEmpty(DL1tmp[i][4]) == true) {
							DL1tmp[i][4] = ScoreToZero(Integer.parseInt(DL1tmp[i][2]));
						 }	
						if (TextUtils.isEmpty(DL1tmp[i][5]) == true) {
							DL1tmp[i][5] = ScoreToZero(Integer.parseInt(DL1tmp[i][2]));
						 }								
						DL1tmp[i][6] = xpp_dl1.getAttributeValue(null, "choice1_word"); //Выбор Word
						DL1tmp[i][7] = xpp_dl1.getAttributeValue(null, "choice1_color"); //Выбор Word
						DL1tmp[i][8] = xpp_dl1.getAttributeValue(null, "choice2_word"); //Выбор Word
						DL1tmp[i][9] = xpp_dl1.getAttributeValue(null, "choice2_color"); //Выбор Word
						DL1tmp[i][10] = xpp_dl1.getAttributeValue(null, "choice3_word"); //Выбор Word
						DL1tmp[i][11] = xpp_dl1.getAttributeValue(null, "choice3_color"); //Выбор Word
						DL1tmp[i][12] = xpp_dl1.getAttributeValue(null, "choice4_word"); //Выбор Word
						DL1tmp[i][13] = xpp_dl1.getAttributeValue(null, "choice4_color"); //Выбор Word
						DL1tmp[i][14] = xpp_dl1.getAttributeValue(null, "choice5_word"); //Выбор Word
						DL1tmp[i][15] = xpp_dl1.getAttributeValue(null, "choice5_color"); //Выбор Word
						DL1tmp[i][16] = xpp_dl1.getAttributeValue(null, "choice6_word"); //Выбор Word
						DL1tmp[i][17] = xpp_dl1.getAttributeValue(null, "choice6_color"); //Выбор Word
						DL1tmp[i][18] = xpp_dl1.getAttributeValue(null, "flag"); //Закрепленный ли Словарь или нет
						DL1tmp[i][19] = xpp_dl1.getAttributeValue(null, "n"); //Номер словаря
						DL1tmp[i][20] = xpp_dl1.getAttributeValue(null, "lang_now_en"); //Last name_word
						DL1tmp[i][21] = xpp_dl1.getAttributeValue(null, "test_now_word"); //Позиция текущего теста
						DL1tmp[i][22] = xpp_dl1.getAttributeValue(null, "test_type"); //Тип теста
						DL1tmp[i][23] = xpp_dl1.getAttributeValue(null, "lang_type"); //Тип языка теста
						DL1tmp[i][24] = xpp_dl1.getAttributeValue(null, "percent"); //Учитывать ли при поиске
						DL1tmp[i][25] = xpp_dl1.getAttributeValue(null, "type_dic"); //Тип словаря							
						i++;//Индекс текущего словаря при чтении DL1
						}
					}
				}
				xpp_dl1.next();
			}
			//Дозаполняем нулевыми данные
        for(q = i; q < 100;q++){
            for(z = 0; z < 26;z++){
                DL1tmp[q][z] = "";
            }
        }   
        // The returned count is the number of item_dl elements stored, capped at 100.
        return i;
	} catch (Throwable t) {
		Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}	
	return 0;
	} 	
	
	/**
	 * Reads dl1_.xml from app-private storage into DL1tmp only, leaving DL1 untouched. It also
	 * resets j to the row count.
	 */
	void ReadDL1_() {  //ВНИМАНИЕ! Чтение списка словарей DL1_ из файла, только в массив Tmp
		try {
			XmlPullParserFactory factory;
			XmlPullParser xpp_dl1_;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp_dl1_ = factory.newPullParser();
			FileInputStream stream_dl1_ = null;
			// If the file is absent, openFileInput throws, and the catch shows the error toast.
			// DL1tmp is left as it was.
			stream_dl1_ = openFileInput("dl1_.xml");
			if (stream_dl1_ != null) {
			xpp_dl1_.setInput(new InputStreamReader(stream_dl1_));	
			j = 0;
			while ((xpp_dl1_.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl1_.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl1_.getName().equals("item_dl")) { //Поиск тэга
						if (j>=100) {
						} else {
						DL1tmp[j][0] = xpp_dl1_.getAttributeValue(null, "name_dic"); //Название словаря
						DL1tmp[j][1] = xpp_dl1_.getAttributeValue(null, "source_dic"); //Источник словаря
						DL1tmp[j][2] = xpp_dl1_.getAttributeValue(null, "maxwords"); //Всего слов
						DL1tmp[j][3] = xpp_dl1_.getAttributeValue(null, "point"); //Выбранная самая цифра словаря
						DL1tmp[j][4] = xpp_dl1_.getAttributeValue(null, "score_en");
						DL1tmp[j][5] = xpp_dl1_.getAttributeValue(null, "score_ru");
						if (TextUtils.isEmpty(DL1tmp[j][4]) == true) {
							DL1tmp[j][4] = ScoreToZero(Integer.parseInt(DL1tmp[j][2]));
						 }	
						if (TextUtils.isEmpty(DL1tmp[j][5]) == true) {
							DL1tmp[j][5] = ScoreToZero(Integer.parseInt(DL1tmp[j][2]));
						 }								
						DL1tmp[j][6] = xpp_dl1_.getAttributeValue(null, "choice1_word"); //Выбор Word
						DL1tmp[j][7] = xpp_dl1_.getAttributeValue(null, "choice1_color"); //Выбор Word
						DL1tmp[j][8] = xpp_dl1_.getAttributeValue(null, "choice2_word"); //Выбор Word
						DL1tmp[j][9] = xpp_dl1_.getAttributeValue(null, "choice2_color"); //Выбор Word
						DL1tmp[j][10] = xpp_dl1_.getAttributeValue(null, "choice3_word"); //Выбор Word
						DL1tmp[j][11] = xpp_dl1_.getAttributeValue(null, "choice3_color"); //Выбор Word
						DL1tmp[j][12] = xpp_dl1_.getAttributeValue(null, "choice4_word"); //Выбор Word
						DL1tmp[j][13] = xpp_dl1_.getAttributeValue(null, "choice4_color"); //Выбор Word
						DL1tmp[j][14] = xpp_dl1_.getAttributeValue(null, "choice5_word"); //Выбор Word
						DL1tmp[j][15] = xpp_dl1_.getAttributeValue(null, "choice5_color"); //Выбор Word
						DL1tmp[j][16] = xpp_dl1_.getAttributeValue(null, "choice6_word"); //Выбор Word
						DL1tmp[j][17] = xpp_dl1_.getAttributeValue(null, "choice6_color"); //Выбор Word
						DL1tmp[j][18] = xpp_dl1_.getAttributeValue(null, "flag"); //Закрепленный ли Словарь или нет
						DL1tmp[j][19] = xpp_dl1_.getAttributeValue(null, "n"); //Номер словаря
						DL1tmp[j][20] = xpp_dl1_.getAttributeValue(null, "lang_now_en"); //Last name_word
						DL1tmp[j][21] = xpp_dl1_.getAttributeValue(null, "test_now_word"); //Позиция текущего теста
						DL1tmp[j][22] = xpp_dl1_.getAttributeValue(null, "test_type"); //Тип теста
						DL1tmp[j][23] = xpp_dl1_.getAttributeValue(null, "lang_type"); //Тип языка теста
						DL1tmp[j][24] = xpp_dl1_.getAttributeValue(null, "percent"); //Учитывать ли при поиске
						DL1tmp[j][25] = xpp_dl1_.getAttributeValue(null, "type_dic"); //Тип словаря							
						j++;//Индекс текущего словаря при чтении DL1
						}
					}
				}
				xpp_dl1_.next();
			}
		//Дозаполняем нулевыми данные
        for(q = j; q < 100;q++){
            for(z = 0; z < 26;z++){
                DL1tmp[q][z] = "";
            }
        }
      }
	} catch (Throwable t) {
		Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}		
	} 
	
	/**
	 * Loads DL2 from dl2.xml in private storage. If the bundled resource has more non-type-0
	 * entries than the file, the table is updated and written back.
	 */
	void ReadDL2() {  //Чтение списка словарей DL2 из файла dl2.xml, если нет, то из ресурсов
		int count1; //Счетчик сравнения
		try {
			XmlPullParserFactory factory;
			XmlPullParser xpp_dl2;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp_dl2 = factory.newPullParser();
			FileInputStream stream_dl2 = null;
			stream_dl2 = openFileInput("dl2.xml");
			if (stream_dl2 != null) {
			xpp_dl2.setInput(new InputStreamReader(stream_dl2));
			j = 0;
			// Counts the rows whose type_dic is 0, so they can be excluded from the comparison
			// with the resource.
			count1 = 0;
			while ((xpp_dl2.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl2.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl2.getName().equals("item_dl")) { //Поиск тэга
						if (j>=100) {
						} else {
						DL2[j][0] = xpp_dl2.getAttributeValue(null, "name_dic");
						DL2[j][1] = xpp_dl2.getAttributeValue(null, "source_dic");
						DL2[j][2] = xpp_dl2.getAttributeValue(null, "maxwords");
						DL2[j][3] = xpp_dl2.getAttributeValue(null, "point");
						DL2[j][4] = xpp_dl2.getAttributeValue(null, "score");
						// A missing or empty score is rebuilt from maxwords, so in that case
						// maxwords must be numeric.
						if (TextUtils.isEmpty(DL2[j][4]) == true) {
							DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
						 }											
						DL2[j][5] = xpp_dl2.getAttributeValue(null, "answer");
						DL2[j][6] = xpp_dl2.getAttributeValue(null, "status");
						DL2[j][7] = xpp_dl2.getAttributeValue(null, "flag");
						DL2[j][8] = xpp_dl2.getAttributeValue(null, "n");					
						DL2[j][9] = xpp_dl2.getAttributeValue(null, "gstar");
						DL2[j][10] = xpp_dl2.getAttributeValue(null, "percent");	
						DL2[j][11] = xpp_dl2.getAttributeValue(null, "type_dic");	
						DL2[j][12] = xpp_dl2.getAttributeValue(null, "enlog");	
						// parseInt throws if type_dic is absent or not a number. The catch then
						// discards this file and reloads from the resource.
						if (Integer.parseInt(DL2[j][11]) == 0) {count1 = count1 + 1;} //Считаем записи с type_dic = 0
						j++;//Индекс текущего словаря при чтении DL2
						}			
					}
				}
				xpp_dl2.next();
			}
		//Дозаполняем нулевыми данными
        for(q = j; q < 100;q++){
            for(z = 0; z < 13;z++){
                DL2[q][z] = "";
            }
        }
		//Сравниваем с ресурсом, если есть разница, то переписываем dl2.xml
		if ((j - count1) < ReadDL2resToTmp()) { //Записей в ресурсе больше
			UpdateDL2();
			WriteDL2();
			}
		}
	} catch (Throwable t) {
		ReadDL2res();
		} 
	}
	
	/**
	 * This is the fallback loader for DL2 from the bundled dl2.xml resource. It does not compare
	 * or write anything.
	 */
	void ReadDL2res() {  //Чтение списка словарей DL2 из файла ресурсов
		try {
			XmlPullParser xpp_dl2res = getResources().getXml(R.xml.dl2);
			j = 0;				
			while ((xpp_dl2res.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl2res.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl2res.getName().equals("item_dl")) { //Поиск тэга
						if (j>=100) {
						} else {
						DL2[j][0] = xpp_dl2res.getAttributeValue(null, "name_dic");
						DL2[j][1] = xpp_dl2res.getAttributeValue(null, "source_dic");
						DL2[j][2] = xpp_dl2res.getAttributeValue(null, "maxwords");
						DL2[j][3] = xpp_dl2res.getAttributeValue(null, "point");
						DL2[j][4] = xpp_dl2res.getAttributeValue(null, "score");
						if (TextUtils.isEmpty(DL2[j][4]) == true) {
							DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
						 }						
						DL2[j][5] = xpp_dl2res.getAttributeValue(null, "answer");
						DL2[j][6] = xpp_dl2res.getAttributeValue(null, "status");
						DL2[j][7] = xpp_dl2res.getAttributeValue(null, "flag");
						DL2[j][8] = xpp_dl2res.getAttributeValue(null, "n");					
						DL2[j][9] = xpp_dl2res.getAttributeValue(null, "gstar");
						DL2[j][10] = xpp_dl2res.getAttributeValue(null, "percent");	
						DL2[j][11] = xpp_dl2res.getAttributeValue(null, "type_dic");	
						DL2[j][12] = xpp_dl2res.getAttributeValue(null, "enlog");						
						j++;//Индекс текущего словаря при чтении DL2
						}			
					}
				}
				xpp_dl2res.next();
			}
		//Дозаполняем нулевыми данными
        for(q = j; q < 100;q++){
            for(z = 0; z < 13;z++){
                DL2[q][z] = "";
            }
        }
	} catch (Throwable t) {
		Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Fills DL2tmp from the resource and returns the number of rows stored. It returns 0 on error,
	 * which makes the comparison in ReadDL2 or ReadDL3 false, so no rewrite happens.
	 */
	int ReadDL2resToTmp() {  //Чтение списка словарей DL2 из файла ресурсов
		try {
			XmlPullParser xpp_dl2res = getResources().getXml(R.xml.dl2);
			int i; //УНИВЕРСАЛЬНЫЙ СЧЕТЧИК!
			i = 0;				
			while ((xpp_dl2res.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl2res.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl2res.getName().equals("item_dl")) { //Поиск тэга
						if (i>=100) {
						} else {
						DL2tmp[i][0] = xpp_dl2res.getAttributeValue(null, "name_dic");
						DL2tmp[i][1] = xpp_dl2res.getAttributeValue(null, "source_dic");
						DL2tmp[i][2] = xpp_dl2res.getAttributeValue(null, "maxwords");
						DL2tmp[i][3] = xpp_dl2res.getAttributeValue(null, "point");
						DL2tmp[i][4] = xpp_dl2res.getAttributeValue(null, "score");
						if (TextUtils.isEmpty(DL2tmp[i][4]) == true) {
							DL2tmp[i][4] = ScoreToZero(Integer.parseInt(DL2tmp[i][2]));
						 }					
						DL2tmp[i][5] = xpp_dl2res.getAttributeValue(null, "answer");
						DL2tmp[i][6] = xpp_dl2res.getAttributeValue(null, "status");
						DL2tmp[i][7] = xpp_dl2res.getAttributeValue(null, "flag");
						DL2tmp[i][8] = xpp_dl2res.getAttributeValue(null, "n");					
						DL2tmp[i][9] = xpp_dl2res.getAttributeValue(null, "gstar");
						DL2tmp[i][10] = xpp_dl2res.getAttributeValue(null, "percent");	
						DL2tmp[i][11] = xpp_dl2res.getAttributeValue(null, "type_dic");	
						DL2tmp[i][12] = xpp_dl2res.getAttributeValue(null, "enlog");						
						i++;//Индекс текущего словаря при чтении DL2
						}			
					}
				}
				xpp_dl2res.next();
			}
			//Дозаполняем нулевыми данными
			for(q = i; q < 100;q++){
				for(z = 0; z < 13;z++){
					DL2tmp[q][z] = "";
				}
			}
			// The returned count covers all rows, type_dic 0 included, and is capped at 100.
			return i;
	} catch (Throwable t) {
		Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}	
	return 0;
	}

	/**
	 * Reads dl2_.xml into DL2tmp only. It resets j, and on any failure it shows a toast and leaves
	 * the remaining DL2tmp rows unchanged.
	 */
	void ReadDL2_() {  //ВНИМАНИЕ! Чтение списка словарей DL2_ из файла
		try {
			XmlPullParserFactory factory;
			XmlPullParser xpp_dl2_;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp_dl2_ = factory.newPullParser();
			FileInputStream stream_dl2_ = null;
			stream_dl2_ = openFileInput("dl2_.xml");
			if (stream_dl2_ != null) {
			xpp_dl2_.setInput(new InputStreamReader(stream_dl2_));
			j = 0;
			while ((xpp_dl2_.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl2_.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl2_.getName().equals("item_dl")) { //Поиск тэга
						if (j>=100) {
						} else {
						DL2tmp[j][0] = xpp_dl2_.getAttributeValue(null, "name_dic");
						DL2tmp[j][1] = xpp_dl2_.getAttributeValue(null, "source_dic");
						DL2tmp[j][2] = xpp_dl2_.getAttributeValue(null, "maxwords");
						DL2tmp[j][3] = xpp_dl2_.getAttributeValue(null, "point");
						DL2tmp[j][4] = xpp_dl2_.getAttributeValue(null, "score");
						if (TextUtils.isEmpty(DL2tmp[j][4]) == true) {
							DL2tmp[j][4] = ScoreToZero(Integer.parseInt(DL2tmp[j][2]));
						 }					
						DL2tmp[j][5] = xpp_dl2_.getAttributeValue(null, "answer");
						DL2tmp[j][6] = xpp_dl2_.getAttributeValue(null, "status");
						DL2tmp[j][7] = xpp_dl2_.getAttributeValue(null, "flag");
						DL2tmp[j][8] = xpp_dl2_.getAttributeValue(null, "n");					
						DL2tmp[j][9] = xpp_dl2_.getAttributeValue(null, "gstar");
						DL2tmp[j][10] = xpp_dl2_.getAttributeValue(null, "percent");	
						DL2tmp[j][11] = xpp_dl2_.getAttributeValue(null, "type_dic");	
						DL2tmp[j][12] = xpp_dl2_.getAttributeValue(null, "enlog");						
						j++;//Индекс текущего словаря при чтении DL2_
						}
					}
				}
				xpp_dl2_.next();
			}
		//Дозаполняем нулевыми данными
        for(q = j; q < 100;q++){
            for(z = 0; z < 13;z++){
                DL2tmp[q][z] = "";
            }
        }  
      }
	} catch (Throwable t) {
		Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
		}		
	} 
	
	/**
	 * The rows are read into DL2, not into a separate DL3 array, so calling this method replaces
	 * whatever ReadDL2 loaded.
	 */
	void ReadDL3() {  //Чтение списка словарей DL3 из файла dl3.xml, если нет, то из ресурсов
		int count1; //Счетчик сравнения
		try {
			XmlPullParserFactory factory;
			XmlPullParser xpp_dl3;
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp_dl3 = factory.newPullParser();
			FileInputStream stream_dl3 = null;
			stream_dl3 = openFileInput("dl3.xml");
			if (stream_dl3 != null) {
			xpp_dl3.setInput(new InputStreamReader(stream_dl3));
			j = 0;
			count1 = 0;
			while ((xpp_dl3.getEventType() != XmlPullParser.END_DOCUMENT)) {
				if (xpp_dl3.getEventType() == XmlPullParser.START_TAG) { //Поиск тэга
					if (xpp_dl3.getName().equals("item_dl")) { //Поиск тэга
						if (j>=100) {
						} else {
						DL2[j][0] = xpp_dl3.getAttributeValue(null, "name_dic");
						DL2[j][1] = xpp_dl3.getAttributeValue(null, "source_dic");
						DL2[j][2] = xpp_dl3.getAttributeValue(null, "maxwords");
						DL2[j][3] = xpp_dl3.getAttributeValue(null, "point");
						DL2[j][4] = xpp_dl3.getAttributeValue(null, "score");
						if (TextUtils.isEmpty(DL2[j][4]) == true) {
							DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
						 }											
						DL2[j][5] = xpp_dl3.getAttributeValue(null, "answer");
						DL2[j][6] = xpp_dl3.getAttributeValue(null, "status");
						DL2[j][7] = xpp_dl3.getAttributeValue(null, "flag");
						DL2[j][8] = xpp_dl3.getAttributeValue(null, "n");					
						DL2[j][9] = xpp_dl3.getAttributeValue(null, "gstar");
						DL2[j][10] = xpp_dl3.getAttributeValue(null, "percent");	
						DL2[j][11] = xpp_dl3.getAttributeValue(null, "type_dic");	
						DL2[j][12] = xpp_dl3.getAttributeValue(null, "enlog");	
						if (Integer.parseInt(DL2[j][11]) == 0) {count1 = count1 + 1;} //Считаем записи с type_dic = 0
						j++;//Индекс текущего словаря при чтении DL3
						}		
					}
				}
				xpp_dl3.next();
			}
		//Дозаполняем нулевыми данными
        for(q = j; q < 100;q++){
            for(z = 0; z < 13;z++){
                DL2[q][z] = "";
            }
        }
		//Сравниваем с ресурсом, если есть разница, то переписываем dl3.xml
		if ((j - count1) < ReadDL3resToTmp()) { //Записей в ресурсе больше
			UpdateDL2();
			WriteDL3();
			}
		}
	} catch (Throwable t) {
			ReadDL3res();
		} 
	}	
				
}
