/*
 * Stand-in for TemplateView from Google's native-ads templates module
 * (com.google.android.ads.nativetemplates, never published to a registry): a FrameLayout that shows
 * a native ad's headline and body once setNativeAd gives it one, and nothing before that. With the
 * ad stand-in of this build no ad ever loads, so it stays empty.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    private final LinearLayout content;
    private final TextView headlineView;
    private final TextView bodyView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        content.setPadding(padding, padding, padding, padding);
        headlineView = new TextView(context);
        headlineView.setTypeface(Typeface.DEFAULT_BOLD);
        headlineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bodyView = new TextView(context);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        content.addView(headlineView);
        content.addView(bodyView);
        content.setVisibility(View.GONE);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * NativeTemplateStyle here carries no settings (the app sets none), so the template keeps its
     * own look.
     */
    public void setStyles(NativeTemplateStyle styles) {
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            content.setVisibility(View.GONE);
            return;
        }
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        bodyView.setVisibility(nativeAd.getBody() == null ? View.GONE : View.VISIBLE);
        content.setVisibility(View.VISIBLE);
    }
}
