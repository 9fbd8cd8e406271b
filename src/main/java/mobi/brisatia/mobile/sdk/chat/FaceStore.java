/*
 * Turns the face codes in chat text into inline images. getFaceMap builds one ordered, read-only
 * map from each code "[qq_N]" to the Nth drawable in FACES, and both span builders read from that
 * map. getSpannableStr finds bracketed tokens in a text and covers each known one with an image
 * span. getSpannableString builds a single-face span from an entry's position in a given map.
 * createSpan sizes every image to a 20dp square.
 */
package mobi.brisatia.mobile.sdk.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.brisatia.mobile.sdk.im.R;

/**
 * The chat faces: each code "[qq_N]" in a text stands for the image face_qq_N.
 */
public final class FaceStore {
    /**
     * Matches a bracket pair around one or more non-bracket characters, so in "a[[qq_1]" only
     * "[qq_1]" matches; tokens such as "[ok]" also match and are filtered later by the map.
     */
    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    /**
     * Index i holds the image for code "[qq_" + (i + 1) + "]", so the order here fixes which code
     * shows which image; the 105 entries give codes "[qq_1]" through "[qq_105]".
     */
    private static final int[] FACES = {
            R.drawable.face_qq_1,
            R.drawable.face_qq_2,
            R.drawable.face_qq_3,
            R.drawable.face_qq_4,
            R.drawable.face_qq_5,
            R.drawable.face_qq_6,
            R.drawable.face_qq_7,
            R.drawable.face_qq_8,
            R.drawable.face_qq_9,
            R.drawable.face_qq_10,
            R.drawable.face_qq_11,
            R.drawable.face_qq_12,
            R.drawable.face_qq_13,
            R.drawable.face_qq_14,
            R.drawable.face_qq_15,
            R.drawable.face_qq_16,
            R.drawable.face_qq_17,
            R.drawable.face_qq_18,
            R.drawable.face_qq_19,
            R.drawable.face_qq_20,
            R.drawable.face_qq_21,
            R.drawable.face_qq_22,
            R.drawable.face_qq_23,
            R.drawable.face_qq_24,
            R.drawable.face_qq_25,
            R.drawable.face_qq_26,
            R.drawable.face_qq_27,
            R.drawable.face_qq_28,
            R.drawable.face_qq_29,
            R.drawable.face_qq_30,
            R.drawable.face_qq_31,
            R.drawable.face_qq_32,
            R.drawable.face_qq_33,
            R.drawable.face_qq_34,
            R.drawable.face_qq_35,
            R.drawable.face_qq_36,
            R.drawable.face_qq_37,
            R.drawable.face_qq_38,
            R.drawable.face_qq_39,
            R.drawable.face_qq_40,
            R.drawable.face_qq_41,
            R.drawable.face_qq_42,
            R.drawable.face_qq_43,
            R.drawable.face_qq_44,
            R.drawable.face_qq_45,
            R.drawable.face_qq_46,
            R.drawable.face_qq_47,
            R.drawable.face_qq_48,
            R.drawable.face_qq_49,
            R.drawable.face_qq_50,
            R.drawable.face_qq_51,
            R.drawable.face_qq_52,
            R.drawable.face_qq_53,
            R.drawable.face_qq_54,
            R.drawable.face_qq_55,
            R.drawable.face_qq_56,
            R.drawable.face_qq_57,
            R.drawable.face_qq_58,
            R.drawable.face_qq_59,
            R.drawable.face_qq_60,
            R.drawable.face_qq_61,
            R.drawable.face_qq_62,
            R.drawable.face_qq_63,
            R.drawable.face_qq_64,
            R.drawable.face_qq_65,
            R.drawable.face_qq_66,
            R.drawable.face_qq_67,
            R.drawable.face_qq_68,
            R.drawable.face_qq_69,
            R.drawable.face_qq_70,
            R.drawable.face_qq_71,
            R.drawable.face_qq_72,
            R.drawable.face_qq_73,
            R.drawable.face_qq_74,
            R.drawable.face_qq_75,
            R.drawable.face_qq_76,
            R.drawable.face_qq_77,
            R.drawable.face_qq_78,
            R.drawable.face_qq_79,
            R.drawable.face_qq_80,
            R.drawable.face_qq_81,
            R.drawable.face_qq_82,
            R.drawable.face_qq_83,
            R.drawable.face_qq_84,
            R.drawable.face_qq_85,
            R.drawable.face_qq_86,
            R.drawable.face_qq_87,
            R.drawable.face_qq_88,
            R.drawable.face_qq_89,
            R.drawable.face_qq_90,
            R.drawable.face_qq_91,
            R.drawable.face_qq_92,
            R.drawable.face_qq_93,
            R.drawable.face_qq_94,
            R.drawable.face_qq_95,
            R.drawable.face_qq_96,
            R.drawable.face_qq_97,
            R.drawable.face_qq_98,
            R.drawable.face_qq_99,
            R.drawable.face_qq_100,
            R.drawable.face_qq_101,
            R.drawable.face_qq_102,
            R.drawable.face_qq_103,
            R.drawable.face_qq_104,
            R.drawable.face_qq_105
    };
    /**
     * Null until the first getFaceMap call builds it; read and written only under the class lock.
     */
    private static Map<String, Integer> faceMap;

    private FaceStore() {
    }

    /** Code to image, in face order (the face pane relies on a stable order). */
    public static synchronized Map<String, Integer> getFaceMap() {
        // The synchronized getter makes this lazy build run once, even with concurrent first
        // callers.
        if (faceMap == null) {
            Map<String, Integer> map = new LinkedHashMap<>();
            for (int i = 0; i < FACES.length; i++) {
                // For example, i = 0 gives key "[qq_1]" for face_qq_1; LinkedHashMap keeps this
                // insertion order when iterating.
                map.put("[qq_" + (i + 1) + "]", FACES[i]);
            }
            // The shared map is handed out read-only, so no caller can change what later calls
            // see.
            faceMap = Collections.unmodifiableMap(map);
        }
        return faceMap;
    }

    /** The code of the face at index, shown as its image. */
    public static SpannableString getSpannableString(Context context, Map<String, Integer> faces, int index) {
        // Copying the entries allows lookup by position in the map's iteration order; for
        // getFaceMap's map, index 0 is "[qq_1]". An index outside the map throws
        // IndexOutOfBoundsException.
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(faces.entrySet());
        Map.Entry<String, Integer> entry = entries.get(index);
        SpannableString spannable = new SpannableString(entry.getKey());
        // The span covers the whole code, so the underlying text is still "[qq_N]" while the image
        // is drawn in its place.
        spannable.setSpan(createSpan(context, entry.getValue()), 0, entry.getKey().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The text with every known face code shown as its image. */
    public static SpannableString getSpannableStr(Context context, String text) {
        // A null text becomes an empty string, which yields an empty result with no spans.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Map<String, Integer> faces = getFaceMap();
        Matcher matcher = FACE_CODE.matcher(spannable);
        while (matcher.find()) {
            // Tokens that the pattern matches but the map lacks are left as plain text.
            Integer resId = faces.get(matcher.group());
            if (resId != null) {
                // With exclusive edges, text typed next to a face does not become part of its
                // span.
                spannable.setSpan(createSpan(context, resId), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static ImageSpan createSpan(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Converts 20dp to pixels; for example, density 3.0 gives 60, and density 1.5 gives 30.
        // The cast truncates any fraction.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        // ImageSpan sizes and draws by the drawable's bounds, so they are set here to the square
        // size.
        drawable.setBounds(0, 0, size, size);
        // Aligns the image's bottom with the bottom of the text line.
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
