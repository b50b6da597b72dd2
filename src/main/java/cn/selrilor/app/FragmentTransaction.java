package cn.selrilor.app;

/**
 * 系统FragmentTransaction的包装，只含页面切换用到的操作。
 */
public class FragmentTransaction
{
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction)
    {
        this.transaction = transaction;
    }

    /**
     * 参数为view动画资源（anim），由Fragment.onCreateAnimator播放
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit)
    {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag)
    {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag)
    {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment)
    {
        transaction.remove(fragment);
        return this;
    }

    public FragmentTransaction addToBackStack(String name)
    {
        transaction.addToBackStack(name);
        return this;
    }

    public int commit()
    {
        return transaction.commit();
    }
}
