package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for the ad network's banner, which is outside this project: a solid bar saying AD. It asks for no ad. */
public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 0, 160));
		setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
