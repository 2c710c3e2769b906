/*
 * Path of one local file attached to an upload.
 */
package com.neusoft.gydv.entity;

/**
 * 待上传的文件
 */
public class UploadFileEntity {

	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
