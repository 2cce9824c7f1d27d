package com.obrovex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.obrovex.mainApp;
import com.vallezo.neverland.alreaderpro.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(25)
public class APIWrap25 {

    /**
     * Replaces the launcher's dynamic shortcuts with the recent books that TBase.getLastRecentList
     * gives (the open book is not among them), ranked from the latest read down. Each opens the
     * book in the calling activity through an alreaderext link, like a pinned book shortcut, and
     * is labelled with the book title, or the file name when there is no title. An empty recent
     * list removes the old shortcuts.
     */
    public static void addRecentShortCut1(Activity activity) {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        if (manager == null) return;

        ArrayList<DinamicShortcutInfo> recent = mainApp.baseEngine.getLastRecentList();
        List<ShortcutInfo> shortcuts = new ArrayList<>();

        for (DinamicShortcutInfo item : recent) {
            if (item.fileName == null) continue;

            Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(finit.CHORTCUT_SCHEME + ":/" + item.fileName));

            String label = item.title;
            if (label == null || label.length() == 0)
                label = item.fileName.substring(item.fileName.lastIndexOf('/') + 1);

            shortcuts.add(new ShortcutInfo.Builder(activity, "recent" + item.id)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithResource(activity, R.drawable.shortcutbook))
                    .setIntent(intent)
                    .setRank(shortcuts.size())
                    .build());
        }

        manager.setDynamicShortcuts(shortcuts);
    }
}
