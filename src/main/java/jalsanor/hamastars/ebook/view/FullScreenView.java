/*
 * RelativeLayout subclass that keeps its Context and exposes a public, untyped childObject field
 * for callers to set.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class FullScreenView extends RelativeLayout
{
    final String DEV = "FullScreenView";
    Context context;

    public Object childObject;

    public FullScreenView(Context con){
        super(con);
        context = con;
    }
}
