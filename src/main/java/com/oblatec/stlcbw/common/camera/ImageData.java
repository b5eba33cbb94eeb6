package com.oblatec.stlcbw.common.camera;

/**
 * One image on the device, found by Common.getCameraImagePaths, by its file path.
 */
public class ImageData
{
	private String path;

	public ImageData(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
}
