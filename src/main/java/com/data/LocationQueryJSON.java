/*
 * Holds the result of a location query: the outer object carries lists of spots and comments plus
 * like and spot totals, and two inner classes give the shape of each spot and comment. Gson's
 * @SerializedName maps snake_case keys such as "street_name" onto camelCase fields, while
 * unannotated fields match keys spelled the same as the field. Spot and Comment are non-static
 * inner classes, so each instance is tied to an enclosing LocationQueryJSON. A spot can also
 * gather comments of its own through addComment, kept apart from the outer comments list.
 */
package com.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationQueryJSON {

	/**
	 * Starts empty so a fresh object returns a list rather than null, but setSpots stores whatever
	 * reference it is given, including null or a list the caller keeps changing.
	 */
	private ArrayList<Spot> spots = new ArrayList<Spot>();
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	
	/**
	 * The totals are set separately from the lists, so spotsCount need not equal spots.size().
	 */
	private int likesCount;
	private int spotsCount;


	public ArrayList<Comment> getComments() {
		return comments;
	}
	public int getLikesCount() {
		return likesCount;
	}
	
	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this
	 * object.
	 */
	public ArrayList<Spot> getSpots() {
		return spots;
	}
	public int getSpotsCount() {
		return spotsCount;
	}
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}
	public void setSpots(ArrayList<Spot> spots) {
		this.spots = spots;
	}
	public void setSpotsCount(int spotsCount) {
		this.spotsCount = spotsCount;
	}
	

	/**
	 * One spot entry in the query result. The public boolean flags have no accessors and are read
	 * and written as fields, while every other field is private and has a getter.
	 */
	public class Spot implements Serializable{
		
		private double latitude;
		private double longitude;
		private String uid;
		private int id;
		private String username;
		/**
		 * Each annotated field takes its value from the quoted key, so renaming the Java field
		 * leaves parsing unchanged, while changing the quoted string breaks the match.
		 */
		@SerializedName("street_name")
		private String streetName;
		@SerializedName("city_name")
		private String cityName;
		@SerializedName("country_name")
		private String countryName;
		@SerializedName("theme_name")
		private String themeName; 
		@SerializedName("layer1_mode")
		private int layer1Mode; 
		@SerializedName("layer2_mode")
		private int layer2Mode; 
		@SerializedName("special_fx")
		private int specialFx; 
		@SerializedName("car_make")
		private String carMake; 
		@SerializedName("event_date")
		private String eventDate; 
		@SerializedName("event_type")
		private int eventType; 
		@SerializedName("token_cost")
		private int tokenCost; 
		private int premium; 
		/**
		 * Price, like distance below, is kept as text, so a caller must parse it before doing
		 * arithmetic.
		 */
		private String price; 
		private String description; 
		@SerializedName("photos_count")
		private int photosCount; 
		private int likes; 
		private int reviewed; 
		private String distance;
		private boolean purchased;
		
		private String timestamp;
		public boolean isHeader;
		public boolean isFooter;
		public boolean isReload;
		public boolean isGridItem;
		public boolean isAdBanner;
		/**
		 * Has a getter but no setter, so nothing in this class assigns it and its value comes from
		 * parsing or direct field access.
		 */
		private int category;
		private boolean isDownloading;
		
		
		private boolean isDownloaded;
		@SerializedName("downloads")
		private int downloads; 
		
		/**
		 * Read as an int despite the key name, so the JSON value must be numeric for Gson to parse
		 * it.
		 */
		@SerializedName("folder_name")
		private int folderName;
		
		/**
		 * Starts empty; if it ends up null, addComment recreates it, but getComments does no such
		 * check and would return null.
		 */
		private ArrayList<Comment> spotComments = new ArrayList<Comment>();
		
		
		/**
		 * Restores an empty list when spotComments is null, then appends c; a null c is appended
		 * as is and duplicates are kept.
		 */
		public void addComment(Comment c){
			if(spotComments == null){
				spotComments = new ArrayList<Comment>();
			}
			spotComments.add(c);
		}
		
		public int getCategory() {
			return category;
		}
		public String getCarMake() {
			return carMake;
		}
		public String getCityName() {
			return cityName;
		}
		/**
		 * Returns this spot's own list, not the outer LocationQueryJSON comments, and returns the
		 * same object, so edits through it show up in this spot.
		 */
		public ArrayList<Comment> getComments() {
			return spotComments;
		}
		
		
		
		public String getCountryName() {
			return countryName;
		}
		public String getDescription() {
			return description;
		}
		public String getDistance() {
			return distance;
		}
		public int getDownloads() {
			return downloads;
		}
		public String getEventDate() {
			return eventDate;
		}
		public int getEventType() {
			return eventType;
		}
		public int getFolderName() {
			return folderName;
		}
		public int getId() {
			return id;
		}
		public double getLatitude() {
			return latitude;
		}
		public int getLayer1Mode() {
			return layer1Mode;
		}
		public int getLayer2Mode() {
			return layer2Mode;
		}
		public int getLikes() {
			return likes;
		}
		public double getLongitude() {
			return longitude;
		}
		public int getPhotosCount() {
			return photosCount;
		}
		public int getPremium() {
			return premium;
		}
		public String getPrice() {
			return price;
		}
		public int getReviewed() {
			return reviewed;
		}
		public int getSpecialFx() {
			return specialFx;
		}
		public String getStreetName() {
			return streetName;
		}
		public String getThemeName() {
			return themeName;
		}
		public String getTimestamp() {
			return timestamp;
		}
		public int getTokenCost() {
			return tokenCost;
		}
		public String getUid() {
			return uid;
		}
		public String getUsername() {
			return username;
		}
		public boolean isDownloaded() {
			return isDownloaded;
		}
		public boolean isDownloading() {
			return isDownloading;
		}
		public boolean isPurchased() {
			return purchased;
		}
		public void setCarMake(String carMake) {
			this.carMake = carMake;
		}
		public void setCityName(String cityName) {
			this.cityName = cityName;
		}
		public void setCountryName(String countryName) {
			this.countryName = countryName;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setDistance(String distance) {
			this.distance = distance;
		}
		public void setDownloaded(boolean isDownloaded) {
			this.isDownloaded = isDownloaded;
		}
		public void setDownloads(int downloads) {
			this.downloads = downloads;
		}
		public void setEventDate(String eventDate) {
			this.eventDate = eventDate;
		}
		public void setEventType(int eventType) {
			this.eventType = eventType;
		}
		
		
		public void setFolderName(int folderName) {
			this.folderName = folderName;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setIsDownloading(boolean isDownloading) {
			this.isDownloading = isDownloading;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public void setLayer1Mode(int layer1Mode) {
			this.layer1Mode = layer1Mode;
		}
		public void setLayer2Mode(int layer2Mode) {
			this.layer2Mode = layer2Mode;
		}
		public void setLikes(int likes) {
			this.likes = likes;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public void setPhotosCount(int photosCount) {
			this.photosCount = photosCount;
		}
		public void setPremium(int premium) {
			this.premium = premium;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public void setPurchased(boolean purchased) {
			this.purchased = purchased;
		}
		public void setReviewed(int reviewed) {
			this.reviewed = reviewed;
		}
		public void setSpecialFx(int specialFx) {
			this.specialFx = specialFx;
		}
		public void setStreetName(String streetName) {
			this.streetName = streetName;
		}
		public void setThemeName(String themeName) {
			this.themeName = themeName;
		}
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
		public void setTokenCost(int tokenCost) {
			this.tokenCost = tokenCost;
		}
		
		
		public void setUid(String uid) {
			this.uid = uid;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		
		
	}
	/**
	 * One comment entry. spotId is held as a String although Spot.id is an int, so matching a
	 * comment to its spot needs a conversion.
	 */
	public class Comment implements Serializable{
		
		private String comment;
		private int id;
		@SerializedName("spot_id")
		private String spotId;
		@SerializedName("author_username")
		private String authorUsername;
		@SerializedName("author_id")
		private String authorId;
		private String timestamp;
		
		
		public String getAuthorId() {
			return authorId;
		}
		public String getAuthorUsername() {
			return authorUsername;
		}
		public String getComment() {
			return comment;
		}
		
		public int getId() {
			return id;
		}
		public String getSpotId() {
			return spotId;
		}
		public String getTimestamp() {
			return timestamp;
		}
		public void setAuthorId(String authorId) {
			this.authorId = authorId;
		}
		public void setAuthorUsername(String authorUsername) {
			this.authorUsername = authorUsername;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		
		public void setId(int id) {
			this.id = id;
		}
		public void setSpotId(String spotId) {
			this.spotId = spotId;
		}
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
		
		
	}
}
