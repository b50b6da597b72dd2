package cn.selrilor.app;

import android.app.Activity;

/**
 * 承载cn.selrilor.app.Fragment的Activity，getSupportFragmentManager()包装系统的FragmentManager。
 */
public class FragmentActivity extends Activity
{
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager()
    {
        if (supportFragmentManager == null)
        {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    /**
     * 返回键先退回fragment回退栈，栈空时才关闭Activity（同support库的FragmentActivity）
     */
    @Override
    public void onBackPressed()
    {
        getSupportFragmentManager().endExitAnimations();
        if (!getFragmentManager().popBackStackImmediate())
        {
            super.onBackPressed();
        }
    }
}
