/*
 * Feeds share platforms from a SparseArray into the share dialog's grid, one cell per entry,
 * showing each platform's label and icon. Views are recycled through a ViewHolder kept in each
 * cell's tag. The bottom-sheet flag from setAlignBottom decides whether newly inflated cells are
 * resized to squares.
 */
package mobi.brisatia.mobile.sdk.shared;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.shareboard.SnsPlatform;

public class PlatformAdapter extends BaseAdapter {
	private SparseArray<SnsPlatform> list;
	private boolean alignBottom;
	public PlatformAdapter( SparseArray<SnsPlatform> list) {
		this.list=list;
	}

	/**
	 * Sizes a cell as a square one third of the screen width, so 1080 pixels gives 360 x 360 and
	 * three cells fill a row.
	 */
	private void  setLayoutParams(Context context,View convertView){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT);
		params.width=dm.widthPixels/3;
		params.height=dm.widthPixels/3;
		convertView.setLayoutParams(params);
	}
	public void setAlignBottom(boolean alignBottom) {
		this.alignBottom=alignBottom;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public SnsPlatform getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = ViewGroup.inflate(parent.getContext(), R.layout.custom_share_pane_item, null);
			holder = new ViewHolder();
			holder.layout=convertView.findViewById(R.id.custom_share_pane_layout);
			holder.image=(ImageView)convertView.findViewById(R.id.custom_share_pane_image);
			holder.text=(TextView)convertView.findViewById(R.id.custom_share_pane_name);
			// Sizing happens only when a cell is inflated, so setAlignBottom must be called before
			// the grid builds its first views. Recycled cells keep the size they were given.
			if(alignBottom){
				setLayoutParams(parent.getContext(), holder.layout);
			}
			convertView.setTag(holder);
		}
		SnsPlatform platform = getItem(position);
		// Copy-link and browser entries use this module's own text and icon. Every other platform
		// looks up its string and drawable by the names in mShowWord and mIcon, searched in the
		// app's package.
		if (platform.mKeyword.equals("copyurl")) {
			holder.text.setText(parent.getContext().getString(R.string.link_text));
			holder.image.setImageResource(R.drawable.umeng_socialize_link);
		} else if (platform.mKeyword.equals("browser")) {
			holder.text.setText(parent.getContext().getString(R.string.browser_text));
			holder.image.setImageResource(R.drawable.umeng_socialize_browser);
		} else {
			holder.text.setText(parent.getContext().getResources().getIdentifier(platform.mShowWord, "string", parent.getContext().getPackageName()));
			holder.image.setImageResource(parent.getContext().getResources().getIdentifier(platform.mIcon, "drawable", parent.getContext().getPackageName()));
		}
		return convertView;
	}
	static class ViewHolder{
		android.view.View layout;
		ImageView image;
		TextView text;
	}

}
