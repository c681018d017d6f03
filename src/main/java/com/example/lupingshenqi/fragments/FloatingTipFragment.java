/*
 * Static tutorial page for the floating-window mode. It binds seven image views from its layout
 * and fills each with a bundled mipmap through ImageLoader, which is given ImageLoader's
 * placeholder resource for each view. loadData does nothing, and releaseRes clears the view
 * references before the base class finishes its own release.
 */
package com.example.lupingshenqi.fragments;

import android.view.View;
import android.widget.ImageView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ImageLoader;

public class FloatingTipFragment extends BaseFragment
{
    private ImageView courseImage1;
    private ImageView courseImage2;
    private ImageView courseImage3;
    private ImageView courseImage4;
    private ImageView courseImage5;
    private ImageView courseImage6;
    private ImageView courseImage7;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_floating_using_course;
    }

    @Override
    public String setPagerName()
    {
        return "悬浮窗使用教程";
    }

    @Override
    protected void initViews(View view)
    {
        // All seven ids are looked up in the view passed in, which is expected to be inflated from
        // fragment_floating_using_course; a missing id leaves a null view that is still handed to
        // the loader.
        courseImage1 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_1);
        courseImage2 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_2);
        courseImage3 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_3);
        courseImage4 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_4);
        courseImage5 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_5);
        courseImage6 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_6);
        courseImage7 = (ImageView) view.findViewById(R.id.fragment_floating_using_course_7);

        // The first two slots both show edu1, so each edu image sits one slot after its number,
        // and the seventh slot shows notice_4.
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu1, courseImage1, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu1, courseImage2, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu2, courseImage3, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu3, courseImage4, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu4, courseImage5, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu5, courseImage6, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.notice_4, courseImage7, ImageLoader.getPlaceholderRes());
    }

    @Override
    public void loadData()
    {

    }

    @Override
    protected void releaseRes()
    {
        // Only the references are cleared here; no image request started in initViews is cancelled
        // by this method.
        courseImage1 = null;
        courseImage2 = null;
        courseImage3 = null;
        courseImage4 = null;
        courseImage5 = null;
        courseImage6 = null;
        courseImage7 = null;
        super.releaseRes();
    }
}
