/*
 * Shows recent chat sessions in a list and opens a chat on tap. SessionPresenter starts a sync
 * when the view is set up and is asked for recent contacts each time the page becomes visible and
 * whenever an unread-count event arrives. It answers through updateData, which converts each
 * RecentContact into mContacts and refreshes the adapter. A second event scrolls to the first
 * session with unread messages, and the friends button hands off to the presenter.
 */
package cn.elnedor.bottle.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.MyRecentContact;
import cn.elnedor.bottle.presenter.SessionPresenter;
import cn.elnedor.bottle.ui.base.RecentContactsView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息：最近会话列表，点击进入聊天；“我的瓶友”进入好友列表。
 */
public class MessagesFragment extends BaseFragment implements RecentContactsView {

    @Bind(R.id.rv_recent)
    private RecyclerView mRecyclerView;

    @Bind(R.id.tv_empty)
    private TextView mEmpty;

    @Inject
    private SessionPresenter mSessionPresenter;

    /**
     * Shared by updateData and the adapter; it is final and only changed in place, so the adapter
     * always reads the current contents.
     */
    private final List<MyRecentContact> mContacts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_messages;
    }

    @Override
    protected void initData() {
        super.initData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(new ContactAdapter());
        // Sync is started only here; later refreshes go through queryRecentContacts.
        mSessionPresenter.syncData();
    }

    @Override
    protected void onResumeVisible() {
        super.onResumeVisible();
        // Re-queries each time the page becomes visible, so sessions changed while away are
        // reloaded.
        mSessionPresenter.queryRecentContacts(this);
    }

    @OnClick(R.id.tv_friends)
    public void onClickFriends(View view) {
        mSessionPresenter.showMyFriends();
    }

    @Override
    public void updateData(List<RecentContact> recents, boolean type) {
        // Cleared first so the list mirrors only the latest result; a null result leaves it empty
        // and shows the empty text.
        mContacts.clear();
        if (recents != null) {
            for (RecentContact recent : recents) {
                mContacts.add(MyRecentContact.conver(recent));
            }
        }
        mEmpty.setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
        // Whole-list refresh, since the new result may differ in size and order from the old one.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /** 未读数变化即有新消息，重新查询会话 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateUnreadMsgEvent event) {
        // Skips the query while mRecyclerView is still null, because updateData would otherwise
        // touch the unbound list.
        if (mRecyclerView != null) {
            mSessionPresenter.queryRecentContacts(this);
        }
    }

    /** 双击消息tab：滚动到第一个有未读的会话 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.MessageScrollToUnreadEvent event) {
        // Scans in list order and scrolls to the first session with unread messages; if none has
        // any, nothing scrolls.
        for (int i = 0; i < mContacts.size(); i++) {
            if (mContacts.get(i).getUnreadCount() > 0) {
                mRecyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_contact, parent, false);
            // Anonymous subclass because RecyclerView.ViewHolder is abstract; child views are
            // looked up by id on every bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MyRecentContact contact = mContacts.get(position);
            View view = holder.itemView;
            // getMyNick wins whenever it is not null; the chosen name is also passed on to the
            // chat page.
            final String nick = contact.getMyNick() != null ? contact.getMyNick() : contact.getFromNick();
            ((TextView) view.findViewById(R.id.tv_nickname)).setText(nick);
            ((TextView) view.findViewById(R.id.tv_content)).setText(contact.getContent());
            ((TextView) view.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(contact.getTime())));
            TextView unread = view.findViewById(R.id.tv_unread);
            // Caps the badge text at 99: 150 unread shows 99, 7 shows 7.
            unread.setText(String.valueOf(Math.min(contact.getUnreadCount(), 99)));
            // Hidden at zero or below, so the badge appears only when there is something unread.
            unread.setVisibility(contact.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            ImageLoader.loadAvatar(mActivity, (ImageView) view.findViewById(R.id.iv_avatar), contact.getAvatar());
            // Requires the contact id to be a numeric string, since Long.parseLong throws
            // otherwise.
            view.setOnClickListener(v -> UIJumper.openChatRoom(mActivity, Long.parseLong(contact.getContactId()), nick));
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }
    }
}
