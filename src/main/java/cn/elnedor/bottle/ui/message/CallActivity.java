/*
 * Activity that shows the call screen by handing the call layout to the base activity.
 */
package cn.elnedor.bottle.ui.message;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.view.BaseActivity;

public class CallActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.fragment_call;
    }

}
