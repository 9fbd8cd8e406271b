/*
 * Pages through images in a gallery ViewPager and keeps a list of selected images. Each page is
 * inflated in instantiateItem, which stores its holder in the view tag. setPrimaryItem reads that
 * tag to tell the GalleryViewPager which TouchImageView is current. Images load either from a
 * resource id encoded in the item's string form or from a URL with a progress bar. toggleSelection
 * and isSelected map pager positions to items in the base class's mResources, and taps on the
 * image or the select icon forward the position to an optional listener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorneza.app.R;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.open.ImageSelect;
import com.lorneza.app.view.touchgallery.BasePagerAdapter;
import com.lorneza.app.view.touchgallery.GalleryViewPager;
import com.lorneza.app.view.touchgallery.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

public class ImagePagerAdapter extends BasePagerAdapter<ImageSelect> {

    private boolean autoScroll = true;

    /**
     * Matched by equals through contains and remove. addSelectedItems appends without checking for
     * duplicates, and remove drops only the first equal entry.
     */
    private List<ImageSelect> selectedItems = new ArrayList<>();

    /**
     * Only stored and reported here. Nothing in this adapter changes behaviour based on it.
     */
    private boolean selectMode = false;

    private ImagePageListener listener;

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns the live list, so a caller's changes alter the adapter's selection directly.
     */
    public List<ImageSelect> getSelectedItems() {
        return selectedItems;
    }

    public void addSelectedItems(List<ImageSelect> items) {
        selectedItems.addAll(items);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * pos must be a valid index into mResources. The same item toggles between added and removed
     * on successive calls.
     */
    public void toggleSelection(int pos) {
        ImageSelect item = mResources.get(pos);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
    }

    /**
     * Returns false for an empty resource list. Otherwise pos must be in range, or get throws.
     */
    public boolean isSelected(int pos) {
        if (mResources.size() > 0) {
            ImageSelect item = mResources.get(pos);
            return selectedItems.contains(item);
        }
        return false;
    }

    private ImageLoader mImageLoader;

    public ImagePagerAdapter(Context context, List<ImageSelect> imgs) {
        super(context, imgs);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Only page views whose tag holds the ImagePageViewHolder set in instantiateItem update the
     * current view. The container is cast to GalleryViewPager, so this adapter works only with
     * that pager.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof View) {
            View view = (View) object;
            if (view.getTag() != null) {
                ImagePageViewHolder holder = (ImagePageViewHolder) view.getTag();
                ((GalleryViewPager) container).setCurrentView(holder.imageView);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("instantiateItem " + mResources.get(position));
        // The item's toString output is treated as the image source.
        String url = mResources.get(position).toString();
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.page_item_image, null, false);
        final ImagePageViewHolder holder = new ImagePageViewHolder();
        holder.progressBar = (ProgressBar)view.findViewById(R.id.progressbar_page_item_progress);
        holder.imageView=(TouchImageView)view.findViewById(R.id.page_item_touchImageView);
        holder.selectView=(ImageView)view.findViewById(R.id.page_item_select);
        view.setTag(holder);
        // Inserted at child index 0, ahead of pages already in the container.
        container.addView(view,0);
        if(url!=null&&(url.contains("mipmap://")||url.contains("drawable://"))){
            if(url.contains("mipmap://")){
             String str=url.substring(url.indexOf("mipmap://")+9);
                mImageLoader.displayDrawableResource(Integer.parseInt(str), getAttrTypedValue(R.attr.defaultBannerDrawable).resourceId, holder.imageView);
            }else if(url.contains("drawable://")){
             String str=url.substring(url.indexOf("drawable://")+11);
                mImageLoader.displayDrawableResource(Integer.parseInt(str), getAttrTypedValue(R.attr.defaultBannerDrawable).resourceId, holder.imageView);
            }
        }else{
            // Anything else loads as a URL. The progress bar shows on start and hides on success or
            // failure.
            mImageLoader.displayUrlWithPlaceholderAndListener(url, getAttrTypedValue(R.attr.defaultBannerDrawable).resourceId, holder.imageView, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadStart() {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadSuccess(Drawable d) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imageView.invalidate();
                }
            });
        }
        // Both click handlers capture the position passed in here, so they report the index the
        // page was created for.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(position);
                }
            }
        });
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectClick(position);
                }
            }
        });
        // The returned view is the object the pager later passes to setPrimaryItem and
        // destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("destroyItem");
        super.destroyItem(container,position,object);
    }

    public void setListener(ImagePageListener listener) {
        this.listener = listener;
    }

    /**
     * onSelectClick fires from the select icon and onImageClick from the image itself, each with
     * the page position.
     */
    public interface ImagePageListener {
        void onSelectClick(int position);

        void onImageClick(int position);
    }

    static class ImagePageViewHolder{
        ProgressBar progressBar;
        TouchImageView imageView;
        ImageView selectView;
        ImageView badgeView;
    }
}
