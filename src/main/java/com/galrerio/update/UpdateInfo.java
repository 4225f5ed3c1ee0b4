/*
 * Plain holder for an available app update: version code and name, description, download URL, an
 * update flag and the package size.
 */
package com.galrerio.update;

/**
 * 应用更新信息 (read from appUpdate.txt)
 */
public class UpdateInfo {
    private int code;
    private String version;
    private String description;
    private String url;
    private boolean update;
    /**
     * Has a setter but no getter in this class, so the value is only stored.
     */
    private double size;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
