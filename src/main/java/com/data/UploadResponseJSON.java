/*
 * Holds an upload reply made of only an error flag, null until set, and an error message.
 */
package com.data;

public class UploadResponseJSON {

	private Boolean error;
	private String errorMsg;
	
	
	public Boolean getError() {
		return error;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setError(Boolean error) {
		this.error = error;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	
	
}
