package com.fentalix.onlinemusic.bean;

import java.util.List;

/**
 * One page of the music service's track list, as read by Gson. Field names are the JSON keys:
 * {"tracks":[{"id","name","duration","preview":{"url","size"},"cover":{"thumb_url"}}]}.
 */
public class OnlineMusicData {

    private List<TracksBean> tracks;

    public List<TracksBean> getTracks() {
        return tracks;
    }

    public static class TracksBean {
        private String id;
        private String name;
        /**
         * Track length in milliseconds.
         */
        private double duration;
        private PreviewBean preview;
        /**
         * Absent when the track has no cover image.
         */
        private CoverBean cover;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getDuration() {
            return duration;
        }

        public PreviewBean getPreview() {
            return preview;
        }

        public CoverBean getCover() {
            return cover;
        }
    }

    public static class PreviewBean {
        private String url;
        /**
         * File size in bytes.
         */
        private long size;

        public String getUrl() {
            return url;
        }

        public long getSize() {
            return size;
        }
    }

    public static class CoverBean {
        private String thumb_url;

        public String getThumb_url() {
            return thumb_url;
        }
    }
}
