package com.cyteto.status.format;

/**
 * Resolver for {@link InspectionFormat} implementations, 
 * from a single {@link InspectionFormatId}
 *
 */
public interface InspectionFormatManager 
{
	/**
	 * 
	 * @param formatId
	 * 			the format ID
	 * @return
	 * 			the resolved format, or <code>null</code>
	 * @throws
	 * 			{@link InspFormatStorageException InspFormatStorageException}
	 * 			if resolution fails
	 */
	public InspectionFormat resolve (InspectionFormatId formatId) 
																throws InspFormatStorageException;

}
