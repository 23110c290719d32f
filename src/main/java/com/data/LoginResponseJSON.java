/*
 * Holds a login reply: the error, message, referencing id, uid and update type fields of a generic
 * reply, plus a nested User record with account details and counts. Both the outer object and its
 * User are plain mutable holders. User is a non-static inner class, so each User belongs to an
 * enclosing LoginResponseJSON instance.
 */
package com.data;

public class LoginResponseJSON {

	/**
	 * Boxed, so null when never set, and unboxing it then throws NullPointerException.
	 */
	private Boolean error;
	private String errorMsg;
	private int referencingId;
	private String uid;
	private int updateType;
	/**
	 * Null until set, so getUser() may return null and a caller should check it before calling its
	 * getters.
	 */
	private User user;
	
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



	public User getUser() {
		return user;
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



	public void setUser(User user) {
		this.user = user;
	}



	public class User{
		
		/**
		 * Both timestamps are kept as raw strings, so any date parsing or comparison is left to
		 * the caller.
		 */
		private String createdAt;
		private String email;
		private String updatedAt;
		private String userId;
		private String username;
		private int likes;
		private int spotsCount;
		
		
		public String getCreatedAt() {
			return createdAt;
		}
		public String getEmail() {
			return email;
		}
		public int getLikes() {
			return likes;
		}
		public int getSpotsCount() {
			return spotsCount;
		}
		public String getUpdatedAt() {
			return updatedAt;
		}
		public String getUserId() {
			return userId;
		}
		public String getUsername() {
			return username;
		}
		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public void setLikes(int likes) {
			this.likes = likes;
		}
		public void setSpotsCount(int spotsCount) {
			this.spotsCount = spotsCount;
		}
		public void setUpdatedAt(String updatedAt) {
			this.updatedAt = updatedAt;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		
		
	}
}
