package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ImageUtil;

import common.ResultCallback;

/**
 * một mảnh hiển thị một hình ảnh duy nhất
 */
public class ImageDetailFragment extends BaseFragment
{
	private ImageView imageView;
	private View loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(LayoutIds.imageDetail, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Grab our image view  :)
		imageView = (ImageView) view.findViewById(ResourceIds.image);
		// Hidden once the image request finishes, whatever the result.
		loadingView = view.findViewById(ResourceIds.loadingIndicator);
	}

	/**
	 * tải hình ảnh từ url của điều hướng, ẩn chỉ báo tải khi xong
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Nav nav = getNavigation();

		// Requires a navigation target. Without one, getNavigation is null and this line throws.
		String url = nav.getTargetUrl();

		// tải dữ liệu
		ImageUtil.ImageRequest.createFromString(imageView, url).setOnComplete(new ResultCallback()
		{
			@Override
			public void onResult(Boolean success)
			{
				// Runs on both success and failure, so the indicator never stays visible after the
				// request completes.
				loadingView.setVisibility(View.GONE);
			}
		}).load();
	}
}
