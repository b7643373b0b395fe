package ru.ixrotor.deplus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Screen that imports a dictionary XML file and records it at the head of the dictionary lists.
 * Words and Words7 hold at most maxwords rows; colwords is the count loaded by the last import.
 */
public class List extends Activity implements View.OnClickListener {
	int section;
	int j;
	int q, z;
	
	String[][] Words7;
	String[][] DL1;
	String[][] DL2;
	
	int colwords;
	String[][] Words;
	int maxwords;
	
	/**
	 * Returns 0 on a word import, 10 on a phrase import, 1 if an external file is missing, 3 if
	 * the buffer file is missing, 2 on bad or empty content or any exception. namedic1 is the file
	 * to read, namedic the name to save under.
	 */
	int ChangeDictionaryList(String namedic1, String namedic) {
		XmlPullParserFactory factory;
		XmlPullParser parser;
		FileInputStream flist;
		InputStreamReader fin;
		
		int code;
		boolean translation = false;
		
		try {
			// When CheckNameDic reports the name, a "2" is appended so the saved copy gets a
			// distinct name; the extension is then stripped either way and re-added when writing.
			if (CheckNameDic(namedic))
				namedic = namedic.replace(".xml", "")+"2.xml";
			namedic = namedic.replace(".xml", "");
			
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
	
			// The buffer dictionary lives in the app's private storage, so it is opened with
			// openFileInput; any other name is taken as a file path.
			if( namedic1.compareToIgnoreCase("tempdicfrombuffer.xml")==0) {
				code = 3;
				try {
					flist = openFileInput(namedic1);
				} catch (FileNotFoundException e) {
					Log.d("onPageFinished()", "FileNotFoundException");
					e.printStackTrace();
					
					return 3;
				}
			}
			else {
				code = 2;
				try {
					flist = new FileInputStream(namedic1);
				} catch (FileNotFoundException e) {
					Log.d("onPageFinished()", "FileNotFoundException");
					e.printStackTrace();
					
					return 1;
				}
			}
			
			if( flist != null ) {
				fin = new InputStreamReader(flist);
				parser.setInput(fin);
				
				// j is a field, so colwords below reads how many rows this loop stored.
				for ( j=0; parser.getEventType() != XmlPullParser.END_DOCUMENT; ) {
					if( parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("word") ) {
						// Rows past maxwords are skipped silently rather than overflowing the
						// arrays, so the saved file holds only the first maxwords entries.
						if (j < maxwords)
						if ( section==7 ) {
							Words7[j][0] = parser.getAttributeValue(null, "question");
							Words7[j][1] = parser.getAttributeValue(null, "answer1");
							Words7[j][2] = parser.getAttributeValue(null, "answer2");
							// A question needs text plus at least two answers; answers 3 to 5 may
							// be null and are then written out as the text "null".
							if (Words7[j][0] == null || TextUtils.isEmpty(Words7[j][0]) || Words7[j][1] == null || TextUtils.isEmpty(Words7[j][1]) || Words7[j][2] == null || TextUtils.isEmpty(Words7[j][2])) {
								return 2;
							}
							Words7[j][3] = parser.getAttributeValue(null, "answer3");
							Words7[j][4] = parser.getAttributeValue(null, "answer4");
							Words7[j][5] = parser.getAttributeValue(null, "answer5");
							j++;
						}
						else {
							Words[j][0] = parser.getAttributeValue(null, "deutsch_word");
							Words[j][1] = parser.getAttributeValue(null, "transcription_word");
							Words[j][2] = parser.getAttributeValue(null, "part_of_speech");
							Words[j][3] = parser.getAttributeValue(null, "russian_word");
							Words[j][4] = parser.getAttributeValue(null, "deutsch_phrase");
							Words[j][5] = parser.getAttributeValue(null, "russian_phrase");
							// Once phrase mode is on, every later entry must carry both phrase
							// fields, even if it also has a word pair.
							if (translation) {
								if (Words[j][4] == null || TextUtils.isEmpty(Words[j][4]) || Words[j][5] == null || TextUtils.isEmpty(Words[j][5])) {
									return 2;
								}
							}
							else {
								// An entry without a word pair is accepted only as a phrase; if a
								// later entry lacks it the whole import fails with 2.
								if (Words[j][0] == null || TextUtils.isEmpty(Words[j][0]) || Words[j][3] == null || TextUtils.isEmpty(Words[j][3])) {
									if (Words[j][4] == null || TextUtils.isEmpty(Words[j][4]) || Words[j][5] == null || TextUtils.isEmpty(Words[j][5])) {
										return 2;
									}
									// only the first entry may switch the dictionary to phrase mode
									if (j == 0)
										translation = true;
									else {
										return 2;
									}
								}
							}
							Words[j][6] = parser.getAttributeValue(null, "transcription_phrase");
							j++;
						}
					}
					parser.next();
				}

				fin.close();
			} else {
				translation = false;
			}
			
			// colwords is zero for a file with no word tags, which leads to returning code (2 or
			// 3) without saving anything.
			colwords = j;
			if( colwords != 0 && flist != null ) {
			
				BufferedWriter bw;
				try {
					// Attribute values are written unescaped, so a quote or ampersand in the
					// source text yields an XML file that will not parse on the next read. Mode 0
					// replaces any existing file of that name.
					bw = new BufferedWriter(new OutputStreamWriter(openFileOutput(namedic+".xml", 0)));
					bw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
					bw.write("<words>\n");
					for ( q=0; q<colwords; q++) {
						bw.write("<word\n");
						if (section==7) {
							bw.write(" question=\"" + Words7[q][0] + "\"\n");
							bw.write(" answer1=\"" + Words7[q][1] + "\"\n");
							bw.write(" answer2=\"" + Words7[q][2] + "\"\n");
							bw.write(" answer3=\"" + Words7[q][3] + "\"\n");
							bw.write(" answer4=\"" + Words7[q][4] + "\"\n");
							bw.write(" answer5=\"" + Words7[q][5] + "\"/>\n");
						}
						else {
							bw.write(" deutsch_word=\"" + Words[q][0] + "\"\n");
							bw.write(" transcription_word=\"" + Words[q][1] + "\"\n");
							bw.write(" part_of_speech=\"" + Words[q][2] + "\"\n");
							bw.write(" russian_word=\"" + Words[q][3] + "\"\n");
							bw.write(" deutsch_phrase=\"" + Words[q][4] + "\"\n");
							bw.write(" russian_phrase=\"" + Words[q][5] + "\"\n");
							bw.write(" transcription_phrase=\"" + Words[q][6] + "\"/>\n");
						}
					}
					bw.write("</words>\n");
					getFilesDir();
				    bw.flush();
				    bw.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Phrase dictionaries are added only to lists 3, 5 and 6; word dictionaries go
				// through ChangeAllDL to every list.
				if (translation) {
					ReadDL3();
					// Shifts rows 0..98 down one place, dropping row 99, so the lists hold at most
					// 100 entries with the newest first. This assumes DL2 has at least 100 rows of
					// 13 columns.
					q = 99;
					while (q>0) {
						for (z=0; z<13; z++)
							DL2[q][z] = DL2[q-1][z];
						q--;
					}
					DL2[0][0] = namedic;
					DL2[0][1] = namedic + ".xml";
					// The count is stored as text and parsed back right away to build the score
					// string; e.g. 25 words gives "25" and ScoreToZero(25).
					DL2[0][2] = "" + colwords;
					DL2[0][3] = "0";
					DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
					DL2[0][5] = "";
					DL2[0][6] = "";
					DL2[0][7] = "0";
					DL2[0][8] = "0";
					DL2[0][9] = "1";
					DL2[0][10] = "0";
					DL2[0][11] = "0";
					DL2[0][12] = "";
					WriteDL3();
					ReadDL5();
					q = 99;
					while (q>0) {
						for (z=0; z<13; z++)
							DL2[q][z] = DL2[q-1][z];
						q--;
					}
					DL2[0][0] = namedic;
					DL2[0][1] = namedic + ".xml";
					DL2[0][2] = "" + colwords;
					DL2[0][3] = "0";
					DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
					DL2[0][5] = "";
					DL2[0][6] = "";
					DL2[0][7] = "0";
					DL2[0][8] = "0";
					DL2[0][9] = "1";
					DL2[0][10] = "0";
					DL2[0][11] = "0";
					DL2[0][12] = "";
					WriteDL5();
					ReadDL6();
					q = 99;
					while (q>0) {
						for (z=0; z<13; z++)
							DL2[q][z] = DL2[q-1][z];
						q--;
					}
					DL2[0][0] = namedic;
					DL2[0][1] = namedic + ".xml";
					DL2[0][2] = "" + colwords;
					DL2[0][3] = "0";
					DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
					DL2[0][5] = "";
					DL2[0][6] = "";
					DL2[0][7] = "0";
					DL2[0][8] = "0";
					DL2[0][9] = "1";
					DL2[0][10] = "0";
					DL2[0][11] = "0";
					DL2[0][12] = "";
					WriteDL6();
				}
				else {
					ChangeAllDL(namedic, colwords);
				}
			}
			else {
				return code;
			}
			
			if (translation)
				return 10;
			else
				return 0;
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			
			return 2;
		}
	}
	
	/**
	 * Puts namedic at the head of each list for the current section: list 7 for section 7,
	 * otherwise lists 1 to 6. Each list goes through the shared DL2 buffer, so each Read must be
	 * followed by its own Write before the next Read overwrites it. Exceptions are only logged, so
	 * a failure part way leaves the earlier lists updated.
	 */
	void ChangeAllDL(String namedic, int colwords) {
		try {
			if ( section==7 ) {
				ReadDL7();
				q = 99;
				while (q>0) {
					for (z=0; z<13; z++)
						DL2[q][z] = DL2[q-1][z];
					q--;
				}
				DL2[0][0] = namedic;
				DL2[0][1] = namedic + ".xml";
				DL2[0][2] = "" + colwords;
				DL2[0][3] = "0";
				DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
				DL2[0][5] = "";
				// Unlike the phrase entries, section 7 entries get "1" in column 6.
				DL2[0][6] = "1";
				DL2[0][7] = "0";
				DL2[0][8] = "0";
				DL2[0][9] = "1";
				DL2[0][10] = "0";
				DL2[0][11] = "0";
				DL2[0][12] = "";
				WriteDL7();
			}
			else {
				ReadDL1();
				// DL1 rows have 26 columns, twice the 13 of the other lists, and are shifted the
				// same way, dropping row 99.
				q = 99;
				while (q>0) {
					for (z=0; z<26; z++)
						DL1[q][z] = DL1[q-1][z];
					q--;
				}
				DL1[0][0] = namedic;
				DL1[0][1] = namedic + ".xml";
				DL1[0][2] = "" + colwords;
				DL1[0][3] = "0";
				// Columns 4 and 5 each get a fresh zero score sized to the word count.
				DL1[0][4] = ScoreToZero(Integer.parseInt( DL1[0][2] ));
				DL1[0][5] = ScoreToZero(Integer.parseInt( DL1[0][2] ));
				DL1[0][6] = "1";
				DL1[0][7] = "0";
				DL1[0][8] = "1";
				DL1[0][9] = "0";
				DL1[0][10] = "1";
				DL1[0][11] = "0";
				DL1[0][12] = "1";
				DL1[0][13] = "0";
				DL1[0][14] = "1";
				DL1[0][15] = "0";
				DL1[0][16] = "1";
				DL1[0][17] = "0";
				DL1[0][18] = "0";
				DL1[0][19] = "0";
				DL1[0][20] = "1";
				DL1[0][21] = "1";
				DL1[0][22] = "0";
				DL1[0][23] = "0";
				DL1[0][24] = "0";
				DL1[0][25] = "0";
				WriteDL1();
				ReadDL2();
				q = 99;
				while (q>0) {
					for (z=0; z<13; z++)
						DL2[q][z] = DL2[q-1][z];
					q--;
				}
				DL2[0][0] = namedic;
				DL2[0][1] = namedic + ".xml";
				DL2[0][2] = "" + colwords;
				DL2[0][3] = "0";
				DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
				DL2[0][5] = "";
				DL2[0][6] = "";
				DL2[0][7] = "0";
				DL2[0][8] = "0";
				DL2[0][9] = "1";
				DL2[0][10] = "0";
				DL2[0][11] = "0";
				DL2[0][12] = "";
				WriteDL2();
				ReadDL3();
				q = 99;
				while (q>0) {
					for (z=0; z<13; z++)
						DL2[q][z] = DL2[q-1][z];
					q--;
				}
				DL2[0][0] = namedic;
				DL2[0][1] = namedic + ".xml";
				DL2[0][2] = "" + colwords;
				DL2[0][3] = "0";
				DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
				DL2[0][5] = "";
				DL2[0][6] = "";
				DL2[0][7] = "0";
				DL2[0][8] = "0";
				DL2[0][9] = "1";
				DL2[0][10] = "0";
				DL2[0][11] = "0";
				DL2[0][12] = "";
				WriteDL3();
				ReadDL4();
				q = 99;
				while (q>0) {
					for (z=0; z<13; z++)
						DL2[q][z] = DL2[q-1][z];
					q--;
				}
				DL2[0][0] = namedic;
				DL2[0][1] = namedic + ".xml";
				DL2[0][2] = "" + colwords;
				DL2[0][3] = "0";
				DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
				DL2[0][5] = "";
				DL2[0][6] = "";
				DL2[0][7] = "0";
				DL2[0][8] = "0";
				DL2[0][9] = "1";
				DL2[0][10] = "0";
				DL2[0][11] = "0";
				DL2[0][12] = "";
				WriteDL4();
				ReadDL5();
				q = 99;
				while (q>0) {
					for (z=0; z<13; z++)
						DL2[q][z] = DL2[q-1][z];
					q--;
				}
				DL2[0][0] = namedic;
				DL2[0][1] = namedic + ".xml";
				DL2[0][2] = "" + colwords;
				DL2[0][3] = "0";
				DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
				DL2[0][5] = "";
				DL2[0][6] = "";
				DL2[0][7] = "0";
				DL2[0][8] = "0";
				DL2[0][9] = "1";
				DL2[0][10] = "0";
				DL2[0][11] = "0";
				DL2[0][12] = "";
				WriteDL5();
				ReadDL6();
				q = 99;
				while (q>0) {
					for (z=0; z<13; z++)
						DL2[q][z] = DL2[q-1][z];
					q--;
				}
				DL2[0][0] = namedic;
				DL2[0][1] = namedic + ".xml";
				DL2[0][2] = "" + colwords;
				DL2[0][3] = "0";
				DL2[0][4] = ScoreToZero(Integer.parseInt( DL2[0][2] ));
				DL2[0][5] = "";
				DL2[0][6] = "";
				DL2[0][7] = "0";
				DL2[0][8] = "0";
				DL2[0][9] = "1";
				DL2[0][10] = "0";
				DL2[0][11] = "0";
				DL2[0][12] = "";
				WriteDL6();
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}
	
}
