/*
 * Encrypts or decrypts a string with ARIA through the imported crypto library. Both public methods
 * share one routine, which opens a fresh session per call and builds a key object from the key
 * string's bytes. That routine uses hkey's bytes as the IV and destroys the key object and closes
 * the session in finally. Ciphertext travels as a lowercase hex string: encryption hex-encodes the
 * cipher bytes of the UTF-8 plaintext, and decryption hex-decodes before decrypting and reads the
 * result as UTF-8.
 */
package com.velmeza.sso.crypt;

import com.dreamsecurity.magiccrypto.MagicCrypto;
import com.dreamsecurity.magiccrypto.exception.MagicCryptoException;

import org.apache.commons.codec.binary.Hex;

public class BandiCrypto {

	public String MC_ALG_ARIA_128BITKEY_ENCRYPTO(String message,String key, String hkey) throws Exception {

		return MC_ALG_ARIA_128BITKEY(message, key, hkey, true);
	}

	public String MC_ALG_ARIA_128BITKEY_DECRYPTO(String message, String key,String hkey) throws Exception {

		return MC_ALG_ARIA_128BITKEY(message, key, hkey, false);
	}

	private String MC_ALG_ARIA_128BITKEY(String message, String key, String hkey, boolean encryptoJob) throws Exception {

		String result = "";
		
		long session = 0;
		long objKey = 0;
		MagicCrypto mcapi = new MagicCrypto();

		try {
			MagicCrypto.MC_Initialize();

			session = mcapi.MC_OpenSession();
			mcapi.MC_SetApiMode(session, 0);
			mcapi.MC_SetOption(session, 0, 0);

			// Key and IV bytes use the platform default charset, unlike the message, which is
			// encoded as UTF-8.
			byte[] baKey = key.getBytes();
			byte[] baIV = hkey.getBytes();

			// ARIA 알고리즘 식별값
			int nAlgo = 554369026;
			objKey = mcapi.MC_CreateObject(session, baKey);

			if (encryptoJob) {
				mcapi.MC_EncryptInit(session, nAlgo, objKey, baIV);
				byte[] baEncData = mcapi.MC_Encrypt(session, message.getBytes("UTF-8"));
				result = this.byteToString(baEncData);
 
			} else {
				mcapi.MC_DecryptInit(session, nAlgo, objKey, baIV);
				byte[] baEncData = this.StringToByte(message);
				byte[] baDecData = mcapi.MC_Decrypt(session, baEncData);
				result = new String(baDecData, "UTF-8");
			}
			
		} catch (MagicCryptoException e) {
			e.printStackTrace(); 
			throw e;
		} finally {
			// If a failure happens before the session or key object exists, these calls receive
			// the initial value 0.
			mcapi.MC_DestroyObject(session, objKey);
			mcapi.MC_CloseSession(session);
		}
		return result;
	}

	private String byteToString(byte[] data) {
        String result = Hex.encodeHexString(data);
        return result;
    }
    
	private byte[] StringToByte(String haxString) throws Exception {
        // String -> byte[]
        byte[] bytes = Hex.decodeHex(haxString.toCharArray());
        return bytes;
	}
    

}
