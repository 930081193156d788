/*
 * Declares project_table operations: observed list query, insert returning row id, delete and
 * update.
 */
package app.project;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ProjectDao {

    LiveData<List<Project>> getAll();

    long insert(Project project);

    void delete(Project project);

    void update(Project project);
}
