/*
 * Hosts a module fragment beneath a shared title bar. onCreate passes null to the base, so saved
 * fragments are not restored, then runs initView and finishes through defaultFinish when container
 * stays null. setContentView wraps every content view in a vertical layout with the inflated title
 * bar on top. It wires the bar's left button to back navigation until a page replaces that
 * listener.
 */
package cn.selrilor.applib.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.selrilor.applib.ui.base.HucnBaseActivity;
import cn.selrilor.applib.utils.RP;

/**
 * 页面容器：顶部标题栏（hucn_title_layout）+ 显示intent中module指定的fragment。
 */
public class HucnActivity extends HucnBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 页面总是按intent重建（initView会再add一次module），不恢复系统保存的fragment
        super.onCreate(null);
        initView();
        if (container == null)
        {// 没有指定module
            defaultFinish();
        }
    }

    /**
     * 内容区上方加上标题栏；左按钮默认返回（先退回退栈，再关闭页面），各页面setTitleLayout时会换成自己的监听
     */
    @Override
    public void setContentView(View view)
    {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(RP.layout(this, "hucn_title_layout"), root, true);
        // Height 0 with weight 1 makes the content take all the space left below the title bar.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        View left = findViewById(RP.getIdTitleLeftBtn(this));
        if (left != null)
        {
            left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
    }
}
