/*
 * Snapshot of a whole drawing that Gson turns into JSON. It holds the view size, the background as
 * a color plus an optional drawable id, file path or asset path, and the lists of brushes and
 * paint points. The timestamp is set when the object is created. toString shows only the size and
 * background fields and leaves out the timestamp and both lists.
 */
package com.jalbeza.app.firedrawing.undoredo;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SavedChange {
    private Date timestamp = new Date();
    private Integer width = null;
    private Integer height = null;
    /**
     * Holds the color even when a drawable, file or asset background is stored as well.
     */
    private Integer backgroundColor = null;
    private Integer backgroundDrawable = null;
    private String backgroundFile = null;
    private String backgroundFileAsset = null;
    private List<SavedBrush> brushes = new ArrayList<SavedBrush>();
    private List<SavedPaint> paints = new ArrayList<SavedPaint>();

    public SavedChange() {
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public String getBackgroundFile() {
        return backgroundFile;
    }

    public String getBackgroundFileAsset() {
        return backgroundFileAsset;
    }

    /**
     * Recreates the list when it is null, as after setBrushes(null) or when JSON being read gives
     * brushes as null. getPaints has no such guard and returns whatever is stored.
     */
    public List<SavedBrush> getBrushes() {
        if (brushes == null) {
            brushes = new ArrayList<SavedBrush>();
        }
        return brushes;
    }

    public Integer getHeight() {
        return height;
    }

    public List<SavedPaint> getPaints() {
        return paints;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getWidth() {
        return width;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundDrawable(Integer backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setBackgroundFile(String backgroundFile) {
        this.backgroundFile = backgroundFile;
    }

    public void setBackgroundFileAsset(String backgroundFileAsset) {
        this.backgroundFileAsset = backgroundFileAsset;
    }

    public void setBrushes(List<SavedBrush> brushes) {
        this.brushes = brushes;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setPaints(List<SavedPaint> paints) {
        this.paints = paints;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("width", width)
                .add("height", height)
                .add("backgroundColor", backgroundColor)
                .add("backgroundDrawable", backgroundDrawable)
                .add("backgroundFile", backgroundFile)
                .add("backgroundFileAsset", backgroundFileAsset)
                .toString();
    }
}
