package cn.selrilor.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 页面fragment基类：系统android.app.Fragment之上的薄层，登记到所属FragmentActivity的管理器，
 * 切换动画使用view动画资源（与support库相同）。
 */
public class Fragment extends android.app.Fragment
{
    private FragmentManager manager;// 登记所在的管理器
    private Animator exitAnimator;// 最近一次退出动画

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof FragmentActivity)
        {
            manager = ((FragmentActivity) activity).getSupportFragmentManager();
            manager.attached(this);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (manager != null)
        {
            manager.detached(this);
            manager = null;
        }
    }

    /**
     * setCustomAnimations给的是view动画（anim/hucn_push_*），系统fragment要的是Animator：
     * 在视图上播放该动画，并返回同样时长的空Animator，让退出的视图留到动画结束。
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        View view = getView();
        if (nextAnim == 0 || view == null || getActivity() == null)
        {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        Animation animation;
        try
        {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        } catch (RuntimeException e)
        {// 不是view动画，交给系统按Animator加载
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        view.startAnimation(animation);
        Animator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
        if (!enter)
        {
            exitAnimator = animator;
        }
        return animator;
    }

    /**
     * 退出动画未完时视图还挂在容器上；页面会缓存并再次返回同一视图，所以回退前先结束它
     */
    void endExitAnimation()
    {
        if (exitAnimator != null && exitAnimator.isStarted())
        {
            exitAnimator.end();
        }
        exitAnimator = null;
    }
}
