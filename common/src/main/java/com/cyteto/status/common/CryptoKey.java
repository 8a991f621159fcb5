/*
 * Empty marker type that CryptoManager methods accept and return as keys.
 */
package com.cyteto.status.common;

public interface CryptoKey {

}
