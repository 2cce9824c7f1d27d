/*
 * Builds the reader's main menu dialog from the mainmenu layout and wires each button found in it
 * to an application command. Most buttons store their command in their tag and share the
 * clickCloseAndCommand listener, and their enabled state comes from
 * mainApp.commands.isAvailableCommand when the dialog is created. A few buttons also take a long
 * press that closes the menu and runs a second command through commandSystem. The backlight
 * controls and the layout groups are shown, hidden or resized according to the device's backlight
 * support, its device type and whether the Onyx system brightness dialog can be shown. Volume key
 * presses and releases are refused, so they are not accepted by the menu.
 */
package com.obrovex.viscomp.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obrovex.mainApp;
import com.obrovex.utils.OnyxUtils;
import com.obrovex.utils.finit;
import com.vallezo.neverland.alreaderpro.R;

public class UnitMainMenu extends TBaseDialog {

	// Volume keys are not accepted by the menu
	@Override
	public boolean isAcceptKeyDown0(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		} else {
			return super.isAcceptKeyDown0(keyCode);
		}
	}

	/**
	 * Volume key releases are refused just like presses; every other key goes to the base class
	 * rule.
	 */
	@Override
	public boolean isAcceptKeyUp0(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		} else {
			return super.isAcceptKeyUp0(keyCode);
		}
	}

	@Override
	public TYPE_DIALOG getTypeDialog() {
		return TYPE_DIALOG.menu;
	}
	
	@Override
	public String getTagDialog() {
		return "menu";
	}

	/**
	 * initAll is called first, before any customView lookup. Each control is null-checked, so a
	 * layout may leave any of them out. Enabled states are read once here and reflect command
	 * availability at the moment the menu is built.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = initAll(R.layout.mainmenu);

		Button button = customView.findViewById(R.id.buttonOpen);
		if (button != null) {
			button.setEnabled(true);
			button.setTag(finit.ECOMMANDS.command_open_book);
			button.setOnClickListener(clickCloseAndCommand);
			// A long press on Open runs the open-file command instead of the open-book command set
			// as the tag, closing the menu first.
			button.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					close();
						
					mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_file);
					
					return true;
				}
			});
		}

		button = customView.findViewById(R.id.buttonDayNight);
		if (button != null) {
			button.setTag(finit.ECOMMANDS.command_change_daynight);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonFullscreen);
		if (button != null) {
			button.setTag(finit.ECOMMANDS.command_fullscreen);
			button.setOnClickListener(clickCloseAndCommand);

			// The icon shows the action a tap will take: with isFullScreen equal to 0 it shows the
			// enter-fullscreen icon, and with any other value it shows the exit icon.
			if (mainApp.prefs.screen.isFullScreen == 0) {
				button.setText(mainApp.resources.getText(R.string.font_icon_fullscreen));
			} else {
				button.setText(mainApp.resources.getText(R.string.font_icon_fullscreen_exit));
			}
		}

		button = customView.findViewById(R.id.buttonOptions);
		if (button != null) {
			button.setTag(finit.ECOMMANDS.command_options);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonSelect);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_select_all));
			button.setTag(finit.ECOMMANDS.command_select_all);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonFind);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_search));
			button.setTag(finit.ECOMMANDS.command_search);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonTOC);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_toc));
			button.setTag(finit.ECOMMANDS.command_toc);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonInfo);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_bookinfo));
			button.setTag(finit.ECOMMANDS.command_bookinfo);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonViewBookmark);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_viewbookmarks));
			button.setTag(finit.ECOMMANDS.command_viewbookmarks);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonAS);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_autoscroll));
			button.setTag(finit.ECOMMANDS.command_autoscroll);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonTTS);
		if (button != null) {
			// Without TTS support, the same button is turned into a dictionary button with its own
			// icon, hint, tag and enabled check.
			if (mainApp.customDevice.supportTTS) {
				button.setTag(finit.ECOMMANDS.command_tts);
				button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_tts));
				button.setOnClickListener(clickCloseAndCommand);
			} else {
				button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_dictionary));
				button.setText(R.string.font_icon_g_translate);
				button.setTag(finit.ECOMMANDS.command_dictionary);
				button.setHint(R.string.command_dictionary);
				button.setOnClickListener(clickCloseAndCommand);
			}
		}

		button = customView.findViewById(R.id.buttonExit);
		if (button != null) {
			button.setTag(finit.ECOMMANDS.command_hide);
			button.setOnClickListener(clickCloseAndCommand);
			// A short tap on Exit only runs the hide command; a long press closes the menu and
			// runs the exit command.
			button.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					close();
						
					mainApp.commands.commandSystem(finit.ECOMMANDS.command_exit);
					
					return true;
				}
			});
		}

		button = customView.findViewById(R.id.buttonBackward);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_backward));
			button.setTag(finit.ECOMMANDS.command_backward);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonForward);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_forward));
			button.setTag(finit.ECOMMANDS.command_forward);
			button.setOnClickListener(clickCloseAndCommand);
		}

		button = customView.findViewById(R.id.buttonAddBookmark);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_add_bookmark));
			// reverseBookmark swaps the two bookmark commands between tap and long press. With it
			// true, a tap adds a quick bookmark and a long press adds a full one; with it false,
			// the reverse. Enabled state checks command_add_bookmark in both cases.
			button.setTag(mainApp.prefs.options.reverseBookmark ? finit.ECOMMANDS.command_add_quickbookmark : finit.ECOMMANDS.command_add_bookmark);
			button.setOnClickListener(clickCloseAndCommand);
			button.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					close();
						
					mainApp.commands.commandSystem(
							mainApp.prefs.options.reverseBookmark ? finit.ECOMMANDS.command_add_bookmark : finit.ECOMMANDS.command_add_quickbookmark);
					
					return true;
				}
			});
		}

		button = customView.findViewById(R.id.buttonBacklightAuto);
		if (button != null) {
			// clickBacklightAuto is the default handler; on the three Onyx device types it is
			// replaced below, or the button is hidden.
			button.setOnClickListener(clickBacklightAuto);

			if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
					mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
					mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
				if (OnyxUtils.canShowSystemBrightnessDialog) {
					button.setHint(R.string.tooltip_menu_backlightautoonyx);

					// On Onyx devices whose system brightness dialog is available, the button
					// closes the menu and opens that dialog instead.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							close();
							
							mainApp.commands.commandSystem(finit.ECOMMANDS.command_onyx_backlight_menu);
						}
					});
				} else {
					button.setVisibility(View.GONE);
				}
			}

			// The tag is cleared on every path, so this button carries no command tag whichever
			// handler it ends up with.
			button.setTag(null);
		}

		button = customView.findViewById(R.id.buttonBackLightInc);
		if (button != null) {
			// Without backlight support the button is disabled. On the Onyx types it is always
			// enabled. On any other device it is enabled only while auto backlight is off, for
			// example disabled when getAutoBacklight returns true.
			if (!mainApp.customDevice.supportBackLight) {
				button.setEnabled(false);
			} else {
				if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
						mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
						mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
					button.setEnabled(true);
				} else {
					button.setEnabled(!mainApp.prefs.getAutoBacklight());
				}
			}

			button.setTag(finit.ECOMMANDS.command_inc_backlight_all);
			// This uses clickCommand rather than clickCloseAndCommand, and it also gets a touch
			// listener for the increase direction.
			button.setOnClickListener(clickCommand);
			button.setOnTouchListener(touchBacklightInc);
		}

		button = customView.findViewById(R.id.buttonBackLightDec);
		if (button != null) {
			// The enable rule matches the increase button: off without backlight, on for the Onyx
			// types, otherwise on only when auto backlight is off.
			if (!mainApp.customDevice.supportBackLight) {
				button.setEnabled(false);
			} else {
				if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
						mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
						mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) {
					button.setEnabled(true);
				} else {
					button.setEnabled(!mainApp.prefs.getAutoBacklight());
				}
			}

			button.setTag(finit.ECOMMANDS.command_dec_backlight_all);
			button.setOnClickListener(clickCommand);
			button.setOnTouchListener(touchBacklightDec);
		}

		button = customView.findViewById(R.id.buttonPreview);
		if (button != null) {
			button.setEnabled(mainApp.commands.isAvailableCommand(finit.ECOMMANDS.command_gotopercent));
			button.setTag(finit.ECOMMANDS.command_gotopercent);
			button.setOnClickListener(clickCloseAndCommand);
		}

		ViewGroup viewG = customView.findViewById(R.id.mainmenulist);
		if (viewG != null) {
			setColorForViewGroup(viewG);

			// Without backlight support the list gets new LinearLayout params with weight 1, so it
			// takes a share of the parent's free space.
			if (!mainApp.customDevice.supportBackLight) {
				viewG.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}

		viewG = customView.findViewById(R.id.mainmenulist1);
		if (viewG != null) {
			setColorForViewGroup(viewG);
		}

		viewG = customView.findViewById(R.id.mainmenulist2);
		if (viewG != null) {
			setColorForViewGroup(viewG);
		}

		viewG = customView.findViewById(R.id.mainmenulist3);
		if (viewG != null) {
			setColorForViewGroup(viewG);
		}

		viewG = customView.findViewById(R.id.mainmenubacklight);
		if (viewG != null) {
			if (!mainApp.customDevice.supportBackLight) {
				// INVISIBLE rather than GONE keeps the backlight row's space in the layout while
				// hiding it.
				viewG.setVisibility(View.INVISIBLE);
			} else {
				// This is the same condition that set the auto-backlight button to GONE above;
				// here the row's weight sum is set to 2. The cast assumes the view is a
				// LinearLayout.
				if ((mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld ||
						mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono ||
						mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor) &&
						!OnyxUtils.canShowSystemBrightnessDialog) {
					((LinearLayout) viewG).setWeightSum(2);
				}
			}

			setColorForViewGroup(viewG);
		}

		viewG = customView.findViewById(R.id.mainmenumain);
		if (viewG != null) {
			setColorForViewGroup(viewG);
		}

		return dialog;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
