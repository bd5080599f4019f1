/*
 * Checks android.system.Os against the JVM and the file system. Process and thread ids must match
 * what Java reports, stat must report the size and times that java.nio reads and wrote, and chmod
 * and chown must leave mode, owner, content and times as they were.
 */
package android.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

/**
 * android.system.Os: getpid, gettid, stat, and the chmod/chown that do nothing.
 */
public class OsTest {

	@Test
	public void processAndThreadIds() throws Exception {
		assertEquals(ProcessHandle.current().pid(), Os.getpid());
		// A thread id is compared as its int cast, both on this thread and, below, on a second
		// thread that records its own id.
		assertEquals((int) Thread.currentThread().getId(), Os.gettid());
		int[] tid = new int[1];
		Thread other = new Thread(() -> tid[0] = Os.gettid());
		other.start();
		// The join is bounded so a hung thread fails the assertion rather than blocking the suite.
		other.join(10000);
		assertEquals((int) other.getId(), tid[0]);
	}

	@Test
	public void statReportsSizeAndTimesAndChmodChownChangeNothing() throws Exception {
		Path file = Files.createTempFile("os", ".txt");
		Files.write(file, "hello".getBytes());
		// The arguments are last-modified, last-access and creation time; null leaves creation
		// time alone.
		Files.getFileAttributeView(file, BasicFileAttributeView.class).setTimes(
				FileTime.fromMillis(1500000000000L), FileTime.fromMillis(1600000000000L), null);
		StructStat stat = Os.stat(file.toString());
		assertEquals(5, stat.st_size);
		assertEquals(Files.getLastModifiedTime(file).toMillis(), stat.st_mtime);
		// st_mtime and st_atime are compared in milliseconds, the unit written above.
		assertEquals(1500000000000L, stat.st_mtime);
		assertEquals(1600000000000L, stat.st_atime);
		// The path lies under a regular file, so it cannot exist, and stat gives null rather than
		// throwing.
		assertNull(Os.stat(new File(file.toFile(), "missing").getPath()));

		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----"));
		// Mode 0 would remove every right if chmod acted, so the unchanged rw-r----- proves it did
		// nothing.
		Os.chmod(file.toString(), 0);
		Os.chown(file.toString(), 12345, 12345);
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
		// A new temp file belongs to the current user, so an equal owner shows chown left uid
		// 12345 unapplied.
		assertEquals(Files.getOwner(file), Files.getOwner(Files.createTempFile("os", ".txt")));
		assertEquals("hello", new String(Files.readAllBytes(file)));
		assertEquals(1500000000000L, Files.getLastModifiedTime(file).toMillis());
	}
}
