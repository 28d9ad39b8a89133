/*
 * Takes a snapshot of the history list under model.mInstanceLock, then writes it outside the lock
 * as a UTF-8 XML document under one history element. The file is opened with MODE_PRIVATE, which
 * replaces any earlier content.
 */
package application.khassida.touba.com;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history records, as they stand when the task runs, to its history file:
 * one record element a choice, with the activity's flattened component name, time and weight.
 */
final class WriteHistoryTask implements Runnable
{
	static final String TAG_HISTORY = "history";
	static final String TAG_RECORD = "record";
	static final String ATTR_ACTIVITY = "activity";
	static final String ATTR_TIME = "time";
	static final String ATTR_WEIGHT = "weight";

	final ActivityChooserModel model;

	WriteHistoryTask(ActivityChooserModel model, byte unused)
	{
		this.model = model;
	}

	@Override
	public final void run()
	{
		List records;
		synchronized (model.mInstanceLock)
		{
			// Copying under the lock lets other threads change mHistoricalRecords while the file
			// is written; changes made after the copy are not in this file.
			records = new ArrayList(model.mHistoricalRecords);
		}
		// try-with-resources closes the stream whether writing succeeds or throws.
		try (FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE))
		{
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// The second argument marks the document as standalone.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORY);
			for (Object each : records)
			{
				ActivityTimeWeight record = (ActivityTimeWeight) each;
				serializer.startTag(null, TAG_RECORD);
				// Each record is an empty record element with three attributes: the component in
				// flattened package/class form, and time and weight as String.valueOf text.
				serializer.attribute(null, ATTR_ACTIVITY, record.componentName.flattenToString());
				serializer.attribute(null, ATTR_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTR_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_RECORD);
			}
			serializer.endTag(null, TAG_HISTORY);
			serializer.endDocument();
		}
		catch (IOException e)
		{
			// An IOException is only logged with the file name; nothing is retried.
			Log.e(ActivityChooserModel.LOG_TAG, "Cannot write " + model.mHistoryFileName, e);
		}
	}
}
