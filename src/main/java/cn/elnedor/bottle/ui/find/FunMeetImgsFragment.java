/*
 * Fragment that shows the fun_meet_imgs layout under the fixed title "1/1".
 */
package cn.elnedor.bottle.ui.find;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.view.BaseFragment;

public class FunMeetImgsFragment extends BaseFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_imgs;
    }

    @Override
    public String getTitleString() {
        return "1/1";
    }
}
