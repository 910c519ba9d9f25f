package cyvavan.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class FileUtils {
	/**
	 * Gets the folder of the jar, or of the classes folder, that holds this class.
	 * @return the application folder
	 */
	public static File getApplicationRootPath() {
		String path = URLDecoder.decode(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().getFile());
		String folder = path.substring(0, 1 + path.lastIndexOf('/'));
		if(System.getProperty("os.name").toLowerCase().trim().contains("windows")) {
			folder = folder.substring(1).replace('/','\\');
		}
		return new File(folder);
	}

	/**
	 * Copies the bytes of a resource into a file, and leaves the file executable.
	 * @param source the resource
	 * @param dest the file to write
	 * @throws IOException when the resource can't be read or the file written
	 */
	public static void copyFile(URL source, File dest) throws IOException {
		if(source == null) throw new IOException("No resource to copy to " + dest);
		InputStream in = source.openStream();
		try {
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		dest.setExecutable(true);
	}
}
