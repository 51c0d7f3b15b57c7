package com.fenrivio.models;

/**
 * Signed-in user, read by Gson from the sign-in and sign-up answers
 */
public class LoginResponseVO {

	/**
	 * user id
	 */
	private String UserId;

	/**
	 * email
	 */
	private String Email;

	public String getUserId() {
		return UserId;
	}

	public String getEmail() {
		return Email;
	}

	@Override
	public String toString() {
		return "LoginResponseVO [UserId=" + UserId + ", Email=" + Email + "]";
	}
}
