/*
 * Opens or reuses one Room project database, wraps its DAO in a ProjectRepository and exposes the
 * stored projects as LiveData, while update and deleteProject run DAO writes on background threads
 * tied to this ViewModel's lifetime.
 */
package app.project

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.fendalix.testdraw.data.ProjectDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import io.reactivex.disposables.CompositeDisposable

class ProjectViewModel(application: Application) : AndroidViewModel(application){

    val repository : ProjectRepository
    @JvmField
    val allProjects : LiveData<List<Project>>
    @JvmField
    var status : MutableLiveData<Boolean>
    val disposables = CompositeDisposable()


    init {
        // Reuse the shared database instance, building it on first use
        val database = ProjectDatabase.INSTANCE ?: synchronized(ProjectDatabase.Companion) {
            // Uses the application context so the database does not hold onto an activity.
            val instance = Room.databaseBuilder(application.applicationContext, ProjectDatabase::class.java, "project_database").build()
            ProjectDatabase.INSTANCE = instance
            instance
        }
        val projectDao = database.projectDao()
        repository = ProjectRepository(projectDao)
        allProjects = repository.allProjects
        // Starts with no value, so observers get nothing until something sets it.
        status = MutableLiveData<Boolean>()
    }

    fun  update(project: Project) : Job{
        // Dispatchers.IO keeps the blocking DAO call off the main thread, viewModelScope cancels
        // it when the ViewModel is cleared, and the returned Job lets callers wait for or cancel
        // it.
        return viewModelScope.launch(Dispatchers.IO) {
            repository.dao.update(project)
        }
    }

    fun  deleteProject(project: Project) : Job{
        // Same threading and cancellation rules as update.
        return viewModelScope.launch(Dispatchers.IO) {
            repository.dao.delete(project)
        }
    }

}
