/*
 * Fills one grid page of the face panel. It copies the face drawable ids and, for page
 * currentPage, shows the ids from currentPage * pageSize onward, one per cell, followed by a
 * delete cell. Cells past the end of the list are shown empty, and views are recycled through a
 * holder stored in each view's tag.
 */
package mobi.brisatia.mobile.sdk.chat.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.brisatia.mobile.sdk.im.R;

/**
 * 自定义表情gridview适配器
 */
public class FaceViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    private List<Integer> faceList = new ArrayList<>();
    private int currentPage = 0;
    private int pageSize = 0;

    public FaceViewAdapter(Context context, Collection<Integer> faceList, int currentPage, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.context = context;
        this.faceList.clear();
        // Copied into a list so that indices follow the collection's iteration order, the same
        // order the panel uses when it maps a tap back to a face.
        this.faceList.addAll(faceList);
    }

    @Override
    public int getCount() {
        // One extra cell holds the delete key at position pageSize.
        return pageSize + 1;
    }

    @Override
    public Object getItem(int position) {
        int faceIndex = currentPage * pageSize + position;
        // Returns null for the delete cell and for blank cells past the last face.
        return position < pageSize && faceIndex < faceList.size() ? faceList.get(faceIndex) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.im_face_gridview_item, null, false);
            viewHolder.faceView = (ImageView) convertView.findViewById(R.id.face_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == pageSize) {
            // The delete key always takes the last cell, however many faces the page has.
            viewHolder.faceView.setImageResource(R.drawable.im_delete);
            viewHolder.faceView.setBackgroundDrawable(null);
        } else {
            int faceIndex = currentPage * pageSize + position;
            if (faceIndex < faceList.size()) {
                viewHolder.faceView.setImageResource(faceList.get(faceIndex));
            } else {
                // Clears any image that a recycled cell may still hold.
                viewHolder.faceView.setImageDrawable(null);
            }
        }
        return convertView;
    }

    private void calcFaceViewLayout(ImageView view) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Splits the screen width, less 136 dp, into seven equal squares, e.g. 1080 px at density
        // 3 gives (1080 - 408) / 7 = 96 px; the view's layout params must be RelativeLayout ones
        // or the cast fails.
        lp.width = ((int) (dm.widthPixels - 136 * dm.density)) / 7;
        lp.height = lp.width;
        view.setLayoutParams(lp);
    }

    public static class ViewHolder {
        ImageView faceView;
    }
}
