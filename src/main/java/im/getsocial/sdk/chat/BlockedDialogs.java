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
        // With nothing stored yet, an object holding an empty list is created first, so the add
        // below has a list.
        if (quickBloxCustomObject == null) {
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
        if (quickBloxCustomObject == null) {
            createCustomObject();
        }
        blockedDialogs.remove(dialog.getDialogId());
    }

    /**
     * Builds a "BlockedDialogs" object with an empty list and stores it through setQbCustomObject,
     * so the cached fields and list are refreshed with it.
     */
    private void createCustomObject() {
        QBCustomObject customObject = new QBCustomObject("BlockedDialogs");
        customObject.put("blockedDialogs", new ArrayList<String>());
        setQbCustomObject(customObject);
    }

}
