package com.pririnia.security.encryption;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored credentials. The key is the Base64 value of the property "key" in the
 * given key file; the result is Base64 of a random 12-byte IV followed by the AES/GCM cipher text.
 * Both methods return null when the key file cannot be read or the data cannot be processed.
 */
public class EncryptionUtil {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String keyFile, String data) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, readKey(keyFile), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt(String keyFile, String data) {
		try {
			byte[] bytes = Base64.getDecoder().decode(data);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, readKey(keyFile), new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
			return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec readKey(String keyFile) throws Exception {
		try (InputStream is = new FileInputStream(keyFile)) {
			Properties p = new Properties();
			p.load(is);
			return new SecretKeySpec(Base64.getDecoder().decode(p.getProperty("key").trim()), "AES");
		}
	}
}
