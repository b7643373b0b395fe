package ru.ixrotor.deplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class List extends Activity implements View.OnClickListener {

	TextView tvZag;
	ImageView ivBack, ivPlus, ivMenu;
	int section;
	int prefs_font_size;
	int q, z;
	String[][] DL1;
	String[][] DL2;
	float mydp;

	void SetSize() {
		try {
			// A size outside 0 to 1000 percent is treated as unset and reset to 100 percent.
			if (prefs_font_size < 0 || prefs_font_size > 1000) {
				prefs_font_size = 100;
			}
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// The base text size is scaled against a reference height of 800 px in portrait and
			// 480 px in landscape. The per-step factor shrinks on taller screens. For example, at
			// 1600 px high in portrait, coeff = 2 × 0.0025 = 0.005, so the multiplier becomes
			// 0.0380 − 0.005 = 0.033.
			if (!Landscape()) {
				if (dm.heightPixels != 800) {
					float coeff = (float) dm.heightPixels / 800f * 0.0025f;
					BigDecimal bd = new BigDecimal(coeff);
					bd = bd.setScale(3, RoundingMode.HALF_UP);
					float coeff1 = bd.floatValue();
					// heightPixels*160 is integer-divided by densityDpi, giving the height in
					// whole dp, with the fraction dropped before the float multiply.
					mydp = (dm.heightPixels * 160)
							/ dm.densityDpi * (0.0380f - coeff1);
				} else {
					mydp = (dm.heightPixels * 160)
							/ dm.densityDpi * 0.0380f;
				}
			} else {
				if (dm.heightPixels != 480) {
					float coeff = (float) dm.heightPixels / 480f * 0.0025f;
					BigDecimal bd = new BigDecimal(coeff);
					bd = bd.setScale(3, RoundingMode.HALF_UP);
					float coeff1 = bd.floatValue();
					mydp = (dm.heightPixels * 160)
							/ dm.densityDpi * (0.0530f - coeff1);
				} else {
					mydp = (dm.heightPixels * 160)
							/ dm.densityDpi * 0.0530f;
				}
			}
			// Rounded to a whole dp before the user's percentage is applied. At 125 percent, 20
			// becomes 25.
			BigDecimal bd = new BigDecimal(mydp);
			bd = bd.setScale(0, RoundingMode.HALF_UP);
			mydp = bd.floatValue();
			mydp = mydp * ((float) prefs_font_size / 100f);
			if (!Landscape())
				mydp *= 0.97f;
			// Header text uses 90 percent of the base size, and its vertical padding uses 30
			// percent, both truncated to int.
			int text2Size = (int) (mydp * 0.9f);
			int metrixSize = (int) (mydp * 0.3f);
			// Main Menu
			if (Landscape()) {
				int h1 = (int) getResources().getDimension(R.dimen.gvMainMenuLandMarSize1);
				ivBack.setPadding(h1, 0, h1, 0);
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text2Size);
				tvZag.setPadding(0, metrixSize, 0, metrixSize);
				ivPlus.setPadding(h1, 0, h1 / 2, 0);
				ivMenu.setPadding(h1 / 2, 0, h1, 0);
			} else {
				int h1 = (int) getResources().getDimension(R.dimen.gvMainMenuPortMarSize2);
				ivBack.setPadding(h1, 0, h1, 0);
				tvZag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text2Size);
				tvZag.setPadding(0, metrixSize, 0, metrixSize);
				ivPlus.setPadding(h1, 0, h1 / 2, 0);
				ivMenu.setPadding(h1 / 2, 0, h1, 0);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.imageBack:
				finish();
				break;
			case R.id.imagePlus:
				AddDictionary();
				break;
			case R.id.imageMenu:
				// PopupMenu exists only from API 11, so older devices fall back to the options
				// menu.
				if (Build.VERSION.SDK_INT >= 11)
					showPopupMenu(v);
				else
					openOptionsMenu();
				break;
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPopupMenu(View view) {
		PopupMenu popupMenu = new PopupMenu(List.this, view);
		popupMenu.getMenuInflater().inflate(R.menu.popuplist, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu1:
					StartHelp();
				return true;
				case R.id.menu2:
					StartGoodTTS();
				return true;
				case R.id.menu3:
					StartSettings();
				return true;
				case R.id.menu4:
					AddDictionary();
				return true;
				case R.id.menu5:
					Progress();
				return true;
				case R.id.menu6:
					finish();
				return true;
				}
			return false;
			}
		});

		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
			}
		});
		popupMenu.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				StartSettings();
				return true;
			}

			if (id == R.id.action_goodtts) {
				StartGoodTTS();
				return true;
			}

			if (id == R.id.action_quit) {
				finish();
				return true;
			}

			if (id == R.id.action_progress) {
				Progress();
				return true;
			}

			if (id == R.id.action_help) {
				StartHelp();
				return true;
			}

			if (id == R.id.action_add_dic) {
				AddDictionary();
				return true;
			}

			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("ConstantConditions")
	void StartSettings() {
		try {
			Intent intent = new Intent(this, Prefs.class);
			// Each section maps to the preference page key that Prefs receives. Sections 4 and 6
			// share "23", and any unknown section falls back to "3", the same as section 7.
			switch (section) {
				case 1 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "1");
					break;
				case 2 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "21");
					break;
				case 3 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "22");
					break;
				case 4 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "23");
					break;
				case 5 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "2");
					break;
				case 6 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "23");
					break;
				case 7 :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "3");
					break;
				default :
					intent.putExtra(getString(R.string.TAG) + "PREF_FLAG", "3");
					break;
			}
			startActivityForResult(intent, 151);
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void StartHelp() {
		try {
			Intent intent = new Intent(this, Help.class);
			intent.putExtra(getString(R.string.TAG) + "HELP_FLAG", "99");
			startActivity(intent);
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	void StartGoodTTS() {
		try {
			Intent intent = new Intent(this, GoodTTS.class);
			intent.putExtra(getString(R.string.TAG) + "GOODTTS_FLAG", "0");
			startActivityForResult(intent, 2172);
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * The add screen opens only when WordsDicListNotFull allows it. Section 7 passes "7" so that
	 * the new dictionary goes to its own list, and every other section passes "1".
	 */
	void AddDictionary() {
		try {
			boolean mess = WordsDicListNotFull();
			if (mess) {
				Intent intent = new Intent(this, AddDic.class);
				if (section == 7) {
					intent.putExtra(getString(R.string.TAG) + "ARG_ADDDIC", "7");
				} else {
					intent.putExtra(getString(R.string.TAG) + "ARG_ADDDIC", "1");
				}
				startActivityForResult(intent, 173);
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Removes the named dictionary from every list that holds it. Rows after the match shift up
	 * one place and row 99 is blanked, so the 100-row tables stay packed from the top. If the name
	 * is not found, the search leaves the index at 100, nothing is shifted or written, but the
	 * dictionary file and cached configs are still deleted.
	 */
	void DelDictionary(String delDicName) {
		try {
			if (section == 7) {
				ReadDL7();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL2[z][0]) == 0)
						break;
				}
				// The match index is copied because z is a shared field that the row-clearing
				// loops below reuse as the column counter.
				int i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 13; z++) {
						DL2[i][z] = "";
					}
					WriteDL7();
				} else {
					// Shifting copies row q+1 into q for q up to 98, so the old last row ends up
					// duplicated in rows 98 and 99 until row 99 is cleared below.
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 13; z++) {
								DL2[q][z] = DL2[q + 1][z];
							}
						}
						for (z = 0; z < 13; z++) {
							DL2[99][z] = "";
						}
						WriteDL7();
					}
				}
				deleteFile(delDicName + ".xml");
				deleteFile("tconfig7.xml");
			} else {
				ReadDL1();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL1[z][0]) == 0)
						break;
				}
				int i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 26; z++) {
						DL1[i][z] = "";
					}
					WriteDL1();
				} else {
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 26; z++) {
								DL1[q][z] = DL1[q + 1][z];
							}
						}
						for (z = 0; z < 26; z++) {
							DL1[99][z] = "";
						}
						WriteDL1();
					}
				}
				// Lists 2 to 6 are all loaded into the same DL2 array, which has 13 columns per
				// row, while list 1 uses DL1 with 26. Each list must be written back before the
				// next Read call replaces DL2.
				ReadDL2();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL2[z][0]) == 0)
						break;
				}
				i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 13; z++) {
						DL2[i][z] = "";
					}
					WriteDL2();
				} else {
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 13; z++) {
								DL2[q][z] = DL2[q + 1][z];
							}
						}
						for (z = 0; z < 13; z++) {
							DL2[99][z] = "";
						}
						WriteDL2();
					}
				}
				ReadDL3();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL2[z][0]) == 0)
						break;
				}
				i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 13; z++) {
						DL2[i][z] = "";
					}
					WriteDL3();
				} else {
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 13; z++) {
								DL2[q][z] = DL2[q + 1][z];
							}
						}
						for (z = 0; z < 13; z++) {
							DL2[99][z] = "";
						}
						WriteDL3();
					}
				}
				ReadDL4();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL2[z][0]) == 0)
						break;
				}
				i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 13; z++) {
						DL2[i][z] = "";
					}
					WriteDL4();
				} else {
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 13; z++) {
								DL2[q][z] = DL2[q + 1][z];
							}
						}
						for (z = 0; z < 13; z++) {
							DL2[99][z] = "";
						}
						WriteDL4();
					}
				}
				ReadDL5();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL2[z][0]) == 0)
						break;
				}
				i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 13; z++) {
						DL2[i][z] = "";
					}
					WriteDL5();
				} else {
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 13; z++) {
								DL2[q][z] = DL2[q + 1][z];
							}
						}
						for (z = 0; z < 13; z++) {
							DL2[99][z] = "";
						}
						WriteDL5();
					}
				}
				ReadDL6();
				for (z = 0; z < 100; z++) {
					if (delDicName.compareToIgnoreCase(DL2[z][0]) == 0)
						break;
				}
				i = z;
				// Удаляем в самом низу списка
				if (i == 99) {
					for (z = 0; z < 13; z++) {
						DL2[i][z] = "";
					}
					WriteDL6();
				} else {
					if (i < 99) {
						for (q = i; q < 99; q++) {
							for (z = 0; z < 13; z++) {
								DL2[q][z] = DL2[q + 1][z];
							}
						}
						for (z = 0; z < 13; z++) {
							DL2[99][z] = "";
						}
						WriteDL6();
					}
				}
				// The cached tconfig files are deleted so that they are rebuilt from the shortened
				// lists the next time they are needed.
				deleteFile(delDicName + ".xml");
				deleteFile("tconfig1.xml");
				deleteFile("tconfig2.xml");
				deleteFile("tconfig3.xml");
				deleteFile("tconfig4.xml");
				deleteFile("tconfig5.xml");
				deleteFile("tconfig6.xml");
				WriteChangeDate();
			}
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
		}
	}

	/**
	 * Returns true if the name, with ".xml" stripped and compared ignoring case, already appears
	 * as a dictionary in list 3 or list 7. Null or empty rows are skipped, and any exception
	 * returns false.
	 */
	boolean CheckNameDic(String name) {
		try {
			boolean result = false;
			name = name.replace(".xml", "");
			ReadDL3();
			for (q = 0; q < 100; q++) {
				if (DL2[q][0] != null) {
					if (!TextUtils.isEmpty(DL2[q][0])) {
						if (name.compareToIgnoreCase(DL2[q][0]) == 0) {
							result = true;
							break;
						}
					}
				}
			}
			if (!result) {
				ReadDL7();
				for (q = 0; q < 100; q++) {
					if (DL2[q][0] != null) {
						if (!TextUtils.isEmpty(DL2[q][0])) {
							if (name.compareToIgnoreCase(DL2[q][0]) == 0) {
								result = true;
								break;
							}
						}
					}
				}
			}
			// Both checks overwrite DL2, so the general list is reloaded before returning to leave
			// the arrays in their usual state.
			ReadDL();
			return result;
		} catch (Exception e) {
			Log.e(getString(R.string.TAG), "Получено исключение", e);
			return false;
		}
	}
}
