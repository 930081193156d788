package app.project;

import java.util.concurrent.Callable;

import q0.l_2;

/** Inserts a project into the database. */
public final class InsertProjectCallable implements Callable {
    public final l_2 outer;
    public final Project project;

    public InsertProjectCallable(final l_2 outer, final Project project) {
        this.outer = outer;
        this.project = project;
    }

    @Override
    public final Object call() {
        // outer.e must hold a ProjectDao, or the cast fails when call runs; the long id is
        // returned boxed.
        final ProjectDao dao = (ProjectDao) outer.e;
        return dao.insert(project);
    }
}
