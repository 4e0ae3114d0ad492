/*
 * Stand-in for the support library's v7 Toolbar, which no registry here serves: the framework's
 * Toolbar (inflateMenu and the rest) under the support library's name, so layouts can inflate it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Only the inflation constructor, unlike the support library's Toolbar.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
