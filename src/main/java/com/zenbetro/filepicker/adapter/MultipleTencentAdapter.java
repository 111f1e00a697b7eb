/*
 * Binds a list in which each type-1 row is a group holding its own nested MultipleTencentAdapter
 * over that group's children, type-3 rows show one file, and type-4 rows show a permission entry.
 * A group shows at most two children until its footer is tapped, which flips the group item's
 * "all" flag and swaps the nested data between the first two children and the whole list. Taps in
 * a nested adapter are reported as Event objects through EventBusUtil. Before a file is marked
 * selected, TencentFileActivity.isMaxSelect and FileUtil.isMaxSize are checked. The checked and
 * expanded states live on the MultipleItem objects, so each bind reads them back from there.
 */
package com.zenbetro.filepicker.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenbetro.filepicker.activity.TencentFileActivity;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.bean.MultipleItem;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileSizeUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.target26.PermissionBean;
import com.gardevik.im.view.R;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Multiple type adapter used the entity class implements MultiItemEntity.
 */

public class MultipleTencentAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {
    /**
     * The same list handed to the base adapter; convert compares a row's position with its last
     * index to decide whether that row draws its bottom divider.
     */
    public List data;
    public Activity context;

    /**
     * The constructor also builds each group's nested adapter, so a child list renders with these
     * same three layouts.
     */
    public MultipleTencentAdapter(Activity context, List datas) {
        super(datas);
        data = datas;
        this.context = context;
        // 1: group, 3: file entry, 4: permission entry
        addItemType(1, R.layout.item_tencent);
        addItemType(3, R.layout.item_tencent_child);
        addItemType(4, R.layout.permission_item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MultipleItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                // Each bind of a group row builds a new nested adapter, header and footer; nothing
                // from an earlier bind of this holder is reused.
                final RecyclerView recyclerView = helper.getView(R.id.chilelist);
                View bottom_line = helper.getView(R.id.bottom_line);
                if (helper.getAdapterPosition() == data.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);

                }
                // With 5 children and isAll false, childData holds children 0 and 1; with isAll
                // true it holds all 5. An empty child list gives an empty nested list.
                final List<MultipleItem> childData = new ArrayList<>();
                if (!item.isAll()) {
                    for (int i = 0; i < item.getList().size(); i++) {
                        if (i == 2) {
                            break;
                        } else {
                            childData.add(item.getList().get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < item.getList().size(); i++) {
                        childData.add(item.getList().get(i));
                    }
                }
                final MultipleTencentAdapter multipleItemAdapter = new MultipleTencentAdapter(context, childData);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(manager);
                final View headerView = getHeaderView(context, recyclerView);
                TextView numText = headerView.findViewById(R.id.tv_num);
                // Header text is the group name plus a count: a name containing "图片" with 3
                // children gives "<name> 3张", any other name gives "<name> 3项", and an empty group
                // shows only the name.
                StringBuffer num = new StringBuffer();
                num.append(item.getName());
                if (item.getName().contains("图片") && item.getList().size() > 0) {
                    num.append(" ").append(item.getList().size()).append("张");
                } else if (item.getList().size() > 0) {
                    num.append(" ").append(item.getList().size()).append("项");
                }
                numText.setText(num.toString());
                multipleItemAdapter.addHeaderView(headerView);
                // The footer is inflated against the nested RecyclerView's parent for layout
                // params but is not attached there; the adapter adds it below.
                View footerView = context.getLayoutInflater().inflate(R.layout.item_tencent_foot, (ViewGroup) recyclerView.getParent(), false);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap reads the current isAll flag before flipping it. If all children
                        // are shown, it collapses to the first two and shows "更多" with a down
                        // arrow. Otherwise it expands to the full list and shows "收起" with an up
                        // arrow. It then flips the flag and replaces the nested data.
                        TextView foot_msg = footerView.findViewById(R.id.foot_msg);
                        ImageView iv_arrow = footerView.findViewById(R.id.iv_arrow);
                        List<MultipleItem> data = new ArrayList<>();
                        if (item.isAll()) {
                            for (int i = 0; i < item.getList().size(); i++) {
                                if (i == 2) {
                                    break;
                                } else {
                                    data.add(item.getList().get(i));
                                }
                            }
                            foot_msg.setText("更多");
                            iv_arrow.setBackgroundResource(R.drawable.ic_file_arrow_down);
                        } else {
                            for (int i = 0; i < item.getList().size(); i++) {
                                data.add(item.getList().get(i));
                            }
                            foot_msg.setText("收起");
                            iv_arrow.setBackgroundResource(R.drawable.ic_file_arrow_up);
                        }
                        item.setAll(!item.isAll());
                        multipleItemAdapter.setNewData(data);
                    }
                });

