/*
 * Binds home news articles into RecyclerView rows with a title, a time, a view count and a
 * thumbnail loaded with a light placeholder. A tap on the label image reports the article's
 * category, and a tap elsewhere on the row reports the article itself, to an optional
 * OnNewsClickListener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.home.HomeInfo;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

public class HomeNewsAdapter extends BaseRecyclerAdapter<HomeInfo.ArticlePosition.News> {

    public interface OnNewsClickListener {
        void onNewsClick(HomeInfo.ArticlePosition.News news);
        void onCategoryClick(HomeInfo.ArticlePosition.NewsCategory category);
    }
    
    /**
     * Kept to resolve the view count format string during binding.
     */
    private Context context;
    private OnNewsClickListener listener;

    public HomeNewsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_home_news);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final HomeInfo.ArticlePosition.News news = getItem(position);
        final HomeInfo.ArticlePosition.NewsCategory category = news.getCategory();

        TextView title = (TextView) holder.getView(R.id.text_title);
        ImageView image = (ImageView) holder.getView(R.id.image_icon);
        ImageView mIvLabel = (ImageView) holder.getView(R.id.image_label);
        TextView time = (TextView) holder.getView(R.id.text_time);
        TextView scan = (TextView) holder.getView(R.id.text_scan);

        title.setText(news.getTitle());
        time.setText(news.getIndex_time());
        // The home_news_scan string is used as a format pattern, with the view count as its only
        // argument.
        scan.setText(String.format(context.getString(R.string.home_news_scan), news.getView_count()));
        ImageLoader.getInstance().displayUrlWithPlaceholder(news.getImg_url(), R.drawable.ic_default_light, image);
        ImageLoader.getInstance().cancelRequest(news.getLogo_url(), mIvLabel);

        // Because the label image has its own click listener, taps on it are handled there and do
        // not reach the row's listener.
        holder.getView(R.id.image_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCategoryClick(category);
            }
        });

        // Listeners capture this bind's news and category, so a recycled holder always reports the
        // item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onNewsClick(news);
            }
        });
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }
}
