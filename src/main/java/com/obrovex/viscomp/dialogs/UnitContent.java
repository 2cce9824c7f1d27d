/*
 * Shows the book's table of contents as a collapsible tree inside a dialog, moves the book to a
 * chapter when a row is tapped, and lets the reader keep or undo that jump. On creation it records
 * the current read position in start_point, builds the node tree from bookInfo.content through
 * init_list(-1), opens the branch holding the current chapter and fills visibleIds with the ids of
 * the rows to show. The adapter turns each list position into a node through visibleIds, and node
 * ids index bookInfo.content. Cancel returns to start_point, OK hands start_point to the book's
 * stack, and updateBookPosition enables OK only once the position differs from it.
 */
package com.obrovex.viscomp.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitContent extends TBaseDialog implements IUpdateBookPosition {

    /**
     * Bundle key that carries start_point across dialog recreation.
     */
    private static final String SAVE_START_POINT = "start_point";

    /**
     * List rows are positions in visibleIds, not indexes into bookInfo.content; every lookup goes
     * position to node id through visibleIds, then node id to content entry.
     */
    public class ContentAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        public ContentAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Indent step of 12 dp per nesting level; at density 2.0 it is 24 px, so a level-3
            // entry gets 72 px of left padding.
            defPadding = (int)(mainApp.displayDensity * 12.0f);
        }

        private final int defPadding;

        @Override
        public int getCount() {
            return UnitContent.this.visibleIds.size();
        }

        @Override
        public Object getItem(int i) {
            return AlOneContentNode.getNodeById(UnitContent.this.ttlNode, UnitContent.this.visibleIds.get(i));
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id, not the node id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and binds the holder only for a new row; recycled rows reuse the holder
            // stored in the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_toc, null, true);

                holder = new ViewHolder();
                holder.layout1 = (ConstraintLayout) convertView.findViewById(R.id.layout1);
                holder.layout2 = (ConstraintLayout) convertView.findViewById(R.id.layout2);
                holder.btn = (Button) convertView.findViewById(R.id.button1);
                holder.text = (TextView) convertView.findViewById(R.id.text1);
                holder.textDownLeft = (TextView) convertView.findViewById(R.id.textDownLeft);
                holder.textDownRight = (TextView) convertView.findViewById(R.id.textDownRight);

                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the node id bound in getView; it is null until the row is
                        // first bound.
                        Integer id = (Integer) v.getTag();
                        if (id != null)
                            init_list(id);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AlOneContentNode node = (AlOneContentNode) getItem(position);
            // node.id indexes bookInfo.content directly.
            TBook.TContent cont = mainApp.book.bookInfo.content.get(node.id);

            holder.layout1.setPadding(defPadding * cont.level, 0, 0, 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                holder.layout2.setBackground(UnitContent.this.getDeviderBackground());
            else
                holder.layout2.setBackgroundDrawable(UnitContent.this.getDeviderBackground());

            // Clears any underline left on a recycled row, then underlines only the active entry.
            int flags = holder.text.getPaintFlags() & ~ Paint.UNDERLINE_TEXT_FLAG;
            holder.text.setPaintFlags(node.id == UnitContent.this.active ? flags | Paint.UNDERLINE_TEXT_FLAG : flags);

            // While the dialog is hidden all row text goes transparent; the rows keep their
            // layout.
            if (UnitContent.this.stateHide) {
                holder.btn.setTextColor(Color.TRANSPARENT);
                holder.text.setTextColor(Color.TRANSPARENT);
                holder.textDownLeft.setTextColor(Color.TRANSPARENT);
                holder.textDownRight.setTextColor(Color.TRANSPARENT);
            } else {
                holder.btn.setTextColor(UnitContent.this.menuAccentColor);
                holder.text.setTextColor(node.id == UnitContent.this.active ? UnitContent.this.menuAccentColor : UnitContent.this.menuTextColor);
                holder.textDownLeft.setTextColor(UnitContent.this.menuTextColorLight);
                holder.textDownRight.setTextColor(UnitContent.this.menuTextColorLight);
            }
            // The expand button click listener reads this tag to decide which node init_list
            // toggles.
            holder.btn.setTag(node.id);

            // Shows the plus glyph for an expandable node and the minus glyph for a collapsible
            // one; any other type leaves the button blank.
            switch (node.getImageType()) {
                case AlOneContentNode.IMAGE_EXPAND:
                    holder.btn.setText(charExpand);
                    break;
                case AlOneContentNode.IMAGE_COLLAPS:
                    holder.btn.setText(charCollaps);
                    break;
                default:
                    holder.btn.setText(null);
                    break;
            }

            holder.text.setText(cont.name);

            getChapterInfo(position, holder.textDownLeft, holder.textDownRight);
            setTextFieldProperty(holder.text, TextViewType.big);
            setTextFieldProperty(holder.textDownLeft, TextViewType.small);
            setTextFieldProperty(holder.textDownRight, TextViewType.small);

            return convertView;
        }
    }

    static class ViewHolder {
        public ConstraintLayout layout1;
        public ConstraintLayout layout2;

        public Button btn;
        public TextView text;
        public TextView textDownLeft;
        public TextView textDownRight;
    }

    Button buttonOk;
    private TextView resultText; // header

    private int start_point;

    private ArrayList<Integer> visibleIds = null;
    private ArrayList<AlOneContentNode> ttlNode = null;
    private int active = -1;
    private String charExpand;
    private String charCollaps;

    private boolean stateHide = false;
    private ViewGroup borderLayout;

    private ContentAdapter contentAdapter = null;

    /**
     * Returns early when the state is unchanged, so the background swap and list refresh happen
     * only on a real change. The refresh redraws rows with transparent or normal colours to match
     * the new state.
     */
    private synchronized void actionHide(boolean newState) {
        if (newState == stateHide)
            return;

        stateHide = newState;
        if (newState) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                borderLayout.setBackground(mainApp.prefs.getRadiusTransparentDrawable(false));
            else
                borderLayout.setBackgroundDrawable(mainApp.prefs.getRadiusTransparentDrawable(false));
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                borderLayout.setBackground(mainApp.prefs.getRadiusDrawable(false));
            else
                borderLayout.setBackgroundDrawable(mainApp.prefs.getRadiusDrawable(false));
        }

        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the book only when isMove is true and the entry starts somewhere other than the
     * current read position; with isMove false nothing happens.
     */
    private void clickOnContent(TBook.TContent archCont, boolean isMove) {
        int pos = archCont.pos;
        if (isMove & (pos != mainApp.book.bookInfo.readPositionStart))
            mainApp.book.gotoPosWithoutStackEqual(pos);
    }

    /**
     * A chapter spans from its own start to the start of the next visible row, or to the book size
     * for the last row. When a node is collapsed, its span therefore includes its hidden children.
     */
    private void getChapterInfo(int num, TextView vPageCount, TextView vPageNumber) {
        AlOneContentNode node = (AlOneContentNode) contentAdapter.getItem(num);
        TBook.TContent content = mainApp.book.bookInfo.content.get(node.id);

        AlOneContentNode nextNode = null;
        TBook.TContent nextContent = null;
        if (num < contentAdapter.getCount() - 1) {
            nextNode = (AlOneContentNode) contentAdapter.getItem(num + 1);
            nextContent = mainApp.book.bookInfo.content.get(nextNode.id);
        }

        int cPage = 0;

        StringBuilder sb = new StringBuilder();

        int startPos = content.pos;
        int endPos = nextContent != null ? nextContent.pos : mainApp.book.bookInfo.size;;

        // pageSize -1 takes pages from the book's screen-page mapping; otherwise it divides text
        // positions by the fixed pageSize.
        if (mainApp.book.bookInfo.pageSize == -1) {
            int page = mainApp.book.getCorrectScreenPagePosition(startPos);
            int pages = mainApp.book.getCorrectScreenPagePosition(endPos) - page;
            // A chapter that starts and ends on the same screen page is still counted as one page.
            if (pages == 0)
                pages = 1;
            sb.append(Integer.toString(pages));

            cPage =  page;
        } else {
            // Integer division truncates and is clamped to at least 1. With startPos 1000, endPos
            // 5000 and pageSize 2000 this gives 2 pages.
            int pages = (endPos - startPos) / mainApp.book.bookInfo.pageSize;
            if (pages < 1)
                pages = 1;
            sb.append(Integer.toString(pages));
        }
        sb.append(' ');
        sb.append(getString(R.string.dialog_toc_pages));

        vPageCount.setText(sb.toString());

        sb.setLength(0);
        // Percent of the book at the chapter start, padded to width 5; startPos 1000 of size 20000
        // gives " 5.00%".
        sb.append(String.format("%5.02f%%", startPos * 100.0f / mainApp.book.bookInfo.size));
        sb.append(", ");
        // One-based page number. With pageSize 2000 and startPos 1000 it is 1000/2000+1 = 1.
        sb.append(Integer.toString(mainApp.book.bookInfo.pageSize == -1 ? cPage + 1 : startPos / mainApp.book.bookInfo.pageSize + 1));
        vPageNumber.setText(sb.toString());
    }

    /**
     * id -1 rebuilds the whole tree and picks the active chapter; any other id toggles that node
     * and recomputes the visible rows.
     */
    private void init_list(int id) {
        if (id == -1) {
            visibleIds = new ArrayList<>();

            // Defaults to the last entry, which stays active when no entry starts after the read
            // position.
            active = mainApp.book.bookInfo.content.size();
            if (active > 0)
                active--;

            ttlNode = AlOneContentNode.initAllNode(mainApp.book.bookInfo.content);

            int contPos = mainApp.book.bookInfo.readPositionStart;

            // The active entry is the one just before the first entry starting past the read
            // position. For starts 0, 500 and 1200 with read position 700, index 2 is the first
            // greater, so active is 1; if index 0 is already greater, active is 0.
            for (int i = 0; i < mainApp.book.bookInfo.content.size(); i++) {
                if (mainApp.book.bookInfo.content.get(i).pos > contPos) {
                    active = i > 0 ? i - 1 : 0;
                    clickOnContent(mainApp.book.bookInfo.content.get(active), false);
                    break;
                }
            }

            // Expands the ancestors of the active node so it appears among the visible ids built
            // next.
            AlOneContentNode.expantToNodeId(ttlNode, active);
            AlOneContentNode.setVisibleArray(ttlNode, visibleIds);

            // Attaches the adapter, then scrolls the list to the row holding the active node.
            mGrid.setAdapter(contentAdapter);
            for (int i = 0; i < visibleIds.size(); i++)
                if (visibleIds.get(i) == active)
                    mGrid.setSelection(i);
        } else {
            AlOneContentNode node = AlOneContentNode.getNodeById(ttlNode, id);
            // When pressNode reports no change, the visible list and refresh are skipped.
            if (!node.pressNode())
                return;

            AlOneContentNode.setVisibleArray(ttlNode, visibleIds);
        }
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the book to the tapped chapter and makes it the underlined active entry.
     */
    private void listViewClickAction(int i) {
        AlOneContentNode node = (AlOneContentNode) contentAdapter.getItem(i);
        TBook.TContent cont = mainApp.book.bookInfo.content.get(node.id);

        clickOnContent(cont, true);
        active = node.id;

        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.toc;
    }

    @Override
    protected void onClickCloseAndCommand() {
        // On OK, passes start_point to the book's stack only if the position actually moved.
        if (mainApp.book.bookInfo.readPositionStart != start_point)
            mainApp.book.toStack(start_point);

        super.onClickCloseAndCommand();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initAll runs first because every later lookup goes through customView.
        Dialog dlg = initAll(R.layout.toc);

        // After recreation the saved start_point is used instead of the already moved read
        // position, so Cancel still returns to where the dialog first opened.
        start_point = savedInstanceState == null ? mainApp.book.bookInfo.readPositionStart : savedInstanceState.getInt(SAVE_START_POINT);

        charExpand = getString(R.string.font_icon_plus);
        charCollaps = getString(R.string.font_icon_minus);

        borderLayout = (ViewGroup) customView.findViewById(R.id.borderlayout);

        ViewGroup vg = (ViewGroup) customView.findViewById(R.id.settingsconfirm);
        setColorForViewGroup(vg);

        Button btn = (Button) customView.findViewById(R.id.buttonCancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel jumps back to start_point without a stack entry.
                if (mainApp.book.bookInfo.readPositionStart != start_point)
                    mainApp.book.gotoPosWithoutStack(start_point);
                close();
            }
        });
        APIWrap.setTooltipTextForButton(btn, R.string.tooltip_cancel);

        buttonOk = (Button) customView.findViewById(R.id.buttonOk);
        // OK stays disabled until updateBookPosition reports a position different from
        // start_point.
        buttonOk.setTag(null);
        buttonOk.setEnabled(false);
        setColorForView(buttonOk);
        buttonOk.setOnClickListener(clickCloseAndCommand);
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);

        resultText = (TextView) customView.findViewById(R.id.label1);
        // Header: total page count, then the title, or the file name when there is no title.
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toString(mainApp.book.bookInfo.pages));
        sb.append(' ');
        sb.append(getString(R.string.dialog_toc_pages));
        sb.append('\n');
        if (mainApp.book.bookInfo.title != null)
            sb.append(mainApp.book.bookInfo.title);
        else
            sb.append(mainApp.book.bookInfo.fileName);
        resultText.setText(sb.toString());

        mGrid = (BaseGridView) customView.findViewById(R.id.listview1);
        // 3 dp row spacing rounded to whole pixels.
        mGrid.setVerticalSpacing((int)(3 * mainApp.displayDensity + 0.5f));
        // The adapter must exist before init_list(-1), which attaches it to the grid and refreshes
        // it.
        contentAdapter = new UnitContent.ContentAdapter(mainApp.appContext);


        init_list(-1);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listViewClickAction(i);
            }
        });

        // A long press jumps to the entry and hides the dialog contents; the touch listener
        // unhides them on release.
        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                listViewClickAction(i);
                actionHide(true);
                return false;
            }
        });

        mGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is first passed to the list's own handling. Release, pointer-up and
                // cancel then trigger performClick, end the hidden state and return false; all
                // other actions return true.
                v.onTouchEvent(event);
                switch (event.getAction()){
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        v.performClick();
                        actionHide(false);
                        return false;

                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return true;
            }
        });

        setColorForViewGroup(borderLayout);

        // Registers for position updates, which drive the OK button state.
        mainApp.book.setIUpdateBookPosition1(this);

        return dlg;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SAVE_START_POINT, start_point);
    }

    @Override
    public void updateBookPosition(int position) {
        // Enables OK only while the position differs from start_point, then reapplies the button's
        // colours.
        buttonOk.setEnabled(position != start_point);
        setColorForView(buttonOk);
    }

    @Override
    public String getTagDialog() {
        return "toc";
    }
}
