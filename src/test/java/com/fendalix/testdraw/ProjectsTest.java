/*
 * Tests the project feature, which stores a picture's grid and zoom settings as Room rows. It
 * covers saving from MainActivity, listing in ProjectList's RecyclerView, reopening, updating,
 * renaming and deleting, and Room's refusal of a table that differs from the entity. DAO writes
 * run on a worker thread that is joined before the test goes on. Reads wait on the view model's
 * allProjects LiveData, and asynchronous outcomes are polled with await. The helpers use the
 * current activity's viewModel, so each test first starts a MainActivity.
 */
package com.fendalix.testdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.pageui.ProjectAdapter;
import app.project.Project;
import app.project.ProjectViewModel;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProjectsTest extends AppTestBase {

    /** Rows as the project list's LiveData delivers them. */
    private static List<Project> rows(ProjectViewModel viewModel) throws Exception {
        // Each call adds another observer that is never removed, and returns the newest list once
        // at least one has arrived.
        List<List<Project>> seen = new ArrayList<>();
        viewModel.allProjects.observeForever(seen::add);
        await(() -> !seen.isEmpty());
        return seen.get(seen.size() - 1);
    }

    /**
     * Joined before returning so the row exists when the caller continues; Room rejects database
     * access from the main thread the test runs on.
     */
    private static void inBackground(Runnable write) throws Exception {
        Thread thread = new Thread(write);
        thread.start();
        thread.join();
    }

    private Project saved(String name, int gridCount, boolean pizza) throws Exception {
        Uri image = Uri.fromFile(picture(name + ".png"));
        // Zoom 1.5 with its lock on, and 101 instead of 100 for a pizza grid; the list test reads
        // these back as '150%', zoomLocked and pizzaGrid.
        Project project = new Project(name, image, gridCount, true, 1.5f, true, pizza ? 101f : 100f, 1f, 0);
        inBackground(() -> activity.viewModel.getRepository().dao.insert(project));
        return project;
    }

    private ActivityController<ProjectList> projectList() {
        ActivityController<ProjectList> list = Robolectric.buildActivity(ProjectList.class).setup();
        idle();
        return list;
    }

    private static RecyclerView recycler(ProjectList list) throws Exception {
        RecyclerView recycler = list.findViewById(R.id.projectRecyclerView);
        // Measure and layout run on every poll because RecyclerView creates view holders only
        // during layout; 720 by 1280 px is the configured 360 by 640 dp at xhdpi's factor 2.
        await(() -> {
            recycler.measure(1000, 1000);
            recycler.layout(0, 0, 720, 1280);
            return recycler.getAdapter().getItemCount() > 0;
        });
        return recycler;
    }

    @Test
    public void saveAsNewProjectAsksForANameStoresTheRowAndOpensTheList() throws Exception {
        startWithPicture();
        click(R.id.btnAddGrid);
        activity.showSaveDialog(view(R.id.imgView));
        latestDialog().findViewById(R.id.btnSaveProject).performClick();
        idle();
        // An empty name must be refused with a toast, after which the save dialog is reopened for
        // a second try.
        answerInputDialog(R.id.projectNameEditText, "");
        assertEquals("Please Enter Project Name", toast());
        activity.showSaveDialog(view(R.id.imgView));
        latestDialog().findViewById(R.id.btnSaveProject).performClick();
        idle();
        answerInputDialog(R.id.projectNameEditText, "Flowers");
        assertEquals("Project Flowers saved", toast());
        assertEquals(ProjectList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // status turns true once the insert has finished, so rows are read only after it.
        await(() -> Boolean.TRUE.equals(activity.viewModel.status.getValue()));
        List<Project> rows = rows(activity.viewModel);
        assertEquals(1, rows.size());
        assertEquals("Flowers", rows.get(0).projectName);
        // One plus tap gives GridCount 1, and MainActivity.position must then hold the new row's
        // id.
        assertEquals(1, rows.get(0).GridCount);
        assertEquals(rows.get(0).id, MainActivity.position);
        assertTrue(rows.get(0).ImageUri.getPath().contains("/images/"));
    }

    @Test
    public void listShowsProjectsInIdOrderAndOpeningOneRestoresIt() throws Exception {
        startEmpty();
        saved("First", 4, false);
        saved("Second", 3, true);
        ProjectList list = projectList().get();
        RecyclerView recycler = recycler(list);
        ProjectAdapter adapter = (ProjectAdapter) recycler.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("First", adapter.projects.get(0).projectName);
        assertEquals("Second", adapter.projects.get(1).projectName);

        // The second row is the three-row pizza project; its click records a MainActivity intent,
        // which the test launches itself.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        start(open);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Second", activity.projectName);
        assertEquals("Grid 3", text(R.id.griding));
        assertEquals(3f, MainActivity.getGrid().getGridCount(), 0f);
        assertTrue(MainActivity.getGrid().pizzaGrid);
        assertEquals("150%", text(R.id.zoomIndicator));
        assertTrue(MainActivity.getGrid().zoomLocked);
        assertNotNull(MainActivity.Companion.getBitmap());
    }

    @Test
    public void updateSavesChangesToTheOpenProjectOnly() throws Exception {
        startWithPicture();
        BottomNavigationView tabs = (BottomNavigationView) view(R.id.bottomNav);
        tabs.setSelectedItemId(R.id.save);
        idle();
        // A picture that is not a saved project cannot be updated.
        assertEquals("Save project before updating", toast());

        saved("Garden", 2, false);
        int id = rows(activity.viewModel).get(0).id;
        ArrayList<Object> position = new ArrayList<>();
        // Built by hand in the order MainActivity reads the Position extra, with the stored row's
        // id first, so the save tab updates that row.
        java.util.Collections.addAll(position, id, "Garden", Uri.fromFile(picture("Garden.png")), 2, true, 1f, false, 100f);
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Position", position));
        click(R.id.btnAddGrid);
        ((BottomNavigationView) view(R.id.bottomNav)).setSelectedItemId(R.id.save);
        idle();
        assertEquals("Changes saved for Garden", toast());
        // The plus tap takes the grid from 2 to 3. The write is asynchronous, hence await, and a
        // single row afterwards shows an update rather than an insert.
        await(() -> rows(activity.viewModel).get(0).GridCount == 3);
        assertEquals(1, rows(activity.viewModel).size());
    }

    @Test
    public void renameAndDeleteFromTheListAndTheListSurvivesRecreation() throws Exception {
        startEmpty();
        saved("Sketch", 5, false);
        saved("Portrait", 6, false);
        ActivityController<ProjectList> controller = projectList();
        RecyclerView recycler = recycler(controller.get());
        // Renaming the first row, Sketch, to an empty name must be refused.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRename).performClick();
        android.app.AlertDialog rename = (android.app.AlertDialog) latestDialog();
        ((EditText) rename.findViewById(R.id.projectNameEditText)).setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please Enter Project Name", toast());

        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRename).performClick();
        rename = (android.app.AlertDialog) latestDialog();
        ((EditText) rename.findViewById(R.id.projectNameEditText)).setText("Sketch 2");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The adapter changes only once the write comes back through LiveData, so the new name is
        // polled for.
        await(() -> "Sketch 2".equals(((ProjectAdapter) recycler.getAdapter()).projects.get(0).projectName));

        // Deleting the second row, Portrait, must leave one.
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        await(() -> recycler.getAdapter().getItemCount() == 1);

        // After recreation the list reloads from the database, which must hold only the renamed
        // row.
        controller.recreate();
        RecyclerView again = recycler(controller.get());
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("Sketch 2", ((ProjectAdapter) again.getAdapter()).projects.get(0).projectName);
    }

    @Test
    public void schemaCheckRefusesATableThatDiffersFromTheEntity() throws Exception {
        // Writes a version-1 database by hand before any Room use, with an extra descending index
        // on projectName, so Room opens a table it did not create.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("project_database"), null);
        database.execSQL("CREATE TABLE `project_table` (`projectName` TEXT NOT NULL, `ImageUri` TEXT NOT NULL, `GridCount` INTEGER NOT NULL, `IsGridOn` INTEGER NOT NULL, `Zoom` REAL NOT NULL, `ZoomLock` INTEGER NOT NULL, `LocX` REAL NOT NULL, `LocY` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        database.execSQL("CREATE INDEX `index_by_name` ON `project_table` (`projectName` DESC)");
        database.setVersion(1);
        database.close();
        // A one-element array carries the exception out of the worker thread's lambda.
        Throwable[] failure = new Throwable[1];
        ProjectViewModel viewModel = new ProjectViewModel(RuntimeEnvironment.getApplication());
        inBackground(() -> {
            try {
                // Any DAO call opens the database. Room then compares the table with the entity
                // and throws IllegalStateException listing expected and found schema, which must
                // name index_by_name.
                viewModel.getRepository().dao.delete(new Project("x", Uri.EMPTY, 0, false, 1f, false, 100f, 1f, 1));
            } catch (IllegalStateException e) {
                failure[0] = e;
            }
        });
        assertTrue(failure[0].getMessage(), failure[0].getMessage().contains("Expected:"));
        assertTrue(failure[0].getMessage().contains("index_by_name"));
    }
}
