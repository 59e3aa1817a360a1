/*
 * Mutable holder for one user's level, name and password strings.
 */
package com.hello.jnitest;

public class UserManagement {
	public String userLevel;
	public String userName;
	public String passWord;
}
