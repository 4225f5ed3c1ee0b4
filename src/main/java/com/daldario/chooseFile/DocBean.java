package com.daldario.chooseFile;

import java.io.Serializable;

/**
 * A file found on the device: media id, path, size, name and whether it is selected.
 */
public class DocBean implements Serializable {
    private String id;
    private String path;
    private String size;
    private String name;
    private boolean isselect;

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
