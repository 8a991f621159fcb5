/*
 * Abstracts key handling and encryption: a key is created randomly or imported, then used to
 * encrypt or decrypt, exported to a stream, or measured by getLength.
 */
package com.cyteto.status.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CryptoManager {

  String getKeyContentType();

  CryptoKey randomCreateKey( );

  void encrypt(Object clearData, CryptoKey key, OutputStream encryptedData);

  void decrypt(Object clearData, CryptoKey key, InputStream encryptedData);

  void export(CryptoKey key, OutputStream os)
      throws IOException;

  int getLength(CryptoKey key);

  CryptoKey importKey(InputStream is)
      throws IOException;

}
