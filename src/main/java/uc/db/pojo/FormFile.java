/*
 * Value holder for one multipart file part that SocketHttpRequester.post reads. The field name and
 * file name go into Content-Disposition, contentType into Content-Type, and the File's bytes form
 * the part body.
 */
package uc.db.pojo;

import java.io.File;

/**
 * One file part of a multipart/form-data request.
 */
public class FormFile {

	private String fileName;
	private File file;
	private String formFieldName;
	private String contentType;

	public FormFile(String fileName, File file, String formFieldName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.formFieldName = formFieldName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getFormFieldName() {
		return formFieldName;
	}

	public String getContentType() {
		return contentType;
	}
}
