/*
 * Layer that shows SDK UI in a title-less, transparent Dialog over the activity, with a
 * RelativeLayout as content root. Views go straight into that root; invalidate sizes the window to
 * the visible frame of the given view and shows it once the root has children, and removeSelf
 * dismisses it.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;

@SuppressWarnings("deprecation")
class LayerDialog extends Layer
{
    Dialog dialog;
    private RelativeLayout root;

    LayerDialog(Activity activity)
    {
        dialog = new Dialog(activity)
        {
            @Override
            public void onBackPressed()
            {
                // redirect the back event to the app
                boolean handled = GetSocial.getInstance().handleBackButtonPressed();

                // Back is offered to GetSocial first; only if it is not handled does the dialog
                // close.
                if (!handled)
                {
                    dialog.dismiss();
                }
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root = new RelativeLayout(activity));
        // Resize mode shrinks the content when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Clearing the dim flag keeps the activity behind the dialog undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(android.R.style.Animation);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    void invalidate(View layerViewRoot)
    {
        // An empty dialog is never shown.
        if (root.getChildCount() > 0)
        {
            Rect r = new Rect();
            // The visible frame excludes areas covered by system bars or the keyboard, so the
            // dialog matches what the layer view can show.
            layerViewRoot.getWindowVisibleDisplayFrame(r);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Current attributes are copied so only width and height change.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = r.width();
            lp.height = r.height();
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    @Override
    void removeSelf()
    {
        dialog.dismiss();
    }

    @Override
    void addView(View view)
    {
        root.addView(view);
    }

    @Override
    void addView(View view, int index)
    {
        root.addView(view, index);
    }

    @Override
    void removeView(View view)
    {
        root.removeView(view);
    }

    @Override
    int getChildCount()
    {
        return root.getChildCount();
    }
}
