/*
 * Base for pages shown inside HucnBaseActivity. Subclasses build their view in initView and name
 * themselves in setTag. onCreateView detaches that view from any old parent and fills the
 * service-number footer from the data center config. onResume publishes the tag in the static TAG,
 * which the activity uses to route the back key to onKeyBack. The host activity saved in onAttach
 * is where the title and page-indicator helpers look up views.
 */
package cn.selrilor.applib.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.constants.HUCNExtra;
import cn.selrilor.applib.utils.ClipManagerUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

/**
 * 二级fragment，所有二级页面继承此类
 *
 */
public abstract class HucnFragment extends Fragment implements HUCNExtra
{
    /**
     * Set in onAttach; the title and page helpers read it, so they must run after the fragment is
     * attached.
     */
    private Activity mainActivity;

    protected LayoutInflater inflater;// fragment布局载入器

    /**
     * Static and shared by every instance, it holds the tag of whichever fragment resumed last.
     */
    public static String TAG;// 当前显示fragment的tag

    /**
     * Never null after onCreate: it is either the arguments or an empty Bundle.
     */
    protected Bundle mBundle;// 页面跳转传递参数对象

    /**
     * 设置标题栏文字及左右按钮，按钮图标资源id不大于0时隐藏该按钮
     */
    protected void setTitleLayout(String title, int leftIcon, int rightIcon, View.OnClickListener l)
    {
        Activity activity = getMainActivity();
        int titleId = RP.getIdTitleTv(mainActivity);
        // Nothing happens when the host layout has no title view.
        if (activity.findViewById(titleId) != null)
        {
            Button leftBtn = (Button) activity.findViewById(RP.getIdTitleLeftBtn(mainActivity));
            Button rightBtn = (Button) activity.findViewById(RP.getIdTitleRightBtn(mainActivity));
            ((TextView) activity.findViewById(titleId)).setText(title);
            // 左按钮
            if (leftIcon > 0)
            {
                // A positive icon id becomes the background and the shared listener l is attached;
                // 0 or below hides the button, and the right button follows the same rule.
                leftBtn.setOnClickListener(l);
                leftBtn.setBackgroundResource(leftIcon);
                leftBtn.setVisibility(View.VISIBLE);
            } else
            {
                leftBtn.setVisibility(View.GONE);
            }
            // 右按钮
            if (rightIcon > 0)
            {
                rightBtn.setOnClickListener(l);
                rightBtn.setBackgroundResource(rightIcon);
                rightBtn.setVisibility(View.VISIBLE);
            } else
            {
                rightBtn.setVisibility(View.GONE);
            }
            // Setting a title hides the page indicator; setCurrentPage shows it again.
            activity.findViewById(RP.getIdSettingPageLayout(mainActivity)).setVisibility(View.GONE);

        }

    }

    protected void setCurrentPage(int currentPage, int totalPage)
    {
        // Skipped when the host has no page layout; otherwise shows the layout with both numbers
        // as text.
        if (getMainActivity().findViewById(RP.getIdSettingPageLayout(mainActivity)) != null)
        {
            Activity activity = getMainActivity();
            activity.findViewById(RP.getIdSettingPageLayout(mainActivity)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(RP.getIdSettingCurrentPage(mainActivity))).setText(currentPage + "");
            ((TextView) activity.findViewById(RP.getIdSettingTotalPage(mainActivity))).setText(totalPage + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // removeParent detaches the built view from any existing parent, because the view returned
        // here is added to the container.
        View view = initView();
        removeParent(view);
        initBottomLogoView(view);
        return view;
    }

    protected abstract View initView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public Activity getMainActivity()
    {
        return mainActivity;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mainActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Falling back to an empty Bundle lets subclasses read mBundle without a null check.
        mBundle = getArguments() != null ? getArguments() : new Bundle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // changeScreen is the hook subclasses override to react to rotation and other
        // configuration changes.
        changeScreen();
    }

    protected void changeScreen()
    {
        // 配置变化（如横竖屏切换）时调用
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Publishing the tag on resume makes this fragment the one HucnBaseActivity asks about the
        // back key.
        TAG = setTag();
    }

    protected abstract String setTag();

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
    }

    protected void removeParent(View view)
    {
        // Only a view that already has a parent is detached, so null and parentless views pass
        // through.
        if (view != null && view.getParent() != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    protected ViewGroup getParent(View view)
    {
        return (ViewGroup) view.getParent();
    }

    /**
     * 执行返回按钮
     *
     * @return true则表示已经处理，false则继续执行
     */
    public boolean onKeyBack()
    {
        // By default the back key is left to the activity; subclasses return true to consume it.
        return false;
    }

    /**
     * 设置底部客服号码，点击号码复制到剪贴板
     */
    private void initBottomLogoView(View view)
    {
        // Pages whose view lacks the footer view are left unchanged.
        if (view == null || view.findViewById(RP.id(mainActivity, "hucn_service_num_tv")) == null)
        {
            return;
        }
        String num = "";
        TextView tipView = (TextView) view.findViewById(RP.id(mainActivity, "hucn_service_num_tv"));
        TextView numView = (TextView) view.findViewById(RP.id(mainActivity, "hucn_service_num_no_tv"));

        if (HUCNDataCenter.getInstance().getConfig() != null)
        {
            // The group number takes priority over the service QQ; with neither, the label is
            // hidden and num stays empty.
            if (!TextUtils.isEmpty(HUCNDataCenter.getInstance().getConfig().getQqGroup()))
            {
                tipView.setText("官方群:");
                num = HUCNDataCenter.getInstance().getConfig().getQqGroup();
            } else if (!TextUtils.isEmpty(HUCNDataCenter.getInstance().getConfig().getServiceQQ()))
            {
                tipView.setText("客服QQ:");
                num = HUCNDataCenter.getInstance().getConfig().getServiceQQ();
            } else
            {
                tipView.setVisibility(View.GONE);
            }
        }

        // The copy-on-click listener is attached only when there is a non-empty number.
        if (!TextUtils.isEmpty(num))
        {
            final String code = num;
            numView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ClipManagerUtils.copyFromBoard(getMainActivity(), code);
                    ToastUtil.showMessage(getMainActivity(), "已成功复制");
                }
            });
        }

        // Example: with the group empty and a service QQ set, the label reads "客服QQ:" and the
        // number shows that QQ; with no config, the label keeps its layout text and the number is
        // set to empty.
        numView.setText(num);
    }

}
