/*
 * Holds one project's stored settings as public mutable fields, filled by a single constructor
 * that copies each argument.
 */
package app.project;

import android.net.Uri;

public final class Project {

    public Project(String projectName, Uri imageUri, int gridCount, boolean isGridOn,
                   float zoom, boolean zoomLock, float locX, float locY, int id) {
        this.projectName = projectName;
        this.ImageUri = imageUri;
        this.GridCount = gridCount;
        this.IsGridOn = isGridOn;
        this.Zoom = zoom;
        this.ZoomLock = zoomLock;
        this.locX = locX;
        this.locY = locY;
        this.id = id;
    }

    /**
     * An id of 0 is bound as NULL on insert, through nullif(?, 0) in ProjectDaoImpl.
     */
    public int id;

    public String projectName;

    public Uri ImageUri;

    public int GridCount;

    public boolean IsGridOn;

    public float Zoom;

    public boolean ZoomLock;

    public float locX;

    public float locY;


}
