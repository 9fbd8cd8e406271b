/*
 * Runs a customer-service chat screen: it loads paged history from a server, shows it in a
 * ListView through ChatAdapter, receives new messages by broadcast, and sends text, voice and
 * images that the user creates. Text goes straight to IMClient, while voice and image files are
 * first uploaded with chatUpload and the returned content is then sent the same way. Each outgoing
 * ChatMessage carries a status that the callbacks move to 0 while sending, 1 when done and -1 on
 * failure, and the adapter is refreshed after each change. The chat user and its service come from
 * IMClient; when IMClient has none yet, loadUserInfo fetches one and connects, and the connect
 * callback then reloads history if the list is still empty. Most asynchronous callbacks check
 * isEnable() before touching views.
 */
package com.lorneza.app.fragment.im;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.fragment.adapter.ActionAdapter2;
import com.lorneza.app.fragment.adapter.ChatAdapter;
import com.lorneza.app.fragment.more.FileFragment;
import com.lorneza.app.fragment.more.GalleryFragment;
import com.lorneza.app.fragment.more.GalleryImageFragment;
import com.lorneza.app.fragment.more.PlayerFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.Action;
import com.lorneza.app.model.im.SendResult;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.GalleryUtils;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.chat.ChatUtils;
import mobi.brisatia.mobile.sdk.chat.FaceStore;
import mobi.brisatia.mobile.sdk.chat.VoiceRecorder;
import mobi.brisatia.mobile.sdk.chat.view.FacePaneView;
import mobi.brisatia.mobile.sdk.chat.view.RecordDialog;
import mobi.brisatia.mobile.sdk.chat.view.VoiceButton;
import mobi.brisatia.mobile.sdk.im.IMClient;
import mobi.brisatia.mobile.sdk.im.model.ChatMessage;
import mobi.brisatia.mobile.sdk.im.model.RongUser;
import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.FileUtils;
import mobi.brisatia.mobile.utils.StringUtils;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * 客服
 */


@NBSInstrumented
public class ChatFragment extends BaseContentFragment implements SwipeRefreshLayout.OnRefreshListener,IMClient.OnConnectListener {
    /**
     * Name of the temp file the camera writes into. openCamera and onActivityResult both resolve
     * it through GalleryUtils.getTempFile, so both must use this same name or the captured photo
     * is not found.
     */
    public static final String CAMERA_TEMP_FILE = "temp_camera.jpg";
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result; they
     * only need to differ from each other.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_GALLERY = 2;
    /**
     * Input panel containers. expandLayout hosts two alternative panels, funLayout (photo and
     * camera) and faceLayout (emoji). The click handlers show at most one of them at a time and
     * hide expandLayout together with them.
     */
    private ViewGroup inputLayout, sendLayout, textLayout, expandLayout, funLayout, faceLayout;
    private ImageView recordButton, expandButton, faceButton;
    private Button sendButton;
    private EditText inputText;
    private VoiceButton voiceButton;
    /**
     * Path of the last camera image handed to sendChatMessage. Both the compressed and the
     * uncompressed branch of onActivityResult set it.
     */
    private String cameraImagePath;
    private View mTempView;
    /**
     * The voice message whose icon was last switched for playback. It carries its ImageView, so
     * the next voice click can stop that icon's animation first.
     */
    private ChatMessage playingMessage;
    private ViewGroup photoLayout, cameraLayout;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ChatAdapter adapter;
    private RecordDialog recordDialog;
    private VoiceRecorder voiceRecorder;
    private FacePaneView facePaneView;
    private RxApiRequest apiRequest;
    private RxTaskManager backgroundTask;
    private IMClient imClient;
    private BroadcastReceiver messageReceiver;
    private CommonLoadingDialog loadingDialog;
    /**
     * Text passed in the "message" argument. It is sent after the first successful history load
     * and then set to null, so later loads do not send it again.
     */
    private String pendingMessage;
    /**
     * Account token read in onCreate and sent as the user identifier in the server calls made
     * here.
     */
    private String userId;
    /**
     * When true, camera photos are decoded, rotated and re-saved on a background task before
     * sending; otherwise the raw capture file is sent.
     */
    private boolean compressBeforeSend = true;
    private boolean enabledFlag = true;
    /**
     * Set once a history page reaches a message at or below the cutoff id; onRefresh then stops
     * asking for older pages. Nothing shown here resets it.
     */
    private boolean historyEnded = false;

    /**
     * Gets the shared IMClient and creates the request and background-task managers that
     * onDestroyView later clears. getArguments() must not be null, because the "message" argument
     * is read without a check. The foreground flag set here is cleared again in onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imClient = IMClient.getInstance();
        apiRequest = new RxApiRequest();
        backgroundTask = new RxTaskManager();
        userId = AccountManager.getInstance(getContext()).getToken();
        pendingMessage = getArguments().getString("message");
        imClient.setChatIsForeground(true);
    }


    /**
     * Static description of onCreateView, built once by initStaticParts and reused for the join
     * point made on each onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("ChatFragment.java", ChatFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.im.ChatFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 134);
    }

    /**
     * Does the real view creation behind the aspect: it calls the superclass onCreateView, ignores
     * that result, and inflates fragment_chat. attachToRoot is false because the fragment manager
     * adds the returned view to the container itself.
     */
    static final View inflateFragmentView(ChatFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new OnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Runs once the view exists, and the order of the three calls matters. findViews fills the
     * widget fields, initViews wires them and creates the adapter and recorder, and initData then
     * uses the face pane, adapter and list. Swapping the calls would hit null fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }


