package norratia.potionprotect;

import java.io.File;
import java.io.IOException;

public class FileIO {
	public static boolean checkFile(String folder, String fileName) {
		return new File("plugins" + folder + fileName).exists();
	}

	// Makes the folder and the empty file when the file is missing, and says whether it was there.
	public static boolean checkFileCreate(String folder, String fileName) {
		if(checkFile(folder, fileName))
			return true;
		try
		{
			new File("plugins" + folder).mkdirs();
			new File("plugins" + folder + fileName).createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
