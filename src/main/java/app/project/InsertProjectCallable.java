package app.project;

import java.util.concurrent.Callable;

/** Inserts a project into the database. */
public final class InsertProjectCallable implements Callable {
    public final ProjectRepository repository;
    public final Project project;

    public InsertProjectCallable(final ProjectRepository repository, final Project project) {
        this.repository = repository;
        this.project = project;
    }

    @Override
    public final Object call() {
        // The long id is returned boxed.
        return repository.dao.insert(project);
    }
}
