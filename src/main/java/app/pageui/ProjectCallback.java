/*
 * Declares one callback that is handed a Project when one is selected.
 */
package app.pageui;

import app.project.Project;

public interface ProjectCallback {
	void onProjectSelected(Project project);
}
