/*
 * Loads saved chooser history on whatever thread runs it. It parses the XML history file into
 * ActivityTimeWeight records and merges them into the model under the model's lock. Sorting is
 * then handed to the model's handler, so it happens after the merge and outside the lock.
 */
package application.khassida.touba.com;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (as WriteHistoryTask writes it) and puts its records before any
 * chosen since; the model is sorted again on its handler's thread. A missing file is no history.
 */
final class ReadHistoryTask implements Runnable
{
	final ActivityChooserModel model;

	/**
	 * The byte argument is ignored; only the model is kept.
	 */
	ReadHistoryTask(ActivityChooserModel model, byte unused)
	{
		this.model = model;
	}

	@Override
	public final void run()
	{
		List records = new ArrayList();
		// try-with-resources closes the file on every path, including the early returns.
		try (FileInputStream in = model.mContext.openFileInput(model.mHistoryFileName))
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every parser event to the end. Only start tags named TAG_RECORD become
			// records, and all other elements are skipped.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				if (type == XmlPullParser.START_TAG && WriteHistoryTask.TAG_RECORD.equals(parser.getName()))
					records.add(new ActivityTimeWeight(parser.getAttributeValue(null, WriteHistoryTask.ATTR_ACTIVITY),
							Long.parseLong(parser.getAttributeValue(null, WriteHistoryTask.ATTR_TIME)),
							Float.parseFloat(parser.getAttributeValue(null, WriteHistoryTask.ATTR_WEIGHT))));
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing file is treated as empty history: the model is not touched and no sort is
			// posted.
			return;
		}
		catch (IOException | XmlPullParserException e)
		{
			// A read or parse failure drops every record parsed so far, because nothing is merged
			// before the loop ends.
			Log.e(ActivityChooserModel.LOG_TAG, "Cannot read " + model.mHistoryFileName, e);
			return;
		}
		synchronized (model.mInstanceLock)
		{
			// File records go in front. With in-memory [A, B] and file [X, Y], the list becomes
			// [X, Y, A, B] before pruneHistory trims it.
			model.mHistoricalRecords.addAll(0, records);
			model.pruneHistory();
		}
		// Posted after the lock is released, so the sort runs later on the handler's thread.
		model.mHandler.post(model::sortActivities);
	}
}
