/*
 * Carries a list of banners, each with a title, icon, article count and a nested Data object whose
 * url is the banner's target. Every level implements Serializable so the whole tree can travel
 * inside a serialized outer object.
 */
package com.lorneza.app.model.ipo;

import java.io.Serializable;
import java.util.List;

/**
 * Community banners shown with an IPO. Serializable because IpoInfo is.
 */
public class CMSData implements Serializable {
    private List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * Each class pins its own id at 0, so the serialized form stays readable while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 0L;

    public static class Banner implements Serializable {
        private String title;
        private String icon;
        private String article_count;
        private Data data;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getArticle_count() {
            return article_count;
        }

        public Data getData() {
            return data;
        }

        private static final long serialVersionUID = 0L;

        public static class Data implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }

            private static final long serialVersionUID = 0L;
        }
    }
}
