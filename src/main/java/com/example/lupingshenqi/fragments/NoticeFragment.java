/*
 * Static tutorial page for the notification-bar mode. It binds seven image views from its layout
 * and fills each with a bundled mipmap through ImageLoader, which is given ImageLoader's
 * placeholder resource for each view. loadData does nothing, and releaseRes clears the view
 * references before the base class finishes its own release.
 */
package com.example.lupingshenqi.fragments;

import android.view.View;
import android.widget.ImageView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.utils.ImageLoader;

public class NoticeFragment extends BaseFragment
{
    private ImageView noticeIcon1;
    private ImageView noticeIcon2;
    private ImageView noticeIcon3;
    private ImageView noticeIcon4;
    private ImageView noticeIcon5;
    private ImageView noticeIcon6;
    private ImageView noticeIcon7;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_notice_using_course;
    }

    @Override
    public String setPagerName()
    {
        return "通知栏使用教程";
    }

    @Override
    protected void initViews(View view)
    {
        // All seven ids are looked up in the view passed in, which is expected to be inflated from
        // fragment_notice_using_course; a missing id leaves a null view that is still handed to
        // the loader.
        noticeIcon1 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_1);
        noticeIcon2 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_2);
        noticeIcon3 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_3);
        noticeIcon4 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_4);
        noticeIcon5 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_5);
        noticeIcon6 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_6);
        noticeIcon7 = (ImageView) view.findViewById(R.id.fragment_notice_using_course_icon_7);
        // notice_1 fills both of the first two slots. Slots five and six reuse the edu4 and edu5
        // images of the floating tutorial, and slot seven shows notice_4, the same last image as
        // that page.
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.notice_1, noticeIcon1, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.notice_1, noticeIcon2, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.notice_2, noticeIcon3, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.notice_3, noticeIcon4, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu4, noticeIcon5, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.edu5, noticeIcon6, ImageLoader.getPlaceholderRes());
        ImageLoader.loadResourceImage(getActivity(), R.mipmap.notice_4, noticeIcon7, ImageLoader.getPlaceholderRes());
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
        noticeIcon1 = null;
        noticeIcon2 = null;
        noticeIcon3 = null;
        noticeIcon4 = null;
        noticeIcon5 = null;
        noticeIcon6 = null;
        noticeIcon7 = null;
        super.releaseRes();
    }
}
