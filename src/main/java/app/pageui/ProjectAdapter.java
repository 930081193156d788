/*
 * Shows one row for each Project and turns row taps into actions. setProjects swaps the whole list
 * and rebinds every row. A tap on the row starts MainActivity with the project's settings as an
 * extra. Rename opens ProjectRenameDialog with this adapter as its listener, and the renamed
 * project goes to viewModel.update. Delete calls viewModel.deleteProject directly.
 */
package app.pageui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.project.Project;
import app.project.ProjectViewModel;

import com.fendalix.testdraw.MainActivity;
import com.fendalix.testdraw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row a project: its picture and name; tapping the row opens it in MainActivity, and each row
 * can be renamed and deleted.
 */
public final class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.Row>
        implements ProjectRenameDialog.Listener {
    public final Context context;
    public final ProjectCallback callback;
    public final ProjectViewModel viewModel;
    /**
     * Starts empty, so getItemCount is 0 until setProjects runs.
     */
    public List<Project> projects = new ArrayList<>();

    public ProjectAdapter(Context context, ProjectCallback callback, ProjectViewModel viewModel) {
        this.context = context;
        this.callback = callback;
        this.viewModel = viewModel;
    }

    /**
     * Keeps the caller's list itself; notifyDataSetChanged rebinds every row because no per-item
     * changes are computed.
     */
    public void setProjects(List<Project> projects) {
        this.projects = projects;
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here; RecyclerView adds the row itself.
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_project, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int index) {
        // Rows are recycled, so every bind replaces all three listeners with ones bound to the
        // project at this index.
        Project project = projects.get(index);
        row.name.setText(project.projectName);
        row.image.setImageURI(project.ImageUri);
        row.itemView.setOnClickListener(view -> open(project));
        // A new dialog is built for each tap, and this adapter receives the result through
        // onRename.
        row.rename.setOnClickListener(view -> new ProjectRenameDialog(context, this).show(project));
        row.delete.setOnClickListener(view -> viewModel.deleteProject(project));
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @Override
    public void onRename(Project project) {
        // Stores the project object as the dialog left it after renaming.
        viewModel.update(project);
    }

    /**
     * The "Position" extra is what MainActivity's onCreate reads back: id, name, image Uri, grid
     * count, grid on, zoom, zoom lock and LocX (101F for a pizza grid).
     */
    public void open(Project project) {
        Intent intent = new Intent(context, MainActivity.class);
        // The order and types of these eight values must match how MainActivity reads the list.
        intent.putExtra("Position", new ArrayList<Object>(Arrays.asList(project.id, project.projectName,
                project.ImageUri, project.GridCount, project.IsGridOn, project.Zoom, project.ZoomLock,
                project.locX)));
        context.startActivity(intent);
        // Runs after the activity is asked to start, so the callback sees the project already
        // being opened.
        callback.onProjectSelected(project);
    }

    public static final class Row extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final Button rename;
        public final Button delete;

        /**
         * Looks each child view up once per row, so binding doesn't search the layout again.
         */
        public Row(View view) {
            super(view);
            image = view.findViewById(R.id.projectImage);
            name = view.findViewById(R.id.projectName);
            rename = view.findViewById(R.id.btnRename);
            delete = view.findViewById(R.id.btnDelete);
        }
    }
}