                // The footer is added only when there are more than two children; with two or
                // fewer there is nothing to expand.
                if (item.getList().size() > 2) {
                    multipleItemAdapter.addFooterView(footerView, 0);
                }
                // An item click sends the clicked child's MultipleItem, looked up by position in
                // the nested adapter's current data.
                multipleItemAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        KLog.e("onItemClick");
                        // event 4: list item clicked
                        EventBusUtil.sendEvent(new Event(4, multipleItemAdapter.getData().get(position)));

                    }
                }
                );
                recyclerView.setAdapter(multipleItemAdapter);
                // Child clicks come only from the checkbox registered in the file-entry case. The
                // event order differs by direction: the unselect event is sent before the item's
                // flag is cleared, and the select event after the flag is set.
                multipleItemAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter mAdapter, View view, int position) {
                        if (multipleItemAdapter.getData().get(position).isCheck()) {
                            // event 2: item unselected
                            EventBusUtil.sendEvent(new Event(2, multipleItemAdapter.getData().get(position)));
                            multipleItemAdapter.getData().get(position).setCheck(!multipleItemAdapter.getData().get(position).isCheck());
                        } else {
                            MultipleItem multipleItem = multipleItemAdapter.getData().get(position);
                            // The limit check needs the File behind the item, so a child whose
                            // object is not a File would fail this cast.
                            File file = (File) multipleItem.getObject();
                            // The CheckBox has already toggled itself on the tap, so when a limit
                            // is hit it is forced back to unchecked, while the item's own flag
                            // stays false.
                            if (TencentFileActivity.isMaxSelect() || FileUtil.isMaxSize(context, file)) {
                                // event 3: selection limit reached
                                EventBusUtil.sendEvent(new Event(3, multipleItemAdapter.getData().get(position)));
                                ((CheckBox) view).setChecked(false);
                            } else {
                                multipleItemAdapter.getData().get(position).setCheck(!multipleItemAdapter.getData().get(position).isCheck());
                                // event 1: item selected
                                EventBusUtil.sendEvent(new Event(1, multipleItemAdapter.getData().get(position)));
                            }
                        }
                        // Rebinding the row makes the checkbox match item.isCheck() again,
                        // whichever branch ran.
                        mAdapter.notifyItemChanged(position, "");
                    }
                });

                break;
            case 3:
                // A file entry's object is expected to be a File; both the name and the date and
                // size text come from it.
                File file = (File) item.getObject();
                CheckBox checkBox = helper.getView(R.id.checkbox_item_file_list);
                // Enlarges the checkbox's touch area by 15dp, converted to pixels, so taps near it
                // still reach it.
                SystemUtil.expandViewTouchDelegate(checkBox, SystemUtil.dp2px(context, 15));
                TextView dateText = helper.getView(R.id.tv_item_file_list_desc);
                helper.setText(R.id.tv_item_file_list, file.getName());
                ImageView imageView = helper.getView(R.id.iv_item_file_select_left);
                // The extension is lowercased so that, for example, "Photo.JPG" matches "jpg".
                // Image and video extensions load a Glide thumbnail from the file path. Other
                // listed extensions get a fixed mipmap icon. Anything else, including "ext", gets
                // the unknown icon.
                String fileNameExtension = FileUtils.getExtension(file.getName()).toLowerCase();
                KLog.e(fileNameExtension);
                switch (fileNameExtension) {
                    case "jpeg":
                    case "png":
                    case "jpg":
                        Glide.with(mContext).load(file.getAbsolutePath()).into(imageView);
                        break;
                    case "gif":
                        Glide.with(mContext).load(file.getAbsolutePath()).into(imageView);
                        break;
                    case "mp4":
                    case "avi":
                    case "f4v":
                        Glide.with(mContext).load(file.getAbsolutePath()).into(imageView);
                        break;
                    case "rar":
                    case "zip":
                        imageView.setImageResource(R.mipmap.zip);
                        break;
                    case "xls":
                    case "excel":
                        imageView.setImageResource(R.mipmap.excel);
                        break;
                    case "pdf":
                        imageView.setImageResource(R.mipmap.pdf);
                        break;
                    case "mp3":
                        imageView.setImageResource(R.mipmap.audio);
                        break;
                    case "wav":
                        imageView.setImageResource(R.mipmap.video);
                        break;
                    case "doc":
                    case "docx":
                        imageView.setImageResource(R.mipmap.word);
                        break;
                    case "txt":
                        imageView.setImageResource(R.mipmap.txt);
                        break;
                    case "html":
                        imageView.setImageResource(R.mipmap.html);
                        break;
                    case "xml":
                    case "xmls":
                        imageView.setImageResource(R.mipmap.xml);
                        break;
                    case "xs":
                    case "xlsx":
                        imageView.setImageResource(R.mipmap.excel);
                        break;
                    case "log":
                        imageView.setImageResource(R.mipmap.log);
                        break;
                    case "ppt":
                    case "pptx":
                        imageView.setImageResource(R.mipmap.ppt);
                        break;
                    case "apk":
                        imageView.setImageResource(R.mipmap.apk);
                        break;
                    case "rmvb":
                        imageView.setImageResource(R.mipmap.video);
                        break;
                    case "psd":
                        imageView.setImageResource(R.mipmap.psd);
                        break;
                    case "visio":
                        imageView.setImageResource(R.mipmap.visio);
                        break;
                    case "exe":
                        imageView.setImageResource(R.mipmap.exe);
                        break;
                    case "flv":
                        imageView.setImageResource(R.mipmap.flv);
                        break;
                    case "ext":
                    default:
                        imageView.setImageResource(R.mipmap.unknown);
                        break;
                }
                // Registers the checkbox as a child-click view; the group's nested adapter handles
                // it in its OnItemChildClickListener.
                helper.addOnClickListener(R.id.checkbox_item_file_list);
                // Set on every bind, because recycled holders would otherwise keep the previous
                // row's check state.
                checkBox.setChecked(item.isCheck());
                // Fills the file_desc format string with the file's date-time and its auto-scaled
                // size.
                dateText.setText(String.format(mContext.getString(R.string.file_desc), FileUtils.getDateTime(file.getAbsolutePath()), FileSizeUtil.getAutoFileOrFilesSize(file)));
                break;
            case 4:
                // A permission entry's object is cast to PermissionBean, which supplies its icon,
                // name and description.
                PermissionBean permissionBean = (PermissionBean) item.getObject();
                ImageView iv_type = helper.getView(R.id.iv_type);
                iv_type.setBackgroundResource(permissionBean.getDrawableId());
                helper.setText(R.id.tv_name, permissionBean.getName());
                helper.setText(R.id.tv_describe, permissionBean.getDescribe());
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the group header against the nested RecyclerView's parent for layout params without
     * attaching it, so the nested adapter can add it as its header view.
     */
    private View getHeaderView(Activity context, RecyclerView mRecyclerView) {
        View view = context.getLayoutInflater().inflate(R.layout.item_tencent_head, (ViewGroup) mRecyclerView.getParent(), false);
        return view;
    }


}
