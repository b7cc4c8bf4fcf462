/*
 * Stores one password in a private SharedPreferences file as AES ciphertext, together with the key
 * that encrypted it. savePassword derives a 128-bit key from the fixed AES_KEY_STR seed, encrypts,
 * and only then writes both key and ciphertext; getPassword reads both back, parses them and
 * decrypts. Byte arrays are persisted as the text Arrays.toString produces and are parsed back by
 * splitting that text. resetEncryptionKeyAndPassword blanks both entries, after which getPassword
 * returns an empty string.
 */
package com.ixdarel.util.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

	private static final String TAG = "EncryptionUtil";
	public static final String AES_KEY_STR = "CHANGE_ME_ENCRYPTION_SEED";
	private static final String PREFS_NAME_ENCRYPTION = "Vayu_Encryption_Pref";

	/**
	 * Uses the provider's default transformation for plain "AES"; decrypt must use the same key
	 * bytes and the same default to reverse it.
	 */
	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(byte[] key, byte[] raw) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(raw);
		return encrypted;
	}

	public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Seeds a SHA1PRNG generator with the string's bytes in the platform default charset and lets
	 * a KeyGenerator draw a 128-bit AES key from it, returning its 16 encoded bytes.
	 */
	public static byte[] getEncryptedKeyForProvidedKey(String userKeyForEncryption)
			throws NoSuchAlgorithmException {
		byte[] keyStart = userKeyForEncryption.getBytes();
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(keyStart);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] key = skey.getEncoded();
		return key;
	}

	public static byte[] getEncryptionKey(Context context) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ENCRYPTION, Context.MODE_PRIVATE);
		String key = settings.getString("key_for_encryption", null);
		byte[] array = null;

		// The key is stored in the Arrays.toString() form "[b1, b2, ...]"
		if (key != null && key.length() != 0) {
			// Dropping the first and last characters removes the brackets; splitting on
			// comma-space then leaves one signed decimal per byte, so "[12, -3]" gives {12, -3}.
			String[] split = key.substring(1, key.length() - 1).split(", ");
			array = new byte[split.length];

			for (int i = 0; i < split.length; i++) {
				array[i] = Byte.parseByte(split[i]);
			}
		}
		
		return array;
	}

	public static void setEncryptionKey(Context context, byte[] key) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ENCRYPTION, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("key_for_encryption", Arrays.toString(key));
		edit.commit();
	}

	/**
	 * The key is persisted only after encryption succeeds, so a failure at either step leaves any
	 * previously stored key and password untouched and still matching each other.
	 */
	public static void savePassword(Context context, String password) {

		byte[] keyEncryption;

		try {
			keyEncryption = getEncryptedKeyForProvidedKey(AES_KEY_STR);

			if (keyEncryption == null) {
				return;
			}
		} catch (Exception e1) {
			Log.e(TAG, "Encryption key generation, error details: " + e1.getMessage());
			return;
		}

		byte[] encryptedPassword;

		try {
			encryptedPassword = encrypt(keyEncryption, password.getBytes());
		} catch (Exception e2) {
			Log.e(TAG, "Error in Password Encryption , error details: " + e2.getMessage());
			return;
		}

		if (encryptedPassword != null) {
			setEncryptionKey(context, keyEncryption);
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ENCRYPTION, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("encrypted_password", Arrays.toString(encryptedPassword));
			edit.commit();
			Log.i(TAG, "Saved Encrypted password.");

		} else {
			Log.i(TAG, "Password not saved.");
		}
	}

	/**
	 * Returns an empty string whenever the key or ciphertext is missing or blank or decryption
	 * throws, so callers cannot tell these cases apart from the result alone.
	 */
	public static String getPassword(Context context) {
		byte[] keyEncryption = getEncryptionKey(context);

		if (keyEncryption == null) {
			Log.i(TAG, "Key used for encryption is not available");
			return "";
		}

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ENCRYPTION, Context.MODE_PRIVATE);
		String passwordEncrypted = settings.getString("encrypted_password", "");

		if (passwordEncrypted.length() == 0) {
			Log.w(TAG, "Encrypted password is not available");
			return "";
		}

		byte[] encryptedByteArrPwd = null;

		if (passwordEncrypted != null) {
			// Same bracket-stripping parse as getEncryptionKey, applied to the stored ciphertext.
			String[] split = passwordEncrypted.substring(1, passwordEncrypted.length() - 1).split(", ");
			encryptedByteArrPwd = new byte[split.length];

			for (int i = 0; i < split.length; i++) {
				encryptedByteArrPwd[i] = Byte.parseByte(split[i]);
			}
		}

		byte[] decryptedPassword;

		try {
			decryptedPassword = decrypt(keyEncryption, encryptedByteArrPwd);
		} catch (Exception e1) {
			Log.e(TAG, "Exception in decryption, details: " + e1.getMessage());
			return "";
		}

		if (decryptedPassword == null) {
			Log.w(TAG, "After decryption, password is found to be null.");
			return "";
		}

		// Decodes the plaintext bytes with the platform default charset, the same one the getBytes
		// call in savePassword used.
		String result = new String(decryptedPassword);
		return result;
	}

	/**
	 * Writes empty strings rather than removing the entries; both readers treat an empty value as
	 * absent.
	 */
	public static void resetEncryptionKeyAndPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME_ENCRYPTION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("encrypted_password", "");
		editor.putString("key_for_encryption", "");
		editor.commit();
	}

}
