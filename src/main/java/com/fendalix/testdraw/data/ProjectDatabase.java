package com.fendalix.testdraw.data;

import app.project.ProjectDao;

import q0.r_2;

public abstract class ProjectDatabase extends r_2 {
    /**
     * Volatile so that an instance assigned on one thread is visible to others.
     */
    public static volatile ProjectDatabase instance;
    public static final Companion Companion = new Companion(null);

    public abstract ProjectDao projectDao();

    public static final class Companion {
        public Companion(b.b_2 marker) {
        }
    }
}
