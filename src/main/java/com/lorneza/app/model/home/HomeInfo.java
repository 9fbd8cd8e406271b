/*
 * Mirrors the home page payload as plain holders: HomeInfo points to five sections. Four of them
 * (stock, new stock, video, article) carry header texts, a target, an item list and ad banners;
 * the operation section carries only its item list. Tap targets use the shared nested Data type,
 * except in the stock section, whose header holds a StockData and whose items hold no target at
 * all. Nothing here assigns a field, so every getter returns null unless the object was filled
 * from outside, and callers must check each level before reading further down.
 */
package com.lorneza.app.model.home;

import java.util.List;

/**
 * The home page: one object per section, each with its items and its ad banners.
 */
public class HomeInfo {
    /**
     * Each section is null until filled, so a missing section has to be treated as empty before
     * its list is read.
     */
    private OperationPosition operation_position;
    private StockSelected stock_selected;
    private NewStockRecommend new_stock_recommend;
    private VideoPosition video_position;
    private ArticlePosition article_position;

    public OperationPosition getOperation_position() {
        return operation_position;
    }

    public StockSelected getStock_selected() {
        return stock_selected;
    }

    public NewStockRecommend getNew_stock_recommend() {
        return new_stock_recommend;
    }

    public VideoPosition getVideo_position() {
        return video_position;
    }

    public ArticlePosition getArticle_position() {
        return article_position;
    }

    /**
     * What a tap opens: a web url, a mini-program (userName, path) or a list of the given type.
     */
    public static class Data {
        /**
         * The class does not record which kind of target it holds; a reader tells them apart by
         * which of these fields are non-null.
         */
        private String url;
        private String userName;
        private String path;
        private String type;

        public String getUrl() {
            return url;
        }

