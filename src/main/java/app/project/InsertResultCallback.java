/*
 * Handles the result of a project insert. On success it stores the new row id in
 * MainActivity.position and sets the view model's status to true; on failure it logs and sets
 * status to false.
 */
package app.project;

import android.util.Log;

import com.fendalix.testdraw.MainActivity;

import io.reactivex.observers.DisposableSingleObserver;

/** Event handler for successful or failed insertion of a Project */
public final class InsertResultCallback extends DisposableSingleObserver<Object> {

    public final ProjectViewModel viewModel;

    public InsertResultCallback(final ProjectViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSuccess(final Object result) {
        final Long projectId = (Long) result;
        // A null id falls back to 0, and intValue truncates ids beyond int range.
        MainActivity.position = projectId == null ? 0 : projectId.intValue();
        Log.i("MainActivityL", "Project inserted with id: " + (projectId));

        viewModel.status.setValue(true);
    }

    @Override
    public void onError(final Throwable throwable) {
        Log.i("MainActivityL", "Error occurred while inserting project");
        viewModel.status.setValue(false);
    }
}
