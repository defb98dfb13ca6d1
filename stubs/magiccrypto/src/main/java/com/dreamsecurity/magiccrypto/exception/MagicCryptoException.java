/*
 * Stand-in for the vendor MagicCrypto library's exception, which no registry serves.
 */
package com.dreamsecurity.magiccrypto.exception;

public class MagicCryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public MagicCryptoException(String message) {
		super(message);
	}
}
