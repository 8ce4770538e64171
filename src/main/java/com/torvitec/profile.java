/*
 * Fetches a favorites list and stores it locally. Do_GetFavorite posts an empty request to
 * getfavorite.asp and passes any non-null reply to SaveXMLtoDatabase. The parser clears the
 * favorite table, then walks the XML events, storing the text of TableName and InfoID elements and
 * inserting one favorite each time a row element closes. Both methods are static, so callers need
 * no activity instance.
 */
package com.torvitec;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class profile extends Activity 
{
	public static void Do_GetFavorite()
	{
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		String strXml = MiscNet.getContentbyPost(Postparams, "getfavorite.asp");
		if (strXml != null)
			SaveXMLtoDatabase(strXml);
	}
	
    public static int SaveXMLtoDatabase(String strXMLFile) 
    {
        int iLastInfoID = 0;
    	XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
        	Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
         }
         factory.setNamespaceAware(true);            
        XmlPullParser xpp = null;
        try {
        	xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {           
        	Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }
        try {
			xpp.setInput(new StringReader(strXMLFile));
		} catch (XmlPullParserException e) {
       	    Log.e("" + R.string.app_name, e.toString());
     		e.printStackTrace();
		}
		int iEventType = 0;
        try {
        	iEventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
			e.printStackTrace();
        } 
        
        int iDirty = 0;
		String strCol = null;
        // Cleared before any event is read, so the table ends up holding only rows from this
        // reply.
        DbAdapter.DeleteFavoriteTable();
        ContentValues initialValues = new ContentValues();        
        // A failed xpp.next() ends the loop, so no event is handled again.
        while (iEventType != XmlPullParser.END_DOCUMENT) {
        	if (iEventType == XmlPullParser.START_DOCUMENT) {
	     	}
	     	else if (iEventType == XmlPullParser.START_TAG) { 
	     	    String Tag = xpp.getName();
	     	    if (null != Tag) {
	     	    	// Only TableName and InfoID keep iDirty at 1; text inside any other element,
	     	    	// row included, is ignored.
	     	    	iDirty = 1;
			     	if (Tag.equalsIgnoreCase("TableName")) {
			     		strCol = "TableName";		
			     	} else if (Tag.equalsIgnoreCase("InfoID")) {
			     		strCol = "InfoID";	
			     	}  else {
				     	iDirty = 0;
				     }	
					 if (1 == iDirty) {
					 	// The empty seed stores an empty element such as <InfoID/> as "".
					 	initialValues.put(strCol, "");
					 }
	     	    }
	     	} else if (iEventType == XmlPullParser.END_TAG) {
	     		String Tag = xpp.getName();
	     		if (null != Tag) {
	     			// Closing tags clear iDirty so whitespace after an element does not overwrite
	     			// its value.
	     			iDirty = 0;
	     			if (Tag.equalsIgnoreCase("row")) {
						// Example: <row><TableName>t</TableName><InfoID>7</InfoID></row> inserts
						// TableName "t" and InfoID "7".
						DbAdapter.InsertAFavorite(initialValues);
		     		}
	     		}
	     	} else if (iEventType == XmlPullParser.TEXT) {
	     		String value = xpp.getText();
	     		if (null != value && iDirty == 1) {	     			
	     			initialValues.put(strCol, value);
	     		}
	     	}
        	try {
				iEventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
        return iLastInfoID;
        
    }
}
