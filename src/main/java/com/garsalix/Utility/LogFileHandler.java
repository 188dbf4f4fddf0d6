package com.garsalix.Utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogFileHandler {
	/**
	 * Keeps only the lines whose first field is later than now minus iMinute. With iMinute 60 at
	 * 10:00:00, a line stamped 09:00:00 is dropped. A line with fewer than 5 comma fields is
	 * dropped too, and one whose first field is no timestamp (the header row) is kept. Returns
	 * true only after the source file is deleted.
	 */
	public  boolean removeOldLogData(Context context, File fileSource , int iMinute) throws Exception {
		boolean isDone = false;
		File fileTemp = new File("/data/data/" + context.getPackageName()  , "tempLogFile.csv");
		if (fileTemp.exists()) {
			fileTemp.delete();
		}
		
    	BufferedReader reader = new BufferedReader(new FileReader(fileSource));
    	BufferedWriter writer = new BufferedWriter(new FileWriter(fileTemp));
    	String[] strLog = null;
    	String	 currentLine = null;
    	Date dateLog = null;
    	SimpleDateFormat sdf = null;
    	Calendar cTarget = Calendar.getInstance();

    	cTarget.add(Calendar.MINUTE, -iMinute);

    	while((currentLine = reader.readLine()) != null) {
    		strLog = currentLine.trim().split(",");
    		if (strLog.length >= 5) {
    			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			dateLog = sdf.parse(strLog[0], new ParsePosition(0));
    			if (dateLog == null || dateLog.compareTo(cTarget.getTime()) > 0) {
        			writer.write(currentLine + System.getProperty("line.separator"));
    				Log.d("Log", currentLine);
    			}
    		}
    	}
    	writer.close();
    	reader.close();
    	
    	if (fileSource.delete() == true) {
    		fileTemp.renameTo(fileSource);
    		isDone = true;
    	}
    	
		return isDone;
	}
}
