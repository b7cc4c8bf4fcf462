/*
 * Holds a public list of users for callers to set and read.
 */
package com.norvavo.pleasefix.models;

import com.norvavo.pleasefix.entities.UserEntity;

import java.util.List;

public class UserModel extends Model{
	
	/**
	 * Holds all the users
	 */
	public List<UserEntity> users;


}
