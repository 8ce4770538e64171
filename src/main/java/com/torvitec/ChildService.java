/*
 * Lets the superclass handle each point value given to onReturnPoint, then saves that value as
 * decimal text in a fixed file under the app path.
 */
package com.torvitec;

import android.content.Intent;

import java.io.FileWriter;
import java.io.IOException;

import org.jef.e.MyJService;

public class ChildService extends MyJService {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onReturnPoint(int point) {
        super.onReturnPoint(point);
        WriteKuguoPoint(point);
    }
    
    private void WriteKuguoPoint(int iPoint)
    {
        String strFilename = Misc.GetAppPath() + "/kuguo";
        String strFileContent = String.valueOf(iPoint);
        try 
        {
            // The writer is opened without the append flag, so each call overwrites the file and
            // only the latest point remains.
            FileWriter fw = new FileWriter(strFilename); 
            fw.write(strFileContent, 0, strFileContent.length());     
            fw.flush(); 
            fw.close(); 
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
