/*
 * Carries the inputs of one envelope build: the JSON body to merge beside the header, whether to
 * encrypt, the target directory and file name, and the listener that receives the outcome. It has
 * plain setters and getters with no validation; BuildEnvelopeThread checks for nulls when it runs.
 */
package com.eltador.cache;

import org.json.JSONObject;

public class BuildEnvelopeEntity {
	private BuildEnvelopeListener listener;
	private String fileName;
	private JSONObject body;
	private boolean encrypt;
	private String dirPath;


	public void setListener(BuildEnvelopeListener listener) {
		this.listener = listener;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setBody(JSONObject body) {
		this.body = body;
	}
	
	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
	
	public String getDirPath() {
		return dirPath;
	}
	
	public boolean isEncrypt() {
		return encrypt;
	}
	
	public BuildEnvelopeListener getListener() {
		return listener;
	}
	
	public JSONObject getBody() {
		return body;
	}
	
}
