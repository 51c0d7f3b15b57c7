package com.fenrivio.models;

/**
 * Error part of a server answer, read by Gson from {"Message": ...}
 */
public class ErrorVO {

	/**
	 * message to show to the user
	 */
	private String Message;

	public String getMessage() {
		return Message;
	}
}
