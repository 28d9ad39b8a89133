/*
 * Reads R.xml.screens once in onCreate into two lists kept in step by index, shows the captions in
 * a plain list, and on a tap hands the activity name and caption at that position to
 * ActivityLauncher.
 */
package application.khassida.touba.com;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the audio screens of R.xml.screens and opens the chosen one.
 */
public class MainActivity extends SherlockListActivity {

	/**
	 * Entry i here belongs with caption i; each screen tag adds once to both, which keeps the
	 * indices aligned.
	 */
	private final List<String> activities = new ArrayList<String>();
	private final List<String> captions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			XmlResourceParser parser = getResources().getXml(R.xml.screens);
			// next() walks every event; only start tags named "screen" are used, and other
			// elements are ignored.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "screen".equals(parser.getName())) {
					activities.add(XmlUtils.readAttribute(parser, "activity"));
					captions.add(XmlUtils.readText(parser));
				}
			}
			parser.close();
		} catch (Exception e) {
			// Any parse failure stops onCreate, so a broken screen list fails at launch rather
			// than showing a partial list.
			throw new IllegalStateException("Unreadable screen list", e);
		}
		// The captions list itself backs the adapter and is already full at this point.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, captions));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// position indexes both lists, matching the adapter's row order.
		ActivityLauncher.launchActivityByName(this, activities.get(position), captions.get(position));
	}
}
