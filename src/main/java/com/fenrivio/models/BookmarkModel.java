/*
 * Bookmark record that keeps the page number, audio position and type as strings beside an int
 * status code. It has getters, setters and a toString that prints every field.
 */
package com.fenrivio.models;

public class BookmarkModel {
	
	private String Id;
	private String Url;
	private String PageNumber;
	private String AudioPosition;
	private int StatusCode;
	/**
	 * Defaults to "2", the string form of MyConstants.BOOKMARK_TYPE_AUDIO. A bookmark built with
	 * the empty constructor stays an audio bookmark until setBookmarkType is called.
	 */
	private String BookmarkType = "2";

	public BookmarkModel() {
		
	}

	/**
	 * Sets every field, BookmarkType included, so passing null there replaces the "2" default with
	 * null.
	 */
	public BookmarkModel(String id, String url, String pageNumber,
			String audioPosition, int statusCode, String bookmarkType) {
		super();
		Id = id;
		Url = url;
		PageNumber = pageNumber;
		AudioPosition = audioPosition;
		StatusCode = statusCode;
		BookmarkType = bookmarkType;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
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

	public int getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}

	public String getBookmarkType() {
		return BookmarkType;
	}

	public void setBookmarkType(String bookmarkType) {
		BookmarkType = bookmarkType;
	}

	@Override
	public String toString() {
		return "BookmarkModel [Id=" + Id + ", Url=" + Url + ", PageNumber="
				+ PageNumber + ", AudioPosition=" + AudioPosition
				+ ", StatusCode=" + StatusCode + ", BookmarkType="
				+ BookmarkType + "]";
	}

}
