/*
 * Makes a span of text look like a link and, when it is tapped, hands the text it was built with
 * to an optional listener.
 */
package mobi.brisatia.mobile.sdk.chat.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LinkClickSpan extends ClickableSpan{
    String text;
    OnLinkClickListener onLinkClickListener;
    public LinkClickSpan(String text){
        this.text=text;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // Blue and underlined, whatever colors the text view itself uses.
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        NBSEventTraceEngine.onClickEventEnter(widget, this);
        // With no listener set, a tap does nothing beyond the trace enter and exit calls around
        // it.
        if(onLinkClickListener!=null)
        onLinkClickListener.onClick(widget,text);
        NBSEventTraceEngine.onClickEventExit();
    }
    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener){
        this.onLinkClickListener=onLinkClickListener;
    }
    public interface OnLinkClickListener{
        void onClick(View widget,String text);
    }
}
