package app.project;

import java.util.concurrent.Callable;

/** Inserts a project into the database. */
public final class InsertProjectCallable implements Callable {
    public final ProjectRepository outer;
    public final Project project;

    public InsertProjectCallable(final ProjectRepository outer, final Project project) {
        this.outer = outer;
        this.project = project;
    }

    @Override
    public final Object call() {
        // The long id is returned boxed.
        return outer.dao.insert(project);
    }
}
