/*
 * Runs the About screen: it shows version, build and channel details, opens the introduction and
 * disclaimer pages, and drives the in-app upgrade flow. Lifecycle order matters: onCreate obtains
 * the upgrade service and the request helper, onViewCreated binds the views, and onActivityCreated
 * fills them and starts a background upgrade check that sets the update dot. Tapping the upgrade
 * row repeats that request and builds a dialog from the response. For notice type "1" it also
 * opens a reusable progress dialog driven by UpgradeService callbacks. The downloaded file path is
 * kept in a field so the install button can later launch the installer.
 */
package com.lorneza.app.fragment.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.Upgrade;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.ClickTextView;
import com.lorneza.app.view.CommonAlertDialog;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;
import java.util.Locale;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.upgrade.OnUpgradeListener;
import mobi.brisatia.mobile.service.upgrade.UpgradeService;
import mobi.brisatia.mobile.utils.AppUtils;
import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * Every network request goes through one RxApiRequest, so onDestroyView can cancel all of them at
 * once.
 */
public class AboutFragment extends BaseContentFragment {

    private ClickTextView versionView;
    private TextView buildText;
    private TextView devicesText;

    private UpgradeService upgradeService;
    /**
     * Set only by the download finish callback; while it is null or empty, the install button
     * restarts the download instead of installing.
     */
    private String downloadedApkPath;
    private RxApiRequest apiRequest;

    private TextView versionNumberText;
    private View updateDotView;

    /**
     * Created lazily on the first forced download and then reused, so later calls only rebind its
     * listeners and show it again.
     */
    private CommonBigAlertDialog upgradeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeService = (UpgradeService) getAppService("UpgradeService");
        apiRequest=new RxApiRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    /**
     * initViews and initData run here, after onViewCreated, because they use the fields that
     * findViews assigns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void findViews(View view) {
        buildText = (TextView) findViewById(R.id.text_about_us_build);
        devicesText = (TextView) findViewById(R.id.text_about_us_devices);

        // BUILD_INFO must contain a comma: the part before the first comma is shown as the
        // revision, and the part after it is the build time.
        final String buildinfo = DeviceInfo.getAppStringMetaData(getContext(), "BUILD_INFO");
        String vcs = buildinfo.split(",")[0];
        // The build time must be at least ten characters long or substring throws; only those
        // first ten characters are converted for this line, while the build-info dialog uses the
        // full value.
        String buildTime = buildinfo.split(",")[1].substring(0, 10);
        String timestamp = TimeUtils.convert8Bit(buildTime);
        // This line takes its channel from CHANNEL_ID metadata, while the build-info dialog reads
        // UMENG_CHANNEL.
        buildText.setText(String.format(getString(R.string.common_app_build), DeviceInfo.getAppVersionCode(getContext()), vcs, timestamp, DeviceInfo.getAppMetaData(getActivity(), "CHANNEL_ID")));

        versionView = (ClickTextView) view.findViewById(R.id.text_about_us_version);
        versionNumberText = (TextView) view.findViewById(R.id.text_about_us_version_number);
        updateDotView = view.findViewById(R.id.view_about_us_update_dot);

        // The device id line appears only in dev mode; other builds hide it with GONE, so it takes
        // no layout space.
        if (app.isDevMode()) {
            devicesText.setText(String.format(getString(R.string.common_app_devices), DeviceInfo.getDeviceId(getContext())));
            devicesText.setVisibility(View.VISIBLE);
        } else {
            devicesText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_about);
        // Set before the click listener below is attached, which builds the build-info dialog from
        // the version text.
        versionView.setClickTimes(2);
        versionView.setText(String.format(getString(R.string.common_app_version), DeviceInfo.getAppVersion(getActivity())));
        versionNumberText.setText(DeviceInfo.getAppVersion(getActivity()));
        // Both web links go through openWebPage and then record an about_us analytics event
        // labelled with the same string used as the page title.
        findViewById(R.id.text_about_us_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(getString(R.string.about_desc), UrlConfig.getMobileUrl("fdzq/Account/introduction.html"));
                AnalyticsProvider.getInstance().track2("about_us", EventConstants.aboutUs(getString(R.string.about_desc)));
            }
        });

        findViewById(R.id.linear_about_us_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpgrade();
            }
        });

        findViewById(R.id.text_about_us_disclaimers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(getString(R.string.about_disclaimers), UrlConfig.getMobileUrl("fdzq/Account/disclaimer.html"));
                AnalyticsProvider.getInstance().track2("about_us", EventConstants.aboutUs(getString(R.string.about_disclaimers)));
            }
        });
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuildInfoDialog();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        checkUpdateDot();
    }

    /**
     * Collects runtime diagnostics into a CommonAlertDialog: traffic counts for this app's uid,
     * version, channel, CPU ABI and the raw build metadata.
     */
    private void showBuildInfoDialog() {
        int uid = getContext().getApplicationInfo().uid;
        // TrafficStats reports bytes, so dividing by 1024 * 1024 gives MiB; for example, 3,145,728
        // received bytes become 3.0 and print as "3.0MB".
        float unit = 1024 * 1024f;
        float rx = TrafficStats.getUidRxBytes(uid) * 1f / unit;
        float tx = TrafficStats.getUidTxBytes(uid) * 1f / unit;
        final String buildinfo = DeviceInfo.getAppStringMetaData(getContext(), "BUILD_INFO");
        String vcs = buildinfo.split(",")[0];
        String buildTime = buildinfo.split(",")[1];
        StringBuilder stringBuilder = new StringBuilder();
        // The lines mix positional placeholders, which String.format fills below, with values
        // concatenated directly into the pattern: the revision, build time and ABI.
        stringBuilder.append("[mode   ] : %1$s \n")
                .append("[version] : %2$s \n")
                .append("[build  ] : %3$s \n")
                .append("[db ver ] : %4$s \n")
                .append("[channel] : %5$s \n")
                .append("[vcs r  ] : " + vcs + "\n")
                .append("[time   ] : " + buildTime + "\n")
                .append("[rx     ] : %6$s \n")
                .append("[tx     ] : %7$s \n")
                .append("[total  ] : %8$s \n")
                .append("[abi  ] : " + DeviceInfo.getCPUABI() + "\n")
                .append("[quote  ] : release\n");

        // Arguments map by position: %1$s is the literal mode, %2$s the version code, %3$s the
        // version name, %4$s the integer 13 printed through %s, %5$s the UMENG_CHANNEL value, and
        // %6$s to %8$s the received, sent and summed traffic rounded to one decimal.
        String content = String.format(stringBuilder.toString(),
                "release",
                String.valueOf(DeviceInfo.getAppVersionCode(getContext())),
                DeviceInfo.getAppVersion(getContext()),
                13,
                DeviceInfo.getAppMetaData(getContext(), "UMENG_CHANNEL"),
                String.format(Locale.CHINA, "%.1f", rx) + "MB",
                String.format(Locale.CHINA, "%.1f", tx) + "MB",
                String.format(Locale.CHINA, "%.1f", rx + tx) + "MB");
        final CommonAlertDialog dialog = CommonAlertDialog.creatDialog(getContext());
        dialog.setTitle(R.string.dialog_tips_title);
        dialog.setMessage(content);
        dialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Outside taps and back presses are both disabled, so the confirm button's dismiss is the
        // only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

    }

