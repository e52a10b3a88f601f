package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Replacement for the view binding library's lookup helper (not served from Maven Central).
 */
public class ViewBindings {
    /**
     * The view with the id among rootView's descendants, rootView itself not included; null when
     * there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
