/*
 * Holds one album photo's id and img. id can be set but not read back through this class.
 */
package com.alnemex.newstarway.entity;

/**
 * 相册中的一张照片，img是图片的fid
 */
public class PhotoInfo {

	private String id;
	private String img;

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
