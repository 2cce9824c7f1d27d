/*
 * Shows a form for adding a network storage entry or editing an existing one: a title, host, user,
 * password, a three-way protocol choice and an HTTP/1 switch. Listeners copy the widget values
 * into instance fields, and the OK button is enabled only while host and user are non-blank. On OK
 * the user and password are joined into one colon-separated string and passed to realAddStorage,
 * which adds or updates the record through mainApp.baseEngine. setEditItem must be called before
 * onCreateDialog for an existing record to be loaded, and edited values survive recreation through
 * the saved-state bundle.
 */
package com.obrovex.viscomp.dialogs.openfile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obrovex.mainApp;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.dialogs.SwitchPlus;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.obrovex.viscomp.dialogs.bookmarks.ListArrayAdapter;
import com.obrovex.viscomp.dialogs.openfile.OPDSUtils.OPDSCatalogData;
import com.vallezo.neverland.alreaderpro.R;

public class UnitAddStorage extends TBaseDialog {
    private Button buttonOk;
    private EditText editTitle;
    private EditText editHost;
    private EditText editUser;
    private EditText editPassword;
    private SwitchPlus checkHTTP1;
    private TextView passLabel;
    private Spinner storageTypeSpinner = null;
    private ListArrayAdapter storageTypeAdapter = null;
    private ViewGroup groupView;

    /**
     * Returns everything after the first colon of a stored "user:password" string, so
     * "bob:se:cret" gives "se:cret". Null, empty or colon-free input gives an empty string.
     */
    private String getPass(String start) {
        String res = "";

        if (start != null && start.length() >= 1) {
            int x = start.indexOf(':');
            if (x == -1) return res;
            res = start.substring(x + 1);
        }

        return res;
    }

    /**
     * Returns the text before the first colon, so "bob:se:cret" gives "bob". Input without a colon
     * is taken whole as the user name, and null or empty input gives an empty string.
     */
    private String getUser(String start) {
        String res = "";

        if (start != null && start.length() >= 1) {
            int x = start.indexOf(':');
            if (x == -1) return start;
            res = start.substring(0, x);
        }

        return res;
    }

    /**
     * Current form values. The widget listeners keep them in step, and they are read when saving
     * or when the instance state is written.
     */
    private String title = null;
    private String host = null;
    private String user = null;
    private String pass = null;
    /**
     * Zero-based index into the protocol spinner; the stored record keeps this value plus one.
     */
    private int storageType = 0;
    private boolean useHTTP1 = true;
    /**
     * Id of the record being edited, or -1 when a new entry is to be created.
     */
    private long opdsId = -1;

    private static final String SAVE1_NAME = "start_name";
    private static final String SAVE1_HOST = "start_host";
    private static final String SAVE1_USER = "start_user";
    private static final String SAVE1_PASSWORD = "start_password";
    private static final String SAVE1_TYPE = "start_type";
    private static final String SAVE1_HTTP1 = "start_http1";
    private static final String SAVE1_OPDS_ID = "start_opds_id";

    @Override
    public TYPE_DIALOG getTypeDialog() {
        return TYPE_DIALOG.addstorage;
    }

