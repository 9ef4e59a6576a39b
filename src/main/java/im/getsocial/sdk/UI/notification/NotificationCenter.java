package im.getsocial.sdk.UI.notification;

import android.annotation.SuppressLint;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.ResourceChangedObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetNotificationsCount;
import im.getsocial.sdk.resources.NotificationsSummary;

import java.util.ArrayList;

/**
 * Keeps the unread notification and conversation counts for the current session user and tells
 * listeners whenever either count actually changes.
 */
public class NotificationCenter
{
    /**
     * Volatile so a read on any thread sees the last value written.
     */
    private volatile int numberOfUnreadNotifications;

    private volatile int numberOfUnreadConversations;

    NotificationsSummary notificationsSummary;

    private ArrayList<OnNumbersChangedListener> onNumbersChangedListeners = new ArrayList<>();

    public int getNumberOfUnreadNotifications()
    {
        return numberOfUnreadNotifications;
    }

    public int getNumberOfUnreadConversations()
    {
        return numberOfUnreadConversations;
    }

    public void changeNumberOfUnreadNotifications(int deltaValue)
    {
        // The delta is added to the current count, so 3 with a delta of -1 becomes 2. Listeners
        // are told only if the delta is non-zero.
        setNumberOfUnreadNotifications(numberOfUnreadNotifications + deltaValue);
    }

    public void changeNumberOfUnreadConversations(int deltaValue)
    {
        setNumberOfUnreadConversations(numberOfUnreadConversations + deltaValue);
    }

    public void setNumberOfUnreadNotifications(int numberOfUnreadNotifications)
    {
        // Setting the value it already has is a no-op, so listeners fire only on a real change.
        if(numberOfUnreadNotifications != this.numberOfUnreadNotifications){

            this.numberOfUnreadNotifications = numberOfUnreadNotifications;
            // Listeners always get both counts, even when only one of them changed.
            notifyOnNumbersChangedListeners();
        }
    }

    public void setNumberOfUnreadConversations(int numberOfUnreadConversations)
    {
        if(numberOfUnreadConversations != this.numberOfUnreadConversations){

            this.numberOfUnreadConversations = numberOfUnreadConversations;
            notifyOnNumbersChangedListeners();
        }
    }

    public void addOnNumbersChangedListener(OnNumbersChangedListener onNumbersChangedListener)
    {
        // Duplicates are not checked: a listener added twice is called twice and needs two
        // removals.
        onNumbersChangedListeners.add(onNumbersChangedListener);
    }

    public void removeOnNumbersChangedListener(OnNumbersChangedListener onNumbersChangedListener)
    {
        onNumbersChangedListeners.remove(onNumbersChangedListener);
    }

    private void notifyOnNumbersChangedListeners()
    {
        // A listener must not add or remove listeners from inside onNumbersChanged, or this loop
        // throws ConcurrentModificationException.
        for(OnNumbersChangedListener listener : onNumbersChangedListeners){

            listener.onNumbersChanged(numberOfUnreadNotifications, numberOfUnreadConversations);
        }
    }

    public interface OnNumbersChangedListener
    {
        void onNumbersChanged(int numberOfUnreadNotifications, int numberOfUnreadConversations);
    }


    /** --------------------------------------------------------------------------------------------
     * STATIC
     * --------------------------------------------------------------------------------------------
     */

    private static NotificationCenter singleton;

    /**
     * Created on first use. Creating it is what subscribes to session user changes.
     */
    public static NotificationCenter getInstance()
    {
        if(singleton == null){

            singleton = new NotificationCenter();
        }

        return singleton;
    }

    /** --------------------------------------------------------------------------------------------
     * CONSTRUCTOR
     * --------------------------------------------------------------------------------------------
     */

    private NotificationCenter()
    {
        Session.addEntityChangedObserver(new EntityChangedObserver(true)
        {
            @Override
            @SuppressLint("NewApi") protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity previousEntity, Session.Entity currentEntity)
            {
                // Only user changes affect the counts. Game and other entity changes are ignored.
                if(entityType == Session.Entity.Type.USER){

                    if(currentEntity != null){

                        GetNotificationsCount getNotificationsCount = new GetNotificationsCount();
                        getNotificationsCount.setObserver(new OperationObserver(true)
                        {
                            @Override protected void onSuccess(OperationBase completedOperation)
                            {
                                notificationsSummary = ((GetNotificationsCount)completedOperation).notificationsSummary;
                                // Attach first, then call the observer once by hand, so the
                                // fetched count is applied now rather than at the next change.
                                notificationsSummary.addResourceChangedObserver(resourceChangedObserver);
                                resourceChangedObserver.callOnResourceChanged();
                            }

                            // On failure the counts keep their previous values.
                            @Override protected void onFailure(OperationBase completedOperation) {}
                        });

                        OperationHandler.getInstance().sendOperation(getNotificationsCount);
                    }else{

                        // Detach before dropping the summary. The observer reads
                        // notificationsSummary, so a later change on the old summary would
                        // otherwise hit a null field.
                        if(notificationsSummary != null){

                            notificationsSummary.removeResourceChangedObserver(resourceChangedObserver);
                            notificationsSummary = null;
                        }

                        // After logout both counts are 0. Listeners are told only if a count was
                        // non-zero.
                        setNumberOfUnreadNotifications(0);
                        setNumberOfUnreadConversations(0);
                    }
                }
            }
        });
    }



    /**
     * Field initializers run before the constructor body, so this is set before the session
     * observer that uses it is registered. Only the notification count is taken from the summary.
     */
    ResourceChangedObserver resourceChangedObserver = new ResourceChangedObserver(false)
    {
        @Override protected void onResourceChanged()
        {
            setNumberOfUnreadNotifications(notificationsSummary.getUnreadNotificationsCount());
        }
    };
}
