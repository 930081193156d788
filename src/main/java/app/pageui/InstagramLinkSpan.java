/*
 * A clickable text span that, when tapped, calls the activity's toInstagram with the shared image
 * view. It draws its text with the underline setting and colour given at construction.
 */
package app.pageui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.KotlinUtils;
import com.fendalix.testdraw.MainActivity;

public final class InstagramLinkSpan extends ClickableSpan {
    public final MainActivity activity;
    public final boolean underline;
    public final int color;

    public InstagramLinkSpan(MainActivity activity, boolean underline, int color) {
        this.activity = activity;
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void onClick(View textView) {
        KotlinUtils.checkNotNullParameter(textView, "textView");
        activity.toInstagram(MainActivity.getImageView());
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        KotlinUtils.checkNotNullParameter(drawState, "drawState");
        // The base class styling is applied first, so the underline and colour set after it take
        // precedence.
        super.updateDrawState(drawState);
        drawState.setUnderlineText(underline);
        drawState.setColor(color);
    }
}
