/*
 * Gson fills these classes by the fields' exact upper-case names, which match the XML tags as
 * XmlToJson keeps them, and XmlListAdapter turns a lone ALLFile object into a list of one. The
 * selection and position fields have setters, so the list screen can fill them after parsing.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean;

import com.example.administrator.lc_dvr.common.utils.XmlListAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * A Novatek dashcam's file list (cmd 3015) as XmlToJson gives it: {LIST: {ALLFile: [{File: {NAME, FPATH, SIZE, TIME}}]}}.
 */
public class VideoListInfo {
    /**
     * Null when the JSON has no LIST key, as with the empty object XmlToJson returns when parsing
     * the XML fails.
     */
    private LISTBean LIST;

    public LISTBean getLIST() {
        return LIST;
    }

    /** The reply's LIST element. */
    public static class LISTBean {
        /**
         * Without the adapter, a card with only one file would fail to parse, because XmlToJson
         * gives that single ALLFile as an object and Gson expects an array for a List.
         */
        @JsonAdapter(XmlListAdapter.class)
        private List<ALLFileBean> ALLFile;

        public List<ALLFileBean> getALLFile() {
            return ALLFile;
        }

        /** One ALLFile element, holding one File. */
        public static class ALLFileBean {
            private FileBean File;

            public FileBean getFile() {
                return File;
            }

            /** A file on the card, and its place and selection in the grouped list. */
            public static class FileBean {
                private String NAME;
                private String FPATH;
                /**
                 * XmlToJson gives SIZE as text; Gson reads a numeric string into the long, and a
                 * text that is not a whole number makes parsing fail.
                 */
                private long SIZE;
                private String TIME;
                /**
                 * Parsing leaves these false and 0 unless the JSON has keys with these names; the
                 * setters below fill them.
                 */
                private boolean childSelected;
                private int groupPosition;
                private int childPosition;

                public String getNAME() {
                    return NAME;
                }

                public String getFPATH() {
                    return FPATH;
                }

                public long getSIZE() {
                    return SIZE;
                }

                public String getTIME() {
                    return TIME;
                }

                public boolean isChildSelected() {
                    return childSelected;
                }

                public void setChildSelected(boolean childSelected) {
                    this.childSelected = childSelected;
                }

                public int getGroupPosition() {
                    return groupPosition;
                }

                public void setGroupPosition(int groupPosition) {
                    this.groupPosition = groupPosition;
                }

                public int getChildPosition() {
                    return childPosition;
                }

                public void setChildPosition(int childPosition) {
                    this.childPosition = childPosition;
                }
            }
        }
    }
}
