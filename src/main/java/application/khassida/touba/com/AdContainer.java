/*
 * A plain ImageView subtype, handed to AdNetwork.showInContainer as the view a network may fill
 * with a static ad.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view a network may show a static ad in.
 */
public class AdContainer extends ImageView {
    public AdContainer(Context context) {
        super(context);
    }
}
