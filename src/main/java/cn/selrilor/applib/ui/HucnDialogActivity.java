/*
 * Dialog-style host that passes null to the base onCreate so saved fragments are not restored,
 * runs initView, and finishes when container stays null; it adds no title bar.
 */
package cn.selrilor.applib.ui;

import android.os.Bundle;

import cn.selrilor.applib.ui.base.HucnBaseActivity;

/**
 * 对话框样式的页面容器：无标题栏，只显示module指定的fragment（主题在清单中设为透明/对话框）。
 */
public class HucnDialogActivity extends HucnBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 页面总是按intent重建（initView会再add一次module），不恢复系统保存的fragment
        super.onCreate(null);
        initView();
        if (container == null)
        {
            defaultFinish();
        }
    }
}
