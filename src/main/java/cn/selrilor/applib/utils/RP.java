/*
 * Looks up resource ids in the host package by name at runtime, and reads styleable arrays and
 * indexes by reflection on the package's R class. The named getters wrap the exact resource names
 * the SDK's screens use. A renamed or missing resource therefore surfaces as 0 or a default at
 * runtime instead of failing to compile. Callers must be ready for 0, an empty array or the given
 * default.
 */
package cn.selrilor.applib.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 按名称取资源id（资源在应用包的R中：getIdentifier(name, type, 包名)），找不到时为0。
 */
public class RP
{

    /**
     * Base of the typed lookups; getIdentifier searches the app's own package name and returns 0
     * when the name and type do not match any resource there.
     */
    static int get(Context ctx, String name, String type)
    {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int id(Context ctx, String name)
    {
        return get(ctx, name, "id");
    }

    public static int string(Context ctx, String name)
    {
        return get(ctx, name, "string");
    }

    public static int layout(Context ctx, String name)
    {
        return get(ctx, name, "layout");
    }

    public static int drawable(Context ctx, String name)
    {
        return get(ctx, name, "drawable");
    }

    public static int color(Context ctx, String name)
    {
        return get(ctx, name, "color");
    }

    public static int style(Context ctx, String name)
    {
        return get(ctx, name, "style");
    }

    public static int array(Context ctx, String name)
    {
        return get(ctx, name, "array");
    }

    public static int dimen(Context ctx, String name)
    {
        return get(ctx, name, "dimen");
    }

    public static int anim(Context ctx, String name)
    {
        return get(ctx, name, "anim");
    }

    /**
     * styleable数组（如"HucnEditText"），getIdentifier取不到int[]，从<包名>.R$styleable反射读取
     */
    public static int[] styleable(Context ctx, String name)
    {
        // Gives an empty array, never null, when the class or field is missing or holds something
        // other than an int array.
        Object value = styleableField(ctx, name);
        return value instanceof int[] ? (int[]) value : new int[0];
    }

    /**
     * styleable下标（如"HucnEditText_hint"），取不到时返回defValue
     */
    public static int styleable(Context ctx, String name, int defValue)
    {
        // Unboxes a found Integer; any other value or failed lookup returns defValue, so
        // styleable(ctx, "HucnEditText_hint", -1) gives -1 when that field is absent.
        Object value = styleableField(ctx, name);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    private static Object styleableField(Context ctx, String name)
    {
        try
        {
            // The class name is built from getPackageName, so this resolves only when the R class
            // lives in that package; the context's class loader is used and the class is
            // initialized.
            Class<?> c = Class.forName(ctx.getPackageName() + ".R$styleable", true, ctx.getClassLoader());
            Field field = c.getField(name);
            // The fields are static, so get takes null as its instance.
            return field.get(null);
        } catch (Exception e)
        {
            // Any reflective failure, such as a missing class or field, becomes null, which the
            // public overloads map to their defaults.
            return null;
        }
    }

    // 标题栏
    public static int getIdTitleTv(Context ctx)
    {
        // Each getter resolves its name again on every call; the string must match a resource name
        // in the app exactly.
        return id(ctx, "hucn_title_tv");
    }

    public static int getIdTitleLeftBtn(Context ctx)
    {
        return id(ctx, "hucn_left_btn");
    }

    public static int getIdTitleRightBtn(Context ctx)
    {
        return id(ctx, "hucn_right_btn");
    }

    public static int getIdSettingPageLayout(Context ctx)
    {
        return id(ctx, "hucn_setting_page_layout");
    }

    public static int getIdSettingCurrentPage(Context ctx)
    {
        return id(ctx, "hucn_setting_current_page");
    }

    public static int getIdSettingTotalPage(Context ctx)
    {
        return id(ctx, "hucn_setting_total_page");
    }

    // 页面切换动画
    public static int getAnimPushLeftIn(Context ctx)
    {
        return anim(ctx, "hucn_push_left_in");
    }

    public static int getAnimPushLeftOut(Context ctx)
    {
        return anim(ctx, "hucn_push_left_out");
    }

    public static int getAnimPushRightIn(Context ctx)
    {
        return anim(ctx, "hucn_push_right_in");
    }

    public static int getAnimPushRightOut(Context ctx)
    {
        return anim(ctx, "hucn_push_right_out");
    }

    public static int getAnimRefreshRotate(Context ctx)
    {
        return anim(ctx, "hucn_refresh_rotate");
    }

    // 网页
    public static int getLayoutWeb(Context ctx)
    {
        return layout(ctx, "hucn_web_layout");
    }

    public static int getIdWebView(Context ctx)
    {
        return id(ctx, "hucn_webView");
    }

    public static int getStyleCommonDialog(Context ctx)
    {
        return style(ctx, "HUCNCommonDialog");
    }

    // 提示
    public static int getLayoutLoginToast(Context ctx)
    {
        return layout(ctx, "hucn_login_toast");
    }

    public static int getIdLoginToastMsg(Context ctx)
    {
        return id(ctx, "hucn_login_toast_msg_tv");
    }

    public static int getDrawableToastBg(Context ctx)
    {
        return drawable(ctx, "hucn_toast_bg");
    }

    public static int getDrawableDefaultImg(Context ctx)
    {
        return drawable(ctx, "hucn_image_default_bg");
    }

    // 自动登录对话框
    public static int getLayoutLoginDialog(Context ctx)
    {
        return layout(ctx, "hucn_login_dialog_layout");
    }

    public static int getIdImgLoading(Context ctx)
    {
        return id(ctx, "hucn_img_loading");
    }

    public static int getIdDialogTitle(Context ctx)
    {
        return id(ctx, "hucn_dialog_title_tv");
    }
}
