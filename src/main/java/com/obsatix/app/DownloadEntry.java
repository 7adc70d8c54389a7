/*
 * Sums the progress of one download. A non-positive total sets totalBytes to -1 for good; for
 * example, (500,1000) then (200,0) gives 700 and -1.
 */
package com.obsatix.app;

class DownloadEntry {
	int id;
	int currentBytes = 0;
	int totalBytes = 0;
	String title = "";
	String artist;

	void addProgress(String title, int currentByte, int totalByte)
	{
		this.currentBytes += currentByte;
		if( totalByte <= 0 || totalBytes == -1)
		{
			this.totalBytes = -1;
		}
		else
		{
			this.totalBytes += totalByte;
		}
		this.title = title;
	}
}
