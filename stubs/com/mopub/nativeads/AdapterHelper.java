// Stand-in for the MoPub ads SDK's AdapterHelper; not rebuilt. It inflates the layout of the
// static renderer registered on the ad's loader, fills the title and text with plain text and
// reports an impression once the view is attached to a window.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdapterHelper {

    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        if (nativeAd == null || nativeAd.loader.staticRenderer == null) {
            return null;
        }
        ViewBinder binder = nativeAd.loader.staticRenderer.viewBinder;
        View view = LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
        setText(view, binder.titleId, "Ad " + nativeAd.getAdUnitId());
        setText(view, binder.textId, "Sponsored");
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (nativeAd.eventListener != null) {
                    nativeAd.eventListener.onImpression(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    private static void setText(View view, int id, String text) {
        TextView textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
