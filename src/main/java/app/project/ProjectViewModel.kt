package app.project

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.p_2
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.fendalix.testdraw.data.ProjectDatabase
import f3.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import q0.l_2

class ProjectViewModel(application: Application) : AndroidViewModel(application){

    val repository : l_2
    val projects : LiveData<List<Project>>
    var status : p_2<Boolean>


    init {
        // Reuse the shared database instance, building it on first use
        val database = ProjectDatabase.INSTANCE ?: synchronized(ProjectDatabase) {
            val instance = Room.databaseBuilder(application.applicationContext, ProjectDatabase::class.java, "project_database").build()
            ProjectDatabase.INSTANCE = instance
            instance
        }
        val projectDao = database.projectDao()
        repository = l_2(projectDao)
        @Suppress("UNCHECKED_CAST")
        projects = repository.f as LiveData<List<Project>>
        status = p_2<Boolean>()
    }

    fun  updateProject(project: Project) : Job{
        // Room rejects database access on the main thread, so the write runs on the IO dispatcher.
        // The returned Job lets callers wait, and viewModelScope cancels it when the ViewModel is
        // cleared.
        return viewModelScope.launch(Dispatchers.IO) {
            (repository.e as ProjectDao).update(project)
        }
    }

    fun  deleteProject(project: Project) : Job{
        // Same threading and cancellation rules as updateProject.
        return viewModelScope.launch(Dispatchers.IO) {
            (repository.e as ProjectDao).delete(project)
        }
    }

    val executor = a_2(0)

}
