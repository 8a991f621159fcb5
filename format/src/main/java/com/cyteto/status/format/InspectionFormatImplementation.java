package com.cyteto.status.format;

import com.cyteto.infobit.InfobitPool;
import com.cyteto.status.format.impl.FormatImplementor;

/**
 * 
 * <code>InspFormats</code> contain <code>LogFormats</code>
 * and additional, third party standards like DWA 149-2
 *
 */
public abstract class InspectionFormatImplementation
{
	
	/**
	 * Created eagerly at class initialization; every getInstance call returns this one object, and
	 * a failure while constructing it shows up as a class initialization error.
	 */
	private static final InspectionFormatImplementation instance = new FormatImplementor.Implementation ();


	/**
	 * 
	 * @return
	 * 		the binding implementation
	 */
	public static InspectionFormatImplementation getInstance ()
	{
		return instance;
	}
	
	
	/**
	 * 
	 * @param pool
	 * @return
	 * 		a manager for the given {@link InfobitPool}
	 */
	public abstract InspectionFormatManager createManager (InfobitPool pool);
	
	
	/**
	 * 
	 * @param format
	 * 		any {@link InspectionFormat}
	 * @return
	 * 		a processor for the given format
	 */
	public abstract InspFormatProcessor createProcessor (InspectionFormat format);

}
