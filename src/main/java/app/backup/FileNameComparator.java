/*
 * Comparator that sorts File entries by grouping on whether each is a regular file before
 * comparing names.
 */
package app.backup;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator<File>
{
	final RestoreFragment	owner;

	FileNameComparator(RestoreFragment owner)
	{
		this.owner = owner;
	}

	// Directories first, then by name ignoring case
	@Override
	public int compare(File file0, File file1)
	{
		// Example: "apps" sorts before "Backup" because case is ignored.
		if (file0.isFile() == file1.isFile())
		{
			return file0.getName().compareToIgnoreCase(file1.getName());
		}
		else if (file0.isDirectory() && file1.isFile())
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}
}
