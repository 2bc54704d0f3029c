/*
 * Shows a zoomable image whose URL comes from the fragment's navigation data.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ortiz.touchview.TouchImageView;

import app.util.ImageUtil;

/**
 * Simple fragment for showing an image.
 */
public class ImageFragment extends BaseFragment
{
    private TouchImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent,
        @Nullable
            Bundle savedInstanceState)
    {
        // Init view
        this.imageView = new TouchImageView(parent.getContext());

        return this.imageView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Display image from navigation
        final String path = getNavigation().getImageUrl();

        // The image view only exists after onCreateView, so loading starts here, with the URL
        // string passed to the request as it was read.
        ImageUtil.ImageRequest.createFromString(this.imageView, path).load();
    }
}
