/*
 * Builds intents that hand local files to other apps. Each file helper turns the path into a
 * content URI through FileProvider, using the authority from the app_autority string resource. It
 * attaches the URI as EXTRA_STREAM and grants read access to the receiver; the view and send
 * helpers also set it as the intent data. setIntentPropertiesEmail fills an intent the caller
 * passes in, and the others return a new one. fromHtml wraps the API 24 HTML parser.
 */
package com.obrovex.utils;

import android.app.Activity;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

public class APIWrap24 {

    @RequiresApi(api = 24)
    public static Spanned fromHtml(@NonNull java.lang.String source) {
    	// Legacy mode separates block elements with blank lines, as the single-argument fromHtml
    	// did before API 24.
    	return android.text.Html.fromHtml(source, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    public static void setIntentPropertiesEmail(final Activity activity, final String file, android.content.Intent intent) {
        java.io.File fileLocation = new java.io.File(file);
        android.net.Uri path = FileProvider.
                getUriForFile(activity, mainApp.resources.getString(R.string.app_autority), fileLocation);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, path);
        intent.setType("message/rfc822");
        // setFlags replaces any flags the caller already set on the intent with the read grant.
        intent.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

	public static android.content.Intent getOpenFileIntentView(final Activity activity, final String file, String mime) {

        android.content.Intent theIntent = new android.content.Intent();
        theIntent.setAction(android.content.Intent.ACTION_VIEW);
        java.io.File fileLocation = new java.io.File(file);
        android.net.Uri path = FileProvider.
                getUriForFile(activity, mainApp.resources.getString(R.string.app_autority), fileLocation);
        theIntent.setDataAndType(path, (mime == null? "*/*" :mime));
        theIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
        theIntent.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return theIntent;
	}

	public static android.content.Intent getOpenFileIntentSend(final Activity activity, final String file, String mime) {

        android.content.Intent theIntent = new android.content.Intent();
        theIntent.setAction(android.content.Intent.ACTION_SEND);
        java.io.File fileLocation = new java.io.File(file);
        android.net.Uri path = FileProvider.
                getUriForFile(activity, mainApp.resources.getString(R.string.app_autority), fileLocation);
        // Same URI, mime fallback and read grant as getOpenFileIntentView; only the action
        // differs.
        theIntent.setDataAndType(path, (mime == null? "*/*" :mime));
        theIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
        theIntent.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return theIntent;
    }

    public static android.content.Intent getOpenImageIntentSend(final Activity activity, final String file) {
        android.content.Intent theIntent = new android.content.Intent();
        theIntent.setAction(android.content.Intent.ACTION_SEND);
        java.io.File fileLocation = new java.io.File(file);
        android.net.Uri path = FileProvider.
                getUriForFile(activity, mainApp.resources.getString(R.string.app_autority), fileLocation);
        theIntent.setDataAndType(path, "image/*");
        theIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
        theIntent.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return theIntent;
    }

    public static android.content.Intent getOpenImageIntentView(final Activity activity, final String file) {
        android.content.Intent theIntent = new android.content.Intent();
        theIntent.setAction(android.content.Intent.ACTION_VIEW);
        java.io.File fileLocation = new java.io.File(file);
        android.net.Uri path = FileProvider.
                getUriForFile(activity, mainApp.resources.getString(R.string.app_autority), fileLocation);
        theIntent.setDataAndType(path, "image/*");
        theIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
        theIntent.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return theIntent;
    }

}
