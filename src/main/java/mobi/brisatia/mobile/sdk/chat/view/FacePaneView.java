/*
 * Face panel: it inflates a layout holding a ViewPager and a circle indicator, and once a face map
 * is supplied it builds one grid page per PAGE_SIZE faces. Each grid shows its slice of the map's
 * values plus a trailing delete cell. A tap on the delete cell calls onDelete, and a tap on a face
 * cell calls onSelect with a span built from that face's index in the map. setFaceStore must run
 * before any page exists, while the listener may be set at any time because it is read only when a
 * cell is tapped.
 */
package mobi.brisatia.mobile.sdk.chat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.brisatia.mobile.sdk.chat.FaceStore;
import mobi.brisatia.mobile.sdk.im.R;

/**
 * 表情面板
 */
public class FacePaneView extends LinearLayout {

    /**
     * Faces per grid page; grid position PAGE_SIZE, the 21st cell, is the delete key.
     */
    private static final int PAGE_SIZE = 20;

    private ViewPager mFaceViewPager;
    private FacePageAdapter mFacePageAdapter;
    private CirclePageIndicator mFaceIndicator;

    private OnFaceStoreListener mOnFaceStoreListener;

    private Map<String, Integer> mFaceMap;

    private View mRoot;

    /**
     * Page last selected by the user, updated from the indicator's page-change callback; 0 until
     * then.
     */
    private int mCurrentPage;
    private int mTotalPage;

    /**
     * Set once the pages are built, so later setFaceStore calls reuse the existing adapter instead
     * of building new grids.
     */
    private boolean mIsInit;

    public FacePaneView(Context context) {
        super(context);
        initView();
    }

    public FacePaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FacePaneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FacePaneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflated without a parent, then added as this layout's child.
        mRoot = View.inflate(getContext(), R.layout.im_face_pane, null);
        mFaceViewPager = (ViewPager) mRoot.findViewById(R.id.face_viewPager);
        mFaceIndicator = (CirclePageIndicator) mRoot.findViewById(R.id.face_indicator);
        addView(mRoot);
    }

    public void setFaceStore(Map<String, Integer> faceMap) {
        this.mFaceMap = faceMap;
        // Rounds up so a partial last page still gets a grid, e.g. 85 faces give ceil(4.25) = 5
        // pages; an empty map gives 0.
        mTotalPage = (int) Math.ceil(mFaceMap.size() * 1.0F / PAGE_SIZE);
        if (!mIsInit) {
            initFaceStore();
        }
        mFacePageAdapter.notifyDataSetChanged();
    }

    private void initFaceStore() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < mTotalPage; i++) {
            views.add(getGridView(i));
        }
        mFacePageAdapter = new FacePageAdapter(views);
        mFaceViewPager.setAdapter(mFacePageAdapter);
        mFaceViewPager.setCurrentItem(mCurrentPage);
        // The indicator is bound after the adapter is set so that it can read the page count, and
        // the page listener is registered on the indicator rather than on the pager.
        mFaceIndicator.setViewPager(mFaceViewPager);
        mFaceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                mCurrentPage = position;
                NBSEventTraceEngine.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mIsInit = true;
    }

    private GridView getGridView(final int index) {
        GridView gridView = new GridView(getContext());

        // Seven columns, so the 21 cells (20 faces plus delete) fill three rows.
        gridView.setNumColumns(7);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setCacheColorHint(0);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setGravity(Gravity.CENTER);

        // Each grid gets all the values plus its own page index and picks its slice itself, so the
        // cell order there must match the index math in the click handler below.
        FaceViewAdapter gridAdapter = new FaceViewAdapter(getContext(), mFaceMap.values(), index, PAGE_SIZE);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (position == PAGE_SIZE) { // 删除键的位置
                    if (null != mOnFaceStoreListener) {
                        mOnFaceStoreListener.onDelete();
                    }
                } else {
                    // Maps a cell back to its position in the whole map, e.g. page 2, cell 3 gives
                    // 3 + 2 * 20 = 43; blank cells on the last page give an index past the end and
                    // are ignored.
                    int faceIndex = position + index * PAGE_SIZE;
                    if (null != mOnFaceStoreListener && faceIndex < mFaceMap.size()) {
                        mOnFaceStoreListener.onSelect(FaceStore.getSpannableString(getContext(), mFaceMap, faceIndex));
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        return gridView;
    }

    public void setOnFaceStoreListener(OnFaceStoreListener paramOnFaceEncodeListener) {
        mOnFaceStoreListener = paramOnFaceEncodeListener;
    }

    public interface OnFaceStoreListener {
        void onDelete();

        void onSelect(SpannableString spannableString);
    }
}
