package com.cyteto.status.project.data;

import java.math.BigDecimal;

/**
 * Persistent and potentially modifiable information about project input data.
 * A preliminary analysis of the input data, displayed to the user before
 * a project is actually processed.
 */
public interface ImportInfo {

	/**
	 * Resets the stored analysis of the input data.
	 */
	public void clear();

	public BigDecimal getTotalSewerLength();
	public void       setTotalSewerLength(BigDecimal totalSewerLength);

	public Integer getTotalImportErrorCount();
	public void    setTotalImportErrorCount(Integer totalImportErrorCount);

	/**
	 * One info per input kind: base data and inspection data, for sewers and for drains.
	 */
	public ImportObjectInfo getSewerBaseInfo();
	public ImportObjectInfo getSewerInspectionInfo();
	public ImportObjectInfo getDrainBaseInfo();
	public ImportObjectInfo getDrainInspectionInfo();

}
