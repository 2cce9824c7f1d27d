package com.obrovex.viscomp.dialogs.settings;
import android.widget.Spinner;
import com.obrovex.mainApp;
import com.obrovex.viscomp.dialogs.TBaseDialog;

/**
 * This is the base class for the settings dialogs and adds spinner initialisation on top of
 * TBaseDialog. It holds no state of its own. Every value is read at call time from the global
 * mainApp.prefs, or from mainApp.book for the read-position list.
 */
public class TBaseSettingDialog extends TBaseDialog {

    /**
     * Selects the entry in sp that matches the current stored value for the adapter's list type.
     * typeList decides which preference is read, and getPositionByInt turns that value into a
     * position. The adapter must already be attached to sp, since it is read from the spinner and
     * not passed in. If an item-selected listener is already set, it may be notified of this
     * selection like a user change.
     */
    void setInitListSpinnerValue(Spinner sp) {
        // The spinner's adapter must be a ListArrayAdapter. Any other adapter makes this cast
        // throw ClassCastException before a selection is made. A null adapter passes the cast and
        // then fails at l.typeList with a NullPointerException.
        ListArrayAdapter l = (ListArrayAdapter)sp.getAdapter();
        // Every case, including the default, assigns pos. This initial value is only kept if a
        // branch that does not assign it is added.
        int pos = 0;

        // The cases switch on the enum's ordinal, not on its constants, so each number is tied to
        // the declaration order of the list type enum. Inserting or reordering a constant there
        // shifts every later ordinal, and these cases would then read the wrong preference. The
        // order of the cases here has no effect. A new case needs an ordinal not used by any other
        // case, because duplicate labels do not compile.
        switch(l.typeList.ordinal()) {
            case 0:
                // Ordinals 0 to 2 read from tempProfile, while the other cases read prefs.profile
                // or the other option groups directly.
                pos = l.getPositionByInt(mainApp.prefs.tempProfile.profile_save1);
                break;
            case 1:
                pos = l.getPositionByInt(mainApp.prefs.tempProfile.profile_load1);
                break;
            case 2:
                pos = l.getPositionByInt(mainApp.prefs.tempProfile.profile_clear1);
                break;
            case 251:
                pos = l.getPositionByInt(mainApp.prefs.screen.refreshRate);
                break;
            case 456:
                pos = l.getPositionByInt(mainApp.prefs.options.sideBacklightLeft1);
                break;
            case 457:
                pos = l.getPositionByInt(mainApp.prefs.options.sideBacklightRight1);
                break;
            case 246:
                pos = l.getPositionByInt(mainApp.prefs.screen.backlightHardwareMin);
                break;
            case 247:
                pos = l.getPositionByInt(mainApp.prefs.options.rotate_current1);
                break;
            case 227:
                pos = l.getPositionByInt(mainApp.prefs.profile.prf.first_letter_mode);
                break;
            case 245:
                pos = l.getPositionByInt(mainApp.prefs.screen.keepBacklight);
                break;
            case 254:
                pos = l.getPositionByInt(mainApp.prefs.options.dictionaryWord);
                break;
            case 255:
                pos = l.getPositionByInt(mainApp.prefs.options.dictionaryPhrase);
                break;
            case 248:
                // This list is matched by the enum's ordinal. Its entries must therefore follow
                // the declaration order of that enum's constants, and reordering the enum changes
                // which entry is selected.
                pos = l.getPositionByInt(mainApp.prefs.options.hyph_lang.ordinal());
                break;
            case 218:
                pos = l.getPositionByInt(mainApp.prefs.options.autoTwoColumns);
                break;
            case 219:
                pos = l.getPositionByInt(mainApp.prefs.options.getNotesOnPageOptions());
                break;
            case 220:
                pos = l.getPositionByInt(mainApp.prefs.options.pageSize);
                break;
            case 225:
                pos = l.getPositionByInt(mainApp.prefs.options.imageScale);
                break;
            case 226:
                // The background mode packs several settings into one int, and this list uses only
                // bits 4 to 6. They are masked with 0x70 and shifted down, so the list sees 0 to
                // 7. For example, a mode of 0x35 masks to 0x30 and shifts to 3. The low nibble, 5,
                // has no effect on the selection.
                pos = l.getPositionByInt((mainApp.prefs.getBackgroundMode() & 0x70) >> 4);
                break;
            case 217:
                // The active profile font returned here must be non-null, or reading
                // font_space_width throws.
                pos = l.getPositionByInt(mainApp.prefs.getActiveProfileFont1().font_space_width);
                break;
            case 232:
                pos = l.getPositionByInt(mainApp.prefs.taps.verticalSwipe);
                break;
            case 231:
                pos = l.getPositionByInt(mainApp.prefs.options.useDoubleTap);
                break;
            case 233:
                pos = l.getPositionByInt(mainApp.prefs.options.longTapMode);
                break;
            case 222:
                pos = l.getPositionByInt(mainApp.prefs.options.useStatus);
                break;
            case 223:
                pos = l.getPositionByInt(mainApp.prefs.options.useProgress);
                break;
            case 224:
                // Only bits 16 and 17 of progressLineParam pick the entry, so the list receives a
                // value from 0 to 3. For example, 0x20040 masks to 0x20000 and shifts to 2. The
                // low bits, 0x40 here, and every bit above 17 are ignored by this list.
                pos = l.getPositionByInt((mainApp.prefs.options.progressLineParam & 0x30000) >> 16);
                break;
            case 228:
                // This is matched by ordinal, like the hyphenation language. It depends on the
                // declaration order of the infoStatus enum.
                pos = l.getPositionByInt(mainApp.prefs.options.infoStatus.ordinal());
                break;
            case 221:
                pos = l.getPositionByInt(mainApp.prefs.options.useHeader);
                break;
            case 229:
                // This is matched by ordinal, so it depends on the declaration order of the
                // infoHeader enum.
                pos = l.getPositionByInt(mainApp.prefs.options.infoHeader.ordinal());
                break;
            case 230:
                pos = l.getPositionByInt(mainApp.prefs.getUseStatusBackColor0());
                break;
            case 252:
                pos = l.getPositionByInt(mainApp.prefs.options.gammaValue);
                break;
            case 253:
                pos = l.getPositionByInt(mainApp.prefs.options.gammaMode1);
                break;
            case 261:
                pos = l.getPositionByInt(mainApp.prefs.intopt.bookmarkDefaultMarker);
                break;
            case 262:
                pos = l.getPositionByInt(mainApp.prefs.intopt.bookmarkQuickDefaultMarker);
                break;
            case 263:
                pos = l.getPositionByInt(mainApp.prefs.intopt.citeDefaultMarker);
                break;
            case 264:
                pos = l.getPositionByInt(mainApp.prefs.intopt.citeQuickDefaultMarker);
                break;
            case 249:
                pos = l.getPositionByInt(mainApp.prefs.intopt.appLang);
                break;
            case 265:
                // underlineStyle holds one 4-bit field in the low nibble of each of its three
                // lower bytes. This case reads bits 0 to 3, and the next two cases read bits 8 to
                // 11 and 16 to 19. For 0x030201 the three lists get 1, 2 and 3. Bits 4 to 7 of
                // each byte never reach these lists. The shift by 0 only keeps the three cases in
                // the same form.
                pos = l.getPositionByInt((mainApp.prefs.profile.underlineStyle >> 0) & 0x0f);
                break;
            case 266:
                // This is the second field of underlineStyle, bits 8 to 11. With 0x030201 it gives
                // 2, and with 0x0F00 it gives 15.
                pos = l.getPositionByInt((mainApp.prefs.profile.underlineStyle >> 8) & 0x0f);
                break;
            case 267:
                // This is the third field of underlineStyle, bits 16 to 19. With 0x030201 it gives
                // 3. Bits 20 and up are dropped by the mask.
                pos = l.getPositionByInt((mainApp.prefs.profile.underlineStyle >> 16) & 0x0f);
                break;
            case 257:
                // Only the low three bits of the animation type pick the entry, so the list sees
                // values from 0 to 7 and any higher bits are ignored. For example, a type of 13
                // (binary 1101) looks up 5.
                pos = l.getPositionByInt(mainApp.prefs.animation.type & 7);
                break;
            case 250:
                pos = l.getPositionByInt(mainApp.prefs.intopt.fontScale);
                break;
            case 256:
                pos = l.getPositionByInt(mainApp.prefs.animation.always);
                break;
            case 469:
                // The list value is the second-lowest byte of selectionColor[5], so it ranges from
                // 0 to 255. For example, 0x1234 masks to 0x1200 and shifts to 0x12, which is 18.
                // The array must hold at least six entries, or this case throws
                // ArrayIndexOutOfBoundsException.
                pos = l.getPositionByInt((mainApp.prefs.profile.selectionColor[5] & 0xff00) >> 8);
                break;
            case 301:
                pos = l.getPositionByInt(mainApp.prefs.options.backAction1);
                break;
            case 258:
                pos = l.getPositionByInt(mainApp.prefs.options.autoscrollMode);
                break;
            case 268:
                pos = l.getPositionByInt(mainApp.prefs.options.openDialogsTap);
                break;
            case 274:
                // shortTaps slots 0 to 8 map to the consecutive ordinals 274 to 282, so the array
                // needs nine entries. longTaps mirrors this with ordinals 283 to 291.
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[0]);
                break;
            case 275:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[1]);
                break;
            case 276:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[2]);
                break;
            case 277:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[3]);
                break;
            case 278:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[4]);
                break;
            case 279:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[5]);
                break;
            case 280:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[6]);
                break;
            case 281:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[7]);
                break;
            case 282:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortTaps[8]);
                break;
            case 296:
                pos = l.getPositionByInt(mainApp.prefs.taps.shortDoubleTap);
                break;
            case 470:
                pos = l.getPositionByInt(mainApp.prefs.taps.status);
                break;
            case 471:
                pos = l.getPositionByInt(mainApp.prefs.taps.header);
                break;
            case 283:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[0]);
                break;
            case 284:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[1]);
                break;
            case 285:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[2]);
                break;
            case 286:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[3]);
                break;
            case 287:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[4]);
                break;
            case 288:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[5]);
                break;
            case 289:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[6]);
                break;
            case 290:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[7]);
                break;
            case 291:
                pos = l.getPositionByInt(mainApp.prefs.taps.longTaps[8]);
                break;
            case 297:
                pos = l.getPositionByInt(mainApp.prefs.taps.longDoubleTap);
                break;
            case 292:
                // doubleSwipe uses four slots, 0 to 3, at ordinals 292 to 295.
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[0]);
                break;
            case 293:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[1]);
                break;
            case 294:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[2]);
                break;
            case 295:
                pos = l.getPositionByInt(mainApp.prefs.taps.doubleSwipe[3]);
                break;
            case 298:
                pos = l.getPositionByInt(mainApp.prefs.taps.thirdTap);
                break;
            case 299:
                // Only key slots 24 and 25 have lists here, so keys must hold at least 26 entries.
                pos = l.getPositionByInt(mainApp.prefs.taps.keys[24]);
                break;
            case 300:
                pos = l.getPositionByInt(mainApp.prefs.taps.keys[25]);
                break;
            case 304:
                // quickPanel1 uses ten slots, 0 to 9, at ordinals 304 to 313, so the array needs
                // ten entries.
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[0]);
                break;
            case 305:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[1]);
                break;
            case 306:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[2]);
                break;
            case 307:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[3]);
                break;
            case 308:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[4]);
                break;
            case 309:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[5]);
                break;
            case 310:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[6]);
                break;
            case 311:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[7]);
                break;
            case 312:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[8]);
                break;
            case 313:
                pos = l.getPositionByInt(mainApp.prefs.taps.quickPanel1[9]);
                break;
            case 234:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsTimeOut);
                break;
            case 235:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsAlarm);
                break;
            case 236:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsPause);
                break;
            case 237:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsSelectedAsStart1);
                break;
            case 238:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsReadNotes);
                break;
            case 239:
                pos = l.getPositionByInt(mainApp.prefs.options.libraryPath);
                break;
            case 302:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.prepareDialog);
                break;
            case 241:
                pos = l.getPositionByInt(mainApp.prefs.options.opdsDownload2Favor);
                break;
            case 240:
                pos = l.getPositionByInt(mainApp.prefs.options.libraryUseFirstLetter);
                break;
            case 242:
                pos = l.getPositionByInt(mainApp.prefs.options.libraryBookListPageLimit);
                break;
            case 314:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsSwipeX);
                break;
            case 315:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsDoubleSwipeX);
                break;
            case 316:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsSwipeY);
                break;
            case 317:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsDoubleSwipeY);
                break;
            case 318:
                pos = l.getPositionByInt(mainApp.prefs.options.ttsZoom);
                break;
            case 269:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncAutoMode);
                break;
            case 270:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncManualMode);
                break;
            case 271:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncUploadBook);
                break;
            case 272:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncBackup);
                break;
            case 273:
                pos = l.getPositionByInt(mainApp.prefs.intopt.syncBookmark);
                break;
            case 259:
                // This is matched by ordinal, so it depends on the declaration order of the
                // useTheme2 enum.
                pos = l.getPositionByInt(mainApp.prefs.intopt.useTheme2.ordinal());
                break;
            case 260:
                pos = l.getPositionByInt(mainApp.prefs.intopt.buttonColorForSystemTheme);
                break;
            case 303:
                // This case reads the open book's info rather than a preference. mainApp.book and
                // its bookInfo must therefore be non-null whenever a list of this type is set up;
                // otherwise a NullPointerException is thrown here.
                pos = l.getPositionByInt(mainApp.book.bookInfo.cpRead);
                break;

            // per-style CSS values: each list type maps to one index in arrStyles
            case 319:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].font.getValue());
                break;
            case 320:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].font.getValue());
                break;
            case 321:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].font.getValue());
                break;
            case 322:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].font.getValue());
                break;
            case 324:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].font.getValue());
                break;
            case 325:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].font.getValue());
                break;
            // Within every style group the ordinals do not follow the array index. Here 322 reads
            // index 3, 323 reads index 6, and 324 and 325 read indexes 4 and 5. The same shift,
            // with the fourth ordinal of a group reading index 6, repeats in each group below.
            // Renumbering a case to follow its index would select the wrong style.
            case 323:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].font.getValue());
                break;
            case 326:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].font.getValue());
                break;
            case 327:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].font.getValue());
                break;
            case 328:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].font.getValue());
                break;
            case 329:
                // The font lists cover indexes 0 to 9 and 11. Any case that reads index 11 needs
                // arrStyles to hold at least twelve entries, or it throws
                // ArrayIndexOutOfBoundsException.
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].font.getValue());
                break;
            case 358:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].bold.getValue());
                break;
            case 359:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].bold.getValue());
                break;
            case 360:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].bold.getValue());
                break;
            case 361:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].bold.getValue());
                break;
            case 363:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].bold.getValue());
                break;
            case 364:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].bold.getValue());
                break;
            case 362:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].bold.getValue());
                break;
            case 365:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].bold.getValue());
                break;
            case 366:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].bold.getValue());
                break;
            case 367:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].bold.getValue());
                break;
            case 368:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].italic.getValue());
                break;
            case 369:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].italic.getValue());
                break;
            case 370:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].italic.getValue());
                break;
            case 371:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].italic.getValue());
                break;
            case 373:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].italic.getValue());
                break;
            case 374:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].italic.getValue());
                break;
            case 372:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].italic.getValue());
                break;
            case 375:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].italic.getValue());
                break;
            case 376:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].italic.getValue());
                break;
            case 377:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].italic.getValue());
                break;
            // The justlast group, like the just, razr, top and bottom groups, covers only indexes
            // 0 to 8.
            case 349:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].justlast.getValue());
                break;
            case 350:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].justlast.getValue());
                break;
            case 351:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].justlast.getValue());
                break;
            case 352:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].justlast.getValue());
                break;
            case 354:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].justlast.getValue());
                break;
            case 355:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].justlast.getValue());
                break;
            case 353:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].justlast.getValue());
                break;
            case 356:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].justlast.getValue());
                break;
            case 357:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].justlast.getValue());
                break;
            case 340:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].just.getValue());
                break;
            case 341:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].just.getValue());
                break;
            case 342:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].just.getValue());
                break;
            case 343:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].just.getValue());
                break;
            case 345:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].just.getValue());
                break;
            case 346:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].just.getValue());
                break;
            case 344:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].just.getValue());
                break;
            case 347:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].just.getValue());
                break;
            case 348:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].just.getValue());
                break;
            case 378:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].razr.getValue());
                break;
            case 379:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].razr.getValue());
                break;
            case 380:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].razr.getValue());
                break;
            case 381:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].razr.getValue());
                break;
            case 383:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].razr.getValue());
                break;
            case 384:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].razr.getValue());
                break;
            case 382:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].razr.getValue());
                break;
            case 385:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].razr.getValue());
                break;
            case 386:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].razr.getValue());
                break;
            case 387:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].shadow.getValue());
                break;
            case 388:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].shadow.getValue());
                break;
            case 389:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].shadow.getValue());
                break;
            case 390:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].shadow.getValue());
                break;
            case 392:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].shadow.getValue());
                break;
            case 393:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].shadow.getValue());
                break;
            case 391:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].shadow.getValue());
                break;
            case 394:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].shadow.getValue());
                break;
            case 395:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].shadow.getValue());
                break;
            case 396:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].shadow.getValue());
                break;
            case 397:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].hyph.getValue());
                break;
            case 398:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].hyph.getValue());
                break;
            case 399:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].hyph.getValue());
                break;
            case 400:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].hyph.getValue());
                break;
            case 402:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].hyph.getValue());
                break;
            case 403:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].hyph.getValue());
                break;
            case 401:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].hyph.getValue());
                break;
            case 404:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].hyph.getValue());
                break;
            case 405:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].hyph.getValue());
                break;
            case 406:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].hyph.getValue());
                break;
            case 407:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].top.getValue());
                break;
            case 408:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].top.getValue());
                break;
            case 409:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].top.getValue());
                break;
            case 410:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].top.getValue());
                break;
            case 412:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].top.getValue());
                break;
            case 413:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].top.getValue());
                break;
            case 411:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].top.getValue());
                break;
            case 414:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].top.getValue());
                break;
            case 415:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].top.getValue());
                break;
            case 425:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].left.getValue());
                break;
            case 426:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].left.getValue());
                break;
            case 427:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].left.getValue());
                break;
            case 428:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].left.getValue());
                break;
            case 430:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].left.getValue());
                break;
            case 431:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].left.getValue());
                break;
            case 429:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].left.getValue());
                break;
            case 432:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].left.getValue());
                break;
            case 433:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].left.getValue());
                break;
            case 434:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].left.getValue());
                break;
            case 416:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].bottom.getValue());
                break;
            case 417:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].bottom.getValue());
                break;
            case 418:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].bottom.getValue());
                break;
            case 419:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].bottom.getValue());
                break;
            case 421:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].bottom.getValue());
                break;
            case 422:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].bottom.getValue());
                break;
            case 420:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].bottom.getValue());
                break;
            case 423:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].bottom.getValue());
                break;
            case 424:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].bottom.getValue());
                break;
            case 435:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].right.getValue());
                break;
            case 436:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].right.getValue());
                break;
            case 437:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].right.getValue());
                break;
            case 438:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].right.getValue());
                break;
            case 440:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].right.getValue());
                break;
            case 441:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].right.getValue());
                break;
            case 439:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].right.getValue());
                break;
            case 442:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].right.getValue());
                break;
            case 443:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].right.getValue());
                break;
            case 444:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].right.getValue());
                break;
            case 445:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].indent.getValue());
                break;
            case 446:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].indent.getValue());
                break;
            case 447:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].indent.getValue());
                break;
            case 448:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].indent.getValue());
                break;
            case 450:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].indent.getValue());
                break;
            case 451:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].indent.getValue());
                break;
            case 449:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].indent.getValue());
                break;
            case 452:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].indent.getValue());
                break;
            case 453:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].indent.getValue());
                break;
            case 454:
                // Index 10 is read only here, for indent. This case requires arrStyles to hold at
                // least eleven entries.
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[10].indent.getValue());
                break;
            case 455:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].indent.getValue());
                break;
            case 458:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].color.getValue());
                break;
            case 459:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].color.getValue());
                break;
            case 460:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].color.getValue());
                break;
            case 461:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].color.getValue());
                break;
            case 463:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].color.getValue());
                break;
            case 464:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].color.getValue());
                break;
            case 462:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].color.getValue());
                break;
            case 465:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].color.getValue());
                break;
            case 466:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].color.getValue());
                break;
            case 467:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].color.getValue());
                break;
            case 468:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[11].color.getValue());
                break;

            // The size lists cover indexes 0 to 9. They follow the same 3, 6, 4, 5 ordinal order
            // as the other groups.
            case 330:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[0].size.getValue());
                break;
            case 331:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[1].size.getValue());
                break;
            case 332:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[2].size.getValue());
                break;
            case 333:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[3].size.getValue());
                break;
            case 335:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[4].size.getValue());
                break;
            case 336:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[5].size.getValue());
                break;
            case 334:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[6].size.getValue());
                break;
            case 337:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[7].size.getValue());
                break;
            case 338:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[8].size.getValue());
                break;
            case 339:
                pos = l.getPositionByInt(mainApp.prefs.bookCSS.arrStyles[9].size.getValue());
                break;
            // A list type with no case here selects position 0, the first entry, instead of
            // raising an error.
            default:
                pos = 0;
                break;
        }

        // Any negative result from getPositionByInt is clamped to 0. A stored value with no
        // matching entry therefore shows the first item, instead of handing a negative index to
        // setSelection.
        sp.setSelection((pos >= 0) ? pos : 0);
    }
}
