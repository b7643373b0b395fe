package ru.ixrotor.deplus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class List extends Activity implements View.OnClickListener {
	boolean dark;

	ListView listView;

	LinearLayout ll1;
	LinearLayout ll2;
	TableRow trHeader;
	TextView tvZag;

	int j;

	String[][] DL1;
	String[][] DL1tmp;
	String[][] DL1tmp_;

	String[][] DL2;
	String[][] DL2tmp;
	String[][] DL2tmp_;

	void WriteDL1() {

		BufferedWriter bw;

		try {
			// MODE_PRIVATE truncates dl1.xml, so each call replaces the whole file with the 100
			// rows of DL1. The fixed bound of 100 requires DL1 to have at least 100 rows of 26
			// columns.
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl1.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			// j is the shared field, not a local, so every WriteDL method resets it to 0 before
			// looping.
			j = 0;

			while (j < 100) {
				// Only rows with a non-empty name are written, so empty slots among the 100
				// disappear from the file and their positions are not kept. Other columns are
				// concatenated as they are; a null column is written as the text "null".
				if (DL1[j][0] != null && !TextUtils.isEmpty(DL1[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					// Values go straight into attribute quotes with no escaping, so a quote, '<'
					// or '&' in a value makes the file unreadable as XML.
					s = " name_dic=\"" + DL1[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL1[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL1[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL1[j][3] + "\"\n";
					bw.write(s);
					s = " score_en=\"" + DL1[j][4] + "\"\n";
					bw.write(s);
					s = " score_ru=\"" + DL1[j][5] + "\"\n";
					bw.write(s);
					s = " choice1_word=\"" + DL1[j][6] + "\"\n";
					bw.write(s);
					s = " choice1_color=\"" + DL1[j][7] + "\"\n";
					bw.write(s);
					s = " choice2_word=\"" + DL1[j][8] + "\"\n";
					bw.write(s);
					s = " choice2_color=\"" + DL1[j][9] + "\"\n";
					bw.write(s);
					s = " choice3_word=\"" + DL1[j][10] + "\"\n";
					bw.write(s);
					s = " choice3_color=\"" + DL1[j][11] + "\"\n";
					bw.write(s);
					s = " choice4_word=\"" + DL1[j][12] + "\"\n";
					bw.write(s);
					s = " choice4_color=\"" + DL1[j][13] + "\"\n";
					bw.write(s);
					s = " choice5_word=\"" + DL1[j][14] + "\"\n";
					bw.write(s);
					s = " choice5_color=\"" + DL1[j][15] + "\"\n";
					bw.write(s);
					s = " choice6_word=\"" + DL1[j][16] + "\"\n";
					bw.write(s);
					s = " choice6_color=\"" + DL1[j][17] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL1[j][18] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL1[j][19] + "\"\n";
					bw.write(s);
					s = " lang_now_en=\"" + DL1[j][20] + "\"\n";
					bw.write(s);
					s = " test_now_word=\"" + DL1[j][21] + "\"\n";
					bw.write(s);
					s = " test_type=\"" + DL1[j][22] + "\"\n";
					bw.write(s);
					s = " lang_type=\"" + DL1[j][23] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL1[j][24] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL1[j][25] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void WriteDL2() {

		BufferedWriter bw;

		try {
			// Writes DL2 to dl2.xml in the 13-attribute layout: one item_dl element per non-empty
			// name, attribute order matching column index 0 to 12.
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl2.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			j = 0;

			while (j < 100) {
				if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					s = " name_dic=\"" + DL2[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL2[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL2[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL2[j][3] + "\"\n";
					bw.write(s);
					s = " score=\"" + DL2[j][4] + "\"\n";
					bw.write(s);
					s = " answer=\"" + DL2[j][5] + "\"\n";
					bw.write(s);
					s = " status=\"" + DL2[j][6] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL2[j][7] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL2[j][8] + "\"\n";
					bw.write(s);
					s = " gstar=\"" + DL2[j][9] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL2[j][10] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL2[j][11] + "\"\n";
					bw.write(s);
					s = " enlog=\"" + DL2[j][12] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void WriteDL3() {

		BufferedWriter bw;

		try {
			// dl3.xml takes its rows from DL2, so it holds whatever DL2 contains when this is
			// called. WriteDL4 to WriteDL7 do the same for their own file names.
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl3.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			j = 0;

			while (j < 100) {
				if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					s = " name_dic=\"" + DL2[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL2[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL2[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL2[j][3] + "\"\n";
					bw.write(s);
					s = " score=\"" + DL2[j][4] + "\"\n";
					bw.write(s);
					s = " answer=\"" + DL2[j][5] + "\"\n";
					bw.write(s);
					s = " status=\"" + DL2[j][6] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL2[j][7] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL2[j][8] + "\"\n";
					bw.write(s);
					s = " gstar=\"" + DL2[j][9] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL2[j][10] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL2[j][11] + "\"\n";
					bw.write(s);
					s = " enlog=\"" + DL2[j][12] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void WriteDL4() {

		BufferedWriter bw;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl4.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			j = 0;

			while (j < 100) {
				if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					s = " name_dic=\"" + DL2[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL2[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL2[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL2[j][3] + "\"\n";
					bw.write(s);
					s = " score=\"" + DL2[j][4] + "\"\n";
					bw.write(s);
					s = " answer=\"" + DL2[j][5] + "\"\n";
					bw.write(s);
					s = " status=\"" + DL2[j][6] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL2[j][7] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL2[j][8] + "\"\n";
					bw.write(s);
					s = " gstar=\"" + DL2[j][9] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL2[j][10] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL2[j][11] + "\"\n";
					bw.write(s);
					s = " enlog=\"" + DL2[j][12] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void WriteDL5() {

		BufferedWriter bw;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl5.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			j = 0;

			while (j < 100) {
				if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					s = " name_dic=\"" + DL2[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL2[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL2[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL2[j][3] + "\"\n";
					bw.write(s);
					s = " score=\"" + DL2[j][4] + "\"\n";
					bw.write(s);
					s = " answer=\"" + DL2[j][5] + "\"\n";
					bw.write(s);
					s = " status=\"" + DL2[j][6] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL2[j][7] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL2[j][8] + "\"\n";
					bw.write(s);
					s = " gstar=\"" + DL2[j][9] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL2[j][10] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL2[j][11] + "\"\n";
					bw.write(s);
					s = " enlog=\"" + DL2[j][12] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void WriteDL6() {

		BufferedWriter bw;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl6.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			j = 0;

			while (j < 100) {
				if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					s = " name_dic=\"" + DL2[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL2[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL2[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL2[j][3] + "\"\n";
					bw.write(s);
					s = " score=\"" + DL2[j][4] + "\"\n";
					bw.write(s);
					s = " answer=\"" + DL2[j][5] + "\"\n";
					bw.write(s);
					s = " status=\"" + DL2[j][6] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL2[j][7] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL2[j][8] + "\"\n";
					bw.write(s);
					s = " gstar=\"" + DL2[j][9] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL2[j][10] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL2[j][11] + "\"\n";
					bw.write(s);
					s = " enlog=\"" + DL2[j][12] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void WriteDL7() {

		BufferedWriter bw;

		try {
			bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("dl7.xml", MODE_PRIVATE)));
			String s = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			bw.write(s);
			s = "<dl>\n";
			bw.write(s);

			j = 0;

			while (j < 100) {
				if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0])) {
					s = "<item_dl\n";
					bw.write(s);
					s = " name_dic=\"" + DL2[j][0] + "\"\n";
					bw.write(s);
					s = " source_dic=\"" + DL2[j][1] + "\"\n";
					bw.write(s);
					s = " maxwords=\"" + DL2[j][2] + "\"\n";
					bw.write(s);
					s = " point=\"" + DL2[j][3] + "\"\n";
					bw.write(s);
					s = " score=\"" + DL2[j][4] + "\"\n";
					bw.write(s);
					s = " answer=\"" + DL2[j][5] + "\"\n";
					bw.write(s);
					s = " status=\"" + DL2[j][6] + "\"\n";
					bw.write(s);
					s = " flag=\"" + DL2[j][7] + "\"\n";
					bw.write(s);
					s = " n=\"" + DL2[j][8] + "\"\n";
					bw.write(s);
					s = " gstar=\"" + DL2[j][9] + "\"\n";
					bw.write(s);
					s = " percent=\"" + DL2[j][10] + "\"\n";
					bw.write(s);
					s = " type_dic=\"" + DL2[j][11] + "\"\n";
					bw.write(s);
					s = " enlog=\"" + DL2[j][12] + "\"/>\n";

					bw.write(s);
				}
				j++;
			}
			s = "</dl>\n";
			bw.write(s);
			getFilesDir();
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Keeps rows of type 0 in place, fills the rest from DL1tmp, then restores
	// the current data of every non-zero type found in DL1.
	void UpdateDL1() {
		try {
			int i = 0;
			int j = 0;

			while (i < 100) {
				// Only rows whose column 25 (type_dic) is non-empty and parses as exactly 0 are
				// kept; each kept row stays at its own index i, while j just counts them.
				if (DL1[i][25] != null && !TextUtils.isEmpty(DL1[i][25])) {
					if (Integer.parseInt(DL1[i][25]) == 0) {
						for (int k = 0; k < 26; k++) DL1tmp_[i][k] = DL1[i][k];
						j++;
					}
				}
				i++;
			}

			int ii = 0;

			// The copy from DL1tmp starts at index j, the count of kept rows, not after the last
			// kept index. If type-0 rows are not packed at the start, later DL1tmp rows overwrite
			// some of them; with 3 kept rows at 0, 1 and 5, DL1tmp[0] lands on 3, DL1tmp[1] on 4
			// and DL1tmp[2] on 5.
			while (j < 100) {
				// ii reads DL1tmp from row 0 up to row 99 minus the kept count, so its last rows
				// are dropped when type-0 rows exist; with 3 kept rows, DL1tmp rows 97 to 99 are
				// never copied.
				for (int k = 0; k < 26; k++) DL1tmp_[j][k] = DL1tmp[ii][k];
				ii++;
				j++;
			}

			// For each merged row whose type is non-zero, the current DL1 row of that type
			// replaces it, so earlier values for that type survive the reload. Rows with an empty
			// type are left as they came from DL1tmp.
			for (i = 0; i < 100; i++) {
				if (DL1tmp_[i][25] != null && !TextUtils.isEmpty(DL1tmp_[i][25])) {
					if (Integer.parseInt(DL1tmp_[i][25]) != 0) {
						// The scan does not stop at the first match. If several DL1 rows share a
						// type, the last one wins, and two merged rows of the same type end up
						// identical.
						for (j = 0; j < 100; j++)
							if (DL1[j][25] != null && !TextUtils.isEmpty(DL1[j][25]))
								if (Integer.parseInt(DL1[j][25]) == Integer.parseInt(DL1tmp_[i][25])) {
									for (int k = 0; k < 26; k++) DL1tmp_[i][k] = DL1[j][k];
								}
					}
				}
			}

			// DL1 is changed only here, after the merge is complete; an exception in the earlier
			// steps leaves DL1 untouched.
			for (i = 0; i < 100; i++) {
				for (int k = 0; k < 26; k++) DL1[i][k] = DL1tmp_[i][k];
			}


		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// Same as UpdateDL1 for the 13-column list.
	void UpdateDL2() {
		try {
			int i = 0;
			int j = 0;

			while (i < 100) {
				// Column 11 is type_dic in the 13-column layout, so rows of type 0 are kept the
				// same way as in UpdateDL1.
				if (DL2[i][11] != null && !TextUtils.isEmpty(DL2[i][11])) {
					if (Integer.parseInt(DL2[i][11]) == 0) {
						for (int k = 0; k < 13; k++) DL2tmp_[i][k] = DL2[i][k];
						j++;
					}
				}
				i++;
			}

			int ii = 0;

			// As in UpdateDL1, the copy starts at the kept count rather than after the kept rows,
			// and the last DL2tmp rows are dropped.
			while (j < 100) {
				for (int k = 0; k < 13; k++) DL2tmp_[j][k] = DL2tmp[ii][k];
				ii++;
				j++;
			}

			for (i = 0; i < 100; i++) {
				if (DL2tmp_[i][11] != null && !TextUtils.isEmpty(DL2tmp_[i][11])) {
					if (Integer.parseInt(DL2tmp_[i][11]) != 0) {
						for (j = 0; j < 100; j++) {
							if (DL2[j][11] != null && !TextUtils.isEmpty(DL2[j][11])) {
								if (Integer.parseInt(DL2[j][11]) == Integer.parseInt(DL2tmp_[i][11])) {
									for (int k = 0; k < 13; k++) DL2tmp_[i][k] = DL2[j][k];
								}
							}
						}
					}
				}
			}

			for (i = 0; i < 100; i++) {
				for (int k = 0; k < 13; k++) DL2[i][k] = DL2tmp_[i][k];
			}


		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	// Copies each DL1tmp row over the DL1 rows with the same name and word count.
	void UpdateDL1_() {
		try {
			for (int i = 0; i < 100; i++) {
				// Rows match case-insensitively on name (column 0) and must also have equal
				// maxwords (column 2); a name match with a different word count is skipped.
				if (DL1tmp[i][0] != null && !TextUtils.isEmpty(DL1tmp[i][0])) {
					for (int j = 0; j < 100; j++) {
						if (DL1[j][0] != null && !TextUtils.isEmpty(DL1[j][0]))
							if (DL1[j][0].compareToIgnoreCase(DL1tmp[i][0]) == 0)
								if (Integer.parseInt(DL1[j][2]) == Integer.parseInt(DL1tmp[i][2])) {
									// Every matching DL1 row is overwritten, so duplicate names
									// with the same word count all take the DL1tmp values.
									for (int k = 0; k < 26; k++) DL1[j][k] = DL1tmp[i][k];
								}
					}
				}
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	/**
	 * Same as UpdateDL1_ for the 13-column list: DL2tmp rows overwrite the DL2 rows with the same
	 * name, ignoring case, and the same word count.
	 */
	void UpdateDL2_() {
		try {
			for (int i = 0; i < 100; i++) {
				if (DL2tmp[i][0] != null && !TextUtils.isEmpty(DL2tmp[i][0])) {
					for (int j = 0; j < 100; j++) {
						if (DL2[j][0] != null && !TextUtils.isEmpty(DL2[j][0]))
							if (DL2[j][0].compareToIgnoreCase(DL2tmp[i][0]) == 0)
								if (Integer.parseInt(DL2[j][2]) == Integer.parseInt(DL2tmp[i][2])) {
									for (int k = 0; k < 13; k++) DL2[j][k] = DL2tmp[i][k];
								}
					}
				}
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

	/**
	 * Applies the night or day palette depending on dark. The views must already be bound, or the
	 * null access is caught and logged and the colors stay unchanged.
	 */
	void SetColor() {
		try {
			if (dark) {
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				ll2.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorNight));
				// The header text keeps the same color in both themes; only the backgrounds
				// change.
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				listView.setBackgroundColor(getResources().getColor(R.color.MainBgColorNight));
			} else {
				ll1.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				ll2.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
				trHeader.setBackgroundColor(getResources().getColor(R.color.HeaderBgColorDay));
				tvZag.setTextColor(getResources().getColor(R.color.HeaderTxtColor));
				listView.setBackgroundColor(getResources().getColor(R.color.MainBgColorDay));
			}
		} catch (Exception e) {Log.e(getString(R.string.TAG), "Получено исключение", e);}
	}

}
