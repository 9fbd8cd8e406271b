/*
 * Checks how FaceStore turns face codes in a string into image spans, and how it builds the span
 * for the pane's Nth face. Spans are added over the original characters, so the string itself
 * never changes.
 */
package mobi.brisatia.mobile.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Map;

import mobi.brisatia.mobile.sdk.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FaceStore's rule: each known code "[qq_N]" in a text is shown as the image face_qq_N, anything else stays text. */
@RunWith(RobolectricTestRunner.class)
public class FaceStoreTest {

    /**
     * Returns the characters a span covers, found from the span's start and end offsets in the
     * text.
     */
    private static String spanned(SpannableString text, ImageSpan span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void knownCodesBecomeTheirImagesAndTheRestStaysText() {
        Context context = RuntimeEnvironment.getApplication();
        // Trace: "[qq_2]" and "[qq_105]" get spans, while "[qq_106]" and "[smile]" do not. In
        // "[[qq_105]" the span starts at the second bracket, so the first "[" stays plain.
        SpannableString text = FaceStore.getSpannableStr(context, "hi[qq_2] [qq_106][smile][[qq_105]");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals("[qq_2]", spanned(text, spans[0]));
        assertEquals(R.drawable.face_qq_2, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
        assertEquals("[qq_105]", spanned(text, spans[1]));
        // The text is unchanged because spans only mark ranges over the characters.
        assertEquals("hi[qq_2] [qq_106][smile][[qq_105]", text.toString());
        // A null input gives an empty SpannableString rather than an exception.
        assertEquals("", FaceStore.getSpannableStr(context, null).toString());
    }

    @Test
    public void thePanesNthFaceIsTheCodeOfItsImage() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Integer> faces = FaceStore.getFaceMap();
        // The map holds 105 faces, and the zero-based index 104 picks the last one, which the
        // check below shows is "[qq_105]" with drawable face_qq_105.
        assertEquals(105, faces.size());
        SpannableString face = FaceStore.getSpannableString(context, faces, 104);
        assertEquals("[qq_105]", face.toString());
        ImageSpan[] spans = face.getSpans(0, face.length(), ImageSpan.class);
        assertEquals(R.drawable.face_qq_105, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
    }
}
