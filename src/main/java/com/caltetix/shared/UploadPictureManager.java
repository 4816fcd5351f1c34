/*
 * Holds one process-wide list of PictureInfo upload records behind a single lazily created
 * instance. Callers store the list with setPictureInfoList and read it back with
 * getPictureInfoList.
 */
package com.caltetix.shared;

import com.caltetix.entity.PictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理器
 *
 */
public class UploadPictureManager {

	private static UploadPictureManager singleton;
	/**
	 * 上传时的基础信息列表
	 */
	private List<PictureInfo> pictureInfoList;
	/**
	 * 获取当前对象实例
	 * 
	 * @return
	 */
	public static UploadPictureManager getInstance() {
		if (singleton== null) {
			singleton = new UploadPictureManager();
		}
		return singleton;
	}
	/**
	 * 构造方法
	 */
	private UploadPictureManager(){
		
	}
	
	public List<PictureInfo> getPictureInfoList() {
		// When nothing has been stored yet, a new empty list is returned on every call and is not
		// kept, so items added to it are lost unless it is passed to setPictureInfoList.
		return pictureInfoList == null ? new ArrayList<PictureInfo>():pictureInfoList;
	}

	public void setPictureInfoList(List<PictureInfo> pictureInfoList) {
		this.pictureInfoList = pictureInfoList;
	}
	
}
