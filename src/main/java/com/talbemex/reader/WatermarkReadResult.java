package com.talbemex.reader;

/**
 * The outcome of one decode call. The native reader creates it: whether a mark was decoded,
 * whether the frame could not be read at all, and the region code and payload of the mark.
 */
public class WatermarkReadResult {

	private final boolean decoded;
	private final boolean error;
	private final int regionCode;
	private final int payload;

	public WatermarkReadResult(boolean decoded, boolean error, int regionCode, int payload)
	{
		this.decoded = decoded;
		this.error = error;
		this.regionCode = regionCode;
		this.payload = payload;
	}

	public boolean watermarkDecoded()
	{
		return decoded;
	}

	public boolean readError()
	{
		return error;
	}

	public int getRegionCode()
	{
		return regionCode;
	}

	public int getPayload()
	{
		return payload;
	}
}
