/*
 * Checks the file helpers of AIPackageCreation inside a JUnit temporary folder. The tests cover
 * copying a file, zipping a folder and unzipping it again, and unzipping an archive that has an
 * entry pointing outside the target folder. Every path used lives under the @TempDir.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The parts of the installer package builder that run on any machine.
 */
class AIPackageCreationTest {

	@TempDir
	Path dir;

	@Test
	void copyFilesCopiesOrAnswersMinusOne() throws Exception {
		Path source = Files.writeString(dir.resolve("ServerConf.cnf"), "serverip=10.1.1.1");
		// CopyFiles returns 1 on success. When the source does not exist, it returns -1 instead of
		// throwing.
		assertEquals(1, AIPackageCreation.CopyFiles(source.toString(), dir.resolve("copy.cnf").toString()));
		assertEquals("serverip=10.1.1.1", Files.readString(dir.resolve("copy.cnf")));
		assertEquals(-1, AIPackageCreation.CopyFiles(dir.resolve("missing").toString(), dir.resolve("other").toString()));
	}

	@Test
	void aFolderIsZippedAndUnzippedBack() throws Exception {
		Path folder = Files.createDirectory(dir.resolve("package"));
		Files.writeString(folder.resolve("agent.ini"), "[AGENTCONF]\nserverport=8443\n");
		Files.writeString(folder.resolve("install.sh"), "#!/bin/sh\n");
		Files.createDirectory(folder.resolve("sub"));
		// Converttozip adds .zip to the target name, so package-out becomes package-out.zip, the
		// file unzipped below.
		AIPackageCreation.Converttozip(folder.toString(), dir.resolve("package").toString() + "-out");
		Path out = Files.createDirectory(dir.resolve("out"));
		AIPackageCreation.Unzipfolder(dir.resolve("package-out.zip").toString(), out.toString());
		assertEquals("[AGENTCONF]\nserverport=8443\n", Files.readString(out.resolve("agent.ini")));
		assertEquals("#!/bin/sh\n", Files.readString(out.resolve("install.sh")));
		// The empty sub folder does not come back after the round trip; only the two files are
		// restored.
		assertFalse(Files.exists(out.resolve("sub")));
	}

	@Test
	void anEntryThatWouldLeaveTheFolderIsSkipped() throws Exception {
		Path zip = dir.resolve("evil.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			// This entry's name climbs one level above the folder it will be extracted into.
			zos.putNextEntry(new ZipEntry("../escaped.txt"));
			zos.write("x".getBytes());
			zos.putNextEntry(new ZipEntry("kept.txt"));
			zos.write("y".getBytes());
		}
		Path out = dir.resolve("unzipped");
		// The target folder does not exist before this call, so Unzipfolder has to create it.
		AIPackageCreation.Unzipfolder(zip.toString(), out.toString());
		// The climbing entry is skipped and nothing is written beside the target folder, but
		// extraction still goes on with the next entry.
		assertFalse(Files.exists(dir.resolve("escaped.txt")));
		assertEquals("y", Files.readString(out.resolve("kept.txt")));
	}
}
