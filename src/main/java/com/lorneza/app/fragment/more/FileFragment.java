/*
 * Shows one chat file, named by the "file" argument, with its name, type icon and a button that
 * either downloads it into the configured download directory or opens the local copy. A session
 * boolean keyed by "file:" plus the md5 of that argument records a finished download. The starting
 * label and every click also require the local file to exist with a non-zero length, so a deleted
 * or empty copy is downloaded again. During a download the button shows progress and stays
 * unclickable until the download finishes or fails. Opening hands the file to another app through
 * a view intent.
 */
package com.lorneza.app.fragment.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import java.io.File;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.http.download.DownloadHttpClient;
import mobi.brisatia.mobile.http.download.DownloadResponseHandler;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.chat.ChatUtils;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.utils.FileUtils;
import mobi.brisatia.mobile.utils.StringUtils;
import mobi.brisatia.mobile.utils.UrlUtils;

public class FileFragment extends BaseContentFragment {
    private ImageView fileIconView;
    private TextView fileNameView;
    private DownloadHttpClient downloadClient;
    private AnimDownloadProgressButton downloadButton;
    /**
     * Holds the "file" argument, which serves as the download URL and as the source of the
     * displayed and local file names. It stays null when the fragment has no arguments.
     */
    private String filePath;
    private ConfigService configService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configService = (ConfigService) getAppService("ConfigService");
        // One download client per fragment, built with the "file" label and reused for every
        // click.
        downloadClient = DownloadHttpClient.build("file");
        if (getArguments() != null) {
            // Read once in onCreate; both initViews and the click handler use this value
            // afterwards.
            filePath = getArguments().getString("file");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here from getView() instead of in onViewCreated. findViews must still
        // run before initViews, which uses every bound view.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        fileNameView = view.findViewById(R.id.text_file);
        fileIconView = view.findViewById(R.id.icon_file);
        downloadButton = view.findViewById(R.id.button_file);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Log.i(TAG, "file=" + filePath + "\nfileName=" + ChatUtils.getFileName(filePath));
        setTitle(ChatUtils.getFileName(filePath));
        fileNameView.setText(ChatUtils.getFileNameClearPrefix(filePath));
        fileIconView.setImageDrawable(ChatUtils.getDrawableByFileType(getContext(), ChatUtils.getFileType(filePath)));
        // The key is "file:" followed by the md5 of the argument, so each distinct file keeps its
        // own flag in the session.
        if (getSession().getBoolean("file:" + StringUtils.md5(filePath), false)) {
            // The local copy lives in the download directory under the file name with its prefix
            // cleared, the same path the click handler builds.
            File file = new File(configService.getDownloadDir(), ChatUtils.getFileNameClearPrefix(filePath));
            if (file.exists() && file.length() > 0) {
                downloadButton.setCurrentText(getString(R.string.file_open));
            } else {
                downloadButton.setCurrentText(getString(R.string.file_download));
            }
        } else {
            downloadButton.setCurrentText(getString(R.string.file_download));
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click checks the session flag and whether the file is still on disk.
                File file = new File(configService.getDownloadDir(), ChatUtils.getFileNameClearPrefix(filePath));
                // Downloads when any one check fails and opens the file otherwise. For example, if
                // the flag is true but the file length is 0, the copy is deleted and fetched
                // again.
                if (!getSession().getBoolean("file:" + StringUtils.md5(filePath), false) || !file.exists() || file.length() <= 0) {
                    // Removes any stale or partial copy first, so the download writes to a fresh
                    // path.
                    FileUtils.delete(file.getAbsolutePath());
                    startDownload(filePath, file.getAbsolutePath());
                } else {
                    openFile(file);
                }
            }
        });

        // The left action-bar item closes the whole activity rather than just this fragment.
        // onDestroyView removes it again.
        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private void startDownload(String url, String filePath) {
        // Only a value that UrlUtils accepts as a URL starts a download. For any other value the
        // click changes nothing.
        if (UrlUtils.isUrl(url)) {
            // Kept unclickable while downloading, so a second tap cannot start another transfer to
            // the same local path.
            downloadButton.setClickable(false);
            downloadClient.send(TAG, url, new DownloadResponseHandler() {
                @Override
                public void onStop(long tag) {
                    super.onStop(tag);
                }

                @Override
                public void onWait() {
                    super.onWait();
                }

                @Override
                public void onStart(long tag, long totalSize) {
                    super.onStart(tag, totalSize);
                    if (isEnable()) {
                        downloadButton.setProgressText(getString(R.string.file_downloading), 0);
                    }
                }

                @Override
                public void onProgressUpdate(long tag, int count, int speed) {
                    super.onProgressUpdate(tag, count, speed);
                    if (isEnable()) {
                        // The count from each progress update is passed straight to the button as
                        // its progress value.
                        downloadButton.setProgressText(getString(R.string.file_downloading), count);
                    }
                }

                @Override
                public void onFinish(long tag) {
                    super.onFinish(tag);
                    if (isEnable()) {
                        downloadButton.setCurrentText(getString(R.string.file_open));
                        downloadButton.setClickable(true);
                        // Uses FileFragment.this.filePath because this method's filePath parameter
                        // is the local path and shadows the field. The key must be built from the
                        // argument, as in initViews. The flag is set only here, so an interrupted
                        // download still shows the download label next time.
                        getSession().saveBoolean("file:" + StringUtils.md5(FileFragment.this.filePath), true);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (isEnable()) {
                        showToast(content);
                        // Becomes clickable again after a failure so the user can retry.
                        downloadButton.setClickable(true);
                    }
                }
            }, 0, filePath);
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        Log.i(TAG, "getMIMEType=" + ChatUtils.getMIMEType(file));
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file), ChatUtils.getMIMEType(file));
        } else {
            intent.setDataAndType(Uri.fromFile(file), ChatUtils.getMIMEType(file));
        }
        // If no installed app handles the file's MIME type, the user sees a toast instead of the
        // app crashing.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startActivity", e);
            showToast(R.string.common_activity_not_found);
        }
    }

    @Override
    public void onDestroyView() {
        // The close item is cleared before super, so it does not stay on the shared action bar
        // after this screen goes away.
        getCustomActionBar().clearLeftMenu();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
