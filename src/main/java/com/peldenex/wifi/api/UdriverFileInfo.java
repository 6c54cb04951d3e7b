/*
 * Holds a file's name, path, length and creation date, fixed at construction, plus a play time
 * that starts unset. setPlayTime stores a time and marks it valid, while setPlayTimeValid marks it
 * valid without storing a value, so the getter then returns the field's default of 0.
 */
package com.peldenex.wifi.api;

public class UdriverFileInfo	{
	private final String fileName;
	private final String filePath;
	private final long fileLength;
	private final long fileCreateDate;	
	private int filePlayTime = 0;
	private boolean isPlayTimeValid;	
	
	public  UdriverFileInfo(String name, String path, long len, long date)	{
		fileName = name;
		filePath = path;
		fileLength = len;
		fileCreateDate = date;		
		isPlayTimeValid = false;
	}
	
	public String getFileName()	{		return fileName;	}
	public String getFilePath() {		return filePath;	}
	public long getFileLength()	{		return fileLength;	}	
	public long getFileCreateDate()	{		return fileCreateDate;	}	
	/**
	 * Returns 0 until a play time is marked valid, so a caller that must tell "unset" apart from
	 * zero has to check isPlayTimeValid.
	 */
	public int getFilePlayTime()	{
		if(isPlayTimeValid)		return filePlayTime;
		else return 0;}	
	public void setPlayTimeValid()	{		
		isPlayTimeValid=true; 		
	}	
	public void setPlayTime(int time)	{
		isPlayTimeValid=true;
		filePlayTime = time;
	}
	public boolean isPlayTimeValid()	{		return isPlayTimeValid;	}
}
