/*
 * Stand-in for NativeTemplateStyle from Google's native-ads templates module
 * (com.google.android.ads.nativetemplates, never published to a registry): the look handed to
 * TemplateView.setStyles. The app builds it with no settings, so the template keeps its own look.
 */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {

    private NativeTemplateStyle() {
    }

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
