/*
 * Holds a ranking of users, where each RankedUser gives likes, a spot count, an id and a username,
 * and Gson annotations rename two JSON keys. The list starts empty and is returned and replaced by
 * reference.
 */
package com.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserRanksResponseJSON {

	private ArrayList<RankedUser> rankedUsers = new ArrayList<RankedUser>();

	public ArrayList<RankedUser> getRankedUsers() {
		return rankedUsers;
	}

	public void setRankedUsers(ArrayList<RankedUser> rankedUsers) {
		this.rankedUsers = rankedUsers;
	}

	public class RankedUser {

		private int likes;
		/**
		 * The JSON key "spots" fills spotsCount and the key "id" fills userId, so these field
		 * names differ from the keys in the data.
		 */
		@SerializedName("spots")
		private int spotsCount;
		@SerializedName("id")
		private String userId;
		private String username;

		public int getLikes() {
			return likes;
		}

		public int getSpotsCount() {
			return spotsCount;
		}

		public String getUserId() {
			return userId;
		}

		public String getUsername() {
			return username;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public void setSpotsCount(int spotsCount) {
			this.spotsCount = spotsCount;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUsername(String username) {
			this.username = username;
		}
		
		
	}
}
