/*
 * Builds and shows a dark-styled list menu in a PopupWindow. Items added through addMenuItem go
 * into an inner BaseAdapter, which both fills the ListView and is used to measure row heights.
 * show() picks one of two paths. With an anchor view, the popup opens below or above it, with an
 * arrow pointing at the anchor's centre. Without one, it opens centred at nearly full screen
 * width. Each show builds a new PopupWindow into mPopupWindow, which dismiss() and the row click
 * handler close; a click reports position and id to the registered listener first.
 */
package co.ralrozo.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class FiraPopupMenu {
    private final static String TAG = "FiraPopupMenu";
    private final static boolean DEBUG = true;
    private final static int THEME_DEFAULT = 1;
    /**
     * THEME_LIGHT (0) and THEME_DARK (1) are the values the adapter's getView switch tests to pick
     * a row layout.
     */
    private final static int THEME_DARK = 1;
    private final static int THEME_LIGHT = 0;
    /**
     * Indices into the two-element array filled by View.getLocationOnScreen: slot 0 is x, slot 1
     * is y.
     */
    private final static int X_POS = 0;
    private final static int Y_POS = 1;

    Context mContext;
    View mAnchor;
    PopupWindow mPopupWindow;
    /**
     * Width in pixels for a new PopupWindow; the anchorless show overwrites it with screen width
     * minus 8dp, so a later anchored show keeps that width.
     */
    int mPopupViewWidth;

    private PopupMenuAdapter mMenuListAdapter = null;
    private ListView mListView = null;
    private OnFiraPopupMenuItemClickListener mListener;


    /**
     * Holder for one row; an icon of 0 means no icon, and getView then skips the ImageView for
     * that row.
     */
    public class ItemMenuModel {
        private long mId;
        private int mIcon;
        private String mText;

        public ItemMenuModel() {}
        public ItemMenuModel(long id, String text) {
            this.mId = id;
            this.mText = text;
        }
        public ItemMenuModel(long id, int icon, String text) {
            this.mId = id;
            this.mIcon = icon;
            this.mText = text;
        }

        public long getId() { return mId;}
        public void setId(long id) { this.mId = id;}

        public int getIcon() { return mIcon;}
        public void setIcon(int icon) { this.mIcon = icon;}

        public String getText() { return mText;}
        public void setText(String text) { this.mText = text;}
    }

    /**
     * Adapter behind both the ListView and the height measurement in the show methods; mType picks
     * the row layout each time a row is inflated.
     */
    private class PopupMenuAdapter extends BaseAdapter {
        private ArrayList<ItemMenuModel> mArrayItemList;
        private int mType;

        public PopupMenuAdapter() {
            this(THEME_LIGHT);
        }

        public PopupMenuAdapter(int type) {
            this.mType = type;
            mArrayItemList = new ArrayList<>();
        }

        /**
         * Items added here always get id 0, and the list reports the position as the id instead
         * (see getItemId). notifyDataSetChanged refreshes a list that is already showing.
         */
        public void addMenuItem(String text) {
            ItemMenuModel model = new ItemMenuModel(0, text);
            mArrayItemList.add(model);
            notifyDataSetChanged();
        }

        public void addMenuItem(int iconId, String text) {
            ItemMenuModel model = new ItemMenuModel(0, iconId, text);
            mArrayItemList.add(model);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mArrayItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayItemList.get(position);
        }

        /**
         * Returning the position means the id passed to the listener always equals the position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            // Inflates only when no recycled row is given; the show methods pass null, so each row
            // they measure is freshly inflated.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                switch (mType) {
                    case THEME_LIGHT:
                        rowView = inflater.inflate(R.layout.popup_menu_list_adapter, parent, false);
                        break;
                    case THEME_DARK:
                        rowView = inflater.inflate(R.layout.popup_list_item, parent, false);
                        break;
                }
            }
            ItemMenuModel model = mArrayItemList.get(position);
            int icon = model.getIcon();
            if (icon != 0) {
                ImageView imgView = (ImageView) rowView.findViewById(R.id.icon);
                imgView.setImageResource(model.getIcon());
                imgView.setVisibility(View.VISIBLE);
            }
            TextView txtView = (TextView) rowView.findViewById(R.id.text);
            txtView.setText(model.getText());
            // Text is set to white whatever the chosen row layout defines.
            txtView.setTextColor(Color.WHITE);

            return rowView;
        }
    }

    /**
     * Receives the clicked row's position and id (equal, see getItemId) before the popup closes.
     */
    public interface OnFiraPopupMenuItemClickListener {
        void onMenuItemClick();
        void onMenuItemClick(int position, long id);
    }

    public FiraPopupMenu(Context context) {
        this(context, null);
    }

    public FiraPopupMenu(Context context, View anchor) {
        // Uses the popup_width_with_margin_right dimension as the popup width.
        this(context, anchor, context.getResources().getDimensionPixelSize(R.dimen.popup_width_with_margin_right));
    }

    public FiraPopupMenu(Context context, View anchor, int popupWidth) {
        mContext = context;
        mAnchor = anchor;
        mPopupViewWidth = popupWidth;
        // The anchor given at construction fixes the adapter's theme: light row layout with an
        // anchor, dark without. Calling setAnchor later changes only which show path runs.
        if (mAnchor != null) {
            mMenuListAdapter = new PopupMenuAdapter();
        } else {
            mMenuListAdapter = new PopupMenuAdapter(THEME_DARK);
        }
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    public void setOnFiraPopupMenuItemClickListener(OnFiraPopupMenuItemClickListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mAnchor != null) {
            if (DEBUG) Log.d(TAG, "mAnchor!=NULL; showPopupWithAnchor");
            showPopupWithAnchor();
        } else {
            if (DEBUG) Log.d(TAG, "mAnchor==NULL; showPopupWithoutAnchor");
            showPopupWithoutAnchor();
        }
    }

    public void dismiss() {
        // mPopupWindow exists only after show(), so calling dismiss before that does nothing.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void showPopupWithAnchor() {
        Resources resources = mContext.getResources();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int screenWidthPixel = size.x;
        int screenHeightPixel = size.y;

        // Anchor value
        int[]   anchorLocationOnScreen = new int[2];
        mAnchor.getLocationOnScreen(anchorLocationOnScreen);

        int     anchorLocationFromLeft = anchorLocationOnScreen[X_POS];
        int     anchorLocationFromTop = anchorLocationOnScreen[Y_POS];
        int     anchorWidth =  mAnchor.getMeasuredWidth();
        int     anchorHeight = mAnchor.getMeasuredHeight();

        // anchorLocationFromRight is the distance from the anchor's horizontal centre to the
        // screen's right edge. For example, screen 1080, anchor left 980 and width 80 give centre
        // 1020, which is 60 from the right.
        int     anchorCenter = anchorWidth / 2;
        int     anchorLocationFromCenter = anchorLocationFromLeft + anchorCenter;
        int     anchorLocationFromRight = screenWidthPixel - anchorLocationFromCenter;

        if (DEBUG) Log.d(TAG, "Anchor Position"
                + "\n\tLeft: " + anchorLocationFromLeft
                + "\n\tWidth: " + anchorWidth
                + "\n\tTop: " + anchorLocationFromTop
                + "\n\tHeight: " + anchorHeight
                + "\n\tCenterX: " + anchorCenter
                + "\n\tCenterLocationFromLeft: " + (anchorLocationFromCenter)
                + "\n\tCenterLocationFromRight: " + anchorLocationFromRight);


        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View popupLayout = inflater.inflate(R.layout.popup_main_menu_dark, null);

        // Only the width is fixed; the height wraps the list content.
        mPopupWindow = new PopupWindow(popupLayout, mPopupViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);

        mListView = (ListView) popupLayout.findViewById(R.id.list);
        mListView.setAdapter(mMenuListAdapter);
        // Each click reports to the listener, if any, and then closes whichever popup mPopupWindow
        // holds at that moment.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuItemClick(position, id);
                }
                mPopupWindow.dismiss();
            }
        });

        int            popupWidth = mPopupWindow.getWidth();
        // getHeight returns the WRAP_CONTENT value given above, not a pixel height, so this value
        // is only logged.
        int            popupHeight = mPopupWindow.getHeight();
        if (DEBUG) Log.d(TAG, "popupWindow width: " + popupWidth);
        if (DEBUG) Log.d(TAG, "popupWindow height: " + popupHeight);

        View toolTipArrow = popupLayout.findViewById(R.id.tooltip_top);
        int     toolTipArrowWidth = resources.getDimensionPixelSize(R.dimen.tooltip_width);
        int     toolTipArrowHeight = resources.getDimensionPixelSize(R.dimen.tooltip_height);


        if (DEBUG) Log.d(TAG, "toolTipArrowWidth: " + toolTipArrowWidth);
        if (DEBUG) Log.d(TAG, "toolTipArrowHeight: " + toolTipArrowHeight);

        Animation   toolTipTopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_to_up);
        // The popup is shown with Gravity END and x offset 0, so its right side lines up with the
        // window's right. The arrow's x is the popup width minus the anchor centre's distance from
        // that side, less the left padding and half the arrow width so the arrow's centre lands
        // there. With width 600, 60 from the right, padding 0 and arrow width 40, this gives 520.
        int     toolTipArrowPosX = popupWidth - anchorLocationFromRight - popupLayout.getPaddingLeft() - toolTipArrowWidth / 2;
        if (DEBUG) Log.d(TAG, "toolTipArrowPosX: " + toolTipArrowPosX);

        int     totalHeight = 0;
        int listViewCount = mMenuListAdapter.getCount();
        // Sums the heights of fresh rows measured without limits to estimate the list height
        // before the popup lays out. The arrow height and a fixed 24 pixels are added after the
        // loop.
        for (int i = 0; i < listViewCount; i++) {
            View listItem = mMenuListAdapter.getView(i, null, mListView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        // Add toolTipArrow height to listViewHeight
        totalHeight += toolTipArrowHeight + 24;

        if (DEBUG) Log.d(TAG, "Listview Height = totalHeight: " + totalHeight);
        // measure(0, 0) passes UNSPECIFIED specs of size 0; the sizes it yields are only logged.
        popupLayout.measure(0,0);

        if (DEBUG) Log.d(TAG, "screenHeight - anchorLocationOnScreen[1]: " + (screenHeightPixel - anchorLocationOnScreen[1]));
        if (DEBUG) Log.d(TAG, "totalHeight + toolTipArrow.getMeasuredHeight(): " + (totalHeight + toolTipArrow.getMeasuredHeight()));
        if (DEBUG) Log.d(TAG, "popupView.getMeasuredHeight(): " + popupLayout.getMeasuredHeight());
        if (DEBUG) Log.d(TAG, "popupView.getHeight(): " + popupLayout.getHeight());
        if (DEBUG) Log.d(TAG, "listView get Height: " + mListView.getMeasuredHeight());

        // Check to show at top or bottom
        // Add View under Anchor
        if ((screenHeightPixel - (anchorLocationFromTop + anchorHeight)) >= totalHeight) {
            // This branch runs when the space from the anchor's bottom to the screen's bottom fits
            // totalHeight. For example, screen 1920, anchor top 100 and height 150 leave 1670,
            // enough for three 120px rows plus a 30px arrow and 24 (414), so the popup opens at y
            // 250.
            if (DEBUG) Log.d(TAG, "Tooltip below anchor");
            View toolTip = popupLayout.findViewById(R.id.tooltip_top);
            toolTip.setVisibility(View.VISIBLE);
            toolTip.setX(toolTipArrowPosX);
            toolTip.startAnimation(toolTipTopAnimation);

            mPopupWindow.setAnimationStyle(R.style.PopupBelow);
            // The popup's top is placed right at the anchor's bottom edge.
            mPopupWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.END, 0, anchorLocationFromTop + anchorHeight);
        } else { // add view above anchor
            if (DEBUG) Log.d(TAG, "Tooltip above anchor");
            View toolTip = popupLayout.findViewById(R.id.tooltip_bottom);
            toolTip.setVisibility(View.VISIBLE);
            toolTip.setX(toolTipArrowPosX);

            Animation   toolTipBottomAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tooltip_to_down);
            toolTip.startAnimation(toolTipBottomAnimation);

            // Above the anchor, the top moves up by the whole estimated height plus the
            // tooltip_spacer dimension, so the popup's bottom sits near the anchor's top.
            mPopupWindow.setAnimationStyle(R.style.PopupAbove);
            int spacerHeight = resources.getDimensionPixelSize(R.dimen.tooltip_spacer);
            mPopupWindow.showAtLocation(mAnchor, Gravity.TOP | Gravity.END, 0, anchorLocationFromTop - totalHeight - spacerHeight);
        }

        // get the view that the background has been added to
        View container = (View) mPopupWindow.getContentView().getParent().getParent();

        // The view two parents up from the content is cast to WindowManager.LayoutParams, so it
        // must be the view the window manager holds. updateViewLayout then changes the window
        // already shown, which is why this runs after showAtLocation.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();

        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // dimAmount 0.6 darkens what lies behind the popup, on a scale from 0 (none) to 1 (fully
        // dark).
        layoutParams.dimAmount = 0.6f;
        windowManager.updateViewLayout(container, layoutParams);
    }

    private void showPopupWithoutAnchor() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point screenSize = new Point();
        display.getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        if (DEBUG) Log.d(TAG, "screenWidth: " + screenWidth);
        if (DEBUG) Log.d(TAG, "screenHeight: " + screenHeight);
        if (DEBUG) Log.d(TAG, "mPopupViewWidth: " + mPopupViewWidth);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View popupLayout = inflater.inflate(R.layout.popup_list_dark, null);

        // Width becomes the screen width less 8dp in pixels; for example, 1080px at density 3
        // gives 1080 - 24 = 1056. This overwrites the constructor's width.
        mPopupViewWidth = screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                mContext.getResources().getDisplayMetrics());
        if (DEBUG) Log.d(TAG, "mPopupViewWidth: " + mPopupViewWidth);
        // No background drawable is set here, unlike on the anchored path.
        mPopupWindow = new PopupWindow(popupLayout, mPopupViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mListView = (ListView) popupLayout.findViewById(R.id.list);
        mListView.setAdapter(mMenuListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuItemClick(position, id);
                }
                mPopupWindow.dismiss();
            }
        });

        int popupWidth = mPopupWindow.getWidth();
        int popupHeight = mPopupWindow.getHeight();
        if (DEBUG) Log.d(TAG, "popupWindow width: " + popupWidth);
        if (DEBUG) Log.d(TAG, "popupWindow height: " + popupHeight);

        int     totalHeight = 0;
        int listViewCount = mMenuListAdapter.getCount();
        for (int i = 0; i < listViewCount; i++) {
            View listItem = mMenuListAdapter.getView(i, null, mListView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        if (DEBUG) Log.d(TAG, "Listview Height = totalHeight: " + totalHeight);
        popupLayout.measure(0,0);

        // showAtLocation needs a view attached to a window for its token. An Activity's decor view
        // supplies that; otherwise the popup's own layout is passed.
        View parentView = mContext instanceof Activity
                ? ((Activity) mContext).getWindow().getDecorView() : popupLayout;
        // The popup is centred on screen with no offset.
        mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

        // get the view that the background has been added to
        View container = (View) mPopupWindow.getContentView().getParent();

        // On this path, the window's view is taken one parent up from the content, where the
        // anchored path goes two up.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();

        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.6f;
        windowManager.updateViewLayout(container, layoutParams);
    }

    /**
     * Rows added after a show appear through notifyDataSetChanged, but anchored placement uses the
     * height summed when the popup opened.
     */
    public void addMenuItem(String text) {
        mMenuListAdapter.addMenuItem(text);
    }

    public void addMenuItem(int iconId, String text) {
        mMenuListAdapter.addMenuItem(iconId, text);
    }

}
