/*
 * Static check of whether a project change is still waiting to be handled, judged only by its
 * change state.
 */
package com.cyteto.status.project.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper for detecting the relationship of clients and servers to processing
 * changes.
 *
 */
public final class ProjectChangeHelper {

	private static final Log log =
		LogFactory.getLog(ProjectChangeHelper.class);

	/**
	 * Only REQUESTED counts as pending. A change whose state is null gives false, while a null
	 * change throws.
	 */
	public static boolean isPending(ProjectChange c) {
		if (c == null) {
			log.fatal("isPending: null change state");
			throw new IllegalArgumentException("null change state");
		}
		return(pendingStates.contains(c.getStateChange()));
	}

	private static final Set pendingStates =
		new HashSet(Arrays.asList(new ProcessingChangeState[] {
			ProcessingChangeState.REQUESTED }));

}
