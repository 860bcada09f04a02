/*
 * Inflates a popup layout that holds one text view, and reports taps anywhere on the view to an
 * optional observer.
 */
package com.ixtavio.vehiclemanager.view.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;

public class PopupView extends FrameLayout {
    private TextView mPopupText;
    private IPopupObserver mObserver;

    public PopupView(Context cxt, IPopupObserver observer) {
        super(cxt);
        LayoutInflater inflater = LayoutInflater.from(cxt);
        // Because the layout attaches to this frame, its root becomes a child of this view.
        inflater.inflate(R.layout.popup_map, this, true);
        mPopupText = (TextView) findViewById(R.id.popup_text);
        mObserver = observer;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The observer may be null, and a tap then does nothing.
                if (mObserver != null) {
                    mObserver.onPopupClicked();
                }
            }
        });
    }

    public void setText(String text) {
        mPopupText.setText(text);
    }

    /**
     * The callback runs on each tap of the popup.
     */
    public interface IPopupObserver {
        void onPopupClicked();
    }
}
