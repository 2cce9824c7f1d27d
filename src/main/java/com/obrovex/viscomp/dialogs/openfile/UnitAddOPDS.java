/*
 * Shows a dialog that adds a network OPDS catalog or edits a stored one, covering its address,
 * user, password, proxy address and proxy type. The private fields hold the current values.
 * onCreateDialog fills them from the stored catalog, from the saved bundle or with blanks, then
 * binds edit fields whose watchers keep them in step as the user types. The OK button joins user
 * and password with a colon and hands everything to realAddOPDS, which adds or updates the record.
 * Edit mode depends on setEditItem being called before the dialog is first created.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;
import com.obrovex.text.CharClass;
import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.bookmarks.ListArrayAdapter;
import com.vallezo.neverland.alreaderpro.R;

public class UnitAddOPDS extends TBaseDialog {

	/**
	 * Bundle keys written by onSaveInstanceState and read back by onCreateDialog when the dialog
	 * is recreated.
	 */
	private static final String SAVE_HOST = "start_host";
	private static final String SAVE_USER = "start_user";
	private static final String SAVE_PASS = "start_pass";
	private static final String SAVE_PROXYADR = "start_proxy_address";
	private static final String SAVE_PROXYTYPE = "start_proxy_type";
	private static final String SAVE_OPDS_ID = "start_opds_id";

	private String host = null;
	private String user = null;
	private String pass = null;
	private String proxy = null;
	private int proxyType = 0;
	/**
	 * -1 means a new catalog is being added; any other value is the id of the record being edited,
	 * and it selects update instead of add on OK.
	 */
	private long opdsId = -1;

	private Button buttonOk;
	private EditText editHost;
	private EditText editUser;
	private EditText editPass;
	private EditText editProxyPort;
	private ViewGroup groupView;
	private Spinner proxyTypeSpinner = null;
	
	private ListArrayAdapter proxyTypeAdapter = null;

    private TextView passLabel;
    /**
     * Number of quick successive taps on the password label; five of them change how the password
     * field shows its text.
     */
    private int passLabelCount = 0;
    /**
     * Time in milliseconds of the last tap on the password label; 0 until the first tap, which
     * always counts as quick.
     */
    private long passLabelTime = 0;

	/**
	 * Returns the part before the first colon of a stored "user:pass" string, the whole string
	 * when there is no colon, and "" for null or empty input; "bob:se:cret" gives "bob".
	 */
	private String getUser(String name) {
	    if (name == null || name.length() < 1)
	        return "";

        int pos = name.indexOf(':');

	    if (pos == -1)
	        return name;
        else
            return name.substring(0, pos);
    }

    /**
     * Returns the part after the first colon, so "bob:se:cret" gives "se:cret"; it returns "" when
     * there is no colon or the input is null or empty.
     */
    private String getPass(String name) {
        if (name == null || name.length() < 1)
            return "";

        int pos = name.indexOf(':');

        if (pos == -1)
            return "";
        else
            return name.substring(pos + 1);
    }

    /**
     * Returns false without touching storage when host is null; otherwise it returns what the
     * engine's add or update call reports.
     */
    public static boolean realAddOPDS(String host, String userPass, String proxy, int proxyType, long opdsId) {
        boolean res = false;

        if (host != null) {
            String checked = CharClass.prepareUrl(host.trim());

            // the scheme check uses the prepared value, but the stored address is the original one
            if (!checked.startsWith("http://") && !checked.startsWith("https://"))
                host = "http://" + host;

            // opdsId picks the operation: -1 creates a new catalog, and any other id updates that
            // record in place.
            if (opdsId == -1)
                res = mainApp.baseEngine.addNetworkOPDS(host, userPass, proxy, proxyType);
            else
                res = mainApp.baseEngine.updateNetworkOPDS(opdsId, host, userPass, proxy, proxyType);
        }
        return res;
    }
	
	@Override
	public TYPE_DIALOG getTypeDialog() {
		// Tells the base dialog which kind of dialog this is.
		return TYPE_DIALOG.addopds;
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dl = initAll(R.layout.addopds);
		dialogMayUseKeyboard1 = true;

		// Only the first creation reads storage or blanks; on recreation the bundle restores the
		// values the user had typed, including unsaved edits.
		if (savedInstanceState == null) {
            if (opdsId != -1) {
                // The stored password field carries user and password together as "user:pass", so
                // it is split with getUser and getPass.
                OPDSCatalogData tmpOPDS = mainApp.baseEngine.getOneOPDS(opdsId, 2);

                if (tmpOPDS != null) {
                    host = (tmpOPDS.path == null) ? "" : tmpOPDS.path;
                    user = getUser(tmpOPDS.password);
                    pass = getPass(tmpOPDS.password);
                    proxy = (tmpOPDS.proxy == null) ? "" : tmpOPDS.proxy;
                    proxyType = tmpOPDS.proxyType1;
                } else
                    opdsId = -1;
            }

            if (opdsId == -1) {
                host = "";
                user = "";
                pass = "";
                proxy = "";
                proxyType = 0;
            }
		} else {
			host = savedInstanceState.getString(SAVE_HOST);
			user = savedInstanceState.getString(SAVE_USER);
			pass = savedInstanceState.getString(SAVE_PASS);
            proxy = savedInstanceState.getString(SAVE_PROXYADR);
            proxyType = savedInstanceState.getInt(SAVE_PROXYTYPE);
			opdsId = savedInstanceState.getLong(SAVE_OPDS_ID);
		}

		setColorForViewGroup((ViewGroup) customView.findViewById(R.id.settingsconfirm));
		
		Button cancelButton = (Button) customView.findViewById(R.id.buttonCancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
        APIWrap.setTooltipTextForButton(cancelButton, R.string.tooltip_cancel);
		
		editHost =	(EditText) customView.findViewById(R.id.edithost);
		editHost.setText(host);
		// The watcher is attached after setText, so the initial fill does not fire it while
		// buttonOk is still unassigned.
		editHost.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if (editable == null || editable.length() == 0) {
					host = "";	
				} else {
					host = editable.toString().trim();
				}

				// OK is enabled only for a non-blank trimmed host, and the button is recoloured
				// only when its state actually flips.
				boolean enabled = host.length() > 0;
				if (enabled != buttonOk.isEnabled())
				{
					buttonOk.setEnabled(enabled);
					setColorForView(buttonOk);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		buttonOk = (Button) customView.findViewById(R.id.buttonOk);
		buttonOk.setTag(null);
		
		// Sets the first enabled state by the same rule as the host watcher, because that watcher
		// has not run yet.
		buttonOk.setEnabled((host != null && host.trim().length() > 0) ? true : false);
		setColorForView(buttonOk);

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard(editHost);

				// Builds "user:pass"; the colon is added whenever pass is non-null, so user "bob"
				// with an empty password gives "bob:", and empty fields give ":".
				String ups = "";
				if (user != null)
				    ups = ups + user;
				
				if (pass != null)
				    ups = ups + ":" + pass;

				// On success the dialog closes and the OPDS command runs; on failure only a toast
				// is shown and the dialog stays open for correction.
				if (realAddOPDS(host, ups, proxy, proxyType, opdsId)) {
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_opds_editopds_ok);
                    close();
                    mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_opds);
                } else {
                    mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_opds_editopds_error);
                }
			}
		});
        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);
		
		editUser =	(EditText) customView.findViewById(R.id.edituser);
		editUser.setText(user);
		editUser.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if (editable == null || editable.length() == 0) {
					user = "";	
				} else {
					user = editable.toString().trim();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		editPass =	(EditText) customView.findViewById(R.id.editpassword);
		editPass.setText(pass);
		editPass.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if (editable == null || editable.length() == 0) {
					pass = "";	
				} else {
					pass = editable.toString().trim();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		editProxyPort =	(EditText) customView.findViewById(R.id.editproxy);
        editProxyPort.setText(proxy);
        editProxyPort.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (editable == null || editable.length() == 0) {
                    proxy = "";
                } else {
                    proxy = editable.toString().trim();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // On API 23 and higher a different list of proxy type labels is used; the selected item's
        // position is what gets stored as proxyType.
        proxyTypeAdapter = new ListArrayAdapter(getContext(), R.layout.spinner_item,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mainApp.resources.getStringArray(R.array.opds_proxy_typesstr_23) : mainApp.resources.getStringArray(R.array.opds_proxy_typesstr),
                menuTextColor);

        proxyTypeSpinner = (Spinner) customView.findViewById(R.id.spinnerType);
        if (spinnerTouch1 != null) proxyTypeSpinner.setOnTouchListener(spinnerTouch1);

        proxyTypeAdapter.setDropDownViewResource(R.layout.spinner_item);

        APIWrap.setPopupBackgroundDrawableForSpinner(proxyTypeSpinner, mainApp.prefs.getRadiusDrawable(false));
        ViewCompat.setBackgroundTintList(proxyTypeSpinner, ColorStateList.valueOf(menuTextColor));
        proxyTypeAdapter.notifyDataSetChanged();
        proxyTypeSpinner.setAdapter(proxyTypeAdapter);

        // A stored type outside the adapter's range, such as 5 with three items, shows item 0
        // instead of failing.
        proxyTypeSpinner.setSelection((proxyType >= 0 && proxyType < proxyTypeAdapter.getCount()) ? proxyType : 0);
        proxyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The spinner position itself is kept as the proxy type value passed to
                // realAddOPDS.
                proxyType = position;
            }

            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        passLabel = (TextView) customView.findViewById(R.id.labelpassword);
        passLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the previous one, or the very first tap, raises the
                // count, and a slower tap resets it to 0; so five taps each less than a second
                // apart reach 5, while a pause means five more quick taps after the resetting one.
                long cur = System.currentTimeMillis();
                if (cur - passLabelTime < 1000 || passLabelTime == 0)
                    passLabelCount++;
                else
                    passLabelCount = 0;

                passLabelTime = cur;

                // Once reached, the count is never reset below 5 by quick taps, so each further
                // quick tap reapplies the same transformation and input type.
                if (passLabelCount >= 5) {
                    editPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }
        });

		groupView = (ViewGroup) customView.findViewById(R.id.borderlayout);
		setColorForViewGroup(groupView);
		return dl;
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
		// The base class state is saved first, then each edited value under the keys that
		// onCreateDialog reads back.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(SAVE_HOST, host);
		savedInstanceState.putString(SAVE_USER, user);
		savedInstanceState.putString(SAVE_PASS, pass);
        savedInstanceState.putString(SAVE_PROXYADR, proxy);
        savedInstanceState.putInt(SAVE_PROXYTYPE, proxyType);
		savedInstanceState.putLong(SAVE_OPDS_ID, opdsId);
	}

	/**
	 * Must be called before the dialog is first created, because onCreateDialog reads opdsId to
	 * load the record; passing -1 keeps add mode.
	 */
	public void setEditItem(long item) {
		opdsId = item;
	}

	@Override
    public String getTagDialog() {
        // Tag string under which this dialog is identified.
        return "addopds";
    }
}
