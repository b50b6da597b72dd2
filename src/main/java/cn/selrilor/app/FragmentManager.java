package cn.selrilor.app;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统FragmentManager的包装：按tag查找、开启事务，getFragments()列出挂在本Activity上的fragment
 * （含回退栈中的），系统的getFragments()到API 26才有。
 */
public class FragmentManager
{
    private final android.app.FragmentManager fm;
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    FragmentManager(android.app.FragmentManager fm)
    {
        this.fm = fm;
    }

    public Fragment findFragmentByTag(String tag)
    {
        android.app.Fragment fragment = fm.findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public FragmentTransaction beginTransaction()
    {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public List<Fragment> getFragments()
    {
        return new ArrayList<Fragment>(fragments);
    }

    /**
     * 结束各fragment还在播放的退出动画（回退栈弹出前调用）
     */
    void endExitAnimations()
    {
        for (Fragment fragment : new ArrayList<Fragment>(fragments))
        {
            fragment.endExitAnimation();
        }
    }

    void attached(Fragment fragment)
    {
        if (!fragments.contains(fragment))
        {
            fragments.add(fragment);
        }
    }

    void detached(Fragment fragment)
    {
        fragments.remove(fragment);
    }
}
