/*
 * A pager page that shows one full image and an optional image button. Callers set the resource
 * ids and listener before the view is created, onCreateView applies them, and a tap on the button
 * is passed to the listener along with this fragment.
 */
package com.iflytek.phoneshow.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageFragment extends Fragment implements View.OnClickListener {
    private ImageView globalImageView,imageButton;
    private int globalImageResource;
    private int imageButtonResource;

    private OnImageButtonClickedListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_fragment, null);
        globalImageView = (ImageView) view.findViewById(R.id.image);
        imageButton = (ImageView) view.findViewById(R.id.btn);
        imageButton.setOnClickListener(this);

        // A resource id of 0 means unset: the image is left as the layout defines it, and the
        // button is hidden.
        if (globalImageResource != 0)
            globalImageView.setImageResource(globalImageResource);

        if (imageButtonResource == 0) {
            imageButton.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(imageButtonResource);
        }

        return view;
    }

    /**
     * The value is only stored here and reaches the view in onCreateView, so calling this after
     * the view exists changes nothing on screen.
     */
    public void setGlobalImageResource(int resource) {
        this.globalImageResource = resource;
    }

    public void setImageButtonResource(int resource) {
        this.imageButtonResource = resource;
    }

    public void setOnImageButtonClickedListener(OnImageButtonClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no listener is set.
        if (listener != null) {
            listener.onImageButtonClicked(this);
        }
    }

    public interface OnImageButtonClickedListener {
        void onImageButtonClicked(ImageFragment fragment);
    }
}
