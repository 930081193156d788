/*
 * Adapts a View click listener for use as a dialog button listener, calling the wrapped listener
 * with a null view and ignoring the button index. Both kinds behave the same, so the kind value
 * never changes the result.
 */
package app.pageui;

import android.content.DialogInterface;
import android.view.View;

import app.util.KotlinUtils;

public final class PositiveClickWrapper implements DialogInterface.OnClickListener {
    public final int kind;
    public final View.OnClickListener listener;

    public PositiveClickWrapper(View.OnClickListener l, int kind) {
        this.kind = kind;
        this.listener = l;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                KotlinUtils.checkNotNullParameter(listener, "$positiveClickListener");
                listener.onClick(null);
                break;
            }
            default: {
                KotlinUtils.checkNotNullParameter(listener, "$positiveClickListener");
                listener.onClick(null);
                break;
            }
        }
    }
}