    /**
     * True only when both host and user hold non-whitespace text; title and password may stay
     * empty.
     */
    private boolean getStorageReady() {
        return !(host == null || user == null || host.trim().length() <= 0 || user.trim().length() <= 0);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = initAll(R.layout.addstorage);

        dialogMayUseKeyboard1 = true;

        // On a fresh start this loads the record chosen by setEditItem or falls back to empty
        // defaults. On recreation the bundle values take precedence over the stored record.
        if (savedInstanceState == null) {
            if (opdsId != -1) {
                OPDSCatalogData od = mainApp.baseEngine.getOneOPDS(opdsId, 12);
                if (od != null) {
                    title = od.title != null ? od.title : "";
                    host = od.path != null ? od.path : "";
                    user = getUser(od.password);
                    pass = getPass(od.password);
                    // The stored type is one-based and the spinner index is zero-based, so a
                    // stored 1 selects the first entry.
                    storageType = od.proxyType1 - 1;
                    useHTTP1 = (od.useHTTP1 != 0);
                } else {
                    // If the record can no longer be found, the dialog becomes an add dialog, so
                    // OK creates a new entry instead of updating one.
                    opdsId = -1;
                }
            }
            if (opdsId == -1) {
                title = "";
                host = "";
                user = "";
                pass = "";
                storageType = 0;
                useHTTP1 = true;
            }
        } else {
            // opdsId is restored as well, so a recreated edit dialog still updates the same
            // record.
            title = savedInstanceState.getString(SAVE1_NAME);
            host = savedInstanceState.getString(SAVE1_HOST);
            user = savedInstanceState.getString(SAVE1_USER);
            pass = savedInstanceState.getString(SAVE1_PASSWORD);
            storageType = savedInstanceState.getInt(SAVE1_TYPE);
            useHTTP1 = savedInstanceState.getBoolean(SAVE1_HTTP1);
            opdsId = savedInstanceState.getLong(SAVE1_OPDS_ID);
        }

        setColorForViewGroup((ViewGroup) customView.findViewById(R.id.settingsconfirm));

        Button buttonCancel = customView.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });

        APIWrap.setTooltipTextForButton(buttonCancel, R.string.tooltip_cancel);

        /* Name */
        editTitle = customView.findViewById(R.id.editname);
        editTitle.setText(title);
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0)
                    title = "";
                else
                    title = s.toString().trim();
            }
        });
        /* host */
        editHost = customView.findViewById(R.id.edithost);
        // setText runs before the watcher is attached, so it does not fire the watcher while
        // buttonOk is still unassigned.
        editHost.setText(host);
        editHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0)
                    host = "";
                else
                    host = s.toString().trim();

                // Host and user edits re-evaluate whether OK can be pressed; title and password
                // edits do not affect it.
                buttonOk.setEnabled(getStorageReady());
                setColorForView(buttonOk);
            }
        });

        buttonOk = customView.findViewById(R.id.buttonOk);
        buttonOk.setTag(null);
        buttonOk.setEnabled(getStorageReady());
        setColorForView(buttonOk);
        buttonOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyBoard(editHost);
                        // Builds "user:password". With both fields empty this is ":", which
                        // getUser and getPass later split back into two empty strings.
                        String creds = "";
                        if (user != null)
                            creds += user;
                        if (pass != null)
                            creds += ":" + pass;
                        // On success the dialog closes and the network-storage open command is
                        // issued. On failure the dialog stays open with the entered values.
                        if (realAddStorage(title, host, creds, storageType, useHTTP1, opdsId)) {
                            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_storage_editstorage_ok);
                            close();
                            mainApp.commands.commandSystem(finit.ECOMMANDS.command_open_networkstorage);
                        } else
                            mainApp.customDevice.showToast(mainApp.mainActivity, R.string.dialog_storage_editstorage_error);
                    }
                }
        );

        APIWrap.setTooltipTextForButton(buttonOk, R.string.tooltip_ok);
        /* user */
        editUser = customView.findViewById(R.id.edituser);
        editUser.setText(user);
        editUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0)
                    user = "";
                else
                    user = s.toString().trim();

                buttonOk.setEnabled(getStorageReady());
                setColorForView(buttonOk);
            }
        });

        editPassword = customView.findViewById(R.id.editpassword);
        editPassword.setText(pass);
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0)
                    pass = "";
                else
                    pass = s.toString().trim();
            }
        });

        checkHTTP1 = customView.findViewById(R.id.switch1);
        checkHTTP1.setChecked(useHTTP1);
        checkHTTP1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                useHTTP1 = b;
            }
        });
        // The HTTP/1 switch can only be changed while the first protocol entry is chosen, but its
        // value is saved for every type.
        checkHTTP1.setEnabled(storageType == 0);

        String [] listString = new String[]{
                getString(R.string.setting_common_sync_webdav),
                getString(R.string.setting_common_sync_ftp),
                getString(R.string.setting_common_sync_sftp)
            };

        storageTypeAdapter = new ListArrayAdapter(getContext(), R.layout.spinner_item, listString, menuTextColor);

        storageTypeSpinner = customView.findViewById(R.id.spinnerType);

        if (spinnerTouch1 != null) {
            storageTypeSpinner.setOnTouchListener(spinnerTouch1);
        }

        storageTypeAdapter.setDropDownViewResource(R.layout.spinner_item);

        APIWrap.setPopupBackgroundDrawableForSpinner(storageTypeSpinner, mainApp.prefs.getRadiusDrawable(false));

        ViewCompat.setBackgroundTintList(storageTypeSpinner, ColorStateList.valueOf(menuTextColor));

        storageTypeAdapter.notifyDataSetChanged();
        storageTypeSpinner.setAdapter(storageTypeAdapter);

        // An out-of-range stored type, such as -1 from a stored 0, falls back to the first spinner
        // entry.
        storageTypeSpinner.setSelection(storageType < 0 || storageType >= storageTypeAdapter.getCount() ? 0 : storageType);
        storageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                storageType = i;
                // Changing the protocol applies the same enable rule to the HTTP/1 switch again
                // and refreshes its colouring.
                checkHTTP1.setEnabled(i == 0);
                setColorForView(checkHTTP1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        passLabel = customView.findViewById(R.id.labelpassword);
        passLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts quick taps on the password label. A pause of a second or more resets the
                // count to 0, and any other tap adds one. The very first tap always counts,
                // because passLabelTime starts at 0.
                long d = System.currentTimeMillis();
                if (d - passLabelTime >= 1000 && passLabelTime != 0) {
                    passLabelCount = 0;
                } else {
                    passLabelCount++;
                }
                passLabelTime = d;
                // Once the count reaches 5, for example on the fifth tap of a first run spaced 300
                // ms apart, the password field's transformation and input type are replaced. Every
                // further quick tap applies them again.
                if (passLabelCount >= 5) {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        groupView = customView.findViewById(R.id.borderlayout);
        setColorForViewGroup(groupView);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE1_NAME, title);
        outState.putString(SAVE1_HOST, host);
        outState.putString(SAVE1_USER, user);
        outState.putString(SAVE1_PASSWORD, pass);
        outState.putInt(SAVE1_TYPE, storageType);
        outState.putBoolean(SAVE1_HTTP1, useHTTP1);
        outState.putLong(SAVE1_OPDS_ID, opdsId);
    }

    /**
     * Must be called before the dialog is created; onCreateDialog reads this id only when there is
     * no saved state.
     */
    public void setEditItem(long opdsid) {
        this.opdsId = opdsid;
    }

    /**
     * Tap counter and time of the last tap on the password label, used only by its click listener.
     */
    private int passLabelCount = 0;
    private long passLabelTime = 0;

    /**
     * Saves the entry without touching any dialog state. A null host fails with false, a blank
     * title is replaced by the host, and the zero-based type is stored plus one. With opdsId -1 a
     * new record is added, otherwise that record is updated, and the result is whatever baseEngine
     * reports.
     */
    public static boolean realAddStorage(String title, String host, String creds, int storageType, boolean useHTTP1, long opdsId) {
        if (host != null) {
            if (title == null || title.trim().length() < 1) {
                title = host;
            }
            if (opdsId == -1)
                return mainApp.baseEngine.addNetworkStorage(title, host, creds, storageType + 1, useHTTP1);
            else
                return mainApp.baseEngine.updateNetworkStorage(opdsId, title, host, creds, storageType + 1, useHTTP1);
        } else {
            return false;
        }
    }

    @Override
    public String getTagDialog() {
        return "addstorage";
    }
}
