package com.caltetix.entity;

import android.graphics.Bitmap;

/**
 * A picture of an upload list: a file taken or picked here (filename), or an image already on the
 * server (id); the id of a new file is set once its upload is done.
 */
public class PictureInfo {
	private Integer id;
	private String filename;
	private Bitmap bitmap;

	public PictureInfo(String filename) {
		this.filename = filename;
	}

	public PictureInfo(Integer id) {
		this.id = id;
	}

	/**
	 * Null until the picture is on the server.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
