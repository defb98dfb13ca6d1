/*
 * Stand-in for the vendor MagicCrypto library, which no registry serves: only the members that
 * BandiCrypto calls. It does ARIA-128 in CBC mode with PKCS7 padding through BouncyCastle; the
 * 16-byte key and IV are folded (XOR) from all the bytes it is given.
 */
package com.dreamsecurity.magiccrypto;

import com.dreamsecurity.magiccrypto.exception.MagicCryptoException;

import java.util.Arrays;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class MagicCrypto {

	private static final int MC_ALGID_ARIA = 554369026;

	private byte[] key;
	private PaddedBufferedBlockCipher cipher;

	public static void MC_Initialize() {
	}

	public long MC_OpenSession() {
		return 1;
	}

	public void MC_SetApiMode(long session, int mode) {
	}

	public void MC_SetOption(long session, int option, int value) {
	}

	public long MC_CreateObject(long session, byte[] keyBytes) {
		key = fold(keyBytes);
		return 1;
	}

	public void MC_EncryptInit(long session, int algorithm, long objKey, byte[] iv) throws MagicCryptoException {
		init(true, algorithm, iv);
	}

	public byte[] MC_Encrypt(long session, byte[] data) throws MagicCryptoException {
		return process(data);
	}

	public void MC_DecryptInit(long session, int algorithm, long objKey, byte[] iv) throws MagicCryptoException {
		init(false, algorithm, iv);
	}

	public byte[] MC_Decrypt(long session, byte[] data) throws MagicCryptoException {
		return process(data);
	}

	public void MC_DestroyObject(long session, long objKey) {
		key = null;
	}

	public void MC_CloseSession(long session) {
		cipher = null;
	}

	private void init(boolean encrypt, int algorithm, byte[] iv) throws MagicCryptoException {
		if (algorithm != MC_ALGID_ARIA) {
			throw new MagicCryptoException("unsupported algorithm: " + algorithm);
		}
		cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), fold(iv)));
	}

	private byte[] process(byte[] data) throws MagicCryptoException {
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int length = cipher.processBytes(data, 0, data.length, out, 0);
			length += cipher.doFinal(out, length);
			return Arrays.copyOf(out, length);
		} catch (InvalidCipherTextException | DataLengthException e) {
			throw new MagicCryptoException(e.getMessage());
		}
	}

	private static byte[] fold(byte[] bytes) {
		byte[] result = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			result[i % 16] ^= bytes[i];
		}
		return result;
	}
}
