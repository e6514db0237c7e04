package com.ellavel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.R;
import com.ellavel.ui.AbsImageDetailActivity;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.zoom.GestureImageView;
import com.utils.Utils;
import com.utils.cache.ImageWorker;

/**
 * One page of the image detail pager. The pager and the activity come through the constructor,
 * while the image number travels in the arguments. A page the system recreates through the
 * no-argument constructor takes both from its host activity.
 */
@SuppressLint("ValidFragment") public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "resId";


    private int mImageNum;
    private GestureImageView mImageView;
	private ImageWorker mImageWorker;
	private AbsImageDetailActivity mActivity;
	private ImageDetailViewPager mPager;

    /**
     * 创建实例
     * @param imageNum
     * @return
     */
    public static ImageDetailFragment newInstance(int imageNum,ImageDetailViewPager pager,AbsImageDetailActivity  activity) {
    	ImageDetailFragment f = new ImageDetailFragment(pager, activity);
        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, imageNum);
        f.setArguments(args);
        return f;
    }

    public ImageDetailFragment(ImageDetailViewPager pager, AbsImageDetailActivity activity) {
		this.mPager = pager;
    	this.mActivity = activity;
	}

    public ImageDetailFragment() {
	}

    /**
     * Read the image number from the arguments; use the factory method
     * {@link ImageDetailFragment#newInstance(int, ImageDetailViewPager, AbsImageDetailActivity)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the fragment was created without arguments.
        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
        mImageView = (GestureImageView) v.findViewById(R.id.imageView);
        if (mPager == null) {
        	mActivity = (AbsImageDetailActivity) getActivity();
        	mPager = (ImageDetailViewPager) mActivity.findViewById(R.id.pager);
        }
        // The image view is given the pager and uses the activity as its page-change callback.
        mImageView.setViewPager(mPager);
        mImageView.setOnPageChangeCallback(mActivity);
        return v;
    }

    /**
     * Load the image into the imageView through the activity's image worker
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Images load only when the host is an AbsImageDetailActivity, which supplies the shared
        // image worker.
        if (AbsImageDetailActivity.class.isInstance(getActivity())) {
            mImageWorker = ((AbsImageDetailActivity) getActivity()).getImageWorker();
            mImageWorker.loadImage(mImageNum, mImageView);
        }

        // Pass clicks on the ImageView to the parent activity to handle
        if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

	/**
	 * Cancels any pending load and clears the image. mImageView is null afterwards, so the
	 * fragment's view must not be used again.
	 */
	public void cancelWork() {
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView = null;
	}
}
