/*
 * Base class for the editor tabs. createInstance maps each SETTINGS_TYPE to a concrete editor. The
 * first time a tab becomes visible, its deferred layout is inflated and init(true) runs. The
 * owning dialog then calls isEmpty() and save() on every tab. Subclasses keep the text as read in
 * ssrc and the edited text in sdst. Their two flags tell the dialog what follow-up a successful
 * save needs.
 */
package com.obrovex.viscomp.dialogs.iniandcss;

import android.view.ViewStub;
import android.widget.EditText;

import com.obrovex.viscomp.dialogs.BaseOneFragment;

public abstract class EditOneFragment extends BaseOneFragment {
    protected String ssrc;
    protected String sdst;

    protected EditText edit;

    public boolean needRestart = false;
    public boolean needReload = false;

    /**
     * Returns null for a type with no case, though every current enum value has one.
     */
    public static EditOneFragment createInstance(SETTINGS_TYPE type) {
        EditOneFragment result;

        switch (type) {
            case ini:       result = new EditOneFragmentIni();  break;
            case def:       result = new EditOneFragmentCSSDef();  break;
            case fb2:       result = new EditOneFragmentCSSFB2();  break;
            case fb3:       result = new EditOneFragmentCSSFB3();  break;
            case epub:      result = new EditOneFragmentCSSEPUB();  break;
            case html:      result = new EditOneFragmentCSSHTML();  break;
            case mobi:      result = new EditOneFragmentCSSMOBI();  break;
            case pattern:   result = new EditOneFragmentPattern();  break;

            default:    result = null;
            break;
        }

        return result;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // inflaterView must be assigned before init(true), because init looks up the editor view
        // inside it.
        if (isVisibleToUser && mViewStub != null && !mHasInflated) {
            inflaterView = mViewStub.inflate();

            afterViewStubInflated(inflaterView);
            init(true);
            setColorForView(inflaterView);
        }
    }

    abstract boolean isEmpty();
    abstract EDIT_SETTINGS_RESULT save();
    public enum SETTINGS_TYPE {
        ini, def, fb2, fb3, epub, mobi, html, pattern
    }

    public enum EDIT_SETTINGS_RESULT {
        no, yes, error
    }
}
