package com.media;

import com.example.administrator.lc_dvr.common.utils.XmlListAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * An AIT dashcam's file page as XmlToJson gives it: {DCIM: {file: [...], amount}} or, for the rear camera, {Normal: ...}.
 */
public class MediaRootModel {
    private MediaDirModel DCIM;
    private MediaDirModel Normal;

    public MediaDirModel getDCIM() {
        return DCIM;
    }

    public void setDCIM(MediaDirModel DCIM) {
        this.DCIM = DCIM;
    }

    public MediaDirModel getNormal() {
        return Normal;
    }

    /** One folder page: its files and how many it holds. */
    public static class MediaDirModel {
        private int amount;
        @JsonAdapter(XmlListAdapter.class)
        private List<MediaFileModel> file;

        public int getAmount() {
            return amount;
        }

        public List<MediaFileModel> getFile() {
            return file;
        }
    }
}
