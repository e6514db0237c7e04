package com.rennetor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennetor.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.zoom.GestureImageView;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.ImageWorker;

@SuppressLint("ValidFragment")
public class ListDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	private static final String ICON_EXTRA = "icon";
	/**
	 * The icon this page loads, read from its arguments.
	 */
	String mIcon = null;
	private GestureImageView mImageView;
	private ImageDetailViewPager mPager;
	private TestListFragment mCallback;

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * number.
	 * 
	 * @param imageNum
	 *            The image number to load
	 * @return A new instance of ListDetailFragment with imageNum extras
	 */
	public static ListDetailFragment newInstance(int imageNum, ImageDetailViewPager mPager, TestListFragment mCallback,
			String icon) {
		// The pager and callback live in fields, not arguments. A fragment recreated through the
		// no-arg constructor takes the pager it sits in and has no callback.
		final ListDetailFragment f = new ListDetailFragment(mPager, mCallback);
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putString(ICON_EXTRA, icon);
		f.setArguments(args);
		return f;
	}

	public ListDetailFragment(ImageDetailViewPager mPager, TestListFragment mCallback) {
		this.mPager = mPager;
		this.mCallback = mCallback;
	}

	public ListDetailFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIcon = getArguments() != null ? getArguments().getString(ICON_EXTRA) : null;
	}

	/**
	 * Inflate the layout containing the zoomable image view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		if (mPager == null) {
			mPager = (ImageDetailViewPager) container;
		}
		mImageView.setViewPager(mPager);
		if (mCallback != null) {
			mImageView.setOnPageChangeCallback(mCallback);
		}
		return v;
	}

	/**
	 * Loads the image into the image view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (TestListFragment.class.isInstance(getActivity())) {
			ShareApplication.mImageWorker.loadImage(Urls.main + mIcon, mImageView);
		}
		ShareApplication.mImageWorker.loadImage(Urls.main + mIcon, mImageView);

		// Pass clicks on the GestureImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	/**
	 * Cancels pending image work, resets the view to the default image and
	 * releases it.
	 */
	public void cancelWork() {
		// Afterwards mImageView is null, so a second cancelWork, or loading again without
		// onCreateView, would throw.
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageResource(R.drawable.item_head_default);
		mImageView = null;
	}
}
