package com.cyteto.status.project.proc;

/**
 * Progress callback; the value returned by each call decides whether the import goes on.
 */
public interface ImportProgressListener
{

	/**
	 * The import progresses.
	 * 
	 * <p>The return value controls continuation of the import. If true is 
	 * returned importing continues, otherwise it is aborted.</p>
	 */
	boolean importProgressReached (ImportProgressEvent e);

	
}
