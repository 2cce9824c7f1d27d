/*
 * Shows the open book's bookmarks in a filterable, sortable list inside a dialog and lets the user
 * jump to, edit, delete, view, reorder and export them. init_list fetches every bookmark from
 * mainApp.baseEngine in the order set by bookmarkSort1 and fills arrViewedBookmarks with indexes
 * of the entries that pass the type filter. BookmarkAdapter resolves each row through that index
 * list. startPoint and endPoint hold the reading range from when the dialog first opened. Rows
 * inside that range are highlighted, and the options Close item returns the book to startPoint. A
 * long press on a row jumps there and fades the dialog until the finger lifts.
 */
package com.obrovex.viscomp.dialogs.bookmarks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.obrovex.book.TBook;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.BaseGridView;
import com.obrovex.viscomp.dialogs.IDropReceiver;
import com.obrovex.viscomp.dialogs.IUpdateBookPosition;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.DropUtils;
import com.obrovex.viscomp.dialogs.popups.IPopupContextMenu;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.dialogs.popups.PopupDialogHelper;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;

public class UnitViewBookmarks extends TBaseDialog implements
		IUpdateBookPosition,
		IPopupContextMenu,
		IPopupOptionsMenu {

	public TYPE_DIALOG getTypeDialog() {return TYPE_DIALOG.viewbookmark;}

	/**
	 * Item ids reported by the viewbmk_contextmenu popup and dispatched in
	 * onContextMenuItemSelected.
	 */
	private static final int CONTEXT_MENU_EDIT_BOOKMARK = 0;
	private static final int CONTEXT_MENU_DELETE = 1;
	private static final int CONTEXT_MENU_VIEW = 5;

	/**
	 * Item ids of the viewbmk_options popup. The first three match the values 0, 1 and 2 stored in
	 * bookmarkSort1.
	 */
	private static final int OPTIONS_MENU_SORT_CUSTOM = 0;
	private static final int OPTIONS_MENU_SORT_DATE = 1;
	private static final int OPTIONS_MENU_SORT_POS = 2;
	private static final int OPTIONS_MENU_EXPORT = 3;
	private static final int OPTIONS_MENU_CLOSE = 4;
	private static final int OPTIONS_MENU_VIEW_BMKSYNC = 5;

	/**
	 * Bundle keys that keep the original reading range across dialog recreation, so it is not
	 * replaced by wherever the user has jumped since.
	 */
	private static final String SAVE_START_POINT = "start_point";
	private static final String SAVE_END_POINT = "end_point";

	private Button headerIcon;
	/**
	 * Index into arrViewedBookmarks, not arrBookmarks, of the bookmark closest to startPoint. Its
	 * title is underlined. It is -1 when the list is empty or a saved or active row was restored
	 * instead.
	 */
	private int nearestItem = -1;

	private ListArrayAdapter typeAdapter = null;
	private Spinner typeSpinner = null;

	private View devider = null;

	private Button btnOk;
	private Button btnOptions;
	private TextView resultText;

	/**
	 * Bookmark id set by setActiveItem. The next init_list selects its row, then resets this to -1
	 * whether or not it was found.
	 */
	private long activeBookmark = -1;

	private ViewGroup groupView;

	/**
	 * True while a long press has faded the dialog. actionHide compares against it so repeated
	 * calls do nothing.
	 */
	private boolean stateHide = false;

	/**
	 * Half-open range [startPoint, endPoint) of book positions visible when the dialog first
	 * opened.
	 */
	private int startPoint, endPoint;

	@Override
	public void updateBookPosition(int newPos) {
	}

	@Override
	public boolean isOptionsHideDisabledItem(int menuItem) {
		return false;
	}

	@Override
	public boolean isOptionsMenuCheckedItem(int item) {
		// Marks the sort item matching the current bookmarkSort1, so exactly one of the three is
		// checked when the value is 0, 1 or 2.
		switch (item) {
			case OPTIONS_MENU_SORT_CUSTOM:
				return mainApp.prefs.intopt.bookmarkSort1 == 0;
			case OPTIONS_MENU_SORT_DATE:
				return mainApp.prefs.intopt.bookmarkSort1 == 1;
			case OPTIONS_MENU_SORT_POS:
				return mainApp.prefs.intopt.bookmarkSort1 == 2;
		}
		return false;
	}

	@Override
	public boolean isOptionsMenuEnabledItem(int item) {
		// Export needs at least one visible row. The count is of the filtered list, so hidden
		// bookmarks do not enable it.
		switch (item) {
			case OPTIONS_MENU_VIEW_BMKSYNC:
				return true;
			case OPTIONS_MENU_EXPORT:
				return BookmarkAdapter.getCount() > 0;
		}
		return true;
	}

	@Override
	public boolean isContextMenuEnabledItem(Object grid_item, int item) {
		return true;
	}

	/**
	 * Fades the dialog chrome (spinner, divider, header text, bordered background) while need is
	 * true and restores it otherwise. The early return keeps the touch-up handler, which calls
	 * this on every release, from redrawing when nothing changed.
	 */
	private synchronized void actionHide(boolean need) {
		if (need == stateHide)
			return;

		stateHide = need;

		if (need) {
			typeSpinner.setVisibility(View.INVISIBLE);
			devider.setVisibility(View.INVISIBLE);
			headerIcon.setTextColor(Color.TRANSPARENT);
			// setBackground exists from API 16. Older releases use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				groupView.setBackground(mainApp.prefs.getRadiusTransparentDrawable(false));
			else
				groupView.setBackgroundDrawable(mainApp.prefs.getRadiusTransparentDrawable(false));
		} else {
			typeSpinner.setVisibility(View.VISIBLE);
			devider.setVisibility(View.VISIBLE);
			headerIcon.setTextColor(menuAccentColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				groupView.setBackground(mainApp.prefs.getRadiusDrawable(false));
			else
				groupView.setBackgroundDrawable(mainApp.prefs.getRadiusDrawable(false));
		}

		// Rebinds the visible rows so getView reads the new stateHide and makes their text
		// transparent or coloured.
		BookmarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Row sub-views cached in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ConstraintLayout layout;
		public TextView textDownLeft;
		public TextView textDownRight;
		public TextView text;
		public Button btn;
		public Button btnOptions;
	}

	/**
	 * One Time object in the device timezone, reused by every getBookmarkInfo call instead of
	 * allocating one per row.
	 */
	private final Time myTime = new Time(Time.getCurrentTimezone());

	/**
	 * Jumps only when the bookmark lies outside the span now on screen. With a start of 1000 and
	 * an end of 2000, position 1500 stays put and 2000 jumps. need false does nothing.
	 */
	private void clickOnResult(AlOneBookmarkItem item, boolean need) {
		if (need) {
			int r = item.bookPos;
			if (r < mainApp.book.bookInfo.readPositionStart || r >= mainApp.book.bookInfo.readPositionEnd)
				mainApp.book.gotoPosWithoutStackEqual(r);
		}
	}

	private void getBookmarkInfo(AlOneBookmarkItem bookInfo, TextView t1, TextView t2) {
		// tp 0 is a bookmark and 1 a citation. Any other value, such as 2, is shown as both.
		String bmkTitle = bookInfo.tp == 0 ? "BMK" : bookInfo.tp == 1 ? "CITE" : "BMK + CITE";

		myTime.set(bookInfo.dateAdd);

		// Time.month counts from 0, hence the +1.
		t1.setText(String.format("%s %04d-%02d-%02d %02d:%02d", bmkTitle, myTime.year, myTime.month + 1, myTime.monthDay, myTime.hour, myTime.minute));

		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		// Percentage of the book, two decimals, padded to width 5. bookPos 550 of bookSize 10000
		// gives " 5.50%".
		sb.append(String.format("%5.02f%%", (float)bookInfo.bookPos * 100 / bookInfo.bookSize));
		sb.append(", ");

		// A pageSize of -1 makes the book compute the screen page. Otherwise pages have a fixed
		// size: pageSize 2000 and bookPos 4500 give 4500/2000+1 = page 3.
		int ps = mainApp.book.bookInfo.pageSize;
		String p;
		if (ps == -1)
			p = Integer.toString(mainApp.book.getCorrectScreenPagePosition(bookInfo.bookPos) + 1);
		else
			p = Integer.toString(bookInfo.bookPos / ps + 1);
		sb.append(p);
		sb.append('/');
		sb.append(Integer.toString(mainApp.book.bookInfo.pages));

		t2.setText(sb.toString());
	}


	/**
	 * This field shares the class's name. In expressions such as BookmarkAdapter.getCount() Java
	 * resolves the field first, so those are instance calls on this adapter.
	 */
	private BookmarkAdapter BookmarkAdapter = null;

	/**
	 * arrBookmarks is the full engine list, including deleted entries. arrViewedBookmarks holds
	 * the indexes of the shown ones, in order, so adapter position p means
	 * arrBookmarks[arrViewedBookmarks[p]].
	 */
	ArrayList<AlOneBookmarkItem> arrBookmarks = null;
	ArrayList<Integer> arrViewedBookmarks = new ArrayList<>();

	/**
	 * Supplies the list rows and receives drag-and-drop results from mGrid as adapter positions.
	 */
	public class BookmarkAdapter extends BaseAdapter implements IDropReceiver {
		private final LayoutInflater mInflater;

		public BookmarkAdapter(Context context) {
			mInflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (arrViewedBookmarks == null)
				return 0;
			return arrViewedBookmarks.size();
		}

		@Override
		public Object getItem(int position) {
			// Two-step lookup: the adapter position picks an index, and the index picks the
			// bookmark.
			return arrBookmarks.get(arrViewedBookmarks.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, not bookmark ids.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final View rowView;
			final ViewHolder holder;

			if (view == null) {
				// Inflated with no parent. The list attaches the returned row itself.
				rowView = mInflater.inflate(R.layout.listview_item_viewbookmark, null, true);
				holder = new ViewHolder();
				holder.layout = rowView.findViewById(R.id.layout1);
				holder.btn = rowView.findViewById(R.id.button1);
				holder.btnOptions = rowView.findViewById(R.id.button2);
				holder.text = rowView.findViewById(R.id.text1);
				holder.textDownLeft = rowView.findViewById(R.id.textDownLeft);
				holder.textDownRight = rowView.findViewById(R.id.textDownRight);
				rowView.setTag(holder);
			} else {
				rowView = view;
				holder = (ViewHolder) rowView.getTag();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				holder.layout.setBackground(getDeviderBackground());
			else
				holder.layout.setBackgroundDrawable(getDeviderBackground());

			AlOneBookmarkItem item = (AlOneBookmarkItem) getItem(position);

			// Hidden mode only makes text transparent. Text is still set below, so row heights do
			// not change while faded.
			if (stateHide) {
				holder.text.setTextColor(Color.TRANSPARENT);
				holder.textDownLeft.setTextColor(Color.TRANSPARENT);
				holder.textDownRight.setTextColor(Color.TRANSPARENT);
				holder.btn.setTextColor(Color.TRANSPARENT);
				holder.btnOptions.setTextColor(Color.TRANSPARENT);
			} else {
				// Both branches are needed because a recycled row may still carry the underline
				// from another position.
				if (nearestItem == position)
					holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				else
					holder.text.setPaintFlags(holder.text.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));

				// Bookmarks inside the range open at dialog start use the accent colour.
				if (item.bookPos >= startPoint &&
						item.bookPos < endPoint)
					holder.text.setTextColor(menuAccentColor);
				else
					holder.text.setTextColor(menuTextColor);

				holder.textDownLeft.setTextColor(menuTextColorLight);
				holder.textDownRight.setTextColor(menuTextColorLight);
				holder.btnOptions.setTextColor(menuTextColorLight);
				// On these two device types the marker picks a coloured icon. Markers 1–3 give the
				// pets icon and 5–7 the water icon, using selectionColor entries 2, 3 and 4. OR
				// 0xff000000 forces full opacity. Any other marker, such as 0 or 4, shows a plain
				// minus icon.
				if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0 || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
					switch (item.marker) {
						case 1:
							holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[2] | 0xff000000);
							holder.btn.setText(R.string.font_icon_pets);
							break;
						case 2:
							holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[3] | 0xff000000);
							holder.btn.setText(R.string.font_icon_pets);
							break;
						case 3:
							holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[4] | 0xff000000);
							holder.btn.setText(R.string.font_icon_pets);
							break;
						case 5:
							holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[2] | 0xff000000);
							holder.btn.setText(R.string.font_icon_water);
							break;
						case 6:
							holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[3] | 0xff000000);
							holder.btn.setText(R.string.font_icon_water);
							break;
						case 7:
							holder.btn.setTextColor(mainApp.prefs.profile.selectionColor[4] | 0xff000000);
							holder.btn.setText(R.string.font_icon_water);
							break;
						default:
							holder.btn.setTextColor(menuTextColorLight);
							holder.btn.setText(R.string.font_icon_minus);
							break;

					}
				} else {
					// Every other device is monochrome: minus for marker 0, the pets icon for any
					// other marker.
					holder.btn.setTextColor(menuTextColorLight);
					if (item.marker == 0)
						holder.btn.setText(R.string.font_icon_minus);
					else
						holder.btn.setText(R.string.font_icon_pets);
				}
			}

			holder.text.setText(item.text);
			setTextFieldProperty(holder.text, TextViewType.big);
			setTextFieldProperty(holder.textDownLeft, TextViewType.small);
			setTextFieldProperty(holder.textDownRight, TextViewType.small);

			getBookmarkInfo(item, holder.textDownLeft, holder.textDownRight);

			// Listeners are rebuilt on each bind because they capture this row's position. The tap
			// stores it in contextGridMenuItem, which showContextMenu then reads.
			if (holder.btnOptions != null) {
				holder.btnOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						contextGridMenuItem = position;
						mGrid.setTouchX(contextGridMenuItem);
						showContextMenu(holder.layout);
					}
				});
				// Drag reordering is offered only under custom sort (0).
				if (mainApp.prefs.intopt.bookmarkSort1 == 0) {
					holder.btnOptions.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The drag is anchored at two-thirds of the options button's width and
							// half its height.
							mGrid.customStartDrag(rowView, position, BookmarkAdapter.this, v.getLeft()+ v.getWidth() * 2 / 3, v.getTop()+ v.getHeight() * 1 / 2);
							return true;
						}
					});
				}
			}

			return rowView;
		}

		@Override
		public void dragDropResult(int from, int to) {
			long a = ((AlOneBookmarkItem) getItem(from)).id;
			long b = ((AlOneBookmarkItem) getItem(to)).id;
			if (mainApp.baseEngine.changeBookmarkSort(a, b, from > to))
				init_list(true);
			else
				mainApp.customDevice.showToast(mainApp.appContext, R.string.message_error_unknown);
		}

		@Override
		public boolean dragDropIsMayBeDst(int from, int to) {
			return DropUtils.isPositionChanged(this, from, to);
		}
	}

	/**
	 * Jumps if needed, then rebinds so colours reflect the new state.
	 */
	private void listViewClickAction(int position) {
		AlOneBookmarkItem item = (AlOneBookmarkItem) BookmarkAdapter.getItem(position);
		clickOnResult(item, true);
		BookmarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs as the yes action of the confirmation popup, or directly when confirmation is off. A
	 * successful delete refreshes the book's own bookmark data before reloading the list.
	 */
	protected IPopupDialogAction actionDeleteBmk = new IPopupDialogAction() {
		@Override
		public void onAction(Object grid_item) {
			AlOneBookmarkItem item = (AlOneBookmarkItem) grid_item;

			if (mainApp.baseEngine.deleteBookmark(item.id)) {
				mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
				mainApp.book.updateBookmarkInBook();
				init_list(true);
			} else {
				mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
			}
		}

		@Override
		public void onDismiss() {
			PopupDialogHelper.onDialogAction(this);
		}

		@Override
		public void onNoAction(Object data) {
			PopupDialogHelper.onDialogActionWithData(this, data);
		}
	};

	/**
	 * save_scrollpos keeps the first visible row. Otherwise an active bookmark, or failing that
	 * the bookmark nearest startPoint, decides which row is selected.
	 */
	private void init_list(boolean save_scrollpos) {
		int save = -1;

		if (save_scrollpos) {
			// Must be read before the adapter is detached below.
			save = mGrid.getSpecialFirstVisiblePosition(-1);
		}

		// Detaches the adapter so the list binds no rows while both arrays are replaced.
		mGrid.setAdapter(null);

		arrBookmarks = mainApp.baseEngine.getAllCurrentBookmarks(mainApp.prefs.intopt.bookmarkSort1);

		arrViewedBookmarks.clear();
		// Deleted entries are skipped. View type 2 shows all types. tp 2 shows under any view
		// type. Otherwise tp must equal the view type, so with view type 1, tp 0 is hidden and tp
		// 1 and 2 are shown.
		for (int i = 0; i < arrBookmarks.size(); i++)
			if (!arrBookmarks.get(i).deleted)
				if (mainApp.prefs.intopt.bookmarkViewType == 2)
					arrViewedBookmarks.add(i);
				else if (arrBookmarks.get(i).tp == 2)
					arrViewedBookmarks.add(i);
				else if (arrBookmarks.get(i).tp == mainApp.prefs.intopt.bookmarkViewType)
					arrViewedBookmarks.add(i);
		// A requested bookmark overrides the saved scroll position, but only if it passed the
		// filter.
		if (activeBookmark != -1) {
			for (int i = 0; i < arrViewedBookmarks.size(); i++)
				if (activeBookmark == arrBookmarks.get(arrViewedBookmarks.get(i)).id) {
					save = i;
					break;
				}
			activeBookmark = -1;
		}

		// Searched only when nothing is to be restored. Strict < keeps the first of equally close
		// bookmarks.
		nearestItem = -1;
		if (save == -1) {
			int len = Integer.MAX_VALUE;
			for (int i = 0; i < arrViewedBookmarks.size(); i++) {
				int clen = Math.abs(arrBookmarks.get(arrViewedBookmarks.get(i)).bookPos - startPoint);
				if (clen < len) {
					nearestItem = i;
					len = clen;
				}
			}
		}

		mGrid.setAdapter(BookmarkAdapter);
		BookmarkAdapter.notifyDataSetChanged();

		// Bounds checks cover an empty list and a saved position beyond the new, shorter list.
		if (save >= 0 && save < BookmarkAdapter.getCount())
			mGrid.setSelection(save);
		else {
			if (nearestItem >= 0 && nearestItem < BookmarkAdapter.getCount())
				mGrid.setSelection(nearestItem);
		}

		// The label shows the book title until the first load, then the number of visible
		// bookmarks.
		resultText.setText(Integer.toString(arrViewedBookmarks.size()));
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog result = initAll(R.layout.viewbmk);

		dialogMayUseKeyboard1 = true;

		// A fresh dialog takes the range now on screen. A recreated one restores it, so the
		// highlight and return point stay tied to where reading was at first open.
		if (savedInstanceState == null) {
			startPoint = mainApp.book.bookInfo.readPositionStart;
			endPoint = mainApp.book.bookInfo.readPositionEnd;
		} else {
			startPoint = savedInstanceState.getInt(SAVE_START_POINT);
			endPoint = savedInstanceState.getInt(SAVE_END_POINT);
		}

		devider = customView.findViewById(R.id.devider1);
		ViewGroup group = customView.findViewById(R.id.settingsconfirm);
		setColorForViewGroup(group);

		// The layout's buttonCancel serves as the options button.
		btnOptions = customView.findViewById(R.id.buttonCancel);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) { showOptionsDialog(); }
		});
		APIWrap.setTooltipTextForButton(btnOptions, R.string.tooltip_addon_options);

		btnOk = customView.findViewById(R.id.buttonOk);
		btnOk.setTag(null);
		setColorForView(btnOk);
		btnOk.setOnClickListener(clickCloseAndCommand);

		APIWrap.setTooltipTextForButton(btnOk, R.string.tooltip_ok);

		resultText = customView.findViewById(R.id.label1);
		if (mainApp.book.bookInfo.title != null)
			resultText.setText(mainApp.book.bookInfo.title);
		else
			resultText.setText(mainApp.book.bookInfo.fileName);

		mGrid = customView.findViewById(R.id.listview1);
		// 3dp in pixels, rounded to nearest.
		mGrid.setVerticalSpacing((int)(3.0f*mainApp.displayDensity + 0.5f));

		typeAdapter = new ListArrayAdapter(
				this.getContext(), R.layout.spinner_item,
				mainApp.resources.getStringArray(R.array.bookmark_typesstr), menuTextColor
		);

		typeSpinner = customView.findViewById(R.id.spinnerType);
		if (spinnerTouch1 != null)
			typeSpinner.setOnTouchListener(spinnerTouch1);
		typeAdapter.setDropDownViewResource(R.layout.spinner_item);
		APIWrap.setPopupBackgroundDrawableForSpinner(typeSpinner, mainApp.prefs.getRadiusDrawable(false));
		ViewCompat.setBackgroundTintList(typeSpinner, ColorStateList.valueOf(menuTextColor));
		typeAdapter.notifyDataSetChanged();
		typeSpinner.setAdapter(typeAdapter);

		// Spinner index equals bookmarkViewType. onCreateDialog never calls init_list directly, so
		// the first load comes from the spinner reporting its initial selection to the listener
		// below.
		typeSpinner.setSelection(mainApp.prefs.intopt.bookmarkViewType);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {
				mainApp.prefs.intopt.bookmarkViewType = selectedItemPosition;
				init_list(false);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		headerIcon = customView.findViewById(R.id.expandable_icon);
		groupView = customView.findViewById(R.id.borderlayout);
		setColorForViewGroup(groupView);

		BookmarkAdapter = new BookmarkAdapter(mainApp.appContext);


		// A tap jumps to the bookmark when it is off screen.
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listViewClickAction(position);
			}
		});

		// A long press jumps as well and fades the dialog, letting the page show through until the
		// touch ends.
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				listViewClickAction(i);
				actionHide(true);
				return false;
			}
		});

		// Every event is first passed to the list's own handler. Release, cancel and pointer-up
		// also fire performClick and restore the faded dialog. Other events return true since they
		// were already handled.
		mGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.onTouchEvent(motionEvent);
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_POINTER_UP:
						view.performClick();
						actionHide(false);
						return false;
				}
				return true;
			}
		});

		// Without an opened book there is nothing to list, so the dialog closes at once.
		if (!mainApp.book.bookInfo.opened)
			close();

		// Registers this dialog with the book as its position-update listener.
		mainApp.book.setIUpdateBookPosition1(this);

		return result;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(SAVE_START_POINT, startPoint);
		outState.putInt(SAVE_END_POINT, endPoint);
	}

	@Override
	public void close() {
		// Clears any search highlight before the base close runs.
		mainApp.book.highlightSearchResult(false);
		super.close();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onClickCloseAndCommand() {
		if (mainApp.book.bookInfo.readPositionStart != startPoint)
			mainApp.book.toStack(startPoint);

		super.onClickCloseAndCommand();
	}

	/**
	 * Takes effect only at the next init_list.
	 */
	public void setActiveItem(long id) {
		activeBookmark = id;
	}

	@Override
	public void onOptionsMenuItemSelected(int itemId, boolean isChecked) {
		switch (itemId) {
			case OPTIONS_MENU_SORT_CUSTOM:
				mainApp.prefs.intopt.bookmarkSort1 = 0;
				init_list(false);
				break;
			case OPTIONS_MENU_SORT_DATE:
				mainApp.prefs.intopt.bookmarkSort1 = 1;
				init_list(false);
				break;
			case OPTIONS_MENU_SORT_POS:
				mainApp.prefs.intopt.bookmarkSort1 = 2;
				init_list(false);
				break;
			case OPTIONS_MENU_EXPORT:
				// Passes both the full list and the visible index list. A non-null result is
				// appended on a new line of the success toast.
				String s = mainApp.customDevice.addAllBookmark2File(arrBookmarks, arrViewedBookmarks);
				if (s != null) {
					s = getString(R.string.dialog_bookmark_export_ok) + "\r\n" + s;
					mainApp.customDevice.showToast(mainApp.mainActivity, s);
				} else
					mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_bookmark_export_error);
				break;
			case OPTIONS_MENU_CLOSE:
				// Unlike OK, this moves back to the original position without toStack, undoing
				// jumps made in the dialog.
				if (mainApp.book.bookInfo.readPositionStart != startPoint)
					mainApp.book.gotoPosWithoutStack(startPoint);
				close();
				break;
			case OPTIONS_MENU_VIEW_BMKSYNC:
				close();
				// The dialog is closed before the bookmark sync command runs.
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_bookmarksync);
				break;
		}
	}

	@Override
	public void onContextMenuItemSelected(Object grid_item, int itemId) {
		AlOneBookmarkItem item = (AlOneBookmarkItem) grid_item;

		switch (itemId) {
			case CONTEXT_MENU_EDIT_BOOKMARK:
				// Returns to the original position and closes before the edit command receives the
				// bookmark id.
				if (mainApp.book.bookInfo.readPositionStart != startPoint)
					mainApp.book.gotoPosWithoutStack(startPoint);
				close();
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_edit_bookmark, item.id);
				break;
			case CONTEXT_MENU_DELETE:
				// bookmarkConfirmDelete decides whether a yes/no popup precedes actionDeleteBmk.
				if (mainApp.prefs.intopt.bookmarkConfirmDelete) {
					firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), mGrid, true, true, R.string.dialog_fileopen_confirm_delete_bmk, actionDeleteBmk, item);
				} else {
					actionDeleteBmk.onAction(item);
				}
				break;
			case CONTEXT_MENU_VIEW:
				viewBookmarkRO(item);
				break;
		}
	}

	@Override
	public String getTagDialog() {
		return "viewbookmark";
	}

	protected void showOptionsDialog() {
		firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), btnOptions, R.layout.viewbmk_options, this);
	}

	/**
	 * Reads the row stored in contextGridMenuItem by the row's options button, so that field must
	 * be set first.
	 */
	protected void showContextMenu(View anchorView) {
		AlOneBookmarkItem item = (AlOneBookmarkItem) BookmarkAdapter.getItem(contextGridMenuItem);
		firstPopup = PopupDialogCollection.contextMenuForGrid(getThisDialog(), mGrid, anchorView, R.layout.viewbmk_contextmenu, this, item);
	}

	/**
	 * Opens a popup showing the bookmark's text.
	 */
	protected void viewBookmarkRO(AlOneBookmarkItem bookmarkItem) {
		firstPopup = PopupDialogCollection.viewBookmark(UnitViewBookmarks.this, mGrid, bookmarkItem.text);
	}
}
