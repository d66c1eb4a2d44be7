/*
 * Hosts one BaseFragment page. Its class name, arguments, toolbar flag and animations come from a
 * PageSwitchBean passed as the "switch" intent extra. onCreate reads the bean, creates the
 * fragment by reflection, adds it to the container and sets up the title bar. Back key presses,
 * the toolbar arrow and activity results all go through the hosted fragment, which can block
 * closing through canFinsh.
 */
package cn.elnedor.bottle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.bean.PageSwitchBean;
import cn.elnedor.bottle.utils.ReflectUtil;
import cn.elnedor.bottle.view.BaseActivity;
import cn.elnedor.bottle.view.BaseFragment;

/**
 * 模块管理类
 */
public class ModuleActivity extends BaseActivity {
    // 所有模块界面的父类必须是这个类
    protected BaseFragment  mFragment;
    /**
     * Null when the intent carries no "switch" extra; then no fragment is created and the toolbar
     * is hidden.
     */
    private PageSwitchBean mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //得到跳转的模块界面的Bean
        mParam = getIntent().getParcelableExtra("switch");
        // mParam is read before this call, so initToolbar can check it if the base onCreate calls
        // it.
        super.onCreate(savedInstanceState);
        if (null != mParam) {
            //动态创建界面
            mFragment = createFragment();
            if (null != mFragment) {
                //显示界面
                showFragment(mFragment);
                //控制标题栏效果
                initTitleBar(mFragment);
            }
        }
    }

    @Override
    protected void initToolbar() {
        if (mParam != null && mParam.isShowToolbar()) {
            super.initToolbar();
        } else if (findViewById(R.id.toolbar) != null){
            // Without a bean, or with the toolbar turned off, the layout's toolbar is hidden if
            // present.
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    /**
     * 显示界面
     *
     * @param fragment fragment
     */
    private void showFragment(final Fragment fragment) {
        FragmentManager      mManager       = getSupportFragmentManager();
        FragmentTransaction  mTransaction   = mManager.beginTransaction();
        // The page is added into fragment_container, not swapped with an existing fragment.
        mTransaction.add(R.id.fragment_container, fragment);
        mTransaction.commit();
    }

    /**
     * 创建界面
     */
    private BaseFragment createFragment() {
        // A null or empty class name, a reflection failure, or a class that is not a BaseFragment
        // (the cast exception is caught) all yield null, and onCreate then shows nothing.
        String      mClzname    = mParam.getPageName();
        BaseFragment mFragment   = null;
        //通过反射得到fragment对象
        if (!TextUtils.isEmpty(mClzname)) {
            try {
                mFragment = (BaseFragment) ReflectUtil.newInstance(mClzname, null, null);
                // Arguments are attached before the fragment is added, so the page can read them
                // when it is created.
                if (null != mFragment && mParam.getBundle() != null) {
                    mFragment.setArguments(mParam.getBundle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFragment;
    }

    protected void initTitleBar(BaseFragment fragment) {
        if (mToolbar != null) {
            setTitle(fragment.getTitleString());
            // The back arrow closes the page only when the fragment allows it.
            mToolbar.setNavigationIcon(R.drawable.btn_back_arrow);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (canFinish()) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 如果使用自定义的标题栏，需要重写此方法
     *
     * @param title title
     */
    @Override
    public void setTitle(CharSequence title) {
        if (mToolbar != null) {
            // The title goes into the toolbar's tv_title view rather than the default activity
            // title.
            TextView mTextView = mToolbar.findViewById(R.id.tv_title);
            mTextView.setText(title);
        }
    }

    /**
     * 将结果转发给当前模块界面
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null){
            // Forwarded so the hosted page also receives results from activities started through
            // this host.
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the page without the exit animation that finish applies.
     */
    public void superFinish() {
        super.finish();
    }

    /**
     * 结束界面时使用退出动画
     */
    @Override
    public void finish() {
        super.finish();
        if (mParam != null && mParam.getAnim() != null) {
            // Entries 2 and 3 of the anim array are used as the exit pair, so the array needs at
            // least four entries; they are applied right after super.finish.
            overridePendingTransition(mParam.getAnim()[2], mParam.getAnim()[3]);
        }
    }

    /**
     * 能否销毁界面
     *
     * @return
     */
    protected boolean canFinish() {
        // With no fragment, the page can always close.
        return null == mFragment ? true : mFragment.canFinsh();
    }

    /**
     * 按键事件,做处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key that the fragment refuses is consumed, which keeps the page open.
            if (!canFinish()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_module;
    }
}
