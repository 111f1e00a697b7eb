/*
 * Owns the document frame inside the media container. The constructor adds the frame hidden, with
 * the page view filling it and a translucent info line at the top start; taps and double taps on
 * the frame go to OnTouchEventListener. showDocumentView and onOrientationChanged record the
 * showing type and orientation and resize the frame through updateLayout. startView hands the page
 * view to MainBusiness, and stopView hides the frame and can reset it. The focus, page and
 * page-ready callbacks update docName, currentPage and totalPage, and each one rewrites the info
 * line through updateInfo.
 */
package com.cydelix.tangmeeting.meeting.doc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.video.ViewManager;

/**
 * The shared document in the meeting's media area: a frame laid over the media container with the
 * page image (DocumentImageView, which the document session draws into) and a line with the
 * document's name and page. Showing types as in DesktopView: 0 hidden, 1 small at the bottom
 * right, 2 half of the area (top/left or bottom/right), 3 the whole area; orientations 1 and 2 are
 * portrait, 3 and 4 landscape.
 */
public class DocumentView {
    private static final String TAG = "DocumentView";

    private final ViewManager viewManager;
    private final RelativeLayout mediaContainer;
    private final FrameLayout docContainer;
    private final DocumentImageView docView;
    private final TextView infoText;
    private OnTouchEventListener onTouchEventListener;

    private int showingType;
    /**
     * Starts as portrait until setOrientation or onOrientationChanged changes it.
     */
    private int orientation = 1;
    /**
     * True from startView to stopView; onDocFocusChanged refreshes the page only while it is set.
     */
    private boolean viewing;
    private String docName = "";
    /**
     * Zero means unknown. updateInfo leaves out the page part while currentPage is 0 and leaves
     * out the total while totalPage is 0.
     */
    private int currentPage;
    private long totalPage;

    public interface OnTouchEventListener {
        void onClick();

        void onDoubleClick();
    }

