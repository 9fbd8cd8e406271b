/*
 * Shows a four-image guide in a ViewPager with a dot indicator, in one of two modes chosen by the
 * isDisplay argument. With isDisplay true, it keeps the action bar, sets a title and hides the
 * skip button. Otherwise it goes full screen, hides the action bar and menu, and both skip and a
 * tap on the last page pop this fragment and open HomeFragment. onCreateView routes inflation
 * through FragmentAspectj, which calls back into createFragmentView, and onActivityCreated wires
 * the views. onDestroyView restores the action bar, and in full-screen mode also the status bar
 * color and window mode.
 */
package com.lorneza.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.fragment.adapter.GuideAdapter;
import com.lorneza.app.view.CirclePageIndicator;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class GuideFragment extends BaseContentFragment {
    private AccountManager appManager;
    private GuideAdapter adapter;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Read in onCreate; it stays false when there are no arguments or no such key, which selects
     * full-screen mode.
     */
    private boolean isDisplay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appManager = AccountManager.getInstance(getContext());
        if (getArguments() != null) {
            isDisplay = getArguments().getBoolean("isDisplay", false);
        }
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("GuideFragment.java", GuideFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.GuideFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 38);
    }

    /**
     * Runs the super onCreateView and discards its result, then inflates fragment_guide without
     * attaching it. Unlike the web fragment, it has no fallback if inflation fails.
     */
    static final View createFragmentView(GuideFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new GuideFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(View view) {
        // Lookups go through the fragment's own findViewById, so the view parameter is not used.
        viewPager = (ViewPager) findViewById(R.id.settings_userGuide_viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.setting_userGuide_indicator_dot);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (isDisplay) {
            setTitle(R.string.title_guide);
            findViewById(R.id.setting_userGuide_skip).setVisibility(View.GONE);
        } else {
            //隐藏actionBar menu view
            setMenuEnable(false);
            getActionBarActivity().setFullScreen(true);
            getActionBarActivity().setActionbarShow(false);
            // Skip ends the guide as a tap on its last page does.
            findViewById(R.id.setting_userGuide_skip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBackStack();
                    openHomeFragment();
                }
            });
        }
        // Four images give pages 0 to 3, which is why onPageSelected tests position == 3; adding
        // or removing an image means changing that check.
        adapter = new GuideAdapter(getActivity(),
                new int[]{R.mipmap.ic_guide1,
                        R.mipmap.ic_guide2, R.mipmap.ic_guide3, R.mipmap.ic_guide4});
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // The click listener exists only while the last page is selected, so a tap on any
                // other page does nothing. For example, swiping from page 3 back to page 2 calls
                // clearListener, and returning to page 3 sets the listener again.
                if (position == 3) {
                    adapter.setListener(new GuideAdapter.OnGuideClickListener() {
                        @Override
                        public void onGuideClick() {
                            // In display mode the tap only pops back; in full-screen mode it also
                            // opens HomeFragment, as skip does.
                            popBackStack();
                            if (!isDisplay) {
                                openHomeFragment();
                            }
                        }
                    });
                } else {
                    adapter.clearListener();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void openHomeFragment() {
        setContentFragment(HomeFragment.class, "HomeFragment", null, 6);
    }

    @Override
    public void onDestroyView() {
        getActionBarActivity().setActionbarShow(true);
        // Only full-screen mode changed the status bar and window mode, so only that mode restores
        // them; the action bar is shown again in both modes.
        if (!isDisplay) {
            getActionBarActivity().setStatusBarTintColor(getThemeAttrColor(R.attr.actionbarBackground));
            getActionBarActivity().setFullScreen(false);
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
