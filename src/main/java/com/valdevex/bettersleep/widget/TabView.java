/*
 * A tab strip built as a TableLayout holding one TableRow of item views, inflated from layout
 * resources and labeled from strings or string resources. Each item is tagged with its index in
 * the row. A click on an item marks it selected and records the previous focus. It then reports a
 * focus change to a listener and to an optional bound ViewAnimator or, when the item already had
 * focus, reports a repeat click. Layout ids must be set through a constructor, setView or
 * setViewLayouts before the addItem variants that read them are called.
 */
package com.valdevex.bettersleep.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.valdevex.bettersleep.util.Utils;

import java.util.Vector;

/** <table> <br>
 * <tr> <br>
 * <td id="t1">tablet1</td>
 * <td id="t2">tablet2</td>
 * <td id="t3">tablet3</td>
 * </tr>
 * <tr>
 * <td id="item1">item1</td>
 * <td id="item2">item2</td>
 * <td id="item3">item3</td>
 * </tr>
 * </table>
 */

public class TabView extends TableLayout implements View.OnClickListener {

    // 标签布局资源 id
    private int m_itemLayout;
    // 文本控件 id
    private int m_textId;
    // 图片控件 id
    private int m_imageId;
    /**
     * When nonzero, addItems inflates the first label with the header layout, the middle ones with
     * the body layout and the last with the footer layout.
     */
    private int m_layoutHeader;
    private int m_layoutBody;
    private int m_layoutFooter;

    /**
     * The single row that holds every tab; a child's index here equals the tag stored on it.
     */
    private TableRow m_container;
    /**
     * Views added so far, walked by setEnabled; the contains checks in each addItem keep a view
     * from being listed twice.
     */
    private Vector<View> m_items;

    // 焦点改变回调
    private OnTabFocusChangedListener m_tabFocusChangedlistener;
    // 标签项点击回调
    private OnTabItemClickListener m_tabItemClickedListener;

    /**
     * When set, the animator's displayed child follows the focused tab index.
     */
    private ViewAnimator m_bindingView;

    /**
     * -1 means no tab has been focused yet; the same value in m_lastFocusedItem makes back do
     * nothing.
     */
    private int m_focusedItem = -1;
    private int m_lastFocusedItem = -1;

    public TabView(Context context, AttributeSet attr){
        super(context, attr);

        // The row is created and attached here, so every later addItem has a container.
        m_container = new TableRow(context);
        addView(m_container);
        m_items = new Vector<View>();
    }

    public TabView(Context context, AttributeSet attr, int itemLayout, int textId, int imageId){
        this(context, attr);
        m_itemLayout = itemLayout;
        m_textId = textId;
        m_imageId = imageId;
    }

    /**
     * imageId 0 means addItem(int, int) never sets an image.
     */
    public TabView(Context context, AttributeSet attr, int itemLayout, int textId){
        this(context, attr, itemLayout, textId, 0);
    }

    public void setView(int itemLayout, int textId, int imageId){
        m_itemLayout = itemLayout;
        m_textId = textId;
        m_imageId = imageId;
    }

    public void fillViews(int itemlayout, int count){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for(int i = 0; i < count; ++i){
            // With a null parent, the item root's XML layout params are not applied, and the row
            // assigns defaults when the view is added.
            View view = layoutInflater.inflate(itemlayout, null);
            addItem(view);
        }
    }

    public void setViewLayouts(int header, int body, int footer){
        m_layoutHeader = header;
        m_layoutBody = body;
        m_layoutFooter = footer;
    }

    public View getViewByPosition(int position){
        // Vector.get throws for a position beyond the items added.
        return m_items != null ? m_items.get(position) : null;
    }

    private void addItem(View view){
        // The tag is the child count before insertion, so the first item gets 0 and the third gets
        // 2; onClick reads this tag as the tab index.
        view.setTag(m_container.getChildCount());
        m_container.addView(view);
        // Items report clicks to this view; setEnabled swaps this listener out.
        view.setOnClickListener(this);
        if(!m_items.contains(view)){
            m_items.add(view);
        }
    }

