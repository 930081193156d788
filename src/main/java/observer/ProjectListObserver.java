/*
 * Passes each project list it is notified of straight to the adapter, unchanged, doing no
 * filtering or copying of its own.
 */
package observer;

import androidx.lifecycle.Observer;

import app.pageui.ProjectAdapter;
import app.project.Project;

import com.fendalix.testdraw.ProjectList;

import java.util.List;

/**
 * Hands each new list of projects to the project list's adapter.
 */
public final class ProjectListObserver implements Observer<List<Project>> {
    public final ProjectAdapter adapter;
    public final ProjectList activity;

    public ProjectListObserver(ProjectAdapter adapter, ProjectList activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    /**
     * Runs each time the observed value changes, and the whole new list replaces what the adapter
     * was given before.
     */
    @Override
    public void onChanged(List<Project> projects) {
        adapter.setProjects(projects);
    }
}
