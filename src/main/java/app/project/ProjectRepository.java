package app.project;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The projects' one source: the DAO and the LiveData of all projects in id order.
 */
public final class ProjectRepository {
    public final ProjectDao dao;
    public final LiveData<List<Project>> allProjects;

    public ProjectRepository(ProjectDao dao) {
        this.dao = dao;
        this.allProjects = dao.getAll();
    }
}
