/*
 * Fragment that shows the same call layout as the call activity and reports an empty title.
 */
package cn.elnedor.bottle.ui.message;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.view.BaseFragment;

public class CallFragment extends BaseFragment {



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call;
    }


    @Override
    public String getTitleString() {
        return "";
    }
}