    public View addItem(String item){
        View layout = null;
        // Without an item layout nothing is inflated, and null is returned.
        if(m_itemLayout != 0){
            // Inflating against the row with attachToRoot false keeps the XML layout params; the
            // private addItem then attaches the view.
            layout = LayoutInflater.from(getContext()).inflate(m_itemLayout, m_container, false);
            addItem(layout);
            // With m_textId 0, the root itself is labeled, and only when it is a TextView.
            if(m_textId != 0){

                TextView tv = (TextView) layout.findViewById(m_textId);
                tv.setText(item);
            } else if(layout instanceof TextView){
                ((TextView) layout).setText(item);
            }
            if(!m_items.contains(layout)){
                m_items.add(layout);
            }
        }
        return layout;
    }

    public View addItem(int textStringId){
        return addItem(getContext().getString(textStringId));
    }

    public View addItem(int textStringId, int imgId){

        View v = addItem(textStringId);
        // v is null when no item layout is set.
        if(v != null && m_imageId != 0){
            ((ImageView) v.findViewById(m_imageId)).setImageResource(imgId);
        }
        // No item layout means no view, and nothing is listed.
        if(v != null && !m_items.contains(v)){
            m_items.add(v);
        }
        return v;
    }

    public void addItems(int textStringIds[]){
        // With a header layout, one id yields only a header item, two yield header and footer, and
        // three or more put the middle ones in body items. At least one id is needed. Each is
        // added with textId 0, so each layout's root must be a TextView.
        if(m_layoutHeader != 0){
            //first
            addItem(m_layoutHeader, 0, textStringIds[0]);
            //body
            for(int i = 1; i < textStringIds.length - 1; i++){
                addItem(m_layoutBody, 0, textStringIds[i]);
            }
            // last
            if(textStringIds.length > 1){
                addItem(m_layoutFooter, 0, textStringIds[textStringIds.length - 1]);
            }
        } else{
            // Without a header layout, each id goes through addItem(int), using m_itemLayout and
            // m_textId.
            for(int i = 0; i < textStringIds.length; i++){
                addItem(textStringIds[i]);
            }
        }
    }

    /**
     * imgResourceIds is indexed alongside textResourceIds, so it must be at least as long.
     */
    public void addItems(int textId, int textResourceIds[], int imgId, int imgResourceIds[]){
        if(m_layoutHeader != 0){
            //first
            addItem(m_layoutHeader, textId, textResourceIds[0], imgId, imgResourceIds[0]);
            //body
            for(int i = 1; i < textResourceIds.length - 1; i++){
                addItem(m_layoutBody, textId, textResourceIds[i], imgId, imgResourceIds[i]);
            }
            // last
            if(textResourceIds.length > 1){
                addItem(m_layoutFooter, textId, textResourceIds[textResourceIds.length - 1], imgId,
                        imgResourceIds[textResourceIds.length - 1]);
            }
        } else{
            for(int i = 0; i < textResourceIds.length; i++){
                addItem(m_itemLayout, textId, textResourceIds[i], imgId, imgResourceIds[i]);
            }
        }
    }

    public View addItem(int layout, int textId, int textResourceId){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(layout, m_container, false);
        addItem(view);
        TextView view2;
        // textId 0 means the inflated root itself is cast to TextView.
        if(textId == 0){
            view2 = (TextView) view;
        } else{
            view2 = (TextView) view.findViewById(textId);
        }
        view2.setText(textResourceId);
        if(!m_items.contains(view)){
            m_items.add(view);
        }
        return view;
    }

