/*
 * Bookmark record that adds a UserId to BookmarkModel's string fields but has no status code. Its
 * field names match the key strings in MyConstants (UserId, Url, AudioPosition, BookmarkType).
 */
package com.fenrivio.models;

 public class BookmarkResponseModel {

	/**
	 * bookmarkid
	 */
	private String Id;

	/**
	 * user id
	 */
	private String UserId;

	/**
	 * url
	 */
	private String Url;

	/**
	 * page number
	 */
	private String PageNumber;

	/**
	 * audio position
	 */
	private String AudioPosition;

	/**
	 * bookmark type
	 */
	private String BookmarkType = "2";

	/**
	 * The type defaults to "2" as in BookmarkModel, so a record whose type is never set reads as
	 * an audio bookmark.
	 */
	public String getBookmarkType() {
		return BookmarkType;
	}

	public void setBookmarkType(String bookmarkType) {
		BookmarkType = bookmarkType;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getPageNumber() {
		return PageNumber;
	}

	public void setPageNumber(String pageNumber) {
		PageNumber = pageNumber;
	}

	public String getAudioPosition() {
		return AudioPosition;
	}

	public void setAudioPosition(String audioPosition) {
		AudioPosition = audioPosition;
	}

	@Override
	public String toString() {
		// BookmarkType is left out of this string, so two records that differ only in type print
		// alike.
		return "BookmarkResponseModel [Id=" + Id + ", UserId=" + UserId
				+ ", Url=" + Url + ", PageNumber=" + PageNumber
				+ ", AudioPosition=" + AudioPosition + "]";
	}

}
