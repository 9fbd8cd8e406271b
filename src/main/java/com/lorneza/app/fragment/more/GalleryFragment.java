/*
 * Lists the device's gallery photos in a grid and returns the user's choice to the host activity
 * as an activity result. onCreate takes single or multiple selection and the selection limit from
 * the arguments. initViews then wires the adapter, and initData loads the photo paths in the
 * background through RxTaskManager into that adapter. In single mode a tap returns the path at
 * once under DATA_GALLERY_PICK. In multiple mode taps toggle selection up to maxSelectNum, an item
 * click opens a preview screen whose result replaces the selection, and the done menu returns the
 * list under DATA_GALLERY_MULTIPLE_PICK, while the title tracks the selected count against the
 * limit.
 */
package com.lorneza.app.fragment.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.fragment.adapter.GalleryAdapter;
import com.lorneza.app.util.GalleryUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

@SuppressLint("StringFormatMatches")
public class GalleryFragment extends BaseContentFragment {
    /**
     * Request code that marks the preview result in onActivityResult.
     */
    public final static int REQUEST_CODE = 1;
    private static final String TAG = "GalleryActivity";
    private GridView gridView;
    private GalleryAdapter adapter;
    private RxTaskManager dataLoader;
    private boolean multiSelect = false;
    @SuppressWarnings("unchecked")
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Stays 1 in single mode; in multiple mode it is read from the arguments, with 8 as the
     * default.
     */
    private int maxSelectNum = 1;

    public GalleryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoader = new RxTaskManager();
        // With no arguments the fragment stays in single mode with a limit of one.
        if (getArguments() != null) {
            ArrayList<String> sels = getArguments().getStringArrayList("select");
            if (sels != null) {
                selectedImages.addAll(sels);
            }
            // Only this exact action string enables multiple selection; any other or missing
            // action gives single mode.
            if ("APP.ACTION_MULTIPLE_PICK".equals(getArguments().getString("action"))) {
                multiSelect = true;
                maxSelectNum = getArguments().getInt("maxSelectNum", 8);
            } else {
                multiSelect = false;
                maxSelectNum = 1;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before initData, because the loaded paths are handed to the adapter
        // that initViews creates; findViews has already set gridView in onViewCreated.
        initViews(savedInstanceState);
        initData(savedInstanceState);

    }

    @Override
    protected void findViews(View view) {
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("");
        adapter = new GalleryAdapter(getContext());
        adapter.setSelectMode(multiSelect);
        adapter.setSelectedMode(true);

        gridView.setAdapter(adapter);

        adapter.setListener(new GalleryAdapter.OnImageActionListener() {

            @Override
            public void onItemClick(int position) {
                String path = (String) adapter.getItem(position);
                // In multiple mode a tap opens the preview over the full list and the current
                // selection instead of picking.
                if (multiSelect) {
                    openPreview(position, (ArrayList<String>) adapter.getItems(), (ArrayList<String>) adapter.getSelected());
                } else {
                    returnSinglePick(path);
                }

            }

            @Override
            public void onItemSelect(int position) {
                Log.d("onClickSelect");
                final String path = (String) adapter.getItem(position);
                if (multiSelect) {
                    // A new item is refused once the limit is reached, but a selected item can
                    // always be toggled off; for example, with maxSelectNum 8 and 8 selected,
                    // tapping an unselected photo only shows the toast 已选择8/8, while tapping a
                    // selected one drops the count to 7.
                    if (adapter.getSelected().size() >= maxSelectNum &&
                            !adapter.getItemSelected(position)) {
                        showToast(String.format("已选择%1$s/%2$s", adapter.getSelected().size(), maxSelectNum));
                    } else {
                        adapter.invertSelected(position);
                        updateTitle(adapter.getSelected().size());
                    }
                    updateTitle(adapter.getSelected().size());
                } else {
                    returnSinglePick(path);
                }

            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadImages();
    }


    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // Adds the done action with id 1, which onMenuActionSelected matches.
        menu.addMenu(1, R.string.action_menu_done, -1, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {

        Log.d("onMenuActionSelected ");
        switch (item.getId()) {
            case 1:
                if (multiSelect) {
                    returnMultiplePicks();
                } else {
                    // Single mode returns from the menu only when exactly one photo is selected;
                    // with none selected it shows a prompt instead.
                    if (adapter.getSelected().size() == 1) {
                        returnSinglePick((String) adapter.getSelected().get(0));
                    } else {
                        showToast("请选择1张");
                    }
                }
                break;
        }
        return super.onMenuActionSelected(item);
    }


    /**
     * DynamicActivity is told by class name to host GalleryImageFragment with these arguments, and
     * its result comes back to onActivityResult under REQUEST_CODE.
     */
    private void openPreview(int position, ArrayList<String> images, ArrayList<String> select) {
        Intent intent = new Intent(getContext(), DynamicActivity.class);


        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putStringArrayList("images", images);
        args.putStringArrayList("select", select);
        args.putBoolean("isSelected", true);
        args.putInt("maxSelectNum", maxSelectNum);


        intent.putExtra("class", GalleryImageFragment.class.getName());
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //如果多选状态，只是修改选择中的图片。 预览多选状态，只是重新标记已选择处 图片
            final ArrayList<String> relays = data.getStringArrayListExtra("DATA_GALLERY_MULTIPLE_PICK");
            // Clearing before selecting makes the preview's list the whole selection, so photos
            // deselected in the preview are unmarked here too.
            selectedImages.clear();
            selectedImages.addAll(relays);
            adapter.clearSelect();
            adapter.selectAll((List<String>) relays);
            updateTitle(adapter.getSelected().size());
        }
    }

    protected void returnSinglePick(String pick) {
        Log.d(TAG, "DATA_GALLERY_PICK=" + pick);
        Intent intent = new Intent().putExtra("DATA_GALLERY_PICK", pick);
        // Both return paths set RESULT_OK and finish the host activity, so the picker closes as
        // soon as a result is chosen.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    protected void returnMultiplePicks() {
        ArrayList<String> picks = (ArrayList<String>) adapter.getSelected();
        Log.d(TAG, "DATA_GALLERY_MULTIPLE_PICK=" + picks);

        Intent intent = new Intent().putStringArrayListExtra("DATA_GALLERY_MULTIPLE_PICK", picks);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void updateTitle(int count) {
        // For example, a count of 3 with maxSelectNum 8 gives the title 已选择3/8.
        setTitle(String.format("已选择%1$s/%2$s", count, maxSelectNum));
    }

    protected void addImages(List<String> images) {
        // A null result from the loader leaves the grid unchanged.
        if (images != null) adapter.addAll(images);
    }

    private void loadImages() {
        dataLoader.executeLoader(new RxTaskManager.ResultLoader<List<String>>() {
            @Override
            public List<String> load(String key) {
                // Runs getGalleryPhotos with the host activity, and the result reaches the adapter
                // through accept.
                return GalleryUtils.getGalleryPhotos(getActivity());
            }

            @Override
            public void accept(List<String> files) {
                addImages(files);
            }
        });
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

}
