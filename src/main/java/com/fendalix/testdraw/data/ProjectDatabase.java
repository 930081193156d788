/*
 * Declares the Room database that hands out the project DAO; the volatile INSTANCE field makes one
 * assigned instance visible to all threads.
 */
package com.fendalix.testdraw.data;

import app.project.ProjectDao;

import androidx.room.RoomDatabase;

public abstract class ProjectDatabase extends RoomDatabase {
    public static volatile ProjectDatabase INSTANCE;
    public static final Companion Companion = new Companion(null);

    public abstract ProjectDao projectDao();

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        }
    }
}
