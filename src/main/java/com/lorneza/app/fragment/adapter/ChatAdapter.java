/*
 * Turns a list of ChatMessage objects into rows of a chat ListView. Each row uses one of two
 * layouts: one for messages whose sender flag is "1" (sent) and one for all others (received).
 * Within a row, the message's numeric category picks a binder method. That binder shows the
 * matching content view, hides the rest and fills it in. A timestamp appears on the first row,
 * after a long enough gap from the previous message, or at a page top. Send status drives a
 * progress or resend marker. Clicks, long clicks, link taps and resend taps are passed to an
 * optional ChatItemListener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.regex.Matcher;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.chat.ChatUtils;
import mobi.brisatia.mobile.sdk.chat.view.LinkClickSpan;
import mobi.brisatia.mobile.sdk.chat.view.LinkMovementClickMethod;
import mobi.brisatia.mobile.sdk.im.model.ChatMessage;
import mobi.brisatia.mobile.utils.StringUtils;

public class ChatAdapter extends BaseAdapter<ChatMessage> {
    private static final String TAG = "ChatAdapter";

    // 接收到的消息
    private static final int VIEW_TYPE_RECEIVE = 0;
    // 发送出去的消息
    private static final int VIEW_TYPE_SEND = 1;

    // 未知类型
    private static final int CATEGORY_NONE = -1;
    // 文本消息
    private static final int CATEGORY_TEXT = 1;
    // 图片消息
    private static final int CATEGORY_IMAGE = 2;
    // 语音消息
    private static final int CATEGORY_VOICE = 3;
    // 视频消息
    private static final int CATEGORY_VIDEO = 4;
    // 文件消息
    private static final int CATEGORY_FILE = 5;

    /**
     * Optional receiver for row events; every handler checks it for null when the event fires, so
     * events are dropped while it is unset.
     */
    private ChatItemListener listener;
    /**
     * Loader obtained once in the constructor and reused for both avatars and picture messages.
     */
    private ImageLoader imageLoader;

    /**
     * Stored as the tag of each inflated row so a recycled row can get back its holder; its fields
     * are refilled on every getView call.
     */
    public static class ViewHolder {
        TextView timeView;
        TextView nameView;
        ImageView avatarView;
        TextView textView;
        ImageView imageView;
        ImageView audioView;
        View audioLayout;
        View audioBackground;
        TextView audioLengthView;
        ImageView videoView;
        ProgressBar loadingView;
        ImageView failView;
        ProgressBar imageLoadingView;
    }

    public ChatAdapter(Context context) {
        super(context);
        this.imageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns (0 and 1), so the ListView only hands
        // back a recycled row inflated from the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" counts as sent; null or any other sender value yields the
        // receive layout, since "1".equals(null) is false.
        return "1".equals(getItems().get(position).getFrom()) ? VIEW_TYPE_SEND :
                VIEW_TYPE_RECEIVE;
    }

    /**
     * Parses the category string of the message at this position, e.g. "2" gives CATEGORY_IMAGE;
     * an unlisted number such as "7" is returned as is and later falls to the unknown binder.
     */
    public int getCategoryAt(int position) {
        int categoryType=CATEGORY_NONE;
        try {
            // A null or non-numeric category throws here and is swallowed, leaving CATEGORY_NONE
            // (-1) as the result.
            categoryType= Integer.parseInt(getItems().get(position).getCategory());
        }catch (Exception e){
        }
        return categoryType;
    }

    /**
     * Linear scan that returns the first message whose id equals the given one, or null if none
     * does; TextUtils.equals treats two nulls as equal, so a null id matches the first message
     * with a null id.
     */
    public ChatMessage findMessageById(String id){
        ChatMessage message =null;
        for (int position = 0; position < getItems().size(); position++) {
            if(TextUtils.equals(id,getItems().get(position).getId())){
                message=getItems().get(position);
                break;
            }
        }
        return message;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle; the layout is picked by
        // view type, and a recycled row already has the right layout because the view types keep
        // the two kinds apart.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == VIEW_TYPE_RECEIVE) {
                convertView = getInflater().inflate(R.layout.im_chat_item_receive, parent, false);
            } else {
                convertView = getInflater().inflate(R.layout.im_chat_item_send, parent, false);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The child lookups run for new and recycled rows alike, so the holder always points at
        // views of the current row.
        holder.timeView = (TextView) convertView.findViewById(R.id.customer_chat_item_time);
        holder.nameView = (TextView) convertView.findViewById(R.id.customer_chat_item_name);
        holder.avatarView = (ImageView) convertView.findViewById(R.id.customer_chat_item_avatar);
        holder.textView = (TextView) convertView.findViewById(R.id.customer_chat_item_text);
        holder.imageView = (ImageView) convertView.findViewById(R.id.customer_chat_item_image);
        holder.imageLoadingView = (ProgressBar)convertView.findViewById(R.id.customer_chat_item_image_loading);
        holder.audioView = (ImageView) convertView.findViewById(R.id.customer_chat_item_audio);
        holder.audioBackground = convertView.findViewById(R.id.customer_chat_item_audio_bg);
        holder.audioLayout = convertView.findViewById(R.id.customer_chat_item_audio_layout);
        holder.audioLengthView = (TextView) convertView.findViewById(R.id.customer_chat_item_audio_length);
        holder.videoView = (ImageView) convertView.findViewById(R.id.customer_chat_item_video);
        holder.failView = (ImageView) convertView.findViewById(R.id.customer_chat_item_fail);
        holder.loadingView = (ProgressBar)convertView.findViewById(R.id.customer_chat_item_loading);

        final ChatMessage message = getItem(position);

        // The avatar placeholder comes from a theme attribute, so it follows the active theme; the
        // message's avatar URL is loaded into the same view.
        imageLoader.displayUrlWithPlaceholder(message.getHead_portrait(), getAttrTypedValue(R.attr.defaultAvatarDrawable).resourceId, holder.avatarView);

        holder.timeView.setText(ChatUtils.formatLatelyTime(message.getCreate_time()));

        // Timestamp rule: always shown for position 0; for later rows shown when
        // ChatUtils.isTimeout judges the gap to the previous message's time large enough, or when
        // the message is flagged as a page top; otherwise removed from layout.
        if(position==0){
            holder.timeView.setVisibility(View.VISIBLE);
        }else if(position>0&& ChatUtils.isTimeout(message.getCreate_time(),getItem(position-1).getCreate_time())){
            holder.timeView.setVisibility(View.VISIBLE);
        } else if(position>0&& message.isPageTop()){
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        // Each binder sets the visibility of the content views itself, because a recycled row may
        // still show the views of a different category.
        if (getCategoryAt(position) == CATEGORY_TEXT) {
            bindTextMessage(message, holder); //绑定文字消息类型
        } else if (getCategoryAt(position) == CATEGORY_IMAGE) {
            bindImageMessage(message, holder); //绑定图片消息类型
        } else if (getCategoryAt(position) == CATEGORY_VOICE) {
            bindVoiceMessage(message, holder); //绑定音频消息类型
        } else if (getCategoryAt(position) == CATEGORY_VIDEO) {
            bindVideoMessage(message, holder); //绑定视频消息类型
        } else if (getCategoryAt(position) == CATEGORY_FILE) {
            bindFileMessage(message, holder); //绑定文件消息类型
        } else {
            bindUnknownMessage(message, holder); //绑定未知消息类型
        }

        // Status -1 means failed (resend icon), 0 means in progress (spinner), any other value
        // hides both; INVISIBLE keeps their space so the bubble does not shift as status changes.
        if (-1 == message.getStatus()) {
            // 显示重发按钮
            holder.failView.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.INVISIBLE);
        } else if (message.getStatus() == 0) { // 显示进度条
            holder.failView.setVisibility(View.INVISIBLE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else { // 隐藏重发按钮
            holder.failView.setVisibility(View.INVISIBLE);
            holder.loadingView.setVisibility(View.INVISIBLE);
        }

        // Handlers are set again on every bind so they capture this call's position; a recycled
        // row would otherwise report the position it had before. Returning true consumes the long
        // press even with no listener, so no click follows it.
        holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                if (listener != null) {
                    listener.onItemLongClick(position, v); //长按事件监听
                }
                return true;
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                if (listener != null) {
                    listener.onItemLongClick(position, v); //长按事件监听
                }
                return true;
            }
        });
        holder.audioView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                if (listener != null) {
                    listener.onItemLongClick(position, v); //长按事件监听
                }
                return true;
            }
        });
        holder.videoView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                if (listener != null) {
                    listener.onItemLongClick(position, v); //长按事件监听
                }
                return true;
            }
        });

        // Plain taps on any content view forward the captured position and the tapped view to
        // onItemClick.
        holder.textView.setOnClickListener(new View.OnClickListener() { //点击事件
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onItemClick(position, v); //点击事件监听
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onItemClick(position, v); //点击事件监听
                }
            }
        });
        holder.audioView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onItemClick(position, v); //点击事件监听
                }
            }
        });
        holder.videoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onItemClick(position, v); //点击事件监听
                }
            }
        });
        // Tapping the failure marker asks the listener to resend the message at this position.
        holder.failView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onResendClick(position, v); //重新发送事件监听
                }
            }
        });
        return convertView;
    }

    //绑定文字消息类型到控件
    private void bindTextMessage(final ChatMessage message, final ViewHolder holder) {
        // Only the text view is shown; the image spinner is hidden too, since an image bind on a
        // recycled row may have left it visible.
        holder.textView.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.GONE);
        holder.imageLoadingView.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        // The movement method lets the LinkClickSpans below receive taps, and the transparent
        // highlight hides the colored box that would otherwise flash over a tapped link.
        holder.textView.setMovementMethod(LinkMovementClickMethod.getInstance());
        holder.textView.setHighlightColor(Color.TRANSPARENT);
        holder.textView.setFocusable(false);
        holder.textView.setMaxLines(100);
        // Max lines, compound drawables and padding are reset because the video and file binders
        // change these on the same text view.
        holder.textView.setCompoundDrawables(null, null, null, null);
        holder.textView.setCompoundDrawablePadding(0);
        // The message's spannable is wrapped in a SpannableString so spans can be added before it
        // is set on the view.
        SpannableString spannable = SpannableString.valueOf(message.getSpannable());
        // Every web-URL match gets its own LinkClickSpan from end minus match length to end, which
        // is the match range; e.g. an 11-character match ending at index 15 covers 4 to 15.
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            String url = matcher.group();
            matcher.start();
            int e = matcher.end();
            LinkClickSpan clickSpan = new LinkClickSpan(url);
            spannable.setSpan(clickSpan, e - url.length(), e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span's callback reads the adapter's listener at tap time, so a listener set
            // after binding still receives link taps.
            clickSpan.setOnLinkClickListener(new LinkClickSpan.OnLinkClickListener() {
                @Override
                public void onClick(View view, String url) {
                    if (listener != null) {
                        listener.onLinkClick(view, url); //对URL链接进行点击处理
                    }
                }
            });
        }
        holder.textView.setText(spannable);
    }

    //绑定图片消息类型到控件
    private void bindImageMessage(final ChatMessage message, final ViewHolder holder) {
        // The text view is hidden but not reset here; the image spinner is left to the load
        // callbacks below.
        holder.textView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        // The view is sized before loading: the message's own dimensions when both are positive,
        // else a default 120dp square.
        if(message.getWidth()>0&&message.getHeight()>0){
            holder.imageView.setLayoutParams(createImageParams(message.getWidth(), message.getHeight()));
        }else{
            holder.imageView.setLayoutParams(createDefaultImageParams());
        }
        imageLoader.displayUrlWithErrorAndListener(message.getContent(), holder.imageView, 12, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStart() {
                holder.imageLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                holder.imageLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSuccess(Drawable drawable) {
                holder.imageLoadingView.setVisibility(View.GONE);
                Log.d("width:" + message.getWidth() + ",IntrinsicWidth:" + drawable.getIntrinsicWidth());
                // After a successful load the message's dimensions still win; only when they are
                // missing is the drawable's intrinsic size scaled into the 120dp box.
                if(message.getWidth()>0&&message.getHeight()>0){
                    holder.imageView.setLayoutParams(createImageParams(message.getWidth(), message.getHeight()));
                }else{
                    holder.imageView.setLayoutParams(createImageParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                }
            }
        });
    }

    //创建小于60秒的录音控件
    private LinearLayout.LayoutParams createVoiceLayoutParams(int voice_time) {
        // Width grows linearly with duration: a 46dp base plus (surplus - 1) pixels per second.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One sixtieth of the screen width left after 188dp; e.g. 1080px at density 3 gives (1080
        // - 564) / 60 = 8.6, so 10 seconds yields 138 + 7.6 * 10 = 214px.
        float surplus = (metrics.widthPixels - metrics.density * 188) / 60; //将一个控件的宽均分为60份
        params.width = (int) (metrics.density * 46 + (surplus - 1) * voice_time);
        return params;
    }

    //创建默认大小的图片控件
    private FrameLayout.LayoutParams createDefaultImageParams() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 120dp in pixels, e.g. 240 by 240 at density 2.
        params.width = (int) (metrics.density * 120);
        params.height = (int) (metrics.density * 120);
        return params;
    }

    //创建自适应的图片控件
    private FrameLayout.LayoutParams createImageParams(int width, int height) {
        // Scales a size down to fit a 120dp square while keeping its aspect ratio; sizes that
        // already fit are used unchanged as pixel values.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The longer side is pinned to the limit. At density 2 (limit 240), 800x400 becomes 240 by
        // 240*400/800 = 120, and 300x600 becomes 120 by 240. A square larger than the limit goes
        // to the else branch and becomes 240 by 240.
        if (width > metrics.density * 120 || height > metrics.density * 120) {
            if (width > height) {
                params.width = (int) (metrics.density * 120);
                params.height = (int) (metrics.density * 120 * height / width);
            } else {
                params.width = (int) (metrics.density * 120 * width / height);
                params.height = (int) (metrics.density * 120);
            }
        } else {
            // Sizes within the limit are not scaled up, so a 100x50 image stays 100 by 50 pixels.
            params.width = width;
            params.height = height;
        }
        return params;
    }

    //创建自适应的图片控件
    private FrameLayout.LayoutParams createFittedParams(FrameLayout.LayoutParams params, Bitmap bitmap) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            layoutParams.width = (width < params.width) ? width : params.width;
            layoutParams.height = (width < params.width) ? height : (int) (height * 1.0f * params.width / width);
        } else {
            layoutParams.height = (height < params.height) ? height : params.height;
            layoutParams.width = (height < params.height) ? width : (int) (width * 1.0f * params.height / height);
        }
        layoutParams.gravity = Gravity.RIGHT;
        return layoutParams;
    }

    //绑定音频消息类型到控件
    private void bindVoiceMessage(final ChatMessage message, final ViewHolder holder) {
        // Only the audio layout is shown; its background width encodes the clip length.
        holder.imageView.setVisibility(View.GONE);
        holder.imageLoadingView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.GONE);
        // An empty, "0" or non-numeric duration gets a blank label and the width for one second,
        // e.g. "abc" or "" both give createVoiceLayoutParams(1).
        if (TextUtils.isEmpty(message.getVoice_time()) || "0".equals(message.getVoice_time()) || !StringUtils.isNumeric(message.getVoice_time())) {
            holder.audioLengthView.setText("");
            holder.audioBackground.setLayoutParams(createVoiceLayoutParams(1));
        } else {
            // A valid duration such as "15" is shown as 15 followed by two apostrophes, and the
            // bubble is sized for 15 seconds.
            holder.audioLengthView.setText(message.getVoice_time() + "''");
            holder.audioBackground.setLayoutParams(createVoiceLayoutParams(Integer.parseInt(message.getVoice_time())));
        }

    }

    //绑定视频消息类型到控件
    private void bindVideoMessage(final ChatMessage message, final ViewHolder holder) {
        // A video is shown as a text row with the file name and a video icon; the dedicated video
        // view stays hidden.
        holder.imageView.setVisibility(View.GONE);
        holder.imageLoadingView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.VISIBLE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.textView.setText(ChatUtils.getFileNameClearPrefix(message.getContent()));
        holder.textView.setMaxLines(2);
        holder.textView.setCompoundDrawablePadding(8);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.im_chat_video);
        // setCompoundDrawables draws with the bounds given, so the bounds are set from the
        // drawable's minimum size first, or it would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon sits on the left for sent messages ("1") and on the right for received ones, on
        // the side facing the bubble's inner edge.
        if ("1".equals(message.getFrom())) {
            holder.textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    //绑定文件消息类型到控件
    private void bindFileMessage(final ChatMessage message, final ViewHolder holder) {
        // Same layout as the video row, but the icon is chosen by ChatUtils from the file type of
        // the message content.
        holder.imageView.setVisibility(View.GONE);
        holder.imageLoadingView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.VISIBLE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        // Max lines is cut to 2 for the file name; the text binder raises it back to 100 on
        // recycled rows.
        holder.textView.setText(ChatUtils.getFileNameClearPrefix(message.getContent()));
        holder.textView.setMaxLines(2);
        holder.textView.setCompoundDrawablePadding(8);
        Drawable drawable = ChatUtils.getDrawableByFileType(getContext(), ChatUtils.getFileType(message.getContent()));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if ("1".equals(message.getFrom())) {
            holder.textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.textView.setCompoundDrawables(null, null, drawable, null);
        }

    }

    //绑定未知消息类型到控件
    private void bindUnknownMessage(final ChatMessage message, final ViewHolder holder) {

    }

    /**
     * May be called at any time, including with null, since every handler reads the field only
     * when its event fires.
     */
    public void setChatItemListener(ChatItemListener listener) {
        this.listener = listener;
    }

    /**
     * Positions passed to these callbacks are those captured when the row was last bound.
     */
    public interface ChatItemListener {
        //点击事件监听
        void onItemClick(int position, View view);
        //链接点击事件监听
        void onLinkClick(View view, String url);
        //长按事件监听
        void onItemLongClick(int position, View view);
        //重新发送事件监听
        void onResendClick(int position, View view);

    }

}
