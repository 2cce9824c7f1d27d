/*
 * Runs autoscroll over the main text in a dialog and gives on-screen buttons, hardware keys and
 * touch gestures to change the scroll speed, step pages, pause and close. onCreateDialog builds
 * and wires the layout, makes itself the gesture receiver of mainlayout2, then resets and starts
 * autoscroll, closing at once if start reports false. Speed changes go through
 * mainApp.commands.commandSystem, and holding a speed button repeats them through two main-looper
 * handlers. close stops autoscroll and cancels both pending repeats before the base close, and
 * updateMenuVisible places the panel near a point and reveals it shortly after.
 */
package com.obrovex.viscomp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.obrovex.mainApp;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.utils.finit.DEVICE_TYPE;
import com.obrovex.utils.finit.ECOMMANDS;
import com.vallezo.neverland.alreaderpro.R;

public class UnitAS extends TBaseDialog implements IMouseForDialog {
	private ViewGroup mainLayout;

	/**
	 * Set in onCreateDialog from hasSoftKeys, and used with the full-screen preference to decide
	 * whether the dialog window gets FLAG_NOT_FOCUSABLE.
	 */
	private boolean softKeyPresent = false;

    public UnitAS() {
		super();
    }
    
    @Override
	public boolean isBlockRotate() {
		return true;
	}
    
    @Override
	public TYPE_DIALOG getTypeDialog() {
		return TYPE_DIALOG.autoscroll;
	}

	@Override
    public String getTagDialog() {
    	return "autoscroll";
    }

