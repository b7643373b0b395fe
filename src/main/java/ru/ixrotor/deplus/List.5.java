package ru.ixrotor.deplus;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps dictionary lists as rows of 13 string columns, in this order: name_dic, source_dic,
 * maxwords, point, score, answer, status, flag, n, gstar, percent, type_dic, enlog. Every reader
 * keeps at most 100 item_dl rows and sets the unused rows to empty strings.
 */
public class List extends Activity implements View.OnClickListener {
	
	/**
	 * The arrays must be allocated as [100][13] before any reader runs. The readers index into
	 * them without allocating.
	 */
	String[][] DL2;
	String[][] DL2tmp;
	/**
	 * j, q and z are shared fields rather than locals, so j still holds the last row count after a
	 * read. The other methods here reset j to 0 before they use it.
	 */
	int j,q,z;
	
	
	/**
	 * Loads the bundled dl3 resource into DL2. Attributes that are not present are stored as null,
	 * not as an empty string.
	 */
	void ReadDL3res(){
        try {
        	XmlResourceParser xrp2 = getResources().getXml(R.xml.dl3);
        	j = 0;
			while (xrp2.getEventType() != XmlPullParser.END_DOCUMENT) {
			    if(xrp2.getEventType() == XmlPullParser.START_TAG) {
			        // Only the first 100 item_dl tags are stored, and later ones are skipped. Tags
			        // with other names are ignored wherever they nest.
			        if(xrp2.getName().equals("item_dl") && j < 100) {
			        	DL2[j][0]=xrp2.getAttributeValue(null,"name_dic");
			        	DL2[j][1]=xrp2.getAttributeValue(null,"source_dic");
			        	DL2[j][2]=xrp2.getAttributeValue(null,"maxwords");
			        	DL2[j][3]=xrp2.getAttributeValue(null,"point");
			        	DL2[j][4]=xrp2.getAttributeValue(null,"score");
			        	// When score is absent or empty, a default is built from maxwords.
			        	// maxwords must then be a valid integer, or parseInt throws and the catch
			        	// only shows a toast, leaving the rows filled so far in place.
			        	if( TextUtils.isEmpty(DL2[j][4]) ){
			        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
			        	}
			        	DL2[j][5]=xrp2.getAttributeValue(null,"answer");
			        	DL2[j][6]=xrp2.getAttributeValue(null,"status");
			        	DL2[j][7]=xrp2.getAttributeValue(null,"flag");
			        	DL2[j][8]=xrp2.getAttributeValue(null,"n");
			        	DL2[j][9]=xrp2.getAttributeValue(null,"gstar");
			        	DL2[j][10]=xrp2.getAttributeValue(null,"percent");
			        	DL2[j][11]=xrp2.getAttributeValue(null,"type_dic");
			        	DL2[j][12]=xrp2.getAttributeValue(null,"enlog");
			        	j++;
			        }
			    }
			    // next() advances to the following event. Without it the loop would never reach
			    // END_DOCUMENT.
			    xrp2.next();
			}
			// Clears rows j through 99, so entries left over from an earlier, longer list do not
			// remain. This is skipped if parsing threw first.
			for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2[q][z] = "";
				}
			}
        } catch (Throwable e) {    
	        // Shows the exception text to the user in a short toast. DL2 may be left partly
	        // updated.
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
        }    
	}
	
	/**
	 * Loads the dl3 resource into DL2tmp and returns the number of rows stored, from 0 to 100. It
	 * returns 0 after an error, which is indistinguishable from an empty resource.
	 */
	int ReadDL3resToTmp(){
		try {
			XmlResourceParser xrp2 = getResources().getXml(R.xml.dl3);
			int i = 0;
			while (xrp2.getEventType() != XmlPullParser.END_DOCUMENT) {
			    if(xrp2.getEventType() == XmlPullParser.START_TAG) {
			        if(xrp2.getName().equals("item_dl") && i < 100) {
		        		DL2tmp[i][0]=xrp2.getAttributeValue(null,"name_dic");
		        		DL2tmp[i][1]=xrp2.getAttributeValue(null,"source_dic");
		        		DL2tmp[i][2]=xrp2.getAttributeValue(null,"maxwords");
		        		DL2tmp[i][3]=xrp2.getAttributeValue(null,"point");
		        		DL2tmp[i][4]=xrp2.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2tmp[i][4]) ){
			        		DL2tmp[i][4] = ScoreToZero(Integer.parseInt(DL2tmp[i][2]));
			        	}
		        		DL2tmp[i][5]=xrp2.getAttributeValue(null,"answer");
		        		DL2tmp[i][6]=xrp2.getAttributeValue(null,"status");
		        		DL2tmp[i][7]=xrp2.getAttributeValue(null,"flag");
		        		DL2tmp[i][8]=xrp2.getAttributeValue(null,"n");
		        		DL2tmp[i][9]=xrp2.getAttributeValue(null,"gstar");
		        		DL2tmp[i][10]=xrp2.getAttributeValue(null,"percent");
		        		DL2tmp[i][11]=xrp2.getAttributeValue(null,"type_dic");
		        		DL2tmp[i][12]=xrp2.getAttributeValue(null,"enlog");
		        		i++;
			        }
			    }
			    xrp2.next();
			}
			for(q = i; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2tmp[q][z] = "";
				}
			}
	        // The returned count equals the number of non-empty rows at the front of DL2tmp.
	        return i;
		} catch (Throwable e) {  
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
	        return 0;
		}	
	}
	
	/**
	 * Reads the saved file dl3_.xml into DL2tmp. openFileInput throws when the file does not
	 * exist, so a missing file shows the error toast and leaves DL2tmp unchanged.
	 */
	void ReadDL3_(){
		try {
            XmlPullParserFactory pullParserFactory; 
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser(); 
            FileInputStream fis = null;
            // The stream is never closed in this method.
            fis = openFileInput("dl3_.xml");
            if(fis != null){
            parser.setInput(new InputStreamReader(fis));
            j = 0;
            while(parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
            	// This if has no braces, so only the item_dl block depends on it. parser.next()
            	// runs on every event.
            	if(parser.getEventType() == XmlPullParser.START_TAG) 
                     
                    if(parser.getName().equals("item_dl") && j < 100) {
                        DL2tmp[j][0]=parser.getAttributeValue(null,"name_dic");
                        DL2tmp[j][1]=parser.getAttributeValue(null,"source_dic");
                        DL2tmp[j][2]=parser.getAttributeValue(null,"maxwords");
                        DL2tmp[j][3]=parser.getAttributeValue(null,"point");
                        DL2tmp[j][4]=parser.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2tmp[j][4]) ){
			        		DL2tmp[j][4] = ScoreToZero(Integer.parseInt(DL2tmp[j][2]));
			        	}
                        DL2tmp[j][5]=parser.getAttributeValue(null,"answer");
                        DL2tmp[j][6]=parser.getAttributeValue(null,"status");
                        DL2tmp[j][7]=parser.getAttributeValue(null,"flag");
                        DL2tmp[j][8]=parser.getAttributeValue(null,"n");
                        DL2tmp[j][9]=parser.getAttributeValue(null,"gstar");
                        DL2tmp[j][10]=parser.getAttributeValue(null,"percent");
                        DL2tmp[j][11]=parser.getAttributeValue(null,"type_dic");
                        DL2tmp[j][12]=parser.getAttributeValue(null,"enlog");
                        j++;
                   }
                parser.next(); 
	        }
            for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2tmp[q][z] = "";
				}
			}
            }        
        } catch (Throwable e) {    
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
	    } 
	}
	
	/**
	 * Reads the saved dl4.xml into DL2 and counts the rows whose type_dic is 0 in ntzt. It may
	 * merge in the bundled dl4 and save the result.
	 */
	void ReadDL4(){
		try {
            XmlPullParserFactory pullParserFactory; 
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser(); 
            FileInputStream fis = null;
            // ntzt counts the rows with type_dic 0. It is used only in the comparison against the
            // resource row count.
            int ntzt = 0;
            fis = openFileInput("dl4.xml");
            if(fis != null){
            parser.setInput(new InputStreamReader(fis));
            j = 0;
            while(parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
            	if(parser.getEventType() == XmlPullParser.START_TAG) 
                     
                    if(parser.getName().equals("item_dl") && j < 100) {
                        DL2[j][0]=parser.getAttributeValue(null,"name_dic");
                        DL2[j][1]=parser.getAttributeValue(null,"source_dic");
                        DL2[j][2]=parser.getAttributeValue(null,"maxwords");
                        DL2[j][3]=parser.getAttributeValue(null,"point");
                        DL2[j][4]=parser.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2[j][4]) ){
			        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
			        	}
                        DL2[j][5]=parser.getAttributeValue(null,"answer");
                        DL2[j][6]=parser.getAttributeValue(null,"status");
                        DL2[j][7]=parser.getAttributeValue(null,"flag");
                        DL2[j][8]=parser.getAttributeValue(null,"n");
                        DL2[j][9]=parser.getAttributeValue(null,"gstar");
                        DL2[j][10]=parser.getAttributeValue(null,"percent");
                        DL2[j][11]=parser.getAttributeValue(null,"type_dic");
                        DL2[j][12]=parser.getAttributeValue(null,"enlog");
                        // type_dic must parse as an integer. A missing or non-numeric value
                        // throws, and the catch block falls back to the bundled resource, which
                        // drops the whole saved file.
                        if( Integer.parseInt(DL2[j][11]) == 0 ){
                        	ntzt++;
                        }
                        j++;
                   }
                parser.next(); 
	        }
            for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2[q][z] = "";
				}
			}
            // Runs only after the saved file parsed fully. The user copy is rewritten only when
            // the resource holds more entries than the saved file's rows minus those with type_dic
            // 0, so rows counted in ntzt are not matched against the resource. Example: saved 30
            // rows with 4 of type 0 gives 26, so a resource of 27 or more triggers the update.
            // ReadDL4resToTmp fills DL2tmp as a side effect, and UpdateDL2 runs after that call.
            if(j - ntzt < ReadDL4resToTmp()){
            	UpdateDL2();
            	WriteDL4();
            }
            }        
        } catch (Throwable e) {  
        	// Any failure here, including a missing dl4.xml, a parse error, or a non-numeric
        	// type_dic or maxwords, makes DL2 be rebuilt from the bundled dl4 resource. No toast
        	// is shown in this path.
        	ReadDL4res();
	    } 
	}
	
	/**
	 * Bundled fallback for dl4. It fills DL2 and clears rows j through 99 the same way ReadDL3res
	 * does.
	 */
	void ReadDL4res(){
        try {
        	XmlResourceParser xrp2 = getResources().getXml(R.xml.dl4);
        	j = 0;
			while (xrp2.getEventType() != XmlPullParser.END_DOCUMENT) {
			    if(xrp2.getEventType() == XmlPullParser.START_TAG) {
			        if(xrp2.getName().equals("item_dl") && j < 100) {
			        	DL2[j][0]=xrp2.getAttributeValue(null,"name_dic");
			        	DL2[j][1]=xrp2.getAttributeValue(null,"source_dic");
			        	DL2[j][2]=xrp2.getAttributeValue(null,"maxwords");
			        	DL2[j][3]=xrp2.getAttributeValue(null,"point");
			        	DL2[j][4]=xrp2.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2[j][4]) ){
			        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
			        	}
			        	DL2[j][5]=xrp2.getAttributeValue(null,"answer");
			        	DL2[j][6]=xrp2.getAttributeValue(null,"status");
			        	DL2[j][7]=xrp2.getAttributeValue(null,"flag");
			        	DL2[j][8]=xrp2.getAttributeValue(null,"n");
			        	DL2[j][9]=xrp2.getAttributeValue(null,"gstar");
			        	DL2[j][10]=xrp2.getAttributeValue(null,"percent");
			        	DL2[j][11]=xrp2.getAttributeValue(null,"type_dic");
			        	DL2[j][12]=xrp2.getAttributeValue(null,"enlog");
			        	j++;
			        }
			    }
			    xrp2.next();
			}
			for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2[q][z] = "";
				}
			}
        } catch (Throwable e) {    
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
        }    
	}
	
	/**
	 * Fills DL2tmp from the dl4 resource and returns the count of stored rows. The ReadDL4 merge
	 * check depends on both the returned count and the filled DL2tmp.
	 */
	int ReadDL4resToTmp(){
		try {
			XmlResourceParser xrp2 = getResources().getXml(R.xml.dl4);
			int i = 0;
			while (xrp2.getEventType() != XmlPullParser.END_DOCUMENT) {
			    if(xrp2.getEventType() == XmlPullParser.START_TAG) {
			        if(xrp2.getName().equals("item_dl") && i < 100) {
		        		DL2tmp[i][0]=xrp2.getAttributeValue(null,"name_dic");
		        		DL2tmp[i][1]=xrp2.getAttributeValue(null,"source_dic");
		        		DL2tmp[i][2]=xrp2.getAttributeValue(null,"maxwords");
		        		DL2tmp[i][3]=xrp2.getAttributeValue(null,"point");
		        		DL2tmp[i][4]=xrp2.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2tmp[i][4]) ){
			        		DL2tmp[i][4] = ScoreToZero(Integer.parseInt(DL2tmp[i][2]));
			        	}
		        		DL2tmp[i][5]=xrp2.getAttributeValue(null,"answer");
		        		DL2tmp[i][6]=xrp2.getAttributeValue(null,"status");
		        		DL2tmp[i][7]=xrp2.getAttributeValue(null,"flag");
		        		DL2tmp[i][8]=xrp2.getAttributeValue(null,"n");
		        		DL2tmp[i][9]=xrp2.getAttributeValue(null,"gstar");
		        		DL2tmp[i][10]=xrp2.getAttributeValue(null,"percent");
		        		DL2tmp[i][11]=xrp2.getAttributeValue(null,"type_dic");
		        		DL2tmp[i][12]=xrp2.getAttributeValue(null,"enlog");
		        		i++;
			        }
			    }
			    xrp2.next();
			}
			for(q = i; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2tmp[q][z] = "";
				}
			}
	        return i;
		} catch (Throwable e) {  
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
	        return 0;
		}	
	}
	
	/**
	 * Reads the saved dl4_.xml into DL2tmp. It shows a toast on a missing file or any parse error.
	 */
	void ReadDL4_(){
		try {
            XmlPullParserFactory pullParserFactory; 
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser(); 
            FileInputStream fis = null;
            fis = openFileInput("dl4_.xml");
            if(fis != null){
            parser.setInput(new InputStreamReader(fis));
            j = 0;
            while(parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
            	if(parser.getEventType() == XmlPullParser.START_TAG) 
                     
                    if(parser.getName().equals("item_dl") && j < 100) {
                        DL2tmp[j][0]=parser.getAttributeValue(null,"name_dic");
                        DL2tmp[j][1]=parser.getAttributeValue(null,"source_dic");
                        DL2tmp[j][2]=parser.getAttributeValue(null,"maxwords");
                        DL2tmp[j][3]=parser.getAttributeValue(null,"point");
                        DL2tmp[j][4]=parser.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2tmp[j][4]) ){
			        		DL2tmp[j][4] = ScoreToZero(Integer.parseInt(DL2tmp[j][2]));
			        	}
                        DL2tmp[j][5]=parser.getAttributeValue(null,"answer");
                        DL2tmp[j][6]=parser.getAttributeValue(null,"status");
                        DL2tmp[j][7]=parser.getAttributeValue(null,"flag");
                        DL2tmp[j][8]=parser.getAttributeValue(null,"n");
                        DL2tmp[j][9]=parser.getAttributeValue(null,"gstar");
                        DL2tmp[j][10]=parser.getAttributeValue(null,"percent");
                        DL2tmp[j][11]=parser.getAttributeValue(null,"type_dic");
                        DL2tmp[j][12]=parser.getAttributeValue(null,"enlog");
                        j++;
                   }
                parser.next(); 
	        }
            for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2tmp[q][z] = "";
				}
			}
            }        
        } catch (Throwable e) {    
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
	    } 
	}
	
	/**
	 * The dl5 counterpart of ReadDL4: it reads dl5.xml into DL2, counts the type_dic 0 rows, and
	 * may merge and save the bundled dl5.
	 */
	void ReadDL5(){
		try {
            XmlPullParserFactory pullParserFactory; 
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser(); 
            FileInputStream fis = null;
            int ntzt = 0;
            fis = openFileInput("dl5.xml");
            if(fis != null){
            parser.setInput(new InputStreamReader(fis));
            j = 0;
            while(parser.getEventType()!=XmlPullParser.END_DOCUMENT) {
            	if(parser.getEventType() == XmlPullParser.START_TAG) 
                     
                    if(parser.getName().equals("item_dl") && j < 100) {
                        DL2[j][0]=parser.getAttributeValue(null,"name_dic");
                        DL2[j][1]=parser.getAttributeValue(null,"source_dic");
                        DL2[j][2]=parser.getAttributeValue(null,"maxwords");
                        DL2[j][3]=parser.getAttributeValue(null,"point");
                        DL2[j][4]=parser.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2[j][4]) ){
			        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
			        	}
                        DL2[j][5]=parser.getAttributeValue(null,"answer");
                        DL2[j][6]=parser.getAttributeValue(null,"status");
                        DL2[j][7]=parser.getAttributeValue(null,"flag");
                        DL2[j][8]=parser.getAttributeValue(null,"n");
                        DL2[j][9]=parser.getAttributeValue(null,"gstar");
                        DL2[j][10]=parser.getAttributeValue(null,"percent");
                        DL2[j][11]=parser.getAttributeValue(null,"type_dic");
                        DL2[j][12]=parser.getAttributeValue(null,"enlog");
                        if( Integer.parseInt(DL2[j][11]) == 0 ){
                        	ntzt++;
                        }
                        j++;
                   }
                parser.next(); 
	        }
            for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2[q][z] = "";
				}
			}
            // Same merge rule as the dl4 branch: saved dl5.xml rows minus the type_dic 0 rows are
            // compared against the dl5 resource count, and the comparison also loads DL2tmp from
            // the resource before UpdateDL2 and WriteDL5 run.
            if(j - ntzt < ReadDL5resToTmp()){
            	UpdateDL2();
            	WriteDL5();
            }
            }        
        } catch (Throwable e) {  
        	// Any failure while reading dl5.xml makes DL2 be rebuilt from the bundled dl5
        	// resource, and no toast is shown.
        	ReadDL5res();
	    } 
	}
	
	/**
	 * Bundled fallback for dl5, which fills DL2.
	 */
	void ReadDL5res(){
        try {
        	XmlResourceParser xrp2 = getResources().getXml(R.xml.dl5);
        	j = 0;
			while (xrp2.getEventType() != XmlPullParser.END_DOCUMENT) {
			    if(xrp2.getEventType() == XmlPullParser.START_TAG) {
			        if(xrp2.getName().equals("item_dl") && j < 100) {
			        	DL2[j][0]=xrp2.getAttributeValue(null,"name_dic");
			        	DL2[j][1]=xrp2.getAttributeValue(null,"source_dic");
			        	DL2[j][2]=xrp2.getAttributeValue(null,"maxwords");
			        	DL2[j][3]=xrp2.getAttributeValue(null,"point");
			        	DL2[j][4]=xrp2.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2[j][4]) ){
			        		DL2[j][4] = ScoreToZero(Integer.parseInt(DL2[j][2]));
			        	}
			        	DL2[j][5]=xrp2.getAttributeValue(null,"answer");
			        	DL2[j][6]=xrp2.getAttributeValue(null,"status");
			        	DL2[j][7]=xrp2.getAttributeValue(null,"flag");
			        	DL2[j][8]=xrp2.getAttributeValue(null,"n");
			        	DL2[j][9]=xrp2.getAttributeValue(null,"gstar");
			        	DL2[j][10]=xrp2.getAttributeValue(null,"percent");
			        	DL2[j][11]=xrp2.getAttributeValue(null,"type_dic");
			        	DL2[j][12]=xrp2.getAttributeValue(null,"enlog");
			        	j++;
			        }
			    }
			    xrp2.next();
			}
			for(q = j; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2[q][z] = "";
				}
			}
        } catch (Throwable e) {    
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
        }    
	}
	
	/**
	 * Fills DL2tmp from the dl5 resource and returns the stored row count, or 0 on error.
	 */
	int ReadDL5resToTmp(){
		try {
			XmlResourceParser xrp2 = getResources().getXml(R.xml.dl5);
			int i = 0;
			while (xrp2.getEventType() != XmlPullParser.END_DOCUMENT) {
			    if(xrp2.getEventType() == XmlPullParser.START_TAG) {
			        if(xrp2.getName().equals("item_dl") && i < 100) {
		        		DL2tmp[i][0]=xrp2.getAttributeValue(null,"name_dic");
		        		DL2tmp[i][1]=xrp2.getAttributeValue(null,"source_dic");
		        		DL2tmp[i][2]=xrp2.getAttributeValue(null,"maxwords");
		        		DL2tmp[i][3]=xrp2.getAttributeValue(null,"point");
		        		DL2tmp[i][4]=xrp2.getAttributeValue(null,"score");
			        	if( TextUtils.isEmpty(DL2tmp[i][4]) ){
			        		DL2tmp[i][4] = ScoreToZero(Integer.parseInt(DL2tmp[i][2]));
			        	}
		        		DL2tmp[i][5]=xrp2.getAttributeValue(null,"answer");
		        		DL2tmp[i][6]=xrp2.getAttributeValue(null,"status");
		        		DL2tmp[i][7]=xrp2.getAttributeValue(null,"flag");
		        		DL2tmp[i][8]=xrp2.getAttributeValue(null,"n");
		        		DL2tmp[i][9]=xrp2.getAttributeValue(null,"gstar");
		        		DL2tmp[i][10]=xrp2.getAttributeValue(null,"percent");
		        		DL2tmp[i][11]=xrp2.getAttributeValue(null,"type_dic");
		        		DL2tmp[i][12]=xrp2.getAttributeValue(null,"enlog");
		        		i++;
			        }
			    }
			    xrp2.next();
			}
			for(q = i; q < 100; q++) {
				for(z = 0; z < 13; z++) {
					DL2tmp[q][z] = "";
				}
			}
	        return i;
		} catch (Throwable e) {  
	        Toast.makeText(this, 
	        		getString(R.string.error1)+": "+e.toString(), 
	                Toast.LENGTH_SHORT).show(); 
	        return 0;
		}
	}
	
}
