/*
 * Holds the fields parsed from a successful login reply: name, e-mail, a numeric test flag and the
 * remaining days.
 */
package com.meldalia.netturnews.login;

/**
 * Reprezentuje obiekt json jako po zalogowaniu.
 *
 */
public class LoginResponseModel {
	private String mName;
	private String mEmail;
	/**
	 * Stored as the raw int from the reply; LoginFragment treats only 1 as a test account.
	 */
	private int mIsTest;
    private int mDaysRemain;

	public LoginResponseModel(String name, String email, int isTest, int daysRemain) {
		mName = name;
		mEmail = email;
		mIsTest = isTest;
		this.mDaysRemain = daysRemain;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getEmail() {
		return mEmail;
	}

	public int getIsTest(){
		return mIsTest;
	}
	
	public int getDaysRemain(){
		return mDaysRemain;
	}
}