        public String getUserName() {
            return userName;
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * A banner shown inside a section next to its items. Unlike the items, it carries its own
     * image size and a Data target.
     */
    public static class AdvertiseInfo {
        private String title;
        private String type;
        private String logo;
        /**
         * Width and height arrive as strings, so sizing from them needs a parse that can fail on
         * null or non-numeric text. For example, "750" over "300" gives an aspect ratio of 2.5.
         */
        private String image_width;
        private String image_height;
        private Data data;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getLogo() {
            return logo;
        }

        public String getImage_width() {
            return image_width;
        }

        public String getImage_height() {
            return image_height;
        }

        public Data getData() {
            return data;
        }
    }

    /**
     * The only section with no title, url_title, target or ads: just a list of entries, each
     * holding its own Data target.
     */
    public static class OperationPosition {
        private List<Operation> list;

        public List<Operation> getList() {
            return list;
        }

        public static class Operation {
            private String title;
            private String type;
            private String logo;
            private String label;
            /**
             * Each operation entry's target is independent of the others, so two entries of the
             * same type may still open different places.
             */
            private Data data;

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getLogo() {
                return logo;
            }

            public String getLabel() {
                return label;
            }

            public Data getData() {
                return data;
            }
        }
    }

    /**
     * The header target here is a StockData rather than Data, so code that reads every section's
     * header target cannot treat this section like the other three.
     */
    public static class StockSelected {
        private String title;
        private String type;
        /**
         * url_title is a separate text from title, and every section with a header carries both.
         */
        private String url_title;
        /**
         * Picks a quote list and tab by type and market instead of a url or mini-program, so it
         * cannot be opened by the code path that handles Data.
         */
        private StockData data;
        private List<StockSelectedInfo> list;
        private List<AdvertiseInfo> ads;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_title() {
            return url_title;
        }

        public StockData getData() {
            return data;
        }

        public List<StockSelectedInfo> getList() {
            return list;
        }

        public List<AdvertiseInfo> getAds() {
            return ads;
        }

        /**
         * Which quote list the section opens: type picks the list, market the tab.
         */
        public static class StockData {
            private String type;
            private String market;

            public String getType() {
                return type;
            }

            public String getMarket() {
                return market;
            }
        }

        /**
         * A listed security shown in the stock section. It has no Data field, so a tap can only be
         * resolved from its own fields, such as symbol, market and exchange.
         */
        public static class StockSelectedInfo {
            private String name;
            private String symbol;
            private String market;
            private String exchange;
            private String ei;
            private String label;
            private String introduction;
            private String type;

            public String getName() {
                return name;
            }

            public String getSymbol() {
                return symbol;
            }

            public String getMarket() {
                return market;
            }

            public String getExchange() {
                return exchange;
            }

            public String getEi() {
                return ei;
            }

            public String getLabel() {
                return label;
            }

            public String getIntroduction() {
                return introduction;
            }

            public String getType() {
                return type;
            }
        }
    }

    /**
     * Same shape as the video and article sections: header texts, a Data target, ads and a list,
     * here of new listings.
     */
    public static class NewStockRecommend {
        private String title;
        private String type;
        private String url_title;
        private Data data;
        private List<AdvertiseInfo> ads;
        private List<NewStockInfo> list;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_title() {
            return url_title;
        }

        public Data getData() {
            return data;
        }

        public List<AdvertiseInfo> getAds() {
            return ads;
        }

        public List<NewStockInfo> getList() {
            return list;
        }

        /**
         * stock_list_status is "listed", "to_be_listed" or the subscription state.
         */
        public static class NewStockInfo {
            private String title;
            private String name;
            private String symbol;
            private String market;
            private String exchange;
            private String ei;
            private String introduction;
            /**
             * An entry can carry media text (time and type) alongside the offering fields, all as
             * optional strings.
             */
            private String media_time;
            private String media_type;
            private String stock_list_status;
            /**
             * Fee, deadline, price range, listing date and issue price are all free text. Any
             * comparison, sorting or date arithmetic needs a parse first, and each value may be
             * null.
             */
            private String admission_fee;
            private String deadline;
            private String true_price_range;
            private String true_listing_date;
            private String true_issue_price;
            /**
             * Each listing has its own target, separate from the section header's data.
             */
            private Data data;

            public String getTitle() {
                return title;
            }

            public String getName() {
                return name;
            }

            public String getSymbol() {
                return symbol;
            }

            public String getMarket() {
                return market;
            }

            public String getExchange() {
                return exchange;
            }

            public String getEi() {
                return ei;
            }

            public String getIntroduction() {
                return introduction;
            }

            public String getMedia_time() {
                return media_time;
            }

            public String getMedia_type() {
                return media_type;
            }

            public String getStock_list_status() {
                return stock_list_status;
            }

            public String getAdmission_fee() {
                return admission_fee;
            }

            public String getDeadline() {
                return deadline;
            }

            public String getTrue_price_range() {
                return true_price_range;
            }

            public String getTrue_listing_date() {
                return true_listing_date;
            }

            public String getTrue_issue_price() {
                return true_issue_price;
            }

            public Data getData() {
                return data;
            }
        }
    }

    /**
     * The video block. Its header and each VideoInfo hold separate Data targets, so tapping the
     * header and tapping a video can lead to different places.
     */
    public static class VideoPosition {
        private String title;
        private String type;
        private String url_title;
        private Data data;
        private List<AdvertiseInfo> ads;
        private List<VideoInfo> list;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_title() {
            return url_title;
        }

        public Data getData() {
            return data;
        }

        public List<AdvertiseInfo> getAds() {
            return ads;
        }

        public List<VideoInfo> getList() {
            return list;
        }

        public static class VideoInfo {
            private String title;
            private String pic;
            /**
             * video_time and view_count are strings. A count such as "1200" must be parsed before
             * any numeric formatting, and null must be handled.
             */
            private String video_time;
            private String view_count;
            private Data data;

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getVideo_time() {
                return video_time;
            }

            public String getView_count() {
                return view_count;
            }

            public Data getData() {
                return data;
            }
        }
    }

    /**
     * The article block: header texts, a Data target, ads and a list of news items.
     */
    public static class ArticlePosition {
        private String title;
        private String type;
        private String url_title;
        private Data data;
        private List<AdvertiseInfo> ads;
        private List<News> list;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_title() {
            return url_title;
        }

        public Data getData() {
            return data;
        }

        public List<AdvertiseInfo> getAds() {
            return ads;
        }

        public List<News> getList() {
            return list;
        }

        public static class News {
            private String title;
            private String type;
            private String img_url;
            private String logo_url;
            private String index_time;
            private String view_count;
            /**
             * category nests a second Data, so one news row can lead to its article through data
             * and to its category through category.data.
             */
            private NewsCategory category;
            private Data data;

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getLogo_url() {
                return logo_url;
            }

            public String getIndex_time() {
                return index_time;
            }

            public String getView_count() {
                return view_count;
            }

            public NewsCategory getCategory() {
                return category;
            }

            public Data getData() {
                return data;
            }
        }

        /**
         * A category label attached to a news item, with its own title, type and tap target.
         */
        public static class NewsCategory {
            private String title;
            private String type;
            private Data data;

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public Data getData() {
                return data;
            }
        }
    }
}
