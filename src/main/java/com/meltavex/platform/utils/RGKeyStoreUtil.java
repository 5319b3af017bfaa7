/*
 * Encrypts and decrypts saved passwords with AES-GCM under one Android Keystore key, which getKey
 * creates on first use and looks up by alias afterwards. encrypt packs the IV together with the
 * cipher text, decrypt unpacks it, and any value decrypt cannot open passes through unchanged.
 */
package com.meltavex.platform.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Saved passwords are kept encrypted with an AES key that never leaves the Android Keystore.
 */
public class RGKeyStoreUtil {

	private static final String KEY_ALIAS = "RGLOGIN";

	private static SecretKey getKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		if (keyStore.containsAlias(KEY_ALIAS)) {
			return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}

	/**
	 * the text encrypted, as "iv:cipher text" in Base64; null if it can't be encrypted
	 */
	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// No IV is given, so the cipher makes a fresh random one on each call; it has to be
			// stored beside the cipher text for decrypt to use.
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
			// Base64 output never contains ':', so splitting on the colon yields exactly the IV
			// and the sealed bytes.
			return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
					+ Base64.encodeToString(sealed, Base64.NO_WRAP);
		} catch (Exception e) {
			RGLogUtils.e("encrypt " + e);
			return null;
		}
	}

	/**
	 * the text that encrypt() gave; a value it did not make (such as "noWord", or a password
	 * saved by an earlier version) comes back as it is
	 */
	public static String decrypt(String saved) {
		try {
			String[] parts = saved.split(":");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(),
					new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// A value with no colon, bad Base64 or a failed tag check comes back unchanged, and so
			// does null.
			return saved;
		}
	}
}
