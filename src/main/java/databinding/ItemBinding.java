/*
 * Inflates one file row and keeps direct references to its title, subtitle and thumbnail views, so
 * an adapter can fill them without looking them up again.
 */
package databinding;

import res.IdRes;
import res.LayoutIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** View binding of item_incoming_file, one file row of a received transfer. */
public final class ItemBinding {
    private final View rootView;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView thumbnail;

    private ItemBinding(View rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(IdRes.title);
        this.subtitle = rootView.findViewById(IdRes.subtitle);
        this.thumbnail = rootView.findViewById(IdRes.thumbnail);
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the parent still supplies the layout params; the
        // row is added by hand only when asked.
        View root = inflater.inflate(LayoutIds.itemIncomingFile, parent, false);
        if (attachToParent)
            parent.addView(root);
        return new ItemBinding(root);
    }

    public View getRoot() {
        return rootView;
    }
}
