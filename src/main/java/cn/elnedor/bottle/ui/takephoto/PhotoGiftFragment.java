/*
 * Lets the user pick one gift from a grid and send a photo invitation carrying that gift to the
 * user whose id arrives in the fragment arguments. initData reads targetUid, sets up the toolbar
 * menu and asks TakePhotoPresenter to load gifts. The presenter calls back into initPwdGift, which
 * fills the grid. Tapping an item records mCurrentGift and highlights its view, and the submit
 * button sends the invite through the presenter. sendPwdGiftSucess then closes the activity, and a
 * one-shot layout listener sizes the grid to one or two rows.
 */
package cn.elnedor.bottle.ui.takephoto;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.ui.base.PwdGiftView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

public class PhotoGiftFragment extends BaseFragment implements PwdGiftView {

    /**
     * The item view currently drawn as selected, kept so its highlight can be cleared when another
     * item is tapped.
     */
    private View             choiceGiftView;
    private PwdGift          mCurrentGift;

    private long mTargetUid;


    @Bind(R.id.gv_photo_gift)
    private GridView gvGift;

    @Bind(R.id.sv_container)
    private ScrollView mScrollView;

    @Inject
    private TakePhotoPresenter mPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_gift;
    }

    @Override
    public String getTitleString() {
        return "邀请自拍";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener stays registered until the grid has children and removes itself only after
        // sizing. Example: a 120px child with 20px padding gives 160px for up to 4 children and
        // 280px for 6.
        gvGift.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int childCount = gvGift.getChildCount();
                if(childCount!=0){
                    View view = gvGift.getChildAt(0);
                    // The cast assumes the grid's parent is a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gvGift.getLayoutParams();
                    int padding = getResources().getDimensionPixelSize(R.dimen.px_20_dp);
                    // Falls back to MATCH_PARENT width and WRAP_CONTENT height.
                    if(layoutParams==null)
                        layoutParams =  new LinearLayout.LayoutParams(-1,-2);
                    L.d("view.getHeight() " + view.getHeight());
                    if(gvGift.getChildCount()<=4){
                        layoutParams.height = view.getHeight() + padding * 2;
                    }else{
                        layoutParams.height = view.getHeight() * 2 + padding * 2;
                    }
                    gvGift.setLayoutParams(layoutParams);
                    gvGift.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }
    /**
     * The menu button is set up only when the host activity has a toolbar, and it opens the rules
     * page through the presenter.
     */
    private void initTitleMenu(){
        if(mActivity.getToolbar()!=null){
            Button menu = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
            menu.setVisibility(View.VISIBLE);
            menu.setText("玩法说明");
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.OpenRule();
                }
            });
        }
    }


    @Override
    protected void initData() {
        super.initData();
        // targetUid must be read before the gift list loads, because submit sends it.
        parseIntent();
        initTitleMenu();
        mPresenter.initPhotoGift(this);
    }
    private void parseIntent(){
        Bundle arguments = getArguments();
        // An absent key reads as 0.
        mTargetUid = arguments.getLong("targetUid");
    }

    @OnClick(R.id.btn_submit)
    public void onSumibt(View view){
        // Sending needs a selected gift, otherwise the user is prompted to choose one.
        if(mCurrentGift==null){
            showMsg(getString(R.string.choice_presented_gift_please));
        }else {
            mPresenter.sendInviteMsg(this, mTargetUid , mCurrentGift.getId());
        }
    }

    @Override
    public void initPwdGift(List<PwdGift> gifts) {
        // On a null or empty list a message is shown and no adapter is attached, so submit keeps
        // prompting.
        if(gifts == null || gifts.size()==0){
            showMsg(getString(R.string.no_pwd_gift));
            return;
        }
        List<PwdGift> list = new ArrayList<>(gifts);

        ViewCreator<PwdGift, BaseAdapter.DefaultViewHolder> creator = new ItemViewCreator();
        // A transparent selector leaves the blue border set in the click handler as the only
        // selection mark.
        gvGift.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        BaseAdapter<PwdGift, BaseAdapter.DefaultViewHolder> adapter = new BaseAdapter<>(list, creator);

        gvGift.setAdapter(adapter);
        gvGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is tracked by view identity, so tapping the selected item again does
                // nothing.
                if(choiceGiftView!=view) {
                    if (choiceGiftView!=view && choiceGiftView!=null)
                        choiceGiftView.setBackgroundResource(R.drawable.trans);
                    choiceGiftView = view;
                    mCurrentGift = (PwdGift) parent.getItemAtPosition(position);
                    view.setBackgroundResource(R.drawable.shape_border_blue);
                }
            }
        });
        ViewUtils.setGridViewHeightBasedOnChildren(gvGift);

    }

    @Override
    public void sendPwdGiftSucess(String msg) {
        // Closing the activity ends the flow after a successful send.
        showMsg("您已发送邀请");
        mActivity.finish();
    }

    /**
     * createHolder inflates the item layout and caches its child views by id. bindData then fills
     * the icon, the name and the bean count for each gift.
     */
    class ItemViewCreator implements ViewCreator<PwdGift, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup parent) {
            BaseAdapter.DefaultViewHolder holder = new BaseAdapter.DefaultViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_pwd_gift, null));
            holder.hold(R.id.ll_gift, R.id.iv_gift,  R.id.tv_gift_name, R.id.tv_gold, R.id.tv_intimacy);
            return holder;
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder holder, final PwdGift gift) {
            ImageView gift_icon = holder.get(R.id.iv_gift);
            ImageLoader.loadFitCenter(mActivity,gift_icon, gift.getImgUrl());
             holder.setText(R.id.tv_gift_name, gift.getName());
             holder.setText(R.id.tv_gold, String.valueOf(gift.getBeanCount()));
        }
    }


}
