/*
 * Hosts fragments in one container and routes the back key and activity results to them. initView
 * builds a FrameLayout container when a "module" extra is present, adds the fragment named by it
 * and applies the configured orientation. add and replace create fragments from a tag string and
 * commit them to that container; replace also pushes a back-stack entry. The back key goes first
 * to the fragment whose tag is held in HucnFragment.TAG. Results from started activities go to the
 * fragment named in the result's "fragment" extra, or else to every fragment.
 */
package cn.selrilor.applib.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.constants.HUCNExtra;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ReflexHelper;

import java.util.List;

/**
 * 底层activity，管理各fragment
 *
 */
public class HucnBaseActivity extends FragmentActivity implements HUCNExtra
{
    /**
     * Set only by initView when a "module" extra exists; add and replace use its id, so it must be
     * set before they run.
     */
    protected FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected void initView()
    {
        if (getIntent() != null && getIntent().getStringExtra("module") != null)
        {
            String module = getIntent().getStringExtra("module");
            container = new FrameLayout(this);
            // A fixed id gives every fragment transaction the same container to target.
            container.setId(1234567);
            setContentView(container);
            // The module string is both the fragment to create and its tag, and the launching
            // extras become its arguments.
            add(module, getIntent().getExtras());
        }
        if (HUCNDataCenter.getInstance().getConfig() != null)
        {
            // Orientation 1 locks portrait and 2 locks landscape; any other value, or no config,
            // leaves the orientation unchanged.
            if (HUCNDataCenter.getInstance().getConfig().getOrentation() == 1)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (HUCNDataCenter.getInstance().getConfig().getOrentation() == 2)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public Fragment getFragmentByTag(String tag)
    {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void replace(Fragment fragment, Bundle bundle, String tag, boolean useAnimation)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (useAnimation)
        {
            // The four animations are enter, exit, pop-enter and pop-exit, so a back press plays
            // the push-right pair.
            transaction.setCustomAnimations(RP.getAnimPushLeftIn(this), RP.getAnimPushLeftOut(this), RP.getAnimPushRightIn(this), RP.getAnimPushRightOut(this));
        }

        if (bundle != null)
        {
            fragment.setArguments(bundle);
        }
        transaction.replace(container.getId(), fragment, tag);
        // The back-stack entry lets a back press undo this replace.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void replace(String tag)
    {
        replace(null, tag, true);
    }

    public void replace(String tag, boolean useAnimation)
    {
        replace(null, tag, useAnimation);
    }

    public void replace(Bundle bundle, String tag)
    {
        replace(bundle, tag, true);
    }

    public void replace(Bundle bundle, String tag, boolean useAnimation)
    {
        // The tag string is handed to ReflexHelper.createInstance; when that returns null, nothing
        // is committed.
        Fragment fragment = (Fragment) ReflexHelper.createInstance(tag);
        if (fragment != null)
        {
            replace(fragment, bundle, tag, useAnimation);
        }
    }

    public void add(String tag, Bundle bundle)
    {
        // As in replace, a null instance is skipped silently.
        Fragment fragment = (Fragment) ReflexHelper.createInstance(tag);
        if (fragment != null)
        {
            add(fragment, tag, bundle);
        }
    }

    public void add(String tag)
    {
        add(tag, null);
    }

    /**
     * Unlike replace, add pushes no back-stack entry, so a back press does not undo it.
     */
    public void add(Fragment fragment, String tag, Bundle bundle)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (bundle != null)
        {
            fragment.setArguments(bundle);
        }
        transaction.add(container.getId(), fragment, tag);
        transaction.commit();
    }

    public void remove(String tag)
    {
        // Removing a tag that matches no fragment does nothing.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(getSupportFragmentManager().findFragmentByTag(tag));
            transaction.commit();
        }
    }

    public void go2Activity(Class<?> c, Bundle bundle)
    {
        Intent intent = new Intent(this, c);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden from the decor view's window only while the input method is
        // active.
        if (imm.isActive())
        {
            View view = getWindow().peekDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 执行fragment的返回按键处理，如果false则表示需要执行activity的默认处理
     */
    private boolean onKeyBack()
    {
        // HucnFragment.TAG holds the tag of the most recently resumed HucnFragment, so only that
        // fragment is asked; the cast requires the tagged fragment to be a HucnFragment.
        HucnFragment fragment = (HucnFragment) getSupportFragmentManager().findFragmentByTag(HucnFragment.TAG);
        if (fragment != null)
        {
            return fragment.onKeyBack();
        }
        return false;
    }

    /**
     * Fragment的处理回调，结果中带有fragment tag时转发到该fragment，否则转发给所有fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // HucnWebActivity returns its caller's "fragment" extra, so its result is routed by this
        // branch.
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("fragment")))
        {// 转发到指定fragment
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(data.getStringExtra("fragment"));
            // If the named fragment is no longer present, no fragment receives the result.
            if (fragment != null)
            {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else
        {
            // With no target, every non-null fragment receives the result and has to check
            // requestCode itself.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++)
            {
                Fragment fragment = fragments.get(i);
                if (fragment != null)
                {
                    fragment.onActivityResult(requestCode, resultCode, data);

                }
            }
        }
    }

    /**
     * 返回按钮处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // A fragment returning true consumes the back key; otherwise the activity's default
            // handling runs.
            isHandled = onKeyBack();
            if (isHandled)
            {
                return isHandled;
            }
        }
        isHandled = super.onKeyDown(keyCode, event);
        return isHandled;
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed()
    {
        // The keyboard is hidden before the back stack is popped or the activity finishes.
        hideSoftInput();
        if (!isFinishing())
        {
            super.onBackPressed();
        }
    }

    public void defaultFinish()
    {
        // Finishes without the push-right transition that the overridden finish adds.
        super.finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // overridePendingTransition must follow super.finish to apply to this exit.
        overridePendingTransition(RP.getAnimPushRightIn(this), RP.getAnimPushRightOut(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

}
