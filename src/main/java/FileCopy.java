/*
 * Copies a file to another path, replacing any existing target; relative paths resolve against the
 * working directory.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * ファイルをコピーする(コピー先は上書き)
 */
public class FileCopy {
	public static void copy(String src, String dst) throws IOException {
		Files.copy(new File(src).getAbsoluteFile().toPath(), new File(dst).getAbsoluteFile().toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}
}
