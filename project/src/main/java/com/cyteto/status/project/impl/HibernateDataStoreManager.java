/*
 * Creates, loads and deletes data store entities built from an input stream, using one session per
 * call that is taken with obtainSession and handed back in finally. Null or wrong-type arguments
 * raise IllegalArgumentException, and Hibernate failures are logged and wrapped in
 * ProjectStorageException.
 */
package com.cyteto.status.project.impl;

import com.cyteto.pico.hibernate.SessionProvider;
import com.cyteto.status.project.DataStoreManager;
import com.cyteto.status.project.ProjectException;
import com.cyteto.status.project.ProjectStorageException;
import com.cyteto.status.project.data.DataStoreEntity;

import java.io.InputStream;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
A data store manager that uses a Hibernate Session
object internally.
*/
class HibernateDataStoreManager extends BaseHibernateDao implements DataStoreManager
{
	static private final Log	log = LogFactory.getLog
		(HibernateDataStoreManager.class);
		
	HibernateDataStoreManager 
		(SessionProvider	sessionProvider)
	{
		super (sessionProvider);
	}

	public DataStoreEntity createDataStoreEntity (InputStream cnt)
		throws ProjectException
	{
		if (null == cnt)
		{
			log.fatal ("createDataStoreEntity: null initial content");
			throw new IllegalArgumentException 
				("null initial content");
		}
		Session	s = null;
		try
		{
			log.trace ("createDataStoreEntity: enter");
			s = obtainSession ();
			// The stream goes to the DataStoreData constructor and the entity is saved in the same
			// call, so the returned object is the saved instance.
			DataStoreData d = new DataStoreData (cnt);
			s.save (d);
			log.trace ("createDataStoreEntity: exit");
			return d;
		}
		catch (HibernateException e)
		{
			log.error ("createDataStoreEntity: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	public void remove (DataStoreEntity store)
		throws ProjectStorageException
	{
		// A null store fails the instanceof test, so null gets the same rejection as an object of
		// another class.
		if (! (store instanceof DataStoreData))
		{
			log.fatal ("remove: null or stale store entity");
			throw new IllegalArgumentException 
				("null or stale store entity");
		}
		Session	s = null;
		try
		{
			log.trace ("remove: enter");
			s = obtainSession ();
			s.delete (store);
			log.trace ("remove: exit");
		}
		catch (HibernateException e)
		{
			log.error ("remove: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

	public DataStoreEntity findStoreEntity (Integer storeId)
		throws ProjectException
	{
		if (null == storeId)
		{
			log.fatal ("findStoreEntity: null store ID");
			throw new IllegalArgumentException 
				("null store ID");
		}
		Session	s = null;
		try
		{
			log.trace ("findStoreEntity: enter");
			s = obtainSession ();
			// load is given DataStoreData.class, so only data store entities are searched; an
			// ObjectNotFoundException from load is a HibernateException and is wrapped below like
			// other failures.
			DataStoreData e = (DataStoreData) s.load (DataStoreData.class, storeId);
			log.trace ("findStoreEntity: exit");
			return e;
		}
		catch (HibernateException e)
		{
			log.error ("findStoreEntity: ", e);
			throw new ProjectStorageException (e);
		}
		finally
		{
			if (s != null) returnSession (s);
		}
	}

}
