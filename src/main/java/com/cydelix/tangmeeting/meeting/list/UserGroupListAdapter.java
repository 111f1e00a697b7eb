/*
 * Feeds a sectioned RecyclerView with meeting participants, one section per ConventionBean and one
 * row per user in its user list. The constructor caches role labels, icons and a text colour once,
 * and every bind reuses them. Tapping a header flips that section's flag in mBooleanMap, and
 * getItemCountForSection then reports zero rows for a collapsed group. Each row is built from a
 * CbTangUser: a role label with a name shortened to fit, audio and video state icons, a greyed
 * redial view that only a host sees for user type 1, and client-type badges. Row, voice and video
 * clicks go to the registered listener with the row's index inside its section.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellelor.imageloader.ImageLoader;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.util.Util;
import com.cydelix.tangmeeting.widget.section.SectionedRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Header holders are HeaderHolder and row holders are UserListViewHolder; footers are never
 * enabled, so the footer slot uses the plain ViewHolder type.
 */
public class UserGroupListAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, UserListViewHolder, RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;

    private List<ConventionBean> mConventionUserList;
    private OnRecyclerViewItemClickListener clickListener;                                            // 点击事件的监听对象
    /**
     * These labels are static but are reassigned by every constructor call, so all instances share
     * the resource strings of the most recently created adapter.
     */
    private static String TEXT_HOST_SPEAKER = "";
    private static String TEXT_HOST = "";
    private static String TEXT_SPEAKER = "";
    /**
     * Expanded or collapsed state keyed by section index, where true means expanded;
     * SparseBooleanArray returns false for keys that were never put.
     */
    private SparseBooleanArray mBooleanMap;
    private Drawable voipOn, voipMute, pstnOn, pstnMute, videoOff, videoShow, imgTv, imgPhone, icMcu;
    /**
     * Null means host status has not been resolved yet; isHost() fills it lazily unless setHost
     * sets it first.
     */
    private Boolean isHost = null;
    private int fontDrakGray;
    private Context mContext;
    private boolean isAvatarStyle;

    public UserGroupListAdapter(Context context, List<ConventionBean> conventionUserList) {
        super();
        this.mConventionUserList = conventionUserList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        mBooleanMap = new SparseBooleanArray();
        // Only sections 0 and 1 start expanded, so section 2 and later show only their headers
        // until tapped.
        mBooleanMap.put(0, true);
        mBooleanMap.put(1, true);

        // Avatar style is read once here and selects circular or stretched photo loading for the
        // adapter's whole lifetime.
        isAvatarStyle = TangSdkApp.getmCmdLine().isAvatarStyle();
        TEXT_HOST_SPEAKER = context.getResources().getString(R.string.gnet_user_list_host_speaker);
        TEXT_HOST = context.getResources().getString(R.string.gnet_user_list_host);
        TEXT_SPEAKER = context.getResources().getString(R.string.gnet_user_list_speaker);

        imgTv = ContextCompat.getDrawable(context, R.drawable.gnet_user_tv);
        imgPhone = ContextCompat.getDrawable(context, R.drawable.gnet_user_phone);
        icMcu = ContextCompat.getDrawable(context, R.drawable.gnet_ic_mcu);

        voipOn = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_voip);
        voipMute = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_voip_mute);
        pstnOn = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_pstn);
        pstnMute = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_pstn_mute);
        videoShow = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_video);
        videoOff = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_video_off);

        fontDrakGray = ContextCompat.getColor(context, R.color.gnet_fontDarkGray);
    }

    /**
     * 设置数据
     *
     * @param allTagList all tag list data
     */
    public void setData(ArrayList<ConventionBean> allTagList) {
        // Replaces the backing list reference outright, and the full rebind recomputes section and
        // item counts from it.
        mConventionUserList = allTagList;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
        clickListener = recyclerViewItemClickListener;
    }

    @Override
    protected int getSectionCount() {
        // The list must not be null, because every count query dereferences it.
        return mConventionUserList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        int count = mConventionUserList.get(section).getUserList().size();
        // A collapsed group reports zero rows but keeps its header; for example, a group of 5
        // users at section 2 shows 0 rows until its header is tapped.
        if (!mBooleanMap.get(section)) {
            count = 0;
        }
        return count;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // With no section reporting a footer, the footer create and bind methods below return null
        // or do nothing.
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.gnet_meeting_user_list_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected UserListViewHolder onCreateItemViewHolder(ViewGroup parent, final int viewType) {
        // Inflates through the parent's context rather than the cached mInflater, with
        // attachToRoot false so the RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gnet_user_list_item, parent, false);
        return new UserListViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, final int section) {
        // An empty group type hides the whole header, and that group then has no header to tap to
        // toggle it.
        String type = mConventionUserList.get(section).getGroupType();
        if (!TextUtils.isEmpty(type)) {
            holder.titleView.setText(type);
            holder.itemView.setVisibility(View.VISIBLE);
            // A recycled header may have been zeroed below, so the layout's size is put back.
            ViewGroup.LayoutParams shown = holder.itemView.getLayoutParams();
            shown.width = ViewGroup.LayoutParams.MATCH_PARENT;
            shown.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(shown);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the section from bind time and flips its flag;
                    // notifyDataSetChanged then re-asks getItemCountForSection, so the group's
                    // rows appear or vanish.
                    boolean isOpen = mBooleanMap.get(section);
                    mBooleanMap.put(section, !isOpen);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
            ViewGroup.LayoutParams param = holder.itemView.getLayoutParams();
            // The header is shrunk to 0x0 so a hidden header takes no space; the params object is
            // changed in place, and the visible branch restores its size.
            param.height = 0;
            param.width = 0;
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(UserListViewHolder mHolder, int section, final int position) {
        // Entries in a group's user list are cast to CbTangUser, so any other type fails here with
        // ClassCastException.
        final CbTangUser bean = (CbTangUser) mConventionUserList.get(section).getUserList().get(position);

        mHolder.txtUserName.setText(bean.getUserName().trim());

        // A placeholder avatar resource derived from the trimmed name, used whenever the image
        // path is missing or fails to load.
        int avatarRef = Util.getRandomAvatarRef(bean.getUserName().trim());

        // Colour and call-result visibility are reset on every bind because recycled holders may
        // carry the greyed or redial state from another user.
        mHolder.txtUserName.setTextColor(fontDrakGray);
        mHolder.txtCallResult.setVisibility(View.GONE);
        String hostSpeakerText = getHostSpeakerText(bean);

        if (!isAvatarStyle) {
            mHolder.imgUserPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(mHolder.imgUserPhoto);
        // The view is read back from the weak reference straight away, while the holder still
        // holds it strongly, so target is the holder's photo view.
        ImageView target = imageViewWeakReference.get();
        if (isAvatarStyle) {
            // Avatar style crops the photo to a circle; the other branch stretches it with FIT_XY,
            // which was set just above.
            ImageLoader.with(mContext)
                    .load(bean.getImagePath())
                    .error(avatarRef)
                    .fallback(avatarRef)
                    .centerCrop()
                    .circleTransform()
                    .into(target);
        } else {
            ImageLoader.with(mContext)
                    .load(bean.getImagePath())
                    .error(avatarRef)
                    .fallback(avatarRef)
                    .into(target);
        }

        // An empty label means the user has neither role, so that name is shown in full.
        if ("".equals(hostSpeakerText)) {
            mHolder.txtHostSpeaker.setVisibility(View.GONE);
        } else {
            mHolder.txtHostSpeaker.setVisibility(View.VISIBLE);
            mHolder.txtHostSpeaker.setText(hostSpeakerText);

            // A role label takes room from the name, so a longer label means a shorter name; for
            // example, a host and speaker named ABCDEF (6 > 4) shows ABC..., and the lengths are
            // checked on the untrimmed name.
            if (bean.isRoleMaster() && bean.isRoleMainSpeaker()) {
                if (bean.getUserName().length() > 4) {
                    mHolder.txtUserName.setText(bean.getUserName().substring(0, 3) + "...");
                }
            } else if (!bean.isRoleMaster() && !bean.isRoleMainSpeaker()) {
                if (bean.getUserName().length() > 12) {
                    mHolder.txtUserName.setText(bean.getUserName().substring(0, 11) + "...");
                }
            } else {
                // With exactly one role, names longer than 9 characters keep 8; a 10-character
                // name becomes its first 8 characters plus "...".
                if (bean.getUserName().length() > 9) {
                    mHolder.txtUserName.setText(bean.getUserName().substring(0, 8) + "...");
                }
            }
        }

        // The voice icon picks the VoIP or PSTN drawable and then its muted variant; with audio
        // closed it is INVISIBLE, so it still reserves its space in the row.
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

        // Video shows the on or off icon only while the user shares video, and otherwise hides it
        // the same way as the voice icon.
        if (bean.isVideoShare()) {
            mHolder.imgVideo.setVisibility(View.VISIBLE);
            if (bean.isShowVideo()) {
                mHolder.imgVideo.setImageDrawable(videoShow);
            } else {
                mHolder.imgVideo.setImageDrawable(videoOff);
            }
        } else {
            mHolder.imgVideo.setVisibility(View.INVISIBLE);
        }

        // For a host, rows of user type 1 replace the usual role and video display with a
        // dial-state view.
        if (isHost() && bean.getUserType() == 1L) { // 主持人，且操作的是邀请人员
            mHolder.imgVideo.setVisibility(View.GONE);
            mHolder.txtHostSpeaker.setVisibility(View.GONE);

            if (bean.isAudioOpen()) {
                mHolder.txtCallResult.setVisibility(View.GONE);
                // Once audio is connected, the photo is set to the name-derived placeholder and
                // the normal text colour is kept.
                mHolder.imgUserPhoto.setImageResource(avatarRef);

                mHolder.txtUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_fontDarkGray));

            } else {
                // Without audio, the voice slot shows the calling icon during a call, or the
                // redial icon with the call result text after one.
                mHolder.imgVoice.setVisibility(View.VISIBLE);

                if (bean.isCalling()) {
                    mHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_pstn_calling));
                    mHolder.txtCallResult.setVisibility(View.GONE);
                } else {
                    mHolder.imgVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_pstn_recall));
                    mHolder.txtCallResult.setText(bean.getCallResult());
                    mHolder.txtCallResult.setVisibility(View.VISIBLE);
                }

                // In avatar style, the placeholder itself is loaded greyed and circular, ignoring
                // the image path; otherwise the user's image is loaded greyed.
                if (isAvatarStyle) {
                    ImageLoader.with(mContext)
                            .load(avatarRef)
                            .error(avatarRef)
                            .fallback(avatarRef)
                            .centerCrop()
                            .circleTransform()
                            .grayscale()
                            .into(target);
                } else {
                    ImageLoader.with(mContext)
                            .load(bean.getImagePath())
                            .error(avatarRef)
                            .fallback(avatarRef)
                            .grayscale()
                            .into(target);
                }

                mHolder.txtUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_fontGray));
            }
        }

        // Client type 13 overrides whatever photo was set above with the icMcu drawable, since
        // this runs after every other photo assignment.
        if (bean.getClientType() == 13L) {
            mHolder.imgUserPhoto.setImageDrawable(icMcu);
        }

        // 设置监听
        mHolder.imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE && clickListener != null) {
                    clickListener.onVoiceBtnClick(position);
                }
            }
        });
        mHolder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE && clickListener != null) {
                    clickListener.onVedioBtnClick(position);
                }
            }
        });
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });
        mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so an ordinary click does not follow it.
                return true;
            }
        });

        // A dot marks users whose isNewMessage flag is set.
        if (bean.isNewMessage()) {
            mHolder.mDotView.setVisibility(View.VISIBLE);
        } else {
            mHolder.mDotView.setVisibility(View.GONE);
        }

        // Client types 14 and 6 get the TV and phone badges; any other type hides the badge so
        // recycled rows do not keep one.
        if (bean.getClientType() == 14L) {
            mHolder.imgClientType.setVisibility(View.VISIBLE);
            mHolder.imgClientType.setImageDrawable(imgTv);
        } else if (bean.getClientType() == 6L) {
            mHolder.imgClientType.setVisibility(View.VISIBLE);
            mHolder.imgClientType.setImageDrawable(imgPhone);
        } else {
            mHolder.imgClientType.setVisibility(View.GONE);
        }
    }

    /**
     * Both roles map to the combined label, a single role to its own label, and neither to an
     * empty string, which the bind step tests for.
     */
    private String getHostSpeakerText(CbTangUser user) {
        String text;
        if (user.isRoleMaster() && user.isRoleMainSpeaker()) {
            text = TEXT_HOST_SPEAKER;
        } else if (user.isRoleMaster()) {
            text = TEXT_HOST;
        } else if (user.isRoleMainSpeaker()) {
            text = TEXT_SPEAKER;
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Sets host status directly, and the lazy lookup in isHost() then no longer runs.
     */
    public void setHost(boolean isHost) {
        this.isHost = isHost;
    }

    /**
     * Resolved on first use from the meeting's own user; when that user is still null it returns
     * false without caching, so a later call tries again.
     */
    private boolean isHost() {
        if (isHost == null) {
            CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
            if (mySelf == null) {
                return false;
            }
            isHost = mySelf.isRoleMaster();
            return isHost;
        }
        return isHost;
    }


    /**
     * Returns the live list the adapter reads from, so changes to it show up only after the
     * adapter is notified.
     */
    public List<ConventionBean> getDatas() {
        return mConventionUserList;
    }
}
