/*
 * Lets the user send a password gift to a target user. The target uid and nickname come from the
 * fragment arguments. The gift catalogue comes from the presenter and fills a grid, where a tap
 * highlights one cell and remembers its gift. The password field keeps only characters in the
 * Chinese range. A one-time layout listener sizes the grid to one or two rows. Submitting checks
 * that a gift is chosen and a password entered, then asks for confirmation before the presenter
 * sends the gift; on success the fragment shows the message and closes.
 */
package cn.elnedor.bottle.ui.pwdgift;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.bean.PwdGift;
import cn.elnedor.bottle.presenter.PwdGiftPresenter;
import cn.elnedor.bottle.ui.base.PwdGiftView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PwdGiftFragment extends BaseFragment implements PwdGiftView {
    /**
     * The grid cell currently drawn with the blue border, kept so that its highlight can be
     * cleared when another cell is picked.
     */
    private View choicePwdGiftView;
    private ConfirmDialog dialog;
    @Bind(R.id.edt_pwd)
    private EditText edtPwd;
    @Bind(R.id.gv_pwd_gift)
    private GridView gvPwdGift;
    private String mNickName;
    @Inject
    private PwdGiftPresenter mPresenter;
    @Bind(R.id.sv_container)
    private ScrollView mScrollView;
    private long mTargetUid;
    /**
     * The gift picked in the grid. It stays null until the first tap, and submit refuses to
     * proceed while it is null.
     */
    private PwdGift pwdgift;

    /**
     * Each cell shows the gift image, name, bean cost and the intimacy it adds.
     */
    class ItemViewCreator implements ViewCreator<PwdGift, BaseAdapter.DefaultViewHolder> {
        ItemViewCreator() {
        }

        public BaseAdapter.DefaultViewHolder createHolder(int i, ViewGroup viewGroup) {
            BaseAdapter.DefaultViewHolder defaultViewHolder = new BaseAdapter.DefaultViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_pwd_gift, null));
            BaseAdapter.DefaultViewHolder viewHolder = defaultViewHolder;
            viewHolder.hold(R.id.ll_gift, R.id.iv_gift, R.id.tv_gift_name, R.id.tv_gold, R.id.tv_intimacy);
            return defaultViewHolder;
        }

        public void bindData(int i, BaseAdapter.DefaultViewHolder defaultViewHolder, PwdGift pwdGift) {
            ImageLoader.loadFitCenter(mActivity, (ImageView) defaultViewHolder.get(R.id.iv_gift), pwdGift.getImgUrl());
            defaultViewHolder.setText(R.id.tv_gift_name, pwdGift.getName());
            defaultViewHolder.setText(R.id.tv_gold, String.valueOf(pwdGift.getBeanCount()));
            // A gift with loveVal 5 shows the intimacy label followed by "+5".
            defaultViewHolder.setText(R.id.tv_intimacy, getString(R.string.intimacy) + "+" + pwdGift.getLoveVal());
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        parseIntent();
    }

    private void parseIntent() {
        // Both values are read once; mNickName is only used in the confirmation message.
        mTargetUid = getArguments().getLong("targetUid");
        mNickName = getArguments().getString("nickname");
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        edtPwd.addTextChangedListener(new TextWatcher() {
            final String chinese = "\\u4e00-\\u9fa5";

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Strips every non-Chinese character and caps the result at 18 characters
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Calling setText here fires this watcher again. On that second pass the text is
                // already all Chinese, so the check fails and the recursion stops. Text that was
                // already all Chinese is not truncated by this branch.
                if (!"".equals(text) && !text.matches("[\\u4e00-\\u9fa5]*?")) {
                    String filtered = text.replaceAll("[^\\u4e00-\\u9fa5]", "");
                    if (filtered.length() > 18) {
                        filtered = filtered.substring(0, 18);
                    }
                    edtPwd.setText(filtered);
                    edtPwd.setSelection(filtered.length());
                }
            }
        });
        // The grid's height is set from its first laid-out cell. Until the grid has children the
        // listener keeps waiting for a later layout pass.
        gvPwdGift.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (gvPwdGift.getChildCount() != 0) {
                    View childAt = gvPwdGift.getChildAt(0);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gvPwdGift.getLayoutParams();
                    int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.px_20_dp);
                    if (layoutParams == null) {
                        layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    }
                    L.d("view.getHeight() " + childAt.getHeight());
                    // Fewer than four items fit in one row. For example, a 150 px cell with a 30
                    // px dimension gives 210 px for three items and 360 px for five.
                    if (gvPwdGift.getChildCount() < 4) {
                        layoutParams.height = childAt.getHeight() + (dimensionPixelSize * 2);
                    } else {
                        layoutParams.height = (childAt.getHeight() * 2) + (dimensionPixelSize * 2);
                    }
                    gvPwdGift.setLayoutParams(layoutParams);
                    // Removed after the first sizing, because setLayoutParams triggers another
                    // layout that would otherwise resize again.
                    gvPwdGift.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    protected void initData() {
        super.initData();
        mPresenter.initPwdGift(this);
    }

    @OnClick({2131296431})
    public void onSumibt(View view) {
        if (pwdgift == null) {
            ToastUtil.show(getString(R.string.choice_presented_gift_please));
            return;
        }
        // The raw text is what gets sent, while the emptiness check uses the trimmed text. A
        // password of only spaces is rejected, but surrounding spaces are kept.
        final String pwd = edtPwd.getText().toString();
        if (TextUtils.isEmpty(edtPwd.getText().toString().trim())) {
            ToastUtil.show(getString(R.string.input_pwd_please));
            return;
        }
        // The dialog and its cancel button are built once and reused on later submits.
        if (dialog == null) {
            dialog = new ConfirmDialog(getContext());
            dialog.setNegativeButton(getString(R.string.cancel), null);
        }
        // Re-set on every submit so the listener captures the current password. pwdgift is read
        // from the field when the confirmation is clicked.
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View view) {
                mPresenter.sendPwdGift(PwdGiftFragment.this, 1, pwdgift.getId(), mTargetUid, pwd);
                dialog.dismiss();
            }
        });
        // The message is filled with the nickname, the bean cost and the gift name of the current
        // selection.
        dialog.setMessage(getString(R.string.send_pwd_gift_hint, new Object[]{mNickName, Integer.valueOf(pwdgift.getBeanCount()), pwdgift.getName()}));
        dialog.show();
    }

    public void initPwdGift(List<PwdGift> list) {
        if (list == null || list.size() == 0) {
            showMsg(getString(R.string.no_pwd_gift));
            return;
        }
        // The presenter's list is copied into the adapter's own list.
        List arrayList = new ArrayList(list);
        ItemViewCreator itemViewCreator = new ItemViewCreator();
        gvPwdGift.setSelector(new ColorDrawable(17170445));
        gvPwdGift.setAdapter(new BaseAdapter(arrayList, itemViewCreator));
        gvPwdGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Tapping the already selected cell does nothing. Tapping another one moves the
                // border and replaces pwdgift with that cell's item.
                if (choicePwdGiftView != view) {
                    if (!(choicePwdGiftView == view || choicePwdGiftView == null)) {
                        choicePwdGiftView.setBackgroundResource(R.drawable.trans);
                    }
                    choicePwdGiftView = view;
                    pwdgift = (PwdGift) adapterView.getItemAtPosition(i);
                    view.setBackgroundResource(R.drawable.shape_border_blue);
                }
            }
        });
        // Sets the grid height from its items right after the adapter is attached; the layout
        // listener above adjusts it again once cells are measured.
        ViewUtils.setGridViewHeightBasedOnChildren(gvPwdGift);
    }

    public void sendPwdGiftSucess(String str) {
        // Shows the presenter's message before close(), which leaves this screen.
        showMsg(str);
        close();
    }

    public int getLayoutId() {
        return R.layout.fragment_pwd_gift;
    }

    public String getTitleString() {
        return "口令礼物";
    }
}
