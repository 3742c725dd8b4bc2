/*
 * Applies drawing actions that arrive from a paired screen to the image section held by
 * Main.controller. draw adds a brush built from an attribute dictionary, erase removes objects
 * named in a comma-separated identifier string, and stickyDraw replaces any sticky that has the
 * same identifier while keeping its place among the image section's children. All three read and
 * change the image section's object lists and child views, so Main.controller and its imageSection
 * must exist before any call.
 */
package jalsanor.hamastars.ebook.DualSync;

import android.content.Context;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;

public class DualSyncAction {

    /**
     * Sizes the brush to the image section's layout width and height, so the dictionary's
     * coordinates must already be in local scale. The brush is both added as a layered view and
     * recorded in userCreateObjectList, which is where erase and stickyDraw later look it up by
     * identifier.
     */
    public static void draw(Context context, HashMap<String, Object> anAttributeDictionary) {
        BrushObject bo = new BrushObject(context);
        bo.setAttributeDictionary(anAttributeDictionary);
        bo.initital(Main.controller.imageSection.layoutParams.width, Main.controller.imageSection.layoutParams.height);
        Main.controller.imageSection.addViewByLayer(bo, anAttributeDictionary);
        Main.controller.imageSection.userCreateObjectList.add(bo);
    }
    
    public static void erase(Context context, String syncContentIdentifiers) {
        // A null or empty string is a no-op.
        if (syncContentIdentifiers == null || syncContentIdentifiers.equals(""))
            return;
        // Each identifier is handled on its own, and nothing is trimmed: "a,b" gives "a" and "b",
        // but "a, b" gives " b", which matches no identifier "b".
        String[] identifiers = syncContentIdentifiers.split(",");
        for (int i = 0; i < identifiers.length; i++) {
            boolean isEraseFromShouldBeDeletedUserCreateObjectList = false;
            // Searches userCreateObjectList first and stops at the first match, so at most one
            // object per identifier is deleted there.
            for (int j = 0; j < Main.controller.imageSection.userCreateObjectList.size(); j++) {
                UserCreateObject userCreateObject = Main.controller.imageSection.userCreateObjectList.get(j);
                if (userCreateObject.getIdentifier().equals(identifiers[i])) {
                    Main.controller.imageSection.delete(userCreateObject);
                    isEraseFromShouldBeDeletedUserCreateObjectList = true;
                    break;
                }
            }
            // Falls back to whiteBoardObjectList only when the first list had no match; that list
            // may be null, and non-UserCreateObject entries are skipped.
            if (!isEraseFromShouldBeDeletedUserCreateObjectList) {
                if (Main.controller.imageSection.whiteBoardObjectList != null) {
                    for (int j = 0; j < Main.controller.imageSection.whiteBoardObjectList.size(); j++) {
                        if (Main.controller.imageSection.whiteBoardObjectList.get(j) instanceof UserCreateObject) {
                            UserCreateObject ucObject = (UserCreateObject) Main.controller.imageSection.whiteBoardObjectList.get(j);
                            if (ucObject.getIdentifier().equals(identifiers[i])) {
                                Main.controller.imageSection.delete(ucObject);

                                // Also drops the first dictionary entry whose "Identifier" equals
                                // this object's; entries without that key are passed over.
                                if (Main.controller.imageSection.whiteboardObjectDictionaryArray != null) {
                                    for (int k = 0; k < Main.controller.imageSection.whiteboardObjectDictionaryArray.size(); k++) {
                                        String treeValue = null;
                                        if (Main.controller.imageSection.whiteboardObjectDictionaryArray.get(k).containsKey("Identifier")) {
                                            treeValue = Main.controller.imageSection.whiteboardObjectDictionaryArray.get(k).get("Identifier").toString();
                                        }
                                        if (treeValue != null && treeValue.equals(ucObject.getIdentifier())) {
                                            Main.controller.imageSection.whiteboardObjectDictionaryArray.remove(k);
                                            break;
                                        }
                                    }
                                }
                                // Removing at index j is safe here because the break below ends
                                // the scan right away.
                                Main.controller.imageSection.whiteBoardObjectList.remove(j);
                                try {
                                    ucObject.erase();
                                } catch (Exception e) {
                                    // a failing erase is ignored
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

    }
    
    /**
     * The dictionary must hold an "Identifier" entry; a missing one makes get return null and the
     * toString call throw a NullPointerException.
     */
    public static void stickyDraw(Context context, HashMap<String, Object> anAttributeDictionary) {
        boolean isDeleteSameIdentifierStickyObject = false;
        UserCreateObject sameIdentifierStickyObject = null;
        int indexOfSuperView = 0;
        for (int i = 0; i < Main.controller.imageSection.userCreateObjectList.size(); i++) {
            UserCreateObject userCreateObject = Main.controller.imageSection.userCreateObjectList.get(i);
            if (userCreateObject.getIdentifier().equals(anAttributeDictionary.get("Identifier").toString())) {
                isDeleteSameIdentifierStickyObject = true;
                sameIdentifierStickyObject = userCreateObject;
                break;
            }
        }
        if (isDeleteSameIdentifierStickyObject) {
            // Finds the old sticky's position among the image section's children before delete
            // runs. The index stays 0 if the old sticky is not a child.
            for (int i = 0; i < Main.controller.imageSection.getChildCount(); i++) {
                if (Main.controller.imageSection.getChildAt(i).equals(sameIdentifierStickyObject)) {
                    indexOfSuperView = i;
                    break;
                }
            }
            Main.controller.imageSection.delete(sameIdentifierStickyObject);
            // Also takes the old sticky off the controller's shouldBeDeletedUserCreateObjectList
            // when it is listed there.
            if (Main.controller.shouldBeDeletedUserCreateObjectList.contains(sameIdentifierStickyObject)) {
                Main.controller.shouldBeDeletedUserCreateObjectList.remove(sameIdentifierStickyObject);
            }
        }

        StickyObject sticky = new StickyObject(context);
        sticky.setImageSection(Main.controller.imageSection);
        sticky.setAttributeDictionary(anAttributeDictionary);
        sticky.initial(Main.controller.imageSection.layoutParams.width, Main.controller.imageSection.layoutParams.height);
        Main.controller.imageSection.addViewByLayer(sticky, anAttributeDictionary);
        Main.controller.imageSection.userCreateObjectList.add(sticky);
        // Moves the new sticky to the old one's child index. For example, if the old sticky was
        // child 3, the replacement ends up at 3 rather than where addViewByLayer put it.
        if (isDeleteSameIdentifierStickyObject) {
            Main.controller.imageSection.removeView(sticky);
            Main.controller.imageSection.addView(sticky, indexOfSuperView);
        }
    }

}
