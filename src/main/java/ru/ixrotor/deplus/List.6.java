package ru.ixrotor.deplus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// Dictionary list
public class List extends Activity implements View.OnClickListener {

	/**
	 * Shared row counter for all the readers. After any load it holds the number of rows filled,
	 * from 0 to 100.
	 */
	int j;
	/**
	 * Each array has 100 rows by 13 columns: name, source, maxwords, point, score, answer, status,
	 * flag, n, gstar, percent, type_dic and enlog. DL2 holds the active list and DL2tmp the second
	 * copy.
	 */
	String DL2[][], DL2tmp[][];

	/**
	 * Loop indexes kept as fields. They are shared by every reader, so these methods must not run
	 * at the same time.
	 */
	int q, z;

	// Re-load saved DL5 to tmp
    void ReadDL5_() {
        // Errors only show a short toast. DL2tmp then keeps whatever rows were filled before the
        // failure.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // create FileInputStream from xml-file
            FileInputStream fGamer = openFileInput("dl5_.xml");
            // openFileInput throws when the file is absent and does not return null, so a missing
            // file lands in the catch, not in this test.
            if (fGamer != null) {
                // set file for parser
                xpp.setInput(new InputStreamReader(fGamer));

                j = 0;

                // begin parser
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        // load main tag
                        if (xpp.getName().equals("item_dl") && j<100) {
                            DL2tmp[j][0] = xpp.getAttributeValue(null,"name_dic");
                            DL2tmp[j][1] = xpp.getAttributeValue(null,"source_dic");
                            DL2tmp[j][2] = xpp.getAttributeValue(null,"maxwords");
                        	DL2tmp[j][3] = xpp.getAttributeValue(null,"point");
                        	DL2tmp[j][4] = xpp.getAttributeValue(null,"score");
                        	if (TextUtils.isEmpty(DL2tmp[j][4]) ) {
                        		// A missing or empty score is rebuilt from maxwords, so maxwords
                        		// must then parse as an int; otherwise the read stops in the catch
                        		// with only the rows before it filled.
                        		DL2tmp[j][4] = ScoreToZero(Integer.parseInt(DL2tmp[j][2]));
                        	}
                        	DL2tmp[j][5] = xpp.getAttributeValue(null,"answer");
                        	DL2tmp[j][6] = xpp.getAttributeValue(null,"status");
                        	DL2tmp[j][7] = xpp.getAttributeValue(null,"flag");
                        	DL2tmp[j][8] = xpp.getAttributeValue(null,"n");
                        	DL2tmp[j][9] = xpp.getAttributeValue(null,"gstar");
                        	DL2tmp[j][10] = xpp.getAttributeValue(null,"percent");
                            DL2tmp[j][11] = xpp.getAttributeValue(null,"type_dic");
                            DL2tmp[j][12] = xpp.getAttributeValue(null,"enlog");
                        	j++;
                        }
                    }
                    // next() is called after each event is handled, so the START_TAG test sees
                    // every tag, and the loop ends on END_DOCUMENT.
                    xpp.next();
                }

