/*
 * Abstract factory whose subclasses supply a CryptoManager through createManager.
 */
package com.cyteto.status.common;

public abstract class CryptoImpl {

	public static CryptoImpl getInstance() {
		return null;
	}

	public abstract CryptoManager createManager( );

}
