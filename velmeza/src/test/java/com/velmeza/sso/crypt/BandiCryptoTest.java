/*
 * Encrypts a message with the CryptKey key at index 7 and an hkey and checks the result is
 * lowercase hex in groups of 32 characters, that is whole 16-byte blocks. It then checks that
 * decryption with the same key gives the message back and that the key at index 8 fails with
 * MagicCryptoException.
 */
package com.velmeza.sso.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dreamsecurity.magiccrypto.exception.MagicCryptoException;

import org.junit.jupiter.api.Test;

class BandiCryptoTest {

	private final BandiCrypto bandiCrypto = new BandiCrypto();
	private final CryptKey cryptKey = new CryptKey();

	@Test
	void encryptsToHexAndDecryptsBack() throws Exception {
		String message = "{\"user\":\"홍길동\"}";
		String encrypted = bandiCrypto.MC_ALG_ARIA_128BITKEY_ENCRYPTO(message, cryptKey.getKey(7), "hkey");

		assertTrue(encrypted.matches("([0-9a-f]{32})+"), encrypted);
		assertEquals(message, bandiCrypto.MC_ALG_ARIA_128BITKEY_DECRYPTO(encrypted, cryptKey.getKey(7), "hkey"));
		assertThrows(MagicCryptoException.class, () -> bandiCrypto.MC_ALG_ARIA_128BITKEY_DECRYPTO(encrypted, cryptKey.getKey(8), "hkey"));
	}
}
