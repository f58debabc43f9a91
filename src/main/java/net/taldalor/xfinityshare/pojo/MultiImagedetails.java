/*
 * Holds a path, a checked flag and a thumbnail bitmap behind plain getters and setters that do no
 * checks.
 */
package net.taldalor.xfinityshare.pojo;

import android.graphics.Bitmap;

public class MultiImagedetails {
 private String path;
 /**
  * Starts false until setChecked is called.
  */
 private boolean isChecked;
 private Bitmap thumbnails;
public String getPath() {
    return path;
}
public boolean isChecked() {
    return isChecked;
}
public void setPath(String path) {
    this.path = path;
}
public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
}
public Bitmap getThumbnails() {
	return thumbnails;
}
public void setThumbnails(Bitmap thumbnails) {
	this.thumbnails = thumbnails;
}


}
