package com.obnoria.module.update.update_app;

import java.io.Serializable;

/**
 * The update check's answer: update is "Yes" when new_version can be downloaded from
 * apk_file_url; constraint makes the update compulsory.
 */
public class UpdateAppBean implements Serializable {
    private String update;
    private String new_version;
    private String apk_file_url;
    private String update_log;
    private String target_size;
    private boolean constraint;

    public boolean isUpdate() {
        return "Yes".equalsIgnoreCase(update);
    }

    public String getNewVersion() {
        return new_version;
    }

    public String getApkFileUrl() {
        return apk_file_url;
    }

    public String getUpdateLog() {
        return update_log;
    }

    public String getTargetSize() {
        return target_size;
    }

    public boolean isConstraint() {
        return constraint;
    }
}