	/**
	 * Each run sends one speed command and posts itself again 200 ms later. Once started it sends
	 * five commands a second until removeCallbacks cancels it. The touch listener first posts it
	 * 600 ms after a press.
	 */
	final Handler handlerLongPressIncSpeed = new Handler(Looper.getMainLooper());
    Runnable mLongPressedIncSpeed = new Runnable() {
        public void run() {
        	mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_inc);
        	handlerLongPressIncSpeed.postDelayed(mLongPressedIncSpeed, 200);
        }
    };
	/**
	 * Decrease counterpart of the hold repeat above, with the same 600 ms start delay and 200 ms
	 * period.
	 */
	final Handler handlerLongPressDecSpeed = new Handler(Looper.getMainLooper());
	Runnable mLongPressedDecSpeed = new Runnable() {
		public void run() {
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_dec);
			handlerLongPressDecSpeed.postDelayed(mLongPressedDecSpeed, 200);
		}
	};

	/**
	 * Unlike the hold repeat, this also calls readSpeed after the command. Exceptions are caught
	 * and printed, so a failure reaching the main text or its autoscroll never leaves the gesture
	 * handler.
	 */
	private void decSpeed() {
		try {
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_dec);
			mainApp.mainActivity.getMainText().getAutoscroll().readSpeed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void incSpeed() {
		try {
			mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_inc);
			mainApp.mainActivity.getMainText().getAutoscroll().readSpeed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void OnShow() {
		super.OnShow();
    }
    
    @Override
    public void close() {
		// Autoscroll is stopped and both repeating runnables are removed first, so no speed
		// command fires from a handler after the dialog has closed.
		mainApp.mainActivity.getMainText().getAutoscroll().stop();
		disableLongPressIncSpeed();
		disableLongPressDecSpeed();
		super.close();
    }

	/**
	 * A press schedules the repeat after 600 ms, and a release or cancel removes it, so a press
	 * shorter than 600 ms sends no repeated commands. Returning false leaves the event unconsumed,
	 * so the button's click listener still receives the tap.
	 */
	private final View.OnTouchListener touchSpeedDec = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					handlerLongPressDecSpeed.postDelayed(mLongPressedDecSpeed, 600);
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
					disableLongPressDecSpeed();
				break;
			}
			return false;
		}
	};
	/**
	 * Mirror of touchSpeedDec for the increase button and its own handler and runnable.
	 */
	private final View.OnTouchListener touchSpeedInc = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					handlerLongPressIncSpeed.postDelayed(mLongPressedIncSpeed, 600);
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
					disableLongPressIncSpeed();
				break;
			}
		return false;
		}
	};

	void disableLongPressIncSpeed() {
	    handlerLongPressIncSpeed.removeCallbacks(mLongPressedIncSpeed);
	}
	void disableLongPressDecSpeed() {
		handlerLongPressDecSpeed.removeCallbacks(mLongPressedDecSpeed);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = initAll(R.layout.autoscroll);
		softKeyPresent = TBaseDialog.hasSoftKeys();
		// The window is made non-focusable only when the full-screen preference is nonzero and
		// soft keys were detected.
		if (mainApp.prefs.screen.isFullScreen != 0 && softKeyPresent)
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		mainLayout = customView.findViewById(R.id.mainmenuborderpanel);
		setColorForViewGroup(mainLayout);

		final Button bClose = customView.findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				mainApp.mainActivity.getMainText().getAutoscroll().stop();

    			close();
    		}
    	});

        Button bBacklight = customView.findViewById(R.id.buttonBacklightAuto);
        if (bBacklight != null) {
			// For the three listed device types the auto-backlight button is hidden with
			// INVISIBLE, which keeps its space in the layout.
			if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
					mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
					mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor)
				bBacklight.setVisibility(View.INVISIBLE);

			bBacklight.setTag(null);
            bBacklight.setOnClickListener(clickBacklightAuto);
        }

        // Disabled when the device has no backlight support. Always enabled on the three listed
        // device types. On other devices it is enabled only while the auto-backlight preference is
        // off.
        Button b = customView.findViewById(R.id.buttonBackLightInc);
        if (b != null) {
        	if (!mainApp.customDevice.supportBackLight)
        		b.setEnabled(false);
			else
				if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
						mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
						mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor)
					b.setEnabled(true);
				else

				b.setEnabled(!mainApp.prefs.getAutoBacklight());

			// The tag holds the command that the shared clickCommand listener receives with the
			// view.
			b.setTag(ECOMMANDS.command_inc_backlight_all);
			b.setOnClickListener(clickCommand);
			b.setOnTouchListener(touchBacklightInc);
        }

        // Same enable rules and wiring as the increase button, with the decrease command.
        b = customView.findViewById(R.id.buttonBackLightDec);
        if (b != null) {
        	if (!mainApp.customDevice.supportBackLight)
        		b.setEnabled(false);
			else
				if (mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
						mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
						mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor)
					b.setEnabled(true);
				else

				b.setEnabled(!mainApp.prefs.getAutoBacklight());
			b.setTag(ECOMMANDS.command_dec_backlight_all);
			b.setOnClickListener(clickCommand);
			b.setOnTouchListener(touchBacklightDec);
        }

        // Same start(-1, -1) call that the DPAD_CENTER key and the start in onCreateDialog make,
        // with errors caught and printed.
        b = customView.findViewById(R.id.buttonAS);
        if (b != null)
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mainApp.mainActivity.getMainText().getAutoscroll().start(-1, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        // Each speed button gets its command as a tag for the click listener, plus the hold
        // listener that drives the repeating runnable.
        Button bmas = customView.findViewById(R.id.buttonSpeedMinus);
        if (bmas != null) {
            bmas.setTag(finit.ECOMMANDS.command_autoscroll_speed_dec);
            bmas.setOnClickListener(clickCommand);
            bmas.setOnTouchListener(touchSpeedDec);
        }
        bmas = customView.findViewById(R.id.buttonSpeedPlus);
        if (bmas != null) {
            bmas.setTag(finit.ECOMMANDS.command_autoscroll_speed_inc);
            bmas.setOnClickListener(clickCommand);
            bmas.setOnTouchListener(touchSpeedInc);
        }

		ViewGroup vg;
		vg = customView.findViewById(R.id.mainmenubacklight);
		if (vg != null) {
			// Hidden when the device has no backlight support, and colored either way.
			if (!mainApp.customDevice.supportBackLight)
				vg.setVisibility(View.GONE);
			setColorForViewGroup(vg);
		}

		canClose = false;

		vg = customView.findViewById(R.id.mainmenubacklight);
		vg.setVisibility(View.GONE);

		// The full-screen layer gets a transparent background and no click listener, and is
		// registered through initReceiver so its gestures arrive in mouseResult.
		vg = customView.findViewById(R.id.mainlayout2);
		if (vg != null) {
			vg.setTag(null);
			vg.setOnClickListener(null);
			vg.setBackgroundColor(0x00000000);
			((RelativeLayoutMouseGesture) vg).initReceiver(this, false);
		}

		// Autoscroll is reset before it is started. If start returns false, the end-of-text toast
		// is shown and close runs while the dialog is still being created, but the dialog is still
		// returned.
		try {
			mainApp.mainActivity.getMainText().getAutoscroll().reset();
			if (!mainApp.mainActivity.getMainText().getAutoscroll().start(-1, -1)) {
				mainApp.customDevice.showToast(getContext(), R.string.message_autoscroll_eof);
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dialog;
    }
        
    /**
     * With Y of -1 the panel is raised from the bottom by four thirds of its height, otherwise it
     * is centred on Y, then clamped. With H=1000 and hM=300: Y=-1 gives 1000-400=600, which is
     * kept, and Y=100 gives -50, which is raised to the 150 minimum. If the panel would pass the
     * bottom, it is set 6 dp above it.
     */
    public void updateMenuVisible(boolean isShow, int X, int Y) {
		if (isShow) {
			if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))
				mainApp.customDevice.showStatusBarForFullscreen();

			int W = customView.getWidth();
			int H = customView.getHeight();
			int wM = mainLayout.getWidth();
			int hM = mainLayout.getHeight();

            int tmp;

            if (Y == -1) {
                Y = customView.getHeight();
                tmp = hM * 4 / 3;
            } else {
                tmp = hM >> 1;
            }
            Y = Y - tmp;
			if (Y < (hM >> 1)) Y = hM >> 1;
			if (Y + hM > H) {
				Y = (int) (H - hM - mainApp.displayDensity * 6.0f);
			}

            mainLayout.setY(Y);

            // X of -1 centres the panel: W=800 and wM=400 give 200. X=50 gives 50-200=-150,
            // replaced by a 6 dp margin. X=780 gives 580, which overflows 800 and becomes
            // 800-400-6dp.
            if (X == -1) X = (W - wM) / 2;
            else
                X = X - (wM >> 1);
            if (X < 0) X = (int) (mainApp.displayDensity * 6.0f);
			if (X + wM > W) {
				X = (int) (W - wM - mainApp.displayDensity * 6.0f);
			}

            mainLayout.setX(X);

            // The panel is positioned first and made visible 50 ms later through
            // handlerVisiblePanel.
            handlerVisiblePanel.postDelayed(mVisiblePanel, 50);
		} else {
			// Full screen is restored except when isDevice matches the IS_DEVICE.onyx class, and
			// the panel is hidden with INVISIBLE.
			if (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx)) mainApp.customDevice.setFullScreen();
			mainLayout.setVisibility(View.INVISIBLE);
		}
	}

	private final Handler handlerVisiblePanel = new Handler(Looper.getMainLooper());
	private final Runnable mVisiblePanel = new Runnable() {
		public void run() {
			mainLayout.setVisibility(View.VISIBLE);
		}
	};

    /**
     * Keys are handled only when isAcceptKeyDown0 accepts the same code. Volume up, page up and
     * DPAD up raise the speed, and their down keys lower it. Back and menu call start while
     * autoscroll is not paused and close the dialog once it is. Handled keys return true; any
     * other key goes to the base class.
     */
    @Override
    public boolean isAcceptKeyUp0(int keyCode) {
        if (isAcceptKeyDown0(keyCode)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_PAGE_UP:
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_inc);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_dec);
                    return true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					mainApp.mainActivity.getMainText().getAutoscroll().start(-1, -1);
					return true;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
					if (!mainApp.mainActivity.getMainText().getAutoscroll().isPaused())
						mainApp.mainActivity.getMainText().getAutoscroll().start(-1, -1);
					else
						close();
					return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_inc);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_autoscroll_speed_dec);
                    return true;
            }
        }

        return super.isAcceptKeyUp0(keyCode);
    }    

	/**
	 * Horizontal swipes and the top and bottom borders step to the next page and return true.
	 * Vertical swipes change the speed and return false. On the left and right borders the three
	 * listed device types with backlight support get a side-specific backlight command. Other
	 * devices get the all-sides command only while auto backlight is off; otherwise
	 * command_nothins remains and the speed changes. For example, an up swipe on the right border
	 * of another device with auto backlight on calls incSpeed.
	 */
	@Override
	public boolean mouseResult(int x, int y, finit.EFLAG_MOUSE_FORDIALOG flag, finit.EDIRECTION direction) {
		switch (flag) {
			case mouse_swipe_x:
				mainApp.mainActivity.getMainText().getAutoscroll().stepToNextPage();
				return true;
			case mouse_swipe_y:
			case mouse_double_swipe_y:
				switch (direction) {
					case dir_to_up:
						incSpeed();
						break;
					case dir_to_down:
						decSpeed();
						break;
				}
				return false;
            case mouse_right_border:
				if (direction == finit.EDIRECTION.dir_to_up) {
					finit.ECOMMANDS newcommand = ECOMMANDS.command_nothins;

					if ((mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) && mainApp.customDevice.supportBackLight) {
						newcommand = ECOMMANDS.command_inc_backlight_right;
					} else
						if (!mainApp.prefs.getAutoBacklight()) newcommand = ECOMMANDS.command_inc_backlight_all;

					if (newcommand != ECOMMANDS.command_nothins) {
						mainApp.commands.commandSystem(newcommand);
					} else {
						incSpeed();
					}
				} else {
					finit.ECOMMANDS newcommand = ECOMMANDS.command_nothins;

					if ((mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) && mainApp.customDevice.supportBackLight) {
						newcommand = ECOMMANDS.command_dec_backlight_right;
					} else
						if (!mainApp.prefs.getAutoBacklight()) newcommand = ECOMMANDS.command_dec_backlight_all;

					if (newcommand != ECOMMANDS.command_nothins) {
						mainApp.commands.commandSystem(newcommand);
					} else {
						decSpeed();
					}
				}
				return false;
            case mouse_left_border:
				if (direction == finit.EDIRECTION.dir_to_up) {
					finit.ECOMMANDS newcommand = ECOMMANDS.command_nothins;

					if ((mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) && mainApp.customDevice.supportBackLight) {
						newcommand = ECOMMANDS.command_inc_backlight_left;
					} else
						if (!mainApp.prefs.getAutoBacklight()) newcommand = ECOMMANDS.command_inc_backlight_all;

					if (newcommand != ECOMMANDS.command_nothins) {
						mainApp.commands.commandSystem(newcommand);
					} else {
						incSpeed();
					}
				} else {
					finit.ECOMMANDS newcommand = ECOMMANDS.command_nothins;

					if ((mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxOld ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxMono ||
							mainApp.customDevice.deviceType == DEVICE_TYPE.devOnyxColor) && mainApp.customDevice.supportBackLight) {
						newcommand = ECOMMANDS.command_dec_backlight_left;
					} else
						if (!mainApp.prefs.getAutoBacklight()) newcommand = ECOMMANDS.command_dec_backlight_all;

					if (newcommand != ECOMMANDS.command_nothins) {
						mainApp.commands.commandSystem(newcommand);
					} else {
						decSpeed();
					}
				}
				return false;
			case mouse_up_border:
			case mouse_down_border:
				mainApp.mainActivity.getMainText().getAutoscroll().stepToNextPage();
				return true;
            // Long and double taps stop autoscroll and close the dialog.
            case mouse_long_tap:
            case mouse_double_tap:
				mainApp.mainActivity.getMainText().getAutoscroll().stop();
                close();
				return true;
            // A tap passes its own coordinates to start, whether or not autoscroll is paused.
            case mouse_tap:
				if (!mainApp.mainActivity.getMainText().getAutoscroll().isPaused())
					mainApp.mainActivity.getMainText().getAutoscroll().start(x, y);
				else
					mainApp.mainActivity.getMainText().getAutoscroll().start(x, y);
				return true;
            // Both cases call start with the gesture point and then break to the final return
            // true.
            case mouse_long_double_tap:
            case mouse_third:
				if (!mainApp.mainActivity.getMainText().getAutoscroll().isPaused())
					mainApp.mainActivity.getMainText().getAutoscroll().start(x, y);
				else
					mainApp.mainActivity.getMainText().getAutoscroll().start(x, y);
                break;
            default:
				break;
        }
		return true;
	}
    /**
     * Adds nothing to the base implementation.
     */
    @Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
