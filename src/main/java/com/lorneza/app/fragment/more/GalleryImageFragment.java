/*
 * Shows a swipeable full-screen pager of images passed in as path strings and, when opened in
 * select mode, lets the user pick up to maxSelectNum of them. onCreate reads the arguments,
 * onViewCreated binds the views, and onActivityCreated builds the ImagePagerAdapter, so initViews
 * depends on both earlier steps. The adapter owns the selection set. The page-change listener
 * keeps position current, so the toolbar's select indicator and its click handler act on the
 * visible page. The menu action with id 1 returns the chosen paths to the calling activity as its
 * result and closes it.
 */
package com.lorneza.app.fragment.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorneza.app.R;
import com.lorneza.app.fragment.adapter.ImagePagerAdapter;
import com.lorneza.app.model.open.ImageSelect;
import com.lorneza.app.view.touchgallery.BasePagerAdapter;
import com.lorneza.app.view.touchgallery.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

@SuppressLint("ResourceAsColor")
public class GalleryImageFragment extends BaseContentFragment {
    private ImagePagerAdapter adapter;
    /**
     * Images shown by the pager, built from the "images" argument; stays null if the fragment
     * received no arguments.
     */
    private ArrayList<ImageSelect> images;
    private View toolsBar;
    /**
     * Index of the page on screen; starts at the "position" argument and is updated on every page
     * change, so clicks on selectImage target the visible image.
     */
    private int position = 0;
    private GalleryViewPager viewPager;
    /**
     * True when opened in select mode; without it the toolbar is never shown and the select
     * indicator is not updated on page changes.
     */
    private boolean selected;
    /**
     * Upper bound on selected images, 8 unless the "maxSelectNum" argument overrides it.
     */
    private int maxSelectNum = 8;
    /**
     * String resource used as the label of the menu action; a value of zero or below suppresses
     * that action in onMenuActionCreated.
     */
    private int actionId;
    private ImageView selectImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field read here keeps its declared default if the fragment was created without
        // arguments.
        if (getArguments() != null) {
            this.maxSelectNum = getArguments().getInt("maxSelectNum", 8);
            this.position = getArguments().getInt("position", 0);
            this.selected = getArguments().getBoolean("isSelected", false);
            this.actionId = getArguments().getInt("actionId", R.string.action_menu_done);
            this.images = ImageSelect.listOf(getArguments().getStringArrayList("images"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_gallery_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    protected void findViews(View parent) {
        this.viewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager);
        this.toolsBar = findViewById(R.id.gallery_toolsbar);
        this.selectImage = (ImageView) findViewById(R.id.layout_image_select);
    }

    @Override
    @SuppressLint({"StringFormatMatches"})
    protected void initViews(Bundle savedInstanceState) {
        // Preselected paths from the "select" argument are loaded into the adapter before select
        // mode is set, so the initial title count already includes them.
        ArrayList<String> list = getArguments().getStringArrayList("select");
        this.adapter = new ImagePagerAdapter(getContext(), this.images);
        this.adapter.addSelectedItems(ImageSelect.listOf(list));
        this.adapter.setSelectMode(this.selected);
        // In select mode the title shows the count against the limit and the toolbar is made
        // visible (0 is View.VISIBLE); otherwise the title is cleared.
        if (this.selected) {
            showSelectedCount(this.adapter.getSelectedItems().size());
            this.toolsBar.setVisibility(0);
        } else {
            setTitle("");
        }
        this.adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                Log.d("onItemChange");
                // Recording the page here is what lets the selectImage click handler toggle the
                // image the user is looking at.
                GalleryImageFragment.this.position = currentPosition;
                if (GalleryImageFragment.this.selected) {
                    GalleryImageFragment.this.selectImage.setSelected(GalleryImageFragment.this.adapter.isSelected(currentPosition));
                }
            }
        });
        this.adapter.setListener(new ImagePagerAdapter.ImagePageListener() {
            @Override
            public void onSelectClick(int position) {
                Log.d("onClickSelect " + position);
                // The limit only blocks adding: with maxSelectNum 8 and 8 items chosen, tapping an
                // unchosen image shows the count toast and changes nothing, while tapping a chosen
                // one still removes it, leaving 7.
                if (GalleryImageFragment.this.adapter.getSelectedItems().size() >= GalleryImageFragment.this.maxSelectNum && !GalleryImageFragment.this.adapter.isSelected(position)) {
                    GalleryImageFragment.this.showToast(String.format("已选择%1$s/%2$s", Integer.valueOf(GalleryImageFragment.this.adapter.getSelectedItems().size()), Integer.valueOf(GalleryImageFragment.this.maxSelectNum)));
                    return;
                }
                GalleryImageFragment.this.adapter.toggleSelection(position);
                GalleryImageFragment.this.showSelectedCount(GalleryImageFragment.this.adapter.getSelectedItems().size());
                GalleryImageFragment.this.selectImage.setSelected(GalleryImageFragment.this.adapter.isSelected(position));
                // Redraws the pages so each page's own selection marker matches the adapter state.
                GalleryImageFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onImageClick(int position) {
                // In select mode, tapping an image toggles the toolbar, but only while the adapter
                // is also in select mode: it is shown when hidden and hidden (8 is View.GONE) when
                // visible.
                if (GalleryImageFragment.this.selected) {
                    if (GalleryImageFragment.this.toolsBar.getVisibility() != 0) {
                        if (GalleryImageFragment.this.adapter.isSelectMode()) {
                            GalleryImageFragment.this.toolsBar.setVisibility(0);
                            return;
                        }
                        return;
                    }
                    if (GalleryImageFragment.this.adapter.isSelectMode()) {
                        GalleryImageFragment.this.toolsBar.setVisibility(8);
                    }
                }
            }
        });
        this.selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GalleryImageFragment.this.adapter.isSelectMode()) {
                    // Same limit rule as onSelectClick, applied to the page recorded by
                    // onItemChange.
                    if (GalleryImageFragment.this.adapter.getSelectedItems().size() >= GalleryImageFragment.this.maxSelectNum && !GalleryImageFragment.this.adapter.isSelected(GalleryImageFragment.this.position)) {
                        GalleryImageFragment.this.showToast(String.format(Locale.CHINA, "已选择%1$d/%2$d", Integer.valueOf(GalleryImageFragment.this.adapter.getSelectedItems().size()), Integer.valueOf(GalleryImageFragment.this.maxSelectNum)));
                    } else {
                        GalleryImageFragment.this.adapter.toggleSelection(GalleryImageFragment.this.position);
                        GalleryImageFragment.this.showSelectedCount(GalleryImageFragment.this.adapter.getSelectedItems().size());
                        GalleryImageFragment.this.adapter.notifyDataSetChanged();
                    }
                    // Runs after both branches, so the indicator matches the adapter even when the
                    // limit blocked the change.
                    GalleryImageFragment.this.selectImage.setSelected(GalleryImageFragment.this.adapter.isSelected(GalleryImageFragment.this.position));
                }
            }
        });
        // The adapter is attached only after all its listeners are set; the pager then jumps to
        // the starting page from the arguments.
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(this.position);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // The item id 1 added here is the id onMenuActionSelected matches to return the selection.
        if (this.actionId > 0) {
            menu.addMenu(1, this.actionId, -1, 1);
        }
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem actionMenu) {
        Log.d("onMenuActionSelected ");
        switch (actionMenu.getId()) {
            case 1:
                // Finishes the activity with the adapter's current selection; the superclass still
                // receives the event afterwards.
                finishWithResult(this.adapter.getSelectedItems());
                break;
        }
        return super.onMenuActionSelected(actionMenu);
    }

    /**
     * The title shows the count over maxSelectNum, for example 3 over 8 when three images are
     * chosen with the default limit.
     */
    private void showSelectedCount(int count) {
        setTitle(String.format(Locale.CHINA, "已选择%1$d/%2$d", Integer.valueOf(count), Integer.valueOf(this.maxSelectNum)));
    }

    /**
     * Converts the selections back to path strings and returns them under
     * "DATA_GALLERY_MULTIPLE_PICK" with result code -1 (Activity.RESULT_OK) before finishing the
     * activity.
     */
    protected void finishWithResult(List<ImageSelect> list) {
        ArrayList<String> select = ImageSelect.toList(list);
        Intent mIntent = new Intent().putStringArrayListExtra("DATA_GALLERY_MULTIPLE_PICK", select);
        getActivity().setResult(-1, mIntent);
        getActivity().finish();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
