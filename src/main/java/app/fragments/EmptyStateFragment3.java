package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.LayoutIds;
import app.res.ResourceIds;

import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Hiển thị trạng thái trống với văn bản tùy chọn từ các đối số
 */
public class EmptyStateFragment3 extends BaseFragment
{


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.emptyState, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Without ARG_EMPTY_TEXT the layout is shown exactly as inflated, with no title set.
		if (getArguments() != null && getArguments().containsKey("ARG_EMPTY_TEXT"))
		{
			// cập nhật phần tử cho nội dung trống
			EmptyView emptyView = getView().findViewById(ResourceIds.emptyView);
			// The title may be null when the key exists but holds no string.
			String text = getArguments().getString("ARG_EMPTY_TEXT");

			EmptyView.Builder.forView(emptyView)
					.setTitle(text)
					.build();

			emptyView.setState(0);
		}
	}

}