    public DocumentView(Context context, ViewManager viewManager, RelativeLayout mediaContainer) {
        this.viewManager = viewManager;
        this.mediaContainer = mediaContainer;

        docContainer = new FrameLayout(context);
        docContainer.setBackgroundColor(context.getResources().getColor(R.color.gnet_color_secondary_bg_black));
        docView = new DocumentImageView(context);
        docContainer.addView(docView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        infoText = new TextView(context);
        infoText.setTextColor(Color.WHITE);
        // ARGB translucent black, so the page stays visible behind the info line.
        infoText.setBackgroundColor(0x66000000);
        docContainer.addView(infoText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // INVISIBLE, unlike GONE, keeps the frame laid out while nothing is shown.
        docContainer.setVisibility(View.INVISIBLE);
        mediaContainer.addView(docContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // onSingleTapConfirmed waits until a double tap is ruled out, so a double tap never also
        // fires onClick.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTouchEventListener != null) onTouchEventListener.onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onTouchEventListener != null) onTouchEventListener.onDoubleClick();
                return true;
            }
        });
        docContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returning true claims the whole gesture, so the detector receives the later
                // events; touches never reach the views beneath the frame.
                return true;
            }
        });
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.onTouchEventListener = listener;
    }

    public ImageView getDocView() {
        return docView;
    }

    public void show() {
        docContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        docContainer.setVisibility(View.INVISIBLE);
    }

    public boolean isVisible() {
        return docContainer.getVisibility() == View.VISIBLE;
    }

    public void bringToFront() {
        mediaContainer.bringChildToFront(docContainer);
    }

    public int getShowingType() {
        return showingType;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void onOrientationChanged(int orientation) {
        this.orientation = orientation;
        docView.setOrientation(orientation);
        // The relayout always passes topOrLeft as true, so after a rotation a half-area frame sits
        // at the top or left. A hidden frame (type 0) keeps its old size.
        if (showingType != 0) {
            updateLayout(showingType, true);
        }
    }

    public void onBarVisisbleChanged(boolean visible) {
        // GONE, so the line takes no space while the bars are hidden.
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showDocumentView(int showingType) {
        showDocumentView(showingType, true);
    }

    public void showDocumentView(int showingType, boolean topOrLeft) {
        // Visibility is set before the type and layout; type 0 only hides the frame and keeps its
        // last size.
        if (showingType == 0) {
            hide();
        } else {
            show();
        }
        showDocumentViewWithoutSetVisible(showingType, topOrLeft);
    }

    /**
     * Changes the type and layout but leaves visibility as it is.
     */
    public void showDocumentViewWithoutSetVisible(int showingType) {
        showDocumentViewWithoutSetVisible(showingType, true);
    }

    private void showDocumentViewWithoutSetVisible(int showingType, boolean topOrLeft) {
        this.showingType = showingType;
        docView.setShowingType(showingType);
        if (showingType != 0) {
            updateLayout(showingType, topOrLeft);
        }
    }

    /**
     * On a 1080x1920 portrait display, type 1 gives 540x540 at bottom right and type 2 gives
     * 1080x960 at top or bottom. In landscape (1920x1080), type 1 gives 960x540 and type 2 gives
     * 960x1080 at left or right.
     */
    private void updateLayout(int type, boolean topOrLeft) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
        Point size = new Point();
        ((WindowManager) docContainer.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        boolean portrait = orientation == 1 || orientation == 2;
        int[] anchors = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
                RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT};
        // The layout params are reused, so the earlier alignments are cleared first; otherwise
        // stale rules could pin the frame to opposite edges.
        for (int anchor : anchors) {
            params.addRule(anchor, 0);
        }
        int width;
        int height;
        if (type == 1) {
            width = size.x / 2;
            // In portrait the small frame is square, half the width on each side; in landscape it
            // is half of each side.
            height = portrait ? size.x / 2 : size.y / 2;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (type == 2) {
            width = portrait ? size.x : size.x / 2;
            height = portrait ? size.y / 2 : size.y;
            if (portrait) {
                params.addRule(topOrLeft ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.addRule(topOrLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            width = size.x;
            height = size.y;
        }
        // Only type 3 matches the parent, though the page view is still given the display size in
        // pixels. Any type other than 1, 2 or 3 gets the full display size as fixed pixels.
        params.width = type == 3 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        params.height = type == 3 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        mediaContainer.updateViewLayout(docContainer, params);
        docView.updateSize(width, height);
    }

    /**
     * Shows the shared document's pages in the page view.
     */
    public void startView() {
        viewing = true;
        // setDocView runs before updateDocView, so the refresh applies to this view.
        MainBusiness.getInstance().setDocView(docView);
        MainBusiness.getInstance().updateDocView();
    }

    public void stopView() {
        stopView(true);
    }

    /**
     * Stops showing the pages; with clear the document's name and page are forgotten too (the
     * share ended), without it they stay for when the view starts again.
     */
    public void stopView(boolean clear) {
        // Without clear, showingType and the info stay as they were, and only the frame is hidden.
        viewing = false;
        hide();
        if (clear) {
            showingType = 0;
            docName = "";
            currentPage = 0;
            totalPage = 0;
            // Also clears the page view's background and rewrites the info line with nothing but
            // an empty name.
            docView.setBackground(null);
            updateInfo();
        }
    }

    public void onDocShareStart() {
        LogUtil.i(TAG, "doc share start: " + docName);
        updateInfo();
    }

    public void onDocFocusChanged() {
        setDocName(MainBusiness.getInstance().getSharingDocName());
        // When not viewing, only the name changes and no page refresh is requested.
        if (viewing) {
            MainBusiness.getInstance().updateDocView();
        }
    }

    public void onSyncStart() {
        syncDocWithPresenter();
    }

    /**
     * Follows the presenter's page from now on.
     */
    public void syncDocWithPresenter() {
        MainBusiness.getInstance().setDocSync(true);
    }

    public void setDocName(String docName) {
        // null becomes "" because new StringBuilder(null) in updateInfo would throw.
        this.docName = docName == null ? "" : docName;
        updateInfo();
    }

    public void setCurrentDocPage(String instanceId, int page) {
        this.currentPage = page;
        updateInfo();
    }

    public void updatePageReadyInfo(DocPageInfo pageInfo) {
        if (pageInfo != null) {
            this.totalPage = pageInfo.getTotalPageCount();
            updateInfo();
        }
    }

    /**
     * With name "Report", page 3 and total 12 the line reads "Report  3/12". With total 0 it reads
     * "Report  3", and with page 0 it reads just "Report".
     */
    private void updateInfo() {
        StringBuilder sb = new StringBuilder(docName);
        if (currentPage > 0) {
            sb.append("  ").append(currentPage);
            if (totalPage > 0) {
                sb.append('/').append(totalPage);
            }
        }
        infoText.setText(sb.toString());
    }
}
