/*
 * Carries a general reply as a mutable holder with unchecked accessors: an error flag and message,
 * a referencing id, a uid and an update type.
 */
package com.data;

public class GenericResponseJSON {

	/**
	 * Null until set, unlike the int fields, which default to 0 and so cannot tell an absent value
	 * from a real zero.
	 */
	private Boolean error;
	private String errorMsg;
	private int referencingId;
	private String uid;
	private int updateType;
	
	public Boolean getError() {
		return error;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public int getReferencingId() {
		return referencingId;
	}
	public String getUid() {
		return uid;
	}
	public int getUpdateType() {
		return updateType;
	}
	public void setError(Boolean error) {
		this.error = error;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setReferencingId(int referencingId) {
		this.referencingId = referencingId;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	
	
}
