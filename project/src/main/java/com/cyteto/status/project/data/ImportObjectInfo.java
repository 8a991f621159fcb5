package com.cyteto.status.project.data;

/**
 * Persistent and potentially modifiable information about one type
 * of input data, either sewer and drain base data or inspection data.
 * A preliminary analysis of the input data, displayed to the user before
 * a project is actually processed.
 */
public interface ImportObjectInfo {

	public String getFilePath();
	public void   setFilePath(String filePath);

	/**
	 * Counts are boxed Integer values, so null is possible; callers that unbox must check.
	 */
	public Integer getObjectCount();
	public void    setObjectCount(Integer objectCount);

	public Integer getTotalRecordCount();
	public void    setTotalRecordCount(Integer totalRecordCount);

	public Integer getCorrectRecordCount();
	public void    setCorrectRecordCount(Integer correctRecordCount);

	/**
	 * The invalid count of this input kind.
	 */
	public Integer getInvalidRecordCount();
	public void    setInvalidRecordCount(Integer invalidCount);

}
