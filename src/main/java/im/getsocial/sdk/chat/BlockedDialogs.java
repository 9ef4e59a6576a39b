package im.getsocial.sdk.chat;

import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class to read and write the custom object in QuickBlox representing conversations the GetSocial user has blocked.
 */
public class BlockedDialogs {

    /**
     * Holds the QuickBlox object last stored; null until setQbCustomObject or the first
     * block/unblock.
     */
    private QBCustomObject quickBloxCustomObject = null;
    private Map<String, Object> fields;
    private List<String> blockedDialogs;

    /**
     * Returns the stored custom object.
     * 
     * @return the custom object
     */
    synchronized QBCustomObject getQuickBloxCustomObject() {
        return quickBloxCustomObject;
    }

    /**
     * Stores a custom object from QuickBlox, updating its fields and blocked Dialogs.
     * 
     * @param quickBloxCustomObject custom object from QuickBlox
     */
    synchronized void setQbCustomObject(QBCustomObject quickBloxCustomObject) {
        this.quickBloxCustomObject = quickBloxCustomObject;
        fields = quickBloxCustomObject == null ? null : quickBloxCustomObject.getFields();
        // A null object or an absent "blockedDialogs" field leaves this list null, which size()
        // and isBlocked() treat as empty.
        blockedDialogs = fields == null ? null : (List<String>) fields.get("blockedDialogs");
    }

    /**
     * Gets the size of blocked Dialogs.
     * 
     * @return size, if there are no blocked Dialogs then 0 is returned.
     */
    synchronized int size() {
        return blockedDialogs == null ? 0 : blockedDialogs.size();
    }

    /**
     * Returns if the Dialog is blocked.
     * 
     * @param dialog to check if blocked
     * @return true if the Dialog is in the blocked list, false otherwise
     */
    synchronized boolean isBlocked(Dialog dialog) {
        return blockedDialogs == null ? false : blockedDialogs.contains(dialog.getDialogId());
    }

    /**
     * Blocks a Dialog.
     * 
     * @param dialog to block
     */
    synchronized void block(Dialog dialog) {
        // With no list stored yet, an object holding an empty list is set first, so the add
        // below has a list.
        if (blockedDialogs == null) {
            createCustomObject();
        }
        blockedDialogs.add(dialog.getDialogId());
    }

    /**
     * Unblocks a Dialog.
     * 
     * @param dialog to unblock
     */
    synchronized void unblock(Dialog dialog) {
        if (blockedDialogs == null) {
            createCustomObject();
        }
        blockedDialogs.remove(dialog.getDialogId());
    }

    /**
     * Puts an empty list into the stored object, or into a new "BlockedDialogs" object if none is
     * stored, and stores it through setQbCustomObject, so the cached fields and list are refreshed with it.
     */
    private void createCustomObject() {
        QBCustomObject customObject = quickBloxCustomObject == null
                ? new QBCustomObject("BlockedDialogs") : quickBloxCustomObject;
        customObject.put("blockedDialogs", new ArrayList<String>());
        setQbCustomObject(customObject);
    }

}
