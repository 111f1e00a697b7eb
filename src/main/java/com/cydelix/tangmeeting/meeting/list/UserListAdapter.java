/*
 * Renders the meeting's participant list in a RecyclerView, one row per CbTangUser from the list
 * given to the constructor or setUsers. Each row shows the user's name, role label, audio and
 * video icons, avatar, client-type badge and unread dot. onBindViewHolder reads the user at the
 * bound position and resets most view state on each pass, because holders are recycled and would
 * otherwise keep a previous row's state. Clicks are not handled here: they go to the
 * OnRecyclerViewItemClickListener with the holder's layout position at click time. Icons, colour
 * and role strings are loaded in the three-argument constructor, the host flag is resolved lazily
 * from MainBusiness, and binding row 0 can update SyncService's video-monitoring state.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellelor.imageloader.ImageLoader;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Role labels are static and shared by all adapters; each three-argument constructor reloads
     * them from string resources, and the no-argument constructor leaves them as they are.
     */
    private static String TEXT_HOST_SPEAKER = "";
    private static String TEXT_HOST = "";
    private static String TEXT_SPEAKER = "";

    private Context context;
    private boolean isAvatarStyle;
    private List<CbTangUser> users;

    private OnRecyclerViewItemClickListener clickListener;
    private Drawable icMcu;
    private Drawable imgTv;
    private Drawable imgPhone;
    /**
     * Boxed so that null can mean not yet known: isHost() fills it from the meeting's own user on
     * first need, and setHost overrides it.
     */
    private Boolean isHost = null;
    /**
     * Count appended in brackets to the name of a common-role MCU user; set by setMcuSize and read
     * on the next bind.
     */
    private int mcuSize;
    private Drawable voipOn;
    private Drawable voipMute;
    private Drawable pstnOn;
    private Drawable pstnMute;
    private Drawable videoShow;
    private Drawable videoOff;
    private Drawable videoMonitor;
    /**
     * Default name colour, reapplied on each bind because host rows for phone users may grey the
     * name.
     */
    private int fontDrakGray;

    /**
     * Builds an empty adapter on the application context; it loads no drawables, colour or labels,
     * so those fields stay null or zero and isAvatarStyle stays false.
     */
    public UserListAdapter() {
        users = new ArrayList<CbTangUser>();
        context = TangSdkApp.getAppContext();
    }

    /**
     * Keeps the caller's list by reference and preloads most row icons and the name colour here,
     * so binding a row mostly swaps prepared drawables; isAvatarStyle chooses circular cropped
     * avatars over FIT_XY images.
     */
    public UserListAdapter(Context context, List<CbTangUser> users, boolean isAvatarStyle) {
        super();
        this.context = context;
        this.users = users;
        this.isAvatarStyle = isAvatarStyle;
        TEXT_HOST_SPEAKER = TangSdkApp.getAppContext().getResources().getString(R.string.gnet_user_list_host_speaker);
        TEXT_HOST = TangSdkApp.getAppContext().getResources().getString(R.string.gnet_user_list_host);
        TEXT_SPEAKER = TangSdkApp.getAppContext().getResources().getString(R.string.gnet_user_list_speaker);
        imgTv = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_user_tv);
        imgPhone = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_user_phone);
        icMcu = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_mcu);
        voipOn = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_voip);
        voipMute = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_voip_mute);
        pstnOn = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_pstn);
        pstnMute = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_pstn_mute);
        videoShow = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video);
        videoOff = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_off);
        videoMonitor = ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_monitor);
        fontDrakGray = SkinResourcesUtils.getColor(R.color.gnet_text_dark_gray);
    }

    /**
     * Swaps the backing list reference only; rows are not redrawn until the caller notifies the
     * adapter of the change.
     */
    public void setUsers(List<CbTangUser> users) {
        this.users = users;
    }

    /**
     * The voice, video and header handlers call this listener without a null check, so set it
     * before rows can be clicked; the row click and long click do check for null.
     */
    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OnRecyclerViewItemClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Returns null instead of throwing when the list is null or the position is outside 0..size-1,
     * e.g. position 5 in a five-user list.
     */
    public CbTangUser getItemData(int position) {
        if (users == null || position < 0 || position >= users.size()) {
            return null;
        }
        return users.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets its own view type, so RecyclerView keeps its holder in a separate recycle
        // pool from the other rows.
        if (0 == position) {
            return ITEM_TYPE_HEADER;
        }

        return ITEM_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static final int ITEM_TYPE_HEADER = 0;

    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the item's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_user_list_item, parent, false);
        return new UserListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UserListViewHolder) {
            // Uses the position argument, not the layout position, to look up the user; the two
            // can differ while a layout pass is pending.
            final CbTangUser bean = users.get(position);
            final UserListViewHolder mHolder = (UserListViewHolder) holder;
            // Common-role MCU users show the count after the name, e.g. "Room A" with mcuSize 3
            // becomes "Room A(3)".
            if (bean.isRoleCommon() && bean.isMcu()) {
                mHolder.txtUserName.setText(bean.getUserName().trim() + "(" + mcuSize + ")");
            } else {
                mHolder.txtUserName.setText(bean.getUserName().trim());
            }
            // Default avatar resource, derived from the trimmed name, used below for error and
            // fallback images and as the placeholder in non-avatar style.
            int avatarRes = Util.getRandomAvatarRef(bean.getUserName().trim());
            // Reset on each bind because a recycled holder may still carry the grey colour set for
            // a phone user whose audio is not open.
            mHolder.txtUserName.setTextColor(fontDrakGray);
            String userStr = getHostSpeakerText(bean);
            if (!isAvatarStyle) {
                mHolder.imgUserPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // An empty label means the user has no shown role, so the label is removed from the
            // layout.
            if ("".equals(userStr)) {
                mHolder.txtHostSpeaker.setVisibility(View.GONE);
            } else {
                mHolder.txtHostSpeaker.setVisibility(View.VISIBLE);
                mHolder.txtHostSpeaker.setText(userStr);

                // With a role label shown, the untrimmed name is cut to make room: over 4 chars
                // keeps 3 for a host-speaker ("Alexander" becomes "Ale..."), over 9 keeps 8 for a
                // single role ("Christopher" becomes "Christop..."); this also replaces any MCU
                // count suffix.
                if (bean.isRoleMaster() && bean.isRoleMainSpeaker()) {
                    if (bean.getUserName().length() > 4) {
                        mHolder.txtUserName.setText(bean.getUserName().substring(0, 3) + "...");
                    }

                } else if (bean.isRoleMaster() || bean.isRoleMainSpeaker()) {
                    if (bean.getUserName().length() > 9) {
                        mHolder.txtUserName.setText(bean.getUserName().substring(0, 8) + "...");
                    }
                } else {
                    if (bean.getUserName().length() > 12) {
                        mHolder.txtUserName.setText(bean.getUserName().substring(0, 11) + "...");
                    }
                }
            }
            // VoIP and PSTN audio each have an on and a muted drawable; with audio closed the icon
            // is INVISIBLE, so it keeps its space in the row.
            if (bean.isAudioOpen()) {
                mHolder.imgVoice.setVisibility(View.VISIBLE);
                if (bean.isAudioVoip()) {
                    if (bean.isAudioMute()) {
                        mHolder.imgVoice.setImageDrawable(voipMute);
                    } else {
                        mHolder.imgVoice.setImageDrawable(voipOn);
                    }
                } else if (bean.isAudioPstn()) {
                    if (bean.isAudioMute()) {
                        mHolder.imgVoice.setImageDrawable(pstnMute);
                    } else {
                        mHolder.imgVoice.setImageDrawable(pstnOn);
                    }
                }
            } else {
                mHolder.imgVoice.setVisibility(View.INVISIBLE);
            }
            // Runs before the host block below, which hides the video icon again for users of type
            // 1.
            updateVideoBtn(mHolder, bean, position);
            //主持人查看电话呼叫状态
            if (isHost() && bean.getUserType() == 1) {
                mHolder.imgVideo.setVisibility(View.GONE);
                mHolder.txtHostSpeaker.setVisibility(View.GONE);
                if (!bean.isAudioOpen()) {
                    mHolder.imgVoice.setVisibility(View.VISIBLE);
                    if (bean.isCalling()) {
                        mHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(),
                                R.drawable.gnet_ic_pstn_calling));
                        mHolder.txtCallResult.setVisibility(View.GONE);
                    } else {
                        mHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(),
                                R.drawable.gnet_ic_pstn_recall));
                        mHolder.txtCallResult.setText(bean.getCallResult());
                        mHolder.txtCallResult.setVisibility(View.VISIBLE);
                    }
                    // Greys the name while audio is not open; the else branch restores the default
                    // colour.
                    mHolder.txtUserName.setTextColor(SkinResourcesUtils.getColor(R.color.gnet_base_text_color_grey));
                } else {
                    if (bean.getClientType() == 13) {
                        mHolder.imgUserPhoto.setImageDrawable(icMcu);
                    } else {
                        if (!isAvatarStyle) {
                            mHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_circle);
                        } else {
                            mHolder.imgUserPhoto.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_per_phone));
                        }
                    }
                    mHolder.txtCallResult.setVisibility(View.GONE);
                    mHolder.txtUserName.setTextColor(fontDrakGray);
                }
            } else {
                // All other rows hide the call result so a recycled holder does not keep a
                // previous user's text.
                mHolder.txtCallResult.setVisibility(View.GONE);
            }
            // Avatar choice: client type 13 takes icMcu, user type 1 on client type 3 takes a
            // phone icon, and everyone else has the image at getImagePath loaded.
            if (bean.getClientType() == 13) {
                mHolder.imgUserPhoto.setImageDrawable(icMcu);
            } else if (bean.getUserType() == 1 && bean.getClientType() == 3) {   //电话图标设置
                // Audio status 4 to 6 inclusive picks the plain phone icon, the same range
                // getPSTNCount counts; e.g. status 5 matches and 7 does not.
                if (bean.getAudioStatus() >= 4 && bean.getAudioStatus() <= 6) {
                    if (!isAvatarStyle) {
                        mHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_circle);
                    } else {
                        mHolder.imgUserPhoto.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.gnet_ic_per_phone));
                    }
                } else {
                    if (!isAvatarStyle) {
                        mHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_enable_circle);
                    } else {
                        mHolder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_per_phone_disable);
                    }
                }
            } else {

                final WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(mHolder.imgUserPhoto);
                ImageView view = imageViewWeakReference.get();
                // Avatar style loads a centre-cropped circular image; the other style shows
                // avatarRes as a placeholder while loading; both use avatarRes for error and
                // fallback.
                if (isAvatarStyle) {
                    ImageLoader.with(context)
                            .load(bean.getImagePath())
                            .error(avatarRes).fallback(avatarRes)
                            .centerCrop()
                            .circleTransform()
                            .into(view);
                } else {
                    ImageLoader.with(context)
                            .load(bean.getImagePath())
                            .placeHolder(avatarRes)
                            .error(avatarRes).fallback(avatarRes)
                            .into(view);
                }
            }
            // Listeners are recreated on each bind so a recycled holder never keeps its previous
            // row's handler; they read getLayoutPosition at click time, which follows moves made
            // after binding.
            mHolder.imgVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getVisibility() == View.VISIBLE) {
                        clickListener.onVoiceBtnClick(holder.getLayoutPosition());
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips clicks while the holder has no layout position, which RecyclerView
                    // reports as -1.
                    if (holder.getLayoutPosition() >= 0 && holder.getLayoutPosition() <= getUserList().size()) {
                        if (clickListener != null) {
                            Log.i("TAG", "holder.getLayoutPosition()" + holder.getLayoutPosition());
                            clickListener.onItemClick(v, holder.getLayoutPosition());
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, holder.getLayoutPosition());
                    }
                    // Returning true consumes the long press, so no ordinary click fires after it.
                    return true;
                }
            });
            // Unread-message dot, shown only while the user is flagged with a new message.
            if (bean.isNewMessage()) {
                ((UserListViewHolder) holder).mDotView.setVisibility(View.VISIBLE);
            } else {
                ((UserListViewHolder) holder).mDotView.setVisibility(View.GONE);
            }

            // Client-type badge: type 14 shows imgTv, type 6 shows imgPhone, any other type hides
            // the badge.
            if (bean.getClientType() == 14) {
                mHolder.imgClientType.setVisibility(View.VISIBLE);
                mHolder.imgClientType.setImageDrawable(imgTv);
            } else if (bean.getClientType() == 6) {
                mHolder.imgClientType.setVisibility(View.VISIBLE);
                mHolder.imgClientType.setImageDrawable(imgPhone);
            } else {
                mHolder.imgClientType.setVisibility(View.GONE);
            }
        } else if (holder instanceof HeaderViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onHeaderClick(v);
                }
            });
        }

    }

    /**
     * Shows the video icon only when video is enabled in the QS config and the user shares video;
     * otherwise it is INVISIBLE. Row 0 alone also writes SyncService's monitoring flag: false when
     * its video shows and host control is on for a non-host, true when it shows videoMonitor, so
     * rebinding row 0 can change that shared state.
     */
    public void updateVideoBtn(final UserListViewHolder holder, final CbTangUser bean, final int position) {
        if (TangSdkApp.getQsConfig().videoEnabled() && bean.isVideoShare()) {
            holder.imgVideo.setVisibility(View.VISIBLE);
            if (position == 0) {
                if (bean.isShowVideo()) {
                    holder.imgVideo.setImageDrawable(videoShow);
                    if (SyncService.get().isHostControl() && !bean.isRoleMaster()) {
                        SyncService.get().setVideoMonitoring(false);
                    }
                } else if (SyncService.get().isHostControl() && bean.isVideoShare() && !bean.isRoleMaster()) {
                    holder.imgVideo.setImageDrawable(videoMonitor);
                    SyncService.get().setVideoMonitoring(true);
                } else {
                    holder.imgVideo.setImageDrawable(videoOff);
                }
            } else {
                if (bean.isShowVideo()) {
                    holder.imgVideo.setImageDrawable(videoShow);
                } else {
                    holder.imgVideo.setImageDrawable(videoOff);
                }
            }
        } else {
            holder.imgVideo.setVisibility(View.INVISIBLE);
        }
        // Set even when the icon is hidden; the visibility check forwards only clicks on a visible
        // icon.
        holder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    clickListener.onVedioBtnClick(holder.getLayoutPosition());
                }
            }
        });
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Host plus main speaker gives the combined label only when speakers are enabled in the QS
     * config; otherwise a host gets the host label, a main speaker gets the speaker label only if
     * speakers are enabled, and anyone else gets an empty string.
     */
    private String getHostSpeakerText(CbTangUser user) {
        return (user.isRoleMaster() && user.isRoleMainSpeaker() && TangSdkApp.getQsConfig().speakerEnabled()) ? TEXT_HOST_SPEAKER
                : user.isRoleMaster() ? TEXT_HOST
                : user.isRoleMainSpeaker() && TangSdkApp.getQsConfig().speakerEnabled() ? TEXT_SPEAKER : "";
    }


    /**
     * Overrides the lazily resolved value; once set, isHost() no longer asks MainBusiness.
     */
    public void setHost(boolean host) {
        isHost = host;
    }

    /**
     * Resolves the flag from MainBusiness's own user on first call and caches it; when that user
     * is null it returns false without caching, so a later call tries again.
     */
    private boolean isHost() {
        if (isHost == null) {
            CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
            if (mySelf == null) {
                return false;
            }
            isHost = mySelf.isRoleMaster();
        }
        return isHost;
    }

    /**
     * Returns the adapter's own list field, not a copy.
     */
    public List<CbTangUser> getUserList() {
        return users;
    }

    /**
     * Counts users whose audio status is 4 to 6 inclusive; e.g. statuses 3, 4, 6, 7 give 2.
     */
    public int getPSTNCount() {
        int count = 0;
        for (CbTangUser cbTangUser : users) {
            if (cbTangUser.getAudioStatus() >= 4 && cbTangUser.getAudioStatus() <= 6) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does not refresh rows; the new count shows on the next bind of an MCU row.
     */
    public void setMcuSize(int mcuSize) {
        this.mcuSize = mcuSize;
    }
}
