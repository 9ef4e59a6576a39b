/*
 * Shows one activity with its comments in a CommentList above a comment Input, inside a vertical
 * layout where the list takes the spare height. Submitting checks connectivity, ensures an
 * authenticated user, then sends a Discuss aimed at the activity's guid; on success it raises the
 * activity's local comment count and asks the list to load again. Tapping the first list row
 * focuses the input and forces the soft keyboard open. When the network comes back the list is
 * asked to load more.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.CommentList;
import im.getsocial.sdk.UI.components.Input;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.Discuss;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.Internet;

@SuppressLint("ViewConstructor")
public class Activity extends ContentView {
    CommentList comments;
    Input input;
    
    public Activity(Context context, final im.getsocial.sdk.resources.Activity activity, boolean keyboardOpened) {
        super(context);

        setTitle(Localisation.getStrings().CommentsTitle);

        final LinearLayout.LayoutParams matchParentWrapContentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        LinearLayout outerLayout = new LinearLayout(getContext());
        outerLayout.setLayoutParams(matchParentWrapContentLayoutParams);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        addStaticView(outerLayout);

        LinearLayout innerLayout = new LinearLayout(getContext());
        // Zero height with weight 1 gives the comments area all the height not used by the input
        // below it.
        LinearLayout.LayoutParams commentsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        innerLayout.setLayoutParams(commentsLayoutParams);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.addView(innerLayout);

        comments = new CommentList(context, this, activity, keyboardOpened);
        comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row opens the keyboard; taps on other rows are ignored here.
                if (position == 0) {
                    input.requestFocus();
                    // The keyboard is shown for the focused child of the input if it has one,
                    // otherwise for the input itself.
                    View focused = input.findFocus();
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focused != null ? focused : input, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        innerLayout.addView(comments);

        final LinearLayout.LayoutParams matchParentWrapContentInputLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A top margin of minus one scaled unit pulls the input up so it overlaps the bottom edge
        // of the list by that amount.
        matchParentWrapContentInputLayoutParams.topMargin = new Utilities.Scaler(context).scale(-1.0f);
        
        input = new Input(
                getContext(),
                Localisation.getStrings().CommentsPostPlaceholder,
                new Input.OnSubmitListener() {
                    @Override
                    public void onSubmit(final Input input, String name) {
                        // An offline submit shows the no-connection error and never reaches
                        // authentication.
                        if (Internet.isConnected()) {
                            if (input.isPostEnabled()) {
                                Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                    @Override
                                    public void onAuthenticatedUser() {
                                        // The loading state and disabled input last until the
                                        // operation reports back, so the same text cannot be sent
                                        // twice in the meantime.
                                        setLoading(true);
                                        input.setEnabled(false);

                                        final Discuss discuss = new Discuss();
                                        discuss.target = activity.getActivityBasic().getGuid();
                                        discuss.comment = input.getText().trim();
                                        discuss.setObserver(new OperationObserver(true) {
                                            @Override
                                            protected void onSuccess(OperationBase operation) {
                                                setLoading(false);
                                                input.setEnabled(true);
                                                input.clear();
                                                // The count on the shared activity object is raised
                                                // locally instead of refetching the activity.
                                                activity.getCommentsSummary().setNumberOfComments(activity.getCommentsSummary().getNumberOfComments() + 1);
                                                // Asks the list to load again so the new comment can
                                                // appear.
                                                comments.loadMore(true, true);
                                            }

                                            @Override
                                            protected void onFailure(OperationBase operation) {
                                                setLoading(false);
                                                input.setEnabled(true);

                                                if (!Internet.isConnected()) {
                                                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                                                } else if (discuss.contentNotApproved) {
                                                    input.clear();
                                                } else {
                                                    ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                                }
                                            }
                                        });
                                        operationHandler.sendOperation(discuss);
                                    }
                                });
                                
                            }
                        } else {
                            ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                        }
                    }
                }
        );
        input.setLayoutParams(matchParentWrapContentInputLayoutParams);
        input.showTopDivider();
        outerLayout.addView(input);
    }

    @Override
    protected String getNameForAnalytics() {
        return "comments";
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        // Reloads only on reconnect, and the null check skips calls that arrive before comments is
        // assigned in the constructor.
        if (connected && comments != null) {
            comments.loadMore(false, false);
        }
    }
    
}
