/*
 * Builds the book-information dialog for the open book from mainApp.book.bookInfo: cover, title
 * and authors, annotation, series, genres, language and year, file path with reading time, and a
 * hidden panel of raw properties. onCreateDialog fills these views in order, and addButton adds
 * one button per author and per series that opens the library dialog for that name. The options
 * button opens a popup menu: isOptionsMenuEnabledItem gates its items and
 * onOptionsMenuItemSelected runs them, with delete going through a yes/no popup to
 * actionDeleteFile. The favorites button opens an editor that calls doFavorChangeAction, which
 * redraws the favorites line through initFavorValue.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.obrovex.engbook.forpublic.ChapterEntry;
import com.obrovex.libservice.LibraryGenres;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.OverScrollDisabler;
import com.obrovex.viscomp.dialogs.popups.IPopupDialogAction;
import com.obrovex.viscomp.dialogs.popups.IPopupFavorChange;
import com.obrovex.viscomp.dialogs.popups.IPopupOptionsMenu;
import com.obrovex.viscomp.dialogs.popups.PopupDialogCollection;
import com.obrovex.viscomp.dialogs.popups.PopupDialogHelper;
import com.obrovex.viscomp.dialogs.popups.PopupMenuHelper;
import com.vallezo.android.sdk.device.Device;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.Locale;

public class UnitBookInfo extends TBaseDialog implements IPopupOptionsMenu, IPopupFavorChange {

	/**
	 * Menu item ids shared by isOptionsMenuEnabledItem and onOptionsMenuItemSelected; any id not
	 * matched there is enabled by default and ignored on selection.
	 */
	private final static int OPTIONS_MENU_SHORCUT		= 0;
	private final static int OPTIONS_MENU_SHARE			= 1;
	private final static int OPTIONS_MENU_COPY_INFO 	= 2;
	private final static int OPTIONS_MENU_DELETE		= 3;
	private final static int OPTIONS_MENU_SOURCE		= 4;
	private final static int OPTIONS_MENU_OPTIONS		= 5;

	private final static int OPTIONS_MENU_TOP100 		= 7;

	/**
	 * text1 shows title and authors; onCreateDialog may repoint it to textView0 when there is no
	 * cover, and the copy-info action reads whichever view it ends up on.
	 */
	private TextView text1;
	private TextView text5;
	private TextView text2;
	private TextView text3;
	private TextView text4;

	private TextView textFavor;

	private MenuButton btnOptions = null;
	private MenuButton btnFavor = null;

	private LinearLayoutCompat layoutForButton;

	/**
	 * State for the five-tap gesture on text4: the time of the previous tap and the number of taps
	 * in the current burst.
	 */
	private long timeTapInfo = 0L;
	private int countTapInfo = 0;

	/**
	 * Text size is copied from text4, so text4 must be assigned before the first call, as
	 * onCreateDialog does before its author loop. Padding is derived from 6 dp; at density 2.0,
	 * pda is 12 px, giving padding 12, 36, 12, 24.
	 */
	private void addButton(final boolean isSeries, final String name) {
		int pda = (int) (mainApp.displayDensity * 6.0F);
		Button button = new Button(this.layoutForButton.getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(lp);
		button.setAllCaps(false);
		button.setText(getString(isSeries ?
				R.string.dialog_bookinfo_allseriesbook :
				R.string.dialog_bookinfo_allauthorbook)
				+ ' ' + name);
		button.setPadding(pda, pda * 3, pda, pda * 2);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.text4.getTextSize());
		APIWrap.setBackground(button, null);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed first, then the library dialog opens with the name and a
				// position of 1 for a series or 0 for an author.
				close();
				Intent intent = new Intent();
				intent.putExtra("showdialog_text1", name);
				intent.putExtra("showdialog_pos", isSeries ? 1 : 0);
				mainApp.mainActivity.showBaseDialog(TYPE_DIALOG.libraryopen, intent);
			}
		});
		this.layoutForButton.addView(button);

		// Marks the container INVISIBLE as a sign that at least one button was added;
		// onCreateDialog turns it VISIBLE once all buttons are in.
		this.layoutForButton.setVisibility(View.INVISIBLE);
	}

	private void initFavorValue() {
		// Only the low six bits are kept, so at most six favorite labels can be listed.
		long favor = mainApp.baseEngine.getFavoritesValuesByPath(mainApp.book.bookInfo.filePath) & 0x3fL;
		if (favor != 0) {
			StringBuilder sb = new StringBuilder();
			this.textFavor.setVisibility(View.VISIBLE);
			int c = 1;
			final String labels[] = mainApp.prefs.getFavorArray(true);
			// Bit i maps to label labels[i]; the last label is never used. For example, favor 0b101
			// lists labels[0] and labels[2].
			for (int i = 0; i < labels.length - 1; i++) {
				if ((favor & c) != 0) {
					if (sb.length() > 0)
						sb.append(", ");
					sb.append(labels[i]);
				}
				c = c << 1;
			}
			this.textFavor.setText(sb.toString());
		} else
			this.textFavor.setVisibility(View.GONE);
	}

	@Override
	public TYPE_DIALOG getTypeDialog() {
		return TYPE_DIALOG.bookinfo;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The keyboard is not used and the dialog may be closed.
		Dialog dialog = initAll(R.layout.bookinfo);
		dialogMayUseKeyboard1 = false;
		canClose = true;

		ImageView image = (ImageView) customView.findViewById(R.id.imageView1);
		this.text1 = (TextView) customView.findViewById(R.id.textView1);

		final StringBuilder sb = new StringBuilder();

		this.textFavor = (TextView) customView.findViewById(R.id.textViewFavor);
		initFavorValue();

		Bitmap cover = mainApp.book.getCover();
		if (cover != null) {
			if (cover.hasAlpha()) {
				// flatten transparent covers onto a white background
				Bitmap bmp = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bmp);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(cover, 0.0F, 0.0F, null);
				System.gc();
				cover = bmp;
			}
			image.setImageBitmap(cover);
			image.setVisibility(View.VISIBLE);
			this.text1.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
			// With no cover, the title text moves to textView0 when the layout has one; otherwise
			// it stays in textView1.
			if (customView.findViewById(R.id.textView0) != null) {
				this.text1.setVisibility(View.GONE);
				this.text1 = (TextView) customView.findViewById(R.id.textView0);
				this.text1.setVisibility(View.VISIBLE);
			}
		}

		sb.setLength(0);

		this.text4 = (TextView) customView.findViewById(R.id.textView4);
		this.layoutForButton = (LinearLayoutCompat) customView.findViewById(R.id.layoutForButton);

		sb.setLength(0);
		// The text is rendered with Html.fromHtml, so line breaks are written as <br> tags.
		sb.append("<big>");
		if (mainApp.book.bookInfo.title != null)
			sb.append(mainApp.book.bookInfo.title);
		else
			sb.append(getString(R.string.dialog_bookinfo_notitle));
		sb.append("</big><br><br>");

		if (mainApp.book.bookInfo.authors != null) {
			for (int i = 0; i < mainApp.book.bookInfo.authors.size(); i++) {
				// Each author gets its own library button as well as a place in the
				// comma-separated list.
				addButton(false, mainApp.book.bookInfo.authors.get(i));
				if (i > 0)
					sb.append(", ");
				sb.append(mainApp.book.bookInfo.authors.get(i));
			}
			sb.append("<br>");
		}
		this.text1.setText(Html.fromHtml(sb.toString()));

		this.text2 = (TextView) customView.findViewById(R.id.textView2);
		if (mainApp.book.bookInfo.annotation != null) {
			this.text2.setText(Html.fromHtml(mainApp.book.bookInfo.annotation));
		} else {
			this.text2.setText(null);
			this.text2.setVisibility(View.GONE);
		}

		this.text3 = (TextView) customView.findViewById(R.id.textView3);
		sb.setLength(0);

		// Each series is quoted, and a non-negative number is added with one decimal. Locale.US
		// keeps the decimal point, so series "Foundation" with number 2 gives "Foundation • 2.0"
		// in quotes. A negative number omits the suffix.
		if (mainApp.book.bookInfo.series != null && mainApp.book.bookInfo.series.size() > 0) {
			for (int i = 0; i < mainApp.book.bookInfo.series.size(); i++) {
				addButton(true, mainApp.book.bookInfo.series.get(i).name);
				if (i > 0)
					sb.append(", ");
				sb.append('"');
				sb.append(mainApp.book.bookInfo.series.get(i).name);
				if (mainApp.book.bookInfo.series.get(i).number >= 0)
					sb.append(String.format(Locale.US, " • %.1f", mainApp.book.bookInfo.series.get(i).number));
				sb.append('"');
			}
			sb.append("<br><br>");
		}

		// Known genres are OR-ed into one category mask for describeCategories. Any genre whose
		// mask is 0 sets the unknown flag and is listed by name afterwards; genres ["a","b"] with
		// only b unknown give the description followed by : "b" in quotes.
		if (mainApp.book.bookInfo.genres != null && mainApp.book.bookInfo.genres.size() > 0) {
			ArrayList<Integer> unknownGenres = new ArrayList<Integer>();
			long mask = 0;
			for (int i = 0; i < mainApp.book.bookInfo.genres.size(); i++) {
				long genreMask = LibraryGenres.getGenreMask(mainApp.book.bookInfo.genres.get(i));

				mask = mask | genreMask;
				if (genreMask == 0) {
					unknownGenres.add(i);
					// flag for genres not known to the library
					mask = mask | 0x4000000000000000L;
				}
			}
			sb.append(LibraryGenres.describeCategories(mask));
			for (int i = 0; i < unknownGenres.size(); i++) {
				sb.append((i == 0) ? ": " : ", ");
				sb.append('"');
				sb.append(mainApp.book.bookInfo.genres.get(unknownGenres.get(i)));
				sb.append('"');
			}

			sb.append("<br><br>");
		}
		// Language and year follow on the same line, joined by a comma only when something
		// precedes them.
		if (mainApp.book.bookInfo.lang != null)
			sb.append('"').append(mainApp.book.bookInfo.lang.toUpperCase()).append('"');
		if (mainApp.book.bookInfo.year2 != null) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append('"').append(mainApp.book.bookInfo.year2.toUpperCase()).append('"');
		}
		// When there are no series, genres, language or year, text3 is hidden.
		if (sb.length() > 0) {
			this.text3.setText(Html.fromHtml(sb.toString()));
		} else {
			this.text3.setText(null);
			this.text3.setVisibility(View.GONE);
		}

		sb.setLength(0);

		// text4 is plain text, so it uses newlines. It shows the path, the crc and the reading
		// time from getStatusInfo.
		if (mainApp.book.bookInfo.filePath != null) {
			sb.append(mainApp.book.bookInfo.filePath);
			sb.append("\n\n");
		}

		if (mainApp.book.bookInfo.crc != null) {
			sb.append(mainApp.book.bookInfo.crc);
			sb.append("\n");
		}

		sb.append("\n\n");

		sb.append(getString(R.string.message_reading_time));
		sb.append(": ");

		sb.append(mainApp.book.getStatusInfo(finit.ESTATUSINFO.times, false));

		this.text4.setText(sb.toString());

		this.text5 = (TextView) customView.findViewById(R.id.textView5);
		// text5 starts hidden; buttonHide reveals it.
		this.text5.setVisibility(View.GONE);

		sb.setLength(0);
		// Raw properties, then image names for fb2 and fb3 books, then the description source cut
		// to 20000 characters plus "..." when longer.
		if (mainApp.book.bookInfo.openedProp != null) {
			sb.append(mainApp.book.bookInfo.openedProp);
			if ("application/fb2".contentEquals(mainApp.book.bookInfo.mimetype) ||
					"application/fb3".contentEquals(mainApp.book.bookInfo.mimetype)) {
				ArrayList<ChapterEntry> allImages = mainApp.book.getAllImages();
				if (allImages != null) {
					sb.append("\n\n");
					for (int i = 0; i < allImages.size(); i++) {
						sb.append(allImages.get(i).name);
						sb.append(' ');
					}
				}
			}
			String src = mainApp.book.getDescriptionSource();
			if (src != null) {
				sb.append("\n\n");
				if (src.length() < 20000) {
					sb.append(src);
				} else {
					sb.append(src.substring(0, 20000));
					sb.append("...");
				}
			}
		}
		this.text5.setText(sb.toString());

		if (mainApp.book.bookInfo.opened) {
			// five quick taps on the info text write debug data
			this.text4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A gap of more than 1000 ms starts a new burst. The count keeps rising past
					// 5, so createDebug runs once per burst, on exactly the fifth tap.
					if (System.currentTimeMillis() - timeTapInfo > 1000L)
						countTapInfo = 0;
					timeTapInfo = System.currentTimeMillis();
					countTapInfo++;
					if (countTapInfo == 5)
						mainApp.book.createDebug();
				}
			});
		}

		// The buttonCancel view serves as the options menu button and as the anchor for the delete
		// confirmation popup.
		this.btnOptions = (MenuButton) customView.findViewById(R.id.buttonCancel);
		this.btnOptions.setEnabled(true);
		this.btnOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionsDialog();
			}
		});
		APIWrap.setTooltipTextForButton(this.btnOptions, R.string.tooltip_addon_options);

		this.btnFavor = (MenuButton) customView.findViewById(R.id.label1);
		this.btnFavor.setEnabled(true);
		this.btnFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This dialog is passed as the favor-change listener, so edits come back through
				// doFavorChangeAction.
				firstPopup = PopupDialogCollection.favoritesEdit(getThisDialog(), customView,
						(UnitBookInfo) getThisDialog(), mainApp.book.bookInfo.filePath, false, true);
			}
		});
		APIWrap.setTooltipTextForButton(this.btnFavor, R.string.tooltip_menu_favorites);

		Button buttonHide = (Button) customView.findViewById(R.id.buttonHide5);
		buttonHide.setTag(null);
		buttonHide.setEnabled(true);
		// The reveal button exists only when there are raw properties, which is also the only case
		// where text5 gets text. Tapping it shows text5 and hides the button itself.
		if (mainApp.book.bookInfo.openedProp == null) {
			buttonHide.setVisibility(View.GONE);
		} else {
			setColorForView(buttonHide);
			buttonHide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
						text5.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
					text5.setVisibility(View.VISIBLE);
					v.setVisibility(View.GONE);
				}
			});
		}

		// Reverses the INVISIBLE set by addButton; when no author or series button was added, the
		// container keeps its visibility from the layout.
		if (this.layoutForButton.getVisibility() == View.INVISIBLE)
			this.layoutForButton.setVisibility(View.VISIBLE);

		Button buttonOk = (Button) customView.findViewById(R.id.buttonOk);
		buttonOk.setTag(null);
		buttonOk.setEnabled(true);
		setColorForView(buttonOk);
		buttonOk.setOnClickListener(clickClose);
		APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_cancel);

		setColorForViewGroup((ViewGroup) customView.findViewById(R.id.settingsconfirm));

		final ViewGroup scrollView = (ViewGroup) customView.findViewById(R.id.scrollMain);
		OverScrollDisabler.doItForMe(scrollView);

		setColorForViewGroup(scrollView);

		// On Onyx devices the scroll view gets the device's A2 mode, unless screen updates are
		// disabled in preferences.
		if (!mainApp.prefs.screen.updateDisable && mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) {
			Device.currentDevice().enableA2ForSpecificView(scrollView);
		}

		return dialog;
	}

	@Override
	public boolean isOptionsMenuEnabledItem(int itemId) {
		// Share and shortcut are offered only on devAll0 devices; Top 100 follows a preference;
		// source follows the book's supportSource flag; delete depends on whether the device can
		// delete the real file. Options is always disabled, and every other id, such as copy info,
		// is enabled.
		boolean res;

		switch (itemId) {
			case OPTIONS_MENU_SHARE:
			case OPTIONS_MENU_SHORCUT:
				res = mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0;
				break;
			case OPTIONS_MENU_TOP100:
				res = mainApp.prefs.intopt.top100Add;
				break;
			case OPTIONS_MENU_SOURCE:
				res = mainApp.book.bookInfo.supportSource;
				break;
			case OPTIONS_MENU_OPTIONS:
				res = false;
				break;
			case OPTIONS_MENU_DELETE:
				res = mainApp.customDevice.canDeleteBook(mainApp.book.bookInfo.fileReal);
				break;
			default:
				res = true;
				break;
		}
		return res;
	}

	@Override
	public boolean isOptionsMenuCheckedItem(int itemId) {
		return PopupMenuHelper.onMenuItemSelected(this, itemId);
	}

	@Override
	public void onOptionsMenuItemSelected(int itemId, boolean isBatchAction) {

		final StringBuilder sb = new StringBuilder();

		switch (itemId) {
			case OPTIONS_MENU_SHORCUT:
				close();
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_shortcut);
				break;
			case OPTIONS_MENU_SHARE:
				// Share clears the edit text and sets the temporary path before preparing. On
				// failure the dialog stays open and shows a toast.
				mainApp.book.editInfo.text = null;
				mainApp.book.editInfo.path = mainApp.customDevice.tmpPath;
				if (mainApp.book.prepareForShareBook())
					close();
				else
					mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.dialog_editini_errorsharedata);
				break;
			case OPTIONS_MENU_SOURCE:
				close();
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_src_edit);
				break;
			case OPTIONS_MENU_COPY_INFO:
				sb.setLength(0);

				// Copy info joins the displayed title text, annotation and details with blank CRLF
				// lines, skips empty parts, and ends with the file path.
				sb.append(this.text1.getText());
				if (this.text2.getText() != null && this.text2.getText().length() > 0)
					sb.append("\r\n\r\n").append(this.text2.getText());
				if (this.text3.getText() != null && this.text3.getText().length() > 0)
					sb.append("\r\n\r\n").append(this.text3.getText());
				sb.append("\r\n\r\n").append(mainApp.book.bookInfo.filePath).append("\r\n\r\n");
				if (mainApp.customDevice.copyTextToClipboard(sb.toString()))
					mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.message_copy_bookinfo_ok);
				else
					mainApp.customDevice.showToast(getThisDialog().getContext(), R.string.message_error_unknown);
				break;
			case OPTIONS_MENU_DELETE:
				// Deletion needs a yes answer in a popup anchored at the options button; that
				// answer runs actionDeleteFile.
				this.firstPopup = PopupDialogCollection.dialogYesNo(getThisDialog(), this.btnOptions, true, true, R.string.dialog_fileopen_confirm_delete_file,
						actionDeleteFile, null);
				break;
			case OPTIONS_MENU_TOP100:
				close();
				mainApp.commands.commandSystem(finit.ECOMMANDS.command_top100);
				break;
		}
	}

	@Override
	public String getTagDialog() {
		return "bookinfo";
	}

	@Override
	public boolean isOptionsHideDisabledItem(int itemId) {
		return true;
	}

	protected void showOptionsDialog() {
		// The popup's items come from the bookinfo_action layout, and this dialog answers its
		// enable and select queries.
		this.firstPopup = PopupDialogCollection.optionsMenu(getThisDialog(), this.btnOptions, R.layout.bookinfo_action, this);
	}

	protected IPopupDialogAction actionDeleteFile = new IPopupDialogAction() {
		@Override
		public void onAction(Object obj) {
			// The real path is read before the book is closed and the file deleted. The dialog
			// then closes and the open-book command runs, whether or not the delete succeeded.
			String fileReal = mainApp.book.bookInfo.fileReal;
			mainApp.book.closeBook1();
			if (!mainApp.customDevice.deleteFile(fileReal))
				mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_error_file);
			else
				mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_fileopen_delete_ok);
			close();
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_book);
		}

		@Override
		public void onNoAction(Object obj) {
			// A no answer or a dismissal is passed on to PopupDialogHelper.
			PopupDialogHelper.onDialogActionWithData(this, obj);
		}

		@Override
		public void onDismiss() {
			PopupDialogHelper.onDialogAction(this);
		}
	};

	@Override
	public void doFavorChangeAction() {
		initFavorValue();
	}

}
