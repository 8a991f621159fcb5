package com.cyteto.status.format;

import com.cyteto.infobit.InfobitConfiguration;
import com.cyteto.infobit.InfobitPool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates {@link InspFormatProcessor}-s for named inspection formats
 * stored in an {@link InfobitPool}.
 *
 */
public class InspectionProcessorFactory 
{

	/* Log */
	private static final Log log = LogFactory.getLog (InspectionProcessorFactory.class);

	
	private InfobitPool _pool;
	private InspectionFormatImplementation _inspectionFormatImplementation;
	private InspectionFormatManager _inspectionFormatManager;	


	/**
	 * <code>InspectionFormatManager</code>-factory by the pool name, defaulting
	 * to the current <code>InspectionFormatImplementation</code>
	 * 
	 * @param poolName
	 * 		any {@link InfobitPool} name
	 * @throws RuntimeException
	 * 		if the pool is unresolvable
	 */
	public InspectionProcessorFactory (String poolName)
	{
		// An unknown pool name yields null here. This is turned into a RuntimeException, so no
		// factory exists without a pool.
		_pool = InfobitConfiguration.getInstance ().getPool (poolName);
		if (_pool == null)
		{
			log.fatal ("<init>: cannot get pool: " + poolName);
			throw new RuntimeException ("cannot get pool");
		}
		
		// The implementation must be set before the manager, because the manager is created from
		// it with the pool.
		setInspectionFormatImplementation (InspectionFormatImplementation.getInstance ());
		setInspectionFormatManager (this.getInspectionFormatImplementation ().createManager (this.getPool ()));
	}



	/**
	 * 
	 * @param formatName
	 * 		any {@link InspectionFormatId} name
	 * @return
	 * 		a processor for the given {@link InspectionFormatId}
	 * @throws RuntimeException
	 * 		for an <code>InspectionFormatId</code>-argument that
	 * 		cannot be resolved
	 * @throws InspFormatStorageException
	 * 		on access failure from an {@link InspectionFormatManager}
	 */
	public InspFormatProcessor createProcessor (String formatName) throws InspFormatStorageException
	{
		log.trace ("createProcessor: enter");

		// A null name fails here with IllegalArgumentException.
		InspectionFormatId id = new InspectionFormatId (formatName);
		InspectionFormat format = this.getInspectionFormatManager ().resolve (id);
		// An unknown ID comes back as null and becomes a RuntimeException. Storage failures
		// instead propagate as InspFormatStorageException.
		if (format == null)
		{
			log.fatal ("createProcessor: unresolvable format ID: " + formatName);
			throw new RuntimeException ("unresolvable format ID");
		}
		InspFormatProcessor p = this.getInspectionFormatImplementation ().createProcessor (format);
		
		log.trace ("createProcessor: exit");
		
		return p;
	}



	/**
	 * Package-private accessors; the setters let same-package code swap collaborators after
	 * construction, and createProcessor always uses the current ones.
	 */
	InspectionFormatManager getInspectionFormatManager ()
	{
		return this._inspectionFormatManager;
	}


	InfobitPool getPool ()
	{
		return this._pool;
	}

	
	InspectionFormatImplementation getInspectionFormatImplementation ()
	{
		return this._inspectionFormatImplementation;
	}

	
	void setInspectionFormatManager (InspectionFormatManager inspectionFormatManager)
	{
		this._inspectionFormatManager = inspectionFormatManager;
	}


	void setPool (InfobitPool pool)
	{
		this._pool = pool;
	}

	
	void setInspectionFormatImplementation (InspectionFormatImplementation inspectionFormatImplementation)
	{
		this._inspectionFormatImplementation = inspectionFormatImplementation;
	}

	
}
