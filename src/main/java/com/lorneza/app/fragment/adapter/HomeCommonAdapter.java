/*
 * Binds home-screen operation entries into RecyclerView rows that show a title, an optional Hot or
 * New badge and a click action. replaceItems swaps the whole list and refreshes it. Rows are
 * always created by createHolder, which is why onBindViewHolder can cast every holder to
 * CommonViewHolder. The viewType argument is ignored, so all rows share one layout.
 */
package com.lorneza.app.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.home.HomeInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeCommonAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; replaceItems copies entries into it rather than keeping the caller's
     * list.
     */
    private List<HomeInfo.OperationPosition.Operation> items;
    private OnItemClickListener listener;

    public HomeCommonAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void replaceItems(List<HomeInfo.OperationPosition.Operation> list) {
        items.clear();
        items.addAll(list);
        // notifyDataSetChanged rebinds all rows, since no per-item change is reported.
        notifyDataSetChanged();
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_common, parent, false);
        return new CommonViewHolder(view);
    }

    public void bindHolder(CommonViewHolder holder, int position) {
        final HomeInfo.OperationPosition.Operation operation = items.get(position);

        holder.title.setText(operation.getTitle());

        ImageLoader.getInstance().cancelRequest(operation.getLogo(), holder.icon);
        String label = operation.getLabel();
        // An empty or null label hides the badge with INVISIBLE, so it keeps its space in the row.
        // Hot and New pick their badge images, and any other text keeps whatever image the view
        // already has.
        holder.label.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
        if (TextUtils.equals(label, "Hot")) {
            holder.label.setImageResource(R.mipmap.ic_common_hot);
        } else if (TextUtils.equals(label, "New")) {
            holder.label.setImageResource(R.mipmap.ic_common_new);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when no listener is set or when the operation carries no data.
                if (listener != null && operation.getData() != null)
                    listener.onItemClick(operation);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CommonViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon, label;

        CommonViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text_title);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
            label = (ImageView) itemView.findViewById(R.id.image_label);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(HomeInfo.OperationPosition.Operation operation);
    }
}
