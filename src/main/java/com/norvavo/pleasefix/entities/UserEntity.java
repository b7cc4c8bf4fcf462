package com.norvavo.pleasefix.entities;

/**
 * A row of the users table (IUserSchema).
 */
public class UserEntity {
}
