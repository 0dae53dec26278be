/*
 * Serializable so it can travel inside a PhotoAibum extra; the id and path are fixed at
 * construction, and only the select flag changes.
 */
package com.velnonex.photoaibum.entities;

import java.io.Serializable;

/**
 * 手机中的一张照片：媒体库中的id和文件路径，以及是否被选中
 */
public class PhotoItem implements Serializable {

	private int photoID;
	private String path;
	/**
	 * False until setSelect is called; PhotoAdappter shows the mark while it is true.
	 */
	private boolean select;

	public PhotoItem(int photoID, String path) {
		this.photoID = photoID;
		this.path = path;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
