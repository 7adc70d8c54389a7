/*
 * Background writer for a cut of the open sound file. The constructor fixes the output path, frame
 * range, title and output type. On success it posts SaveCompleteRunnable and on failure
 * WriteErrorReporter, after dismissing the progress dialog.
 */
package com.obsatix.app;

import com.obsatix.mmdhoopoe.editer.SoundFileUtils;

import java.io.File;

class SaveThread extends Thread
{

    final RingdroidEditActivity editActivity;
    final String outputPath;
    final int startFrame;
    /**
     * The frame count written is endFrame minus startFrame; for example, 100 to 250 gives 150
     * frames.
     */
    final int endFrame;
    final CharSequence title;
    final int outputType;

    SaveThread(RingdroidEditActivity editActivity, String outputPath, int startFrame, int endFrame, CharSequence title,
	    int outputType)
    {
	super();
	this.editActivity = editActivity;
	this.outputPath = outputPath;
	this.startFrame = startFrame;
	this.endFrame = endFrame;
	this.title = title;
	this.outputType = outputType;
    }

    /**
     * Writes the selected frames of the sound file to the output path, then
     * reads the written file back in. The result or the write error is posted
     * to the activity's handler.
     */
    @Override
    public void run()
    {
	File outFile = new File(outputPath);
	Exception exception = null;
	CharSequence errorMessage = null;
	try
	{
	    editActivity.soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
	    SoundFileUtils.create(outputPath, new SaveProgressListener(this));

	}
	catch (Exception e)
	{
	    editActivity.progressDialog.dismiss();
	    exception = e;

	    // A full disk is matched on the exact message text and shown with no_space_error and no
	    // exception.
	    if (e.getMessage() != null && e.getMessage().equals("No space left on device"))
	    {
		exception = null;
		errorMessage = editActivity.getResources().getText(R.string.no_space_error);
	    }

	    // Any other failure gets write_error and keeps the exception.
	    if (errorMessage == null)
	    {
		errorMessage = editActivity.getResources().getText(R.string.write_error);
	    }

	    editActivity.handler.post(new WriteErrorReporter(this, errorMessage, exception));
	    return;

	}

	editActivity.progressDialog.dismiss();

	editActivity.handler.post(new SaveCompleteRunnable(this, outFile));
    }

}
