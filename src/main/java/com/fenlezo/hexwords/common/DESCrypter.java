/*
 * Derives a password-based key from a pass phrase using the JCE algorithm PBEWithMD5AndDES, with a
 * fixed salt and iteration count. It keeps one cipher initialised for encryption and one for
 * decryption. encrypt turns a string into UTF-8 bytes, encrypts them and hex-encodes the result.
 * decrypt reverses those steps, so text encrypted by an instance built from the same pass phrase
 * round-trips. Both methods print any exception and return null.
 */
package com.fenlezo.hexwords.common;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Hex;

public class DESCrypter {
	/**
	 * The salt and iteration count are instance fields with fixed values, so every instance built
	 * from the same pass phrase derives the same key and can decrypt the others' output.
	 */
	byte[] salt = new byte[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
    int iterationCount = 19;
    Cipher ecipher;
    Cipher dcipher;

    public DESCrypter(String passPhrase) {
        try {
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());

            // Prepare the parameter to the ciphers
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

            // Create the ciphers
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            // Both ciphers share the same key and parameter spec, which is what makes decrypt the
            // inverse of encrypt.
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException | InvalidKeySpecException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
        }
    }

    public String encrypt(String str) {
        try {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF8");

            // Encrypt
            byte[] enc = ecipher.doFinal(utf8);

            // Hex output is two lowercase hex characters per ciphertext byte, which is the form
            // decrypt expects as input.
            return Hex.encodeHexString(enc);
        } catch (Exception e) {
        	System.out.println(e);
        }
        return null;
    }

    public String decrypt(String str) {
        try {
            // Decode hex to get bytes
            byte[] dec = Hex.decodeHex(str.toCharArray());

            // Decrypt
            byte[] utf8 = dcipher.doFinal(dec);

            // Decode using utf-8
            return new String(utf8, "UTF8");
        } catch (Exception e) {
        	System.out.println(e);
        }
        return null;
    }
}
