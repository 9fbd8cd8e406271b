/*
 * Shows image URLs as a grid of square thumbnails, each with a selection icon that is visible only
 * while select mode is on. Taps on the image and on the icon go to an OnImageActionListener with
 * the row's position. The adapter never changes selection itself; it only reads getItemSelected on
 * each bind.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorneza.app.R;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.view.listview.BaseAdapter;

public class GalleryAdapter extends BaseAdapter<String> {

    static class GalleryViewHolder {
        ImageView image;
        ImageView selectedIcon;
    }

    public interface OnImageActionListener {
        void onItemClick(int position);
        void onItemSelect(int position);
    }


    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One LayoutParams instance shared by every thumbnail, so sizing it in applyImageSize sizes
     * all images at once.
     */
    private FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private OnImageActionListener listener;

    /**
     * Read only in getView, so a change takes effect when rows are rebound.
     */
    private boolean selectMode;

    public GalleryAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    public void applyImageSize(ImageView image) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each cell is a quarter of the screen width minus one density unit. For a 1080-pixel-wide
        // screen at density 3 that is 270 - 3 = 267 pixels, and the height uses the same formula
        // so cells are square.
        float width = 1.0f * dm.widthPixels / 4 - dm.density * 1.0f;
        float height = 1.0f * dm.widthPixels / 4 - dm.density * 1.0f;
        imageParams.width = (int) width;
        imageParams.height = (int) height;
        image.setLayoutParams(imageParams);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String url = getItem(position);

        GalleryViewHolder holder;
        if (convertView != null) {
            holder = (GalleryViewHolder) convertView.getTag();
        } else {
            convertView = getInflater().inflate(R.layout.gallery_item_image, parent, false);
            holder = new GalleryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.gallery_item_image);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.gallery_item_image_selected);
            applyImageSize(holder.image);
            convertView.setTag(holder);
        }
        holder.selectedIcon.setVisibility(View.VISIBLE);
        holder.selectedIcon.setSelected(getItemSelected(position));

        // Outside select mode the icon's selected flag is still updated before it is hidden, so it
        // is already correct when select mode is switched back on.
        if (selectMode) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setSelected(getItemSelected(position));
        } else {
            if (getItemSelected(position)) {
                holder.selectedIcon.setSelected(true);
            } else {
                holder.selectedIcon.setSelected(false);
            }
            holder.selectedIcon.setVisibility(View.GONE);
        }

        imageLoader.displayUrlWithPlaceholder(url, R.drawable.ic_default, holder.image);
        holder.image.setLayoutParams(imageParams);

        // Listeners are recreated on each bind so a recycled view reports its current position
        // rather than the one it was first created for.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemClick(position);
            }
        });

        holder.selectedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemSelect(position);
            }
        });
        return convertView;
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }
}