    /**
     * Looks up every widget once. Later code uses these fields without null checks, so the layout
     * must contain each id.
     */
    @Override
    protected void findViews(View view) {
        //面板布局
        inputLayout = (ViewGroup) view.findViewById(R.id.customer_input_layout);
        sendLayout = (ViewGroup) view.findViewById(R.id.customer_input_send_layout);
        textLayout = (ViewGroup) view.findViewById(R.id.customer_input_text_layout);
        expandLayout = (ViewGroup) view.findViewById(R.id.customer_input_expand_layout);
        funLayout = (ViewGroup) view.findViewById(R.id.customer_input_expand_fun_layout);
        faceLayout = (ViewGroup) view.findViewById(R.id.customer_input_expand_face_layout);
        //按钮
        recordButton = (ImageView) view.findViewById(R.id.customer_input_record_btn);
        expandButton = (ImageView) view.findViewById(R.id.customer_input_expand_btn);
        sendButton = (Button) view.findViewById(R.id.customer_input_send_btn);
        faceButton = (ImageView) view.findViewById(R.id.customer_input_face_btn);
        //输入框
        inputText = (EditText) view.findViewById(R.id.customer_input_text);
        voiceButton = (VoiceButton) view.findViewById(R.id.customer_input_voice);
        //图片摄像
        photoLayout = (ViewGroup) view.findViewById(R.id.customer_input_expand_photo);
        cameraLayout = (ViewGroup) view.findViewById(R.id.customer_input_expand_camera);
        mTempView = view.findViewById(R.id.customer_chat_temp_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.customer_chat_refreshlistview);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // A pull on the list calls onRefresh on this fragment, which loads the next older page.
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.customer_chat_listview);
        facePaneView = (FacePaneView) view.findViewById(R.id.customer_input_faceStoreView);
    }

    /**
     * Attaches all input listeners, sets up the recorder and creates the ChatAdapter. Most
     * handlers end by scrolling to adapter.getCount() - 1, so the newest message stays visible
     * after the input area changes height.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between typing and hold-to-talk. Going to voice hides the keyboard and
                // panels; going back restores the text row. The icon always shows the mode the
                // button would switch to.
                if (textLayout.getVisibility() == View.VISIBLE) {
                    textLayout.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    recordButton.setImageResource(R.drawable.im_keyboard);
                    hideKeyboardAndPanels();
                } else {
                    textLayout.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    recordButton.setImageResource(R.drawable.im_record);
                }
                listView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        });

        voiceButton.setOnPressListener(new VoiceButton.OnPressListener() {
            @Override
            public void onPressDown() {
                // Long press, which starts recording, is turned on only once RECORD_AUDIO is
                // granted. Otherwise the permission is requested and this press does nothing more.
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    voiceButton.setEnableLongPressed(true);

                } else {
                    requestPermission(Manifest.permission.RECORD_AUDIO);
                }
            }

            @Override
            public void onLongPress() {
                // A new RecordDialog is created for each recording. onPressUp, onStopRecorder and
                // the countdown reach it through this field and skip it while it is null.
                recordDialog = RecordDialog.creatDialog(getActivity());
                voiceRecorder.startAudioRecorder();
            }

            @Override
            public void onMoveUp() {
                // Sliding up during a press switches the dialog and the button label to the cancel
                // hint. onPressUp then receives canceled, so the recording can be dropped.
                if (recordDialog != null) recordDialog.cancelText();
                voiceButton.setText(R.string.recoder_actionup_cancel);
            }

            @Override
            public void onPressUp(boolean canceled) {
                Log.d("onPressUp");
                if (recordDialog != null)
                    recordDialog.dismiss();
                // Stops only an active recording, so a short tap that never started one is
                // ignored.
                if (voiceRecorder.isRecording())
                    voiceRecorder.stopAudioRecorder(canceled);
            }
        });
        // Created after the press listener above that uses it. The listener only reaches
        // voiceRecorder on user input, which cannot arrive before this method returns. Recordings
        // go to the app's private files directory under "audio".
        voiceRecorder = new VoiceRecorder(getActivity());
        voiceRecorder.setRecodeDir(getActivity().getFileStreamPath("audio").getAbsolutePath());
        voiceRecorder.setmOnAudioRecorderListener(new VoiceRecorder.OnAudioRecorderListener() {

            @Override
            public void onStartRecorder() {
                if(getActivity()==null){

                }
            }

            @Override
            public void onStopRecorder(boolean enableSend, String path, int timeLen) {
                // enableSend decides between sending and discarding. A sendable clip becomes a
                // category "3" message carrying its length; otherwise the file is deleted, so
                // unsent clips do not pile up in the audio directory.
                if (isEnable()) {
                    if (recordDialog != null) {
                        recordDialog.dismiss();
                        recordDialog.stopCountDown();

                    }
                    Log.d("onStopRecorder " + enableSend + " length=" + timeLen);
                    if (enableSend) {
                        ChatMessage message = createMessage("3", path, timeLen);
                        sendChatMessage(message, false,false);
                    } else {
                        FileUtils.deleteFile(path);
                    }

                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onErrorRecorder(String errMsg) {
                if (isEnable()) {
                    if (recordDialog != null)
                        recordDialog.stopCountDown();
                    // The error toast is shown only when the recorder is no longer recording.
                    if (!voiceRecorder.isRecording()) {
                        ToastUtils.showTipsToast(getContext(), errMsg);

                    }

                }
            }

            @Override
            public void onCountDown(int timeLen) {
                // Passes the remaining time to the dialog so it can show a countdown. It is
                // ignored when the fragment is not enabled or when no dialog exists.
                if (isEnable()) {
                    if (recordDialog != null)
                        recordDialog.startCountDown(timeLen);
                }
            }
        });
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the function panel closes the emoji panel and the keyboard and clears
                // focus, because focus on the input would close the panels again through the focus
                // listener. Closing the panel gives focus back to the input.
                if (funLayout.getVisibility() == View.VISIBLE) {
                    expandLayout.setVisibility(View.GONE);
                    funLayout.setVisibility(View.GONE);
                    inputText.requestFocus();
                } else {
                    expandLayout.setVisibility(View.VISIBLE);
                    funLayout.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.GONE);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                    inputText.clearFocus();

                }
                // Opening or closing a panel always leaves text mode on, switching back from
                // hold-to-talk if needed.
                if (voiceButton.getVisibility() == View.VISIBLE) {
                    textLayout.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    recordButton.setImageResource(R.drawable.im_record);
                }
                listView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is sent. The field is cleared first, so the text watcher
                // swaps the send button back to the expand button. sendChatMessage also rejects
                // text made only of whitespace.
                String content = inputText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    inputText.setText(null);
                    sendChatMessage(createMessage("1", content, -1), false,false);
                } else {
                    showToast("不能发送空消息!");
                }
            }
        });

        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the expand button for the emoji panel: the keyboard and the function
                // panel close while emoji is shown, and closing it returns focus to the input.
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    expandLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    inputText.requestFocus();
                } else {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                    expandLayout.setVisibility(View.VISIBLE);
                    faceLayout.setVisibility(View.VISIBLE);
                    funLayout.setVisibility(View.GONE);
                    inputText.clearFocus();
                }
                listView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send and expand buttons share one slot: any text shows send, and empty text
                // shows expand. This is also what brings the expand button back after sending
                // clears the field.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    expandButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    expandButton.setVisibility(View.VISIBLE);
                }

            }
        });
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("onFocusChange " + hasFocus);
                // Focusing the input closes any open panel, so the keyboard and a panel are not
                // shown together.
                if (hasFocus && expandLayout.getVisibility() == View.VISIBLE) {
                    expandLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    funLayout.setVisibility(View.GONE);
                }
                if (hasFocus) {
                    listView.smoothScrollToPosition(adapter.getCount() - 1);
                }
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker asks for its permission on first use. After a grant the user must
                // tap again, because onRequestPermissionsResult does not restart the action.
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    requestPermission(Manifest.permission.CAMERA);
                }

            }
        });
        listView.setSelected(true);
        // Returning false lets the touch continue to the views below, so the list still scrolls
        // while the same touch closes the panels and keyboard.
        mTempView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("mChatLayout setOnTouchListener ");
                if (expandLayout.getVisibility() == View.VISIBLE) {
                    expandLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    funLayout.setVisibility(View.GONE);
                }
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                return false;
            }
        });
        facePaneView.setOnFaceStoreListener(new FacePaneView.OnFaceStoreListener() {
            @Override
            public void onDelete() {
                // Deletes backwards from the cursor. If the character before the cursor is "]" and
                // a "[" comes before it, the whole bracketed tag goes at once: in "hi[smile]" with
                // the cursor at 9, lastIndexOf finds "[" at 2 and delete(2, 9) leaves "hi".
                // Otherwise one character is removed. With the cursor at 0, nothing happens.
                int selectStart = inputText.getSelectionStart();
                String sSour = inputText.getText().toString();
                if (selectStart > 0) {
                    String selectStr = sSour.substring(selectStart - 1, selectStart);
                    if ("]".equals(selectStr) && sSour.lastIndexOf("[", selectStart - 1) >= 0) {
                        int startTag = sSour.lastIndexOf("[", selectStart - 1);
                        inputText.getText().delete(startTag, selectStart);
                    } else {
                        inputText.getText().delete(selectStart - 1, selectStart);
                    }
                }
            }

            @Override
            public void onSelect(SpannableString spannableString) {
                // The chosen face is appended at the end of the text, not inserted at the cursor.
                inputText.append(spannableString);
            }
        });
        // Created here and not in initData, because initData and the history callbacks add
        // messages through it.
        adapter = new ChatAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setChatItemListener(new ChatAdapter.ChatItemListener() {
            @Override
            public void onLinkClick(View v, String url) {
                // Links open in WebFragment with sharing turned on. As with the player, file and
                // image screens below, the target fragment's class name goes under "class" and its
                // Bundle under "args" of a DynamicActivity intent.
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle data = new Bundle();
                data.putString("web_url", url);
                data.putBoolean("web_shared", true);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", data);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int position, View v) {
                ChatMessage message = adapter.getItem(position);
                // Only category "1" text messages offer the copy dialog; image and voice items do
                // nothing on a long press.
                if ("2".equals(message.getCategory()) || "3".equals(message.getCategory())) {
                } else if ("1".equals(message.getCategory())) {
                    showCopyDialog(message.getContent());
                }
            }

            @Override
            public void onItemClick(int position, final View v) {
                final ChatMessage item = adapter.getItem(position);
                if ("2".equals(item.getCategory())) {
                    ArrayList<String> images = new ArrayList<>();
                    int index = 0;
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        ChatMessage message = adapter.getItems().get(i);
                        if ("2".equals(message.getCategory())) {
                            if (message.getContent().contains("http")) {
                                images.add(message.getContent());
                            } else {
                                images.add("file://" + message.getContent());
                            }
                            if (message.equals(item)) {
                                index = images.size() - 1;
                                Log.d(TAG, "toDisplayImage index=" + index);
                            }
                        }
                    }
                    openImageGallery(images, index);
                } else if ("3".equals(item.getCategory())) {
                    // Before playing, the earlier voice item's animation is stopped and the
                    // clicked icon reset. The clicked item then becomes playingMessage together
                    // with its view, so the next voice click can stop this one.
                    if(playingMessage!=null&&playingMessage.getImageView()!=null){
                        ImageView lastIv=playingMessage.getImageView();
                        if(lastIv.getDrawable() instanceof AnimationDrawable){
                            ((AnimationDrawable) lastIv.getDrawable()).stop();
                        }
                        ((ImageView)v).setImageResource("1".equals(item.getFrom())?R.drawable.im_sound_right:R.drawable.im_sound_left);
                        playingMessage=item;
                        playingMessage.setImageView((ImageView) v);
                    }else{
                        playingMessage=item;
                        playingMessage.setImageView((ImageView) v);
                    }
                    adapter.notifyDataSetChanged();
                    // The playback callbacks swap the icon to the play animation on start and back
                    // to the static icon on stop. A from value of "1", the user's own side, picks
                    // the right-hand drawables.
                    voiceRecorder.play(item.getContent(), new VoiceRecorder.OnPlayListener() {
                        @Override
                        public void onStart() {
                            Log.e(StringUtils.md5(item.getContent()) + " onStart");
                            if(isEnable()){
                                AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable("1".equals(item.getFrom()) ? R.drawable.im_anim_play_right : R.drawable.im_anim_play_left);
                                ((ImageView)v).setImageDrawable(ad);
                                ad.start();
                            }
                        }
                        @Override
                        public void onStop() {
                            Log.e(StringUtils.md5(item.getContent()) + " onStop");
                            if(isEnable()){
                                if(((ImageView)v).getDrawable() instanceof AnimationDrawable){
                                    ((AnimationDrawable)((ImageView)v).getDrawable()).stop();
                                }
                                ((ImageView)v).setImageResource("1".equals(item.getFrom())?R.drawable.im_sound_right:R.drawable.im_sound_left);
                            }
                        }
                    });
                } else if ("4".equals(item.getCategory())) {
                    // Category "4" opens its content as a url in PlayerFragment; category "5"
                    // below opens its content as a file in FileFragment.
                    Bundle data = new Bundle();
                    data.putString("url", item.getContent());
                    Intent intent = new Intent(getActivity(), DynamicActivity.class);
                    intent.putExtra("class", PlayerFragment.class.getName());
                    intent.putExtra("args", data);
                    startActivity(intent);
                } else if ("5".equals(item.getCategory())) {
                    Bundle data = new Bundle();
                    data.putString("file", item.getContent());
                    Intent intent = new Intent(getActivity(), DynamicActivity.class);
                    intent.putExtra("class", FileFragment.class.getName());
                    intent.putExtra("args", data);
                    startActivity(intent);
                }
            }

            @Override
            public void onResendClick(int position, View view) {
                // Resends the item that is already in the list; isResend set to true keeps
                // sendChatMessage from adding it a second time.
                ChatMessage message = adapter.getItem(position);
                sendChatMessage(message, false,true);
            }
        });


    }

    public void clearInputFocus() {
        inputText.clearFocus();
    }

    /**
     * Closes every input panel and the soft keyboard. The record button also calls this when
     * switching to hold-to-talk.
     */
    public void hideKeyboardAndPanels() {
        if (expandLayout.getVisibility() == View.VISIBLE) {
            expandLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
            funLayout.setVisibility(View.GONE);
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }

    /**
     * Shows a list with one entry. Picking position 0 copies content to the clipboard and confirms
     * with a toast. The dialog is dismissed before the action runs.
     */
    private void showCopyDialog(final String content) {
        Log.d("showCopyDialog");
        if(isEnable()){
            ActionAdapter2 actionAdapter = new ActionAdapter2(getContext());
            List<Action> actionList = new ArrayList<>();
            actionList.add(new Action(getString(R.string.message_action_copy), getString(R.string.message_action_copy)));
            actionAdapter.addAll(actionList);
            final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
            dialog.setTitle(null);
            dialog.setListViewInfo(actionAdapter, new CommonBigAlertDialog.OnDialogItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    switch (position) {
                        case 0:
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(content);
                            showToast(getString(R.string.message_copyed));
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    private void showClearHistoryDialog() {
        if(isEnable()){
            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
            dialog.setTitle(getString(R.string.common_dialog_clear_history));
            dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    clearHistory();
                }
            });
            dialog.show();
        }
    }

    /**
     * Registers the broadcast receiver, then sets the title from the service nickname, falling
     * back to the default text when it is empty. Without a chat user, loadUserInfo fetches one. If
     * IMClient still has no user when loadChatHistory runs, that call only shows a toast, and
     * onSuccess below requests the first page again once connected with an empty list.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        facePaneView.setFaceStore(FaceStore.getFaceMap());
        registerMessageReceiver();
        if (imClient.getRongUser() != null) {
            String title = null;
            if (imClient.getRongUser().getCustom_service() != null) {
                title = imClient.getRongUser().getCustom_service().getNickname();
            }
            setTitle(TextUtils.isEmpty(title) ? "我的客服" : title);
        } else {
            loadUserInfo();
        }
        loadChatHistory("0", "10");
        imClient.setOnConnectListener(this);
        imClient.cancelNotification();
    }

    /**
     * Connection callback. A list that is still empty after connecting means the earlier history
     * request had no user or returned nothing, so the first page is requested again.
     */
    @Override
    public void onSuccess(String integer) {
        Log.d(TAG, "connectIMClient onSuccess user=" + integer);
        if (isEnable()) {
            hideLoading();
            if (adapter.getCount() <= 0) {
                loadChatHistory("0", "10");
            }
        }
    }

    /**
     * Posted to the UI thread because it dismisses the dialog and shows a toast.
     */
    @Override
    public void onError(String str) {
        Log.d(TAG, "connectIMClient onError code=" + str);
        if (isEnable()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showToast("客服连接失败,请重试");
                }
            });
        }
    }

    private void sendFailChatLog(String log) {
        Log.d(TAG, "sendFailChatLog error:" + log);
        apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class).chatLog(
                userId,
                log,
                DeviceInfo.getAppVersion(getContext()),
                DeviceInfo.getDeviceBrand()
        ), true, new OnDataLoader() {
            public void handleReportSuccess(String result) {
                Log.v(TAG, "chatLog onSuccess");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.v(TAG, "chatLog onFailure " + errorMessage);
            }

            @Override
            public void onStart() {
                Log.v(TAG, "chatLog onStart");
            }

            @Override
            public void onSuccess(Object result) {
                handleReportSuccess((String) result);
            }
        });
    }

    /**
     * Points the camera app at the shared temp file through a FileProvider uri whose authority is
     * the package name plus ".fileprovider"; onActivityResult later reads the same file. Any
     * failure is only logged, so the tap then has no visible effect.
     */
    private void openCamera() {
        try {
            Uri uri= FileProvider.getUriForFile(getContext(),getContext().getPackageName()+".fileprovider", GalleryUtils.getTempFile(getActivity(), CAMERA_TEMP_FILE));
            Log.d("uri=" +uri);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(i, REQUEST_CAMERA);
        } catch (Exception e) {
            Log.e(TAG, "getFromCamera", e);
        }
    }

    /**
     * Opens GalleryFragment in multi-pick mode. The picked paths come back in onActivityResult
     * under "DATA_GALLERY_MULTIPLE_PICK".
     */
    private void openGallery() {
        Intent intent = new Intent(getContext(), DynamicActivity.class);
        Bundle data = new Bundle();
        data.putString("action", "APP.ACTION_MULTIPLE_PICK");
        intent.putExtra("class", GalleryFragment.class.getName());
        intent.putExtra("args", data);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult " + data);
        // A cancelled camera result is ignored. With compression on, the work runs on
        // backgroundTask: load returns the new path and accept sends it.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                final String path = GalleryUtils.getTempFile(getActivity(), CAMERA_TEMP_FILE).getAbsolutePath();
                if (compressBeforeSend) {
                    backgroundTask.executeLoader(new RxTaskManager.ResultLoader() {
                        @Override
                        public Object load(String key) {
                            return compressCameraImage(key);
                        }

                        @Override
                        public void accept(Object o) {
                            sendCameraImage((String) o);
                        }

                        // Decodes the capture, rotates it when its stored degree is not zero,
                        // saves it to a new file and deletes the original. On any exception
                        // destinationPath keeps the original path, so the uncompressed photo is
                        // still sent.
                        public String compressCameraImage(String key) {
                            String destinationPath = path;
                            Bitmap bitmap;
                            try {
                                bitmap = GalleryUtils.decodeFileRotated(path, 5 * 1024 * 1024);
                                int degree = GalleryUtils.getBitmapDegree(path);
                                if (degree != 0) {
                                    bitmap = GalleryUtils.rotateBitmapByDegree(bitmap, degree);

                                }
                                destinationPath = GalleryUtils.saveBitmapToFile(getActivity(), bitmap);
                                FileUtils.deleteFile(path);
                                bitmap.recycle();
                            } catch (Exception e) {
                                Log.e(TAG, "saveBitmapToFile",e);
                            }
                            return destinationPath;
                        }

                        public void sendCameraImage(String path) {
                            cameraImagePath = path;
                            ChatMessage message = createMessage("2", cameraImagePath, -1);
                            // Passing delete as true makes the upload success handler remove the
                            // local file once it has been uploaded.
                            sendChatMessage(message, true,false);
                        }
                    });
                } else {
                    cameraImagePath = path;
                    ChatMessage message = createMessage("2", cameraImagePath, -1);
                    sendChatMessage(message, true,false);
                }
            }

        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra("DATA_GALLERY_MULTIPLE_PICK");
            for (String path : results) {
                ChatMessage message = createMessage("2", path.replace("file://", ""), -1);
                sendChatMessage(message, false,false);
            }
        }
    }


    /**
     * Opens GalleryImageFragment on the given images, starting at index, with isSelected false and
     * a close action.
     */
    private void openImageGallery(ArrayList<String> images, int index) {
        Intent intent = new Intent(getContext(), DynamicActivity.class);
        Bundle data = new Bundle();
        data.putInt("position", index);
        data.putStringArrayList("images", images);
        data.putBoolean("isSelected", false);
        data.putInt("actionId", R.string.action_menu_close);
        intent.putExtra("class", GalleryImageFragment.class.getName());
        intent.putExtra("args", data);
        startActivity(intent);
    }


    /**
     * Listens for new messages sent as the "com.lorneza.action.service" broadcast. The message
     * arrives as a string extra, which IMClient.handleCustomerMessage turns into a ChatMessage.
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorneza.action.service");
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive action=" + intent.getAction() + ",message=" + intent.getStringExtra("message"));
                if ("com.lorneza.action.service".equals(intent.getAction())) {
                    // Each received message marks the conversation as read and is stored with
                    // status 1; text messages also get their face spans.
                    imClient.clearMessagesUnreadStatus();
                    final ChatMessage message = imClient.handleCustomerMessage(intent.getStringExtra("message"));
                    message.setStatus(1);
                    if ("1".equals(message.getCategory())) {
                        message.setSpannable(FaceStore.getSpannableStr(context, message.getContent()));
                    }
                    if ("3".equals(message.getCategory())) {
                        // For voice, the audio is downloaded to learn its length, which fills
                        // voice_time and refreshes the row when done. The message is added to the
                        // list without waiting for the download.
                        voiceRecorder.downloadAudio(message.getContent(), new VoiceRecorder.OnDownloadAudioListener() {
                            @Override
                            public void onFinish(int secs) {
                                message.setVoice_time(String.valueOf(secs));
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                    // A message the list already contains, as judged by contains and
                    // ChatMessage.equals, is logged and dropped, so the same broadcast delivered
                    // twice is shown once.
                    if (!adapter.getItems().contains(message)) {
                        adapter.add(message);
                        listView.smoothScrollToPosition(adapter.getCount() - 1);
                    } else {
                        Log.d(TAG, "onReceive repetition=" + message.getId());
                    }
                }
            }
        };
        // Kept to this app's own broadcasts where the platform allows it (API 33+), so another app
        // cannot put messages into the chat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(messageReceiver, filter);
        }
    }


    /**
     * Builds an outgoing message with status 0, from "1" and marked local. content must not be
     * null, because the first log call reads its length. The id is the current time in
     * milliseconds plus a random 0 to 9999: a clock of 5000 and a draw of 123 give "5123".
     */
    private ChatMessage createMessage(String category, String content, int voice_time) {
        Log.d("content=" + content + ",length=" + content.length() + "," + content.trim().length());
        ChatMessage message;
        if (imClient.getRongUser() != null && imClient.getRongUser().getCustom_service() != null) {
            message = new ChatMessage();
            message.setId("" + (System.currentTimeMillis() + new Random().nextInt(10000)));
            message.setUid(imClient.getRongUser().getUid());
            message.setService_uid("");
            message.setFrom("1");
            message.setCategory(category);
            message.setContent(content);
            message.setCreate_time(TimeUtils.getCurrentTime());
            message.setHead_portrait(imClient.getRongUser().getHead_portrait());
            message.setNickname(imClient.getRongUser().getNickname());
            message.setStatus(0);
            message.setLocal(true);
            message.setDevice("1");
            // Text is passed through ChatUtils.regexMobile before the face spans are built, so the
            // spans match the stored text. Local images get their width and height from a
            // bounds-only decode, which reads the header without loading pixels; remote images get
            // no size. Voice stores its length as text.
            if ("1".equals(category)) {
                message.setContent(ChatUtils.regexMobile(message.getContent()));
                message.setSpannable(FaceStore.getSpannableStr(getContext(), message.getContent()));
            } else if ("2".equals(category) && !content.startsWith("http")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeFile(content,options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                message.setWidth(outWidth);
                message.setHeight(outHeight);
            } else if ("3".equals(category)) {
                message.setVoice_time("" + voice_time);
            }
        } else {
            // Without a chat user or service, this returns an empty ChatMessage after a toast.
            // sendChatMessage runs the same user check and rejects it, unless the user became
            // available in between.
            showToast("客服初始化失败请重试!");
            message = new ChatMessage();
        }
        return message;
    }

    /**
     * Requests up to maxPage messages older than lastId. A lastId of "0" asks for the newest page,
     * which replaces the list and shows the loading dialog; any other id adds the page in front of
     * the list. A chat user and service are required; without them only a toast is shown.
     */
    private void loadChatHistory(final String lastId, String maxPage) {
        if (imClient.getRongUser() != null && imClient.getRongUser().getCustom_service() != null) {
            listView.setSelection(ListView.INVALID_POSITION);
            apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class, false).chatHistory(
                    userId,
                    imClient.getRongUser().getCustom_service().getUid(),
                    lastId,
                    maxPage
            ), true, new OnDataLoader<List<ChatMessage>>() {

                public void handleHistory(List<ChatMessage> messages) {
                    Log.v(TAG, "chatHistory onSuccess " + messages);
                    if (isEnable()) {
                        refreshLayout.setRefreshing(false);
                        if ("0".equals(lastId)) {
                            hideLoading();
                        }
                        imClient.clearMessagesUnreadStatus();
                        List<ChatMessage> chatMessages = new ArrayList<>();
                        for (int i = 0; i < messages.size(); i++) {
                            ChatMessage message = messages.get(i);
                            //判断当前是否需要继续请求数据
                            if (TextUtils.isDigitsOnly(getParserResult().getMessage()) &&
                                    QuoteUtils.toInt(message.getId()) - QuoteUtils.toInt(getParserResult().getMessage()) <= 0
                                    ) {
                                historyEnded = true;
                                break;
                            }
                            message.setStatus(1);
                            if ("1".equals(message.getCategory())) {
                                message.setSpannable(FaceStore.getSpannableStr(getContext(), message.getContent()));
                            }
                            // A from value of "1" marks the user's own messages, which take the
                            // user's head portrait; the others take the service's.
                            if ("1".equals(message.getFrom())) {
                                message.setHead_portrait(imClient.getRongUser().getHead_portrait());
                            } else {
                                if (imClient.getRongUser() != null && imClient.getRongUser().getCustom_service() != null)
                                    message.setHead_portrait(imClient.getRongUser().getCustom_service().getHead_portrait());
                            }
                            // Voice audio is fetched ahead of playback; both completion and
                            // failure are ignored here.
                            if ("3".equals(message.getCategory())) {
                                voiceRecorder.downloadAudio(message.getContent(), new VoiceRecorder.OnDownloadAudioListener() {
                                    @Override
                                    public void onFinish(int secs) {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                            chatMessages.add(message);
                        }
                        // The page is reversed before display, and its first item after reversal
                        // is flagged as the page top.
                        Collections.reverse(chatMessages);
                        if (chatMessages.size() > 0) {
                            chatMessages.get(0).setPageTop(true);
                        }
                        if ("0".equals(lastId)) {
                            adapter.clearAddAll(chatMessages);
                        } else {
                            adapter.addAll(0, chatMessages);
                        }
                        Log.d("getSelection " + listView.getSelectedItemPosition());
                        // The first page scrolls to the last item. Older pages scroll to
                        // chatMessages.size(), the first row that was already shown: after 10
                        // messages are added in front, that row has moved from 0 to 10.
                        if ("0".equals(lastId)) {
                            Log.d("setSelection " + (adapter.getCount() - 1));
                            listView.smoothScrollToPosition(Math.max(0, adapter.getCount() - 1));
                        } else {
                            Log.d("setSelection " + chatMessages.size());
                            listView.smoothScrollToPosition(Math.max(0, chatMessages.size()));
                        }
                        // The text passed in at creation is sent here, once a user and history
                        // exist, and then cleared so that later loads do not resend it.
                        if (!TextUtils.isEmpty(pendingMessage)) {
                            ChatMessage message = createMessage("1", pendingMessage, -1);
                            sendChatMessage(message, false,false);
                            pendingMessage = null;
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    Log.v(TAG, "chatHistory onFailure " + errorMessage);
                    if (isEnable()) {
                        refreshLayout.setRefreshing(false);
                        if ("0".equals(lastId)) {
                            hideLoading();
                        }
                        showToast(errorMessage);
                    }
                }

                @Override
                public void onStart() {
                    Log.v(TAG, "chatHistory onStart");
                    // Only the first page shows the blocking loading dialog; older pages rely on
                    // the pull-to-refresh spinner.
                    if ("0".equals(lastId)) {
                        showLoading();
                    }
                    listView.setSelection(ListView.INVALID_POSITION);
                }

                @Override
                public void onSuccess(List<ChatMessage> result) {
                    handleHistory(result);
                }
            });
        } else {
            showToast("获取客服失败请重试!");
        }
    }

    /**
     * Adds the message to the list and sends it. Text goes straight to sendMessageToServer; other
     * categories first upload the file at content through chatUpload and then send the returned
     * content. delete asks for the local image to be removed after upload, and isResend skips
     * adding an item already listed. Whitespace-only text, or a missing chat user or service,
     * stops the send with a toast before anything is listed.
     */
    private void sendChatMessage(final ChatMessage message, final boolean delete,  boolean isResend) {

        if ("1".equals(message.getCategory()) && (message.getContent() == null ||TextUtils.isEmpty(message.getContent().trim()))) {
            showToast("发送内容不能为空!");
            return;
        }
        if (imClient.getRongUser() == null || imClient.getRongUser().getCustom_service() == null) {
            showToast("发送失败请重试!");
            return;
        }
        // The receiving service's uid is filled in at send time, because createMessage leaves it
        // empty.
        message.setService_uid(imClient.getRongUser().getCustom_service().getUid());
        if(!isResend){
            adapter.add(message);
            listView.smoothScrollToPosition(adapter.getCount() - 1);
        }
        if ("1".equals(message.getCategory())) {
            sendMessageToServer(message);
        } else {
            // Status 0 shows the item as sending while the upload runs; the request's onStart sets
            // it again.
            message.setStatus(0);
            adapter.notifyDataSetChanged();
            apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class).chatUpload(
                    ApiRetrofit.fromString(userId),
                    ApiRetrofit.fromString(imClient.getRongUser().getUid()),
                    ApiRetrofit.fromString(imClient.getRongUser().getCustom_service().getUid()),
                    ApiRetrofit.fromString("1"),
                    ApiRetrofit.fromString(message.getCategory()),
                    ApiRetrofit.fromFile("fname", message.getContent())
            ), true, new OnDataLoader<String>() {
                @Override
                public void onSuccess(String result) {
                    handleUploadSuccess((String) result);
                }


                @Override
                public void onStart() {
                    Log.v(TAG, "sendMessage onStart");
                    message.setStatus(0);
                    adapter.notifyDataSetChanged();
                }

                // Order matters here. The local image is deleted, or the voice recorder links the
                // uploaded content to the local file, while message.getContent() still holds the
                // local path. Only after that is content replaced by the uploaded value and the
                // message sent through IMClient.
                public void handleUploadSuccess(String uploaded) {
                    Log.v(TAG, "uploadMessage onSuccess " + uploaded);
                    if (isEnable()) {
                        if ("2".equals(message.getCategory()) && delete) {
                            FileUtils.deleteFile(message.getContent());
                        } else if ("3".equals(message.getCategory())) {
                            voiceRecorder.addRecorder(uploaded, message.getContent());
                        }
                        message.setContent(uploaded);
                        Log.v(TAG, "item content" + message.getContent());
                        sendMessageToServer(message);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    Log.v(TAG, "uploadMessage onFailure " + errorMessage);
                    if (isEnable()) {
                        // A failed upload marks the item -1. The toast appears only for error code
                        // "-1".
                        message.setStatus(-1);
                        adapter.notifyDataSetChanged();
                        if ("-1".equals(errorCode)) showToast(errorMessage);
                    }
                }
            });
        }
        //如果显示面板跨则隐藏
        if (expandLayout.getVisibility() == View.VISIBLE) {
            expandLayout.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * Final step for every category: hands the message to IMClient, then sets status 1 on success
     * or -1 on error and refreshes the list each time.
     */
    private void sendMessageToServer(final ChatMessage message) {
        imClient.sendMessage(message, new IMClient.OnSendMessageListener() {
            @Override
            public void onSuccess(String result) {
                Log.v(TAG, "sendMessage onSuccess " + result);
                if (isEnable()) {
                    message.setStatus(1);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String result) {
                Log.v(TAG, "sendMessage onError " + result);
                if (isEnable()) {
                    message.setStatus(-1);
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

    private void resendMessage(final ChatMessage message) {
        message.setStatus(0);
        adapter.notifyDataSetChanged();
        apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class).chatSend(
                userId,
                imClient.getRongUser().getCustom_service().getUid(),
                "1",
                message.getCategory(),
                message.getContent(),
                message.getVoice_time()
        ), true, new OnDataLoader<SendResult>() {
            public void handleSendResult(SendResult result) {
                Log.v(TAG, "sendMessage onSuccess " + result);
                if (isEnable()) {
                    message.setId("" + result.getMsg_id());
                    message.setStatus(1);
                    message.setContent(result.getContent());
                    if ("2".equals(message.getCategory())) {
                        FileUtils.deleteFile(message.getContent());
                    } else if ("3".equals(message.getCategory())) {
                        voiceRecorder.addRecorder(result.getContent(), message.getContent());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.v(TAG, "sendMessage onFailure " + errorMessage);
                if (isEnable()) {
                    message.setStatus(-1);
                    adapter.notifyDataSetChanged();
                    if ("-1".equals(errorCode)) showToast(errorMessage);
                }
            }

            @Override
            public void onStart() {
                Log.v(TAG, "sendMessage onStart");
                message.setStatus(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(SendResult result) {
                handleSendResult((SendResult) result);
            }
        });
    }

    /**
     * Asks the server to clear this conversation and empties the list on success. With no adapter
     * or an empty list, no request is made. The chat user and its service must exist when this is
     * called.
     */
    protected void clearHistory() {
        if (adapter == null || adapter.getItems().size() <= 0) return;
        apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class).chatSwipe(
                userId,
                imClient.getRongUser().getCustom_service().getUid()
        ), true, new OnDataLoader<String>() {
            public void handleClearSuccess(String result) {
                Log.v(TAG, "clearHistory onSuccess " + result);
                if (isEnable()) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.v(TAG, "clearHistory onFailure " + errorMessage);
                if (isEnable()) {
                    showToast(errorMessage);
                }
            }

            @Override
            public void onStart() {
                Log.v(TAG, "clearHistory onStart");
            }

            @Override
            public void onSuccess(String result) {
                handleClearSuccess((String) result);
            }
        });
    }

    /**
     * Fetches the chat user for this account, copies the account's head portrait onto it when an
     * account user exists, and connects IMClient with it. The title is set only when the user has
     * a service. A null result only closes the loading dialog.
     */
    private void loadUserInfo() {
        apiRequest.subscriber2(apiRequest.api(UrlConfig.getMycrmUrl(), ApiService.class).chatUserInfo(userId, "app"), true, new OnDataLoader<RongUser>() {
            public void handleUserInfo(RongUser result) {
                Log.d("chatUserInfo onSuccess " + result);
                hideLoading();
                if (result != null) {
                    if (AccountManager.getInstance(getContext()).getUser() != null) {
                        result.setHead_portrait(AccountManager.getInstance(getContext()).getUser().getHead_portrait());
                    }
                    IMClient.getInstance().connect(result);
                    if (result.getCustom_service() != null) {
                        IMClient.getInstance().setServiceUid(result.getUid());
                        setTitle(result.getCustom_service().getNickname());
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                hideLoading();
                Log.d(TAG, "chatUserInfo onFailure errorCode:" + errorCode + "," + errorMessage);
                showToast("客服初始化失败请重试!");
            }

            @Override
            public void onStart() {
                Log.d("chatUserInfo onStart");
                showLoading();
            }

            @Override
            public void onSuccess(RongUser result) {
                handleUserInfo((RongUser) result);
            }
        });

    }

    /**
     * Back first closes an open panel area and consumes the press; only when no panel is open does
     * the base class handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean used;
        if (expandLayout.getVisibility() == View.VISIBLE) {
            expandLayout.setVisibility(View.GONE);
            used = true;
        } else {
            used = super.onBackPressed();
        }
        return used;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }


    /**
     * Undoes what onCreate and initData set up: it releases the recorder, removes the connect
     * listener, clears the foreground flag, cancels pending requests and background work so their
     * callbacks stop, and unregisters the receiver. initData must have registered the receiver, or
     * unregisterReceiver throws.
     */
    @Override
    public void onDestroyView() {
        voiceRecorder.destroy();
        imClient.removeOnConnectListener(this);
        imClient.setChatIsForeground(false);
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (backgroundTask != null) {
            backgroundTask.clearSubscriptions();
        }
        getActivity().unregisterReceiver(messageReceiver);
        super.onDestroyView();
    }

    /**
     * Creates the dialog on first use and shows the same instance again afterwards, so repeated
     * calls never stack dialogs.
     */
    private void showLoading() {
        if(isEnable()){
            if (loadingDialog == null) {
                loadingDialog = CommonLoadingDialog.show(getActivity());
            } else if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses the dialog only while it is showing; the instance is kept for reuse by
     * showLoading.
     */
    private void hideLoading() {
        if(isEnable()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Loads the page before the oldest message shown, using its id as lastId: with a top item id
     * of 480, loadChatHistory("480", "10") runs. With an empty list or once historyEnded is set,
     * the spinner is only stopped.
     */
    @Override
    public void onRefresh() {
        if (adapter.getCount() > 0&&!historyEnded) {
            loadChatHistory(adapter.getItem(0).getId()+"" , "10");
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requests exactly one permission through the activity, with request code 200, the code that
     * onRequestPermissionsResult checks.
     */
    private void requestPermission(String permission) {
        List<String> defaultPermission = new ArrayList<>();
        defaultPermission.add(permission);

        String[] permissions = new String[defaultPermission.size()];
        defaultPermission.toArray(permissions);

        ActivityCompat.requestPermissions(getActivity(), permissions,
                200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Shows a toast for each permission in the result that was not granted. requestPermission
        // asks for one permission at a time, so a single denial gives a single toast.
        if (200 == requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast("您没有授权,无法使用此功能!");
                }
            }
        }
    }
}
