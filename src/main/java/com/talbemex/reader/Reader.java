/*
 * Wraps a native library that is loaded once, when the class initializes. readMark and
 * readMarkClassic first turn an Android pixel-format constant into the library's own image-type
 * code, then pass the frame buffer, its size and that code to the matching native read call. The
 * other native methods get and set reader settings. getBestPreviewSize is a standalone static
 * helper that parses a comma-separated list of camera preview sizes.
 */
package com.talbemex.reader;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;

import java.security.InvalidParameterException;

public class Reader {
	
	static{
		// Runs on first use of the class, so a missing library surfaces as UnsatisfiedLinkError
		// before any native method can be called.
		System.loadLibrary("readerlib");
	}
	
	public Reader() throws UnsatisfiedLinkError, SecurityException
	{
	}
	

	public static final int SCALE    = 0;
	public static final int ROTATION = 1;
	public static final int HASAUTOFOCUS = 2;

	/*
	 * 
	 * Public methods and constants for use by client applications
	 * 
	 */
	
	public native String getVersion();
	
	public native void setReadParameter(int parameter, int value);
	public native int getReadParameter(int parameter);
	public native void setResolutionFactor(int factor);
	private native WatermarkReadResult readWatermark(byte[] image, int width, int height, int imageType);
	private native WatermarkReadResult readWatermarkClassic(byte[] image, int width, int height, int imageType);
	/**
	 * The classic codes are the normal codes plus 1000, so NV21 gives 1 or 1001. Any other format
	 * is logged and thrown as an unchecked InvalidParameterException, which propagates out of
	 * readMark and readMarkClassic. Every branch either overwrites the starting value 1 or throws.
	 */
	private int PixelFormatToImageType(int imgFormat, boolean isClassic)
	{
		int imageType = 1;  //YUV
		if ( imgFormat == ImageFormat.RGB_565)
			imageType = isClassic ? 1000 : 0;
		else if( imgFormat == ImageFormat.NV21)
			imageType = isClassic ? 1001 : 1;
		else if( imgFormat == PixelFormat.RGB_888)
			imageType = isClassic ? 1002 : 2;
		else if( imgFormat == PixelFormat.RGBA_8888 || imgFormat == PixelFormat.RGBX_8888 )
			imageType = isClassic ? 1003 : 3;
		else
		{
			String msg = isClassic ? "Invalid parameter (imageType) passed to readMarkClassic" : "Invalid parameter (imageType) passed to readMark";
			Log.e("Talbemex Reader", msg);
			throw new InvalidParameterException(msg);
		}
		return imageType;
	}
	public WatermarkReadResult readMark(byte[] image, int width, int height, int imgFormat)
	{
		int imageType = PixelFormatToImageType(imgFormat, false);

		return readWatermark(image, width, height, imageType);
	}
	public WatermarkReadResult readMarkClassic(byte[] image, int width, int height, int imgFormat)
	{
		int imageType = PixelFormatToImageType(imgFormat, true);

		return readWatermarkClassic(image, width, height, imageType);
	}
	
	/*
	 * Picks the smallest preview size of at least 320x480 pixels,
	 * falling back to the last listed size, or null if none can be parsed.
	 */
	public static Point getBestPreviewSize(final String previewSizes) 
	{
		int diff = Integer.MAX_VALUE;
		Point previewSize = new Point(0,0);

		String[] sizeSplit = previewSizes.split(",");
		for(int i=0; i<sizeSplit.length; i++)
		{
			String[] size = sizeSplit[i].split("x");
			if( size.length == 2)
			{
				// Compares by pixel area only. For "640x480,320x240,800x600" the areas are 307200,
				// 76800 and 480000. 640x480 wins with diff 153600, and 800x600 (diff 326400) does
				// not beat it. Equal diffs keep the earlier entry, and a non-numeric part throws
				// NumberFormatException.
				int thisSize = Integer.parseInt(size[0]) * Integer.parseInt(size[1]);
				if( thisSize >= 320*480 )
				{
					if( (thisSize - 320*480) < diff )
					{
						diff = thisSize - 320*480;
						previewSize.x = Integer.parseInt(size[0]);
						previewSize.y = Integer.parseInt(size[1]);
					}
				}
			}
		}
		if( previewSize.x == 0 || previewSize.y == 0)
		{
			if( sizeSplit.length > 0 && sizeSplit[sizeSplit.length-1].split("x").length==2)
			{
				previewSize.x = Integer.parseInt(sizeSplit[sizeSplit.length-1].split("x")[0]);
				previewSize.y = Integer.parseInt(sizeSplit[sizeSplit.length-1].split("x")[1]);
			}
			else
				previewSize = null;
		}
		return previewSize;
	}
}
