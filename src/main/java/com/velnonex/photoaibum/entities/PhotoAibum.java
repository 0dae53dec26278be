/*
 * Serializable album record passed between screens as an intent extra, so every field type,
 * including the PhotoItem list, must be Serializable too.
 */
package com.velnonex.photoaibum.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：服务器上的相册（id、名称、封面photo、limit、unlock、index），
 * 或手机中的一个相册（名称和其中的照片bitList）
 */
public class PhotoAibum implements Serializable {

	private String id;
	private String name;
	private String photo;
	private String limit;
	private String unlock;
	private String index;
	/**
	 * Created with the object and never replaced, so it is never null and getCount is simply its
	 * size.
	 */
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getUnlock() {
		return unlock;
	}

	public void setUnlock(String unlock) {
		this.unlock = unlock;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * Returns the live list, not a copy; getPhotoAlbum adds photos through it.
	 */
	public List<PhotoItem> getBitList() {
		return bitList;
	}

	/**
	 * 相册中照片的数量
	 */
	public int getCount() {
		return bitList.size();
	}
}