                // clear the remaining rows
                for (q=j; q<100; q++) {
                	for (z=0; z<13; z++) {
                		DL2tmp[q][z] = "";
                	}
                }

            }

        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

	// Load saved DL6, but check to res
    void ReadDL6() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // create FileInputStream from xml-file
            FileInputStream fGamer = openFileInput("dl6.xml");
            if (fGamer != null) {
                // set file for parser
                xpp.setInput(new InputStreamReader(fGamer));

                j = 0;
                int IntTmp = 0;

                // begin parser
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        // load main tag
                        if (xpp.getName().equals("item_dl") && j<100) {
                        	DL2[j][0] = xpp.getAttributeValue(null,"name_dic");
                        	DL2[j][1] = xpp.getAttributeValue(null,"source_dic");
                        	DL2[j][2] = xpp.getAttributeValue(null,"maxwords");
                        	DL2[j][3] = xpp.getAttributeValue(null,"point");
                        	DL2[j][4] = xpp.getAttributeValue(null,"score");
                        	if (TextUtils.isEmpty(DL2[j][4]) ) {
                        		// A missing or empty score is rebuilt from maxwords, so maxwords
                        		// must then parse as an int, or the catch switches to the dl3.xml
                        		// fallback.
                        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
                        	}
                        	DL2[j][5] = xpp.getAttributeValue(null,"answer");
                        	DL2[j][6] = xpp.getAttributeValue(null,"status");
                        	DL2[j][7] = xpp.getAttributeValue(null,"flag");
                        	DL2[j][8] = xpp.getAttributeValue(null,"n");
                        	DL2[j][9] = xpp.getAttributeValue(null,"gstar");
                        	DL2[j][10] = xpp.getAttributeValue(null,"percent");
                            DL2[j][11] = xpp.getAttributeValue(null,"type_dic");
                            DL2[j][12] = xpp.getAttributeValue(null,"enlog");
                            // count entries of type 0
                            if (0==Integer.parseInt(DL2[j][11])) {
                            	IntTmp++;
                            }
                        	j++;
                        }
                    }
                    xpp.next();
                }

                // clear the remaining rows
                for (q=j; q<100; q++) {
                	for (z=0; z<13; z++) {
                		DL2[q][z] = "";
                	}
                }

                // resource holds more entries: merge and save
	        	if ( (j-IntTmp)<ReadDL6resToTmp() ) {
	        		UpdateDL2();
	        		WriteDL6();
	        	}

            }

        } catch (Throwable t) {
        	// Any failure while reading dl6.xml, a missing file, bad XML or an unparsable number,
        	// falls back to rebuilding DL2 from dl3.xml. The first rows of DL2 may already hold
        	// partly read data at this point.
        	ReadDL6fromDL3();
        }
    }

	// Build DL6 from saved DL3
    void ReadDL6fromDL3() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // create FileInputStream from xml-file
            FileInputStream fGamer = openFileInput("dl3.xml");
            if (fGamer != null) {
                // set file for parser
                xpp.setInput(new InputStreamReader(fGamer));

                j = 0;

                // begin parser
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        // load main tag
                        if (xpp.getName().equals("item_dl") && j<100) {
                        	DL2[j][0] = xpp.getAttributeValue(null,"name_dic");
                        	DL2[j][1] = xpp.getAttributeValue(null,"source_dic");
                        	DL2[j][2] = xpp.getAttributeValue(null,"maxwords");
                        	DL2[j][3] = "0";
                        	// dl3.xml carries no progress data, so every row starts with a score
                        	// rebuilt from maxwords and fixed starting values for the other
                        	// progress columns.
                        	DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
                        	DL2[j][5] = "";
                        	DL2[j][6] = "";
                        	DL2[j][7] = "0";
                        	DL2[j][8] = "0";
                        	DL2[j][9] = "1";
                        	DL2[j][10] = "0";
                            DL2[j][11] = xpp.getAttributeValue(null,"type_dic");
                            DL2[j][12] = "";
                        	j++;
                        }
                    }
                    xpp.next();
                }

                // clear the remaining rows
                for (q=j; q<100; q++) {
                	for (z=0; z<13; z++) {
                		DL2[q][z] = "";
                	}
                }

                // The rebuilt list is saved at once, so later starts read dl6.xml instead of going
                // through dl3.xml again.
                WriteDL6();

            }

        } catch (Throwable t) {
        	// If dl3.xml cannot be read either, the list is loaded from the packaged resource, so
        	// the chain is dl6.xml, then dl3.xml, then R.xml.dl6.
        	ReadDL6res();
        }
    }

    // Read pure DL6.xml
    void ReadDL6res() {
        try {
			// Resource XML comes precompiled, so no factory or input stream is needed, and a
			// missing packaged file is not expected.
			XmlPullParser xpp = getResources().getXml(R.xml.dl6);
			j = 0;
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

				if (xpp.getEventType() == XmlPullParser.START_TAG) {
	                // load main tag
					if (xpp.getName().equals("item_dl") && j<100) {
                    	DL2[j][0] = xpp.getAttributeValue(null,"name_dic"); 
                    	DL2[j][1] = xpp.getAttributeValue(null,"source_dic");
                    	DL2[j][2] = xpp.getAttributeValue(null,"maxwords");
                    	DL2[j][3] = xpp.getAttributeValue(null,"point");
                    	DL2[j][4] = xpp.getAttributeValue(null,"score");
                    	if (TextUtils.isEmpty(DL2[j][4]) ) {
                    		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
                    	}
                    	DL2[j][5] = xpp.getAttributeValue(null,"answer");
                    	DL2[j][6] = xpp.getAttributeValue(null,"status");
                    	DL2[j][7] = xpp.getAttributeValue(null,"flag");
                    	DL2[j][8] = xpp.getAttributeValue(null,"n");
                    	DL2[j][9] = xpp.getAttributeValue(null,"gstar");
                    	DL2[j][10] = xpp.getAttributeValue(null,"percent");
                        DL2[j][11] = xpp.getAttributeValue(null,"type_dic");
                        DL2[j][12] = xpp.getAttributeValue(null,"enlog");
                    	j++;
                    }
				}
	            xpp.next();
			}

			// clear the remaining rows
			for (q=j; q<100; q++) {
				for (z=0; z<13; z++) {
					DL2[q][z] = "";
				}
			}

        } catch (Throwable t) {
        	Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Load res DL6.xml to tmp and return its count
    int ReadDL6resToTmp() {
        try {
			XmlPullParser xpp = getResources().getXml(R.xml.dl6);
			int IntTmp = 0;

			// begin parser
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

            	if(xpp.getEventType() == XmlPullParser.START_TAG) {
            		// load main tag
            		if(xpp.getName().equals("item_dl") && IntTmp<100) {
                    	// Fills DL2tmp from row 0 and overwrites any saved copy loaded there
                    	// before.
                    	DL2tmp[IntTmp][0] = xpp.getAttributeValue(null,"name_dic");
                    	DL2tmp[IntTmp][1] = xpp.getAttributeValue(null,"source_dic");
                    	DL2tmp[IntTmp][2] = xpp.getAttributeValue(null,"maxwords");
                    	DL2tmp[IntTmp][3] = xpp.getAttributeValue(null,"point");
                    	DL2tmp[IntTmp][4] = xpp.getAttributeValue(null,"score");
                    	if (TextUtils.isEmpty(DL2tmp[IntTmp][4]) ) {
                    		DL2tmp[IntTmp][4] = ScoreToZero(Integer.parseInt(DL2tmp[IntTmp][2]));
                    	}
                    	DL2tmp[IntTmp][5] = xpp.getAttributeValue(null,"answer");
                    	DL2tmp[IntTmp][6] = xpp.getAttributeValue(null,"status");
                    	DL2tmp[IntTmp][7] = xpp.getAttributeValue(null,"flag");
                    	DL2tmp[IntTmp][8] = xpp.getAttributeValue(null,"n");
                    	DL2tmp[IntTmp][9] = xpp.getAttributeValue(null,"gstar");
                    	DL2tmp[IntTmp][10] = xpp.getAttributeValue(null,"percent");
                        DL2tmp[IntTmp][11] = xpp.getAttributeValue(null,"type_dic");
                        DL2tmp[IntTmp][12] = xpp.getAttributeValue(null,"enlog");
                    	IntTmp++;
                    }
            	}
            	xpp.next();
            }

			// clear the remaining rows
			for (q=IntTmp; q<100; q++) {
				for (z=0; z<13; z++) {
					DL2tmp[q][z] = "";
				}
			}

            // The count is capped at 100 by the loop guard, so extra items in the resource are
            // ignored and never counted.
            return IntTmp;

        } catch (Throwable t) {
        	Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
        // Reached only after an error. Returning 0 makes the caller's "resource holds more" test
        // false, so no merge or save happens.
        return 0;
    }
    
	// Re-load saved DL6 to tmp
    void ReadDL6_() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // create FileInputStream from xml-file
            FileInputStream fGamer = openFileInput("dl6_.xml");
            if (fGamer != null) {
                // set file for parser
                xpp.setInput(new InputStreamReader(fGamer));

                j = 0;

                // begin parser
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        // load main tag
                        if (xpp.getName().equals("item_dl") && j<100) {
                        	// Loads into DL2tmp and leaves DL2 untouched, so the active list and
                        	// the saved copy can be compared.
                        	DL2tmp[j][0] = xpp.getAttributeValue(null,"name_dic");
                        	DL2tmp[j][1] = xpp.getAttributeValue(null,"source_dic");
                        	DL2tmp[j][2] = xpp.getAttributeValue(null,"maxwords");
                        	DL2tmp[j][3] = xpp.getAttributeValue(null,"point");
                        	DL2tmp[j][4] = xpp.getAttributeValue(null,"score");
                        	if (TextUtils.isEmpty(DL2tmp[j][4]) ) {
                        		DL2tmp[j][4] = ScoreToZero(Integer.parseInt(DL2tmp[j][2]));
                        	}
                        	DL2tmp[j][5] = xpp.getAttributeValue(null,"answer");
                        	DL2tmp[j][6] = xpp.getAttributeValue(null,"status");
                        	DL2tmp[j][7] = xpp.getAttributeValue(null,"flag");
                        	DL2tmp[j][8] = xpp.getAttributeValue(null,"n");
                        	DL2tmp[j][9] = xpp.getAttributeValue(null,"gstar");
                        	DL2tmp[j][10] = xpp.getAttributeValue(null,"percent");
                            DL2tmp[j][11] = xpp.getAttributeValue(null,"type_dic");
                            DL2tmp[j][12] = xpp.getAttributeValue(null,"enlog");
                        	j++;
                        }
                    }
                    xpp.next();
                }

                // clear the remaining rows
                for (q=j; q<100; q++) {
                	for (z=0; z<13; z++) {
                		DL2tmp[q][z] = "";
                	}
                }
            }

        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

	// Load saved DL7, but check to res
    void ReadDL7() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // create FileInputStream from xml-file
            FileInputStream fGamer = openFileInput("dl7.xml");
            if (fGamer != null) {
                // set file for parser
                xpp.setInput(new InputStreamReader(fGamer));

                j = 0;
                int IntTmp = 0;

                // begin parser
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        // load main tag
                        if (xpp.getName().equals("item_dl") && j<100) {
                        	DL2[j][0] = xpp.getAttributeValue(null,"name_dic");
                        	DL2[j][1] = xpp.getAttributeValue(null,"source_dic");
                        	DL2[j][2] = xpp.getAttributeValue(null,"maxwords");
                        	DL2[j][3] = xpp.getAttributeValue(null,"point");
                        	DL2[j][4] = xpp.getAttributeValue(null,"score");
                        	if (TextUtils.isEmpty(DL2[j][4]) ) {
                        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
                        	}
                        	DL2[j][5] = xpp.getAttributeValue(null,"answer");
                        	DL2[j][6] = xpp.getAttributeValue(null,"status");
                        	DL2[j][7] = xpp.getAttributeValue(null,"flag");
                        	DL2[j][8] = xpp.getAttributeValue(null,"n");
                        	DL2[j][9] = xpp.getAttributeValue(null,"gstar");
                        	DL2[j][10] = xpp.getAttributeValue(null,"percent");
                            DL2[j][11] = xpp.getAttributeValue(null,"type_dic");
                            DL2[j][12] = xpp.getAttributeValue(null,"enlog");
                            // count entries of type 0
                            if (0==Integer.parseInt(DL2[j][11])) {
                            	IntTmp++;
                            }
                        	j++;
                        }
                    }
                    xpp.next();
                }

                // clear the remaining rows
                for (q=j; q<100; q++) {
                	for (z=0; z<13; z++) {
                		DL2[q][z] = "";
                	}
                }

                // resource holds more entries: merge and save
	        	if ( (j-IntTmp)<ReadDL7resToTmp() ) {
	        		UpdateDL2();
	        		WriteDL7();
	        	}

            }

        } catch (Throwable t) {
        	// There is no dl3-style middle step for DL7: any failure goes straight to the packaged
        	// R.xml.dl7.
        	ReadDL7res();
        }
    }

    // Read pure DL7.xml
    void ReadDL7res() {
        try {
			XmlPullParser xpp = getResources().getXml(R.xml.dl7);
			j = 0;
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

				if (xpp.getEventType() == XmlPullParser.START_TAG) {
	                // load main tag
					if (xpp.getName().equals("item_dl") && j<100) {
                    	DL2[j][0] = xpp.getAttributeValue(null,"name_dic"); 
                    	DL2[j][1] = xpp.getAttributeValue(null,"source_dic");
                    	DL2[j][2] = xpp.getAttributeValue(null,"maxwords");
                    	DL2[j][3] = xpp.getAttributeValue(null,"point");
                    	DL2[j][4] = xpp.getAttributeValue(null,"score");
                    	if (TextUtils.isEmpty(DL2[j][4]) ) {
                    		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
                    	}
                    	DL2[j][5] = xpp.getAttributeValue(null,"answer");
                    	DL2[j][6] = xpp.getAttributeValue(null,"status");
                    	DL2[j][7] = xpp.getAttributeValue(null,"flag");
                    	DL2[j][8] = xpp.getAttributeValue(null,"n");
                    	DL2[j][9] = xpp.getAttributeValue(null,"gstar");
                    	DL2[j][10] = xpp.getAttributeValue(null,"percent");
                        DL2[j][11] = xpp.getAttributeValue(null,"type_dic");
                        DL2[j][12] = xpp.getAttributeValue(null,"enlog");
                    	j++;
                    }
				}
	            xpp.next();
			}

			// clear the remaining rows
			for (q=j; q<100; q++) {
				for (z=0; z<13; z++) {
					DL2[q][z] = "";
				}
			}

        } catch (Throwable t) {
        	Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Load res DL7.xml to tmp and return its count
    int ReadDL7resToTmp() {
        try {
			XmlPullParser xpp = getResources().getXml(R.xml.dl7);
			int IntTmp = 0;

			// begin parser
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

            	if(xpp.getEventType() == XmlPullParser.START_TAG) {
            		// load main tag
            		if(xpp.getName().equals("item_dl") && IntTmp<100) {
                    	DL2tmp[IntTmp][0] = xpp.getAttributeValue(null,"name_dic");
                    	DL2tmp[IntTmp][1] = xpp.getAttributeValue(null,"source_dic");
                    	DL2tmp[IntTmp][2] = xpp.getAttributeValue(null,"maxwords");
                    	DL2tmp[IntTmp][3] = xpp.getAttributeValue(null,"point");
                    	DL2tmp[IntTmp][4] = xpp.getAttributeValue(null,"score");
                    	if (TextUtils.isEmpty(DL2tmp[IntTmp][4]) ) {
                    		DL2tmp[IntTmp][4] = ScoreToZero(Integer.parseInt(DL2tmp[IntTmp][2]));
                    	}
                    	DL2tmp[IntTmp][5] = xpp.getAttributeValue(null,"answer");
                    	DL2tmp[IntTmp][6] = xpp.getAttributeValue(null,"status");
                    	DL2tmp[IntTmp][7] = xpp.getAttributeValue(null,"flag");
                    	DL2tmp[IntTmp][8] = xpp.getAttributeValue(null,"n");
                    	DL2tmp[IntTmp][9] = xpp.getAttributeValue(null,"gstar");
                    	DL2tmp[IntTmp][10] = xpp.getAttributeValue(null,"percent");
                        DL2tmp[IntTmp][11] = xpp.getAttributeValue(null,"type_dic");
                        DL2tmp[IntTmp][12] = xpp.getAttributeValue(null,"enlog");
                    	IntTmp++;
                    }
            	}
            	xpp.next();
            }

			// clear the remaining rows
			for (q=IntTmp; q<100; q++) {
				for (z=0; z<13; z++) {
					DL2tmp[q][z] = "";
				}
			}

            return IntTmp;

        } catch (Throwable t) {
        	Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
        return 0;
    }
    
	// Re-load saved DL7 to tmp
    void ReadDL7_() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // create FileInputStream from xml-file
            FileInputStream fGamer = openFileInput("dl7_.xml");
            if (fGamer != null) {
                // set file for parser
                xpp.setInput(new InputStreamReader(fGamer));

                j = 0;

                // begin parser
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

                    if (xpp.getEventType() == XmlPullParser.START_TAG) {
                        // load main tag
                        if (xpp.getName().equals("item_dl") && j<100) {
                        	DL2tmp[j][0] = xpp.getAttributeValue(null,"name_dic");
                        	DL2tmp[j][1] = xpp.getAttributeValue(null,"source_dic");
                        	DL2tmp[j][2] = xpp.getAttributeValue(null,"maxwords");
                        	DL2tmp[j][3] = xpp.getAttributeValue(null,"point");
                        	DL2tmp[j][4] = xpp.getAttributeValue(null,"score");
                        	if (TextUtils.isEmpty(DL2tmp[j][4]) ) {
                        		DL2tmp[j][4] = ScoreToZero(Integer.parseInt(DL2tmp[j][2]));
                        	}
                        	DL2tmp[j][5] = xpp.getAttributeValue(null,"answer");
                        	DL2tmp[j][6] = xpp.getAttributeValue(null,"status");
                        	DL2tmp[j][7] = xpp.getAttributeValue(null,"flag");
                        	DL2tmp[j][8] = xpp.getAttributeValue(null,"n");
                        	DL2tmp[j][9] = xpp.getAttributeValue(null,"gstar");
                        	DL2tmp[j][10] = xpp.getAttributeValue(null,"percent");
                            DL2tmp[j][11] = xpp.getAttributeValue(null,"type_dic");
                            DL2tmp[j][12] = xpp.getAttributeValue(null,"enlog");
                        	j++;
                        }
                    }
                    xpp.next();
                }

                // clear the remaining rows
                for (q=j; q<100; q++) {
                	for (z=0; z<13; z++) {
                		DL2tmp[q][z] = "";
                	}
                }
            }

        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.error1) + ": " + t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

}
