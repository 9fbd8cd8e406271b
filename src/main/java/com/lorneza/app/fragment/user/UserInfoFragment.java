/*
 * Shows the signed-in user's nickname and avatar, and lets the user replace the avatar with a
 * camera shot or a picture from an in-app gallery picker. Tapping the avatar row opens a two-item
 * chooser. The choice passes a runtime permission check and then starts an activity for a result.
 * A camera result is downsampled, rotated and saved again through RxTaskManager before upload,
 * while a gallery result is uploaded as returned. Upload is a chain of two calls: the file upload
 * returns an image id, and modifyUserInfo then attaches that id to the account. Only after that is
 * the shared loading dialog dismissed and the cached account updated.
 */
package com.lorneza.app.fragment.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.ActionAdapter2;
import com.lorneza.app.fragment.more.GalleryFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.Action;
import com.lorneza.app.model.UploadResult;
import com.lorneza.app.model.user.ChangeAvatar;
import com.lorneza.app.util.GalleryUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.FileUtils;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UserInfoFragment extends BaseContentFragment {
    public static final String MIME_TYPE_IMAGE = "image/*";
    /**
     * The camera app writes to this fixed name through FileProvider, and onActivityResult reads
     * the same name back through GalleryUtils.getTempFile. Both sides must use this constant so
     * they resolve to one file.
     */
    public static final String TEMP_CAMERA_FILE_NAME = "temp_camera.jpg";
    private RxApiRequest apiRequest;
    private AccountManager userManager;
    private ImageView avatarImage;
    private TextView nicknameText;
    private CommonBigAlertDialog permissionDialog;
    /**
     * One loading dialog is shared by both network calls of an upload. It is created lazily when a
     * result arrives and set to null after dismissal, so the next pick builds a new one.
     */
    private CommonLoadingDialog loadingDialog;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    /**
     * This has the same value as REQUEST_CODE_CAMERA. The two do not clash because permission
     * results and activity results arrive through separate callbacks.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * When true, camera images take the downsample-and-save path before upload; when false, the
     * raw temp file is uploaded. Nothing in this class reassigns it, so the compressed path is the
     * one that runs.
     */
    private boolean compressImage = true;
    private RxTaskManager rxTaskManager;

    public UserInfoFragment() {
    }

    public boolean isCleanStack() {
        return false;
    }

    public boolean isSingleton() {
        return false;
    }

    /**
     * Both helpers are created here rather than per view, so onDestroyView can cancel every
     * subscription they hold with one call each.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userManager = AccountManager.getInstance(this.getActivity());
        this.apiRequest = new RxApiRequest();
        this.rxTaskManager = new RxTaskManager();
    }

    /**
     * Filled by the static initializer below. onCreateView builds its join point from it, so it
     * must be set before the first view is created.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserInfoFragment.java", UserInfoFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserInfoFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 87);
    }

    /**
     * Body of onCreateView that the aspect closure runs. It calls the superclass onCreateView and
     * discards that view, then returns the inflated layout. attachToRoot is false because the
     * fragment manager attaches the returned view itself.
     */
    static final View inflateFragmentView(UserInfoFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserInfoFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static inflateFragmentView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Order matters here: findViews must run before initViews, because initViews writes to
     * nicknameText and avatarImage. getView() is non-null at this point because onCreateView has
     * already returned the layout.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.findViews(this.getView());
        this.initViews(savedInstanceState);
        this.initData(savedInstanceState);
    }

    protected void findViews(View view) {
        this.nicknameText = (TextView)view.findViewById(R.id.text_user_nickname);
        this.avatarImage = (ImageView)view.findViewById(R.id.image_user_avatar);
    }

    /**
     * Example: an account with a null nickname and a mobile number shows the mobile number in the
     * nickname field. The avatar URL is loaded only when head_portrait is non-null; otherwise the
     * layout's own image stays. With no account at all, both views keep their layout defaults.
     */
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle(this.getString(R.string.title_user));
        this.findViewById(R.id.layout_user_modify_avatar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserInfoFragment.this.showPhotoSourceDialog();
            }
        });
        this.findViewById(R.id.layout_user_modify_nickname).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserInfoFragment.this.replaceFragment(UserModifyNicknameFragment.class);
            }
        });
        if (this.userManager.getAccount() != null) {
            if (this.userManager.getAccount().getNickname() == null) {
                this.nicknameText.setText(this.userManager.getAccount().getMobile());
            } else {
                this.nicknameText.setText(this.userManager.getAccount().getNickname());
            }

            if (this.userManager.getAccount().getHead_portrait() != null) {
                ImageLoader.getInstance().displayUrlWithPlaceholder(this.userManager.getAccount().getHead_portrait(), R.mipmap.ic_default_avatar, this.avatarImage);
            }
        }

    }

    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * The click handler maps position 0 to the camera and every other position to storage, so the
     * order of the actions list must match. Both paths dismiss the chooser before the permission
     * flow, which may open a system dialog.
     */
    private void showPhotoSourceDialog() {
        ActionAdapter2 adapter = new ActionAdapter2(this.getContext());
        List actions = new ArrayList();
        actions.add(new Action("camera", this.getString(R.string.trade_cash_in_camera)));
        actions.add(new Action("photos", this.getString(R.string.trade_cash_in_photos)));
        adapter.addAll(actions);
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(this.getActivity());
        dialog.setTitle((String)null);
        dialog.setListViewInfo(adapter, new CommonBigAlertDialog.OnDialogItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (position == 0) {
                    UserInfoFragment.this.checkAndRequestPermission("android.permission.CAMERA");
                } else {
                    UserInfoFragment.this.checkAndRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                }

            }
        });
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * A check result of 0 is PERMISSION_GRANTED. When the permission is granted, the matching
     * source opens at once and true is returned. Otherwise the system is asked and false is
     * returned, and the flow continues in onRequestPermissionsResult. Strings other than these two
     * permissions do nothing when granted.
     */
    private boolean checkAndRequestPermission(String permission) {
        boolean hasPermission = true;
        if (PermissionChecker.checkSelfPermission(this.getActivity(), permission) == 0) {
            if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.openGallery();
            } else if (permission.equals("android.permission.CAMERA")) {
                this.openCamera();
            }
        } else {
            this.requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSION);
            hasPermission = false;
        }

        return hasPermission;
    }

    /**
     * Only one permission is requested at a time, so only index 0 is examined. Empty arrays, which
     * arrive when the request is interrupted, are treated the same as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_PERMISSION == requestCode) {
            if (grantResults.length != 0 && permissions.length != 0) {
                if (grantResults[0] == 0) {
                    if (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        this.openGallery();
                    } else if (permissions[0].equals("android.permission.CAMERA")) {
                        this.openCamera();
                    }
                } else {
                    this.showPermissionDeniedDialog();
                }
            } else {
                this.showPermissionDeniedDialog();
            }
        }

    }

    /**
     * The dialog is built once and reused on later denials. Its button opens the app's system
     * details page through a URI of the form "package:<application id>", where the user can grant
     * the permission by hand.
     */
    private void showPermissionDeniedDialog() {
        if (this.permissionDialog == null) {
            this.permissionDialog = CommonBigAlertDialog.creatDialog(this.getContext());
            this.permissionDialog.setTitle(R.string.dialog_tips_title);
            this.permissionDialog.setMessage(R.string.app_grand_not);
            this.permissionDialog.setRightButtonInfo(this.getString(R.string.grand_app), new CommonBigAlertDialog.OnButtonClickListener() {
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", UserInfoFragment.this.getContext().getPackageName(), (String)null));
                        UserInfoFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(UserInfoFragment.this.TAG, "ActivityNotFoundException", e);
                        UserInfoFragment.this.showToast(R.string.common_activity_not_found);
                    }

                }
            });
        }

        this.permissionDialog.show();
    }

    /**
     * getUriForFile throws when no FileProvider is registered for the package name plus
     * ".fileprovider". That exception, like any other here, is only logged, so the user sees
     * nothing happen. The "output" extra makes the camera app write the full image to that URI, so
     * the result intent carries no path and onActivityResult re-reads the temp file.
     */
    private void openCamera() {
        try {
            Uri uri = FileProvider.getUriForFile(this.getContext(), this.getContext().getPackageName() + ".fileprovider", GalleryUtils.getTempFile(this.getActivity(), TEMP_CAMERA_FILE_NAME));
            Log.d("uri=" + uri);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", uri);
            this.startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e(this.TAG, "getFromCamera", e);
        }

    }

    /**
     * DynamicActivity hosts the fragment class named in "class" and passes it the "args" bundle.
     * The picked path comes back under "DATA_GALLERY_PICK" with request code 2.
     */
    private void openGallery() {
        Intent intent = new Intent(this.getContext(), DynamicActivity.class);
        Bundle args = new Bundle();
        args.putString("action", "APP.ACTION_PICK");
        intent.putExtra("class", GalleryFragment.class.getName());
        intent.putExtra("args", args);
        this.startActivityForResult(intent, 2);
    }

    /**
     * A result code of -1 is RESULT_OK, and any other result code is ignored. The loading dialog
     * is shown only while isEnable() is true, but the upload proceeds either way.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult " + data);
        if (requestCode == 1) {
            if (resultCode == -1) {
                final String tempFilePath = GalleryUtils.getTempFile(this.getActivity(), TEMP_CAMERA_FILE_NAME).getAbsolutePath();
                if (this.compressImage) {
                    if (this.isEnable()) {
                        if (this.loadingDialog == null) {
                            this.loadingDialog = CommonLoadingDialog.show(this.getActivity(), this.getString(R.string.common_submitting));
                        }

                        this.loadingDialog.setCancelable(false);
                    }

                    // The string returned by load is handed to accept. The loader argument is
                    // unused because the path is captured from tempFilePath.
                    this.rxTaskManager.executeLoader(new RxTaskManager.ResultLoader<String>() {
                        @Override
                        public String load(String arg) {
                            return this.compressCapturedImage(tempFilePath);
                        }

                        @Override
                        public void accept(String file) {
                            this.onCapturedImageReady(file);
                        }

                        public String compressCapturedImage(String tempFilePath) {
                            // Decodes with the bounds 800, 800 and 5242880 passed to
                            // decodeSampledFile. The rotation degree is read from the temp file
                            // before that file is deleted, because it can only be read from the
                            // file.
                            Bitmap bitmap = GalleryUtils.decodeSampledFile(tempFilePath, 800, 800, 5242880);
                            int degree = GalleryUtils.getBitmapDegree(tempFilePath);
                            if (degree != 0) {
                                bitmap = GalleryUtils.rotateBitmapByDegree(bitmap, degree);
                            }

                            // The temp file is deleted once the bitmap is in memory, and a new
                            // file is saved from the bitmap. The bitmap is recycled only after
                            // saveBitmapToFile has returned.
                            FileUtils.deleteFile(tempFilePath);
                            String compressedFilePath = GalleryUtils.saveBitmapToFile(UserInfoFragment.this.getActivity(), bitmap);
                            bitmap.recycle();
                            return compressedFilePath;
                        }

                        public void onCapturedImageReady(String path) {
                            // Compression can finish after the fragment has left the screen, so
                            // the upload starts only while isEnable() holds.
                            if (UserInfoFragment.this.isEnable()) {
                                Log.d("IMAGE_FROM_CAMERA " + path);
                                UserInfoFragment.this.uploadAvatar(path);
                            }

                        }
                    });
                } else {
                    this.uploadAvatar(tempFilePath);
                }
            }
        } else if (requestCode == 2 && resultCode == -1) {
            if (this.isEnable()) {
                if (this.loadingDialog == null) {
                    this.loadingDialog = CommonLoadingDialog.show(this.getActivity(), this.getString(R.string.common_submitting));
                }

                this.loadingDialog.setCancelable(false);
            }

            String path = data.getStringExtra("DATA_GALLERY_PICK");
            Log.d("IMAGE_FROM_PHOTOS " + path);
            this.uploadAvatar(path);
        }

    }

    private void uploadAvatar(String path) {
        String filePath
                = path.replace("file://", "");
        this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).fileUpload(ApiRetrofit.fromString(this.userManager.getToken()), ApiRetrofit.fromImage("file", filePath)), true, new OnDataLoader<UploadResult>() {
            public void onStart() {
            }

            public void onSuccess(UploadResult object) {
                this.handleUploadResult(object);
            }

            public void handleUploadResult(UploadResult object) {
                if (UserInfoFragment.this.isEnable()) {
                    UserInfoFragment.this.updateAvatar(object.getImage_id());
                }

            }

            public void onFailure(String type, String message) {
                if (UserInfoFragment.this.isEnable()) {
                    if (UserInfoFragment.this.loadingDialog != null) {
                        UserInfoFragment.this.loadingDialog.dismiss();
                    }

                    UserInfoFragment.this.loadingDialog = null;
                    UserInfoFragment.this.showToast(message);
                }

            }
        });
    }

    /**
     * Sends the uploaded image id with the token and the field code "2". On success the cached
     * account's head_portrait is replaced, so reopening this screen in initViews shows the new
     * URL. The image view is reloaded and the session flag "<uid>_Warning" is cleared; for uid 42
     * that key is "42_Warning".
     */
    private void updateAvatar(String object) {
        this.apiRequest.subscriber(this.apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).modifyUserInfo(this.userManager.getToken(), "2", object), true, new OnDataLoader<ChangeAvatar>() {
            public void onStart() {
            }

            public void onSuccess(ChangeAvatar object) {
                this.handleAvatarChange(object);
            }

            public void handleAvatarChange(ChangeAvatar avatar) {
                if (UserInfoFragment.this.isEnable()) {
                    if (UserInfoFragment.this.loadingDialog != null) {
                        UserInfoFragment.this.loadingDialog.dismiss();
                    }

                    UserInfoFragment.this.loadingDialog = null;
                    UserInfoFragment.this.userManager.getAccount().setHead_portrait(avatar.getHead_portrait());
                    ImageLoader.getInstance().displayUrlWithPlaceholder(avatar.getHead_portrait(), R.mipmap.ic_default_avatar, UserInfoFragment.this.avatarImage);
                    UserInfoFragment.this.showToast(UserInfoFragment.this.getString(R.string.user_data_committed, "头像"));
                    UserInfoFragment.this.getSession().saveBoolean(UserInfoFragment.this.userManager.getUid() + "_Warning", false);
                }

            }

            public void onFailure(String type, String message) {
                if (UserInfoFragment.this.isEnable()) {
                    if (UserInfoFragment.this.loadingDialog != null) {
                        UserInfoFragment.this.loadingDialog.dismiss();
                    }

                    UserInfoFragment.this.loadingDialog = null;
                    UserInfoFragment.this.showToast(message);
                }

            }
        });
    }

    /**
     * Cancels pending API and compression subscriptions before the superclass tears the view down,
     * so their callbacks are not delivered afterwards.
     */
    public void onDestroyView() {
        if (this.apiRequest != null) {
            this.apiRequest.unAllSubscription();
        }

        if (this.rxTaskManager != null) {
            this.rxTaskManager.clearSubscriptions();
        }

        super.onDestroyView();
    }

    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
