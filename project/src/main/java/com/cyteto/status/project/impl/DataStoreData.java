package com.cyteto.status.project.impl;

import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.DataStoreEntity;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DataStoreData implements DataStoreEntity
{
 private final static Log log = LogFactory.getLog (DataStoreData.class);



 /**
  * A dummy constructor only for Hibernate, not for regular use.
  */

 private DataStoreData ()
 {
  // This is an intended no-op.
 }



 /**
  * Constructs a new DataStoreEntity that contains the read content of
  * the given stream.
  */

 DataStoreData (InputStream content)
 throws ProjectException
 {
  try {
   // The whole content stream goes into a serial blob, which the driver stores as a new large
   // object (oid). An IOException or SQLException is logged and rethrown as
   // ProjectStorageException.
   data = new SerialBlob (content.readAllBytes ());
  } catch (IOException ex) {
   log.error ("<init>: ", ex);
   throw new ProjectStorageException (ex);
  } catch (SQLException ex) {
   log.error ("<init>: ", ex);
   throw new ProjectStorageException (ex);
  }
 }



 private Integer id;

 public Integer getId ()
 {
  return this.id;
 }



 public InputStream getContent ()
 throws ProjectStorageException
 {
  try
  {
   // Reads from the stored blob. An SQLException is logged and wrapped, so callers only see
   // ProjectStorageException.
   return this.data.getBinaryStream ();
  } catch (SQLException ex) {
   log.error ("getContent: ", ex);
   throw new ProjectStorageException (ex);
  }
 }



 private void setId (Integer id)
 {
  this.id = id;
 }



 /**
  * Only the private getData and setData pair touches this field, so from outside the content is
  * fixed at construction.
  */
 private Blob data;

 private Blob getData ()
 {
  return this.data;
 }



 private void setData (Blob data)
 {
  this.data = data;
 }

}
