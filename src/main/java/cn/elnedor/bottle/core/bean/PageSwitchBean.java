/*
 * Carries a page switch request inside an Intent as a Parcelable. The constructor turns a
 * PageSwitchAmin choice into four animation resource ids. writeToParcel flattens the back-stack
 * flag, page name, Bundle and ids in a fixed order, and the Parcel constructor reads them back in
 * that same order.
 */
package cn.elnedor.bottle.core.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.utils.PageSwitchAmin;

/**
 * 页面跳转参数: 目标 Fragment 类名、参数和动画, 经 Intent 的 "switch" 传给 ModuleActivity。
 */
public class PageSwitchBean implements Parcelable {
    private boolean addToBackStack;
    private String pageName;
    private Bundle bundle;
    /** 打开时的进入/退出动画和关闭时的进入/退出动画 */
    private int[] anim;

    public PageSwitchBean(boolean addToBackStack, String pageName, Bundle bundle, PageSwitchAmin amin) {
        this.addToBackStack = addToBackStack;
        this.pageName = pageName;
        this.bundle = bundle;
        // The enum itself is not kept; only the resolved ids travel through the Parcel.
        this.anim = convertAnim(amin);
    }

    /**
     * Reads must mirror writeToParcel field by field, because reordering either side shifts every
     * later value.
     */
    protected PageSwitchBean(Parcel in) {
        addToBackStack = in.readByte() != 0;
        pageName = in.readString();
        // A class loader is passed so the Bundle can rebuild any Parcelable values inside it.
        bundle = in.readBundle(getClass().getClassLoader());
        anim = in.createIntArray();
    }

    /**
     * Always yields exactly four ids in the order open-enter, open-exit, close-enter, close-exit.
     * For example, slide gives in_from_right, out_to_left, slide_in_left, slide_out_right. A null
     * or unlisted value gives four zeros.
     */
    private static int[] convertAnim(PageSwitchAmin amin) {
        if (amin == null) {
            return new int[]{0, 0, 0, 0};
        }
        switch (amin) {
            case b2b:
                return new int[]{R.anim.in_from_bottom, 0, 0, R.anim.out_to_bottom};
            case t2r:
                return new int[]{R.anim.in_from_top, 0, 0, android.R.anim.slide_out_right};
            case top:
                return new int[]{R.anim.in_from_top, 0, 0, R.anim.out_to_bottom};
            case slide:
                return new int[]{R.anim.in_from_right, R.anim.out_to_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right};
            case fade:
                return new int[]{android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out};
            default:
                return new int[]{0, 0, 0, 0};
        }
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public String getPageName() {
        return pageName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int[] getAnim() {
        return anim;
    }

    /** 模块页面都显示标题栏 */
    public boolean isShowToolbar() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 or 0, which matches the != 0 test when reading.
        dest.writeByte((byte) (addToBackStack ? 1 : 0));
        dest.writeString(pageName);
        dest.writeBundle(bundle);
        dest.writeIntArray(anim);
    }

    public static final Creator<PageSwitchBean> CREATOR = new Creator<PageSwitchBean>() {
        @Override
        public PageSwitchBean createFromParcel(Parcel in) {
            return new PageSwitchBean(in);
        }

        @Override
        public PageSwitchBean[] newArray(int size) {
            return new PageSwitchBean[size];
        }
    };
}
