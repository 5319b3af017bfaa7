/*
 * Encrypts text for the platform server with RSA and PKCS#1 v1.5 padding under a Base64 X.509
 * public key, returning Base64 cipher text or null on any failure.
 */
package com.meltavex.platform.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the platform server's public key.
 */
public class RGRsaUtil {

	/**
	 * encrypts the text with the Base64 X.509 public key; the cipher text is Base64 too.
	 */
	public static String RGRSAEncode(String pkey, String text) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(pkey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding caps the input at the key size less 11 bytes, for example 245 bytes
			// for a 2048-bit key; longer text throws and yields null.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			RGLogUtils.e("RGRSAEncode " + e);
			return null;
		}
	}
}
