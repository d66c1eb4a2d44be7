/*
 * Describes an available app version: its version string, download URL, a list of update note
 * lines and whether the update is forced. getUpdateNotes returns the stored list itself, not a
 * copy, and it is null if never set.
 */
package cn.elnedor.bottle.model.bean;

import java.util.List;

public class Version {
    private String versionNo;
    private String downloadUrl;
    private List<String> updateNotes;
    private boolean force;

    public String getVersionNo() {
        return versionNo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<String> getUpdateNotes() {
        return updateNotes;
    }

    public boolean isForce() {
        return force;
    }
}
