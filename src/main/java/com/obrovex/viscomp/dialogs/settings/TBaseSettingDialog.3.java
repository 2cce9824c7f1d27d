package com.obrovex.viscomp.dialogs.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import androidx.core.view.ViewCompat;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.forpublic.ListValuesProvider;
import com.obrovex.mainApp;
import com.obrovex.prefs.TBookCSS;
import com.obrovex.prefs.TPref;
import com.obrovex.utils.APIWrap;
import com.obrovex.utils.TCustomDevice;
import com.obrovex.utils.finit;
import com.obrovex.viscomp.TTapCommand;
import com.obrovex.viscomp.dialogs.TBaseDialog;
import com.vallezo.neverland.alreaderpro.R;

/**
 * Base for settings dialogs that bind spinners to preference values.
 */
public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Fills the spinner with a label and value list chosen by typeList, applies the stored value
     * as the selection, and installs a listener that writes each new selection into the matching
     * preference. Depending on the setting, the listener then triggers a redraw, profile rebuild,
     * reload or restart.
     */
    void initSpinnerForListAdapter(Spinner spinner, OPTIONS_TYPE typeList, BaseAdapter bAdapter) {
        ListArrayAdapter adapter = null;
        AdapterView.OnItemSelectedListener listener;

        Context context = getContext();

        log("CONTEXT " + context.toString(), true);

        // The case labels are positions of OPTIONS_TYPE constants in their declaration order, not
        // stored preference values. Inserting, removing or reordering a constant shifts every
        // number here and in the listener's switch, so both switches have to be renumbered
        // together.
        switch (typeList.ordinal()) {
            case 0:
            case 1:
            case 2:
                // Ordinals 0 to 2 use the profile adapter with one shared pair of profile arrays.
                // The listener stores them in profile_save1, profile_load1 and profile_clear1.
                adapter = new ListArrayActionProfileAdapter(context, R.layout.spinner_profile_item, mainApp.resources.getStringArray(R.array.settings_profile_numberstr), mainApp.resources.getIntArray(R.array.settings_profile_numberint));
                break;
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
            case 326:
            case 327:
            case 328:
            case 329:
                // Each style property has one ordinal per style slot. The range here must match
                // the corresponding group in the listener switch.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Font.getStringArray(), TBookCSS.Style_Font.getIntArray());
                break;
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
            case 339:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Size.getStringArray(), TBookCSS.Style_Size.getIntArray());
                break;
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 346:
            case 347:
            case 348:
            case 349:
            case 350:
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
                // Ordinals 340 to 357 cover two properties that share Style_Just: just (340 to
                // 348) and justlast (349 to 357).
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Just.getStringArray(), TBookCSS.Style_Just.getIntArray());
                break;
            case 445:
            case 446:
            case 447:
            case 448:
            case 449:
            case 450:
            case 451:
            case 452:
            case 453:
            case 454:
            case 455:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Indent.getStringArray(), TBookCSS.Style_Indent.getIntArray());
                break;
            // Ordinals 358 to 406 cover five on/off properties, all sharing the Style_OnOff list.
            // The listener stores them as bold, italic, razr, shadow and hyph, in blocks of ten,
            // ten, nine, ten and ten.
            case 358: case 359: case 360: case 361: case 362: case 363: case 364: case 365: case 366: case 367:
            case 368: case 369: case 370: case 371: case 372: case 373: case 374: case 375: case 376: case 377:
            case 378: case 379: case 380: case 381: case 382: case 383: case 384: case 385: case 386:
            case 387: case 388: case 389: case 390: case 391: case 392: case 393: case 394: case 395: case 396:
            case 397: case 398: case 399: case 400: case 401: case 402: case 403: case 404: case 405: case 406:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_OnOff.getStringArray(), TBookCSS.Style_OnOff.getIntArray());
                break;
            case 458:
            case 459:
            case 460:
            case 461:
            case 462:
            case 463:
            case 464:
            case 465:
            case 466:
            case 467:
            case 468:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_Color.getStringArray(), TBookCSS.Style_Color.getIntArray());
                break;
            case 425: case 426: case 427: case 428: case 429: case 430: case 431: case 432: case 433: case 434:
            case 435: case 436: case 437: case 438: case 439: case 440: case 441: case 442: case 443: case 444:
                // Ordinals 425 to 444 cover two properties: left (425 to 434) and right (435 to
                // 444).
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_MarginH.getStringArray(), TBookCSS.Style_MarginH.getIntArray());
                break;
            case 407: case 408: case 409: case 410: case 411: case 412: case 413: case 414: case 415:
            case 416: case 417: case 418: case 419: case 420: case 421: case 422: case 423: case 424:
                // Ordinals 407 to 424 cover two properties: top (407 to 415) and bottom (416 to
                // 424).
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TBookCSS.Style_MarginV.getStringArray(), TBookCSS.Style_MarginV.getIntArray());
                break;
            case 228:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_interface_statusinfo_str), mainApp.resources.getIntArray(R.array.settings_interface_statusinfo_int));
                break;
            // 228 and 229 share the status-info list. The listener stores them in infoStatus and
            // infoHeader.
            case 229:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_interface_statusinfo_str), mainApp.resources.getIntArray(R.array.settings_interface_statusinfo_int));
                break;
            case 230:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_color_usestatusback_str), mainApp.resources.getIntArray(R.array.settings_color_usestatusback_int));
                break;
            case 233:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_longtapstr), mainApp.resources.getIntArray(R.array.settings_controls_longtapint));
                break;
            case 232:
                // devAll0 devices get the plain vertical-swipe arrays, and every other device type
                // gets the e-ink arrays, for both labels and values.
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devAll0) {
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_verticalswipestr), mainApp.resources.getIntArray(R.array.settings_controls_verticalswipeint));
                } else {
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_verticalswipestr_eink), mainApp.resources.getIntArray(R.array.settings_controls_verticalswipeint_eink));
                }
                break;
            case 231:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_doubletapsstr), mainApp.resources.getIntArray(R.array.settings_controls_doubletapsint));
                break;
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
                // The ten quick panel slots use TTapCommand's icon names and values. The tap,
                // swipe and key bindings at ordinals 274 to 300 and 470 to 471 use the plain
                // command list instead.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TTapCommand.getArrIconNames(), TTapCommand.getArrIconValues());
                break;

            case 219:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_notesonpagestr), mainApp.resources.getIntArray(R.array.settings_pages_notesonpageint));
                break;
            case 221:
            // 221 to 223 share one list. The listener stores them in useHeader, useStatus and
            // useProgress.
            case 222:
            case 223:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_useheaderstr), mainApp.resources.getIntArray(R.array.settings_pages_useheaderint));
                break;
            case 224:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_progresswidthstr), mainApp.resources.getIntArray(R.array.settings_pages_progresswidthint));
                break;
            case 218:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_columncountstr), mainApp.resources.getIntArray(R.array.settings_pages_columncountint));
                break;
            case 227:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.setting_pages_firstletterstr), mainApp.resources.getIntArray(R.array.setting_pages_firstletterint));
                break;
            case 220:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_pagesizestr), mainApp.resources.getIntArray(R.array.settings_pages_pagesizeint));
                break;
            case 226:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_skincalestr), mainApp.resources.getIntArray(R.array.settings_pages_skincaleint));
                break;
            case 217:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.setting_fonts_spacewidthstr), mainApp.resources.getIntArray(R.array.setting_fonts_spacewidthint));
                break;
            case 225:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_pages_imagescalestr), mainApp.resources.getIntArray(R.array.settings_pages_imagescaleint));
                break;
            case 252:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_gammavaluestr), mainApp.resources.getIntArray(R.array.settings_common_gammavalueint));
                break;
            case 253:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_gammamodestr), mainApp.resources.getIntArray(R.array.settings_common_gammamodeint));
                break;
            case 256:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_animation_alwaysstr), mainApp.resources.getIntArray(R.array.settings_common_animation_alwaysint));
                break;
            case 257:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_animation_typestr), mainApp.resources.getIntArray(R.array.settings_common_animation_typeint));
                break;
            case 251:
                // Onyx devices get their own refresh-rate arrays. The same check picks both the
                // labels and the values, so the two always come from one variant.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item,
                        (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))?mainApp.resources.getStringArray(R.array.settings_common_eink_refreshratestr):mainApp.resources.getStringArray(R.array.settings_common_onyxeink_refreshratestr),
                        (!mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.onyx))?mainApp.resources.getIntArray(R.array.settings_common_eink_refreshrateint):mainApp.resources.getIntArray(R.array.settings_common_onyxeink_refreshrateint)
                );
                break;
            case 258:
                // Only standart devices get the non-e-ink autoscroll arrays. All others get the
                // e-ink variant for both labels and values.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item,
                        (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))?mainApp.resources.getStringArray(R.array.settings_common_autoscroll_typestr):mainApp.resources.getStringArray(R.array.settings_common_autoscroll_typeeinkstr),
                        (mainApp.customDevice.isDevice(TCustomDevice.IS_DEVICE.standart))?mainApp.resources.getIntArray(R.array.settings_common_autoscroll_typeint):mainApp.resources.getIntArray(R.array.settings_common_autoscroll_typeeinkint)
                );
                break;
            case 245:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_backlightkeep_str), mainApp.resources.getIntArray(R.array.settings_common_backlightkeep_int));
                break;
            case 246:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_backlighthardwaremin_str), mainApp.resources.getIntArray(R.array.settings_common_backlighthardwaremin_int));
                break;
            case 247:
                // Devices without supportOrientation get the Onyx rotation arrays.
                if (mainApp.customDevice.supportOrientation)
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_rotatestr), mainApp.resources.getIntArray(R.array.settings_common_rotateint));
                else
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_rotateonyxstr), mainApp.resources.getIntArray(R.array.settings_common_rotateonyxint));
                break;
            case 250:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_fontscalestr), mainApp.resources.getIntArray(R.array.settings_common_fontscaleint));
                break;
            case 248:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_hyphenationstr), mainApp.resources.getIntArray(R.array.settings_common_hyphenationint));
                break;
            case 249:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_langstr), mainApp.resources.getIntArray(R.array.settings_common_langint));
                break;
            case 259:
                String[] strdata;
                int[] intdata;
                // P is API 28 and LOLLIPOP is API 21. Each level has its own theme labels and
                // values, and the newest matching branch wins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    strdata = mainApp.resources.getStringArray(R.array.settings_interface_theme28_str);
                    intdata = mainApp.resources.getIntArray(R.array.settings_interface_theme28_int);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    strdata = mainApp.resources.getStringArray(R.array.settings_interface_theme21_str);
                    intdata = mainApp.resources.getIntArray(R.array.settings_interface_theme21_int);
                } else {
                    strdata = mainApp.resources.getStringArray(R.array.settings_interface_theme_str);
                    intdata = mainApp.resources.getIntArray(R.array.settings_interface_theme_int);
                }

                adapter = new ListArrayAdapter(context, R.layout.spinner_item, strdata, intdata);
                break;
            case 260:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_interface_themebutton_str), mainApp.resources.getIntArray(R.array.settings_interface_themebutton_int));
                break;
            case 301:
                // The three Onyx device types share the Onyx back-action arrays.
                if (mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxColor || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxMono || mainApp.customDevice.deviceType == finit.DEVICE_TYPE.devOnyxOld)
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_backstr_onyx), mainApp.resources.getIntArray(R.array.settings_manage_backint_onyx));
                else
                    adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_backstr), mainApp.resources.getIntArray(R.array.settings_manage_backint));
                break;
            case 302:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_books_dialogstr), mainApp.resources.getIntArray(R.array.settings_books_dialogint));
                break;
            case 303:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, ListValuesProvider.getCodePageNames(), ListValuesProvider.getCodePageValues());
                break;
            case 254:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_dictionarystr), mainApp.resources.getIntArray(R.array.settings_common_dictionaryint));
                break;
            case 255: {
                String[] dictNames = mainApp.resources.getStringArray(R.array.settings_common_dictionarystr);
                int[] dictValues = mainApp.resources.getIntArray(R.array.settings_common_dictionaryint);
                String[] phraseNames = new String[dictNames.length + 1];
                // The phrase list is the dictionary list shifted by one, with -1 in front.
                // Example: with three dictionaries the spinner has four entries, and position 2
                // stores dictValues[1].
                int[] phraseValues = new int[dictNames.length + 1];
                // first entry: use the same dictionary as for single words
                phraseNames[0] = mainApp.resources.getString(R.string.setting_common_translator_some_as_dictionary);
                phraseValues[0] = -1;
                for (int k = 0; k < dictNames.length; k++) {
                    phraseNames[k + 1] = dictNames[k];
                    phraseValues[k + 1] = dictValues[k];
                }
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, phraseNames, phraseValues);
                break;
            }
            case 239:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_librarypath_str), mainApp.resources.getIntArray(R.array.settings_common_librarypath_int));
                break;
            case 240:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_libraryfirstletter_str), mainApp.resources.getIntArray(R.array.settings_common_libraryfirstletter_int));
                break;
            case 241:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.prefs.getFavorArray(false), new int[] {0,1,2,3,4,5,6} );
                break;
            case 242:
                // The labels are the values written out, so position and value always match.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, new String[] {"25","50","100","250","500","1000","4000" }, new int[] {25, 50, 100, 250, 500, 1000, 4000} );
                break;
            case 269:
                // API 21 and newer use the "21" arrays, and older versions the "17" arrays, for
                // both labels and values.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmode_str21:R.array.settings_common_syncmode_str17), mainApp.resources.getIntArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmode_int21:R.array.settings_common_syncmode_int17));
                break;
            case 270:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmanualmode_str21:R.array.settings_common_syncmanualmode_str17), mainApp.resources.getIntArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.array.settings_common_syncmanualmode_int21:R.array.settings_common_syncmanualmode_int17));
                break;
            case 271:
            case 272:
            case 273:
                // 271 to 273 share one list. The listener stores them in syncUploadBook,
                // syncBackup and syncBookmark.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_syncstorage_str21), mainApp.resources.getIntArray(R.array.settings_common_syncstorage_int21));
                break;
            case 234:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttstimer_str), mainApp.resources.getIntArray(R.array.settings_common_ttstimer_int));
                break;
            case 235:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttsalarm_str), mainApp.resources.getIntArray(R.array.settings_common_ttsalarm_int));
                break;
            case 236:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttspause_str), mainApp.resources.getIntArray(R.array.settings_common_ttspause_int));
                break;
            case 237:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttsselectedtext_str), mainApp.resources.getIntArray(R.array.settings_common_ttsselectedtext_int));
                break;
            case 238:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_common_ttsreadnotes_str), mainApp.resources.getIntArray(R.array.settings_common_ttsreadnotes_int));
                break;
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
                // The fixed values 0 to 5 serve all five TTS swipe settings, ordinals 314 to 318.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_manage_tts_swipes), new int[] {0,1,2,3,4,5} );
                break;
            case 268:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_opendialogs_taps_str), mainApp.resources.getIntArray(R.array.settings_opendialogs_taps_int));
                break;
            case 261:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            // 261 to 264 share the marker list, and 265 to 267 share the underline list.
            case 262:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 263:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 264:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_typesstr), mainApp.resources.getIntArray(R.array.marker_typesint));
                break;
            case 265:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_underlinestr), mainApp.resources.getIntArray(R.array.marker_underlineint));
                break;
            case 266:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_underlinestr), mainApp.resources.getIntArray(R.array.marker_underlineint));
                break;
            case 267:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.marker_underlinestr), mainApp.resources.getIntArray(R.array.marker_underlineint));
                break;
            case 456:
                // Left and right side backlight use different labels but one value array.
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_naturalbacklightleftstr_onyx), mainApp.resources.getIntArray(R.array.settings_naturalbacklightint_onyx));
                break;
            case 457:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_naturalbacklightrightstr_onyx), mainApp.resources.getIntArray(R.array.settings_naturalbacklightint_onyx));
                break;
            case 469:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, mainApp.resources.getStringArray(R.array.settings_clock_colorstr), mainApp.resources.getIntArray(R.array.settings_clock_colorint));
                break;
            case 274:
            case 275:
            case 276:
            case 277:
            case 278:
            case 279:
            case 280:
            case 281:
            case 282:
            case 283:
            case 284:
            case 285:
            case 286:
            case 287:
            case 288:
            case 289:
            case 290:
            case 291:
            case 292:
            case 293:
            case 294:
            case 295:
            case 470:
            case 471:
            case 296:
            case 297:
            case 298:
            case 299:
            case 300:
                adapter = new ListArrayAdapter(context, R.layout.spinner_item, TTapCommand.getArrNames(), TTapCommand.getArrValues());
                break;
        }

        // adapter is set only for the list types handled above. Any other OPTIONS_TYPE leaves it
        // null, and this line then throws a NullPointerException. A new list type therefore needs
        // a case above, and a case in the listener if its value is to be stored.
        adapter.typeList = typeList;
        // The drop-down rows use the same layout as the closed spinner.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter.notifyDataSetChanged();
        spinner.setAdapter(adapter);

        // Converts 6 dp to pixels, truncated to an int. Example: density 2.0 gives j = 12, so the
        // popup background is inset 12 px on the left, top and right and 36 px at the bottom.
        // Density 1.33 gives 7.98, which truncates to 7.
        int j = (int)(6 * mainApp.displayDensity);
        APIWrap.setPopupBackgroundDrawableForSpinner(spinner, new InsetDrawable(mainApp.prefs.getRadiusDrawable(false), j, j, j, 3 * j));

        // Sets the initial selection from the stored value. This runs before the listener below is
        // attached.
        setInitListSpinnerValue(spinner);

        // Tints the spinner background with the dialog's menu text color.
        ViewCompat.setBackgroundTintList(spinner, ColorStateList.valueOf(menuTextColor));

        listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // When the callback arrives without an item view, it returns before anything is
                // stored, so neither selNum nor any preference changes.
                if (view == null) {
                    return;
                }

                ((ListArrayAdapter)adapterView.getAdapter()).selNum = position;
                int value = ((ListArrayAdapter)adapterView.getAdapter()).getValueByPosition(position);
                // The listener uses the same ordinal numbering as the adapter switch. A list type
                // handled there but not here shows its choices but never stores a selection.
                int type = ((ListArrayAdapter)adapterView.getAdapter()).typeList.ordinal();
                int pos;

                switch (type) {
                    case 302:
                        if (mainApp.prefs.bookCSS.prepareDialog != value) {
                            mainApp.prefs.bookCSS.prepareDialog = value;
                            // resultAfterClose holds a single result. Whichever selection sets it
                            // last wins, so a later reloadcss replaces an earlier reloadbook, and
                            // the other way round.
                            resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;
                    case 303:
                        // The comparison reads cpRead, but the choice is written to cpNeed.
                        // Picking the value equal to cpRead leaves cpNeed as it was and requests
                        // no reload.
                        if (mainApp.book.bookInfo.cpRead != value) {
                            mainApp.book.bookInfo.cpNeed = value;
                            resultAfterClose = SETTINGS_RESULT.reloadbook;
                        }
                        break;

                    case 304:
                        // Ordinals 304 to 313 write quickPanel1[0] to [9] in order. The tap arrays
                        // below map just as linearly, unlike the style groups.
                        if (mainApp.prefs.taps.quickPanel1[0] != value)
                            mainApp.prefs.taps.quickPanel1[0] = value;
                        break;
                    case 305:
                        if (mainApp.prefs.taps.quickPanel1[1] != value)
                            mainApp.prefs.taps.quickPanel1[1] = value;
                        break;

                    case 228:
                        // Compared by ordinal and rebuilt with fromInt, so the status-info list
                        // values must be ESTATUSINFO ordinals. The same applies to infoHeader
                        // below.
                        if (mainApp.prefs.options.infoStatus.ordinal() != value) {
                            mainApp.prefs.options.infoStatus = finit.ESTATUSINFO.fromInt(value);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 229:
                        if (mainApp.prefs.options.infoHeader.ordinal() != value) {
                            mainApp.prefs.options.infoHeader = finit.ESTATUSINFO.fromInt(value);
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 220:
                        if (mainApp.prefs.options.pageSize != value) {
                            mainApp.prefs.options.pageSize = value;
                            mainApp.book.updateOptionsParameters();
                        }
                        break;

                    case 224:
                        // The width lives in bits 16 and 17 of progressLineParam. Example:
                        // 0x00030005 reads back as 3.
                        pos = (mainApp.prefs.options.progressLineParam & (3 << 16)) >> 16;
                        if (pos != value) {
                            // Bits 16 and 17 are cleared before the new value is OR-ed in.
                            // Example: 0x00030005 with value 1 becomes 0x00000005 and then
                            // 0x00010005. The value must fit in two bits. A value of 4 or more
                            // sets bit 18 or higher, which the read above ignores.
                            mainApp.prefs.options.progressLineParam = mainApp.prefs.options.progressLineParam & (~(3 << 16));
                            mainApp.prefs.options.progressLineParam = (mainApp.prefs.options.progressLineParam | (value << 16));
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 223:
                        if (mainApp.prefs.options.useProgress != value) {
                            mainApp.prefs.options.useProgress = value;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 222:
                        if (mainApp.prefs.options.useStatus != value) {
                            mainApp.prefs.options.useStatus = value;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 221:
                        if (mainApp.prefs.options.useHeader != value) {
                            mainApp.prefs.options.useHeader = value;
                            mainApp.mainActivity.visibleStatusHeader();
                            mainApp.customDevice.repaintStatus();
                        }
                        break;
                    case 246:
                        // Stored without comparing to the old value and without any redraw or
                        // reload. The same goes for the other plain assignments in this switch.
                        mainApp.prefs.screen.backlightHardwareMin = value;
                        break;
                    case 219:
                        if (mainApp.prefs.options.getNotesOnPageOptions() != value) {
                            mainApp.prefs.options.setNotesOnPageOptions(value);
                            mainApp.book.setNewProfile();
                            mainApp.book.updateOptionsParameters();
                        }
                        break;
                    case 230:
                        if (mainApp.prefs.getUseStatusBackColor0() != value) {
                            mainApp.prefs.setUseStatusBackColor1(value);
                            mainApp.customDevice.repaintStatus();
                        }
                        // falls through: the value is stored as the backlight keep mode as well
                    case 245:
                        mainApp.prefs.screen.keepBacklight = value;
                        break;
                    case 251:
                        mainApp.prefs.screen.refreshRate = value;
                        break;
                    case 256:
                        mainApp.prefs.animation.always = value;
                        break;
                    case 247:
                        // A change of rotation resets rotate_prev1 to -1. Re-picking the current
                        // value leaves it as it was.
                        if (mainApp.prefs.options.rotate_current1 != value) {
                            mainApp.prefs.options.rotate_current1 = value;
                            mainApp.prefs.options.rotate_prev1 = -1;
                        }
                        break;
                    case 257:
                        // Only the low three bits of animation.type hold the chosen type, and the
                        // higher bits are kept. Example: type 0x1A with value 3 gives 0x18 | 3 =
                        // 0x1B. A value above 7 would spill into the kept bits.
                        mainApp.prefs.animation.type = (mainApp.prefs.animation.type & (~7)) | value;
                        break;
                    case 258:
                        mainApp.prefs.options.autoscrollMode = value;
                        break;
                    case 301:
                        if (mainApp.prefs.options.backAction1 != value)
                            mainApp.prefs.options.backAction1 = value;
                        break;
                    case 252:
                        if (mainApp.prefs.options.gammaValue != value) {
                            mainApp.prefs.options.gammaValue = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 253:
                        if (mainApp.prefs.options.gammaMode1 != value) {
                            mainApp.prefs.options.gammaMode1 = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 217:
                        if (mainApp.prefs.getActiveProfileFont1().font_space_width != value) {
                            mainApp.prefs.getActiveProfileFont1().font_space_width = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 225:
                        if (mainApp.prefs.options.imageScale != value) {
                            mainApp.prefs.options.imageScale = value;
                            mainApp.book.updateOptionsParameters();
                        }
                        break;
                    case 0:
                        if (mainApp.prefs.tempProfile.profile_save1 != value) {
                            mainApp.prefs.tempProfile.profile_save1 = value;
                            // bAdapter comes from the caller and is refreshed by ordinals 0 to 2,
                            // 233, 239 and 259. It must be non-null whenever typeList is one of
                            // those, or the refresh throws.
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        if (mainApp.prefs.tempProfile.profile_load1 != value) {
                            mainApp.prefs.tempProfile.profile_load1 = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (mainApp.prefs.tempProfile.profile_clear1 != value) {
                            mainApp.prefs.tempProfile.profile_clear1 = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 232:
                        if (mainApp.prefs.taps.verticalSwipe != value) {
                            // Only a switch into or out of mode 2 rebuilds the profile through
                            // setNewProfile. Changes between other modes just store the value.
                            if (value == 2 || mainApp.prefs.taps.verticalSwipe == 2) {
                                mainApp.prefs.taps.verticalSwipe = value;
                                mainApp.book.setNewProfile();
                            } else
                                mainApp.prefs.taps.verticalSwipe = value;
                        }
                        break;
                    case 231:
                        mainApp.prefs.options.useDoubleTap = value;
                        break;
                    case 233:
                        if (mainApp.prefs.options.longTapMode != value) {
                            mainApp.prefs.options.longTapMode = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 261:
                        mainApp.prefs.intopt.bookmarkDefaultMarker = value;
                        break;
                    case 262:
                        mainApp.prefs.intopt.bookmarkQuickDefaultMarker = value;
                        break;
                    case 263:
                        mainApp.prefs.intopt.citeDefaultMarker = value;
                        break;
                    case 264:
                        mainApp.prefs.intopt.citeQuickDefaultMarker = value;
                        break;
                    case 265:
                        // underlineStyle packs three 8-bit fields: byte 0 is written here, byte 1
                        // by 266 and byte 2 by 267, and byte 3 is never touched. Example:
                        // 0x00030201 with value 5 in case 266 becomes 0x00030501. Values must stay
                        // within 0 to 255, or they overwrite the neighbouring field.
                        mainApp.prefs.profile.underlineStyle = (mainApp.prefs.profile.underlineStyle & (~255)) | (value << 0);
                        mainApp.book.updateServiceColors();
                        break;
                    case 266:
                        mainApp.prefs.profile.underlineStyle = (mainApp.prefs.profile.underlineStyle & (~(255 << 8))) | (value << 8);
                        mainApp.book.updateServiceColors();
                        break;
                    case 267:
                        mainApp.prefs.profile.underlineStyle = (mainApp.prefs.profile.underlineStyle & (~(255 << 16))) | (value << 16);
                        mainApp.book.updateServiceColors();
                        break;
                    case 268:
                        mainApp.prefs.options.openDialogsTap = value;
                        break;
                    case 269:
                        mainApp.prefs.intopt.syncAutoMode = value;
                        break;
                    case 272:
                        mainApp.prefs.intopt.syncBackup = value;
                        break;
                    case 273:
                        mainApp.prefs.intopt.syncBookmark = value;
                        break;
                    case 271:
                        mainApp.prefs.intopt.syncUploadBook = value;
                        break;
                    case 270:
                        mainApp.prefs.intopt.syncManualMode = value;
                        break;
                    case 239:
                        if (mainApp.prefs.options.libraryPath != value) {
                            mainApp.prefs.options.libraryPath = value;
                            bAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 240:
                        mainApp.prefs.options.libraryUseFirstLetter = value;
                        break;
                    case 234:
                        mainApp.prefs.options.ttsTimeOut = value;
                        break;
                    case 236:
                        mainApp.prefs.options.ttsPause = value;
                        break;
                    case 235:
                        mainApp.prefs.options.ttsAlarm = value;
                        break;
                    case 237:
                        mainApp.prefs.options.ttsSelectedAsStart1 = value;
                        break;
                    case 238:
                        mainApp.prefs.options.ttsReadNotes = value;
                        break;
                    case 259:
                        // The old value is compared by ordinal and the new one is built with
                        // fromInt, so the theme list values must be THEME_TYPE ordinals.
                        if (mainApp.prefs.intopt.useTheme2.ordinal() != value) {
                            mainApp.prefs.intopt.useTheme2 = TPref.THEME_TYPE.fromInt(value);
                            // Below LOLLIPOP, the currently active dialog is marked restartapp so
                            // the restart happens when that dialog closes. The active dialog need
                            // not be this one, and if none is active nothing is scheduled. From
                            // API 21 the activity is recreated at once.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;

                                // Only the theme setting also refreshes bAdapter, and only on the
                                // pre-LOLLIPOP path.
                                bAdapter.notifyDataSetChanged();
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;
                    case 260:
                        // Uses the same restart handling as the theme setting, but without
                        // refreshing bAdapter.
                        if (mainApp.prefs.intopt.buttonColorForSystemTheme != value) {
                            mainApp.prefs.intopt.buttonColorForSystemTheme = value;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;
                    case 242:
                        mainApp.prefs.options.libraryBookListPageLimit = value;
                        break;
                    case 241:
                        mainApp.prefs.options.opdsDownload2Favor = value;
                        break;
                    case 248:
                        // Compared by ordinal and rebuilt with fromInt, so the hyphenation list
                        // values must be TAL_HYPH_LANG ordinals.
                        if (mainApp.prefs.options.hyph_lang.ordinal() != value) {
                            mainApp.prefs.options.hyph_lang = EngBookMyType.TAL_HYPH_LANG.fromInt(value);
                            mainApp.book.updateHyphen();
                        }
                        break;
                    case 249:
                        // Uses the same restart handling as the theme setting.
                        if (mainApp.prefs.intopt.appLang != value) {
                            mainApp.prefs.intopt.appLang = value;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;
                    case 250:
                        // Uses the same restart handling as the theme setting.
                        if (mainApp.prefs.intopt.fontScale != value) {
                            mainApp.prefs.intopt.fontScale = value;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                TBaseDialog dlg = mainApp.getActiveDialog();
                                if (dlg != null)
                                    dlg.resultAfterClose = SETTINGS_RESULT.restartapp;
                            } else
                                mainApp.customDevice.recreateActivity();
                        }
                        break;

                    case 306:
                        if (mainApp.prefs.taps.quickPanel1[2] != value) mainApp.prefs.taps.quickPanel1[2] = value;
                        break;

                    case 307:
                        if (mainApp.prefs.taps.quickPanel1[3] != value) mainApp.prefs.taps.quickPanel1[3] = value;
                        break;

                    case 308:
                        if (mainApp.prefs.taps.quickPanel1[4] != value) mainApp.prefs.taps.quickPanel1[4] = value;
                        break;

                    case 309:
                        if (mainApp.prefs.taps.quickPanel1[5] != value) mainApp.prefs.taps.quickPanel1[5] = value;
                        break;

                    case 310:
                        if (mainApp.prefs.taps.quickPanel1[6] != value) mainApp.prefs.taps.quickPanel1[6] = value;
                        break;

                    case 311:
                        if (mainApp.prefs.taps.quickPanel1[7] != value) mainApp.prefs.taps.quickPanel1[7] = value;
                        break;

                    case 312:
                        if (mainApp.prefs.taps.quickPanel1[8] != value) mainApp.prefs.taps.quickPanel1[8] = value;
                        break;

                    case 313:
                        if (mainApp.prefs.taps.quickPanel1[9] != value) mainApp.prefs.taps.quickPanel1[9] = value;
                        break;

                    case 283:
                        // Ordinals 283 to 291 write longTaps[0] to [8].
                        if (mainApp.prefs.taps.longTaps[0] != value) mainApp.prefs.taps.longTaps[0] = value;
                        break;

                    case 284:
                        if (mainApp.prefs.taps.longTaps[1] != value) mainApp.prefs.taps.longTaps[1] = value;
                        break;

                    case 285:
                        if (mainApp.prefs.taps.longTaps[2] != value) mainApp.prefs.taps.longTaps[2] = value;
                        break;

                    case 286:
                        if (mainApp.prefs.taps.longTaps[3] != value) mainApp.prefs.taps.longTaps[3] = value;
                        break;

                    case 287:
                        if (mainApp.prefs.taps.longTaps[4] != value) mainApp.prefs.taps.longTaps[4] = value;
                        break;

                    case 288:
                        if (mainApp.prefs.taps.longTaps[5] != value) mainApp.prefs.taps.longTaps[5] = value;
                        break;

                    case 289:
                        if (mainApp.prefs.taps.longTaps[6] != value) mainApp.prefs.taps.longTaps[6] = value;
                        break;

                    case 290:
                        if (mainApp.prefs.taps.longTaps[7] != value) mainApp.prefs.taps.longTaps[7] = value;
                        break;

                    case 291:
                        if (mainApp.prefs.taps.longTaps[8] != value) mainApp.prefs.taps.longTaps[8] = value;
                        break;

                    case 274:
                        // Ordinals 274 to 282 write shortTaps[0] to [8].
                        if (mainApp.prefs.taps.shortTaps[0] != value) mainApp.prefs.taps.shortTaps[0] = value;
                        break;

                    case 275:
                        if (mainApp.prefs.taps.shortTaps[1] != value) mainApp.prefs.taps.shortTaps[1] = value;
                        break;

                    case 276:
                        if (mainApp.prefs.taps.shortTaps[2] != value) mainApp.prefs.taps.shortTaps[2] = value;
                        break;

                    case 277:
                        if (mainApp.prefs.taps.shortTaps[3] != value) mainApp.prefs.taps.shortTaps[3] = value;
                        break;

                    case 278:
                        if (mainApp.prefs.taps.shortTaps[4] != value) mainApp.prefs.taps.shortTaps[4] = value;
                        break;

                    case 279:
                        if (mainApp.prefs.taps.shortTaps[5] != value) mainApp.prefs.taps.shortTaps[5] = value;
                        break;

                    case 280:
                        if (mainApp.prefs.taps.shortTaps[6] != value) mainApp.prefs.taps.shortTaps[6] = value;
                        break;

                    case 281:
                        if (mainApp.prefs.taps.shortTaps[7] != value) mainApp.prefs.taps.shortTaps[7] = value;
                        break;

                    case 282:
                        if (mainApp.prefs.taps.shortTaps[8] != value) mainApp.prefs.taps.shortTaps[8] = value;
                        break;

                    case 292:
                        // Ordinals 292 to 295 write doubleSwipe[0] to [3].
                        if (mainApp.prefs.taps.doubleSwipe[0] != value) mainApp.prefs.taps.doubleSwipe[0] = value;
                        break;

                    case 293:
                        if (mainApp.prefs.taps.doubleSwipe[1] != value) mainApp.prefs.taps.doubleSwipe[1] = value;
                        break;

                    case 294:
                        if (mainApp.prefs.taps.doubleSwipe[2] != value) mainApp.prefs.taps.doubleSwipe[2] = value;
                        break;

                    case 295:
                        if (mainApp.prefs.taps.doubleSwipe[3] != value) mainApp.prefs.taps.doubleSwipe[3] = value;
                        break;

                    case 296:
                        if (mainApp.prefs.taps.shortDoubleTap != value) mainApp.prefs.taps.shortDoubleTap = value;
                        break;

                    case 297:
                        if (mainApp.prefs.taps.longDoubleTap != value) mainApp.prefs.taps.longDoubleTap = value;
                        break;

                    case 298:
                        if (mainApp.prefs.taps.thirdTap != value) mainApp.prefs.taps.thirdTap = value;
                        break;

                    // 471 writes header and 470 writes status, the reverse of their ordinal order.
                    case 471:
                        if (mainApp.prefs.taps.header != value) mainApp.prefs.taps.header = value;
                        break;

                    case 470:
                        if (mainApp.prefs.taps.status != value) mainApp.prefs.taps.status = value;
                        break;

                    case 299:
                        // keys is indexed by Android key code. KEYCODE_VOLUME_UP is 24 and
                        // KEYCODE_VOLUME_DOWN is 25, so the array needs at least 26 entries.
                        if (mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] != value) mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_UP] = value;
                        break;

                    case 300:
                        if (mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] != value) mainApp.prefs.taps.keys[KeyEvent.KEYCODE_VOLUME_DOWN] = value;
                        break;

                    case 318:
                        if (mainApp.prefs.options.ttsZoom != value) mainApp.prefs.options.ttsZoom = value;
                        break;

                    case 317:
                        if (mainApp.prefs.options.ttsDoubleSwipeY != value) mainApp.prefs.options.ttsDoubleSwipeY = value;
                        break;

                    case 316:
                        if (mainApp.prefs.options.ttsSwipeY != value) mainApp.prefs.options.ttsSwipeY = value;
                        break;

                    case 315:
                        if (mainApp.prefs.options.ttsDoubleSwipeX != value) mainApp.prefs.options.ttsDoubleSwipeX = value;
                        break;

                    case 314:
                        if (mainApp.prefs.options.ttsSwipeX != value) mainApp.prefs.options.ttsSwipeX = value;
                        break;

                    // text style entries: each list type belongs to one slot of arrStyles
                    case 319: case 320: case 321: case 322: case 323: case 324: case 325: case 326: case 327: case 328: case 329:
                        // Maps each ordinal of the font group to a slot of arrStyles, and the
                        // order is not linear. The fifth ordinal, 323, goes to slot 6, while 324
                        // and 325 go to slots 4 and 5. The last ordinal, 329, goes to slot 11, so
                        // this group never writes slot 10. Every style group below uses the same
                        // shuffled pattern with its own base ordinal, so a new slot has to be
                        // added to all of them.
                        switch (type) {
                            case 319: pos = 0; break;
                            case 320: pos = 1; break;
                            case 321: pos = 2; break;
                            case 322: pos = 3; break;
                            case 324: pos = 4; break;
                            case 325: pos = 5; break;
                            case 323: pos = 6; break;
                            case 326: pos = 7; break;
                            case 327: pos = 8; break;
                            case 328: pos = 9; break;
                            default: pos = 11; break;
                        }
                        // If fromInt returns null for the value, the style keeps its old font.
                        // reloadcss is still requested, because that assignment sits outside the
                        // null check. The same holds for every style group below.
                        if (mainApp.prefs.bookCSS.arrStyles[pos].font.getValue() != value) {
                            TBookCSS.Style_Font t = TBookCSS.Style_Font.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].font = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 330: case 331: case 332: case 333: case 334: case 335: case 336: case 337: case 338: case 339:
                        switch (type) {
                            case 330: pos = 0; break;
                            case 331: pos = 1; break;
                            case 332: pos = 2; break;
                            case 333: pos = 3; break;
                            case 335: pos = 4; break;
                            case 336: pos = 5; break;
                            case 334: pos = 6; break;
                            case 337: pos = 7; break;
                            case 338: pos = 8; break;
                            // The size group ends at slot 9 with ordinal 339, unlike the font
                            // group, which ends at slot 11.
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].size.getValue() != value) {
                            TBookCSS.Style_Size t = TBookCSS.Style_Size.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].size = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 340: case 341: case 342: case 343: case 344: case 345: case 346: case 347: case 348:
                        switch (type) {
                            case 340: pos = 0; break;
                            case 341: pos = 1; break;
                            case 342: pos = 2; break;
                            case 343: pos = 3; break;
                            case 345: pos = 4; break;
                            case 346: pos = 5; break;
                            case 344: pos = 6; break;
                            case 347: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].just.getValue() != value) {
                            TBookCSS.Style_Just t = TBookCSS.Style_Just.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].just = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 349: case 350: case 351: case 352: case 353: case 354: case 355: case 356: case 357:
                        switch (type) {
                            case 349: pos = 0; break;
                            case 350: pos = 1; break;
                            case 351: pos = 2; break;
                            case 352: pos = 3; break;
                            case 354: pos = 4; break;
                            case 355: pos = 5; break;
                            case 353: pos = 6; break;
                            case 356: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].justlast.getValue() != value) {
                            TBookCSS.Style_Just t = TBookCSS.Style_Just.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].justlast = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 358: case 359: case 360: case 361: case 362: case 363: case 364: case 365: case 366: case 367:
                        switch (type) {
                            case 358: pos = 0; break;
                            case 359: pos = 1; break;
                            case 360: pos = 2; break;
                            case 361: pos = 3; break;
                            case 363: pos = 4; break;
                            case 364: pos = 5; break;
                            case 362: pos = 6; break;
                            case 365: pos = 7; break;
                            case 366: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].bold.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].bold = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 368: case 369: case 370: case 371: case 372: case 373: case 374: case 375: case 376: case 377:
                        switch (type) {
                            case 368: pos = 0; break;
                            case 369: pos = 1; break;
                            case 370: pos = 2; break;
                            case 371: pos = 3; break;
                            case 373: pos = 4; break;
                            case 374: pos = 5; break;
                            case 372: pos = 6; break;
                            case 375: pos = 7; break;
                            case 376: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].italic.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].italic = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 378: case 379: case 380: case 381: case 382: case 383: case 384: case 385: case 386:
                        switch (type) {
                            case 378: pos = 0; break;
                            case 379: pos = 1; break;
                            case 380: pos = 2; break;
                            case 381: pos = 3; break;
                            case 383: pos = 4; break;
                            case 384: pos = 5; break;
                            case 382: pos = 6; break;
                            case 385: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].razr.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].razr = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 387: case 388: case 389: case 390: case 391: case 392: case 393: case 394: case 395: case 396:
                        switch (type) {
                            case 387: pos = 0; break;
                            case 388: pos = 1; break;
                            case 389: pos = 2; break;
                            case 390: pos = 3; break;
                            case 392: pos = 4; break;
                            case 393: pos = 5; break;
                            case 391: pos = 6; break;
                            case 394: pos = 7; break;
                            case 395: pos = 8; break;
                            default: pos = 9; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].shadow.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].shadow = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 397: case 398: case 399: case 400: case 401: case 402: case 403: case 404: case 405: case 406:
                        switch (type) {
                            case 397: pos = 0; break;
                            case 398: pos = 1; break;
                            case 399: pos = 2; break;
                            case 400: pos = 3; break;
                            case 402: pos = 4; break;
                            case 403: pos = 5; break;
                            case 401: pos = 6; break;
                            case 404: pos = 7; break;
                            case 405: pos = 8; break;
                            // In the hyph group the tenth ordinal, 406, goes to slot 11. Bold,
                            // italic and shadow send their tenth ordinal to slot 9 instead.
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].hyph.getValue() != value) {
                            TBookCSS.Style_OnOff t = TBookCSS.Style_OnOff.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].hyph = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 407: case 408: case 409: case 410: case 411: case 412: case 413: case 414: case 415:
                        switch (type) {
                            case 407: pos = 0; break;
                            case 408: pos = 1; break;
                            case 409: pos = 2; break;
                            case 410: pos = 3; break;
                            case 412: pos = 4; break;
                            case 413: pos = 5; break;
                            case 411: pos = 6; break;
                            case 414: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].top.getValue() != value) {
                            TBookCSS.Style_MarginV t = TBookCSS.Style_MarginV.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].top = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 416: case 417: case 418: case 419: case 420: case 421: case 422: case 423: case 424:
                        switch (type) {
                            case 416: pos = 0; break;
                            case 417: pos = 1; break;
                            case 418: pos = 2; break;
                            case 419: pos = 3; break;
                            case 421: pos = 4; break;
                            case 422: pos = 5; break;
                            case 420: pos = 6; break;
                            case 423: pos = 7; break;
                            default: pos = 8; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].bottom.getValue() != value) {
                            TBookCSS.Style_MarginV t = TBookCSS.Style_MarginV.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].bottom = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 425: case 426: case 427: case 428: case 429: case 430: case 431: case 432: case 433: case 434:
                        switch (type) {
                            case 425: pos = 0; break;
                            case 426: pos = 1; break;
                            case 427: pos = 2; break;
                            case 428: pos = 3; break;
                            case 430: pos = 4; break;
                            case 431: pos = 5; break;
                            case 429: pos = 6; break;
                            case 432: pos = 7; break;
                            case 433: pos = 8; break;
                            // Left and right send their tenth ordinal to slot 11. Top and bottom
                            // have only nine ordinals each and end at slot 8.
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].left.getValue() != value) {
                            TBookCSS.Style_MarginH t = TBookCSS.Style_MarginH.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].left = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 435: case 436: case 437: case 438: case 439: case 440: case 441: case 442: case 443: case 444:
                        switch (type) {
                            case 435: pos = 0; break;
                            case 436: pos = 1; break;
                            case 437: pos = 2; break;
                            case 438: pos = 3; break;
                            case 440: pos = 4; break;
                            case 441: pos = 5; break;
                            case 439: pos = 6; break;
                            case 442: pos = 7; break;
                            case 443: pos = 8; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].right.getValue() != value) {
                            TBookCSS.Style_MarginH t = TBookCSS.Style_MarginH.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].right = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 445: case 446: case 447: case 448: case 449: case 450: case 451: case 452: case 453: case 454: case 455:
                        switch (type) {
                            case 445: pos = 0; break;
                            case 446: pos = 1; break;
                            case 447: pos = 2; break;
                            case 448: pos = 3; break;
                            case 450: pos = 4; break;
                            case 451: pos = 5; break;
                            case 449: pos = 6; break;
                            case 452: pos = 7; break;
                            case 453: pos = 8; break;
                            // Indent is the only group that writes slot 10: ordinal 454 goes to
                            // slot 10 and 455 to slot 11.
                            case 454: pos = 10; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].indent.getValue() != value) {
                            TBookCSS.Style_Indent t = TBookCSS.Style_Indent.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].indent = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 458: case 459: case 460: case 461: case 462: case 463: case 464: case 465: case 466: case 467: case 468:
                        switch (type) {
                            case 458: pos = 0; break;
                            case 459: pos = 1; break;
                            case 460: pos = 2; break;
                            case 461: pos = 3; break;
                            case 463: pos = 4; break;
                            case 464: pos = 5; break;
                            case 462: pos = 6; break;
                            case 465: pos = 7; break;
                            case 466: pos = 8; break;
                            // In the color group, ordinal 467 goes to slot 9 and 468 to slot 11.
                            case 467: pos = 9; break;
                            default: pos = 11; break;
                        }
                        if (mainApp.prefs.bookCSS.arrStyles[pos].color.getValue() != value) {
                            TBookCSS.Style_Color t = TBookCSS.Style_Color.fromInt(value);
                            if (t != null) mainApp.prefs.bookCSS.arrStyles[pos].color = t;
                            resultAfterClose = SETTINGS_RESULT.reloadcss;
                        }
                        break;

                    case 218:
                        if (mainApp.prefs.options.autoTwoColumns != value) {
                            mainApp.prefs.options.autoTwoColumns = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 227:
                        if (mainApp.prefs.profile.prf.first_letter_mode != value) {
                            mainApp.prefs.profile.prf.first_letter_mode = value;
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 226:
                        // The value for this list sits in bits 4 to 6 of the background mode. The
                        // write keeps only bits 0 to 2 plus the new value, so bit 3 and any bits
                        // above 6 are cleared. Example: mode 0x25 with value 3 becomes 0x35, and
                        // mode 0x85 with value 1 becomes 0x15. Values must be 0 to 7.
                        if (((mainApp.prefs.getBackgroundMode() & 0x70) >> 4) != value) {
                            mainApp.prefs.setBackgroundMode((mainApp.prefs.getBackgroundMode() & 7) | (value << 4));
                            mainApp.book.setNewProfile();
                        }
                        break;
                    case 254:
                        mainApp.prefs.options.dictionaryWord = value;
                        break;
                    case 255:
                        mainApp.prefs.options.dictionaryPhrase = value;
                        break;
                    case 456:
                        mainApp.prefs.options.sideBacklightLeft1 = value;
                        break;
                    case 457:
                        mainApp.prefs.options.sideBacklightRight1 = value;
                        break;
                    case 469:
                        // The clock color value sits in byte 1 (bits 8 to 15) of
                        // selectionColor[5], and the other bytes are kept. Example: 0x00FF12AB
                        // with value 0x34 becomes 0x00FF34AB. Values must be 0 to 255.
                        if (((mainApp.prefs.profile.selectionColor[5] & 0xff00) >> 8) != value) {
                            mainApp.prefs.profile.selectionColor[5] = mainApp.prefs.profile.selectionColor[5] & (~(0xff00));
                            mainApp.prefs.profile.selectionColor[5] = mainApp.prefs.profile.selectionColor[5] | (value << 8);
                            mainApp.book.updateServiceColors();
                            mainApp.book.setNewProfile(false);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        spinner.setOnItemSelectedListener(listener);

    }
}
