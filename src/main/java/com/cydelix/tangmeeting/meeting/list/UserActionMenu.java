package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

/**
 * A popup menu with three user actions (chat, speaker, kick out), sized from an anchor view and
 * sending clicks to a listener. The caller sets which items show through setItemVisible. Every
 * click dismisses the popup.
 */
public class UserActionMenu extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View anchorView;
    private int offset;
    private UserMenuItemClickListener clickListener;
    private View chatItem,speakerItem,kickoutItem;

    /**
     * anchorView and offset only set the size here: the popup is as wide as the anchor and offset
     * taller than it. For example, an anchor of 300 by 120 with offset 40 gives a 300 by 160
     * popup.
     */
    public UserActionMenu(Context context, View anchorView,int offset,UserMenuItemClickListener clickListener) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.offset = offset;
        View contentView = LayoutInflater.from(context).inflate(R.layout.gnet_user_menu, null);
        this.setContentView(contentView);
        this.setWidth(anchorView.getWidth());
        this.setHeight(anchorView.getHeight()+offset);
        this.setTouchable(true);
        this.setBackgroundDrawable(ContextCompat.getDrawable(context,android.R.color.transparent));
        chatItem = contentView.findViewById(R.id.user_action_menu_item_1);
        speakerItem = contentView.findViewById(R.id.user_action_menu_item_2);
        kickoutItem = contentView.findViewById(R.id.user_action_menu_item_3);
        chatItem.setOnClickListener(this);
        speakerItem.setOnClickListener(this);
        kickoutItem.setOnClickListener(this);
        this.setFocusable(true);
        // The listener must not be null, because onClick calls it with no check.
        this.clickListener = clickListener;
    }

    /**
     * Index 0 is chat, 1 is speaker and 2 is kick out. An array with fewer than three entries is
     * ignored, so the items keep their current visibility.
     */
    public void setItemVisible(boolean[] visibles){
        if(visibles.length>=3){
            // Chat needs both the caller's flag and the command line's isShowChat, so the caller
            // cannot show it by itself.
            chatItem.setVisibility(TangSdkApp.getmCmdLine().isShowChat()&&visibles[0]?View.VISIBLE:View.GONE);
            speakerItem.setVisibility(visibles[1]?View.VISIBLE:View.GONE);
            kickoutItem.setVisibility(visibles[2]?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.user_action_menu_item_1) {
            clickListener.onChatItemClick();

        } else if (i == R.id.user_action_menu_item_2) {
            clickListener.onSpeakerItemClick();

        } else if (i == R.id.user_action_menu_item_3) {
            clickListener.onKickoutItemClick();

        }
        // Runs after any click, including one whose id matches no item.
        dismiss();
    }

    public interface UserMenuItemClickListener{
        void onChatItemClick();
        void onSpeakerItemClick();
        void onKickoutItemClick();
    }
}
