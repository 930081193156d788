/*
 * Hosts the project list screen: it fetches or creates the shared ProjectViewModel, wires a
 * vertical RecyclerView to a ProjectAdapter, and keeps the adapter updated by observing the
 * model's allProjects data through ProjectListObserver. The model lookup must finish before the
 * adapter and observer are built, since both receive it. When the static MainActivity.nextScreen
 * flag is 1002 and the rewarded ad listener is set, it also shows a watch-ad dialog and moves the
 * flag to 1001.
 */
package com.fendalix.testdraw;

import ads.AdHelper;

import app.project.Project;
import app.project.ProjectViewModel;
import app.pageui.AdDialogListener;
import app.pageui.InputClickListener;
import app.pageui.ProjectAdapter;
import app.pageui.ProjectCallback;
import app.util.KotlinUtils;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import observer.ProjectListObserver;

public final class ProjectList extends AppCompatActivity implements ProjectCallback {
    public static final int INITIAL_STATE = 0;
    /**
     * Holds views found by findView, keyed by id; only lookups that found a view are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public ProjectViewModel viewModel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_project_list);
        Application application = getApplication();
        ViewModelProvider.AndroidViewModelFactory viewModelFactory =
                ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        ViewModelStore store = getViewModelStore();
        String canonicalName = ProjectViewModel.class.getCanonicalName();
        if (canonicalName != null) {
            // This matches the key format ViewModelProvider uses for its default get, so a model
            // stored through such a lookup in this store is found and reused across configuration
            // changes.
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
            ViewModel viewModel = store.get(key);
            // A stored object of another type under this key fails the isInstance check and is
            // replaced by a fresh model.
            if (ProjectViewModel.class.isInstance(viewModel)) {
                if ((Object) viewModelFactory instanceof ViewModelProvider.OnRequeryFactory) {
                    Objects.requireNonNull((ViewModelProvider.OnRequeryFactory) (Object) viewModelFactory);
                }
            } else {
                // Create a new view model and clear any one it replaces in the store
                viewModel = viewModelFactory.create(ProjectViewModel.class);
                // put clears the model that the new one replaces
                store.put(key, viewModel);
            }
            KotlinUtils.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this, \u2026ectViewModel::class.java)");
            ProjectViewModel projectViewModel = (ProjectViewModel) viewModel;
            this.viewModel = projectViewModel;
            ((RecyclerView) findView(R.id.projectRecyclerView)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            ProjectViewModel viewModelForAdapter = this.viewModel;
            if (viewModelForAdapter != null) {
                ProjectAdapter adapter = new ProjectAdapter(this, this, viewModelForAdapter);
                ((RecyclerView) findView(R.id.projectRecyclerView)).setAdapter(adapter);
                ProjectViewModel viewModelForObserver = this.viewModel;
                if (viewModelForObserver != null) {
                    // Observing with this activity as lifecycle owner ties list updates to the
                    // screen's lifecycle.
                    viewModelForObserver.allProjects.observe(this, new ProjectListObserver(adapter, this));
                    // The dialog branch runs only when another screen left nextScreen at 1002;
                    // otherwise onCreate ends once the list is wired.
                    if (MainActivity.nextScreen == 1002) {
                        if (AdHelper.rewardedVideoAdListener != null) {
                            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_watch_ad, null);
                            AlertDialog dialog = new AlertDialog.Builder(this).create();
                            Button cancelButton = dialogView.findViewById(R.id.btnAdCancel);
                            Button openAdButton = dialogView.findViewById(R.id.btnOpenAd);
                            // Both button listeners receive the dialog so they can act on it; the
                            // cancel listener also receives this activity.
                            cancelButton.setOnClickListener(new InputClickListener(this, dialog));
                            openAdButton.setOnClickListener(new AdDialogListener(dialog));
                            // Moving the flag to 1001 before showing means a recreated activity,
                            // for instance after rotation, does not show the dialog again.
                            MainActivity.nextScreen = 1001;
                            dialog.setView(dialogView);
                            dialog.show();
                            return;
                        }
                        KotlinUtils.throwUninitializedPropertyAccessException("rewardedVideoAdListener");
                        throw null;
                    }
                    return;
                }
                KotlinUtils.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            KotlinUtils.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public void onProjectSelected(Project project) {
    }

    // Looks a view up through the activity delegate and caches it by id
    public View findView(int id) {
        // Misses fall through to the AppCompat delegate; a null result is returned without
        // caching, so a view added later can still be found.
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View found = getDelegate().findViewById(id);
            if (found == null) {
                return null;
            }
            map.put(Integer.valueOf(id), found);
            return found;
        }
        return view;
    }
}