    /**
     * DynamicActivity receives the fragment class name under "class" and an argument bundle under
     * "args"; the web_url and web_title keys go inside that bundle.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(getContext(), DynamicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        intent.putExtra("class", WebFragment.class.getName());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Sends the upgrade request with the current account token; the loader below shows a loading
     * dialog while it runs and passes the response to showUpgradeDialog.
     */
    protected void checkUpgrade() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .upgrade(AccountManager.getInstance(getContext()).getToken()), true, new OnDataLoader<Upgrade>(){
            // Assigned only in onStart, so the dismiss calls in the success and failure callbacks
            // rely on onStart having run first.
            CommonLoadingDialog loadingDialog;
            @Override
            public void onSuccess(Upgrade result) {
                handleUpgrade((Upgrade) result);
            }

            @Override
            public void onStart() {
                Log.d("upgrade onStart");
                loadingDialog = CommonLoadingDialog.show(getContext());
            }
            // isEnable() is checked before any UI work, so a response that arrives after the
            // fragment is no longer enabled is dropped; an exception from dismissing or building
            // the dialog is logged rather than thrown.
            public void handleUpgrade(final Upgrade upgrade) {
                    if (isEnable()){
                        try {
                            loadingDialog.dismiss();
                            Log.e("upgrade=" + upgrade);
                            showUpgradeDialog(upgrade);
                        } catch (Exception e) {
                            Log.d(TAG,"Exception",e);
                        }
                    }
            }
            @Override
            public void onFailure(String code, String error) {
                // On failure the loading dialog is closed and the server's error text is shown as
                // a toast, again only while the fragment is enabled.
                Log.d(TAG, "upgrade onFailure code:" + code +","+error);
                if (isEnable()){
                    loadingDialog.dismiss();
                    showToast(error);
                }
            }
        });
    }

    /**
     * Builds the dialog from the response's title and content and picks its buttons by notice
     * type; in both branches outside taps and back are disabled, so the dialog closes only through
     * its buttons.
     */
    private void showUpgradeDialog(final Upgrade upgrade) {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setTitle(upgrade.getTitle());
        dialog.setMessage(upgrade.getContent());
        // Notice type "1" offers only the upgrade button, which calls upgrade with both flags
        // false and then opens the progress dialog; any other value, including null, takes the
        // else branch.
        if ("1".equals(upgrade.getNotice_type())) {
            dialog.setRightButtonInfo(getString(R.string.dialog_upgrade_now), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeService.upgrade("FDZQ", upgrade.getDownload_url(), false, false);
                    showDownloadProgress(upgrade);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            // In this branch upgrade is called with both flags true and no progress dialog opens;
            // a cancel button with an empty handler is added alongside.
            dialog.setRightButtonInfo(getString(R.string.dialog_upgrade_now), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeService.upgrade("FDZQ", upgrade.getDownload_url(), true, true);
                }
            });
            dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * Does nothing unless the fragment is enabled; otherwise it prepares the shared progress
     * dialog, rebinds its install button and upgrade listener, and shows it.
     */
    private void showDownloadProgress(final Upgrade upgrade) {
        if (isEnable()) {
            if (upgradeDialog == null) {
                upgradeDialog = CommonBigAlertDialog.creatDialog(getContext()).setContentView(R.layout.dialog_circular_progressbar);
                upgradeDialog.setCanceledOnTouchOutside(false);
                upgradeDialog.setCancelable(false);
                // The install button starts disabled and is enabled only by the finish or failure
                // callback.
                upgradeDialog.setRightButtonEnable(getString(R.string.dialog_upgrade_install), false);
            }
            final TextView textView = (TextView) upgradeDialog.findViewById(R.id.text_progress);
            final DonutProgress donutProgress = (DonutProgress) upgradeDialog.findViewById(R.id.donut_progress);
            final ImageView statusView = (ImageView) upgradeDialog.findViewById(R.id.image_download_status);
            // The same button installs after a successful download and retries after a failed one,
            // chosen by whether downloadedApkPath is set.
            upgradeDialog.setRightButtonInfo(getString(R.string.dialog_upgrade_install), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(downloadedApkPath)) {// 进度执行完毕
                        // From Android N onward, file URIs cannot be passed to other apps, so the
                        // APK is wrapped in a FileProvider content URI. Its authority is the
                        // package name plus ".fileprovider", which must match the app's declared
                        // provider.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
                        {
                            String packageName = ContextUtil.getPackageName() + ".fileprovider";
                            Uri uri= FileProvider.getUriForFile(getContext(), packageName, new File(downloadedApkPath));
                            AppUtils.install(getContext(),uri);
                        }else{
                            AppUtils.install(getContext(), downloadedApkPath);
                        }

                    } else {//出错或关闭了弹窗等
                        // Brings back the progress ring, disables the button again and restarts
                        // the same download with both flags false.
                        statusView.setVisibility(View.GONE);
                        donutProgress.setVisibility(View.VISIBLE);
                        upgradeDialog.setRightButtonEnable(getString(R.string.dialog_upgrade_install), false);
                        upgradeService.upgrade("FDZQ", upgrade.getDownload_url(), false, false);
                    }
                }
            }, false);
            // The listener is registered under the "FDZQ" key, the same key passed to every
            // upgrade call in this class.
            upgradeService.setOnUpgradeListener("FDZQ", new OnUpgradeListener() {
                @Override
                public void progress(int total, int p) {
                    donutProgress.setProgress(p);
                }

                // Because the path is stored here, the next click on the now-enabled install
                // button takes the install branch.
                @Override
                public void onFinish(String path) {
                    downloadedApkPath = path;
                    donutProgress.setVisibility(View.GONE);
                    donutProgress.setProgress(0);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.mipmap.ic_download_succuss);
                    textView.setText(getString(R.string.dialog_upgrade_download_success));
                    upgradeDialog.setRightButtonEnable(getString(R.string.dialog_upgrade_install), true);
                }

                // The button is re-enabled with the try-again label; after a failed first download
                // downloadedApkPath is still empty, so clicking it takes the restart branch.
                @Override
                public void onFailure(String message) {
                    donutProgress.setVisibility(View.GONE);
                    donutProgress.setProgress(0);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.mipmap.ic_download_fail);
                    textView.setText(getString(R.string.dialog_upgrade_download_fail));
                    upgradeDialog.setRightButtonEnable(getString(R.string.account_close_dialog_try_again), true);
                }

                @Override
                public void upgrade(boolean forceUpgrade) {

                }
            });
            upgradeDialog.show();
        }
    }

    /**
     * Subscriptions are cancelled before super, so pending upgrade responses are not delivered to
     * callbacks once the view is gone.
     */
    @Override
    public void onDestroyView() {
        if(apiRequest!=null){
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    // A successful upgrade response marks the update dot as visible
    private void checkUpdateDot() {
        // Sends the same request as checkUpgrade but shows no loading dialog; onStart is empty
        // here.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .upgrade(AccountManager.getInstance(getContext()).getToken()), true, new OnDataLoader<Upgrade>(){
            @Override
            public void onSuccess(Upgrade result) {
                showUpdateDot((Upgrade) result);
            }

            @Override
            public void onStart() {
            }
            // Guarded by isEnable and a try block, so a late response only updates the dot while
            // the fragment is enabled, and an exception is logged.
            public void showUpdateDot(final Upgrade upgrade) {
                if (isEnable()){
                    try {
                        updateDotView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.d(TAG,"Exception",e);
                    }
                }
            }
            // A failed check hides the dot, but only while the fragment is still enabled.
            @Override
            public void onFailure(String code, String error) {
                if (isEnable()){
                    updateDotView.setVisibility(View.GONE);
                }
            }
        });
    }

}
