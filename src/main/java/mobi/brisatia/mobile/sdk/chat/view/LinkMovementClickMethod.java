/*
 * Maps a touch point to a character offset in the text layout and looks for a ClickableSpan at
 * that offset. A DOWN over a span is consumed so the matching UP comes here too, and the UP runs
 * the span. Every other touch returns false, so the parent row still gets it.
 */
package mobi.brisatia.mobile.sdk.chat.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Runs the ClickableSpan under a tap and takes only that tap; every other touch goes on to the
 * row, so list clicks and long presses still work.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private static LinkMovementClickMethod instance;

    /**
     * The instance is created on the first call and then shared by every TextView that uses it.
     */
    public static LinkMovementClickMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Subtracting the total padding and adding the scroll turns view coordinates into
            // layout coordinates.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Where spans overlap at the offset, only the first one returned is run.
                        links[0].onClick(widget);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
