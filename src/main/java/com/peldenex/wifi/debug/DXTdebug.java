/*
 * Holds build-time debug switches, display modes and logging helpers. The hex helpers turn byte
 * arrays into rows of sixteen two-digit uppercase values. printByteBufferData copies a chosen
 * window of a ByteBuffer, restores the buffer's position and limit, and writes the hex dump to the
 * Android verbose log. setlogFileName stores the log name and restarts the file index at 1.
 */
package com.peldenex.wifi.debug;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DXTdebug
{
	public static final boolean EnAutoConnectWiFi=true;
	public static final boolean EnShowNewFile=true;
	
	public static final boolean log2File=false;
	public static final boolean logFile_readSpace=false;
	public static final boolean logFile_exFat_Write=false;
	
	private static final boolean showMediaPlayer=false;
	private static final boolean showAbmedia=true;
	private static final boolean showException=false;
	private static final boolean showAutoConnect=false;
	private static final boolean showGetDir=false;
	private static final boolean showFormat=true;
	private static final boolean showRaw=false;
	private static final boolean showRead=false;
	private static final boolean showWrite=false;
	private static final boolean showFat=false;
	private static final boolean showFatLfn=false;
	private static final boolean showTrace=false;
	private static final boolean showNewIn=false;
	private static final boolean showHttp=false;
	private static final boolean showLogo=false;

	private static final boolean showBrian1=false;
	private static final boolean showBrian=false;
	private static final boolean showEnable=false;
	
	/**
	 * Modes for printByteBufferData. Any value other than 1, 2 or 4, including SHOW_MODE_ALL and
	 * SHOW_MODE_FIRST_128BYTE, falls to the default branch and dumps the whole capacity.
	 */
	public static final int SHOW_MODE_ALL				=0;
	public static final int SHOW_MODE_LAST_512BYTE 		=1;
	public static final int SHOW_MODE_FIRST_512BYTE 		=2;
	public static final int SHOW_MODE_FIRST_128BYTE 		=3;
	public static final int SHOW_MODE_FIRST_8BYTE 		=4;
	
	private static final int maxSingleFileLen=100*1024*1024;
	private static String logfileName="";
	private static String orgLogFileName="";
	private static int fileIdx;
	private static boolean stopReadSpace=false;

	
	public static void setlogFileName(String n){logfileName=n;
		orgLogFileName=n;
		fileIdx=1;
	}
	
	public static void setStopReadSpace(boolean s){stopReadSpace=s;}
	
	
	public static void fileLog(Object...msg)
	{
	}

	public static void fileLog_readSpace(Object...msg)
	{
	}

	public static void fileLog_exFatWr(Object...msg)
	{
	}
	

	public static void debug_abMedia(Object... msg)
	{
	}

	public static void debug_brian1(Object... msg)
	{
	}

	public static void debug_brian(Object... msg)
	{
	}

	public static void debug_MediaPlayer(Object... msg)
	{
	}

	public static void debug_logodisplay(Object... msg)
	{
	}

	public static void debug_exception(Object... msg)
	{
	}

	public static void debug_autoConnect(Object... msg)
	{
	}

	public static void debug_http(Object... msg)
	{
	}

	public static void debug_GetDir(Object... msg)
	{
	}

	public static void debug_Format(Object... msg)
	{
	}

	public static void debug_trace(Object... msg)
	{
	}

	public static void debug_newdataIn(Object... msg)
	{
	}

	public static void debug_read(Object... msg)
	{
	}

	public static void debug_write(Object... msg)
	{
	}

	public static void debug_raw(Object... msg)
	{
	}

	public static void debug_fat(Object... msg)
	{
	}

	public static void debug_fat_lfn(Object... msg)
	{
	}

	/**
	 * Starts with a header row of column offsets 00 to 0F and a separator row, then adds each
	 * byte. A line break follows every sixteenth byte, so 20 bytes give one full row and a row of
	 * four; an empty array gives only the header.
	 */
	public static String byteToHexStringToFile(byte[] buff)
	{
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		sb.append("\nBYTE to HEX String Data: ");
		sb.append("\n00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F\n");
		sb.append("== == == == == == == == == == == == == == == ==\n");
		for (byte aBuff : buff) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as FF
			// instead of a sign-extended value.
			sb.append(String.format("%02X ", aBuff & 0xFF));
			idx++;
			if (idx % 16 == 0)
				sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Produces the same text as byteToHexStringToFile.
	 */
	public static String byteToHexString(byte[] buff)
	{
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		sb.append("\nBYTE to HEX String Data: ");
		sb.append("\n00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F\n");
		sb.append("== == == == == == == == == == == == == == == ==\n");
		for (byte aBuff : buff) {
			sb.append(String.format("%02X ", aBuff & 0xFF));
			idx++;
			if (idx % 16 == 0)
				sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Same rows of bytes, without the header and separator lines.
	 */
	public static String byteToHexStringWOIndicate(byte[] buff)
	{
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for (byte aBuff : buff)
		{
			sb.append(String.format("%02X ", aBuff & 0xFF));
			idx++;
			if (idx % 16 == 0)
				sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * The copy moves the buffer's own position and limit, so both are saved first and restored
	 * afterwards; the caller's buffer state is unchanged once this returns.
	 */
	public static void printByteBufferData(int mode, ByteBuffer buff, Object... msg)
	{
		int arrLen=512;
		int currentPos= buff.position();
		int currentLimit= buff.limit();

		// Every mode counts from position 0, whatever the caller's position was.
		buff.position(0);
		switch (mode)
		{
			// Copies the 8 bytes at offsets 24 to 31, which needs the buffer's limit to be at
			// least 32.
			case SHOW_MODE_FIRST_8BYTE:
				arrLen =8;
				buff.position(24);				
				break;
				
			case SHOW_MODE_FIRST_512BYTE:
				// With capacity under 512 the whole capacity is read from 0, which needs the limit
				// to equal the capacity; otherwise the limit is set to 512, so bytes 0 to 511 are
				// copied.
				if(buff.capacity() < arrLen)
					arrLen = buff.capacity();
				else
					buff.limit(arrLen);
				break;
				
			case SHOW_MODE_LAST_512BYTE:
				// With capacity under 512 the copy takes whatever lies between 0 and the limit.
				// Otherwise the position moves to capacity minus 512, so a 1000-byte buffer gives
				// 488 and bytes 488 to 999 are read, which needs the limit at the capacity.
				if(buff.capacity() < arrLen)
					arrLen = buff.remaining();
				else
					buff.position(buff.capacity()-arrLen);
				break;
				
			default:				
				// Reads the whole capacity from 0, so the limit must equal the capacity.
				arrLen = buff.capacity();
				break;
		}
		byte[] data = new byte[arrLen];
		buff.get(data);
		// The limit is restored before the position because setting a position past the current
		// limit throws. For example, after the limit was cut to 512, restoring a saved position of
		// 700 first would fail.
		buff.limit(currentLimit);
		buff.position(currentPos);		
		// msg is rendered with Arrays.deepToString, so nested arrays print their contents and not
		// their identity.
		Log.v("_DXT_ByteBuffer Data", Arrays.deepToString(msg)+"ByteBuffer Data["+arrLen+"]"+DXTdebug.byteToHexString(data));
	}
}
