/*
 * Feeds activities from a shared ResourceFactory into a ListView, building one component Activity
 * view per row and reusing recycled ones. Rows fall into two view types by whether the activity
 * has an image, so recycled views only go back to rows of the same kind. In comment view mode the
 * first item is treated apart from the rest and drives a more-comments bar; otherwise every row
 * uses the feed layout with a line limit.
 */
package im.getsocial.sdk.UI.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Activity;

public class ActivitiesAdapter extends BaseAdapter {
    
    private ContentView contentView;
    private ResourceFactory<Activity> activities;
    private boolean commentViewBehaviour;
    
    public ActivitiesAdapter(ContentView contentView, ResourceFactory<Activity> activities) {
        this.contentView = contentView;
        this.activities = activities;
    }
    
    public void setCommentViewBehaviour(boolean mode) {
        commentViewBehaviour = mode;
    }
    
    @Override
    public int getCount() {
        return activities.size();
    }
    
    @Override
    public Activity getItem(int i) {
        return activities.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        // Every item id is 0, so ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int i) {
        // Returns 1 for activities with an image URL and 0 otherwise, matching the two view types
        // declared above.
        if (activities.get(i) instanceof Activity) {
            return activities.get(i).getActivityBasic().hasImageUrl() ? 1 : 0;
        }
        
        return 0;
    }
    
    @Override
    public View getView(final int i, View contentView, ViewGroup viewGroup) {
        im.getsocial.sdk.UI.components.Activity activityView;
        
        if (contentView == null) {
            activityView = new im.getsocial.sdk.UI.components.Activity(viewGroup.getContext(), this.contentView);
        } else {
            // Recycled views are cast back to the component Activity, which relies on every row
            // built here being of that type.
            activityView = (im.getsocial.sdk.UI.components.Activity) contentView;
        }
        
        activityView.setResource(activities.get(i));
        
        if (this.commentViewBehaviour) {
            activityView.disableClick();
            activityView.setCommentsViewBehaviour(i != 0, i == 0);
            activityView.setMaxLinesLimit(false);
            
            // The bar is only considered when the first item reports more than 4 comments, and it
            // is hidden once size - 1 rows cover that count. Example: 10 comments with 6 rows
            // loaded gives 5 < 10, so the bar shows on rows whose comments view behaviour is off.
            if (activities.get(0).getCommentsSummary().getNumberOfComments() > 4) {
                if ((activities.size() - 1) >= activities.get(0).getCommentsSummary().getNumberOfComments()) {
                    activityView.showMoreCommentsBar(false);
                } else {
                    activityView.showMoreCommentsBar(!activityView.getCommentsViewBehaviour());
                }
            }
        } else {
            activityView.setCommentsViewBehaviour(false, false);
            activityView.setMaxLinesLimit(true);
        }
        
        return activityView;
    }
    
}
