/*
 * Holds the chat messages in one list and binds them into send or receive rows. The fragment calls
 * initData to replace the list, loadMore to prepend an older page and appendData to add new
 * messages; each call ends in notifyDataSetChanged. The row type comes from each message's
 * isSendMsg flag, and binding also passes the previous message to the holder and loads the
 * sender's avatar. The SectionIndexer part reports no sections.
 */
package com.cydelix.tangmeeting.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.sellelor.imageloader.ImageLoader;
import com.cydelix.TangSdkApp;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.dao.DaoChatUser;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.chat.viewholder.BaseChatViewHolder;
import com.cydelix.tangmeeting.chat.viewholder.ViewHolderRecv;
import com.cydelix.tangmeeting.chat.viewholder.ViewHolderSend;
import com.cydelix.tangmeeting.util.Util;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    public static final int VIEW_TYPE_RECV = 1;
    public static final int VIEW_TYPE_SEND = 0;
    /**
     * Returned for positions outside the list; onCreateViewHolder creates no holder for it.
     */
    public static final int VIEW_TYPE_NONE = 2;
    private List<BeanChatMessage> mDatas = new LinkedList<>();
    private Context mContext;

    public ChatListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void initData(List<BeanChatMessage> chats) {
        mDatas.clear();
        if (chats != null) {
            mDatas.addAll(chats);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts the page at index 0 and keeps its internal order ahead of the existing messages.
     */
    public void loadMore(List<BeanChatMessage> chatList) {
        if (chatList != null) {
            mDatas.addAll(0, chatList);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<BeanChatMessage> chatList) {
        if (chatList != null) {
            mDatas.addAll(chatList);
        }
        notifyDataSetChanged();
    }

    public void appendData(BeanChatMessage bean) {
        if (bean != null) {
            mDatas.add(bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Receive is the default, so any isSendMsg value other than 1 is drawn as a received
        // message.
        int type = VIEW_TYPE_RECV;
        if (mDatas != null && position >= 0 && position < mDatas.size()) {
            BeanChatMessage bean = mDatas.get(position);
            if (bean.getIsSendMsg() == 1) {
                type = VIEW_TYPE_SEND;
            }
        } else {
            type = VIEW_TYPE_NONE;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than RECV or SEND yields a null holder.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_RECV) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_chat_text_receive_item, parent, false);
            viewHolder = new ViewHolderRecv(view);
        } else if (viewType == VIEW_TYPE_SEND) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_chat_text_send_item, parent, false);
            viewHolder = new ViewHolderSend(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Indexes by the holder's adapter position rather than the position argument.
        int idx = holder.getAdapterPosition();
        BeanChatMessage data = mDatas.get(idx);
        // The previous message, or null for the first row, is passed to the holder together with
        // the current one.
        BeanChatMessage dataPre = null;
        if (idx > 0) {
            dataPre = mDatas.get(idx - 1);
        }

        BaseChatViewHolder cHolder = ((BaseChatViewHolder) holder);
        cHolder.setContents(dataPre, data);

        // Without avatar style the image is stretched with FIT_XY; avatar style instead crops it
        // to a circle below.
        if (!TangSdkApp.getmCmdLine().isAvatarStyle()) {
            cHolder.msgAvatarImg.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // The avatar path is looked up from the chat user table by sender id on every bind. Load
        // errors and a missing path fall back to an avatar chosen from the trimmed sender name.
        String imagePath = DaoChatUser.getInstance().queryImagePath(data.getSenderId());
        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>((cHolder.msgAvatarImg));
        ImageView target = imageViewWeakReference.get();

        if (TangSdkApp.getmCmdLine().isAvatarStyle()) {
            ImageLoader.with(mContext)
                    .load(imagePath)
                    .centerCrop()
                    .circleTransform()
                    .dontAnimate() //如果不做这个调用，没有缓存的头像会有个alpha action动画
                    .error(Util.getRandomAvatarRef(data.getSenderName().trim()))
                    .fallback(Util.getRandomAvatarRef(data.getSenderName().trim()))
                    .into(target);
        } else {
            ImageLoader.with(mContext)
                    .load(imagePath)
                    .dontAnimate() //如果不做这个调用，没有缓存的头像会有个alpha action动画
                    .error(Util.getRandomAvatarRef(data.getSenderName().trim()))
                    .fallback(Util.getRandomAvatarRef(data.getSenderName().trim()))
                    .into(target);
        }
    }

    /**
     * Returns null for out-of-range positions, which the fragment's date bar relies on.
     */
    public Object getItemAtPosition(int place){
        if(mDatas!=null && place>=0 && place<mDatas.size() ) {
            return mDatas.get(place);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * SectionIndexer stubs: an empty section array and -1 for every lookup.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }
}