    public View addItem(int layout, int textId, int textResourceId, int imgId, int imgResourceId){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(layout, m_container, false);
        addItem(view);
        // textResourceId 0 leaves the label untouched; a textId not found in the layout falls back
        // to the root as the TextView.
        if(textResourceId != 0){
            TextView view2;
            if(textId == 0){
                view2 = (TextView) view;
            } else{
                view2 = (TextView) view.findViewById(textId);
            }
            if(view2 == null){
                view2 = (TextView) view;
            }
            view2.setText(textResourceId);
        }
        // The image is set only when both ids are nonzero.
        if(imgId != 0 && imgResourceId != 0){
            ((ImageView) view.findViewById(imgId)).setImageResource(imgResourceId);
        }
        if(!m_items.contains(view)){
            m_items.add(view);
        }
        return view;
    }

    public void setOnTabFocusChangedListener(OnTabFocusChangedListener l){
        m_tabFocusChangedlistener = l;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener){
        this.m_tabItemClickedListener = onTabItemClickListener;
    }

    public void bindView(ViewAnimator viewAnimator){
        m_bindingView = viewAnimator;
    }

    public void setSelection(int position){
        // This goes through onClick, so a disabled view ignores it, and selecting the focused
        // position fires the item click listener instead of a focus change.
        onClick(m_container.getChildAt(position));
    }

    public int getSelection(){
        return m_focusedItem;
    }

    public int getLastSelection(){
        return m_lastFocusedItem;
    }

    private void changeFocus(View view){
        // Only the given view ends up selected; every other child in the row is cleared.
        for(int i = 0, len = m_container.getChildCount(); i < len; ++i){
            View item = m_container.getChildAt(i);
            boolean selected = item == view;
            item.setSelected(selected);
        }
    }

    @Override
    public void onClick(View view){
        if(isEnabled()){
            changeFocus(view);
            Object tag;
            // Only views tagged by the private addItem take part; other views just change the
            // selected state above.
            if((tag = view.getTag()) != null && tag instanceof Integer){
                int newItem = Utils.convertToInt(tag, 0);
                // Example: with focus 0, a click on tag 2 sets last to 0 and focus to 2 and
                // notifies (2, 0); a second click on tag 2 goes to the item click listener.
                if(m_focusedItem != newItem){
                    m_lastFocusedItem = m_focusedItem;
                    m_focusedItem = newItem;
                    notifyTabFocusChanged(view, newItem, m_lastFocusedItem);
                } else if(m_tabItemClickedListener != null){
                    m_tabItemClickedListener.onTabItemClicked(this, view, newItem);
                }
            }
        }
    }

    public void back(){
        // Re-selects the previous tab. Because this swaps focus and last, repeated calls toggle
        // between two tabs, e.g. focus 2 and last 0 become focus 0 and last 2.
        if(m_lastFocusedItem != -1){
            setSelection(m_lastFocusedItem);
        }
    }

    private void notifyTabFocusChanged(View view, int newFocus, int oldFocus){
        // The animator is updated before the listener runs, so the listener sees the new page
        // already shown.
        if(m_bindingView != null){
            m_bindingView.setDisplayedChild(newFocus);
        }
        if(m_tabFocusChangedlistener != null){
            m_tabFocusChangedlistener.onTabFoucsChanged(this, view, newFocus, oldFocus);
        }
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Walks m_items rather than the row's children; removing the listener when disabled stops
        // clicks, and onClick also checks isEnabled.
        for(int i = 0, len = m_items.size(); i < len; ++i){
            View item = m_items.get(i);
            item.setEnabled(enabled);
            item.setOnClickListener(enabled ? this : null);
        }
    }

    public interface OnTabFocusChangedListener{

        /** 焦点改变回调 <br>
         * @param tabView 当前tabview
         * @param view 获得焦点的视图
         * @param newFocus 将要获得焦点的项
         * @param oldFocus 将要失去焦点的项 */
        void onTabFoucsChanged(TabView tabView, View view, int newFocus, int oldFocus);
    }

    /**
     * Fired when the already-focused tab is clicked again; id is that tab's index.
     */
    public interface OnTabItemClickListener{
        void onTabItemClicked(TabView tabView, View view, int id);
    }
}
